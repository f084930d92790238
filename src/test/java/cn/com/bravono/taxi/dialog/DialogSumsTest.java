/*
 * Builds the two fare dialogs on a plain activity, types into their fields, and reads the totals
 * and the fen amounts they hand back. Amounts are typed in yuan and returned in fen, so 19.99
 * becomes 1999.
 */
package cn.com.bravono.taxi.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.bravono.taxi.bean.GetPriceBean;
import cn.com.bravono.taxi.bean.PriceBean;
import cn.com.bravono.taxi.common.Window;

import net.chexingwang.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialogSumsTest {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    static void type(android.app.Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // Taxi fare: 行程费 + 其他 make the total; confirm opens once one is at least 0.01; amounts go in whole fen.
    @Test public void taxiFare() {
        PriceChuDialog d = new PriceChuDialog(a, Window.THEME, null);
        // Confirm starts disabled while every field is empty.
        assertFalse(d.findViewById(R.id.left).isEnabled());
        type(d, R.id.tingche, "3");
        type(d, R.id.xingchef, "19.99");
        // Parking is left out of this total: 19.99 + .01 = 20.00, with the 3 typed before not
        // counted.
        type(d, R.id.other, ".01");
        assertEquals("20.00元", text(d, R.id.heji));
        assertTrue(d.findViewById(R.id.left).isEnabled());
        assertEquals(1999, d.getxingchef());
        assertEquals(1, d.getotherprice());
        // getprice returns the parking fee, 3 yuan as 300 fen.
        assertEquals(300, d.getprice());
    }

    // 专车 fare: the server's fees plus the typed extras; the fees sent are whole fen.
    @Test public void carFare() {
        PriceBean p = new PriceBean();
        p.setQbj(1000);
        p.setLcf(550);
        PriceDialog d = new PriceDialog(a, Window.THEME, p, null);
        // 1000 + 550 fen = 1550 fen, shown as 15.50 before anything is typed.
        assertEquals("15.50", text(d, R.id.price_all));
        type(d, R.id.tingche, "2.3");
        type(d, R.id.gaosu, "5");
        // The typed 2.3 and 5 add 230 + 500 fen, so 1550 + 730 = 2280 fen, shown as 22.80.
        assertEquals("22.80", text(d, R.id.price_all));
        GetPriceBean fee = d.getPriceBean();
        assertEquals(230, fee.getTcf());
        assertEquals(500, fee.getGsf());
        // A field left untouched counts as 0.
        assertEquals(0, fee.getGlf());
        assertEquals(2280, fee.getZfy());
    }
}
