/*
 * Shows one week's figures straight from the intent extras, then asks the server over TCP for that
 * week's payout and fills the tixian view when it answers. The loading dialog is shown before the
 * request and closed in onComplete, or in the catch if building or sending the request fails.
 */
package cn.com.bravono.taxi;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.bravono.taxi.bean.TiXianBean;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.util.TGson;
import cn.com.bravono.taxi.util.XTCPUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.chexingwang.driver.R;

import org.json.JSONObject;

/**
 * One week of the wallet (extras from MyQainBaoActivity): its income, order count, and the
 * payout of that income to the bound bank card, as the server reports it.
 */
public class MyMoneyInfoActivity extends BaseActivity {
	private HeadView headView;
	private TextView tixianTv;

	/**
	 * Fen to yuan with two decimals: "250" gives "2.50", "-5" gives "-0.05".
	 */
	public static String getPrice(String fen) {
		// Integer fen come out exact; HALF_UP matters only for fractions, as "1.5" gives "0.02". A
		// null or non-numeric string throws.
		return new BigDecimal(fen).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * "2024-03-04 00:00:00" and "2024-03-10 23:59:59" give "2024.03.04~2024.03.10".
	 */
	static String getPeriod(String start, String end) {
		return getDay(start) + "~" + getDay(end);
	}

	private static String getDay(String time) {
		// A null time yields an empty side, so a missing start gives "~" followed by the end day.
		if (time == null) {
			return "";
		}
		// Only the first ten characters, the yyyy-MM-dd part, are kept; shorter strings pass
		// through whole.
		return (time.length() > 10 ? time.substring(0, 10) : time).replace('-', '.');
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_info);
		headView = (HeadView) findViewById(R.id.headView);
		// A missing weekNumber extra reads 0 and is shown as 第0周.
		headView.setTitle("第" + getIntent().getIntExtra("weekNumber", 0) + "周");
		headView.setRightIcon(0);
		((TextView) findViewById(R.id.period)).setText(
				getPeriod(getIntent().getStringExtra("startTime"), getIntent().getStringExtra("endTime")));
		((TextView) findViewById(R.id.income)).setText(
				getPrice(getIntent().getIntExtra("paidMoney", 0) + "") + "元");
		((TextView) findViewById(R.id.order_count)).setText(getIntent().getIntExtra("orderNumber", 0) + "单");
		tixianTv = (TextView) findViewById(R.id.tixian);
		getTiXian(TaxiState.Driver.id, getIntent().getLongExtra("weekId", 0));
	}

	private void getTiXian(long taxiId, long weekId) {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "withdrawAction");
			param.put("method", "getWithdrawByWeek");
			param.put("taxiId", taxiId);
			param.put("weekId", weekId);
			showLoadingDialog("");
			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						// On error 0 the data object is shown as the payout; otherwise the
						// server's errormsg replaces the tixian text. A parse failure is only
						// logged and leaves the view as laid out.
						if (jo.getInt("error") == 0) {
							setTiXian(TGson.getObject(jo.get("data").toString(), TiXianBean.class));
						} else {
							tixianTv.setText(jo.getString("errormsg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onComplete() {
					super.onComplete();
					cancelLoadingDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// The dialog is already showing when put or send throws, so it is closed here.
			cancelLoadingDialog();
		}
	}

	/**
	 * Shows the amount, the holder and the card's last four digits.
	 */
	private void setTiXian(TiXianBean bean) {
		String card = bean.getYinhangka();
		if (card != null && card.length() > 4) {
			// Cards of four or fewer characters are shown whole.
			card = card.substring(card.length() - 4);
		}
		tixianTv.setText("已打款" + getPrice(bean.getTixianjine() + "") + "元\n" + bean.getName() + " 尾号" + card);
	}
}
