/*
 * Stand-in for the native ad implementation that a verified SDK patch brings: the members
 * NativeAdBridge and NativeMediaViewBridge look up (it has no setIsAutoControllVolume). Its ad's
 * texts and icon are made from the placement name; clicks on the registered views are reported.
 */
package com.in2wow.sdk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.AdError;
import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.__AdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAdImpl {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String placement;
	private __AdListener listener;
	private boolean loaded;
	private final List<View> clickables = new ArrayList<>();
	private View.OnTouchListener touchListener;

	public NativeAdImpl(Context context, String placement) {
		this.placement = placement;
	}

	/** Shows a plain drawable of the image's size, described by its URL. */
	public static void downloadAndDisplayImage(NativeAd.Image image, ImageView imageView) {
		ColorDrawable drawable = new ColorDrawable(0xff000000 | image.getUrl().hashCode());
		drawable.setBounds(0, 0, image.getWidth(), image.getHeight());
		imageView.setImageDrawable(drawable);
		imageView.setContentDescription(image.getUrl());
	}

	public void setAdListener(__AdListener listener) {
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
				if (!clickables.isEmpty()) listener.onAdImpression();
			}
		});
	}

	public void registerViewForInteraction(View clickableView) {
		registerViewForInteraction(clickableView, Collections.singletonList(clickableView));
	}

	/** Reports a click on any of the views, and the impression of the ad once loaded. */
	public void registerViewForInteraction(View containerView, List<View> views) {
		unregisterView();
		clickables.addAll(views);
		for (View v : clickables) {
			v.setOnClickListener(clicked -> {
				if (listener != null) listener.onAdClicked();
			});
			v.setOnTouchListener(touchListener);
		}
		if (loaded && listener != null) listener.onAdImpression();
	}

	public void setOnTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
		for (View v : clickables) v.setOnTouchListener(touchListener);
	}

	public void unregisterView() {
		for (View v : clickables) {
			v.setOnClickListener(null);
			v.setOnTouchListener(null);
		}
		clickables.clear();
	}

	public String getAdTitle() {
		return loaded ? "Ad of " + placement : null;
	}

	public NativeAd.Image getAdIcon() {
		return loaded ? new NativeAd.Image("http://ads.example/in2wow/" + placement + "/icon.png", 128, 128) : null;
	}

	public String getAdCallToAction() {
		return loaded ? "Open" : null;
	}

	public String getAdBody() {
		return loaded ? "The stand-in native ad of placement " + placement : null;
	}

	public String getVideoCoverPath(Context context) {
		return loaded ? new File(context.getCacheDir(), "in2wow/" + placement + "-cover.jpg").getPath() : null;
	}

	/** Plays the bound ad's video in a view it adds to the container. */
	public static class MediaView {
		private final View surface;
		private NativeAdImpl ad;
		private boolean playing;
		private boolean mute;
		private boolean autoplay;
		private NativeAd.FullScreenMode mode = NativeAd.FullScreenMode.NONE;

		public MediaView(RelativeLayout container) {
			surface = new View(container.getContext());
			container.addView(surface, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		private __AdListener listener() {
			return ad == null ? null : ad.listener;
		}

		public void setNativeAd(NativeAdImpl ad) {
			this.ad = ad;
			if (autoplay) play();
		}

		public void play() {
			if (ad != null && ad.loaded && !playing) {
				playing = true;
				if (listener() != null) listener().onVideoStart();
			}
		}

		public void stop() {
			if (playing) {
				playing = false;
				if (listener() != null) listener().onVideoEnd();
			}
		}

		public void mute() {
			mute = true;
			if (listener() != null) listener().onAdMute();
		}

		public void unmute() {
			mute = false;
			if (listener() != null) listener().onAdUnmute();
		}

		public boolean isMute() {
			return mute;
		}

		public void setAutoplay(boolean autoplay) {
			this.autoplay = autoplay;
		}

		public void setFullScreenMode(NativeAd.FullScreenMode mode) {
			this.mode = mode;
		}

		public boolean isFullScreen() {
			return playing && mode == NativeAd.FullScreenMode.AUTO;
		}

		public void setTouchListener(View.OnTouchListener listener) {
			surface.setOnTouchListener(listener);
		}

		/** Stops the video when its window is hidden; plays it again on show when autoplaying. */
		public void onWindowVisibilityChanged(int visibility) {
			if (visibility != View.VISIBLE) {
				stop();
			} else if (autoplay) {
				play();
			}
		}

		public void destroy() {
			stop();
			ad = null;
			if (surface.getParent() instanceof RelativeLayout) ((RelativeLayout) surface.getParent()).removeView(surface);
		}

		/** The stand-in draws no pressed effect on its surface. */
		public void setTouchEffect(int effect) {
		}
	}
}
