package com.jalbedor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Records pop and banner events by name; waits for background work. */
public class Rec implements PopADListener, BannerListener {
	/**
	 * Thread-safe because callbacks may add from background threads while the test reads.
	 */
	public final List<String> events = new CopyOnWriteArrayList<>();

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void until(BooleanSupplier c) throws InterruptedException {
		// Deadline of 10 s from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (!c.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Between checks, sleeps 20 ms, then runs the tasks posted to the main looper so their
			// callbacks record.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** An AdVListener recording into the same list; what is appended to the shown events. */
	public AdVListener video(Context ctx) {
		// ctx is passed through as given; the tests pass null.
		return new AdVListener(ctx) {
			public void onAdVLoaded() { events.add("loaded"); }
			public void onNoAdFound() { events.add("noad"); }
			public void onAdVClicked(int what) { events.add("clicked" + what); }
			public void onAdVImpression(int what) { events.add("impression" + what); }
			public void onAdVInterstitialDismissed(int what) { events.add("dismissed" + what); }
			public void onAdVInterstitialDisplayed(int what) { events.add("displayed" + what); }
			// Video start, progress and end are not recorded.
			public void onAdVideoEnd(int what) {}
			public void onAdVideoProgress(int total, int current, int what) {}
			public void onAdVideoStart(int what) {}
		};
	}

	public void networkNotAvailable() { events.add("network"); }
	public void noAdFound() { events.add("noad"); }
	public void popADImpression() { events.add("impression"); }
	public void popADClicked() { events.add("clicked"); }
	public void popADClosed() { events.add("closed"); }
	public void adpageClosed() { events.add("page"); }
	/**
	 * Same names as the pop events; each test has only one kind of ad.
	 */
	public void bannerClicked() { events.add("clicked"); }
	public void bannerClosed() { events.add("closed"); }
	public void bannerShown(String pos) { events.add("shown:" + pos); }
}
