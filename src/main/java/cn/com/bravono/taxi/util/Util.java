/*
 * App-wide helpers: distance and size formatting, sign-out and exit, the update check that hands
 * off to DeltaUpdate, storage and network checks, dialing a passenger, dumping logcat, city lookup
 * in citys.db, and pull-to-refresh labels. Driver state lives in SessionAdapter and in static
 * TaxiState and TaxiApp fields. signOut stops MainService first and then clears them. checkUpdate
 * sets TaxiState.updating, and TestUpdate.install clears it.
 */
package cn.com.bravono.taxi.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ListView;

import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.Update;
import cn.com.bravono.taxi.bean.WeatherCityBean;
import cn.com.bravono.taxi.common.Callback;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.Result;
import cn.com.bravono.taxi.common.SDInfo;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.common.Window;
import cn.com.bravono.taxi.datas.UtilData;
import cn.com.bravono.taxi.deltaupdate.DeltaUpdate;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.service.MainService;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
	private static final String TAG = "Util";

	/** Folder of downloads, logs and dumps, ending in "/"; TaxiApp points it inside the app when there is no SD card. */
	public static String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/net.chexingwang.driver/";

	/**
	 * Eleven digits: 1, then 3–9, then nine more. The pattern has no anchors, so it rejects longer
	 * input only when matched against the whole string, as String.matches does.
	 */
	public static final String REGEX_MOBILE = "1[3-9]\\d{9}";

	/** The session keys of the signed-in driver, removed at sign-out. */
	private static final String[] DRIVER_KEYS = { "_MOBILE", "_TAXI_ID", "_TAXI_PHONE", "_TAXI_NAME", "_TAXI_NUMBER",
			"_TAXI_DRIVINGPERMIT", "_CITY_ID", "_CITY_NAME", "_TAXI_COMPANY", "_TAXI_COMPANYID", "_CAR_COLOR",
			"_AVATAR", "_sjlx", "_cxmc", "_cjb", "_zjz" };

	/** Free space an update needs: 10 MB. */
	private static final long MIN_SPACE = 10L * 1024 * 1024;

	/** "" for null. */
	public static String getString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Metres between two points given in micro-degrees (degrees * 1e6); -1 when a point is
	 * unknown (0).
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Only both coordinates at zero marks a point as unknown. A point with latitude 0 and a
		// non-zero longitude is still measured.
		if ((lng1 == 0 && lat1 == 0) || (lng2 == 0 && lat2 == 0)) {
			return -1;
		}
		double rLat1 = Math.toRadians(lat1 / 1e6);
		double rLat2 = Math.toRadians(lat2 / 1e6);
		double dLat = rLat2 - rLat1;
		double dLng = Math.toRadians((lng2 - lng1) / 1e6);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(rLat1) * Math.cos(rLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine on a sphere with the WGS84 equatorial radius. Example: latitudes 1e6 apart
		// (one degree) on the same longitude give about 111,319 m.
		return 6378137.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Metres as kilometres with one decimal ("1.5"); "未知" when negative (unknown). */
	public static String getDistance(int metres) {
		if (metres < 0) {
			return "未知";
		}
		// Example: 1549 gives 1.549, shown as "1.5"; 0 gives "0.0". Locale.US keeps the dot as
		// decimal separator whatever the device locale.
		return String.format(Locale.US, "%.1f", metres / 1000.0);
	}

	/** Closes every screen and stops the service (the "finish" event they all observe). Main thread. */
	public static void exit() {
		EventBus.getInstance().notifyObservers("finish");
	}

	/**
	 * Forgets the signed-in driver: the session's driver keys, the driver's state and pending
	 * orders; stops the service. The city falls back to the home city.
	 */
	public static void signOut() {
		TaxiApp app = TaxiApp.getInstance();
		app.stopService(new Intent(app, MainService.class));
		SessionAdapter session = new SessionAdapter(app);
		try {
			for (String key : DRIVER_KEYS) {
				// Setting a key to null removes it. The finally block closes the session even if
				// one set throws.
				session.set(key, null);
			}
		} finally {
			session.close();
		}
		app.setId(null);
		TaxiState.Driver.state = 2;
		TaxiState.loadStateFromLocal();
		TaxiApp.clear();
		TaxiApp.handledList.clear();
	}

	/** A byte count as "512B", "3.2K", "1.5M" or "1.1G". */
	public static String showSize(long size) {
		// Negative sizes also take this branch, so -5 shows as "-5B".
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "K", "M", "G" };
		double s = size;
		int i = -1;
		// Divides until the value is below 1024 or the units run out. Example: 1572864 gives 1536
		// K, then 1.5, so "1.5M". Above G the value stays in G, so 2 TiB shows as "2048.0G".
		while (s >= 1024 && i < units.length - 1) {
			s /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.1f%s", s, units[i]);
	}

	/**
	 * Asks the server for an update newer than versionCode; one found goes to DeltaUpdate
	 * (which asks, downloads and installs). manual (the user asked) also tells when there is
	 * none or the check failed; an automatic check is skipped while an update is under way.
	 */
	public static void checkUpdate(final Context ctx, final int versionCode, final boolean manual) {
		// Only automatic checks are skipped while an update runs. A manual check always asks the
		// server again.
		if (TaxiState.updating && !manual) {
			return;
		}
		// Application context is used because the callback may outlive the calling activity, and
		// because the cast to Application below needs it.
		final Context app = ctx.getApplicationContext();
		UtilData.checkUpdate(new LoadCallback<Result<Update>>() {
			@Override
			public void handle(Result<Update> result) {
				Update update = result.getData();
				// newVersion must be strictly greater. An equal version counts as up to date and,
				// on a manual check, toasts so.
				if (result.ok() && update != null && update.newVersion > versionCode) {
					// Set before DeltaUpdate starts, so later automatic checks return early until
					// TestUpdate.install clears it.
					TaxiState.updating = true;
					DeltaUpdate.update((Application) app);
				} else if (manual) {
					ToastUtil.show(app, result.ok() ? "已经是最新版本" : "检查更新失败，请稍后再试");
				}
			}

			@Override
			public void error(Throwable e) {
				if (manual) {
					ToastUtil.show(app, "检查更新失败，请稍后再试");
				}
			}
		});
	}

	/**
	 * Whether the store (the SD card when mounted, else the app's files) has room for an update.
	 * tip shows a toast when it has not.
	 */
	public static boolean checkSpace(Context ctx, boolean tip) {
		// SDInfo.checkSdcard picks external storage, otherwise the app's files folder. Any
		// exception from StatFs falls back to File.getUsableSpace.
		File dir = SDInfo.checkSdcard() ? Environment.getExternalStorageDirectory() : ctx.getFilesDir();
		long free;
		try {
			StatFs fs = new StatFs(dir.getAbsolutePath());
			free = fs.getAvailableBytes();
		} catch (Exception e) {
			free = dir.getUsableSpace();
		}
		// Exactly 10 MB free passes.
		if (free >= MIN_SPACE) {
			return true;
		}
		if (tip) {
			ToastUtil.show(ctx, "存储空间不足");
		}
		return false;
	}

	/** Whether a network is connected. */
	public static boolean checkNet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Keeps the screen on while the activity is shown. */
	public static void longLightOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * After accepting an order: code 1 dials the passenger; code 2 dials too, after asking when
	 * confirm is true; any other code does nothing.
	 */
	public static void isCall(final Context ctx, final String phone, boolean confirm, int code) {
		if (TextUtils.isEmpty(phone) || (code != 1 && code != 2)) {
			return;
		}
		// Code 1 dials at once whatever confirm is, and so does code 2 without confirm. Example:
		// code 1 with confirm true dials without asking.
		if (code == 2 && confirm) {
			Window.confirm(ctx, 0, "拨打电话", "是否拨打乘客电话 " + phone + "?", new Callback<Object>() {
				@Override
				public void handle(Object param) {
					dial(ctx, phone);
				}
			}, null, "拨打", "取消");
		} else {
			dial(ctx, phone);
		}
	}

	private static void dial(Context ctx, String phone) {
		// ACTION_DIAL only fills in the dialer and waits for the user. NEW_TASK allows ctx to be a
		// non-activity context.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UIUtil.safeOpenLink(ctx, intent);
	}

	/** Writes the app's logcat so far to storePath/log_<time>.txt, on a background thread. */
	public static void getLog() {
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = new File(storePath);
					// Gives up without a log when the folder can neither be found nor created.
					if (!dir.exists() && !dir.mkdirs()) {
						return;
					}
					String name = "log_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".txt";
					// -d dumps the buffer and exits, -v time adds timestamps, and -f writes
					// straight to the file. waitFor holds this thread until logcat is done.
					Process p = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time", "-f",
							new File(dir, name).getAbsolutePath() });
					p.waitFor();
				} catch (Exception e) {
					Log.w(TAG, "getLog", e);
				}
			}
		}.start();
	}

	/**
	 * The row of citys.db (copied by Welcome into the databases folder) whose name or plate
	 * prefix is value; null when none.
	 */
	public static WeatherCityBean getCityIdByCityName(Context ctx, String value) {
		// The database is opened read-only on each call. A missing or unreadable file ends in the
		// catch and returns null.
		String path = ctx.getDatabasePath("citys.db").getPath();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			// The same value is matched against name or simple. getString turns null into "", so
			// the bind arguments are never null.
			c = db.rawQuery("SELECT number FROM citys WHERE name = ? OR simple = ? LIMIT 1",
					new String[] { getString(value), getString(value) });
			// Only the number column is kept. LIMIT 1 takes the first match when several rows
			// share a name or prefix.
			return c.moveToFirst() ? new WeatherCityBean(c.getString(0)) : null;
		} catch (Exception e) {
			Log.w(TAG, "citys.db", e);
			return null;
		} finally {
			// Cursor first, then database, closed in finally, so the return paths close them too.
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/** The texts of the pull-to-refresh lists. */
	public static class PullListViewUtils {

		public static void setPullListViewParams(PullToRefreshListView listView) {
			ILoadingLayout labels = listView.getLoadingLayoutProxy();
			labels.setPullLabel("下拉刷新");
			labels.setReleaseLabel("松开立即刷新");
			labels.setRefreshingLabel("正在刷新...");
		}

		/** Shows the time of this refresh as the last update. */
		public static void setPullDownTime(Context ctx, PullToRefreshBase<ListView> refreshView) {
			// Month, day and time only, with no year.
			String time = new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date());
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + time);
		}
	}
}
