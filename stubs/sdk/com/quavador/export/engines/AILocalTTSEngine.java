// Stand-in for the quavador speech SDK: its offline TTS engine. It speaks only under the licence
// that AIAuthEngine never grants, so init reports failure and speak an error. Listener calls
// come on the main thread.
package com.quavador.export.engines;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavador.AIError;
import com.quavador.common.AIConstant;
import com.quavador.export.listeners.AITTSListener;

public class AILocalTTSEngine {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AITTSListener listener;

    public static AILocalTTSEngine createInstance() {
        return new AILocalTTSEngine();
    }

    public void setResource(String zipFileName, String resName) {
    }

    public void setRealBack(boolean realBack) {
    }

    public void setUseCahce(boolean useCache, int size) {
    }

    public void setDBable(String tag) {
    }

    public void setLeftMargin(int margin) {
    }

    public void setRightMargin(int margin) {
    }

    public void setDeviceId(String deviceId) {
    }

    public void setSpeechRate(float rate) {
    }

    /** Where the next utterance's WAV would go. */
    public void setSavePath(String path) {
    }

    public void init(Context context, final AITTSListener listener, String appKey, String appSecret) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onInit(AIConstant.OPT_FAILED);
            }
        });
    }

    public void speak(String text, final String utteranceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(utteranceId, new AIError());
            }
        });
    }

    public void stop() {
    }

    public void destory() {
    }
}
