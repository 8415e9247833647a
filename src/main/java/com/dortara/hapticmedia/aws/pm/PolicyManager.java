package com.dortara.hapticmedia.aws.pm;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortara.hapticmedia.content.policy.PolicyObserver;
import com.dortara.hapticmedia.vending.Credentials;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple implementation of the policy manager.
 */
public class PolicyManager implements PolicyObserver {
	// The current source for this policy manager
	String currentSource;
	// The listeners that can be registered
	List<PolicyListener> listeners;
	// A worker that downloads content
	PolicyWorker worker;
	// The native policy manager
	NativePolicyManager policyManager;
	private static final String TAG = PolicyManager.class.getSimpleName();
	// The state of the policy manager (idle or active)
	int state;
	/**
	 * Only IDLE and ACTIVE are used, and every public operation except init is a no-op while IDLE.
	 */
	static final class PolicyState {
		protected PolicyState() {}
		public static final int IDLE = 1;
		public static final int ACTIVE = 2;
		private static final int VALUES[] = {IDLE,
											 ACTIVE};
	}

	// Constructor. Inits basics.
	public PolicyManager() {
		currentSource = "";
		state = PolicyState.IDLE;
		listeners = new ArrayList<PolicyListener>();
	}
	
	/**
	 * Returns 0 while IDLE because policyManager may not exist yet or may already be disposed.
	 */
	public final synchronized long getSize() {
		if (state == PolicyState.IDLE)
			return 0;
		return policyManager.getSize();
	}
	
	
	/**
	 * Initializes this policy manager with a context, a configuration, and
	 * a source.
	 * @param ctx The context used to open the shared preferences
	 * @param config The configuration for this policy manager
	 * @param source The initial source id for this policy manager
	 */
	public final void init(Context ctx, PolicyConfig config, String source)
			throws OutOfMemoryError, UnsatisfiedLinkError {
		// A second init while ACTIVE is ignored, so the config and source of a later call never
		// take effect.
		if (state == PolicyState.ACTIVE)
			return;
		SharedPreferences prefs =
				ctx.getSharedPreferences("IMMR_PM_SHARED_PREF",
						Context.MODE_PRIVATE);
		policyManager = new NativePolicyManager(source,config,prefs);
		// The native manager is registered first, so it receives source changes as well as the
		// worker's ready notifications.
		listeners.add(policyManager);
		worker = new PolicyWorker(config.getCachePath());
		worker.addListener(policyManager);
		state = PolicyState.ACTIVE;
	}

	/**
	 * Disposes of this instance:
	 * 1) We reset the current source.
	 * 2) We ask the worker thread to shut down.
	 * 3) We dispose the JNI policy manager and drop the listeners.
	 */
	public final synchronized void dispose() {
		// Calling dispose twice is harmless; the second call returns here.
		if (state == PolicyState.IDLE)
			return;
		this.currentSource = "";
		// Shutdown only queues a message, so the worker thread may still be running after this
		// method returns.
		worker.shutdown();  //XXX DOES NOT JOIN THREAD!
		policyManager.dispose();
		listeners.clear();
		state = PolicyState.IDLE;
		return;
	}

	/**
	 * Sets the source for this class
	 * @param source The new source
	 */
	public final synchronized void setSource(String source) {
		if (state == PolicyState.IDLE)
			return;
		
		// Listeners are notified before currentSource is updated, so during the callbacks the
		// field still holds the old source.
		for(PolicyListener p : listeners) {
			p.onSourceChanged(source);
		}
		this.currentSource = source;
		return;
	}


	/**
	 * Requests an asynchronous checksum check of the cached item.
	 * @param URIdata The item holding the expected checksum
	 */
	@Override
	public final synchronized void checkItem(Credentials URIdata) {
		if (state == PolicyState.IDLE)
			return;
		worker.requestVerify(URIdata); //this is non-blocking!
		return;
	}




	@Override
	public final synchronized void downloadItem(Credentials URIdata) {
		if (state == PolicyState.IDLE)
			return;
		worker.requestDownload(URIdata); //this is non-blocking!
		return;
	}

	/**
	 * Clears this cache
	 */
	@Override
	public final synchronized void clearCache() {
		if (state == PolicyState.IDLE)
			return;
		worker.clearCache();
		return;
	}
	
	/**
	 *  Cleans the cache if it has already expired but was never deleted.
	 */
	@Override
	public final void cleanupIfExpired() {
		// This method is not synchronized, unlike its siblings, so the state check can race with
		// dispose.
		if(state == PolicyState.IDLE) return;
		worker.cleanupIfExpired();
	}

	interface PolicyListener {
		void onSourceChanged(String newSource);
	}
}
