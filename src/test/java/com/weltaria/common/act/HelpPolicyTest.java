package com.weltaria.common.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpPolicyTest {
	/**
	 * Checks the title bar text, then returns the URL the page's WebView last loaded.
	 */
	static String shown(Class<? extends BaseAct> cls, int title) {
		BaseAct act = Robolectric.buildActivity(cls).setup().get();
		assertEquals(act.getString(title), act.baseHelper.title_view.getText().toString());
		return shadowOf((WebView) act.findViewById(R.id.wv_content)).getLastLoadedUrl();
	}

	@Test
	public void pagesInDefaultLanguage() {
		assertEquals("file:///android_asset/help.html", shown(HelpAct.class, R.string.questions));
		assertEquals("file:///android_asset/policy.html", shown(PolicyAct.class, R.string.policy));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void languagePageWhenPresent() {
		// A zh-CN locale loads the help page with the _zh_CN suffix.
		assertEquals("file:///android_asset/help_zh_CN.html", shown(HelpAct.class, R.string.questions));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void plainPageWhenLanguageMissing() {
		// For zh-TW, with no page of its own, the plain page loads.
		assertEquals("file:///android_asset/help.html", shown(HelpAct.class, R.string.questions));
	}

	@Test
	public void titleBarBackClosesPage() {
		Activity act = Robolectric.buildActivity(PolicyAct.class).setup().get();
		// left_layout is the title bar's back area.
		act.findViewById(R.id.left_layout).performClick();
		assertTrue(act.isFinishing());
	}
}
