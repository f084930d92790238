/*
 * Settings screen that turns taps into navigation and session actions. init wires every tappable
 * view to onClick, which switches on the view id. Feedback and update only proceed after
 * LoginUtil.loginCheck returns true. The guide and about entries open WebActivity on a page
 * bundled in the app's assets. Both sign-out buttons ask for confirmation, then sign out and
 * return to LoginActivity. Each action first records a numeric code through
 * BehaviorUtil.putAction.
 */
package cn.com.bravono.taxi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.com.bravono.taxi.dialog.MyDialog;
import cn.com.bravono.taxi.three.activity.Feedback;
import cn.com.bravono.taxi.util.BehaviorUtil;
import cn.com.bravono.taxi.util.LoginUtil;
import cn.com.bravono.taxi.util.Util;

import net.chexingwang.driver.R;

public class AppSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 软件设置
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvitiy_appset);
        init();
    }

    /**
     * Looks up the views of actvitiy_appset and routes all their clicks to this activity. A new
     * entry needs both a listener here and a case in onClick, or its taps go nowhere.
     */
    private void init() {
        ImageButton map_title_leftbtn = (ImageButton) findViewById(R.id.map_title_leftbtn);
        View mMyidea_view = findViewById(R.id.myidea_view);
        View mUpdate_view = findViewById(R.id.update_view);
        View mUse_view = findViewById(R.id.use_view);
        View mAbout_view = findViewById(R.id.about_view);
        Button mBtn_exit = (Button) findViewById(R.id.btn_exit);
        View mBtn_change = findViewById(R.id.btn_change);

        mBtn_exit.setOnClickListener(this);
        mBtn_change.setOnClickListener(this);
        map_title_leftbtn.setOnClickListener(this);
        mMyidea_view.setOnClickListener(this);
        mUpdate_view.setOnClickListener(this);
        mUse_view.setOnClickListener(this);
        mAbout_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Ids with no case fall through the switch and do
        // nothing.
        switch (v.getId()) {
            case R.id.map_title_leftbtn:
                finish();
                break;
            // Feedback and update share the same rule: when loginCheck returns false, this method
            // does nothing further.
            case R.id.myidea_view:
                // 登录检测
                if (LoginUtil.loginCheck(this))
                    idea();
                break;
            case R.id.update_view:
                if (LoginUtil.loginCheck(this))
                    update();
                break;
            case R.id.use_view:
                //使用指南
                BehaviorUtil.putAction(10001);
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "file:///android_asset/web/help_shanxi.html");
                intent.putExtra("title", "使用指南");
                startActivity(intent);
                break;
            case R.id.about_view:
                about();
                break;
            // The switch-account button and the exit button run the same confirm-and-sign-out
            // flow.
            case R.id.btn_change:
                MyDialog.comfirm(AppSetActivity.this, "温馨提示", "确定要退出吗?", new MyDialog.SureCallback() {

                    @Override
                    public void onClick(int tag) {
                        // Any callback tag other than LEFT counts as confirmation. The order
                        // matters: the session is signed out before LoginActivity starts, and
                        // finish() removes this screen so Back does not return to it.
                        if (tag != LEFT) {
                            BehaviorUtil.putAction(10009);
                            Util.signOut();
                            startActivity(new Intent(AppSetActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                });
                break;
            // Same flow as btn_change: a confirmed dialog signs out, opens the login screen and
            // closes settings.
            case R.id.btn_exit:
                MyDialog.comfirm(AppSetActivity.this, "温馨提示", "确定要退出吗?", new MyDialog.SureCallback() {

                    @Override
                    public void onClick(int tag) {
                        if (tag != LEFT) {
                            BehaviorUtil.putAction(10009);
                            Util.signOut();
                            startActivity(new Intent(AppSetActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                });
                break;
        }
    }

    // 进入留言框页面
    private void idea() {
        BehaviorUtil.putAction(10003);
        Intent intent = new Intent(this, Feedback.class);
        startActivity(intent);
    }

    // 软件更新
    private void update() {
        // Reads this app's own PackageInfo with flags 0 and logs the code and name joined by a
        // comma. For example, versionCode 12 and versionName "1.2" give "12,1.2". It then hands
        // the code to Util.checkUpdate with true. A NameNotFoundException is only printed, so no
        // update check runs.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            BehaviorUtil.putAction(10007, pi.versionCode + "," + pi.versionName);
            Util.checkUpdate(this, pi.versionCode, true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 关于页面
    private void about() {
        // Opens the bundled about.htm in WebActivity, with the title taken from the menu_about
        // string resource.
        BehaviorUtil.putAction(10001);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "file:///android_asset/web/about.htm");
        intent.putExtra("title", getString(R.string.menu_about));
        startActivity(intent);
    }

}
