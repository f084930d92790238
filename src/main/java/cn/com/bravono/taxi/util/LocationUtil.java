package cn.com.bravono.taxi.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

	/** Whether the GPS provider is switched on. */
	public static boolean isGpgOpened(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
