/*
 * Robolectric cold-start test. It checks the manifest's application and launcher, runs Welcome
 * until it starts the next activity, then checks the city data Welcome stored and the home screen
 * of a driver with no session.
 */
package cn.com.bravono.taxi;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.common.SessionAdapter;

import net.chexingwang.driver.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule public StandIn s = new StandIn();
    /**
     * A field rather than a local, because the lambda below assigns it.
     */
    Intent next;

    // The start: TaxiApp from the manifest, Welcome keeps raw/city, then a signed-out driver's home screen.
    @Test public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TaxiApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Welcome.class.getName(), launch.getComponent().getClassName());
        assertTrue(app.getDatabasePath("citys.db").mkdirs()); // citys.db can't be copied there: the start goes on
        Robolectric.buildActivity(Welcome.class, launch).setup();
        // Polled until Welcome has started an activity. getNextStartedActivity also takes that
        // intent off Robolectric's queue.
        StandIn.until(() -> (next = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(DriverHomePageActivity.class.getName(), next.getComponent().getClassName());
        SessionAdapter session = new SessionAdapter(app);
        // City 140500's plate prefix, read back from the session where Welcome stored it.
        assertEquals("晋E", session.getCityInfo("140500").get("_SIMPLE"));
        // The city list version saved along with that data.
        assertEquals("4", session.get("_CITY_LIST_VERSION"));
        session.close();
        // With no driver signed in, TaxiState takes this city id.
        assertEquals(140500, (int) TaxiState.Driver.cityId);
        // Built from the intent Welcome sent, so the home screen sees the same extras.
        DriverHomePageActivity home = Robolectric.buildActivity(DriverHomePageActivity.class, next).setup().get();
        assertEquals("快注册吧", ((TextView) home.findViewById(R.id.center_alert)).getText().toString());
        // A signed-out driver sees the sign-up prompt, and the order button stays disabled.
        assertFalse(home.findViewById(R.id.order_do).isEnabled());
    }
}
