/*
 * Shared constants for the ad module: cache folder name, keys for stored tracking URLs, API
 * version, picture and logo load flags, show and request action codes, and the APIType lifecycle
 * states.
 */
package com.weltaria.adsapi.data;

public class DBTConstant {
	public static final String DBTICacheDir = "insertital";
	//TrackURL
	public static final String DBTIShowTrackURLKey = "insShowTrackURL";
	public static final String DBTIClickTrackURLKey = "insClickTrackURL";
	public static final String DBTIColseTrackURLKey = "ColseTrackURL";
	public static final String DBTIActionURLKey = "insActionURL";
	
	public static final String DBTAPIVersionCode = "1.0";
	
	/**
	 * Distinct flags 1 and 2 tell a picture load from a logo load.
	 */
	public static final int LOAD_APIPICTURE = 1;
	public final static int LOAD_APILOGO = 2;
	
	public static final int ACTION_SHOW = 1;
	public static final int ACTION_REQUEST = 2;
	
	public static enum APIType{
		RequestStart,	//启动获取数据
		LoadAPIFail,	//图片和Logo获取失败
		LoadWebImageFail,	//网络图片获取失败
		RequestSuccess,		//获取图片和Logo成功
		ShowAPI,		//API显示
		ClickAPI,		//API点击
		CloseAPI,		//API关闭
	}
}
