/*
 * Parses a JSON object into the given class through one shared Gson, built once with the date
 * pattern, so every bean reads dates the same way.
 */
package cn.com.bravono.taxi.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One JSON object into a bean; dates come as "yyyy-MM-dd HH:mm:ss".
 */
public class TGson {
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static <T> T getObject(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
