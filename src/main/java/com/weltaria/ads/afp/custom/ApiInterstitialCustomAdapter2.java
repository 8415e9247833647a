/*
 * Wraps a DBTIView interstitial for the MMU interstitial adapter base class, using adapter slot 6.
 * A request reads APPID and PLACEMENTID from the JSON config string, creates the view, binds
 * instertitialListener and calls request(). Load results, displays, clicks and closes come back
 * through that listener as base class notify calls. Showing relies on the view that the latest
 * request kept in instertitial. The counters are static and so are summed over every instance.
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

public class ApiInterstitialCustomAdapter2 extends  MMUInterstitialCustomAdapter
{
    private Activity activity;

    public static final  int ID=297;
    private static final  String TAG ="API Instertitial";
    public static boolean IsDebug=false;
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;

    private Boolean isReady=false;
    private static final int ADAPTERID = 6;

    private DBTIView instertitial;
    /**
     * One listener per adapter instance, reused by each view a new request creates, so callbacks
     * from any of those views report to this adapter.
     */
    DBTListener instertitialListener = new DBTListener() {
        @Override
        public void onClicked(View view) {
            Logger.LogD(TAG,"onClicked");
            notifyMMUAdClicked();
            clickCount++;
            Logger.LogD(TAG,"点击广告次数:" +clickCount);


        }
        @Override
        public void onDisplayed(View view) {
            Logger.LogD(TAG,"onDisplayed");
            notifyMMUAdShowSuccess();
            successCount++;
            Logger.LogD(TAG,"显示次数" + successCount);
        }

        @Override
        public void onRecievedSuccess(View view) {
            Logger.LogD(TAG,"onRecievedSuccess");
            notifyMMUAdRequestAdSuccess();

            // Logs the running total. The increment happens in startRequestAd, not here.
            Logger.LogD(TAG,"请求总次数" + totalCount);


        }
        @Override
        public void onRecieveFailed(View view, String errorInfo) {
            Logger.LogD(TAG,"onRecieveFailed");


            notifyMMUAdRequestAdFail();
        }
        @Override
        public void onClosedAd(View view) {
            Logger.LogD(TAG,"onClosedAd");

            notifyMMUAdCloseed();
        }
        @Override
        public void onSpreadPrepareClosed() {
            Logger.LogD(TAG,"onSpreadPrepareClosed");

        }


    };


    @Override
    public void startRequestAd() {
        // Without an activity nothing is built, and the base class hears of the failure at once.
        activity = getMMUActivity();
        if (activity == null) {
            notifyMMUAdRequestAdFail();
            return;
        }

        try {
            // Expects a JSON object such as {"APPID":"x","PLACEMENTID":"y"}. Parse errors and
            // missing keys throw and land in the catch below.
            JSONObject jsonObject = new JSONObject(getAPPID());
            Logger.LogD(TAG,"请求数据" + jsonObject);
            String apId = jsonObject.getString("APPID");
            String coId = jsonObject.getString("PLACEMENTID");

            // Each request replaces the earlier view held in instertitial with a new one.
            instertitial = new DBTIView(activity,ADAPTERID,apId,coId);
            instertitial.setmListener(instertitialListener);
            instertitial.request();
            totalCount++;
            Logger.LogD(TAG,"请求总次数" + totalCount);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }

    }

    @Override
    public void startShowAd() {
        Activity activity = getMMUActivity();
        // A finishing activity counts as unusable, and the failure goes through the
        // request-failure callback.
        if (activity == null || activity.isFinishing()) {
            notifyMMUAdRequestAdFail();
            return;
        }

        if(this.instertitial!=null){
            instertitial.show();
            Logger.LogD(TAG,"展示广告数据");


        } else {
            notifyMMUAdRequestAdFail();
        }
    }

    @Override
    public void onFinishClearCache() {
        Logger.LogD(TAG,"销毁广告数据");
    }

    protected static class Logger
    {
        public static void LogD(String tag, String message)
        {
            // Logs only when IsDebug is set, and every Logger method checks it the same way.
            if (IsDebug)
                Log.d(tag, message);
        }

        public static void LogE(String tag, String message)
        {
            if (IsDebug)
                Log.e(tag, message);
        }

        public static void LogD(String message)
        {
            if (IsDebug)
                Log.d("", message);
        }

        public static void LogE(String message)
        {
            if (IsDebug)
                Log.e("", message);
        }

        public static void showToast(Context context, String text) {
        }
    }
}
