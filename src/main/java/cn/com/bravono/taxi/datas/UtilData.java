/*
 * Holds small server and device helpers. sendMms and checkUpdate each build a userAction request
 * for BookData.request and run it through AsyncUtil.goAsync with the caller's callback, while
 * getFile only looks at local storage under Util.storePath. checkUpdate wraps failures in a Result
 * carrying an error code; sendMms lets them leave call().
 */
package cn.com.bravono.taxi.datas;

import cn.com.bravono.taxi.bean.Update;
import cn.com.bravono.taxi.common.ETException;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.Result;
import cn.com.bravono.taxi.util.AsyncUtil;
import cn.com.bravono.taxi.util.TGson;
import cn.com.bravono.taxi.util.Util;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class UtilData {

	/**
	 * Asks the server to make a check code and text it to the mobile number. The callback gets
	 * true once the server has taken it.
	 */
	public void sendMms(final String mobile, LoadCallback<Boolean> cb) {
		AsyncUtil.goAsync(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONObject jo = new JSONObject();
				jo.put("action", "userAction");
				jo.put("method", "sendMms");
				jo.put("mobile", mobile);
				// The reply is not read, so true means only that request came back without
				// throwing.
				BookData.request(jo);
				return true;
			}
		}, cb);
	}

	/**
	 * The update on offer; the Result holds null when there is none, and is not ok when the
	 * server could not be asked.
	 */
	public static void checkUpdate(LoadCallback<Result<Update>> cb) {
		AsyncUtil.goAsync(new Callable<Result<Update>>() {
			@Override
			public Result<Update> call() throws Exception {
				try {
					JSONObject jo = new JSONObject();
					jo.put("action", "userAction");
					jo.put("method", "checkUpdate");
					jo.put("clientType", 2);
					// A reply without an update object is the "nothing on offer" case and gives a
					// Result holding null, as opposed to the error-code Results below.
					JSONObject update = BookData.request(jo).optJSONObject("update");
					return new Result<Update>(update == null ? null : TGson.getObject(update.toString(), Update.class));
				} catch (ETException e) {
					return new Result<Update>(e.errorCode);
				} catch (Exception e) {
					return new Result<Update>(-1);
				}
			}
		}, cb);
	}

	/**
	 * The local file of an order's recorded audio, or null when it is not on this device.
	 */
	public static String getFile(String audioName) {
		// Returning early keeps an empty name from resolving to the audio directory itself, which
		// exists and would be returned as if it were a file.
		if (audioName == null || audioName.length() == 0) {
			return null;
		}
		// The parts are joined with no separator added: name a.amr gives storePath +
		// "audio/a.amr".
		File file = new File(Util.storePath + "audio/" + audioName);
		return file.exists() ? file.getAbsolutePath() : null;
	}
}
