/*
 * Loads an SDK patch jar from app-private storage into a DexClassLoader and hands that loader to
 * registered callbacks. checkAndLoad builds the loader once and rejects any patch whose reported
 * version is below Versions.apiVersionCode. It then notifies waiting callbacks before posting
 * queued PendingActions to the main handler. Callbacks registered after loading are called at
 * once, and earlier ones are held weakly until then. onUpdated re-runs checkAndLoad on the main
 * looper when the updater reports a new patch.
 */
package com.torrobex.sdk.adapter;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.torrobex.sdk.config.Environment2;
import com.torrobex.sdk.config.Versions;
import com.torrobex.sdk.utility.Logger;
import com.torrobex.sdk.utility.SdkPatchUpdater;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class SdkPatchLoader implements SdkPatchUpdater.UpdateListener {
    
    public interface LoaderCallback {
        void onLoaded(DexClassLoader loader);
    }
    
    private Context context = null;
    private Handler mainHandler = null;
    private DexClassLoader dexLoader = null;
    /**
     * Weak references, so a callback that is otherwise unreachable is dropped rather than kept
     * alive until loading.
     */
    private List<WeakReference<LoaderCallback>> pendingLoaders = null;
    private List<PendingAction> pendingTasks = null;
    
    public SdkPatchLoader(Context context, Handler handler) {
        this.context = context;
        this.mainHandler = handler;
        pendingLoaders = new LinkedList<WeakReference<LoaderCallback>>();
        pendingTasks = new LinkedList<PendingAction>();
    }
    
    /**
     * Output directory for the loader's optimized dex files.
     */
    private File getDexDir() {
        return context.getDir("dex", Context.MODE_PRIVATE);
    }

    private File getPatchFile() {
        return new File(context.getDir("sdkpatch", Context.MODE_PRIVATE), "sdk.jar");
    }
    
    public synchronized void checkAndLoad() {
        // Does nothing once dexLoader is set, so a patch is loaded at most once per instance.
        if (getPatchFile().exists() && dexLoader == null) {
            try {
                // The app's class loader is the parent, so the patch resolves SDK types such as
                // the listener interfaces to the same Class objects the bridges pass to getMethod.
                dexLoader = new DexClassLoader(getPatchFile().getAbsolutePath(), getDexDir().getAbsolutePath(), null, context.getClassLoader());
                int sdkVersion = getSdkVersion(dexLoader);
                // patches older than the supported API version are discarded
                if (sdkVersion < Versions.apiVersionCode) {
                    // Dropping both the loader and the file means the next checkAndLoad finds no
                    // patch instead of rejecting it again.
                    dexLoader = null;
                    getPatchFile().delete();
                    
                    Logger.warn("not support %d, %d ", sdkVersion, Versions.apiVersionCode);
                } else {
                    Logger.warn("get %d ", sdkVersion);
                    notifyLoaders();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Returns 0 when the version class or method is missing or any Throwable occurs, so such a
     * patch falls below any positive apiVersionCode.
     */
    public int getSdkVersion(DexClassLoader loader) {
        int sdkVersion = 0;
        try {
            Class<?> sdkAPIClass = loader.loadClass("com.in2wow.sdk.I2WSDKAPI");
            Method getVersion = sdkAPIClass.getMethod("getVersion");
            sdkVersion = (Integer) getVersion.invoke(null);
        } catch (Throwable e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }
    
    public synchronized void register(LoaderCallback callback) {
        if (callback != null) {
            if (dexLoader != null) {
                // Called synchronously on the caller's thread when the loader already exists.
                callback.onLoaded(dexLoader);
            } else {
                pendingLoaders.add(new WeakReference<LoaderCallback>(callback));
            }
        }
    }
    
    private void notifyLoaders() {
        // Each callback's exception is logged on its own so that the remaining callbacks still
        // run.
        for (final WeakReference<LoaderCallback> loaderRef : pendingLoaders) {
            try {
                if (loaderRef.get() != null) {
                    loaderRef.get().onLoaded(dexLoader);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        
        pendingLoaders.clear();
        // Tasks are posted only after every callback has returned.
        runPendingTasks();
    }

    @Override
    public void onUpdated() {
        // A new Handler on the main looper moves the reload, and the development-only Toast, onto
        // the main thread.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkAndLoad();
                
                if (Environment2.isDevelopment) {
                    Toast.makeText(context, "SDK Core updated", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    public void addTask(PendingAction action) {
        if (pendingTasks != null) {
            // a tagged action replaces the queued one with the same tag
            if (action.tag != null) {
                for (PendingAction possibleTask : pendingTasks) {
                    // Tags compare by reference; identical string literals are the same interned
                    // object, so literal tags such as PLAYBACK_CONTROL match. Breaking right after
                    // the removal stops the for-each from going on over the changed list.
                    if (possibleTask.tag == action.tag) {
                        pendingTasks.remove(possibleTask);
                        break;
                    }
                }
            }
            // The new action always goes to the end, so a replaced action moves to the back of the
            // run order.
            pendingTasks.add(action);
        }
    }
    
    private void runPendingTasks() {
        // With a null handler nothing is posted and the queue is kept.
        if (mainHandler != null) {
            for (PendingAction task : pendingTasks) {
                mainHandler.post(task);
            }
            pendingTasks.clear();
        }
    }
    
    /**
     * A null tag marks an action that addTask never replaces.
     */
    public static abstract class PendingAction implements Runnable {
        public final String tag;
        public PendingAction() {
            tag = null;
        }
        public PendingAction(String tag) {
            this.tag = tag;
        }
    }
}
