/*
 * Opens a new socket per call to whatever address Config holds at that moment, writes one
 * length-prefixed frame, reads one reply frame, and closes the socket in every case. The connect
 * waits up to 10 s and each read up to 30 s. A timeout, an early end of stream or an out-of-range
 * length surfaces as an IOException.
 */
package cn.com.bravono.taxi.common;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One request a connection. Request frame: length (int, of what follows), taxi id (long, 0 when
 * unknown), the JSON in UTF-8. Reply frame: length (int), the JSON in UTF-8. Big-endian.
 * Blocking: call it off the main thread.
 */
public class TcpClient {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final int MAX_FRAME = 16 * 1024 * 1024;

	public static byte[] send(Long id, JSONObject json) throws IOException {
		byte[] body = json.toString().getBytes("UTF-8");
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(Config.SERVER_IP, Config.SERVER_TCP_PORT), CONNECT_TIMEOUT);
			socket.setSoTimeout(READ_TIMEOUT);
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// The length counts the 8-byte id plus the body, so a 100-byte JSON gets the prefix
			// 108.
			out.writeInt(8 + body.length);
			out.writeLong(id == null ? 0 : id);
			out.write(body);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int length = in.readInt();
			// Checks the peer's length before the allocation below, rejecting negative values and
			// anything above 16 MiB.
			if (length < 0 || length > MAX_FRAME) {
				throw new IOException("bad reply length " + length);
			}
			byte[] reply = new byte[length];
			in.readFully(reply);
			return reply;
		} finally {
			socket.close();
		}
	}
}
