/*
 * Shows an interstitial ad, using an imported InterstitialAd when the connection is WIFI, and the
 * SDK's own PopAd otherwise or after a recorded error. The network type is read once in the
 * constructor, and later methods branch on that stored value. setAdVListener must run before
 * loadAdV and showAd, because it hands the listener to both ad sources and PopAd is shown only
 * when a listener is set. Every public method swallows its exceptions, so a failure shows up only
 * as no ad.
 */
package com.jalbedor.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.InterstitialAd;

public class VedioInterstitialAd{
	private Context mContext;
	private AdVListener mAdVListener;
	private String netWorkType;
	private InterstitialAd mInterstitialAd;
	private String mLid;
	private String mAppid;
	/**
	 * Only on WIFI is I2WAPI initialised and the interstitial created, with testKey choosing the
	 * two-argument init; otherwise mInterstitialAd stays null.
	 */
	public VedioInterstitialAd(Context context,String strName, String appid,String lid,boolean testKey){
		try {
			mAppid=appid;
			mLid=lid;
			mContext=context;
			netWorkType=Util.getConnectionType(mContext);
			// If getConnectionType throws, netWorkType stays null and each later equals check
			// throws into that method's empty catch, so the method does nothing.
			if(netWorkType.equals("WIFI")){
				if(testKey){
					I2WAPI.init(context, true);
				}else{
					I2WAPI.init(context);
				}
				I2WAPI.onActivityResume(context);
				I2WAPI.onActivityPause(context);
				mInterstitialAd = new InterstitialAd(context, "INTERSTITIAL_SPLASH");
			}
		} catch (Exception e) {
		}
	}
	private void prepareMyInterstitialAd(final Context context,String appid,String lid, final AdVListener adVListener) {
		try {
			Ad.requestPopAD(context, appid, lid, true, PopAd.PopAdType.FitSize, adVListener);
		} catch (Exception e) {
		}
	}
	public void setAdVListener(final AdVListener adVListener) {
		try {
			mAdVListener=adVListener;
			if (mInterstitialAd!=null) {
				adVListener.setInterstitialAd(mInterstitialAd);
			}
			if (mLid!=null) {
				adVListener.setmLid(mLid);
			}
			// The WIFI check guards this call; on WIFI the constructor created mInterstitialAd
			// unless init threw.
			if (netWorkType.equals("WIFI")) {
				mInterstitialAd.setAdListener(adVListener);
			}
			
		} catch (Exception e) {
		}
	}
	public void loadAdV() {
		try {
			// The pop ad is requested on every call with whatever listener was set, possibly null;
			// on WIFI the imported ad is loaded as well.
			prepareMyInterstitialAd(mContext,mAppid,mLid,mAdVListener);
			if (netWorkType.equals("WIFI")) {
				mInterstitialAd.loadAd();
			}
			
		} catch (Exception e) {
		}
		

	}
	public void showAd() {
		try {
			if (netWorkType.equals("WIFI")) {
				// A non-empty value under key adError in error_text sends this show to PopAd; it
				// is reset to empty first, so only one show takes that route.
				String errorStr=Util.getData(mContext, "error_text", "adError", "");
				if (TextUtils.isEmpty(errorStr)) {
					mInterstitialAd.show(); 
				}else{
					Util.saveData(mContext, "error_text", "adError", "");
					if (mAdVListener==null) {
						System.out.println("没有设置监听");
					}else{
						// 创建监听
						PopADListener popAdListener = new InterstitialADMonitor(mContext, PopAd.PopAdType.FitSize, mAdVListener);
						// 创建弹屏广告
						PopAd popAd = new PopAd(mContext, PopAd.PopAdType.FitSize, popAdListener);
						popAd.showPopAD();

					}
				}
			}else{
				// Off WIFI, PopAd is the only source, and nothing is shown without a listener.
				if (mAdVListener==null) {
					System.out.println("没有设置监听");
				}else{
					// 创建监听
					PopADListener popAdListener = new InterstitialADMonitor(mContext, PopAd.PopAdType.FitSize, mAdVListener);
					// 创建弹屏广告
					PopAd popAd = new PopAd(mContext, PopAd.PopAdType.FitSize, popAdListener);
					popAd.showPopAD();

				}
			}
		
			
		} catch (Exception e) {
		}

	}
	/**
	 * Same branching as showAd(), but the enter and exit animations go only to the imported ad;
	 * the PopAd route ignores them.
	 */
	public void showAd(int intoAnim, int outAnim) {
		try {
			if (netWorkType.equals("WIFI")) {
				String errorStr=Util.getData(mContext, "error_text", "adError", "");
				if (TextUtils.isEmpty(errorStr)) {
					mInterstitialAd.show(intoAnim, outAnim); 
				}else{
					Util.saveData(mContext, "error_text", "adError", "");
					if (mAdVListener==null) {
						System.out.println("没有设置监听");
					}else{
						// 创建监听
						PopADListener popAdListener = new InterstitialADMonitor(mContext, PopAd.PopAdType.FitSize, mAdVListener);
						// 创建弹屏广告
						PopAd popAd = new PopAd(mContext, PopAd.PopAdType.FitSize, popAdListener);
						popAd.showPopAD();

					}
					
				}
			}else{
				if (mAdVListener==null) {
					System.out.println("没有设置监听");
				}else{
					// 创建监听
					PopADListener popAdListener = new InterstitialADMonitor(mContext, PopAd.PopAdType.FitSize, mAdVListener);
					// 创建弹屏广告
					PopAd popAd = new PopAd(mContext, PopAd.PopAdType.FitSize, popAdListener);
					popAd.showPopAD();

				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 弹屏广告监听器，将展示、点击、关闭事件转发给AdVListener
	 */
	public class InterstitialADMonitor implements PopADListener {
		PopAd.PopAdType m_adType;
		Context m_context;
		AdVListener mAdVListener;

		public InterstitialADMonitor(Context context, PopAd.PopAdType adType, AdVListener adVListener) {
			m_adType = adType;
			m_context = context;
			mAdVListener=adVListener;
		}

		@Override
		public void networkNotAvailable() {

		}

		@Override
		public void noAdFound() {
		}

		@Override
		public void popADImpression() {
			// Each forwarded event passes 1 to the listener; networkNotAvailable, noAdFound and
			// adpageClosed are dropped.
			mAdVListener.onAdVImpression(1);
		}

		@Override
		public void popADClicked() {
			mAdVListener.onAdVClicked(1);
		}

		@Override
		public void popADClosed() {
			mAdVListener.onAdVInterstitialDismissed(1);

		}

		@Override
		public void adpageClosed() {

		}
	}
}
