/*
 * Runs the driver's home screen: it shows the avatar and the order list, and switches the driver
 * between on duty and off duty through TCP requests sent with XTCPUtil. On each resume it reads
 * session values to choose a banner (not logged in, profile incomplete, under review, rejected).
 * Once the profile is complete, it asks the server for the work and review state and updates the
 * toggle button. Order rows report back through the main-thread handler with message codes: 0
 * accepts an order, -1 and -4 open pending or accepted order details, and -3 redraws the list. The
 * static self, orderAdapter and myhandler let the static ListReceiver and getData reload
 * TaxiApp.pendingList off the main thread, so those paths depend on onCreate having run.
 */
package cn.com.bravono.taxi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.common.ETException;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.Result;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.custom.AlertDialog;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.custom.ProgressDialog;
import cn.com.bravono.taxi.dialog.MyDialog;
import cn.com.bravono.taxi.dialog.ReceiveOrderSure;
import cn.com.bravono.taxi.dialog.activity.Dialog;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;
import cn.com.bravono.taxi.order.Adapter.OrderListAdapter;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;
import cn.com.bravono.taxi.three.activity.OrderHistory;
import cn.com.bravono.taxi.util.AsyncUtil;
import cn.com.bravono.taxi.util.BehaviorUtil;
import cn.com.bravono.taxi.util.BookAlarmUtil;
import cn.com.bravono.taxi.util.LocationUtil;
import cn.com.bravono.taxi.util.LoginUtil;
import cn.com.bravono.taxi.util.SysDeug;
import cn.com.bravono.taxi.util.TaxiImageLoader;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.Util;
import cn.com.bravono.taxi.util.XTCPUtil;
import cn.com.bravono.taxi.widget.CommonDialog;

import java.util.Date;
import java.util.List;

import net.chexingwang.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverHomePageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy; used as the Context for the adapter and for
	 * several intents.
	 */
	public static DriverHomePageActivity self;
	private TextView alertView;
	private ImageView mMeideImageView ;
	private TextView mCenter_text;
	private ImageView mIv_imageview;
	private LinearLayout mLinearlayout_view;
	private Button order_do;
	private ListView listview;
	private AlertDialog confirm;
	//是否正在运行..
	public static boolean isAppRunning = false;
	/**
	 * Static so the static receiver path and bookStateChangeObserver can reach it; the observer
	 * checks it for null before use.
	 */
	public static OrderListAdapter orderAdapter;
	/**
	 * Static copy of the instance handler, so the static getData can post the -3 redraw message
	 * from its worker thread.
	 */
	private static  Handler myhandler;
	private TextView mCancelTxt;
	private HeadView mHeadView;
	private SessionAdapter session;
	ProgressDialog progress;
	/**
	 * 1 means on duty and 2 means off duty; it is overwritten by the server's isWork in
	 * getTaxiState and by doAction only when the server returns error 0.
	 */
	private int tag = 2;  //默认是收车
	/**
	 * Read by chanageText: 0 means approved, 1 or 2 means under review, 3 means rejected.
	 */
	private int blackState = 1;  //默认是审核中
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		session = new SessionAdapter(this);
		setContentView(R.layout.activity_driverhomepage);
		isAppRunning = true;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Field initializers run before onCreate's body, so handler already exists when it is
		// copied into the static field.
		myhandler = handler;
		initheadview();
		initMenu();
		// 注册观察者
		addObservers();
		checkGps();
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			// Records the version code and name as "code,name" under action 10007, then passes the
			// same code to the update check.
			BehaviorUtil.putAction(10007,
					pi.versionCode + "," + pi.versionName);
			Util.checkUpdate(this, pi.versionCode, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs before onResume, whose getTaxiState needs order_do, alertView and the banner views
		// found here.
		initList();
	}
   
	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated on every resume, so the banner updates when the driver returns from the
		// login or profile screens.
		reFreshData();
		if (menu != null) {
			menu.OnRefresh();
		}
	}
	
	private void reFreshData() {
		String url = session.get("_AVATAR");
		// An empty or missing avatar URL falls back to the default top_user drawable.
		if (!TextUtils.isEmpty(url)) {
			TaxiImageLoader.getInstance(this).display(mMeideImageView, url);
		}else{
			mMeideImageView.setImageResource(R.drawable.top_user);
		}
		try {
			getTaxiState();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initList() {
		mLinearlayout_view = (LinearLayout)findViewById(R.id.linearlayout_view);
		mIv_imageview = (ImageView)findViewById(R.id.iv_imageview);
		mCenter_text = (TextView)findViewById(R.id.center_text);
		alertView = (TextView) findViewById(R.id.center_alert);
		order_do = (Button) findViewById(R.id.order_do);
		listview = (ListView) findViewById(R.id.listview);
		// The adapter shares TaxiApp.pendingList and this handler, so row actions arrive as
		// handler messages. setAlertView hands it the banner views so that notifyAlert can reuse
		// them.
		orderAdapter = new OrderListAdapter(self,
				TaxiApp.pendingList, handler,listview);
		orderAdapter.setAlertView(mLinearlayout_view,mIv_imageview,alertView);
		listview.setAdapter(orderAdapter);
		//点击出车或者收车
		order_do.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Sends the opposite of the current tag: on duty (1) requests 2, and any other
					// value requests 1; tag itself changes only after the server accepts.
					if (tag == 1) {
						doAction(2);
					} else {
						doAction(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@SuppressLint("ResourceAsColor")
	private void getTaxiState() throws JSONException {
		// First stage of the check: with no driver id, it shows the registration banner linking to
		// LoginActivity and returns before any network request.
		if(TaxiState.Driver.id == null){  //还没登录或者还没注册,跳到登录页面
			order_do.setEnabled(false);
			if (alertView != null) {
				mLinearlayout_view.setVisibility(View.VISIBLE);
			}
			mIv_imageview.setBackgroundResource(R.drawable.image_icon3);
			alertView.setTextColor(getResources().getColor(R.color.register_text));
			alertView.setText("快注册吧");
			alertView.setEnabled(true);
			alertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DriverHomePageActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
			mCenter_text.setVisibility(View.GONE);
			return;
			
		}else{  //登录成功了,现在判断有没有完善信息
			String taxiName = session.get("_TAXI_NAME");
			// An empty _TAXI_NAME is treated as an incomplete profile; tapping the centre text
			// opens CompleteUserInfoActivity, and the toggle stays disabled.
			if(TextUtils.isEmpty(taxiName)){ //还没完善信息
				order_do.setEnabled(false);
				mLinearlayout_view.setVisibility(View.VISIBLE);
				mIv_imageview.setBackgroundResource(R.drawable.image_icon7);
				alertView.setTextColor(getResources().getColor(R.color.view_text));
				alertView.setEnabled(false);
				alertView.setText("还差一步 就可以赚钱了");
				mCenter_text.setText("快完善信息吧！！");
				mCenter_text.setTextColor(getResources().getColor(R.color.register_text));
				mCenter_text.setVisibility(View.VISIBLE);
				mCenter_text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(self, CompleteUserInfoActivity.class);
						startActivity(intent);
					}
				});
				
			}else{  //信息完善了   请求网络
				JSONObject jo = new JSONObject();
				jo.put("action", "receivedAction");
				jo.put("method", "getTaxiIsWork");
				jo.put("taxiId", TaxiState.Driver.id);
				
				// The reply must hold isWork and blackState; both are mirrored into
				// TaxiState.Driver. A parse failure leaves the previous values and the UI
				// unchanged.
				XTCPUtil.send(jo, new XTCPUtil.SimpleTcpCallback() {
					@Override
					public void onSuc(String json) {
						try {
							JSONObject object = new JSONObject(json);
							tag = object.getInt("isWork");    //出车或者收车
							blackState = object.getInt("blackState");   //黑名单
							TaxiState.Driver.state = tag;
							TaxiState.Driver.blackState = blackState;
							
							changeState();
							chanageText();
						} catch (Exception e) {
							e.printStackTrace();
						}
						SysDeug.logD("出车tag - > "+json);
					}
				});
			}
		}
			
	}
	
	private void changeState() {
		// Values other than 1 and 2 leave the button text as it was.
		if (tag == 1) {  //出车
			order_do.setText("我要收车");
		}else if(tag == 2){     //收车
			order_do.setText("我要出车");
		}
		
	}
	
	private void chanageText() {
		// 1 and 2 both show the review-pending banner. 0 enables the toggle and lets the adapter
		// set the banner through notifyAlert. 3 shows the rejection banner, and any other value
		// changes nothing.
		if (blackState == 1 || blackState == 2) {  //审核中
			order_do.setEnabled(false);
			mLinearlayout_view.setVisibility(View.VISIBLE);
			mIv_imageview.setBackgroundResource(R.drawable.image_icon2);
			alertView.setTextColor(getResources().getColor(R.color.view_text));
			alertView.setText("请等待1-2个工作日审核中。。。");
			alertView.setEnabled(false);
			mCenter_text.setVisibility(View.GONE);
			
		}else if (blackState == 0) {  //审核通过
			order_do.setEnabled(true);
			orderAdapter.notifyAlert();
		}else if(blackState == 3){   //审核失败了  重新填写资料
			order_do.setEnabled(false);
			mLinearlayout_view.setVisibility(View.VISIBLE);
			mIv_imageview.setBackgroundResource(R.drawable.image_icon2);
			alertView.setTextColor(getResources().getColor(R.color.view_text));
			alertView.setText("审核失败了，重新填写资料吧！");
			alertView.setEnabled(false);
			mCenter_text.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 出车或者收车
	 */
	private void doAction(final int tag) throws Exception {
		// For example, going on duty sends
		// {"action":"receivedAction","method":"outIn","taxiId":id,"isWork":1}.
		JSONObject param = new JSONObject();
		param.put("action", "receivedAction");
		param.put("method", "outIn");
		param.put("taxiId", TaxiState.Driver.id);
		param.put("isWork", tag);
		SysDeug.logD("出车/收车 - req" + param);
		showLoadingDialog("请求中...");
		XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
			@Override
			public void onSuc(String json) {
				SysDeug.logD("出车/收车 - " + json);
				// Stays -1 if the reply is not JSON or has no "error" key, so such replies are
				// treated as failure and leave tag and the list untouched.
				int error = -1;
				try {
					JSONObject responses = new JSONObject(json);
					error = responses.getInt("error");
				} catch (Exception e) {
				}
				if (error == 0) {
					DriverHomePageActivity.this.tag = tag;
					TaxiState.Driver.state = tag;
					changeState();
					// Going off duty calls TaxiApp.clear and hands the adapter TaxiApp.pendingList
					// again before the redraw.
					if (tag == 2) {
						TaxiApp.clear();
						orderAdapter.onRefreshData(TaxiApp.pendingList);
					}
					orderAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				// The dialog opened before send is closed here rather than in onSuc, so its
				// dismissal does not depend on error being 0.
				cancelLoadingDialog();
			}
		});
	}
	/**
	 * 订单
	 */
	private void initheadview() {
		mMeideImageView  = (ImageView) findViewById(R.id.meideImageView);
		mCancelTxt = (TextView) findViewById(R.id.cancelTxt);
		// Order history opens only when LoginUtil.loginCheck passes.
		mCancelTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginUtil.loginCheck(DriverHomePageActivity.this)) {
				Intent intent = new Intent(self , OrderHistory.class);
				startActivity(intent);
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	
	/**
	 * 侧滑设置
	 */
	private MenuFragment menu;

	private void initMenu() {
		// Built after setContentView so the viewgroup exists. The header tap toggles it, onResume
		// and onDestroy forward to it, and dispatchKeyEvent asks it first on Back.
		menu = new MenuFragment(this, (ViewGroup) findViewById(R.id.viewgroup));
		findViewById(R.id.head_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						menu.toggle();
					}
				});
	}

	/**
	 * 确认后提交接单请求，并根据返回结果提示
	 */
	private void doReceive(final BookBean order,final Bundle data) {
		// After the driver confirms, the session's driver details and the TaxiApp.self position go
		// to handleBook with the value 1 and the order's book type.
		ReceiveOrderSure.doHandle(this, order,new ReceiveOrderSure.SureListener() {
			@Override
			public void onSure() {
				showLoadingDialog("正在提交接单数据，请稍后...");
				final Long orderId = data.getLong("orderId");
				// _TAXI_ID must hold a number here, otherwise Long.parseLong throws inside onSure.
				Long replyerId = Long.parseLong(session.get("_TAXI_ID"));
				String replyerPhone = session.get("_TAXI_PHONE");
				String replyerCompany = session.get("_TAXI_COMPANY");
				String replyerName = session.get("_TAXI_NAME");
				String replyerNumber = session.get("_TAXI_NUMBER");
				TaxiApp.bds.handleBook(replyerId, orderId, replyerPhone, 1,replyerCompany,
						replyerName,replyerNumber,TaxiApp.self.lng, TaxiApp.self.lat,order.getBookType(),
						new LoadCallback<Integer>() {

					// Keeps the code delivered to handle so complete can act on it. -1 means no
					// code arrived, in which case complete only posts the UI event and closes the
					// dialog.
					int isSuccess = -1;

					@Override
					public void handle(Integer param) {
						isSuccess = param;
					}

					@Override
					public void error(Throwable e) {
						// An ETException with code 3 is spoken without checking isVoiceTTSPlayer.
						// Other ETExceptions show a toast and are spoken only if voice is on. Any
						// other throwable requests the active book list with an empty handler.
						if (e instanceof ETException) {
							if (((ETException) e).errorCode == 3) {
								TaxiApp.getPla().play("接丹失败" + e.getMessage());
							} else {

								String msg = e.getMessage();
								if(TaxiApp.isVoiceTTSPlayer)
									TaxiApp.getPla().play("接丹失败" + msg);
								ToastUtil.show(TaxiApp.getInstance(), "接单失败"+ msg);
							}
						} else {
							TaxiApp.bds.getActiveBookList(TaxiState.Driver.id,new LoadCallback<Result<List<BookBean>>>() {
								
								@Override
								public void handle(Result<List<BookBean>> param) {
									
								}
							});
						}
					}

					@Override
					public void complete() {
						// 本地处理完成分发book_state_change_UI消息
						// 触发UI刷新
						EventBus.getInstance().notifyObservers("book_state_change_UI");
						try {
							cancelLoadingDialog();
							if (isSuccess != -1) {
								// 0 is success; 1, 2, 6 and 7 mean another driver took the order;
								// 3 and 4 mean the passenger cancelled; 18 means no such driver;
								// 19 means not yet approved; 20 means an order is already running.
								// Codes not listed show nothing.
								switch (isSuccess) {
								case 0:receiveSuc(order,data);break;// 接单成功
								case 1:
								case 2:
								case 6:
								case 7:alertAndAudio("已被其他司机抢单。");break;
								case 3:
								case 4:
									alertAndAudio("订单已被乘客取消。");break;
								case 18: // 司机不存在
									alertAndAudio("司机不存在");break;
								case 19:
									alertAndAudio("您还未通过审核,暂时不能接单");
									break;
								case 20:
									alertAndAudio("你有正在执行的订单，不能接即时单。");
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						
					}

				});
			}
			@Override
			public void cancel() {
				
			}
		});
	}
	
	public void alertAndAudio(String msg){
		// This broadcast reaches ListReceiver, which reloads the pending list on a background
		// thread.
		sendBroadcast(new Intent("cn.com.bravono.taxi.book.state_change"));
		ToastUtil.show(this, msg);
		if(TaxiApp.isVoiceTTSPlayer)
			TaxiApp.getPla().play(msg);
	}
   /**
    * 接单成功...
    * @param order
    * @param data
    */
	private void receiveSuc(BookBean order,Bundle data) {
		ToastUtil.show(TaxiApp.getInstance(), "接单成功，请尽快与乘客联系");
		if(TaxiApp.isVoiceTTSPlayer)
			TaxiApp.getPla().play("接单成功，请尽快与乘客联系");
		//在数据库查找该订单
		Long orderid = data.getLong("orderId");
		// Schedules reminders 30 minutes before and 25 minutes after the use time. For a use time
		// of 10:00 accepted at 9:45, the 9:30 alarm is skipped because it has passed, and only the
		// 10:25 alarm is set.
		BookBean handledBook = TaxiApp.bds.getHandledBookById(orderid);
		if(handledBook != null){
			//在使用时间之前30分钟 本地提示
			long beforeUseTime = handledBook.getUseTime().getTime() - 1800 * 1000;
			//使用时间之后25分钟提醒
			long afterUseTime = handledBook.getUseTime().getTime() + 1500 * 1000;
			long currentTime = (new Date()).getTime();
			//保证beforeUseTime时间没有过期
			if(beforeUseTime > currentTime){
				BookAlarmUtil.set(TaxiApp.getInstance(), true, beforeUseTime, handledBook.getId());
			}
			BookAlarmUtil.set(TaxiApp.getInstance(), true, afterUseTime, handledBook.getId());
		}
		// 标记bookId 为highlight标志
			TaxiApp.bds.makeBookHighLight(orderid, true);
			TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
			orderAdapter.onRefreshData(TaxiApp.pendingList);
			orderAdapter.notifyDataSetChanged();
			sendBroadcast(new Intent("cn.com.bravono.taxi.book.state_change"));
			Intent intent = new Intent(self, NewOrderDetail.class);
			try {
				// A null or non-numeric bookNum gives call_number 0; the order is then marked
				// state 5 with zeroed price, distance and time before it is passed to
				// NewOrderDetail.
				order.setCall_number(Integer.parseInt(order.getBookNum()));
			} catch (Exception e) {
				order.setCall_number(0);
			}
			order.setBookState(5);
			order.setPrice(0); // 费用
			order.setForecastDistance("0"); // 预计里程
			order.setTimeLong("0"); // 预计时间
			intent.putExtra("order", order);
			startActivity(intent);
	}
   
	@Override
	protected void onDestroy() {
		if (menu != null) {
			menu.onDestroy();
		}
		if(session != null){
			session.close();
		}
		// Clears the static reference and unregisters both observers so that EventBus no longer
		// calls into this destroyed activity.
		self = null;
		deleteObservers();
		super.onDestroy();
	}

	private long firstTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While Dialog.context is set, only a HOME key release is handled: it finishes that dialog
		// activity and returns false, and every other key falls through to super.
		if(Dialog.context != null){
			if(event.getKeyCode() == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_UP){
				try {
					if(Dialog.context != null)
						Dialog.context.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		}else if (event.getAction() == KeyEvent.ACTION_UP&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// When menu.onBack returns false, the Back press stops here and the exit logic does
			// not run.
			if (!menu.onBack())
				return true;
			long secondTime = System.currentTimeMillis();
			// Double-press to exit: a press more than 2000 ms after the last one records the time
			// and shows a toast. For example, presses at 1000 and 2500 ms are 1500 ms apart, so
			// the second press finishes the activity.
			if (secondTime - firstTime > 2000) {
				ToastUtil.show(DriverHomePageActivity.this, "再按一次退出程序");
				firstTime = secondTime;
				return true;
			} else {
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// 网络状态改变的对象观察者
	EventObserver netChangeObserver = new EventObserver() {

		@Override
		public void update(Object arg) {
		}

	};

	// 订单列表相关广播接收器
	public static class ListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {

			final String action = intent.getAction();
			// Acts only while isAppRunning is true. New-order, timeout and state-change broadcasts
			// reload the list through getData, and cancel deliberately does nothing.
			if (DriverHomePageActivity.isAppRunning) {
				 if (action.equals("cn.com.bravono.taxi.book.new_pengding")) { //有新的订单到来 //刷新列表 
					 getData();
				 } else if (action.equals("cn.com.bravono.taxi.book.timeout")) { //订单过期 //刷新列表
					 getData();
				 } else if (action.equals("cn.com.bravono.taxi.book.cancel")) { //乘客取消订单 不刷新列表
				 } else if (action.equals("cn.com.bravono.taxi.book.state_change")) { //订单状态改变
					 getData();
				 }
			}

		}
	}

	// 订单status发生改变的对象观察者
	EventObserver bookStateChangeObserver = new EventObserver() {

		@Override
		public void update(Object arg) {
			// Reloads every pending book through getPendingListAll inside AsyncUtil.handle, and
			// skips the reload if the adapter has not been created yet.
			AsyncUtil.handle(new LoadCallback<Object>() {

				@Override
				public void handle(Object param) {
					if (orderAdapter == null) {
						return;
					}
					TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
					orderAdapter.onRefreshData(TaxiApp.pendingList);
					orderAdapter.notifyDataSetChanged();
				}
			}, arg);

		}
	};

	/**
	 * 删除观察者
	 */
	private void deleteObservers() {

		// 网络改变观察者
		EventBus.getInstance().deleteObserver("net_change",
				netChangeObserver);
		// 订单状态改变观察者
		EventBus.getInstance().deleteObserver("book_state_change_UI",
				bookStateChangeObserver);
	}

	private void showMsg(String msg) {
		ToastUtil.show(getApplicationContext(), msg);
	}

	/**
	 * 添加观察者
	 */
	private void addObservers() {

		// 网络改变观察者
		EventBus.getInstance().addObserver("net_change", netChangeObserver);
		// 订单状态改变观察者
		EventBus.getInstance().addObserver("book_state_change_UI",
				bookStateChangeObserver);
	}
	
	/**
	 * Bound to the main looper so that the adapter rows and getData's worker thread can post here,
	 * because every branch touches views.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle data = msg.getData();
			Intent intent = new Intent();
			System.out.println("message ------>"+what);
			switch (what) {
			case 0: // 接单
				int handleBookType = data.getInt("bookType");
				Log.d("xyw", "handleBookType-->"+ handleBookType);
				try {
						// Any exception from the cast or from doReceive is caught and discarded,
						// so the message then has no effect.
						doReceive((BookBean) data.getSerializable("order"),data);
				} catch (Exception e) {
				}
				break;
			case -3: 
				// 刷新UI
				orderAdapter.onRefreshData(TaxiApp.pendingList);
				orderAdapter.notifyDataSetChanged();
				break;
			case -4:
				// 已接的订单，进入详情页面
				Long orderId = data.getLong("orderId");
				BookBean handledBook = TaxiApp.bds.getHandledBookById(orderId);
				// A null result means the order is no longer among the accepted books, so the
				// driver is told and the pending list is reloaded instead of opening details.
				if (handledBook == null) { // 订单失效，重新获取pending 刷新UI.
					ToastUtil.show(DriverHomePageActivity.this, "该订单已失效！");
					TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
					orderAdapter.onRefreshData(TaxiApp.pendingList);
					orderAdapter.notifyDataSetChanged();

				} else {
					intent.setClass(DriverHomePageActivity.this, NewOrderDetail.class);
					intent.putExtra("voice", true);
					intent.putExtra("order", handledBook);
					// Accepted orders open with request code 4, and pending ones below use 1; both
					// pass voice=true.
					startActivityForResult(intent, 4);
				}
				break;
			case -1:
				// 待接的订单，进入详情页面
				Long orderid = data.getLong("orderId");
				BookBean book = TaxiApp.bds.getPendingBookById(orderid);
				if (book == null) {
					ToastUtil.show(DriverHomePageActivity.this, "该订单已失效！");
					TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
					orderAdapter.onRefreshData(TaxiApp.pendingList);
					orderAdapter.notifyDataSetChanged();
				} else {
					intent.setClass(DriverHomePageActivity.this, NewOrderDetail.class);
					intent.putExtra("voice", true);
					intent.putExtra("order", book);
					startActivityForResult(intent, 1);
				}

				break;
			default:
				break;
			}
		};
	};
	private void checkGps() {
		// 如果gps关闭并且不是不再提醒
		if (!LocationUtil.isGpgOpened(self)
				&& !"1".equals(session.get(
						"gps_no", "0"))) {
			showGPSDialog();
		}
	}
	/**
	 * 提示开启GPS对话框
	 */
	private void showGPSDialog() {
		CommonDialog dialog = MyDialog
				.comfirm(
						this,
						"信息提示",
						"要获得更佳体验，请执行以下操作:\n打开gps和移动网络定位功能",
						new MyDialog.SureCallback() {
							@Override
							public void onClick(int tag, boolean isGpsCheck) {
								// Both buttons store the "don't remind" checkbox as gps_no, but
								// only the left (Settings) button opens the location settings
								// screen.
								if (tag == LEFT) {
									session.set("gps_no",isGpsCheck ? "1" : "0");
									Intent myIntent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(myIntent);
								} else if (tag == RIGHT) {
									session.set("gps_no",isGpsCheck ? "1" : "0");
								}
							}
						}, false, true, false);
		dialog.setLeftTxt("设置");
		dialog.setRightTxt("跳过");
		dialog.show();
	}

	/**
	 * Sorted by use time, unlike the getPendingListAll used by the handler and the observer.
	 */
	private static List<BookBean> getPendingList() {
		return TaxiApp.bds.getPendingListByUseTime();
	}

	/**
	 * Loads on a new thread, because the read must not block the receiver, then posts -3 through
	 * myhandler for the redraw. Any exception skips the redraw silently.
	 */
	private static void getData() {
		new Thread() {
			public void run() {
				try {
					TaxiApp.pendingList = getPendingList();
					Message msg = new Message();
					msg.what = -3;
					Bundle bundle = new Bundle();
					bundle.putString("listSize", TaxiApp.pendingList.size() + "");
					msg.setData(bundle);
					myhandler.sendMessage(msg);
				} catch (Exception e) {

				}

			}
		}.start();
	}
}
