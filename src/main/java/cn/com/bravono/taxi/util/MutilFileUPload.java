package cn.com.bravono.taxi.util;

import cn.com.bravono.taxi.common.LoadCallback;

import com.xc.lib.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
		AsyncUtil.goAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return FileUploadUtils.upload(path);
			}
		}, new LoadCallback<String>() {
			@Override
			public void handle(String url) {
				callback.onSucess(url);
			}

			@Override
			public void error(Throwable e) {
				callback.onFailure(new HttpException(e));
			}
		});
	}

	/** Uploads each entity in turn; onSucess gets them all, each marked (checkSuc tells). */
	public void upFileForEntity(final List<UPEntity> entities, final FileUploadUtils.Callback<List<UPEntity>> callback) {
		AsyncUtil.goAsync(new Callable<List<UPEntity>>() {
			@Override
			public List<UPEntity> call() {
				for (UPEntity entity : entities) {
					try {
						entity.url = FileUploadUtils.upload(entity.path);
						entity.suc = true;
					} catch (Exception e) {
						e.printStackTrace();
						entity.suc = false;
					}
				}
				return entities;
			}
		}, new LoadCallback<List<UPEntity>>() {
			@Override
			public void handle(List<UPEntity> result) {
				callback.onSucess(result);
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
