package com.weltaria.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.Constant;
import com.weltaria.common.R;
import com.weltaria.common.act.WelcomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Application app = RuntimeEnvironment.getApplication();

	StartAct start() {
		return Robolectric.buildActivity(StartAct.class).setup().get();
	}

	@Test
	public void launcherShowsWelcomeThenGuideOnceThenMain() throws Exception {
		StartAct act = start();
		// With the default channel both img_channel and tx_beian show.
		assertEquals(View.VISIBLE, act.findViewById(R.id.img_channel).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.tx_beian).getVisibility());
		ViewGroup content = act.findViewById(android.R.id.content);
		// The splash is the last layer added to the content view; its first child holds the ad
		// text.
		TextView ad = (TextView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		assertEquals("Ad", ad.getText().toString()); // the splash shows; the welcome screen waits for its close
		assertFalse(act.isFinishing());
		// 1200 ms of looper time lets the splash close and the welcome screen hand on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertNull(ad.getParent());
		assertTrue(act.isFinishing());
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(Constant.GUIDE_ACTION, guide.getAction());
		// The guide action resolves to GameAct.
		assertEquals(GameAct.class.getName(), app.getPackageManager().resolveActivity(guide, 0).activityInfo.name);
		// A second start skips the guide and goes to the main action.
		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(Constant.MAIN_ACTION, main.getAction());
		assertEquals(GameAct.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
		GameAct game = Robolectric.buildActivity(GameAct.class, main).setup().get();
		assertSame(game, GameApp.curApp().getMainAct());
	}

	@Test
	public void channelWithoutDrawableHidesImage() throws Exception {
		// A channel with no drawable of its own hides img_channel.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", "Other");
		assertEquals(View.GONE, start().findViewById(R.id.img_channel).getVisibility());
	}

	/**
	 * With initAppTask empty the app never gets ready, so only the time limit ends the welcome
	 * screen.
	 */
	public static class NeverReady extends WelcomeAct {
		@Override
		public void initAppTask() {
		}
	}

	@Test
	public void initFailAfterTimeLimitWhenNeverReady() {
		NeverReady act = Robolectric.buildActivity(NeverReady.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		// Still waiting at 9 s; finished by 11 s with a load error toast and no next activity.
		assertFalse(act.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(act.isFinishing());
		assertEquals(app.getString(R.string.load_data_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
