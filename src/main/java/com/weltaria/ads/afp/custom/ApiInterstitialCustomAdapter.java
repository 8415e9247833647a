/*
 * Bridges an interstitial view from the adsapi package into the MMU interstitial adapter base
 * class. startRequestAd parses the app and placement ids from the JSON config returned by
 * getAPPID, builds a DBTIView for adapter slot 5, attaches instertitialListener and requests an
 * ad. The listener then maps view callbacks to the base class notify calls. startShowAd can only
 * show a view that an earlier request created. The request, display and click counters are static,
 * so all instances of the class add to the same totals.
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

public class ApiInterstitialCustomAdapter extends  MMUInterstitialCustomAdapter
{
    private Activity activity;

    public static final  int ID=296;
    private static final  String TAG ="API Instertitial";
    public static boolean IsDebug=false;
    /**
     * Process-wide counters used only for logging: totalCount rises in startRequestAd,
     * successCount in onDisplayed and clickCount in onClicked.
     */
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;

    private Boolean isReady=false;

    private static final int ADAPTERID = 5;

    private DBTIView instertitial;
    /**
     * Attached to each DBTIView that startRequestAd builds. Its callbacks carry each request's
     * load result, display, click and close back to the base class.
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
            Logger.LogD("API Instertitial","显示次数" + successCount);
        }

        @Override
        public void onRecievedSuccess(View view) {
            Logger.LogD(TAG,"onRecievedSuccess");
            notifyMMUAdRequestAdSuccess();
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
        activity = getMMUActivity();
        if (activity == null) {
            notifyMMUAdRequestAdFail();
            return;
        }

        try {
            // getAPPID must be a JSON object with string keys APPID and PLACEMENTID, e.g.
            // {"APPID":"a","PLACEMENTID":"p"}. Bad JSON or a missing key throws, and the catch
            // reports a request failure.
            JSONObject jsonObject = new JSONObject(getAPPID());
            Logger.LogD(TAG,"请求数据" + jsonObject);
            String apId = jsonObject.getString("APPID");
            String coId = jsonObject.getString("PLACEMENTID");

            instertitial = new DBTIView(activity,ADAPTERID,apId,coId);
            instertitial.setmListener(instertitialListener);
            instertitial.request();
            // Counted once request() returns without throwing, whatever the later callback
            // reports.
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
        if (activity == null || activity.isFinishing()) {
            notifyMMUAdRequestAdFail();
            return;
        }

        // The view stays null until a request has built one, so showing before any request reports
        // failure.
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

    /**
     * All output is gated by the static IsDebug flag, which is false by default. The one-argument
     * overloads log with an empty tag.
     */
    protected static class Logger
    {
        public static void LogD(String tag, String message)
        {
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
