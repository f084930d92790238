/*
 * Re-runs TaxiApp.onCreate on the Robolectric application after seeding its session, then reads
 * what it started. The static fields TaxiApp.self and TaxiApp.oritationPort outlive a single test,
 * so each test puts back what it changed at its end.
 */
package cn.com.bravono.taxi.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Process;

import cn.com.bravono.taxi.LoginActivity;
import cn.com.bravono.taxi.service.MainService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartStateTest {
    TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();

    // App start: a driver restored from the session starts MainService with id and city; "h" turns the login screen landscape.
    @Test
    public void restoredDriverStartsService() {
        // Session values are strings; onCreate turns them into the long and int extras checked
        // below.
        app.session.set("_TAXI_ID", "13800000009");
        app.session.set("_CITY_ID", "140100");
        app.session.set("screen_orientation", "h");
        app.onCreate();
        Intent in = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), in.getComponent().getClassName());
        assertEquals(13800000009L, in.getLongExtra("id", 0));
        assertEquals(140100, in.getIntExtra("cityId", 0));
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The session's h value is applied when the login screen is created, after onCreate has
        // run.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, l.getRequestedOrientation());
        // Puts the static flag back to portrait, so the landscape choice does not carry into later
        // tests.
        TaxiApp.oritationPort = true;
    }

    // A second process of the app returns early: nothing restored, no service.
    @Test
    public void secondProcessReturnsEarly() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The only running process has this pid but a :remote name, so onCreate takes itself for a
        // secondary process.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("net.chexingwang.driver:remote", Process.myPid(), null)));
        app.session.set("_TAXI_ID", "13800000009");
        // Cleared first, so the null check below shows that onCreate returned before setting it.
        TaxiApp.self = null;
        app.onCreate();
        assertNull(TaxiApp.self);
        assertNull(shadowOf(app).getNextStartedService());
        // Restored so later code that reads TaxiApp.self finds the application again.
        TaxiApp.self = app;
    }
}
