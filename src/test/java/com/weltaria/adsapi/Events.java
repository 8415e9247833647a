package com.weltaria.adsapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.adsapi.interfaces.DBTListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: a DBTListener that records its calls; a bounded wait that runs the main looper. */
public class Events extends ArrayList<String> implements DBTListener {
	public void onRecievedSuccess(View v) { add("success"); }
	public void onRecieveFailed(View v, String e) { add("failed"); }
	public void onClosedAd(View v) { add("closed"); }
	public void onDisplayed(View v) { add("displayed"); }
	public void onClicked(View v) { add("clicked"); }
	public void onSpreadPrepareClosed() { add("prepareClosed"); }

	/**
	 * At most 500 polls 10 ms apart, idling the main looper each time so posted callbacks run. It
	 * fails the test if the condition is still false.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The texts shown under the view. */
	public static List<String> texts(View v, List<String> out) {
		// Empty TextViews are skipped. Children are visited depth first in order, so the list
		// follows layout order.
		if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
