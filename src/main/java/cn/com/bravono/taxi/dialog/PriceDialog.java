/*
 * Shows a fare breakdown built from a PriceBean whose five amounts are in fen. The driver adds
 * four yuan amounts (tingche, qita, guolu, gaosu). price_all holds the bean's sum plus those
 * entries, and every edit recomputes it. Confirm and cancel go to a DialogCallBack and then
 * dismiss the dialog. getPriceBean turns the four entries and the displayed total back into fen
 * inside a GetPriceBean.
 */
package cn.com.bravono.taxi.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.bravono.taxi.bean.GetPriceBean;
import cn.com.bravono.taxi.bean.PriceBean;

import com.xc.lib.utils.Tools;

import net.chexingwang.driver.R;

public class PriceDialog extends Dialog {
	private PriceBean bean;
	private TextView left, right;
	private TextView all;
	private TextView licheng, disu, yuantu, yejian, qibu;
	private EditText tingche, qita, guolu, gaosu;

	/**
	 * The bean must be non-null, because initview reads it right away to fill the fixed fields.
	 */
	public PriceDialog(Context context, int theme, PriceBean bean, final DialogCallBack callBack) {
		super(context, theme);
		this.bean = bean;
		initview(callBack);
	}

	private void initview(final DialogCallBack callBack) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.price_dialog, null);
		this.left = (TextView) view.findViewById(R.id.left);
		this.right = (TextView) view.findViewById(R.id.right);
		this.all = (TextView) view.findViewById(R.id.price_all);
		this.licheng = (TextView) view.findViewById(R.id.licheng);
		this.disu = (TextView) view.findViewById(R.id.disu);
		this.yuantu = (TextView) view.findViewById(R.id.yuantu);
		this.yejian = (TextView) view.findViewById(R.id.yejian);
		this.qibu = (TextView) view.findViewById(R.id.qibu);
		this.tingche = (EditText) view.findViewById(R.id.tingche);
		this.qita = (EditText) view.findViewById(R.id.qita);
		this.guolu = (EditText) view.findViewById(R.id.guolu);
		this.gaosu = (EditText) view.findViewById(R.id.gaosu);
		// Half the measured height of left is passed as r for both button backgrounds. This is why
		// they are set in the size callback rather than directly.
		Tools.getViewSize(left, new Tools.ViewSizeListener() {
			@Override
			@SuppressLint("NewApi")
			@TargetApi(16)
			public void onSize(int w, int h) {
				PriceDialog.this.left.setBackground(getBlueBg(h / 2));
				PriceDialog.this.right.setBackground(getGrayBg(h / 2));
			}
		});
		right.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.cancall();
				PriceDialog.this.dismiss();
			}
		});
		left.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.callback();
				PriceDialog.this.dismiss();
			}
		});
		// Fen become yuan through division by 100.0, so a value of 1250 is shown as "12.50".
		qibu.setText(String.format("%.2f", (bean.getQbj()/100.0)));
		licheng.setText(String.format("%.2f", (bean.getLcf()/100.0)));
		disu.setText(String.format("%.2f", (bean.getDsf()/100.0)));
		yuantu.setText(String.format("%.2f", (bean.getYtf()/100.0)));
		yejian.setText(String.format("%.2f", (bean.getYjf()/100.0)));
		// The fixed part of the fare is kept in fen as a final int, so the watcher can add the
		// typed amounts to it on every edit.
		final int allprice=bean.getDsf()+bean.getLcf()+bean.getQbj()+bean.getYjf()+bean.getYtf();
		all.setText(String.format("%.2f", (allprice)/100.0));
		licheng.setText(String.format("%.2f", (bean.getLcf()/100.0)));
		// This watcher only ever enables left. Clearing every entry afterwards leaves it enabled.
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
				double tingche=PriceDialog.this.getNumber(PriceDialog.this.tingche);
				if(tingche>=0.01||PriceDialog.this.getNumber(PriceDialog.this.qita)>=0.01
						||PriceDialog.this.getNumber(PriceDialog.this.guolu)>=0.01||PriceDialog.this.getNumber(PriceDialog.this.gaosu)>=0.01){
					PriceDialog.this.left.setEnabled(true);
				}
				PriceDialog.this.setAllMoney(allprice);
			}
		};
		tingche.addTextChangedListener(tw);
		qita.addTextChangedListener(tw);
		guolu.addTextChangedListener(tw);
		gaosu.addTextChangedListener(tw);
		setContentView(view);
	}
	/**
	 * Adds the entries in yuan to the fixed sum. For example, allprice 2500 with tingche "5" and
	 * gaosu "10" shows "40.00". The text has no unit suffix, which is what lets getPriceBean parse
	 * it back.
	 */
	private void setAllMoney(int allprice) {
		double tiches=getNumber(tingche);
		double qitas=getNumber(qita);
		double gaosus=getNumber(gaosu);
		double lqs=getNumber(guolu);
		double alls=allprice/100.0+tiches+qitas+gaosus+lqs;
		all.setText(String.format("%.2f", (alls)));
	}
	/**
	 * Any text that cannot be parsed counts as 0, so the total stays shown while an entry is half
	 * typed.
	 */
	private double getNumber(EditText et){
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
	 * callback is fired by left and cancall by right, and each is followed by dismiss.
	 */
	public interface DialogCallBack {
		public void callback();
		public void cancall();
	}

	public GetPriceBean getPriceBean() {
		GetPriceBean bean = new GetPriceBean();
		// Each yuan field is multiplied by 100 and rounded to whole fen. Unlike getNumber, text
		// that change() cannot make numeric throws NumberFormatException.
		bean.setTcf((int)Math.round(Double.parseDouble(change(tingche.getText().toString()))*100));
		bean.setGlf((int)Math.round(Double.parseDouble(change(guolu.getText().toString()))*100));
		bean.setQtf((int)Math.round(Double.parseDouble(change(qita.getText().toString()))*100));
		bean.setGsf((int)Math.round(Double.parseDouble(change(gaosu.getText().toString()))*100));
		// The total is read back from the displayed text rather than recomputed. "40.00" becomes
		// 4000. With no edits, it is the bean's own sum.
		bean.setZfy((int)Math.round(Double.parseDouble(change(all.getText().toString()))*100));
		return bean;
	}

	/**
	 * Turns "" into "0" and a leading "." into "0.", because Double.parseDouble rejects both
	 * forms.
	 */
	private String change(String string) {
		if(string.equals("")){
			string="0";
		}else if(string.startsWith(".")){
			string="0"+string;
		}
		return string;
	}
	
}
