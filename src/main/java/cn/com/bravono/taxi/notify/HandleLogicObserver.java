/*
 * Handles an order taken by another driver. It also holds dropPending, the shared cleanup that
 * CancelLogicObserver calls as well. dropPending removes the order from the pending store, reloads
 * TaxiApp.pendingList from that store, strips the order from newOrderList and refreshes an open
 * pop-up.
 */
package cn.com.bravono.taxi.notify;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.dialog.activity.Dialog;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;

import java.util.Iterator;

/**
 * A pending order was taken by another driver (data: the BookBean): it leaves the pending store
 * and the new-order pop-up.
 */
public class HandleLogicObserver implements EventObserver {

	@Override
	public void update(Object data) {
		BookBean book = (BookBean) data;
		dropPending(book.getId());
		EventBus.getInstance().notifyObservers("book_state_change_UI", book);
	}

	/**
	 * Removes a pending order from the store, TaxiApp.pendingList and the new-order pop-up.
	 */
	static void dropPending(Long id) {
		TaxiApp.bds.removePendingBookById(id);
		// pendingList is replaced with a fresh read instead of being edited, so it matches the
		// store after the removal.
		TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
		boolean removed = false;
		for (Iterator<BookBean> it = TaxiApp.newOrderList.iterator(); it.hasNext();) {
			// equals compares the Long values; == would compare the boxed objects.
			if (id.equals(it.next().getId())) {
				it.remove();
				removed = true;
			}
		}
		// Only an actual removal triggers refresh, and refresh may close the pop-up when this was
		// its last order.
		if (removed && Dialog.context != null) {
			Dialog.context.refresh();
		}
	}
}
