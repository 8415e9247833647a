package com.weltaria.common.ct;

// 数据加载结果通知: err为null表示成功, 数据在cv.dataMap中
public interface OnCvDataEvent {
	/**
	 * Called on the main thread from onPostExecute; not called when the request was stopped.
	 */
	void onCvDataEvent(CvHelper cv, Throwable err);
}
