/*
 * Tests the periodic work MainService runs on the main looper: time-outs of pending orders,
 * reloading the order stores from s, and the booking alarm. The helpers move Robolectric's
 * main-looper clock forward by whole seconds and then give other threads real time. After that the
 * test checks the home list, the TaxiApp stores and the scheduled alarms.
 */
package cn.com.bravono.taxi.order;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.com.bravono.taxi.BookAlarmActivity;
import cn.com.bravono.taxi.DriverHomePageActivity;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServiceLoopsTest extends Orders {
    /**
     * Formats now plus ms as a useTime string: at(-60000) is one minute ago and at(7200000) is two
     * hours ahead. It reads the real clock, not the looper's.
     */
    static String at(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + ms));
    }

    /**
     * Advances the main looper by the given seconds so scheduled runnables fire, then
     * StandIn.idle(300) lets background work finish.
     */
    static void loops(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        StandIn.idle(300);
    }

    // Job 5: checkBookTimeout drops the pending orders that timed out, broadcasts their ids, the home list follows.
    @Test
    public void timedOutOrdersLeave() throws Exception {
        onDuty(13900000040L, 1);
        DriverHomePageActivity home = home();
        // Both orders have a useTime one minute in the past, but only the bookType 1 order is
        // expected to time out, so the outcome depends on the type.
        long late = order("bookType", 1, "useTime", at(-60000)), now = order("bookType", 0, "useTime", at(-60000));
        list(home, 2);
        loops(31);
        list(home, 1);
        assertEquals(now, ((BookBean) home.<android.widget.ListView>findViewById(net.chexingwang.driver.R.id.listview)
                .getAdapter().getItem(0)).getId().longValue());
        // The timeout broadcast carries the dropped ids as a long array, and here it must hold
        // only late.
        Intent i = shadowOf(app).getBroadcastIntents().stream()
                .filter(b -> "cn.com.bravono.taxi.book.timeout".equals(b.getAction())).findFirst().get();
        assertArrayEquals(new long[] { late }, i.getLongArrayExtra("ids"));
    }

    // Job 5: reloadActiveBook makes the stores match the stand-in: an order taken elsewhere leaves pending, joins handled.
    @Test
    public void reloadMatchesStandIn() throws Exception {
        long id = onDuty(13900000041L, 1);
        long b = order();
        StandIn.until(() -> TaxiApp.bds.getPendingBookById(b) != null);
        // The driver takes the order at s directly, not through the phone, so only the reload can
        // bring the local stores into line.
        s.call("bookAction", "handleBook", "taxiId", id, "bookId", b);
        loops(11);
        StandIn.until(() -> TaxiApp.bds.getPendingBookById(b) == null);
        assertEquals(b, TaxiApp.handledList.get(0).getId().longValue());
    }

    // Job 5: the booking alarm opens BookAlarmActivity, whose 去看看 opens the order's detail.
    @Test
    public void alarmOpensDetail() throws Exception {
        onDuty(13900000042L, 1);
        // A booking two hours ahead is accepted so that an alarm is scheduled; the earliest
        // scheduled alarm is then taken as the booking alarm.
        long b = order("bookType", 1, "useTime", at(7200000));
        accept();
        ShadowAlarmManager.ScheduledAlarm first = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().stream().min((x, y) -> Long.compare(x.triggerAtTime, y.triggerAtTime)).get();
        // The alarm's PendingIntent keeps the intent it would fire, and the test builds
        // BookAlarmActivity from it instead of waiting for the alarm.
        Intent in = shadowOf(first.operation).getSavedIntent();
        Robolectric.buildActivity(BookAlarmActivity.class, in).setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请注意，您有一个订单半小时后超时！", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's work so the detail activity is started before next looks for it;
        // the started intent carries the BookBean as the serializable extra order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(b, ((BookBean) next(NewOrderDetail.class).getIntent().getSerializableExtra("order")).getId().longValue());
    }
}
