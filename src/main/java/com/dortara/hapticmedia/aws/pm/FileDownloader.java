package com.dortara.hapticmedia.aws.pm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Downloads the content file to its cache path. start() runs on the caller's thread and tells
 * the listener once the new file is in place.
 */
final class FileDownloader {
	// A cached file expires this long after it was written.
	static final long MAX_AGE = 24L * 60 * 60 * 1000;
	private final DownloadListener listener;
	private final File file;
	private String url;
	private String checksum;
	/**
	 * Set by cancel() from another thread; start() checks it before the download, between chunks
	 * and before the rename.
	 */
	private volatile boolean cancelled;

	interface DownloadListener {
		void notifyUpdated();
	}

	FileDownloader(DownloadListener listener, File file) {
		this.listener = listener;
		this.file = file;
	}

	final void prepare(String url, String checksum) {
		this.url = url;
		this.checksum = checksum;
	}

	/** A missing file, or one whose checksum is not the expected one, needs downloading. */
	final boolean needsDownload() {
		String current = FileChecksum.compute(file);
		// A null expected checksum never matches, so the file is always downloaded.
		return current == null || !current.equalsIgnoreCase(checksum);
	}

	final void start() {
		// Does nothing until prepare() has given a URL.
		if (cancelled || url == null)
			return;
		// Bytes go to a side file, so a failed or cancelled download never leaves a partial file
		// at the cache path.
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null)
				dir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 leaves the cached file untouched; finally still cleans up.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				for (int n; !cancelled && (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			}
			// The listener hears only when the rename succeeded; finally deletes the part file
			// either way.
			if (!cancelled && part.renameTo(file))
				listener.notifyUpdated();
		} catch (IOException e) {
			// The download failed: the cached file stays as it was.
		} finally {
			part.delete();
			if (conn != null)
				conn.disconnect();
		}
	}

	final void cancel() {
		cancelled = true;
	}

	final boolean isExpired() {
		return isExpiredAt(new Date());
	}

	/** A missing file counts as expired. */
	final boolean isExpiredAt(Date date) {
		// Example: a file written 25 hours ago is 90,000,000 ms old, past MAX_AGE of 86,400,000.
		return !file.exists() || date.getTime() - file.lastModified() >= MAX_AGE;
	}
}
