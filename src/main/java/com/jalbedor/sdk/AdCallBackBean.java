/*
 * Pairs splash ad info with the callback that AdHandler notifies.
 */
package com.jalbedor.sdk;

public class AdCallBackBean {
	public SplashADInfo splashAdInfo;
	public AdCallBack adCallBack;
}
