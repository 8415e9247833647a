package com.dortara.hapticmedia.vending;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed hash (HMAC-SHA256, lower-case hex) used to sign requests, check replies and name the
 * preferences of an account.
 */
final class HashUtil {
	private HashUtil() {
	}

	/**
	 * Data and key are both UTF-8 encoded; HMAC-SHA256 gives 32 bytes, so the result is always 64
	 * lower-case hex characters.
	 */
	static String hash(String data, String key) {
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		if (keyBytes.length == 0) {
			// HMAC pads the key with zeros, so one zero byte is the same key as an empty one.
			keyBytes = new byte[1];
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
			byte[] out = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(out.length * 2);
			for (byte b : out) {
				// Splits each byte into two nibbles; masking with 0xf undoes sign extension, so
				// byte -1 gives "ff".
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			// Reached only if the platform lacks HmacSHA256 or rejects the key.
			throw new IllegalStateException(e);
		}
	}
}
