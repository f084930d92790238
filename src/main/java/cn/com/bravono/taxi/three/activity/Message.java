/*
 * Loads the driver's messages from the server when the screen opens and lists them newest first.
 * The reply is parsed into JSON objects, sorted, and swapped into datas, which the inner adapter
 * reads on every call. The empty view is shown while the list has no rows, the state before the
 * first reply as well.
 */
package cn.com.bravono.taxi.three.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bravono.taxi.BaseActivity;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.util.TimeTool;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.XTCPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.chexingwang.driver.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息: the messages the server keeps for the driver, newest first.
 */
public class Message extends BaseActivity {
	private HeadView headView;
	private ListView listView;
	/**
	 * Replaced as a whole on each load, never changed in place.
	 */
	private List<JSONObject> datas = new ArrayList<JSONObject>();
	private MessageAdapter adapter = new MessageAdapter();

	private Comparator<JSONObject> comparator = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			// rhs is compared before lhs to get descending order: createTime 200 sorts before 100.
			// A missing createTime reads as 0 and sorts last.
			return Long.compare(rhs.optLong("createTime"), lhs.optLong("createTime"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("我的消息");
		headView.setRightIcon(0);
		listView = (ListView) findViewById(R.id.listview);
		// The list shows the empty view whenever the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.emptyView));
		listView.setAdapter(adapter);
		getMessages(TaxiState.Driver.id);
	}

	private void getMessages(long taxiId) {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "messageAction");
			param.put("method", "getMessages");
			param.put("taxiId", taxiId);
			showLoadingDialog("");
			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.getInt("error") == 0) {
							JSONArray array = jo.getJSONArray("datas");
							List<JSONObject> list = new ArrayList<JSONObject>();
							for (int i = 0; i < array.length(); i++) {
								list.add(array.getJSONObject(i));
							}
							Collections.sort(list, comparator);
							// The new list is assigned before notifying, so the adapter redraws
							// from the sorted data.
							datas = list;
							adapter.notifyDataSetChanged();
						} else {
							// On a refused request the earlier list stays.
							ToastUtil.show(Message.this, jo.getString("errormsg"));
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
			// If the request cannot be built or sent, the dialog is closed here because onComplete
			// will not run.
			cancelLoadingDialog();
		}
	}

	/**
	 * An inner class, so it always reads the outer datas field and follows each replacement.
	 */
	class MessageAdapter extends BaseAdapter {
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
			// The position is used as the id because the messages carry no id that is read here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and only its text is set again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.message_item, parent, false);
			}
			JSONObject msg = datas.get(position);
			((TextView) convertView.findViewById(R.id.content)).setText(msg.optString("content"));
			((TextView) convertView.findViewById(R.id.time)).setText(TimeTool.getListTime(msg.optLong("createTime")));
			return convertView;
		}
	}
}
