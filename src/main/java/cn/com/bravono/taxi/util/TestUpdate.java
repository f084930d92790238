/*
 * Helpers for the update flow. checkApkCorrect parses a downloaded file as a package archive and
 * compares its package name with this app's. install clears TaxiState.updating and hands the file
 * to the system installer. loadApk returns the installed APK's path, or null for an unknown
 * package.
 */
package cn.com.bravono.taxi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.com.bravono.taxi.TaxiState;

import java.io.File;

/**
 * The downloaded update's APK: check it, hand it to the installer.
 */
public class TestUpdate {

	/** True when the file is a readable APK of this app's package. */
	public static boolean checkApkCorrect(Context ctx, String path) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(path, 0);
		return info != null && ctx.getPackageName().equals(info.packageName);
	}

	/** Opens the system installer on the APK. */
	public static void install(Context ctx, String path) {
		// Cleared before the null check, so automatic update checks can run again even when there
		// is no file to install.
		TaxiState.updating = false;
		if (path == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets ctx be a non-activity context such as the application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		UIUtil.safeOpenLink(ctx, intent);
	}

	/** The installed APK of the package (the base a patch applies to), or null. */
	public static String loadApk(Context ctx, String packageName) {
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(packageName, 0);
			return ai.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
