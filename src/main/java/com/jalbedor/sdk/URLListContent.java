package com.jalbedor.sdk;

/**
 * The SDK's URL list from the config server: where banner, pop and other requests go, and after
 * how many milliseconds the list is synced again.
 */
public class URLListContent {
	public String burl;
	public String purl;
	public String rurl;
	public String hsburl;
	public String iurl;
	public String logurl;
	public long syncafter;
	public String popadurl;
	public String djs;
	public String feedbackurl;
}
