/*
 * Builds everything in the constructor from R.layout.common_dialog: an empty title is hidden, the
 * check box is shown only with showCheck, both buttons get rounded normal and pressed backgrounds,
 * and oneButton hides the left button. setLeftTxt and setRightTxt may be called any time after
 * construction, since the views already exist. onClick dismisses first and then reports which
 * button was pressed and the box's checked state.
 */
package cn.com.bravono.taxi.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.bravono.taxi.common.Window;
import cn.com.bravono.taxi.dialog.BitmapRadiusUtil;
import cn.com.bravono.taxi.dialog.MyDialog;

import net.chexingwang.driver.R;

/**
 * The confirm dialog that MyDialog builds. A button dismisses it and then tells the callback
 * LEFT or RIGHT with the state of the "不再提醒" box.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
	private TextView left;
	private TextView right;
	private CheckBox check;
	private MyDialog.SureCallback callback;

	public CommonDialog(Context context, String title, String msg, MyDialog.SureCallback callback,
			boolean cancelable, boolean showCheck, boolean oneButton) {
		super(context, Window.THEME);
		this.callback = callback;
		Window.plain(this, 0.85f);
		setContentView(R.layout.common_dialog);
		TextView titleView = (TextView) findViewById(R.id.common_dialog_title);
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		((TextView) findViewById(R.id.common_dialog_msg)).setText(msg);
		check = (CheckBox) findViewById(R.id.common_dialog_check);
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		left = (TextView) findViewById(R.id.common_dialog_left);
		right = (TextView) findViewById(R.id.common_dialog_right);
		// Corner radius of 4 dp in pixels; for example 12 px at density 3.0.
		float r = 4 * context.getResources().getDisplayMetrics().density;
		// Each button gets a normal and a pressed background, with the same radius on both.
		left.setBackground(BitmapRadiusUtil.getDrawable(BitmapRadiusUtil.createBg(0, r, 0, Color.parseColor("#EEEEEE"), null),
				BitmapRadiusUtil.createBg(0, r, 0, Color.parseColor("#D5D2CD"), null)));
		right.setBackground(BitmapRadiusUtil.getDrawable(BitmapRadiusUtil.createBg(0, r, 0, Color.parseColor("#0071CF"), null),
				BitmapRadiusUtil.createBg(0, r, 0, Color.parseColor("#00579F"), null)));
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		// With the left button hidden, only RIGHT can reach the callback.
		if (oneButton) {
			left.setVisibility(View.GONE);
		}
		// With cancelable false, Back and touches outside both leave the dialog open, so only a
		// button closes it.
		setCancelable(cancelable);
	}

	public void setLeftTxt(String text) {
		left.setText(text);
	}

	public void setRightTxt(String text) {
		right.setText(text);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any view other than left maps to RIGHT. callback must be non-null, or a click throws
		// after the dialog has already been dismissed.
		callback.onClick(v == left ? MyDialog.SureCallback.LEFT : MyDialog.SureCallback.RIGHT, check.isChecked());
	}
}
