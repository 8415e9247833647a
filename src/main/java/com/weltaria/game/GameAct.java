package com.weltaria.game;

import android.os.Bundle;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen (the main and guide actions): the engine's activity, registered as the app's
 * main activity, with game analytics.
 */
public class GameAct extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Engine setup in super runs before the app, main-activity and ad hooks below.
		super.onCreate(savedInstanceState);
		BaseActivityHelper.initGameStatic(this);
		UserApp.curApp().onAppStart();
		// Recorded so that onDestroy exits the app only for the GameAct that is still the main
		// one.
		UserApp.curApp().setMainAct(this);
		AdsManagerTemplate.getInstance().initBannerAndInterstitial(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseActivityHelper.onResume(this);
		AdsManagerTemplate.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// Hooks run before super.onPause, the reverse of the order in onResume.
		BaseActivityHelper.onPause(this);
		AdsManagerTemplate.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Ads stop before the engine's own teardown in super.onDestroy.
		AdsManagerTemplate.getInstance().stop();
		super.onDestroy();
		// A newer GameAct may already be the main activity; only that one ends the app.
		if (UserApp.curApp().getMainAct() == this) {
			UserApp.curApp().doAppExit();
		}
	}
}
