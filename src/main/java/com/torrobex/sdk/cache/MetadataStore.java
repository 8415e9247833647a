package com.torrobex.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * What the patch updater remembers between runs, kept in shared preferences: when it last synced,
 * the updated time of the patch it holds, and whether it asks for the test channel.
 */
public class MetadataStore {

    private static final String PREFS = "i2w_sdk_metadata";
    private static final String KEY_SYNC_TIME = "sync_time";
    private static final String KEY_UPDATED_TIME = "updated_time";
    private static final String KEY_FLAG = "test_channel";

    /** The update server is asked again once this much time has passed since the last sync. */
    private static final long CACHE_TIMEOUT_MS = 60 * 60 * 1000L;

    private final SharedPreferences prefs;

    public MetadataStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public long getCacheTimeout() {
        return CACHE_TIMEOUT_MS;
    }

    public long getSyncTime() {
        return prefs.getLong(KEY_SYNC_TIME, 0);
    }

    public void setSyncTime(long time) {
        prefs.edit().putLong(KEY_SYNC_TIME, time).commit();
    }

    public long getUpdatedTime() {
        return prefs.getLong(KEY_UPDATED_TIME, 0);
    }

    public boolean isFlagSet() {
        return prefs.getBoolean(KEY_FLAG, false);
    }

    public void setFlag(boolean flag) {
        prefs.edit().putBoolean(KEY_FLAG, flag).commit();
    }

    /** Keeps the updated time of the update that was just installed. */
    public void saveConfig(JSONObject config) {
        prefs.edit().putLong(KEY_UPDATED_TIME, config.optLong("updated_time", 0)).commit();
    }
}
