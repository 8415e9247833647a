package com.dortara.hapticmedia.content.policy;

import com.dortara.hapticmedia.vending.Credentials;

/**
 * Keeps a cached policy content file: the item's extra key names its URL and its extra value
 * the expected checksum.
 */
public interface PolicyObserver {
	void checkItem(Credentials item);

	void downloadItem(Credentials item);

	void clearCache();

	void cleanupIfExpired();
}
