/*
 * Drives the media view of a native ad through reflection on a nested class of the patch's
 * NativeAdImpl. The constructor keeps the container layout and attaches to the manager.
 * loadImplementation builds the media view around that container and looks up its handles. Unlike
 * the ad bridges, this class invokes each handle directly on mediaView and logs and swallows any
 * exception. Commands issued while a handle is still null are queued as PendingActions that repeat
 * the call, while the two queries return a fixed default instead. setNativeAd expects the object
 * returned by NativeAdBridge.getImpl.
 */
package com.torrobex.sdk.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.cache.SdkManager;
import com.torrobex.sdk.utility.Logger;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

public class NativeMediaViewBridge extends BaseAdapter2 {
    
    /**
     * Held only until the media view is constructed around it.
     */
    private RelativeLayout container = null;
    /**
     * The reflected media view instance on which every handle below is invoked; null until
     * loadImplementation succeeds.
     */
    private Object mediaView = null;
    private Method setNativeAdMethod = null;
    private Method playMethod = null;
    private Method stopMethod = null;
    private Method muteMethod = null;
    private Method unmuteMethod = null;
    private Method isMuteMethod = null;
    private Method setAutoplayMethod = null;
    private Method setFullScreenModeMethod = null;
    private Method isFullScreenMethod = null;
    private Method setTouchListenerMethod = null;
    private Method onWindowVisibilityChangedMethod = null;
    private Method destroyMethod = null;
    private Method setTouchEffectMethod = null;
    
    public NativeMediaViewBridge(SdkManager manager, RelativeLayout container) {
        this.container = container;
        attachToManager(manager);
    }

    @Override
    protected boolean loadImplementation(DexClassLoader loader) {
        try {
            Class<?> implClass = loader.loadClass("com.in2wow.sdk.NativeAdImpl");
            // The $ form is the binary name of the nested MediaView class, which is the form
            // loadClass needs.
            Class<?> mediaViewClass = loader.loadClass("com.in2wow.sdk.NativeAdImpl$MediaView");
            mediaView = mediaViewClass.getConstructor(new Class[]{RelativeLayout.class}).newInstance(new Object[]{container});
            // Dropped once it has been passed to the media view's constructor.
            container = null;
            
            // The parameter type is the patch's own NativeAdImpl class, so only an implementation
            // object from the same loader matches.
            setNativeAdMethod = mediaViewClass.getMethod("setNativeAd", new Class[]{implClass});
            playMethod = mediaViewClass.getMethod("play", new Class[]{});
            stopMethod = mediaViewClass.getMethod("stop", new Class[]{});
            muteMethod = mediaViewClass.getMethod("mute", new Class[]{});
            unmuteMethod = mediaViewClass.getMethod("unmute", new Class[]{});
            isMuteMethod = mediaViewClass.getMethod("isMute", new Class[]{});
            setAutoplayMethod = mediaViewClass.getMethod("setAutoplay", new Class[]{boolean.class});
            setFullScreenModeMethod = mediaViewClass.getMethod("setFullScreenMode", new Class[]{NativeAd.FullScreenMode.class});
            isFullScreenMethod = mediaViewClass.getMethod("isFullScreen", new Class[]{});
            setTouchListenerMethod = mediaViewClass.getMethod("setTouchListener", new Class[]{View.OnTouchListener.class});
            onWindowVisibilityChangedMethod = mediaViewClass.getMethod("onWindowVisibilityChanged", new Class[]{int.class});
            destroyMethod = mediaViewClass.getMethod("destroy", new Class[]{});
            // Uses the varargs form of getMethod, which has the same effect as passing an array.
            setTouchEffectMethod = mediaViewClass.getMethod("setTouchEffect", int.class);
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }
    
    public void setTouchEffect(final int effect) {
        if(setTouchEffectMethod == null) {
            // Queued under its own tag; once the handle exists, the effect value is boxed and
            // passed to the media view.
            addPendingAction(new SdkPatchLoader.PendingAction("setTouchEffectMediaView") {
                @Override
                public void run() {
                    setTouchEffect(effect);
                }
            });
        } else {
            try {
                setTouchEffectMethod.invoke(mediaView, new Object[]{effect});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    public synchronized void setNativeAd(final Object nativeAd) {
        if (setNativeAdMethod == null) {
            addPendingAction(new SdkPatchLoader.PendingAction("SET_NATIVE_AD") {
                @Override
                public void run() {
                    setNativeAd(nativeAd);
                }
            });
        } else {
            try {
                // A nativeAd that is not an instance of the patch's NativeAdImpl makes invoke
                // throw, and that exception is logged and ignored.
                setNativeAdMethod.invoke(mediaView, new Object[]{nativeAd});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    public synchronized void play() {
        if (playMethod == null) {
            // play and stop share the PLAYBACK_CONTROL tag, so under SdkPatchLoader.addTask the
            // later one replaces the other: calling play and then stop before loading leaves only
            // stop to run.
            addPendingAction(new SdkPatchLoader.PendingAction("PLAYBACK_CONTROL") {
                @Override
                public void run() {
                    play();
                }
            });
        } else {
            try {
                playMethod.invoke(mediaView, new Object[]{});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    public synchronized void stop() {
        if (stopMethod == null) {
            addPendingAction(new SdkPatchLoader.PendingAction("PLAYBACK_CONTROL") {
                @Override
                public void run() {
                    stop();
                }
            });
        } else {
            try {
                stopMethod.invoke(mediaView, new Object[]{});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    public synchronized void mute() {
        if (muteMethod == null) {
            // mute and unmute share VOLUME_CONTROL in the same way, so only the last volume
            // command issued before loading is applied.
            addPendingAction(new SdkPatchLoader.PendingAction("VOLUME_CONTROL") {
                @Override
                public void run() {
                    mute();
                }
            });
        } else {
            try {
                muteMethod.invoke(mediaView, new Object[]{});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    public synchronized void unmute() {
        if (unmuteMethod == null) {
            addPendingAction(new SdkPatchLoader.PendingAction("VOLUME_CONTROL") {
                @Override
                public void run() {
                    unmute();
                }
            });
        } else {
            try {
                unmuteMethod.invoke(mediaView, new Object[]{});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    /**
     * Reports muted when the handle is missing or the call fails; a null result throws on unboxing
     * inside the try and also yields true.
     */
    public synchronized boolean isMute() {
        try {
            if (isMuteMethod != null) {
                return (Boolean) isMuteMethod.invoke(mediaView, new Object[]{});
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        
        return true;
    }
    
    public synchronized void destroy() {
        if (destroyMethod == null) {
            // Untagged, so a destroy issued before loading replaces no other action and runs in
            // list order after the tasks queued before it.
            addPendingAction(new SdkPatchLoader.PendingAction() {
                @Override
                public void run() {
                    destroy();
                }
            });
        } else {
            try {
                destroyMethod.invoke(mediaView, new Object[]{});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    public synchronized void setTouchListener(final View.OnTouchListener listener) {
        if (setTouchListenerMethod == null) {
            addPendingAction(new SdkPatchLoader.PendingAction("SET_TOUCH_LISTENER") {
                @Override
                public void run() {
                    setTouchListener(listener);
                }
            });
        } else {
            try {
                setTouchListenerMethod.invoke(mediaView, new Object[]{listener});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    public synchronized void setAutoplay(final boolean autoplay) {
        if (setAutoplayMethod == null) {
            // Tagged, so only the last autoplay value set before loading is applied.
            addPendingAction(new SdkPatchLoader.PendingAction("SET_AUTOPLAY") {
                @Override
                public void run() {
                    setAutoplay(autoplay);
                }
            });
        } else {
            try {
                setAutoplayMethod.invoke(mediaView, new Object[]{autoplay});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    public synchronized void setFullScreenMode(final NativeAd.FullScreenMode mode) {
        if (setFullScreenModeMethod == null) {
            // Likewise, only the last mode set before loading is applied.
            addPendingAction(new SdkPatchLoader.PendingAction("SET_FULLSCREEN_MODE") {
                @Override
                public void run() {
                    setFullScreenMode(mode);
                }
            });
        } else {
            try {
                setFullScreenModeMethod.invoke(mediaView, new Object[]{mode});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Reports false when the handle is missing, when the call fails, or when the result is null.
     */
    public synchronized boolean isFullScreen() {
        try {
            if (isFullScreenMethod != null) {
                return (Boolean) isFullScreenMethod.invoke(mediaView, new Object[]{});
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        
        return false;
    }
    
    public synchronized void onWindowVisibilityChanged(final int visibility) {
        if (onWindowVisibilityChangedMethod == null) {
            // Tagged, so if visibility changes several times before loading, only the latest value
            // is delivered.
            addPendingAction(new SdkPatchLoader.PendingAction("ON_WINDOW_VISIBILITY_CHANGED") {
                @Override
                public void run() {
                    onWindowVisibilityChanged(visibility);
                }
            });
        } else {
            try {
                onWindowVisibilityChangedMethod.invoke(mediaView, new Object[]{visibility});
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
