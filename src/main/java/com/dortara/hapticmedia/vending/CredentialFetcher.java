/*
 * Obtains fresh credentials from a token vending service and stores them in the given
 * SharedPreferences. The constructor normalizes the host once. fetchCredentials tries that host
 * and then the default host, signing each request with a hash derived from the username.
 * requestWithRetry sends each request with growing timeouts.
 */
package com.dortara.hapticmedia.vending;

import android.content.SharedPreferences;

import com.dortara.hapticmedia.Logger;

import java.util.ArrayList;

final class CredentialFetcher {
	private String region;
	private SharedPreferences prefs;
	private String host;
	private boolean secure;

	public CredentialFetcher(SharedPreferences prefs, String host,
			String region, boolean secure) {
		host = host.toLowerCase();
		if (host.startsWith("http://") || host.startsWith("https://"))
			host = host.substring(host.indexOf("://") + 3);
		
		if (host.charAt(host.length() - 1) == '/')
			host = host.substring(0, host.length() - 1);
		this.host = host;
		this.region = region.toLowerCase();
		this.secure = secure;
		this.prefs = prefs;
	}

	public final VendingResult fetchCredentials(String username, String password) {
		VendingResponse response = null;
		ArrayList<String> hosts = new ArrayList<>();

		// The configured host is tried first; the default is added only when it differs, so
		// neither host is tried twice.
		String defaultHost = Defaults.getHost();
		hosts.add(host);
		if (!host.equalsIgnoreCase(defaultHost)) {
			hosts.add(defaultHost);
		}
		for (String candidate : hosts) {
			SignedRequest request = new SignedRequest(candidate, secure, region,
					username, password);

			String seed = username + "SALT_PLACEHOLDER";
			SignatureHandler handler = new SignatureHandler(
					HashUtil.hash(seed, request.getKeyMaterial()));
			response = (VendingResponse) requestWithRetry(request,
					handler);
			// Success saves both credential sets before returning. An authentication failure stops
			// at once, because another host would not accept the same password either.
			if (response.isSuccessful()) {
				Credentials credentials = response.getCredentials();
				Credentials secondary = response.getSecondaryCredentials();
				credentials.saveTo(prefs);
				secondary.saveTo(prefs);
				return response;
			} else if (response.isAuthenticationFailed()) {
				return response;
			}
		}
		// Reached only when every host failed for another reason, so this is the last host's
		// failed response.
		return response;
	}

	private static VendingResult requestWithRetry(TvmRequest request,
			ResponseHandler handler) {
		int retryCount = 2; // try: original + 2 retries
		int retryTimeout = 60000;
		
		while (true) {
			// Successive attempts use timeouts of 60000, 120000 and 240000 ms.
			VendingResult result = TvmClient.execute(request, handler, retryTimeout);
			if (result.isSuccessful() || result.isAuthenticationFailed()) {
				return result;
			}

			Logger.log(Logger.ERROR, "Request to Token Vending Machine failed with Code: "
					+ result.getResponseCode());
			if (retryCount <= 0) {
				return result;
			}

			retryCount--;
			retryTimeout *= 2;
		}
	}
}
