/*
 * Builds the GET URL for an ad request: a fixed endpoint followed by a query string of ad, device
 * and app parameters, each value URL-encoded. The parameters come from a private builder that
 * reads device details through DBTParamesUtil and stamps the request with the time this object was
 * created.
 */
package com.weltaria.adsapi.util;

import android.content.Context;

import com.weltaria.common.net.NetUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBTRequestUtil {

	/**
	 * Captured once at construction and sent as rqtime, so every URL built from the same instance
	 * carries the same timestamp.
	 */
	private long ts = System.currentTimeMillis();

	public DBTRequestUtil() {

	}

	public String getURL(Context _context, int adapterID, int _iFormat, String adId, String placementId) {
		// Only assigned inside the loop, so null would come back if the parameter map were empty.
		String result = null;
		Map<String, String> params = getURLParamesBan(_context, adapterID, _iFormat, adId, placementId);
		StringBuilder tURL = new StringBuilder();

		tURL.append("https://ads.example/AdsApiServer/api.do");
		if (params != null && !params.isEmpty()) {
			tURL.append("?");
			// HashMap iteration order is unspecified, so the parameter order in the URL can differ
			// between runs.
			for (Iterator<Map.Entry<String, String>> it = params.entrySet()
					.iterator(); it.hasNext(); ) {
				Map.Entry<String, String> param = it.next();
				// Only values pass through NetUtil.urlEncode; keys are appended as they are.
				tURL.append(param.getKey()).append('=')
						.append(NetUtil.urlEncode(param.getValue()));
				// A separator goes in only when another entry follows, e.g. three entries give
				// a=1&b=2&c=3 with no trailing '&'.
				if (it.hasNext()) {
					tURL.append('&');
				}
				// Rebuilt after each entry, so after the last pass it holds the complete URL.
				result = tURL.toString();
			}
		}
		return result;
	}

	private Map<String, String> getURLParamesBan(Context cxt, int adapterID,
												 int _iFormat, String adId, String placementId) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("dbtver", "1.0");
		params.put("AdapterID", Integer.toString(adapterID));
		params.put("pid", adId);
		params.put("lid", placementId);

		params.put("oid",
				"00000000");
		// The ad format number is sent as rqtype, and rqcount always asks for one ad.
		params.put("rqtype", Integer.toString(_iFormat));
		params.put("rqcount",
				"1");
		params.put("rqtime", String.valueOf(ts));

		params.put("brd",
				DBTParamesUtil.getDeviceBrand());
		params.put("mode", DBTParamesUtil.getDeviceMode());
		params.put("os",
				Integer.toString(DBTParamesUtil.getDeviceOS()));
		params.put("ip", DBTParamesUtil.getDeviceIP(cxt));
		params.put("osv",
				DBTParamesUtil.getDeviceOSVersion());
		params.put("net",
				DBTParamesUtil.getDeviceNetWork(cxt));
		params.put("ope",
				Integer.toString(DBTParamesUtil.getDeviceOperators(cxt)));
		params.put("ua", DBTParamesUtil.getDeviceUA(cxt));
		params.put("devtype",
				Integer.toString(DBTParamesUtil.getDeviceType(cxt)));
		params.put("bssid", DBTParamesUtil.getNetBSSID(cxt));
		params.put("ssid", DBTParamesUtil.getNetSSID(cxt));
		params.put("iccid",
				DBTParamesUtil.getDeviceAndroidICCID(cxt));
		params.put("imei",
				DBTParamesUtil.getDeviceIMEI(cxt));
		params.put("aid", DBTParamesUtil.getAndroidID(cxt));
		params.put("den",
				Float.toString(DBTParamesUtil.getDeviceDensity(cxt)));
		params.put("sw",
				Integer.toString(DBTParamesUtil.getDeviceSceenWidth(cxt)));
		params.put("sh",
				Integer.toString(DBTParamesUtil.getDeviceSceenHeight(cxt)));
		params.put("debug",
				Boolean.toString(DBTParamesUtil.getAppIsDebug()));
		params.put("pk",
				DBTParamesUtil.getAppPackageName(cxt));
		params.put("pn", DBTParamesUtil.getAppName(cxt));
		params.put("pv",
				Integer.toString(DBTParamesUtil.getAppVersion(cxt)));

		return params;
	}
}
