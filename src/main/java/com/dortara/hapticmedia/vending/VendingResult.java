package com.dortara.hapticmedia.vending;

import java.net.HttpURLConnection;

/**
 * The outcome of one request to a token vending host.
 */
public class VendingResult {
	private final int responseCode;

	VendingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public boolean isSuccessful() {
		return responseCode == HttpURLConnection.HTTP_OK;
	}

	public boolean isAuthenticationFailed() {
		// Both 401 and 403 count as a rejected account; -1 from a failed connection counts as
		// neither success nor this.
		return responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN;
	}
}
