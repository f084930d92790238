/*
 * Shows the driver's bill records for one week, with the paid-money total and a week label,
 * filtered by three tabs whose index is sent as the request "type". The shared calendar field
 * picks the week. The arrow buttons, the tabs and pull-down all reload page 0 of that week through
 * getWeekBill, which derives Monday-to-Sunday bounds from it. Pull-up asks for the next page of
 * 10. In each response, page 0 replaces the adapter rows and later pages append, and then the list
 * is re-sorted newest first. onComplete decides from the row count whether pull-up stays enabled.
 */
package cn.com.bravono.taxi;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bravono.taxi.adapter.BillDetailAdapter;
import cn.com.bravono.taxi.bean.BillDetaiBean;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.util.SysDeug;
import cn.com.bravono.taxi.util.Util;
import cn.com.bravono.taxi.util.XGsonUtil;
import cn.com.bravono.taxi.util.XTCPUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.chexingwang.driver.R;

import org.json.JSONObject;

public class BillDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	
	/**
	 * Shared week cursor: onClick moves it, and every request and week label is derived from
	 * whatever day it currently holds.
	 */
	Calendar calendar = Calendar.getInstance();
	
	private TextView moneyNumber;
	private TextView timeTv;
	private PullToRefreshListView listview;
	
	private BillDetailAdapter adapter;
	
	private View footerView;
	private TextView footTv;
	private HeadView headView;
	
	private int type =0;
	private int page =0;
	
	/**
	 * Sorts newest first by parsing each row's time with format. That field is read only when
	 * compare runs, after all fields are initialised. If either time fails to parse, the pair
	 * counts as equal.
	 */
	private Comparator<BillDetaiBean> comparator = new Comparator<BillDetaiBean>() {
		@Override
		public int compare(BillDetaiBean lhs, BillDetaiBean rhs) {
			try {
				long time1 = format.parse(lhs.getTime()).getTime();
				long time2 = format.parse(rhs.getTime()).getTime();
				
				// Example: lhs at 10:00 and rhs at 09:00 on the same day give time1 > time2, so -1
				// and lhs goes first.
				if (time1 > time2)
					return -1;
				else if (time1 < time2)
					return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	};
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail);
		initHead();
		init();
	}
	
	private void initHead(){
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("账单查询");
		headView.setRightIcon(0);
	}
	
	private void init() {
		// The tab controller looks up its views and highlights tab 0, so it must run after
		// setContentView. It sends no request itself.
		vtc = new ViewTabControll();
		findViewById(R.id.billLeft).setOnClickListener(this);
		findViewById(R.id.billRight).setOnClickListener(this);
		
		moneyNumber = (TextView) findViewById(R.id.moneyNumber);
		timeTv = (TextView) findViewById(R.id.timeNumber);
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.getRefreshableView().setDivider(new ColorDrawable(Color.parseColor("#e4e2df")));
		listview.getRefreshableView().setDividerHeight(1);
		Util.PullListViewUtils.setPullListViewParams(listview);
		listview.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Pull-up starts disabled; setIsMore switches to BOTH only after a response leaves a full
		// multiple of 10 rows.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		listview.getRefreshableView().setHeaderDividersEnabled(false);
		listview.getRefreshableView().setFooterDividersEnabled(false);
		
		footerView=getLayoutInflater().inflate(R.layout.listview_footer_layout,null);
		footTv=(TextView)footerView.findViewById(R.id.listview_footer);
		// The footer is added as not selectable and stays in the list; setIsMore only toggles its
		// visibility and text.
		listview.getRefreshableView().addFooterView(footerView,null,false);
		
		listview.setOnRefreshListener(this);
		
		adapter = new BillDetailAdapter(this);
		listview.setAdapter(adapter);
		
		// The label's week number counts Monday-to-Sunday weeks, as its range does.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		// First load: type 0, page 0, the week containing today.
		reFresh();
	}
	
	private void reFresh(){
		getWeekBill(type, 0,calendar);
	}
	
	/**
	 * An empty adapter overrides the argument: the footer is hidden and only pull-down is allowed.
	 * Otherwise true enables pull-up, and false shows the "no more" footer and disables pull-up.
	 */
	private void setIsMore(boolean enbale) {
		if (adapter.getCount() == 0) {
			footerView.setVisibility(View.GONE);
			listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			return;
		}
		if (enbale) {
			footerView.setVisibility(View.GONE);
			listview.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footTv.setText("没有更多了");
			listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.billLeft:
			// Moves the same weekday back or forward one week, and Calendar carries across year
			// ends. The reload uses page 0, so the new week's rows replace the old ones.
			calendar.add(Calendar.WEEK_OF_YEAR, -1);
			getWeekBill(type, 0,calendar);
			break;
		case R.id.billRight:
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
			getWeekBill(type, 0,calendar);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Util.PullListViewUtils.setPullDownTime(this, refreshView);
		getWeekBill(type, 0,calendar);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A count that is not a multiple of 10 means the last page was short, so nothing is
		// requested. With 20 rows the request is sent with pageNo 2 (pages count from 0).
		int len = adapter.getCount();
		if(len%10 != 0){
			// With no request sent, nothing else ends the pull-up indicator, so it is closed here
			// after one second.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listview.onRefreshComplete();
				}
			}, 1000);
		}else{
			getWeekBill(type, len/10,calendar);
		}
	}
	
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * 获得本周一的日期
	 */
	public static Date getFirstDayOfWeek(Date date ) {
		// With Monday as the first day, setting DAY_OF_WEEK to Monday moves back to that week's
		// Monday; a Sunday goes back six days. The time of day is kept.
		Calendar cal = Calendar.getInstance();
	    cal.setFirstDayOfWeek( Calendar.MONDAY );
	    cal.setTime(date);
	    cal.set( Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() );//获得本周一的日期
	    return cal.getTime();
	}
	/**
	 * 获得本周日的日期
	 */
	public static Date getLastDayOfWeek(Date date, boolean isAdd) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek( Calendar.MONDAY );
		cal.setTime(date);
		cal.set( Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6 );//获得本周日的日期
		// When isAdd is true, one more day is added, giving the following Monday. Every caller
		// here passes false.
		if (isAdd)
			cal.add(Calendar.DATE, 1);
		
		return cal.getTime();
	}
	
	/**
	 * Builds the page request for the calendar's week and sends it. pageSize 10 is what the %10
	 * checks in onPullUpToRefresh and onComplete rely on. The page argument, not the field,
	 * decides replace or append in the callback.
	 */
	private void getWeekBill(int type ,int page,Calendar calendar) {
		this.page=page;
		try {
			JSONObject param = new JSONObject();
			param.put("action", "withdrawAction");
			param.put("method", "getWeekMoneyAndAccount");
			param.put("taxiId", TaxiState.Driver.id);
			// yyyymmdd drops the time, so the day's start and end times are appended as text,
			// covering Monday 00:00:00 through Sunday 23:59:59.
			param.put("startDate", yyyymmdd.format(getFirstDayOfWeek(calendar.getTime()))+" 00:00:00");
			param.put("endDate", yyyymmdd.format(getLastDayOfWeek(calendar.getTime(), false))+" 23:59:59");
			param.put("pageNo", page);
			param.put("pageSize", 10);
			param.put("type",type);// 类型 0全部 1收入 2支出
			
			showLoadingDialog("");
			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				// Rows received in this response. It stays 0 when the server returns an error or
				// parsing throws, which onComplete treats as no more data.
				int size = 0;

				@Override
				public void onSuc(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						int error = jo.getInt("error");
						if (error == 0) {
							JSONObject data = jo.getJSONObject("data");
							String paidMoney = data.getString("paidMoney");
							
							// Label and total change only on success or on the exception path; an
							// error code leaves the previous week's display in place.
							setTimesTv(calendar);
							moneyNumber.setText(MyMoneyInfoActivity.getPrice(paidMoney));
							
							List<BillDetaiBean> bills = XGsonUtil.getListFromJson(false,
									data.getJSONArray("datas").toString(), BillDetaiBean.class);
							if (bills != null) {
								size = bills.size();
								if( page==0){
									adapter.setDatas(bills);
								}else{
									adapter.addDatas(bills);
								}
								Collections.sort(adapter.getDatas(), comparator);
								
								adapter.notifyDataSetChanged();
							}
						} else {
							SysDeug.logE("getWeekMoneyAndAccount error-> " + jo.getString("errormsg"));
						}
					} catch (Exception e) {
						// A malformed response resets the screen to a zero total and an empty list
						// for the shown week.
						moneyNumber.setText("0.00");
						setTimesTv(calendar);
						adapter.setDatas(null);
						adapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}
				
				@Override
				public void onComplete() {
					super.onComplete();
					listview.onRefreshComplete();
					cancelLoadingDialog();
					// Example: a page-0 reply with 10 rows leaves 10, 10%10 is 0, so pull-up stays
					// on. A later reply with 7 rows leaves 17, so the "no more" footer shows.
					if (size == 0)
						setIsMore(false);
					else
						setIsMore(adapter.getCount() % 10 == 0 ? true : false);
				}
			});
		} catch (Exception e) {
			
		}
	}
	
	private void setTimesTv(Calendar calendar){
		// The week number follows the calendar's Monday-first setting. It is followed by
		// Monday~Sunday in yyyy.MM.dd.
		String times = "第" + calendar.get(Calendar.WEEK_OF_YEAR) + "周\n"
				+ yymmdd.format(getFirstDayOfWeek(calendar.getTime()))
				+ "~" + yymmdd.format(getLastDayOfWeek(calendar.getTime(), false));
		timeTv.setText(times);
	}
	
	private SimpleDateFormat yymmdd = new SimpleDateFormat("yyyy.MM.dd");
	
	
	
	ViewTabControll vtc;
	
	
	/**
	 * The tab index doubles as the request type: 0 all, 1 income, 2 expense.
	 */
	class ViewTabControll implements View.OnClickListener{
		private ViewTab[] tabs = new ViewTab[3];
		
		public ViewTabControll(){
			tabs[0] = new ViewTab(R.id.allLayout, R.id.allLine, R.id.allTv);
			tabs[1] = new ViewTab(R.id.shouruLayout, R.id.shouruLine, R.id.shouruTv);
			tabs[2] = new ViewTab(R.id.zhichuLayout, R.id.zhichuLine, R.id.zhichuTv);
			
			tabs[0].setOnClickListener(this);
			tabs[1].setOnClickListener(this);
			tabs[2].setOnClickListener(this);
			
			setSelect(0);
		}
		
		public void setSelect(int index) {
			for (int i = 0; i < tabs.length; i++) {
				if(index == i)
					tabs[i].onSelect();
				else
					tabs[i].unSelect();
			}
		}
		
		/**
		 * Any id other than the income and expense layouts maps to 0, which is how the "all"
		 * layout is resolved.
		 */
		public int findIndexByView(View v){
			int i;
			switch (v.getId()) {
			case R.id.shouruLayout:
				i = 1;
				break;
			case R.id.zhichuLayout:
				i = 2;
				break;
			default:
				i = 0;
				break;
			}
			return i;
		}

		@Override
		public void onClick(View v) {
			int index = findIndexByView(v);
			// The type is set before reFresh, so the reload of the current week at page 0 already
			// uses the new filter.
			type = index;
			reFresh();
			setSelect(index);
		}
	}
	
	/**
	 * Holds one tab's clickable layout, underline and label, found in the activity's layout, so it
	 * must be built after setContentView.
	 */
	class ViewTab {
		public View backView;
		public View line;
		public TextView backTv;
		
		public ViewTab(int back, int line, int backTv){
			this.backView = BillDetailActivity.this.findViewById(back);
			this.line = BillDetailActivity.this.findViewById(line);
			this.backTv = (TextView) BillDetailActivity.this.findViewById(backTv);
		}
		public void setOnClickListener(View.OnClickListener l) {
			backView.setOnClickListener(l);
		}
		public void onSelect(){
			line.setBackgroundColor(Color.parseColor("#f4b92d"));
			backTv.setTextColor(Color.parseColor("#f4b92d"));
		}
		public void unSelect(){
			line.setBackgroundColor(Color.TRANSPARENT);
			backTv.setTextColor(Color.parseColor("#dcd9d5"));
		}
	}
	
}
