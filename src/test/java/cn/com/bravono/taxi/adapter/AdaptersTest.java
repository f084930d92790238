/*
 * Checks two list adapters directly, without an activity lifecycle: rows are built with getView on
 * a bare FrameLayout parent and read by view id. BillDetailAdapter groups bill rows by day, and
 * CompleteUserInfoImgAdapter tracks photo slots and reports the first photo still missing.
 */
package cn.com.bravono.taxi.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.bravono.taxi.CompleteUserInfoActivity;
import cn.com.bravono.taxi.bean.BillDetaiBean;
import cn.com.bravono.taxi.util.XGsonUtil;

import java.util.Arrays;

import net.chexingwang.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Bill rows: each new day opens with its label and total, the day's other rows under it (BillDetailTest has one day).
    @Test public void billDays() {
        BillDetailAdapter a = new BillDetailAdapter(RuntimeEnvironment.getApplication());
        // Amounts are in fen and rows come newest first; the first two rows share one day and its
        // total of 2050 fen, and the third belongs to the day before.
        a.setDatas(XGsonUtil.getListFromJson(false, "[{name:'订单收入',createTime:'2026-03-04 10:20:00',money:'1550',dayallmoney:'2050'},"
                + "{name:'订单收入',createTime:'2026-03-04 08:05:00',money:'500',dayallmoney:'2050'},"
                + "{name:'提现',createTime:'2026-03-03 09:00:00',money:'-1000',dayallmoney:'-1000'}]", BillDetaiBean.class));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Passing null as convertView makes each call inflate a fresh row, so no row is reused
        // between positions.
        View r0 = a.getView(0, null, parent), r1 = a.getView(1, null, parent), r2 = a.getView(2, null, parent);
        // The row's time is the hour and minute taken from createTime.
        assertEquals("10:20", text(r0, R.id.bill_time));
        assertEquals(View.GONE, r1.findViewById(R.id.bill_group).getVisibility());
        assertEquals(View.VISIBLE, r2.findViewById(R.id.bill_group).getVisibility());
        // The day total of -1000 fen is shown in yuan with two decimals, as -10.00.
        assertEquals("2026-03-03 合计 -10.00", text(r2, R.id.bill_day) + " " + text(r2, R.id.bill_day_money));
    }

    // Photo slots: a taxi needs the fifth (运营证), 专车 only four; new data empties the old slots.
    @Test public void photoSlots() {
        CompleteUserInfoImgAdapter a = new CompleteUserInfoImgAdapter(Robolectric.buildActivity(CompleteUserInfoActivity.class).get());
        a.setDatas(Arrays.asList("a", "b", "c", "d"));
        assertEquals("运营证", a.checkPic());
        // Tag 2 switches to the four-slot kind, so four photos leave nothing missing and checkPic
        // gives an empty string.
        a.setTag(2);
        assertEquals("", a.checkPic());
        assertEquals(Arrays.asList("a", "b", "c", "d"), Arrays.asList(a.getImgs()));
        // One new photo replaces all four, so checkPic now names a photo missing from an earlier
        // slot instead of the fifth.
        a.setDatas(Arrays.asList("x"));
        assertEquals("手持身份证", a.checkPic());
        a.removeLast();
        // removeLast drops the only photo, leaving no real entries.
        assertEquals(0, a.getRealCount());
    }
}
