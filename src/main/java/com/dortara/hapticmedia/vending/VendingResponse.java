package com.dortara.hapticmedia.vending;

/**
 * A result with the two credential sets that a successful, correctly signed reply carried.
 */
public class VendingResponse extends VendingResult {
	private final Credentials credentials;
	private final Credentials secondaryCredentials;

	VendingResponse(int responseCode, Credentials credentials, Credentials secondaryCredentials) {
		super(responseCode);
		this.credentials = credentials;
		this.secondaryCredentials = secondaryCredentials;
	}

	@Override
	public boolean isSuccessful() {
		// A 200 reply whose signature or JSON failed still counts as unsuccessful, because it
		// carries no credentials.
		return super.isSuccessful() && credentials != null;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public Credentials getSecondaryCredentials() {
		return secondaryCredentials;
	}
}
