/*
 * Robolectric tests of the settings screen, AppSetActivity, following its rows into the screens
 * they start. The feedback row leads to Feedback, which validates, submits and closes. The guide
 * and about rows start WebActivity on bundled asset pages. Each started activity is built from the
 * intent the shadow recorded, so the checks see exactly the extras the settings screen passes. The
 * second test also drives BehaviorUtil's click log, which is started and tagged with the driver
 * before the clicks and uploaded afterwards.
 */
package cn.com.bravono.taxi.three.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.bravono.taxi.AppSetActivity;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.WebActivity;
import cn.com.bravono.taxi.util.BehaviorUtil;

import net.chexingwang.driver.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static cn.com.bravono.taxi.three.activity.OrderHistoryTest.driver;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public StandIn s = new StandIn();

    // Job 4: from the settings, the typed feedback reaches the stand-in and the screen closes; empty text is refused.
    @Test
    public void feedbackReachesServer() throws Exception {
        long id = driver(s, 13800000075L);
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        set.findViewById(R.id.myidea_view).performClick();
        Intent i = shadowOf(set).getNextStartedActivity();
        assertEquals(Feedback.class.getName(), i.getComponent().getClassName());
        Feedback f = Robolectric.buildActivity(Feedback.class, i).setup().get();
        // An empty submit is refused at once with a toast, before anything is sent.
        f.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.feedback_content)).setText(" 派单太少 ");
        f.findViewById(R.id.feedback_submit).performClick();
        // Waiting for isFinishing also waits for the submission, since the success toast is read
        // only afterwards.
        StandIn.until(f::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"派单太少\"]", s.admin("getDriver", "taxiId", id).getJSONArray("feedback").toString());
    }

    // Job 6: the guide and about open their asset pages under their titles; the clicks are logged and the log
    // reaches the stand-in when uploaded (as Welcome does).
    @Test
    public void guideAboutAndLog() throws Exception {
        long id = driver(s, 13800000079L);
        // The log is started and tagged with this driver before any click, so the clicks below are
        // recorded under this id.
        BehaviorUtil.upload(true);
        BehaviorUtil.putUserInfo(id, "shanxi", "1.0");
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        // Pairs of asset path and title: k steps by 2, so pages[k] is the path and pages[k + 1]
        // the title; k 0 is the guide row and k 2 the about row.
        String[] pages = { "web/help_shanxi.html", "使用指南", "web/about.htm", set.getString(R.string.menu_about) };
        for (int k = 0; k < 4; k += 2) {
            set.findViewById(k == 0 ? R.id.use_view : R.id.about_view).performClick();
            WebActivity w = Robolectric.buildActivity(WebActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
            assertEquals("file:///android_asset/" + pages[k],
                    shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
            // A first byte above zero shows the asset exists and is not empty; the WebView shadow
            // only records the URL.
            assertTrue(w.getAssets().open(pages[k]).read() > 0);
            // The title is read from the second child of headView.
            assertEquals(pages[k + 1], ((TextView) ((ViewGroup) w.findViewById(R.id.headView)).getChildAt(1)).getText());
        }
        BehaviorUtil.upload(true);
        // At least one entry per click is awaited; the last entry's action must be 10001.
        StandIn.until(() -> s.admin("getDriver", "taxiId", id).getJSONArray("behavior").length() >= 2);
        JSONArray log = s.admin("getDriver", "taxiId", id).getJSONArray("behavior");
        assertEquals("10001", log.getJSONObject(log.length() - 1).getString("action"));
    }
}
