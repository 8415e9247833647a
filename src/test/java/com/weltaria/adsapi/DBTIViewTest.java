package com.weltaria.adsapi;

import static com.weltaria.adsapi.Events.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.weltaria.adsapi.data.DBTWebAct;
import com.weltaria.adsapi.interfaces.DBTIViewUI;
import com.weltaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBTIViewTest {
	static final String TRACK = "/AdsApiServer/track/";
	final Events events = new Events();
	StubServer server;
	Activity act;
	ViewGroup content;

	@Before
	public void setUp() {
		server = StubServer.start();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		content = act.findViewById(android.R.id.content);
	}

	DBTIView interstitial(String lid) {
		DBTIView view = new DBTIView(act, 4, "wlt-pub-ma", lid);
		view.setmListener(events);
		return view;
	}

	@Test
	public void interstitialShowsOverTheActivityTracksClicksAndCloses() throws Exception {
		DBTIView view = interstitial("i-job");
		// show() before any ad has loaded adds nothing and reports nothing.
		view.show();
		view.request();
		await(() -> events.contains("success"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, content.getChildCount());

		view.show();
		shadowOf(Looper.getMainLooper()).idle();
		DBTIViewUI ui = (DBTIViewUI) content.getChildAt(0);
		assertEquals(List.of("success", "displayed"), events);
		assertTrue(Events.texts(ui, new java.util.ArrayList<>()).contains("Interstitial i-job"));
		assertEquals(0, server.hitCount(TRACK + "show/wlt-pub-ma/i-job"));
		// The show track waits one second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		await(() -> server.hitCount(TRACK + "show/wlt-pub-ma/i-job") == 1);

		// Id 1 is the image, which opens DBTWebAct; id 2 is the close button.
		ui.findViewById(1).performClick();
		assertEquals("clicked", events.get(2));
		await(() -> server.hitCount(TRACK + "click/wlt-pub-ma/i-job") == 1);
		assertEquals(DBTWebAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		int asked = server.hitCount("/AdsApiServer/api.do");
		ui.findViewById(2).performClick();
		assertEquals("closed", events.get(3));
		assertEquals(0, content.getChildCount());
		await(() -> server.hitCount(TRACK + "colse/wlt-pub-ma/i-job") == 1);
		// After a close, a new request asks api.do once more. The fifth event is its success.
		view.request();
		await(() -> events.size() == 5);
		assertEquals(asked + 1, server.hitCount("/AdsApiServer/api.do"));
	}

	@Test
	public void imageIsScaledToFourFifthsOfTheScreen() throws Exception {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A wide image takes 4/5 of the screen width, a tall one 4/5 of its height.
		int[][] sizes = {{100, 50}, {50, 400}};
		for (int[] size : sizes) {
			DBTIView view = interstitial("i-size");
			view.onRequestComplete("{\"status\":\"success\",\"adsinfo\":[{\"type\":\"itst\",\"url\":\"http://ads.example/AdsApiServer/img/wlt-pub-ma/i-size/"
					+ size[0] + "x" + size[1] + ".png\",\"tracking\":[{\"tkt\":\"Track_Show\",\"tku\":[\"http://adserver.example" + TRACK + "show/i-size\"]}]}]}");
			await(() -> events.contains("success"));
			// Cleared so the next size's await waits for its own success.
			events.clear();
			view.show();
			shadowOf(Looper.getMainLooper()).idle();
			// The last child, since an earlier size's UI may still be attached.
			View pic = content.getChildAt(content.getChildCount() - 1).findViewById(1);
			// For example, on a 480 px wide screen, 100x50 gives a scale of 480*0.8/100 = 3.84, so
			// 384x192.
			float scale = size[0] > size[1] ? dm.widthPixels * 0.8f / size[0] : dm.heightPixels * 0.8f / size[1];
			assertEquals((int) (size[0] * scale), pic.getLayoutParams().width);
			assertEquals((int) (size[1] * scale), pic.getLayoutParams().height);
		}
	}
}
