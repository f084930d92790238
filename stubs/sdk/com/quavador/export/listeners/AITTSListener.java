// Stand-in for the quavador speech SDK: what AILocalTTSEngine tells its owner, on the main thread.
package com.quavador.export.listeners;

import com.quavador.AIError;

public interface AITTSListener {

    /** status: AIConstant.OPT_SUCCESS or OPT_FAILED. */
    void onInit(int status);

    void onProgress(int currentTime, int totalTime, boolean isRefTextTTSFinished);

    void onError(String utteranceId, AIError error);

    /** The utterance starts playing. */
    void onReady(String utteranceId);

    void onCompletion(String utteranceId);
}
