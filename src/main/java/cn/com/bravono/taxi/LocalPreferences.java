/*
 * One shared instance wraps the taxi_cache preferences file, and getInstance rebuilds it whenever
 * it is handed a different application context.
 */
package cn.com.bravono.taxi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cached values (the welcome picture's URL, server parameters) kept in SharedPreferences.
 */
public class LocalPreferences {
	private static LocalPreferences instance;
	private final Context context;
	private final SharedPreferences sp;

	private LocalPreferences(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("taxi_cache", Context.MODE_PRIVATE);
	}

	public static synchronized LocalPreferences getInstance(Context context) {
		// The application context is held so the instance does not keep an activity alive; the
		// passed context is used only when that is null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new LocalPreferences(app);
		}
		return instance;
	}

	/** null when not saved. */
	public String getCacheString(String key) {
		return sp.getString(key, null);
	}

	public void saveCacheString(String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// read right after sees the new value.
		sp.edit().putString(key, value).apply();
	}

	/** 0 when not saved. */
	public int getCacheInt(String key) {
		return sp.getInt(key, 0);
	}

	public void saveCahceInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	/** 0 when not saved. */
	public long getCacheLong(String key) {
		return sp.getLong(key, 0);
	}

	public void saveCahceLong(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}
}
