package com.dortara.hapticmedia.vending;

import android.content.SharedPreferences;

/**
 * Credentials kept in the preferences under the "session." keys.
 */
public class SessionCredentials extends Credentials {
	private static final String PREFIX = "session.";

	@Override
	public void saveTo(SharedPreferences preferences) {
		preferences.edit()
				.putString(PREFIX + "accessKey", accessKey)
				.putString(PREFIX + "secretKey", secretKey)
				.putString(PREFIX + "securityToken", securityToken)
				.putString(PREFIX + "expiration", expiration)
				.putString(PREFIX + "extraKey", extraKey)
				.putString(PREFIX + "extraValue", extraValue)
				.commit();
	}

	@Override
	public void loadFrom(SharedPreferences preferences) {
		set(preferences.getString(PREFIX + "accessKey", null),
				preferences.getString(PREFIX + "secretKey", null),
				preferences.getString(PREFIX + "securityToken", null),
				preferences.getString(PREFIX + "expiration", null));
		setExtra(preferences.getString(PREFIX + "extraKey", null),
				preferences.getString(PREFIX + "extraValue", null));
	}
}
