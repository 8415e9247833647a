package com.torrobex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Test help: a patch placed where a verified one lands, and a bounded wait on the main looper. */
public class Patches {
    /**
     * Overwrites any file there and returns it, so tests can check that it is deleted.
     */
    public static File place(Context context) throws Exception {
        File jar = new File(context.getDir("sdkpatch", Context.MODE_PRIVATE), "sdk.jar");
        try (FileOutputStream out = new FileOutputStream(jar)) {
            out.write(new byte[]{'P', 'K', 5, 6});
        }
        return jar;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most 1500 × 20 ms = 30 s, idling the main looper each turn so posted work runs.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }
}
