/*
 * Handles a reservation reminder that arrives on the UDP channel. It plays the booking tone and,
 * when text-to-speech is on, speaks the message text. The handler runs once for each packet
 * registered to it.
 */
package cn.com.bravono.taxi.notify;

import android.content.Context;
import android.util.Log;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.service.UdpChannelService;

import net.chexingwang.driver.R;

import org.json.JSONObject;

/**
 * A reservation reminder from the server, JSON {"content", "book"}: the alarm tone and the
 * content spoken.
 */
public class YuYueAlertNotifier implements UdpChannelService.MsgHandleListener {
	private static final String TAG = "YuYueAlertNotifier";

	public YuYueAlertNotifier(Context ctx) {
	}

	@Override
	public void handle(byte[] body) {
		try {
			// The body is decoded as UTF-8. If it is not valid JSON, the catch below is reached
			// before any sound plays.
			JSONObject jo = new JSONObject(new String(body, "UTF-8"));
			// The tone plays even when speech is off.
			TaxiApp.voice.mp3Player(R.raw.book_notice);
			if (TaxiApp.isVoiceTTSPlayer) {
				TaxiApp.getPla().play(jo.getString("content"));
			}
		} catch (Exception e) {
			// A failure here only logs. If "content" is missing, the tone has already played.
			Log.w(TAG, "bad push", e);
		}
	}
}
