/*
 * Writes and reads ints and longs most significant byte first; the readers take an offset into a
 * larger packet buffer and expect enough bytes after it.
 */
package cn.com.bravono.taxi.common;

/**
 * Big-endian ("high byte first") conversions of the UDP packets.
 */
public class SocketUtil {

	public static byte[] toHH(int n) {
		return new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n };
	}

	public static byte[] toHH(long n) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (n >>> (56 - 8 * i));
		}
		return b;
	}

	public static int hhToInt(byte[] b, int offset) {
		return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8)
				| (b[offset + 3] & 0xFF);
	}

	public static long hhToLong(byte[] b, int offset) {
		// The low word is masked so its sign does not spill into the high word: bytes 00 00 00 01
		// FF FF FF FF give 0x1FFFFFFFF.
		return ((long) hhToInt(b, offset) << 32) | (hhToInt(b, offset + 4) & 0xFFFFFFFFL);
	}
}
