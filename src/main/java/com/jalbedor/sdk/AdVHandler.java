/*
 * Forwards video ad load results to the AdVListener carried in msg.obj. Message what 0 calls
 * onAdVLoaded, what 1 calls onNoAdFound, and other codes are ignored.
 */
package com.jalbedor.sdk;

import android.os.Handler;
import android.os.Message;

public class AdVHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 0:
                // Any exception, including a ClassCastException from an obj that is not an
                // AdVListener, is swallowed, so a bad message never reaches the looper.
                try {
                    AdVListener adVListenerLoaded = (AdVListener) msg.obj;
                    if (adVListenerLoaded != null) {
                        adVListenerLoaded.onAdVLoaded();
                    }
                } catch (Exception e) {
                }

                break;

            case 1:
                try {
                    AdVListener adVListenerNoAd = (AdVListener) msg.obj;
                    if (adVListenerNoAd != null) {
                        adVListenerNoAd.onNoAdFound();
                    }
                } catch (Exception e) {
                }

                break;
        }
    }
}
