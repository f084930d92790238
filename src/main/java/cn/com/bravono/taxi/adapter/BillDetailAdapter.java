/*
 * Keeps its own list of bill beans, stamping each with its day as it is added. getView can then
 * compare a row with the one above and show the day header only where the day changes. The
 * grouping depends on the list already being ordered so that each day's rows sit together. Amounts
 * go through MyMoneyInfoActivity.getPrice.
 */
package cn.com.bravono.taxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.bravono.taxi.MyMoneyInfoActivity;
import cn.com.bravono.taxi.bean.BillDetaiBean;

import java.util.ArrayList;
import java.util.List;

import net.chexingwang.driver.R;

/**
 * The bills of BillDetailActivity, newest first, grouped by day: a row whose day differs from the
 * row above opens the day with its label and the day's total. Amounts come in fen.
 */
public class BillDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BillDetaiBean> datas = new ArrayList<BillDetaiBean>();

	public BillDetailAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * null empties the list.
	 */
	public void setDatas(List<BillDetaiBean> list) {
		// A fresh list, so a list handed out earlier by getDatas keeps its old rows.
		datas = new ArrayList<BillDetaiBean>();
		addDatas(list);
	}

	public void addDatas(List<BillDetaiBean> list) {
		if (list == null)
			return;
		for (BillDetaiBean bean : list) {
			// The passed beans are changed in place: each gets its day as its top label.
			bean.setTopLable(dayOf(bean.getTime()));
		}
		datas.addAll(list);
	}

	/**
	 * The list itself: the activity sorts it in place.
	 */
	public List<BillDetaiBean> getDatas() {
		return datas;
	}

	/**
	 * The day of a "yyyy-MM-dd HH:mm:ss" time.
	 */
	private static String dayOf(String time) {
		if (time == null)
			return null;
		// Times shorter than ten characters are used whole as the label.
		return time.length() >= 10 ? time.substring(0, 10) : time;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bill_detail_item, parent, false);
			holder = new Holder();
			holder.group = convertView.findViewById(R.id.bill_group);
			holder.day = (TextView) convertView.findViewById(R.id.bill_day);
			holder.dayMoney = (TextView) convertView.findViewById(R.id.bill_day_money);
			holder.title = (TextView) convertView.findViewById(R.id.bill_title);
			holder.time = (TextView) convertView.findViewById(R.id.bill_time);
			holder.money = (TextView) convertView.findViewById(R.id.bill_money);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		BillDetaiBean bean = datas.get(position);
		// Row 0 always opens a group; later rows hide the header when the bean matches the row
		// above.
		if (position > 0 && bean.isSameTopLable(datas.get(position - 1))) {
			holder.group.setVisibility(View.GONE);
		} else {
			holder.group.setVisibility(View.VISIBLE);
			holder.day.setText(bean.getTopLable());
			// A null day total leaves the header's total blank.
			holder.dayMoney.setText(bean.getDayMoney() == null ? "" : "合计 " + price(bean.getDayMoney()));
		}
		holder.title.setText(bean.getTitle());
		String time = bean.getTime();
		// Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are HH:mm; a shorter time is shown as it
		// is, and a null time shows blank.
		holder.time.setText(time != null && time.length() >= 16 ? time.substring(11, 16) : time);
		holder.money.setText(price(bean.getNumber()));
		return convertView;
	}

	/**
	 * Fen as yuan; nothing for a missing amount.
	 */
	private static String price(String fen) {
		// getPrice would throw on null, hence the guard.
		return fen == null ? "" : MyMoneyInfoActivity.getPrice(fen);
	}

	static class Holder {
		View group;
		TextView day, dayMoney, title, time, money;
	}
}
