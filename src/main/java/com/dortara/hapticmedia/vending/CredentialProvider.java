/*
 * Hands out session credentials cached in SharedPreferences private to one account, refreshing
 * them through CredentialFetcher once they are expired. getCredentials reports each stage to the
 * registered PolicyObserver listeners. They are told when the stored values are loaded, when
 * authentication or refresh fails, and when credentials are available.
 */
package com.dortara.hapticmedia.vending;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortara.hapticmedia.auth.AbstractCredentialProvider;
import com.dortara.hapticmedia.auth.AbstractCredentialProvider.PolicyObserver;
import com.dortara.hapticmedia.auth.Account;
import com.dortara.hapticmedia.auth.AuthenticationException;

import java.util.ArrayList;
import java.util.List;

public class CredentialProvider extends AbstractCredentialProvider {
	private static final String TAG = CredentialProvider.class.getSimpleName();

	private SharedPreferences prefs;
	private String endpoint;
	private List<PolicyObserver> listeners;
	private Account source;

	public CredentialProvider(Context context, Account source,
			String host) {
		// The preferences file name is a hash of the user name and password, so each account keeps
		// a separate store.
		this.prefs = context.getSharedPreferences(
				HashUtil.hash(source.getUserName(), source.getPassword()),
				Context.MODE_PRIVATE);
		this.source = source;
		listeners = new ArrayList<>();
		endpoint = host;
		// A null, empty or "default" host falls back to the default host.
		if ((endpoint == null) || endpoint.isEmpty() || endpoint.equalsIgnoreCase("default")) {
			endpoint = Defaults.getHost();
		}
	}

	public final synchronized void addListener(PolicyObserver listener) {
		listeners.add(listener);
	}

	public final Credentials getCredentials() throws AuthenticationException {
		Credentials credentials = Credentials
				.forMode(Credentials.Mode.SESSION);
		credentials.loadFrom(prefs);

		for (PolicyObserver listener : listeners) {
			listener.onCredentialsLoaded(credentials);
		}

		if(credentials.isExpired()) {
			CredentialFetcher fetcher = new CredentialFetcher(prefs,
					endpoint, Defaults.getRegion(), Defaults.isSecure());

			VendingResult result = fetcher.fetchCredentials(
					source.getUserName(), source.getPassword());

			if (result.isAuthenticationFailed()) {
				for (PolicyObserver listener : listeners) {
					listener.onAuthenticationFailed();
				}
				throw new AuthenticationException();
			} else if(!result.isSuccessful()) {
				for (PolicyObserver listener : listeners) {
					listener.onRefreshFailed();
				}
				return credentials;
			}
			// the fetcher saved the new credentials
			credentials.loadFrom(prefs);
		}

		// Reached with credentials that were either still valid or just reloaded after a
		// successful fetch.
		for (PolicyObserver listener : listeners) {
			listener.onCredentialsAvailable(credentials);
		}
		return credentials;
	}
}
