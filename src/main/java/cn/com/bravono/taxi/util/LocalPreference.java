package cn.com.bravono.taxi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string values of the services (the last location) kept in SharedPreferences.
 */
public class LocalPreference {
	private static LocalPreference instance;
	private final Context context;
	private final SharedPreferences sp;

	private LocalPreference(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("local_preference", Context.MODE_PRIVATE);
	}

	public static synchronized LocalPreference getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new LocalPreference(app);
		}
		return instance;
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}
}
