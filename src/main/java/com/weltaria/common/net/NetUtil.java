package com.weltaria.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.TypeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP for the app: text and JSON (with the app's cache) from a URL, a stop per URL, the session
 * cookie, and the network type.
 */
@SuppressWarnings("deprecation")
public class NetUtil {
	static final String URL_CACHE_TABLE = "ct_url_cache";
	static final String SESSION_COOKIE = "JSESSIONID";
	private static DefaultHttpClient httpClient = null;
	/**
	 * Holds one entry per URL: a later request to the same URL replaces the earlier one here, and
	 * stopNetUrl reaches only the one stored.
	 */
	private static final Map<String, HttpRequestBase> running = new ConcurrentHashMap<String, HttpRequestBase>();
	/** The last requests made, with their outcome. */
	static final List<String> netLogs = Collections.synchronizedList(new ArrayList<String>());

	private static synchronized DefaultHttpClient getClient() {
		// Made lazily under the class lock; after releaseNetObjs nulls it, the next call builds a
		// new client with the current timeouts.
		if (httpClient == null) {
			HttpParams hp = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(hp, NetUserApp.timeoutConnection);
			HttpConnectionParams.setSoTimeout(hp, NetUserApp.timeoutSocket);
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), hp);
		}
		return httpClient;
	}

	public static String urlEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** GET of the URL, or POST of the params as a form; the answer's text. */
	public static String getUrlData(String url, Map<String, Object> params, Context ctx) {
		HttpRequestBase req;
		if (params == null) {
			req = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> l = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				l.add(new BasicNameValuePair(e.getKey(), TypeUtil.ObjectToString(e.getValue())));
			}
			try {
				post.setEntity(new UrlEncodedFormEntity(l, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new AppRuntimeException(e.getMessage());
			}
			req = post;
		}
		NetUserApp app = ctx instanceof NetUserApp ? (NetUserApp) ctx : null;
		// The session cookie is sent and read back only when ctx is the NetUserApp itself; any
		// other context sends none.
		if (app != null && app.sessionId != null && app.sessionId.length() > 0) {
			req.addHeader("Cookie", SESSION_COOKIE + "=" + app.sessionId);
		}
		running.put(url, req);
		try {
			HttpResponse resp = getClient().execute(req);
			int code = resp.getStatusLine().getStatusCode();
			// The body is read and the session id taken before the status check, so even error
			// answers are logged and can update the session.
			String body = resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity(), "UTF-8");
			log(req.getMethod() + " " + url + " -> " + code);
			if (app != null) {
				for (Header h : resp.getHeaders("Set-Cookie")) {
					String v = h.getValue();
					if (v.startsWith(SESSION_COOKIE + "=")) {
						int end = v.indexOf(';');
						// "JSESSIONID=XYZ; Path=/" gives "XYZ"; a cookie without ';' is taken to
						// its end.
						app.setLoginSessionId(v.substring(SESSION_COOKIE.length() + 1, end < 0 ? v.length() : end));
					}
				}
			}
			if (code != HttpStatus.SC_OK) {
				throw new AppRuntimeException("HTTP " + code);
			}
			return body;
		} catch (IOException e) {
			log(req.getMethod() + " " + url + " -> " + e);
			// abort() from stopNetUrl or releaseNetObjs makes execute throw; the cancel text lets
			// callers tell that apart from a failure.
			if (req.isAborted()) {
				throw new AppRuntimeException(UserApp.TASK_CANCEL_MSG);
			}
			throw new AppRuntimeException(e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			// The two-argument remove drops the entry only while it is still this request, so a
			// newer request to the same URL stays stoppable.
			running.remove(url, req);
		}
	}

	/**
	 * The URL's answer as JSON. With expireTm above 0 an answer younger than expireTm ms comes
	 * from the app's cache, and a fetched one without ERRMSG is kept there that long.
	 */
	public static JSONObject getUrlJsonData(String url, Map<String, Object> params, Context ctx, long expireTm) {
		NetUserApp app = ctx instanceof NetUserApp ? (NetUserApp) ctx : NetUserApp.curApp();
		// Params are part of the key, so the same URL with other params is cached separately.
		String key = params == null ? url : url + "#" + params;
		if (expireTm > 0) {
			Object c = app.getFromCache(URL_CACHE_TABLE, key);
			// A miss, an expired entry or a non-object value falls through to a fetch.
			if (c instanceof JSONObject) {
				return (JSONObject) c;
			}
		}
		String s = getUrlData(url, params, ctx);
		JSONObject jo;
		try {
			jo = new JSONObject(s);
		} catch (JSONException e) {
			throw new AppRuntimeException("bad data from " + url);
		}
		// Answers carrying ERRMSG are not cached, so the next call asks the server again.
		if (expireTm > 0 && !jo.has("ERRMSG")) {
			app.putToCache(URL_CACHE_TABLE, "URL", key, jo, expireTm);
		}
		return jo;
	}

	/** Stops the running request of that URL; it ends with the task cancel message. */
	public static void stopNetUrl(String url) {
		HttpRequestBase req = url == null ? null : running.get(url);
		if (req != null) {
			req.abort();
		}
	}

	/** Stops every running request and lets the connections go. */
	public static synchronized void releaseNetObjs() {
		// Requests aborted here end with the cancel message, as with stopNetUrl.
		for (HttpRequestBase req : running.values()) {
			req.abort();
		}
		if (httpClient != null) {
			// Shutting down closes the pooled connections; the next getClient builds a fresh
			// client.
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	public static void resetNetLogs() {
		netLogs.clear();
	}

	private static void log(String s) {
		UserApp.LogD("NetUtil", s);
		// Keeps the newest 100 entries, dropping the oldest first.
		if (netLogs.size() >= 100) {
			netLogs.remove(0);
		}
		netLogs.add(s);
	}

	/** "wifi", the mobile APN (e.g. "cmnet") or "mobile", or "" when not connected. */
	public static String checkNetworkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return "";
		}
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = ni.getExtraInfo();
		// The APN is lowercased: "CMNET" gives "cmnet".
		return apn == null || apn.length() == 0 ? "mobile" : apn.toLowerCase();
	}
}
