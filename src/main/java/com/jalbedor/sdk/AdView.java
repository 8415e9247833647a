package com.jalbedor.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The banner view: once built (after the ad space size is set) it requests a banner from the burl
 * of the URL list and shows it; the image opens the ad's link, the close mark (when closeable)
 * hides the banner, and with refresh on a new banner is requested after the ad's refresh seconds.
 */
public class AdView extends FrameLayout {
	private final String mLocationID;
	private final boolean mCloseable;
	private final boolean mRefresh;
	private final BannerListener mListener;
	/**
	 * Main-thread handler: views change and listeners are told only on it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mWidth = LayoutParams.MATCH_PARENT;
	private int mHeight = LayoutParams.WRAP_CONTENT;
	private boolean mClosed;
	private String mLink;
	ImageView image;
	TextView close;

	/**
	 * Reads the context on the main thread, then does the network work on a new thread.
	 */
	private final Runnable mLoad = new Runnable() {
		public void run() {
			final Context context = getContext();
			new Thread() {
				public void run() {
					load(context);
				}
			}.start();
		}
	};

	public AdView(String locationID, Context context, String publisherId, boolean closeable, boolean refresh,
			BannerListener listener) {
		super(context);
		Util.APP_KEY = publisherId;
		mLocationID = locationID;
		mCloseable = closeable;
		mRefresh = refresh;
		mListener = listener;
		// Posted rather than run now, so size setters called right after construction apply before
		// the request reads them.
		mHandler.post(mLoad);
	}

	/** Width of the banner in pixels, or a LayoutParams size (-1 fills the parent). */
	public void setAdspaceWidth(int width) {
		mWidth = width;
	}

	public void setAdspaceHeight(int height) {
		mHeight = height;
	}

	private void load(Context context) {
		try {
			URLListContent list = URLUtils.getURLList(context, System.currentTimeMillis(), true);
			if (list == null) {
				// Thrown so that the catch below reports noAdFound on the main thread.
				throw new RequestException("no URL list", null);
			}
			String url = list.burl + "?publisherID=" + Ad.enc(Util.APP_KEY) + "&lid=" + Ad.enc(mLocationID)
					+ "&w=" + mWidth + "&h=" + mHeight + "&pn=" + Ad.enc(Util.getPackageName(context))
					+ "&dk=" + Ad.enc(Util.getIMEI(context));
			JSONObject reply = new JSONObject(new String(Ad.get(url), "utf-8"));
			if (!"0".equals(reply.optString("ResponseCode"))) {
				throw new RequestException("no banner: " + reply.optString("message"), null);
			}
			final JSONObject ad = reply.getJSONObject("ad");
			byte[] data = Ad.get(ad.getString("img"));
			// decodeByteArray returns null for data it cannot decode; show() then sets an empty
			// image.
			final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			mHandler.post(new Runnable() {
				public void run() {
					show(bitmap, ad);
				}
			});
		} catch (Exception e) {
			System.out.println("jalbedor banner: " + e);
			mHandler.post(new Runnable() {
				public void run() {
					mListener.noAdFound();
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops a pending load or refresh; a load already running on its thread still finishes and
		// posts its result.
		mHandler.removeCallbacks(mLoad);
	}

	private void show(Bitmap bitmap, JSONObject ad) {
		// Once the user has closed the banner, late results are dropped.
		if (mClosed) {
			return;
		}
		// A click opens the link of the latest ad shown.
		mLink = ad.optString("link");
		// Views are built only once; later refreshes just swap the bitmap and link.
		if (image == null) {
			image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
					mListener.bannerClicked();
				}
			});
			// The size is read only here, so changing it later does not resize the image.
			addView(image, new LayoutParams(mWidth, mHeight));
			if (mCloseable) {
				close = new TextView(getContext());
				close.setText("\u00d7");
				close.setPadding(8, 0, 8, 0);
				close.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mClosed = true;
						// Drops the scheduled refresh so that a closed banner stays hidden.
						mHandler.removeCallbacks(mLoad);
						setVisibility(View.GONE);
						mListener.bannerClosed();
					}
				});
				addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.RIGHT));
			}
		}
		image.setImageBitmap(bitmap);
		mListener.bannerShown(mLocationID);
		int refresh = ad.optInt("refresh");
		if (mRefresh && refresh > 0) {
			// Example: refresh 30 schedules the next load in 30,000 ms; 0 or a missing value ends
			// refreshing.
			mHandler.postDelayed(mLoad, refresh * 1000L);
		}
	}
}
