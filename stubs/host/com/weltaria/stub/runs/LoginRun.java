/*
 * Named run "login" of the app host (RUN=login): signs on with a bad and a good password, loads
 * one cv and signs off, against the stand-in app server, printing what comes back.
 */
package com.weltaria.stub.runs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.weltaria.common.ct.CvHelper;
import com.weltaria.common.ct.login.CtLoginHelper;
import com.weltaria.common.ct.login.CtLogoutHelper;
import com.weltaria.common.net.NetUserApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

public class LoginRun {
	public static void run() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		NetUserApp app = NetUserApp.curApp();
		System.out.println("[login] server " + app.getCtServerUrl());
		login(act, "alice", "not-her-password");
		login(act, "alice", "wonder1");
		System.out.println("[login] user props " + app.getUserProps());
		System.out.println("[login] lastCacheUpId " + app.getSharePrefParamValue("lastCacheUpId", "0"));

		AtomicReference<Object> heard = new AtomicReference<>();
		CvHelper cv = new CvHelper();
		cv.init(act, 12);
		cv.setCvtDataEvt((h, err) -> heard.set(err == null ? h.dataMap : err));
		cv.loadData(1);
		System.out.println("[cv 12] " + await(heard));

		AtomicReference<Object> out = new AtomicReference<>();
		CtLogoutHelper.callLogout(act, false, () -> out.set("afterLogout"));
		Object res = await(out);
		System.out.println("[logout] " + (ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : res));
	}

	static void login(Activity act, String user, String pass) throws Exception {
		AtomicReference<Object> heard = new AtomicReference<>();
		CtLoginHelper.callLogin(act, user, pass, "", true,
				(h, err) -> heard.set(err == null ? "ok, user " + h.dataMap.get("USERINFO") : "failed: " + err.getMessage()));
		System.out.println("[login " + user + "/" + pass + "] " + await(heard) + "; logged in: " + NetUserApp.curApp().isLoggedIn());
	}

	/** Runs the main looper until the answer is heard (at most 20 s). */
	static Object await(AtomicReference<Object> ref) throws Exception {
		for (int i = 0; i < 400 && ref.get() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return ref.get() == null ? "(nothing heard)" : ref.get();
	}
}
