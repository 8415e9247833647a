/*
 * Stand-in for the bidding ad SDK (com.kuaiyou), which can't be had here: the listener of its
 * banner and interstitial views, with the calls the AdView adapters implement.
 */
package com.kuaiyou.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface OnAdViewListener {
	void onAdSpreadPrepareClosed();

	void onAdRecieved(View view);

	void onAdRecieveFailed(View view, String error);

	void onAdNotifyCustomCallback(ViewGroup view, int ruleTime, int delayTime);

	void onAdDisplayed(View view);

	void onAdClosedByUser();

	void onAdClosedAd(View view);

	void onAdClicked(View view);
}
