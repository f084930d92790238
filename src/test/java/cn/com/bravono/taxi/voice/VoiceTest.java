/*
 * Robolectric tests of the voice outputs. TTs speaks through the platform TextToSpeech only after
 * the HciCloudSys licence step. The reservation alarm plays through TaxiApp.voice's MediaPlayer.
 * QuavaDorUtil's licence and engine start both fail here. Effects are seen only through
 * Robolectric shadows and log tags, so the tests wait on the looper or the logs rather than on
 * return values.
 */
package cn.com.bravono.taxi.voice;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import cn.com.bravono.taxi.BookAlarmActivity;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.datas.BookData;
import cn.com.bravono.taxi.util.QuavaDorUtil;

import com.sinovoice.hcicloudsdk.api.HciCloudSys;

import java.util.ArrayList;
import java.util.List;

import net.chexingwang.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    Application app = RuntimeEnvironment.getApplication();

    // TTs: the licence stand-in refuses, so nothing speaks; behind the check the player speaks, a new text stopping the one playing.
    @Test
    public void ttsSpeaksOnlyBehindLicence() {
        TTs tts = new TTs();
        tts.play("新订单");
        // Before the licence step, play creates no engine at all.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        HciCloudSys.hciInit("", app);
        // A nonzero result is the refusal, and initPlayer still succeeds afterwards.
        assertNotEquals(0, tts.checkAuthAndUpdateAuth());
        assertTrue(tts.initPlayer(app));
        tts.play("新订单");
        ShadowTextToSpeech e = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine speaks only after its init listener reports success.
        e.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("新订单", e.getLastSpokenText());
        tts.play("订单已取消");
        assertEquals("[新订单, 订单已取消]", e.getSpokenTextList().toString());
        tts.onDestroy();
    }

    // The reservation alarm plays raw/book_notice; a file played next replaces it.
    @Test
    public void alarmPlaysNoticeThenFile() throws Exception {
        // Every data source reports a length of 5000 ms, so the notice is still playing when the
        // file starts.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer shadow in creation order: index 0 is the notice and index 1 the
        // file.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        Intent in = new Intent(app, BookAlarmActivity.class).putExtra("book", BookData.parseBook("{\"id\":1,\"useTime\":\"2030-01-01 10:00:00\"}"));
        Robolectric.buildActivity(BookAlarmActivity.class, in).setup();
        assertEquals(R.raw.book_notice, players.get(0).getSourceResId());
        assertTrue(TaxiApp.voice.isAudioPlaying());
        TaxiApp.voice.mp3Player("/sdcard/a.mp3");
        StandIn.idle(50);
        // The first player is released and the second started.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertTrue(TaxiApp.voice.isAudioPlaying());
    }

    // QuavaDorUtil: its licence check fails and its engine reports init failure.
    @Test
    public void quavadorRefused() throws Exception {
        QuavaDorUtil.doAuth();
        QuavaDorUtil.getInstance().speek("新订单");
        StandIn.idle(50);
        // The licence failure is logged asynchronously, so the test idles and then polls the
        // quavador log tag.
        StandIn.until(() -> ShadowLog.getLogsForTag("quavador").stream().anyMatch(l -> l.msg.equals("授权失败")));
        assertTrue(ShadowLog.getLogsForTag("quavador").stream().anyMatch(l -> l.msg.equals("初始化 - -1")));
        QuavaDorUtil.getInstance().onDestroy();
        // Clearing the log makes the next check see only the new engine's init message.
        ShadowLog.clear();
        QuavaDorUtil.getInstance().speek("新订单"); // a new engine after destroy
        StandIn.idle(50);
        assertTrue(ShadowLog.getLogsForTag("quavador").stream().anyMatch(l -> l.msg.equals("初始化 - -1")));
    }
}
