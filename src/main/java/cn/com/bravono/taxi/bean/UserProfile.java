/*
 * Holds per-user figures that Gson reads or the full constructor builds. Every count and amount is
 * kept as a String except level, which is a double. Fields with @SerializedName use the underscore
 * keys, while userName, userPhone and taxiNumber are matched by their field names. There is no
 * logic beyond the accessors.
 */
package cn.com.bravono.taxi.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

	private String userName;

	private String userPhone;

	
	private String taxiNumber;

	@SerializedName("_MSG_NUMBER")
	private String msgNumber;

	@SerializedName("_YD_MONEY")
	private String ydMoney;

	@SerializedName("_CALLED_NUMBER")
	private String callNumber;

	@SerializedName("_WEIYUE_NUMBER")
	private String breachCount;

	/**
	 * score and the other counts are Strings, so callers doing arithmetic must parse them and
	 * handle null or non-numeric text.
	 */
	@SerializedName("_YD_SCORE")
	private String score;

	@SerializedName("_RMB")
	private String rmb;

	/**
	 * 今日在线时长
	 */
	@SerializedName("_ONLINE_MINUTE_OF_TODAY")
	private String onLineMinuteOfToDay = "0";

	/***
	 * 本月在线时长
	 */
	@SerializedName("_ONLINE_HOURS_OF_MONTH")
	private String onlineHoursOfMonth = "0";

	/**
	 * The three online fields start as "0" rather than null, so an instance made with the
	 * no-argument constructor, as Gson can do, keeps "0" for any missing key.
	 */
	@SerializedName("_ONLINE_DAYS")
	private String onlineDays = "0";

	/**
	 * 用户评论级
	 */
	@SerializedName("_LEVEL")
	private double level;

	/**
	 * Leaves every field at its initializer: the three online values at "0", level at 0.0 and the
	 * rest null.
	 */
	public UserProfile() {

	}

	/**
	 * The arguments follow this order, not the field order. Twelve of them are Strings, so swapped
	 * arguments still compile. Every field is assigned, so a null passed here replaces the "0"
	 * defaults.
	 */
	public UserProfile(String userName, String userPhone, String taxiNumber,
			String msgNumber, String onLineMinuteOfToDay,
			String onlineHoursOfMonth, String onlineDays, String ydMoney,
			String callNumber, String breachCount, String score, String rmb,
			double level) {

		this.userName = userName;
		this.userPhone = userPhone;
		this.taxiNumber = taxiNumber;
		this.msgNumber = msgNumber;
		this.onLineMinuteOfToDay = onLineMinuteOfToDay;
		this.onlineHoursOfMonth = onlineHoursOfMonth;
		this.onlineDays = onlineDays;
		this.ydMoney = ydMoney;
		this.callNumber = callNumber;
		this.breachCount = breachCount;
		this.score = score;
		this.rmb = rmb;
		this.level = level;

	}

	public String getMsgNumber() {
		return msgNumber;
	}

	public void setMsgNumber(String msgNumber) {
		this.msgNumber = msgNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getTaxiNumber() {
		return taxiNumber;
	}

	public void setTaxiNumber(String taxiNumber) {
		this.taxiNumber = taxiNumber;
	}

	public String getYdMoney() {
		return ydMoney;
	}

	public void setYdMoney(String ydMoney) {
		this.ydMoney = ydMoney;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public String getBreachCount() {
		return breachCount;
	}

	public void setBreachCount(String breachCount) {
		this.breachCount = breachCount;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getRmb() {
		return rmb;
	}

	public void setRmb(String rmb) {
		this.rmb = rmb;
	}

	public String getOnLineMinuteOfToDay() {
		return onLineMinuteOfToDay;
	}

	public void setOnLineMinuteOfToDay(String onLineMinuteOfToDay) {
		this.onLineMinuteOfToDay = onLineMinuteOfToDay;
	}

	public String getOnlineHoursOfMonth() {
		return onlineHoursOfMonth;
	}

	public void setOnlineHoursOfMonth(String onlineHoursOfMonth) {
		this.onlineHoursOfMonth = onlineHoursOfMonth;
	}

	public String getOnlineDays() {
		return onlineDays;
	}

	public void setOnlineDays(String onlineDays) {
		this.onlineDays = onlineDays;
	}

	public double getLevel() {
		return level;
	}

	public void setLevel(double level) {
		this.level = level;
	}

}
