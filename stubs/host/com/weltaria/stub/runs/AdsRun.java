/*
 * Named run "ads" (RUN=ads): the game screen comes up and the game's ad calls (the static
 * wrappers of AdsManagerTemplate) are made one by one; after each, what the ads logged (manager,
 * mediation and video SDK stand-ins) and the state it left (banner overlay, video reward) print.
 */
package com.weltaria.stub.runs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.UserApp;
import com.weltaria.game.GameAct;
import com.weltaria.game.UserGameHelper;
import com.weltaria.stub.AppHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

public class AdsRun {
	private static final List<String> TAGS = Arrays.asList("MMLog", "telnenor Manage", "XX广告", "DianView", "DianViewVideo");
	private static int seen;

	public static void run() throws Exception {
		seen = ShadowLog.getLogs().size();
		Activity game = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), GameAct.class));
		step("game screen up (initBannerAndInterstitial)");
		ViewGroup content = game.findViewById(android.R.id.content);
		View banner = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);

		AdsManagerTemplate.showBannerStatic(1);
		step("showBannerStatic(1)");
		printBanner(banner);
		AdsManagerTemplate.showBannerStatic(2);
		step("showBannerStatic(2)");
		printBanner(banner);
		AdsManagerTemplate.hideBannerStatic();
		step("hideBannerStatic()");
		printBanner(banner);

		AdsManagerTemplate.showInterstitialStatic();
		step("showInterstitialStatic()");
		AdsManagerTemplate.closeInterstitialStatic();
		step("closeInterstitialStatic()");

		System.out.println("isShowVideoStatic() = " + AdsManagerTemplate.isShowVideoStatic());
		for (int i = 1; i <= 2; i++) {
			System.out.println("isVideoReadyStatic() = " + AdsManagerTemplate.isVideoReadyStatic());
			AdsManagerTemplate.showVideoStatic(i);
			step("showVideoStatic(" + i + ")");
			System.out.println("    video rewards " + UserApp.curApp().getSharePrefParamValue(UserGameHelper.VIDEO_REWARD_PARAM, "0")
					+ ", video button " + UserApp.curApp().getSharePrefParamValue(UserGameHelper.VIDEO_BUTTON_PARAM, ""));
		}
	}

	private static void step(String what) throws Exception {
		AppHost.settle(1);
		System.out.println("== " + what);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; seen < logs.size(); seen++) {
			ShadowLog.LogItem item = logs.get(seen);
			if (TAGS.contains(item.tag)) System.out.println("    [" + item.tag + "] " + item.msg);
		}
	}

	private static void printBanner(View banner) {
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		String at = rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? "top" : rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 ? "bottom" : "?";
		System.out.println("    banner overlay at the " + at + ", " + (banner.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
	}
}
