/*
 * Helpers for finding an on-screen list row and for starting intents without crashing.
 */
package cn.com.bravono.taxi.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class UIUtil {

	/** The row view of the adapter's item at index, or null when that row is not on screen. */
	public static View getIndexView(AbsListView listView, int index) {
		if (listView == null || index < 0) {
			return null;
		}
		int headers = listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
		// Only visible rows have child views, counted from the first visible position with headers
		// included. Example: with 1 header, first visible position 3 and index 4, child is 4+1-3 =
		// 2.
		int child = index + headers - listView.getFirstVisiblePosition();
		if (child < 0 || child >= listView.getChildCount()) {
			return null;
		}
		return listView.getChildAt(child);
	}

	/** Starts the intent; false when no activity takes it. */
	public static boolean safeOpenLink(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// A missing handler is logged and reported as false, so callers can react without
			// catching anything.
			e.printStackTrace();
			return false;
		}
	}
}
