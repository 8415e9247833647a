/*
 * Fetches a JSON config of service endpoints from a remote address, caches the raw body in the
 * default SharedPreferences, and reports ad events to a tracking address. getURLList returns the
 * cached config when there is one. Once the stored interval has passed since the last successful
 * fetch, it also refreshes the config on a background thread; with no cache it fetches on the
 * caller's thread. Both fetch paths go through parseHttpContent, the only place that writes the
 * cached body, the fetch time and the interval, and it writes them only after parseJsonContent
 * accepts the body. reportAdV builds a query string from createMap and sends a GET on its own
 * thread, ignoring the response.
 */
package com.jalbedor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class URLUtils {
 
	public static final String URLVIDEO="https://t.tracker.example/sm_av1.gif";
	public static final String URLLIST_CONTENT_KEY="url_list_content";
	/**
	 * Holds the wall-clock millis of the last fetch whose body parsed; only parseHttpContent
	 * writes it.
	 */
	public static final String URLLIST__TIME_KEY="url_list_notification_time";
	/**
	 * Holds the refresh interval in millis, taken from the config's syncafter field.
	 */
	public static final String URLLIST_ASYNC_AFTER_TIME_KEY="url_list_sync_after_time";
	public static final String URL_LIST_REQUEST_URL="http://sdk.config.example/v10/android/config";
	
	/**
	 * commit() writes synchronously, so a read right after this call sees the new body.
	 */
	public static void saveURLListContent(String content,Context context){
		
		SharedPreferences share=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=share.edit();
	    editor.putString(URLLIST_CONTENT_KEY, content);
	    editor.commit();
	}
	
	public static String getURLListContent(Context context){
		
         SharedPreferences share=PreferenceManager.getDefaultSharedPreferences(context);
		 String result=share.getString(URLLIST_CONTENT_KEY,null);
		 return result;
	}
	
	public static void saveNotificationRequestTimeStamp(long time,Context context){
		
		SharedPreferences share=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=share.edit();
	    editor.putLong(URLLIST__TIME_KEY, time);
	    editor.commit();
	}
	
	public static long getNotificationRequestTimeStamp(Context context){
		
         SharedPreferences share=PreferenceManager.getDefaultSharedPreferences(context);
		 // -1 means no fetch has succeeded yet, so any non-negative current time passes
		 // checkShouldRequestNotification's test against the default interval.
		 long time=share.getLong(URLLIST__TIME_KEY,-1);
		 return time;
	}
	
	public static void saveSyncAterTimeStamp(long time,Context context){
		
		SharedPreferences share=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=share.edit();
	    editor.putLong(URLLIST_ASYNC_AFTER_TIME_KEY, time);
	    editor.commit();
	}
	
	public static long getSyncAterTimeStamp(Context context){
		
         SharedPreferences share=PreferenceManager.getDefaultSharedPreferences(context);
		 // Until a config has been saved, a refresh is allowed every 60000 ms.
		 long time=share.getLong(URLLIST_ASYNC_AFTER_TIME_KEY,60000);//默认为1min
		 return time;
	}
	
	public static boolean  checkShouldRequestNotification(Context context,long currentTime){
		
		long lastNotificationTimeStamp=getNotificationRequestTimeStamp(context);
		long syncAfterTimeStamp=getSyncAterTimeStamp(context);
		
		//当前请求时间和上一次请求时间的时间差值如果不小于设置的请求URL列表的间隔时间，则重新请求URL列表
		if(currentTime-lastNotificationTimeStamp>=syncAfterTimeStamp){
			
			return true;
		}else{
			
			return false;
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param time
	 * @param isGetInTime true if get URLListContent in time, otherwise use last cache.
	 * @return
	 */
	public static URLListContent getURLList(Context context,long time,boolean isGetInTime){
		URLListContent listContent=null;
		if(isGetInTime){
			listContent=getURLList(context, time);
		}else{
			// Cache-only path: no network, and null if nothing is cached or the cached body does
			// not parse.
			String str = getURLListContent(context);
			if(str!=null){
				listContent = parseJsonContent(str);
			}
		}
		return listContent;
	}
	
	private static URLListContent syncUrlList(Context context){
		
		URLListContent listContent=null;
		//建立HTTP连接
		DefaultHttpClient httpClient=new DefaultHttpClient();
		// Both the socket read and the connect wait at most 10 seconds, which bounds how long the
		// synchronous path in getURLList blocks.
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
	    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
	    HttpProtocolParams.setUserAgent(httpClient.getParams(), Util.getDefaultUserAgentString(context) + "||" + Util.APP_KEY);
		// The app key goes both into the User-Agent suffix and into the publisherID query
		// parameter of a POST with no body.
		String adurl=URL_LIST_REQUEST_URL+"?publisherID="+Util.APP_KEY;
		HttpPost request=new HttpPost(adurl);
		System.out.println("url:"+adurl);
		HttpResponse response;
		try {
			response = httpClient.execute(request);
			// Any status other than 200 leaves listContent null and the cache untouched.
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				
				listContent=parseHttpContent(response.getEntity().getContent(),context);
			}
			
		} catch (Exception e) {
			// Network failures and the RequestException from parseHttpContent both end here, so a
			// failed fetch reaches callers only as null.
			System.out.println("可能出现错误在URLUtils"+e.getMessage());
		}
		// Runs after the try on both success and failure, releasing the client's connections.
		httpClient.getConnectionManager().shutdown();
		
		return listContent;
	}
	
	/**
	 * GET variant of syncUrlList with the same URL and timeouts; it also persists through
	 * parseHttpContent, while errors only print a stack trace and a non-200 reply returns null.
	 */
	public static URLListContent syncUrlListForUrl(Context context){
		
		URLListContent listContent=null;
		String adurl=URL_LIST_REQUEST_URL+"?publisherID="+Util.APP_KEY;
		try {
			URL url=new URL(adurl);
			HttpURLConnection conn=(HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			
			conn.connect();
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				InputStream stream=conn.getInputStream();
				listContent=parseHttpContent(stream, context);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listContent;
	}
	
	public static URLListContent getURLList(final Context context,long time){
		
		URLListContent listContent=null;
		String content=getURLListContent(context);
		if(content!=null){
			
			if(checkShouldRequestNotification(context, time)){
				//开启新线程去请求新的URL列表，并保存，在下次返回时就使用新的数据
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						syncUrlList(context);
					}
				}).start();
			}
			listContent=parseJsonContent(content);
			
		}else{
			
			// No cache yet, so the fetch runs on the caller's thread and its result, or null, is
			// returned directly.
			listContent=syncUrlList(context);
		}
		
		return listContent;
		
	}
	
	private static URLListContent parseHttpContent(InputStream stream,Context context) throws RequestException{
		
		URLListContent listContent=null;
		try {
			BufferedInputStream bis = new BufferedInputStream(stream);
			ByteArrayOutputStream byteos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buf = new byte[1024];
			// read returns -1 at end of stream; until then each 1024-byte chunk is appended, so a
			// body of any length is kept whole.
			while ((len = bis.read(buf)) > 0) {
				byteos.write(buf, 0, len);
			}
			byte[] byteArray = byteos.toByteArray();
			String s = new String(byteArray, "utf-8");
			listContent=parseJsonContent(s);
			// Only a body that parses is cached, so a bad reply never replaces a good cached
			// config; the fetch time and syncafter are saved together, restarting the interval
			// from now.
			if(listContent!=null){
				
				saveURLListContent(s, context);
				saveNotificationRequestTimeStamp(System.currentTimeMillis(), context);
				saveSyncAterTimeStamp(listContent.syncafter, context);
			}
			byteos.close();
		} catch (Exception e) {
			// Any failure here, a preference write included, surfaces as RequestException; the
			// Throwable branch covers errors that are not Exceptions.
			throw new RequestException("Cannot parse Response", e);
		} catch (Throwable e) {
			throw new RequestException("Cannot read Response", e);
		}
		
		return listContent;
	}
	
	private static URLListContent parseJsonContent(String content){
		
		URLListContent responseContent=new URLListContent();
		try {
			JSONObject responseJson = new JSONObject(content);
			String responseCode=responseJson.getString("ResponseCode");
			// ResponseCode is read as a string and compared to "0"; any other code yields null.
			if(responseCode.equals("0")){
				
				// All ten detail fields are required: a missing one makes getString or getLong
				// throw JSONException, so the result becomes null rather than partly filled.
				JSONObject detail=responseJson.getJSONObject("detail");
				responseContent.burl=detail.getString("burl");
				responseContent.purl=detail.getString("purl");
				responseContent.rurl=detail.getString("rurl");
				responseContent.hsburl=detail.getString("hsburl");
				responseContent.iurl=detail.getString("iurl");
				responseContent.logurl=detail.getString("logurl");
				responseContent.syncafter=detail.getLong("syncafter");
				responseContent.popadurl=detail.getString("popadurl");
				responseContent.djs=detail.getString("djs");
				responseContent.feedbackurl=detail.getString("feedbackurl");
				
			}else{
				responseContent=null;
			}
		} catch (JSONException e) {
			responseContent=null;
			System.out.println("URLUtils的parseJsonContent"+e.getMessage());
			e.printStackTrace();
		}
		return responseContent;
	}
	/**
	 * datatype, tpCode and lid are sent as given, together with the pn and dk values that
	 * createMap adds from Util.
	 */
	public static void reportAdV(final Context context,final String datatype,final String tpCode,final String lid){
		new Thread(){
			public void run(){
				try {
					Map<String, String> mapData=createMap(context, datatype, tpCode, lid);
					System.out.println(mapData.toString());
					StringBuffer sb=new StringBuffer();
					sb.append(URLVIDEO).append("?");
					if(mapData!=null&&mapData.size()>0){
						for(Map.Entry<String, String> entry:mapData.entrySet()){
							// Values are URL-encoded as UTF-8 but keys are not, and HashMap
							// iteration decides the parameter order. A null value makes encode
							// throw; the catch below absorbs it and no request is sent.
							sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
							sb.append("&");
						}
						int length=sb.length();
						// Drops the trailing '&' left by the loop; for example {lid=7} gives
						// "?lid=7&", which becomes "?lid=7".
						sb.deleteCharAt(length-1);
					}
					URL url=new URL(sb.toString());
					HttpURLConnection conn=(HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					conn.setConnectTimeout(5000);
					conn.connect();
					// getResponseCode makes the request actually go out and the reply be read; the
					// status itself is ignored.
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					System.out.println("错误"+e.getMessage());
				}
			}
		}.start();
		
	}
	/**
	 * The Util calls are inside the try, so a failure returns the map with only the entries put
	 * before it; if getPackageName throws, "pn" and "dk" are absent.
	 */
	public static Map<String, String> createMap(Context context,String datatype,String tpCode,String lid){
		Map<String, String> mapData=new HashMap<String, String>();
		try {
			mapData.put("datatype", datatype);
			mapData.put("tpcode", tpCode);
			mapData.put("lid", lid);
			mapData.put("pn",Util.getPackageName(context));
			mapData.put("dk", Util.getIMEI(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapData;
	}
}
