package com.weltaria.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityHelperTest {
	/**
	 * JUnit makes a new instance per test, so each test gets its own MainAct.
	 */
	Application app = RuntimeEnvironment.getApplication();
	MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();

	/**
	 * Writes an online parameter to the preferences getOnlineConfigParams reads, using commit so
	 * it is stored before the next call.
	 */
	void online(String key, String value) {
		app.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * One "tag: msg" line per log entry, the form the analytics asserts search for.
	 */
	static String logs() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
			sb.append(i.tag).append(": ").append(i.msg).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void shareAppListsInstalledAppsAndSendsChoice() {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// The installed package adds its own row to the share list, giving three rows.
		shadowOf(app.getPackageManager()).installPackage(wx);
		// %1$s becomes the app name and %2$s the download URL.
		online("SHARE_APP_MSG", "Play %1$s: %2$s");
		shadowOf(act).clickMenuItem(R.id.menu_share);
		String msg = "Play Weltaria Game: " + BaseActivityHelper.getDownloadAppURL(act);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dlg.getListView().getAdapter().getCount());
		// Row 0 targets the installed package's share component.
		shadowOf(dlg).clickOnItem(0);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
		assertEquals(msg, sent.getStringExtra(Intent.EXTRA_TEXT));
		BaseActivityHelper.shareApp(act);
		// Row 2 has no component, so the system picks the receiver.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		sent = shadowOf(app).getNextStartedActivity();
		assertNull(sent.getComponent());
		assertEquals(msg, sent.getStringExtra(Intent.EXTRA_TEXT));
		// An empty online message falls back to R.string.share_app_msg.
		online("SHARE_APP_MSG", "");
		BaseActivityHelper.shareApp(act);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(act.getString(R.string.share_app_msg, act.getString(R.string.app_name), BaseActivityHelper.getDownloadAppURL(act)),
				shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Blank text with no image shares nothing and only shows a toast.
		BaseActivityHelper.shareMessage(act, " ", null);
		assertEquals("没有可分享的内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyToClipboardAndQrCode() throws Exception {
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		BaseActivityHelper.copyMsgToClipboard(act, "abc");
		assertEquals("abc", cm.getPrimaryClip().getItemAt(0).getText());
		assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
		BaseActivityHelper.copyMsgToClipboard(act, "");
		assertEquals(app.getString(R.string.copy_empty), ShadowToast.getTextOfLatestToast());
		// A context with no clipboard service gives the copy_fail toast.
		BaseActivityHelper.copyMsgToClipboard(new ContextWrapper(act) {
			public Object getSystemService(String name) {
				return null;
			}
		}, "x");
		assertEquals(app.getString(R.string.copy_fail), ShadowToast.getTextOfLatestToast());
		// This form sets the clipboard asynchronously, so it is polled up to 100 times, 50 ms
		// apart.
		BaseActivityHelper.copyMsgToClipboard("from game");
		for (int i = 0; i < 100 && !"from game".equals(String.valueOf(cm.getPrimaryClip().getItemAt(0).getText())); i++) {
			Thread.sleep(50);
		}
		assertEquals("from game", cm.getPrimaryClip().getItemAt(0).getText());
		Bitmap qr = BaseActivityHelper.Create2DCode("http://appserver.example/", 120);
		assertEquals(120, qr.getWidth());
		// A pixel inside the code is opaque black, while the corner margin is fully transparent
		// (0).
		assertEquals(0xff000000, qr.getPixel(30, 30));
		assertEquals(0, qr.getPixel(2, 2));
	}

	@Test
	public void analyticsOnlineConfigFeedbackPush() {
		// Starts without the game agent: resume logs under MobclickAgent, and after
		// initGameStatic, pause and buy log under UMGameAgent.
		BaseActivityHelper.USE_GAME_STATIC = false;
		// Only logs from the calls below are searched.
		ShadowLog.clear();
		BaseActivityHelper.onResume(act);
		BaseActivityHelper.onEvent("LEVEL_UP", "3");
		BaseActivityHelper.initGameStatic(act);
		BaseActivityHelper.onPause(act);
		BaseActivityHelper.onBuyItem("gem", 2, 1.5);
		BaseActivityHelper.feedbackMsg(act, "nice game");
		BaseActivityHelper.startPushServices(act);
		String l = logs();
		assertTrue(l, l.contains("MobclickAgent: resume com.weltaria.common.MainAct"));
		assertTrue(l, l.contains("MobclickAgent: event LEVEL_UP label=3"));
		assertTrue(l, l.contains("UMGameAgent: pause com.weltaria.common.MainAct"));
		assertTrue(l, l.contains("UMGameAgent: buy gem x2 at 1.5"));
		assertTrue(l, l.contains("Conversation: sent [nice game]"));
		assertTrue(l, l.contains("PushAgent: push enabled for com.weltaria.game"));
		// initServerURL copies the SERVER_URL online parameter into the "serverAddr" preference.
		online("SERVER_URL", "appserver.example:8080");
		BaseActivityHelper.initServerURL(app);
		assertEquals("appserver.example:8080", UserApp.curApp().getSharePrefParamValue("serverAddr", ""));
		assertEquals("appserver.example:8080", BaseActivityHelper.getOnlineConfigParams("SERVER_URL"));
	}

	@Test
	public void storeRating() {
		BaseActivityHelper.showComment(act);
		assertEquals("market://details?id=com.weltaria.game", shadowOf(app).getNextStartedActivity().getDataString());
		// With a null activity the request is still started on act.
		BaseActivityHelper.showCommentForResult(null);
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(BaseActivityHelper.GP_ACTION_COMMENT_CODE, r.requestCode);
		// Intents no activity can handle now fail to start, so both calls fall back to the
		// no_market_hint.
		shadowOf(app).checkActivities(true);
		BaseActivityHelper.showComment(act);
		assertEquals(app.getString(R.string.no_market_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		BaseActivityHelper.showCommentForResult(act);
		assertEquals(app.getString(R.string.no_market_hint), ShadowToast.getTextOfLatestToast());
		// Another request code returns false and stores nothing.
		assertFalse(BaseActivityHelper.commentResult(1, 0, null));
		assertEquals("", UserApp.curApp().getSharePrefParamValue("COMMENT", ""));
		// The comment code with result 0 stores a "yyyy-MM-dd HH:mm:ss" time. With -1 the stored
		// value is left as it is; both return true.
		assertTrue(BaseActivityHelper.commentResult(BaseActivityHelper.GP_ACTION_COMMENT_CODE, 0, null));
		String first = UserApp.curApp().getSharePrefParamValue("COMMENT", "");
		assertTrue(first.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		UserApp.curApp().setSharePrefParamValue("COMMENT", "kept");
		assertTrue(BaseActivityHelper.commentResult(BaseActivityHelper.GP_ACTION_COMMENT_CODE, -1, null));
		assertEquals("kept", UserApp.curApp().getSharePrefParamValue("COMMENT", ""));
	}

	@Test
	public void deviceInfoNetworkType() throws Exception {
		// The device id can be read only with READ_PHONE_STATE granted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86000001");
		assertEquals("86000001", new JSONObject(BaseActivityHelper.getUMDeviceInfo(app)).getString("device_id"));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("wifi", BaseActivityHelper.getNetworkTypeStatic());
		// With no active network the type is the empty string.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("", BaseActivityHelper.getNetworkTypeStatic());
	}

	@Test
	public void progressDialogBackTwiceClosesOnlyWhenCancelable() {
		BaseActivityHelper h = act.baseHelper;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A non-cancelable dialog stays open after two backs.
		h.showProcessDlg("wait");
		h.mProgressDlg.dispatchKeyEvent(back);
		h.mProgressDlg.dispatchKeyEvent(back);
		assertTrue(h.mProgressDlg.isShowing());
		// When cancelable, the first back only arms; the second closes it, and after the looper
		// runs, mProgressDlg is null.
		h.showProcessDlg("wait", true);
		h.mProgressDlg.dispatchKeyEvent(back);
		assertTrue(h.mProgressDlg.isShowing());
		h.mProgressDlg.dispatchKeyEvent(back);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(h.mProgressDlg);
	}

	@Test
	public void listHeightMeasuresSomeRowsAndNavigation() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i <= 5; i++) {
			rows.add("" + i);
		}
		ListView lv = new ListView(act);
		// Starts at a height of 10 so the helper's new height is visible.
		lv.setLayoutParams(new ListView.LayoutParams(100, 10));
		lv.setDividerHeight(2);
		lv.setAdapter(new ArrayAdapter<String>(act, 0, rows) {
			public View getView(int pos, View v, android.view.ViewGroup p) {
				View row = new View(act);
				row.setMinimumHeight(10 * (pos + 1));
				return row;
			}
		});
		BaseActivityHelper.setListViewHeightBasedOnChildren(lv);
		// Five rows have four 2 px dividers between them.
		assertEquals(10 + 20 + 30 + 30 + 50 + 4 * 2, lv.getLayoutParams().height);
		// A list with a header wraps its adapter; a plain BaseAdapter in it is notified too.
		ListView headed = new ListView(act);
		headed.addHeaderView(new View(act));
		int[] changed = {0};
		SimpleAdapter plain = new SimpleAdapter(act, new ArrayList<>(), 0, new String[0], new int[0]);
		headed.setAdapter(plain);
		plain.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changed[0]++;
			}
		});
		BaseActivityHelper.listViewNotifyDataSetChanged(headed);
		assertEquals(1, changed[0]);
		BaseActivityHelper.showHelp(act);
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals("com.weltaria.common.act.HelpAct", app.getPackageManager().resolveActivity(help, 0).activityInfo.name);
		// With a null context the page is still started, through the application.
		BaseActivityHelper.gotoUrl(null, "http://appserver.example/news");
		assertEquals("http://appserver.example/news", shadowOf(app).getNextStartedActivity().getDataString());
		ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addCategory(Intent.CATEGORY_DEFAULT);
		mailto.addDataScheme("mailto");
		// Registers a mailto handler so that sendEmail's intent resolves to it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
		BaseActivityHelper.sendEmail(act, "help@weltaria.example");
		assertEquals(mailApp.getClassName(), app.getPackageManager().resolveActivity(shadowOf(app).getNextStartedActivity(), 0).activityInfo.name);
	}
}
