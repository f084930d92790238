/*
 * Holds one track point as plain integer fields with getters and setters. Nothing is converted
 * here, so callers must write and read values in the scaled units.
 */
package cn.com.bravono.taxi.service;

/**
 * A track point: micro-degrees, speed, radius and direction scaled by 1000, location type (1 GPS,
 * 2 network), time in ms.
 */
public class dateBean {
	/**
	 * For example, 34.123456 degrees is stored as 34123456.
	 */
	private int latitude;
	private int longitude;
	/**
	 * For example, a value of 12.5 is stored as 12500. The same scaling applies to radius and
	 * direction.
	 */
	private int speed;
	private int location_type;
	private int radius;
	private int direction;
	/**
	 * Milliseconds, hence a long rather than an int.
	 */
	private long newtime;

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getLocation_type() {
		return location_type;
	}

	public void setLocation_type(int location_type) {
		this.location_type = location_type;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public long getNewtime() {
		return newtime;
	}

	public void setNewtime(long newtime) {
		this.newtime = newtime;
	}
}
