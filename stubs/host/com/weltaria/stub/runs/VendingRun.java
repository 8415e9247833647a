/*
 * Named run (RUN=vending): asks the token vending stand-in for credentials through
 * CredentialProvider, once with an account's right password and once with a wrong one.
 */
package com.weltaria.stub.runs;

import com.dortara.hapticmedia.auth.AbstractCredentialProvider.PolicyObserver;
import com.dortara.hapticmedia.auth.Account;
import com.dortara.hapticmedia.auth.AuthenticationException;
import com.dortara.hapticmedia.vending.CredentialProvider;
import com.dortara.hapticmedia.vending.Credentials;

import org.robolectric.RuntimeEnvironment;

public class VendingRun {
	public static void run() throws Exception {
		fetch(new Account("player", "tvm-secret-1"));
		fetch(new Account("player", "wrong-password"));
	}

	private static void fetch(Account account) {
		System.out.println("[vending] " + account.getUserName() + " / " + account.getPassword());
		CredentialProvider provider = new CredentialProvider(RuntimeEnvironment.getApplication(), account, "default");
		provider.addListener(new PolicyObserver() {
			public void onCredentialsLoaded(Credentials c) {
				System.out.println("    loaded from cache, expiration " + c.getExpiration());
			}

			public void onAuthenticationFailed() {
				System.out.println("    authentication failed");
			}

			public void onRefreshFailed() {
				System.out.println("    refresh failed");
			}

			public void onCredentialsAvailable(Credentials c) {
				System.out.println("    available");
			}
		});
		try {
			Credentials c = provider.getCredentials();
			System.out.println("    accessKey " + c.getAccessKey() + ", secretKey " + c.getSecretKey()
					+ ", securityToken " + c.getSecurityToken() + ", expiration " + c.getExpiration());
		} catch (AuthenticationException e) {
			System.out.println("    " + e);
		}
	}
}
