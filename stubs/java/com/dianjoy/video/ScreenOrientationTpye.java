/*
 * Stand-in for the video ad SDK (com.dianjoy.video): the orientation a video plays in.
 */
package com.dianjoy.video;

public enum ScreenOrientationTpye {
	LANDSCAPE
}
