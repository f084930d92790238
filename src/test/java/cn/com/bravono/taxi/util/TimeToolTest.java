/*
 * Robolectric tests of TimeTool.getListTime near day boundaries. at picks a default zone in which
 * the current instant falls at the given hour. reset installs a zone and nulls TimeTool's cached
 * calendar and formats by reflection, so nothing built under the previous zone is reused. The
 * After method restores the starting zone.
 */
package cn.com.bravono.taxi.util;

import java.lang.reflect.Field;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TimeToolTest {
    static final long H = 3600000L;
    TimeZone zone = TimeZone.getDefault();
    long now;

    void at(int hour) throws Exception {
        now = System.currentTimeMillis();
        // The zone shift that brings now to the hour, kept in -12 h to +12 h: at 20:00 UTC asking
        // hour 2 gives -18 h, plus 36 is 18, mod 24 is 18, minus 12 is +6 h.
        long off = ((hour * H - now % (24 * H)) % (24 * H) + 36 * H) % (24 * H) - 12 * H;
        reset(new SimpleTimeZone((int) off, "T"));
    }

    void reset(TimeZone z) throws Exception {
        TimeZone.setDefault(z);
        for (String f : new String[] { "msgCalendar", "dayFormat", "dateFormat", "yearFormat" }) {
            Field field = TimeTool.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After public void reset() throws Exception { reset(zone); }

    // Message times of the last days: today, yesterday, the day before (MessageTest has the others).
    @Test public void listTime() throws Exception {
        at(12);
        assertEquals("今天 10:00", TimeTool.getListTime(now - 2 * H));
        assertEquals("昨天 12:00", TimeTool.getListTime(now - 24 * H));
        assertEquals("前天 12:00", TimeTool.getListTime(now - 48 * H));
    }

    // A few hours old but from before midnight is yesterday, not today.
    @Test public void beforeMidnight() throws Exception {
        at(2);
        // At 02:00, three hours ago is 23:00 of the previous day.
        assertEquals("昨天 23:00", TimeTool.getListTime(now - 3 * H));
    }
}
