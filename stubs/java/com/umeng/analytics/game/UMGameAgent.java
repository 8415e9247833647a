// Stand-in for the Umeng game analytics SDK (the service can't be had): sessions, levels and
// purchases are logged (tag UMGameAgent).
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
	static final String TAG = "UMGameAgent";

	public static void init(Context ctx) {
		Log.i(TAG, "init " + ctx.getPackageName());
	}

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "debug " + debug);
	}

	public static void onResume(Context ctx) {
		Log.i(TAG, "resume " + ctx.getClass().getName());
	}

	public static void onPause(Context ctx) {
		Log.i(TAG, "pause " + ctx.getClass().getName());
	}

	public static void startLevel(String level) {
		Log.i(TAG, "level start " + level);
	}

	public static void failLevel(String level) {
		Log.i(TAG, "level fail " + level);
	}

	public static void finishLevel(String level) {
		Log.i(TAG, "level finish " + level);
	}

	/**
	 * Only logs; the real SDK reports the purchase to the Umeng service.
	 */
	public static void buy(String item, int number, double price) {
		Log.i(TAG, "buy " + item + " x" + number + " at " + price);
	}
}
