package com.torrobex.sdk;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.adapter.NativeAdBridge;
import com.torrobex.sdk.adapter.NativeMediaViewBridge;
import com.torrobex.sdk.adapter.SdkPatchLoader;
import com.torrobex.sdk.cache.SdkManager;

import java.util.List;

/**
 * An ad of one placement that the app lays out itself; its video plays in a MediaView. Calls made
 * before the SDK patch is loaded are queued by the bridges; I2WAPI.init must have run first.
 */
public class NativeAd implements Ad {

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** NONE keeps the video in its view; AUTO plays it full screen. */
    public enum FullScreenMode {
        NONE, AUTO
    }

    /** The view that plays the video of a loaded native ad. */
    public static class MediaView extends RelativeLayout {
        private final NativeMediaViewBridge bridge;

        public MediaView(Context context) {
            super(context);
            bridge = new NativeMediaViewBridge(SdkManager.getInstance(), this);
        }

        /** Binds the ad; before the patch is loaded, once the loader runs the queued calls. */
        public void setNativeAd(final NativeAd ad) {
            if (ad.bridge.getImpl() != null) {
                bridge.setNativeAd(ad.bridge.getImpl());
                return;
            }
            SdkManager.getInstance().getPatchLoader().addTask(new SdkPatchLoader.PendingAction() {
                @Override
                public void run() {
                    bridge.setNativeAd(ad.bridge.getImpl());
                }
            });
        }

        public void play() {
            bridge.play();
        }

        public void stop() {
            bridge.stop();
        }

        public void mute() {
            bridge.mute();
        }

        public void unmute() {
            bridge.unmute();
        }

        public boolean isMute() {
            return bridge.isMute();
        }

        public void setAutoplay(boolean autoplay) {
            bridge.setAutoplay(autoplay);
        }

        public void setFullScreenMode(FullScreenMode mode) {
            bridge.setFullScreenMode(mode);
        }

        public boolean isFullScreen() {
            return bridge.isFullScreen();
        }

        public void setTouchListener(View.OnTouchListener listener) {
            bridge.setTouchListener(listener);
        }

        public void setTouchEffect(int effect) {
            bridge.setTouchEffect(effect);
        }

        public void destroy() {
            bridge.destroy();
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            bridge.onWindowVisibilityChanged(visibility);
        }
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        NativeAdBridge.downloadAndDisplayImage(image, imageView);
    }

    private final NativeAdBridge bridge;

    public NativeAd(Context context, String placement) {
        bridge = new NativeAdBridge(SdkManager.getInstance(), context, placement);
    }

    public void setAdListener(__AdListener listener) {
        bridge.setAdListener(listener);
    }

    /** Requests an ad; the request is tagged with the time it was made. */
    @Override
    public void loadAd() {
        bridge.loadAd(System.currentTimeMillis());
    }

    public void registerViewForInteraction(View clickableView) {
        bridge.registerViewForInteraction(clickableView);
    }

    public void registerViewForInteraction(View containerView, List<View> clickableViews) {
        bridge.registerViewForInteractionWithList(containerView, clickableViews);
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        bridge.setOnTouchListener(listener);
    }

    public void unregisterView() {
        bridge.unregisterView();
    }

    public String getAdTitle() {
        return bridge.getAdTitle();
    }

    public Image getAdIcon() {
        return bridge.getAdIcon();
    }

    public String getAdCallToAction() {
        return bridge.getAdCallToAction();
    }

    public String getAdBody() {
        return bridge.getAdBody();
    }

    public String getVideoCoverPath(Context context) {
        return bridge.getVideoCoverPath(context);
    }

    public void setAutoControlVolume(boolean autoControlVolume) {
        bridge.setAutoControlVolume(autoControlVolume);
    }

    @Override
    public void destroy() {
        bridge.clearAdMethods();
    }
}
