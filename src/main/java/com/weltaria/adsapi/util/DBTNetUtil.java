package com.weltaria.adsapi.util;

import android.os.Handler;
import android.os.Looper;

import com.weltaria.adsapi.interfaces.DBTRequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP GET for the ad API: the request, the images and the tracking URLs.
 */
public class DBTNetUtil {

	private static final int TIMEOUT = 15000;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** GET on a worker thread; the body or the error reaches callBack on the main thread. */
	public static void doGeAsyn(final String url, final Map<String, String> params, final DBTRequestCallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					final String body = new String(getBytes(url, params), "UTF-8");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onRequestComplete(body);
						}
					});
				} catch (final IOException e) {
					DBTLogUtils.e("request failed: " + url + " " + e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onRequestError(String.valueOf(e));
						}
					});
				}
			}
		}.start();
	}

	/** GET on the calling thread; the body, or null when the request fails. */
	public static String doGet(String url, Map<String, String> params) {
		try {
			return new String(getBytes(url, params), "UTF-8");
		} catch (IOException e) {
			DBTLogUtils.e("request failed: " + url + " " + e);
			return null;
		}
	}

	/** Fires one tracking URL in the background. */
	public static void doTracking(String url) {
		new DoTrackingThread(url).start();
	}

	/** The body of a GET of url with params added to its query; a status other than 2xx fails. */
	static byte[] getBytes(String url, Map<String, String> params) throws IOException {
		StringBuilder full = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				full.append(full.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(full.toString()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
