package cn.com.bravono.taxi.util;

import android.app.Activity;
import android.content.Intent;

import cn.com.bravono.taxi.TaxiState;

public class LoginUtil {

	/** True when a driver is signed in; otherwise opens the platform's login screen. */
	public static boolean loginCheck(Activity activity) {
		if (TaxiState.Driver.id != null) {
			return true;
		}
		ToastUtil.show(activity, "请先登录");
		activity.startActivity(new Intent(activity, PlatformDiff.getLoginActivity()));
		return false;
	}
}
