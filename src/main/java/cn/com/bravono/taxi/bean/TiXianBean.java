/*
 * Holds five values, four Strings and the int tixianjine, with plain accessors and no checks.
 * Implementing Serializable lets it be written with Java serialization. tixianjine reads 0 until
 * set, and the Strings stay null until set.
 */
package cn.com.bravono.taxi.bean;

import java.io.Serializable;

public class TiXianBean implements Serializable{
	private String name;
	private String shenfenz;
	private String yinhangka;
	private int tixianjine;
	private String weekid;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShenfenz() {
		return shenfenz;
	}
	public void setShenfenz(String shenfenz) {
		this.shenfenz = shenfenz;
	}
	public String getYinhangka() {
		return yinhangka;
	}
	public void setYinhangka(String yinhangka) {
		this.yinhangka = yinhangka;
	}
	public int getTixianjine() {
		return tixianjine;
	}
	public void setTixianjine(int tixianjine) {
		this.tixianjine = tixianjine;
	}
	public String getWeekid() {
		return weekid;
	}
	public void setWeekid(String weekid) {
		this.weekid = weekid;
	}
}
