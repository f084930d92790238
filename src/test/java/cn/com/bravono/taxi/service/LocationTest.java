/*
 * Tests the location path through MainService and the profile form. A fix simulated on Android's
 * LocationManager becomes the position in TaxiApp.self, an address from the Geocoder, a location
 * broadcast, and packets that s counts as track points and position. The Geo shadow replaces
 * geocoding, so every fix resolves to one fixed address. fix() is the only way positions enter,
 * and tearDown destroys any service a test built.
 */
package cn.com.bravono.taxi.service;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import cn.com.bravono.taxi.CompleteUserInfoActivity;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.app.TaxiApp;

import com.baidu.location.BDLocation;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.chexingwang.driver.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.Geo.class)
public class LocationTest {
    /**
     * A driver id that the tests needing it register with s.
     */
    static final long ID = 13800000008L;
    @Rule public StandIn s = new StandIn();
    ServiceController<MainService> service;

    /** Android's geocoding service: every place is this address. */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("晋城市");
            a.setThoroughfare("泽州路");
            a.setAddressLine(0, "晋城市泽州路1号");
            a.setFeatureName("火车站");
            return Collections.singletonList(a);
        }
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    static void fix(String provider, double lat, double lng) {
        // Each fix carries speed 10, which s is later expected to report as 36000, and is stamped
        // with both the wall clock and elapsed realtime.
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setSpeed(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
    }

    JSONObject driver() throws Exception {
        return s.admin("getDriver", "taxiId", ID);
    }

    // Location job: a fix through Android's location service reaches the server, its track batch is acked, 9 s between packets.
    @Test
    public void fixReachesServerAndTrackIsAcked() throws Exception {
        // The driver is registered at s and set in TaxiState before the service starts; the start
        // intent carries the id.
        s.call("userAction", "regTaxi", "id", ID);
        TaxiState.Driver.id = ID;
        TaxiState.Driver.cityId = 140500;
        service = Robolectric.buildService(MainService.class, new Intent().putExtra("id", ID)).create().startCommand(0, 1);
        fix(LocationManager.GPS_PROVIDER, 35.5, 112.8);
        // At least two track points show a batch was acked at s. The position then reads 35.5 as
        // 35500000, degrees times 1,000,000.
        StandIn.until(() -> driver().getInt("trackPoints") >= 2);
        assertEquals(35500000, driver().getInt("lat"));
        assertEquals(36000, driver().getInt("speed"));
        // The city, street and address come from the Geo shadow's fixed Address.
        assertEquals("晋城市", TaxiApp.self.cityName);
        assertEquals("泽州路", TaxiApp.self.jiedao);
        assertEquals("晋城市泽州路1号", TaxiApp.self.adress);
        // The location broadcast carries the same scaled latitude.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                i -> i.getAction().equals("cn.com.bravono.magi.system.location") && i.getIntExtra("latitude", 0) == 35500000));
        fix(LocationManager.GPS_PROVIDER, 35.6, 112.9);
        // The local position changes first. The next track point reaches s while its lat still
        // holds the old fix, and the new lat arrives only in a later position packet.
        StandIn.until(() -> TaxiApp.self.lat == 35600000);
        int n = driver().getInt("trackPoints");
        StandIn.until(() -> driver().getInt("trackPoints") > n);
        assertEquals(35500000, driver().getInt("lat"));
        StandIn.until(() -> driver().getInt("lat") == 35600000);
    }

    // Profile form: BDLocationServer's one fix names the located city.
    @Test
    public void profileFormTakesLocatedCity() throws Exception {
        // The form's own locate fills city_select with the Geo shadow's locality.
        CompleteUserInfoActivity a = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
        fix(LocationManager.NETWORK_PROVIDER, 35.5, 112.8);
        StandIn.until(() -> ((TextView) a.findViewById(R.id.city_select)).getText().length() > 0);
        assertEquals("晋城市", ((TextView) a.findViewById(R.id.city_select)).getText().toString());
    }

    // A fix of another kind only asks again: nothing kept, the stopped client starts.
    @Test
    public void otherFixOnlyAsksAgain() throws Exception {
        // The service is only created, not started, so locationService exists without a start
        // intent.
        service = Robolectric.buildService(MainService.class).create();
        // lat is zeroed so that a kept fix would show as a change.
        TaxiApp.self.lat = 0;
        // An anonymous BDLocation whose getLocType returns 167; the test expects it to be ignored
        // and the location client to be started again.
        MainService.locationService.onReceiveLocation(new BDLocation() {
            @Override
            public int getLocType() {
                return 167;
            }
        });
        assertEquals(0, TaxiApp.self.lat);
        assertTrue(MainService.locationService.locationClient.isStarted());
    }
}
