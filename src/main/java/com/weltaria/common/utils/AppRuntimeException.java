package com.weltaria.common.utils;

/**
 * An app error whose message is shown to the user.
 */
public class AppRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed to RuntimeException unchanged, so it is what the user sees; keep it
	 * readable.
	 */
	public AppRuntimeException(String msg) {
		super(msg);
	}
}
