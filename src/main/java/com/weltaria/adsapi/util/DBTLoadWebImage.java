package com.weltaria.adsapi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.weltaria.adsapi.interfaces.DBTLoadWebImageCallBack;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads ad images one after another in the order they are asked for; each result reaches its
 * callback on the main thread with the caller's code.
 */
public class DBTLoadWebImage {

	private static DBTLoadWebImage instance;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized DBTLoadWebImage getInstance() {
		if (instance == null) {
			instance = new DBTLoadWebImage();
		}
		return instance;
	}

	public void loadImageAsyn(final String url, final int code, final DBTLoadWebImageCallBack callBack) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				String error = "no image url";
				if (url != null && url.length() > 0) {
					try {
						byte[] data = DBTNetUtil.getBytes(url, null);
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						error = "not an image: " + url;
					} catch (IOException e) {
						error = String.valueOf(e);
					}
				}
				final Bitmap result = bitmap;
				final String failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callBack.onLoadSuccess(result, code);
						} else {
							callBack.onLoadError(failure, code);
						}
					}
				});
			}
		});
	}
}
