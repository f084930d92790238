/*
 * Shows a single-choice list dialog. setDatas fills the ListView with a copy of the entries and
 * checks one, and show(flag) opens the dialog under a tag that every callback repeats. The field
 * selected follows the last tap and is what 确定 reports, so setDatas must run before show. Both
 * buttons close the dialog through onClick and are told apart by id.
 */
package cn.com.bravono.taxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bravono.taxi.common.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.chexingwang.driver.R;

/**
 * Picks one entry of a list. show(flag) tags the round so that one listener serves several
 * lists: a tap on an entry checks it and calls onSelect, 确定 closes the dialog and calls onSure
 * with the checked entry, 取消 closes it.
 */
public class ListSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView title;
	private ListView listView;
	private List<String> items = new ArrayList<String>();
	private int selected;
	private int flag;
	private SelectListener listener;

	public static ListSelectDialog newInstance(Context context) {
		return new ListSelectDialog(context);
	}

	private ListSelectDialog(Context context) {
		super(context, Window.THEME);
		// The theme and window setup run before setContentView; 0.85f is passed as it stands to
		// Window.plain.
		Window.plain(this, 0.85f);
		setContentView(R.layout.list_select_dialog);
		title = (TextView) findViewById(R.id.list_select_title);
		listView = (ListView) findViewById(R.id.list_select_list);
		listView.setOnItemClickListener(this);
		findViewById(R.id.list_select_cancel).setOnClickListener(this);
		findViewById(R.id.list_select_sure).setOnClickListener(this);
	}

	public void setSelectListener(SelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setDatas(String[] datas, int selected) {
		setDatas(Arrays.asList(datas), selected);
	}

	/**
	 * selected outside the list checks the first entry.
	 */
	public void setDatas(List<String> datas, int selected) {
		// The copy keeps later changes to the caller's list away from the adapter, and it also
		// replaces the fixed-size list that Arrays.asList returns.
		items = new ArrayList<String>(datas);
		// Example: selected 5 with 3 entries, or -1, becomes 0; an empty list also gives 0, but
		// then nothing is checked.
		this.selected = (selected >= 0 && selected < items.size()) ? selected : 0;
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_single_choice, items));
		if (!items.isEmpty()) {
			// setItemChecked marks the radio button, and setSelection scrolls that entry into
			// view.
			listView.setItemChecked(this.selected, true);
			listView.setSelection(this.selected);
		}
	}

	public void show(int flag) {
		this.flag = flag;
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap only moves selected and reports the position; the entry's text goes out only
		// through onSure.
		selected = position;
		if (listener != null) {
			listener.onSelect(flag, position);
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons dismiss first, so onSure is called after the dialog has closed.
		dismiss();
		// The isEmpty check keeps items.get(selected) from throwing after setDatas was given no
		// entries.
		if (v.getId() == R.id.list_select_sure && listener != null && !items.isEmpty()) {
			listener.onSure(flag, selected, items.get(selected));
		}
	}

	public interface SelectListener {
		/**
		 * tag is the position of the entry in the list.
		 */
		void onSelect(int flag, int tag);

		void onSure(int flag, int tag, String value);
	}
}
