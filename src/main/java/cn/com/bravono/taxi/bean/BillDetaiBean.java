/*
 * Holds one record that Gson fills by mapping the JSON keys name, dayallmoney, createTime and
 * money onto title, dayMoney, time and number. topLable has no annotation, so Gson matches it by
 * its field name. The four-argument constructor leaves dayMoney null.
 */
package cn.com.bravono.taxi.bean;

import com.google.gson.annotations.SerializedName;

public class BillDetaiBean {
	private String topLable;
	
	@SerializedName("name")
	private String title;
	
	@SerializedName("dayallmoney")
	private String dayMoney;

	@SerializedName("createTime")
	private String time;

	@SerializedName("money")
	private String number;

	public BillDetaiBean() {
	}

	public BillDetaiBean(String title, String time, String number,
			String topLable) {
		super();
		this.title = title;
		this.time = time;
		this.number = number;
		this.topLable = topLable;
	}

	public String getDayMoney() {
		return dayMoney;
	}

	public void setDayMoney(String dayMoney) {
		this.dayMoney = dayMoney;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTopLable() {
		return topLable;
	}

	public void setTopLable(String topLable) {
		this.topLable = topLable;
	}

	/**
	 * Any exception, such as from a null topLable here or a null data, is caught and gives false,
	 * so two beans whose labels are both null compare as different.
	 */
	public boolean isSameTopLable(BillDetaiBean data) {
		boolean r = false;
		try {
			r = topLable.equals(data.getTopLable());
		} catch (Exception e) {
		}

		return r;
	}
}
