package com.dortara.hapticmedia.vending;

/**
 * Where credentials come from when the caller names no host.
 */
public final class Defaults {
	private Defaults() {
	}

	public static String getHost() {
		return "tvm.example";
	}

	public static String getRegion() {
		return "us-east-1";
	}

	/** The token vending host answers plain HTTP; the password itself never travels. */
	public static boolean isSecure() {
		return false;
	}
}
