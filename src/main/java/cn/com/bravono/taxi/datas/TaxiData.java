/*
 * Fetches driver records from the server. Each public method builds a JSON request with action
 * userAction and a method name, and sends it through BookData.request inside a Callable that goes
 * to AsyncUtil.goAsync together with the caller's callback. TGson maps the reply into beans.
 * getTaxiInfo and login share getTaxi, which turns a missing "taxi" object into null.
 * getStatByTaxiId reads TaxiState.Driver.id, so a driver must be signed in first, and it folds
 * every error into a Result.
 */
package cn.com.bravono.taxi.datas;

import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.bean.TaxiBean;
import cn.com.bravono.taxi.bean.UserProfile;
import cn.com.bravono.taxi.common.ETException;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.Result;
import cn.com.bravono.taxi.util.AsyncUtil;
import cn.com.bravono.taxi.util.TGson;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The driver's own data on the server.
 */
public class TaxiData {

	/**
	 * The driver registered under a driving permit number; the callback gets null when there is
	 * none.
	 */
	public void getTaxiInfo(Long permit, LoadCallback<TaxiBean> cb) {
		getTaxi(cb, "getTaxiInfo", "drivingPermit", permit);
	}

	/**
	 * The driver of a mobile number, which the server gives only for the check code that it
	 * texted to that number; the callback gets null for any other code.
	 */
	public void login(String mobile, String code, LoadCallback<TaxiBean> cb) {
		// The pairs after the method name alternate key and value, so these four entries give two
		// fields: id = mobile and code = code.
		getTaxi(cb, "regTaxi", "id", mobile, "code", code);
	}

	/** A userAction request of the given key/values whose reply may hold the driver. */
	private void getTaxi(LoadCallback<TaxiBean> cb, final String method, final Object... keyValues) {
		AsyncUtil.goAsync(new Callable<TaxiBean>() {
			@Override
			public TaxiBean call() throws Exception {
				JSONObject jo = new JSONObject();
				jo.put("action", "userAction");
				jo.put("method", method);
				// The array must hold String keys at even places, each followed by its value; i
				// steps by 2, so login's four entries make two puts.
				for (int i = 0; i < keyValues.length; i += 2) {
					jo.put((String) keyValues[i], keyValues[i + 1]);
				}
				// optJSONObject returns null instead of throwing when the reply has no taxi
				// object, and that null is what reaches the callback as "no driver"; an exception
				// from request itself is not caught here, unlike in getStatByTaxiId.
				JSONObject taxi = BookData.request(jo).optJSONObject("taxi");
				return taxi == null ? null : TGson.getObject(taxi.toString(), TaxiBean.class);
			}
		}, cb);
	}

	/**
	 * The signed-in driver's counters. A failure comes as a Result that is not ok.
	 */
	public void getStatByTaxiId(LoadCallback<Result<UserProfile>> cb) {
		AsyncUtil.goAsync(new Callable<Result<UserProfile>>() {
			@Override
			public Result<UserProfile> call() throws Exception {
				// Errors become a Result instead of leaving call(): an ETException keeps its
				// errorCode, and anything else, such as getJSONObject finding no stat, gives -1.
				try {
					JSONObject jo = new JSONObject();
					jo.put("action", "userAction");
					jo.put("method", "getStatByTaxiId");
					jo.put("taxiId", TaxiState.Driver.id);
					JSONObject stat = BookData.request(jo).getJSONObject("stat");
					return new Result<UserProfile>(TGson.getObject(stat.toString(), UserProfile.class));
				} catch (ETException e) {
					return new Result<UserProfile>(e.errorCode);
				} catch (Exception e) {
					return new Result<UserProfile>(-1);
				}
			}
		}, cb);
	}
}
