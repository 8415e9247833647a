/*
 * Wraps a bidding interstitial view as a mediation interstitial adapter with a two-step flow.
 * startRequestAd creates the view from the "Adview" key of the JSON app-ID string and registers
 * instertitialListener, and startShowAd later shows it on the current activity. The listener
 * forwards receive success or failure, display, click and both close events to the base class
 * notify methods. startShowAd reads the field set by startRequestAd, so it relies on an earlier
 * request. Counters are static and shared across instances, and Logger writes only while IsDebug
 * is true.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telnenor.config.custom.MMUInterstitialCustomAdapter;
import com.kuaiyou.adbid.AdInstlBIDView;
import com.kuaiyou.interfaces.OnAdViewListener;

import org.json.JSONObject;

public class AdViewInterstitialCustomAdapter extends MMUInterstitialCustomAdapter {

	public final static int ID = 243;
	private static final String TAG = "Adview Instertitial";
	public static boolean IsDebug = false;

	/**
	 * Replaced on each startRequestAd call and read by startShowAd.
	 */
	private AdInstlBIDView instertitial = null;
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;

	/**
	 * Only logs; no view or listener is released here.
	 */
	@Override
	public void onFinishClearCache() {
		Logger.LogD(TAG, "remove parent banner");
	}

	@Override
	public void startRequestAd() {
		Activity activity = this.getMMUActivity();
		// A missing activity fails the request before any view is created.
		if (activity == null)
		{
			notifyMMUAdRequestAdFail();
			return;
		}

		try {
			// A parse error or missing "Adview" key fails the request.
			JSONObject json = new JSONObject(getAPPID());
			String adviewId = json.getString("Adview");
			instertitial = new AdInstlBIDView(activity, adviewId, true);
			instertitial.setOnAdInstlListener(instertitialListener);

			// Counted only when construction and listener registration succeed.
			totalCount++;
			Logger.LogD(TAG, "请求总次数" + totalCount);
			Logger.showToast(getMMUActivity(), TAG + "请求总次数:" + totalCount);
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}
	}

	@Override
	public void startShowAd() {
		Activity activity = this.getMMUActivity();
		// A finishing activity cannot host the ad, so the show attempt is reported through the
		// request-failure notification instead.
		if (activity == null || activity.isFinishing()) {
			notifyMMUAdRequestAdFail();
			return;
		}
		instertitial.showInstl(activity);
	}

	private OnAdViewListener instertitialListener = new OnAdViewListener() {

		@Override
		public void onAdClicked(View view) {
			AdViewInterstitialCustomAdapter.this.notifyMMUAdClicked();
			clickCount++;
			Logger.LogD(TAG, "用户点击广告次数:" + clickCount);
			Logger.showToast(getMMUActivity(), TAG + "点击次数:" + clickCount);
		}

		@Override
		public void onAdClosedAd(View view) {
			// Sends the same close notification as onAdClosedByUser; if both fire for one
			// dismissal, the base class hears of the close twice.
			AdViewInterstitialCustomAdapter.this.notifyMMUAdCloseed();
			Logger.LogD(TAG, "关闭广告");
		}

		@Override
		public void onAdClosedByUser() {
			AdViewInterstitialCustomAdapter.this.notifyMMUAdCloseed();
			Logger.LogD(TAG, "用户关闭广告");
		}

		@Override
		public void onAdDisplayed(View view) {
			// Display is reported as show success, separate from the request success sent in
			// onAdRecieved.
			AdViewInterstitialCustomAdapter.this.notifyMMUAdShowSuccess();
			successCount++;
			Logger.LogD(TAG, "显示次数" + successCount);
			Logger.showToast(getMMUActivity(), TAG + "成功:" + successCount);
		}

		@Override
		public void onAdNotifyCustomCallback(ViewGroup view, int ruleTime, int delayTime) {
			Logger.LogD(TAG, "自定义回调");
		}

		@Override
		public void onAdRecieveFailed(View view, String error) {
			Logger.LogD(TAG, "请求失败");
			AdViewInterstitialCustomAdapter.this.notifyMMUAdRequestAdFail();
		}

		@Override
		public void onAdRecieved(View view) {
			Logger.LogD(TAG, "请求成功");
			// Success is reported on receipt, before any show, unlike the banner adapter, which
			// waits for display.
			AdViewInterstitialCustomAdapter.this.notifyMMUAdRequestAdSuccess();
		}

		@Override
		public void onAdSpreadPrepareClosed() {
			Logger.LogD(TAG, "onAdSpreadPrepareClosed");
		}
	};

	protected static class Logger
	{
		public static void LogD(String location, String message) {
			if (IsDebug) {
				Log.d(location, message);
			}
		}

		public static void LogE(String location, String message) {
			if (IsDebug) {
				Log.e(location, message);
			}
		}

		public static void LogD(String message) {
			if (IsDebug) {
				Log.d("", message);
			}
		}

		public static void LogE(String message) {
			if (IsDebug) {
				Log.e("", message);
			}
		}

		public static void showToast(Context context, String msg) {
		}

	}
}
