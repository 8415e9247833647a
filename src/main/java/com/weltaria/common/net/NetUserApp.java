/*
 * Extends the base app with network settings: it picks a server host from a resource list (or, in
 * debug builds, from a saved preference) and builds HTTPS request URLs that carry client identity
 * query parameters. Data fetches go through NetUtil with an expiry in milliseconds. Login state
 * lives in the shared userProps map alongside mirrored fields (cookie and session ids), which the
 * setters, saveUserInfo and restoreUserInfo keep in step. A lazily created CacheUtil backs the
 * cache wrappers and is closed and dropped on exit. initServerAddr should run before any URL
 * builder, since they all read the static serverAddr.
 */
package com.weltaria.common.net;

import android.content.SharedPreferences;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetUserApp extends UserApp {
	/**
	 * Cache lifetimes in milliseconds, each built from a smaller one: HOUR is 60000 * 60 =
	 * 3,600,000, and DECADE is 3650 days, which still fits easily in a long.
	 */
	public final static long CAHCE_EXPIRE_TIME_IMMEDIA = 0; // immediately
	public final static long CAHCE_EXPIRE_TIME_MINUTE = 1000 * 60; // a minute
	public final static long CAHCE_EXPIRE_TIME_SHORT = CAHCE_EXPIRE_TIME_MINUTE * 5; // a short time, 5 minutes
	public final static long CAHCE_EXPIRE_TIME_HALFHOUR = CAHCE_EXPIRE_TIME_MINUTE * 30; // half an hour
	public final static long CAHCE_EXPIRE_TIME_HOUR = CAHCE_EXPIRE_TIME_MINUTE * 60; // an hour
	public final static long CAHCE_EXPIRE_TIME_TWOHOURS = CAHCE_EXPIRE_TIME_HOUR * 2; // two hours
	public final static long CAHCE_EXPIRE_TIME_HALFDAY = CAHCE_EXPIRE_TIME_HOUR * 12; // half an day
    public final static long CAHCE_EXPIRE_TIME_DAY = CAHCE_EXPIRE_TIME_HOUR * 24; // a long time, a day
    public final static long CAHCE_EXPIRE_TIME_WEEK = CAHCE_EXPIRE_TIME_DAY * 7; // a week
    public final static long CAHCE_EXPIRE_TIME_MONTH = CAHCE_EXPIRE_TIME_DAY * 30; // a month
    public final static long CAHCE_EXPIRE_TIME_YEAR = CAHCE_EXPIRE_TIME_DAY * 365; // a year
    public final static long CAHCE_EXPIRE_TIME_DECADE = CAHCE_EXPIRE_TIME_YEAR * 10; // a decade
	
	protected static String serverAddr = "";
	/**
	 * Newline-separated server entries built by initServerAddr.
	 */
	public static String serverAddrList = "";
	public static String serverSwitchList = "";
	private static boolean autoSetServer = false;
	public static boolean isAutoSetServer() {
		return autoSetServer;
	}
	public static void setAutoSetServer(boolean autoSetServer_in) {
		autoSetServer = autoSetServer_in;
	}
	public static String networkType = "cmnet";
	/**
	 * Both timeouts are in milliseconds: 20 seconds for the connection and 90 seconds for the
	 * socket.
	 */
	public static int timeoutConnection = 20000;
	public static int timeoutSocket = 90000;

	/**
	 * Parallel to cacheExpNames, so index i of one matches index i of the other; both arrays must
	 * keep the same order and length (twelve entries) or getCacheExpireTm returns the wrong
	 * lifetime.
	 */
	public static final long[] cacheExpTms = new long[] {
		CAHCE_EXPIRE_TIME_IMMEDIA, CAHCE_EXPIRE_TIME_MINUTE, CAHCE_EXPIRE_TIME_SHORT, 
		CAHCE_EXPIRE_TIME_HALFHOUR, CAHCE_EXPIRE_TIME_HOUR, CAHCE_EXPIRE_TIME_TWOHOURS, 
		CAHCE_EXPIRE_TIME_HALFDAY, CAHCE_EXPIRE_TIME_DAY, CAHCE_EXPIRE_TIME_WEEK, 
		CAHCE_EXPIRE_TIME_MONTH, CAHCE_EXPIRE_TIME_YEAR, CAHCE_EXPIRE_TIME_DECADE
	};
	public static final String[] cacheExpNames = new String[] {
		"IMMEDIA", "MINUTE", "SHORT", "HALFHOUR", "HOUR", "TWOHOURS", "HALFDAY", "DAY", "WEEK", "MONTH", "YEAR", "DECADE" };
	
	/**
	 * The cast throws ClassCastException if the current app is not a NetUserApp.
	 */
	public static NetUserApp curApp() {
		return (NetUserApp)curApp(null);
	}
	
	@Override
	public void initApp() {
		LogD("app init...");
		UserAppEnv.appContext = this;
		UserAppEnv.getAppEnv().jniCall("2", "1");
		LogD("app init End...");
	}
	
	public void resetNetLogs() {
		NetUtil.resetNetLogs();
	}
	
	public void initServerAddr() {
		String[] sls = getResources().getStringArray(R.array.servers_list);
		serverAddrList = "";
		// Joins the entries with newlines, so ["a","b"] becomes "a\nb"; the length check avoids a
		// leading newline.
		for(String s : sls) {
			if(serverAddrList.length() > 0) {
				serverAddrList += "\n" + s;
			}else {
				serverAddrList = s;
			}
		}
		serverSwitchList = serverAddrList;
		// An empty resource array leaves serverAddrList empty, and "".split("\n") yields [""], so
		// serverAddr becomes the empty string.
		String[] svs = serverAddrList.split("\n");
		if(svs.length > 0) {
			serverAddr = svs[0];
		}
		// Release builds persist the first listed server and overwrite any saved choice; debug
		// builds keep a previously saved preference when it is non-empty.
		if(!isDebugVersion()) {
			setServerAddr(serverAddr);
		}else {
			String sv = curApp().getSharePrefParamValue("serverAddr", "");
			if(sv != null && sv.length() > 0) {
				serverAddr = sv;
			}
		}
	}
	public static String getServerAddr() {
		return serverAddr;
	}
	/**
	 * Also writes the value to shared preferences, so initServerAddr can pick it up later in a
	 * debug build.
	 */
	public static void setServerAddr(String sv) {
		serverAddr = sv;
		curApp().setSharePrefParamValue("serverAddr", serverAddr);
	}
	public String getServerUrl() {
		return "https://" + serverAddr + "/";
	}
	public String getCtServerUrl() {
		return getServerUrl();
	}
	public String getCtServerUrl_ne() { // no end element "/"
		String res = getCtServerUrl();
		return res.substring(0, res.length() - 1);
	}
	
	public String getCtServerCvUrl() {
		// Client identity values are appended as they are, with no URL encoding.
		return getCtServerUrl() + "cvData.do?isWM=1&dataver=" + getDataVersion() + "&clientver=" + getVersionName(null)
				+ "&clientid=" + getDeviceId(true) + "&clienttype=" + getAppType() + "&clientmac=" + getLocalMacAddress()
				+ "&clientcpu=" + getCpuId() + "&clientimei=" + getIMEI() + "&clientimsi=" + getIMSI();
	}
	
	public String getCtServerCvtUrl() {
		return getCtServerUrl() + "cvtData.do?isWM=1&dataver=" + getDataVersion() + "&clientver=" + getVersionName(null)
				+ "&clientid=" + getDeviceId(true) + "&clienttype=" + getAppType() + "&clientmac=" + getLocalMacAddress()
				+ "&clientcpu=" + getCpuId() + "&clientimei=" + getIMEI() + "&clientimsi=" + getIMSI();
	}
	
	/**
	 * Returns a relative path with no server prefix; only clientinfo is URL-encoded.
	 */
	public String getCtSignOnUrl() {
		return "signon.do?isWM=1&dataver=" + getDataVersion() + "&clientver=" + getVersionName(null) + 
			"&clientid=" + getDeviceId(true) + "&clienttype=" + getAppType() + "&clientmac=" + getLocalMacAddress() + 
			"&clientcpu=" + getCpuId() + "&clientimei=" + getIMEI() + "&clientimsi=" + getIMSI() + 
			"&clientinfo=" + NetUtil.urlEncode(getPhoneInfo());
	}
	
	public String getCtSignOffUrl() {
		return getCtServerUrl() + "signoff.do?isWM=1&dataver=" + getDataVersion() + "&clientver=" + getVersionName(null) + 
				"&clientid=" + getDeviceId(true) + "&clienttype=" + getAppType() + "&clientmac=" + getLocalMacAddress() + 
				"&clientcpu=" + getCpuId() + "&clientimei=" + getIMEI() + "&clientimsi=" + getIMSI();
	}
	
	/**
	 * Matches the endpoint names as substrings anywhere in the url; a null url throws
	 * NullPointerException.
	 */
	public static boolean isCtReqUrl(String url) {
		return url.indexOf("signon.do?") > -1 || url.indexOf("signoff.do?") > -1 || 
				url.indexOf("cvData.do?") > -1 || url.indexOf("cvtData.do?") > -1;
	}
	
	/**
	 * Only the exact strings CV and CVT are recognised (case-sensitive); any other value returns
	 * null.
	 */
	public String getSystemUrl(String tp) {
		if(tp.equals("CV")) {
			return getCtServerCvUrl();
		}else if(tp.equals("CVT")) {
			return getCtServerCvtUrl();
		}else {
			return null;
		}
	}
	
	public String getCtServerUploadUrl() {
		return getCtServerUrl() + "uploadFile.do?isWM=1&dataver=" + getDataVersion() + "&clientver=" + getVersionName(null)
				+ "&clientid=" + getDeviceId(true) + "&clienttype=" + getAppType() + "&clientmac=" + getLocalMacAddress()
				+ "&clientcpu=" + getCpuId() + "&clientimei=" + getIMEI() + "&clientimsi=" + getIMSI();
	}
	public String getCtServerDownloadUrl() {
		return getCtServerUrl() + "downloadFile.do?isWM=1&dataver=" + getDataVersion() + "&clientver=" + getVersionName(null)
				+ "&clientid=" + getDeviceId(true) + "&clienttype=" + getAppType() + "&clientmac=" + getLocalMacAddress()
				+ "&clientcpu=" + getCpuId() + "&clientimei=" + getIMEI() + "&clientimsi=" + getIMSI();
	}
	
	public void checkNetworkType() {
		try {
			// Any Throwable, Errors included, leaves networkType empty rather than stale.
			networkType = NetUtil.checkNetworkType(this);
		}catch(Throwable e) {
			networkType = "";
		}
	}
	
	@Override
	public void doAppExit() {
		// Releases network objects and closes the cache before the base exit; nulling cacheUtil
		// lets getCacheUtil build a fresh one if it is used again.
		NetUtil.releaseNetObjs();
		if (cacheUtil != null) {
			cacheUtil.close();
			cacheUtil = null;
		}
		super.doAppExit();
	}
	
	@Override
	public void initDefUserProps() {
		// Resets to a guest profile. loadUserInfo reads exactly the keys present in userProps, so
		// these defaults decide what it restores when it runs after this.
		userProps.clear();
		userProps.put("USERID", 0);
		userProps.put("USERNAME", "guest");
		userProps.put("REALNAME", "\u6e38\u5ba2");
		userProps.put("PHONENUM", "");
		userProps.put("PASSWORD", "");
		userProps.put("SAVEPWD", "0");
		userProps.put("LOGGEDIN", "0");
		userProps.put("ROLENAMES", "");
		userProps.put("ORGID", 1);
		userProps.put("DEPTID", 1);
		userProps.put("ORGNAME", "");
		userProps.put("DEPTNAME", "");
		userProps.put("DEPTFULLNAME", "");
		userProps.put("MXCOOKIE", "");
		
		// Keeps the field in step with the MXCOOKIE entry cleared above.
		loginMXCookie = "";
	}
	protected String loginETCookie = null;
	public String getLoginETCookie() {
		// Built once on first call and then reused, so later changes to the app type or version
		// are not reflected.
		if(loginETCookie == null) {
			loginETCookie = getAppType() + "@" + getVersionName(null);
		}
		return loginETCookie;
	}
	public String loginMXCookie="";
	public String clientInfo = null;

	public String sessionId = "";
	public String usessionId = "";
	/**
	 * Each setter updates both the field and userProps, then saves immediately.
	 */
	public void setLoginMXCookie(String sv) {
		loginMXCookie = sv;
		this.userProps.put("MXCOOKIE", sv);
		this.saveUserInfo();
	}
	
	public void setLoginSessionId(String sv) {
		sessionId = sv;
		this.userProps.put("JSESSIONID", sv);
		this.saveUserInfo();
	}
	
	public void setUSessionId(String id) {
		this.usessionId = id;
		userProps.put("USESSIONID", id);
		this.saveUserInfo();
	}
	public void clearSessionId() {
		usessionId = "";
		userProps.put("USESSIONID", usessionId);
		sessionId = "";
		userProps.put("JSESSIONID", sessionId);
		this.saveUserInfo();
	}
	public void loadUserInfo() {
		SharedPreferences user_sp = getSharedPreferences("USER_INFO", MODE_PRIVATE);
		String user = user_sp.getString("USERNAME", null);
		// With no saved user name nothing is loaded, and the current props stay as they are.
		if(user == null || user.length() == 0)return;
		Map<String, Object> tmp = new HashMap<String, Object>();
		for(String k : userProps.keySet()) {
			// Every value is read back as a string, so numeric defaults such as USERID 0 return as
			// strings.
			tmp.put(k, user_sp.getString(k, ""));
		}
		// Restored only when both the password-saving flag and the logged-in flag were saved as
		// "1"; otherwise the saved data is ignored.
		if("1".equals(tmp.get("SAVEPWD")) && "1".equals(tmp.get("LOGGEDIN"))) {
			userProps.putAll(tmp);
			
			loginMXCookie = (String)userProps.get("MXCOOKIE");
		}
	}

	public void saveUserInfo() {
		// Copies the session fields into userProps first, so the base save writes their current
		// values.
		userProps.put("JSESSIONID", sessionId);
		userProps.put("USESSIONID", usessionId);
		super.saveUserInfo();
	}
	
	public boolean isLoggedIn() {
		Object v = this.userProps.get("LOGGEDIN");
		// Only the string "1" counts as logged in; an Integer 1 would not.
		return "1".equals(v);
	}
	public void setIsLoggedIn(boolean val) {
		if(val) this.userProps.put("LOGGEDIN", "1");
		else this.userProps.put("LOGGEDIN", "0");
	}
	public String getUserName() {
		return getUserPropValue("USERNAME");
	}
	
	public String getUserRealName() {
		return getUserPropValue("REALNAME");
	}
	
	public String getUserPhoneNum() {
		// A missing phone number is returned as an empty string instead of null.
		String res = getUserPropValue("PHONENUM");
		if(res == null)
			res = "";
		return res;
	}
	
	public int getUserId() {
		return TypeUtil.ObjectToInt(getUserPropValue("USERID"));
	}
	
	public String getUserPropValue(String name) {
		Object v = userProps.get(name);
		return TypeUtil.ObjectToString(v);
	}
	
	public String getUrlData(String url) {
		return getUrlData(url, null);
	}
	public String getUrlData(String url, Map<String, Object> params) {
		return NetUtil.getUrlData(url, params, this);
	}
	
	public JSONObject getUrlJsonData(String url, Map<String, Object> params, long expireTm) {
		return NetUtil.getUrlJsonData(url, params, this, expireTm);
	}
	
	/**
	 * Created on first use by getCacheUtil and set back to null by doAppExit.
	 */
	CacheUtil cacheUtil = null;
	public JSONObject getCvtList(int cvtId, String param) {
		// Normalizes the extra query text: null becomes empty, and a non-empty value gains a
		// leading &, so "a=1" becomes "&a=1".
		if(param == null) {
			param = "";
		}else if(param.length() > 0 && !param.startsWith("&")) {
			param = "&" + param;
		}
		// The request goes out with a one-minute cache expiry.
		return NetUtil.getUrlJsonData(getSystemUrl("CVT") + 
				"&cvtid=" + Integer.toString(cvtId) + param, null, this, CAHCE_EXPIRE_TIME_MINUTE);
	}
	
	public JSONObject getCvData(int cvId, String param) {
		if(param == null) {
			param = "";
		}else if(param.length() > 0 && !param.startsWith("&")) {
			param = "&" + param;
		}
		return NetUtil.getUrlJsonData(getSystemUrl("CV") + 
				"&cvId=" + Integer.toString(cvId) + param, null, this, CAHCE_EXPIRE_TIME_MINUTE);
	}
	
	/**
	 * Names are matched case-insensitively, so "hour" gives 3,600,000; any other text is passed to
	 * TypeUtil.ObjectToLong.
	 */
	public static long getCacheExpireTm(String name) {
		for(int i = 0; i < cacheExpNames.length; i++) {
			if(cacheExpNames[i].equalsIgnoreCase(name)) {
				return cacheExpTms[i];
			}
		}
		return TypeUtil.ObjectToLong(name);
	}
	
	public CacheUtil getCacheUtil() {
		// Creates the CacheUtil on first use and returns the same instance afterwards.
		if(cacheUtil == null) {
			cacheUtil = new CacheUtil(this);
		}
		return cacheUtil;
	}
	
	public Object executeCacheUrl(String url, Map<String, Object> fieldMap) {
		return getCacheUtil().executeCacheUrl(url, fieldMap);
	}
	public Object executeCacheUrl(String url) {
		return getCacheUtil().executeCacheUrl(url);
	}
	
	public boolean isCacheTableInited(String table) {
		return getCacheUtil().isTableInited(table);
	}
	
	public void putToCache(String table, String tp, String key, Object value, long expireTm) {
		getCacheUtil().putToCache(table, tp, key, value, expireTm);
	}
	
	public Object getFromCache(String table, String key) {
		return getCacheUtil().getFromCache(table, key);
	}
	
	public void removeFromCache(String table, String tp, String key) {
		getCacheUtil().removeFromCache(table, tp, key);
	}
	
	public Object getCommonCache(String key) {
		return this.getFromCache("ct_common_cache", key);
	}
	
	public void putCommonCache(String key, Object value) {
		// Stored with no type and an expiry of 0, the same value as IMMEDIA.
		this.putToCache("ct_common_cache", null, key, value, 0);
	}
	
	public void restoreUserInfo() {
		super.restoreUserInfo();
		// Re-syncs the mirrored fields from the props the base restore just loaded.
		loginMXCookie = TypeUtil.ObjectToString(this.userProps.get("MXCOOKIE"));
		sessionId = TypeUtil.ObjectToString(userProps.get("JSESSIONID"));
		usessionId = TypeUtil.ObjectToString(userProps.get("USESSIONID"));
	}
	
	public synchronized String getNewUsessionId() {
		// Increments the value read by TypeUtil.ObjectToLongDef with a default of 0, so "41"
		// becomes "42". The new id is neither put into userProps nor saved here.
		long id = TypeUtil.ObjectToLongDef(usessionId, 0);
		id = id + 1;
		usessionId = TypeUtil.ObjectToString(id);
		return usessionId;
	}
	
	@Override
	public void clearSaveAppInfo() {
		// Base clearing runs first, then both session ids are emptied and saved.
		super.clearSaveAppInfo(); // to clear saved login info...
		this.clearSessionId();
	}
	
}
