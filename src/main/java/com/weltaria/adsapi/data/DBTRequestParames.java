/*
 * Holds the ad server endpoint and the short parameter names an ad request uses for device
 * identity and hardware, network and location, placement ids, screen metrics, app details and
 * request bookkeeping; it is constants only.
 */
package com.weltaria.adsapi.data;

/*插屏API请求参数*/
public class DBTRequestParames {
	public static final String DBTAPIURL = "http://adserver.example/AdsApiServer/api.do";
	public static final String DBTAPIVersion = "dbtver";
	public static final String DBTRequestType = "rqtype";
	public static final String DeviceIMEI = "imei";
	public static final String DeviceNumber = "number";
	public static final String DeviceID = "aid";
	public static final String DeviceIP = "ip";
	public static final String DeviceAndroidICCID = "iccid";
	public static final String DeviceType = "devtype";
	public static final String DeviceOS = "os";
	public static final String DeviceOSVersion = "osv";
	public static final String DeviceMode = "mode";
	public static final String DeviceLanguage = "lan";
	public static final String DeviceBrand = "brd";
	/**
	 * Latitude and longitude keys, followed by the Wi-Fi BSSID, operator and network type keys.
	 */
	public static final String DeviceLatitude = "lat";
	public static final String DeviceLongitude = "lng";
	public static final String DeviceBSSID = "bssid";
	public static final String DeviceOperators = "ope";
	public static final String DeviceNetWork = "net";
	/**
	 * Placement keys for the publisher, location and other ids.
	 */
	public static final String APIPublishId = "pid";
	public static final String APILocationId = "lid";
	public static final String APIOrtherId = "oid";
	/**
	 * Keys for screen height, width and density, user agent and orientation.
	 */
	public static final String DeviceSceenHeight = "sh";
	public static final String DeviceSceenWidth = "sw";
	public static final String DeviceDensity = "den";
	public static final String DeviceUA = "ua";
	public static final String DeviceOrientation = "ori";
	/**
	 * Keys for app package, debug flag, name and version.
	 */
	public static final String AppPackageName = "pk";
	public static final String AppIsDebug = "debug";
	public static final String AppName = "pn";
	public static final String AppVersion = "pv";
	public static final String DeviceSSID = "ssid";
	public static final String AdapterID = "AdapterID";
	
	/**
	 * Request bookkeeping: request count, request time and click type.
	 */
	public static final String DBTRequestCount = "rqcount";
	public static final String DBTRequestTime = "rqtime";
	public static final String DBTClickAdsType = "clktype";
	public static final String DBTType = "adtype";	//请求广告的类型
}
