/*
 * Shows an activity over the shared TaxiApp.newOrderList. The notify observers add orders to that
 * list or remove them, then call refresh through the static context. This activity sets context in
 * onCreate and clears it in finish or onDestroy. The adapter wraps the same list object, so
 * notifyDataSetChanged is enough to show a change.
 */
package cn.com.bravono.taxi.dialog.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import cn.com.bravono.taxi.BaseActivity;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.dialog.Adapter.DialogListAdapter;

import net.chexingwang.driver.R;

/**
 * The new-order pop-up: lists TaxiApp.newOrderList, the orders dispatched since it opened, each
 * with its accept button. context is the open pop-up, null when there is none.
 */
public class Dialog extends BaseActivity {

	public static Dialog context;

	private DialogListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		holdScreen();
		holdKeyguard();
		setContentView(R.layout.new_order_dialog);
		((HeadView) findViewById(R.id.headView)).setTitle(getString(R.string.orders_new_title));
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new DialogListAdapter(this, TaxiApp.newOrderList, new Handler(), listView);
		listView.setAdapter(adapter);
		// Calling refresh at once closes the pop-up when the list emptied before it opened, for
		// example when its only order was taken in the meantime.
		refresh();
	}

	/**
	 * Shows the list again after orders came or went; closes when none is left.
	 */
	public void refresh() {
		if (TaxiApp.newOrderList.isEmpty()) {
			finish();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The orders left unanswered stay pending on the home list; the next pop-up starts empty.
	 */
	@Override
	public void finish() {
		// The identity check stops an older instance that finishes late from clearing the field or
		// the list of a newer pop-up.
		if (context == this) {
			context = null;
			TaxiApp.newOrderList.clear();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// This covers an activity destroyed without finish, so context never points at a dead
		// activity; in that case the list is left as it is.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
}
