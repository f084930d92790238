// Stand-in for the Baidu navigation SDK: the engine needs a licence key that this build does not
// have, so init reports the key check refused and the engine not started, and every route plan
// fails. Callbacks come on the main thread after the call returns.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {

    private static final int AUTH_REFUSED = 1;
    private static BaiduNaviManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface NaviInitListener {
        /** status 0: key accepted; anything else: refused, msg says why. */
        void onAuthResult(int status, String msg);

        void initStart();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public static synchronized BaiduNaviManager getInstance() {
        if (instance == null)
            instance = new BaiduNaviManager();
        return instance;
    }

    /** There is no native engine to load. */
    public void setNativeLibraryPath(String path) {
    }

    /** ttsCallback: a player for the guide's voice (null in the app); unused here. */
    public void init(Activity activity, String sdcardPath, String appFolderName,
                     final NaviInitListener listener, Object ttsCallback) {
        if (listener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.initStart();
                listener.onAuthResult(AUTH_REFUSED, "没有授权的key");
                listener.initFailed();
            }
        });
    }

    /** preference: the way routes are planned; isGpsNav: real guidance rather than a demo. */
    public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                boolean isGpsNav, final RoutePlanListener listener) {
        if (listener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRoutePlanFailed();
            }
        });
    }
}
