/*
 * Exercises sign-in by SMS code and by service permit, the registration hand-off and the refusals.
 * The static helpers askCode, code and submit must run in that order: the code can only be read
 * from the server once the send button has requested one. ProfileFormTest reuses these helpers.
 * Each helper waits for an asynchronous outcome, such as a changed button label, a finished
 * activity or a new toast, rather than for a fixed time.
 */
package cn.com.bravono.taxi;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import cn.com.bravono.taxi.service.MainService;

import java.util.ArrayList;

import net.chexingwang.driver.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import static cn.com.bravono.taxi.ProfileFormTest.nextActivity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule public StandIn s = new StandIn();

	@Before
	public void setUp() throws Exception {
		// Every test starts signed out, so no driver id carries over between tests.
		TaxiState.Driver.id = null;
	}

	/**
	 * Waits until the admin getSmsCode reply has a non-null code for this mobile, then asks again
	 * and returns it.
	 */
	static String code(StandIn s, String mobile) throws Exception {
		StandIn.until(() -> !s.admin("getSmsCode", "mobile", mobile).isNull("code"));
		return s.admin("getSmsCode", "mobile", mobile).getString("code");
	}

	static LoginActivity askCode(String mobile) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_mobile)).setText(mobile);
		a.findViewById(R.id.login_sendmsg).performClick();
		// A mobile shorter than 11 digits is refused before any request is made, so the test
		// returns at once. Otherwise it waits for the button label to leave its default, which
		// shows that the send went through.
		StandIn.until(() -> mobile.length() < 11 || !((Button) a.findViewById(R.id.login_sendmsg)).getText().toString().equals("获取验证码"));
		return a;
	}

	static void submit(LoginActivity a, String code) throws Exception {
		((EditText) a.findViewById(R.id.login_code)).setText(code);
		// Clearing toasts first makes shownToastCount() > 0 mean a toast from this submit, not one
		// left over from askCode.
		ShadowToast.reset();
		a.findViewById(R.id.login_submit).performClick();
		StandIn.until(() -> a.isFinishing() || ShadowToast.shownToastCount() > 0); // the server checks the code
	}

	// Job 1: a driver with a profile signs in with the code the stand-in kept: the service starts, then Welcome.
	@Test
	public void knownDriverGoesToWelcome() throws Exception {
		s.driver(13800000001L, false, "driverName", "张三");
		LoginActivity a = askCode("13800000001");
		submit(a, code(s, "13800000001"));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		// The service receives the driver's mobile as a long extra named id.
		assertEquals(13800000001L, service.getLongExtra("id", 0));
		nextActivity(Welcome.class);
		assertTrue(a.isFinishing());
		assertEquals(Integer.valueOf(140500), TaxiState.Driver.cityId);
	}

	// Job 1: a wrong mobile, unticked terms and a wrong code stop with their messages; the terms page from the asset.
	@Test
	public void refusalsAndTerms() throws Exception {
		LoginActivity a = askCode("12345");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		StandIn.idle(200);
		// After the short mobile was refused, the server holds no code for it, so no request went
		// out.
		assertTrue(s.admin("getSmsCode", "mobile", "12345").isNull("code"));
		a = askCode("13700000002");
		String code = code(s, "13700000002");
		((CheckBox) a.findViewById(R.id.tiaokuan)).setChecked(false);
		submit(a, code);
		assertEquals("请勾选服务条款", ShadowToast.getTextOfLatestToast());
		((CheckBox) a.findViewById(R.id.tiaokuan)).setChecked(true);
		// Picks a code that cannot equal the real one: if the real code is "0000" it sends "1111",
		// and otherwise it sends "0000".
		submit(a, code.equals("0000") ? "1111" : "0000");
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.tiaokuan_lable).performClick();
		Intent web = nextActivity(WebActivity.class);
		assertEquals("file:///android_asset/web/tiaokuan_shanxi.html", web.getStringExtra("url"));
	}

	// Job 1: the layout's register button opens RegisterActivity; its result brings 注册成功，请登录.
	@Test
	public void registerReturnsToLogin() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// Finds the first view whose text contains the button label; get(0) throws if the layout
		// has none.
		a.getWindow().getDecorView().findViewsWithText(found, "注册", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent reg = shadowOf(a).getNextStartedActivityForResult().intent;
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, reg).setup().get();
		((EditText) r.findViewById(R.id.register_mobile)).setText("13600000003");
		r.findViewById(R.id.register_submit).performClick();
		StandIn.until(r::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// Registration stored the mobile as the driver's _PHONE on the server.
		assertEquals("13600000003", s.admin("getDriver", "taxiId", 13600000003L).getJSONObject("taxi").getString("_PHONE"));
		shadowOf(a).receiveResult(reg, Activity.RESULT_OK, null);
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Submits a permit number on XinJiangLoginActivity. An empty permit is refused at once, and
	 * any other permit is awaited until the screen finishes.
	 */
	XinJiangLoginActivity permit(String permit) throws Exception {
		XinJiangLoginActivity a = Robolectric.buildActivity(XinJiangLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_permit)).setText(permit);
		a.findViewById(R.id.login_submit).performClick();
		StandIn.until(() -> a.isFinishing() || permit.isEmpty());
		return a;
	}

	// Job 2 (PlatformDiff fixes this build to mobile login, so the screen is started directly): an empty permit is
	// refused, an unknown one shows error_regist and hands the number to the register screen, a known one signs in.
	@Test
	public void permitLogin() throws Exception {
		permit("");
		assertEquals("请输入正确的服务证号", ShadowToast.getTextOfLatestToast());
		XinJiangLoginActivity a = permit("99887766");
		assertEquals(a.getString(R.string.error_regist), ShadowToast.getTextOfLatestToast());
		// An unknown permit finishes the screen with RESULT_CODE_NO_USER and a result intent that
		// targets the register screen and carries the permit as the mobile extra. No driver is
		// signed in.
		assertEquals(XinJiangLoginActivity.RESULT_CODE_NO_USER, shadowOf(a).getResultCode());
		Intent reg = shadowOf(a).getResultIntent();
		assertEquals(XinJiangRegisterActivity.class.getName(), reg.getComponent().getClassName());
		assertEquals("99887766", reg.getStringExtra("mobile"));
		assertNull(TaxiState.Driver.id);
		// Registering that number on the server turns the same permit into a successful sign-in
		// that sets TaxiState.Driver.id.
		s.call("userAction", "regTaxi", "id", 13500000005L);
		a = permit("13500000005");
		assertEquals(XinJiangLoginActivity.RESULT_CODE_OK, shadowOf(a).getResultCode());
		assertEquals(Long.valueOf(13500000005L), TaxiState.Driver.id);
	}
}
