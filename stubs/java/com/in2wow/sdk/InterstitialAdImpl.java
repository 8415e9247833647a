/*
 * Stand-in for the interstitial ad implementation that a verified SDK patch brings: the members
 * InterstitialAdBridge looks up. It serves one video ad per load to any named placement.
 */
package com.in2wow.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.torrobex.sdk.AdError;
import com.torrobex.sdk.InterstitialAd;

public class InterstitialAdImpl {
	/** Length of the stand-in's video ad. */
	static final int VIDEO_MS = 15000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final String placement;
	private InterstitialAd.__InterstitialAdListener listener;
	private boolean loaded;
	private boolean showing;
	private boolean autoClose = true;

	public InterstitialAdImpl(Context context, String placement) {
		this.context = context;
		this.placement = placement;
	}

	public void setAdListener(InterstitialAd.__InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(long tag) {
		handler.post(() -> {
			if (listener == null) return;
			if (placement == null || placement.isEmpty()) {
				listener.onError(new AdError("no placement named"));
			} else {
				loaded = true;
				listener.onAdLoaded();
			}
		});
	}

	public void show() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		show(dm.widthPixels, dm.heightPixels);
	}

	/** Plays the loaded ad in a frame of the given size, then closes it unless told not to. */
	public void show(int width, int height) {
		handler.post(() -> {
			if (listener == null) return;
			if (!loaded || showing) {
				listener.onError(new AdError(showing ? "ad is showing" : "no ad loaded"));
			} else if (width <= 0 || height <= 0) {
				listener.onError(new AdError("no room to show the ad: " + width + "x" + height));
			} else {
				loaded = false;
				showing = true;
				listener.onInterstitialDisplayed();
				listener.onAdImpression();
				listener.onVideoStart();
				listener.onVideoProgress(VIDEO_MS, VIDEO_MS);
				listener.onVideoEnd();
				if (autoClose) close(context);
			}
		});
	}

	public void setAutoCloseWhenEngaged(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public void close(Context context) {
		if (showing && listener != null) {
			showing = false;
			listener.onInterstitialDismissed();
		}
	}

	public void destroy() {
		listener = null;
		loaded = false;
		showing = false;
	}
}
