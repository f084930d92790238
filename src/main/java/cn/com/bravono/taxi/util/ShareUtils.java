/*
 * Opens the system chooser over a plain-text ACTION_SEND, with the app name as subject and a
 * recommendation as body. When nothing can take the share, UIUtil.safeOpenLink returns false
 * instead of crashing.
 */
package cn.com.bravono.taxi.util;

import android.app.Activity;
import android.content.Intent;

import net.chexingwang.driver.R;

public class ShareUtils {

	/** Android's share sheet with a line recommending the app. */
	public static void showShare(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, "推荐你用\u201c" + activity.getString(R.string.app_name) + "\u201d司机端，接单更方便。");
		UIUtil.safeOpenLink(activity, Intent.createChooser(intent, "分享到"));
	}
}
