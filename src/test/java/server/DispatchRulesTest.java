/*
 * Robolectric tests of the server rules behind the StandIn rule: driver registration and review,
 * bills and points, and the UDP track upload. setUp registers the fixed ID before every test. duty
 * switches duty through receivedAction.outIn, and driver reads one integer field of the server's
 * driver record through an admin call. The tests reach the server as the app does, with s.call for
 * app actions and s.admin for operator actions. The track test sends raw datagrams to the server's
 * UDP port.
 */
package server;

import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.common.Const;
import cn.com.bravono.taxi.common.SocketUtil;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DispatchRulesTest {
    static final long ID = 13700003333L;
    @Rule public StandIn s = new StandIn();

    @Before
    public void setUp() throws Exception {
        s.call("userAction", "regTaxi", "id", ID);
    }

    JSONObject duty(int isWork) throws Exception {
        return s.call("receivedAction", "outIn", "taxiId", ID, "isWork", isWork);
    }

    int driver(String key) throws Exception {
        return s.admin("getDriver", "taxiId", ID).getInt(key);
    }

    // Drivers: one per mobile; a profile is under review and only an approved driver goes on duty; rejecting takes him off.
    @Test
    public void reviewGatesDuty() throws Exception {
        assertFalse(s.call("userAction", "regTaxi", "id", ID).has("taxi")); // the profile needs the texted code
        // Id 0 is refused with a nonzero error.
        assertNotEquals(0, s.call("userAction", "regTaxi", "id", 0).getInt("error"));
        // blackState moves from 2 to 1 once the profile is filled in.
        assertEquals(2, s.call("receivedAction", "getTaxiIsWork", "taxiId", ID).getInt("blackState"));
        s.call("userAction", "perfectInformation", "id", ID, "driverName", "李师傅", "cjb", "3");
        assertEquals(1, s.call("receivedAction", "getTaxiIsWork", "taxiId", ID).getInt("blackState"));
        // Before approval, going on duty fails with error 19 and isWork stays 2.
        assertEquals(19, duty(1).getInt("error"));
        assertEquals(2, driver("isWork"));
        s.admin("approveDriver", "taxiId", ID);
        assertEquals(0, duty(1).getInt("error"));
        assertEquals(1, driver("isWork"));
        // Rejecting sets blackState to 3 and puts isWork back to 2.
        s.admin("rejectDriver", "taxiId", ID);
        assertEquals(3, driver("blackState"));
        assertEquals(2, driver("isWork"));
        // The car list for cjb 3 holds two entries.
        assertEquals(2, s.call("receivedAction", "getCx", "cjb", 3).getJSONArray("cx").length());
    }

    // Money: each fare is an income bill and each trip a fee; the bills, newest first, are filtered by type and paged; points follow.
    @Test
    public void billsByTypeAndPage() throws Exception {
        s.admin("approveDriver", "taxiId", ID);
        // Two fares, 1500 and 2350, each taken through state 6 before submitPrice; together they
        // make the 3850 paidMoney.
        for (int fare : new int[] { 1500, 2350 }) {
            long o = s.admin("createOrder").getLong("id");
            s.call("bookAction", "handleBook", "taxiId", ID, "bookId", o);
            s.call("bookAction", "updateBookState", "taxiId", ID, "bookId", o, "state", 6);
            assertEquals(0, s.call("bookAction", "submitPrice", "taxiId", ID, "bookId", o, "zfy", fare).getInt("error"));
        }
        int[] rows = new int[3];
        for (int type = 0; type < 3; type++) {
            JSONObject data = s.call("withdrawAction", "getWeekMoneyAndAccount", "taxiId", ID, "type", type,
                    "pageNo", 0, "pageSize", 10).getJSONObject("data");
            assertEquals("3850", data.getString("paidMoney"));
            rows[type] = data.getJSONArray("datas").length();
        }
        // Type 0 lists all four bills, two incomes and two fees, and types 1 and 2 list two each.
        assertArrayEquals(new int[] { 4, 2, 2 }, rows);
        // With a page size of 3, page 1 starts at the fourth and oldest bill, the first fare's
        // 1500, so pages count from zero.
        assertEquals("1500", s.call("withdrawAction", "getWeekMoneyAndAccount", "taxiId", ID, "type", 0, "pageNo", 1,
                "pageSize", 3).getJSONObject("data").getJSONArray("datas").getJSONObject(0).getString("money"));
        // 200 points after two trips.
        assertEquals("200", s.call("bookAction", "getScoreByTaxiId", "taxiId", ID).getString("score"));
    }

    // Track: every batch is acked with its id; a batch sent again is kept once.
    @Test
    public void resentBatchIsAckedAndKeptOnce() throws Exception {
        try (DatagramSocket app = new DatagramSocket()) {
            app.setSoTimeout(5000);
            // Batch 7 is sent twice, then batch 8; each send must be acked.
            for (int batch : new int[] { 7, 7, 8 }) {
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                // Fields written with SocketUtil.toHH: type, driver id, batch id, 24 zero bytes,
                // then the current time.
                p.write(SocketUtil.toHH(Const.UDP_TAXI_TRACK_UP));
                p.write(SocketUtil.toHH(ID));
                p.write(SocketUtil.toHH(batch));
                p.write(new byte[24]);
                p.write(SocketUtil.toHH(System.currentTimeMillis()));
                app.send(new DatagramPacket(p.toByteArray(), p.size(), InetAddress.getByName("127.0.0.1"), s.server.udpPort()));
                DatagramPacket ack = new DatagramPacket(new byte[64], 64);
                app.receive(ack);
                // The ack is 16 bytes long and carries the batch id at offset 12.
                assertEquals(16, ack.getLength());
                assertEquals(batch, SocketUtil.hhToInt(ack.getData(), 12));
            }
        }
        // Three sends leave 2 points, so the repeat of batch 7 adds nothing.
        assertEquals(2, driver("trackPoints"));
    }
}
