/*
 * Stand-in for the ad mediation SDK (com.telnenor): base of the interstitial custom adapters. The
 * host calls startShowAd on the adapter whose request succeeded; the adapter tells of the show,
 * clicks and the close.
 */
package com.telnenor.config.custom;

public abstract class MMUInterstitialCustomAdapter extends MMUCustomAdapter {
	public abstract void startShowAd();

	public void notifyMMUAdShowSuccess() {
		report(MMUAdapterChain.SHOW_SUCCESS);
	}

	public void notifyMMUAdClicked() {
		report(MMUAdapterChain.CLICKED);
	}

	public void notifyMMUAdCloseed() {
		report(MMUAdapterChain.CLOSED);
	}
}
