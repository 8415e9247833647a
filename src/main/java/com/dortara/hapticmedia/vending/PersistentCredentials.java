package com.dortara.hapticmedia.vending;

import android.content.SharedPreferences;

/**
 * Credentials kept in the preferences under the "persistent." keys (a subclass names its own).
 */
public class PersistentCredentials extends Credentials {
	/**
	 * Goes in front of every key, e.g. "persistent.accessKey"; saveTo and loadFrom must use the
	 * same prefix to find each other's values.
	 */
	private final String prefix;

	public PersistentCredentials() {
		this("persistent.");
	}

	protected PersistentCredentials(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public void saveTo(SharedPreferences preferences) {
		// commit() writes before it returns, so a loadFrom right after sees these values.
		preferences.edit()
				.putString(prefix + "accessKey", accessKey)
				.putString(prefix + "secretKey", secretKey)
				.putString(prefix + "securityToken", securityToken)
				.putString(prefix + "expiration", expiration)
				.putString(prefix + "extraKey", extraKey)
				.putString(prefix + "extraValue", extraValue)
				.commit();
	}

	/**
	 * Keys that were never saved come back as null and are passed on as null.
	 */
	@Override
	public void loadFrom(SharedPreferences preferences) {
		set(preferences.getString(prefix + "accessKey", null),
				preferences.getString(prefix + "secretKey", null),
				preferences.getString(prefix + "securityToken", null),
				preferences.getString(prefix + "expiration", null));
		setExtra(preferences.getString(prefix + "extraKey", null),
				preferences.getString(prefix + "extraValue", null));
	}
}
