package com.weltaria.adsapi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device, network and app values that an ad API request carries. A value the device does not
 * give (or does not let the app read) is sent empty.
 */
public class DBTParamesUtil {

	/** OS code of the request: Android. */
	private static final int OS_ANDROID = 1;
	private static final int DEVICE_PHONE = 1;
	private static final int DEVICE_TABLET = 2;

	public static boolean isNetworkConnected(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.isConnected();
	}

	public static String getDeviceBrand() {
		return nonNull(Build.BRAND);
	}

	public static String getDeviceMode() {
		return nonNull(Build.MODEL);
	}

	public static int getDeviceOS() {
		return OS_ANDROID;
	}

	public static String getDeviceOSVersion() {
		return nonNull(Build.VERSION.RELEASE);
	}

	/** The first IPv4 address of an interface that is up and not loopback. */
	public static String getDeviceIP(Context ctx) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) continue;
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (addr instanceof Inet4Address) return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			DBTLogUtils.e("ip: " + e);
		}
		return "";
	}

	/** The active network's type in lower case (wifi, mobile, ...), empty when there is none. */
	public static String getDeviceNetWork(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info == null ? "" : nonNull(info.getTypeName()).toLowerCase();
	}

	/** The SIM operator's MCC and MNC as a number, 0 when unknown. */
	public static int getDeviceOperators(Context ctx) {
		try {
			return Integer.parseInt(telephony(ctx).getSimOperator());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDeviceUA(Context ctx) {
		return nonNull(System.getProperty("http.agent"));
	}

	public static int getDeviceType(Context ctx) {
		int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DEVICE_TABLET : DEVICE_PHONE;
	}

	public static String getNetBSSID(Context ctx) {
		WifiInfo info = wifi(ctx);
		return info == null ? "" : nonNull(info.getBSSID());
	}

	public static String getNetSSID(Context ctx) {
		WifiInfo info = wifi(ctx);
		return info == null ? "" : nonNull(info.getSSID());
	}

	public static String getDeviceAndroidICCID(Context ctx) {
		try {
			return nonNull(telephony(ctx).getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceIMEI(Context ctx) {
		try {
			return nonNull(telephony(ctx).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidID(Context ctx) {
		return nonNull(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static float getDeviceDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}

	public static int getDeviceSceenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceSceenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	/** The ad API's own debug switch. */
	public static boolean getAppIsDebug() {
		return DBTLogUtils.isDebug;
	}

	public static String getAppPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	public static String getAppName(Context ctx) {
		return String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
	}

	public static int getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static TelephonyManager telephony(Context ctx) {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static WifiInfo wifi(Context ctx) {
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm == null ? null : wm.getConnectionInfo();
		} catch (Exception e) {
			return null;
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
