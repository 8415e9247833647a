package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder log = new StringBuilder();

    /** A listener that logs each event's name, the ad's being this one, and an error's message. */
    private InterstitialAd.InterstitialAdListener listener(final Ad expected) {
        return (InterstitialAd.InterstitialAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{InterstitialAd.InterstitialAdListener.class}, (proxy, method, args) -> {
                    // "?" marks an event for another ad; "on" or "onAd" is stripped, so onAdLoaded
                    // logs Loaded.
                    log.append(args[0] == expected ? "" : "?").append(method.getName().replaceFirst("^on(Ad)?", ""));
                    log.append(args.length > 1 && args[1] instanceof AdError ? "(" + ((AdError) args[1]).getErrorMessage() + ")" : "").append(' ');
                    return null;
                });
    }

    private String events() {
        // Runs the callbacks posted to the main looper, then clears the log so each check sees
        // only new events.
        shadowOf(Looper.getMainLooper()).idle();
        String out = log.toString().trim();
        log.setLength(0);
        return out;
    }

    @Test
    public void callsAreQueuedUntilThePatchIsLoadedThenReachTheAdAndItsEventsTheListener() throws Exception {
        I2WAPI.init(app);
        InterstitialAd ad = new InterstitialAd(app, "INTERSTITIAL_SPLASH");
        ad.setAdListener(listener(ad));
        ad.loadAd();
        ad.show();
        // Without the patch, load and show wait in the queue and reach no one.
        assertEquals("", events());

        Patches.place(app);
        I2WAPI.onActivityResume(app);
        // The queued calls yield only Loaded; the queued show displays nothing.
        assertEquals("Loaded", events());
        ad.show();
        assertEquals("InterstitialDisplayed Impression VideoStart VideoProgress VideoEnd InterstitialDismissed", events());
        ad.show(320, 480);
        // A shown ad is used up, so showing again before loadAd reports an error.
        assertEquals("Error(no ad loaded)", events());
        ad.loadAd();
        ad.show(320, 480);
        assertEquals("Loaded InterstitialDisplayed Impression VideoStart VideoProgress VideoEnd InterstitialDismissed", events());

        ad.loadAd();
        // After destroy, neither the pending load nor the show reaches the listener.
        ad.destroy();
        ad.show();
        assertEquals("", events());
    }
}
