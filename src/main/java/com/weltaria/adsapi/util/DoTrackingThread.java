/*
 * Sends one GET to a tracking URL on a separate thread so the caller does not block.
 */
package com.weltaria.adsapi.util;

class DoTrackingThread extends Thread{
	private String trackURL;

	public DoTrackingThread(String trackURL) {
		super();
		this.trackURL = trackURL;
	}

	@Override
	public void run(){
		DBTNetUtil.doGet(trackURL, null);
	}
}
