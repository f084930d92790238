/*
 * Base class for the app's activities. onCreate calls Util.longLightOn, stores self, and
 * subscribes finishListener to the EventBus key "finish", so one post of that event closes every
 * live subclass. It then reads two switches from SessionAdapter: the slide-in transition and the
 * app-wide TaxiApp.isVoiceTTSPlayer flag. onResume and onPause report page start and end to
 * MobclickAgent under the class's simple name. onDestroy unsubscribes the observer. Subclasses
 * also get a lazily built loading dialog and helpers for the lock screen and screen-on window
 * flags.
 */
package cn.com.bravono.taxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;
import cn.com.bravono.taxi.util.Util;
import cn.com.bravono.taxi.widget.MyLoadingDialog;

import com.umeng.analytics.MobclickAgent;

import net.chexingwang.driver.R;

public class BaseActivity extends Activity {
    /**
     * Assigned in onCreate, and null before then. showLoadingDialog builds its dialog with it.
     */
    protected BaseActivity self;
    private EventObserver finishListener = new EventObserver() {
        @Override
        public void update(Object data) {
            finish();
        }
    };

    protected SessionAdapter session;
    /**
     * Built on the first showLoadingDialog call and reused afterwards.
     */
    protected MyLoadingDialog loading;

    public void showLoadingDialog(String text) {
        if (loading == null) {
            loading = new MyLoadingDialog(self);
        }
        loading.showWithText(text);
    }

    /**
     * Does nothing when the dialog was never built or is not showing.
     */
    public void cancelLoadingDialog() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.longLightOn(this);
        self = this;
        EventBus.getInstance().addObserver("finish", finishListener);
        session = new SessionAdapter(this);

        // Defaults to 1. A missing or non-numeric stored value makes parseInt throw; the catch
        // then writes "1" back and keeps the default. A stored "0" turns the animation off.
        int anim_switch = 1;
        try {
            anim_switch = Integer.parseInt(session.get("_animation_switch"));
        } catch (Exception e) {
            session.set("_animation_switch", "1");// 默认打开动画
        }

        int voice_switch = 1;
        try {
            voice_switch = Integer.parseInt(session.get("_voice_player"));
        } catch (Exception e) {
            session.set("_voice_player", "1");// 默认打开语音
        }
        session.close();
        // Only the exact value 1 enables the transition. For example, a stored "2" disables it
        // just as "0" does.
        if (anim_switch == 1)
            overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);

        // A static flag, so the last created screen sets voice playback for the whole app.
        if (voice_switch == 1) {
            TaxiApp.isVoiceTTSPlayer = true;
        } else
            TaxiApp.isVoiceTTSPlayer = false;
    }

    // 从toString()中取出类名，用作统计页面名
    private String getRunningActivityName() {
        // Relies on the default Object.toString form "package.Class@hash". For example,
        // "cn.com.bravono.taxi.AppSetActivity@4f2a" yields "AppSetActivity". If there is no "@",
        // indexOf returns -1, substring throws, and "" is returned.
        String contextString = this.toString();
        String s = "";
        try {
            s = contextString.substring(contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here pairs with onPageEnd in onPause, using the same name.
        MobclickAgent.onPageStart(getRunningActivityName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getRunningActivityName());
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes the "finish" observer so the bus stops calling finish() on this destroyed
        // activity.
        EventBus.getInstance().deleteObserver("finish", finishListener);
    }

    /**
     * 暂时关闭锁屏
     */
    protected void holdKeyguard() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * 使屏幕常亮
     */
    protected void holdScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

}
