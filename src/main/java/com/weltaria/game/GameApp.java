package com.weltaria.game;

import android.content.Context;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.net.NetUserApp;

/**
 * The game's application: the app server address from servers_list (or the online config), and
 * the network type at each start.
 */
public class GameApp extends NetUserApp {

	public static GameApp curApp() {
		// Throws ClassCastException if the running app is a NetUserApp that is not a GameApp.
		return (GameApp) NetUserApp.curApp();
	}

	/** The app's package, where StartAct and GameAct live. */
	public static String getAppPkgName(Context ctx) {
		return ctx.getPackageName();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Order matters here: the server address is set before the server URL is initialized.
		initServerAddr();
		BaseActivityHelper.initServerURL(this);
		AdsManagerTemplate.getInstance().initPlatform();
	}

	@Override
	public void onAppStart() {
		super.onAppStart();
		// Runs on every start, because GameAct.onCreate calls onAppStart, and not only once in
		// onCreate.
		checkNetworkType();
	}
}
