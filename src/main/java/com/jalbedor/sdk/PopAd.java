package com.jalbedor.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Shows the pop ad that Ad cached for its type in a dialog, once: the image opens the ad's link,
 * the close mark or back closes it. Events go to the PopADListener.
 */
public class PopAd {
	public enum PopAdType {
		FitSize
	}

	private final Context mContext;
	private final PopAdType mType;
	private final PopADListener mListener;
	Dialog dialog;
	ImageView image;
	TextView close;

	public PopAd(Context context, PopAdType type, PopADListener listener) {
		mContext = context;
		mType = type;
		mListener = listener;
	}

	public void showPopAD() {
		// Checked before the cache, so with no network a cached ad is not shown.
		if ("NONE".equals(Util.getConnectionType(mContext))) {
			mListener.networkNotAvailable();
			return;
		}
		final String link;
		try {
			if (!Util.isHaveAd(mContext, mType)) {
				mListener.noAdFound();
				return;
			}
			// A cached ad without a link throws and is reported as no ad found.
			link = new JSONObject(Util.getData(mContext, Ad.POP_CACHE, mType.name(), "")).getString("link");
		} catch (Exception e) {
			mListener.noAdFound();
			return;
		}
		image = new ImageView(mContext);
		image.setAdjustViewBounds(true);
		// Decoded before the cache is cleared, because the file is deleted next.
		image.setImageBitmap(BitmapFactory.decodeFile(Ad.popImageFile(mContext, mType).getPath()));
		// Clearing both the data and the image makes each cached ad show only once; another needs
		// a new fetch.
		Util.saveData(mContext, Ad.POP_CACHE, mType.name(), "");
		Ad.popImageFile(mContext, mType).delete();
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				mListener.popADClicked();
			}
		});
		close = new TextView(mContext);
		close.setText("\u00d7");
		close.setTextSize(24);
		close.setPadding(16, 0, 16, 0);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// popADClosed fires through the dismiss listener below.
				dialog.dismiss();
			}
		});
		FrameLayout frame = new FrameLayout(mContext);
		frame.addView(image);
		frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(frame);
		// Fires for the close mark and for back alike.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				mListener.popADClosed();
			}
		});
		dialog.show();
		// Reported right after show() returns, within this call.
		mListener.popADImpression();
	}
}
