/*
 * Backs an Android list of orders (BookBean) for a driver screen. getView hands each row to
 * setData, which inflates or reuses an order_list_item row, fills in time, type, state and
 * addresses, and makes a row click send a what=0 message with the order's details to the Handler
 * given at construction. notifyDataSetChanged first runs notifyAlert, which looks at the driver
 * state and whether the list is empty to show or hide the alert panel passed to setAlertView.
 * getViewCC and countDown fill a richer listitem row through CommonBookItemHolder, including a
 * reply countdown on its button. onRefreshData only swaps the list reference, so the caller must
 * call notifyDataSetChanged afterwards.
 */
package cn.com.bravono.taxi.order.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.datas.UtilData;
import cn.com.bravono.taxi.util.BookUtil;
import cn.com.bravono.taxi.util.TimeTool;
import cn.com.bravono.taxi.util.UIUtil;
import cn.com.bravono.taxi.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.chexingwang.driver.R;

/**
 * 订单列表适配器
 * 
 */
public class OrderListAdapter extends BaseAdapter {

	private final String TAG = "OrderListAdapter";
	private int[] btn_images;
	private Context context;
	private List<BookBean> dataList;
	private LayoutInflater inflater;
	/**
	 * Receives the what=0 messages built by the row and button click listeners.
	 */
	private Handler handler;
	/**
	 * Set only by the first constructor; countDown uses it to find a row's on-screen view again on
	 * each tick.
	 */
	private AbsListView listView;
	/**
	 * Pass all three views non-null: notifyAlert checks only alertView before it also uses layout
	 * and imageview.
	 */
	public void setAlertView(LinearLayout layout,ImageView imageview,TextView alertView){	
		this.layout=layout;
		this.imageview=imageview;
		this.alertView=alertView;
	}
	private TextView alertView;
	private LinearLayout layout;
	private ImageView imageview;
	public OrderListAdapter(Context context, List<BookBean> dataList,
			Handler handler, AbsListView listView) {
		super();
		this.btn_images = new int[] { R.drawable.vioce_btn_icon_nor,
				R.drawable.vioce_btn_icon_nor1, R.drawable.vioce_btn_icon_nor2,
				R.drawable.vioce_btn_icon_nor3 };
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	/**
	 * The str argument is ignored, and listView stays null with this constructor.
	 */
	public OrderListAdapter(Context context, List<BookBean> dataList,
			Handler handler, String str) {
		super();
		this.btn_images = new int[] { R.drawable.vioce_btn_icon_nor,
				R.drawable.vioce_btn_icon_nor1, R.drawable.vioce_btn_icon_nor2,
				R.drawable.vioce_btn_icon_nor3 };
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Stored in each row's tag, so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		public View btn_jiedan;
		public TextView time;
		public TextView order_type;
		public TextView order_state;
		public TextView start_address;
		public TextView end_address;
	}

	/**
	 * 
	 * 当换页刷新后，刷新此适配器中的数据结构
	 * 
	 * @param dataList
	 */
	public void onRefreshData(List<BookBean> dataList) {
		// Keeps the caller's list itself, so later changes to that list show up on the next
		// refresh.
		this.dataList = dataList;
	}
	
	@Override
	public  void notifyDataSetChanged() {
		// notifyAlert runs before the super call, so the alert panel and the rows update in the
		// same pass.
		notifyAlert();
		super.notifyDataSetChanged();
	}
	/**
	 * Driver state 2 always shows the resting panel, whatever the list holds. Otherwise a null or
	 * empty list shows the earning panel, and any orders hide it. Does nothing until setAlertView
	 * has supplied a non-null alertView.
	 */
	public void notifyAlert(){
		if(alertView!=null){
			if(TaxiState.Driver.state==2){
				imageview.setBackgroundResource(R.drawable.img_xiuxi);
				layout.setVisibility(View.VISIBLE);
				alertView.setText("休息中...");	
				alertView.setEnabled(false);
				alertView.setTextColor(context.getResources().getColor(R.color.view_text));
			}else{
				if(dataList==null||dataList.size()==0){
					layout.setVisibility(View.VISIBLE);
					alertView.setText("赚钱中...");	
					alertView.setEnabled(false);
					alertView.setTextColor(context.getResources().getColor(R.color.view_text));
					imageview.setBackgroundResource(R.drawable.img_chuche);
				}else{
					layout.setVisibility(View.GONE);	
				}
			}	
		}
	}
	/**
	 * 
	 * 当换页刷新后，刷新此适配器中的数据结构
	 * 
	 * @param dataList
	 */
	public void onRefreshData(List<BookBean> dataList, String str) {
		// Same as the one-argument form; str is not used.
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// dataList must be non-null here, unlike in notifyAlert, which accepts null.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not follow its order when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setData(position, convertView, parent);
	}

	private View setData(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_list_item, null);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.order_type = (TextView) convertView.findViewById(R.id.order_type);
			holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
			holder.start_address = (TextView) convertView
					.findViewById(R.id.start_address);
			holder.end_address = (TextView) convertView.findViewById(R.id.end_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// final so the click listener captures this row's bean. The listener is set again on every
		// bind, so a recycled row always sends its current order.
		final BookBean order = dataList.get(position);

		// For example, a use time of 5 March 14:07 is shown as "03-05 14:07".
		holder.time.setText(dateFormat(order.getUseTime()));
		// Even bookType counts as an instant order and odd as a reservation; for example, 4 gives
		// 即时订单 and 3 gives 预约订单.
		if (isJishi(order.getBookType())) {
			holder.order_type.setText("即时订单");
			holder.end_address.setText(order.getEndAddress());
		} else {
			holder.order_type.setText("预约订单");
			holder.end_address.setText(order.getEndAddress());
		}
		holder.order_state.setText(getOrderState(order));
		holder.start_address.setText(order.getStartAddress());
		holder.end_address.setText(order.getEndAddress());
		

		// The message carries the formatted "MM-dd HH:mm" text, not the Date itself.
		final String time_ = holder.time.getText().toString();

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bundle keys are orderId, orderTime, orderStart, orderEnd, bookType, and the
				// whole bean under "order". sendMessage queues the message on the handler's
				// thread.
				Message msg = new Message();
				Bundle data = new Bundle();

				msg.what = 0;
				data.putLong("orderId", order.getId());
				data.putString("orderTime", time_);
				data.putString("orderStart", order.getStartAddress());
				data.putString("orderEnd", order.getEndAddress());
				data.putString("orderEnd", order.getEndAddress());
				data.putInt("bookType", order.getBookType());
				data.putSerializable("order", order);
				msg.setData(data);

				handler.sendMessage(msg);

			}
		});
		return convertView;
	}

	/**
	 * Works by parity alone, so negative even values also count as instant.
	 */
	public static boolean isJishi(int bookType) {
		return bookType % 2 == 0;
	}

	/**
	 * Each time BookUtil calls onDown, the book's row is found again by its index in dataList. The
	 * timeout is in milliseconds and is shown as whole seconds, so 4500 shows "4". At zero or
	 * below, the button is enabled again with the meet background.
	 */
	private void countDown(final BookBean book) {
		BookUtil.countDown(book, new BookUtil.CountDownListener() {
			@Override
			public void onDown(BookBean book) {
				View view = UIUtil.getIndexView(listView,
						dataList.indexOf(book));
				if (view != null) {
					// The cast assumes a row built by getViewCC. Rows from setData carry a
					// ViewHolder tag instead.
					CommonBookItemHolder holder = (CommonBookItemHolder) view
							.getTag();
					if (book.getReplyTimeout() > 0) {
						holder.btn.setEnabled(false);
						holder.btn.setText(book.getReplyTimeout() / 1000 + "");
						holder.btn
								.setBackgroundResource(R.drawable.list_item_number_icon_sel);
					} else {
						holder.btn.setEnabled(true);
						holder.btn.setText("");
						holder.btn
								.setBackgroundResource(R.drawable.list_item_btn_meet);
					}
				} else {
					Log.d(TAG,
							"countDown:onDown:找不到view,可能是当前bean已经不在界面显示");
				}
			}
		});
	}

	/**
	 * 将id状态转换为文字显示
	 * 
	 * @param dispatch
	 */
	public static String getOrderState(BookBean dispatch) {
		// Maps states 1 to 11 to labels; any other value, such as 0 or 12, returns an empty
		// string.
		String returnState = "";
		switch (dispatch.getBookState()) {
		case 1:
			returnState = "调度中";
			break;
		case 2:
			returnState = "锁定订单";
			break;
		case 3:
			returnState = "调度失败";
			break;
		case 4:
			returnState = "取消";
			break;
		case 5:
			returnState = "已接单";
			break;
		case 6:
			returnState = "已上车";
			break;
		case 7:
			returnState = "已下车";
			break;
		case 8:
			returnState = "订单执行失败";
			break;
		case 9:
			returnState = "投诉仲裁";
			break;
		case 10:
			returnState = "已支付";
			break;
		case 11:
			returnState = "已评价";
			break;
		}
		return returnState;
	}

	/**
	 * Posted by the voice click handler 200 ms after each press, holding that row's voice button.
	 */
	class OrderListButtonBackgroundCutover implements Runnable {
		private int count = 0;
		private Button button;

		OrderListButtonBackgroundCutover() {
		}

		public OrderListButtonBackgroundCutover(Button button) {
			this.button = button;
		}

		@Override
		public void run() {

		}

	}

	/**
	 * Static, so it is shared by every adapter instance. The log and cache dump below run at most
	 * once while this class stays loaded.
	 */
	private static boolean getLoged = false;

	private void getViewCC(int position, View convertView, ViewGroup parent) {
		CommonBookItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem, null);
			holder = new CommonBookItemHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommonBookItemHolder) convertView.getTag();
		}
		final BookBean order = dataList.get(position);
		// 行程时间
		long tt = order.getUseTime().getTime() - System.currentTimeMillis();
		String carDate = BookUtil.getBookDate(order);
		// More than 600000 ms (10 minutes) ahead and bookType at least 3 gives a labelled date: 3
		// to 5 预约, 6 代驾, 7 机场, and 8 or more sets no text. For example, 15 minutes ahead with type
		// 6 shows "代驾 " plus the date. Anything nearer shows 马上用车.
		if (tt > 600000 && order.getBookType() >= 3) {
			if (order.getBookType() < 6) {
				holder.date.setText("预约 " + carDate);
			} else if (order.getBookType() < 7) {
				holder.date.setText("代驾 " + carDate);
			} else if (order.getBookType() < 8) {
				holder.date.setText("机场 " + carDate);
			}

		} else {
			holder.date.setText("马上用车");
		}
		// 公里数

		String dis = order.getForecastDistance();
		holder.distance.setText(dis);
		if (!"未知".equals(dis)) {
			holder.units.setText("公里");
		}

		// 距离预估
		int yDistance = (int) Util.getDistance(TaxiApp.getInstance().lng,
				TaxiApp.getInstance().lat, order.getStartLongitude()
						.intValue(), order.getStartLatitude().intValue());

		String ydis = Util.getDistance(yDistance);

		holder.ydistance.setText(ydis);

		if (!"未知".equals(ydis)) {
			holder.yunits.setText("公里");
		}
		// 价格
		switch (order.getPriceMode()) {
		// In both price modes, a price of -1 means a metered fare: it shows 扣表 and hides the unit.
		// Only mode 0 prefixes "+" and shows the online-payment mark when the flag is the string
		// "true".
		case 0:
			if (order.getPrice().equals(-1)) {
				holder.price.setText("扣表");
				holder.punits.setVisibility(View.GONE);
			} else {
				if ("true".equals(order.getOnlinePayment())) {
					holder.payMent.setVisibility(View.VISIBLE);
				} else {
					holder.payMent.setVisibility(View.GONE);
				}
				holder.price.setText("+" + order.getPrice());
			}
			break;
		case 1:
			if (order.getPrice().equals(-1)) {
				holder.price.setText("扣表");
				holder.punits.setVisibility(View.GONE);
			} else {
				holder.price.setText(order.getPrice() + "");
			}

			break;
		}
		// e币
		Integer p = order.getPoints();
		// A null points value shows "+0枚". For example, 5 shows "+5枚" and -3 shows "-3枚".
		if (p != null) {
			if (p >= 0)
				holder.eb.setText("+" + order.getPoints() + "枚");
			else
				holder.eb.setText(order.getPoints() + "枚");
		} else {
			holder.eb.setText("+" + "0枚");
		}
		// 起点地址
		holder.start.setText(order.getStartAddress());
		// 目的地为空时隐藏目的地
		if (("".equals(order.getEndAddress())) || (order.getEndAddress() == null)) {
			holder.endView.setVisibility(View.GONE);
		} else {
			holder.end.setText(order.getEndAddress());
			holder.endView.setVisibility(View.VISIBLE);
		}

		final Long orderId = order.getId();

		// 评价显示
		BookUtil.setEvalueateText(context, order.getEvaluate(), holder.evaluate);
		// A final copy so the anonymous listeners below can reach this row's views.
		final CommonBookItemHolder boundHolder = holder;
		// 音频设置
		holder.voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.postDelayed(new OrderListButtonBackgroundCutover(
						boundHolder.voice), 200);
				// Plays on a new thread only when the audio name and its file are both non-empty
				// and non-null. Otherwise it plays on the calling thread. Both paths play the text
				// built by createTTSNEW.
				if (!"".equals(order.getAudioName())
						&& !"".equals(UtilData.getFile(order.getAudioName()))
						&& order.getAudioName() != null
						&& UtilData.getFile(order.getAudioName()) != null) {
					new Thread() {
						@Override
						public void run() {
							TaxiApp.getPla().play(BookUtil.createTTSNEW(order));
						}
					}.start();

				} else {
					TaxiApp.getPla().play(BookUtil.createTTSNEW(order));
				}
			}
		});

		// 重置所有状态信息
		holder.stateView.setVisibility(View.GONE);
		holder.btnView.setVisibility(View.VISIBLE);

		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only once the reply timeout has run out. Unlike setData's message, this
				// one has no "order" bean.
				if (order.getReplyTimeout() <= 0) {
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.what = 0;
					data.putLong("orderId", orderId);
					data.putString("orderTime", boundHolder.date.getText()
							.toString());
					data.putString("orderStart", order.getStartAddress());
					data.putString("orderEnd", order.getEndAddress());
					data.putString("orderEnd", order.getEndAddress());
					data.putInt("bookType", order.getBookType());
					msg.setData(data);
					handler.sendMessage(msg);
				}

			}
		});
		// State 1 with time left disables the button, shows the remaining seconds and starts
		// countDown. Every other state enables the button. Unknown states show the numeric value
		// in the book_state_UNKNOWN text.
		switch (order.getBookState()) {
		case 1:
			if (order.getReplyTimeout() > 0) {
				holder.btn.setEnabled(false);
				holder.btn.setText(order.getReplyTimeout() / 1000 + "");
				holder.btn
						.setBackgroundResource(R.drawable.list_item_number_icon_sel);
				countDown(order);
			} else {
				holder.btn.setEnabled(true);
				holder.btn.setText("");
				holder.btn
						.setBackgroundResource(R.drawable.list_item_btn_meet);
			}
			holder.state.setText(R.string.book_state_SCHEDULING);
			break;
		case 4:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_CANCEl);
			break;
		case 5:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_ENDING);
			break;
		case 6:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_ENDING);
			break;
		case 7:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_COMPLETE);
			break;
		case 8:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_HANDEL_FAIL);
			break;
		case 9:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_DEBATE);
			break;
		default:
			holder.btn.setEnabled(true);
			holder.state.setText(context.getString(R.string.book_state_UNKNOWN,
					order.getBookState()));
			break;
		}

		// The first order seen that is not in state 1 triggers Util.getLog and a cache dump under
		// storePath, named with the current time in TimeTool.f format. A null state throws here on
		// unboxing.
		if (!getLoged && order.getBookState().intValue() != 1) {
			Util.getLog();
			TaxiApp.cacheService.dump(Util.storePath + "cache_dump_"
					+ new SimpleDateFormat(TimeTool.f)
							.format(new Date()));
			getLoged = true;
		}
		// A click anywhere on the row replays the voice button's click, so it speaks the order.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boundHolder.voice.performClick();
			}
		});
	}

	/**
	 * One instance shared by all callers. SimpleDateFormat keeps mutable state, so calls are
	 * expected from a single thread such as the UI thread.
	 */
	private static SimpleDateFormat bookDate = new SimpleDateFormat(
			"MM-dd HH:mm");

	/**
	 * A null date throws instead of giving empty text.
	 */
	public static String dateFormat(Date date) {
		return bookDate.format(date);
	}
}
