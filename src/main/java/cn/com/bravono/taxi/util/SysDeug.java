/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null",
 * so Log never gets null.
 */
package cn.com.bravono.taxi.util;

import android.util.Log;

/**
 * The app's debug log, under one tag unless one is given.
 */
public class SysDeug {
	private static final String TAG = "taxi";

	public static void logD(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logD(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logE(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
