/*
 * Builds dialog button backgrounds in code. createBg makes one rounded GradientDrawable look, and
 * getDrawable pairs two of those into a pressed/normal StateListDrawable. getViewSize delivers a
 * view's real dimensions once they exist, for code that must size such backgrounds.
 */
package cn.com.bravono.taxi.dialog;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Rounded backgrounds for the dialogs' buttons, built in code.
 */
public class BitmapRadiusUtil {

	/**
	 * A rounded rectangle filled with solidColor and outlined strokeWidth px wide in strokeColor
	 * (0 is transparent). radii, when not null, gives the eight corner radii in place of radius.
	 */
	public static Drawable createBg(int strokeWidth, float radius, int strokeColor, int solidColor, float[] radii) {
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setColor(solidColor);
		bg.setStroke(strokeWidth, strokeColor);
		if (radii != null) {
			// setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and
			// bottom-left, so {8,8,8,8,0,0,0,0} rounds only the top corners.
			bg.setCornerRadii(radii);
		} else {
			bg.setCornerRadius(radius);
		}
		return bg;
	}

	/**
	 * normal, and pressed while the view is pressed.
	 */
	public static Drawable getDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable states = new StateListDrawable();
		// Pressed must be added first: StateListDrawable uses the first entry that matches, and
		// the empty state set matches everything, so in the reverse order pressed would never
		// show.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] {}, normal);
		return states;
	}

	/**
	 * Gives the view's size once it is laid out: at once when it already is, else after the next
	 * layout pass. Called on the main thread.
	 */
	public static void getViewSize(final View view, final ViewSizeListener listener) {
		// The immediate path needs both sides positive; otherwise the listener waits for a layout
		// pass.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			listener.onSize(view.getWidth(), view.getHeight());
			return;
		}
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A pass that leaves the view at 0×0 keeps the listener for the next pass; when
				// either side is nonzero, the listener removes itself before calling back, so
				// onSize runs once.
				if (view.getWidth() == 0 && view.getHeight() == 0) {
					return;
				}
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				listener.onSize(view.getWidth(), view.getHeight());
			}
		});
	}

	public interface ViewSizeListener {
		void onSize(int width, int height);
	}
}
