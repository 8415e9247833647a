/*
 * Feeds an AdView banner from the jalbedor SDK into the MMU banner adapter base class.
 * startRequestAd adds a bottom-centered RelativeLayout through addAdView, reads publisherId and
 * locationID from the JSON config, and puts a new AdView with bannerListener inside that layout.
 * The listener uses isAdSuccess as a one-shot flag to report request success on the first
 * bannerShown after each request. It reports failure on noAdFound. The counters are static and
 * shared by all instances.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.telnenor.config.custom.MMUBannerCustomAdapter;
import com.jalbedor.sdk.AdView;
import com.jalbedor.sdk.BannerListener;

import org.json.JSONObject;

public class SMBannerCustomAdapter extends MMUBannerCustomAdapter {


    public static final int ID = 244;

    private static final String TAG = "SM Banner";
    public static boolean IsDebug = false;
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;

    private static RelativeLayout bannerLayout = null;
    private AdView banner = null;

    /**
     * One-shot guard, set back to true by each request and cleared by the first bannerShown, so
     * repeated shows of one banner yield a single success. For example, a request followed by two
     * shown events gives one notify and raises successCount by 1.
     */
    private boolean isAdSuccess = true;

    private BannerListener bannerListener = new BannerListener() {

        @Override
        public void bannerClicked() {
            // Clicks are counted for logging, and the base class gets no click notify.
            clickCount++;
            Logger.LogD(TAG, "点击广告" + clickCount);
            Logger.showToast(getMMUActivity(), "SM Banner点击:" + clickCount);
        }

        @Override
        public void adpageClosed() {
            Logger.LogD(TAG, "banner的广告详情页关闭了");
        }

        @Override
        public void bannerClosed() {
            Logger.LogD(TAG, "banner关闭了");
        }

        @Override
        public void bannerShown(String pos) {
            if (isAdSuccess) {
                notifyMMUAdRequestAdSuccess();
                successCount++;
                Logger.LogD(TAG, "显示Banner" + successCount);
                Logger.showToast(getMMUActivity(), "SM Banner成功:" + successCount);
                isAdSuccess = false;
            }
        }

        @Override
        public void noAdFound() {
            notifyMMUAdRequestAdFail();
            Logger.LogD(TAG, "banner无广告");
        }
    };


    @Override
    public void startRequestAd() {
        Activity activity = getMMUActivity();
        if (getMMUActivity() == null) {
            notifyMMUAdRequestAdFail();
            return;
        }
        try {
            Logger.LogD(TAG, "add " + this.getClass().getName());
            // The static bannerLayout is replaced on each request, so it refers to the container
            // from the newest call.
            bannerLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerLayout.setLayoutParams(rp1);
            // The container goes to addAdView before the config is parsed, so it is added even
            // when the JSON step below throws.
            this.addAdView(bannerLayout);
            JSONObject jsonObject = new JSONObject(this.getAPPID());
            // The config keys are publisherId and locationID, e.g.
            // {"publisherId":"p","locationID":"l"}. A missing key throws into the catch.
            String publisherId = jsonObject.getString("publisherId");
            String locationID = jsonObject.getString("locationID");

            Logger.LogD(TAG, "ID   publisherId = " + publisherId + "   locationID = " + locationID);
            // The listener is passed to the constructor, so it is in place before the AdView is
            // attached to the layout.
            banner = new AdView(locationID, activity, publisherId, true, true, bannerListener);
            // 设置广告位宽高
            banner.setAdspaceWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            // The banner takes the parent's width and a fixed height of 300.
            banner.setAdspaceHeight(300);

            bannerLayout.addView(banner);
            // Set again after the new banner is created, so that banner's first bannerShown
            // reports success.
            isAdSuccess = true;

            totalCount++;
            Logger.LogD(TAG, "请求总次数" + totalCount);
            Logger.showToast(getMMUActivity(), "SM Banner请求总次数:" + totalCount);
        } catch (Exception e) {
            Logger.LogD(TAG, "error = " + e);
            notifyMMUAdRequestAdFail();
        }
    }


    @Override
    public void onFinishClearCache() {
        // Only logs when the banner is attached; the banner is not removed from its parent here.
        if (banner != null && banner.getParent() != null) {
            Logger.LogD(TAG, "remove parent banner");
        }
    }

    protected static class Logger {
        /**
         * Logs only when the static IsDebug flag is set.
         */
        public static void LogD(String tag, String message) {
            if (IsDebug)
                Log.d(tag, message);
        }

        public static void LogE(String tag, String message) {
            if (IsDebug)
                Log.e(tag, message);
        }

        public static void LogD(String message) {
            if (IsDebug)
                Log.d("", message);
        }

        public static void LogE(String message) {
            if (IsDebug)
                Log.e("", message);
        }

        public static void showToast(Context context, String text) {
        }
    }
}
