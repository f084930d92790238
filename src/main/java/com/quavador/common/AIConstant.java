/*
 * Gathers the speech SDK's shared result codes, UI styles, mode selectors, thresholds and
 * identifier strings as static fields that callers read directly. It also has one static setter
 * that writes the echo-cancellation flag into SpeechConfig. Apart from that flag, it holds no
 * state beyond two non-final message-type fields.
 */
package com.quavador.common;

import com.quavador.SpeechConfig;

public class AIConstant {
    /**
     * Operation result codes: failure is negative and success is zero.
     */
    public static final int OPT_FAILED = -1;
    public static final int OPT_SUCCESS = 0;


    public static final int STYLE_DARK = 0;// 深色背景
    public static final int STYLE_LIGHT = 1;// 浅色背景

    /**
     * 启动ai服务apk的nickname
     */
    public static final String APK_NICK_NAME = "quavador_aiservice.imy";

    /**
     * 唤醒结果返回的模式
     */
    public static final int WAKEUP_RET_MODE_1 = 1;
    public static final int WAKEUP_RET_MODE_2 = 2;

    /**
     * @param isEnable 是否开启回声消除
     */
    public static void setEchoEnable(boolean isEnable) {
        // The flag is a static field of SpeechConfig, so the new value is seen by every later
        // reader of SpeechConfig.echoEnable.
        SpeechConfig.echoEnable = isEnable;
    }

    /**
     * 声纹识别标定码文件夹
     */
    public static final String SV_FOLDER = "quavador_sv";
    /**
     * Distinct selector values 0 to 2 for the voiceprint mode.
     */
    public static final int SV_MODE_TRAIN = 0;
    public static final int SV_MODE_GENERATE = 1;
    public static final int SV_MODE_DETECT = 2;


    /**
     * The default n-best count of 1 lies inside the maximum of 10.
     */
    public static final int MAX_NBEST_VALUE = 10;
    public static final int DEFAULT_NBEST_VALUE = 1;

    public static final float ASR_LTH = 0.4f;
    public static final float ASR_ATH = 0.6f;

    public static final String SDK_VERSION = "1.9.5.7";

    public static final int CN_TTS = 0;
    public static final int EN_TTS = 1;

    /**
     * 启动系统语音输入框当请求码
     */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

    public static final String RES_KEY_COMM = "comm";

    // 实时模式，关闭，帧，vad/端点
    public static final int RT_MODE_OFF = 0;
    public static final int RT_MODE_FRAME = 1;
    public static final int RT_MODE_VAD = 2;


    /**
     * Unlike the neighbouring constants, these are not final, so any code can reassign them at
     * runtime.
     */
    public static int AIENGINE_MESSAGE_TYPE_JSON = 1;
    public static int AIENGINE_MESSAGE_TYPE_BIN = 2;
    public static final String AISERVER_PACKAGE = "com.quavador.aiserver";

    public static final int CUSTOMASR_MODE_GENERATE = 0;
    public static final int CUSTOMASR_MODE_ASR = 1;


    public static final String ACTION_VOICE_INPUT = "com.quavador.action.voiceinput";

}
