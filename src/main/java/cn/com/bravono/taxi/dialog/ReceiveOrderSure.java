/*
 * Builds a confirm dialog for an incoming order. It shows a title, the start and end addresses,
 * the passenger's trip count, and either the use time or a fixed start-now text. The sure and
 * cancel buttons report to an optional SureListener. The two createDialog overloads fill the same
 * layout the same way. One is owned by the given Activity. The other is created on the application
 * context and raised as a system alert window. The doHandle methods only forward to them.
 */
package cn.com.bravono.taxi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.common.Window;
import cn.com.bravono.taxi.order.Adapter.OrderListAdapter;

import net.chexingwang.driver.R;

public class ReceiveOrderSure {
	public static void doHandle(BookBean order, SureListener listener) {
		createDialog(order, listener);
	}

	public static void doHandle(Activity context, BookBean order, SureListener listener) {
		createDialog(context, order, listener);
	}
	/**
	 * The window belongs to the given Activity. The layout itself is inflated from the application
	 * instance.
	 */
	public static void createDialog(final Activity context, final BookBean order, final SureListener listener) {

		final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		View convertView = LayoutInflater.from(TaxiApp.getInstance()).inflate(R.layout.receive_order_sure, null);
		View start_layout = convertView.findViewById(R.id.dialog_start_layout);
		View end_layout = convertView.findViewById(R.id.dialog_end_layout);
		View time_layout = convertView.findViewById(R.id.dialog_time_layout);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView start_lable = (TextView) convertView.findViewById(R.id.dialog_start_address);
		TextView end_lable = (TextView) convertView.findViewById(R.id.dialog_end_address);
		TextView time_lable = (TextView) convertView.findViewById(R.id.dialog_time_address);
		TextView order_state = (TextView) convertView.findViewById(R.id.order_state);
		TextView yf_number = (TextView) convertView.findViewById(R.id.yf_num);
		final TextView sure = (TextView) convertView.findViewById(R.id.sure_receive_order);
		yf_number.setText("乘客出行" + order.getBookNum() + "次");
		// isYuyue decides the layout. Scheduled orders show the formatted use time in order_state.
		// Immediate ones hide the time row and show a fixed start-now text.
		if (isYuyue(order.getBookType())) {
			title.setText("预约订单");
			end_layout.setVisibility(View.VISIBLE);
			end_lable.setText(order.getEndAddress());
			order_state.setText(OrderListAdapter.dateFormat(order.getUseTime()));
		} else {
			title.setText("即时订单");
			end_layout.setVisibility(View.VISIBLE);
			end_lable.setText(order.getEndAddress());
			time_layout.setVisibility(View.GONE);
			order_state.setText("立刻出发");
		}

		// Addresses are set again after the branch, so both cases end up with the same start and
		// end text.
		end_lable.setText(order.getEndAddress());
		start_lable.setText(order.getStartAddress());
		// The sure background is passed half the measured height as r, so a button 96 high gets r
		// = 48.
		BitmapRadiusUtil.getViewSize(sure, new BitmapRadiusUtil.ViewSizeListener() {
			@Override
			public void onSize(int width, int height) {
				sure.setBackground(BitmapRadiusUtil.createBg(1, height / 2, 0, Color.parseColor("#0071CF"), null));
			}
		});
		dialog.setContentView(convertView);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog is cancelled before the listener runs. With a null listener, the
				// button only closes the dialog.
				dialog.cancel();
				if (listener != null) {
					listener.onSure();
				}

			}
		});
		convertView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (listener != null) {
					listener.cancel();
				}
			}
		});
		// Sets the window height to wrap content, so the dialog is only as tall as its layout.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		dialog.show();
		Window.makeNotFullScreen(dialog);
	}
	

	// Shown from the application context, so the window is raised as a system alert.
	public static void createDialog(final BookBean order, final SureListener listener) {

		// Uses the application context instead of an Activity, so this version can be shown
		// without a visible screen.
		final Dialog dialog = new Dialog(TaxiApp.getInstance(), android.R.style.Theme_Holo_Dialog_NoActionBar);
		View convertView = LayoutInflater.from(TaxiApp.getInstance()).inflate(R.layout.receive_order_sure, null);
		View start_layout = convertView.findViewById(R.id.dialog_start_layout);
		View end_layout = convertView.findViewById(R.id.dialog_end_layout);
		View time_layout = convertView.findViewById(R.id.dialog_time_layout);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView start_lable = (TextView) convertView.findViewById(R.id.dialog_start_address);
		TextView end_lable = (TextView) convertView.findViewById(R.id.dialog_end_address);
		TextView time_lable = (TextView) convertView.findViewById(R.id.dialog_time_address);
		TextView order_state = (TextView) convertView.findViewById(R.id.order_state);
		TextView yf_number = (TextView) convertView.findViewById(R.id.yf_num);
		final TextView sure = (TextView) convertView.findViewById(R.id.sure_receive_order);
		yf_number.setText("乘客出行" + order.getBookNum() + "次");
		if (isYuyue(order.getBookType())) {
			title.setText("预约订单");
			end_layout.setVisibility(View.VISIBLE);
			end_lable.setText(order.getEndAddress());
			order_state.setText(OrderListAdapter.dateFormat(order.getUseTime()));
		} else {
			title.setText("即时订单");
			end_layout.setVisibility(View.VISIBLE);
			time_layout.setVisibility(View.GONE);
			end_lable.setText(order.getEndAddress());
			order_state.setText("立刻出发");
		}

		start_lable.setText(order.getStartAddress());
		end_lable.setText(order.getEndAddress());

		BitmapRadiusUtil.getViewSize(sure, new BitmapRadiusUtil.ViewSizeListener() {
			@Override
			public void onSize(int width, int height) {
				sure.setBackground(BitmapRadiusUtil.createBg(1, height / 2, 0, Color.parseColor("#0071CF"), null));
			}
		});
		dialog.setContentView(convertView);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.cancel();
				if (listener != null) {
					listener.onSure();
				}

			}
		});
		convertView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (listener != null) {
					listener.cancel();
				}
			}
		});
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		// The window type must be set before show. Showing a TYPE_SYSTEM_ALERT window needs the
		// SYSTEM_ALERT_WINDOW permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		Window.makeNotFullScreen(dialog);
	}

	/**
	 * onSure is fired by the sure button and cancel by the cancel button, each after the dialog is
	 * cancelled.
	 */
	public interface SureListener {
		public void onSure();

		public void cancel();
	}

	// Odd booking types are scheduled (pre-booked) orders.
	public static boolean isYuyue(int bookType) {
		// Any odd value counts, negative ones included: 1 and -1 give true, while 0 and 2 give
		// false.
		if (bookType % 2 == 0) {
			return false;
		} else {
			return true;
		}
	}

}
