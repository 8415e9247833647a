package com.dortara.hapticmedia;

import android.util.Log;

/**
 * Writes the library's messages to the Android log under one tag.
 */
public final class Logger {
	/**
	 * Same value as Log.ERROR, for use as a level in log().
	 */
	public static final int ERROR = Log.ERROR;
	static final String TAG = "hapticmedia";

	private Logger() {
	}

	/**
	 * level is an android.util.Log priority; every message goes out under TAG.
	 */
	public static void log(int level, String msg) {
		Log.println(level, TAG, msg);
	}
}
