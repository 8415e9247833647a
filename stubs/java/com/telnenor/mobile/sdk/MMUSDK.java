/*
 * Stand-in for the ad mediation SDK (com.telnenor): the SDK as the app sees it (from
 * MMUSDKFactory.getMMUSDK()). attach starts a slot's first request.
 */
package com.telnenor.mobile.sdk;

import android.content.Context;

import com.telnenor.mobile.sdk.config.BannerProperties;
import com.telnenor.mobile.sdk.config.InsertProperties;
import com.telnenor.mobile.sdk.config.WelcomeProperties;

public interface MMUSDK {
	void init(Context context);

	void attach(BannerProperties properties);

	void attach(InsertProperties properties);

	void attach(WelcomeProperties properties);
}
