/*
 * Chooses between the two platform builds with one compile-time constant. PLATFORM is fixed to
 * PLATFORM_SHANXI, so in this build getTypeString always returns "shanxi" and getLoginActivity
 * always returns LoginActivity. Changing that constant switches both together. The welcome voice
 * line is built from the app_name resource of the running TaxiApp.
 */
package cn.com.bravono.taxi.util;

import cn.com.bravono.taxi.LoginActivity;
import cn.com.bravono.taxi.XinJiangLoginActivity;
import cn.com.bravono.taxi.app.TaxiApp;

import net.chexingwang.driver.R;

/**
 * What differs between the platforms this app is built for: the mobile-login platform (this
 * build) and the one whose drivers sign in by their service permit number.
 */
public class PlatformDiff {
	public static final int PLATFORM_SHANXI = 0;
	public static final int PLATFORM_XINJIANG = 1;

	public static final int PLATFORM = PLATFORM_SHANXI;

	public static String getTypeString() {
		return PLATFORM == PLATFORM_XINJIANG ? "xinjiang" : "shanxi";
	}

	public static String getWelComeVoice() {
		return "欢迎使用" + TaxiApp.getInstance().getString(R.string.app_name);
	}

	public static Class<?> getLoginActivity() {
		return PLATFORM == PLATFORM_XINJIANG ? XinJiangLoginActivity.class : LoginActivity.class;
	}
}
