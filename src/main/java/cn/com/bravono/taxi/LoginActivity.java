/*
 * Runs driver login by SMS code. The send button checks the mobile number and asks utilData to
 * send a code. It then calls checkUser, which asks the server through XTCPUtil for the driver
 * record and starts a resend countdown. The submit button runs checkCode, which passes the number
 * and code to taxiData.login and keeps a non-null TaxiBean in getUser and the accepted code in
 * code. saveUser then needs a valid number, the terms box ticked and an entered code equal to
 * code. Only then does it copy getUser into the session and TaxiState and move on to profile
 * completion or the main service.
 */
package cn.com.bravono.taxi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.TaxiBean;
import cn.com.bravono.taxi.common.ETException;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.datas.TaxiData;
import cn.com.bravono.taxi.datas.UtilData;
import cn.com.bravono.taxi.service.MainService;
import cn.com.bravono.taxi.util.BehaviorUtil;
import cn.com.bravono.taxi.util.SysDeug;
import cn.com.bravono.taxi.util.TGson;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.Util;
import cn.com.bravono.taxi.util.XTCPUtil;

import net.chexingwang.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	
    /**
     * Request code for RegisterActivity; onActivityResult matches on it to show the registration
     * toast.
     */
    public static final int REQUEST_CODE_REGISTER = 201;

	static final int RQUEST_CODE_LOGIN = 2;
	
	static final int RESULT_CODE_NO_USER = 1;
		
	/**
	 * Alias of this, used as the Context inside the anonymous listeners and callbacks below.
	 */
	private LoginActivity self = this;
	
	private EditText mobileEditText;
	
	private Button submitButton;
	
	private Button sendSmsButton;
	
	private EditText codeEditText;
	
	private CheckBox tiankuan_cb;
	
	/** The check code that the server has accepted for getUser. */
	private String code = "";
	
	private HeadView headView;
	
	private SessionAdapter session;
	
	/**
	 * Holds the running countdown so that onDestroy can cancel it.
	 */
	AsyncTask smsTimer;
	
	/**
	 * Driver record shared by the callbacks. checkUser's onSuc overwrites it, even with null when
	 * parsing fails, and checkCode sets it only on a non-null result. saveUser refuses to log in
	 * while it is null.
	 */
	private TaxiBean getUser;
	
	TaxiData taxiData;
	
	UtilData utilData;
	
	/**
	 * Shown by saveUser when getUser is null; checkUser replaces this default with the server's
	 * "errormsg" field.
	 */
	private String errormsg = "数据错误";
	    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Opened here and closed and nulled in onDestroy; saveUser writes all login data through
		// it.
		session = new SessionAdapter(self);
		utilData = new UtilData();
		taxiData = new TaxiData();
		// The orientation is fixed before setContentView, so the layout is inflated for the chosen
		// orientation.
		if(TaxiApp.oritationPort){
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}		
		setContentView(R.layout.login);
		
		initHead();
		
		sendSmsButton = (Button) findViewById(R.id.login_sendmsg);		
		// This listener reads mobileEditText, which is assigned only below; that works because it
		// is read at click time, not here.
		sendSmsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				
				//记录用户行为
				BehaviorUtil.putAction(16001);
				
				String mobile = mobileEditText.getText().toString();
				
				if (!mobile.matches(Util.REGEX_MOBILE)) {
					
					ToastUtil.show(LoginActivity.this,"请输入正确的手机号码");
					
				} else {
					// Clearing the accepted code means a code verified earlier cannot pass
					// saveUser's comparison until checkCode accepts a new one.
					code = "";
					
					//发送: 验证码由服务器生成
					utilData.sendMms(mobile, new LoadCallback<Boolean>() {
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void handle(Boolean t) {
						}
					});
					
					ToastUtil.show(self,"正在获取验证码，请注意查收短信");
					
					// checkUser checks the number again and queries the server; the resend
					// countdown starts only when that query succeeds.
					checkUser();
				}
			}
		});				
		
		mobileEditText = (EditText) findViewById(R.id.login_mobile);
		
		mobileEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				// Any edit re-enables sending. The countdown loop stops as soon as it sees the
				// button enabled, and onPostExecute then relabels the button for a resend.
				sendSmsButton.setEnabled(true);
				
			} 
			
		});
		
		// getLine1Number may return null or carry a prefix. The value is cut at its first '1' so a
		// prefix such as "+86" is dropped, and the field is prefilled only if the rest matches
		// REGEX_MOBILE.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
        String mobile = tm.getLine1Number(); 
        if (mobile != null) {
        	int index = mobile.indexOf("1");
            if (index >= 0) {
            	mobile = mobile.substring(index);
                if (mobile.matches(Util.REGEX_MOBILE)) {
                	mobileEditText.setText(mobile);
                }
            }
        }
        
		codeEditText = (EditText) findViewById(R.id.login_code);
		
		// Any editor action from the code field submits, and returning true consumes the key
		// event.
		codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				submitButton.performClick();
				return true;
			}
		});
		
		submitButton = (Button) findViewById(R.id.login_submit);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//记录用户行为
				BehaviorUtil.putAction(16002);
				checkCode();
			}
		});
		
		tiankuan_cb = (CheckBox)findViewById(R.id.tiaokuan);
		
		// Tapping the terms label opens a page bundled in the app assets in WebActivity.
		findViewById(R.id.tiaokuan_lable).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, WebActivity.class);
				intent.putExtra("url", "file:///android_asset/web/tiaokuan_shanxi.html");
				intent.putExtra("title", "车兴出行服务条款");
				startActivity(intent);
				
			}
		});
		
	}
		
	/**
	 * Disables the send button first; that disabled state is what keeps the countdown loop
	 * running.
	 */
	private void startMsgTime() {
		sendSmsButton.setEnabled(false);
		
		smsTimer = new AsyncTask<Object, Integer, Object>() {
			
			protected void onProgressUpdate(Integer... values) {
				// When the button was re-enabled mid-countdown, the progress tick restores the
				// plain label instead of showing seconds.
				if (sendSmsButton.isEnabled()) {
					sendSmsButton.setText("获取验证码");
				} else {
					sendSmsButton.setText("重发 (" + values[0] + "s)");
				}
			}
			
			@Override
			protected void onPostExecute(Object result) {
				sendSmsButton.setEnabled(true);
				sendSmsButton.setText("重新获取");
			}
			
			protected Object doInBackground(Object... params) {
				
				try {
					// Counts from 90 down to 0, about one tick per second, so roughly 91 seconds
					// in all. It stops early when the button is re-enabled or the task is
					// cancelled.
					for (int i=90; i >= 0 && !sendSmsButton.isEnabled() && !isCancelled(); i--) {
						publishProgress(i);
						SystemClock.sleep(1000);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return null;
			}
			
		};
		
		smsTimer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle(getString(R.string.login));
	}
	
	/**
	 * The submit button stays disabled while the user check runs; it is re-enabled on a validation
	 * failure or in onComplete.
	 */
	protected void checkUser() {
		
		String phone  = mobileEditText.getText().toString();
		
		View errorView = null;
		String errorMsg = null;
		
		submitButton.setEnabled(false);
		
		if (!phone.matches(Util.REGEX_MOBILE)) {
			errorView = mobileEditText;
			errorMsg = "请输入正确的手机号码";
		}
		
		// Validation failure gives the toast, focus, shake animation and selected text, so the
		// user can retype straight away.
		if (errorView != null) {
			submitButton.setEnabled(true);
			ToastUtil.show(self,errorMsg);
			errorView.requestFocus();
			errorView.startAnimation(AnimationUtils.loadAnimation(self, R.anim.shake));
			if (errorView instanceof EditText) ((EditText)errorView).selectAll();
			return;
		}
		
		final ProgressDialog progressDialog = new ProgressDialog(self);
		progressDialog.setTitle("请稍后");
		progressDialog.setMessage("检查用户中...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		
		try {
			final JSONObject param = new JSONObject();
				param.put("action", "userAction");
				param.put("method", "regTaxi");
				param.put("id", phone);
					// The phone number is sent both as a parsed long and as "id" inside the JSON
					// request.
					XTCPUtil.send(Long.parseLong(phone), param, new XTCPUtil.XNetCallback() {
						
						public void onSuc(String response) {
							
							SysDeug.logD("result : "+ response);
							
							TaxiBean taxi = null;
							// When parsing fails, taxi stays null but errormsg may already hold
							// the server text. getUser is still overwritten and the countdown
							// still starts.
							try {
								JSONObject jo = new JSONObject(response);
								errormsg = jo.getString("errormsg");
								taxi = TGson.getObject(jo.get("taxi").toString(), TaxiBean.class);
							} catch (Exception e) {
								
								e.printStackTrace();
							}
							
							getUser = taxi;
							
							startMsgTime();
						}
						
						public void onStart() {
							progressDialog.show();
						}
						
						// Runs after success or failure, re-enabling submit and dismissing the
						// non-cancellable dialog.
						public void onComplete() {
							
							submitButton.setEnabled(true);
							
							progressDialog.cancel();
						}
						
						@Override
						public void error(Throwable e, int errorcode) {
							
							// ETException messages are shown as given; any other failure gets a
							// generic network toast.
							if(e instanceof ETException){
								ToastUtil.show(self, e.getMessage());
							}else{
								ToastUtil.show(self, "网络连接失败,请稍后重新获取验证码");
							}
						}
					});
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		

	}
	
	/**
	 * 验证码交服务器核对: 服务器只为它发出的验证码给出司机资料, 然后照常登录
	 */
	private void checkCode() {
		// A null result leaves getUser and code unchanged, so saveUser's code comparison rejects
		// the attempt. An ETException also goes to saveUser, which then shows its own validation
		// toast or errormsg.
		final String _code = codeEditText.getText().toString();
		taxiData.login(mobileEditText.getText().toString(), _code, new LoadCallback<TaxiBean>() {
			@Override
			public void handle(TaxiBean taxi) {
				if (taxi != null) {
					getUser = taxi;
					code = _code;
				}
				saveUser();
			}

			@Override
			public void error(Throwable e) {
				if (e instanceof ETException) {
					saveUser();
				} else {
					ToastUtil.show(self, "网络连接失败,请稍后重试");
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order: number, terms box, code, then record. The first failure shows
	 * its toast and stops.
	 */
	public void saveUser() {
		
		String phone  = mobileEditText.getText().toString();
		
		//判断登录手机号码合法 
		if (!phone.matches(Util.REGEX_MOBILE)) {
			ToastUtil.show(self, "请输入手机号码");
			return; 
		}
		
		if(!tiankuan_cb.isChecked()){
			ToastUtil.show(self, "请勾选服务条款");
			return;
		}
	
		
		//判断短信验证码合法
		String _code = codeEditText.getText().toString();
		
		// code is "" after each send, so an entered code passes only once checkCode has stored the
		// same string from a successful login.
		if (TextUtils.isEmpty(_code) || !code.equals(_code)) {
			
			codeEditText.setText("");
			codeEditText.selectAll();
			codeEditText.requestFocus();
			codeEditText.startAnimation(AnimationUtils.loadAnimation(self, R.anim.shake));
			
			ToastUtil.show(self, "请输入正确的验证码");
			return;
		}
		
		//自动登录操作
		if(getUser==null){
			ToastUtil.show(self,errormsg);
			return;
		}
		
				// Both _TAXI_ID and _TAXI_PHONE receive the driver id; MenuFragment shows
				// _TAXI_PHONE in its phone line.
				session.set("_TAXI_ID", String.valueOf(getUser.getId()));
				
				session.set("_TAXI_PHONE", getUser.getId() + "");
				
				session.set("_TAXI_NAME", getUser.getDriverName());
								    
				session.set("_TAXI_NUMBER", getUser.getTaxiNumber());
				
				session.set("_TAXI_DRIVINGPERMIT", getUser.getDrivingPermit());
				
				session.set("_CITY_ID", getUser.getCityId());
				
				session.set("_CITY_NAME", getUser.getCityName());
								
				session.set("_TAXI_COMPANY", getUser.getTaxiCompany());
				
				session.set("_TAXI_COMPANYID", getUser.getCompanyId());
								
				session.set("_CAR_COLOR", getUser.getCarColor());
				
				session.set("_AVATAR", getUser.getAvatarUrl());
				
				session.set("_sjlx", getUser.getSjlx());
				
				session.set("_cxmc", getUser.getCxmc());
				
				session.set("_cjb", getUser.getCjb());
				
				//保存证件照信息
				session.set("_zjz", getZjz(getUser));
				
				TaxiApp.getInstance().setId(getUser.getId());
				
				TaxiState.Driver.id = getUser.getId();
				
				try{
					// If cjb does not parse as an int, carType keeps whatever value it held
					// before.
					TaxiState.Driver.carType = Integer.parseInt(getUser.getCjb());
				}catch(Exception e){}
				
				// An empty driver name sends the user to complete the profile. Otherwise any
				// existing DriverHomePageActivity is closed and MainService is started with id and
				// cityId before Welcome opens.
				if (TextUtils.isEmpty(getUser.getDriverName())) {
					startActivity(new Intent(this,CompleteUserInfoActivity.class));
					finish();
				} else {
					
					if(DriverHomePageActivity.self != null ){
						DriverHomePageActivity.self.finish();
					}
					
					try {
						// If cityId fails to parse, cityName is not set either, and the service
						// receives the previous cityId.
						TaxiState.Driver.cityId = Integer.parseInt(getUser.getCityId());
						TaxiState.Driver.cityName = getUser.getCityName();
					} catch (Exception e) {
						e.printStackTrace();
					}				
		            Intent in = new Intent(this, MainService.class);
		            in.putExtra("id", TaxiState.Driver.id);
		            in.putExtra("cityId",TaxiState.Driver.cityId);
		            startService(in);
					Intent intent=new Intent(this,Welcome.class);
					startActivity(intent);
					finish();
				}
	}
	
	/**
	 * Always gives four fields joined by commas, such as "a,b,c,d", with Util.getString applied to
	 * each. A fifth field is added only when getYyzzp is non-empty, giving "a,b,c,d,e".
	 */
	private String getZjz(TaxiBean taxi) {
		
		String result = Util.getString(taxi.getScsfzzp())+","+Util.getString(taxi.getSfzzp())+","+
		Util.getString(taxi.getJszzp())+","+Util.getString(taxi.getXxzzp());
		
		if(!TextUtils.isEmpty(taxi.getYyzzp())){
			result += ","+taxi.getYyzzp();
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		if (smsTimer != null) {
			// cancel(false) does not interrupt the sleep; the loop notices isCancelled on its next
			// check within about a second.
			smsTimer.cancel(false);
		}
		if (session != null) {
			session.close();
			session = null;
		}
		super.onDestroy();
	}

	protected void showIpConfirm() {
		self.startActivity(new Intent(self,ConfigActivity.class));
	}
	
	public void onClickRegister(View v) {
        startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_CODE_REGISTER);
    }
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 switch (requestCode) {
	        case REQUEST_CODE_REGISTER:
	            if (resultCode == RESULT_OK) {
					ToastUtil.show(this, "注册成功，请登录");
	            }
	            break;
		 	}
	        
	}
}
