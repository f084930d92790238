package cn.com.bravono.taxi.util;

import android.util.Log;

public class ETLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
