package com.dortara.hapticmedia.auth;

/**
 * Thrown when the token vending host does not accept the account's user name and password.
 */
public class AuthenticationException extends Exception {
	/**
	 * The message is fixed; no cause or reply from the host is attached.
	 */
	public AuthenticationException() {
		super("The token vending host rejected the user name or password");
	}
}
