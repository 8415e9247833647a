package com.weltaria.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Encryption of what the client sends.
 */
public class EncryptUtil {

	/** The login password as the login server checks it: SHA-256 of the UTF-8 text, lower-case hex. */
	public static String encryptLoginPass(String pass) throws Exception {
		// A null pass throws NullPointerException. Any text, empty included, hashes to 32 bytes.
		byte[] d = MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			// The & 0xff keeps each byte unsigned so it always prints as two digits, e.g. -1 gives
			// "ff"; the result is 64 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
