/*
 * Checks Savedate's batching of track points in a plain JUnit test.
 */
package cn.com.bravono.taxi.service;

import org.junit.Test;

import static org.junit.Assert.*;

public class SavedateTest {
    // Track upload: batches of at most 20 points, oldest first (UdpChannelTest has the ack ids).
    @Test public void batches() {
        // With 25 points, newtime 0 to 24, the first batch takes the 20 oldest (0 to 19) and
        // leaves 5 in the list. Acking the current id drops that batch, and the next batch moves
        // the last 5, from 20 on, leaving the list empty.
        Savedate s = new Savedate();
        for (int i = 0; i < 25; i++) {
            dateBean d = new dateBean();
            d.setNewtime(i);
            s.addList(d);
        }
        assertEquals(20, s.getNear20().size());
        assertEquals(0, s.getNear20().get(0).getNewtime());
        s.removeListForId(s.getCurrentUpID());
        assertEquals(5, s.getNear20().size());
        assertEquals(20, s.getNear20().get(0).getNewtime());
        assertTrue(s.getList().isEmpty());
    }
}
