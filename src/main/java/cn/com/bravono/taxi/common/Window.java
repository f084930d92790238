/*
 * Builds dialogs with the app's AlertDialog builder and adjusts their windows. Both confirm
 * variants wrap each Callback in a click listener that passes null. The first returns the dialog
 * unshown and still cancelable; the second shows the dialog itself, blocks back-key cancelling and
 * clears fullscreen after showing. plain styles a dialog that the caller fills afterwards.
 */
package cn.com.bravono.taxi.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.WindowManager;

import cn.com.bravono.taxi.custom.AlertDialog;
import cn.com.bravono.taxi.dialog.BitmapRadiusUtil;

/**
 * Dialog helpers: the confirm dialogs and the window settings the app's dialogs share.
 */
public class Window {
	/** The light dialog theme of the app's own dialogs: dark text on a light panel. */
	public static final int THEME = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;

	/**
	 * A message with two buttons, not yet shown. Each button dismisses the dialog and then calls
	 * its callback (either may be null) with null.
	 */
	public static Dialog confirm(Context ctx, String msg, String okText, String cancelText,
			Callback<Object> ok, Callback<Object> cancel) {
		return new AlertDialog.Builder(ctx).setMessage(msg)
				.setPositiveButton(okText, listener(ok))
				.setNegativeButton(cancelText, listener(cancel)).create();
	}

	/**
	 * Shows a titled confirm that only its buttons close. icon is a drawable id, 0 for none. A
	 * context that is not an activity (the application) gets a system alert window.
	 */
	public static Dialog confirm(Context ctx, int icon, String title, String msg, Callback<Object> ok,
			Callback<Object> cancel, String okText, String cancelText) {
		AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, listener(ok))
				.setNegativeButton(cancelText, listener(cancel))
				.setCancelable(false).create();
		if (icon != 0) {
			dialog.setIcon(icon);
		}
		// A dialog on a non-activity context has no window token of its own, so the system alert
		// window type is used; on Android that type needs the overlay permission.
		if (!(ctx instanceof Activity)) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
		makeNotFullScreen(dialog);
		return dialog;
	}

	private static DialogInterface.OnClickListener listener(final Callback<Object> callback) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null callback still leaves a working button, because the AlertDialog dismisses
				// on click either way.
				if (callback != null) {
					callback.handle(null);
				}
			}
		};
	}

	/**
	 * Keeps the status bar visible while the dialog is up.
	 */
	public static void makeNotFullScreen(Dialog dialog) {
		android.view.Window window = dialog.getWindow();
		// Clearing FULLSCREEN and setting FORCE_NOT_FULLSCREEN lets the dialog show the status bar
		// even over a fullscreen activity.
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/**
	 * The look of the app's own dialogs: no title bar, a white rounded panel widthRatio of the
	 * screen wide. Call before setContentView.
	 */
	public static void plain(Dialog dialog, float widthRatio) {
		// requestWindowFeature must be called before content is set, which is why plain has to run
		// before setContentView.
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		float density = dialog.getContext().getResources().getDisplayMetrics().density;
		android.view.Window window = dialog.getWindow();
		// 8 * density turns 8 dp into pixels, 16 at density 2.0.
		window.setBackgroundDrawable(BitmapRadiusUtil.createBg(0, 8 * density, 0, Color.WHITE, null));
		// The width is a share of the screen width: 0.8 on a 1080-pixel screen gives 864 pixels,
		// and the height wraps the content.
		int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
		window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
