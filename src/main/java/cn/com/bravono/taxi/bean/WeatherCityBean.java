package cn.com.bravono.taxi.bean;

/**
 * A row of citys.db: the city name and its weather city code.
 */
public class WeatherCityBean {

	private String name;

	private String number;

	public WeatherCityBean(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
