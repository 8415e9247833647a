package com.torrobex.sdk.utility;

import android.content.Context;
import android.os.Handler;

import java.io.File;

import org.json.JSONObject;

import com.torrobex.sdk.cache.MetadataStore;
import com.torrobex.sdk.config.Environment2;

/**
 * Fetches a JSON descriptor and, when updated_time has changed, downloads and verifies the file.
 * It stops after a success, when there is no change, or after maxRetries failures. Once stopped it
 * cannot restart, because handler and downloader are null.
 */
public class SdkPatchUpdater implements NetworkMonitor.ConnectivityListener {

    public interface UpdateListener {
        public void onUpdated();
    }

    // Max number of update trials
    final int maxRetries = 3;

    // Retry delay when updating fails in milliseconds
    final long retryDelayMs = 60 * 1000;

    Context context = null;
    NetworkMonitor networkMonitor = null;
    AsyncDownloader downloader = null;
    MetadataStore updateStore = null;
    Handler handler = null;

    int retryCount = 0;
    boolean stopped = false;
    boolean downloading = false;
    boolean retryPending = false;

    UpdateListener listener = null;

    public SdkPatchUpdater(Context context, MetadataStore updateStore, Handler handler) {
        this.context = context;
        this.updateStore = updateStore;
        this.handler = handler;

        this.downloader = new AsyncDownloader();
        this.networkMonitor = new NetworkMonitor(this.context, this);
    }

    public void startMonitoring() {
        this.networkMonitor.start();
    }

    public void stop() {
        // This must come before the handler is nulled, because it needs the handler to remove the
        // pending retry.
        this.cancelRetry();
        this.handler = null;

        if (this.downloader != null) {
            this.downloader.shutdown();
            this.downloader = null;
        }
        this.stopped = true;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void cancelRetry() {
        // The stopped check keeps this from touching the handler after stop has nulled it.
        if (!this.stopped && this.retryPending) {
            this.handler.removeCallbacks(retryRunnable);
            this.retryPending = false;
        }
    }

    public void checkUpdate() {
        // Allows at most one fetch or one pending retry at a time.
        if (this.retryPending || this.downloading || this.stopped) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // abs lets a sync time in the future, for example after the clock moved back, still count
        // as elapsed.
        boolean needToSync = (updateStore.getCacheTimeout() < Math.abs(currentTime - updateStore.getSyncTime()));

        if (needToSync) {
            this.requestUpdate();
        }
    }

    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            retryPending = false;
            checkUpdate();
        }
    };

    private void scheduleRetry() {
        // With maxRetries 3, the first two failures each schedule a retry 60 s later, and the
        // third failure stops the updater.
        if (++this.retryCount < this.maxRetries) {
            this.handler.postDelayed(this.retryRunnable, this.retryDelayMs);
            this.retryPending = true;
        } else {
            this.stop();
        }
    }

    private String buildUrl() {
        return String.format("%s/%s%s.json",
                Environment2.baseUrl,
                updateStore.isFlagSet() ? "TEST/" : "",
                AppIdentity.from(context).getId());
    }

    private void onUpdateFinished(boolean success) {
        this.downloading = false;
        if (success) {
            updateStore.setSyncTime(System.currentTimeMillis());
        }
    }

    private void requestUpdate() {
        this.downloading = true;
        // These callbacks run on the downloader thread. downloadFile only queues behind the
        // current fetch task on that thread.
        downloader.fetchJson(this.buildUrl(), null, new AsyncDownloader.DownloadCallback() {
            @Override
            public void onSuccess(final JSONObject result) {
                long updatedTime = result.optLong("updated_time", 0);
                final String downloadUrl = result.optString("url", null);
                final String signature = result.optString("signature", null);
                // A missing url is treated the same as no new update.
                if (updatedTime != updateStore.getUpdatedTime() && downloadUrl != null) {
                    Logger.warn("Download url : %s", downloadUrl);

                    downloader.downloadFile(
                                downloadUrl,
                                getEncryptedFile(),
                                new AsyncDownloader.DownloadCallback() {
                                    @Override
                                    public void onSuccess(JSONObject none) {
                                        boolean success = SignedFileDecryptor.verifyAndDecrypt(
                                                AppIdentity.from(context).getId(),
                                                getEncryptedFile(),
                                                signature,
                                                getJarFile());
                                        if (success) {
                                            // The config is saved only after verification has
                                            // written the jar, so a failed attempt keeps the old
                                            // updated_time and is retried.
                                            updateStore.saveConfig(result);
                                            if (listener != null) {
                                                listener.onUpdated();
                                            }
                                            stop();
                                        } else {
                                            Logger.debug("Failed to decrypt dex");
                                            scheduleRetry();
                                        }

                                        onUpdateFinished(success);
                                    }

                                    @Override
                                    public void onFailure(int statusCode) {
                                        Logger.debug("Failed to download dex");

                                        onUpdateFinished(false);
                                        scheduleRetry();
                                    }
                            });
                } else {
                    // Nothing new to download. The sync time is still recorded so the next check
                    // waits for the cache timeout.
                    stop();
                    onUpdateFinished(true);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                Logger.warn(String.format("Download onFailure : %d", statusCode));

                onUpdateFinished(false);
                scheduleRetry();
            }
        });
    }

    private File getEncryptedFile() {
        // The downloaded file is replaced on every attempt and decrypted into the jar in the same
        // private directory.
        return this.context == null ? null : new File(this.context.getDir("sdkpatch", Context.MODE_PRIVATE), "encsdk");
    }

    private File getJarFile() {
        return this.context == null ? null : new File(this.context.getDir("sdkpatch", Context.MODE_PRIVATE), "sdk.jar");
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        if (connected) {
            this.checkUpdate();
        } else {
            this.cancelRetry();
        }
    }
}
