/*
 * Callback for a splash ad: success with its info, or failure.
 */
package com.jalbedor.sdk;

public interface AdCallBack {
	public abstract void adSuccess(SplashADInfo info);
	public abstract void adFailed();
}
