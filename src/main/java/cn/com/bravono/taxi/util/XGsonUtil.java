/*
 * Parses a JSON array into a List of cls. A fresh Gson is built per call because exposeOnly
 * changes the builder. TypeToken.getParameterized gives Gson the element type that erasure would
 * otherwise lose.
 */
package cn.com.bravono.taxi.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A JSON array into a list of beans; dates come as "yyyy-MM-dd HH:mm:ss".
 */
public class XGsonUtil {

	/**
	 * @param exposeOnly true reads only the fields marked @Expose
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getListFromJson(boolean exposeOnly, String json, Class<T> cls) {
		GsonBuilder builder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
		if (exposeOnly) {
			builder.excludeFieldsWithoutExposeAnnotation();
		}
		Gson gson = builder.create();
		return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
	}
}
