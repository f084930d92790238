/*
 * Drives the app under Robolectric as a scripted walk through its screens. start() first brings up
 * the dispatch server and seeds a setting, then follows a chain of at most eight activities: each
 * one is built from the launcher intent or from the next activity the previous screen started.
 * Between building a screen and capturing it, run advances the main looper so posted work and
 * server replies can land. show renders the decor view to a PNG, and printText dumps the visible
 * texts. main runs the class through JUnit and turns the outcome into the exit code.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.com.bravono.taxi.common.Config;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the phone. It creates TaxiApp from the manifest, launches the launcher
 * activity (Welcome), runs the main looper for some seconds of its clock, follows each activity that is
 * started, saves a PNG of every screen it reaches under target/screens and prints its visible text.
 * The stand-in dispatch server runs beside it. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Going through JUnitCore lets the @RunWith runner build the Robolectric environment;
        // calling start() directly would leave no Android classes to run against.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit code 0 only when every test passed; System.exit also ends the JVM while non-daemon
        // threads are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The server is up before the first activity is built, so the app's first requests find it
        // on the Config ports; stop is called on the object start hands back.
        server.DispatchServer server = new server.DispatchServer().start(Config.DEFAULT_TCP_PORT,
                Config.DEFAULT_UDP_PORT, Config.DEFAULT_WEB_PORT);
        // A phone has a screen timeout setting; Robolectric's settings start empty.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // mkdirs returns false when the folder already exists, and that result is not needed here.
        File dir = new File("target/screens");
        dir.mkdirs();
        // Resolves the launcher activity from the manifest the way the home screen would; with no
        // launcher activity the lookup gives null and this line throws.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                        .getComponent().getClassName()));
        // Ends when a screen starts no activity, or after eight screens, so activities that keep
        // starting each other cannot loop forever.
        for (int n = 1; intent != null && n <= 8; n++) {
            // asSubclass throws ClassCastException for a non-Activity class; the filter below
            // keeps such intents out after the first round.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so its decor
            // view is attached and laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // 4 seconds means 40 rounds of 100 ms of looper time (see run).
            run(4);
            // The counter keeps the files in visit order, e.g. "1-Welcome.png", and gives a screen
            // reached twice a second file.
            String name = n + "-" + type.getSimpleName();
            show(activity, new File(dir, name + ".png"));
            System.out.println("== " + name + " ==");
            printText(activity.getWindow().getDecorView());
            // Pops the oldest intent that the application saw started. Intents left in the queue
            // stay there, so a later round may pick one started by an earlier screen.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Skips intents with no explicit component and those naming a class that is not a
            // loadable Activity.
            while (intent != null && (intent.getComponent() == null || !isActivity(intent))) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        server.stop();
    }

    /**
     * Also false when the class cannot be loaded, e.g. a component outside this classpath.
     */
    private static boolean isActivity(Intent intent) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Runs the main looper for the given seconds of its clock, letting background work answer. */
    private static void run(int seconds) throws InterruptedException {
        // Each round sleeps 20 ms of real time so other threads such as the server can answer,
        // then moves the looper clock 100 ms and runs what has come due. run(4) is 40 rounds: 4 s
        // of looper time, about 0.8 s of wall time.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a view that was never laid out gives a
        // 1×1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // Real pixels come from the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printText(View view) {
        // A view that is INVISIBLE or GONE prunes its whole subtree from the dump.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; disabled views get a "(disabled)" mark, so greyed-out buttons
        // show in the log.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        }
        // Depth-first in child order, so the lines follow the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
