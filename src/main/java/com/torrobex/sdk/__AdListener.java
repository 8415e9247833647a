package com.torrobex.sdk;

/**
 * The events of an ad as the loaded implementation reports them; the public ad classes hand them
 * on to the app's listener together with the ad itself.
 */
public interface __AdListener {
    void onAdLoaded();

    void onError(AdError error);

    void onAdClicked();

    void onAdImpression();

    void onAdMute();

    void onAdUnmute();

    void onVideoStart();

    void onVideoProgress(int totalDuration, int currentPosition);

    void onVideoEnd();
}
