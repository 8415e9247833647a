package com.weltaria.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Casts of loosely typed data (maps and lists, or the JSON they came from) to the typed forms.
 */
public class TypeCasts {

	/**
	 * A Map is returned as the same object with no copy and no key check, so keys that are not
	 * strings fail only where they are read.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> CastToMap_SO(Object v) {
		if (v instanceof Map) {
			return (Map<String, Object>) v;
		}
		if (v instanceof JSONObject) {
			JSONObject jo = (JSONObject) v;
			Map<String, Object> m = new HashMap<String, Object>();
			for (Iterator<String> it = jo.keys(); it.hasNext();) {
				String k = it.next();
				Object o = jo.opt(k);
				// JSONObject.NULL becomes Java null so callers only need to test for null.
				m.put(k, o == JSONObject.NULL ? null : o);
			}
			return m;
		}
		// Anything else, null included, gives null.
		return null;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> CastToList_SO(Object v) {
		if (v instanceof JSONArray) {
			JSONArray ja = (JSONArray) v;
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < ja.length(); i++) {
				// Elements that are neither Map nor JSONObject become null entries, so the list
				// keeps the array's length and indices.
				l.add(CastToMap_SO(ja.opt(i)));
			}
			return l;
		}
		// A List is copied element by element, the same as an array; the caller's list is not
		// changed.
		if (v instanceof List) {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Object o : (List<Object>) v) {
				l.add(CastToMap_SO(o));
			}
			return l;
		}
		return null;
	}
}
