/*
 * Stand-in for the ad mediation SDK (com.telnenor): the interstitial slot. Its adapters show their
 * own ad when the controller calls startShowAd.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;

import com.telnenor.config.custom.MMUAdapterChain;
import com.telnenor.config.custom.MMUCustomAdapter;
import com.telnenor.config.custom.MMUInterstitialCustomAdapter;
import com.telnenor.listener.MMUInterstitialListener;

public class InsertProperties extends MmuProperties {
	boolean showMask;
	boolean canThrough;
	MMUInterstitialListener listener;
	private final InsertController<InsertProperties> controller = new InsertController<>(this);

	public InsertProperties(Activity activity, String slotId) {
		super(activity, slotId);
	}

	public void setShowMask(boolean showMask) {
		this.showMask = showMask;
	}

	public void setCanThrough(boolean canThrough) {
		this.canThrough = canThrough;
	}

	public void setMMUInterstitialListener(MMUInterstitialListener listener) {
		this.listener = listener;
	}

	public void addCustomAdapter(int id, MMUInterstitialCustomAdapter adapter) {
		adapters.put(id, adapter);
	}

	public InsertController<InsertProperties> getController() {
		return controller;
	}

	@Override
	void start() {
		if (listener != null) listener.onInitFinish();
		chain = new MMUAdapterChain(activity, slotId, adapters, null, ADAPTER_TIMEOUT, this);
		chain.request();
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(MMUCustomAdapter adapter) {
		controller.ready();
	}

	@Override
	public void onFail(String reason) {
		// The interstitial listener has no failure call: the slot just has no ad to show.
	}

	@Override
	public void onEvent(MMUCustomAdapter adapter, int what) {
		controller.event(adapter, what);
	}
}
