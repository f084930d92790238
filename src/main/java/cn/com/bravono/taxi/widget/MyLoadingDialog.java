/*
 * Spinner dialog built once per context. showWithText may be called repeatedly: each call replaces
 * the text and calls show only when the dialog is not already up.
 */
package cn.com.bravono.taxi.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.bravono.taxi.common.Window;

import net.chexingwang.driver.R;

/**
 * The "please wait" dialog of BaseActivity: a spinner with an optional text. Back cancels it, a
 * touch outside does not.
 */
public class MyLoadingDialog extends Dialog {
	private TextView text;

	public MyLoadingDialog(Context context) {
		super(context, Window.THEME);
		Window.plain(this, 0.7f);
		setContentView(R.layout.loading_dialog);
		text = (TextView) findViewById(R.id.loading_text);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Shows the dialog, or updates its text when it is already up. An empty text shows the
	 * spinner alone.
	 */
	public void showWithText(String msg) {
		text.setText(msg);
		// GONE rather than INVISIBLE, so an empty text leaves no blank space beside the spinner.
		text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		if (!isShowing()) {
			show();
		}
	}
}
