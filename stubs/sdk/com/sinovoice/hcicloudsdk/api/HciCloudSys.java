// Stand-in for the sinovoice TTS SDK: the SDK's start-up and licence calls. Start-up succeeds; the
// licence is never there and never granted, so hciGetAuthExpireTime and hciCheckAuth always fail.
package com.sinovoice.hcicloudsdk.api;

import android.content.Context;

import com.sinovoice.hcicloudsdk.common.AuthExpireTime;

public class HciCloudSys {

    private static final int ERR_NONE = 0;
    private static final int ERR_ALREADY_INIT = 101;
    private static final int ERR_NOT_INIT = 102;
    private static final int ERR_NO_AUTH = 110;

    private static Context context;

    /** The config ("key=value,...") is not read. */
    public static synchronized int hciInit(String config, Context ctx) {
        if (context != null)
            return ERR_ALREADY_INIT;
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return ERR_NONE;
    }

    public static synchronized int hciRelease() {
        if (context == null)
            return ERR_NOT_INIT;
        context = null;
        return ERR_NONE;
    }

    public static synchronized int hciGetAuthExpireTime(AuthExpireTime time) {
        return context == null ? ERR_NOT_INIT : ERR_NO_AUTH;
    }

    public static synchronized int hciCheckAuth() {
        return context == null ? ERR_NOT_INIT : ERR_NO_AUTH;
    }

    public static String hciGetErrorInfo(int code) {
        switch (code) {
            case ERR_NONE:
                return "成功";
            case ERR_ALREADY_INIT:
                return "已经初始化";
            case ERR_NOT_INIT:
                return "没有初始化";
            case ERR_NO_AUTH:
                return "没有授权";
            default:
                return "错误 " + code;
        }
    }

    /** The context of hciInit, null before it or after hciRelease; the player speaks through it. */
    public static synchronized Context initContext() {
        return context;
    }
}
