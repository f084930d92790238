package cn.com.bravono.taxi.three.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import cn.com.bravono.taxi.BaseActivity;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.order.Adapter.OrderListAdapter;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;
import cn.com.bravono.taxi.util.AsyncUtil;
import cn.com.bravono.taxi.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.chexingwang.driver.R;

/**
 * 历史订单: the orders the driver has taken, from the server, newest first. A row opens NewOrderDetail.
 */
public class OrderHistory extends BaseActivity {
	private HeadView headView;
	private ListView listView;
	private OrderListAdapter adapter;

	/**
	 * OrderListAdapter sends message 0 with the clicked order under "order".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				Intent intent = new Intent(OrderHistory.this, NewOrderDetail.class);
				intent.putExtra("order", msg.getData().getSerializable("order"));
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("历史订单");
		headView.setRightIcon(0);
		listView = (ListView) findViewById(R.id.listview);
		listView.setEmptyView(findViewById(R.id.emptyView));
		adapter = new OrderListAdapter(this, new ArrayList<BookBean>(), handler, listView);
		listView.setAdapter(adapter);
		load(TaxiState.Driver.id);
	}

	private void load(final long taxiId) {
		showLoadingDialog("");
		AsyncUtil.goAsync(new Callable<List<BookBean>>() {
			@Override
			public List<BookBean> call() throws Exception {
				return TaxiApp.bds.getHistoryListRemote(taxiId);
			}
		}, new LoadCallback<List<BookBean>>() {
			@Override
			public void handle(List<BookBean> list) {
				if (list != null) {
					adapter.onRefreshData(list);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void error(Throwable e, int errorcode) {
				super.error(e, errorcode);
				ToastUtil.show(OrderHistory.this, "加载订单列表失败");
			}

			@Override
			public void complete() {
				cancelLoadingDialog();
			}
		});
	}
}
