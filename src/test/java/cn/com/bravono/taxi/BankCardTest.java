/*
 * Drives the bank-card form from empty to saved and back. The setup registers WalletTest.ID as the
 * signed-in driver before any screen is built. The test walks a table of input-and-toast pairs
 * against the submit button, picks a bank through KaiHuHangActivity, and saves a valid card. It
 * then reopens the form to check that the saved values come back.
 */
package cn.com.bravono.taxi;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.chexingwang.driver.R;

import static cn.com.bravono.taxi.WalletTest.ok;
import static cn.com.bravono.taxi.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
    @Rule public StandIn s = new StandIn();

    @Before
    public void setUp() throws Exception {
        TaxiState.Driver.id = WalletTest.ID;
        // Registers the driver on the server side before the activity is built, so the form's
        // later save and reload have an account to use.
        ok(s.call("userAction", "regTaxi", "id", WalletTest.ID));
    }

    // Job 3: the bank picked, each check in its order, the card saved and shown when the form opens again.
    @Test
    public void pickCheckSaveAndShowAgain() throws Exception {
        BangDingYHKActivity a = Robolectric.buildActivity(BangDingYHKActivity.class).setup().get();
        // Each row holds a field's resource name, the value to type and the toast expected after
        // pressing the button; the rows run in the same order as the form's checks. Rows 0 and 1
        // set no field: row 0 presses with the form empty, and row 1 is handled by the bank pick
        // in the loop. The first ID number and card number are refused and the next rows accept
        // them, so each check is seen to fail before it passes.
        String[][] steps = { { null, null, "请选择开户行" }, { null, null, "请输入姓名" }, { "et_name", "张三", "请输入身份证号" },
                { "et_shenfenz", "140502198506123410", "请输入正确的身份证号" }, { "et_shenfenz", "14050219850612341X", "请输入银行卡号" },
                { "et_yinhangk", "6222020200000000122", "请输入正确的卡号" } };
        for (int k = 0; k < steps.length; k++) {
            // Step 1 picks the bank instead of typing. The pick screen's result is handed back by
            // hand because Robolectric does not deliver activity results between separately built
            // activities. Item 11 of the list is the bank the assertion expects.
            if (k == 1) {
                a.findViewById(R.id.et_kaihuhang).performClick();
                Intent pick = WalletTest.next(a, KaiHuHangActivity.class);
                KaiHuHangActivity banks = Robolectric.buildActivity(KaiHuHangActivity.class, pick).setup().get();
                shadowOf((ListView) banks.findViewById(R.id.listview)).performItemClick(11);
                assertTrue(banks.isFinishing());
                shadowOf(a).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
                assertEquals("晋城银行", text(a, R.id.et_kaihuhang));
            } else if (steps[k][0] != null) {
                set(a, steps[k][0], steps[k][1]);
            }
            a.findViewById(R.id.btn).performClick();
            assertEquals(steps[k][2], ShadowToast.getTextOfLatestToast());
        }
        set(a, "et_yinhangk", "6222020200000000121");
        a.findViewById(R.id.btn).performClick();
        StandIn.until(a::isFinishing);
        assertEquals("已成功绑定银行卡", ShadowToast.getTextOfLatestToast());
        BangDingYHKActivity again = Robolectric.buildActivity(BangDingYHKActivity.class).setup().get();
        // The reopened form fills its fields only after setup returns, so the test waits until the
        // card field holds text before reading all four.
        StandIn.until(() -> text(again, R.id.et_yinhangk).length() > 0);
        assertEquals("晋城银行 张三 14050219850612341X 6222020200000000121", text(again, R.id.et_kaihuhang) + " "
                + text(again, R.id.et_name) + " " + text(again, R.id.et_shenfenz) + " " + text(again, R.id.et_yinhangk));
    }

    /**
     * Resolves the view by its resource name through getIdentifier, which lets the steps table
     * hold names as strings; a misspelt name gives id 0, a null view and a NullPointerException.
     */
    static void set(Activity a, String id, String value) {
        ((EditText) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).setText(value);
    }
}
