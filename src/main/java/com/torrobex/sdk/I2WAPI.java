package com.torrobex.sdk;

import android.content.Context;

import com.torrobex.sdk.cache.SdkManager;
import com.torrobex.sdk.utility.Logger;

/**
 * The SDK's entry: init starts the patch updater and loads the patch in place; the activity calls
 * let the SDK look again for a patch and an update while the app is in front, and stop retrying
 * while it is not.
 */
public class I2WAPI {

    public static void init(Context context) {
        init(context, false);
    }

    /** With test set, the updater asks for the patch of the test channel. */
    public static void init(Context context, boolean test) {
        Logger.setTag("I2WAPI");
        SdkManager.init(context, test);
    }

    public static void onActivityResume(Context context) {
        SdkManager manager = SdkManager.getInstance();
        if (manager != null) {
            manager.onResume();
        }
    }

    public static void onActivityPause(Context context) {
        SdkManager manager = SdkManager.getInstance();
        if (manager != null) {
            manager.onPause();
        }
    }
}
