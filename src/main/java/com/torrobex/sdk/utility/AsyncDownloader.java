package com.torrobex.sdk.utility;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Runs every task one at a time on a single background thread, so callbacks arrive on that thread
 * and not on the caller's.
 */
public class AsyncDownloader {
    private ExecutorService executor = null;

    public AsyncDownloader() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Tasks already queued still run. After this the executor is null, so downloadFile and
     * fetchJson must not be called again.
     */
    public void shutdown() {
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
    }

    public synchronized void downloadFile(String url, File file, DownloadCallback callback) {
        this.executor.execute(new FileDownloadTask(url, file, callback));
    }

    public synchronized void fetchJson(String baseUrl, String path, DownloadCallback callback) {
        this.executor.execute(new JsonFetchTask(baseUrl, path, callback));
    }

    /**
     * Reports 400 when url or target is null, the server status for any non-200 reply, and -1 for
     * any exception. Success passes null as the result.
     */
    class FileDownloadTask implements Runnable {
        public final String url;
        public final File target;
        public final DownloadCallback callback;

        public FileDownloadTask(String url, File f, DownloadCallback callback) {
            this.url = url;
            this.target = f;
            this.callback = callback;
        }

        @Override
        public void run() {
            BufferedOutputStream bos = null;
            HttpClient httpClient = null;

            try {
                if (this.url == null || this.target == null) {
                    if (this.callback != null) {
                        this.callback.onFailure(HttpURLConnection.HTTP_BAD_REQUEST);
                    }
                    return;
                }

                httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(new URI(this.url));

                HttpResponse response = httpClient.execute(httpGet);
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    if (this.callback != null) {
                        this.callback.onFailure(response.getStatusLine().getStatusCode());
                    }
                    return;
                }

                // Any existing file is removed first so that only the new body ends up in it.
                if (this.target.exists()) {
                    this.target.delete();
                }

                bos = new BufferedOutputStream(new FileOutputStream(this.target.getAbsolutePath()));
                response.getEntity().writeTo(bos);
                bos.flush();

                if (this.callback != null) {
                    this.callback.onSuccess(null);
                }
            } catch (Exception e) {
                Logger.error(e);
                if (this.callback != null) {
                    this.callback.onFailure(-1);
                }
            } finally {
                // Each task creates its own client, so its connections are released here whether
                // the download succeeded or not.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception ioe) {
                        Logger.error(ioe);
                    }
                }
            }
        }
    }

    /**
     * The callback is always invoked from finally, so it must not be null. A status of -1 means no
     * response was received. A 200 whose body is not a JSON object is still reported through
     * onFailure with 200.
     */
    class JsonFetchTask implements Runnable {
        public final String url;
        public final DownloadCallback callback;

        public JsonFetchTask(String baseUrl, String path, DownloadCallback callback) {
            this.url = baseUrl + (path == null ? "" : path);
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpURLConnection httpConn = null;
            InputStream is = null;
            MultiMemberGZIPInputStream mmgzipis = null;

            int responseStatus = -1;

            JSONObject result = null;
            try {
                URL url = new URL(this.url);
                httpConn = (HttpURLConnection)url.openConnection();
                httpConn.setConnectTimeout(60000);
                httpConn.setRequestMethod("GET");
                // Redirects are not followed, so a 3xx status reaches onFailure unchanged.
                httpConn.setInstanceFollowRedirects(false);
                httpConn.setRequestProperty("Accept", "application/json");
                httpConn.addRequestProperty("Accept-Encoding", "gzip");
                httpConn.connect();

                responseStatus = httpConn.getResponseCode();
                if (responseStatus == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    String contentEncoding = httpConn.getContentEncoding();
                    StringBuilder sb = new StringBuilder();
                    // A gzip body may hold several concatenated members, and the multi-member
                    // stream reads all of them.
                    if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") != -1) {
                        InputStream inputStream = httpConn.getInputStream();
                        mmgzipis = new MultiMemberGZIPInputStream(inputStream);
                        br = new BufferedReader(new InputStreamReader(mmgzipis, "UTF-8"));
                    } else {
                        br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                    }

                    String inputLine = null;
                    // readLine drops the line breaks, so the JSON is parsed from the joined lines.
                    while ((inputLine = br.readLine()) != null) {
                        sb.append(inputLine);
                    }

                    result = new JSONObject(sb.toString());
                }
            } catch (Exception e) {
                // the failure is reported through the callback below
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                }
                if (mmgzipis != null) {
                    try {
                        mmgzipis.close();
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                }
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                if (responseStatus == HttpURLConnection.HTTP_OK && result != null) {
                    this.callback.onSuccess(result);
                } else {
                    this.callback.onFailure(responseStatus);
                }
            }
        }
    }

    public static interface DownloadCallback {
        public void onSuccess(JSONObject result);
        public void onFailure(int statusCode);
    }
}
