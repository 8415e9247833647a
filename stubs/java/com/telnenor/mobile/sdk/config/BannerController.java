/*
 * Stand-in for the ad mediation SDK (com.telnenor): shows or hides a banner slot's container; a
 * show with no ad and no request running asks the adapters again.
 */
package com.telnenor.mobile.sdk.config;

import android.view.View;

public class BannerController<T extends BannerProperties> {
	private final T properties;

	BannerController(T properties) {
		this.properties = properties;
	}

	public void show() {
		properties.container.setVisibility(View.VISIBLE);
		if (properties.chain != null && properties.chain.getWinner() == null && !properties.chain.isRequesting()) {
			properties.chain.request();
		}
	}

	public void close() {
		properties.container.setVisibility(View.GONE);
	}
}
