// Stand-in for the Umeng push SDK (the service can't be had): enabling is kept in shared
// preferences and logged (tag PushAgent).
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static PushAgent instance;
	private final Context context;

	private PushAgent(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context ctx) {
		if (instance == null || instance.context != ctx.getApplicationContext()) {
			instance = new PushAgent(ctx);
		}
		return instance;
	}

	/**
	 * Only stores a flag; no device is registered for push.
	 */
	public void enable() {
		context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit();
		Log.i("PushAgent", "push enabled for " + context.getPackageName());
	}
}
