/*
 * Carries one record whose fields Gson fills from the keys named in each @SerializedName, plus one
 * MoneyWeek per instance. Every mapped field is also marked @Expose, so it is still read when Gson
 * is built to require that annotation.
 */
package cn.com.bravono.taxi.bean;

import cn.com.bravono.taxi.widget.MoneyWeek;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MoneyItemBean {

	@Expose
	@SerializedName("startTime")
	private String startTime;

	@Expose
	@SerializedName("createTime")
	private String createTime;

	@Expose
	@SerializedName("t_id")
	private int t_id;
	@Expose
	@SerializedName("id")
	private long id;

	@Expose
	@SerializedName("orderNumber")
	private int orderNumber;

	@Expose
	@SerializedName("weekNumber")
	private int weekNumber;

	/**
	 * The JSON key paidMoney, not orderMoney, fills this field, and it stays 0 when that key is
	 * absent.
	 */
	@Expose
	@SerializedName("paidMoney")
	private int orderMoney;

	@Expose
	@SerializedName("endTime")
	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getT_id() {
		return t_id;
	}

	public void setT_id(int t_id) {
		this.t_id = t_id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}

	public int getOrderMoney() {

		return orderMoney;
	}

	public void setOrderMoney(int orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	private MoneyWeek money = new MoneyWeek();
	
	
	public MoneyWeek getMoney() {
		return money;
	}
}
