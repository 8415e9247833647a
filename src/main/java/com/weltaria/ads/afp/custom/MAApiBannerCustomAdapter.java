/*
 * Fits a DBTBView banner from the adsapi package into the MMU banner adapter base class, using
 * adapter slot 4. startRequestAd parses APPID and PLACEMENTID from the JSON config, builds the
 * banner, attaches bannerListener, requests an ad and hands the banner to addAdView. Only load
 * success and load failure are passed on to the base class. Clicks and displays just raise static
 * counters shared by all instances, and close events are only logged.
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

public class MAApiBannerCustomAdapter extends MMUBannerCustomAdapter
{
    private  Activity activity;
    public static final int ID=295;

    private static final String TAG ="API Banner";
    public static boolean IsDebug=false;
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;
    private static final int ADAPTERID = 4;

    private static FrameLayout bannerLayout = null;

    private  DBTBView banner;

    DBTListener bannerListener = new DBTListener() {
        @Override
        public void onClicked(View view) {
            UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
            // The click is counted for logging only; the base class is not told of it.
            clickCount++;
            Logger.LogD(TAG,"点击广告"+clickCount);
        }

        @Override
        public void onDisplayed(View view) {
            UserApp.LogD(TAG, "mobgi banner onDisplayed");

            successCount++;
            Logger.LogD(TAG,"显示Banner"+successCount);



        }

        @Override
        public void onRecievedSuccess(View view) {
            UserApp.LogD(TAG, "mobgi banner onRecievedSuccess");
            notifyMMUAdRequestAdSuccess();


        }

        @Override
        public void onRecieveFailed(View view, String errorInfo) {
            UserApp.LogD(TAG, "mobgi banner onRecieveFailed");
            notifyMMUAdRequestAdFail();



        }

        @Override
        public void onClosedAd(View view) {
            UserApp.LogD(TAG, "mobgi banner onClosedAd");
        }

        @Override
        public void onSpreadPrepareClosed() {
            UserApp.LogD(TAG, "mobgi banner onClosedAdDetails");
        }
    };

    @Override
    public void startRequestAd() {

        // Kept in the field because the banner and its layout are built from it. A null activity
        // fails the request before any view is made.
        activity = getMMUActivity();
        if (getMMUActivity() == null) {
            notifyMMUAdRequestAdFail();
            return;
        }

        try {
            Logger.LogD("API Banner",	"add "+this.getClass().getName());
            // Needs string keys APPID and PLACEMENTID in the config JSON. A parse error or a
            // missing key jumps to the catch, which logs it and reports failure.
            JSONObject jsonObject = new JSONObject(getAPPID());
            Logger.LogD(TAG,"请求数据" + jsonObject);
            String apId = jsonObject.getString("APPID");
            String coId = jsonObject.getString("PLACEMENTID");
            banner = new DBTBView(activity,ADAPTERID,apId,coId);
            // An empty RelativeLayout, full width and content height and centered in its parent,
            // which is placed inside the banner view.
            RelativeLayout bannerLayout =new RelativeLayout(activity);
            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp2.addRule(RelativeLayout.CENTER_IN_PARENT);
            bannerLayout.setLayoutParams(rp2);

            // The listener is set before request() so that callbacks raised by the request reach
            // it.
            banner.setmListener(bannerListener);
            banner.request();

            banner.addView(bannerLayout);
            // The base class receives the banner itself for display, not the inner layout.
            addAdView(banner);
            // Reached only when every step above succeeded, so a failed setup is not counted.
            totalCount++;
            Logger.LogD(TAG,"请求总次数" + totalCount);

        } catch (Exception e) {

            Logger.LogD(TAG,"error = " +e);
            notifyMMUAdRequestAdFail();
        }

    }


    @Override
    public void onFinishClearCache() {
        Logger.LogD(TAG,"移除布局");
    }

    protected static class Logger
    {
        /**
         * Writes to logcat only when the static IsDebug flag is true.
         */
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
