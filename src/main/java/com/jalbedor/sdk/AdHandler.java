/*
 * Delivers splash ad results to an AdCallBack on the handler's thread. Message what 0 carries the
 * callback itself and triggers adFailed. Message what 1 carries an AdCallBackBean, whose callback
 * gets adSuccess with the bean's info.
 */
package com.jalbedor.sdk;

import android.os.Handler;
import android.os.Message;

public class AdHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
			case 0:
				AdCallBack adCallBackFailed = (AdCallBack) msg.obj;
				if (adCallBackFailed != null){
					adCallBackFailed.adFailed();
				}
				break;
			case 1:

				// A null bean or null callback drops the success silently.
				AdCallBackBean adCallBackBean = (AdCallBackBean) msg.obj;
				if (adCallBackBean != null){
					AdCallBack adCallBackSuccess = adCallBackBean.adCallBack;
					if (adCallBackSuccess != null){

						SplashADInfo splashInfo = adCallBackBean.splashAdInfo;
						adCallBackSuccess.adSuccess(splashInfo);
					}
				}
				break;
		}
	}
}
