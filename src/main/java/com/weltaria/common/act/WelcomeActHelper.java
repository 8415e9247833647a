package com.weltaria.common.act;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.weltaria.common.R;

/**
 * Runs the welcome flow: animates the progress bar, calls initAppTask, waits until bIsInitReady
 * is 1 and then calls initSuccess, or initFail when the time limit passes first.
 */
public class WelcomeActHelper {
	static final long TICK_MS = 100;
	static final long TIME_LIMIT_MS = 10000;

	WelcomeAct theAct;
	ProgressBar progressBar;
	Handler handler;
	long startTime;
	boolean animating = false;
	boolean done = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (done || theAct.isFinishing()) {
				return;
			}
			if (animating && progressBar != null) {
				// Steps by 5 and wraps past max: with max 100, a bar at 100 becomes 105 % 101 = 4.
				progressBar.setProgress((progressBar.getProgress() + 5) % (progressBar.getMax() + 1));
			}
			if (theAct.bIsInitReady == 1) {
				done = true;
				theAct.initSuccess();
			} else if (SystemClock.uptimeMillis() - startTime >= TIME_LIMIT_MS) {
				done = true;
				theAct.initFail();
			} else {
				handler.postDelayed(this, TICK_MS);
			}
		}
	};

	/** Binds the current view; the flow starts on the first call only. */
	public void init(WelcomeAct act) {
		theAct = act;
		progressBar = (ProgressBar) act.findViewById(R.id.pb_welcome);
		// A later init, after the view is recreated for example, rebinds the act and bar but keeps
		// the tick that is already running.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
			startTime = SystemClock.uptimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!theAct.isFinishing()) {
						theAct.initAppTask();
						// The first tick runs right after initAppTask, so an init that finishes
						// synchronously succeeds without a 100 ms wait.
						tick.run();
					}
				}
			});
		}
	}

	public void startProgressAnim() {
		animating = true;
	}

	public void stopProgressAnim() {
		animating = false;
	}
}
