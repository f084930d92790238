/*
 * Holds a cx_name string and an id string, both null until set, with no other logic.
 */
package cn.com.bravono.taxi.bean;

public class CarCxBean {
	private String cx_name;
	private String id;// 车型id
	public String getCx_name() {
		return cx_name;
	}
	public void setCx_name(String cx_name) {
		this.cx_name = cx_name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
