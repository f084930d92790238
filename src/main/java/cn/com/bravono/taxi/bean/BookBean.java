/*
 * A plain serializable holder, so an order can travel in an Intent or a Bundle. Most fields have
 * only getters and are filled from the server's data. A few, such as the state, price, distance,
 * duration, timeout, call count and highlight, also have setters.
 */
package cn.com.bravono.taxi.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * An order as the server sends it. An even bookType is an immediate order, an odd one a
 * reservation. Coordinates are in micro-degrees; a price of -1 means the fare goes by the meter.
 */
public class BookBean implements Serializable {

	/**
	 * Boxed, so it reads null when unset.
	 */
	private Long id;

	/**
	 * Parity decides the kind: 2 is immediate and 3 is a reservation.
	 */
	private int bookType;

	/**
	 * 1 调度中, 5 已接单, 6 已上车, 7 已下车; see OrderListAdapter.getOrderState for the rest.
	 */
	private Integer bookState;

	/**
	 * java.util.Date is Serializable, so the bean as a whole stays serializable.
	 */
	private Date useTime;

	/**
	 * The passenger's trip count.
	 */
	private String bookNum;

	private String startAddress;

	private String endAddress;

	/**
	 * In micro-degrees, 116391000 is 116.391 degrees.
	 */
	private Integer startLongitude;

	private Integer startLatitude;

	private Integer endLongitude;

	private Integer endLatitude;

	/**
	 * Boxed, so besides the -1 meter case it can also be null.
	 */
	private Integer price;

	private int priceMode;

	private String forecastDistance;

	private String timeLong;

	private long bookFlags;

	/**
	 * Milliseconds before the order may be accepted; BookUtil.countDown counts it down.
	 */
	private long replyTimeout;

	private String onlinePayment;

	private Integer points;

	/**
	 * The passenger's rating, 1 to 5; null when there is none.
	 */
	private Integer evaluate;

	private String audioName;

	private String passengerPhone;

	/**
	 * Primitive, so it reads 0 until set.
	 */
	private int call_number;

	private boolean highLight;

	public Long getId() {
		return id;
	}

	public int getBookType() {
		return bookType;
	}

	public Integer getBookState() {
		return bookState;
	}

	public void setBookState(Integer bookState) {
		this.bookState = bookState;
	}

	public Date getUseTime() {
		return useTime;
	}

	public String getBookNum() {
		return bookNum;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public Integer getStartLongitude() {
		return startLongitude;
	}

	public Integer getStartLatitude() {
		return startLatitude;
	}

	public Integer getEndLongitude() {
		return endLongitude;
	}

	public Integer getEndLatitude() {
		return endLatitude;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public int getPriceMode() {
		return priceMode;
	}

	public String getForecastDistance() {
		return forecastDistance;
	}

	public void setForecastDistance(String forecastDistance) {
		this.forecastDistance = forecastDistance;
	}

	public String getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(String timeLong) {
		this.timeLong = timeLong;
	}

	public long getBookFlags() {
		return bookFlags;
	}

	public long getReplyTimeout() {
		return replyTimeout;
	}

	public void setReplyTimeout(long replyTimeout) {
		this.replyTimeout = replyTimeout;
	}

	public String getOnlinePayment() {
		return onlinePayment;
	}

	public Integer getPoints() {
		return points;
	}

	public Integer getEvaluate() {
		return evaluate;
	}

	public String getAudioName() {
		return audioName;
	}

	public String getPassengerPhone() {
		return passengerPhone;
	}

	public void setCall_number(int call_number) {
		this.call_number = call_number;
	}

	public void setHighLight(boolean highLight) {
		this.highLight = highLight;
	}
}
