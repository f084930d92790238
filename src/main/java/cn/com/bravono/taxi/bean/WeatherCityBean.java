/*
 * Immutable wrapper of one code string, set once in the constructor and only read afterwards.
 */
package cn.com.bravono.taxi.bean;

/**
 * A row of citys.db: the city's weather city code.
 */
public class WeatherCityBean {

	private String number;

	public WeatherCityBean(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
