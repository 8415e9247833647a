/*
 * Holds the ad switches, slot identifiers and app keys that the ad manager and the reflective
 * reader look up. SplashAdCallback is the only field that is not final, and AdsManager.initAds
 * resets it to true.
 */
package com.weltaria.ad;

public class AdsConstant {
	
	static public final String	Mogo_ID							= "YOUR_MOGO_APP_ID";
	// 广告显示开关!
	static public boolean		SplashAdCallback				= true;
	static public final boolean	ShowSplashAd					= true;

	static public final boolean	ShowBannerAd					= true;

	static public final boolean	ShowInterstitialAd				= true;
	static public final boolean	ShowExitInterstitialAd          = false;

	static public final boolean	ShowVideoAd					    = true;

	static public final boolean	ShowPushAd					    = false;

	// 是否已备案 (WelcomeAct shows the ICP line when true)
	static public final boolean	IsBeiAnApp						= true;

	//视频广告的ID和key
    static public final String	VIDEO_ID						= "YOUR_VIDEO_APP_ID";
	static public final String	VIDEO_KEY						= "YOUR_VIDEO_APP_KEY";

	static public final String	TELNENOR_INSTERTITAL_SLOTID		= "YOUR_TELNENOR_INTERSTITIAL_SLOT_ID";//插屏广告
	static public final String	TELNENOR_SPLASH_SLOTID		    = "YOUR_TELNENOR_SPLASH_SLOT_ID";//开屏广告
	static public final String	TELNENOR_BANNER_SLOTID			= "YOUR_TELNENOR_BANNER_SLOT_ID";//横幅广告
}
