package cn.com.bravono.taxi.util;

import android.os.Handler;
import android.os.Looper;

import cn.com.bravono.taxi.common.ETException;
import cn.com.bravono.taxi.common.LoadCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread, callbacks on it.
 */
public class AsyncUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	/** Runs the task on the main thread: at once when already there, else posted. */
	public static void runOnMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			handler.post(task);
		}
	}

	/**
	 * onStart, then call() on a pool thread, then handle(result) or error(e, code) (an ETException's
	 * errorCode, else -1), then complete().
	 */
	public static <T> void goAsync(final Callable<T> task, final LoadCallback<T> callback) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		pool.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				Throwable error = null;
				try {
					result = task.call();
				} catch (Throwable e) {
					error = e;
				}
				final T r = result;
				final Throwable e = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (e == null) {
								callback.handle(r);
							} else {
								callback.error(e, e instanceof ETException ? ((ETException) e).errorCode : -1);
							}
						} finally {
							callback.complete();
						}
					}
				});
			}
		});
	}

	/** Calls handle(param), then complete(), on the main thread. */
	public static <T> void handle(final LoadCallback<T> callback, final T param) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				try {
					callback.handle(param);
				} finally {
					callback.complete();
				}
			}
		});
	}
}
