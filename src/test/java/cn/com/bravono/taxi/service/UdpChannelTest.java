/*
 * Tests UdpChannelService against s, and Savedate's ack rule. The channel test registers a
 * listener, starts the channel for a driver registered at s, and has s push a parameter. It then
 * checks that the bytes reach the listener on the main thread. stop runs in finally, even when an
 * assertion fails.
 */
package cn.com.bravono.taxi.service;

import android.os.Looper;

import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.common.Const;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UdpChannelTest {
    static final long ID = 13700002222L;
    @Rule public StandIn s = new StandIn();

    // UDP: start(id) makes the driver known to the stand-in; a push reaches the listener of its command, on the main thread.
    @Test
    public void channelRegistersAndPushReachesItsListener() throws Exception {
        UdpChannelService ch = new UdpChannelService();
        try {
            s.call("userAction", "regTaxi", "id", ID);
            List<String> got = new ArrayList<>();
            // The listener records the payload as UTF-8 text followed by whether it ran on the
            // main looper, so one string checks both.
            ch.regMsgHandleListener(Const.UDP_PARAM, b -> got.add(new String(b, StandardCharsets.UTF_8)
                    + (Looper.myLooper() == Looper.getMainLooper())));
            // The listener is registered before start, so it is in place before any push can come.
            ch.start(ID);
            StandIn.until(() -> s.admin("getDriver", "taxiId", ID).getBoolean("registered"));
            s.admin("sendParam", "taxiId", ID, "params", new JSONObject().put("k", "v"));
            StandIn.until(() -> got.size() == 1);
            assertEquals("{\"k\":\"v\"}true", got.get(0));
        } finally {
            ch.stop();
        }
    }

    // Track: an ack of another batch id leaves the current batch to go again; its own id lets the next batch go.
    @Test
    public void onlyTheBatchesOwnAckDropsIt() {
        // A batch is dropped only by its own id: acking id - 1 leaves the same list object to be
        // sent again. Acking id lets the next point form a new batch of one under id + 1.
        Savedate d = new Savedate();
        d.addList(new dateBean());
        List<dateBean> batch = d.getNear20();
        int id = d.getCurrentUpID();
        d.removeListForId(id - 1);
        assertSame(batch, d.getNear20());
        assertEquals(1, batch.size());
        d.removeListForId(id);
        d.addList(new dateBean());
        assertEquals(1, d.getNear20().size());
        assertEquals(id + 1, d.getCurrentUpID());
    }
}
