/*
 * Wraps a bidding banner view as a mediation banner adapter. startRequestAd builds a
 * bottom-centered RelativeLayout container and hands it to the base class with addAdView. It then
 * creates the banner from the "Adview" key of the JSON app-ID string and registers bannerListener.
 * The banner joins the container only when the listener reports a received ad, and success reaches
 * the base class only on display; a failed receive or any setup exception reports failure.
 * Request, display and click counters are static and shared by all instances, and the nested
 * Logger writes only while IsDebug is true.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telnenor.config.custom.MMUBannerCustomAdapter;
import com.kuaiyou.adbid.AdViewBIDView;
import com.kuaiyou.interfaces.OnAdViewListener;

import org.json.JSONObject;

public class AdViewBannerCustomAdapter extends MMUBannerCustomAdapter {

	public final static int ID = 243;
	private static final String TAG = "Adview Banner";
	/**
	 * Checked by every Logger method; static, so one switch covers all instances.
	 */
	public static boolean IsDebug = false;

	/**
	 * Each adapter instance keeps its own layout and banner.
	 */
	private RelativeLayout bannerLayout = null;
	private static final boolean NEED_LIMIT_SIZE = false;
	/**
	 * Placement of the banner inside bannerLayout (top-aligned, horizontally centered); built in
	 * startRequestAd and applied when the ad arrives.
	 */
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	private AdViewBIDView banner = null;

	/**
	 * Static, so these counts accumulate across every instance and request for the life of the
	 * process; they only feed log and toast text.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;

	@Override
	public void onFinishClearCache() {
		// Nothing happens if no request was started, or if the banner was never attached, which
		// happens only in onAdRecieved.
		if(banner != null){
			if(banner.getParent() != null){
				banner.stopRequest();
				Logger.LogD(TAG, "remove parent banner");
			}
		}
	}

	@Override
	public void startRequestAd() {

		Activity activity = this.getMMUActivity();
		// Without an activity no view can be built, so the request fails at once.
		if (this.getMMUActivity() == null)
		{
			notifyMMUAdRequestAdFail();
			return;
		}

		try
		{
			Logger.LogD(TAG, "add " + this.getClass().getName());
			bannerLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bannerLayout.setLayoutParams(rp1);
			// The container goes to the base class before the banner exists and stays empty until
			// onAdRecieved adds it.
			addAdView(bannerLayout);

			bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// getAPPID() must hold a JSON object; a parse error or a missing "Adview" key throws
			// into the catch, which reports failure.
			JSONObject json = new JSONObject(getAPPID());
			String adviewId = json.getString("Adview");
			banner = new AdViewBIDView(activity, adviewId, 0, NEED_LIMIT_SIZE);
			banner.setShowCloseBtn(false);
			banner.setReFreshTime(-1);
			banner.setOpenAnim(true);
			banner.setOnAdViewListener(bannerListener);

			// Counted only after setup finishes, so a request that throws is not counted.
			totalCount++;
			Logger.LogD(TAG, "请求总次数" + totalCount);
			Logger.showToast(getMMUActivity(), TAG + "请求总次数:" + totalCount);

		} catch (Exception e) {
			Logger.LogD(TAG, "AdView err" + e);
			notifyMMUAdRequestAdFail();
		}
	}

	private OnAdViewListener bannerListener = new OnAdViewListener() {

		@Override
		public void onAdSpreadPrepareClosed() {
			Log.i(TAG, "关闭广告详情");
		}

		// 请求成功
		@Override
		public void onAdRecieved(View view) {
			Logger.LogD(TAG, "请求成功  ");
			// Receipt only attaches the view using bannerLayoutParams; the base class is told of
			// success later, in onAdDisplayed.
			bannerLayout.addView(banner, bannerLayoutParams);
		}

		// 请求失败
		@Override
		public void onAdRecieveFailed(View view, String error) {
			AdViewBannerCustomAdapter.this.notifyMMUAdRequestAdFail();
			Logger.LogD(TAG, "请求失败  ");
		}

		@Override
		public void onAdNotifyCustomCallback(ViewGroup view, int ruleTime, int delayTime) {
			Logger.LogD(TAG, "自定义回调");
		}

		@Override
		public void onAdDisplayed(View view) {
			// Success is reported on display, not on receipt, so a received ad that is never shown
			// never counts as a successful request.
			AdViewBannerCustomAdapter.this.notifyMMUAdRequestAdSuccess();
			successCount++;
			Logger.LogD(TAG, "显示Banner" + successCount);
			Logger.showToast(getMMUActivity(), TAG + "成功:" + successCount);
		}

		@Override
		public void onAdClosedByUser() {
			Logger.LogD(TAG, "用户关闭");
		}

		@Override
		public void onAdClosedAd(View view) {
			Logger.LogD(TAG, "关闭广告");
		}

		@Override
		public void onAdClicked(View view) {
			clickCount++;
			Logger.LogD(TAG, "点击广告" + clickCount);
			Logger.showToast(getMMUActivity(), TAG + "点击:" + clickCount);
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
