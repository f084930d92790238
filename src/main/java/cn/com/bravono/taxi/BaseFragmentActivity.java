/*
 * Base for support-library FragmentActivity screens, with the same startup as the other base
 * classes. onCreate stores self and subscribes finishListener to the EventBus key "finish", so a
 * single post of that event finishes this activity too. The animation and voice switches are read
 * from SessionAdapter, with "1" stored whenever a value is missing or not a number. They set the
 * slide transition and the shared TaxiApp.isVoiceTTSPlayer flag. onDestroy removes the observer.
 * The session field is closed at the end of onCreate.
 */
package cn.com.bravono.taxi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;

import net.chexingwang.driver.R;

/**
 * 基类Activity
 * <p/>
 * 统一处理动画切换，暂时关闭锁屏
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected BaseFragmentActivity self;
    private EventObserver finishListener = new EventObserver() {
        @Override
        public void update(Object data) {
            finish();
        }
    };
    /**
     * Opened in onCreate and closed at its end. The field keeps the closed adapter afterwards.
     */
    private SessionAdapter session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
        EventBus.getInstance().addObserver("finish", finishListener);
        session = new SessionAdapter(this);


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

        // A stored value other than exactly 1 skips the slide transition.
        if (anim_switch == 1)
            overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);

        if (voice_switch == 1) {
            TaxiApp.isVoiceTTSPlayer = true;
        } else
            TaxiApp.isVoiceTTSPlayer = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes the "finish" observer registered in onCreate, so the bus no longer calls
        // finish() on this destroyed activity.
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
