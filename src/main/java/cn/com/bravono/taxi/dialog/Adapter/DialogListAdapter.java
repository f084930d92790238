/*
 * Binds a list of pending taxi orders (BookBean) to rows and runs the driver's accept flow for
 * each row. getView fills a simple row whose button checks the driver's handled orders and then
 * calls doReceive, which confirms through ReceiveOrderSure, submits the acceptance with the
 * driver's session details and current position, and then removes the order, refreshes or closes
 * the screen and reacts to the result code. getViewCC is a richer row binder with countdown,
 * price, points and voice playback whose button leads through doHandle to createDialog, a second
 * accept path with its own confirmation window, alarms, call prompt and tab refresh. Both accept
 * paths share the isSuccess field, which each request resets in onStart and sets in handle before
 * complete reads it.
 */
package cn.com.bravono.taxi.dialog.Adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bravono.taxi.BaseActivity;
import cn.com.bravono.taxi.DriverHomePageActivity;
import cn.com.bravono.taxi.MenuFragment;
import cn.com.bravono.taxi.TabGroup;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.adapter.TabAdapter;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.common.ETException;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.Result;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.common.Window;
import cn.com.bravono.taxi.custom.AlertDialog;
import cn.com.bravono.taxi.datas.UtilData;
import cn.com.bravono.taxi.dialog.ReceiveOrderSure;
import cn.com.bravono.taxi.dialog.activity.Dialog;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.order.Adapter.CommonBookItemHolder;
import cn.com.bravono.taxi.order.Adapter.OrderListAdapter;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;
import cn.com.bravono.taxi.three.activity.PayActivity;
import cn.com.bravono.taxi.util.BehaviorUtil;
import cn.com.bravono.taxi.util.BookAlarmUtil;
import cn.com.bravono.taxi.util.BookUtil;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.UIUtil;
import cn.com.bravono.taxi.util.Util;
import cn.com.bravono.taxi.voice.VoiceBean;

import java.util.Date;
import java.util.List;

import net.chexingwang.driver.R;

public class DialogListAdapter extends BaseAdapter{
	private final String TAG="DialogListAdapter";
	/**
	 * Rows shown by the adapter; accepted orders are removed from this same list in the request
	 * callbacks, so the caller's list is changed too.
	 */
	private List<BookBean> dataList;
	private  LayoutInflater inflater;
	private BaseActivity context;
	/**
	 * Order whose voice is currently playing; getViewCC highlights the row holding this exact
	 * instance.
	 */
	private BookBean playing;
	/**
	 * Handler supplied by the owner; getViewCC posts a delayed runnable to it on voice clicks and
	 * sends it a what=1 message once the last row is bound.
	 */
	private Handler handler;
	/**
	 * Window returned by createDialog for the most recent doHandle call.
	 */
	private AlertDialog  confirm;
	/**
	 * Result code of the latest accept request; -1 means no code has been delivered yet.
	 */
	private int   isSuccess = -1;
	/**
	 * Counts the what=1 message sent from getViewCC, so it is sent at most once per data load;
	 * reset to 0 here and in onRefreshData.
	 */
	private int sendMessage= 0;
	private int [] btn_images ={
			R.drawable.vioce_btn_icon_nor,
			R.drawable.vioce_btn_icon_nor1,
			R.drawable.vioce_btn_icon_nor2,
			R.drawable.vioce_btn_icon_nor3,
	};
    /**
     * List view the rows live in; countDown uses it to find the visible row of an order.
     */
    private AbsListView listView;
	
	/**
	 * The handler and list view are stored for getViewCC and countDown only; getView does not use
	 * them.
	 */
	public DialogListAdapter(BaseActivity context,List<BookBean> orderList,Handler handler,AbsListView absListView) {
		this.context=context;
		this.dataList=orderList;
		this.handler=handler;
		inflater=LayoutInflater.from(context);
		sendMessage=0;
		this.listView=absListView;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
	}
	
	/**
	 * Swaps the backing list without notifying; callers such as the home page call
	 * notifyDataSetChanged right after, as jiedanSuc does.
	 */
	public void onRefreshData(List<BookBean> list){
		dataList=list;
		sendMessage=0;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift when an accepted order is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setData(position, convertView, parent);
	}
	/**
	 * Recycles the row through a ViewHolder stored as the view's tag, then fills time, type, state
	 * and addresses and binds a fresh accept listener for this position's order.
	 */
	private View  setData(int position, View convertView, ViewGroup parent){
		final OrderListAdapter.ViewHolder vh;
		if(null==convertView){
			vh=new OrderListAdapter.ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.order_alert_list_item, null);
			
			vh.time=(TextView)convertView.findViewById(R.id.time);
			vh.order_type=(TextView)convertView.findViewById(R.id.order_type);
			vh.order_state=(TextView)convertView.findViewById(R.id.order_state);
			vh.start_address=(TextView)convertView.findViewById(R.id.start_address);
			vh.end_address=(TextView)convertView.findViewById(R.id.end_address);
			vh.btn_jiedan=convertView.findViewById(R.id.btn_jiedan);
			
			convertView.setTag(vh);
		}else{
			vh=(OrderListAdapter.ViewHolder)convertView.getTag();
		}
		
		final BookBean order =dataList.get(position);
		vh.time.setText(OrderListAdapter.dateFormat(order.getUseTime()));
		// Both branches set the same end address; only the type label differs between instant and
		// booked orders.
		if(OrderListAdapter.isJishi(order.getBookType())){
			vh.order_type.setText("即时订单");
			vh.end_address.setText(order.getEndAddress());
		}else{
			vh.order_type.setText("预约订单");
			vh.end_address.setText(order.getEndAddress());
		}
		vh.order_state.setText(OrderListAdapter.getOrderState(order));
		vh.start_address.setText(order.getStartAddress());
		vh.end_address.setText(order.getEndAddress());
		
		
		// The listener is rebound on every bind so a recycled row always accepts the order at its
		// current position.
		vh.btn_jiedan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				boolean can = true;
				//没有未完成的订单才能接
				for(BookBean b : TaxiApp.handledList){
					int state = b.getBookState();
					// Any handled order in state 5 or 6 blocks acceptance; jiedanSuc marks a newly
					// accepted order with state 5, so one successful accept blocks the next.
					if(state ==5|| state == 6){
						can = false;
						break;
					}
				}
				if(!can){
					//有未完成的订单,不能接新订单
					ToastUtil.show(context, "有未完成的订单,不能再次接单");
				}else{
					//可以接单;
					
					doReceive(order);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Logs action 2002, then shows the ReceiveOrderSure confirmation; the request is sent only
	 * from onSure, and cancel just logs action 2004.
	 */
	protected void doReceive(final BookBean order) {
		BehaviorUtil.putAction("2002", null);
		
		ReceiveOrderSure.doHandle(context,order,new ReceiveOrderSure.SureListener() {
			
			@Override
			public void onSure() {
				
				BehaviorUtil.putAction("2003", null);
					context.showLoadingDialog("正在提交接单数据，请稍后...");
					SessionAdapter session=TaxiApp.self.session;
					// Long.parseLong throws if the stored driver ID is not a number, so in that
					// case no request is sent and the loading dialog just opened stays up.
					Long replyerId=Long.parseLong(session.get("_TAXI_ID"));
					String replyerPhone=session.get("_TAXI_PHONE");
					String replyerCompany=session.get("_TAXI_COMPANY");
					String replyerName=session.get("_TAXI_NAME");
					String replyerNumber=session.get("_TAXI_NUMBER");		
					// The request carries the driver's ID, phone, company, name and number from
					// the session, the app's current longitude and latitude, and the order's book
					// type; the callback methods follow onStart, then handle or error, then
					// complete.
					TaxiApp.bds.handleBook(replyerId, order.getId(), replyerPhone, 1, replyerCompany, replyerName, replyerNumber,TaxiApp.self.lng,TaxiApp.self.lat,order.getBookType(),new LoadCallback<Integer>() {
						@Override
						public void handle(Integer param) {
							isSuccess = param ;
						}
						@Override
						public void onStart() {
							isSuccess = -1;
						}//end onStart

						@Override
						public void error(Throwable e) {
							// An ETException with errorCode 3 offers the recharge dialog instead
							// of the failure toast; both branches still speak the failure.
							if(e instanceof ETException){
								if(((ETException)e).errorCode==3){
									showRechargeDialog();
									TaxiApp.getPla().play("接单失败");
								}else{
									e.getMessage();
									
									TaxiApp.getPla().play("接单失败");
									ToastUtil.show(TaxiApp.getInstance(), "接单失败");
								}
								
							}else{
								TaxiApp.getPla().play("接单失败");
								ToastUtil.show(TaxiApp.getInstance(), "接单失败");
								// For errors that are not ETException the active order list is
								// requested again; its result is not used here.
								TaxiApp.bds.getActiveBookList(TaxiState.Driver.id,new LoadCallback<Result<List<BookBean>>>() {
									@Override
									public void handle(Result<List<BookBean>> param) {
									}
								});
							}
						}
						@Override
						public void complete() {
							super.complete();
							EventBus.getInstance().notifyObservers("book_state_change_UI");
							context.cancelLoadingDialog();
							//移除此beam
							dataList.remove(order);
							if(dataList.size() <=0){
								context.finish();
							}
							else{
								notifyDataSetChanged();
							}
							
							System.out.println(order.getId()+" isSuccess ： "+isSuccess);
							// isSuccess is reset to -1 as each accept starts and set only by
							// handle(). -1 here means no result code was delivered, so nothing
							// after the refresh runs.
							if(isSuccess ==-1){
								return;//-1是沒有解析到預期值
							}
							// Only code 0 counts as accepted here. Codes 1, 2, 6 and 7 report the
							// order as taken by another driver, 3 and 4 as cancelled by the
							// passenger, and 18 to 20 give driver-specific reasons. Code 5 and
							// unlisted codes show nothing.
							switch(isSuccess){
							case 0:
								jiedanSuc(order);
								break;
							case 1:
							case 2:
							case 6:
							case 7:
								//已经被接单
								alertAndAudio("已被其他司机抢单。");
								break;
							case 3:
							case 4:
								alertAndAudio("订单已被乘客取消。");
								break;
							case 5:
								break;
							case 18:
								alertAndAudio("司机不存在");
								break;
							case 19:
								alertAndAudio("您还未通过审核,暂时不能接单");
								break;
							case 20:
								alertAndAudio("你有正在执行的订单，不能接即时单。");
								break;
								default:
							}
							
						}
					});
						
					}

			@Override
			public void cancel() {
				BehaviorUtil.putAction("2004", null);
			}
		});
	}

	/**
	 * The toast always shows; the same text is spoken only when TTS playback is switched on.
	 */
	private void alertAndAudio(String data){
		ToastUtil.show(context, data);
		if(TaxiApp.isVoiceTTSPlayer)
		TaxiApp.getPla().play(data);
	}
	/**
	 * Success path for doReceive: announces success, sets reminder alarms, broadcasts the state
	 * change and opens the order detail screen with the order marked state 5.
	 */
	private void jiedanSuc(BookBean order){
		ToastUtil.show(TaxiApp.getInstance(), "接单成功，请尽快与乘客联系");
		if(TaxiApp.isVoiceTTSPlayer)
		TaxiApp.getPla().play("接丹成功，请尽快与乘客联系");
		if(order!=null){
			//闹钟
			long beforeUseTime=order.getUseTime().getTime()-30*60*1000;
			long afterUseTime=order.getUseTime().getTime()+25*60*1000;

			if(beforeUseTime>new Date().getTime())
				BookAlarmUtil.set(TaxiApp.getInstance(), true, beforeUseTime, order.getId());
			BookAlarmUtil.set(TaxiApp.getInstance(), true, afterUseTime, order.getId());
		}
		context.sendBroadcast(new Intent("cn.com.bravono.taxi.book.state_change"));
		Intent intent =new Intent(context,NewOrderDetail.class);
		// The book number string becomes the call number; any parse failure, including a
		// non-numeric value, stores 0.
		try {
			order.setCall_number(Integer.parseInt(order.getBookNum()));
		} catch (Exception e) {
			order.setCall_number(0);
		}
		order.setBookState(5);
		intent.putExtra("order", order);
		context.startActivity(intent);
		try {
			// Reloads the pending list into the home page adapter only while that activity reports
			// itself running; any exception during the refresh is ignored.
			if(DriverHomePageActivity.isAppRunning){
				TaxiApp.pendingList=TaxiApp.bds.getPendingListAll();
				DriverHomePageActivity.orderAdapter.onRefreshData(TaxiApp.pendingList);
				DriverHomePageActivity.orderAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Entry point for the getViewCC accept button: logs action 2002, optionally speaks a
	 * confirmation prompt, then builds and shows the dialog.
	 */
	protected void doHandle(final BookBean order,final CommonBookItemHolder holder) {
		BehaviorUtil.putAction("2002", null);
		
		if(TaxiApp.isVoiceTTSPlayer)
		TaxiApp.getPla().play("您确定接丹吗？");
		confirm = createDialog(order,holder);
	}
	
	/**
	 * Builds the confirmation window from the order's addresses and the time text already shown in
	 * the row's holder, and wires the accept and cancel buttons. The window is built on the
	 * application context and typed TYPE_SYSTEM_ALERT, so it can appear outside an activity.
	 */
	protected AlertDialog createDialog(final BookBean order,final CommonBookItemHolder holder) {
		AlertDialog.Builder adb=new AlertDialog.Builder(TaxiApp.getInstance()).setTitle("接单确认");
		View confirmView=inflater.inflate(R.layout.order_confirm_dialog_body, null);//获取详单dialog布局
		confirmView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		TextView confirmTime=(TextView)confirmView.findViewById(R.id.dialog_time);
		TextView confirmStart=(TextView)confirmView.findViewById(R.id.dialog_start_address);
		TextView confirmEnd=(TextView)confirmView.findViewById(R.id.dialog_end_address);
		
		View confirmEndView=confirmView.findViewById(R.id.dialog_end);
		
		confirmTime.setText(holder.date.getText());
		confirmStart.setText(order.getStartAddress());
		
		// An empty end address hides the whole end-address block instead of leaving a blank line.
		if("".equals(order.getEndAddress()) || order.getEndAddress()==null)
		{
			confirmEndView.setVisibility(View.GONE);
		}
		else{
			confirmEnd.setText(order.getEndAddress());
			confirmEndView.setVisibility(View.VISIBLE);
		}
		
		adb.setView(confirmView);
		adb.setPositiveButton("接单", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
				BehaviorUtil.putAction("2003", null);
					context.showLoadingDialog("正在提交接单数据，请稍后...");
					SessionAdapter session=TaxiApp.self.session;
					Long replyerId=Long.parseLong(session.get("_TAXI_ID"));
					String replyerPhone=session.get("_TAXI_PHONE");
					String replyerCompany=session.get("_TAXI_COMPANY");
					String replyerName=session.get("_TAXI_NAME");
					String replyerNumber=session.get("_TAXI_NUMBER");		
					// Same request and argument order as doReceive; only the reactions in error
					// and complete differ.
					TaxiApp.bds.handleBook(replyerId, order.getId(), replyerPhone, 1, replyerCompany, replyerName, replyerNumber,TaxiApp.self.lng,TaxiApp.self.lat,order.getBookType(),new LoadCallback<Integer>() {
						@Override
						public void handle(Integer param) {
							isSuccess = param ;
						}
						@Override
						public void onStart() {
							isSuccess = -1;
						}//end onStart

						@Override
						public void error(Throwable e) {
							if(e instanceof ETException){
								if(((ETException)e).errorCode==3){
									showRechargeDialog();
									TaxiApp.getPla().play("接丹失败"+e.getMessage());
								}else{
									String msg=e.getMessage();
									TaxiApp.getPla().play("接丹失败"+msg);
									ToastUtil.show(TaxiApp.getInstance(), "接单失败"+msg);
								}
								
							}else{
								TaxiApp.getPla().play("接丹失败");
								ToastUtil.show(TaxiApp.getInstance(), "接单失败");
								// After a non-ETException failure the active list is fetched
								// again, and the UI change event is posted only when that fetch
								// reports ok.
								TaxiApp.bds.getActiveBookList(TaxiState.Driver.id,new LoadCallback<Result<List<BookBean>>>() {
									@Override
									public void handle(Result<List<BookBean>> param) {
										if(param.ok()){
											EventBus.getInstance().notifyObservers("book_state_change_UI");
										}
									}
								});
							}
						}
						@Override
						public void complete() {
							super.complete();
							context.cancelLoadingDialog();
							//移除此beam
                            dataList.remove(order);
							if(dataList.size() <=0){
								Dialog.context.finish();
							}
                            else{
                                notifyDataSetChanged();
                            }
							System.out.println(order.getId()+" isSuccess ： "+isSuccess);
							if(isSuccess ==-1){
								return;//-1是沒有解析到預期值
							}
							// Codes 0, 1 and 2 each show a success toast and optional speech with
							// a different call hint; other codes show nothing. The alarm,
							// broadcast, call and refresh steps after the switch run for any code
							// other than -1.
							switch(isSuccess){
							case 0:
								ToastUtil.show(TaxiApp.getInstance(), "接单成功，请尽快与乘客联系");
								if(TaxiApp.isVoiceTTSPlayer)
                                TaxiApp.getPla().play("接丹成功，请尽快与乘客联系");
                                break;
							case 1:
                                ToastUtil.show(TaxiApp.getInstance(), "接单成功，正在拨打乘客电话！");
                                if(TaxiApp.isVoiceTTSPlayer)
                                    TaxiApp.getPla().play("接丹成功，正在拨打乘客电话。");
                                break;
							case 2:
                                ToastUtil.show(TaxiApp.getInstance(), "接单成功，是否拨打乘客电话！");
                                if(TaxiApp.isVoiceTTSPlayer)
                                    TaxiApp.getPla().play("接丹成功，是否拨打乘客电话。");
                                break;
								default:
							}
							if(order!=null){
								//闹钟
								long beforeUseTime=order.getUseTime().getTime()-30*60*1000;
								long afterUseTime=order.getUseTime().getTime()+25*60*1000;

								if(beforeUseTime > new Date().getTime())
								 BookAlarmUtil.set(TaxiApp.getInstance() ,true , beforeUseTime , order.getId() );
								BookAlarmUtil.set(TaxiApp.getInstance() ,true , afterUseTime , order.getId() );
							}

							 context.sendBroadcast(new Intent("cn.com.bravono.taxi.book.state_change"));
							
							// Hands the passenger's phone and the result code to Util.isCall,
							// which decides what calling step follows.
							Util.isCall(context,order.getPassengerPhone(),true,isSuccess);
							
							// While the tab screen is running, both tab adapters are reloaded from
							// storage and the pending-count label and menu badge are set to the
							// new list sizes.
							if(TabGroup.isAppRunning){
								TaxiApp.pendingList=TaxiApp.bds.getPendingListAll();
								TabAdapter.orderAdapter.onRefreshData(TaxiApp.pendingList);
								TabAdapter.orderAdapter.notifyDataSetChanged();
								if(TabGroup.tab1Number!=null){
									TabGroup.tab1Number.setText(TaxiApp.pendingList.size()+"");
								}
								TaxiApp.handledList=TaxiApp.bds.getHandledListByUseTime();
								TabAdapter.twoAdapter.onRefreshData(TaxiApp.handledList);
								TabAdapter.twoAdapter.notifyDataSetChanged();
								MenuFragment.setNumber(TaxiApp.handledList.size()+"");
							}
							
						}
					});
					
				}
		});
		adb.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				BehaviorUtil.putAction("2004", null);
			}
		});
		
		// The window is shown before makeNotFullScreen is applied, then returned so doHandle can
		// keep it in confirm.
		AlertDialog dialog=adb.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		Window.makeNotFullScreen(dialog);
		return dialog;
	}

	/**
	 * Each countdown tick looks up the order's visible row by its index in dataList. While the
	 * reply timeout is positive the button is disabled and shows whole seconds (for example 15000
	 * ms shows 15); at zero or below it is enabled again with the accept background.
	 */
	private void countDown(final BookBean book) {
		BookUtil.countDown(book, new BookUtil.CountDownListener() {
			@Override
			public void onDown(BookBean book) {
				// A row that has scrolled off screen or an order no longer in the list yields no
				// view, which is only logged.
				android.view.View view = UIUtil.getIndexView(listView,dataList.indexOf(book));
				if(view !=null){
					CommonBookItemHolder holder=(CommonBookItemHolder)view.getTag();
					if(book.getReplyTimeout()>0){
						holder.btn.setEnabled(false);
						holder.btn.setText(book.getReplyTimeout()/1000+"");
						holder.btn.setBackgroundResource(R.drawable.list_item_number_icon_sel);
					}else{
						holder.btn.setEnabled(true);
						holder.btn.setText("");
						holder.btn.setBackgroundResource(R.drawable.list_item_btn_meet);
					}
				}else{
					Log.d("DialogListAdapter","countDown:onDown:找不到view,可能是当前bean已经不在界面显示");
				}
			}
		});
	}
	
	/**
	 * Shown when an accept fails with ETException code 3. OK logs action 2006 and opens the
	 * payment screen; FLAG_ACTIVITY_NEW_TASK is needed because it is started from the application
	 * context rather than an activity.
	 */
	private void showRechargeDialog(){
		AlertDialog d=new AlertDialog.Builder(TaxiApp.getInstance()).setTitle(R.string.dialog_title)
				.setMessage(R.string.handle_error_recharge)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BehaviorUtil.putAction("2006", null);
						Intent intent=new Intent(TaxiApp.getInstance(), PayActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						TaxiApp.getInstance().startActivity(intent);
						
					}
				}).setNegativeButton(R.string.dialog_cancel, null).create();
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();
	}
	/**
	 * Runnable posted 200 ms after a voice click, carrying the clicked button and a counter.
	 */
	class ButtonBackgroundCutover implements Runnable{
		private Button button;
		private int count= 0;

		ButtonBackgroundCutover(){
		}
		public ButtonBackgroundCutover(Button button){
			this.button  = button;
		}

		@Override
		public void run() {
		}
	}
	
	/**
	 * 获取当前播放的订单对象。
	 */
	public BookBean getPlaying() {
		return playing;
	}
	
	/**
	 * 设置当前播放的订单对象。
	 */
	public void setPlaying(BookBean playing) {
		// getViewCC compares rows with this field by reference (==), so only the same BookBean
		// instance gets the highlight.
		this.playing = playing;
	}
	
	/**
	 * 重置当前播放的订单对象。
	 */
	public void resetPlaying() {
		this.playing = null;
	}


	/**
	 * Binds the detailed row layout through CommonBookItemHolder: date label, distances, price,
	 * points, addresses, evaluation, voice button, accept button, state text, optional voice
	 * registration and highlight.
	 */
	private View getViewCC(final int position, View convertView,
                         ViewGroup parent) {

		final CommonBookItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem, null);
			holder = new CommonBookItemHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		}else{
			holder = (CommonBookItemHolder) convertView.getTag();
		}


		final BookBean order = dataList.get(position);
		// Milliseconds until the order's use time; negative once that time has passed.
		long time = order.getUseTime().getTime()-System.currentTimeMillis();

		
		String carDate =
				BookUtil.getBookDate(order);
		holder.date.setText("预约 "+carDate);//默认预约显示
		
		//超过10分钟的非即时单按类型显示,否则显示马上用车
		 if(time>10*60*1000 && order.getBookType() >=3){
			 //如果是预约,就正常显示 ,
			 	 if(order.getBookType() < 6){
			 		holder.date.setText("预约 "+carDate);
			 	 }else if(order.getBookType() < 7){
			 		holder.date.setText("代驾 "+carDate);
				 }else if(order.getBookType() < 8){
						 holder.date.setText("机场 "+carDate);
				 }
		 }else{
			 // Orders due within 600,000 ms (10 min), or with book type below 3, show 马上用车. Types
			 // 3 to 5 show 预约, 6 shows 代驾 and 7 shows 机场; type 8 or above keeps the 预约 text set
			 // earlier. For example, type 6 due in 20 minutes shows 代驾 with its date.
			 holder.date.setText("马上用车");
		 }

		 //预计距离
		String dis = order.getForecastDistance();
		holder.distance.setText(dis);
		if(!"未知".equals(dis))
		holder.units.setText("公里");
		
		//司机距离开始地点的距离
		int yDistance= (int)Util.getDistance(TaxiApp.getInstance().lng,TaxiApp.getInstance().lat,
				order.getStartLongitude(), order.getStartLatitude());
		// Straight-line distance from the driver's current position to the pickup point, formatted
		// by Util, with the same 未知 rule for the unit.
		String ydis =   Util.getDistance(yDistance);
		holder.ydistance.setText(ydis);
		if(!"未知".equals(ydis))
		holder.yunits.setText("公里");
		
		//价格
		switch (order.getPriceMode()) {
		case 0:
			// A price of -1 shows 扣表 and hides the price unit. Other prices show a + sign in mode
			// 0 and no sign in mode 1; any other price mode leaves the price as it was.
			if(order.getPrice().equals(-1)){
				holder.price.setText("扣表");
				holder.punits.setVisibility(View.GONE);
			}else{
				//是否是在线支付的单
				if("true".equals(order.getOnlinePayment())){
					holder.payMent.setVisibility(View.VISIBLE);
				}else{
					holder.payMent.setVisibility(View.GONE);
				}
				
				holder.price.setText("+"+order.getPrice());
			}
			break;
		case 1:
			if(order.getPrice().equals(-1)){
				holder.price.setText("扣表");
				holder.punits.setVisibility(View.GONE);
			}else{
				holder.price.setText(""+order.getPrice());
			}
			break;

		}
		
		
		// Points show with an explicit sign: 5 becomes +5枚, -3 becomes -3枚, and null becomes +0枚.
		Integer points  =   order.getPoints();
		if(points != null){
			if(points>=0) {
				holder.eb.setText("+"+order.getPoints()+"枚");
			} else {
				holder.eb.setText(order.getPoints()+"枚");
			}
		}else {
			holder.eb.setText("+0枚");
		}
		
		
		holder.start.setText(order.getStartAddress());
		
		if("".equals(order.getEndAddress()) || order.getEndAddress()==null)
		{
			holder.endView.setVisibility(View.GONE);
		}
		else{
			holder.end.setText(order.getEndAddress());
			holder.endView.setVisibility(View.VISIBLE);
		}
		
		BookUtil.setEvalueateText(context, order.getEvaluate(), holder.evaluate);
		holder.voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs action 2001 and then plays the order's TTS text, either on a new thread or
				// directly on the UI thread, depending on whether the audio name and its file
				// lookup are both non-empty and non-null.
				BehaviorUtil.putAction("2001", null);
				handler.postDelayed(new ButtonBackgroundCutover(holder.voice), 200);
				if(
					!"".equals(order.getAudioName())
						&& !"".equals(UtilData.getFile(order.getAudioName()))
						&& order.getAudioName() !=null
						&&  UtilData.getFile(order.getAudioName()) !=null){
					
					new Thread(){
						@Override
						public void run() {
							TaxiApp.getPla().play(BookUtil.createTTSNEW(order));
						}
					}.start();
			
				}else{
					TaxiApp.getPla().play(BookUtil.createTTSNEW(order));
					
				}
				
			}
		});
		// The accept button block is always shown and the state block hidden, whatever the book
		// state.
		holder.stateView.setVisibility(View.GONE);
		holder.btnView.setVisibility(View.VISIBLE);//接单按钮
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike getView, this check blocks acceptance when any handled order has book
				// type 1 or 2, whatever its state.
				boolean can = true;
				//没有未完成的订单才能接
				for(BookBean b : TaxiApp.handledList){
					int type = b.getBookType();
					if(type == 1||type ==2){
						can= false;
					
					break;
					}
				}
				if(!can){
					//有未完成的订单,不能接新订单
					ToastUtil.show(context, "有未完成的订单,不能再次接单");
				}else{
					//可以接单;
					doHandle(order,holder);
				}
			}
		});
		
		
		// Only state 1 can leave the button disabled, and only while its reply timeout runs; that
		// case also starts the countdown. Every other state enables the button and sets a matching
		// label, and unknown states format their number into the unknown-state text.
		switch (order.getBookState()) {
		case 1:
		if(order.getReplyTimeout()>0){
			holder.btn.setEnabled(false);
			holder.btn.setText(order.getReplyTimeout()/1000+"");
			holder.btn.setBackgroundResource(R.drawable.list_item_number_icon_sel);
			countDown(order);
		}else{
			holder.btn.setEnabled(true);
			holder.btn.setText("");
			holder.btn.setBackgroundResource(R.drawable.list_item_btn_meet);
		}
			holder.state.setText(R.string.book_state_SCHEDULING);
			break;
		case 4://乘客取消的单
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_CANCEl);
			break;
		case 5:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_ENDING);
			break;
		case 6:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_ENDING);
			break;
		case 7:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_COMPLETE);
			break;
		case 8:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_HANDEL_FAIL);
			break;
		case 9:
			holder.btn.setEnabled(true);
			holder.state.setText(R.string.book_state_DEBATE);
			break;

		default:
			holder.btn.setEnabled(true);
			holder.state.setText(context.getString(R.string.book_state_UNKNOWN, order.getBookState()));
		}

		 // Tapping anywhere on the row logs action 2005 and replays the voice button's click.
		 convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BehaviorUtil.putAction("2005", null);
				holder.voice.performClick();
			}
		});
		 
		// With TTS on, each bind creates a VoiceBean for the row's speech text, view and audio
		// name.
		if(TaxiApp.isVoiceTTSPlayer){
			new VoiceBean(     //播放所需要的  文本 ,view, 音频文件宝存名  
				BookUtil.createTTSNEW(order),
				convertView, 
				order.getAudioName());
		
			//最后一项显示时通知一次
			if(position >= getCount()-1 && sendMessage==0){
				// Sent when the last position is bound, only once until sendMessage is reset by
				// the constructor or onRefreshData.
				Message message =new Message();
				message.what =1;
				handler.sendMessage(message);
				sendMessage++;
			}
		}
		
		// The background is set on every bind so a recycled row never keeps another order's
		// highlight.
		if(order == playing){
			convertView.setBackgroundResource(R.drawable.list_item_highlight_bg);
		}else{
			convertView.setBackgroundResource(R.drawable.list_item_bg);
		}
		return convertView;
	}

}
