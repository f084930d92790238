/*
 * Holds a fixed array of NUMBER_CHUZU photo paths and shows the first count of them. setTag
 * changes only count, so slots past it keep their paths but are hidden. Callers fill slots with
 * addItem or setDatas, check completeness with checkPic and take the paths from getImgs.
 */
package cn.com.bravono.taxi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bravono.taxi.CompleteUserInfoActivity;
import cn.com.bravono.taxi.app.TaxiApp;

import com.xc.lib.imageloader.ImageLoader;

import java.util.Arrays;
import java.util.List;

import net.chexingwang.driver.R;

/**
 * The certificate photo slots of CompleteUserInfoActivity, labelled by its PIC_TAGS and in that
 * order: five for a taxi (tag 1), the first four for 专车 (tag 2). A slot holds a local path or
 * the URL of an earlier upload, or nothing yet.
 */
public class CompleteUserInfoImgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] tags;
	/**
	 * Always NUMBER_CHUZU long, whatever count is shown.
	 */
	private String[] imgs = new String[CompleteUserInfoActivity.NUMBER_CHUZU];
	private int count = CompleteUserInfoActivity.NUMBER_CHUZU;
	private ImageLoader loader;

	public CompleteUserInfoImgAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The context must be a CompleteUserInfoActivity, or this cast throws.
		tags = ((CompleteUserInfoActivity) context).PIC_TAGS;
		loader = new ImageLoader(TaxiApp.getMSdcarDownloadDir() + "cache");
	}

	/**
	 * Fills the slots in order from the stored list; the rest are emptied.
	 */
	public void setDatas(List<String> datas) {
		clear();
		// Entries past the end of the array are dropped.
		for (int i = 0; i < imgs.length && i < datas.size(); i++) {
			imgs[i] = datas.get(i);
		}
	}

	/**
	 * 1 taxi, 2 专车.
	 */
	public void setTag(int tag) {
		// Any tag other than 2 counts as a taxi.
		count = (tag == 2) ? CompleteUserInfoActivity.NUMBER_ZHUANCHE : CompleteUserInfoActivity.NUMBER_CHUZU;
	}

	/**
	 * The number of slots holding a photo.
	 */
	public int getRealCount() {
		int n = 0;
		// Counts the whole array, so hidden slots past count are included.
		for (String img : imgs) {
			if (!TextUtils.isEmpty(img))
				n++;
		}
		return n;
	}

	/**
	 * Empties the last slot that holds a photo.
	 */
	public void removeLast() {
		// Does nothing when every slot is empty.
		for (int i = imgs.length - 1; i >= 0; i--) {
			if (!TextUtils.isEmpty(imgs[i])) {
				imgs[i] = null;
				return;
			}
		}
	}

	public void clear() {
		Arrays.fill(imgs, null);
	}

	/**
	 * The label of the first shown slot without a photo, or "" when all have one.
	 */
	public String checkPic() {
		// Only shown slots are checked, so a hidden empty slot never blocks.
		for (int i = 0; i < count; i++) {
			if (TextUtils.isEmpty(imgs[i]))
				return tags[i];
		}
		return "";
	}

	public void addItem(int position, String path) {
		imgs[position] = path;
	}

	/**
	 * The photos of the shown slots, in PIC_TAGS order.
	 */
	public String[] getImgs() {
		// A copy, so changing it leaves the slots alone; empty slots stay in place as null or
		// empty strings.
		return Arrays.copyOf(imgs, count);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.userinfo_img_item, parent, false);
		}
		ImageView pic = (ImageView) convertView.findViewById(R.id.img_pic);
		View add = convertView.findViewById(R.id.img_add);
		((TextView) convertView.findViewById(R.id.img_label)).setText(tags[position]);
		String img = imgs[position];
		if (TextUtils.isEmpty(img)) {
			// Cleared so that a recycled row does not keep an earlier photo.
			pic.setImageDrawable(null);
			add.setVisibility(View.VISIBLE);
		} else {
			add.setVisibility(View.GONE);
			loader.displayImage(img, pic, 0);
		}
		return convertView;
	}
}
