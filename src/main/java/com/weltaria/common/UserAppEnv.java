package com.weltaria.common;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's environment: the application context, and the calls that go to the game engine.
 */
public class UserAppEnv {
	/**
	 * Set by UserApp.initApp; null until the application has been created.
	 */
	public static Context appContext = null;
	private static final UserAppEnv theEnv = new UserAppEnv();

	public static UserAppEnv getAppEnv() {
		return theEnv;
	}

	/** Hands a call to the game engine; returns the engine's answer. */
	public String jniCall(String cmd, String param) {
		return Cocos2dxActivity.jniCall(cmd, param);
	}
}
