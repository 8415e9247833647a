/*
 * Stand-in for the ad mediation SDK (com.telnenor): the SDK singleton and the activities it may
 * show ads on. attach asks a slot's adapters only after init and on a registered activity;
 * otherwise the slot's failure callback tells why.
 */
package com.telnenor.mobile.sdk.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnenor.mobile.sdk.MMUSDK;
import com.telnenor.mobile.sdk.config.system.MMLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MMUSDKFactory {
	private static final Set<Class<?>> activities = new CopyOnWriteArraySet<>();
	private static final Sdk sdk = new Sdk();

	public static MMUSDK getMMUSDK() {
		return sdk;
	}

	public static void registerAcvitity(Class<?> activityClass) {
		activities.add(activityClass);
	}

	private static class Sdk implements MMUSDK {
		private Context app;

		@Override
		public void init(Context context) {
			app = context.getApplicationContext();
		}

		@Override
		public void attach(BannerProperties properties) {
			start(properties);
		}

		@Override
		public void attach(InsertProperties properties) {
			start(properties);
		}

		@Override
		public void attach(WelcomeProperties properties) {
			start(properties);
		}

		private void start(final MmuProperties p) {
			String why = null;
			if (app == null) {
				why = "SDK not initialised";
			} else if (!activities.contains(p.activity.getClass())) {
				why = "activity " + p.activity.getClass().getName() + " not registered";
			}
			if (why == null) {
				p.start();
				return;
			}
			MMLog.i(p.slotId + ": " + why);
			final String reason = why;
			new Handler(Looper.getMainLooper()).post(() -> p.refuse(reason));
		}
	}
}
