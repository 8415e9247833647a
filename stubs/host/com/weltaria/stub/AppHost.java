/*
 * The app's host for the start command: Robolectric stands in for the Android device. Not a test
 * (its name is outside surefire's patterns); run by name with -Dtest=AppHost. It starts the
 * stand-in server, then either launches the launcher activity as Android would and prints each
 * activity that comes up with the texts it shows, or, with RUN=name, runs the class
 * com.weltaria.stub.runs.<Name>Run (its static run()) on the same host.
 */
package com.weltaria.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		StubServer.start();
		String name = System.getenv("RUN");
		if (name == null || name.isEmpty() || name.equals("start")) {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			launch(launch);
			settle(20);
		} else {
			String cls = "com.weltaria.stub.runs." + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Run";
			Class.forName(cls).getMethod("run").invoke(null);
		}
	}

	/** Starts the activity that the intent resolves to, as Android would, and prints it. */
	public static Activity launch(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				System.out.println("[host] no activity answers " + intent);
				return null;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		Activity act = Robolectric.buildActivity(cls, intent).setup().get();
		print(act);
		return act;
	}

	/**
	 * Runs the main looper for up to the given seconds of app time (background threads get real
	 * time beside it), launching each activity that the app starts meanwhile.
	 */
	public static void settle(int seconds) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < seconds * 4; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				launch(next);
			}
		}
	}

	/** Prints the activity's name and the texts it shows. */
	public static void print(Activity act) {
		List<String> texts = new ArrayList<>();
		collect(act.getWindow().getDecorView(), texts);
		System.out.println("[activity] " + act.getClass().getName() + (act.isFinishing() ? " (finishing)" : ""));
		for (String text : texts) {
			System.out.println("    " + text);
		}
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) out.add(text.toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
