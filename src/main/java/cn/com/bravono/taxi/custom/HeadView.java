/*
 * Builds its three children in code rather than from XML attributes: a back text pinned left, a
 * single-line title centred in the bar, and a square icon slot pinned right. Sizes are given in dp
 * and converted through the screen density, and the bar is at least 48 dp high. After
 * construction, callers change only the title text and the icon.
 */
package cn.com.bravono.taxi.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.bravono.taxi.dialog.BitmapRadiusUtil;

import net.chexingwang.driver.R;

/**
 * The title bar every screen draws at its top (an XML tag, id headView). Its children are built
 * here: a back button that finishes the activity, the centred title and a right icon that stays
 * hidden until setRightIcon gives it a drawable.
 */
public class HeadView extends RelativeLayout {
	private TextView title;
	private ImageView rightIcon;

	public HeadView(Context context) {
		// Passes null attributes, so a view made in code gets the same children as one inflated
		// from XML.
		this(context, null);
	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int bar = dp(48);
		setMinimumHeight(bar);
		setBackgroundColor(getResources().getColor(R.color.ui_head_bg));
		int textColor = getResources().getColor(R.color.ui_head_text);

		TextView back = new TextView(context);
		back.setText(R.string.ui_back);
		back.setTextColor(textColor);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		back.setGravity(Gravity.CENTER);
		back.setPadding(dp(14), 0, dp(14), 0);
		// Colour 0 is fully transparent; BitmapRadiusUtil combines it with a drawable in the
		// head-pressed colour to make the back button's background.
		back.setBackground(BitmapRadiusUtil.getDrawable(new ColorDrawable(0),
				new ColorDrawable(getResources().getColor(R.color.ui_head_pressed))));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an activity can be finished; in any other context the click does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, bar);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(back, lp);

		title = new TextView(context);
		title.setTextColor(textColor);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setSingleLine(true);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(title, lp);

		rightIcon = new ImageView(context);
		rightIcon.setScaleType(ImageView.ScaleType.CENTER);
		rightIcon.setVisibility(View.GONE);
		lp = new LayoutParams(bar, bar);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(rightIcon, lp);
	}

	private int dp(int value) {
		// Adds 0.5 before truncating, to round to the nearest pixel: 14 dp at density 1.75 is
		// 24.5, plus 0.5 gives 25.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * 0 hides the right icon; any other drawable id shows it.
	 */
	public void setRightIcon(int resId) {
		if (resId == 0) {
			// Clears the drawable as well as hiding the view, so the hidden icon holds no image.
			rightIcon.setImageDrawable(null);
			rightIcon.setVisibility(View.GONE);
		} else {
			rightIcon.setImageResource(resId);
			rightIcon.setVisibility(View.VISIBLE);
		}
	}
}
