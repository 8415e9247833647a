package com.dortara.hapticmedia.vending;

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
		return responseCode == 200;
	}

	public boolean isAuthenticationFailed() {
		return responseCode == 401 || responseCode == 403;
	}
}
