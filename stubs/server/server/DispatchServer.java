// Stand-in for the taxi dispatch server that the driver app talks to: TCP requests, the UDP
// channel and the web server (uploads, files, welcome picture, update APK, points mall), in memory.
package server;

import cn.com.bravono.taxi.common.Config;
import cn.com.bravono.taxi.common.SocketUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The stand-in dispatch server, on loopback. Run on its own:
 * {@code java server.DispatchServer [tcpPort udpPort httpPort]} (defaults: Config's), or start it
 * in a test with {@code new DispatchServer().start(0, 0, 0)} (free ports) and point Config at it.
 * <p>
 * TCP, one request a connection: length (int, of what follows), taxi id (long), UTF-8 JSON; the
 * reply: length (int), UTF-8 JSON. UDP both ways: command (int, Const), taxi id (long), body.
 * Big-endian throughout.
 */
public class DispatchServer {
	static final Gson GSON = new Gson();

	final Dispatch dispatch = new Dispatch(this);
	/** Uploaded files by name. */
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private ServerSocket tcp;
	private DatagramSocket udp;
	private HttpServer http;
	private ExecutorService pool;

	public static void main(String[] args) throws IOException {
		DispatchServer s = new DispatchServer().start(
				args.length > 0 ? Integer.parseInt(args[0]) : Config.DEFAULT_TCP_PORT,
				args.length > 1 ? Integer.parseInt(args[1]) : Config.DEFAULT_UDP_PORT,
				args.length > 2 ? Integer.parseInt(args[2]) : Config.DEFAULT_WEB_PORT);
		System.out.println("dispatch stand-in on 127.0.0.1: tcp " + s.tcpPort() + ", udp " + s.udpPort() + ", web "
				+ s.webUrl());
	}

	/** Port 0 takes a free port. */
	public DispatchServer start(int tcpPort, int udpPort, int httpPort) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		pool = Executors.newCachedThreadPool();
		tcp = new ServerSocket(tcpPort, 50, lo);
		udp = new DatagramSocket(new InetSocketAddress(lo, udpPort));
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					web(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		http.setExecutor(pool);
		http.start();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				acceptTcp();
			}
		});
		pool.execute(new Runnable() {
			@Override
			public void run() {
				receiveUdp();
			}
		});
		return this;
	}

	public void stop() {
		http.stop(0);
		udp.close();
		try {
			tcp.close();
		} catch (IOException e) {
			// closing anyway
		}
		pool.shutdownNow();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public String webUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	// ---- TCP

	private void acceptTcp() {
		while (!tcp.isClosed()) {
			try {
				final Socket s = tcp.accept();
				pool.execute(new Runnable() {
					@Override
					public void run() {
						serve(s);
					}
				});
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(30 * 1000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			int length = in.readInt();
			if (length < 8 || length > 16 * 1024 * 1024) {
				throw new IOException("bad frame length " + length);
			}
			long taxiId = in.readLong();
			byte[] body = new byte[length - 8];
			in.readFully(body);
			JsonObject reply;
			try {
				JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				reply = dispatch.handle(req, taxiId);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = Dispatch.err(-1, "服务器错误: " + e);
			}
			byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
			DataOutputStream dout = new DataOutputStream(s.getOutputStream());
			dout.writeInt(out.length);
			dout.write(out);
			dout.flush();
		} catch (IOException e) {
			System.err.println("tcp: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	// ---- UDP

	private void receiveUdp() {
		byte[] buf = new byte[64 * 1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				if (p.getLength() >= 12) {
					byte[] body = new byte[p.getLength() - 12];
					System.arraycopy(buf, 12, body, 0, body.length);
					dispatch.onUdp(int32(buf, 0), int64(buf, 4), body, (InetSocketAddress) p.getSocketAddress());
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	void push(Dispatch.Driver d, int cmd, JsonObject body) {
		push(d, cmd, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Sends to the driver's last address; nothing when the driver never sent a packet. */
	void push(Dispatch.Driver d, int cmd, byte[] body) {
		if (d == null || d.addr == null) {
			return;
		}
		byte[] p = new byte[12 + body.length];
		System.arraycopy(SocketUtil.toHH(cmd), 0, p, 0, 4);
		System.arraycopy(SocketUtil.toHH(d.id), 0, p, 4, 8);
		System.arraycopy(body, 0, p, 12, body.length);
		try {
			udp.send(new DatagramPacket(p, p.length, d.addr));
		} catch (IOException e) {
			System.err.println("udp push: " + e);
		}
	}

	static int int32(byte[] b, int offset) {
		return SocketUtil.hhToInt(b, offset);
	}

	static long int64(byte[] b, int offset) {
		return SocketUtil.hhToLong(b, offset);
	}

	// ---- HTTP

	private void web(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/upload") && ex.getRequestMethod().equals("POST")) {
			upload(ex);
		} else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
			String name = path.substring(7);
			reply(ex, 200, name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg"
					: "application/octet-stream", files.get(name));
		} else if (path.equals("/welcome.png")) {
			reply(ex, 200, "image/png", picture(new Color(0xF5A623)));
		} else if (path.startsWith("/update/") && dispatch.updateApk != null) {
			reply(ex, 200, "application/vnd.android.package-archive", dispatch.updateApk);
		} else if (path.equals("/mall")) {
			reply(ex, 200, "text/html; charset=utf-8", mall(ex.getRequestURI().getRawQuery()));
		} else {
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data with one file part; the reply names the stored file's URL. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		int b = type == null ? -1 : type.indexOf("boundary=");
		JsonObject r;
		if (b < 0) {
			r = Dispatch.err(1, "not multipart");
		} else {
			byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, boundary, 0);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1))
					.getBytes(StandardCharsets.ISO_8859_1), head);
			if (start < 0 || head < 0 || end < 0) {
				r = Dispatch.err(1, "no file");
			} else {
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				String ext = headers.replaceAll("(?s).*filename=\"[^\"]*?(\\.\\w+)?\".*", "$1");
				String name = files.size() + 1 + "_" + Long.toHexString(System.nanoTime()) + ext;
				byte[] data = new byte[end - head - 4];
				System.arraycopy(body, head + 4, data, 0, data.length);
				files.put(name, data);
				r = Dispatch.ok("url", webUrl() + "/files/" + name);
			}
		}
		reply(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
	}

	private byte[] mall(String query) throws IOException {
		long taxiId = 0;
		for (String kv : query == null ? new String[0] : query.split("&")) {
			if (kv.startsWith("taxiId=")) {
				taxiId = Dispatch.l(Dispatch.obj("v", URLDecoder.decode(kv.substring(7), "UTF-8")), "v", 0);
			}
		}
		Dispatch.Driver d;
		synchronized (dispatch) {
			d = dispatch.drivers.get(taxiId);
		}
		String goods = "";
		for (Object[] g : new Object[][] { { "车载手机支架", 30 }, { "加油卡 50 元", 120 }, { "洗车券", 20 } }) {
			goods += "<li>" + g[0] + "：" + g[1] + " 积分</li>";
		}
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>积分商城</title></head><body>"
				+ "<h3>积分商城</h3><p>我的积分：" + (d == null ? 0 : d.points) + "</p><ul>" + goods + "</ul></body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** The APK that offerUpdate names, or a small empty archive when it names none. */
	byte[] readApk(String path) {
		try {
			if (path != null) {
				return Files.readAllBytes(Paths.get(path));
			}
		} catch (IOException e) {
			System.err.println("update apk: " + e);
		}
		return new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	private static byte[] picture(Color color) throws IOException {
		BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 360, 640);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		if (from < 0) {
			return -1;
		}
		outer: for (int k = from; k <= hay.length - needle.length; k++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[k + j] != needle[j]) {
					continue outer;
				}
			}
			return k;
		}
		return -1;
	}
}
