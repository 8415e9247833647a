/*
 * Wraps android.util.Log so every message uses one fixed tag and is dropped while isDebug is
 * false.
 */
package com.weltaria.adsapi.util;

import android.util.Log;

public class DBTLogUtils {

	private static final String TAG = "DBTAPI";

	/**
	 * Public and mutable, so setting it false silences every method here at once.
	 */
	public static boolean isDebug = true;

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		// The tag argument is prefixed to the message text, not used as the log tag.
		if (isDebug)
			Log.i(TAG, tag + msg);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(TAG, tag + msg);
	}

	public static void v(String msg) {
		if (isDebug)
			Log.v(TAG, msg);
	}

	public static void w(String msg) {
		if (isDebug)
			Log.w(TAG, msg);
	}

	public static void print(String msg) {
		if (isDebug)
			Log.println(Log.WARN, TAG, msg);
	}
}
