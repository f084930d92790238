// Stand-in for the quavador speech SDK: why an utterance failed.
package com.quavador;

public class AIError {
}
