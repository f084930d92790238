package cn.com.bravono.taxi.three.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import billing.Billing;

import cn.com.bravono.taxi.BaseActivity;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.XTCPUtil;

import net.chexingwang.driver.R;

import org.json.JSONObject;

/**
 * 充值: pays the typed amount (whole yuan) through the billing service; only a paid answer is
 * reported to the server, which adds it to the driver's balance.
 */
public class PayActivity extends BaseActivity {
	private HeadView headView;
	private EditText moneyEditText;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("充值");
		headView.setRightIcon(0);
		moneyEditText = (EditText) findViewById(R.id.pay_money);
		submitButton = (Button) findViewById(R.id.pay_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		int yuan = 0;
		try {
			yuan = Integer.parseInt(moneyEditText.getText().toString());
		} catch (NumberFormatException e) {
		}
		if (yuan <= 0) {
			ToastUtil.show(this, "请输入充值金额");
			return;
		}
		final int fen = yuan * 100;
		Billing.pay(fen, new Billing.PayCallback() {
			@Override
			public void onResult(boolean paid) {
				if (paid) {
					recharge(TaxiState.Driver.id, fen);
				} else {
					ToastUtil.show(PayActivity.this, "支付未完成");
				}
			}
		});
	}

	private void recharge(long taxiId, int fen) {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "withdrawAction");
			param.put("method", "recharge");
			param.put("taxiId", taxiId);
			param.put("money", fen);
			showLoadingDialog("");
			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.getInt("error") == 0) {
							ToastUtil.show(PayActivity.this, "充值成功");
							finish();
						} else {
							ToastUtil.show(PayActivity.this, jo.getString("errormsg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(Throwable e, int errorcode) {
					ToastUtil.show(PayActivity.this, "网络连接失败,请稍后重试");
				}

				@Override
				public void onComplete() {
					super.onComplete();
					cancelLoadingDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			cancelLoadingDialog();
		}
	}
}
