package com.weltaria.game;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.act.WelcomeAct;

/**
 * The launcher: the welcome screen while the start tasks run.
 */
public class StartAct extends WelcomeAct {

	@Override
	public void initAppTask() {
		// Push services start first, before the ad setup.
		BaseActivityHelper.startPushServices(this);
		// The welcome screen stays until the splash ad closes or fails: both set bIsInitReady.
		AdsManagerTemplate.getInstance().initAds(this);
		// Called after initAds, in that order.
		AdsManagerTemplate.getInstance().initSplash(this);
	}
}
