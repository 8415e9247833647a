/*
 * Stand-in for the SDK patch update server (sdk.update.example, Environment2.baseUrl): answers the
 * update JSON of an app id from the patches listed in stubs/sdk-patches.txt, and the patch file.
 * It can't sign for the SDK maker's key: the signature it sends is the file's SHA-1, which the
 * app's signature check refuses.
 */
package com.weltaria.stub.routes;

import com.sun.net.httpserver.HttpExchange;
import com.weltaria.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdkPatchRoutes {
	private static final Pattern UPDATE = Pattern.compile("/sdkpatch/(TEST/)?([\\w.]+)\\.json");
	private static final Pattern FILE = Pattern.compile("/sdkpatch/files/(TEST/)?([\\w.]+)-(\\d+)\\.enc");

	public static void register(StubServer s) {
		s.route("/sdkpatch/", SdkPatchRoutes::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher update = UPDATE.matcher(path);
		Matcher file = FILE.matcher(path);
		try {
			if (update.matches()) {
				String channel = update.group(1) == null ? "" : update.group(1);
				String appId = update.group(2);
				String time = published(channel, appId);
				if (time == null) {
					StubServer.reply(ex, 404, "text/plain", ("no patch for " + appId).getBytes(StandardCharsets.UTF_8));
					return;
				}
				byte[] data = patch(appId, time);
				String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/sdkpatch/files/" + channel + appId + "-" + time + ".enc";
				String json = "{\"updated_time\":" + time + ",\"url\":\"" + url + "\",\"signature\":\"" + hex(MessageDigest.getInstance("SHA-1").digest(data)) + "\"}";
				String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
				if (accept != null && accept.contains("gzip")) {
					sendGzipMembers(ex, json.getBytes(StandardCharsets.UTF_8));
				} else {
					StubServer.json(ex, json);
				}
			} else if (file.matches() && file.group(3).equals(published(file.group(1) == null ? "" : file.group(1), file.group(2)))) {
				StubServer.reply(ex, 200, "application/octet-stream", patch(file.group(2), file.group(3)));
			} else {
				StubServer.reply(ex, 404, "text/plain", ("no such file " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The updated_time of the app's published patch on the channel ("" or "TEST/"), or null. */
	private static String published(String channel, String appId) throws IOException {
		String name = channel.isEmpty() ? "live" : "TEST";
		for (String line : Files.readAllLines(Paths.get("stubs/sdk-patches.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && f[0].equals(name) && f[1].equals(appId)) return f[2];
		}
		return null;
	}

	/** The patch file: its content encrypted as the app decrypts it (AES, key MD5 of the app id). */
	private static byte[] patch(String appId, String time) throws GeneralSecurityException {
		byte[] key = MessageDigest.getInstance("MD5").digest(appId.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(("SDK patch of " + appId + ", updated " + time).getBytes(StandardCharsets.UTF_8));
	}

	/** Sends the body as two gzip members, each in a chunk of its own, as a streaming server does. */
	private static void sendGzipMembers(HttpExchange ex, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.getResponseHeaders().set("Content-Encoding", "gzip");
		ex.sendResponseHeaders(200, 0);
		try (OutputStream out = ex.getResponseBody()) {
			int half = body.length / 2;
			out.write(gzip(body, 0, half));
			out.flush();
			out.write(gzip(body, half, body.length - half));
		}
	}

	private static byte[] gzip(byte[] data, int off, int len) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(data, off, len);
		}
		return bytes.toByteArray();
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
