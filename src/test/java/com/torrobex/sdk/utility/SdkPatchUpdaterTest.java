package com.torrobex.sdk.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.Patches;
import com.torrobex.sdk.cache.MetadataStore;
import com.torrobex.sdk.cache.SdkManager;
import com.weltaria.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SdkPatchUpdaterTest {
    /**
     * Config of the live channel; TEST is the test channel's.
     */
    private static final String LIVE = "/sdkpatch/com.weltaria.game.json";
    private static final String TEST = "/sdkpatch/TEST/com.weltaria.game.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    /**
     * Sums hits on patch file downloads under /sdkpatch/files/.
     */
    private int files() {
        int n = 0;
        for (String path : server.hits.keySet()) {
            if (path.startsWith("/sdkpatch/files/")) n += server.hitCount(path);
        }
        return n;
    }

    @Test
    public void onConnectivityNewPatchIsDownloadedRefusedAndRetried() throws Exception {
        int fetched = server.hitCount(LIVE);
        int downloaded = files();
        I2WAPI.init(app);
        final SdkPatchUpdater updater = SdkManager.getInstance().getPatchUpdater();
        final MetadataStore store = new MetadataStore(app);
        // A connectivity broadcast starts the check.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until the updater stops, or a retry is due and no download is running.
        Patches.await(() -> updater.stopped || updater.retryPending && !updater.downloading);

        assertEquals(fetched + 1, server.hitCount(LIVE));
        assertEquals(downloaded + 1, files());
        File dir = app.getDir("sdkpatch", Context.MODE_PRIVATE);
        // The download is kept as encsdk, but with no sdk.jar the patch was refused.
        assertTrue(new File(dir, "encsdk").length() > 0);
        assertFalse(new File(dir, "sdk.jar").exists());
        assertTrue(updater.retryPending);
        assertEquals(1, updater.retryCount);
        // A refusal records no sync time.
        assertEquals(0, store.getSyncTime());
        // the retry asks again and the refused patch is fetched again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Patches.await(() -> updater.retryCount == 2);
        assertEquals(fetched + 2, server.hitCount(LIVE));
        assertEquals(downloaded + 2, files());
    }

    @Test
    public void sameUpdatedTimeStopsAndRecordsSyncTime() throws Exception {
        final MetadataStore store = new MetadataStore(app);
        // Saving the config as served makes the stored updated_time equal the server's.
        try (InputStream in = new URL("http://sdk.update.example" + LIVE).openStream()) {
            store.saveConfig(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
        }
        int downloaded = files();
        final SdkPatchUpdater updater = new SdkPatchUpdater(app, store, new android.os.Handler(Looper.getMainLooper()));
        updater.onConnectivityChanged(true);
        // With the same updated_time the updater stops without downloading and records a sync
        // time.
        Patches.await(() -> updater.stopped && store.getSyncTime() > 0);
        assertEquals(downloaded, files());
        assertFalse(updater.retryPending);
    }

    @Test
    public void failedFetchOfTestChannelRetriesWhileInFrontThreeTimesInAll() throws Exception {
        int fetched = server.hitCount(TEST);
        // true selects the TEST channel.
        I2WAPI.init(app, true);
        final SdkPatchUpdater updater = SdkManager.getInstance().getPatchUpdater();
        I2WAPI.onActivityResume(app);
        Patches.await(() -> updater.retryPending);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Patches.await(() -> updater.retryCount == 2 && updater.retryPending);
        assertEquals(fetched + 2, server.hitCount(TEST));

        // Pausing cancels the due retry, and five idle minutes bring no fetch.
        I2WAPI.onActivityPause(app);
        assertFalse(updater.retryPending);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(fetched + 2, server.hitCount(TEST));

        I2WAPI.onActivityResume(app);
        // The third failed attempt stops the updater.
        Patches.await(() -> updater.stopped);
        I2WAPI.onActivityResume(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Another resume fetches nothing more: three fetches in all.
        assertEquals(fetched + 3, server.hitCount(TEST));
        assertEquals(3, updater.retryCount);
        assertEquals(0, new MetadataStore(app).getSyncTime());
    }
}
