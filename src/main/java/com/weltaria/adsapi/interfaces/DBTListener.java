/*
 * Callbacks for an ad's lifecycle: request success or failure with error text, display, click,
 * close, and a notice before an interstitial closes.
 */
package com.weltaria.adsapi.interfaces;

import android.view.View;

public interface DBTListener {

	/* 请求插屏API成功 */
	public void onRecievedSuccess(View v);
	
	/*请求API失败*/
	public void onRecieveFailed(View v, String errorInfo);
	
	/* API关闭*/
	public void onClosedAd(View v);
	
	/* API添加成功*/
	public void onDisplayed(View v);
	
	/* API点击*/
	public void onClicked(View v);
	
	/* 插屏准备关闭*/
	public void onSpreadPrepareClosed();
}
