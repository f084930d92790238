/*
 * Static fields hold state for the whole process. loadStateFromLocal fills them from the session,
 * falling back to defaults and to the first city of raw/city. switchState writes the app state
 * back before updating MainService's notification. Every session is closed in a finally block.
 */
package cn.com.bravono.taxi;

import android.content.Context;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.service.MainService;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.chexingwang.driver.R;

/**
 * Process-wide state: the app's state (kept in the session), the network flag, the update flag
 * and the signed-in driver.
 */
public class TaxiState {
	/**
	 * The session key under which switchState writes, and loadStateFromLocal reads, the app state.
	 */
	static final String KEY_STATE = "_TAXI_STATE";

	public static int state = 0;
	public static boolean network = false;
	public static boolean updating = false;

	public static class Driver {
		/** null until a driver signs in. */
		public static Long id;
		/** Never null: the home city (first line of raw/city) until the session holds one. */
		public static Integer cityId = 0;
		public static String cityName;
		public static int carType = 0;
		/** 1 on duty, 2 off duty. */
		public static int state = 2;
		/** 0 approved, 1 or 2 under review, 3 rejected. */
		public static int blackState = 1;
	}

	/** Restores the state and the driver from the session; a missing value gets its default. */
	public static void loadStateFromLocal() {
		Context ctx = TaxiApp.getInstance();
		SessionAdapter session = new SessionAdapter(ctx);
		try {
			// A missing or non-numeric value reads as 0 through parseInt.
			state = parseInt(session.get(KEY_STATE), 0);
			String id = session.get("_TAXI_ID");
			try {
				Driver.id = id == null ? null : Long.valueOf(id);
			} catch (NumberFormatException e) {
				Driver.id = null;
			}
			Driver.carType = parseInt(session.get("_cjb"), 0);
			String cityId = session.get("_CITY_ID");
			// A missing, non-numeric or negative id, such as "-1", falls back to the home city
			// from raw/city.
			if (cityId != null && parseInt(cityId, -1) >= 0) {
				Driver.cityId = Integer.valueOf(cityId);
				Driver.cityName = session.get("_CITY_NAME");
			} else {
				loadHomeCity(ctx);
			}
		} finally {
			session.close();
		}
	}

	/** Sets and keeps the state, and updates the service's notification. */
	public static void switchState(Context ctx, int newState) {
		state = newState;
		SessionAdapter session = new SessionAdapter(ctx);
		try {
			session.set(KEY_STATE, String.valueOf(newState));
		} finally {
			session.close();
		}
		MainService.switchNotification(newState);
	}

	/** The first line of raw/city: id,province,name,lat,lng,plate prefix,type. */
	private static void loadHomeCity(Context ctx) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getResources().openRawResource(R.raw.city), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped, and the first non-blank line is used.
					if (!line.trim().equals("")) {
						String[] infos = line.split(",");
						Driver.cityId = Integer.valueOf(infos[0].trim());
						// The id is trimmed but the name is taken as it stands. A line with fewer
						// than three fields throws after cityId is already set, and the catch
						// below only logs it.
						Driver.cityName = infos[2];
						return;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int parseInt(String value, int def) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return def;
		}
	}
}
