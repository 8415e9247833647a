package com.jalbedor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.UUID;

/**
 * Device, network and storage helpers of the SDK; APP_KEY is the publisher ID of the last request.
 */
public class Util {
	/**
	 * Shared by all ad classes; whichever request set it last decides what later requests send.
	 */
	public static String APP_KEY = "";

	public static String getDefaultUserAgentString(Context context) {
		try {
			return WebSettings.getDefaultUserAgent(context);
		} catch (Throwable e) {
			// Fallback when the WebView user agent is unavailable or throws; it may be empty.
			return System.getProperty("http.agent", "");
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** The IMEI, else the Android ID, else an ID made once and kept for this install. */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Throws or returns null without the phone permission or on devices without telephony;
			// the sources below cover both.
			id = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			id = getData(context, "jalbedor_device", "id", "");
			if (TextUtils.isEmpty(id)) {
				// Made only once: later calls find it in the preferences, so it stays the same
				// until the app's data is cleared.
				id = UUID.randomUUID().toString().replace("-", "");
				saveData(context, "jalbedor_device", "id", id);
			}
		}
		return id;
	}

	/** "WIFI", "MOBILE", another network's type name, or "NONE" when not connected. */
	public static String getConnectionType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "MOBILE";
		}
		return info.getTypeName();
	}

	public static void saveData(Context context, String fileName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// commit() writes before it returns, so isHaveAd sees the value at once.
		sp.edit().putString(key, value).commit();
	}

	public static String getData(Context context, String fileName, String key, String defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/** Whether a pop ad of this type is cached, its data and its image both. */
	public static boolean isHaveAd(Context context, PopAd.PopAdType type) {
		// Cleared data is saved as "", which counts as no ad here.
		return !TextUtils.isEmpty(getData(context, Ad.POP_CACHE, type.name(), ""))
				&& Ad.popImageFile(context, type).isFile();
	}
}
