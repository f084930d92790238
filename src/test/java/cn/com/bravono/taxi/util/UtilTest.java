/*
 * Robolectric tests of Util helpers: the distance between micro-degree points and its text form,
 * the mobile number pattern, and the size text for downloads.
 */
package cn.com.bravono.taxi.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    // Distance between micro-degree points: one degree of latitude, -1 for an unknown point; as km text or 未知.
    @Test public void distance() {
        // One degree of latitude at a fixed longitude is about 111319.5 m, within half a metre.
        assertEquals(111319.5, Util.getDistance(112851300, 35490700, 112851300, 36490700), 0.5);
        // A point at 0,0 counts as unknown and gives -1, which the text form shows as 未知.
        assertEquals(-1, Util.getDistance(0, 0, 112851300, 35490700), 0);
        // 1549 m is shown as the km text 1.5.
        assertEquals("1.5", Util.getDistance(1549));
        assertEquals("未知", Util.getDistance((int) Util.getDistance(112851300, 35490700, 0, 0)));
    }

    // Mobile numbers start 13 to 19 (LoginTest has the length).
    @Test public void mobile() {
        assertTrue("19912345678".matches(Util.REGEX_MOBILE));
        assertFalse("12812345678".matches(Util.REGEX_MOBILE));
    }

    // Download sizes as DeltaUpdate shows them.
    @Test public void showSize() {
        assertEquals("1023B", Util.showSize(1023));
        assertEquals("1.5K", Util.showSize(1536));
        assertEquals("2.0M", Util.showSize(2L << 20));
    }
}
