/*
 * Lazily created singleton around one ImageLoader whose disk cache path is "cache" appended to the
 * download directory, or to the app cache directory when that is null. getInstance is synchronized
 * so two threads cannot build two loaders. The first caller's context fixes the folder for the
 * whole process.
 */
package cn.com.bravono.taxi.util;

import android.content.Context;
import android.widget.ImageView;

import cn.com.bravono.taxi.app.TaxiApp;

import com.xc.lib.imageloader.ImageLoader;

import net.chexingwang.driver.R;

/**
 * The app's one image loader (the drivers' photos), cached in the download folder.
 */
public class TaxiImageLoader {
	private static TaxiImageLoader instance;
	private final ImageLoader loader;

	private TaxiImageLoader(Context context) {
		String dir = TaxiApp.getMSdcarDownloadDir();
		if (dir == null) {
			dir = context.getApplicationContext().getCacheDir().getAbsolutePath() + "/";
		}
		loader = new ImageLoader(dir + "cache");
	}

	public static synchronized TaxiImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new TaxiImageLoader(context);
		}
		return instance;
	}

	/** A local path or a URL; the default head shows until the picture is loaded. */
	public void display(ImageView view, String url) {
		loader.displayImage(url, view, R.drawable.top_user);
	}
}
