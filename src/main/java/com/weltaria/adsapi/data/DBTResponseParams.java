/*
 * Names the keys of the ad server's reply: top-level status, error code, message, ad count, type
 * and ad list, then the tracking event names and the per-ad fields for text, tracking, size,
 * action and logo.
 */
package com.weltaria.adsapi.data;

public class DBTResponseParams {
	
	public static final String ResultStatus = "status";
	public static final String ResultErrCode = "errcode";
	public static final String ResultMes = "msg";
	public static final String ResultAdCount = "count";
	/**
	 * ResultAdType and DBTType share the string "type", so only the object a value is read from
	 * tells them apart.
	 */
	public static final String ResultAdType = "type";
	public static final String ResultAdDatas = "adsinfo";
	
	public static final String DBTClickTrackURL = "Track_Click";	//点击
	public static final String DBTShowTrackURL = "Track_Show";	//展示
	public static final String DBTColseTrackURL = "Track_Colse";	//关闭
	
	//广告返回的数据
	public static final String DBTTitle = "title";	//标题
	public static final String DBTSubhead = "subhead";	//副标题
	public static final String DBTText = "text";	//文字
	public static final String DBTTrack = "tracking";	//跟踪地址数组
	public static final String DBTTrackTime = "trackTime";	//跟踪地址模式
	public static final String DBTTrackType = "tkt";	//click,view,colse.
	public static final String DBTTrackURL = "tku";		//跟踪地址URL
	public static final String DBTMeasure = "size";
	public static final String DBTWidth = "w";	//宽度
	public static final String DBTHeight = "h";	//高度
	public static final String DBTAction = "action";	//行为值
	public static final String DBTType = "type";	//行为类型
	public static final String DBTURL = "url";	//行为URL
	public static final String LogoUrl = "LogoUrl";
	public static final String DBTActionType = "att";
	/**
	 * DBTCommon.getClickActionURL reads the click URL from an ad's urlAction map under this "atu"
	 * key.
	 */
	public static final String DBTActionURL = "atu";
}
