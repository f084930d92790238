/*
 * Shows a fixed three-line notice about automatic payout to a bank card, with one button. The
 * layout is set in the constructor before initview, because initview's findViewById calls need it.
 * Pressing left opens BangDingYHKActivity through the context given to the constructor and
 * dismisses the dialog.
 */
package cn.com.bravono.taxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.com.bravono.taxi.BangDingYHKActivity;

import com.xc.lib.utils.Tools;

import net.chexingwang.driver.R;

public class QianBaoDialog extends Dialog {
	/**
	 * Kept only to start the bank-card activity from the click handler.
	 */
	private Context context;
	private TextView left,right,tv_name;
	
	public QianBaoDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		setContentView(R.layout.qianbaodialog);
		initview();
	}

	private void initview() {
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_name.setText("1   出租车为平台自动打款 \n2  乘客支付车费6小时内，车费自动汇款入您指定的银行卡内 \n3   自动打卡，请先绑定银行卡");

		left=(TextView)findViewById(R.id.left);
		// The yellow background is passed half of left's measured height as r, so it waits for the
		// size callback.
		Tools.getViewSize(left, new Tools.ViewSizeListener() {

			@Override
			public void onSize(int width, int height) {
				left.setBackground(getYellowBg(height/2));
			}
		});
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the activity before dismissing, using the context the dialog was created
				// with.
				Intent intent=new Intent(context,BangDingYHKActivity.class);
				context.startActivity(intent);
				QianBaoDialog.this.dismiss();
			}
		});
		
	}
	private Drawable getYellowBg(int r) {
		return BitmapRadiusUtil.getDrawable(BitmapRadiusUtil.createBg(1, r, 0, Color.parseColor("#FFB628"), null),
				BitmapRadiusUtil.createBg(1, r, 0, Color.parseColor("#FF8C00"), null));
	}

	private Drawable getGrayBg(int r) {
		return BitmapRadiusUtil.getDrawable(BitmapRadiusUtil.createBg(1, r, 0, Color.parseColor("#D5D2CD"), null),
				BitmapRadiusUtil.createBg(1, r, 0, Color.parseColor("#696969"), null));
	}
}
