/*
 * Connects a DBTIView interstitial on adapter slot 4 with the MMU interstitial adapter base class.
 * startRequestAd turns the JSON config's APPID and PLACEMENTID into a new view, registers
 * instertitialListener on it and requests an ad. That listener reports load, display, click and
 * close back through the base class notify calls. startShowAd shows whichever view the last
 * request left in instertitial. The counters are static, so every instance adds to them.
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

public class MAApiInterstitialCustomAdapter extends  MMUInterstitialCustomAdapter
{
    private Activity activity;

    public static final  int ID=295;
    private static final  String TAG ="API Instertitial";
    public static boolean IsDebug=false;
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;

    private Boolean isReady=false;
    private static final int ADAPTERID = 4;
  
    private DBTIView instertitial;
    /**
     * Bound to every view this adapter builds. onRecievedSuccess and onRecieveFailed carry the
     * request's outcome, and onDisplayed reports the show.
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
        // A null activity fails the request before the config is read.
        activity = getMMUActivity();
        if (activity == null) {
            notifyMMUAdRequestAdFail();
            return;
        }

        try {
            // Config example: {"APPID":"a","PLACEMENTID":"p"}. Anything other than such an object
            // makes the constructor or getString throw into the catch.
            JSONObject jsonObject = new JSONObject(getAPPID());
            Logger.LogD(TAG,"请求数据" + jsonObject);
            String apId = jsonObject.getString("APPID");
            String coId = jsonObject.getString("PLACEMENTID");

            instertitial = new DBTIView(activity,ADAPTERID,apId,coId);
            instertitial.setmListener(instertitialListener);
            instertitial.request();
            // Incremented only after request() returns normally.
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
      
      // Null means no request has built a view yet, and that is reported as a failure instead of a
      // show.
      if(this.instertitial!=null){
			instertitial.show();
			Logger.LogD(TAG,"展示广告数据");


      } else {
			notifyMMUAdRequestAdFail();
      }
    }

    @Override
    public void onFinishClearCache() {
		// Nothing is released here; the method only logs.
		Logger.LogD(TAG,"销毁广告数据");
    }

    protected static class Logger
    {
        /**
         * Every Logger method returns silently unless IsDebug is true.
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
