/*
 * Bridges interstitial ad calls to an implementation class that is loaded from a patch through a
 * DexClassLoader, calling it only by reflection. The constructor stores the context and placement
 * and hands the manager to attachToManager. loadImplementation then builds the implementation from
 * those values and looks up one handle per method. Until a handle is set, setAdListener, loadAd
 * and setAutoCloseWhenEngaged wrap themselves in a PendingAction that repeats the same call later,
 * when the handle is non-null and the call goes through. show, showWithSize and close are never
 * queued.
 */
package com.torrobex.sdk.adapter;

import android.content.Context;

import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.cache.SdkManager;
import com.torrobex.sdk.utility.Logger;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

public class InterstitialAdBridge extends AdAdapter {

    /**
     * Each handle stays null until loadImplementation finds it, and the setters test for null to
     * choose between queuing and invoking.
     */
    private Method setAdListenerMethod = null;
    private Method loadAdMethod = null;
    private Method showMethod = null;
    private Method showWithSizeMethod = null;
    private Method destroyMethod = null;
    private Method setAutoCloseMethod = null;
    private Method closeMethod = null;
    
    public InterstitialAdBridge(SdkManager manager, Context context, String psid) {
        // Stored before attachToManager so the values are in place whenever loadImplementation
        // reads them.
        this.context = context;
        this.placement = psid;
        attachToManager(manager);
    }

    @Override
    protected boolean loadImplementation(DexClassLoader loader) {
        try {
            Class<?> implClass = loader.loadClass("com.in2wow.sdk.InterstitialAdImpl");
            adImpl = implClass.getConstructor(new Class[]{Context.class, String.class}).newInstance(new Object[]{context, placement});
            // Both are dropped once they have been passed to the constructor, so the bridge stops
            // holding the Context.
            context = null;
            placement = null;
            
            // If any lookup throws, the catch returns false, but adImpl and every handle found
            // before the failing one stay set.
            setAdListenerMethod = implClass.getMethod("setAdListener", new Class[]{InterstitialAd.__InterstitialAdListener.class});
            loadAdMethod = implClass.getMethod("loadAd", new Class[]{long.class});
            showMethod = implClass.getMethod("show", new Class[]{});
            showWithSizeMethod = implClass.getMethod("show", new Class[]{int.class, int.class});
            destroyMethod = implClass.getMethod("destroy", new Class[]{});
            closeMethod = implClass.getMethod("close", new Class[]{Context.class});
            setAutoCloseMethod = implClass.getMethod("setAutoCloseWhenEngaged", new Class[]{boolean.class});
            loadAdMethods(implClass);
            setPaused(true);
            
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        
        return false;
    }
    
    public synchronized void setAdListener(final InterstitialAd.__InterstitialAdListener listener) {
        if (setAdListenerMethod == null) {
            // implementation not loaded yet: retry once the patch is available
            addPendingAction(new SdkPatchLoader.PendingAction("SET_INTERSTITIAL_AD_LISTENER") {
                @Override
                public void run() {
                    setAdListener(listener);
                }
            });
        } else {
            invokeMethodWithArgs(setAdListenerMethod, new Object[]{listener});
        }
    }
    
    public synchronized void loadAd(final long requestTag) {
        if (loadAdMethod == null) {
            // Untagged, so SdkPatchLoader.addTask never replaces it and each early loadAd call is
            // kept with its own requestTag.
            addPendingAction(new SdkPatchLoader.PendingAction() {
                @Override
                public void run() {
                    loadAd(requestTag);
                }
            });
        } else {
            invokeMethodWithArgs(loadAdMethod, new Object[]{requestTag});
        }
    }
    
    public synchronized void setAutoCloseWhenEngaged(final boolean autoClose) {
        if (setAutoCloseMethod == null) {
            // Also untagged, so every value set before loading is queued and applied in turn.
            addPendingAction(new SdkPatchLoader.PendingAction() {
                @Override
                public void run() {
                    setAutoCloseWhenEngaged(autoClose);
                }
            });
        } else {
            invokeMethodWithArgs(setAutoCloseMethod, new Object[]{autoClose});
        }
    }
    
    /**
     * There is no null check or queuing here, and showMethod is passed to invokeMethod as it is.
     */
    public synchronized void show() {
        invokeMethod(showMethod);
    }
    
    public synchronized void showWithSize(int screenWidth, int screenHeight) {
        invokeMethodWithArgs(showWithSizeMethod, new Object[]{screenWidth, screenHeight});
    }

    @Override
    public synchronized void clearAdMethods() {
        // The implementation's destroy runs before the base cleanup, and a failure in
        // super.clearAdMethods is logged rather than thrown.
        invokeMethod(destroyMethod);
        
        try {
            super.clearAdMethods();
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    public synchronized void close() {
        // Passes whatever the context field holds at this point and then clears it.
        invokeMethodWithArgs(closeMethod, new Object[]{context});
        context = null;
    }
}
