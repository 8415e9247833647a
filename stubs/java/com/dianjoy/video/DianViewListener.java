/*
 * Stand-in for the video ad SDK (com.dianjoy.video): the answer to DianViewVideo.init.
 */
package com.dianjoy.video;

public interface DianViewListener {
	void onComplete(Object result);

	void onVideoError(Object result);
}
