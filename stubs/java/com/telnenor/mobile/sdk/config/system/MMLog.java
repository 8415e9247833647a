/*
 * Stand-in for the ad mediation SDK (com.telnenor): its log, written to logcat under the tag
 * "MMLog" while DEBUG is on.
 */
package com.telnenor.mobile.sdk.config.system;

import android.util.Log;

public class MMLog {
	public static boolean DEBUG = false;

	public static void i(String msg) {
		if (DEBUG) Log.i("MMLog", msg);
	}
}
