package com.weltaria.common.ct;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppEnv;

/**
 * Opens URLs, and maps res://TYPE/NAME URLs to the app's resource ids.
 */
public class CtUrlHelper {
	static final String RES_PREFIX = "res://";

	/** Opens the URL in the app that views it; a toast when there is none. */
	public static void gotoURL(Context ctx, String title, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (title != null) {
			intent.putExtra(Intent.EXTRA_TITLE, title);
		}
		if (ctx == null) {
			ctx = UserApp.curApp();
		}
		if (!(ctx instanceof android.app.Activity)) {
			// Starting an activity from a context that is not an activity needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no installed app can open the URL, the URL itself is shown.
			UserApp.showToast(ctx, url);
		}
	}

	/** The id of res://TYPE/NAME in the app's resources; 0 when there is no such resource. */
	public static int getAndroidResourceIdOfURL(String url) {
		if (url == null || !url.startsWith(RES_PREFIX)) {
			return 0;
		}
		String[] parts = url.substring(RES_PREFIX.length()).split("/");
		if (parts.length != 2 || parts[1].length() == 0) {
			return 0;
		}
		Context ctx = UserAppEnv.appContext != null ? UserAppEnv.appContext : UserApp.curApp();
		return ctx.getResources().getIdentifier(parts[1], parts[0], ctx.getPackageName());
	}
}
