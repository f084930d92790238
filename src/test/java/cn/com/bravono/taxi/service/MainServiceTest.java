/*
 * Tests MainService's own jobs: its foreground notification following network changes, the
 * city-switch broadcast writing the session, and the finish event on the EventBus. Each test gets
 * a freshly created and started service from setUp and destroys it in tearDown. Tests set the
 * TaxiState statics they depend on first, because statics outlive a test.
 */
package cn.com.bravono.taxi.service;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<MainService> c;
    MainService service;

    @Before
    public void setUp() {
        // An empty intent starts the service without driver extras.
        c = Robolectric.buildService(MainService.class, new Intent()).create().startCommand(0, 1);
        service = c.get();
    }

    @After
    public void tearDown() {
        c.destroy();
    }

    String notice() {
        // Reads the text line of the last notification the service put in the foreground; if none
        // was posted, n is null and the call throws.
        Notification n = shadowOf(service).getLastForegroundNotification();
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    void net(NetworkInfo info) throws Exception {
        // Sets the shadow ConnectivityManager's active network (null means none), then sends the
        // connectivity broadcast by hand; StandIn.idle(50) gives the receiver time to run.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.idle(50);
    }

    // Service job: the notification follows the network (NetReceiver, net_change); state 1 leaves the foreground; no clock answer shows nothing.
    @Test
    public void notificationFollowsNetwork() throws Exception {
        // TaxiState.state is static, so it is set here to keep the result from depending on an
        // earlier test.
        TaxiState.state = 0;
        final int[] changes = {0};
        // Counts net_change events; each net() call should raise one, so there are two in all.
        EventObserver o = new EventObserver() {
            @Override
            public void update(Object data) {
                changes[0]++;
            }
        };
        EventBus.getInstance().addObserver("net_change", o);
        net(null);
        assertFalse(TaxiState.network);
        assertEquals("网络不给力", notice());
        net(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(TaxiState.network);
        assertTrue(notice().endsWith("\"管理平台"));
        assertEquals(2, changes[0]);
        // The observer is removed because the EventBus instance is shared with later tests.
        EventBus.getInstance().deleteObserver("net_change", o);
        // switchNotification(1) must drop the foreground; the one-second idle then checks that no
        // dialog opened.
        MainService.switchNotification(1);
        assertTrue(shadowOf(service).isForegroundStopped());
        StandIn.idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // CitySwitchReceiver keeps a city with id and name in the session, else nothing.
    @Test
    public void citySwitchKeepsCity() {
        // Only the first broadcast has both _CITY_ID and _CITY_NAME; the second, with only an id,
        // must leave the session as the first one set it.
        app.sendBroadcast(new Intent("cn.com.bravono.taxi.cityswitch").putExtra("_CITY_ID", "140100").putExtra("_CITY_NAME", "太原"));
        app.sendBroadcast(new Intent("cn.com.bravono.taxi.cityswitch").putExtra("_CITY_ID", "140200"));
        // Idling delivers the queued broadcasts before the session is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SessionAdapter s = new SessionAdapter(app);
        assertEquals("140100", s.get("_CITY_ID"));
        assertEquals("太原", s.get("_CITY_NAME"));
        s.close();
    }

    // The finish event: false only leaves the foreground, otherwise the service stops.
    @Test
    public void finishEvent() {
        TaxiState.state = 0;
        // The service is put in the foreground first so that leaving it can be observed.
        MainService.switchNotification(0);
        // finish with false only stops the foreground, so no service stop is recorded; finish with
        // no data then stops the service.
        EventBus.getInstance().notifyObservers("finish", false);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(app).getNextStoppedService());
        EventBus.getInstance().notifyObservers("finish");
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
