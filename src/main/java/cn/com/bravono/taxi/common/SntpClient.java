/*
 * Sends one 48-byte client packet over a new UDP socket and waits up to timeout milliseconds for
 * the answer, which is read into the same buffer. The four NTP timestamps are converted to Unix
 * milliseconds. requestTime returns false on any failure, a timeout or unknown host included, and
 * then leaves the previous ntpTime untouched, so getNtpTime means something only after a true
 * return.
 */
package cn.com.bravono.taxi.common;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One SNTP (RFC 4330) query: requestTime asks the host, getNtpTime gives the server's time as
 * of the answer, corrected by half the round trip.
 */
public class SntpClient {
	private static final int NTP_PORT = 123;
	private static final int PACKET_SIZE = 48;
	/** Seconds from 1900-01-01 (NTP's epoch) to 1970-01-01. */
	private static final long OFFSET_1900_TO_1970 = 2208988800L;

	private long ntpTime;

	public boolean requestTime(String host, int timeout) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			byte[] buffer = new byte[PACKET_SIZE];
			buffer[0] = 0x1B; // LI 0, version 3, mode 3 (client)
			long requestTime = System.currentTimeMillis();
			// The request's transmit time goes at byte 40; the server echoes it back at byte 24 as
			// the originate time read below.
			writeTime(buffer, 40, requestTime);
			socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT));
			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTime = System.currentTimeMillis();
			long originate = readTime(buffer, 24);
			long receive = readTime(buffer, 32);
			long transmit = readTime(buffer, 40);
			// The clock offset is ((T2 - T1) + (T3 - T4)) / 2. With T1 = 1000, T2 = 1600, T3 =
			// 1610 and T4 = 1030, the offset is (600 + 580) / 2 = 590, so ntpTime is 1030 + 590 =
			// 1620.
			long offset = ((receive - originate) + (transmit - responseTime)) / 2;
			ntpTime = responseTime + offset;
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	public long getNtpTime() {
		return ntpTime;
	}

	private static long readTime(byte[] b, int offset) {
		long seconds = SocketUtil.hhToInt(b, offset) & 0xFFFFFFFFL;
		long fraction = SocketUtil.hhToInt(b, offset + 4) & 0xFFFFFFFFL;
		// Both words are read as unsigned; the 32-bit fraction counts units of 1/2^32 second, so
		// 0x80000000 becomes 500 ms.
		return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
	}

	private static void writeTime(byte[] b, int offset, long time) {
		long seconds = time / 1000 + OFFSET_1900_TO_1970;
		// The (int) casts keep the low 32 bits, which are the unsigned wire value; for example,
		// 250 ms gives a fraction of 0x40000000.
		long fraction = (time % 1000) * 0x100000000L / 1000;
		System.arraycopy(SocketUtil.toHH((int) seconds), 0, b, offset, 4);
		System.arraycopy(SocketUtil.toHH((int) fraction), 0, b, offset + 4, 4);
	}
}
