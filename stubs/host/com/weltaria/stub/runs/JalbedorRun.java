/*
 * Named run "jalbedor" of the app host (RUN=jalbedor): the pop/banner SDK's public calls against
 * the stand-in servers (URL list, pop ad, banner, video interstitial, report pixel), printing what
 * comes back.
 */
package com.weltaria.stub.runs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalbedor.sdk.Ad;
import com.jalbedor.sdk.AdVListener;
import com.jalbedor.sdk.AdView;
import com.jalbedor.sdk.BannerListener;
import com.jalbedor.sdk.PopADListener;
import com.jalbedor.sdk.PopAd;
import com.jalbedor.sdk.URLListContent;
import com.jalbedor.sdk.URLUtils;
import com.jalbedor.sdk.Util;
import com.jalbedor.sdk.VedioInterstitialAd;
import com.weltaria.stub.routes.JalbedorRoutes;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class JalbedorRun {
	static final StringBuilder heard = new StringBuilder();

	public static void run() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Ad.prepareInterstitialAd(act, "smWeltaria", "smInterstitial");
		await(() -> Util.isHaveAd(act, PopAd.PopAdType.FitSize));
		URLListContent list = URLUtils.getURLList(act, System.currentTimeMillis(), false);
		System.out.println("[url list] " + (list == null ? null : "burl " + list.burl + ", popadurl " + list.popadurl
				+ ", syncafter " + list.syncafter));
		System.out.println("[pop ad cached] " + Util.isHaveAd(act, PopAd.PopAdType.FitSize));

		Events events = new Events("pop");
		new PopAd(act, PopAd.PopAdType.FitSize, events).showPopAD();
		tapAndClose(act);
		new PopAd(act, PopAd.PopAdType.FitSize, events).showPopAD();

		AdView banner = new AdView("smBanner", act, "smWeltaria", true, false, new Events("banner"));
		banner.setAdspaceWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		banner.setAdspaceHeight(300);
		act.setContentView(banner);
		await(() -> heard.indexOf("[banner] shown") >= 0);
		banner.getChildAt(0).performClick();
		banner.getChildAt(1).performClick();

		VedioInterstitialAd video = new VedioInterstitialAd(act, "video", "smWeltaria", "smVideo", false);
		video.setAdVListener(new Video(act));
		video.loadAdV();
		await(() -> heard.indexOf("[video] loaded") >= 0);
		System.out.println("[video] network " + Util.getConnectionType(act) + ", showAd");
		video.showAd();
		tapAndClose(act);

		System.out.println("[video] on Wi-Fi, with an SDK patch placed where a verified one lands");
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		try (FileOutputStream out = new FileOutputStream(new File(act.getDir("sdkpatch", Context.MODE_PRIVATE), "sdk.jar"))) {
			out.write(new byte[]{'P', 'K', 5, 6});
		}
		heard.setLength(0);
		video = new VedioInterstitialAd(act, "video", "smWeltaria", "smVideoWifi", false);
		video.setAdVListener(new Video(act));
		video.loadAdV();
		await(() -> heard.toString().split("loaded", -1).length > 2);
		video.showAd();
		await(() -> JalbedorRoutes.REPORTS.stream().anyMatch(r -> "smVideoWifi".equals(r.get("lid"))));
		System.out.println("[report pixel] " + JalbedorRoutes.REPORTS.stream().filter(r -> "smVideoWifi".equals(r.get("lid"))).findFirst().get());
	}

	static void tapAndClose(Activity act) throws Exception {
		ViewGroup frame = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		frame.getChildAt(0).performClick();
		System.out.println("    opens " + shadowOf(act.getApplication()).getNextStartedActivity().getDataString());
		frame.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static void say(String what) {
		heard.append(what).append('\n');
		System.out.println(what);
	}

	static class Events implements PopADListener, BannerListener {
		final String tag;

		Events(String tag) {
			this.tag = "[" + tag + "] ";
		}

		public void networkNotAvailable() { say(tag + "network not available"); }
		public void noAdFound() { say(tag + "no ad found"); }
		public void popADImpression() { say(tag + "impression"); }
		public void popADClicked() { say(tag + "clicked"); }
		public void popADClosed() { say(tag + "closed"); }
		public void adpageClosed() { say(tag + "ad page closed"); }
		public void bannerClicked() { say(tag + "clicked"); }
		public void bannerClosed() { say(tag + "closed"); }
		public void bannerShown(String pos) { say(tag + "shown at " + pos); }
	}

	static class Video extends AdVListener {
		Video(Activity act) {
			super(act);
		}

		public void onAdVLoaded() { say("[video] loaded"); }
		public void onNoAdFound() { say("[video] no ad found"); }
		public void onAdVClicked(int what) { say("[video] clicked (" + (what == 0 ? "video" : "pop ad") + ")"); }
		public void onAdVImpression(int what) { say("[video] impression (" + (what == 0 ? "video" : "pop ad") + ")"); }
		public void onAdVInterstitialDismissed(int what) { say("[video] dismissed (" + (what == 0 ? "video" : "pop ad") + ")"); }
		public void onAdVInterstitialDisplayed(int what) { say("[video] displayed"); }
		public void onAdVideoEnd(int what) { say("[video] video end"); }
		public void onAdVideoProgress(int total, int current, int what) {}
		public void onAdVideoStart(int what) { say("[video] video start"); }
	}
}
