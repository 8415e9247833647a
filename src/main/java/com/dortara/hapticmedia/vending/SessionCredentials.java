package com.dortara.hapticmedia.vending;

/**
 * Credentials kept in the preferences under the "session." keys.
 */
public class SessionCredentials extends PersistentCredentials {

	public SessionCredentials() {
		// Its own prefix keeps session values apart from the "persistent." ones in the same
		// preferences.
		super("session.");
	}
}
