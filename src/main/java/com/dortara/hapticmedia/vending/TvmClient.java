package com.dortara.hapticmedia.vending;

import com.dortara.hapticmedia.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request to a token vending host over HTTP and hands the reply to a handler.
 */
final class TvmClient {
	private TvmClient() {
	}

	static VendingResult execute(TvmRequest request, ResponseHandler handler, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			int code = conn.getResponseCode();
			// Below 400 the body comes from getInputStream; from 400 up only getErrorStream has
			// it, and that may be null.
			InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			String body = null;
			if (in != null) {
				try (InputStream stream = in) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = stream.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					body = out.toString(StandardCharsets.UTF_8.name());
				}
			}
			// Any status, 400 or more included, reaches the handler together with whatever body
			// came.
			return handler.handleResponse(code, body);
		} catch (IOException e) {
			Logger.log(Logger.ERROR, "Token Vending Machine " + request.getHost() + " (timeout " + timeout
					+ " ms) gave no reply: " + e);
			// Any I/O failure, timeouts included, reaches the handler as code -1 with no body.
			return handler.handleResponse(-1, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
