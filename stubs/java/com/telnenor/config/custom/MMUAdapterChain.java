/*
 * Stand-in for the ad mediation SDK (com.telnenor): the host of one slot's custom adapters. A
 * request asks the slot's registered adapters in turn, in the order they were added, each that the
 * settings file (stubs/mediation.txt) configures for the slot, with its activity and APPID JSON,
 * until one notifies success; the later notifications of that adapter go to the slot's callback.
 */
package com.telnenor.config.custom;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.telnenor.mobile.sdk.config.system.MMLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MMUAdapterChain {
	public static final int REQUEST_SUCCESS = 1, REQUEST_FAIL = 2, SHOW_SUCCESS = 3, CLICKED = 4, CLOSED = 5;
	/** Lines "SLOT_ID ADAPTER_ID {APPID JSON}", relative to the project root; -Dtelnenor.settings names another file. */
	public static final String SETTINGS = "stubs/mediation.txt";

	/** The slot's side; every call comes on the main thread. */
	public interface Callback {
		void onRequest();

		void onSuccess(MMUCustomAdapter adapter);

		void onFail(String reason);

		/** SHOW_SUCCESS, CLICKED, CLOSED or REQUEST_FAIL from the adapter that succeeded. */
		void onEvent(MMUCustomAdapter adapter, int what);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final String slotId;
	private final Map<Integer, ? extends MMUCustomAdapter> adapters;
	private final ViewGroup container;
	private final long timeout;
	private final Callback callback;
	private final Map<MMUCustomAdapter, List<View>> views = new HashMap<>();
	private final List<Integer> queue = new ArrayList<>();
	private Map<Integer, String> appIds;
	private MMUCustomAdapter current, winner;
	private int round;

	public MMUAdapterChain(Activity activity, String slotId, Map<Integer, ? extends MMUCustomAdapter> adapters,
			ViewGroup container, long timeout, Callback callback) {
		this.activity = activity;
		this.slotId = slotId;
		this.adapters = adapters;
		this.container = container;
		this.timeout = timeout;
		this.callback = callback;
	}

	public boolean isRequesting() {
		return current != null;
	}

	public MMUCustomAdapter getWinner() {
		return winner;
	}

	/** Starts a round (on the main thread), dropping the ad of the last one. */
	public void request() {
		if (current != null) return;
		if (winner != null) clear(winner);
		appIds = settings(slotId);
		queue.clear();
		for (Integer id : adapters.keySet()) {
			if (appIds.containsKey(id)) queue.add(id);
		}
		callback.onRequest();
		next("no adapter configured for slot " + slotId);
	}

	/** The slot is done with the adapter's ad. */
	public void clear(MMUCustomAdapter adapter) {
		if (adapter == winner) winner = null;
		adapter.onFinishClearCache();
		List<View> added = views.remove(adapter);
		if (added != null) {
			for (View v : added) {
				if (v.getParent() == container) container.removeView(v);
			}
		}
	}

	private void next(String reason) {
		if (queue.isEmpty()) {
			current = null;
			MMLog.i(slotId + ": no ad, " + reason);
			callback.onFail(reason);
			return;
		}
		final int id = queue.remove(0);
		final MMUCustomAdapter a = adapters.get(id);
		a.chain = this;
		a.activity = activity;
		a.appid = appIds.get(id);
		current = a;
		final int r = ++round;
		main.postDelayed(() -> {
			if (r == round && current == a) fail(a, "adapter " + id + " timed out");
		}, timeout);
		MMLog.i(slotId + ": asking adapter " + id + " " + a.getClass().getName());
		try {
			a.startRequestAd();
		} catch (RuntimeException e) {
			if (current == a) fail(a, "adapter " + id + " threw " + e);
		}
	}

	private void fail(MMUCustomAdapter a, String reason) {
		round++;
		current = null;
		clear(a);
		next(reason);
	}

	void report(final MMUCustomAdapter a, final int what) {
		main.post(() -> {
			if (a == current) {
				if (what == REQUEST_SUCCESS) {
					round++;
					current = null;
					winner = a;
					MMLog.i(slotId + ": ad from " + a.getClass().getName());
					callback.onSuccess(a);
				} else if (what == REQUEST_FAIL) {
					fail(a, "adapter " + a.getClass().getName() + " failed");
				}
			} else if (a == winner && what != REQUEST_SUCCESS) {
				callback.onEvent(a, what);
			}
		});
	}

	void addView(MMUCustomAdapter a, View view) {
		if (container == null) return;
		if (view.getParent() == null) container.addView(view);
		views.computeIfAbsent(a, k -> new ArrayList<>()).add(view);
	}

	static Map<Integer, String> settings(String slotId) {
		Map<Integer, String> out = new LinkedHashMap<>();
		String path = System.getProperty("telnenor.settings", SETTINGS);
		try (BufferedReader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.trim().split("\\s+", 3);
				if (f.length == 3 && f[0].equals(slotId) && f[1].matches("\\d+")) out.put(Integer.valueOf(f[1]), f[2]);
			}
		} catch (IOException e) {
			MMLog.i("mediation settings " + path + ": " + e);
		}
		return out;
	}
}
