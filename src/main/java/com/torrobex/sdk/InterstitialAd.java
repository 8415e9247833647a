package com.torrobex.sdk;

import android.content.Context;

import com.torrobex.sdk.adapter.InterstitialAdBridge;
import com.torrobex.sdk.cache.SdkManager;

/**
 * A full screen ad of one placement. Calls made before the SDK patch is loaded are queued by the
 * bridge and reach the implementation once it is; I2WAPI.init must have run first.
 */
public class InterstitialAd implements Ad {

    public interface InterstitialAdListener {
        void onAdLoaded(Ad ad);

        void onError(Ad ad, AdError error);

        void onAdClicked(Ad ad);

        void onAdImpression(Ad ad);

        void onAdMute(Ad ad);

        void onAdUnmute(Ad ad);

        void onVideoStart(Ad ad);

        void onVideoProgress(Ad ad, int totalDuration, int currentPosition);

        void onVideoEnd(Ad ad);

        void onInterstitialDisplayed(Ad ad);

        void onInterstitialDismissed(Ad ad);
    }

    public interface __InterstitialAdListener extends __AdListener {
        void onInterstitialDisplayed();

        void onInterstitialDismissed();
    }

    private final InterstitialAdBridge bridge;

    public InterstitialAd(Context context, String placement) {
        bridge = new InterstitialAdBridge(SdkManager.getInstance(), context, placement);
    }

    public void setAdListener(final InterstitialAdListener listener) {
        final Ad ad = this;
        bridge.setAdListener(new __InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded(ad);
            }

            @Override
            public void onError(AdError error) {
                listener.onError(ad, error);
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked(ad);
            }

            @Override
            public void onAdImpression() {
                listener.onAdImpression(ad);
            }

            @Override
            public void onAdMute() {
                listener.onAdMute(ad);
            }

            @Override
            public void onAdUnmute() {
                listener.onAdUnmute(ad);
            }

            @Override
            public void onVideoStart() {
                listener.onVideoStart(ad);
            }

            @Override
            public void onVideoProgress(int totalDuration, int currentPosition) {
                listener.onVideoProgress(ad, totalDuration, currentPosition);
            }

            @Override
            public void onVideoEnd() {
                listener.onVideoEnd(ad);
            }

            @Override
            public void onInterstitialDisplayed() {
                listener.onInterstitialDisplayed(ad);
            }

            @Override
            public void onInterstitialDismissed() {
                listener.onInterstitialDismissed(ad);
            }
        });
    }

    /** Requests an ad; the request is tagged with the time it was made. */
    @Override
    public void loadAd() {
        bridge.loadAd(System.currentTimeMillis());
    }

    public void show() {
        bridge.show();
    }

    public void show(int width, int height) {
        bridge.showWithSize(width, height);
    }

    @Override
    public void destroy() {
        bridge.clearAdMethods();
    }
}
