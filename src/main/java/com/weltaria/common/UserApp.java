package com.weltaria.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Application base of the framework: the running app (curApp), logging, toasts, the app's
 * shared-pref params, the user props, the main activity, version, language, channel and device
 * values.
 */
public class UserApp extends Application {
	static final String TAG = "UserApp";
	static final String PARAMS_PREFS = "APP_PARAMS";
	static final String USER_PREFS = "USER_INFO";
	/** The message a request stopped by NetUtil.stopNetUrl ends with. */
	public static final String TASK_CANCEL_MSG = "TASK_CANCELED";

	/**
	 * Set in onCreate; until then it is null, and curApp(ctx) falls back to the application
	 * context.
	 */
	protected static UserApp theApp = null;

	protected Map<String, Object> userProps = new HashMap<String, Object>();
	protected Activity mainAct = null;
	protected boolean bAppStarted = false;
	/** When on, login refuses to run on an emulator. */
	public boolean checkEmulator = false;

	public static UserApp curApp() {
		return theApp;
	}

	/**
	 * Before onCreate has run, the context's application object is used; the cast holds only when
	 * the manifest names a UserApp subclass.
	 */
	public static UserApp curApp(Context ctx) {
		if (theApp == null && ctx != null) {
			return (UserApp) ctx.getApplicationContext();
		}
		return theApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// theApp is set first so that the loads and initApp that follow, and any overrides of
		// them, can reach curApp().
		theApp = this;
		// Defaults come before loadUserInfo, because loadUserInfo only refreshes keys already in
		// userProps.
		initDefUserProps();
		loadUserInfo();
		initApp();
	}

	public void initApp() {
		UserAppEnv.appContext = this;
	}

	/** The app's start: fetches the online config once per run. */
	public void onAppStart() {
		// Guards the online config fetch to once per run; doAppExit clears the flag so the next
		// start fetches again.
		if (!bAppStarted) {
			bAppStarted = true;
			BaseActivityHelper.updateOnlineConfig(this);
		}
	}

	/** Ends the app's run: the analytics session closes and the main activity is let go. */
	public void doAppExit() {
		BaseActivityHelper.onKillProcess(this);
		mainAct = null;
		bAppStarted = false;
	}

	public void setMainAct(Activity act) {
		mainAct = act;
	}

	public Activity getMainAct() {
		return mainAct;
	}

	// logging
	public static void LogD(String msg) {
		LogD(TAG, msg);
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}

	// toasts: shown on the main thread whatever thread asks
	public static void showToast(String msg) {
		showToast(theApp, msg);
	}

	public static void showToast(Context ctx, String msg) {
		showToastInThread(ctx, msg, false);
	}

	public static void showToastLong(String msg) {
		showToastInThread(theApp, msg, true);
	}

	public static void showToastInThread(final Context ctx, final String msg, final boolean isLong) {
		// A null context falls back to the app, so toasts can be shown from code that has no
		// activity.
		final Context c = ctx != null ? ctx : theApp;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(c, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		};
		// A toast needs a thread with a Looper; from any other thread it is posted to the main
		// one.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public static void showMessage(Context ctx, String title, String msg) {
		// The dialog is shown at once, so ctx must be an activity whose window is showing.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	// shared-pref params
	public String getSharePrefParamValue(String key, String defValue) {
		return getSharedPreferences(PARAMS_PREFS, MODE_PRIVATE).getString(key, defValue);
	}

	public void setSharePrefParamValue(String key, String value) {
		// commit() writes synchronously, so the value is on disk when the call returns.
		getSharedPreferences(PARAMS_PREFS, MODE_PRIVATE).edit().putString(key, value).commit();
	}

	// user props
	public Map<String, Object> getUserProps() {
		return userProps;
	}

	public void initDefUserProps() {
		userProps.clear();
	}

	/** Reads back the saved user props of the known names. */
	public void loadUserInfo() {
		SharedPreferences sp = getSharedPreferences(USER_PREFS, MODE_PRIVATE);
		// Putting to a key that is already present leaves the map's structure unchanged, so
		// updating during this keySet loop is allowed. Values come back as strings, as
		// saveUserInfo wrote them.
		for (String k : userProps.keySet()) {
			if (sp.contains(k)) {
				userProps.put(k, sp.getString(k, ""));
			}
		}
	}

	public void saveUserInfo() {
		SharedPreferences.Editor ed = getSharedPreferences(USER_PREFS, MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> e : userProps.entrySet()) {
			ed.putString(e.getKey(), TypeUtil.ObjectToString(e.getValue()));
		}
		ed.commit();
	}

	/** Takes every saved user prop back, whatever its state. */
	public void restoreUserInfo() {
		// Unlike loadUserInfo, this brings in every saved key, including ones that are not among
		// the defaults.
		Map<String, ?> all = getSharedPreferences(USER_PREFS, MODE_PRIVATE).getAll();
		userProps.putAll(all);
	}

	/** Clears the saved user info, login included: the user props go back to their defaults. */
	public void clearSaveAppInfo() {
		getSharedPreferences(USER_PREFS, MODE_PRIVATE).edit().clear().commit();
		// After this, userProps hold only the defaults, so a later saveUserInfo cannot write the
		// cleared values back.
		initDefUserProps();
	}

	public static boolean isTaskCancelMessage(Object res) {
		// A Throwable counts as a cancel when its message is the cancel text, which is what
		// NetUtil throws for an aborted request.
		if (res instanceof Throwable) {
			res = ((Throwable) res).getMessage();
		}
		return TASK_CANCEL_MSG.equals(res);
	}

	// version
	public static boolean isDebugVersion() {
		// False before onCreate has set theApp.
		return theApp != null && (theApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public String getVersionName(Context ctx) {
		Context c = ctx != null ? ctx : this;
		try {
			PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** True when this version has not been started before (the guide is due). */
	public static boolean isFirstStartVer(Context ctx) {
		String ver = curApp(ctx).getVersionName(ctx);
		// True until setLastVer saves the current version name; an upgrade makes it true again.
		return !ver.equals(curApp(ctx).getSharePrefParamValue(Constant.LAST_USE_VERSION_KEY, ""));
	}

	public static void setLastVer(Context ctx) {
		curApp(ctx).setSharePrefParamValue(Constant.LAST_USE_VERSION_KEY, curApp(ctx).getVersionName(ctx));
	}

	public String getDataVersion() {
		return getSharePrefParamValue(Constant.PRARAM_DATA_VER, "0");
	}

	/** Help and policy language: zh_CN or zh_TW for Chinese, else the default (no suffix). */
	public static String getAppLanguage(Context ctx) {
		Locale lc = ctx.getResources().getConfiguration().locale;
		if (!"zh".equals(lc.getLanguage())) {
			return Constant.default_LANGUAGE;
		}
		String c = lc.getCountry();
		// Taiwan, Hong Kong, Macau or the Hant script select traditional Chinese: zh_HK gives
		// zh_TW. Every other zh locale gets simplified.
		if ("TW".equals(c) || "HK".equals(c) || "MO".equals(c) || "Hant".equals(lc.getScript())) {
			return Constant.zh_TW_LANGUAGE;
		}
		return Constant.zh_CN_LANGUAGE;
	}

	static String getMetaValue(String name) {
		try {
			Bundle md = theApp.getPackageManager().getApplicationInfo(theApp.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Meta-data values can be numbers or booleans, so they are turned to text; a missing
			// name gives an empty string.
			Object v = md == null ? null : md.get(name);
			return v == null ? "" : v.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The release channel: manifest meta-data UMENG_CHANNEL. */
	public String getAppChannel() {
		return getMetaValue("UMENG_CHANNEL");
	}

	/** The app's version type (markers such as NO_BANNER): manifest meta-data APP_VER_TYPE. */
	public static String getAppVerType() {
		return getMetaValue("APP_VER_TYPE");
	}

	public String getAppType() {
		return "android";
	}

	// device values
	public static boolean checkInstallPkg(Context ctx, String pkg) {
		Context c = ctx != null ? ctx : theApp;
		try {
			c.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** ANDROID_ID, else an id made once and kept. */
	public String getDeviceId(boolean bCreate) {
		// The id is saved on first lookup, so later calls return the same id even if ANDROID_ID
		// would change.
		String id = getSharePrefParamValue(Constant.PRARAM_CLIENT_ID, "");
		if (id.length() == 0) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// Only with bCreate is a random id made: 32 hex characters once the dashes are
			// removed. Without it and without ANDROID_ID, the answer is empty and nothing is
			// saved.
			if ((id == null || id.length() == 0) && bCreate) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
			if (id != null && id.length() > 0) {
				setSharePrefParamValue(Constant.PRARAM_CLIENT_ID, id);
			}
		}
		return id == null ? "" : id;
	}

	public String getIMEI() {
		try {
			// The catch also covers a missing phone permission and a device without the telephony
			// service.
			String s = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public String getIMSI() {
		try {
			String s = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public String getLocalMacAddress() {
		try {
			String s = ((WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public String getCpuId() {
		return Build.CPU_ABI;
	}

	public String getPhoneInfo() {
		return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
	}

	public boolean isEmulator(Context ctx) {
		// Any one of these Build markers counts as an emulator; ctx is not read.
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
	}
}
