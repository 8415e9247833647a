package com.jalbedor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHandlersTest {
	@Test
	public void handlersDispatchToTheirCallbacks() {
		final Rec rec = new Rec();
		final SplashADInfo info = new SplashADInfo();
		AdCallBackBean bean = new AdCallBackBean();
		bean.adCallBack = new AdCallBack() {
			public void adSuccess(SplashADInfo i) { rec.events.add(i == info ? "success" : "?"); }
			public void adFailed() { rec.events.add("failed"); }
		};
		bean.splashAdInfo = info;
		AdHandler ah = new AdHandler();
		// What 0 calls adFailed on the callback; what 1 calls adSuccess with the bean's info.
		ah.obtainMessage(0, bean.adCallBack).sendToTarget();
		ah.obtainMessage(1, bean).sendToTarget();
		// A null bean records nothing.
		ah.obtainMessage(1, null).sendToTarget();
		AdVHandler vh = new AdVHandler();
		// AdVHandler: what 0 gives loaded and what 1 gives noad; an object that is not a listener
		// records nothing.
		vh.obtainMessage(0, rec.video(null)).sendToTarget();
		vh.obtainMessage(1, rec.video(null)).sendToTarget();
		vh.obtainMessage(1, "not a listener").sendToTarget();
		// The messages run only when the main looper idles, in the order they were sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("failed", "success", "loaded", "noad"), rec.events);
	}
}
