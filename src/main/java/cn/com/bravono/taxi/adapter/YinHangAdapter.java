/*
 * Shows the very list it was given, not a copy, so changes to that list appear after
 * notifyDataSetChanged.
 */
package cn.com.bravono.taxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.bravono.taxi.bean.YinHangBean;

import java.util.List;

/**
 * The banks of KaiHuHangActivity, one name a row; getItem gives the YinHangBean.
 */
public class YinHangAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<YinHangBean> datas;

	public YinHangAdapter(Context context, List<YinHangBean> datas) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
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
		// Ids are row positions; the bean itself comes from getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform's simple_list_item_1 row is itself a TextView, which is why the row is
			// cast directly.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(datas.get(position).getName());
		return convertView;
	}
}
