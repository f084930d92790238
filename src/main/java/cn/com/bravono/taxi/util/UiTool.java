/*
 * Input helpers for text fields: a name filter, and a way to append a filter without dropping the
 * field's existing ones.
 */
package cn.com.bravono.taxi.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

public class UiTool {

	/** Keeps only Chinese characters, letters and the name dot "·" (a driver's name). */
	public static final InputFilter tempFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = null;
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				// Accepted are the CJK range 4E00–9FA5, ASCII letters only (c < 0x80 drops other
				// alphabets) and the middle dot. Digits, spaces and punctuation are rejected.
				boolean ok = (c >= '\u4e00' && c <= '\u9fa5') || Character.isLetter(c) && c < 0x80 || c == '\u00b7';
				// The builder is created only at the first rejected character, seeded with the
				// accepted prefix. A null return leaves the source as typed. Example: "a1b"
				// becomes "ab".
				if (!ok && sb == null) {
					sb = new StringBuilder(source.subSequence(start, i));
				} else if (ok && sb != null) {
					sb.append(c);
				}
			}
			return sb == null ? null : sb;
		}
	};

	/** Adds the filter to those the view already has. */
	public static void addFilter(TextView view, InputFilter filter) {
		InputFilter[] old = view.getFilters();
		// The new filter goes last, so it sees text that the older filters have already passed.
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		view.setFilters(filters);
	}
}
