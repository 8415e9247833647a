package com.dortara.hapticmedia.vending;

/**
 * A request that TvmClient sends to a token vending host.
 */
interface TvmRequest {
	/**
	 * Used in the log message when the request gets no reply.
	 */
	String getHost();

	/** The full URL, query included. */
	String getUrl();
}
