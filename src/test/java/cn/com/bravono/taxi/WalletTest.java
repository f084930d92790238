/*
 * Drives the wallet screens against the DispatchServer from StandIn. The helpers set up a driver's
 * trips over TCP as the app would send them; the test then builds the activities and reads their
 * text. Answers arrive on background threads, so checks that depend on them wait with
 * StandIn.until. next() takes the started-activity intent from Robolectric's queue, so each call
 * consumes one start, in order.
 */
package cn.com.bravono.taxi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.chexingwang.driver.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    static final long ID = 13912345606L;
    @Rule public StandIn s = new StandIn();

    @Before
    public void setUp() throws Exception {
        // The screens read the driver from this static field, so it is set before any activity is
        // built.
        TaxiState.Driver.id = ID;
    }

    /** A new approved driver who finished one trip per fare (fen) and order points, sent as the app sends them. */
    static void trips(StandIn s, int[] fares, int... points) throws Exception {
        ok(s.call("userAction", "regTaxi", "id", ID));
        ok(s.admin("approveDriver", "taxiId", ID));
        for (int k = 0; k < fares.length; k++) {
            // When points is shorter than fares, the trip takes 1 point; with no points given,
            // every order has 1.
            long book = ok(s.admin("createOrder", "points", points.length > k ? points[k] : 1)).getLong("id");
            ok(s.call("bookAction", "handleBook", "taxiId", ID, "bookId", book, "replyerPhone", "" + ID, "replyType", 1,
                    "replyerCompany", "", "replyerName", "", "replyerNumber", "", "lng", 0, "lat", 0, "bookType", 0));
            // The order is moved to state 6 before the price is submitted. submitPrice then sends
            // the fare in fen as both xcf and zfy, with tcf and qtf 0.
            ok(s.call("bookAction", "updateBookState", "taxiId", ID, "bookId", book, "state", 6));
            ok(s.call("bookAction", "submitPrice", "taxiId", ID, "bookId", book, "xcf", fares[k], "tcf", 0, "qtf", 0,
                    "zfy", fares[k]));
        }
    }

    static JSONObject ok(JSONObject r) throws Exception {
        // optInt gives 0 when result is absent, so a reply without result passes; the reply text
        // becomes the failure message.
        assertEquals(r.toString(), 0, r.getInt("error"));
        assertEquals(r.toString(), 0, r.optInt("result"));
        return r;
    }

    /** The activity that the app started last, checked to be of the given class. */
    static Intent next(Context c, Class<?> type) {
        Intent i = shadowOf((Application) c.getApplicationContext()).getNextStartedActivity();
        // getNextStartedActivity gives null when nothing was started, which fails here with a
        // NullPointerException rather than an assertion message.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    // Job 1: the wallet's week sums the trips; the week shows its orders and payout; bills and card are reached.
    @Test
    public void weekOfTwoTrips() throws Exception {
        // 1500 + 2350 fen = 3850 fen, which the screens show as 38.50元.
        trips(s, new int[] { 1500, 2350 });
        // Saves the payout card, so the week's payout line can show the holder's name and the last
        // four digits of bankId.
        ok(s.call("withdrawAction", "saveWathdrawMessage", "taxiId", ID, "bankId", "6222020200000000121",
                "idCard", "14050219850612341X", "name", "张三", "bankAccount", "晋城银行"));
        MyQainBaoActivity wallet = Robolectric.buildActivity(MyQainBaoActivity.class).setup().get();
        ListView list = wallet.findViewById(R.id.listview);
        // Both trips fall in one week, so the list holds exactly one row once the server's answer
        // has been applied.
        StandIn.until(() -> list.getAdapter().getCount() == 1);
        // Robolectric lays out no list rows on its own; populateItems makes getChildAt(0) return
        // the first row.
        shadowOf(list).populateItems();
        assertEquals("38.50元", text(list.getChildAt(0), R.id.money));
        shadowOf(list).performItemClick(0);
        MyMoneyInfoActivity info = Robolectric.buildActivity(MyMoneyInfoActivity.class, next(wallet, MyMoneyInfoActivity.class)).setup().get();
        assertEquals("38.50元", text(info, R.id.income));
        assertEquals("2单", text(info, R.id.order_count));
        // The payout line fills in after its own request, so it is awaited separately from the
        // income and order count.
        StandIn.until(() -> text(info, R.id.tixian).startsWith("已打款"));
        assertEquals("已打款38.50元\n张三 尾号0121", text(info, R.id.tixian));
        wallet.findViewById(R.id.bill_view).performClick();
        next(wallet, BillDetailActivity.class);
        wallet.findViewById(R.id.card_view).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.left).performClick();
        next(wallet, BangDingYHKActivity.class);
    }
}
