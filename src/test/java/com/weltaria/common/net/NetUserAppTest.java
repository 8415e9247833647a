package com.weltaria.common.net;

import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;

import com.weltaria.common.utils.AppRuntimeException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUserAppTest {
	NetUserApp app = NetUserApp.curApp();

	@Test
	public void serverAddrReleaseTakesFirstDebugKeepsSaved() {
		// A release build takes the first address of the list and saves it.
		app.initServerAddr();
		assertEquals("appserver.example", NetUserApp.getServerAddr());
		assertEquals("appserver.example", app.getSharePrefParamValue("serverAddr", ""));
		NetUserApp.setServerAddr("appserver.example:443");
		// Setting the flag on the live ApplicationInfo makes the app count as debuggable, and then
		// the saved address is kept.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		app.initServerAddr();
		assertEquals("appserver.example:443", NetUserApp.getServerAddr());
		// serverAddrList holds the known addresses one per line.
		assertEquals("appserver.example\nappserver.example:443", NetUserApp.serverAddrList);
		String cv = app.getCtServerCvUrl();
		assertTrue(cv, cv.startsWith("https://appserver.example:443/cvData.do?isWM=1&dataver=0&clientver=1.0&clientid="));
		// The sign-on URL is relative, unlike the full CV and upload URLs.
		assertTrue(app.getCtSignOnUrl().startsWith("signon.do?"));
		assertTrue(NetUserApp.isCtReqUrl(app.getCtSignOffUrl()));
		assertTrue(app.getCtServerUploadUrl().startsWith("https://appserver.example:443/uploadFile.do?"));
	}

	@Test
	public void userInfoSaveLoadRestoreClear() {
		app.getUserProps().put("USERNAME", "ann");
		app.getUserProps().put("SAVEPWD", "1");
		app.setIsLoggedIn(true);
		app.setUSessionId("41");
		// The new usession ID is the current one plus 1: 41 gives 42.
		assertEquals("42", app.getNewUsessionId());
		// Resets user props to defaults, so loadUserInfo must bring back what was saved.
		app.initDefUserProps();
		app.loadUserInfo();
		assertEquals("ann", app.getUserName());
		assertTrue(app.isLoggedIn());
		app.getUserProps().put("SAVEPWD", "0");
		// Saving with SAVEPWD "0" leaves no user for loadUserInfo, which then gives the default
		// "guest".
		app.saveUserInfo();
		app.initDefUserProps();
		app.loadUserInfo();
		assertEquals("guest", app.getUserName());
		// restoreUserInfo reads a separate copy that still holds the user and the usession ID.
		app.restoreUserInfo();
		assertEquals("ann", app.getUserName());
		assertEquals("42", app.usessionId);
		// clearSaveAppInfo empties the usession ID and that copy.
		app.clearSaveAppInfo();
		assertEquals("", app.usessionId);
		app.initDefUserProps();
		app.restoreUserInfo();
		assertEquals("guest", app.getUserName());
	}

	@Test
	public void cacheExpireByNameOrNumber() {
		// Named periods map to the constants, digit strings are taken as ms, anything else gives
		// 0.
		assertEquals(NetUserApp.CAHCE_EXPIRE_TIME_HALFDAY, NetUserApp.getCacheExpireTm("halfday"));
		assertEquals(90000L, NetUserApp.getCacheExpireTm("90000"));
		assertEquals(0L, NetUserApp.getCacheExpireTm("never"));
	}

	@Test
	public void cachePutGetRemoveAndExpiry() throws Exception {
		app.putToCache("items", "CV", "a", new JSONObject("{\"n\":1}"), NetUserApp.CAHCE_EXPIRE_TIME_HOUR);
		// Expire 0 and -1 keep the entry; 1 ms lapses within the 5 ms sleep.
		app.putToCache("items", "CV", "b", "text", 0);
		app.putToCache("items", "CVT", "c", "old", -1);
		app.putToCache("items", "CV", "d", "soon", 1);
		assertEquals(1, ((JSONObject) app.getFromCache("items", "a")).getInt("n"));
		assertEquals("text", app.getFromCache("items", "b"));
		assertEquals("old", app.getFromCache("items", "c"));
		Thread.sleep(5);
		assertNull(app.getFromCache("items", "d"));
		// A null key removes all rows of type CV; CVT rows stay.
		app.removeFromCache("items", "CV", null);
		assertNull(app.getFromCache("items", "a"));
		assertEquals("old", app.getFromCache("items", "c"));
		app.removeFromCache("items", null, "c");
		assertNull(app.getFromCache("items", "c"));
		app.putCommonCache("k", "v");
		assertEquals("v", app.getCommonCache("k"));
		// An unknown table gives null rather than an error.
		assertNull(app.getFromCache("nosuch", "k"));
	}

	@Test
	public void cacheUrlClearKeepsTableDropRemovesIt() {
		app.putToCache("t1", null, "k", "v", 0);
		// clear returns the rows removed and keeps the table; with droptable=YES it returns
		// Boolean.TRUE and the table goes.
		assertEquals(1, app.executeCacheUrl("sqldb://t1/clear"));
		assertTrue(app.isCacheTableInited("t1"));
		assertNull(app.getFromCache("t1", "k"));
		assertEquals(Boolean.TRUE, app.executeCacheUrl("sqldb://t1/clear?droptable=YES"));
		assertFalse(app.isCacheTableInited("t1"));
		assertEquals(0, app.executeCacheUrl("sqldb://t1/clear"));
		try {
			// A table name with characters like ";" is refused.
			app.executeCacheUrl("sqldb://t1;drop/clear");
			fail();
		} catch (AppRuntimeException e) {
			assertTrue(e.getMessage().startsWith("bad cache table"));
		}
	}
}
