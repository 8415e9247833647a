package com.dortara.hapticmedia.aws.pm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the checksum of a cached file.
 */
public final class FileChecksum {
	private FileChecksum() {}

	/**
	 * Returns the lowercase hex MD5 digest of the file, or null when the file is missing or
	 * cannot be read.
	 */
	public static String compute(File file) {
		// A directory or a missing path gives null before any stream is opened.
		if (!file.isFile())
			return null;
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			// Reads in 8 KB chunks, so a large file is never held whole in memory.
			for (int n; (n = in.read(buf)) > 0;)
				md.update(buf, 0, n);
			StringBuilder sb = new StringBuilder();
			// Two hex digits per byte: the 16-byte digest gives 32 characters, and byte 0x0a
			// becomes "0a".
			for (byte b : md.digest())
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}
}
