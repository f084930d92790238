/*
 * Loads the driver's weekly income list once in onCreate over TCP and shows it through
 * WeekAdapter, which reads the activity's datas field directly. A successful reply replaces that
 * field and notifies the adapter. Item clicks index the same field, so rows and clicks always
 * refer to the same list. The two header rows open the bill screen or the card dialog.
 */
package cn.com.bravono.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bravono.taxi.bean.MoneyItemBean;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.dialog.QianBaoDialog;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.XGsonUtil;
import cn.com.bravono.taxi.util.XTCPUtil;

import java.util.ArrayList;
import java.util.List;

import net.chexingwang.driver.R;

import org.json.JSONObject;

/**
 * 我的钱包: the driver's weeks of income, newest first. A week opens MyMoneyInfoActivity; the
 * bill row opens BillDetailActivity; the card row shows QianBaoDialog, which leads to binding a
 * bank card.
 */
public class MyQainBaoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private HeadView headView;
	private ListView listView;
	/**
	 * Starts empty so the adapter can count it before the reply arrives; meanwhile the list's
	 * empty view is shown.
	 */
	private List<MoneyItemBean> datas = new ArrayList<MoneyItemBean>();
	private WeekAdapter adapter = new WeekAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qianbao_activity);
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("我的钱包");
		headView.setRightIcon(0);
		findViewById(R.id.bill_view).setOnClickListener(this);
		findViewById(R.id.card_view).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		// The empty view appears whenever the adapter reports no rows, including after a failed
		// request.
		listView.setEmptyView(findViewById(R.id.emptyView));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getWeeks(TaxiState.Driver.id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bill_view:
			startActivity(new Intent(this, BillDetailActivity.class));
			break;
		case R.id.card_view:
			new QianBaoDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight into datas because no header views are added to the list.
		MoneyItemBean bean = datas.get(position);
		Intent intent = new Intent(this, MyMoneyInfoActivity.class);
		intent.putExtra("weekId", bean.getId());
		intent.putExtra("weekNumber", bean.getWeekNumber());
		intent.putExtra("startTime", bean.getStartTime());
		intent.putExtra("endTime", bean.getEndTime());
		intent.putExtra("orderNumber", bean.getOrderNumber());
		// orderMoney travels as paidMoney, which MyMoneyInfoActivity reads with getIntExtra.
		intent.putExtra("paidMoney", bean.getOrderMoney());
		startActivity(intent);
	}

	private void getWeeks(long taxiId) {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "withdrawAction");
			param.put("method", "getWeekMoneyList");
			param.put("taxiId", taxiId);
			showLoadingDialog("");
			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.getInt("error") == 0) {
							List<MoneyItemBean> list = XGsonUtil.getListFromJson(true,
									jo.getJSONArray("datas").toString(), MoneyItemBean.class);
							// A null list keeps the rows already shown.
							if (list != null) {
								datas = list;
								adapter.notifyDataSetChanged();
							}
						} else {
							// A non-zero error shows the server's errormsg and leaves the list as
							// it was.
							ToastUtil.show(MyQainBaoActivity.this, jo.getString("errormsg"));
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
	 * Reads the outer datas field on every call, so replacing that field and notifying is enough
	 * to refresh the list.
	 */
	class WeekAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but every text is set again on each call so no stale week
			// shows through.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.qianbao_item, parent, false);
			}
			MoneyItemBean bean = datas.get(position);
			((TextView) convertView.findViewById(R.id.week)).setText("第" + bean.getWeekNumber() + "周");
			((TextView) convertView.findViewById(R.id.period)).setText(
					MyMoneyInfoActivity.getPeriod(bean.getStartTime(), bean.getEndTime()));
			((TextView) convertView.findViewById(R.id.money)).setText(
					MyMoneyInfoActivity.getPrice(bean.getOrderMoney() + "") + "元");
			return convertView;
		}
	}
}
