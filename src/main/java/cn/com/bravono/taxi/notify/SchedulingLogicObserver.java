/*
 * Handles a new dispatch, but only once the pending store accepts the order. Then pendingList is
 * reloaded, the order joins newOrderList and is spoken, and a broadcast carrying its id goes out.
 * Finally the pop-up is refreshed or started. The UI event comes last, when every list already
 * holds the order.
 */
package cn.com.bravono.taxi.notify;

import android.content.Intent;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.dialog.activity.Dialog;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;
import cn.com.bravono.taxi.util.BookUtil;

/**
 * A new order dispatched to this driver (data: the BookBean): kept as pending, spoken, announced
 * by the new_pengding broadcast and shown in the new-order pop-up.
 */
public class SchedulingLogicObserver implements EventObserver {

	@Override
	public void update(Object data) {
		BookBean book = (BookBean) data;
		// A repeated push of an order already pending is dropped.
		if (!TaxiApp.bds.addPendingBook(book)) {
			return;
		}
		TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
		// newOrderList is the pop-up's adapter data, so the add must come before the refresh or
		// the start below.
		TaxiApp.newOrderList.add(book);
		if (TaxiApp.isVoiceTTSPlayer) {
			TaxiApp.getPla().play("新订单，" + BookUtil.createTTSNEW(book));
		}
		TaxiApp app = TaxiApp.getInstance();
		Intent intent = new Intent("cn.com.bravono.taxi.book.new_pengding");
		intent.putExtra("id", book.getId());
		app.sendBroadcast(intent, "cn.com.bravono.taxi.permission.book");
		// An open pop-up only redraws; if none is open, a new one starts and reads newOrderList in
		// its onCreate.
		if (Dialog.context != null) {
			Dialog.context.refresh();
		} else {
			Intent pop = new Intent(app, Dialog.class);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context.
			pop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.startActivity(pop);
		}
		EventBus.getInstance().notifyObservers("book_state_change_UI", book);
	}
}
