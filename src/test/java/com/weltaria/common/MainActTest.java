package com.weltaria.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {
	/**
	 * Sets bCheckAppStart in an instance initializer, which runs before onCreate, so the
	 * start-time rating check runs for this class.
	 */
	public static class RatedAct extends MainAct {
		{
			bCheckAppStart = true;
		}
	}

	static UserApp app() {
		return UserApp.curApp();
	}

	/** Starts the main screen; answers the rating dialog when it came up. */
	static AlertDialog startRated() {
		// Clears dialogs from earlier starts, so a null result means this start showed none.
		ShadowAlertDialog.reset();
		RatedAct act = Robolectric.buildActivity(RatedAct.class).setup().get();
		// Each created MainAct registers itself as the app's main activity.
		assertSame(act, app().getMainAct());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void ratingPromptOnThirdStartAndCommentMarked() {
		// Preferences start empty in each test, so the first two starts only count requests and
		// the third brings the prompt.
		assertNull(startRated());
		assertNull(startRated());
		ShadowAlertDialog.reset();
		RatedAct act = Robolectric.buildActivity(RatedAct.class).setup().get();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		// Showing the prompt resets the request count to 0.
		assertEquals("0", app().getSharePrefParamValue("reputation_req_times", ""));
		// Choosing yes closes the dialog and opens the store page for a result.
		dlg.findViewById(R.id.btn_reputation_yes).performClick();
		assertFalse(dlg.isShowing());
		IntentForResult market = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Constant.COMMENT_RQCODE, market.requestCode);
		assertEquals("market://details?id=com.weltaria.game", market.intent.getDataString());
		// Result code 0 is RESULT_CANCELED, yet the comment is still marked done.
		shadowOf(act).receiveResult(market.intent, 0, null);
		assertEquals("1", app().getSharePrefParamValue("done_comment", ""));
	}

	@Test
	public void ratingPromptAtMostOncePerDayAndCountedAfterComment() {
		// Two earlier requests plus done_comment make this start the third, with a comment already
		// given.
		app().setSharePrefParamValue("reputation_req_times", "2");
		app().setSharePrefParamValue("done_comment", "1");
		assertNotNull(startRated());
		// reputation_times counts the prompts shown once a comment is done.
		assertEquals("1", app().getSharePrefParamValue("reputation_times", ""));
		// Within the same day no prompt comes, though each start still counts a request: 0 after
		// the prompt, 3 after these starts.
		for (int i = 0; i < 3; i++) {
			assertNull(startRated());
		}
		assertEquals("3", app().getSharePrefParamValue("reputation_req_times", ""));
		// One day and one second back (now − 86 400 000 − 1000 ms), so the day gap has passed.
		long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L - 1000;
		app().setSharePrefParamValue("reputation_time", Long.toString(dayAgo));
		assertNotNull(startRated());
		// With three prompts counted, no prompt comes even with the day passed and five requests.
		app().setSharePrefParamValue("reputation_times", "3");
		app().setSharePrefParamValue("reputation_time", "0");
		app().setSharePrefParamValue("reputation_req_times", "5");
		assertNull(startRated());
	}

	@Test
	public void menuAndUpdateCheck() {
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		shadowOf(act).clickMenuItem(R.id.menu_update);
		// With no NEW_VERSION in the online config, the update item only toasts that none is
		// found.
		assertEquals(act.getString(R.string.update_none), ShadowToast.getTextOfLatestToast());
		app().getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString("NEW_VERSION", "1.10").commit();
		shadowOf(act).clickMenuItem(R.id.menu_update);
		AlertDialog upd = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.update_found, "1.10"), shadowOf(upd).getMessage());
		upd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets posted work run before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BaseActivityHelper.getDownloadAppURL(act), shadowOf(act).getNextStartedActivity().getDataString());
		shadowOf(act).clickMenuItem(R.id.menu_feedback);
		assertEquals(Constant.FEEDBACK_ACTION, shadowOf(act).getNextStartedActivity().getAction());
		shadowOf(act).clickMenuItem(R.id.menu_preferences);
		Intent pref = shadowOf(act).getNextStartedActivity();
		assertEquals(Constant.SETTING_ACTION, pref.getAction());
		// The settings intent carries the game's package name as a category.
		assertTrue(pref.hasCategory("com.weltaria.game"));
		shadowOf(act).clickMenuItem(R.id.menu_close);
		// Close finishes the activity and clears the app's main activity reference.
		assertTrue(act.isFinishing());
		assertNull(app().getMainAct());
	}

	@Test
	public void automaticUpdateOfferAtMostOnceInItsDays() {
		// A NEW_VERSION in the online config makes a plain start offer the update by itself.
		app().getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString("NEW_VERSION", "2.0").commit();
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainAct.class).setup();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// A second start within the offer's days shows no dialog.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainAct.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void groupBackTwiceExits() {
		MainActGroup act = Robolectric.buildActivity(MainActGroup.class).setup().get();
		// The first back is consumed with a hint toast; only a second one finishes the group.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(act.getString(R.string.quit_hint2), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(act.isFinishing());
		assertNull(app().getMainAct());
	}
}
