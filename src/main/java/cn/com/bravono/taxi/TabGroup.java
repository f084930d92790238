/*
 * Two process-wide static fields; any reader of tab1Number has to check it for null.
 */
package cn.com.bravono.taxi;

import android.widget.TextView;

/**
 * The tab screen of the order lists. Nothing starts it: isAppRunning stays false and tab1Number
 * null.
 */
public class TabGroup extends BaseActivityGroup {
	public static boolean isAppRunning;
	public static TextView tab1Number;
}
