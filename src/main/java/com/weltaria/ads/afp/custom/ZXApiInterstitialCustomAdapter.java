/*
 * Provides interstitial ads to the host framework through a DBTIView. startRequestAd reads APPID
 * and PLACEMENTID from the JSON config, builds the view, attaches instertitialListener and starts
 * the request. Request success or failure is reported only when the SDK calls back. startShowAd
 * later calls show() on that same view, and display, click and close events map to the matching
 * framework notifications. The counters are static, so they are shared across instances.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.telnenor.config.custom.MMUInterstitialCustomAdapter;
import com.weltaria.adsapi.DBTIView;
import com.weltaria.adsapi.interfaces.DBTListener;

import org.json.JSONObject;

public class ZXApiInterstitialCustomAdapter extends MMUInterstitialCustomAdapter {
	private final static int ADAPTERID = 2; 
	private static final String TAG = "API Instertitial";
	public static final int ID = 293;
	public static boolean IsDebug = false;
	private Activity activity;
	private DBTIView instertitial;
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	private Boolean isReady = false;

	DBTListener instertitialListener = new DBTListener() {

		//请求失败
		@Override
		public void onRecieveFailed(View view, String errorCode) {
			Logger.LogD(TAG, "onRecieveFailed");
			notifyMMUAdRequestAdFail();
		}

		//请求成功
		@Override
		public void onRecievedSuccess(View view) {
			Logger.LogD(TAG, "onRecievedSuccess");
			notifyMMUAdRequestAdSuccess();
			// Only reads totalCount; the count is raised in startRequestAd when the request is
			// sent.
			Logger.LogD(TAG, "请求总次数" + totalCount);
		}

		//关闭
		@Override
		public void onClosedAd(View view) {
			Logger.LogD(TAG, "onClosedAd");
			notifyMMUAdCloseed();
		}

		@Override
		public void onSpreadPrepareClosed() {
			Logger.LogD(TAG, "onSpreadPrepareClosed");

		}

		//点击
		@Override
		public void onClicked(View view) {
			Logger.LogD(TAG, "onClicked");
			notifyMMUAdClicked();
			clickCount++;
			Logger.LogD(TAG, "点击广告次数:" + clickCount);
		}

		//显示
		@Override
		public void onDisplayed(View view) {
			Logger.LogD(TAG, "onDisplayed");
			// Show success is reported from the SDK's display callback, so a show() that never
			// displays sends no success.
			notifyMMUAdShowSuccess();
			successCount++;
			Logger.LogD(TAG, "显示次数" + successCount);
		}
	};

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (activity == null){
			notifyMMUAdRequestAdFail();
			return;
		}

		try {
			JSONObject jsObject = new JSONObject(getAPPID());
			Logger.LogD(TAG, "请求数据" + jsObject);
			String mAPPID = jsObject.getString("APPID");
			String mPLACEMENTID = jsObject.getString("PLACEMENTID");
			// A new view replaces any earlier one on each request, so startShowAd shows the latest
			// request's ad.
			instertitial = new DBTIView(activity,ADAPTERID, mAPPID, mPLACEMENTID);
			instertitial.setmListener(instertitialListener);
			instertitial.request();
			// Counted once request() returns, before any result arrives, so failed loads are
			// included.
			totalCount++;
			Logger.LogD(TAG, "请求总次数" + totalCount);
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}
	}

	@Override
	public void startShowAd() {
		Activity activity = getMMUActivity();
		// Needs a live activity and a view from a prior startRequestAd; otherwise the
		// request-failure callback is used.
		if(activity == null ||activity.isFinishing() || instertitial == null){
			notifyMMUAdRequestAdFail();
			return;
		}

		if (instertitial != null) {
			instertitial.show();
			Logger.LogD(TAG, "展示广告数据");
		}
	}

	@Override
	public void onFinishClearCache() {
		// Only logs; the DBTIView is kept until the next request replaces it.
		Logger.LogD(TAG, "销毁广告数据");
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
