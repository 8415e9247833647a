/*
 * Runs the startup splash: it clears saved app info, signals app start and lays out a channel logo
 * and a registration notice. A progress animation plays while the screen is visible. Other code
 * reports back through initAppTask, initSuccess and initFail. Success opens the guide on the first
 * start of a new version and the main screen otherwise. Failure shows an error only if initAppTask
 * was never called. Both outcomes finish the screen, and the back key is ignored while it is up.
 */
package com.weltaria.common.act;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;

import java.lang.reflect.Field;

public class WelcomeAct extends BaseAct {
	protected WelcomeActHelper theHelper = new WelcomeActHelper();
	public int bIsInitReady = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved info is cleared before the base onCreate runs.
		UserApp.curApp().clearSaveAppInfo();
		super.onCreate(savedInstanceState);
		UserApp.curApp().onAppStart();
		initControls();
	}
	
    public SharedPreferences isFirstSettings;

	@Override
	protected void initControls() {
		setContentView(R.layout.act_welcome);
		theHelper.init(this);
		
		//渠道显示
		String channel = UserApp.curApp().getAppChannel();
		channel = channel.toLowerCase();
		String imgNameChannel = "res://drawable/cl_"+channel;
		int res_img_channel = CtUrlHelper.getAndroidResourceIdOfURL(imgNameChannel);
		ImageView imgChannel = (ImageView)findViewById(R.id.img_channel);
		if(res_img_channel>0) {
			imgChannel.setImageResource(res_img_channel);
			imgChannel.setVisibility(View.VISIBLE);
		} else {
			imgChannel.setVisibility(View.GONE);
		}
		
		//显示备案信息（ICP）
		TextView tx_beian = (TextView)findViewById(R.id.tx_beian);
		if(getIsBeiAnApp()) {
			tx_beian.setVisibility(View.VISIBLE);
		} else {
			tx_beian.setVisibility(View.GONE);
		}
	}
	
	//获取AdsConstant.IsBeiAnApp是否已备案
	protected boolean getIsBeiAnApp() {
		// Defaults to showing the notice. If the class or field is missing, or the value cannot be
		// read as a Boolean, the exception is printed and true is returned.
		boolean bIsBeiAnApp = true;
		try {
			Class<?> clsAdsConstant = Class.forName("com.weltaria.ad.AdsConstant");
			Field fIsBeiAnApp = clsAdsConstant.getField("IsBeiAnApp");
			bIsBeiAnApp = (Boolean) fIsBeiAnApp.get(clsAdsConstant);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bIsBeiAnApp;
	}
	
	@Override
	protected void onResume() {
		theHelper.startProgressAnim();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		theHelper.stopProgressAnim();
		super.onStop();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bResult = false;
		switch (event.getKeyCode()) {
		//屏蔽返回键
		case KeyEvent.KEYCODE_BACK:
				bResult = true;
			break;
		default:
			bResult = super.dispatchKeyEvent(event);
			break;
		}
		return bResult;
	}
	
	//初始化任务处理完毕，可以进入后续流程
	public void initAppTask() {
		bIsInitReady = 1;
	}
	
	public void initSuccess() {
		// Does nothing once the activity is finishing.
		if(!isFinishing()) {
			//版本号的显示及检测
			if(UserApp.isFirstStartVer(this)) {
				BaseActivityHelper.showGuide(this);
				// The version is recorded only on the guide path, so the guide appears once for
				// each new version.
				UserApp.setLastVer(this);
			}
			else {
				BaseActivityHelper.showMain(this);
			}
			finishAct();
		}
	}
	
	public void initFail() {
		if(!isFinishing()) {
			if(bIsInitReady == 0) {
				UserApp.showToastLong(getString(R.string.load_data_error));
			}
			finishAct();
		}
	}
}
