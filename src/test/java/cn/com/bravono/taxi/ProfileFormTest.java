/*
 * Drives the driver profile form through taxi and 专车 registration. The helpers script the app's
 * photo, crop and company-pick round trips by taking each started intent and feeding a result back
 * to the form. A content provider registered under the media authority is installed before each
 * test. newDriverToDuty follows a new driver from sign-in through review and approval to going on
 * duty, then restarts the app. zhuancheRulesInOrder checks that each missing field is reported in
 * turn.
 */
package cn.com.bravono.taxi;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.order.activity.*;
import cn.com.bravono.taxi.util.BDLocationServer;

import com.baidu.location.BDLocation;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.*;
import java.util.Random;

import javax.imageio.ImageIO;

import net.chexingwang.driver.R;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFormTest {
	@Rule public StandIn s = new StandIn();

	@Before
	public void setUp() throws Exception {
		TaxiState.Driver.id = null;
		// Registers Media under the media authority before any activity runs, so the form's calls
		// on that authority reach this provider.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	// Intent turns the camera's output file into a Uri through the media store's scan: keeps the file.
	public static class Media extends ContentProvider {
		public Bundle call(String m, String arg, Bundle e) {
			Bundle b = new Bundle();
			// Returns the path passed as arg as a file Uri. The provider stores nothing, and its
			// other methods return empty results.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Random pixels keep the JPEG from compressing well: a 400-pixel noisy image is over 80 KB, as
	 * asserted below. A plain image stays small.
	 */
	static File jpeg(int side, boolean noisy) throws Exception {
		BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		Random r = new Random();
		for (int i = 0; noisy && i < side * side; i++) {
			img.setRGB(i % side, i / side, r.nextInt());
		}
		File f = File.createTempFile("pic", ".jpg");
		f.deleteOnExit();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Calls performItemClick at the same index on every AdapterView in the tree, so it does not
	 * need to know which list the dialog uses.
	 */
	static void pickRow(View v, int index) {
		if (v instanceof AdapterView) {
			((AdapterView<?>) v).performItemClick(null, index, index);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			pickRow(((ViewGroup) v).getChildAt(i), index);
		}
	}

	static Intent nextActivity(Class<?> type) {
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!type.getName().equals(i.getComponent() == null ? "" : i.getComponent().getClassName()));
		return i;
	}

	static void photo(Activity a, int row, File f) throws Exception {
		pickRow(dialog().getWindow().getDecorView(), row);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Row 1 follows the MediaStore.EXTRA_OUTPUT path, so the file is copied to the Uri the app
		// supplied and the result carries no data. Row 0 returns the file's Uri as the result
		// data.
		if (row == 1) {
			write(pick, MediaStore.EXTRA_OUTPUT, f);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, row == 0 ? new Intent().setData(Uri.fromFile(f)) : null);
	}

	static void write(Intent i, String extra, File f) throws Exception {
		Files.copy(f.toPath(), Paths.get(((Uri) i.getParcelableExtra(extra)).getPath()), StandardCopyOption.REPLACE_EXISTING);
	}

	static void head(Activity a, File f) throws Exception {
		a.findViewById(R.id.imagehead).performClick();
		photo(a, 0, f);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// The crop intent names its output Uri in the extra "output"; the picked file is copied
		// there as the cropped picture.
		write(crop, "output", f);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	static void slot(Activity a, int pos, int row, File f) throws Exception {
		((AdapterView<?>) a.findViewById(R.id.noscollGridview)).performItemClick(null, pos, pos);
		photo(a, row, f);
	}

	static void company(Activity a, int index) throws Exception {
		a.findViewById(R.id.info_company).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		CompanySelectActivity c = Robolectric.buildActivity(CompanySelectActivity.class, pick).setup().get();
		AdapterView<?> list = c.findViewById(R.id.listview);
		// The company list fills asynchronously; clicking before the adapter is set would find no
		// rows.
		StandIn.until(() -> list.getAdapter() != null);
		list.performItemClick(null, index, index);
		shadowOf(a).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String submit(Activity a, boolean sent) throws Exception {
		a.findViewById(R.id.submit).performClick();
		dialog().findViewById(R.id.common_dialog_right).performClick();
		// When the form refuses the data, the test does not wait: the returned toast is the
		// validation message.
		StandIn.until(() -> !sent || a.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	static byte[] get(JSONObject taxi, String key) throws Exception {
		// The server returns each picture as a URL, and these bytes are what it received.
		return new URL(taxi.getString(key)).openStream().readAllBytes();
	}

	static ActivityController<DriverHomePageActivity> home() throws Exception {
		Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
		// Welcome finishes and starts home; home is built from the intent Welcome started.
		StandIn.until(w::isFinishing);
		return Robolectric.buildActivity(DriverHomePageActivity.class, nextActivity(DriverHomePageActivity.class)).setup();
	}

	// Job 3, "Done when": a new mobile signs in, fills the taxi form with photos, waits for review, goes on duty once
	// approved; a second start of the app restores the driver. Real decoding: the picked avatar shows, and the pictures
	// reach the stand-in compressed to ImageDeal's sizes.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newDriverToDuty() throws Exception {
		String m = "13912340001";
		long id = Long.parseLong(m);
		ActivityController<DriverHomePageActivity> hc = home();
		DriverHomePageActivity h = hc.get();
		assertEquals("快注册吧", text(h, R.id.center_alert));
		h.findViewById(R.id.center_alert).performClick();
		nextActivity(LoginActivity.class);
		LoginTest.submit(LoginTest.askCode(m), LoginTest.code(s, m));
		CompleteUserInfoActivity a = Robolectric.buildActivity(CompleteUserInfoActivity.class,
				nextActivity(CompleteUserInfoActivity.class)).setup().get();
		a.findViewById(R.id.city_select).performClick();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, nextActivity(CityActivity.class)).setup().get();
		((AdapterView<?>) city.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		StandIn.idle(100);
		assertEquals("太原晋A", text(a, R.id.city_select) + text(a, R.id.car_number));
		company(a, 0);
		set(a, R.id.taxi_name, "王师傅");
		set(a, R.id.car_number, "晋a12345");
		set(a, R.id.car_color, "黄色");
		File big = jpeg(400, true), small = jpeg(60, false);
		head(a, big);
		ImageView shown = a.findViewById(R.id.imagehead);
		StandIn.until(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 400);
		for (int i = 0; i < 5; i++) {
			// Slot 0 gets the large noisy image and slot 4 comes through the camera path; the
			// other slots use the small file.
			slot(a, i, i == 4 ? 1 : 0, i == 0 ? big : small);
		}
		assertEquals("提交成功", submit(a, true));
		Intent svc, started = null; // the service that makes the new driver known to the server, as after a login
		while ((svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) started = svc;
		assertEquals(id, started.getLongExtra("id", 0));
		JSONObject d = s.admin("getDriver", "taxiId", id), t = d.getJSONObject("taxi");
		assertEquals(1, d.getInt("blackState"));
		// The lower-case plate letter is stored in upper case.
		assertEquals("王师傅|晋A12345|140100|2001", t.getString("_DRIVER_NAME") + "|" + t.getString("_TAXI_NUMBER") + "|"
				+ t.getString("_CITY_ID") + "|" + t.getString("_TAXI_COMPANYID"));
		assertTrue(big.length() > 80 * 1024);
		// The 400-pixel avatar, over 80 KB on disk, reaches the server at 80 KB or less, while the
		// small picture arrives byte-for-byte unchanged.
		assertTrue(get(t, "_AVATAR_IMAGE").length <= 80 * 1024);
		assertArrayEquals(Files.readAllBytes(small.toPath()), get(t, "yyzzp"));
		assertTrue(get(t, "sfzzp").length <= 40 * 1024);

		// The pause and resume make home reload the driver's state, first showing review pending
		// and then, after approval, enabling the duty button.
		hc.pause().resume();
		StandIn.until(() -> text(h, R.id.center_alert).equals("请等待1-2个工作日审核中。。。"));
		Button work = h.findViewById(R.id.order_do);
		assertFalse(work.isEnabled());
		s.admin("approveDriver", "taxiId", id);
		hc.pause().resume();
		StandIn.until(work::isEnabled);
		work.performClick();
		StandIn.until(() -> "我要收车".equals(work.getText().toString()));
		assertEquals(1, s.admin("getDriver", "taxiId", id).getInt("isWork"));
		hc.pause().stop().destroy();

		// Clearing the id in TaxiState and on the app and stopping the cache service before
		// onCreate makes the restart rebuild the driver from stored data. The city id and on-duty
		// state come back.
		TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
		TaxiState.Driver.id = null;
		app.setId(null);
		TaxiApp.cacheService.stop();
		app.onCreate();
		assertEquals(Integer.valueOf(140100), TaxiState.Driver.cityId);
		Button work2 = home().get().findViewById(R.id.order_do);
		StandIn.until(() -> work2.isEnabled() && "我要收车".equals(work2.getText().toString()));
	}

	// Job 3: checkValue's messages in order on the 专车 tab, the located city, level and type from getCx.
	@Test
	public void zhuancheRulesInOrder() throws Exception {
		// Signing in without a profile leaves every form field empty, so each check can fail in
		// turn.
		MenuTest.signIn(s, 13912340002L, null, false);
		ActivityController<CompleteUserInfoActivity> ac = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup();
		CompleteUserInfoActivity a = ac.get();
		a.findViewById(R.id.register_zhuanche).performClick();
		// The 专车 tab shows four photo slots.
		assertEquals(4, ((AdapterView<?>) a.findViewById(R.id.noscollGridview)).getAdapter().getCount());
		File f = jpeg(60, false);
		assertEquals("请选择头像", submit(a, false));
		head(a, f);
		assertEquals("请选择城市", submit(a, false));
		BDLocation loc = new BDLocation();
		// Sets BDLocation's private fields by reflection to build a location fix that the form
		// treats as the current city.
		for (Object[] kv : new Object[][] { { "locType", 61 }, { "city", "晋城市" } }) {
			Field field = BDLocation.class.getDeclaredField((String) kv[0]);
			field.setAccessible(true);
			field.set(loc, kv[1]);
		}
		BDLocationServer.getInstance(a).onReceiveLocation(loc);
		assertEquals("晋城市", text(a, R.id.city_select));
		assertEquals("请选择公司", submit(a, false));
		company(a, 2);
		assertEquals("请填写司机姓名", submit(a, false));
		set(a, R.id.taxi_name, "李师傅");
		assertEquals("请填写正确的车牌号", submit(a, false));
		set(a, R.id.car_number, "晋E12345");
		assertEquals("请填写车身颜色", submit(a, false));
		set(a, R.id.car_color, "黑色");
		assertEquals("请添加身份证照片", submit(a, false));
		for (int i = 0; i < 4; i++) {
			slot(a, i, 0, f);
		}
		assertEquals("请选择车级别", submit(a, false));
		a.findViewById(R.id.car_lv_layout).performClick();
		pickRow(dialog().getWindow().getDecorView(), 1);
		dialog().findViewById(R.id.list_select_sure).performClick();
		assertEquals("商务车", text(a, R.id.car_lv));
		assertEquals("请选择车型", submit(a, false));
		// The car type fills in asynchronously with a default, and the test waits for it before
		// picking row 1.
		StandIn.until(() -> text(a, R.id.car_type).equals("别克GL8"));
		a.findViewById(R.id.car_type_layout).performClick();
		pickRow(dialog().getWindow().getDecorView(), 1);
		dialog().findViewById(R.id.list_select_sure).performClick();
		assertEquals("提交成功", submit(a, true));
		JSONObject t = s.admin("getDriver", "taxiId", 13912340002L).getJSONObject("taxi");
		// yyzzp is empty because none of the four 专车 slots filled it.
		assertEquals("3|本田奥德赛||晋城市畅行专车服务公司|140500", t.getString("cjb") + "|" + t.getString("cxmc") + "|"
				+ t.getString("yyzzp") + "|" + t.getString("_TAXI_COMPANY") + "|" + t.getString("_CITY_ID"));
		assertEquals(Integer.valueOf(140500), TaxiState.Driver.cityId);
		assertEquals(3, TaxiState.Driver.carType);
		ac.pause().stop().destroy();
		// The form is destroyed by now; this call must not throw.
		BDLocationServer.getInstance(a).onReceiveLocation(loc); // a fix after the form closed goes nowhere
	}
}
