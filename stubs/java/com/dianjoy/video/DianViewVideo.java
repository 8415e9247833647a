/*
 * Stand-in for the video ad SDK (com.dianjoy.video). init takes the app id (an empty one fails);
 * canShow says a video can stream for a placement (SDK initialised, placement given, network up);
 * a streamed play leaves the next video of its placement buffered, which canShowBuffer reports
 * and playBuffer plays (offline too). Every answer comes on the main thread.
 */
package com.dianjoy.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DianViewVideo {
	private static final String TAG = "DianViewVideo";
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final Set<String> buffered = new CopyOnWriteArraySet<>();
	private static volatile String appId;

	public static void init(Context context, final String id, final DianViewListener listener) {
		final boolean ok = context != null && id != null && !id.trim().isEmpty();
		appId = ok ? id : null;
		main.post(() -> {
			if (ok) listener.onComplete("init " + id);
			else listener.onVideoError("empty app id");
		});
	}

	public static boolean canShow(Context context, String placementId) {
		return appId != null && placementId != null && !placementId.isEmpty() && online(context);
	}

	public static boolean canShowBuffer(Context context, String placementId) {
		return appId != null && buffered.contains(String.valueOf(placementId));
	}

	public static void play(Context context, String placementId, ScreenOrientationTpye orientation, DianViewVideoPlayListener listener) {
		boolean ok = orientation != null && canShow(context, placementId);
		Log.i(TAG, "play " + placementId + (ok ? "" : " failed"));
		finish(ok, listener);
		if (ok) buffered.add(placementId);
	}

	public static void playBuffer(Context context, String placementId, ScreenOrientationTpye orientation, DianViewVideoPlayListener listener) {
		boolean ok = orientation != null && canShowBuffer(context, placementId);
		Log.i(TAG, "playBuffer " + placementId + (ok ? "" : " failed"));
		buffered.remove(String.valueOf(placementId));
		finish(ok, listener);
	}

	private static void finish(final boolean ok, final DianViewVideoPlayListener listener) {
		main.post(() -> {
			if (!ok) {
				listener.onVideoPlayFail();
				return;
			}
			listener.onVideoPlaySuccess();
			listener.onVideoPlayAwardSuccess();
			listener.onVideoPlayClose();
		});
	}

	private static boolean online(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
