/*
 * Turns the first ad of a DBTAPIBean response into actions: a click downloads a file or opens
 * DBTWebAct, and two helpers read tracking URLs and the click URL from that ad's maps; each method
 * reads only getData().get(0).
 */
package com.weltaria.adsapi.data;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.weltaria.adsapi.download.DownloadAsyncTask;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBTCommon {

	public static void clickAction(Context ctx,String url,DBTAPIBean responseData){
		if(url == null || url.length() == 0){
			return;
		}
		String type = responseData.getData().get(0).getActionType();
		// Type "2" downloads to the external storage root, named by the URL's last segment
		// (".../x/game.apk" gives "game.apk"); any other type opens the URL in DBTWebAct as the
		// extra "Url".
		if ("2".equals(type)) {
			String[] urlSplist = url.split("/");
			// Any other character than a letter, digit, '_', '.' or '-', and a leading dot, becomes '_', so the file stays in the folder.
			String apkName = urlSplist[urlSplist.length-1].replaceAll("[^\\w.-]|^\\.", "_");
	        final String[] downLoadPath= { url, Environment.getExternalStorageDirectory() + "/" + apkName };  
	        DownloadAsyncTask asynTask = new DownloadAsyncTask(ctx);  
	        asynTask.execute(downLoadPath);
		}else {
			Intent it = new Intent();
			it.setClass(ctx, DBTWebAct.class);
			it.putExtra("Url", url);
			ctx.startActivity(it);
		}
	}
	
	public static List<String> getTrackURL(DBTAPIBean responseData, String trackType){
		
		Map<String, Object> map = responseData.getData().get(0).getTracking();
		List<String> list = null;
		if(map.containsKey(trackType)){
			list = (ArrayList<String>) map.get(trackType);
		}
		// A missing key and an empty list both yield null, so callers only need a null check.
		if(list == null ||list.size() <=0){
			list = null;
		}
		return list;
	}
	
	public static String getClickActionURL(DBTAPIBean responseData){
		String clickActionURL = null;
		Map<String, Object> map = responseData.getData().get(0).getUrlAction();
		if(map.containsKey(DBTResponseParams.DBTActionURL)){
			clickActionURL = TypeUtil.ObjectToString(map.get(DBTResponseParams.DBTActionURL));
		}
		return clickActionURL;
	}
}
