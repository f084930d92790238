/*
 * Adds no behaviour: the three constructors pass straight through to EditText, and layout
 * inflation uses the two-argument one.
 */
package cn.com.bravono.taxi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, used as an XML tag.
 */
public class ETEditText extends EditText {

	public ETEditText(Context context) {
		super(context);
	}

	public ETEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ETEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
