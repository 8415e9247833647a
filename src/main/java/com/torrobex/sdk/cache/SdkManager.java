package com.torrobex.sdk.cache;

import android.content.Context;
import android.os.Handler;

import com.torrobex.sdk.adapter.SdkPatchLoader;
import com.torrobex.sdk.utility.SdkPatchUpdater;

/**
 * Owns the SDK patch loader, the updater that fetches new patches and the store of update
 * metadata, one set per application.
 */
public class SdkManager {

    private static SdkManager instance = null;

    private final Context context;
    private final MetadataStore metadataStore;
    private final SdkPatchLoader patchLoader;
    private final SdkPatchUpdater patchUpdater;

    private SdkManager(Context context) {
        this.context = context;
        Handler handler = new Handler(context.getMainLooper());
        metadataStore = new MetadataStore(context);
        patchLoader = new SdkPatchLoader(context, handler);
        patchUpdater = new SdkPatchUpdater(context, metadataStore, handler);
        patchUpdater.setListener(patchLoader);
    }

    /** Creates the manager of the application and sets the loader and updater going. */
    public static synchronized SdkManager init(Context context, boolean test) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SdkManager(app);
            instance.metadataStore.setFlag(test);
            instance.patchLoader.checkAndLoad();
            instance.patchUpdater.startMonitoring();
        } else {
            instance.metadataStore.setFlag(test);
        }
        return instance;
    }

    public static synchronized SdkManager getInstance() {
        return instance;
    }

    public SdkPatchLoader getPatchLoader() {
        return patchLoader;
    }

    public SdkPatchUpdater getPatchUpdater() {
        return patchUpdater;
    }

    public void onResume() {
        patchLoader.checkAndLoad();
        patchUpdater.checkUpdate();
    }

    public void onPause() {
        patchUpdater.cancelRetry();
    }
}
