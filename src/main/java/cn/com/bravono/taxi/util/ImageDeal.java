package cn.com.bravono.taxi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.bravono.taxi.common.LoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Compresses photos to JPEGs of at most dstSize KB in dstDir, off the main thread. A path that is
 * no local file (an uploaded photo's URL) or one that fails to decode is passed on unchanged, as
 * is a file already small enough.
 */
public class ImageDeal {
	private static final int MAX_SIDE = 1280;

	public interface ConvertCallback {
		/** The results in the order of the inputs, on the main thread. */
		void complete(List<String> files);
	}

	private int dstSize = 100;
	private String dstDir;

	public ImageDeal configDstSize(int kb) {
		dstSize = kb;
		return this;
	}

	public ImageDeal configDstDir(String dir) {
		dstDir = dir;
		return this;
	}

	public void convert(String path, ConvertCallback callback) {
		convert(Collections.singletonList(path), callback);
	}

	public void convert(final List<String> paths, final ConvertCallback callback) {
		AsyncUtil.goAsync(new Callable<List<String>>() {
			@Override
			public List<String> call() {
				List<String> result = new ArrayList<String>();
				for (String path : paths) {
					result.add(convertOne(path));
				}
				return result;
			}
		}, new LoadCallback<List<String>>() {
			@Override
			public void handle(List<String> result) {
				callback.complete(result);
			}
		});
	}

	private String convertOne(String path) {
		File src = path == null ? null : new File(path);
		if (src == null || !src.isFile() || src.length() <= dstSize * 1024L || dstDir == null) {
			return path;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				return path;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 90;
			do {
				out.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				quality -= 10;
			} while (out.size() > dstSize * 1024 && quality > 0);
			bitmap.recycle();
			File dir = new File(dstDir);
			dir.mkdirs();
			File dst = new File(dir, System.currentTimeMillis() + "_" + src.getName().replaceAll("\\.\\w+$", "") + ".jpg");
			FileOutputStream fos = new FileOutputStream(dst);
			try {
				out.writeTo(fos);
			} finally {
				fos.close();
			}
			return dst.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		}
	}
}
