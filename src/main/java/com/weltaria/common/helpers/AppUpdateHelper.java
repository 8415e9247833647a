package com.weltaria.common.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

/**
 * The update check: the newest version comes from the online config (NEW_VERSION), the
 * download from BaseActivityHelper.getDownloadAppURL.
 */
public class AppUpdateHelper {
	static final String NEW_VERSION_PARAM = "NEW_VERSION";
	static final String LAST_OFFER_PARAM = "LAST_UPDATE_OFFER";
	static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Offers the download when the online config names a newer version than the app's. An
	 * automatic check offers it at most once in n days; a manual one every time, and it says when
	 * the app is up to date.
	 */
	public static void checkUpdate(final Activity act, boolean manual, int n) {
		String newest = BaseActivityHelper.getOnlineConfigParams(act, NEW_VERSION_PARAM);
		String cur = UserApp.curApp().getVersionName(act);
		// A missing or empty NEW_VERSION counts as up to date.
		if (newest == null || newest.length() == 0 || compareVersion(newest, cur) <= 0) {
			if (manual) {
				UserApp.showToast(act, act.getString(R.string.update_none));
			}
			return;
		}
		if (!manual) {
			long now = System.currentTimeMillis();
			long last = TypeUtil.ObjectToLong(UserApp.curApp().getSharePrefParamValue(LAST_OFFER_PARAM, "0"));
			// n = 3 gives 259,200,000 ms. With n at 0 or less, every automatic check makes the
			// offer.
			if (now - last < n * DAY) {
				return;
			}
			// The time is saved before the dialog shows, so a declined offer still waits n days.
			UserApp.curApp().setSharePrefParamValue(LAST_OFFER_PARAM, Long.toString(now));
		}
		final String url = BaseActivityHelper.getDownloadAppURL(act);
		new AlertDialog.Builder(act).setTitle(R.string.update_title)
				.setMessage(act.getString(R.string.update_found, newest))
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseActivityHelper.gotoUrl(act, url);
					}
				})
				.setNegativeButton(R.string.cancel, null).show();
	}

	/** Compares dotted versions part by part as numbers ("1.10" is after "1.9"). */
	static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		// A null current version reads as all zeros, so any newest version above 0 counts as
		// newer.
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long va = i < pa.length ? TypeUtil.ObjectToLong(pa[i]) : 0;
			// Missing parts count as 0, so "1.0" equals "1".
			long vb = i < pb.length ? TypeUtil.ObjectToLong(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}
}
