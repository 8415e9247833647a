package com.weltaria.common.ct.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CtLoginHelperTest {
	Activity act;
	NetUserApp app;
	StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background work runs at once; results wait for idle()
		act = Robolectric.buildActivity(Activity.class).setup().get();
		app = NetUserApp.curApp();
	}

	/**
	 * idle() delivers the task's results and callbacks; the value stays null when the callback
	 * never ran.
	 */
	static Object await(AtomicReference<Object> r) {
		shadowOf(Looper.getMainLooper()).idle();
		return r.get();
	}

	Object login(String user, String pass, String token, boolean save) {
		AtomicReference<Object> r = new AtomicReference<>();
		// Success gives "ok", failure the error's message.
		CtLoginHelper.callLogin(act, user, pass, token, save, (cv, err) -> r.set(err == null ? "ok" : err.getMessage()));
		return await(r);
	}

	String pref(String k) {
		return app.getSharePrefParamValue(k, "");
	}

	@Test
	public void loginSavesUserAndAppliesCacheUpdates() throws Exception {
		// Two cached CV entries, for cvId 12 and 120; the cache updates in the login reply must
		// remove only the one for 12.
		String cv = app.getSystemUrl("CV") + "&cvId=12&itemId=1";
		app.putToCache("ct_url_cache", "URL", cv, "{}", NetUserApp.CAHCE_EXPIRE_TIME_MINUTE);
		app.putToCache("ct_url_cache", "URL", cv.replace("=12&", "=120&"), "{}", NetUserApp.CAHCE_EXPIRE_TIME_MINUTE);
		// ct_scores is to be cleared but kept and ct_items dropped, per the same updates.
		app.putToCache("ct_scores", null, "k", "v", 0);
		app.putToCache("ct_items", null, "k", "v", 0);
		AtomicReference<Object> r = new AtomicReference<>();
		CtLoginHelper.callLogin(act, "alice", "wonder1", "", true, (h, err) -> r.set(err == null ? "ok" : err));
		// The progress dialog is shown at once, before the reply comes.
		assertEquals("正在登录...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals("ok", await(r));
		// Sign-on must go over HTTPS.
		assertTrue(server.securePaths.contains("/signon.do"));
		assertTrue(app.isLoggedIn());
		assertEquals("Alice", app.getUserRealName());
		assertFalse(app.usessionId.isEmpty());
		assertFalse(app.sessionId.isEmpty());
		// Only the digest of the password is kept, in user props and in preferences.
		String digest = EncryptUtil.encryptLoginPass("wonder1");
		assertEquals(digest, app.getUserPropValue("PASSWORD"));
		assertEquals(digest, pref("lastPassword"));
		assertEquals("alice", pref("lastUserName"));
		// The highest cache update ID from the reply is stored.
		assertEquals("3", pref("lastCacheUpId"));
		assertNull(app.getFromCache("ct_url_cache", cv));
		// The cvId=120 entry survives, so the update for ID 12 does not match by prefix.
		assertNotNull(app.getFromCache("ct_url_cache", cv.replace("=12&", "=120&")));
		assertNull(app.getFromCache("ct_scores", "k"));
		assertTrue(app.isCacheTableInited("ct_scores"));
		assertFalse(app.isCacheTableInited("ct_items"));
	}

	@Test
	public void badPasswordFailsWithServerMessage() throws Exception {
		assertEquals("wrong user name or password", login("alice", "wrong", "", true));
		// A failed login leaves the user logged out and saves no password.
		assertFalse(app.isLoggedIn());
		assertEquals("", pref("lastPassword"));
	}

	@Test
	public void passwordKeptOnlyWithSavePwd() throws Exception {
		// Without save the login still succeeds, but PASSWORD stays empty and SAVEPWD is "0".
		assertEquals("ok", login("alice", "wonder1", "", false));
		assertEquals("", app.getUserPropValue("PASSWORD"));
		assertEquals("0", app.getUserPropValue("SAVEPWD"));
		assertEquals("", pref("lastPassword"));
	}

	@Test
	public void loginByClientSendsItselfAndClearsLastUser() throws Exception {
		// LOGIN_BY_CLIENT is sent as the password itself and kept as such; the last user name is
		// cleared.
		assertEquals("ok", login("bob", "x", CtLoginHelper.LOGIN_BY_CLIENT, true));
		assertEquals(CtLoginHelper.LOGIN_BY_CLIENT, app.getUserPropValue("PASSWORD"));
		assertEquals("", pref("lastUserName"));
	}

	@Test
	public void replyWithoutUserInfoOrUserNameFails() throws Exception {
		CtLoginHelper lh = new CtLoginHelper();
		lh.init(act);
		// One reply lacks USERINFO, the other has it without a user name.
		for (String reply : new String[] { "{}", "{\"USERINFO\":{\"REALNAME\":\"x\"}}" }) {
			try {
				lh.parseJsonData(new JSONObject(reply));
				fail(reply);
			} catch (AppRuntimeException e) {
				assertTrue(e.getMessage().startsWith("获取用户信息失败"));
			}
		}
		assertFalse(app.isLoggedIn());
	}

	@Test
	public void emulatorIsRefusedWithToast() throws Exception {
		// checkEmulator with a generic build fingerprint makes login refuse the device.
		app.checkEmulator = true;
		ShadowBuild.setFingerprint("generic/sdk/x");
		int hits = server.hitCount("/signon.do");
		// A null callback is accepted here.
		CtLoginHelper.callLogin(act, "alice", "wonder1", "", true, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不支持的设备，无法登录", ShadowToast.getTextOfLatestToast());
		// No sign-on request is sent.
		assertEquals(hits, server.hitCount("/signon.do"));
	}

	@Test
	public void cacheUpIdOnlyRises() {
		app.setSharePrefParamValue("lastCacheUpId", "5");
		// ID 2 is below the stored 5, so it changes nothing.
		CtLoginHelper.checkCacheUpdate(List.of(Map.of("ID", 2, "UPTYPE", "CV", "UPITEMID", 1)));
		assertEquals("5", pref("lastCacheUpId"));
		// A higher ID is stored even for an UPTYPE with no item.
		CtLoginHelper.checkCacheUpdate(List.of(Map.of("ID", 7, "UPTYPE", "X")));
		assertEquals("7", pref("lastCacheUpId"));
	}

	@Test
	public void logoutEndsSession() throws Exception {
		int hits = server.hitCount("/signoff.do");
		// Logging out while not logged in sends nothing and shows no dialog.
		CtLogoutHelper.callLogout(act, false, null);
		assertEquals(hits, server.hitCount("/signoff.do"));
		assertNull(ShadowDialog.getLatestDialog());

		assertEquals("ok", login("alice", "wonder1", "", true));
		AtomicReference<Object> r = new AtomicReference<>();
		CtLogoutHelper.callLogout(act, false, () -> r.set("out"));
		assertEquals("正在注销...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals("out", await(r));
		assertEquals(hits + 1, server.hitCount("/signoff.do"));

		// the server knows the session no more: an error toast, only when not silent
		r.set(null);
		// Silent: no toast. In both cases the callback does not run on failure.
		CtLogoutHelper.callLogout(act, true, () -> r.set("out"));
		assertNull(await(r));
		assertNull(ShadowToast.getTextOfLatestToast());
		CtLogoutHelper.callLogout(act, false, () -> r.set("out"));
		assertNull(await(r));
		assertEquals("注销出错-HTTP 401", ShadowToast.getTextOfLatestToast());
	}
}
