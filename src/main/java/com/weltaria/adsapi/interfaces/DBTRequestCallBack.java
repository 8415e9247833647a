/*
 * Delivers an ad request's raw response string or its error text.
 */
package com.weltaria.adsapi.interfaces;

public interface DBTRequestCallBack {

	public void onRequestComplete(String responseString);
	
	public void onRequestError(String error);
}
