/*
 * Adapts the interstitial ad listener to abstract hooks that subclasses implement, wrapping each
 * forwarded event in a try/catch that swallows exceptions. The first click and the first
 * impression each send one report through URLUtils.reportAdV, but only when mLid is non-empty. A
 * load error is turned into onAdVLoaded when a FitSize pop ad is available, and into onNoAdFound
 * otherwise. Dismissal destroys the held InterstitialAd, so setInterstitialAd and setmLid must be
 * called before events arrive.
 */
package com.jalbedor.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torrobex.sdk.AdError;
import com.torrobex.sdk.InterstitialAd;

public abstract class AdVListener implements InterstitialAd.InterstitialAdListener {

    private InterstitialAd interstitialAd;

    /**
     * Set after the first click so the click report is sent at most once per listener instance.
     */
    private boolean isClicked;

    /**
     * Same once-only guard for the impression report.
     */
    private boolean isImped;

    private boolean isOk;
    private Context context;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public String getmLid() {
        return mLid;
    }

    public void setmLid(String mLid) {
        this.mLid = mLid;
    }

    /**
     * Id passed to reportAdV; when null or empty no report is sent, yet subclass hooks still fire.
     */
    private String mLid;

    public AdVListener(Context context) {
        this.context = context;
    }


    public PopADListener mPopAdListener;

    @Override
    public void onAdClicked(com.torrobex.sdk.Ad ad) {
        try {
            getMetaData();

            if (!isClicked) {
                if (!TextUtils.isEmpty(mLid)) {
                    URLUtils.reportAdV(context, "videoclick", "ad044", mLid);
                }

                isClicked = true;
            }
            // Forwarded on every click, not only the first.
            onAdVClicked(0);
        } catch (Exception e) {
        }
    }

    /**
     * Reads CRYSTAL_ID from the app's manifest meta-data. Returns null if the package manager is
     * null or the lookup throws, for example a NullPointerException when the app has no meta-data.
     */
    private String getMetaData() {
        String channelID = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channelID = appInfo.metaData.getString("CRYSTAL_ID");
            }
        } catch (Exception e) {

        }
        return channelID;
    }

    @Override
    public void onAdImpression(com.torrobex.sdk.Ad ad) {
        try {
            getMetaData();

            if (!isImped) {
                if (!TextUtils.isEmpty(mLid)) {
                    URLUtils.reportAdV(context, "videoshow", "ad044", mLid);
                }

                isImped = true;
            }
            onAdVImpression(0);
        } catch (Exception e) {

        }
    }

    @Override
    public void onAdLoaded(com.torrobex.sdk.Ad ad) {

        try {
            onAdVLoaded();
        } catch (Exception e) {

        }

    }

    /**
     * Mute state changes are not forwarded.
     */
    @Override
    public void onAdMute(com.torrobex.sdk.Ad ad) {

    }

    @Override
    public void onAdUnmute(com.torrobex.sdk.Ad ad) {

    }

    @Override
    public void onError(com.torrobex.sdk.Ad ad, AdError error) {
        try {
            // A failed video ad still counts as loaded when a pop ad is available
            boolean isHavePopAd = Util.isHaveAd(context, PopAd.PopAdType.FitSize);

            // Without a pop ad, the failure reaches subclasses as onNoAdFound.
            if (!isHavePopAd) {
                onNoAdFound();
            } else {
                onAdVLoaded();
                // The error text is saved only in this fallback branch, and only when it is
                // non-empty.
                String errorStr = error.getErrorMessage();
                if (!TextUtils.isEmpty(errorStr)) {
                    Util.saveData(context, "error_text", "adError", errorStr);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onInterstitialDismissed(com.torrobex.sdk.Ad ad) {

        try {
            // Releases the ad once the user closes it, before subclasses are told.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }

            onAdVInterstitialDismissed(0);
        } catch (Exception e) {
        }

    }

    @Override
    public void onInterstitialDisplayed(com.torrobex.sdk.Ad ad) {

        try {
            onAdVInterstitialDisplayed(0);
        } catch (Exception e) {
        }


    }

    @Override
    public void onVideoEnd(com.torrobex.sdk.Ad ad) {
        try {
            onAdVideoEnd(0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoProgress(com.torrobex.sdk.Ad ad, int totoalDuration, int currentPosition) {
        try {
            // Argument order stays the same: total duration, then current position, then the what
            // code 0.
            onAdVideoProgress(totoalDuration, currentPosition, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoStart(com.torrobex.sdk.Ad ad) {
        try {
            onAdVideoStart(0);
        } catch (Exception e) {
        }
    }

    /**
     * Called both for a real load and for a load error that an available pop ad covers.
     */
    public abstract void onAdVLoaded();

    /**
     * Called only when loading fails and no FitSize pop ad is available.
     */
    public abstract void onNoAdFound();

    public abstract void onAdVClicked(int what);

    public abstract void onAdVImpression(int what);

    public abstract void onAdVInterstitialDismissed(int what);

    public abstract void onAdVInterstitialDisplayed(int what);

    public abstract void onAdVideoEnd(int what);

    public abstract void onAdVideoProgress(int totalDuration, int currentPosition, int what);

    public abstract void onAdVideoStart(int what);
}
