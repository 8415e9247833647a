/*
 * Supplies banner ads to the host framework through a DBTBView. startRequestAd reads APPID and
 * PLACEMENTID from the JSON config, builds the view with ADAPTERID, wires bannerListener, starts
 * the request and hands the view to the framework with addAdView. Request success or failure
 * reaches the framework only through the listener. Clicks and displays just bump the static
 * counters, which are shared by all instances.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telnenor.config.custom.MMUBannerCustomAdapter;
import com.weltaria.adsapi.DBTBView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.common.UserApp;

import org.json.JSONObject;

public class ZXApiBannerCustomAdapter extends MMUBannerCustomAdapter {
	/**
	 * Passed as the second DBTBView constructor argument; the interstitial adapter passes the same
	 * value.
	 */
	private final static int ADAPTERID = 2; 
	private static final String TAG = "API Banner";
	public static final int ID = 293;
	public static boolean IsDebug = false;	
	private Activity activity;
	private DBTBView banner;
	private static FrameLayout bannerLayout = null;
	
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	
	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		// The activity is stored first, so on a null activity the field is also cleared to null
		// before failing.
		if (getMMUActivity() == null){
			notifyMMUAdRequestAdFail();
			return;
		}
		
		try {
			Logger.LogD(TAG, "add " + getClass().getName());
			JSONObject jsObject = new JSONObject(getAPPID());
			Logger.LogD(TAG, "请求数据" + jsObject);
			String mAPPID = jsObject.getString("APPID");
			String mPLACEMENTID = jsObject.getString("PLACEMENTID");
			banner = new DBTBView(activity,ADAPTERID,mAPPID,mPLACEMENTID);
			
			// This local wrapper shadows the static bannerLayout field of the same name. It fills
			// the width and is centred inside the banner view.
			RelativeLayout bannerLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bannerLayout.setLayoutParams(bannerParams);
			
			// The listener is set before request() so load results from that request reach
			// bannerListener.
			banner.setmListener(bannerListener);
			banner.request();
			banner.addView(bannerLayout);
			addAdView(banner);
				
			// Counted after the request is only started, so totalCount includes requests that
			// later fail.
			totalCount++;
			Logger.LogD(TAG, "请求总次数" + totalCount);
		} catch (Exception e) {
			Logger.LogD(TAG, "error = " + e);
			notifyMMUAdRequestAdFail();
		}
	}
	
	DBTListener bannerListener = new DBTListener() {
		
		//请求失败
		@Override
		public void onRecieveFailed(View view, String errorCode) {
			// Logs through UserApp.LogD, not the IsDebug-gated Logger used elsewhere in the class.
			UserApp.LogD("API Banner", "mobgi banner onRecieveFailed");
			notifyMMUAdRequestAdFail();

		}
		
		//请求成功
		@Override
		public void onRecievedSuccess(View view) {
			UserApp.LogD("API Banner", "mobgi banner onRecievedSuccess");
			notifyMMUAdRequestAdSuccess();
		}
		
		//点击
		@Override
		public void onClicked(View view) {
			// Counts and logs only; no framework click notification is sent for banners here.
			UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
			clickCount++;
			Logger.LogD(TAG, "点击广告" + clickCount);

		}
		
		//显示
		@Override
		public void onDisplayed(View view) {
			// Counts displays without notifying the framework; only request success and failure
			// are forwarded.
			UserApp.LogD("API Banner", "mobgi banner onDisplayed");
			successCount++;
			Logger.LogD(TAG, "显示Banner" + successCount);
		}
		
		//关闭
		@Override
		public void onClosedAd(View view) {
			UserApp.LogD("API Banner", "mobgi banner onClosedAd");

		}
		
		@Override
		public void onSpreadPrepareClosed() {
			UserApp.LogD("API Banner", "mobgi banner onClosedAdDetails");

		}
	};
	
	@Override
	public void onFinishClearCache() {
		// Only logs; the banner view and its listener stay attached.
		Logger.LogD(TAG, "移除布局");
	}

	protected static class Logger {
		
		public static void LogD(String tag,String msg){
			if(IsDebug)
				Log.d(tag, msg);
		}
		
		public static void LogE(String tag,String msg){
			if(IsDebug)
				Log.e(tag, msg);
		}
		
		public static void LogD(String msg){
			if(IsDebug)
				Log.d("", msg);
		}
		
		public static  void LogE(String msg){
			if(IsDebug)
				Log.e("", msg);
		}
		
		public  static void showToast(Context context,String error){
		}
	}
}
