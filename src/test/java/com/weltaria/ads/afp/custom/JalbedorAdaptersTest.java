package com.weltaria.ads.afp.custom;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalbedor.sdk.PopAd;
import com.jalbedor.sdk.Rec;
import com.jalbedor.sdk.Util;
import com.telnenor.config.custom.MMUAdapterChain;
import com.telnenor.config.custom.MMUCustomAdapter;
import com.telnenor.config.custom.MMUInterstitialCustomAdapter;
import com.weltaria.ad.AdsConstant;
import com.weltaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SM (244) and AdView (243) adapters under the mediation stand-in, with stubs/mediation.txt. */
@RunWith(RobolectricTestRunner.class)
public class JalbedorAdaptersTest {
	private static final String BANNER = AdsConstant.TELNENOR_BANNER_SLOTID, INSTL = AdsConstant.TELNENOR_INSTERTITAL_SLOTID;
	/**
	 * A thread-safe list, because Rec.until polls it while adapter callbacks add to it.
	 */
	private final List<String> got = new CopyOnWriteArrayList<>();
	private Activity act;
	private FrameLayout container;

	@Before
	public void setUp() {
		StubServer.start();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(act);
		// The container is the content view, so banners are attached and isShown() can be true.
		act.setContentView(container);
	}

	private final MMUAdapterChain.Callback callback = new MMUAdapterChain.Callback() {
		public void onRequest() {}
		public void onSuccess(MMUCustomAdapter a) { got.add("success"); }
		public void onFail(String reason) { got.add("fail"); }
		public void onEvent(MMUCustomAdapter a, int what) { got.add("event" + what); }
	};

	/**
	 * Blocks until at least one callback newer than those already recorded arrives. The chain is
	 * returned so that getWinner() can be used.
	 */
	private MMUAdapterChain request(String slot, int id, MMUCustomAdapter adapter) throws Exception {
		MMUAdapterChain chain = new MMUAdapterChain(act, slot, Map.of(id, adapter), container, 8000, callback);
		int before = got.size();
		chain.request();
		Rec.until(() -> got.size() > before);
		return chain;
	}

	/** The view that the latest dialog shows. */
	private View shown() {
		// Interstitials here are shown in a dialog; this returns the first child of its content.
		return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void bannersSucceedOnceShownInTheSlotContainer() throws Exception {
		request(BANNER, SMBannerCustomAdapter.ID, new SMBannerCustomAdapter());
		// The SDK AdView sits one level down, inside the adapter's own group.
		assertTrue(((ViewGroup) container.getChildAt(0)).getChildAt(0) instanceof com.jalbedor.sdk.AdView);
		assertEquals(Arrays.asList("success"), got);

		got.clear();
		container.removeAllViews();
		// A second adapter instance (a second game screen's) asking at the same time keeps its own banner.
		FrameLayout other = new FrameLayout(act);
		// This chain is not waited for, so both requests run at once. The Rec.until below waits
		// for both successes.
		new MMUAdapterChain(act, BANNER, Map.of(AdViewBannerCustomAdapter.ID, new AdViewBannerCustomAdapter()), other, 8000, callback).request();
		request(BANNER, AdViewBannerCustomAdapter.ID, new AdViewBannerCustomAdapter());
		Rec.until(() -> got.size() == 2);
		assertEquals(Arrays.asList("success", "success"), got);
		assertTrue(((ViewGroup) container.getChildAt(0)).getChildAt(0).isShown());
		// The other container holds its own bid view, not the banner that was shown in container.
		assertTrue(((ViewGroup) other.getChildAt(0)).getChildAt(0) instanceof com.kuaiyou.adbid.AdViewBIDView);
	}

	@Test
	public void smInterstitialReportsOneShowThenClickAndClose() throws Exception {
		MMUAdapterChain chain = request(INSTL, SMInterstitialCustomAdapter.ID, new SMInterstitialCustomAdapter());
		// Showing only makes sense once the SDK reports a FitSize ad ready.
		Rec.until(() -> Util.isHaveAd(act, PopAd.PopAdType.FitSize));
		((MMUInterstitialCustomAdapter) chain.getWinner()).startShowAd();
		ViewGroup frame = (ViewGroup) shown();
		// Child 0 of the frame is the ad (event4) and child 1 closes it (event5).
		frame.getChildAt(0).performClick();
		frame.getChildAt(1).performClick();
		Rec.until(() -> got.contains("event5"));
		assertEquals(Arrays.asList("success", "event3", "event4", "event5"), got);

		((MMUInterstitialCustomAdapter) chain.getWinner()).startShowAd();
		// A show after the close does not report another event3; the fifth event is event2.
		Rec.until(() -> got.size() > 4);
		assertEquals("event2", got.get(4));
	}

	@Test
	public void adViewInterstitialReportsShowClickAndBothCloses() throws Exception {
		AdViewInterstitialCustomAdapter adapter = new AdViewInterstitialCustomAdapter();
		request(INSTL, AdViewInterstitialCustomAdapter.ID, adapter);
		adapter.startShowAd();
		shown().performClick();
		// Cancelling the dialog is the second way to close, and it also reports event5.
		ShadowDialog.getLatestDialog().cancel();
		Rec.until(() -> got.size() >= 5);
		assertEquals(Arrays.asList("success", "event3", "event4", "event5", "event5"), got);
	}

	@Test
	public void aBadAppIdJsonFailsTheRequest() throws Exception {
		File settings = File.createTempFile("mediation", ".txt");
		// Only slot "BAD" is configured. For 244 the JSON is not what the SM adapter accepts, and
		// for 243 the value is not valid JSON.
		Files.writeString(settings.toPath(), "BAD 244 {\"publisherId\":\"p\"}\nBAD 243 {Adview\n");
		System.setProperty("telnenor.settings", settings.getPath());
		try {
			request("BAD", SMBannerCustomAdapter.ID, new SMBannerCustomAdapter());
			request("BAD", AdViewBannerCustomAdapter.ID, new AdViewBannerCustomAdapter());
			request("BAD", AdViewInterstitialCustomAdapter.ID, new AdViewInterstitialCustomAdapter());
			// Each request waits for its own callback, so the fails arrive in request order.
			assertEquals(Arrays.asList("fail", "fail", "fail"), got);
		} finally {
			System.clearProperty("telnenor.settings");
			settings.delete();
		}
	}
}
