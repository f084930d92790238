/*
 * Runs a blocking TcpClient exchange through AsyncUtil.goAsync and relays AsyncUtil's LoadCallback
 * events one to one onto an XNetCallback. The reply bytes are decoded as UTF-8 before onSuc. The
 * two-argument send reads TaxiState.Driver.id at the moment of the call, not when the request
 * runs.
 */
package cn.com.bravono.taxi.util;

import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.TcpClient;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * A TCP request to the dispatch server off the main thread, its callback on the main thread.
 */
public class XTCPUtil {

	public interface XNetCallback {
		void onStart();

		/** Every reply, whatever its "error"; the caller reads it. */
		void onSuc(String result);

		/** A transport failure (no connection, timeout, broken frame); the code is -1. */
		void error(Throwable e, int errorcode);

		/** Always called last. */
		void onComplete();
	}

	/**
	 * Empty bodies, so a caller overrides only the events it needs.
	 */
	public static abstract class SimpleTcpCallback implements XNetCallback {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuc(String result) {
		}

		@Override
		public void error(Throwable e, int errorcode) {
		}

		@Override
		public void onComplete() {
		}
	}

	/** Sends with the signed-in driver's id. */
	public static void send(JSONObject param, XNetCallback callback) {
		send(TaxiState.Driver.id, param, callback);
	}

	public static void send(final Long id, final JSONObject param, final XNetCallback callback) {
		AsyncUtil.goAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return send(id, param);
			}
		}, new LoadCallback<String>() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void handle(String result) {
				callback.onSuc(result);
			}

			@Override
			public void error(Throwable e, int errorCode) {
				// The errorCode from AsyncUtil is dropped and -1 is always passed, so callers
				// cannot tell failures apart by code.
				callback.error(e, -1);
			}

			@Override
			public void complete() {
				callback.onComplete();
			}
		});
	}

	/** Blocking form, for code already off the main thread: the reply text. */
	public static String send(Long id, JSONObject param) throws Exception {
		// TcpClient returns raw bytes, and the reply text is decoded from them as UTF-8.
		return new String(TcpClient.send(id, param), "UTF-8");
	}
}
