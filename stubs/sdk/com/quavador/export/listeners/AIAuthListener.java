// Stand-in for the quavador speech SDK: the result of AIAuthEngine.doAuth.
package com.quavador.export.listeners;

public interface AIAuthListener {

    void onAuthSuccess();

    void onAuthFailed(String result);
}
