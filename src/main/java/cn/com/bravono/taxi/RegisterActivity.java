/*
 * Validates the typed mobile number against Util.REGEX_MOBILE, then sends a regTaxi request keyed
 * by that number. The callback disables the button and shows a non-cancelable progress dialog in
 * onStart, and undoes both in onComplete, so the button cannot be pressed again while a reply is
 * pending.
 */
package cn.com.bravono.taxi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import cn.com.bravono.taxi.common.ETException;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.util.SysDeug;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.Util;
import cn.com.bravono.taxi.util.XTCPUtil;

import net.chexingwang.driver.R;

import org.json.JSONObject;

/**
 * Registers a driver by mobile number (extra "mobile" prefills it). The server answers error 0
 * with the driver; the screen then returns RESULT_OK and the caller asks the driver to log in.
 */
public class RegisterActivity extends BaseActivity {
	private HeadView headView;
	private EditText mobileEditText;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("注册");
		headView.setRightIcon(0);
		mobileEditText = (EditText) findViewById(R.id.register_mobile);
		String mobile = getIntent().getStringExtra("mobile");
		// Only a non-empty extra replaces the field's layout text.
		if (!TextUtils.isEmpty(mobile)) {
			mobileEditText.setText(mobile);
		}
		submitButton = (Button) findViewById(R.id.register_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		String phone = mobileEditText.getText().toString();
		// A bad number shakes and focuses the field instead of sending anything.
		if (!phone.matches(Util.REGEX_MOBILE)) {
			ToastUtil.show(this, "请输入正确的手机号码");
			mobileEditText.requestFocus();
			mobileEditText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			return;
		}
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("注册中...");
		// Not cancelable, so the dialog closes only through onComplete.
		progressDialog.setCancelable(false);
		try {
			JSONObject param = new JSONObject();
			param.put("action", "userAction");
			param.put("method", "regTaxi");
			param.put("id", phone);
			// The phone is parsed to a long for send's first argument, and only after the regex
			// check has passed.
			XTCPUtil.send(Long.parseLong(phone), param, new XTCPUtil.XNetCallback() {

				@Override
				public void onSuc(String result) {
					SysDeug.logD("regTaxi : " + result);
					try {
						JSONObject jo = new JSONObject(result);
						// Error 0 hands RESULT_OK back and closes the screen; the caller decides
						// what follows.
						if (jo.getInt("error") == 0) {
							setResult(RESULT_OK);
							finish();
						} else {
							// optString falls back to 注册失败 when the reply carries no errormsg.
							ToastUtil.show(RegisterActivity.this, jo.optString("errormsg", "注册失败"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(RegisterActivity.this, "注册失败");
					}
				}

				@Override
				public void onStart() {
					submitButton.setEnabled(false);
					progressDialog.show();
				}

				@Override
				public void onComplete() {
					submitButton.setEnabled(true);
					progressDialog.cancel();
				}

				@Override
				public void error(Throwable e, int errorcode) {
					// An ETException shows its own message; any other failure gets the generic
					// network message.
					if (e instanceof ETException) {
						ToastUtil.show(RegisterActivity.this, e.getMessage());
					} else {
						ToastUtil.show(RegisterActivity.this, "网络连接失败,请稍后重试");
					}
				}
			});
		} catch (Exception e) {
			// Failures while building or sending the request are only logged.
			e.printStackTrace();
		}
	}
}
