package com.dortara.hapticmedia.vending;

/**
 * Turns a token vending host's reply into a result.
 */
interface ResponseHandler {
	/**
	 * @param responseCode the HTTP status, or -1 when no reply came
	 * @param body the reply's body, or null
	 */
	VendingResult handleResponse(int responseCode, String body);
}
