/*
 * Robolectric tests of the update check, reached from the settings screen and at home start, with
 * the offer set on the server through offerUpdate. yes waits for a dialog with a given message,
 * presses its positive button and returns whichever dialog replaces it. That lets a test walk a
 * chain of dialogs. The cases are: no offer; a patch that fails, so the full package is fetched
 * instead; a package already on disk; and a refused forced offer.
 */
package cn.com.bravono.taxi.three.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import cn.com.bravono.taxi.AppSetActivity;
import cn.com.bravono.taxi.DriverHomePageActivity;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import net.chexingwang.driver.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static cn.com.bravono.taxi.three.activity.OrderHistoryTest.driver;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule public StandIn s = new StandIn();

    @Before
    public void setUp() throws Exception {
        // A static flag that outlives a test; clearing it keeps a test that ended mid-update from
        // affecting the next one.
        TaxiState.updating = false;
        // Registers ample free blocks for external storage and the files directory in the StatFs
        // shadow, so space queries on them report room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
    }

    /**
     * Builds a fresh settings screen on each call and clicks its update row; the check then runs
     * on its own, so callers poll for its result.
     */
    static void clickUpdate() throws Exception {
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        set.findViewById(R.id.update_view).performClick();
    }

    // Job 5: none offered, the settings' check says so.
    @Test
    public void noneOffered() throws Exception {
        driver(s, 13800000076L);
        clickUpdate();
        StandIn.until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Says yes to the dialog that asks this; the dialog that follows. */
    static AlertDialog yes(String message) throws Exception {
        // Matches on the message text as well, since an earlier dialog may still be the latest
        // one.
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until a different dialog becomes latest and returns it as the next step, e.g. the
        // download dialog after a retry is accepted.
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Job 5: an offered higher version is asked and its patch downloaded; the patch makes no whole APK, so the full
    // package is offered, downloaded from the stand-in and handed to the installer.
    @Test
    public void offeredUpdateDownloadedAndInstalled() throws Exception {
        driver(s, 13800000077L);
        // 300 KiB of one fixed byte, written to a temp file that the server hands out as the full
        // package; the installed file must hold these exact bytes.
        byte[] apk = new byte[300 * 1024];
        Arrays.fill(apk, (byte) 7);
        File src = File.createTempFile("new", ".apk");
        src.deleteOnExit();
        Files.write(src.toPath(), apk);
        // The patch URL points at the server's own web address; applying the patch is expected to
        // fail, which brings up the retry prompt.
        s.admin("offerUpdate", "newVersion", 2, "msg", "修复了若干问题", "apkPath", src.getPath(),
                "patchUrl", s.server.webUrl() + "/update/driver-2.patch");
        clickUpdate();
        yes("修复了若干问题");
        // Accepting the retry returns the download dialog, whose download_state text is polled
        // until it starts with 下载完成.
        AlertDialog pd = yes("安装升级包失败，请重新下载");
        TextView state = pd.findViewById(R.id.download_state);
        StandIn.until(() -> state.getText().toString().startsWith("下载完成"));
        // The install goes out from the application context as ACTION_VIEW with the APK MIME type,
        // and its data path is read back to compare bytes.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(i.getData().getPath()).toPath()));
        // The updating flag is cleared once the download completes.
        assertFalse(TaxiState.updating);
    }

    // Job 5: a whole APK of the offered version, downloaded before, goes to the installer at once.
    @Test
    public void readyPackageInstalled() throws Exception {
        driver(s, 13800000079L);
        s.admin("offerUpdate", "newVersion", 2, "msg", "新版");
        // Puts a real archive from the build under Util.storePath with the version-2 name, so the
        // check finds the package already present.
        File ready = new File(Util.storePath + "driver-2.apk");
        ready.getParentFile().mkdirs();
        Files.copy(Paths.get("target/resources.ap_"), ready.toPath(), StandardCopyOption.REPLACE_EXISTING);
        clickUpdate();
        StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ready.getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath());
        // No dialog at all: a ready package skips the offer prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Job 5: at the home screen's start a forced update is asked; refusing it closes the app.
    @Test
    public void forcedAtHomeStart() throws Exception {
        driver(s, 13800000078L);
        // force true makes the home screen ask at start; its message ends with CRLF and the offer
        // text, so only that suffix is matched.
        s.admin("offerUpdate", "newVersion", 3, "msg", "新版", "force", "true");
        DriverHomePageActivity home = Robolectric.buildActivity(DriverHomePageActivity.class).setup().get();
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("\r\n新版"));
        // Pressing the negative button refuses the update, and the home activity must finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandIn.until(home::isFinishing);
    }
}
