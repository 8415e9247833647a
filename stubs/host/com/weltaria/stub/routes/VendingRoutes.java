/*
 * Stand-in for the token vending host (tvm.example): checks a token request's signature against
 * the password of an account in stubs/vending-accounts.properties and answers two fresh credential
 * sets with an expiration, signed with a key only the account's password gives, or a failure.
 */
package com.weltaria.stub.routes;

import com.sun.net.httpserver.HttpExchange;
import com.weltaria.stub.StubServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VendingRoutes {
	static final String ACCOUNTS = "stubs/vending-accounts.properties";
	static final long LIFETIME_MS = 60 * 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(StubServer s) {
		s.route("/tvm/token", VendingRoutes::token);
	}

	private static void token(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String user = p.get("username"), region = p.get("region"), time = p.get("timestamp"), sig = p.get("signature");
		if (isEmpty(user) || isEmpty(region) || isEmpty(time) || isEmpty(sig)) {
			text(ex, 400, "username, region, timestamp and signature are required");
			return;
		}
		Properties accounts = new Properties();
		try (InputStream in = new FileInputStream(ACCOUNTS)) {
			accounts.load(in);
		}
		String password = accounts.getProperty(user);
		String keyMaterial = password == null ? null : hmac(time, password);
		if (keyMaterial == null || !MessageDigest.isEqual(
				hmac(user + "\n" + region + "\n" + time, keyMaterial).getBytes(StandardCharsets.UTF_8),
				sig.getBytes(StandardCharsets.UTF_8))) {
			text(ex, 403, "authentication failed");
			return;
		}
		long now = System.currentTimeMillis();
		String data = "{\"expiration\":\"" + (now + LIFETIME_MS) + "\",\"credentials\":" + credentialSet(user, now, "primary")
				+ ",\"secondary\":" + credentialSet(user, now, "secondary") + "}";
		String signature = hmac(data, hmac(user + "SALT_PLACEHOLDER", keyMaterial));
		StubServer.json(ex, "{\"data\":\"" + data.replace("\"", "\\\"") + "\",\"signature\":\"" + signature + "\"}");
	}

	/** Access key made from the account and time, secret and token random. */
	private static String credentialSet(String user, long now, String kind) {
		byte[] secret = new byte[20], token = new byte[32];
		RANDOM.nextBytes(secret);
		RANDOM.nextBytes(token);
		return "{\"accessKey\":\"AK" + hmac(user + "\n" + kind + "\n" + now, "access").substring(0, 16).toUpperCase()
				+ "\",\"secretKey\":\"" + HexFormat.of().formatHex(secret)
				+ "\",\"securityToken\":\"" + Base64.getEncoder().encodeToString(token) + "\"}";
	}

	private static String hmac(String data, String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA256"));
			return HexFormat.of().formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static void text(HttpExchange ex, int status, String msg) throws IOException {
		StubServer.reply(ex, status, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
	}
}
