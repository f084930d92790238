/*
 * Robolectric tests of the order history and evaluation screens, plus helpers that other tests
 * import. driver signs in an approved driver through the StandIn rule. trip creates an order and
 * has the driver take it; with a positive rating it also moves the order to state 6, submits a
 * fare and records the passenger's evaluation. text renders one adapter row to read a TextView.
 * Each test builds its data on the server first, then starts the activity and waits for its list
 * to load before checking rows.
 */
package cn.com.bravono.taxi.three.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bravono.taxi.PingJiaActivity;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;

import net.chexingwang.driver.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    @Rule public StandIn s = new StandIn();

    /** An approved driver of 晋城, signed in. */
    static long driver(StandIn s, long id) throws Exception {
        // Sets the static signed-in id that the screens use, so every activity must be built after
        // this call.
        TaxiState.Driver.id = s.driver(id, true, "driverName", "张三");
        return id;
    }

    /** An order from start taken by the driver; with evaluate > 0 carried to its end and rated so. */
    static long trip(StandIn s, long id, String start, int evaluate) throws Exception {
        long o = s.admin("createOrder", "startAddress", start).getLong("id");
        s.call("bookAction", "handleBook", "taxiId", id, "bookId", o);
        // An evaluate of 0 leaves the order taken but unfinished; a positive value finishes and
        // rates it, and the passenger name comes from the start, e.g. 甲 gives 甲乘客.
        if (evaluate > 0) {
            s.call("bookAction", "updateBookState", "taxiId", id, "bookId", o, "state", 6);
            s.call("bookAction", "submitPrice", "taxiId", id, "bookId", o, "zfy", 1500);
            s.admin("evaluate", "id", o, "evaluate", evaluate, "passenger_name", start + "乘客");
        }
        return o;
    }

    static String text(ListView list, int row, int id) {
        // Inflates a fresh row view with a null convertView, so it reflects the adapter's current
        // data rather than any row on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    // Job 1: the driver's taken orders (past and current), newest first; a row opens NewOrderDetail.
    @Test
    public void showsTakenOrdersAndOpensOne() throws Exception {
        long id = driver(s, 13800000071L);
        // Three orders: one finished and rated, one only taken, and one nobody took; only the
        // driver's two may appear, the taken one first.
        trip(s, id, "火车站", 5);
        long now = trip(s, id, "汽车站", 0);
        s.admin("createOrder", "startAddress", "机场");
        OrderHistory h = Robolectric.buildActivity(OrderHistory.class).setup().get();
        ListView list = h.findViewById(R.id.listview);
        StandIn.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("汽车站 已接单 已评价", text(list, 0, R.id.start_address) + " " + text(list, 0, R.id.order_state)
                + " " + text(list, 1, R.id.order_state));
        list.getAdapter().getView(0, null, list).performClick();
        // Lets the click's work run before the next started activity is read.
        StandIn.idle(50);
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(NewOrderDetail.class.getName(), i.getComponent().getClassName());
        // The clicked row's order is passed whole as the serialized BookBean extra "order".
        assertEquals(now, ((BookBean) i.getSerializableExtra("order")).getId().longValue());
    }

    // Job 1: a refusal by the server (no such driver) tells the list failed.
    @Test
    public void refusalIsShown() throws Exception {
        // An id with no registered driver makes the server refuse; the list stays empty and only
        // the toast reports it.
        TaxiState.Driver.id = 1L;
        OrderHistory h = Robolectric.buildActivity(OrderHistory.class).setup().get();
        StandIn.until(() -> "加载订单列表失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) h.findViewById(R.id.listview)).getAdapter().getCount());
    }

    // Job 3: the passengers' evaluations of this driver's trips, newest first, rated 好/中/差.
    @Test
    public void evaluationsListed() throws Exception {
        // Another driver's rated trip, which must not appear in this driver's list.
        trip(s, driver(s, 13800000074L), "别人", 5);
        long id = driver(s, 13800000073L);
        // Ratings 5, 3 and 1 map to 好评, 中评 and 差评; 丁's 0 leaves its trip unrated, so three rows
        // are expected, with 丙 first as the newest.
        for (String[] t : new String[][] { { "甲", "5" }, { "乙", "3" }, { "丙", "1" }, { "丁", "0" } }) {
            trip(s, id, t[0], Integer.parseInt(t[1]));
        }
        ListView list = Robolectric.buildActivity(PingJiaActivity.class).setup().get().findViewById(R.id.listview);
        StandIn.until(() -> list.getAdapter().getCount() == 3);
        String seen = "";
        for (int i = 0; i < 3; i++) {
            seen += text(list, i, R.id.passenger_name) + text(list, i, R.id.pl_result) + " ";
            // Only the shape yyyy-MM-dd HH:mm:ss is checked, since the server sets the time.
            assertTrue(text(list, i, R.id.assess_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        assertEquals("丙乘客差评 乙乘客中评 甲乘客好评 ", seen);
    }
}
