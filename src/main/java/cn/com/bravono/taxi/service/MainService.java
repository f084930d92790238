/*
 * Background Android service that creates and runs the UDP channel and the location collector,
 * keeping both in static fields so LocationService and other classes can reach them. onCreate
 * builds them, registers a message handler for each UDP message type, starts two periodic
 * LoopService jobs and registers the city-switch and connectivity receivers. onStartCommand starts
 * the channel and location reporting only once, guarded by the static started flag and using the
 * ID from the intent. Connectivity changes update TaxiState.network and refresh the foreground
 * notification. onDestroy undoes these registrations and clears started and self so a later
 * instance can start again.
 */
package cn.com.bravono.taxi.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.Welcome;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.common.Const;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.LoopCallback;
import cn.com.bravono.taxi.common.LoopService;
import cn.com.bravono.taxi.common.Result;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.common.SntpClient;
import cn.com.bravono.taxi.common.Window;
import cn.com.bravono.taxi.custom.AlertDialog;
import cn.com.bravono.taxi.datas.BookData;
import cn.com.bravono.taxi.deltaupdate.DeltaUpdate;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;
import cn.com.bravono.taxi.notify.BookStateChangeNotifier;
import cn.com.bravono.taxi.notify.MsgNotifier;
import cn.com.bravono.taxi.notify.ParamNotifier;
import cn.com.bravono.taxi.notify.SendNotfier;
import cn.com.bravono.taxi.notify.YuYueAlertNotifier;
import cn.com.bravono.taxi.util.AsyncUtil;
import cn.com.bravono.taxi.util.BehaviorUtil;
import cn.com.bravono.taxi.util.BookUtil;
import cn.com.bravono.taxi.util.TimeTool;
import cn.com.bravono.taxi.util.UIUtil;
import cn.com.bravono.taxi.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import net.chexingwang.driver.R;

/**
 * 监听服务
 * 
 */
public class MainService extends Service {
	/**
	 * Null until onCreate runs; LocationService sends all of its packets through this field.
	 */
	public static UdpChannelService udpChannelService;
	private final String TAG="MainService";
	public static LocationService locationService;

	/**
	 * The live instance used by the static switchNotification. It is set in onCreate and cleared
	 * in onDestroy.
	 */
	private static MainService self;
	private CitySwitchReceiver citySwitchReceiver;
	private NetReceiver netReceiver;
	/**
	 * Stores the city ID and name received by CitySwitchReceiver; it is closed in onDestroy.
	 */
	SessionAdapter session;
	LoopService loopService;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Only becomes true after the clock warning dialog has been shown. While it is false, every
	 * start command that carries an intent launches another time query.
	 */
	private boolean validatedTime = false;

	/**
	 * A false payload leaves the foreground but keeps the service running; a null or true payload
	 * stops the service.
	 */
	EventObserver finishListener = new EventObserver() {

		@Override
		public void update(Object data) {
			if (data != null && !((Boolean) data)) {
				MainService.this.stopForeground(true);
			} else {
				MainService.this.stopService(new Intent(TaxiApp.getInstance(),
						MainService.class));
			}

		}
	};

	@Override
	public void onCreate() {
		// All setup steps run in one try block, so an exception skips every later step while the
		// service itself stays created. The UDP channel is built before LocationService and before
		// the handlers are registered, because both depend on it.
		super.onCreate();
		Log.d(TAG, "onCreate");

		EventBus.getInstance().addObserver("finish", finishListener);

		MainService.self = this;
		session = new SessionAdapter(self);

		try {
			udpChannelService = new UdpChannelService();
			locationService = new LocationService(this);
			registPushNotifier();
			initLoopService(TaxiState.state);
			registReceiver();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries pool.ntp.org on a background thread with a 30 s timeout and returns 0 on failure.
	 * The callback ignores 0 and warns only when the clocks differ by at least 10 minutes: a local
	 * clock 9 min 59 s off gets no warning, 10 min off does.
	 */
	private void validateTime() {
		AsyncUtil.goAsync(new Callable<Long>() {

			@Override
			public Long call() throws Exception {
				SntpClient client = new SntpClient();
				return client.requestTime("pool.ntp.org", 30 * 1000) ? client
						.getNtpTime() : 0;
			}
		}, new LoadCallback<Long>() {

			@Override
			public void handle(Long serverTime) {
				if (!validatedTime) {
					long localTime = Calendar.getInstance().getTimeInMillis();
					if (serverTime != 0
							&& Math.abs(serverTime - localTime) >= 10 * 60 * 1000
							&& !validatedTime) {
						validatedTime = true;
						AlertDialog dialog = new AlertDialog.Builder(TaxiApp.getInstance())
								.setTitle("\u4fe1\u606f\u63d0\u793a")
								.setMessage("\u68c0\u6d4b\u5230\u60a8\u624b\u673a\u65f6\u95f4\u4e0e\u670d\u52a1\u5668\u65f6\u95f4\u76f8\u5dee\u8f83\u5927\uff0c\u53ef\u80fd\u5f71\u54cd\u4f7f\u7528\uff0c\u5efa\u8bae\u8c03\u6574\u624b\u673a\u65f6\u95f4")
								.setNegativeButton("\u53d6\u6d88", null)
								.setPositiveButton("\u8bbe\u7f6e",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Records action code 8001, then opens the system
												// date settings in a new task, since a service has
												// no activity task of its own.
												BehaviorUtil
														.putAction(8001);
												Intent intent = new Intent(
														"android.settings.DATE_SETTINGS");
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												UIUtil.safeOpenLink(
														getApplicationContext(),
														intent);
											}
										}).create();
						// The system-alert window type lets the dialog appear from a service,
						// which has no activity window to attach it to.
						dialog.getWindow()
								.setType(
										WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						dialog.show();
						Window.makeNotFullScreen(dialog);
					}
				}

			}
		});
	}

	/**
	 * Gets the LoopService singleton, starts it with the given state, and then registers the two
	 * jobs.
	 */
	private void initLoopService(int state) {
		loopService = LoopService.getInstance(getApplication());
		loopService.start(state);
		addLoop();
	}

	private void registReceiver() {

		citySwitchReceiver = new CitySwitchReceiver();
		IntentFilter intentFilter = new IntentFilter("cn.com.bravono.taxi.cityswitch");
		registerReceiver(citySwitchReceiver, intentFilter);

		netReceiver = new NetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, filter);

	}

	/**
	 * The null checks and resets make a second call do nothing, and also cover the case where
	 * onCreate failed before registering the receivers.
	 */
	private void unregistReceiver() {

		if (citySwitchReceiver != null) {
			unregisterReceiver(citySwitchReceiver);
			citySwitchReceiver = null;
		}
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
			netReceiver = null;
		}
	}

	/**
	 * Handlers are keyed by UDP message type. The track-upload type, used by
	 * LocationService.sendGuiJi, is handled by SendNotfier.
	 */
	private void registPushNotifier() {

		udpChannelService.regMsgHandleListener(Const.UDP_MESSAGE,new MsgNotifier(this));
		udpChannelService.regMsgHandleListener(Const.UDP_PARAM,new ParamNotifier(this));
		udpChannelService.regMsgHandleListener(Const.UDP_TAXI_TRACK_UP,new SendNotfier());
		udpChannelService.regMsgHandleListener(Const.UDP_REMIND_MESSAGE, new YuYueAlertNotifier(this));
		udpChannelService.regMsgHandleListener(Const.UDP_BOOK_STATE_CHANGED, new BookStateChangeNotifier(this));

	}

	/**
	 * Removes handlers by type, including the immediate-book and passenger-cancel types, which
	 * this class does not register.
	 */
	private void unregistPushNotifier() {

		udpChannelService.unregMsgHandleListener(Const.UDP_IMMEDIATE_BOOK);
		udpChannelService.unregMsgHandleListener(Const.UDP_PASSENGER_CANCEL_BOOK);
		udpChannelService.unregMsgHandleListener(Const.UDP_MESSAGE);
		udpChannelService.unregMsgHandleListener(Const.UDP_PARAM);
		udpChannelService.unregMsgHandleListener(Const.UDP_TAXI_TRACK_UP);
		udpChannelService.unregMsgHandleListener(Const.UDP_REMIND_MESSAGE);
		udpChannelService.unregMsgHandleListener(Const.UDP_BOOK_STATE_CHANGED);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {

		Log.d(TAG, "onStart");
		// A null intent leads to no action at all, and START_NOT_STICKY is still returned.
		if (intent != null) {
			if (!validatedTime) {//是否有验证时间//////
				validateTime();
			}
			try {
				// started is static and only reset in onDestroy, so repeated start commands do not
				// restart the channel or the location client.
				if (started) {
					Log.d(TAG, "service already started");
				} else {
					started = true;
					Log.d(TAG, "onStart");

					// Defaults to 0 when the extra is missing. The same ID is used for the channel
					// and for loadData.
					final long id = intent.getLongExtra("id", 0);

					udpChannelService.start(id);
					// The city ID is read from TaxiState.Driver at this moment; later changes do
					// not reach LocationService.
					locationService.start(TaxiState.Driver.cityId);

					if (intent.getBooleanExtra("load", false)) {
						loadData(id);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}



		return START_NOT_STICKY;
	}
	/**
	 * Runs on a plain thread and replaces the static TaxiApp lists: the handled list first, then
	 * the pending list.
	 */
	private void loadData(final long id) {
		new Thread() {
			@Override
			public void run() {
				TaxiApp.handledList = TaxiApp.bds.reloadHandledListRemote(id);
				TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
			}
		}.start();
	}
	/**
	 * Does nothing while no service exists (before onCreate, after onDestroy). State 1 leaves
	 * the foreground. Any other state shows an ongoing notification whose text depends on
	 * TaxiState.network, always with the same ID, so it replaces the previous one.
	 */
	public static void switchNotification(int state) {
		if (self != null) {
			if (state == 1) {
				self.stopForeground(true);
			} else {
				CharSequence contentTitle = self.getString(R.string.app_name);
				CharSequence contentText = null;
				Notification notification = null;

				if (TaxiState.network) {
					contentText = "\""
							+ self.getString(R.string.app_name)
							+ "\"\u7ba1\u7406\u5e73\u53f0";
					// Both branches build the same notification; only contentText differs.
					notification = new Notification(R.drawable.ic_launcher, contentTitle,System.currentTimeMillis());
				} else {
					contentText = "\u7f51\u7edc\u4e0d\u7ed9\u529b";
					notification = new Notification(R.drawable.ic_launcher, contentTitle,System.currentTimeMillis());
				}

				Intent notificationIntent = new Intent(TaxiApp.self,Welcome.class);
				notificationIntent.setAction("android.intent.action.MAIN");
				notificationIntent.addCategory("android.intent.category.LAUNCHER");
				// Tapping the notification opens Welcome as a launcher entry.
				PendingIntent contentIntent = PendingIntent.getActivity(TaxiApp.self, 0,notificationIntent, 0);

				notification.setLatestEventInfo(TaxiApp.self, contentTitle,contentText, contentIntent);
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				self.startForeground(19810803, notification);
			}
		}
	}

	@Override
	public void onDestroy() {

		Log.d(TAG, "onDestroy");
		// Each step undoes one made in onCreate. Location and the channel are stopped before their
		// handlers are unregistered.
		EventBus.getInstance().deleteObserver("finish", finishListener);


		udpChannelService.stop();
		locationService.stop();

		unregistPushNotifier();
		unregistReceiver();

		if (loopService != null) {
			loopService.unRegistListener("loop_book_timeout");
			loopService.unRegistListener("loop_state");
			loopService.unRegistListener("loop_update");
			loopService.unRegistListener("loop_book_reloadActiveBook");
			loopService.stop();
			loopService = null;
		}
		if (session != null) {
			session.close();
			session = null;
		}
		// Resetting started and self lets the next instance's onStartCommand start the channel and
		// location again.
		started = false;
		self = null;

		super.onDestroy();
	}

	private static boolean started = false;

	private void addLoop() {
		// Two periodic jobs. The timeout check is given 60 000 ms in the callback and 30 000 ms at
		// registration; the active-book reload is given 40 000 ms and 10 000 ms.
		loopService.registListener("loop_book_timeout",new LoopCallback<Object>(60 * 1000) {
					@Override
					public void handle(Object param) {
						checkBookTimeout();
					}
				}, 30 * 1000);

		
		loopService.registListener("loop_book_reloadActiveBook",new LoopCallback<Object>(10 * 4 * 1000) {
					@Override
					public void handle(Object param) {
						reloadActiveBook();
					}
				}, 10 * 1000);
	}

	/**
	 * Requests the driver's active books and notifies "book_state_change_UI" observers only on an
	 * ok result; a failed result is ignored.
	 */
	protected void reloadActiveBook() {
		TaxiApp.bds.getActiveBookList(TaxiState.Driver.id, new LoadCallback<Result<List<BookBean>>>() {

			@Override
			public void handle(Result<List<BookBean>> param) {
				if (param.ok()) {
					EventBus.getInstance().notifyObservers("book_state_change_UI");
				}
			}
		});

	}

		/**
		 * Broadcasts the current network flag; if the check throws, it broadcasts false instead.
		 */
		protected void checkNetWorkState() {
			Intent intent = new Intent("cn.com.bravono.magi.system.network.state");
			try {
				boolean net = Util.checkNet(MainService.this);
				intent.putExtra("netWorkState", net);
				sendBroadcast(intent, "cn.com.bravono.taxi.permission.book");
			} catch (Exception e) {
				intent.putExtra("netWorkState", false);
				sendBroadcast(intent, "cn.com.bravono.taxi.permission.book");
			}
		}


	/**
	 * Drops each pending book that BookUtil reports as timed out and broadcasts their IDs in one
	 * intent. It then checks for a date change: on the first run it only records the day, and on
	 * later runs any change of DAY_OF_YEAR (including 365 to 1) sends a state-change broadcast.
	 */
	protected void checkBookTimeout() {
		try {
			ArrayList<Long> removes = new ArrayList<Long>();
			BookData ds = new BookData();
			for (Iterator<BookBean> itr = ds.getPendingListAll().iterator(); itr.hasNext();) {
				BookBean bean = itr.next();
				if (BookUtil.isTimeout(bean)) {
					// The book is removed both from the stored pending books and, through the
					// iterator, from the list being walked.
					ds.removePendingBookById(bean.getId());
					itr.remove();

					removes.add(bean.getId());
					Log.d(
							TAG,
							"checkBookTimeout:removePending:id"
									+ bean.getId()
									+ ",usetime:"
									+ new SimpleDateFormat(
											TimeTool.f)
											.format(bean.getUseTime()));
				}
			}
			if (!removes.isEmpty()) {
				// Unboxes the Long IDs into a long[] for the intent extra.
				long[] ids = new long[removes.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = removes.get(i);
				}
				Intent intent = new Intent("cn.com.bravono.taxi.book.timeout");
				intent.putExtra("ids", ids);
				sendBroadcast(intent, "cn.com.bravono.taxi.permission.book");
			}

			int toDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			if (toDay != lastDay) {
				if (lastDay != -1) {
					Intent intent = new Intent("cn.com.bravono.taxi.book.state_change");
					sendBroadcast(intent, "cn.com.bravono.taxi.permission.book");
					Log.d(TAG, "checkBookTimeout:dateChange");
				}
				lastDay = toDay;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A value of -1 means no day has been recorded yet.
	 */
	int lastDay = -1;

	private boolean isChecked = false;

	/**
	 * Runs DeltaUpdate at most once per service instance: on the first call made while a network
	 * is connected. Calls made while offline do not use up that one run.
	 */
	protected void checkUpdate() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		boolean net = false;
		if (info != null && info.isConnected()) {
			net = true;
		}
		if (net) {
			if (!isChecked) {
				isChecked = true;
				try {
					DeltaUpdate.update(getApplication());
					Log.d(TAG, "checkupdate...");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		}

	}

	private class CitySwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the values only when both the ID and the name are non-null and non-empty; the
			// ID is kept as a string.
			String cityId = intent.getStringExtra("_CITY_ID");
			String cityName = intent.getStringExtra("_CITY_NAME");
			if (cityId != null && !cityId.equals("") && cityName != null && !cityName.equals("")) {
				session.set("_CITY_ID",cityId);
				session.set("_CITY_NAME",cityName);
			}
		}
	}

	// 侦听有无网络
	private class NetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing active network and a network that is not connected are both treated as
			// offline.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null) {
				android.util.Log.i(TAG, "net work disconnectted");
				TaxiState.network = false;
			} else {
				if (networkInfo.isConnected()) {// 已连接
					android.util.Log.i(TAG, "net work connectted");
					TaxiState.network = true;
				} else {
					android.util.Log.i(TAG, "net work disconnectted");
					TaxiState.network = false;
				}
			}
			// TaxiState.network is set before this call because switchNotification reads it to
			// pick the notification text.
			switchNotification(TaxiState.state);
			EventBus.getInstance().notifyObservers("net_change");
		}
	}

}
