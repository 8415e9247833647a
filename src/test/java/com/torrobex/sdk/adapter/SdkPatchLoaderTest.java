package com.torrobex.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.in2wow.sdk.I2WSDKAPI;
import com.torrobex.sdk.Patches;
import com.torrobex.sdk.config.Versions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdkPatchLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder log = new StringBuilder();
    private final SdkPatchLoader loader = new SdkPatchLoader(app, new Handler(Looper.getMainLooper()));
    // the loader holds its callbacks weakly, as the bridges are held by the ads
    private final SdkPatchLoader.LoaderCallback one = loaded -> log.append("1");
    private final SdkPatchLoader.LoaderCallback two = loaded -> log.append("2");

    /**
     * An action whose tag is null is kept; of those tagged alike only the last is kept.
     */
    private SdkPatchLoader.PendingAction action(String tag, final String mark) {
        return new SdkPatchLoader.PendingAction(tag) {
            @Override
            public void run() {
                log.append(mark);
            }
        };
    }

    private void queue() {
        loader.register(one);
        loader.register(two);
        loader.addTask(action("LISTENER", "a"));
        // "a" is replaced by "c", both tagged LISTENER; "b" and "d" both stay.
        loader.addTask(action(null, "b"));
        loader.addTask(action("LISTENER", "c"));
        loader.addTask(action(null, "d"));
    }

    @Test
    public void patchInPlaceReachesEveryBridgeThenTheQueuedActionsTaggedOnesReplaced() throws Exception {
        queue();
        loader.checkAndLoad();
        // With no patch file, checkAndLoad does nothing.
        assertEquals("", log.toString());

        Patches.place(app);
        loader.checkAndLoad();
        shadowOf(Looper.getMainLooper()).idle();
        // Callbacks run first in order of registration, then the queued actions in order, without
        // "a".
        assertEquals("12bcd", log.toString());
        loader.register(loaded -> log.append("3"));
        // A callback registered after the load is called at once.
        assertEquals("12bcd3", log.toString());
    }

    @Test
    public void patchBelowTheApiVersionIsDroppedAndDeleted() throws Exception {
        int version = Versions.apiVersionCode;
        // Requiring a version above the patch's gets it refused; the old value is restored so
        // later tests are unaffected.
        Versions.apiVersionCode = I2WSDKAPI.getVersion() + 1;
        try {
            queue();
            File jar = Patches.place(app);
            loader.checkAndLoad();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(jar.exists());
            assertEquals("", log.toString());
        } finally {
            Versions.apiVersionCode = version;
        }
        Patches.place(app);
        loader.checkAndLoad();
        shadowOf(Looper.getMainLooper()).idle();
        // The queue outlives the refusal and reaches the callbacks once a patch loads.
        assertTrue(log.toString().startsWith("12"));
    }
}
