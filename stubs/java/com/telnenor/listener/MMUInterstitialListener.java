/*
 * Stand-in for the ad mediation SDK (com.telnenor): the interstitial slot's listener.
 */
package com.telnenor.listener;

public interface MMUInterstitialListener {
	void onInitFinish();

	void onShowInterstitialScreen();

	void onInterstitialClickAd();

	void onInterstitialRealClickAd();

	boolean onInterstitialClickCloseButton();

	void onInterstitialCloseAd(boolean clickCloseButton);

	boolean onInterstitialStaleDated();
}
