/*
 * Runs order acceptance end to end on the helpers inherited from Orders. A driver goes on duty,
 * orders are created at the DispatchServer, and the driver accepts them from the pop-up or from
 * the home list. Replies and pushes arrive on background threads, so results are awaited with
 * StandIn.until or read from the latest toast. Each refusal case is set up at the server just
 * before the driver's confirm click.
 */
package cn.com.bravono.taxi.order;

import android.app.AlarmManager;
import android.content.Context;

import cn.com.bravono.taxi.DriverHomePageActivity;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.dialog.activity.Dialog;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;

import net.chexingwang.driver.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AcceptTest extends Orders {
    static void sure() throws Exception {
        // 50 ms of real and looper time lets the confirm dialog appear before it is looked up.
        StandIn.idle(50);
        sureNow();
    }

    static void sureNow() {
        // Clicks the latest dialog's confirm button without pumping the looper first.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_receive_order).performClick();
    }

    // Job 2: accepting in the pop-up sets the alarms and opens the detail; then the pop-up's own check and code 20 at home.
    @Test
    public void acceptInPopUpThenBusy() throws Exception {
        long id = onDuty(13900000002L, 1);
        DriverHomePageActivity home = home();
        // A use time far in the future gives the accepted order the future time behind the two
        // alarms checked below.
        long b = order("bookType", 1, "useTime", "2099-01-01 08:00:00");
        // The order handed to the detail screen is already in state 5 after accepting.
        assertEquals(5, ((BookBean) accept().getIntent().getSerializableExtra("order")).getBookState().intValue());
        assertEquals("接单成功，请尽快与乘客联系", ShadowToast.getTextOfLatestToast());
        assertEquals(id, s.admin("getOrder", "id", b).getLong("holder"));
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        order();
        Dialog pop = popUp(1);
        row(pop, 0).findViewById(R.id.btn_jiedan).performClick();
        assertEquals("有未完成的订单,不能再次接单", ShadowToast.getTextOfLatestToast());
        // The home-list route is refused by the server instead, which the later toast shows.
        row(home, 0).performClick();
        sure();
        StandIn.until(() -> "你有正在执行的订单，不能接即时单。".equals(ShadowToast.getTextOfLatestToast()));
    }

    // Job 2: accepting on the home list opens the detail; an order another driver took and a driver under review are refused.
    @Test
    public void acceptOnHomeListAndRefusals() throws Exception {
        long id = onDuty(13900000003L, 1);
        DriverHomePageActivity home = home();
        order();
        list(home, 1);
        row(home, 0).performClick();
        sure();
        StandIn.until(() -> "接单成功，请尽快与乘客联系".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, ((BookBean) next(NewOrderDetail.class).getIntent().getSerializableExtra("order")).getBookState().intValue());
        list(home, 0);
        // A second approved driver and a new order for the case where someone else takes it first.
        long other = driver(13900000004L, 1, true), b = order();
        list(home, 1);
        row(home, 0).performClick();
        // The other driver takes the order between opening it and confirming, so the confirm meets
        // an order that is already taken.
        s.call("bookAction", "handleBook", "taxiId", other, "bookId", b);
        sure();
        StandIn.until(() -> "已被其他司机抢单。".equals(ShadowToast.getTextOfLatestToast()));
        order();
        list(home, 1);
        // Called again with false for this same id, so the next confirm comes from a driver under
        // review.
        driver(id, 1, false);
        row(home, 0).performClick();
        sure();
        StandIn.until(() -> "您还未通过审核,暂时不能接单".equals(ShadowToast.getTextOfLatestToast()));
    }

    // Job 2: in the pop-up, another driver took the order: the HANDLE push lands before the reply; the pop-up closes and says so.
    @Test
    public void popUpOrderTakenMeanwhile() throws Exception {
        onDuty(13900000006L, 1);
        long b = order();
        Dialog pop = popUp(1);
        row(pop, 0).findViewById(R.id.btn_jiedan).performClick();
        s.call("bookAction", "handleBook", "taxiId", driver(13900000007L, 1, true), "bookId", b);
        // A real-time sleep that does not run the looper, so the background push arrives before
        // the confirm click is handled.
        Thread.sleep(300);
        sureNow();
        StandIn.until(() -> "已被其他司机抢单。".equals(ShadowToast.getTextOfLatestToast()));
        // The pop-up finishes itself once it learns that the order was taken.
        assertTrue(pop.isFinishing());
    }
}
