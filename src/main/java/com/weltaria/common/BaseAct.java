package com.weltaria.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity: the content view hook, the helper (title bar, dialogs), the controls hook and
 * the analytics lifecycle.
 */
public class BaseAct extends Activity implements PubInterface {
	public BaseActivityHelper baseHelper = new BaseActivityHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView runs before baseHelper.init and initControls, so both find the subclass's
		// layout already in place.
		setContentView();
		baseHelper.init(this);
		initControls();
	}

	/** Sets the content view; subclasses set their layout here. */
	protected void setContentView() {
	}

	/** Binds the controls once the content view and the helper are in place. */
	protected void initControls() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseActivityHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		// The helper's pause call comes before super.onPause, the mirror of onResume, where it
		// comes after super.
		BaseActivityHelper.onPause(this);
		super.onPause();
	}

	public void finishAct() {
		finish();
	}
}
