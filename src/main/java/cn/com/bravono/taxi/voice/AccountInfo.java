/*
 * Lazily created singleton holding key=value pairs read from an asset. loadAccountInfo must run
 * before the getters, which return null for any key that was not loaded. Each load clears the map
 * first, so a failed reload leaves it empty or partly filled rather than keeping the old values.
 */
package cn.com.bravono.taxi.voice;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The TTS account (capKey, developerKey, appKey, cloudUrl) read from the asset
 * AccountInfo.txt, one key=value a line. The app ships none, so loadAccountInfo gives false and
 * TTs stays silent.
 */
public class AccountInfo {
	private static AccountInfo instance;
	private final Map<String, String> values = new HashMap<String, String>();

	public static synchronized AccountInfo getInstance() {
		if (instance == null) {
			instance = new AccountInfo();
		}
		return instance;
	}

	/** False when the asset is missing or lacks one of the four keys. */
	public boolean loadAccountInfo(Context context) {
		values.clear();
		try {
			InputStream in = context.getAssets().open("AccountInfo.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// eq > 0 skips lines without '=' and lines that start with '='. Only the first
					// '=' splits, so "a=b=c" gives key "a" and value "b=c". A later line with the
					// same key overwrites the earlier one.
					int eq = line.indexOf('=');
					if (eq > 0) {
						values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} finally {
				// Closing the reader closes the asset stream too, also when a read fails.
				reader.close();
			}
		} catch (Exception e) {
			return false;
		}
		// A key present with a value that is empty after trimming counts as missing.
		return notEmpty("capKey") && notEmpty("developerKey") && notEmpty("appKey") && notEmpty("cloudUrl");
	}

	private boolean notEmpty(String key) {
		String v = values.get(key);
		return v != null && v.length() > 0;
	}

	public String getCapKey() {
		return values.get("capKey");
	}

	public String getDeveloperKey() {
		return values.get("developerKey");
	}

	public String getAppKey() {
		return values.get("appKey");
	}

	public String getCloudUrl() {
		return values.get("cloudUrl");
	}
}
