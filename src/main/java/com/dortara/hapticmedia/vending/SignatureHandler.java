package com.dortara.hapticmedia.vending;

import com.dortara.hapticmedia.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Checks a reply's signature with the key it was made with and reads the two credential sets
 * into new credentials of each mode. A reply that fails the check gives none.
 */
final class SignatureHandler implements ResponseHandler {
	private final String key;

	SignatureHandler(String key) {
		this.key = key;
	}

	@Override
	public VendingResult handleResponse(int responseCode, String body) {
		// A non-200 status or a missing body gives a result without credentials that still carries
		// the status.
		if (responseCode != HttpURLConnection.HTTP_OK || body == null) {
			return new VendingResponse(responseCode, null, null);
		}
		try {
			JSONObject reply = new JSONObject(body);
			String data = reply.getString("data");
			// The signature covers the data string exactly as received, before it is parsed.
			byte[] expected = HashUtil.hash(data, key).getBytes(StandardCharsets.UTF_8);
			// Both sides are compared as UTF-8 bytes, so hex case matters; HashUtil gives lower
			// case.
			if (!MessageDigest.isEqual(expected, reply.getString("signature").getBytes(StandardCharsets.UTF_8))) {
				Logger.log(Logger.ERROR, "Token Vending Machine reply has a bad signature");
				return new VendingResponse(responseCode, null, null);
			}
			JSONObject sets = new JSONObject(data);
			String expiration = sets.getString("expiration");
			JSONObject first = sets.getJSONObject("credentials");
			JSONObject second = sets.getJSONObject("secondary");
			String[] firstSet = {first.getString("accessKey"), first.getString("secretKey"), first.getString("securityToken")};
			String[] secondSet = {second.getString("accessKey"), second.getString("secretKey"), second.getString("securityToken")};
			// The first set becomes session credentials and the secondary set persistent ones;
			// both get the same expiration.
			Credentials credentials = Credentials.forMode(Credentials.Mode.SESSION);
			Credentials secondary = Credentials.forMode(Credentials.Mode.PERSISTENT);
			credentials.set(firstSet[0], firstSet[1], firstSet[2], expiration);
			secondary.set(secondSet[0], secondSet[1], secondSet[2], expiration);
			return new VendingResponse(responseCode, credentials, secondary);
		} catch (JSONException e) {
			Logger.log(Logger.ERROR, "Token Vending Machine reply is unreadable: " + e.getMessage());
			return new VendingResponse(responseCode, null, null);
		}
	}
}
