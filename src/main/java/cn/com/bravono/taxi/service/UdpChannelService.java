/*
 * Opens a single UDP socket to the server with one thread that receives and one executor that
 * sends. start opens them once and registers the driver; stop closes the socket, which ends the
 * receive loop. Incoming packets are split into command and body, then handed to the listener for
 * that command through AsyncUtil.runOnMain. The server address is read from Config each time a
 * packet is sent.
 */
package cn.com.bravono.taxi.service;

import android.util.Log;

import cn.com.bravono.taxi.common.Config;
import cn.com.bravono.taxi.common.Const;
import cn.com.bravono.taxi.common.SendMsgBean;
import cn.com.bravono.taxi.common.SocketUtil;
import cn.com.bravono.taxi.util.AsyncUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The UDP channel to the server. A packet, both ways: command (int, Const), taxi id (long), body;
 * big-endian. Sends go out on a thread of their own; each received packet goes to the listener
 * registered for its command, on the main thread.
 */
public class UdpChannelService {
	private static final String TAG = "UdpChannelService";

	public interface MsgHandleListener {
		void handle(byte[] body);
	}

	/**
	 * One listener per command; registering again replaces the old one. A concurrent map is used
	 * because the receive thread reads it while other threads change it.
	 */
	private final Map<Integer, MsgHandleListener> listeners = new ConcurrentHashMap<Integer, MsgHandleListener>();
	private DatagramSocket socket;
	private ExecutorService sender;
	private long taxiId;

	/** Opens the channel (once) and registers the driver with the server. */
	public synchronized void start(long taxiId) {
		// The id is updated on every call, so later packets carry the newest one even when the
		// socket already exists.
		this.taxiId = taxiId;
		if (socket == null) {
			try {
				socket = new DatagramSocket();
			} catch (IOException e) {
				Log.e(TAG, "no UDP socket", e);
				// When no socket can be opened, no threads start and nothing is registered.
				// sendMessage then does nothing.
				return;
			}
			sender = Executors.newSingleThreadExecutor();
			// The receive thread keeps its own reference, so after stop it still sees the closed
			// socket and exits.
			final DatagramSocket s = socket;
			new Thread("udp-receive") {
				@Override
				public void run() {
					receive(s);
				}
			}.start();
		}
		// Every start sends a fresh registration, even when the channel was already open.
		sendMessage(new SendMsgBean(Const.UDP_REGISTER, null));
	}

	/** Registers again, with the server that Config now names. */
	public synchronized void recreate() {
		if (socket != null) {
			// No new socket is needed. The next send resolves Config.SERVER_IP again and so
			// reaches the new server.
			sendMessage(new SendMsgBean(Const.UDP_REGISTER, null));
		}
	}

	public synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
			sender.shutdown();
			sender = null;
		}
	}

	/**
	 * Packets are built under the lock but sent on the single sender thread, so they leave in call
	 * order.
	 */
	public synchronized void sendMessage(SendMsgBean msg) {
		if (socket == null) {
			return;
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(SocketUtil.toHH(msg.getCmd()), 0, 4);
		// Header: 4 bytes of command, then 8 bytes of taxi id. A 10-byte body gives a 22-byte
		// packet.
		bout.write(SocketUtil.toHH(taxiId), 0, 8);
		bout.write(msg.getBody(), 0, msg.getBody().length);
		final byte[] packet = bout.toByteArray();
		final DatagramSocket s = socket;
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The host name is resolved on every send. A lookup or send failure only logs,
					// and the packet is dropped.
					s.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(Config.SERVER_IP),
							Config.SERVER_UDP_PORT));
				} catch (IOException e) {
					Log.w(TAG, "send failed: " + e);
				}
			}
		});
	}

	public void regMsgHandleListener(int cmd, MsgHandleListener listener) {
		listeners.put(cmd, listener);
	}

	public void unregMsgHandleListener(int cmd) {
		listeners.remove(cmd);
	}

	private void receive(DatagramSocket s) {
		// One buffer is reused for every packet. 64 KiB is enough for the largest UDP payload.
		byte[] buf = new byte[64 * 1024];
		while (!s.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				// Anything shorter than the 12-byte header is dropped.
				if (p.getLength() < 12) {
					continue;
				}
				// Only the command is read. Bytes 4 to 11 carry the taxi id and are skipped.
				int cmd = SocketUtil.hhToInt(buf, 0);
				// The body is copied out because the next receive overwrites buf before the main
				// thread runs the handler.
				final byte[] body = new byte[p.getLength() - 12];
				System.arraycopy(buf, 12, body, 0, body.length);
				final MsgHandleListener listener = listeners.get(cmd);
				// A command with no listener is dropped silently.
				if (listener != null) {
					AsyncUtil.runOnMain(new Runnable() {
						@Override
						public void run() {
							listener.handle(body);
						}
					});
				}
			} catch (IOException e) {
				// After stop closes the socket, receive throws. That is not logged, and the loop
				// ends.
				if (!s.isClosed()) {
					Log.w(TAG, "receive failed: " + e);
				}
			}
		}
	}
}
