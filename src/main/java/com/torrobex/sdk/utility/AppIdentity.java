package com.torrobex.sdk.utility;

import android.content.Context;

/**
 * The app's id towards the update server (its package name); it also keys the patch's decryption.
 */
public class AppIdentity {
    private final String id;

    private AppIdentity(String id) {
        this.id = id;
    }

    public static AppIdentity from(Context context) {
        return new AppIdentity(context.getPackageName());
    }

    public String getId() {
        return id;
    }
}
