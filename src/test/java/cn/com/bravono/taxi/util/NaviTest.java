/*
 * Robolectric test of navigation from the order detail screen through the Baidu navigation SDK
 * adapter classes. The key check fails here, so pressing navigate only logs the failure and shows
 * a toast, and nothing starts. The test then calls the route plan listener's onJumpToNavigator
 * directly to check the path after a successful plan. On that path the callback gets an empty
 * string and the guide activity shows the start node.
 */
package cn.com.bravono.taxi.util;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import cn.com.bravono.taxi.BNDemoGuideActivity;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.common.Callback;
import cn.com.bravono.taxi.datas.BookData;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

import net.chexingwang.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NaviTest {

    // Navigation: the key check refuses, so the order's route plan fails with a toast; behind it the guide screen opens with the start node.
    @Test
    public void refusedThenGuideBehindCheck() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Positions are in micro-degrees: 35500000 is 35.5 latitude and 112800000 is 112.8
        // longitude; the order's start lies 0.1 degree away on each.
        TaxiApp.self.lat = 35500000;
        TaxiApp.self.lng = 112800000;
        Intent in = new Intent().putExtra("order", BookData.parseBook("{\"id\":1,\"bookType\":0,\"bookState\":5,\"useTime\":\"2030-01-01 10:00:00\","
                + "\"startAddress\":\"火车站\",\"startLatitude\":35600000,\"startLongitude\":112900000}"));
        NewOrderDetail a = Robolectric.buildActivity(NewOrderDetail.class, in).setup().get();
        a.findViewById(R.id.btn_navi).performClick();
        // Runs the click's posted work before the log and toast are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("xxb").stream().anyMatch(l -> l.msg.startsWith("navi - > key校验失败")));
        assertEquals("导航失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        final String[] got = {null};
        // BNRoutePlanNode takes longitude then latitude, while the guide text prints latitude
        // first, as 35.5, 112.8.
        BNRoutePlanNode from = new BNRoutePlanNode(112.8, 35.5, "我的位置", null, BNRoutePlanNode.CoordinateType.BD09LL);
        new BaiDuNaviUtil.DemoRoutePlanListener(a, from, new Callback<String>() {
            @Override
            public void handle(String p) {
                got[0] = p;
            }
        }).onJumpToNavigator();
        assertEquals("", got[0]);
        // The guide screen is built from the intent the listener started on the order screen.
        BNDemoGuideActivity g = Robolectric.buildActivity(BNDemoGuideActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("我的位置\n35.5, 112.8", ((TextView) g.findViewById(R.id.node)).getText().toString());
    }
}
