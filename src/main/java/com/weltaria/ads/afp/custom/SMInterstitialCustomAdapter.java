/*
 * Wraps a pop-up interstitial SDK as an interstitial adapter for the host framework.
 * startRequestAd reads publisherId and locationID from the JSON config, prepares the placement and
 * builds a PopAd that reports to instertitialListener. startShowAd then displays it. The listener
 * turns SDK events into framework notifications. The static counters and impression flag are
 * shared by every instance of the class.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.telnenor.config.custom.MMUInterstitialCustomAdapter;
import com.jalbedor.sdk.Ad;
import com.jalbedor.sdk.PopADListener;
import com.jalbedor.sdk.PopAd;

import org.json.JSONObject;

/**
 * SMSDK插屏
 */

public class SMInterstitialCustomAdapter extends MMUInterstitialCustomAdapter {
    public static boolean IsDebug = false;
    private static final String TAG = "SM Instertitial";
	public static final int ID = 244;
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;
    /**
     * Counts impressions reported since the last close, so a close can tell whether show success
     * was already sent. Impression then close: the flag goes to 1, and the close resets it to 0
     * without a second success. A close with no impression finds 0, so it sends the success itself
     * and successCount rises by 1.
     */
    static int isNotifyShowSuccess = 0;
    private PopAd instertitial;

    private PopADListener instertitialListener = new PopADListener() {
        @Override
        public void popADClosed() {
            // Makes sure show success is reported once per display, whether or not popADImpression
            // fired first.
            if(isNotifyShowSuccess != 0){
                isNotifyShowSuccess = 0;
            }else{
                notifyMMUAdShowSuccess();
                successCount++;
                Logger.LogD(TAG, "显示次数" + successCount);
                Logger.showToast(getMMUActivity(), "SM Instertitial成功:" + successCount);
            }
            notifyMMUAdCloseed();
            Logger.LogD(TAG, "关闭广告:popADClosed");
        }

        @Override
        public void popADImpression() {
            notifyMMUAdShowSuccess();
            // Set after notifying so that the following popADClosed skips its fallback success
            // report.
            isNotifyShowSuccess++;
            successCount++;
            Logger.LogD(TAG, "显示次数" + successCount);
            Logger.showToast(getMMUActivity(), "SM Instertitial成功:" + successCount);
        }

        @Override
        public void networkNotAvailable() {
            Logger.LogD(TAG, "请求失败:无网络,不展示插屏");
            notifyMMUAdRequestAdFail();
        }

        @Override
        public void adpageClosed() {
            Logger.LogD(TAG, "关闭广告详情:adpageClosed");
        }

        @Override
        public void popADClicked() {
            notifyMMUAdClicked();
            clickCount++;
            Logger.LogD(TAG, "点击广告次数:" + clickCount);
            Logger.showToast(getMMUActivity(), "SM Instertitial点击次数:" + clickCount);
        }

        @Override
        public void noAdFound() {
            Logger.LogD(TAG, "请求失败:插屏无广告");
            notifyMMUAdRequestAdFail();
        }
    };

    /**
     * 请求广告
     */
    @Override
    public void startRequestAd() {
        Activity activity = getMMUActivity();
        if (activity == null){
            notifyMMUAdRequestAdFail();
            return;
        }

        try {

            // getAPPID must hold a JSON object. A missing key makes getString throw JSONException,
            // which the catch below turns into a request failure.
            JSONObject jsObject = new JSONObject(getAPPID());
            String publisherId = jsObject.getString("publisherId");
            String locationID = jsObject.getString("locationID");
            //预请求方式,缓存广告位信息
            Ad.prepareInterstitialAd(activity, publisherId, locationID);
            // 初始化插屏
            instertitial = new PopAd(activity, PopAd.PopAdType.FitSize, instertitialListener);
            // Success is reported as soon as the PopAd is built, not when an ad loads. A later
            // noAdFound or networkNotAvailable callback reports failure afterwards.
            notifyMMUAdRequestAdSuccess();
            totalCount++;
            Logger.LogD(TAG, "请求总次数" + totalCount);
            Logger.showToast(activity, "SM Instertitial请求总次数:" + totalCount);

        } catch (Exception e) {
            // A config parse failure prints the stack trace and fails the request.
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    @Override
    public void startShowAd() {
        Activity activity = getMMUActivity();
        //无界面时,请求获取广告会失败
        if(activity == null || activity.isFinishing() || instertitial == null){
            notifyMMUAdRequestAdFail();
            return;
        }
        instertitial.showPopAD();
    }

    @Override
    public void onFinishClearCache() {

    }

    protected static class Logger {

        public static void LogD(String tag, String msg) {
            if (IsDebug) Log.d(tag, msg);
        }

        public static void LogE(String tag, String msg) {
            if (IsDebug) Log.e(tag, msg);
        }

        public static void LogD(String msg) {
            if (IsDebug) Log.d("", msg);
        }

        public static void LogE(String msg) {
            if (IsDebug) Log.e("", msg);
        }

        /**
         * The body is empty, so every toast call in this class does nothing, whatever IsDebug is.
         */
        public static void showToast(Context context, String error) {
        }
    }
}
