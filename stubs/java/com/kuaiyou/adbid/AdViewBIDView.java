/*
 * Stand-in for the bidding ad SDK's banner view (com.kuaiyou), which can't be had here. Once its
 * listener is set it "requests" an ad for the app ID it was given: an ID of letters and digits gets
 * a banner naming it (onAdRecieved, then onAdDisplayed when the view has been added to a parent),
 * any other ID fails. A tap reports onAdClicked, the close mark (if shown) closes it; a positive
 * refresh time repeats the request every that many seconds until stopRequest.
 */
package com.kuaiyou.adbid;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kuaiyou.interfaces.OnAdViewListener;

public class AdViewBIDView extends FrameLayout {
	private final String appId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnAdViewListener listener;
	private boolean showCloseBtn = true;
	private int refreshSeconds;
	private int served;
	public final TextView content;
	public final TextView close;

	private final Runnable request = new Runnable() {
		public void run() {
			if (appId == null || !appId.matches("[A-Za-z0-9]+")) {
				listener.onAdRecieveFailed(AdViewBIDView.this, "invalid app id: " + appId);
				return;
			}
			served++;
			content.setText("AdView banner " + served + " for " + appId);
			close.setVisibility(showCloseBtn ? VISIBLE : GONE);
			listener.onAdRecieved(AdViewBIDView.this);
			if (getParent() != null) {
				listener.onAdDisplayed(AdViewBIDView.this);
			}
			if (refreshSeconds > 0) {
				handler.postDelayed(this, refreshSeconds * 1000L);
			}
		}
	};

	public AdViewBIDView(Context context, String appId, int adSize, boolean limitSize) {
		super(context);
		this.appId = appId;
		content = new TextView(context);
		content.setBackgroundColor(Color.LTGRAY);
		content.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onAdClicked(AdViewBIDView.this);
			}
		});
		addView(content);
		close = new TextView(context);
		close.setText("x");
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stopRequest();
				setVisibility(GONE);
				listener.onAdClosedByUser();
				listener.onAdClosedAd(AdViewBIDView.this);
			}
		});
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setShowCloseBtn(boolean show) {
		showCloseBtn = show;
	}

	public void setReFreshTime(int seconds) {
		refreshSeconds = seconds;
	}

	public void setOpenAnim(boolean anim) {
	}

	public void setOnAdViewListener(OnAdViewListener l) {
		listener = l;
		handler.post(request);
	}

	public void stopRequest() {
		handler.removeCallbacks(request);
	}
}
