package com.torrobex.sdk.adapter;

import com.torrobex.sdk.cache.SdkManager;

import dalvik.system.DexClassLoader;

/**
 * A bridge to a class of the SDK patch: it waits on the manager's patch loader, loads its
 * implementation once the patch is loaded, and queues the calls made before that.
 */
public abstract class BaseAdapter2 implements SdkPatchLoader.LoaderCallback {

    protected SdkManager manager = null;

    protected void attachToManager(SdkManager manager) {
        this.manager = manager;
        manager.getPatchLoader().register(this);
    }

    protected void addPendingAction(SdkPatchLoader.PendingAction action) {
        manager.getPatchLoader().addTask(action);
    }

    @Override
    public void onLoaded(DexClassLoader loader) {
        loadImplementation(loader);
    }

    /** Looks up the implementation class and its methods; false when the patch lacks them. */
    protected abstract boolean loadImplementation(DexClassLoader loader);
}
