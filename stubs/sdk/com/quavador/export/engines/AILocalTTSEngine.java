// Stand-in for the quavador speech SDK: its offline TTS engine. Without the licence that
// AIAuthEngine never grants, init reports failure and speak refuses. Behind that check it has
// Android's TextToSpeech write the utterance as a WAV at the save path and plays the file.
// Listener calls come on the main thread.
package com.quavador.export.engines;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.quavador.AIError;
import com.quavador.common.AIConstant;
import com.quavador.export.listeners.AITTSListener;
import com.quavador.speech.AIAuthEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AILocalTTSEngine {

    private static final int ERR_NOT_INIT = 1;
    private static final int ERR_SYNTHESIS = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Own utterance id → { caller's utterance id, WAV path }. */
    private final Map<String, String[]> utterances = new HashMap<String, String[]>();
    private AITTSListener listener;
    private TextToSpeech tts;
    private boolean ready;
    private float speechRate = 1f;
    private String savePath;
    private MediaPlayer player;
    private int count;

    public static AILocalTTSEngine createInstance() {
        return new AILocalTTSEngine();
    }

    /** The voice bank: Android's engine speaks instead, so it is not read. */
    public void setResource(String zipFileName, String resName) {
    }

    public void setRealBack(boolean realBack) {
    }

    public void setUseCahce(boolean useCache, int size) {
    }

    public void setDBable(String tag) {
    }

    /** Silence before and after the text (ms): not added. */
    public void setLeftMargin(int margin) {
    }

    public void setRightMargin(int margin) {
    }

    public void setDeviceId(String deviceId) {
    }

    public void setSpeechRate(float rate) {
        speechRate = rate;
        if (tts != null)
            tts.setSpeechRate(rate);
    }

    /** Where the next utterance's WAV goes. */
    public void setSavePath(String path) {
        savePath = path;
    }

    public void init(Context context, AITTSListener listener, String appKey, String appSecret) {
        this.listener = listener;
        if (!AIAuthEngine.isAuthorized()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AILocalTTSEngine.this.listener != null)
                        AILocalTTSEngine.this.listener.onInit(AIConstant.OPT_FAILED);
                }
            });
            return;
        }
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (ready)
                    tts.setSpeechRate(speechRate);
                if (AILocalTTSEngine.this.listener != null)
                    AILocalTTSEngine.this.listener.onInit(ready ? AIConstant.OPT_SUCCESS : AIConstant.OPT_FAILED);
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(final String id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String[] u = utterances.remove(id);
                        if (u != null)
                            play(u[0], u[1]);
                    }
                });
            }

            @Override
            public void onError(final String id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String[] u = utterances.remove(id);
                        if (u != null)
                            error(u[0], ERR_SYNTHESIS, "合成失败");
                    }
                });
            }
        });
    }

    public void speak(String text, String utteranceId) {
        if (!ready || savePath == null) {
            error(utteranceId, ERR_NOT_INIT, "引擎没有初始化");
            return;
        }
        File file = new File(savePath);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        String id = String.valueOf(++count);
        utterances.put(id, new String[]{utteranceId, file.getAbsolutePath()});
        if (tts.synthesizeToFile(text, null, file, id) != TextToSpeech.SUCCESS) {
            utterances.remove(id);
            error(utteranceId, ERR_SYNTHESIS, "合成失败");
        }
    }

    public void stop() {
        utterances.clear();
        if (tts != null)
            tts.stop();
        if (player != null)
            player.release();
        player = null;
    }

    public void destory() {
        stop();
        if (tts != null)
            tts.shutdown();
        tts = null;
        ready = false;
    }

    private void play(final String utteranceId, String path) {
        if (player != null)
            player.release();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(path);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    p.start();
                    if (listener != null)
                        listener.onReady(utteranceId);
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    p.release();
                    if (player == p)
                        player = null;
                    if (listener != null)
                        listener.onCompletion(utteranceId);
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            mp.release();
            player = null;
            error(utteranceId, ERR_SYNTHESIS, "播放失败");
        }
    }

    private void error(final String utteranceId, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(utteranceId, new AIError(code, msg));
            }
        });
    }
}
