// Stand-in for the Cocos2d-x game engine's activity (the native engine can't be had): an Activity
// whose static getContext() is the running one; its view shows the activity's title.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	/** The values the app handed to the engine, by command. */
	private static final Map<String, String> engineValues = new ConcurrentHashMap<String, String>();

	public static Context getContext() {
		return sContext;
	}

	/** A call from the app into the engine: kept by command; answers the value it replaced. */
	public static String jniCall(String cmd, String param) {
		String old = engineValues.put(cmd, param == null ? "" : param);
		return old == null ? "" : old;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// Shows only the title; the real activity hosts the engine's GL view.
		FrameLayout frame = new FrameLayout(this);
		TextView view = new TextView(this);
		view.setText(getTitle());
		view.setGravity(Gravity.CENTER);
		frame.addView(view);
		setContentView(frame);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sContext = this;
	}
}
