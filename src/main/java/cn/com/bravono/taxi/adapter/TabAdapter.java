/*
 * Two process-wide static adapter fields; readers must check each one for null.
 */
package cn.com.bravono.taxi.adapter;

import cn.com.bravono.taxi.order.Adapter.OrderListAdapter;

/**
 * The order lists of the tab screen (TabGroup): pending and handled. Nothing opens that screen,
 * so both stay null.
 */
public class TabAdapter {
	public static OrderListAdapter orderAdapter, twoAdapter;
}
