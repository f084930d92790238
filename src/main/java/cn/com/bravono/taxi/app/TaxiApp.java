/*
 * Runs once per process as the Application. onCreate initialises BDLocationServer, ScreenConfig,
 * the Baidu map SDK and MobclickAgent, then builds storage paths and reads the version name. It
 * restores the driver's ids from SessionAdapter into TaxiState, and starts MainService when both
 * ids are known. Last, it starts CacheService and registers EventBus observers. The static lists,
 * counters and flags are shared across the process, while self, voice, cacheService and
 * preferences stay null until onCreate assigns them.
 */
package cn.com.bravono.taxi.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import cn.com.bravono.taxi.LocalPreferences;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.datas.BookData;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.notify.CancelLogicObserver;
import cn.com.bravono.taxi.notify.EndingLogicObserver;
import cn.com.bravono.taxi.notify.HandleLogicObserver;
import cn.com.bravono.taxi.notify.SchedulingLogicObserver;
import cn.com.bravono.taxi.notify.YishangcheLogicObserver;
import cn.com.bravono.taxi.service.CacheService;
import cn.com.bravono.taxi.service.MainService;
import cn.com.bravono.taxi.util.AppMutilsLaunch;
import cn.com.bravono.taxi.util.BDLocationServer;
import cn.com.bravono.taxi.util.Util;
import cn.com.bravono.taxi.voice.TTs;
import cn.com.bravono.taxi.voice.VoiceTTSPlayer;

import com.baidu.mapapi.SDKInitializer;
import com.umeng.analytics.MobclickAgent;
import com.xc.lib.layout.ScreenConfig;

import java.util.ArrayList;
import java.util.List;

public class TaxiApp extends Application {
	public static CacheService cacheService;
	public static boolean oritationPort = true;
	public static List<BookBean> pendingList = new ArrayList<BookBean>();
	public static List<BookBean> handledList = new ArrayList<BookBean>();
	public static List<BookBean> newOrderList = new ArrayList<BookBean>();
	public static BookData bds = new BookData();
	public static boolean isVoiceTTSPlayer = true;
	public static int pendingUnreadSize = 0;
	public static int handledUnreadSize = 0;
	public static boolean isStart = false;
	public static int powerCount=0;		
	public static String versionName = "";

	private static String mPhotoDir;

	private static String mSdcardDownloadDir;

	/**
	 * Empties pendingList, newOrderList and the cache, but leaves handledList, bds and the unread
	 * counters as they are. It needs a non-null cacheService, which exists only between onCreate
	 * and onTerminate.
	 */
	public static void clear() {
		pendingList.clear();
		newOrderList.clear();
		cacheService.clearAll();
	}

	private Long id;
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}


	public TTs tts;
	public static VoiceTTSPlayer voice;
	public int lat;
	public int lng;
	public String biaozhi;
	public String adress;
	public String jiedao;
	public String cityName;
	final String TAG = "TaxiApp";
	public static TaxiApp self;
	private LocalPreferences preferences;
	public SessionAdapter session;
	public static final int GET_ORDER_COUNT = 2;

	@Override
	public void onCreate() {
		// If AppMutilsLaunch.isMutil returns true for this package name, onCreate returns before
		// super.onCreate() and before any setup, so getInstance() and the static services stay
		// null in that process.
		if(AppMutilsLaunch.isMutil(this, "net.chexingwang.driver")){
			return ;
		}
		super.onCreate();
		Log.d("App", "App onCreate_start...");
		BDLocationServer.getInstance(this);
		ScreenConfig.init(this);
		SDKInitializer.initialize(this);
		MobclickAgent.setDebugMode(true);
		// Both paths point at external storage even when it is unmounted; only Util.storePath is
		// switched to internal storage further down.
		mPhotoDir = Environment
				.getExternalStorageDirectory()
				+ "/"
				+ getPackageName() + "/takephoto/";
		mSdcardDownloadDir = Environment.getExternalStorageDirectory() + "/"
				+ getPackageName() + "/download/";
		// self must be set before initState, because initState passes it to Util.checkNet.
		self = this;

		// TTs.getInstance() shares this try, so an exception from it also skips the version
		// lookup; any failure, or a null or empty versionName, leaves "".
		try{
			TTs.getInstance();

			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName != null && versionName.length() > 0) {
			}else{
				versionName = "";
			}
		}catch (Exception e) {
			versionName = "";
		}

		initState();
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Util.storePath = getFilesDir().getAbsolutePath()+"/";
		}
		session = new SessionAdapter(self);
		preferences = LocalPreferences.getInstance(this);

		// 初次登陆后保存_TAXI_ID
		String idStr = session.get("_MOBILE");
		// A stored _MOBILE overwrites _TAXI_ID on every onCreate, which is why _TAXI_ID is read
		// back right after.
		if (idStr != null) {
			session.set("_TAXI_ID", idStr);
		}

		idStr = session.get("_TAXI_ID");
		String city = session.get("_CITY_ID");
		if (idStr != null) {
			// The steps run as id, Driver.id, then cityId, and any failure is swallowed. With
			// _TAXI_ID "123" and no _CITY_ID, both ids become 123, parseInt(null) throws, and
			// Driver.cityId keeps its prior value.
			try {
				setId(Long.valueOf(idStr));
				TaxiState.Driver.id = Long.valueOf(idStr);
				TaxiState.Driver.cityId = Integer.parseInt(city);
			} catch (Exception e) {

			}
		}

		String carType = session.get("_cjb");
		// This checks idStr, not carType, so a missing or non-numeric _cjb still reaches parseInt,
		// the exception is swallowed and Driver.carType is left unchanged.
		if (idStr != null) {
			try {
				TaxiState.Driver.carType = Integer.parseInt(carType);
			} catch (Exception e) {

			}
		}
		if (TaxiState.Driver.id != null && TaxiState.Driver.cityId != null) {
			Intent in = new Intent(this, MainService.class);
			in.putExtra("id", TaxiState.Driver.id);
			in.putExtra("cityId", TaxiState.Driver.cityId);

			startService(in);
		}

		voice = new VoiceTTSPlayer(getApplicationContext());

		String o = session.get("screen_orientation");
		// Only the exact stored value "h" sets oritationPort to false; null or any other value
		// keeps it true.
		if ("h".equals(o)) {
			oritationPort = false;
		} else {
			oritationPort = true;
		}

		cacheService = new CacheService();
		cacheService.start(1000);

		addObservers();
	}

	public static TTs getPla() {
		return TTs.getInstance();
	}

	public static String getMSdcarDownloadDir() {
		return mSdcardDownloadDir;
	}

	public static String getmPhotoDir() {
		return mPhotoDir;
	}

	/**
	 * One YishangcheLogicObserver is registered under both the YSC and YXC keys, so both events
	 * reach the same object and share any state it keeps.
	 */
	private void addObservers() {

		EventBus eb = EventBus.getInstance();
		eb.addObserver("book_state_change_SCHEDULING_LOGIC",
				new SchedulingLogicObserver());
		eb.addObserver("book_state_change_ENDING_LOGIC",
				new EndingLogicObserver());
		eb.addObserver("book_state_change_CANCEL_LOGIC",
				new CancelLogicObserver());
		eb.addObserver("book_state_change_HANDLE_LOGIC",
				new HandleLogicObserver());
		YishangcheLogicObserver observer = new YishangcheLogicObserver();
		eb.addObserver("book_state_change_YSC_LOGIC", observer);
		eb.addObserver("book_state_change_YXC_LOGIC", observer);

	}

	private void initState() {
		TaxiState.loadStateFromLocal();
		TaxiState.network = Util.checkNet(self);
	}

	/**
	 * Returns null before onCreate runs or when onCreate returned early.
	 */
	public static TaxiApp getInstance() {
		return self;
	}

	public boolean m_bKeyRight = true;

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (cacheService != null) {
			cacheService.stop();
			cacheService = null;
		}
	}

	public void saveCacheString(String key, String value) {
		preferences.saveCacheString(key, value);
	}

	public String getCacheString(String key) {
		return preferences.getCacheString(key);
	}

	public int getCacheInt(String key) {
		return preferences.getCacheInt(key);
	}

	public void saveCahceInt(String key, int value) {
		preferences.saveCahceInt(key, value);
	}

	public long getCacheLong(String key) {
		return preferences.getCacheLong(key);
	}

	public void saveCahceLong(String key, long value) {
		preferences.saveCahceLong(key, value);
	}

}
