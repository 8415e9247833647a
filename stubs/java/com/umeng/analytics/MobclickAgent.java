// Stand-in for the Umeng analytics SDK (the service can't be had): events and sessions are
// logged (tag MobclickAgent); online config comes from the settings file stubs/umeng_online_config.properties.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class MobclickAgent {
	static final String TAG = "MobclickAgent";
	static final String CONFIG_FILE = "stubs/umeng_online_config.properties";
	static final String CONFIG_PREFS = "umeng_online_config";

	static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void openActivityDurationTrack(boolean open) {
		log("activity duration track " + open);
	}

	public static void setSessionContinueMillis(long ms) {
		log("session continue " + ms);
	}

	public static void setDebugMode(boolean debug) {
		log("debug " + debug);
	}

	public static void onResume(Context ctx) {
		log("resume " + ctx.getClass().getName());
	}

	public static void onPause(Context ctx) {
		log("pause " + ctx.getClass().getName());
	}

	public static void onEvent(Context ctx, String id) {
		log("event " + id);
	}

	public static void onEvent(Context ctx, String id, String label) {
		log("event " + id + " label=" + label);
	}

	public static void onEvent(Context ctx, String id, HashMap<String, String> map) {
		log("event " + id + " " + map);
	}

	public static void onEvent(Context ctx, String id, int n) {
		log("event " + id + " n=" + n);
	}

	public static void onEvent(Context ctx, String id, String label, int n) {
		log("event " + id + " label=" + label + " n=" + n);
	}

	public static void onEventBegin(Context ctx, String id) {
		log("event begin " + id);
	}

	public static void onEventBegin(Context ctx, String id, String label) {
		log("event begin " + id + " label=" + label);
	}

	public static void onEventEnd(Context ctx, String id) {
		log("event end " + id);
	}

	public static void onEventEnd(Context ctx, String id, String label) {
		log("event end " + id + " label=" + label);
	}

	public static void onEventDuration(Context ctx, String id, int ms) {
		log("event " + id + " duration=" + ms);
	}

	public static void onEventDuration(Context ctx, String id, String label, int ms) {
		log("event " + id + " label=" + label + " duration=" + ms);
	}

	public static void onPageStart(String page) {
		log("page start " + page);
	}

	public static void onPageEnd(String page) {
		log("page end " + page);
	}

	public static void reportError(Context ctx, String error) {
		log("error " + error);
	}

	public static void onKillProcess(Context ctx) {
		log("kill process");
	}

	/** Fetches the online config (from the settings file) into the app's local copy. */
	public static void updateOnlineConfig(Context ctx) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(CONFIG_FILE)) {
			p.load(new java.io.InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			log("online config not updated: " + e);
			return;
		}
		SharedPreferences.Editor ed = ctx.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).edit();
		for (String k : p.stringPropertyNames()) {
			ed.putString(k, p.getProperty(k));
		}
		ed.commit();
		log("online config updated: " + p.size() + " values");
	}

	/** The value from the local copy of the online config; "" when it names none. */
	public static String getConfigParams(Context ctx, String key) {
		return ctx.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
