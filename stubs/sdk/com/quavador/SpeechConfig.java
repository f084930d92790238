// Stand-in for the quavador speech SDK: its process-wide switches (AIConstant.setEchoEnable
// writes this one; nothing here records sound, so nothing reads it).
package com.quavador;

public class SpeechConfig {

    public static boolean echoEnable;
}
