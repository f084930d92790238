/*
 * Shows the driver's points, fetched by taxi id with the getScoreByTaxiId request. A successful
 * reply fills the total with the score divided by 100 and sets the used and remaining fields to
 * "0". An error reply shows the server's message in a toast. The points-mall row opens
 * JiFenSCActivity.
 */
package cn.com.bravono.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.XTCPUtil;

import net.chexingwang.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class JiFenActivity extends BaseActivity {
	private TextView mAll_jifen, mYiyong_jifen, mYu_jifen;
	private LinearLayout jifenshangcheng;
	private HeadView headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_activity);
		inittitle();
		initView();
		getJiFen(TaxiState.Driver.id);
	}
	private void inittitle() {
		headView = (HeadView) findViewById(R.id.headView); 
		headView.setTitle("我的积分");
		headView.setRightIcon(0);
	}
	private void initView() {
		mAll_jifen = (TextView) findViewById(R.id.all_jifen);
		mYiyong_jifen = (TextView) findViewById(R.id.yiyong_jifen);
		mYu_jifen = (TextView) findViewById(R.id.yu_jifen);
		jifenshangcheng = (LinearLayout) findViewById(R.id.jifenshangcheng);
		jifenshangcheng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(JiFenActivity.this, JiFenSCActivity.class));
			}
		});
		// The three fields stay blank until a successful reply fills them.
		mAll_jifen.setText("");
		mYiyong_jifen.setText("");
		mYu_jifen.setText("");
	}

	private void getJiFen(long taxiId) {
		showLoadingDialog("");
		try {
			JSONObject param = new JSONObject();
			param.put("action", "bookAction");
			param.put("method", "getScoreByTaxiId");
			param.put("taxiId", taxiId);
			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						// The loading dialog is closed before parsing, so it also closes when the
						// reply carries an error code.
						cancelLoadingDialog();
						JSONObject object = new JSONObject(result);
						int error = object.getInt("error");
						if (error == 0) {
							// The score arrives as a string. Integer division drops the remainder,
							// so "1250" shows as 12.
							int jifen = Integer.parseInt(object.getString("score")) / 100;
							mAll_jifen.setText(jifen + "");
							mYiyong_jifen.setText("0");
							mYu_jifen.setText("0");
						} else {
							ToastUtil.show(JiFenActivity.this, object.getString("errormsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cancelLoadingDialog();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			cancelLoadingDialog();
		}
	}
}
