/*
 * Checks that accepting an order with too little balance leads to recharge, and that recharge
 * moves the balance only once the payment counts as paid. The setup signs in an approved driver
 * and clears TaxiApp.handledList. The test queues two orders in TaxiApp.newOrderList, one already
 * taken by another driver, and accepts from the pop-up Dialog's list. tearDown resets the Billing
 * flag so a paid state cannot leak into later tests.
 */
package cn.com.bravono.taxi;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import billing.Billing;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.datas.BookData;
import cn.com.bravono.taxi.dialog.activity.Dialog;
import cn.com.bravono.taxi.three.activity.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.chexingwang.driver.R;

import static cn.com.bravono.taxi.WalletTest.ID;
import static cn.com.bravono.taxi.WalletTest.ok;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    @Rule public StandIn s = new StandIn();

    @Before
    public void setUp() throws Exception {
        TaxiState.Driver.id = ID;
        TaxiApp.self.session.set("_TAXI_ID", "" + ID);
        // handledList is static and lives across tests, so it is cleared before orders are queued.
        TaxiApp.handledList.clear();
        ok(s.call("userAction", "regTaxi", "id", ID));
        ok(s.admin("approveDriver", "taxiId", ID));
    }

    @After
    public void tearDown() {
        Billing.setPaidForTest(false);
    }

    static void accept(ListView list) {
        // Robolectric does not lay out ListView rows by itself, and without populateItems
        // getChildAt(0) would be null.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.btn_jiedan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_receive_order).performClick();
    }

    // Job 5: accepting with a balance set too low leads to the recharge screen, whose payment ends unpaid; the
    // pop-up's earlier accept (of an order another driver took) leaves no result code behind for it.
    @Test
    public void lowBalanceLeadsToUnpaidRecharge() throws Exception {
        long taken = ok(s.admin("createOrder")).getLong("id");
        // A second driver takes the first order, so the pop-up's accept of that order fails with
        // the already-taken toast.
        ok(s.call("bookAction", "handleBook", "taxiId", s.driver(13700009998L, true), "bookId", taken));
        long id = ok(s.admin("createOrder")).getLong("id");
        for (long b : new long[] { taken, id }) {
            TaxiApp.newOrderList.add(BookData.parseBook(ok(s.admin("getOrder", "id", b)).getJSONObject("book").toString()));
        }
        Dialog popup = Robolectric.buildActivity(Dialog.class).setup().get();
        ListView list = popup.findViewById(R.id.listview);
        accept(list);
        StandIn.until(() -> "已被其他司机抢单。".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // With the balance set to -1, the next accept gets an AlertDialog and no toast.
        ok(s.admin("setBalance", "taxiId", ID, "balance", -1));
        accept(list);
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(0, ShadowToast.shownToastCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle(100);
        PayActivity p = Robolectric.buildActivity(PayActivity.class, WalletTest.next(popup, PayActivity.class)).setup().get();
        ((EditText) p.findViewById(R.id.pay_money)).setText("50");
        p.findViewById(R.id.pay_submit).performClick();
        StandIn.idle(300);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // While Billing reports unpaid, submitting leaves the balance at -1.
        assertEquals(-1, s.admin("getDriver", "taxiId", ID).getLong("balance"));
        Billing.setPaidForTest(true);
        p.findViewById(R.id.pay_submit).performClick();
        StandIn.until(p::isFinishing);
        // 50 entered on the pay screen adds 5000 to the balance, so -1 becomes 4999.
        assertEquals(4999, s.admin("getDriver", "taxiId", ID).getLong("balance"));
    }
}
