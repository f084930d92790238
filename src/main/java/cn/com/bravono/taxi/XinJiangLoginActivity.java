/*
 * Login screen that checks a driver service permit number. checkUser rejects empty input with a
 * toast and a shake animation. Otherwise it fetches taxi info for the number through TaxiData
 * while showing a progress dialog. When no taxi is found, the activity returns RESULT_CODE_NO_USER
 * with the number as the "mobile" extra. When a taxi is found, saveUser stores the driver's
 * details in the session and in the app's id fields and returns RESULT_CODE_OK. The submit button
 * stays disabled while a check is running.
 */
package cn.com.bravono.taxi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.TaxiBean;
import cn.com.bravono.taxi.common.ETException;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.custom.ETEditText;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.datas.TaxiData;
import cn.com.bravono.taxi.datas.UtilData;
import cn.com.bravono.taxi.util.ToastUtil;

import net.chexingwang.driver.R;

public class XinJiangLoginActivity extends BaseActivity{
	private XinJiangLoginActivity self = this;
	private SessionAdapter session;
	private Button submitButton;
	private ETEditText permitEditText;
	TaxiData taxiData;
	UtilData utilData;
	private TaxiBean getUser;
	private HeadView headView;
	/**
	 * Result codes read by the activity that started this one: 1 means no taxi was found for the
	 * number, and 2 means the login was saved.
	 */
	static final int RESULT_CODE_NO_USER = 1;
	static final int RESULT_CODE_OK = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new SessionAdapter(self);
		utilData = new UtilData();
		taxiData = new TaxiData();
		setContentView(R.layout.xinjiang_login);
		initHead();
		permitEditText = (ETEditText) findViewById(R.id.login_permit);
		submitButton = (Button) findViewById(R.id.login_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUser();
			}
		});
	}
	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle(getString(R.string.login));
	}

	protected void checkUser() {
		final String permit = permitEditText.getText().toString();
		// Disabled here and enabled again either on a validation error or in the request's
		// complete callback, which blocks a second submit.
		submitButton.setEnabled(false);

		View errorView = null;
		String errorMsg = null;
		if (TextUtils.isEmpty(permit)) {
			errorView = permitEditText;
			errorMsg = "请输入正确的服务证号";
		}

		// errorView is set only for an empty permit; in that case the field shakes and its text is
		// selected.
		if (errorView != null) {
			submitButton.setEnabled(true);
			ToastUtil.show(self, errorMsg);
			errorView.requestFocus();
			errorView.startAnimation(
					AnimationUtils.loadAnimation(self, R.anim.shake));
			if (errorView instanceof EditText) {
				((EditText) errorView).selectAll();
			}
		} else {
			final ProgressDialog progressDialog = new ProgressDialog(self);			
			progressDialog.setTitle("请稍后");
			progressDialog.setMessage("检查用户中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			// The permit text is parsed as a Long, so the field is expected to hold digits only.
			taxiData.getTaxiInfo(Long.valueOf(permit), new LoadCallback<TaxiBean>() {
				@Override
				public void handle(TaxiBean param) {
					// A null bean means no taxi matches the number, so the caller is sent to
					// registration with the number as the "mobile" extra.
					if (param == null) {
						ToastUtil.show(self, R.string.error_regist);
						Intent intent = new Intent(self, XinJiangRegisterActivity.class);
						intent.putExtra("mobile", permit);
						setResult(RESULT_CODE_NO_USER, intent);
						finish();
					} else {
						getUser =param;
						saveUser();
					}
				}

				@Override
				public void error(Throwable e, int errorcode) {
					super.error(e, errorcode);
					// ETException messages are shown as they are; any other failure gets a generic
					// network message.
					if (e instanceof ETException) {
						ToastUtil.show(self, e.getMessage());
					} else {
						ToastUtil.show(self,
								"检查用户失败，可能是网络问题,请稍后重新获取验证码");
					}
				}

				@Override
				public void onStart() {
					progressDialog.show();
				}

				// Runs after the request, so the button is enabled again and the dialog closes
				// whatever the outcome.
				@Override
				public void complete() {
					submitButton.setEnabled(true);
					progressDialog.cancel();
				}
			});
		}
	}

	/**
	 * Needs getUser to be set first; it writes the taxi fields to the session and sets the id both
	 * on TaxiApp and on TaxiState.Driver before returning RESULT_CODE_OK.
	 */
	public void saveUser() {
		session.set("_TAXI_ID", String.valueOf(getUser.getDrivingPermit()));
		session.set("_TAXI_PHONE", getUser.getPhone());
		session.set("_TAXI_COMPANY", getUser.getTaxiCompany());
		session.set("_TAXI_NAME", getUser.getDriverName());
		session.set("_TAXI_NUMBER", getUser.getTaxiNumber());
		
		// The driving permit is stored twice, once as "_TAXI_ID" above and once here.
		session.set("_TAXI_DRIVINGPERMIT", getUser.getDrivingPermit());
		session.set("_CITY_ID", getUser.getCityId());
		session.set("_CITY_NAME", getUser.getCityName());
		TaxiApp.getInstance().setId(getUser.getId());
		TaxiState.Driver.id=getUser.getId();
		setResult(RESULT_CODE_OK);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		if (session != null) {
			session.close();
			session = null;
		}
		super.onDestroy();
	}

	/**
	 * Opens ConfigActivity; the login flow here does not call it.
	 */
	protected void showIpConfirm() {
		self.startActivity(new Intent(self, ConfigActivity.class));
		return;
	}
}
