package com.dortara.hapticmedia.aws.pm;

/**
 * The configuration of a policy manager: where its content file is cached.
 */
public final class PolicyConfig {
	private final String cachePath;

	/**
	 * The path is stored as given; nothing here checks it or creates it.
	 */
	public PolicyConfig(String cachePath) {
		this.cachePath = cachePath;
	}

	public final String getCachePath() {
		return cachePath;
	}
}
