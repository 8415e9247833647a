/*
 * Stand-in for the ad mediation SDK (com.telnenor): the splash (welcome) slot's listener.
 */
package com.telnenor.listener;

import com.telnenor.config.MMUAdInfo;

public interface MMUWelcomeListener {
	void onRequestAdSuccess(MMUAdInfo adInfo);

	void onWelcomeSucceed();

	void onWelcomeClickAd();

	void onWelcomeRealClickAd();

	void onWelcomeError(String message);

	void onWelcomeClose();
}
