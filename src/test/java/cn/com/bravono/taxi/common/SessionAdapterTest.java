/*
 * Tests SessionAdapter's key-value store, its city table and how one database is shared between
 * open adapters. It also tests how TaxiState.loadStateFromLocal reads the driver and city from
 * that store. Each test opens its own adapters on the Robolectric application context and closes
 * them at the end.
 */
package cn.com.bravono.taxi.common;

import android.content.Context;

import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.custom.Cities;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SessionAdapterTest {
    Context app = RuntimeEnvironment.getApplication();

    static Cities.City city(int id, String name, String simple) {
        Cities.City c = new Cities.City();
        // Only the id, name and short name vary between cities; the other fields are fixed sample
        // values.
        c.id = id; c.provice = "山西"; c.name = name; c.lat = 37870600; c.lng = 112548900; c.cityNameSimple = simple; c.type = 1;
        return c;
    }

    // Session keys: default when missing, a later set replaces, null removes.
    @Test public void keys() {
        SessionAdapter s = new SessionAdapter(app);
        assertNull(s.get("_k"));
        assertEquals("d", s.get("_k", "d"));
        s.set("_k", "1");
        // A second set on the same key replaces the value instead of adding a second entry.
        s.set("_k", "2");
        assertEquals("2", s.get("_k", "d"));
        s.set("_k", null);
        assertNull(s.get("_k"));
        s.close();
    }

    // The city table: a new list replaces the old one; getCityInfo gives the columns under _-keys, empty when unknown.
    @Test public void cityList() {
        SessionAdapter s = new SessionAdapter(app);
        s.saveCityList(Arrays.asList(city(140100, "太原", "晋A")));
        s.saveCityList(Arrays.asList(city(140200, "大同", "晋B")));
        // The first city is gone after the second save, so a save replaces the whole list rather
        // than merging into it.
        assertTrue(s.getCityInfo("140100").isEmpty());
        assertEquals("晋B", s.getCityInfo("140200").get("_SIMPLE"));
        assertEquals("大同", s.getCityInfo("140200").get("_NAME"));
        s.close();
    }

    // One database shared by open adapters: closing one (even twice) keeps the other working; a call after all closed reopens.
    @Test public void sharedDatabase() {
        SessionAdapter a = new SessionAdapter(app), b = new SessionAdapter(app);
        a.set("_k", "v");
        a.close();
        // Closing the same adapter a second time must not close the database that b still uses.
        a.close();
        assertEquals("v", b.get("_k"));
        b.close();
        // b is already closed, yet get still answers, because the call reopens the database.
        assertEquals("v", b.get("_k"));
    }

    // TaxiState: the home city (first line of raw/city) until the session holds one; a bad id is no driver.
    @Test public void homeCity() {
        SessionAdapter s = new SessionAdapter(app);
        // x is not a number, so no driver id is loaded from it.
        s.set("_TAXI_ID", "x");
        // Preset to 1 to show that the load overwrites it with the home city 140500.
        TaxiState.Driver.cityId = 1;
        TaxiState.loadStateFromLocal();
        assertNull(TaxiState.Driver.id);
        assertEquals(140500, (int) TaxiState.Driver.cityId);
        assertEquals("晋城", TaxiState.Driver.cityName);
        // Once the session holds a city, it takes precedence over the home city.
        s.set("_CITY_ID", "140100");
        s.set("_CITY_NAME", "太原");
        TaxiState.loadStateFromLocal();
        assertEquals(140100, (int) TaxiState.Driver.cityId);
        assertEquals("太原", TaxiState.Driver.cityName);
        s.close();
    }
}
