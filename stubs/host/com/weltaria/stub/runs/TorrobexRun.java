/*
 * Named run (RUN=torrobex): the SDK patch updater and the ad bridges of com.torrobex.sdk, called as
 * an app would, printing what comes back.
 */
package com.weltaria.stub.runs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.__AdListener;
import com.weltaria.stub.AppHost;
import com.weltaria.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class TorrobexRun {
	public static void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getDir("sdkpatch", Context.MODE_PRIVATE);

		System.out.println("[torrobex] I2WAPI.init, then the device reports connectivity");
		I2WAPI.init(app);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		File enc = new File(dir, "encsdk");
		for (int i = 0; i < 30 && enc.length() == 0; i++) {
			AppHost.settle(1);
		}
		AppHost.settle(1);
		System.out.println("[torrobex] update JSON asked " + StubServer.start().hitCount("/sdkpatch/com.weltaria.game.json") + " time(s)");
		System.out.println("[torrobex] downloaded patch (encsdk): " + enc.length() + " bytes");
		System.out.println("[torrobex] verified patch (sdk.jar) in place: " + new File(dir, "sdk.jar").exists());

		InterstitialAd interstitial = new InterstitialAd(app, "INTERSTITIAL_SPLASH");
		interstitial.setAdListener(printing(InterstitialAd.InterstitialAdListener.class, "interstitial"));
		interstitial.loadAd();
		NativeAd nativeAd = new NativeAd(app, "NATIVE_FEED");
		nativeAd.setAdListener(printing(__AdListener.class, "native"));
		nativeAd.loadAd();
		Button button = new Button(app);
		nativeAd.registerViewForInteraction(button);
		AppHost.settle(1);
		System.out.println("[torrobex] before a patch is loaded: native title " + nativeAd.getAdTitle());

		System.out.println("[torrobex] a patch placed where a verified one lands; the activity resumes");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "sdk.jar"))) {
			out.write(new byte[]{'P', 'K', 5, 6});
		}
		I2WAPI.onActivityResume(app);
		AppHost.settle(1);
		System.out.println("[torrobex] native: title \"" + nativeAd.getAdTitle() + "\", body \"" + nativeAd.getAdBody()
				+ "\", action \"" + nativeAd.getAdCallToAction() + "\", icon " + nativeAd.getAdIcon().getUrl()
				+ ", video cover " + nativeAd.getVideoCoverPath(app));
		button.performClick();
		NativeAd.MediaView media = new NativeAd.MediaView(app);
		media.setNativeAd(nativeAd);
		media.play();
		media.mute();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("[torrobex] media view: muted " + media.isMute() + ", full screen " + media.isFullScreen());
		media.destroy();
		interstitial.show();
		shadowOf(Looper.getMainLooper()).idle();
		interstitial.show(320, 480);
		shadowOf(Looper.getMainLooper()).idle();
		I2WAPI.onActivityPause(app);
		interstitial.destroy();
		nativeAd.destroy();
		System.out.println("[torrobex] done");
	}

	/** A listener of the given type that prints each event. */
	@SuppressWarnings("unchecked")
	private static <T> T printing(Class<T> type, String name) {
		return (T) Proxy.newProxyInstance(TorrobexRun.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			StringBuilder line = new StringBuilder("[" + name + "] " + method.getName());
			for (Object arg : args == null ? new Object[0] : args) {
				line.append(' ').append(arg instanceof Ad ? "(ad)" : arg instanceof AdError ? ((AdError) arg).getErrorMessage() : arg);
			}
			System.out.println(line);
			return null;
		});
	}
}
