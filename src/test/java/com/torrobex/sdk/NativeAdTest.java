package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torrobex.sdk.adapter.SdkPatchLoader;
import com.torrobex.sdk.cache.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder log = new StringBuilder();

    private String events() {
        shadowOf(Looper.getMainLooper()).idle();
        String out = log.toString().trim();
        log.setLength(0);
        return out;
    }

    @Test
    public void nativeAdAndMediaViewReachTheLoadedImplementation() throws Exception {
        I2WAPI.init(app);
        NativeAd ad = new NativeAd(app, "NATIVE_FEED");
        NativeAd.MediaView media = new NativeAd.MediaView(app);
        Button button = new Button(app);
        View.OnTouchListener touch = (v, e) -> true;
        // Logs each method name with "on" or "onAd" stripped.
        ad.setAdListener((__AdListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{__AdListener.class},
                (proxy, method, args) -> log.append(method.getName().replaceFirst("^on(Ad)?", "")).append(' ')));
        ad.loadAd();
        ad.setAutoControlVolume(true);
        ad.registerViewForInteraction(button);
        ad.setOnTouchListener(touch);
        media.setAutoplay(true);
        media.setTouchEffect(1);
        media.setNativeAd(ad);
        // Before the patch, getters answer null and the calls are queued.
        assertNull(ad.getAdTitle());
        assertEquals("", events());

        Patches.place(app);
        I2WAPI.onActivityResume(app);
        // On resume the queued calls replay and give Loaded, then Impression.
        assertEquals("Loaded Impression", events());
        ad.setAutoControlVolume(false);
        // The queue must be empty after the replay, so a call made after the load goes straight
        // through.
        java.lang.reflect.Field queued = SdkPatchLoader.class.getDeclaredField("pendingTasks");
        queued.setAccessible(true);
        assertTrue(((java.util.List<?>) queued.get(SdkManager.getInstance().getPatchLoader())).isEmpty());
        assertEquals("Ad of NATIVE_FEED", ad.getAdTitle());
        assertEquals("Open", ad.getAdCallToAction());
        assertEquals("The stand-in native ad of placement NATIVE_FEED", ad.getAdBody());
        assertTrue(ad.getVideoCoverPath(app).endsWith("NATIVE_FEED-cover.jpg"));
        ImageView icon = new ImageView(app);
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), icon);
        assertEquals("http://ads.example/in2wow/NATIVE_FEED/icon.png", icon.getContentDescription());
        // The touch listener set before the patch reaches the registered button.
        assertTrue(shadowOf(button).getOnTouchListener() == touch);
        button.performClick();
        assertEquals("Clicked", events());

        // Registering the media view gives Impression; after unregisterView, clicks on either view
        // report nothing.
        ad.registerViewForInteraction(media, Arrays.<View>asList(media));
        ad.unregisterView();
        button.performClick();
        media.performClick();
        assertEquals("Impression", events());

        media.setFullScreenMode(NativeAd.FullScreenMode.AUTO);
        media.play();
        assertEquals("VideoStart", events());
        assertTrue(media.isFullScreen());
        media.mute();
        assertTrue(media.isMute());
        media.unmute();
        // Hiding the window ends playback with VideoEnd.
        media.dispatchWindowVisibilityChanged(View.GONE);
        assertEquals("Mute Unmute VideoEnd", events());
        media.dispatchWindowVisibilityChanged(View.VISIBLE);
        media.stop();
        media.play();
        media.setTouchListener(touch);
        assertEquals("VideoStart VideoEnd VideoStart", events());
        // The touch listener of the media view lands on its first child.
        assertTrue(shadowOf(media.getChildAt(0)).getOnTouchListener() == touch);
        // Destroy ends the playing video, removes the children and leaves full screen.
        media.destroy();
        assertEquals("VideoEnd", events());
        assertEquals(0, media.getChildCount());
        assertFalse(media.isFullScreen());
    }
}
