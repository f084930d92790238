/*
 * Walks an accepted order through the trip on NewOrderDetail: showing the order, calling the
 * passenger, going on board and entering the fare in a dialog. It then reads what s recorded for
 * the order and the driver. The taxi case takes the fare as typed; the 专车 case adds the entered
 * fees to the price that s computes.
 */
package cn.com.bravono.taxi.order;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.dialog.PriceDialog;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;

import net.chexingwang.driver.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TripTest extends Orders {
    /**
     * The action button is clicked twice: the first click must change its label before the second
     * click, which leads to the fare dialog.
     */
    void onBoard(NewOrderDetail d) throws Exception {
        d.findViewById(R.id.btn_action).performClick();
        StandIn.until(() -> text(d, R.id.btn_action).equals("到达目的地，收费"));
        d.findViewById(R.id.btn_action).performClick();
    }

    String paid(long id) throws Exception {
        // paidMoney comes back as a string with amounts multiplied by 100, so a fare of 27.50
        // reads 2750.
        return s.call("withdrawAction", "getWeekMoneyAndAccount", "taxiId", id).getJSONObject("data").getString("paidMoney");
    }

    // Job 3 (navigating: util/NaviTest): a taxi's trip: the detail, calling, on board, the fare entered; the stand-in books it.
    @Test
    public void taxiTrip() throws Exception {
        long id = onDuty(13900000020L, 1);
        long b = order("passengerPhone", "13512345678");
        NewOrderDetail d = accept();
        assertEquals("火车站|人民医院|已接单", text(d, R.id.start_address) + "|" + text(d, R.id.end_address) + "|" + text(d, R.id.order_state));
        assertTrue(text(d, R.id.passenger).contains("13512345678"));
        d.findViewById(R.id.btn_call).performClick();
        // The call button starts an activity whose data is tel: plus the passenger's phone.
        assertEquals("tel:13512345678", shadowOf(app).getNextStartedActivity().getDataString());
        onBoard(d);
        Dialog p = ShadowDialog.getLatestDialog();
        // bookState at s is 6 once the passenger is on board, before any fare is sent.
        assertEquals(6, book(b).getInt("bookState"));
        ((EditText) p.findViewById(R.id.xingchef)).setText("25.5");
        ((EditText) p.findViewById(R.id.other)).setText("2");
        // A fare of 25.5 plus other fees of 2 gives the toast's 27.50 and a paidMoney of 2750.
        p.findViewById(R.id.left).performClick();
        StandIn.until(() -> "订单已完成，车费27.50元".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, book(b).getInt("bookState"));
        assertTrue(TaxiApp.handledList.isEmpty());
        // After the trip is completed, no alarm is left scheduled and the driver has one point.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals("2750", paid(id));
        assertEquals(1, s.admin("getDriver", "taxiId", id).getInt("points"));
    }

    // Job 3: a 专车's fare is the stand-in's PriceBean plus the fees entered.
    @Test
    public void zhuancheFare() throws Exception {
        long id = onDuty(13900000021L, 2);
        // Start and end points are sent as integer coordinates so that s can price the ride.
        long b = order("startLatitude", 35500000, "startLongitude", 112850000, "endLatitude", 35600000, "endLongitude", 112950000);
        onBoard(accept());
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof PriceDialog);
        Dialog p = ShadowDialog.getLatestDialog();
        // The expected fare is the sum of the five price fields from s; the tingche field's 5 adds
        // 500, on the same ×100 scale as paidMoney.
        JSONObject price = s.call("bookAction", "getPrice", "taxiId", id, "bookId", b).getJSONObject("price");
        int sum = 0;
        for (String k : new String[] { "qbj", "lcf", "dsf", "ytf", "yjf" }) {
            sum += price.getInt(k);
        }
        ((EditText) p.findViewById(R.id.tingche)).setText("5");
        p.findViewById(R.id.left).performClick();
        StandIn.until(() -> TaxiApp.handledList.isEmpty());
        assertEquals(String.valueOf(sum + 500), paid(id));
    }
}
