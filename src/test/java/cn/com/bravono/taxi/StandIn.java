package cn.com.bravono.taxi;

import android.os.Looper;

import cn.com.bravono.taxi.common.Config;
import cn.com.bravono.taxi.common.TcpClient;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import server.DispatchServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in server on free ports with Config pointed at it, and waiting on the main looper. */
public class StandIn {

    public final DispatchServer server;

    public StandIn() throws Exception {
        server = new DispatchServer().start(0, 0, 0);
        Config.SERVER_IP = "127.0.0.1";
        Config.SERVER_TCP_PORT = server.tcpPort();
        Config.SERVER_UDP_PORT = server.udpPort();
        Config.WEB_SERVER_IP = server.webUrl();
        Config.recreate();
    }

    public void stop() {
        server.stop();
    }

    /** A request of any action, as the app frames it; "adminAction" for the operator's and passengers' side. */
    public JSONObject call(String action, String method, Object... keyValues) throws Exception {
        JSONObject req = new JSONObject().put("action", action).put("method", method);
        for (int i = 0; i < keyValues.length; i += 2) {
            req.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(new String(TcpClient.send(0L, req), "UTF-8"));
    }

    public JSONObject admin(String method, Object... keyValues) throws Exception {
        return call("adminAction", method, keyValues);
    }

    /** Runs the main looper (and its clock) until the condition holds, letting background threads answer. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper for a while of real and clock time. */
    public static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
