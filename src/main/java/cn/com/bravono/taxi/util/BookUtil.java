package cn.com.bravono.taxi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.order.Adapter.OrderListAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

public class BookUtil {

	/**
	 * An immediate order still pending this long after its use time has timed out; a reservation
	 * times out at its use time.
	 */
	private static final long IMMEDIATE_TIMEOUT = 10 * 60 * 1000;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The orders whose reply timeout is being counted down, each with the listener of its last
	 * countDown call.
	 */
	private static final Map<BookBean, CountDownListener> counting = new IdentityHashMap<BookBean, CountDownListener>();

	public interface CountDownListener {
		void onDown(BookBean book);
	}

	/**
	 * The text spoken for an order, e.g. "预约订单，3月5日14点07分，从火车站到人民医院，全程约5公里".
	 */
	public static String createTTSNEW(BookBean book) {
		StringBuilder sb = new StringBuilder();
		if (OrderListAdapter.isJishi(book.getBookType())) {
			sb.append("即时订单，");
		} else {
			sb.append("预约订单，").append(new SimpleDateFormat("M月d日H点mm分").format(book.getUseTime())).append("，");
		}
		sb.append("从").append(book.getStartAddress());
		if (book.getEndAddress() != null && book.getEndAddress().length() > 0) {
			sb.append("到").append(book.getEndAddress());
		}
		String dis = book.getForecastDistance();
		if (dis != null && dis.length() > 0 && !"未知".equals(dis) && !"0".equals(dis)) {
			sb.append("，全程约").append(dis).append("公里");
		}
		return sb.toString();
	}

	/**
	 * Shows the passenger's rating (1 to 5) as stars, or that there is none.
	 */
	public static void setEvalueateText(Context context, Integer evaluate, TextView view) {
		if (evaluate == null || evaluate <= 0) {
			view.setText("暂无评价");
			return;
		}
		int n = Math.min(evaluate, 5);
		StringBuilder sb = new StringBuilder("乘客评价 ");
		for (int i = 0; i < 5; i++) {
			sb.append(i < n ? '★' : '☆');
		}
		view.setText(sb.toString());
	}

	/**
	 * The use time as "今天 14:07", "明天 08:30" or "03-05 14:07".
	 */
	public static String getBookDate(BookBean book) {
		Calendar use = Calendar.getInstance();
		use.setTime(book.getUseTime());
		Calendar day = Calendar.getInstance();
		String time = new SimpleDateFormat("HH:mm").format(book.getUseTime());
		if (sameDay(use, day)) {
			return "今天 " + time;
		}
		day.add(Calendar.DAY_OF_YEAR, 1);
		if (sameDay(use, day)) {
			return "明天 " + time;
		}
		return OrderListAdapter.dateFormat(book.getUseTime());
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Whether bit number bit (0 = lowest) of flags is set.
	 */
	public static boolean getActionFlag(long flags, int bit) {
		return ((flags >> bit) & 1) == 1;
	}

	/**
	 * Counts the order's reply timeout down to 0 on the main thread, one second a step, and calls
	 * the listener after each step. Calling it again for an order already counting only replaces
	 * the listener.
	 */
	public static void countDown(final BookBean book, CountDownListener listener) {
		synchronized (counting) {
			boolean running = counting.containsKey(book);
			counting.put(book, listener);
			if (running) {
				return;
			}
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				book.setReplyTimeout(Math.max(0, book.getReplyTimeout() - 1000));
				CountDownListener l;
				synchronized (counting) {
					l = book.getReplyTimeout() > 0 ? counting.get(book) : counting.remove(book);
				}
				l.onDown(book);
				if (book.getReplyTimeout() > 0) {
					handler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	/**
	 * When a still pending order stops being offered.
	 */
	public static long getTimeoutAt(BookBean book) {
		long use = book.getUseTime().getTime();
		return OrderListAdapter.isJishi(book.getBookType()) ? use + IMMEDIATE_TIMEOUT : use;
	}

	public static boolean isTimeout(BookBean book) {
		return new Date().getTime() > getTimeoutAt(book);
	}
}
