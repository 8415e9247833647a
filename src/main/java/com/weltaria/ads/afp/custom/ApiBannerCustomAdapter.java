/*
 * Serves banners through an API banner view as a mediation banner adapter. startRequestAd reads
 * APPID and PLACEMENTID from the JSON app-ID string and builds the view with placement type 5. It
 * registers bannerListener, starts the request and passes the view to the base class with
 * addAdView right away. The listener reports success on receipt and failure on a failed receive,
 * while display and click only update static counters shared by all instances. Setup exceptions
 * also report failure, and Logger writes only while IsDebug is true.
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

public class ApiBannerCustomAdapter extends MMUBannerCustomAdapter {

	private static final String TAG = "API Banner";
	public final static int ID = 296;
	public static boolean IsDebug = false;
	// 当前的Activity
	private Activity activity;
	// 对应的广告位类型
	private static final int ADAPTERID = 5;
	//需要进行广告展示的容器
	private  static FrameLayout bannerLayout = null;
	//需要进行广告展示的View
	private DBTBView banner;

	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;

	@Override
	public void startRequestAd() {
		// Kept in the field and used as the view's context.
		activity = this.getMMUActivity();
		if (this.getMMUActivity() == null)
		{
			this.notifyMMUAdRequestAdFail();
			return;
		}
		
		try
		{
			Logger.LogD(TAG, "add " + this.getClass().getName());
			// Bad JSON or a missing APPID or PLACEMENTID key throws into the catch, which reports
			// failure; the parsed JSON is logged only in debug.
			JSONObject json = new JSONObject(getAPPID());
			Logger.LogD(TAG, "请求数据" + json);
			String appId = json.getString("APPID");
			String placementId = json.getString("PLACEMENTID");
					
			banner = new DBTBView(activity, ADAPTERID, appId, placementId);
			//展示广告的容器
			RelativeLayout bannerLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			bannerLayout.setLayoutParams(rp2);
			
			//设置广告监听
			banner.setmListener(bannerListener);
			//开始请求广告
            banner.request();
            //将获取到的广告View展示到容器上
			banner.addView(bannerLayout);
			// The view goes to the base class before any result arrives; success or failure is
			// reported later by the listener.
			addAdView(banner);

			// Counted only when setup completes without an exception.
			totalCount++;
			Logger.LogD(TAG, "请求总次数" + totalCount);
		} catch (Exception e) {
			Logger.LogD(TAG, "error = " + e);
			notifyMMUAdRequestAdFail();
		}
		
	}

	@Override
	public void onFinishClearCache() {
		Logger.LogD(TAG, "移除布局");
	}
	
	
	/**
	 * Package-private and set when the adapter is constructed, so it already exists when
	 * startRequestAd registers it.
	 */
	DBTListener bannerListener = new DBTListener(){
		
		public void onClicked(View view) {
			// 广告被点击了
			UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
			clickCount++;
			Logger.LogD(TAG, "点击广告" + clickCount);
        }

		public void onClosedAd(View view) {
			// 广告被关闭了
			UserApp.LogD(TAG, "mobgi banner onClosedAd");
        }
		
		public void onDisplayed(View view) {
			// 广告被展示了
			UserApp.LogD(TAG, "mobgi banner onDisplayed");
			successCount++;
			Logger.LogD(TAG, "显示Banner" + successCount);
        }
		
		public void onRecievedSuccess(View view){
			//请求成功了
			UserApp.LogD(TAG, "mobgi banner onRecievedSuccess");
			// Receipt alone marks the request successful; display only raises successCount.
			notifyMMUAdRequestAdSuccess();
		}
		
		public void onRecieveFailed(View view, String errorInfo){
			//请求失败了
			UserApp.LogD(TAG, "mobgi banner onRecieveFailed");
			// The base class learns of a failure either from here or from the catch in
			// startRequestAd.
			notifyMMUAdRequestAdFail();
		}
		
		public void onSpreadPrepareClosed(){
			//广告详情被关闭了
			UserApp.LogD(TAG, "mobgi banner onClosedAdDetails");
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
