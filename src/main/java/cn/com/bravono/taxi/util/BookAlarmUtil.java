package cn.com.bravono.taxi.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.com.bravono.taxi.BookAlarmActivity;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;

/**
 * Reminders of an accepted order: an alarm that opens BookAlarmActivity with the order in extra
 * "book". An order has two: one before its use time and one after it.
 */
public class BookAlarmUtil {

	/**
	 * Sets the alarm of the held order bookId for time at (ms). Nothing is set when the order is
	 * not held. wakeup wakes the device for it.
	 */
	public static void set(Context ctx, boolean wakeup, long at, Long bookId) {
		BookBean book = TaxiApp.bds.getHandledBookById(bookId);
		if (book == null) {
			return;
		}
		boolean after = at >= book.getUseTime().getTime();
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, at, pending(ctx, bookId, after, book));
	}

	/**
	 * Drops both alarms of an order that is over.
	 */
	public static void cancel(Context ctx, Long bookId) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pending(ctx, bookId, false, null));
		am.cancel(pending(ctx, bookId, true, null));
	}

	/**
	 * The request code tells the two alarms of an order, and the orders, apart.
	 */
	private static PendingIntent pending(Context ctx, Long bookId, boolean after, BookBean book) {
		Intent intent = new Intent(ctx, BookAlarmActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (book != null) {
			intent.putExtra("book", book);
		}
		return PendingIntent.getActivity(ctx, (int) (bookId * 2 + (after ? 1 : 0)), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
