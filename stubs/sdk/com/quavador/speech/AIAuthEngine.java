// Stand-in for the quavador speech SDK: its licence check. This build holds no licence and makes
// none, so authorisation always fails.
package com.quavador.speech;

import android.content.Context;

import com.quavador.export.listeners.AIAuthListener;

import java.io.FileNotFoundException;

public class AIAuthEngine {

    private static AIAuthEngine instance;
    private AIAuthListener listener;

    public static synchronized AIAuthEngine getInstance(Context context) {
        if (instance == null)
            instance = new AIAuthEngine();
        return instance;
    }

    /** The real engine reads its licence file here; there is none to read. */
    public void init(String appKey, String appSecret, String deviceId) throws FileNotFoundException {
    }

    public void setOnAuthListener(AIAuthListener listener) {
        this.listener = listener;
    }

    /** Answers on the calling thread. */
    public void doAuth() {
        if (listener != null)
            listener.onAuthFailed("未授权");
    }
}
