/*
 * Exercises the app's three channels against the DispatchServer from StandIn. TCP goes through
 * XTCPUtil and the home screen, the UDP channel through UdpChannelService, and HTTP through the
 * welcome picture, MutilFileUPload and TaxiImageLoader. Each test first changes the static Config
 * or the session, then builds the screen or calls the utility. It then waits with StandIn.until
 * for replies that arrive on background threads. Config changes made here last until the next
 * test's rule rewrites them.
 */
package cn.com.bravono.taxi.common;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.bravono.taxi.ConfigActivity;
import cn.com.bravono.taxi.DriverHomePageActivity;
import cn.com.bravono.taxi.LocalPreferences;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.Welcome;
import cn.com.bravono.taxi.service.MainService;
import cn.com.bravono.taxi.service.UdpChannelService;
import cn.com.bravono.taxi.util.FileUploadUtils;
import cn.com.bravono.taxi.util.MutilFileUPload;
import cn.com.bravono.taxi.util.TaxiImageLoader;
import cn.com.bravono.taxi.util.XTCPUtil;

import com.xc.lib.xutils.exception.HttpException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.chexingwang.driver.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    static final long ID = 13700001111L;
    @Rule public StandIn s = new StandIn();

    // TCP: a signed-in, approved driver sees the duty state from getTaxiIsWork; 出车/收车 change it at the stand-in.
    @Test
    public void homeScreenDutyFollowsTheStandIn() throws Exception {
        // Registered, given a profile and approved, so the home screen lets this driver go on and
        // off duty.
        s.driver(ID, true, "driverName", "王师傅");
        SessionAdapter session = new SessionAdapter(RuntimeEnvironment.getApplication());
        // The session and the static driver id are set before the activity is built, so it starts
        // as this signed-in driver.
        session.set("_TAXI_ID", ID + "");
        session.set("_TAXI_NAME", "王师傅");
        TaxiState.Driver.id = ID;
        Button b = Robolectric.buildActivity(DriverHomePageActivity.class).setup().get().findViewById(R.id.order_do);
        // A driver that has just registered reads as off duty, so the first label offered is the
        // go-on-duty one.
        StandIn.until(() -> b.isEnabled() && b.getText().toString().equals("我要出车"));
        b.performClick();
        StandIn.until(() -> b.getText().toString().equals("我要收车"));
        // The server records isWork 1 for on duty and 2 for off duty, read back through getDriver
        // after each click.
        assertEquals(1, s.admin("getDriver", "taxiId", ID).getInt("isWork"));
        b.performClick();
        StandIn.until(() -> b.getText().toString().equals("我要出车"));
        assertEquals(2, s.admin("getDriver", "taxiId", ID).getInt("isWork"));
    }

    // TCP frames: the frame's taxi id names the driver; a transport failure reaches error(e, -1) on the main thread, then onComplete.
    @Test
    public void framesCarryTheIdAndFailuresReachErrorOnMain() throws Exception {
        s.call("userAction", "regTaxi", "id", ID);
        List<String> seen = new ArrayList<>();
        // Each callback appends to seen, so the list records which callbacks ran and in what
        // order.
        XTCPUtil.XNetCallback cb = new XTCPUtil.SimpleTcpCallback() {
            public void onSuc(String r) {
                seen.add(r);
            }

            public void error(Throwable e, int code) {
                // Records the exception kind, the code and whether the call ran on the main
                // looper; a refused connection handled on main gives true -1 true.
                seen.add((e instanceof IOException) + " " + code + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            public void onComplete() {
                seen.add("done");
            }
        };
        XTCPUtil.send(ID, new JSONObject().put("action", "receivedAction").put("method", "getTaxiIsWork"), cb);
        // A good reply gives two entries: the reply text from onSuc, then done from onComplete.
        StandIn.until(() -> seen.size() == 2);
        assertEquals(2, new JSONObject(seen.get(0)).getInt("blackState"));
        // The socket is closed at once, leaving a port that now has no listener, so the next
        // connect is refused with an IOException.
        try (ServerSocket closed = new ServerSocket(0)) {
            Config.SERVER_TCP_PORT = closed.getLocalPort();
        }
        XTCPUtil.send(ID, new JSONObject().put("action", "receivedAction").put("method", "getTaxiIsWork"), cb);
        StandIn.until(() -> seen.size() == 4);
        // error runs in place of onSuc, and onComplete still follows it.
        assertEquals(Arrays.asList("true -1 true", "done"), seen.subList(2, 4));
    }

    // Config: ConfigActivity's address and ports move the running UDP channel (recreate) and the next requests, and are
    // read again at the next start.
    @Test
    public void configScreenMovesChannelsNowAndAtNextStart() throws Exception {
        // UDP gets the same treatment: the port is closed before use, so the channel's first
        // packets reach nothing.
        try (DatagramSocket dead = new DatagramSocket()) {
            Config.SERVER_UDP_PORT = dead.getLocalPort();
        }
        s.call("userAction", "regTaxi", "id", ID);
        Config.SERVER_IP = "nowhere.invalid"; // not in the hosts file: nothing reaches the stand-in until the edit
        UdpChannelService udp = MainService.udpChannelService = new UdpChannelService();
        // The channel starts on the unresolvable address, so only the screen's submit below can
        // move it to the server.
        udp.start(ID);
        ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.config_ip_location)).setText("localhost");
        ((EditText) a.findViewById(R.id.config_port_tcp_location)).setText("");
        a.findViewById(R.id.config_submit).performClick();
        assertEquals("请输入正确的端口", ShadowToast.getTextOfLatestToast());
        assertEquals("nowhere.invalid", Config.SERVER_IP); // nothing changed, the screen stays
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.config_port_tcp_location)).setText(s.server.tcpPort() + "");
        ((EditText) a.findViewById(R.id.config_port_udp_location)).setText(s.server.udpPort() + "");
        ((EditText) a.findViewById(R.id.config_web_location)).setText(s.server.webUrl().substring(7));
        a.findViewById(R.id.config_submit).performClick();
        // registered turns true only once the moved UDP channel reaches the server, so this also
        // waits for the channel to be recreated.
        StandIn.until(() -> s.admin("getDriver", "taxiId", ID).getBoolean("registered"));
        udp.stop();
        MainService.udpChannelService = null;
        // Defaults and an empty web address are set first, so the values checked after load can
        // only have come from storage.
        Config.SERVER_IP = Config.DEFAULT_IP;
        Config.SERVER_TCP_PORT = Config.DEFAULT_TCP_PORT;
        Config.SERVER_UDP_PORT = Config.DEFAULT_UDP_PORT;
        Config.WEB_SERVER_IP = "";
        // load is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method load = Config.class.getDeclaredMethod("load", android.content.Context.class);
        load.setAccessible(true);
        load.invoke(null, RuntimeEnvironment.getApplication());
        assertEquals("localhost", Config.SERVER_IP);
        assertEquals(s.server.tcpPort(), Config.SERVER_TCP_PORT);
        assertEquals(s.server.udpPort(), Config.SERVER_UDP_PORT);
        assertEquals(s.server.webUrl(), Config.WEB_SERVER_IP);
        a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.config_web_location)).setText("https://web.test");
        a.findViewById(R.id.config_submit).performClick();
        assertEquals("https://web.test", Config.WEB_SERVER_IP);
    }

    // HTTP: the welcome screen's picture request reaches the stand-in, whose URL serves a picture.
    @Test
    public void welcomeAsksTheStandInForItsPicture() throws Exception {
        LocalPreferences prefs = LocalPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The cached URL is emptied, so the wait below can only pass once Welcome stores the
        // server's address.
        prefs.saveCacheString("_welcome_url", "");
        Robolectric.buildActivity(Welcome.class).setup();
        StandIn.until(() -> prefs.getCacheString("_welcome_url").equals(s.server.webUrl() + "/welcome.png"));
        try (InputStream in = new URL(prefs.getCacheString("_welcome_url")).openStream()) {
            // Decoding the response as an image shows that the URL serves a real picture, not just
            // a reachable address.
            assertEquals(360, ImageIO.read(in).getWidth());
        }
    }

    // HTTP: MutilFileUPload's upload gives the stored file's URL; the stand-in serves it back and TaxiImageLoader shows it.
    @Test
    public void uploadedPhotoIsServedBackAndShown() throws Exception {
        File f = File.createTempFile("photo", ".png");
        // A 7 by 5 picture, so a width of 7 identifies it after the loader decodes it.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", f);
        String[] url = new String[1];
        // Either callback fills url[0], so the wait ends on success or failure; the value failed
        // then fails the prefix check, which prints it.
        MutilFileUPload.upFile(f.getPath(), new FileUploadUtils.Callback<String>() {
            public void onSucess(String t) {
                url[0] = t;
            }

            public void onFailure(HttpException e) {
                url[0] = "failed";
            }
        });
        StandIn.until(() -> url[0] != null);
        assertTrue(url[0], url[0].startsWith(s.server.webUrl() + "/files/"));
        try (InputStream in = new URL(url[0]).openStream()) {
            // The served bytes must equal the uploaded file byte for byte.
            assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
        }
        ImageView v = new ImageView(RuntimeEnvironment.getApplication());
        TaxiImageLoader.getInstance(RuntimeEnvironment.getApplication()).display(v, url[0]);
        // The loader works in the background; the check passes once the decoded bitmap has been
        // set on the view.
        StandIn.until(() -> ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 7);
    }
}
