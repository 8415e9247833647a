/*
 * Reports a loaded bitmap or an error message, each tagged with the caller's image flag.
 */
package com.weltaria.adsapi.interfaces;

import android.graphics.Bitmap;

public interface DBTLoadWebImageCallBack {
	
	public void onLoadSuccess(Bitmap bitmap,int imageFlag);
	
	public void onLoadError(String error,int imageFlag);
}
