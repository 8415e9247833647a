package com.weltaria.ads.afp.custom;

import static com.weltaria.adsapi.Events.await;
import static com.weltaria.adsapi.Events.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telnenor.config.custom.MMUAdapterChain;
import com.telnenor.config.custom.MMUCustomAdapter;
import com.telnenor.config.custom.MMUInterstitialCustomAdapter;
import com.weltaria.ad.AdsConstant;
import com.weltaria.ad.AdsManager;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.game.GameAct;
import com.weltaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The API adapters under the mediation stand-in, with the APPID JSON of stubs/mediation.txt. */
@RunWith(RobolectricTestRunner.class)
public class ApiAdaptersTest {
	/**
	 * The two mediation slots every request here goes through: the game's banner slot and its
	 * interstitial slot.
	 */
	static final String BANNER = AdsConstant.TELNENOR_BANNER_SLOTID, INTER = AdsConstant.TELNENOR_INSTERTITAL_SLOTID;
	final List<String> got = new ArrayList<>();
	Activity act;
	FrameLayout box;

	@Before
	public void setUp() {
		StubServer.start();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		box = new FrameLayout(act);
	}

	/**
	 * Clears got first, so each case sees only its own callbacks. The chain holds just the one
	 * adapter under id, with 20000 as its limit. Events are recorded as "event" plus their number.
	 */
	void request(String slot, int id, MMUCustomAdapter adapter) {
		got.clear();
		new MMUAdapterChain(act, slot, Map.of(id, adapter), box, 20000, new MMUAdapterChain.Callback() {
			public void onRequest() {}
			public void onSuccess(MMUCustomAdapter a) { got.add("success"); }
			public void onFail(String reason) { got.add("fail"); }
			public void onEvent(MMUCustomAdapter a, int what) { got.add("event" + what); }
		}).request();
	}

	/**
	 * Expected texts in layout order. For example, ad("Weltaria Blocks", 2, "Banner game-banner")
	 * gives the title, then "Banner game-banner", then "Adapter 2 in Weltaria Game".
	 */
	static List<String> ad(String title, int adapterId, String what) {
		return List.of(title, what, "Adapter " + adapterId + " in Weltaria Game");
	}

	@Test
	public void theGameGetsItsBannerAndInterstitialFromTheApiAdapters() throws Exception {
		File settings = File.createTempFile("mediation", ".txt");
		// Keeps only lines of the form "slot id rest" whose id is 293 to 297, so the game can
		// configure only these API adapters.
		Files.write(settings.toPath(), Files.readAllLines(Paths.get(MMUAdapterChain.SETTINGS)).stream()
				.filter(l -> l.matches("\\S+ 29[3-7] .*")).collect(Collectors.toList()));
		System.setProperty("telnenor.settings", settings.getPath());
		// Nulls the static AdsManager instance so GameAct builds a new one that reads the filtered
		// settings, rather than reusing one from an earlier test.
		Field f = AdsManager.class.getDeclaredField("adsManager");
		f.setAccessible(true);
		f.set(null, null);
		try {
			GameAct game = Robolectric.buildActivity(GameAct.class).setup().get();
			// ZXApi (293) is the first of them that AdsManager registers.
			await(() -> texts(game.getWindow().getDecorView(), new ArrayList<>()).contains("Banner game-banner"));
			// The show is asked again on every poll, because the first calls can come before the
			// interstitial has loaded.
			await(() -> {
				AdsManagerTemplate.showInterstitialStatic();
				return texts(game.getWindow().getDecorView(), new ArrayList<>()).contains("Interstitial game-interstitial");
			});
			// Adapter 2 is the number ZXApi's ad carries (see its case below), so the interstitial
			// also came from ZXApi.
			assertTrue(texts(game.getWindow().getDecorView(), new ArrayList<>()).contains("Adapter 2 in Weltaria Game"));
		} finally {
			// Other tests must read the default settings again.
			System.clearProperty("telnenor.settings");
		}
	}

	@Test
	public void bannerAdaptersShowTheAdOfTheirIds() throws Exception {
		// Each row holds the adapter, its mediation id, the number on its ad's "Adapter" line, and
		// the expected title.
		Object[][] cases = {{new ZXApiBannerCustomAdapter(), ZXApiBannerCustomAdapter.ID, 2, "Weltaria Blocks"}, {new MAApiBannerCustomAdapter(), MAApiBannerCustomAdapter.ID, 4, "Weltaria Cards"},
				{new ApiBannerCustomAdapter(), ApiBannerCustomAdapter.ID, 5, "Weltaria Quest"}, {new ApiBannerCustomAdapter2(), ApiBannerCustomAdapter2.ID, 6, "Weltaria Tiles"}};
		for (Object[] c : cases) {
			// The same box serves every case, so the previous banner has to go before its texts
			// are read.
			box.removeAllViews();
			request(BANNER, (Integer) c[1], (MMUCustomAdapter) c[0]);
			// Three texts means title, kind line and adapter line have all been laid out.
			await(() -> texts(box, new ArrayList<>()).size() == 3);
			assertEquals(List.of("success"), got);
			assertEquals(ad((String) c[3], (Integer) c[2], "Banner game-banner"), texts(box, new ArrayList<>()));
		}
	}

	@Test
	public void interstitialAdaptersReportShowClickAndClose() throws Exception {
		Object[][] cases = {{new ZXApiInterstitialCustomAdapter(), ZXApiInterstitialCustomAdapter.ID, 2, "Weltaria Blocks"}, {new MAApiInterstitialCustomAdapter(), MAApiInterstitialCustomAdapter.ID, 4, "Weltaria Cards"},
				{new ApiInterstitialCustomAdapter(), ApiInterstitialCustomAdapter.ID, 5, "Weltaria Quest"}, {new ApiInterstitialCustomAdapter2(), ApiInterstitialCustomAdapter2.ID, 6, "Weltaria Tiles"}};
		// The interstitial UI is added to the activity's content view.
		ViewGroup content = act.findViewById(android.R.id.content);
		for (Object[] c : cases) {
			request(INTER, (Integer) c[1], (MMUCustomAdapter) c[0]);
			await(() -> got.contains("success"));
			((MMUInterstitialCustomAdapter) c[0]).startShowAd();
			await(() -> got.contains("event3"));
			View ui = content.getChildAt(0);
			assertEquals(ad((String) c[3], (Integer) c[2], "Interstitial game-interstitial"), texts(ui, new ArrayList<>()));
			// View id 1 is the ad and id 2 is its close button. They should give event4, then
			// event5.
			ui.findViewById(1).performClick();
			ui.findViewById(2).performClick();
			// Runs the posted close work before the event list and child count are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(List.of("success", "event3", "event4", "event5"), got);
			// The UI is gone after close, so the next case's getChildAt(0) is its own.
			assertEquals(0, content.getChildCount());
		}
	}

	@Test
	public void badAppIdOrUnknownPublisherFails() throws Exception {
		File settings = File.createTempFile("mediation", ".txt");
		// For 296, the banner's JSON has no PLACEMENTID and the interstitial's value is not JSON.
		// For 297, the APPID names a publisher the server does not know.
		Files.writeString(settings.toPath(), BANNER + " 296 {\"APPID\":\"wlt-pub-a\"}\n" + INTER + " 296 not-json\n"
				+ BANNER + " 297 {\"APPID\":\"nobody\",\"PLACEMENTID\":\"x\"}\n" + INTER + " 297 {\"APPID\":\"nobody\",\"PLACEMENTID\":\"x\"}\n");
		System.setProperty("telnenor.settings", settings.getPath());
		try {
			MMUCustomAdapter[][] cases = {{new ApiBannerCustomAdapter(), new ApiBannerCustomAdapter2()},
					{new ApiInterstitialCustomAdapter(), new ApiInterstitialCustomAdapter2()}};
			for (int i = 0; i < 2; i++) {
				for (int id = 296; id <= 297; id++) {
					// Column id - 296 picks the adapter for that id: 296 gives index 0 and 297
					// gives index 1.
					request(i == 0 ? BANNER : INTER, id, cases[i][id - 296]);
					// Waits for the first callback, which must be the only one and a fail.
					await(() -> !got.isEmpty());
					assertEquals(List.of("fail"), got);
				}
			}
		} finally {
			System.clearProperty("telnenor.settings");
			settings.delete();
		}
	}
}
