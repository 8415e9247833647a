package com.jalbedor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torrobex.sdk.AdError;
import com.torrobex.sdk.Patches;
import com.weltaria.stub.StubServer;
import com.weltaria.stub.routes.JalbedorRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VedioInterstitialAdTest {
	private Activity act;
	private final Rec rec = new Rec();

	@Before
	public void setUp() {
		StubServer.start();
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Marks the active network as connected Wi-Fi, the condition for taking the video path.
	 */
	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Loads through requestPopAD, shows, and closes the pop ad that stands in for the video. */
	private void loadShowClose(VedioInterstitialAd ad) throws Exception {
		ad.setAdVListener(rec.video(act));
		ad.loadAdV();
		Rec.until(() -> rec.events.contains("loaded"));
		ad.showAd();
		// Closing the dialog closes the pop ad.
		ShadowDialog.getLatestDialog().dismiss();
		Rec.until(() -> rec.events.contains("dismissed1"));
	}

	@Test
	public void offWifiThePopAdStandsInForTheVideo() throws Exception {
		loadShowClose(new VedioInterstitialAd(act, "video", "pubVid", "lidVid", false));
		// Events ending in 1 come from the pop ad, those ending in 0 from the video.
		assertEquals(Arrays.asList("loaded", "impression1", "dismissed1"), rec.events);
	}

	@Test
	public void onWifiARecordedAdErrorFallsBackToThePopAdOnce() throws Exception {
		wifi();
		// A saved adError turns the Wi-Fi load to the pop ad, and using it clears it, so the
		// fallback happens once.
		Util.saveData(act, "error_text", "adError", "no fill");
		loadShowClose(new VedioInterstitialAd(act, "video", "pubVid", "lidVid", true));
		assertTrue(rec.events.contains("impression1"));
		assertEquals("", Util.getData(act, "error_text", "adError", ""));
	}

	@Test
	public void requestPopADWithoutAnAdAnswersNoAd() throws Exception {
		// No pop ad is stored yet, so the request answers noad.
		Ad.requestPopAD(act, "pubVid", "", true, PopAd.PopAdType.FitSize, rec.video(act));
		Rec.until(() -> !rec.events.isEmpty());
		assertEquals(Arrays.asList("noad"), rec.events);
	}

	@Test
	public void videoErrorCountsAsLoadedOnlyWithAPopAdAndIsRecorded() throws Exception {
		AdVListener l = rec.video(act);
		// Before a pop ad is prepared the error gives noad, and after it gives loaded; the last
		// message is kept under error_text/adError.
		l.onError(null, new AdError("timeout"));
		Ad.prepareInterstitialAd(act, "pubVid", "lidErr");
		Rec.until(() -> Util.isHaveAd(act, PopAd.PopAdType.FitSize));
		l.onError(null, new AdError("timeout"));
		assertEquals(Arrays.asList("noad", "loaded"), rec.events);
		assertEquals("timeout", Util.getData(act, "error_text", "adError", ""));
	}

	@Test
	public void onWifiTheVideoPlaysThroughTheSdkAndItsShowIsReportedWithTheLid() throws Exception {
		wifi();
		Patches.place(act);
		// A fresh lid keeps reports from other tests out of the filter.
		String lid = "lid" + System.nanoTime();
		VedioInterstitialAd ad = new VedioInterstitialAd(act, "video", "pubVid", lid, false);
		ad.setAdVListener(rec.video(act));
		ad.loadAdV();
		// On Wi-Fi, loaded arrives twice before the show, so the show events start at index 2.
		Rec.until(() -> rec.events.stream().filter("loaded"::equals).count() == 2);
		ad.showAd();
		Rec.until(() -> rec.events.contains("dismissed0"));
		assertEquals(Arrays.asList("displayed0", "impression0", "dismissed0"), rec.events.subList(2, 5));
		// the pixel takes only reports with all of datatype, tpcode, lid, pn and dk
		Rec.until(() -> reports(lid).equals(List.of("videoshow")));
		// The show also sent /sm_av1.gif to the stub over its secure side.
		assertTrue(StubServer.start().securePaths.contains("/sm_av1.gif"));
	}

	private List<String> reports(String lid) {
		// Sorted, so the order in which reports arrive does not matter.
		return JalbedorRoutes.REPORTS.stream().filter(r -> lid.equals(r.get("lid"))).map(r -> r.get("datatype")).sorted().toList();
	}

	@Test
	public void videoShowAndClickAreReportedOnceEach() throws Exception {
		String lid = "lid" + System.nanoTime();
		AdVListener l = rec.video(act);
		l.setmLid(lid);
		// Every call reaches the listener, but each kind is reported once per lid.
		for (int i = 0; i < 2; i++) {
			l.onAdImpression(null);
			l.onAdClicked(null);
		}
		assertEquals(Arrays.asList("impression0", "clicked0", "impression0", "clicked0"), rec.events);
		Rec.until(() -> reports(lid).size() >= 2);
		// Gives a duplicate report time to arrive before the exact check.
		Thread.sleep(300);
		assertEquals(Arrays.asList("videoclick", "videoshow"), reports(lid));
	}
}
