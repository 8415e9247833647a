package com.jalbedor.sdk;

import android.content.Context;
import android.os.Message;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests pop ads from the popadurl of the URL list and caches the latest one per type (its JSON
 * in preferences, its image in the cache folder) for PopAd to show.
 */
public class Ad {
	static final String POP_CACHE = "jalbedor_popad";

	/** Fetches and caches the pop ad of the location on a worker thread. */
	public static void prepareInterstitialAd(final Context context, String publisherId, final String lid) {
		// APP_KEY is shared, so whichever request set it last decides the publisher ID that is
		// sent.
		Util.APP_KEY = publisherId;
		new Thread() {
			public void run() {
				fetchPopAd(context, lid, true, PopAd.PopAdType.FitSize);
			}
		}.start();
	}

	/**
	 * Fetches and caches the pop ad, then reports onAdVLoaded when one is cached, else onNoAdFound,
	 * through an AdVHandler on the calling thread. isGetInTime as in URLUtils.getURLList.
	 */
	public static void requestPopAD(final Context context, String appid, final String lid, final boolean isGetInTime,
			final PopAd.PopAdType type, final AdVListener adVListener) {
		Util.APP_KEY = appid;
		final AdVHandler handler = new AdVHandler();
		new Thread() {
			public void run() {
				fetchPopAd(context, lid, isGetInTime, type);
				// Checks the cache rather than this fetch, so an ad cached earlier still counts
				// when this fetch fails.
				Message msg = handler.obtainMessage(Util.isHaveAd(context, type) ? 0 : 1, adVListener);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Synchronized so two fetches never write the same type's image and data at once.
	 */
	static synchronized void fetchPopAd(Context context, String lid, boolean isGetInTime, PopAd.PopAdType type) {
		try {
			URLListContent list = URLUtils.getURLList(context, System.currentTimeMillis(), isGetInTime);
			if (list == null) {
				return;
			}
			String url = list.popadurl + "?publisherID=" + enc(Util.APP_KEY) + "&lid=" + enc(lid)
					+ "&type=" + type.name() + "&pn=" + enc(Util.getPackageName(context))
					+ "&dk=" + enc(Util.getIMEI(context));
			JSONObject reply = new JSONObject(new String(get(url), "utf-8"));
			// Any ResponseCode but "0", or none at all, leaves the cached ad as it was.
			if (!"0".equals(reply.optString("ResponseCode"))) {
				return;
			}
			JSONObject ad = reply.getJSONObject("ad");
			byte[] image = get(ad.getString("img"));
			// The image is written before its JSON, so new data is never saved without its image.
			FileOutputStream out = new FileOutputStream(popImageFile(context, type));
			out.write(image);
			out.close();
			Util.saveData(context, POP_CACHE, type.name(), ad.toString());
		} catch (Exception e) {
			// Failures are only printed; nothing is reported to the caller from here.
			System.out.println("jalbedor pop ad: " + e);
		}
	}

	static File popImageFile(Context context, PopAd.PopAdType type) {
		return new File(context.getCacheDir(), POP_CACHE + "_" + type.name());
	}

	/**
	 * A null value is sent as an empty parameter.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "utf-8");
	}

	/** GET of the URL's body; a status other than 200 throws. */
	static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RequestException("HTTP " + conn.getResponseCode() + " for " + url, null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
