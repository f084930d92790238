/*
 * Serializable holder of a company's id and name, filled through plain setters and read back
 * through getters, with no other behaviour.
 */
package cn.com.bravono.taxi.bean;

import java.io.Serializable;

/**
 * A taxi company of a city, as receivedAction/getCompany lists it.
 */
public class CompanyBean implements Serializable {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
