/*
 * Stand-in for the ad mediation SDK (com.telnenor): the banner slot. Its adapters put their views
 * into the given container; the controller shows or hides that container.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.telnenor.config.custom.MMUAdapterChain;
import com.telnenor.config.custom.MMUBannerCustomAdapter;
import com.telnenor.config.custom.MMUCustomAdapter;
import com.telnenor.listener.MMUListener;

public class BannerProperties extends MmuProperties {
	final ViewGroup container;
	boolean stretch;
	private MMUListener listener;
	private final BannerController<BannerProperties> controller = new BannerController<>(this);

	public BannerProperties(Activity activity, String slotId, ViewGroup container) {
		super(activity, slotId);
		this.container = container;
	}

	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}

	public void setMMUListener(MMUListener listener) {
		this.listener = listener;
	}

	public void addCustomAdapter(int id, MMUBannerCustomAdapter adapter) {
		adapters.put(id, adapter);
	}

	public BannerController<BannerProperties> getController() {
		return controller;
	}

	@Override
	void start() {
		if (listener != null) listener.onInitFinish();
		chain = new MMUAdapterChain(activity, slotId, adapters, container, ADAPTER_TIMEOUT, this);
		chain.request();
	}

	@Override
	public void onRequest() {
		if (listener != null) listener.onRequestAd();
	}

	@Override
	public void onSuccess(MMUCustomAdapter adapter) {
		if (listener != null) listener.onReceiveAd(container);
	}

	@Override
	public void onFail(String reason) {
		if (listener != null) listener.onFailedReceiveAd();
	}

	@Override
	public void onEvent(MMUCustomAdapter adapter, int what) {
		// A banner that fails after its success is dropped.
		if (what == MMUAdapterChain.REQUEST_FAIL) {
			chain.clear(adapter);
			onFail("banner lost");
		}
	}
}
