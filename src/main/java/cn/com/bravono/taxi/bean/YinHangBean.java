/*
 * Holds a bank's numeric id and name, both fixed at construction; only the name has a getter.
 */
package cn.com.bravono.taxi.bean;

/**
 * A bank a card can be opened at.
 */
public class YinHangBean {

	private int id;

	private String name;

	public YinHangBean(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
