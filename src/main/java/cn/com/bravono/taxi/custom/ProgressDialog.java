package cn.com.bravono.taxi.custom;

import android.content.Context;

/**
 * The app's progress dialog: a spinner with a message.
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}
}
