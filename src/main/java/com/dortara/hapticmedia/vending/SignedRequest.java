package com.dortara.hapticmedia.vending;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A token request signed with a key made from the password and the request's time; the password
 * itself is not sent.
 */
final class SignedRequest implements TvmRequest {
	static final String PATH = "/tvm/token";

	private final String host;
	private final boolean secure;
	private final String region;
	private final String username;
	private final String timestamp;
	private final String keyMaterial;

	SignedRequest(String host, boolean secure, String region, String username, String password) {
		this.host = host;
		this.secure = secure;
		this.region = region;
		this.username = username;
		// Fixed at construction, so every getUrl() call sends the same timestamp that the key was
		// made from.
		this.timestamp = Long.toString(System.currentTimeMillis());
		// The key is an HMAC of the timestamp, keyed with the password.
		this.keyMaterial = HashUtil.hash(timestamp, password);
	}

	/** The key that signs this request; the key of the reply's signature is derived from it. */
	String getKeyMaterial() {
		return keyMaterial;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public String getUrl() {
		// Signs username, region and timestamp joined by newlines, e.g. "ann\nr1\n123".
		String signature = HashUtil.hash(username + "\n" + region + "\n" + timestamp, keyMaterial);
		// The timestamp is digits and the signature hex, so only username and region need
		// encoding.
		return (secure ? "https://" : "http://") + host + PATH
				+ "?username=" + encode(username) + "&region=" + encode(region)
				+ "&timestamp=" + timestamp + "&signature=" + signature;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
