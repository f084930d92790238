/*
 * Collects extra charges for a trip as yuan text and hands the driver's choice to a chucallback.
 * The three-argument constructor builds the view. The Context-only one sets no content view and
 * assigns none of the view fields. While the driver types, the xingchef and other amounts are
 * summed into heji and decide whether the confirm button (left) is enabled. After confirming,
 * callers read each amount in fen through getxingchef, getotherprice and getprice, and each
 * reading is passed through change before parsing.
 */
package cn.com.bravono.taxi.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.lib.utils.Tools;

import net.chexingwang.driver.R;

public class PriceChuDialog extends Dialog{
	private TextView left,right;
	private EditText xingchef,tingche,other;
	private TextView heji;
	public PriceChuDialog(Context context, int theme,chucallback callback) {
		super(context, theme);
		initview(callback);
	}

	public PriceChuDialog(Context context) {
		super(context);
	}

	/**
	 * Inflates price__chu_dialog, looks up the views, attaches listeners and only then sets the
	 * content view.
	 */
	private void initview(final chucallback callback) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.price__chu_dialog, null);
		this.left = (TextView) view.findViewById(R.id.left);
		this.right = (TextView) view.findViewById(R.id.right);
		this.tingche=(EditText) view.findViewById(R.id.tingche);
		this.xingchef = (EditText) view.findViewById(R.id.xingchef);
		this.other=(EditText) view.findViewById(R.id.other);
		this.heji=(TextView) view.findViewById(R.id.heji);
		// left starts disabled and is enabled while xingchef or other is at least 0.01. tingche is
		// not watched, so it affects neither the button nor heji.
		left.setEnabled(false);
		// One watcher is shared by xingchef and other. After each edit it recomputes the enable
		// state of left and the total.
		TextWatcher tw=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				double xingcheprice=getNumber(xingchef);
				if(xingcheprice>=0.01||PriceChuDialog.this.getNumber(PriceChuDialog.this.other)>=0.01
						){
					PriceChuDialog.this.left.setEnabled(true);
				}else{
					PriceChuDialog.this.left.setEnabled(false);
				}
				PriceChuDialog.this.setAllMoney();
			}
		};
		xingchef.addTextChangedListener(tw);
		other.addTextChangedListener(tw);
		// Backgrounds are built only once left has a measured size, because h / 2 is passed as r.
		// For h = 80, both buttons get r = 40.
		Tools.getViewSize(left, new Tools.ViewSizeListener() {
			@Override
			@SuppressLint("NewApi")
			public void onSize(int w, int h) {
				PriceChuDialog.this.left.setBackground(getBlueBg(h / 2));
				PriceChuDialog.this.right.setBackground(getGrayBg(h / 2));
			}
		});
		// The callback runs before dismiss, so a listener can still read the fields.
		right.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.canlcallback();
				PriceChuDialog.this.dismiss();
			}
		});
		// Confirm calls callback first, so the callback can read the values through getxingchef,
		// getotherprice or getprice before the dialog closes.
		left.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.callback();
				PriceChuDialog.this.dismiss();
			}
		});
		setContentView(view);
	}
	/**
	 * The total covers only xingchef and other, formatted to two decimals with a 元 suffix. For
	 * example, "12.5" and "3" give "15.50元".
	 */
	private void setAllMoney() {
		double xingc=getNumber(xingchef);
		double qitas=getNumber(other);
		double alls=xingc+qitas;
		Log.i("PriceChuDialog", "alls------》"+String.format("%.2f", alls)+"元");
		heji.setText(String.format("%.2f", alls)+"元");
	}
	/**
	 * Any text that cannot be parsed yields 0 instead of an exception. For example, "-" stays "-"
	 * after change, parsing throws, and the result is 0.
	 */
	private double getNumber(EditText et) {
		double d=0;
		try{
			d=Double.parseDouble(change(et.getText().toString()));
		}catch(Exception e){
			
		}
		return d;
	}
	private Drawable getBlueBg(int r) {
		return BitmapRadiusUtil.getDrawable(BitmapRadiusUtil.createBg(1, r, 0, Color.parseColor("#0071CF"), null),
				BitmapRadiusUtil.createBg(1, r, 0, Color.parseColor("#0071CF"), null));
	}

	private Drawable getGrayBg(int r) {
		return BitmapRadiusUtil.getDrawable(BitmapRadiusUtil.createBg(1, r, 0, Color.parseColor("#D5D2CD"), null),
				BitmapRadiusUtil.createBg(1, r, 0, Color.parseColor("#696969"), null));
	}
	/**
	 * Yuan text × 100, rounded to whole fen: "12.5" → 1250. Unlike getNumber, text that change()
	 * cannot make numeric throws NumberFormatException.
	 */
	public int getprice() {//*100后为分
		
		double price=Double.parseDouble(change(tingche.getText().toString()))*100;
		return (int) Math.round(price);
	}
	/**
	 * Converts the same way as getprice: "3.456" becomes 345.6 and rounds to 346 fen.
	 */
	public int getxingchef(){
		return (int)Math.round(Double.parseDouble(change(xingchef.getText().toString()))*100);
	}
	public int getotherprice(){
		return (int)Math.round(Double.parseDouble(change(other.getText().toString()))*100);
	}
	/**
	 * Normalizes the two inputs Double.parseDouble rejects that a half-typed amount often has: ""
	 * becomes "0" and ".5" becomes "0.5". Any other text is returned unchanged.
	 */
	private String change(String string) {
		if(string.equals("")){
			string="0";
		}else if(string.startsWith(".")){
			string="0"+string;
		}
		return string;
	}
	/**
	 * callback is fired by left and canlcallback by right, and each is followed by dismiss.
	 */
	public  interface chucallback{
		public void callback();
		public void canlcallback();
	}
}
