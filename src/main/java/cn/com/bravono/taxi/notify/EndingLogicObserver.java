/*
 * Ends a held order: it leaves the handled store, its alarms are cancelled, and then
 * book_state_change_UI is posted, so screens redraw only after the store has changed.
 */
package cn.com.bravono.taxi.notify;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;
import cn.com.bravono.taxi.util.BookAlarmUtil;

/**
 * An order this driver held is over (data: the BookBean in its final state): it leaves the handled
 * store and its reminders are dropped.
 */
public class EndingLogicObserver implements EventObserver {

	@Override
	public void update(Object data) {
		BookBean book = (BookBean) data;
		// This runs whether or not the store held the order; the result of the removal is not
		// checked.
		TaxiApp.bds.removeHandledBookById(book.getId());
		BookAlarmUtil.cancel(TaxiApp.getInstance(), book.getId());
		EventBus.getInstance().notifyObservers("book_state_change_UI", book);
	}
}
