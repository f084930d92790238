/*
 * Handles the CANCEL event. It clears the order from the pending state through
 * HandleLogicObserver.dropPending. When the handled store held the order, it cancels the order's
 * alarms and tells the driver by toast and, if enabled, by voice. The cancel broadcast and the UI
 * event go out in every case.
 */
package cn.com.bravono.taxi.notify;

import android.content.Intent;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;
import cn.com.bravono.taxi.util.BookAlarmUtil;
import cn.com.bravono.taxi.util.ToastUtil;

/**
 * An order was cancelled by the passenger or its dispatch failed (data: the BookBean). A pending
 * one just disappears; the driver is told when it was one he held.
 */
public class CancelLogicObserver implements EventObserver {

	@Override
	public void update(Object data) {
		BookBean book = (BookBean) data;
		TaxiApp app = TaxiApp.getInstance();
		HandleLogicObserver.dropPending(book.getId());
		// removeHandledBookById returns non-null only when the order was held, so an order never
		// taken gets no toast or voice.
		if (TaxiApp.bds.removeHandledBookById(book.getId()) != null) {
			BookAlarmUtil.cancel(app, book.getId());
			ToastUtil.show(app, "订单已被乘客取消：" + book.getStartAddress());
			if (TaxiApp.isVoiceTTSPlayer) {
				TaxiApp.getPla().play("订单已被乘客取消");
			}
		}
		Intent intent = new Intent("cn.com.bravono.taxi.book.cancel");
		intent.putExtra("id", book.getId());
		// The broadcast carries the order id as the extra id and reaches only receivers that hold
		// cn.com.bravono.taxi.permission.book.
		app.sendBroadcast(intent, "cn.com.bravono.taxi.permission.book");
		EventBus.getInstance().notifyObservers("book_state_change_UI", book);
	}
}
