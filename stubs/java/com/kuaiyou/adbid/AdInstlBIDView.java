/*
 * Stand-in for the bidding ad SDK's interstitial (com.kuaiyou), which can't be had here. Once its
 * listener is set it "requests" an ad for the app ID it was given: an ID of letters and digits is
 * received, any other fails. showInstl shows it in a dialog (onAdDisplayed); a tap reports
 * onAdClicked, closing reports onAdClosedByUser and onAdClosedAd.
 */
package com.kuaiyou.adbid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kuaiyou.interfaces.OnAdViewListener;

public class AdInstlBIDView {
	private final String appId;
	private OnAdViewListener listener;
	private boolean received;
	public Dialog dialog;
	public TextView content;

	public AdInstlBIDView(Context context, String appId, boolean autoRequest) {
		this.appId = appId;
	}

	public void setOnAdInstlListener(OnAdViewListener l) {
		listener = l;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				received = appId != null && appId.matches("[A-Za-z0-9]+");
				if (received) {
					listener.onAdRecieved(null);
				} else {
					listener.onAdRecieveFailed(null, "invalid app id: " + appId);
				}
			}
		});
	}

	public void showInstl(Activity activity) {
		if (!received) {
			listener.onAdRecieveFailed(null, "no ad received");
			return;
		}
		received = false;
		content = new TextView(activity);
		content.setText("AdView interstitial for " + appId);
		content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdClicked(content);
			}
		});
		dialog = new Dialog(activity);
		dialog.setContentView(content);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				listener.onAdClosedByUser();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.onAdClosedAd(content);
			}
		});
		dialog.show();
		listener.onAdDisplayed(content);
	}
}
