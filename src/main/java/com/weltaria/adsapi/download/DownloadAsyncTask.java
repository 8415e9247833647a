package com.weltaria.adsapi.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.weltaria.adsapi.util.DBTLogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] (a URL) to the file params[1] in the background. The file appears at its
 * path only when complete; the result is that path, or null when the download failed. A complete
 * file is offered to the installer with the caller's context.
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {
	private final Context context;

	public DownloadAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		File target = new File(params[1]);
		File part = new File(params[1] + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new java.io.IOException("HTTP " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			if (!part.renameTo(target)) {
				throw new java.io.IOException("cannot write " + target);
			}
			return target.getPath();
		} catch (Exception e) {
			part.delete();
			DBTLogUtils.e("download failed: " + params[0] + " " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
		}
	}
}
