/*
 * Alarm screen for a booked order passed as the serializable "book" extra. onCreate calls
 * holdScreen and holdKeyguard, shows the dialog and plays a sound; any exception among these
 * finishes the activity. The dialog's confirm button opens NewOrderDetail with the same book as
 * "order", and any dismissal finishes this activity.
 */
package cn.com.bravono.taxi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.common.Callback;
import cn.com.bravono.taxi.common.Window;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;
import cn.com.bravono.taxi.util.BookUtil;

import java.util.Date;

import net.chexingwang.driver.R;

public class BookAlarmActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			holdScreen();
			holdKeyguard();
			showNotify();
			TaxiApp.voice.mp3Player(R.raw.book_notice);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	private void showNotify() {
		final BookBean book = (BookBean) getIntent().getSerializableExtra("book");
		String msg = "";
		
		// Before the use time the timeout warning is shown. After it, the reminder appears only if
		// flags 17 and 18 are both clear; otherwise msg stays empty and the dialog still shows.
		if (new Date().getTime() < book.getUseTime().getTime()) {
			msg = "请注意，您有一个订单半小时后超时！";
		} else if (!BookUtil.getActionFlag(book.getBookFlags(), 17)
				&& !BookUtil.getActionFlag(book.getBookFlags(), 18)) {
			msg = "请留意，您有订单需要处理！";
		}
		
		Dialog d = Window.confirm(self, msg, "去看看", "知道了", new Callback<Object>() {
			@Override
			public void handle(Object r) {
				Intent intent = new Intent(BookAlarmActivity.this.self, NewOrderDetail.class);
				intent.putExtra("order", book);
				BookAlarmActivity.this.startActivity(intent);
			}
		}, null);
		// Either button dismisses the dialog, so the alarm activity closes whichever way the
		// driver answers.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		d.show();
	}
}
