/*
 * Keeps the driver's held copy of an order in step with a pushed boarding state, and then tells
 * the screens. When the passenger gets off, the order is dropped from the held set and its alarm
 * is cancelled.
 */
package cn.com.bravono.taxi.notify;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;
import cn.com.bravono.taxi.util.BookAlarmUtil;

/**
 * The passenger got on (state 6) or off (state 7) a held order (data: the BookBean). Getting off
 * ends the order for the driver.
 */
public class YishangcheLogicObserver implements EventObserver {

	@Override
	public void update(Object data) {
		BookBean book = (BookBean) data;
		// Only an order this driver holds is updated. A push for any other order skips straight to
		// the UI notice.
		BookBean held = TaxiApp.bds.getHandledBookById(book.getId());
		if (held != null) {
			held.setBookState(book.getBookState());
			// State 7 ends the order. It is first written into the held copy, then removed from
			// the held set, so nothing keeps the stale copy.
			if (book.getBookState() == 7) {
				TaxiApp.bds.removeHandledBookById(book.getId());
				BookAlarmUtil.cancel(TaxiApp.getInstance(), book.getId());
			}
		}
		// This notice is sent for every push, held or not.
		EventBus.getInstance().notifyObservers("book_state_change_UI", book);
	}
}
