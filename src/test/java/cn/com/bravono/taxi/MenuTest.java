/*
 * Tests the driver home menu when signed in and signed out, and the two sign-out buttons in app
 * settings. signIn puts a driver into the session store, TaxiState and TaxiApp, with or without a
 * server-side profile. Tests then build DriverHomePageActivity and use open to follow each entry
 * to its screen. Sign-out is checked across the session, the stopped MainService and the home
 * screen's state after it resumes.
 */
package cn.com.bravono.taxi;

import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.service.MainService;
import cn.com.bravono.taxi.three.activity.*;

import net.chexingwang.driver.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static cn.com.bravono.taxi.ProfileFormTest.dialog;
import static cn.com.bravono.taxi.ProfileFormTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Rule public StandIn s = new StandIn();

	@Before
	public void setUp() throws Exception {
		TaxiState.Driver.id = null;
	}

	/**
	 * Writes the session keys the app reads, and closes the session so the writes are finished
	 * before any activity reads them. It then sets the id both in TaxiState and on the
	 * application. With profile false, the driver is only registered and has no name.
	 */
	static void signIn(StandIn s, long id, String avatar, boolean profile) throws Exception {
		SessionAdapter session = new SessionAdapter(RuntimeEnvironment.getApplication());
		session.set("_TAXI_ID", id + "");
		session.set("_TAXI_PHONE", id + "");
		session.set("_AVATAR", avatar);
		if (profile) {
			s.driver(id, true, "driverName", "赵师傅");
			session.set("_TAXI_NAME", "赵师傅");
		} else {
			s.call("userAction", "regTaxi", "id", id);
		}
		session.close();
		TaxiState.Driver.id = id;
		((TaxiApp) RuntimeEnvironment.getApplication()).setId(id);
	}

	static void open(DriverHomePageActivity h, int entry, Class<?> screen) {
		h.findViewById(entry).performClick();
		// nextActivity skips other started intents until it finds the screen; if none matches, it
		// runs out of intents and throws.
		ProfileFormTest.nextActivity(screen);
	}

	// Job 4: name, phone and avatar from the session, the counts from getStatByTaxiId, every entry opens its screen.
	@Test
	public void signedInMenu() throws Exception {
		long id = 13912340003L;
		signIn(s, id, ProfileFormTest.jpeg(50, false).getPath(), true);
		// One message is sent, so the two message counters below read 1.
		s.admin("sendMessage", "taxiId", id, "content", "a");
		DriverHomePageActivity h = Robolectric.buildActivity(DriverHomePageActivity.class).setup().get();
		h.findViewById(R.id.head_layout).performClick();
		// weiyue_num changing to 0.0 shows that the statistics reply has arrived; the other counts
		// are read only after that.
		StandIn.until(() -> text(h, R.id.weiyue_num).equals("0.0"));
		assertEquals("0|0|1|1|赵师傅|13912340003", text(h, R.id.tv_ordernum) + "|" + text(h, R.id.tv_takepart_num) + "|"
				+ text(h, R.id.message_num) + "|" + text(h, R.id.myMsgNumber) + "|" + text(h, R.id.tv_name) + "|"
				+ text(h, R.id.tv_phone));
		ImageView head = h.findViewById(R.id.imageView_head);
		StandIn.until(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 50);
		open(h, R.id.person_info_layout, CompleteUserInfoActivity.class);
		open(h, R.id.mytakepart_view, OrderHistory.class);
		open(h, R.id.mybreak_view, PingJiaActivity.class);
		open(h, R.id.mymoney_view, MyQainBaoActivity.class);
		open(h, R.id.myshort_view, Message.class);
		open(h, R.id.myidea_view, AppSetActivity.class);
		open(h, R.id.my_jifen, JiFenActivity.class);
		h.findViewById(R.id.share_view).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	// Job 4: entries behind LoginUtil.loginCheck send a signed-out driver to the login screen; the others open.
	@Test
	public void signedOutEntriesGoToLogin() throws Exception {
		DriverHomePageActivity h = Robolectric.buildActivity(DriverHomePageActivity.class).setup().get();
		assertEquals("车兴出行", text(h, R.id.tv_name));
		for (int entry : new int[] { R.id.person_info_layout, R.id.mytakepart_view, R.id.mybreak_view, R.id.mymoney_view,
				R.id.myshort_view, R.id.cancelTxt }) {
			ShadowToast.reset();
			open(h, entry, LoginActivity.class);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			// After the login screen is taken from the queue, nothing else was started: the entry
			// was blocked.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		open(h, R.id.myidea_view, AppSetActivity.class);
		open(h, R.id.my_jifen, JiFenActivity.class);
	}

	// Job 5: both buttons sign out after the confirm (its left button keeps the driver); home is then a signed-out one.
	@Test
	public void bothButtonsSignOut() throws Exception {
		for (int button : new int[] { R.id.btn_exit, R.id.btn_change }) {
			// Each pass signs in again, because the previous pass's confirmed sign-out cleared the
			// driver.
			signIn(s, 13912340004L, "", true);
			ActivityController<DriverHomePageActivity> hc = Robolectric.buildActivity(DriverHomePageActivity.class).setup();
			DriverHomePageActivity h = hc.get();
			Button work = h.findViewById(R.id.order_do);
			StandIn.until(work::isEnabled);
			// Home is paused while settings acts and is resumed afterwards, so its onResume has to
			// show the signed-out state.
			hc.pause();
			AppSetActivity a = Robolectric.buildActivity(AppSetActivity.class).setup().get();
			a.findViewById(button).performClick();
			// The left button of the confirm dialog keeps the driver signed in, and the same
			// button then has to be pressed again.
			dialog().findViewById(R.id.common_dialog_left).performClick();
			assertNotNull(TaxiState.Driver.id);
			a.findViewById(button).performClick();
			dialog().findViewById(R.id.common_dialog_right).performClick();
			assertTrue(a.isFinishing());
			ProfileFormTest.nextActivity(LoginActivity.class);
			assertEquals(MainService.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
			assertNull(TaxiState.Driver.id);
			assertNull(new SessionAdapter(a).get("_TAXI_ID"));
			hc.resume();
			assertEquals("快注册吧|车兴出行|", text(h, R.id.center_alert) + "|" + text(h, R.id.tv_name) + "|" + text(h, R.id.tv_phone));
			assertFalse(work.isEnabled());
			// Destroying home lets the next pass start with a fresh activity.
			hc.pause().stop().destroy();
		}
	}
}
