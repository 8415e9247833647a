package com.jalbedor.sdk;

/**
 * A server reply that could not be read or parsed.
 */
public class RequestException extends Exception {
	/**
	 * cause may be null, as when a reply has a bad status.
	 */
	public RequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
