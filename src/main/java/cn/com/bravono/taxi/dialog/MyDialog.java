/*
 * Creates CommonDialog confirms. The short comfirm fixes cancelable on and the check box and
 * single button off, then shows the dialog. The long comfirm only builds the dialog, so the caller
 * can change it before calling show. Button presses reach the caller through a SureCallback
 * subclass.
 */
package cn.com.bravono.taxi.dialog;

import android.content.Context;

import cn.com.bravono.taxi.widget.CommonDialog;

/**
 * Confirm dialogs with a left (cancel) and a right (confirm) button.
 */
public class MyDialog {

	/**
	 * Shows a cancelable two-button confirm: left 取消, right 确定.
	 */
	public static CommonDialog comfirm(Context ctx, String title, String msg, SureCallback callback) {
		CommonDialog dialog = comfirm(ctx, title, msg, callback, true, false, false);
		dialog.show();
		return dialog;
	}

	/**
	 * A confirm not yet shown: the caller may set the button texts and then shows it.
	 *
	 * @param showCheck shows the "不再提醒" box; its state goes to onClick(int, boolean)
	 * @param oneButton shows the right button only
	 */
	public static CommonDialog comfirm(Context ctx, String title, String msg, SureCallback callback,
			boolean cancelable, boolean showCheck, boolean oneButton) {
		return new CommonDialog(ctx, title, msg, callback, cancelable, showCheck, oneButton);
	}

	/**
	 * Told which button closed the dialog. Override either form; the two-argument form gets the
	 * "不再提醒" box too and by default passes the tag on to onClick(int).
	 */
	public static class SureCallback {
		/**
		 * LEFT and RIGHT are the tag values that onClick receives.
		 */
		public static final int LEFT = 1;
		public static final int RIGHT = 2;

		public void onClick(int tag) {
		}

		/**
		 * A subclass that overrides only onClick(int) still hears a dialog calling this form,
		 * because of the forward; a subclass that overrides this form without calling super ends
		 * that forward.
		 */
		public void onClick(int tag, boolean isCheck) {
			onClick(tag);
		}
	}
}
