/*
 * Bank picker: lists a fixed set of banks. Tapping a row returns that bank's name as the "name"
 * extra with RESULT_OK and closes the screen, so the caller must start it for a result. Leaving
 * another way sets no result here.
 */
package cn.com.bravono.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.bravono.taxi.adapter.YinHangAdapter;
import cn.com.bravono.taxi.bean.YinHangBean;
import cn.com.bravono.taxi.custom.HeadView;

import java.util.ArrayList;
import java.util.List;

import net.chexingwang.driver.R;

public class KaiHuHangActivity extends BaseActivity {
	
	private HeadView headView;
	private ListView listview;
	
	private YinHangAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_kaihuhang);
		initHead();
		init();
	}
	
	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("银行选择");
		headView.setRightIcon(0);
	}
	
	private void init() {
		listview = (ListView) findViewById(R.id.listview);
		adapter = new YinHangAdapter(this, getYinHang());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header views, so position indexes directly into the adapter's
				// bank list.
				YinHangBean bean = (YinHangBean) adapter.getItem(position);
				
				Intent intent = new Intent();
				// Only the name is returned; the caller never receives the bank's numeric id.
				intent.putExtra("name", bean.getName());
				setResult(RESULT_OK, intent);
				KaiHuHangActivity.this.finish();
			}
		});
	}
	
	
	/**
	 * Builds a new list of 15 banks on each call. The ids run 1 to 15 in display order, so row
	 * position plus one equals the id.
	 */
	private List<YinHangBean> getYinHang() {
		List<YinHangBean> usual = new ArrayList<YinHangBean>();
		
		usual.add(new YinHangBean(1, "中国工商银行"));
		usual.add(new YinHangBean(2, "中国农业银行"));
		usual.add(new YinHangBean(3, "中国银行"));
		usual.add(new YinHangBean(4, "中国建设银行"));
		usual.add(new YinHangBean(5, "中国交通银行"));
		usual.add(new YinHangBean(6, "中国招商银行"));
		usual.add(new YinHangBean(7, "中信银行"));
		usual.add(new YinHangBean(8, "上海浦发银行"));
		usual.add(new YinHangBean(9, "民生银行"));
		usual.add(new YinHangBean(10, "兴业银行"));
		usual.add(new YinHangBean(11, "中国平安银行"));
		usual.add(new YinHangBean(12, "晋城银行"));
		usual.add(new YinHangBean(13, "邮政储蓄银行"));
		usual.add(new YinHangBean(14, "泽州农商银行"));
		usual.add(new YinHangBean(15, "晋城农商银行"));
		return usual;
	}
}
