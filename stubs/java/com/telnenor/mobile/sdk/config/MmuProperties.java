/*
 * Stand-in for the ad mediation SDK (com.telnenor): what a slot is (activity, slot ID, its custom
 * adapters by adapter ID) and how it is counted (ACCT).
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;

import com.telnenor.config.custom.MMUAdapterChain;
import com.telnenor.config.custom.MMUCustomAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MmuProperties implements MMUAdapterChain.Callback {
	public enum ACCT {
		VIEW
	}

	/** How long the banner and interstitial slots wait for one adapter's answer. */
	static final long ADAPTER_TIMEOUT = 10000;

	final Activity activity;
	final String slotId;
	final Map<Integer, MMUCustomAdapter> adapters = new LinkedHashMap<>();
	ACCT acct = ACCT.VIEW;
	boolean manualRefresh;
	MMUAdapterChain chain;

	MmuProperties(Activity activity, String slotId) {
		this.activity = activity;
		this.slotId = slotId;
	}

	public void setAcct(ACCT acct) {
		this.acct = acct;
	}

	public void setManualRefresh(boolean manualRefresh) {
		this.manualRefresh = manualRefresh;
	}

	/** attach: the first request. */
	abstract void start();

	/** attach refused: the failure callback. */
	void refuse(String reason) {
		onFail(reason);
	}
}
