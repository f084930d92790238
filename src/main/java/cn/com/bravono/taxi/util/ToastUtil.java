/*
 * Shows short toasts on the application context. Called off the main thread, the same toast is
 * posted to a Handler bound to the main looper, since a Toast needs a looper thread.
 */
package cn.com.bravono.taxi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; a call from another thread is posted to the main thread.
 */
public class ToastUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The resource string is resolved on the calling thread, before any hop to the main thread.
	 */
	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void show(final Context context, final CharSequence text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
