/*
 * Plain int constants with no behaviour, compared against the four-byte command word at the head
 * of each packet. Codes 0x0001 and 0x0002 are uploads from the app, and 0x0101 to 0x0104 are
 * pushes from the server. UDP_TAXI_TRACK_UP is used both ways: a track batch going up and its
 * acknowledgement coming back.
 */
package cn.com.bravono.taxi.common;

/**
 * UDP command codes. A packet is the command (4 bytes), the taxi id (8 bytes) and the body, all
 * numbers big-endian (SocketUtil.toHH).
 */
public class Const {
	/** app → server: makes the driver's address known; empty body. */
	public static final int UDP_REGISTER = 0x0001;
	/** app → server: the position, ten ints (see LocationService). */
	public static final int UDP_LOCATION_UP = 0x0002;
	/** app → server: a track batch (its id, then points); server → app: the ack, the batch id. */
	public static final int UDP_TAXI_TRACK_UP = 0x0003;
	/** server → app: an order's new state, JSON {"state", "book"}. */
	public static final int UDP_BOOK_STATE_CHANGED = 0x0101;
	/** server → app: a message for the driver, JSON {"id", "content", "createTime"}. */
	public static final int UDP_MESSAGE = 0x0102;
	/** server → app: parameters, a JSON object of strings. */
	public static final int UDP_PARAM = 0x0103;
	/** server → app: a reservation reminder, JSON {"content", "book"}. */
	public static final int UDP_REMIND_MESSAGE = 0x0104;
	public static final int UDP_IMMEDIATE_BOOK = 0x0105;
	public static final int UDP_PASSENGER_CANCEL_BOOK = 0x0106;
}
