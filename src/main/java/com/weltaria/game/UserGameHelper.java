package com.weltaria.game;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

/**
 * What the ads hand to the game: video rewards and the video button state, kept in the app's
 * shared-pref params where the game reads them.
 */
public class UserGameHelper {
	/**
	 * The game reads these keys from the prefs, so renaming one breaks that link.
	 */
	public static final String VIDEO_REWARD_PARAM = "VIDEO_REWARD";
	public static final String VIDEO_BUTTON_PARAM = "VIDEO_BUTTON_STATUS";

	/** A rewarded video was watched: one more reward for the game to give. */
	public static synchronized void afterVideo() {
		// Read and write form one synchronized step, so two rewards arriving at once both count. A
		// missing or non-numeric value counts as 0, e.g. "2" becomes "3".
		int n = TypeUtil.ObjectToInt(UserApp.curApp().getSharePrefParamValue(VIDEO_REWARD_PARAM, "0"));
		UserApp.curApp().setSharePrefParamValue(VIDEO_REWARD_PARAM, Integer.toString(n + 1));
	}

	/** The video button state (1: no video, 2: video ready). */
	public static void setVideoButtonStatus(int status) {
		// The status goes in as text, e.g. 2 becomes "2".
		UserApp.curApp().setSharePrefParamValue(VIDEO_BUTTON_PARAM, Integer.toString(status));
	}
}
