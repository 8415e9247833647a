package com.weltaria.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lenient conversions of values (numbers, strings, null) as they come from prefs and JSON.
 */
public class TypeUtil {

	/** null stays null; anything else is its text. */
	public static String ObjectToString(Object v) {
		return v == null ? null : v.toString();
	}

	public static int ObjectToInt(Object v) {
		return ObjectToIntDef(v, 0);
	}

	public static int ObjectToIntDef(Object v, int def) {
		// Narrowed by cast, so values outside int range wrap: 4294967297 gives 1.
		return (int) ObjectToLongDef(v, def);
	}

	public static long ObjectToLong(Object v) {
		return ObjectToLongDef(v, 0);
	}

	public static long ObjectToLongDef(Object v, long def) {
		if (v instanceof Number) {
			// Fractions truncate toward zero: 2.9 gives 2, -2.9 gives -2.
			return ((Number) v).longValue();
		}
		if (v == null) {
			return def;
		}
		String s = v.toString().trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			// Covers text such as "3.0" or "1e3", which parseLong rejects: "1e3" gives 1000. "NaN"
			// parses here and casts to 0, not def.
			try {
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static String getCurDateTimeStr() {
		// Locale.US keeps the digits ASCII on any device; the time is in the device's default
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
