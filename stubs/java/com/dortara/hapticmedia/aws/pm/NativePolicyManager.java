/*
 * Stand-in for the native (JNI) policy library, which can't be had: it keeps the source, hears
 * source changes and the ready content path, and answers getSize from the content it has loaded.
 */
package com.dortara.hapticmedia.aws.pm;

import android.content.SharedPreferences;

import java.io.File;

final class NativePolicyManager implements PolicyManager.PolicyListener, PolicyWorker.ReadyListener {
	private final SharedPreferences prefs;
	private long size;

	NativePolicyManager(String source, PolicyConfig config, SharedPreferences prefs) {
		this.prefs = prefs;
		onSourceChanged(source);
	}

	@Override
	public synchronized void onSourceChanged(String newSource) {
		prefs.edit().putString("source", newSource).apply();
	}

	@Override
	public synchronized void onPathReady(String path) {
		size = new File(path).length();
	}

	synchronized long getSize() {
		return size;
	}

	synchronized void dispose() {
		size = 0;
	}
}
