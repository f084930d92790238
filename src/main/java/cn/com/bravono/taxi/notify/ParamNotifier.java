/*
 * Writes a server parameter push into LocalPreferences: each top-level key of the JSON object is
 * saved with its value as a string, replacing any earlier value of that key.
 */
package cn.com.bravono.taxi.notify;

import android.content.Context;
import android.util.Log;

import cn.com.bravono.taxi.LocalPreferences;
import cn.com.bravono.taxi.service.UdpChannelService;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Server parameters, a JSON object: each kept in the local cache under its key.
 */
public class ParamNotifier implements UdpChannelService.MsgHandleListener {
	private static final String TAG = "ParamNotifier";
	private Context ctx;

	public ParamNotifier(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void handle(byte[] body) {
		try {
			JSONObject jo = new JSONObject(new String(body, "UTF-8"));
			LocalPreferences prefs = LocalPreferences.getInstance(ctx);
			for (Iterator<String> keys = jo.keys(); keys.hasNext();) {
				String key = keys.next();
				// getString turns numbers and booleans into text, so 30 is saved as "30"; if an
				// exception stops the loop, the keys saved before it stay.
				prefs.saveCacheString(key, jo.getString(key));
			}
		} catch (Exception e) {
			Log.w(TAG, "bad push", e);
		}
	}
}
