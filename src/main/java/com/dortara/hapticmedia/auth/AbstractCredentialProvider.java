package com.dortara.hapticmedia.auth;

import com.dortara.hapticmedia.vending.Credentials;

/**
 * Base of the providers that hand out credentials; its observers hear how loading them went.
 */
public abstract class AbstractCredentialProvider {

	/**
	 * Each callback stands for one outcome of loading or refreshing the credentials.
	 */
	public interface PolicyObserver {
		/** The cached credentials were read, expired or not. */
		void onCredentialsLoaded(Credentials credentials);

		/** The host rejected the user name or password. */
		void onAuthenticationFailed();

		/** No host gave new credentials; the cached ones come back. */
		void onRefreshFailed();

		/** Valid credentials are at hand. */
		void onCredentialsAvailable(Credentials credentials);
	}
}
