/*
 * Stand-in for the ad mediation SDK (com.telnenor): the banner slot's listener.
 */
package com.telnenor.listener;

import android.view.ViewGroup;

public interface MMUListener {
	void onInitFinish();

	void onRequestAd();

	void onReceiveAd(ViewGroup adView);

	void onFailedReceiveAd();

	void onClickAd();

	void onRealClickAd();

	boolean onCloseAd();
}
