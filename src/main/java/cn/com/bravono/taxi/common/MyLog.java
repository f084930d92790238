/*
 * Passes verbose messages unchanged to Android's Log under the given tag.
 */
package cn.com.bravono.taxi.common;

import android.util.Log;

public class MyLog {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
