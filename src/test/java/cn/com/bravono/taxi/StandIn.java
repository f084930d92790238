/*
 * JUnit rule that gives each test a fresh DispatchServer and points the app's static Config at it.
 * It also has helpers that frame requests the way the app does, and helpers that pump the
 * Robolectric main looper while background threads work. before() starts the server and rewrites
 * Config. Tests then seed data over TCP with call, admin and driver, and wait for the app's
 * replies with until or idle. Config is static, so whatever a test changes stays until the next
 * before() overwrites it.
 */
package cn.com.bravono.taxi;

import android.os.Looper;

import cn.com.bravono.taxi.common.Config;
import cn.com.bravono.taxi.common.TcpClient;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import server.DispatchServer;

import static org.robolectric.Shadows.shadowOf;

/** Test rule: the stand-in server on free ports with Config pointed at it for each test, and waiting on the main looper. */
public class StandIn extends ExternalResource {

    public DispatchServer server;

    @Override
    protected void before() throws Exception {
        // Ports of 0 let the system choose free ones; the real ports are read back from the server
        // on the next lines.
        server = new DispatchServer().start(0, 0, 0);
        Config.SERVER_IP = "127.0.0.1";
        Config.SERVER_TCP_PORT = server.tcpPort();
        Config.SERVER_UDP_PORT = server.udpPort();
        Config.WEB_SERVER_IP = server.webUrl();
        // Runs after all four fields are set, so whatever recreate builds from Config sees this
        // test's server.
        Config.recreate();
    }

    @Override
    protected void after() {
        // Config is left pointing at the stopped server; the next before() rewrites it.
        server.stop();
    }

    /** A request of any action, as the app frames it; "adminAction" for the operator's and passengers' side. */
    public JSONObject call(String action, String method, Object... keyValues) throws Exception {
        return send(new JSONObject().put("action", action).put("method", method), keyValues);
    }

    private static JSONObject send(JSONObject req, Object... keyValues) throws Exception {
        // keyValues alternate key and value; an odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            req.put((String) keyValues[i], keyValues[i + 1]);
        }
        // The reply bytes are decoded as UTF-8 and parsed as one JSON object; a reply that is not
        // JSON throws JSONException.
        return new JSONObject(new String(TcpClient.send(0L, req), "UTF-8"));
    }

    public JSONObject admin(String method, Object... keyValues) throws Exception {
        return call("adminAction", method, keyValues);
    }

    /** A driver of 晋城 registered with a profile of the given key/values, approved if asked. */
    public long driver(long id, boolean approve, Object... profile) throws Exception {
        // Replies of these steps are not checked, so a refused step only shows up in a later
        // assertion.
        call("userAction", "regTaxi", "id", id);
        send(new JSONObject().put("action", "userAction").put("method", "perfectInformation").put("id", id)
                .put("cityId", "140500").put("cityName", "晋城"), profile);
        if (approve) {
            admin("approveDriver", "taxiId", id);
        }
        return id;
    }

    /** Runs the main looper (and its clock) until the condition holds, letting background threads answer. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of real time; the condition is checked first, so one that
        // already holds returns without pumping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping lets other threads run, then advancing the looper clock 10 ms runs whatever
            // they posted to the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper for a while of real and clock time. */
    public static void idle(long millis) throws Exception {
        // A zero or negative millis runs no pass at all.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
