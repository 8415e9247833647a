/*
 * Stand-in for the ad mediation SDK (com.telnenor): shows the interstitial of the adapter whose
 * request succeeded (startShowAd), passes its show, clicks and close to the listener, and, unless
 * the slot refreshes manually, asks for the next ad once one is closed.
 */
package com.telnenor.mobile.sdk.config;

import com.telnenor.config.custom.MMUAdapterChain;
import com.telnenor.config.custom.MMUCustomAdapter;
import com.telnenor.config.custom.MMUInterstitialCustomAdapter;
import com.telnenor.mobile.sdk.config.system.MMLog;

public class InsertController<T extends InsertProperties> {
	private final T properties;
	private boolean showing;
	private boolean clicked;
	private boolean waiting;

	InsertController(T properties) {
		this.properties = properties;
	}

	/** Shows the ready ad; with waitForAd and none ready, shows the next one as it arrives. */
	public void show(boolean waitForAd) {
		MMUAdapterChain chain = properties.chain;
		if (showing || chain == null) return;
		MMUCustomAdapter ad = chain.getWinner();
		if (ad == null) {
			MMLog.i(properties.slotId + ": no interstitial ready");
			waiting = waitForAd;
			if (!chain.isRequesting()) chain.request();
			return;
		}
		showing = true;
		clicked = false;
		((MMUInterstitialCustomAdapter) ad).startShowAd();
	}

	/** Closes the interstitial on show. */
	public void close() {
		if (showing) finish(false);
	}

	void ready() {
		if (waiting) {
			waiting = false;
			show(false);
		}
	}

	void event(MMUCustomAdapter adapter, int what) {
		if (!showing) return;
		switch (what) {
		case MMUAdapterChain.SHOW_SUCCESS:
			if (properties.listener != null) properties.listener.onShowInterstitialScreen();
			break;
		case MMUAdapterChain.CLICKED:
			if (properties.listener != null) {
				if (!clicked) properties.listener.onInterstitialClickAd();
				properties.listener.onInterstitialRealClickAd();
			}
			clicked = true;
			break;
		case MMUAdapterChain.CLOSED:
			finish(true);
			break;
		case MMUAdapterChain.REQUEST_FAIL:
			MMLog.i(properties.slotId + ": interstitial failed to show");
			showing = false;
			refill();
			break;
		default:
			break;
		}
	}

	private void finish(boolean byUser) {
		showing = false;
		if (properties.listener != null) properties.listener.onInterstitialCloseAd(byUser);
		refill();
	}

	private void refill() {
		MMUCustomAdapter ad = properties.chain.getWinner();
		if (ad != null) properties.chain.clear(ad);
		if (!properties.manualRefresh) properties.chain.request();
	}
}
