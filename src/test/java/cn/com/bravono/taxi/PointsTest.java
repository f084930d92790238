/*
 * Seeds two completed trips and checks the score shown on JiFenActivity. It then opens the mall
 * screen, fetches the URL its WebView loaded and checks that the page shows the same score.
 */
package cn.com.bravono.taxi;

import android.webkit.WebView;

import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.chexingwang.driver.R;

import static cn.com.bravono.taxi.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    @Rule public StandIn s = new StandIn();

    @Before
    public void setUp() throws Exception {
        TaxiState.Driver.id = WalletTest.ID;
    }

    // Job 4: the score that the completed orders earned, and the mall page the stand-in serves with it.
    @Test
    public void scoreOfTripsAndMall() throws Exception {
        WalletTest.trips(s, new int[] { 1500, 2350 }, 3, 2);
        JiFenActivity a = Robolectric.buildActivity(JiFenActivity.class).setup().get();
        // The score arrives asynchronously, so the test waits for non-empty text before comparing.
        StandIn.until(() -> text(a, R.id.all_jifen).length() > 0);
        assertEquals("5", text(a, R.id.all_jifen));
        a.findViewById(R.id.jifenshangcheng).performClick();
        JiFenSCActivity sc = Robolectric.buildActivity(JiFenSCActivity.class, WalletTest.next(a, JiFenSCActivity.class)).setup().get();
        String url = shadowOf((WebView) sc.findViewById(R.id.webView)).getLastLoadedUrl();
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes Scanner return the whole stream as one token. The URL is the
            // assertion message, so a failure shows which page was read.
            assertTrue(url, page.useDelimiter("\\A").next().contains("我的积分：5"));
        }
    }
}
