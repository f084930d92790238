/*
 * Robolectric tests of the driver's message flow. A running MainService with its UDP channel
 * receives operator messages sent through the StandIn rule's admin calls. It posts each one as a
 * notification and speaks it, and the Message activity then lists the stored messages. The speech
 * path needs HciCloudSys initialised, the player initialised and the shadow TextToSpeech's init
 * listener fired before a message arrives. tearDown clears TTs.instance and releases HciCloudSys
 * so the next test starts without an engine from this one.
 */
package cn.com.bravono.taxi.three.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.service.MainService;
import cn.com.bravono.taxi.util.TimeTool;
import cn.com.bravono.taxi.voice.TTs;

import com.sinovoice.hcicloudsdk.api.HciCloudSys;

import net.chexingwang.driver.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import static cn.com.bravono.taxi.three.activity.OrderHistoryTest.driver;
import static cn.com.bravono.taxi.three.activity.OrderHistoryTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @Rule public StandIn s = new StandIn();

    @After
    public void tearDown() {
        // Nulls the static TTs.instance so a later test does not reuse the engine created here.
        TTs.instance = null;
        HciCloudSys.hciRelease();
    }

    /**
     * Returns the text extra of the first posted notification that has one, or null when none has,
     * so callers can poll it inside StandIn.until.
     */
    static String pushed(NotificationManager nm) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (t != null) {
                return t.toString();
            }
        }
        return null;
    }

    // Job 2: the operator's message is pushed over UDP, shown and spoken (behind the licence); Message lists them newest first.
    @Test
    public void operatorMessagesPushedAndListed() throws Exception {
        long id = driver(s, 13800000072L);
        ServiceController<MainService> svc = Robolectric.buildService(MainService.class,
                new Intent().putExtra("id", id)).create();
        MainService.udpChannelService.start(id);
        // Order matters: the licence first, then the player, then success (0) on the player's
        // TextToSpeech; VoiceTest shows play speaks nothing before the licence step.
        HciCloudSys.hciInit("", RuntimeEnvironment.getApplication());
        TaxiApp.getPla().initPlayer(RuntimeEnvironment.getApplication());
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(0);
        // Waits until the server records the driver as registered, so the message is sent only
        // once the UDP channel can receive it.
        StandIn.until(() -> s.admin("getDriver", "taxiId", id).getBoolean("registered"));
        s.admin("sendMessage", "taxiId", id, "content", "今晚有雨");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.until(() -> "今晚有雨".equals(pushed(nm)));
        StandIn.until(() -> "今晚有雨".equals(
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
        // The short sleep gives the second message a later time than the first, so the
        // newest-first order in the list is decided by time.
        Thread.sleep(5);
        // Sent right before the service is destroyed, yet the list must still show it, so Message
        // lists what the server stored rather than only what was pushed.
        s.admin("sendMessage", "taxiId", id, "content", "明早限行");
        svc.destroy();
        Message m = Robolectric.buildActivity(Message.class).setup().get();
        ListView list = m.findViewById(R.id.listview);
        StandIn.until(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the newer message with the age label 刚刚; row 1 is the older one.
        assertEquals("明早限行 刚刚 今晚有雨", text(list, 0, R.id.content) + " " + text(list, 0, R.id.time) + " "
                + text(list, 1, R.id.content));
    }

    // Job 2: the message times by age.
    @Test
    public void listTimes() {
        // Each age lands past one threshold: 30 s gives 刚刚, 5 min 1 s gives 5分钟前, 5 days gives
        // month-day and time, and 400 days gives a full date; the last two expectations use
        // SimpleDateFormat in the same default zone.
        long now = System.currentTimeMillis(), day = 86400000L;
        assertEquals("刚刚", TimeTool.getListTime(now - 30000));
        assertEquals("5分钟前", TimeTool.getListTime(now - 5 * 60000 - 1000));
        assertEquals(new java.text.SimpleDateFormat("MM月dd日 HH:mm").format(now - 5 * day),
                TimeTool.getListTime(now - 5 * day));
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(now - 400 * day),
                TimeTool.getListTime(now - 400 * day));
    }
}
