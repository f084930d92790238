/*
 * Splash screen that decides where the driver app goes on launch. onCreate records usage info, may
 * play a welcome voice, and calls initData. If the session already holds a city and the app holds
 * a taxi id, initData loads order lists on a worker thread, starts MainService and then
 * updateThread opens DriverHomePageActivity. Otherwise downloadCity imports the bundled city list
 * when its stored version is older than nowVersion, then opens the same home page. onCreate also
 * copies citys.db from assets when it is missing and asks the server for welcome-image data. The
 * SessionAdapter opened here is shared by these steps and closed in onDestroy.
 */
package cn.com.bravono.taxi;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.WeatherCityBean;
import cn.com.bravono.taxi.common.Config;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.common.TcpClient;
import cn.com.bravono.taxi.custom.AlertDialog;
import cn.com.bravono.taxi.custom.Cities;
import cn.com.bravono.taxi.service.MainService;
import cn.com.bravono.taxi.util.AsyncUtil;
import cn.com.bravono.taxi.util.BehaviorUtil;
import cn.com.bravono.taxi.util.ETLog;
import cn.com.bravono.taxi.util.PlatformDiff;
import cn.com.bravono.taxi.util.SysDeug;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.Util;
import cn.com.bravono.taxi.util.XTCPUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import net.chexingwang.driver.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Welcome extends BaseActivity {

	private int count = 0;
	private Context context;
	private SessionAdapter session;
	private String city;
	/**
	 * Filled from TaxiApp in initData and read later on the worker thread, so it is reloaded
	 * before being passed to MainService.
	 */
	private Long taxi_id;
	@SuppressWarnings("unused")
	private String cityWeather;
	private ImageView logo;
	private Handler handler = new Handler();
	/**
	 * Version of the bundled city list; downloadCity skips the import when the stored
	 * "_CITY_LIST_VERSION" is at least this value.
	 */
	final int nowVersion = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Usage reporting starts before anything else, so the user info put on the next lines goes
		// with the first upload.
		BehaviorUtil.upload(true);
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// Driver id, platform type and app version name go to usage reporting; a missing
			// package only prints a stack trace and startup goes on.
			BehaviorUtil.putUserInfo(TaxiState.Driver.id, PlatformDiff.getTypeString(), pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		context = this;
		logo = (ImageView) findViewById(R.id.logo);
		session = new SessionAdapter(context);
		System.out.println("进入出租车系统");
		Log.e("welcome", "进入出租车系统");
		try {
			// The welcome voice plays only when TTS is on and a data connection exists; otherwise
			// a toast asks the user to turn data on, and any error here is ignored so startup
			// continues.
			if (TaxiApp.isVoiceTTSPlayer) {
				if (!isConn(getApplicationContext())) {
					ToastUtil.show(this, "请打开数据连接");
				} else
					TaxiApp.getPla().play(PlatformDiff.getWelComeVoice());
			}
		} catch (Exception e) {
		}
		
		// This runs before the database check, so its navigation (the worker thread's delayed jump
		// or the city import) may be under way while the steps below still run.
		initData();
		
		if (!checkDataBase()) // 数据库存在则不再复制
		{
			copyDataBase();
		}
		
		// 灭屏时间设为一分钟
		if (Config.isTest() || Config.isRelease()) {
			try {
				Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT);
				Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, 1000 * 60);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The cached welcome URL is read but not used; the logo keeps the local welcome_page2
		// image until the server reply below.
		LocalPreferences.getInstance(context).getCacheString("_welcome_url");
		logo.setImageResource(R.drawable.welcome_page2);
		// Asks for the welcome image using the driver's city id and the package name as client
		// type; the reply is handled on the callback in getdatawelcome.
		getdatawelcome(TaxiState.Driver.cityId ,TaxiApp.self.getPackageName());
	}

	/**
	 * Returns true only when there is an active network and it reports itself available; a null
	 * active network gives false.
	 */
	public static boolean isConn(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	/**
	 * Asks whether to open the wireless settings; Cancel just dismisses the dialog.
	 */
	public static void setNetworkMethod(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络设置提示").setMessage("网络连接不可用,是否进行设置?").setPositiveButton("设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;

				// Above API 10 the public settings action is used; on older systems the settings
				// component is named directly and opened with a VIEW action.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				context.startActivity(intent);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * Chooses the startup path from saved state; any exception on the main path falls back to
	 * downloadCity, so a bad or missing city id still reaches the home page.
	 */
	private void initData() {
		SysDeug.logD("initData");
		try {
			city = session.get("_CITY_ID");
			taxi_id = TaxiApp.getInstance().getId();
			// A city counts as set only when it is non-blank and not the text "null"; the taxi id
			// must also be non-null.
			if (city != null && !"".equals(city.trim()) && !"null".equals(city.trim()) && !("").equals(taxi_id) && taxi_id != null && !"null".equals(taxi_id)) {
				System.out.println("city - > " + city);
				// Resets the taxi status to state 0 before services start.
				TaxiState.switchState(self, 0);// 初始化出租车状态
				
				// A missing or non-numeric "_weather_player" value leaves this at 0, which turns
				// off the weather lookup.
				int weatherIsPlayer = 0;
				try {
					weatherIsPlayer = Integer.parseInt(session.get("_weather_player"));
				} catch (Exception e) {

				}
				// TaxiApp.isStart is set only by updateThread, so this lookup runs only on the
				// first launch in the process.
				if (weatherIsPlayer > 0 && !TaxiApp.isStart) {
					try {

						// An empty or missing weather city number is turned into an exception so
						// that the catch block resolves it from the city.
						String city_number = session.get("_weather_city_number");
						if (city_number == null || "".equals(city_number))
							throw new Exception();
					} catch (Exception e) {
						// Takes the "_SIMPLE" entry of the city info map as the city name to look
						// up in the weather city data.
						HashMap<String, String> map = session.getCityInfo(city);
						Set<String> set = map.keySet();
						String value = null;
						for (String key : set) {
							if ("_SIMPLE".equals(key)) {
								value = map.get(key);
							}
						}
						WeatherCityBean bean = Util.getCityIdByCityName(context, value);
						bean.getNumber();
					}
				}
				// Order lists are loaded off the UI thread; failure shows a toast from the UI
				// thread, and the delayed jump is posted in either case.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							// handledList is reloaded remotely for this taxi id, and pendingList
							// is read from local storage.
							TaxiApp.handledList = TaxiApp.bds.reloadHandledListRemote(taxi_id);
							TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
							ETLog.d("Welcome", "pppp:" + TaxiApp.pendingList);
						} catch (Exception e) {
							e.printStackTrace();
							Welcome.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtil.show(Welcome.this, "加载订单列表失败");
								}
							});
						}
						// Posted through the UI-thread handler, so the jump to the home page runs
						// half a second after loading ends.
						handler.postDelayed(updateThread, 500);
					}
				}.start();
				Intent in = new Intent(Welcome.this, MainService.class);
				taxi_id = TaxiApp.getInstance().getId();
				in.putExtra("id", taxi_id);
				// The city string must parse as an integer; "12" gives 12, and anything else
				// throws and is caught below, leading to downloadCity.
				in.putExtra("cityId", Integer.valueOf(city));
				startService(in);

			} else {
				downloadCity();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure above, including the service start, still leads to the city-list path
			// and the home page.
			downloadCity();
		}
	}

	/**
	 * 检查本地是否存在数据库
	 * @return true 存在 false 不存在
	 */
	public boolean checkDataBase()
	{
		// Stays null when opening fails, which is how a missing or unreadable citys.db is
		// detected.
		SQLiteDatabase checkDB = null;
		try
		{
			String databaseFilename = context.getDatabasePath("citys.db").getPath();
			// Opened read-only only to test that it exists and can be read; it is closed right
			// after.
			checkDB = SQLiteDatabase.openDatabase(databaseFilename, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e)
		{
		}

		if (checkDB != null)
			checkDB.close();

		return checkDB == null ? false : true;
	}

	/**
	 * 复制数据库到本地
	 */
	public void copyDataBase()
	{
		// Target is the app's database path, so later openDatabase calls on "citys.db" find the
		// copy.
		String databaseFilenames = context.getDatabasePath("citys.db").getPath(); // 获取数据库文件
		FileOutputStream os = null;
		try
		{
			// If the target file cannot be created, nothing is copied and the method returns.
			os = new FileOutputStream(databaseFilenames);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return;
		}
		InputStream is = null;
		try
		{
			is = context.getResources().getAssets().open("citys.db"); // 通过InputStream读取assets中的citys.db
			// Copies in chunks of up to 8192 bytes, flushing after each write, until read returns
			// a count of 0 or less.
			byte[] buffer = new byte[8192];
			int count = 0;
			while ((count = is.read(buffer)) > 0)
			// 读
			{
				os.write(buffer, 0, count);
				os.flush();
			} // 写
		} catch (IOException e)
		{}

		try
		{
			is.close();
			os.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Either goes home at once or imports the city list first; both paths end in jumpMobile.
	 */
	private void downloadCity() {
		String version = session.get("_CITY_LIST_VERSION");
		// With nowVersion 4, a stored "4" or "5" skips the import, while "3" or no value runs
		// FileSaveTask.
		if (version != null && Integer.valueOf(version) >= nowVersion) {
			jumpMobile();
		} else {
			FileSaveTask saveCityTask = new FileSaveTask(this);
			saveCityTask.execute("saveCity");
		}
	}

	/**
	 * Reads the raw city resource off the UI thread, saves it to the session, and then opens the
	 * home page.
	 */
	class FileSaveTask extends AsyncTask<String, String, String> {
		int i = 0;
		String line_str;
		String result;
		Context context;

		FileSaveTask(Context context) {
			this.context = context;
		}

		// 后台执行命令
		@Override
		protected String doInBackground(String... params) {
			// Each non-empty line holds seven comma-separated fields in this order: id, province,
			// name, lat, lng, short name and type; lat, lng and type are parsed as integers.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(context.getResources().openRawResource(R.raw.city)));
			List<Cities.City> cityList = new ArrayList<Cities.City>(12);
			try {
				while ((line_str = reader.readLine()) != null) {
					publishProgress("加载中...");
					if (!line_str.equals("")) {
						Cities.City city = new Cities.City();
						String[] infos = line_str.split(",");
						city.id = Integer.valueOf(infos[0]);
						city.provice = infos[1];
						city.name = infos[2];
						city.lat = Integer.valueOf(infos[3]);
						city.lng = Integer.valueOf(infos[4]);
						city.cityNameSimple = infos[5];
						city.type = Integer.valueOf(infos[6]);
						cityList.add(city);
					}
				}
				// The version is written only after the list is saved, so an import that fails
				// before this point runs again on the next launch.
				if (session != null) {
					session.saveCityList(cityList);
					session.set("_CITY_LIST_VERSION", String.valueOf(nowVersion));
				}
				publishProgress("加载完成...");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// After a full read this is null; onPostExecute ignores the value.
			return line_str;
		}

		// 命令执行完
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs even when reading failed with an IOException, so the user still reaches the
			// home page.
			jumpMobile();
		}

		// 命令开始执行前
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 任务执行过程中
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values[0]);
		}
	}

	/**
	 * Finishing the splash keeps it out of the back stack.
	 */
	private void jumpMobile() {
		Intent intent = new Intent(this, DriverHomePageActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// The session is closed once and then nulled, which FileSaveTask checks before saving.
		if (session != null) {
			session.close();
			session = null;
		}
		super.onDestroy();
	}

	/**
	 * Final step of the logged-in path; marking the app as started stops the weather lookup in
	 * initData from running again.
	 */
	Runnable updateThread = new Runnable() {

		@Override
		public void run() {
			TaxiApp.isStart = true;
			Intent intent = new Intent(Welcome.this, DriverHomePageActivity.class);
			Welcome.this.startActivity(intent);
			Welcome.this.finish();
		}
	};

	/**
	 * While TTS audio is playing it checks again every 500 ms, and it stops reposting once
	 * playback ends.
	 */
	Runnable weatherThread = new Runnable() {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			if (TaxiApp.isVoiceTTSPlayer) {
				if (!TaxiApp.voice.isAudioPlaying()) {
					handler.removeCallbacks(weatherThread);
				} else {
					handler.postDelayed(weatherThread, 500);
				}
			}
		}

	};
	
	/**
	 * Runs getWelcomeNet off the UI thread; the callback does nothing with the reply.
	 */
	private void getWelcome(){
		AsyncUtil.goAsync(new Callable<String>() {

			@Override
			public String call() throws Exception {
				return getWelcomeNet();
			}
		}, new LoadCallback<String>(){

			@Override
			public void handle(String param) {
				
			}
			
		});
	}
		
	/**
	 * Builds the same getWelcome query as getdatawelcome, but with the session city string and
	 * client type 2, and sends it over TcpClient with the driver id; the reply bytes are decoded
	 * as UTF-8.
	 */
	private String getWelcomeNet() throws Exception{
		JSONObject jo = new JSONObject();
		jo.put("action", "proxyAction");
		jo.put("method", "query");
		jo.put("op", "getWelcome");		
		jo.put("cityId", city);
		jo.put("clientType", 2);		
		byte[] results = TcpClient.send(TaxiState.Driver.id ,jo);
		String result = new String(results, "utf-8");
		SysDeug.logD("getWelcome : "+result);
		return result;
	}

	/**
	 * Sends the welcome query through XTCPUtil with id 1; only onSuc acts, and start, complete and
	 * error do nothing.
	 */
	private void getdatawelcome(int cityId,String clientType) {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "proxyAction");
			param.put("method", "query");
			param.put("op", "getWelcome");		
			param.put("cityId", cityId);
			param.put("clientType", clientType);		
			XTCPUtil.send(1L, param, new XTCPUtil.XNetCallback() {
				
				@Override
				public void onSuc(String result) {
					try {
						JSONObject object = new JSONObject(result);
						// Only error 0 changes the logo; any other code keeps welcome_page2.
						int error = object.getInt("error");
						if( error == 0)
						{
							JSONArray array = object.getJSONArray("datas");
							if(array != null && array.length() > 0){
								// The first entry's "_PIC_URL" is cached under "_welcome_url"; the
								// logo then shows the local welcome_page image, as it also does
								// when "datas" is empty.
								String url = array.getJSONObject(0).getString("_PIC_URL");
								LocalPreferences.getInstance(context).saveCacheString("_welcome_url", url);
								logo.setImageResource(R.drawable.welcome_page);
							}else{
								logo.setImageResource(R.drawable.welcome_page);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("error----->>>"+e.toString());
					}					
				}
				
				@Override
				public void onStart() {		
				}
				
				@Override
				public void onComplete() {
				}

				@Override
				public void error(Throwable e, int errorcode) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
