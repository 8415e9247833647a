package com.jalbedor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.weltaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PopAdTest {
	private Activity act;
	private final Rec rec = new Rec();

	@Before
	public void setUp() {
		StubServer.start();
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void preparedPopAdShowsOnceAndReportsImpressionClickAndClose() throws Exception {
		// Preparing loads in the background; showPopAD needs it to finish first.
		Ad.prepareInterstitialAd(act, "pubPop", "popLoc");
		Rec.until(() -> Util.isHaveAd(act, PopAd.PopAdType.FitSize));
		PopAd pop = new PopAd(act, PopAd.PopAdType.FitSize, rec);
		pop.showPopAD();
		assertTrue(pop.dialog.isShowing());
		assertEquals(600, pop.image.getDrawable().getIntrinsicWidth());
		pop.image.performClick();
		Intent open = shadowOf(act.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().startsWith("http://sdk.config.example/v10/android/landing?"));
		pop.close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("impression", "clicked", "closed"), rec.events);
		// A shown ad is used up, so a second show reports noad as the fourth event.
		assertFalse(Util.isHaveAd(act, PopAd.PopAdType.FitSize));

		new PopAd(act, PopAd.PopAdType.FitSize, rec).showPopAD();
		assertEquals("noad", rec.events.get(3));
	}

	@Test
	public void noNetworkIsReportedBeforeAnything() {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, only "network" is recorded, before any load.
		shadowOf(cm).setActiveNetworkInfo(null);
		new PopAd(act, PopAd.PopAdType.FitSize, rec).showPopAD();
		assertEquals(Arrays.asList("network"), rec.events);
	}
}
