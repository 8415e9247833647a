package com.weltaria.adsapi;

import static com.weltaria.adsapi.Events.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.weltaria.adsapi.data.DBTWebAct;
import com.weltaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBTBViewTest {
	/**
	 * Tracking URLs are TRACK + action + "/" + pid + "/" + lid.
	 */
	static final String API = "/AdsApiServer/api.do", TRACK = "/AdsApiServer/track/";
	final Events events = new Events();
	StubServer server;
	Activity act;

	@Before
	public void setUp() {
		server = StubServer.start();
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A banner (not attached: its show animation would run the clock on) that has asked for its ad. */
	DBTBView banner(String pid, String lid) {
		DBTBView view = new DBTBView(act, 5, pid, lid);
		view.setmListener(events);
		view.request();
		return view;
	}

	static android.graphics.Bitmap bitmap(View v) {
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	@Test
	public void bannerShowsTracksAndOpensTheClickPage() throws Exception {
		DBTBView view = banner("wlt-pub-a", "b-job");
		await(() -> events.contains("displayed"));
		assertEquals(List.of("success", "displayed"), events);
		// The ad request went over the server's secure path.
		assertTrue(server.securePaths.contains(API));
		// The image is as wide as the screen the request named; the logo came first and is drawn.
		assertEquals(act.getResources().getDisplayMetrics().widthPixels, bitmap(view.getChildAt(0)).getWidth());
		// The logo bitmap is 48 px wide.
		assertEquals(48, bitmap(view.getChildAt(1)).getWidth());
		assertEquals(List.of("Weltaria Quest", "Banner b-job", "Adapter 5 in Weltaria Game"), Events.texts(view, new ArrayList<>()));
		// Show tracking is not sent at display time, only after one second of main-looper time.
		assertEquals(0, server.hitCount(TRACK + "show/wlt-pub-a/b-job"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		await(() -> server.hitCount(TRACK + "show/wlt-pub-a/b-job") == 1);

		view.getChildAt(0).performClick();
		// The click is reported at once, as the third event.
		assertEquals("clicked", events.get(2));
		await(() -> server.hitCount(TRACK + "click/wlt-pub-a/b-job") == 1);
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals(DBTWebAct.class.getName(), page.getComponent().getClassName());
		// The landing page reaches DBTWebAct as the "Url" extra, and that activity loads it into
		// its WebView.
		assertEquals("http://ads.example/AdsApiServer/land/wlt-pub-a/b-job.html", page.getStringExtra("Url"));
		Activity web = Robolectric.buildActivity(DBTWebAct.class, page).setup().get();
		WebView wv = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page.getStringExtra("Url"), shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void downloadActionSavesTheFileAndOffersItToTheInstaller() throws Exception {
		DBTBView view = banner("wlt-pub-b", "b-dl");
		await(() -> events.contains("displayed"));
		view.getChildAt(0).performClick();
		// The download is saved under external storage with the app's file name.
		File apk = new File(Environment.getExternalStorageDirectory(), "Weltaria-Tiles.apk");
		await(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent install = shadowOf(act).getNextStartedActivity();
		assertEquals("APK /AdsApiServer/app/Weltaria-Tiles.apk", new String(Files.readAllBytes(apk.toPath())));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Masked because the install intent may carry other flags as well.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void noNetworkBadReplyWrongTypeAndMissingImageFail() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network the request fails at once: the fail is checked without waiting,
		// and api.do gets no hit.
		shadowOf(cm).setActiveNetworkInfo(null);
		int asked = server.hitCount(API);
		banner("wlt-pub-a", "b-fail");
		assertEquals(List.of("failed"), events);
		assertEquals(asked, server.hitCount(API));
		// The network is restored so the following requests reach the server.
		shadowOf(cm).setActiveNetworkInfo(on);

		// An unknown publisher fails through the server reply.
		banner("nobody", "b-fail");
		await(() -> events.size() == 2);
		DBTBView view = new DBTBView(act, 5, "wlt-pub-a", "b-fail");
		view.setmListener(events);
		// An interstitial type in a banner, a reply that is not JSON, and a banner image that
		// cannot be loaded each fail. That makes five fails in total.
		view.onRequestComplete("{\"status\":\"success\",\"adsinfo\":[{\"type\":\"itst\"}]}");
		view.onRequestComplete("<html>");
		view.onRequestComplete("{\"status\":\"success\",\"adsinfo\":[{\"type\":\"ban\",\"url\":\"http://ads.example/AdsApiServer/img/nobody/x/9x9.png\"}]}");
		await(() -> events.size() == 5);
		assertEquals(List.of("failed", "failed", "failed", "failed", "failed"), events);
	}

	@Test
	public void rotationFetchesTheNextAd() throws Exception {
		int asked = server.hitCount(API);
		DBTBView view = banner("wlt-pub-a", "b-rot");
		// Rotation every 2 s: after 2 s of looper time a second request is sent and shown, which
		// is two api.do hits.
		view.setmRotateTime(2);
		await(() -> events.contains("displayed"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> events.size() == 4);
		assertEquals(List.of("success", "displayed", "success", "displayed"), events);
		assertEquals(asked + 2, server.hitCount(API));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void hiddenBannerIsNotShownAndImageIsSizedByDensity() throws Exception {
		int asked = server.hitCount(API);
		DBTBView hidden = new DBTBView(act, 5, "wlt-pub-a", "b-gate");
		hidden.setmListener(events);
		// An invisible banner still loads (success) but is not displayed and keeps one child.
		hidden.setVisibility(View.INVISIBLE);
		hidden.request();
		await(() -> events.contains("success"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("success"), events);
		assertEquals(1, hidden.getChildCount());
		// A GONE banner does not request at all, so api.do counts only the first request.
		hidden.setVisibility(View.GONE);
		hidden.request();
		assertEquals(asked + 1, server.hitCount(API));

		// 640x100 px at density 3 is laid out at half its pixels times density: 960x150.
		DBTBView view = banner("wlt-pub-a", "b-size");
		await(() -> events.contains("displayed"));
		// The bitmap keeps its 640 px; only its layout params are scaled by density.
		assertEquals(640, bitmap(view.getChildAt(0)).getWidth());
		assertEquals(960, view.getChildAt(0).getLayoutParams().width);
		assertEquals(150, view.getChildAt(0).getLayoutParams().height);
	}
}
