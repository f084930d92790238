/*
 * Holds three Gson-mapped values whose JSON keys match the field names, all marked @Expose so they
 * are kept when Gson is configured to require it. A missing plResult reads 0, and missing strings
 * stay null.
 */
package cn.com.bravono.taxi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PinglunBean {
	@Expose
	@SerializedName("plResult")
	private int plResult;

	@Expose
	@SerializedName("passenger_name")
	private String passenger_name;

	@Expose
	@SerializedName("assess_time")
	private String assess_time;

	public int getPlResult() {
		return plResult;
	}

	public void setPlResult(int plResult) {
		this.plResult = plResult;
	}

	public String getPassenger_name() {
		return passenger_name;
	}

	public void setPassenger_name(String passenger_name) {
		this.passenger_name = passenger_name;
	}

	public String getAssess_time() {
		return assess_time;
	}

	public void setAssess_time(String assess_time) {
		this.assess_time = assess_time;
	}
	
}
