/*
 * Static holder of the server address and ports that the TCP, UDP and web channels read. The
 * fields start at the loopback defaults. The static initializer overlays the saved preferences
 * once, and only if the application instance already exists when the class first loads; otherwise
 * the defaults stay for the life of the process. recreate pushes the current values to the UDP
 * channel when one exists.
 */
package cn.com.bravono.taxi.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.service.MainService;

/**
 * Where the dispatch server is. The defaults are this machine; the "config" preferences that
 * ConfigActivity writes override them when the class is first used (after the application has
 * started).
 */
public class Config {
	public static final String DEFAULT_IP = "127.0.0.1";
	public static final int DEFAULT_TCP_PORT = 9601;
	public static final int DEFAULT_UDP_PORT = 9602;
	public static final int DEFAULT_WEB_PORT = 9603;

	public static String SERVER_IP = DEFAULT_IP;
	public static int SERVER_TCP_PORT = DEFAULT_TCP_PORT;
	public static int SERVER_UDP_PORT = DEFAULT_UDP_PORT;
	/** The web server's base URL, "http://host:port". */
	public static String WEB_SERVER_IP = "http://" + DEFAULT_IP + ":" + DEFAULT_WEB_PORT;

	private static final int ENV_TEST = 1;
	private static final int ENV_RELEASE = 2;
	/**
	 * Fixed at compile time, so isTest and isRelease always give the same answer within one build.
	 */
	private static final int ENV = ENV_RELEASE;

	static {
		if (TaxiApp.getInstance() != null) {
			load(TaxiApp.getInstance());
		}
	}

	private static void load(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		SERVER_IP = prefs.getString("ip_location", SERVER_IP);
		WEB_SERVER_IP = prefs.getString("ip_web", WEB_SERVER_IP);
		try {
			// The ports are stored as strings. A value that does not parse keeps the earlier port,
			// and a bad TCP port throws before the UDP port is read, so both keep their earlier
			// values.
			SERVER_TCP_PORT = Integer.parseInt(prefs.getString("tcp_port_location", SERVER_TCP_PORT + ""));
			SERVER_UDP_PORT = Integer.parseInt(prefs.getString("udp_port_location", SERVER_UDP_PORT + ""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the channels use the current values: TCP requests and uploads read them on each call;
	 * the UDP channel registers again with the (new) server.
	 */
	public static void recreate() {
		if (MainService.udpChannelService != null) {
			MainService.udpChannelService.recreate();
		}
	}

	public static boolean isTest() {
		return ENV == ENV_TEST;
	}

	public static boolean isRelease() {
		return ENV == ENV_RELEASE;
	}
}
