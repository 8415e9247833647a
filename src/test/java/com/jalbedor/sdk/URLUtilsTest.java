package com.jalbedor.sdk;

import static org.junit.Assert.*;

import android.content.Context;

import com.weltaria.stub.StubServer;
import com.weltaria.stub.routes.JalbedorRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class URLUtilsTest {
	/**
	 * Route whose hits count config syncs.
	 */
	private static final String CONFIG = "/v10/android/config";
	private final Context ctx = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		Util.APP_KEY = "pubUrl";
	}

	@Test
	public void syncsWhenEmptyThenAnswersCacheAndSyncsInBackgroundAfterTheInterval() throws Exception {
		// Counts are taken as a baseline, so the checks hold whatever earlier calls hit the route.
		int hits = server.hitCount(CONFIG);
		long now = System.currentTimeMillis();
		URLListContent list = URLUtils.getURLList(ctx, now, true);
		assertEquals("http://sdk.config.example/v10/android/popad", list.popadurl);
		assertEquals(JalbedorRoutes.SYNC_AFTER, list.syncafter);
		assertEquals(hits + 1, server.hitCount(CONFIG));

		assertEquals(list.burl, URLUtils.getURLList(ctx, now + 1000, true).burl);
		// Past SYNC_AFTER the cached list is still answered at once, while the refresh runs in the
		// background.
		assertEquals(list.burl, URLUtils.getURLList(ctx, now + JalbedorRoutes.SYNC_AFTER + 1000, true).burl);
		Rec.until(() -> server.hitCount(CONFIG) >= hits + 2);
		// The pause gives a stray third sync time to land, so the exact count catches it.
		Thread.sleep(200);
		assertEquals(hits + 2, server.hitCount(CONFIG));
	}

	@Test
	public void withoutSyncAnswersTheCacheAlone() throws Exception {
		int hits = server.hitCount(CONFIG);
		assertNull(URLUtils.getURLList(ctx, System.currentTimeMillis(), false));
		assertNotNull(URLUtils.syncUrlListForUrl(ctx));
		assertEquals("http://sdk.config.example/v10/android/banner",
				URLUtils.getURLList(ctx, Long.MAX_VALUE, false).burl);
		assertEquals(hits + 1, server.hitCount(CONFIG));
	}

	@Test
	public void badRepliesGiveNullAndAreNotCached() throws Exception {
		Util.APP_KEY = "no.such.publisher";
		assertNull(URLUtils.getURLList(ctx, System.currentTimeMillis(), true));
		assertNull(URLUtils.syncUrlListForUrl(ctx));
		assertNull(URLUtils.getURLListContent(ctx));

		// A saved reply whose ResponseCode is "0" is never answered from the cache.
		URLUtils.saveURLListContent("{\"ResponseCode\":\"0\",\"detail\":{\"burl\":\"http://x/b\"}}", ctx);
		assertNull(URLUtils.getURLList(ctx, System.currentTimeMillis(), false));
	}
}
