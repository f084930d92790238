/*
 * Checks that changes s pushes after dispatch reach the phone. Orders taken by another driver or
 * cancelled leave the pop-up and the home list. An accepted order's detail screen follows
 * passenger state, evaluation and cancellation. Each test puts a driver on duty through Orders,
 * creates orders through s, then waits on the screens.
 */
package cn.com.bravono.taxi.order;

import cn.com.bravono.taxi.DriverHomePageActivity;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.dialog.activity.Dialog;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;

import net.chexingwang.driver.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushedChangesTest extends Orders {
    // Job 4: pending orders taken by another driver or cancelled leave the pop-up and the home list.
    @Test
    public void takenAndCancelledPendingOrdersLeave() throws Exception {
        onDuty(13900000030L, 1);
        DriverHomePageActivity home = home();
        // b2 gets startAddress 汽车站 so that the remaining row can be told apart after b1 leaves.
        long b1 = order(), b2 = order("startAddress", "汽车站");
        Dialog pop = popUp(2);
        list(home, 2);
        // A second approved driver, registered inline, takes b1 at s; the first driver's pop-up
        // and list must both drop it.
        s.call("bookAction", "handleBook", "taxiId", driver(13900000031L, 1, true), "bookId", b1);
        list(pop, 1);
        list(home, 1);
        assertEquals("汽车站", text(row(home, 0), R.id.start_address));
        s.admin("cancelOrder", "id", b2);
        // Cancelling the last pending order empties the pop-up, which then finishes; the cancel
        // broadcast carries b2's id as the long extra id.
        StandIn.until(pop::isFinishing);
        list(home, 0);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "cn.com.bravono.taxi.book.cancel".equals(i.getAction()) && i.getLongExtra("id", 0) == b2));
    }

    // Job 4: a held order's detail follows the passenger on and off board and the end; a held order cancelled is told.
    @Test
    public void heldOrderFollowsPushes() throws Exception {
        onDuty(13900000032L, 1);
        long b = order();
        NewOrderDetail d = accept();
        // State 6 must show on the detail screen and in the handled store; state 7 must then
        // remove the order from handledList.
        s.admin("passengerState", "id", b, "state", 6);
        StandIn.until(() -> text(d, R.id.order_state).equals("已上车"));
        assertEquals(6, TaxiApp.bds.getHandledBookById(b).getBookState().intValue());
        s.admin("passengerState", "id", b, "state", 7);
        StandIn.until(() -> text(d, R.id.order_state).equals("已下车"));
        assertTrue(TaxiApp.handledList.isEmpty());
        s.admin("evaluate", "id", b, "evaluate", 5);
        StandIn.until(() -> text(d, R.id.order_state).equals("已评价"));
        long b2 = order();
        NewOrderDetail d2 = accept();
        // A held order cancelled at s must raise a toast naming its start address and leave the
        // handled store.
        s.admin("cancelOrder", "id", b2);
        StandIn.until(() -> text(d2, R.id.order_state).equals("取消"));
        assertEquals("订单已被乘客取消：火车站", ShadowToast.getTextOfLatestToast());
        assertNull(TaxiApp.bds.getHandledBookById(b2));
    }
}
