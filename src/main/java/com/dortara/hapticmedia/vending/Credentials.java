package com.dortara.hapticmedia.vending;

import android.content.SharedPreferences;

public abstract class Credentials {
	protected String accessKey = null;
	protected String secretKey = null;
	protected String securityToken = null;
	protected String expiration = null;
	protected String extraKey = null;
	protected String extraValue = null;

	protected Credentials() {
	}

	/**
	 * Gives a new instance for each mode value, so that the values handed out for one account are
	 * not overwritten by loading another's. Any value other than 1 or 2 throws.
	 */
	static Credentials forMode(int mode) {
		switch (mode) {
		case Mode.SESSION: {
			return new SessionCredentials();
		}
		case Mode.PERSISTENT: {
			return new PersistentCredentials();
		}
		default: {
			throw new IllegalArgumentException();
		}
		}
	}

	// Treated as expired when missing or when it runs out within the next 90 seconds.
	protected final boolean isExpired() {
		if (expiration == null) {
			return true;
		}

		// The expiration is stored as epoch milliseconds. A non-numeric value makes parseLong
		// throw NumberFormatException.
		return Long.parseLong(expiration) < (System.currentTimeMillis() + 90000L);
	}

	/**
	 * Replaces all four values at once, without persisting them. Persisting is done separately
	 * through saveTo.
	 */
	final void set(String accessKey, String secretKey, String securityToken,
			String expirationDate) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.securityToken = securityToken;
		this.expiration = expirationDate;
	}

	public final void setExtra(String key, String value) {
		extraKey = key;
		extraValue = value;
	}

	public final String getAccessKey() {
		return accessKey;
	}

	public final String getSecretKey() {
		return secretKey;
	}

	public final String getSecurityToken() {
		return securityToken;
	}

	public final String getExpiration() {
		return expiration;
	}

	public final String getExtraKey() {
		return extraKey;
	}

	public final String getExtraValue() {
		return extraValue;
	}

	public abstract void saveTo(SharedPreferences preferences);

	public abstract void loadFrom(SharedPreferences preferences);

	public static final class Mode {
		public final static int SESSION = 1;
		public final static int PERSISTENT = 2;
		/**
		 * values() returns a clone so callers cannot change this array.
		 */
		private final static int[] VALUES = new int[]{SESSION, PERSISTENT};

		public static int[] values() {
			return VALUES.clone();
		}

		protected Mode() {
		}
	}
}
