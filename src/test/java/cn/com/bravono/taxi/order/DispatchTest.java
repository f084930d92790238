/*
 * Drives the driver app end to end under Robolectric against the StandIn rule s inherited from
 * Orders. A driver is registered and signed in, MainService is started, and DriverHomePageActivity
 * is put on duty. Orders created through s are then checked in the dispatch pop-up, the home list
 * and the spoken text. Each test relies on Orders.setUp having cleared the static order lists and
 * bus observers, and on Orders.tearDown destroying the service.
 */
package cn.com.bravono.taxi.order;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import cn.com.bravono.taxi.DriverHomePageActivity;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.dialog.activity.Dialog;
import cn.com.bravono.taxi.service.MainService;
import cn.com.bravono.taxi.util.BookUtil;

import java.time.Duration;

import net.chexingwang.driver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DispatchTest extends Orders {
    // Job 1: an approved driver goes on duty at home; a passenger's immediate order reaches the pop-up and the home list.
    @Test
    public void orderReachesPopUpAndHomeList() throws Exception {
        long id = driver(13900000001L, 1, true);
        signIn(id, 1);
        // The intent only queues the start; service(id) then takes it from the shadow application
        // and runs it, waiting until s reports the driver registered.
        app.startService(new Intent(app, MainService.class).putExtra("id", id).putExtra("cityId", 140500));
        service(id);
        DriverHomePageActivity home = Robolectric.buildActivity(DriverHomePageActivity.class).setup().get();
        Button go = home.findViewById(R.id.order_do);
        // The duty button becomes enabled only when the home screen is ready, so the test waits
        // before clicking, then waits again for the label change that marks the switch.
        StandIn.until(go::isEnabled);
        go.performClick();
        StandIn.until(() -> go.getText().toString().equals("我要收车"));
        assertEquals("赚钱中...", text(home, R.id.center_alert));
        // With useTime 2030-03-05 14:07:00 the home row is expected to show 03-05 14:07, with the
        // year and seconds cut off.
        order("useTime", "2030-03-05 14:07:00");
        Dialog pop = popUp(1);
        assertEquals("即时订单|火车站|人民医院", text(row(pop, 0), R.id.order_type) + "|"
                + text(row(pop, 0), R.id.start_address) + "|" + text(row(pop, 0), R.id.end_address));
        list(home, 1);
        View row = row(home, 0);
        assertEquals("03-05 14:07|即时订单|调度中|火车站", text(row, R.id.time) + "|" + text(row, R.id.order_type) + "|"
                + text(row, R.id.order_state) + "|" + text(row, R.id.start_address));
        assertEquals(View.GONE, home.findViewById(R.id.linearlayout_view).getVisibility());
        // createTTSNEW builds the spoken announcement from the first pending order held in
        // TaxiApp.bds.
        assertEquals("即时订单，从火车站到人民医院", BookUtil.createTTSNEW(TaxiApp.bds.getPendingListAll().get(0)));
    }

    // Job 1: going off duty empties the home list and shows the resting notice; nothing comes back or comes new.
    @Test
    public void offDutyGetsNothing() throws Exception {
        onDuty(13900000005L, 1);
        DriverHomePageActivity home = home();
        order();
        list(home, 1);
        home.findViewById(R.id.order_do).performClick();
        list(home, 0);
        assertEquals("休息中...", text(home, R.id.center_alert));
        // Fifty seconds of main-looper time lets any scheduled work in the app run while off duty;
        // StandIn.idle then gives other threads real time before the list is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        StandIn.idle(500);
        list(home, 0);
        // This admin call makes a fresh order; its empty dispatched array shows that it went to no
        // driver.
        assertEquals(0, s.admin("createOrder").getJSONArray("dispatched").length());
    }
}
