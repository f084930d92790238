/*
 * Only a container for City, a plain mutable record whose fields map one-to-one onto
 * SessionAdapter's city columns.
 */
package cn.com.bravono.taxi.custom;

/**
 * The cities of raw/city. Welcome reads one line a city into a City and the session keeps them.
 */
public class Cities {

	public static class City {
		public int id;
		public String provice;
		public String name;
		/** Latitude and longitude in micro-degrees. */
		public int lat;
		public int lng;
		/** Plate prefix, e.g. 晋E. */
		public String cityNameSimple;
		public int type;
	}
}
