/*
 * Base ad controller that switches banner, interstitial and video ads on or off from
 * AdsContantReader flags. Banner and interstitial requests become Handler messages: what 0 shows a
 * banner, 1 hides it, 3 shows an interstitial and 5 closes it. Video calls go by reflection to a
 * fresh instance of the class named in videoClass. initAds saves the first-launch time once, and
 * isNoBanner and isNoInterstitial use it to hold back ads for some days on builds whose version
 * type contains a marker. The static wrappers look up the concrete manager through getInstance on
 * each call and pass the request to it.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.lang.reflect.Method;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdsManagerTemplate {

	/**
	 * Used only as the log tag for this manager's messages.
	 */
	protected String adName = "XX广告";
	public static boolean isNeedGetFource = true;
	/**
	 * Receives the message codes built below; this class never assigns it, so it stays null unless
	 * set from outside.
	 */
	protected Handler handler = null;
	
	/**
	 * Set by showInterstitial and cleared by showInterstitialOutside, so each arming allows at
	 * most one interstitial message.
	 */
	boolean isOutside = false;
	// 广告加载类名
	protected String videoClass = "com.weltaria.ad.VideoManager";
	protected boolean videoReady = false;

	/**
	 * Holds the last flag passed to showVideo; this class never reads it.
	 */
	public int videoFlag = 0;

	// 第一次启动游戏的时间
	static final String FIRST_INI_AD_TIME = "FIRST_INI_AD_TIME";

	/**
	 * Writes the current epoch milliseconds only while the preference is still empty, so the saved
	 * time stays that of the very first call and later calls change nothing.
	 */
	public void initAds(Context context) {

		if ("".equals(UserApp.curApp()
				.getSharePrefParamValue(FIRST_INI_AD_TIME, ""))) {
			String t = TypeUtil.ObjectToString(new Date().getTime());
			UserApp.curApp().setSharePrefParamValue(
					FIRST_INI_AD_TIME, t);
		}
	}

	/** 初始化平台
	 */
	public void initPlatform() {
	}
	
	public void initBannerAndInterstitial(Context context) {
	}
	
	public void initSplash(Context context) {
	}

	/** 广告恢复
	 * 
	 */
	public void onResume() {
		onVideoResume();
	}

	/** 暂停
	 * 
	 */
	public void onPause() {
		onVideoPause();
	}
	
	/** 返回
	 * 
	 */
	public boolean onBackPressed(){
		return false;
	}

	/**
	 * Calls the static getInstance of com.weltaria.ad.AdsManager by name. If that class or method
	 * cannot be found or invoked, it returns null, and the static wrappers below call straight
	 * through that result.
	 */
	static public AdsManagerTemplate getInstance() {
		Class<?> clazz;
		AdsManagerTemplate obj = null;
		try {
			clazz = Class.forName("com.weltaria.ad.AdsManager");
			Method method = clazz.getMethod("getInstance");
			obj = (AdsManagerTemplate) method.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 退出客户端的首个Activity 管理(回收)资源
	 */
	public void stop() {
		UserApp.LogD(adName, "onDestroy");
		destoryVideo();
	}

	/** banner广告 */
	// Android的渠道号
	static final String NO_BANNER_AD = "NO_BANNER";
	// 参数
	static final String NO_BANNER_AD_PARAM = "NO_BANNER_DAY";
	// 去除banner广告天数 默认1天
	final static int NO_BANNER_AD_DAY_DEF = 1;

	/**
	 * Sends what 0 with the ad type in arg1, but only when banners are enabled, not currently held
	 * back, and a handler is set.
	 */
	public void showBanner(int adType) {
		if (AdsContantReader.getAdsContantValueBool("ShowBannerAd", false)) {
			if (isNoBanner()) {
				return;
			}
			UserApp.LogD(adName, "显示bannser");

			if (handler != null) {
				Message m = handler.obtainMessage();
				m.what = 0;
				m.arg1 = adType;
				handler.sendMessage(m);
			}
		}
	}

	public void hiddenBanner() {

		if (AdsContantReader.getAdsContantValueBool("ShowBannerAd", false)) {
			if (isNoBanner()) {
				return;
			}
			UserApp.LogD(adName, "隐藏bannser");
			// what 1 asks the handler to hide the banner.
			Message m = handler.obtainMessage();
			m.what = 1;
			handler.sendMessage(m);
		}
	}

	/** 插屏广告 */
	// Android的渠道号
	static final String NO_INTER_AD = "NO_INTERAD";
	// 去除插屏省广告天数 默认1天
	final static int NO_INTER_AD_DAY_DEF = 1;
	// 参数
	static final String NO_INTER_AD_PARAM = "NO_INTERAD_DAY";

	/**
	 * 插屏广告-缓存广告
	 */
	public void showInterstitial() {
		// Shows nothing itself; it only arms isOutside for showInterstitialOutside.
		if (AdsContantReader.getAdsContantValueBool("ShowInterstitialAd", false)) {
			if (isNoInterstitial()) {
				return;
			}

			isOutside = true;
		}
	}

	/**
	 * 插屏广告-展示广告
	 */
	public void showInterstitialOutside() {
		if (AdsContantReader.getAdsContantValueBool("ShowInterstitialAd", false)) {
			if (isNoInterstitial()) {
				return;
			}
			
			// Without a prior showInterstitial this branch is skipped; clearing the flag
			// afterwards means a repeat call sends nothing.
			if (isOutside){
				UserApp.LogD(adName, "显示插屏");
				Message m = handler.obtainMessage();
				m.what = 3;
				handler.sendMessage(m);		
				isOutside = false;
			}			
		}
	}	

	public void closeInterstitial() {
		if (AdsContantReader.getAdsContantValueBool("ShowInterstitialAd", false)) {
			if (isNoInterstitial()) {
				return;
			}
			UserApp.LogD(adName, "关闭插屏");
			Message m = handler.obtainMessage();
			// what 5 asks the handler to close the interstitial.
			m.what = 5;
			handler.sendMessage(m);
		}
	}

	/** 退出广告 */
	public void exitInterstitial() {

	}

	/** 视频广告 */
	/** 视频广告 是否显示 */
	public boolean isShowVideo() {
		// True only when the local flag is on and the video class's own isShowVideo returns a
		// value whose string form parses as true; any reflection failure yields false.
		if (AdsContantReader.getAdsContantValueBool("ShowVideoAd", false)) {
			try {
				Class<?> clazz = Class.forName(videoClass);
				Method method = clazz.getMethod("isShowVideo");
				Object video = clazz.newInstance();
				Object result = method.invoke(video);
				return Boolean.parseBoolean(TypeUtil.ObjectToString(result));
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Passes the caller's context through; every failure is swallowed, so a bad class or method
	 * leaves video uninitialised without notice.
	 */
	public void initVideo(Context context) {
		if (isShowVideo()) {
			try {
				Class<?> clazz = Class.forName(videoClass);
				Method method = clazz.getMethod("initVideo", Context.class);
				Object video = clazz.newInstance();
				method.invoke(video, context);
			} catch (Exception e) {
			}
		}
	}

	public boolean isVideoReady() {
		if (isShowVideo()) {
			try {
				// Takes the context from Cocos2dxActivity instead of a parameter.
				Context context = Cocos2dxActivity.getContext();
				Class<?> clazz = Class.forName(videoClass);
				Method method = clazz.getMethod("isVideoReady", Context.class);
				Object video = clazz.newInstance();
				Object result = method.invoke(video, context);
				return Boolean.parseBoolean(TypeUtil.ObjectToString(result));
			} catch (Exception e) {

			}
		}
		return false;
	}

	public void showVideo(int flag) {
		if (isShowVideo()) {
			try {
				// The flag is saved before the reflective call, so it is kept even if the call
				// then fails.
				videoFlag = flag;
				Context context = Cocos2dxActivity.getContext();
				Class<?> clazz = Class.forName(videoClass);
				Method method = clazz.getMethod("showVideo", Context.class);
				Object video = clazz.newInstance();
				method.invoke(video, context);
			} catch (Exception e) {
			}
		} else {
			UserApp.LogD("Video Ad Vungle", "未开启视频");
		}
	}

	/******************* 封装接口 *********************/
	public static void showBannerStatic(int adType) {
		UserApp.LogD("显示bannser");
		// Each wrapper calls getInstance again rather than caching the manager.
		AdsManagerTemplate.getInstance().showBanner(adType);
	}

	public static void hideBannerStatic() {
		UserApp.LogD("隐藏bannser");
		AdsManagerTemplate.getInstance().hiddenBanner();
	}

	public static void showInterstitialStatic() {
		UserApp.LogD("显示插屏");
		// Arms and then immediately consumes isOutside, so one static call both queues and sends
		// the interstitial.
		AdsManagerTemplate.getInstance().showInterstitial();
		AdsManagerTemplate.getInstance().showInterstitialOutside();
	}

	public static void closeInterstitialStatic() {
		UserApp.LogD("关闭插屏");
		AdsManagerTemplate.getInstance().closeInterstitial();
	}

	public static boolean isShowVideoStatic() {
		return AdsManagerTemplate.getInstance().isShowVideo();
	}

	public static boolean isVideoReadyStatic() {
		UserApp.LogD("视频是否可见");
		return AdsManagerTemplate.getInstance().isVideoReady();
	}

	public static void showVideoStatic(int falg) {
		UserApp.LogD("显示视频");
		AdsManagerTemplate.getInstance().showVideo(falg);
	}

	/**
	 * 视频生命周期管理方法
	 */
	public void onVideoResume() {
		// Each lifecycle forward first calls isShowVideo, which creates its own video instance
		// before the real call creates another.
		if (isShowVideo()) {
			try {
				Class<?> clazz = Class.forName(videoClass);
				Method method = clazz.getMethod("onResume");
				Object video = clazz.newInstance();
				method.invoke(video);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * activity的onPause暂停时调用的方法
	 */
	public void onVideoPause() {
		if (isShowVideo()) {
			try {
				Class<?> clazz = Class.forName(videoClass);
				Method method = clazz.getMethod("onPause");
				Object video = clazz.newInstance();
				method.invoke(video);
			} catch (Exception e) {
			}
		}
	}

	public void destoryVideo() {
		if (isShowVideo()) {
			try {
				Class<?> clazz = Class.forName(videoClass);
				// Reaches the video class's destoryAdsManager method, spelled as it is there.
				Method method = clazz.getMethod("destoryAdsManager");
				Object video = clazz.newInstance();
				method.invoke(video);
			} catch (Exception e) {
			}
		}
	}

	// 插屏暂停广告
	public boolean isNoInterstitial() {
		// 判断是否在去除广告列表中
		if (UserApp.getAppVerType().indexOf(NO_INTER_AD) > -1) {
			// 当前时间
			long curTime = new Date().getTime();
			// 读取保存的开始时间
			long start = TypeUtil.ObjectToLongDef(UserApp.curApp()
					.getSharePrefParamValue(FIRST_INI_AD_TIME,""), curTime);

			// 获取可暂停广告的间隔天数
			int day = TypeUtil.ObjectToIntDef(BaseActivityHelper
					.getOnlineConfigParams(NO_INTER_AD_PARAM), NO_INTER_AD_DAY_DEF);

			// When the saved time is missing or not a number, start falls back to curTime, so
			// elapsed time is 0 and ads stay held back.
			long cd = curTime - start;
			// Integer division counts only whole days: with day 1, 23 hours elapsed gives c 0 and
			// ads are held back, while 25 hours gives c 1 and they are allowed.
			long c = cd / (24 * 60 * 60 * 1000);
			if (c < day) {
				return true;
			}
		}
		return false;
	}

	// Banner广告是否暂停
	public boolean isNoBanner() {
		// 判断是否在去除广告列表中
		if (UserApp.getAppVerType().indexOf(NO_BANNER_AD) > -1) {
			// 当前时间
			long curTime = new Date().getTime();
			// 读取保存的开始时间
			long start = TypeUtil.ObjectToLongDef(UserApp.curApp()
					.getSharePrefParamValue(FIRST_INI_AD_TIME,""), curTime);
			// 获取可暂停广告的间隔天数
			int day = TypeUtil.ObjectToIntDef(BaseActivityHelper
					.getOnlineConfigParams(NO_BANNER_AD_PARAM), NO_BANNER_AD_DAY_DEF);

			// Same rule as isNoInterstitial, but with the banner marker and the banner day
			// parameter: for example, with 3 days set and 2.5 days elapsed, c is 2 and the banner
			// is still held back.
			long cd = curTime - start;
			long c = cd / (24 * 60 * 60 * 1000);
			if (c < day) {
				return true;
			}
		}
		return false;
	}
}
