/*
 * Converts a JSON object string into nested Java collections: toMap walks the keys of each object,
 * and toValue recurses into nested objects and arrays and turns everything else into a String.
 */
package com.garteno.huatuo.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 把返回的 JSON 转为 HashMap：对象为 HashMap&lt;String, Object&gt;，数组为 ArrayList，其余值为 String（null 为 null）
 */
public class JsonUtil {

	/**
	 * 解析 JSON 对象，不是 JSON 对象时返回空的 HashMap
	 */
	public static HashMap<String, Object> parseJsonFinal(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			// A parse failure is printed and becomes an empty map, so callers cannot tell invalid
			// text from an empty object.
			e.printStackTrace();
			return new HashMap<String, Object>();
		}
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// HashMap keeps no key order, so callers must look values up by key rather than by
			// position.
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		} else if (value == JSONObject.NULL) {
			return null;
		}
		// Numbers and booleans become their text, e.g. 12 gives "12" and true gives "true", so
		// callers parse them back.
		return value.toString();
	}
}
