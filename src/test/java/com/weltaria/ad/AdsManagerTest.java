package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dianjoy.video.DianViewVideo;
import com.telnenor.config.custom.MMUInterstitialCustomAdapter;
import com.telnenor.mobile.sdk.config.InsertProperties;
import com.weltaria.common.UserApp;
import com.weltaria.game.GameAct;
import com.weltaria.game.StartAct;
import com.weltaria.game.UserGameHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private AdsManager ads;

	/** An interstitial adapter whose network always has an ad. */
	public static class Inter extends MMUInterstitialCustomAdapter {
		/**
		 * Success is notified within the call, so one request makes the ad ready.
		 */
		int requests, shows, clears;

		@Override
		public void startRequestAd() {
			requests++;
			notifyMMUAdRequestAdSuccess();
		}

		@Override
		public void startShowAd() {
			shows++;
			notifyMMUAdShowSuccess();
		}

		@Override
		public void onFinishClearCache() {
			clears++;
		}
	}

	/** Stands for VideoManager (AdsManagerTemplate.videoClass) to count what reaches it. */
	public static class Video {
		/**
		 * Static, since the manager makes its own instance from the class name; never reset, so
		 * only one test may count here.
		 */
		static int resumes, pauses, ends;

		public boolean isShowVideo() {
			return true;
		}

		public void onResume() {
			resumes++;
		}

		public void onPause() {
			pauses++;
		}

		public void destoryAdsManager() {
			ends++;
		}
	}

	@Before
	public void freshManager() throws Exception {
		// Drops the singleton so each test's activity builds its own manager.
		Field f = AdsManager.class.getDeclaredField("adsManager");
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void defaultSettings() {
		// Keeps a settings file set by one test from reaching the next.
		System.clearProperty("telnenor.settings");
	}

	private GameAct game() {
		GameAct act = Robolectric.buildActivity(GameAct.class).setup().get();
		// Lets posted setup run before the manager is fetched.
		idle();
		ads = AdsManager.getInstance();
		return act;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String pref(String key) {
		return UserApp.curApp().getSharePrefParamValue(key, "");
	}

	private static View banner(GameAct act) {
		ViewGroup content = act.findViewById(android.R.id.content);
		// The banner is the first child of the view last added to the content.
		return ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
	}

	@Test
	public void bannerMovesToBottomOrTopShowsAndHides() {
		AdsManagerTemplate.showBannerStatic(1); // before the game screen: no handler, nothing sent
		GameAct act = game();
		View banner = banner(act);
		assertEquals(View.GONE, banner.getVisibility());
		// 1 and 0 put the banner at the bottom, 2 at the top; each call also shows it.
		int[] positions = { 2, 1, 2, 0 };
		boolean[] top = { true, false, true, false };
		for (int i = 0; i < positions.length; i++) {
			AdsManagerTemplate.showBannerStatic(positions[i]);
			idle();
			int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
			assertEquals(top[i], rules[RelativeLayout.ALIGN_PARENT_TOP] != 0);
			assertEquals(!top[i], rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
			assertEquals(View.VISIBLE, banner.getVisibility());
		}
		AdsManagerTemplate.hideBannerStatic();
		idle();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void interstitialShowsOncePerRequestAndCloses() throws Exception {
		File conf = File.createTempFile("mediation", ".txt");
		conf.deleteOnExit();
		// One line: slot id, the adapter id 900 registered below, and empty JSON.
		Files.write(conf.toPath(), (AdsConstant.TELNENOR_INSTERTITAL_SLOTID + " 900 {}\n").getBytes());
		System.setProperty("telnenor.settings", conf.getPath());
		game();
		Field f = AdsManager.class.getDeclaredField("instertitial");
		f.setAccessible(true);
		Inter ad = new Inter();
		((InsertProperties) f.get(ads)).addCustomAdapter(900, ad);
		AdsManagerTemplate.showInterstitialStatic(); // none ready: the slot asks its adapters
		idle();
		assertEquals(1, ad.requests);
		assertEquals(0, ad.shows);
		AdsManagerTemplate.showInterstitialStatic();
		idle();
		assertEquals(1, ad.shows);
		ads.showInterstitialOutside(); // the request is used up
		idle();
		assertEquals(1, ad.shows);
		AdsManagerTemplate.closeInterstitialStatic();
		idle();
		// Closing clears the adapter's cache and starts the next request, so requests reaches 2.
		assertEquals(1, ad.clears);
		assertEquals(2, ad.requests);
	}

	@Test
	public void adFreeWindowsCountDaysFromFirstLaunch() {
		GameAct act = game();
		// A first-launch time already stored is not overwritten by initAds.
		UserApp.curApp().setSharePrefParamValue(AdsManagerTemplate.FIRST_INI_AD_TIME, "5");
		ads.initAds(act);
		assertEquals("5", pref(AdsManagerTemplate.FIRST_INI_AD_TIME));
		long now = System.currentTimeMillis();
		// Half a day since first launch.
		UserApp.curApp().setSharePrefParamValue(AdsManagerTemplate.FIRST_INI_AD_TIME, Long.toString(now - DAY / 2));
		assertFalse(ads.isNoBanner());
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		// APP_VER_TYPE turns on both ad-free windows, which hold at half a day.
		meta.putString("APP_VER_TYPE", "NO_BANNER,NO_INTERAD");
		assertTrue(ads.isNoBanner());
		assertTrue(ads.isNoInterstitial());
		AdsManagerTemplate.showBannerStatic(1);
		idle();
		// The banner stays hidden while the no-banner window holds.
		assertEquals(View.GONE, banner(act).getVisibility());
		// At 2.5 days the default window has passed.
		UserApp.curApp().setSharePrefParamValue(AdsManagerTemplate.FIRST_INI_AD_TIME, Long.toString(now - DAY * 5 / 2));
		assertFalse(ads.isNoBanner());
		app.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
				.putString("NO_BANNER_DAY", "3").putString("NO_INTERAD_DAY", "2").commit();
		assertTrue(ads.isNoBanner());
		assertFalse(ads.isNoInterstitial());
	}

	@Test
	public void welcomeGoesOnWhenTheSplashFails() {
		System.setProperty("telnenor.settings", "none"); // no splash line: no ad of the SDK's own
		StartAct act = Robolectric.buildActivity(StartAct.class).setup().get();
		idle();
		assertFalse(pref(AdsManagerTemplate.FIRST_INI_AD_TIME).isEmpty());
		// Init is ready, the next screen is started and the splash finishes.
		assertEquals(1, act.bIsInitReady);
		assertNotNull(shadowOf(app).getNextStartedActivity());
		assertTrue(act.isFinishing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void splashTakesTheScreenInPixels() {
		StartAct act = Robolectric.buildActivity(StartAct.class).setup().get();
		ViewGroup content = act.findViewById(android.R.id.content);
		View ad = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		assertEquals(act.getResources().getDisplayMetrics().widthPixels, ad.getLayoutParams().width);
		assertEquals(act.getResources().getDisplayMetrics().heightPixels, ad.getLayoutParams().height);
	}

	@Test
	public void videoPlaysRewardsAndPrefersTheBufferedAd() {
		GameAct act = game();
		assertEquals("2", pref(UserGameHelper.VIDEO_BUTTON_PARAM));
		assertTrue(AdsManagerTemplate.isShowVideoStatic());
		assertTrue(AdsManagerTemplate.isVideoReadyStatic());
		AdsManagerTemplate.showVideoStatic(3);
		idle();
		// showVideoStatic(3) leaves videoFlag 3 and counts one reward.
		assertEquals(3, ads.videoFlag);
		assertEquals("1", pref(UserGameHelper.VIDEO_REWARD_PARAM));
		// A null active network means offline.
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(AdsManagerTemplate.isVideoReadyStatic()); // offline, the buffered ad
		AdsManagerTemplate.showVideoStatic(1);
		idle();
		assertEquals("2", pref(UserGameHelper.VIDEO_REWARD_PARAM));
		// With the buffered ad used up, nothing is ready offline.
		assertFalse(AdsManagerTemplate.isVideoReadyStatic());
		DianViewVideo.init(act, "", new VideoManager());
		idle();
		// DianViewVideo.init sets the video button parameter to "1".
		assertEquals("1", pref(UserGameHelper.VIDEO_BUTTON_PARAM));
	}

	@Test
	public void gameScreenHandsResumePauseAndEndToTheVideo() {
		ActivityController<GameAct> game = Robolectric.buildActivity(GameAct.class).setup();
		// Set after setup, so the first resume is not counted; pause, resume, pause, stop, destroy
		// give 1 resume, 2 pauses and 1 end.
		AdsManager.getInstance().videoClass = Video.class.getName();
		game.pause().resume().pause().stop().destroy();
		assertEquals(1, Video.resumes);
		assertEquals(2, Video.pauses);
		assertEquals(1, Video.ends);
	}

	@Test
	public void contantReaderReadsByNameOrFallsBack() {
		// Reads a static field of the constants class by name; an unknown name or another type
		// gives the default, so "ShowBannerAd" read as a string gives "d".
		assertTrue(AdsContantReader.getAdsContantValueBool("ShowBannerAd", false));
		assertTrue(AdsContantReader.getAdsContantValueBool("NoSuchName", true));
		assertEquals(AdsConstant.VIDEO_KEY, AdsContantReader.getAdsContantValueString("VIDEO_KEY", ""));
		assertEquals("d", AdsContantReader.getAdsContantValueString("ShowBannerAd", "d"));
		assertEquals(7, AdsContantReader.getAdsContantValueInt("VIDEO_ID", 7));
		String constants = AdsContantReader.AdsConstantClass;
		// Pointing at java.lang.Integer reads its MAX_VALUE; the class is restored in finally.
		AdsContantReader.AdsConstantClass = "java.lang.Integer";
		try {
			assertEquals(Integer.MAX_VALUE, AdsContantReader.getAdsContantValueInt("MAX_VALUE", 7));
		} finally {
			AdsContantReader.AdsConstantClass = constants;
		}
	}
}
