/*
 * The Builder creates the dialog up front and forwards each setter straight to it, so settings
 * take effect as they are called and create returns that same instance every time. The resource-id
 * overloads resolve their text through the builder's context and delegate to the CharSequence
 * forms. Buttons go through the platform's setButton, so a null listener still leaves a button in
 * place.
 */
package cn.com.bravono.taxi.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's alert dialog. Its Builder fills the dialog itself, so create() gives this type.
 * A button's click dismisses the dialog after its listener ran (the listener may be null).
 */
public class AlertDialog extends android.app.AlertDialog {

	public AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private final AlertDialog dialog;

		public Builder(Context context) {
			this.context = context;
			this.dialog = new AlertDialog(context);
		}

		public Builder setTitle(CharSequence title) {
			dialog.setTitle(title);
			return this;
		}

		public Builder setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		public Builder setMessage(CharSequence message) {
			dialog.setMessage(message);
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public Builder setView(View view) {
			dialog.setView(view);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			// Calling this again replaces the positive button's text and listener rather than
			// adding a second button.
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		public Builder setCancelable(boolean cancelable) {
			dialog.setCancelable(cancelable);
			return this;
		}

		/**
		 * No copy is made: calling create twice, or create after show, hands back the one dialog.
		 */
		public AlertDialog create() {
			return dialog;
		}

		public AlertDialog show() {
			dialog.show();
			return dialog;
		}
	}
}
