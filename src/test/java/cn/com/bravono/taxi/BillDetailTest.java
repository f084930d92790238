/*
 * Checks the weekly bill list, which pages in blocks of 10 and groups rows under a day header with
 * a daily total. Six trips are seeded, and the test reaches through the pull-to-refresh wrapper
 * and the header adapter to the BillDetailAdapter, which it uses to count rows and render them.
 * Because every load is asynchronous, each action is followed by a wait on the adapter count. The
 * test covers the next page, previous and next week, the expense and income tabs, and pull-down
 * after a new trip.
 */
package cn.com.bravono.taxi;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.com.bravono.taxi.adapter.BillDetailAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.chexingwang.driver.R;

import static cn.com.bravono.taxi.WalletTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BillDetailTest {
    @Rule public StandIn s = new StandIn();

    @Before
    public void setUp() throws Exception {
        TaxiState.Driver.id = WalletTest.ID;
    }

    // Job 2: the week's bills under their day, the next page of 10, the tabs, the weeks and pull down.
    @Test
    public void weekBillsPagesTabsAndWeeks() throws Exception {
        // The amounts appear on screen divided by 100, so 1500 shows as 15.00. The six incomes add
        // up to 10+11+12+13+14+15 = 75, the week total asserted below.
        WalletTest.trips(s, new int[] { 1000, 1100, 1200, 1300, 1400, 1500 });
        BillDetailActivity a = Robolectric.buildActivity(BillDetailActivity.class).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.listview);
        ListView lv = ptr.getRefreshableView();
        // The ListView wraps the adapter in a HeaderViewListAdapter for the pull-to-refresh
        // headers, so the bill adapter has to be unwrapped to count its rows.
        BillDetailAdapter ad = (BillDetailAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        StandIn.until(() -> ad.getCount() == 10);
        assertEquals("75.00", text(a, R.id.moneyNumber));
        Calendar monday = Calendar.getInstance();
        // The week number is computed with Monday as the first day of the week, which must match
        // the screen's numbering. Only the first line of timeNumber holds the week.
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        assertEquals("第" + monday.get(Calendar.WEEK_OF_YEAR) + "周", text(a, R.id.timeNumber).split("\n")[0]);
        View first = ad.getView(0, null, lv), second = ad.getView(1, null, lv);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(first, R.id.bill_day));
        // The day total is 69.00, the 75.00 of income less six service fees of 1.00. The week
        // figure above counts income only.
        assertEquals("合计 69.00", text(first, R.id.bill_day_money));
        assertEquals("信息服务费 -1.00", text(first, R.id.bill_title) + " " + text(first, R.id.bill_money));
        assertEquals("订单收入 15.00", text(second, R.id.bill_title) + " " + text(second, R.id.bill_money));
        // A row after the first of its day hides its day header.
        assertEquals(View.GONE, second.findViewById(R.id.bill_group).getVisibility());
        a.onPullUpToRefresh(ptr);
        // Six trips give 12 rows (an income and a fee per trip), so pulling up loads the remaining
        // 2 after the first page of 10.
        StandIn.until(() -> ad.getCount() == 12);
        assertEquals("订单收入 10.00", text(ad.getView(11, null, lv), R.id.bill_title) + " " + text(ad.getView(11, null, lv), R.id.bill_money));
        // The previous week has no bills, so the list empties and the total reads 0.00; billRight
        // returns to the current week.
        a.findViewById(R.id.billLeft).performClick();
        StandIn.until(() -> ad.getCount() == 0);
        assertEquals("0.00", text(a, R.id.moneyNumber));
        a.findViewById(R.id.billRight).performClick();
        StandIn.until(() -> ad.getCount() == 10);
        a.findViewById(R.id.zhichuLayout).performClick();
        StandIn.until(() -> ad.getCount() == 6);
        // The expense tab lists only the six fees, so the day total is -6.00.
        assertEquals("合计 -6.00 -1.00", text(ad.getView(0, null, lv), R.id.bill_day_money) + " " + text(ad.getView(5, null, lv), R.id.bill_money));
        a.findViewById(R.id.shouruLayout).performClick();
        StandIn.until(() -> ad.getCount() == 6 && text(ad.getView(5, null, lv), R.id.bill_money).equals("10.00"));
        WalletTest.trips(s, new int[] { 900 });
        a.onPullDownToRefresh(ptr);
        StandIn.until(() -> ad.getCount() == 7);
        // After the 9.00 trip is added and the list is pulled down, the income tab grows to 7 rows
        // and the week total becomes 75 + 9 = 84.00.
        assertEquals("84.00", text(a, R.id.moneyNumber));
    }
}
