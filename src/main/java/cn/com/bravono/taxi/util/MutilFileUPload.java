package cn.com.bravono.taxi.util;

import com.xc.lib.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads photos (FileUploadUtils.upload) off the main thread; callbacks on the main thread.
 */
public class MutilFileUPload {

	/** A photo to upload under its label; url and suc are set by the upload. */
	public static class UPEntity {
		public String tag;
		public String path;
		public String url;
		public boolean suc;

		public UPEntity(String tag, String path) {
			this.tag = tag;
			this.path = path;
		}
	}

	public static void upFile(final String path, final FileUploadUtils.Callback<String> callback) {
		AsyncUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				String url = null;
				HttpException error = null;
				try {
					url = FileUploadUtils.upload(path);
				} catch (Exception e) {
					error = new HttpException(e);
				}
				final String u = url;
				final HttpException e = error;
				AsyncUtil.runOnMain(new Runnable() {
					@Override
					public void run() {
						if (e == null) {
							callback.onSucess(u);
						} else {
							callback.onFailure(e);
						}
					}
				});
			}
		});
	}

	/** Uploads each entity in turn; onSucess gets them all, each marked (checkSuc tells). */
	public void upFileForEntity(final List<UPEntity> entities, final FileUploadUtils.Callback<List<UPEntity>> callback) {
		AsyncUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				for (UPEntity entity : entities) {
					try {
						entity.url = FileUploadUtils.upload(entity.path);
						entity.suc = true;
					} catch (Exception e) {
						e.printStackTrace();
						entity.suc = false;
					}
				}
				AsyncUtil.runOnMain(new Runnable() {
					@Override
					public void run() {
						callback.onSucess(entities);
					}
				});
			}
		});
	}

	/** The i-th file gets the i-th label. */
	public static List<UPEntity> convertEntity(List<String> files, String[] tags) {
		List<UPEntity> result = new ArrayList<UPEntity>();
		for (int i = 0; i < files.size() && i < tags.length; i++) {
			result.add(new UPEntity(tags[i], files.get(i)));
		}
		return result;
	}

	public static boolean checkSuc(List<UPEntity> entities) {
		for (UPEntity entity : entities) {
			if (!entity.suc) {
				return false;
			}
		}
		return true;
	}

	/** The URLs in the order of the labels (labels without a photo are skipped). */
	public static List<String> sortForEntity(List<UPEntity> entities, String[] tags) {
		List<String> result = new ArrayList<String>();
		for (String tag : tags) {
			for (UPEntity entity : entities) {
				if (tag.equals(entity.tag)) {
					result.add(entity.url);
				}
			}
		}
		return result;
	}
}
