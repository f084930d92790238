// Stand-in for the quavador speech SDK: why an utterance failed.
package com.quavador;

public class AIError {

    private final int errId;
    private final String error;

    public AIError(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    @Override
    public String toString() {
        return errId + ": " + error;
    }
}
