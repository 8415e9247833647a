package com.jalbedor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHandlersTest {
	@Test
	public void handlersDispatchToTheirCallbacks() {
		final List<Object> got = new ArrayList<>();
		AdCallBack cb = new AdCallBack() {
			public void adSuccess(SplashADInfo info) { got.add(info); }
			public void adFailed() { got.add("failed"); }
		};
		AdCallBackBean bean = new AdCallBackBean();
		bean.adCallBack = cb;
		bean.splashAdInfo = new SplashADInfo();
		AdHandler ah = new AdHandler();
		ah.obtainMessage(0, cb).sendToTarget();
		ah.obtainMessage(1, bean).sendToTarget();
		ah.obtainMessage(1, null).sendToTarget();

		AdVHandler vh = new AdVHandler();
		Rec rec = new Rec();
		AdVListener l = rec.video(null);
		vh.obtainMessage(0, l).sendToTarget();
		vh.obtainMessage(1, l).sendToTarget();
		vh.obtainMessage(1, "not a listener").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
		assertEquals("failed", got.get(0));
		assertSame(bean.splashAdInfo, got.get(1));
		assertEquals(List.of("loaded", "noad"), rec.events);
	}
}
