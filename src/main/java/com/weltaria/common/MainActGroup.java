/*
 * Serves as the main screen in its group-based form. It registers itself with UserApp and starts
 * an update check. It maps the options menu to close, update, share, feedback and preferences
 * actions. The back key must be pressed twice within two seconds before the screen closes. Closing
 * it also exits the whole app through UserApp.
 */
package com.weltaria.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.weltaria.common.helpers.AppUpdateHelper;

public class MainActGroup extends BaseActGroup {
	// 再次返回键退出
	private long mExitTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (!initMainAct()) {
		}
	}

	@Override
	protected void setContentView(){
		super.setContentView();
	}
	
	protected boolean initMainAct() {
		UserApp.curApp().onAppStart();

		UserApp.curApp().setMainAct(this);

		// 检测升级
		AppUpdateHelper.checkUpdate(this, false,2);

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The exit runs after the activity's own finish, so closing this screen ends the app.
		UserApp.curApp().doAppExit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handled items return true; any other id falls back to the base class.
		boolean bResult = true;
		if (item.getItemId() == R.id.menu_close) {
			finish();
		} else if (item.getItemId() == R.id.menu_update) {
			AppUpdateHelper.checkUpdate(this,true,2);
		} else if (item.getItemId() == R.id.menu_share) {
			BaseActivityHelper.shareApp(this);
		} else if (item.getItemId() == R.id.menu_feedback) {
			BaseActivityHelper.showFeedback(this);
		} else if (item.getItemId() == R.id.menu_preferences) {
			BaseActivityHelper.showPreferences(this);
		} else {
			bResult = super.onMenuItemSelected(featureId, item);
		}
		return bResult;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//「退出」标示
			long now = System.currentTimeMillis();					
			long durTime = now - mExitTime;
			// Example: with mExitTime at 0, the first press always shows the hint. A press at
			// 10,000 ms followed by one at 11,500 ms is 1,500 ms apart, inside the window, so the
			// screen closes. Back presses are always consumed, so the base handler never sees
			// them.
			if (durTime > 2000L) {
				UserApp.showToastLong(getString(R.string.quit_hint2));
				mExitTime = System.currentTimeMillis();
			} else {
				finishAct();
			}
			bResult = true;
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

}
