/*
 * Fetches the driver's evaluations once in onCreate through the getEvaluate request and lists them
 * with PingJiaAdapter, which reads the activity's datas field. A successful reply swaps in the new
 * list; a failed one shows the server's message and keeps the old rows. The loading dialog opens
 * before sending and closes in onComplete.
 */
package cn.com.bravono.taxi;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bravono.taxi.bean.PinglunBean;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.XGsonUtil;
import cn.com.bravono.taxi.util.XTCPUtil;

import java.util.ArrayList;
import java.util.List;

import net.chexingwang.driver.R;

import org.json.JSONObject;

/**
 * 我的评价: the evaluations passengers gave the driver, as the server lists them.
 */
public class PingJiaActivity extends BaseActivity {
	private HeadView headView;
	private ListView listView;
	/**
	 * Empty until the reply arrives, so the empty view shows first.
	 */
	private List<PinglunBean> datas = new ArrayList<PinglunBean>();
	private PingJiaAdapter adapter = new PingJiaAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("我的评价");
		headView.setRightIcon(0);
		listView = (ListView) findViewById(R.id.listview);
		listView.setEmptyView(findViewById(R.id.emptyView));
		listView.setAdapter(adapter);
		getPingJia(TaxiState.Driver.id);
	}

	private void getPingJia(long taxiId) {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "bookAction");
			param.put("method", "getEvaluate");
			param.put("taxiId", taxiId);
			showLoadingDialog("");
			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.getInt("error") == 0) {
							List<PinglunBean> list = XGsonUtil.getListFromJson(true,
									jo.getJSONArray("datas").toString(), PinglunBean.class);
							// A null parse result keeps the rows already shown.
							if (list != null) {
								datas = list;
								adapter.notifyDataSetChanged();
							}
						} else {
							// errormsg is read with getString, so a reply without it throws into
							// the catch below and no message is shown.
							ToastUtil.show(PingJiaActivity.this, jo.getString("errormsg"));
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
	 * plResult: 1 好评, 2 中评, 3 差评; any other value shows as 未评价.
	 */
	private static String getResultText(int plResult) {
		// 0, or a value past 3 such as 4, falls to 未评价.
		switch (plResult) {
		case 1:
			return "好评";
		case 2:
			return "中评";
		case 3:
			return "差评";
		default:
			return "未评价";
		}
	}

	/**
	 * Counts and items come from the outer datas field, so swapping that field and notifying
	 * refreshes the list.
	 */
	class PingJiaAdapter extends BaseAdapter {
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
			// Rows are recycled, and all three texts are set again each time so no earlier
			// evaluation shows through.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.pingjia_item, parent, false);
			}
			PinglunBean bean = datas.get(position);
			((TextView) convertView.findViewById(R.id.passenger_name)).setText(bean.getPassenger_name());
			((TextView) convertView.findViewById(R.id.assess_time)).setText(bean.getAssess_time());
			((TextView) convertView.findViewById(R.id.pl_result)).setText(getResultText(bean.getPlResult()));
			return convertView;
		}
	}
}
