// Stand-in for the sinovoice TTS SDK: the player that synthesises and plays text. It speaks
// through Android's TextToSpeech in the context given to HciCloudSys.hciInit, and reports its
// events on the main thread.
package com.sinovoice.hcicloudsdk.android.tts.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.player.TTSCommonPlayer;
import com.sinovoice.hcicloudsdk.player.TTSPlayerListener;

public class TTSPlayer extends TTSCommonPlayer {

    private static final int ERR_NOT_INIT = 1;
    private static final int ERR_ENGINE = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    private TTSPlayerListener listener;
    private int state = PLAYER_STATE_NOT_INIT;
    private boolean engineReady;
    /** Text given to play before the engine was ready. */
    private String pending;
    private int utterances;

    /**
     * Ready (state 1) at once when HciCloudSys is initialised; text played before the engine is
     * up waits for it. The config ("key=value,...") is not read.
     */
    public void init(String config, TTSPlayerListener listener) {
        this.listener = listener;
        Context context = HciCloudSys.initContext();
        if (context == null || state != PLAYER_STATE_NOT_INIT) {
            error(ERR_NOT_INIT);
            return;
        }
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    engineReady = true;
                    if (pending != null)
                        speak(pending);
                    pending = null;
                } else {
                    release();
                    error(ERR_ENGINE);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(final String utteranceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrent(utteranceId)) {
                            state = PLAYER_STATE_IDLE;
                            event(PlayerEvent.PLAYER_EVENT_END);
                        }
                    }
                });
            }

            @Override
            public void onError(final String utteranceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrent(utteranceId)) {
                            state = PLAYER_STATE_IDLE;
                            error(ERR_ENGINE);
                        }
                    }
                });
            }

            @Override
            public void onRangeStart(final String utteranceId, final int start, final int end, int frame) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrent(utteranceId) && listener != null)
                            listener.onPlayerEventProgressChange(PlayerEvent.PLAYER_EVENT_PROGRESS, start, end);
                    }
                });
            }
        });
        state = PLAYER_STATE_IDLE;
    }

    public int getPlayerState() {
        return state;
    }

    /** Only in state 1; the config ("key=value,...") is not read. */
    public void play(String text, String config) {
        if (state != PLAYER_STATE_IDLE)
            return;
        state = PLAYER_STATE_PLAYING;
        event(PlayerEvent.PLAYER_EVENT_BEGIN);
        if (engineReady)
            speak(text);
        else
            pending = text;
    }

    public void stop() {
        if (state != PLAYER_STATE_PLAYING)
            return;
        pending = null;
        utterances++;
        tts.stop();
        state = PLAYER_STATE_IDLE;
        event(PlayerEvent.PLAYER_EVENT_STOP);
    }

    public void release() {
        if (tts != null)
            tts.shutdown();
        tts = null;
        engineReady = false;
        pending = null;
        state = PLAYER_STATE_NOT_INIT;
    }

    private void speak(String text) {
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(++utterances)) != TextToSpeech.SUCCESS) {
            state = PLAYER_STATE_IDLE;
            error(ERR_ENGINE);
        }
    }

    private boolean isCurrent(String utteranceId) {
        return tts != null && String.valueOf(utterances).equals(utteranceId);
    }

    private void event(PlayerEvent event) {
        if (listener != null)
            listener.onPlayerEventStateChange(event);
    }

    private void error(int code) {
        if (listener != null)
            listener.onPlayerEventPlayerError(PlayerEvent.PLAYER_EVENT_ERROR, code);
    }
}
