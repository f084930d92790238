/*
 * Looks up the views of one list row once and keeps them in public fields, so the list code can
 * fill a reused row without searching again. init must run on the inflated row before any field is
 * read.
 */
package cn.com.bravono.taxi.order.Adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.chexingwang.driver.R;

/**
 * The row holder of the listitem layout.
 */
public class CommonBookItemHolder {
	/**
	 * Each field stays null until init runs.
	 */
	public TextView date, distance, units, ydistance, yunits, price, eb, start, end, evaluate, state;
	public View punits, payMent, endView, stateView, btnView;
	public Button voice, btn;

	/**
	 * Each id is looked up inside v only. A layout without one of these ids leaves that field
	 * null.
	 */
	public void init(View v) {
		date = (TextView) v.findViewById(R.id.date);
		distance = (TextView) v.findViewById(R.id.distance);
		units = (TextView) v.findViewById(R.id.units);
		ydistance = (TextView) v.findViewById(R.id.ydistance);
		yunits = (TextView) v.findViewById(R.id.yunits);
		price = (TextView) v.findViewById(R.id.price);
		punits = v.findViewById(R.id.punits);
		payMent = v.findViewById(R.id.payMent);
		eb = (TextView) v.findViewById(R.id.eb);
		start = (TextView) v.findViewById(R.id.start);
		end = (TextView) v.findViewById(R.id.end);
		endView = v.findViewById(R.id.endView);
		evaluate = (TextView) v.findViewById(R.id.evaluate);
		voice = (Button) v.findViewById(R.id.voice);
		stateView = v.findViewById(R.id.stateView);
		state = (TextView) v.findViewById(R.id.state);
		btnView = v.findViewById(R.id.btnView);
		btn = (Button) v.findViewById(R.id.btn);
	}
}
