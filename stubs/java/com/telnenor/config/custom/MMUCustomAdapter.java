/*
 * Stand-in for the ad mediation SDK (com.telnenor): the base of every custom adapter. The host
 * (MMUAdapterChain) hands the adapter its activity and APPID JSON, calls startRequestAd and hears
 * the outcome through the notifyMMU* calls, from any thread.
 */
package com.telnenor.config.custom;

import android.app.Activity;

public abstract class MMUCustomAdapter {
	MMUAdapterChain chain;
	Activity activity;
	String appid;

	public Activity getMMUActivity() {
		return activity;
	}

	/** The APPID JSON that the mediation settings give this adapter's ID in its slot. */
	public String getAPPID() {
		return appid;
	}

	/** Asks the adapter's network for an ad; the answer comes back by notifyMMU*. */
	public abstract void startRequestAd();

	/** The host is done with this adapter's ad (failed, replaced or closed). */
	public void onFinishClearCache() {
	}

	public void notifyMMUAdRequestAdSuccess() {
		report(MMUAdapterChain.REQUEST_SUCCESS);
	}

	public void notifyMMUAdRequestAdFail() {
		report(MMUAdapterChain.REQUEST_FAIL);
	}

	void report(int what) {
		MMUAdapterChain c = chain;
		if (c != null) c.report(this, what);
	}
}
