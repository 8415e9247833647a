/*
 * Stand-in for the ad mediation SDK (com.telnenor): the splash slot. Its adapters put their views
 * into the welcome container; an ad that arrives is shown for showTime, then closed; with none
 * (each adapter waited for up to timeout) the listener hears the error. Adapter ID 0 is the SDK's
 * own ad, asked after the custom adapters: a solid view with the word "Ad" whose taps the listener
 * hears.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnenor.config.MMUAdInfo;
import com.telnenor.config.custom.MMUAdapterChain;
import com.telnenor.config.custom.MMUCustomAdapter;
import com.telnenor.config.custom.MMUWelcomeCustomAdapter;
import com.telnenor.listener.MMUWelcomeListener;

import java.util.Map;

public class WelcomeProperties extends MmuProperties {
	private final long showTime;
	private final long timeout;
	private final MMUWelcomeListener listener;
	private ViewGroup container;
	int width;
	int height;
	private boolean done;

	public WelcomeProperties(Activity activity, String slotId, long showTime, long timeout, MMUWelcomeListener listener) {
		super(activity, slotId);
		this.showTime = showTime;
		this.timeout = timeout;
		this.listener = listener;
	}

	public void setWelcomeContainer(ViewGroup container) {
		this.container = container;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void addCustomAdapter(int id, MMUWelcomeCustomAdapter adapter) {
		adapters.put(id, adapter);
	}

	@Override
	void start() {
		adapters.putIfAbsent(0, new MMUWelcomeCustomAdapter() {
			@Override
			public void startRequestAd() {
				TextView ad = new TextView(getMMUActivity());
				ad.setText("Ad");
				ad.setTextColor(Color.WHITE);
				ad.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0xa8));
				ad.setGravity(Gravity.CENTER);
				ad.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				ad.setOnClickListener(v -> {
					listener.onWelcomeClickAd();
					listener.onWelcomeRealClickAd();
				});
				addAdView(ad);
				notifyMMUAdRequestAdSuccess();
			}
		});
		chain = new MMUAdapterChain(activity, slotId, adapters, container, timeout, this);
		chain.request();
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(final MMUCustomAdapter adapter) {
		if (done) return;
		done = true;
		int id = 0;
		for (Map.Entry<Integer, MMUCustomAdapter> e : adapters.entrySet()) {
			if (e.getValue() == adapter) id = e.getKey();
		}
		listener.onRequestAdSuccess(new MMUAdInfo(slotId, id));
		listener.onWelcomeSucceed();
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			chain.clear(adapter);
			listener.onWelcomeClose();
		}, showTime);
	}

	@Override
	public void onFail(String reason) {
		if (done) return;
		done = true;
		listener.onWelcomeError(reason);
	}

	@Override
	public void onEvent(MMUCustomAdapter adapter, int what) {
	}
}
