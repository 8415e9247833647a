/*
 * Stand-in for the ad mediation SDK (com.telnenor): base of the splash custom adapters; addAdView
 * puts the adapter's view into the welcome container.
 */
package com.telnenor.config.custom;

import android.view.View;

public abstract class MMUWelcomeCustomAdapter extends MMUCustomAdapter {
	public void addAdView(View view) {
		MMUAdapterChain c = chain;
		if (c != null) c.addView(this, view);
	}
}
