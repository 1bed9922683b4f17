/*
 * Turns JSON text into strings, string arrays and lists of string maps for a fixed set of keys.
 * Every public method parses its input, walks objects or arrays through addArray and getMap, and
 * passes each value through getValue. Parse errors are caught and give an empty string or an empty
 * list.
 */
package com.meldelix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json 解析工具：所有结果都以字符串返回，从不返回 null，也不抛出异常
 * （缺少的键为 ""，json 的 null 为 "null"，数组和对象为其 json 文本）
 */
public class JsonUtils {

	public JsonUtils() {
	}

	/**
	 * 取 json 对象中 key 对应的值
	 */
	public static String getJSONString(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			return getValue(obj, key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 取 json 对象中 key 对应的对象（或数组），每个对象转成一个 map
	 */
	public static List<HashMap<String, String>> getJSONObjToList(String json,
			String key, String[] keys) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(json);
			// A single object gives a one-item list and an array gives one map per object element;
			// anything else, or a missing key, leaves the list empty.
			Object value = obj.opt(key);
			if (value instanceof JSONObject) {
				list.add(getMap((JSONObject) value, keys));
			} else if (value instanceof JSONArray) {
				addArray(list, (JSONArray) value, keys);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 取 json 对象中 arrayKey 对应的数组，每个元素转成一个 map
	 */
	public static List<HashMap<String, String>> getJsonArrayList(String json,
			String arrayKey, String[] keys) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.optJSONArray(arrayKey);
			if (array != null) {
				addArray(list, array, keys);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 把一个 json 数组文本的每个元素转成一个 map
	 */
	public static List<HashMap<String, String>> getJsonArrToList(String json,
			String[] keys) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			addArray(list, new JSONArray(json), keys);
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 取 json 数组文本中每个元素 key 对应的值
	 */
	public static String[] getToStringArray(String json, String key) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					list.add(getValue(obj, key));
				}
			}
		} catch (Exception e) {
		}
		// Non-object elements are skipped, so indexes in the result need not match the input
		// array.
		return list.toArray(new String[list.size()]);
	}

	private static void addArray(List<HashMap<String, String>> list,
			JSONArray array, String[] keys) {
		for (int i = 0; i < array.length(); i++) {
			// Non-object elements are skipped, so the list may be shorter than the array.
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				list.add(getMap(obj, keys));
			}
		}
	}

	private static HashMap<String, String> getMap(JSONObject obj, String[] keys) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], getValue(obj, keys[i]));
		}
		return map;
	}

	private static String getValue(JSONObject obj, String key) {
		// For {"a":1,"b":null}, key a gives "1", key b gives "null" because has() is true for a
		// JSON null, and key c gives ""; a null key also gives "".
		if (key == null || !obj.has(key)) {
			return "";
		}
		Object value = obj.opt(key);
		if (value == null || value == JSONObject.NULL) {
			return "null";
		}
		if (value instanceof JSONObject || value instanceof JSONArray) {
			// org.json 会把 "/" 写成 "\/"，还原成原样
			return value.toString().replace("\\/", "/");
		}
		return String.valueOf(value);
	}

}
