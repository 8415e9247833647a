/*
 * Exposes a native ad implementation loaded from a patch and reaches its methods by reflection.
 * Construction stores the context and placement and attaches to the manager. loadImplementation
 * then creates the implementation, looks up every handle, and also fills a static image-download
 * handle that all instances share. Setters and view registration queue a PendingAction that
 * repeats the call while their handle is null. The getters and getVideoCoverPath are never queued.
 * getImpl exposes the raw implementation object, which is the kind
 * NativeMediaViewBridge.setNativeAd takes.
 */
package com.torrobex.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.__AdListener;
import com.torrobex.sdk.cache.SdkManager;
import com.torrobex.sdk.utility.Logger;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.List;

public class NativeAdBridge extends AdAdapter {

    /**
     * Static, so one lookup serves every instance; it stays null until some instance loads the
     * implementation, and until then downloadAndDisplayImage does nothing.
     */
    private static Method downloadImageMethod = null;

    public static void downloadAndDisplayImage(NativeAd.Image image, ImageView imageView) {
        if (downloadImageMethod != null) {
            try {
                // The null receiver requires downloadAndDisplayImage to be static on the
                // implementation class; any exception is logged and the image view is left as it
                // is.
                downloadImageMethod.invoke(null, new Object[]{image, imageView});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    /**
     * Copies of the constructor arguments, kept only until loadImplementation passes them to the
     * implementation's constructor.
     */
    private Context implContext = null;
    private String placementId = null;
    
    private Method setAdListenerMethod = null;
    private Method loadAdMethod = null;
    private Method registerViewMethod = null;
    private Method registerViewWithListMethod = null;
    private Method setOnTouchListenerMethod = null;
    private Method unregisterViewMethod = null;
    
    private Method getAdTitleMethod = null;
    private Method getAdIconMethod = null;
    private Method getAdCallToActionMethod = null;
    private Method getAdBodyMethod = null;
    private Method setAutoControlVolumeMethod = null;
    private Method getVideoCoverPathMethod = null;
    
    public NativeAdBridge(SdkManager manager, Context context, String psid) {
        this.implContext = context;
        this.placementId = psid;
        attachToManager(manager);
    }

    @Override
    protected boolean loadImplementation(DexClassLoader loader) {
        try {
            Class<?> implClass = loader.loadClass("com.in2wow.sdk.NativeAdImpl");
            
            // Done before the instance is built, so the static handle is set even if a later
            // lookup in this method fails.
            if (downloadImageMethod == null) {
                downloadImageMethod = implClass.getMethod("downloadAndDisplayImage", new Class[]{NativeAd.Image.class, ImageView.class});
            }
            
            adImpl = implClass.getConstructor(new Class[]{Context.class, String.class})
                    .newInstance(new Object[]{implContext, placementId});
            // Cleared after use so the bridge stops holding the Context.
            implContext = null;
            placementId = null;
            
            setAdListenerMethod = implClass.getMethod("setAdListener", new Class[]{__AdListener.class});
            loadAdMethod = implClass.getMethod("loadAd", new Class[]{long.class});
            registerViewMethod = implClass.getMethod("registerViewForInteraction", new Class[]{View.class});
            registerViewWithListMethod = implClass.getMethod("registerViewForInteraction", new Class[]{View.class, List.class});
            setOnTouchListenerMethod = implClass.getMethod("setOnTouchListener", new Class[]{View.OnTouchListener.class});
            unregisterViewMethod = implClass.getMethod("unregisterView", new Class[]{});
            
            getAdTitleMethod = implClass.getMethod("getAdTitle", new Class[]{});
            getAdIconMethod = implClass.getMethod("getAdIcon", new Class[]{});
            getAdCallToActionMethod = implClass.getMethod("getAdCallToAction", new Class[]{});
            getAdBodyMethod = implClass.getMethod("getAdBody", new Class[]{});
            // Looked up through findMethodWithArgs with failedMethods instead of getMethod;
            // setAutoControlVolume consults failedMethods under the same method name.
            setAutoControlVolumeMethod = findMethodWithArgs(failedMethods, implClass, "setIsAutoControllVolume", boolean.class);
            getVideoCoverPathMethod = implClass.getMethod("getVideoCoverPath", new Class[]{Context.class});
            loadAdMethods(implClass);
            setPaused(true);
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        
        return false;
    }
    
    /**
     * Returns the raw implementation object, which is null before loading; NativeMediaViewBridge
     * looks up setNativeAd with NativeAdImpl as its parameter type, so this object is the kind
     * that call accepts.
     */
    public Object getImpl() {
        return adImpl;
    }
    
    /**
     * Returns null while the handle is missing or when the call throws; the call is not queued.
     */
    public String getVideoCoverPath(Context context) {
        if (getVideoCoverPathMethod != null) {
            try {
                return (String) getVideoCoverPathMethod.invoke(adImpl, new Object[]{context});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return null;
    }
    
    public synchronized void setAutoControlVolume(final boolean autoControlVolume){
        // skipped when the loaded implementation lacks this method
        if(!failedMethods.contains("setIsAutoControllVolume")) {
            if (setAutoControlVolumeMethod == null) {
                // Tagged, so through SdkPatchLoader.addTask a newer queued call replaces the older
                // one, and only the last value set before loading is applied.
                addPendingAction(new SdkPatchLoader.PendingAction("SET_AUTO_CONROLL_VOLUME") {
                    @Override
                    public void run() {
                        setAutoControlVolume(autoControlVolume);
                    }
                });
            } else {
                invokeMethodWithArgs(setAutoControlVolumeMethod, new Object[]{autoControlVolume});
            }
        }
    }
    
    public synchronized void setAdListener(final __AdListener listener) {
        if (setAdListenerMethod == null) {
            // The queued action re-enters setAdListener, which by then finds the handle set and
            // invokes it directly.
            addPendingAction(new SdkPatchLoader.PendingAction("SET_AD_LISTENER") {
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
            // Untagged, so every early loadAd call is queued separately instead of replacing the
            // previous one.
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
    
    public synchronized void registerViewForInteraction(final View clickableView) {
        if (registerViewMethod == null) {
            addPendingAction(new SdkPatchLoader.PendingAction("REGISTER_VIEW_FOR_INTERACTION") {
                @Override
                public void run() {
                    registerViewForInteraction(clickableView);
                }
            });
        } else {
            invokeMethodWithArgs(registerViewMethod, new Object[]{clickableView});
        }
    }

    public synchronized void registerViewForInteractionWithList(final View containerView, final List<View> clickableViews) {
        if (registerViewWithListMethod == null) {
            // Its tag differs from the single-view variant's, so one queued call of each kind can
            // wait at the same time.
            addPendingAction(new SdkPatchLoader.PendingAction("REGISTER_VIEW_FOR_INTERACTION2") {
                @Override
                public void run() {
                    registerViewForInteractionWithList(containerView, clickableViews);
                }
            });
        } else {
            invokeMethodWithArgs(registerViewWithListMethod, new Object[]{containerView, clickableViews});
        }
    }
    
    public synchronized void setOnTouchListener(final View.OnTouchListener listener) {
        if (setOnTouchListenerMethod == null) {
            // Tagged, so only the most recent listener set before loading is queued.
            addPendingAction(new SdkPatchLoader.PendingAction("SET_ON_TOUCH_LISTENER") {
                @Override
                public void run() {
                    setOnTouchListener(listener);
                }
            });
        } else {
            invokeMethodWithArgs(setOnTouchListenerMethod, new Object[]{listener});
        }
    }
    
    public synchronized void unregisterView() {
        if (unregisterViewMethod == null) {
            // Queued tasks are posted in list order, so an unregister issued before loading runs
            // after any registrations that were queued earlier and not replaced since.
            addPendingAction(new SdkPatchLoader.PendingAction("UNREGISTER_VIEW") {
                @Override
                public void run() {
                    unregisterView();
                }
            });
        } else {
            invokeMethod(unregisterViewMethod);
        }
    }
    
    /**
     * The getters are not queued; before loading they hand a null handle to invokeMethodForResult
     * and cast whatever it returns.
     */
    public synchronized String getAdTitle() {
        return (String) invokeMethodForResult(getAdTitleMethod);
    }

    public synchronized NativeAd.Image getAdIcon() {
        return (NativeAd.Image) invokeMethodForResult(getAdIconMethod);
    }

    public synchronized String getAdCallToAction() {
        return (String) invokeMethodForResult(getAdCallToActionMethod);
    }

    public synchronized String getAdBody() {
        return (String) invokeMethodForResult(getAdBodyMethod);
    }
}
