/*
 * Stand-in for the video ad SDK (com.dianjoy.video): what became of one play.
 */
package com.dianjoy.video;

public interface DianViewVideoPlayListener {
	void onVideoPlaySuccess();

	void onVideoPlaySkip();

	void onVideoPlayFail();

	void onVideoPlayAwardFail();

	void onVideoPlayAwardSuccess();

	void onVideoPlayClose();
}
