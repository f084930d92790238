/*
 * Shows an operator message push as a notification and may also speak it. The body is decoded as
 * UTF-8 JSON and its content becomes the notification text; a tap opens Message in a new task. The
 * message id is also used as the notification id, so a later push with the same id replaces the
 * earlier notification instead of adding a second one.
 */
package cn.com.bravono.taxi.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.service.UdpChannelService;
import cn.com.bravono.taxi.three.activity.Message;

import net.chexingwang.driver.R;

import org.json.JSONObject;

/**
 * A message from the operator, JSON {"id", "content", "createTime"}: shown as a notification
 * that opens the Message screen (the server keeps the messages, the screen asks for them) and
 * spoken.
 */
public class MsgNotifier implements UdpChannelService.MsgHandleListener {
	private static final String TAG = "MsgNotifier";
	private Context ctx;

	public MsgNotifier(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void handle(byte[] body) {
		try {
			JSONObject jo = new JSONObject(new String(body, "UTF-8"));
			String content = jo.getString("content");
			Intent intent = new Intent(ctx, Message.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because ctx need not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0, an intent with no extras and flags 0 make every message share one
			// PendingIntent.
			Notification notification = new Notification.Builder(ctx)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(ctx.getString(R.string.app_name))
					.setContentText(content)
					.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, 0))
					.setAutoCancel(true)
					.build();
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// optLong gives 0 when id is missing, and the cast keeps only the low 32 bits, so
			// 4294967297 becomes 1.
			nm.notify((int) jo.optLong("id"), notification);
			if (TaxiApp.isVoiceTTSPlayer) {
				TaxiApp.getPla().play(content);
			}
		} catch (Exception e) {
			// A push without content ends here, so nothing is shown or spoken.
			Log.w(TAG, "bad push", e);
		}
	}
}
