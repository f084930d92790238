/*
 * Turns a pushed order-state message into a bus event. The body is decoded as UTF-8 JSON, and
 * BookData.parseBook builds the order from its book object. The state string picks the event name,
 * and the matching observer then runs on this same thread.
 */
package cn.com.bravono.taxi.notify;

import android.content.Context;
import android.util.Log;

import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.datas.BookData;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.service.UdpChannelService;

import org.json.JSONObject;

/**
 * An order's state pushed by the server, JSON {"state", "book"}: posted on the bus as
 * "book_state_change_&lt;state&gt;_LOGIC" with the order (SCHEDULING, HANDLE, CANCEL, YSC, YXC,
 * ENDING; TaxiApp adds their observers).
 */
public class BookStateChangeNotifier implements UdpChannelService.MsgHandleListener {
	private static final String TAG = "BookStateChangeNotifier";

	public BookStateChangeNotifier(Context ctx) {
	}

	@Override
	public void handle(byte[] body) {
		try {
			JSONObject jo = new JSONObject(new String(body, "UTF-8"));
			BookBean book = BookData.parseBook(jo.getJSONObject("book").toString());
			// Example: state CANCEL posts book_state_change_CANCEL_LOGIC; a state that has no
			// observers is dropped by the bus.
			EventBus.getInstance().notifyObservers("book_state_change_" + jo.getString("state") + "_LOGIC", book);
		} catch (Exception e) {
			// Bad JSON, a missing book or state, and exceptions thrown by observers all end here,
			// so the push is logged and dropped.
			Log.w(TAG, "bad push", e);
		}
	}
}
