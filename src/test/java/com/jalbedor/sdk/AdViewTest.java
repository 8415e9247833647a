package com.jalbedor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.weltaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private Activity act;
	private final Rec rec = new Rec();

	@Before
	public void setUp() {
		StubServer.start();
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void showsTheBannerOfItsSizeThenReportsClickAndClose() throws Exception {
		// The location is reported back in bannerShown as "shown:banLoc".
		AdView banner = new AdView("banLoc", act, "pubBan", true, false, rec);
		// The 320 x 50 slot sets the image width and the drawable height asserted below.
		banner.setAdspaceWidth(320);
		banner.setAdspaceHeight(50);
		act.setContentView(banner);
		// The banner loads off the main thread, so wait for its first event.
		Rec.until(() -> !rec.events.isEmpty());
		assertEquals("shown:banLoc", rec.events.get(0));
		assertEquals(50, banner.image.getDrawable().getIntrinsicHeight());
		assertEquals(320, banner.image.getLayoutParams().width);
		banner.image.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(act.getApplication()).getNextStartedActivity().getAction());
		banner.close.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(Arrays.asList("shown:banLoc", "clicked", "closed"), rec.events);
	}

	@Test
	public void noBannerForTheLocationReportsNoAd() throws Exception {
		// An empty location has no banner, so only noad is reported.
		act.setContentView(new AdView("", act, "pubBan", true, true, rec));
		Rec.until(() -> !rec.events.isEmpty());
		assertEquals(Arrays.asList("noad"), rec.events);
	}
}
