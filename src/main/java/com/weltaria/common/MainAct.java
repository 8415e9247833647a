/*
 * Acts as the app's main screen. On creation it registers itself with UserApp, starts an update
 * check and runs a launch counter that can show a rating prompt. The counters are kept in shared
 * preferences as strings and cached in fields that start at -1, which means not yet read. The
 * dialog's buttons go to clickReputation. A finished comment screen reports back through
 * onActivityResult, which sets "done_comment". Closing this screen also exits the whole app
 * through UserApp.
 */
package com.weltaria.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.weltaria.common.helpers.AppUpdateHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.Date;

public class MainAct extends BaseAct {
	/**
	 * 启动几次检测
	 */
	protected static final int Check_Start_Times = 3;	
	/**
	 * 产品好评差评小于3次才显示
	 */
	protected static final int Show_Reputation_Times = 3;	
	/**
	 * Gate for the whole rating flow: while it is false, checkAppStart and the done_comment
	 * marking both do nothing.
	 */
	protected boolean bCheckAppStart = false;
	private int m_ReputationReqTimes = -1;
	private int m_ReputationShowTimes = -1;
	private long m_ReputationShowTime = -1;
	private Dialog qDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		if(!initMainAct()) {
		}
	}
	
	/**
	 * onAppStart runs before this activity registers as the main one, and the rating check runs
	 * after the update check has started.
	 */
	protected boolean initMainAct() {
		UserApp.curApp().onAppStart();
		
		UserApp.curApp().setMainAct(this);	
		
		//检测升级
		AppUpdateHelper.checkUpdate(this,false,3);
		
		//显示产品激励
		checkAppStart();
		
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
		// Leaving the main screen counts as leaving the app, so the exit runs after the activity's
		// own finish.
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
	
	/**
	 * 启动评估
	 */
	private void checkAppStart() {
		// Example with the default limits: a stored request count of 2 becomes 3 on this launch
		// and reaches Check_Start_Times. If fewer than 3 showings are counted and more than a day
		// has passed, the dialog appears and the count resets to 0. Three more launches are then
		// needed before the next prompt.
		if(bCheckAppStart) {
			if(m_ReputationReqTimes < 0) {
				//m_ReputationReqTimes定为从系统保存信息中读取
				m_ReputationReqTimes = Integer.parseInt(
						UserApp.curApp().getSharePrefParamValue("reputation_req_times", "0"));
			}
			m_ReputationReqTimes++;
			UserApp.curApp().setSharePrefParamValue(
					"reputation_req_times", 
					TypeUtil.ObjectToString(m_ReputationReqTimes));
			if(m_ReputationReqTimes>=Check_Start_Times) {
				if(m_ReputationShowTimes < 0) {
					//m_ReputationShowTimes定为从系统保存信息中读取
					m_ReputationShowTimes = Integer.parseInt(
							UserApp.curApp().getSharePrefParamValue("reputation_times", "0"));
				}
				if(m_ReputationShowTimes < Show_Reputation_Times) {
					if(m_ReputationShowTime < 0) {
						//m_ReputationShowTime定为从系统保存信息中读取
						m_ReputationShowTime = Long.parseLong(
								UserApp.curApp().getSharePrefParamValue("reputation_time", "0"));
					}
					//如果距上次显示已经过去一天了，且好评差评小于三次才显示
					long iTime = new Date().getTime();
					// 24*60*60*1000 is one day in milliseconds. A stored time of 0 lets the first
					// eligible launch through.
					if(iTime>m_ReputationShowTime+24*60*60*1000)
					{
						// The dialog is built once and reused for later prompts within this
						// activity.
						if(qDialog == null) {
							AlertDialog.Builder bd = new AlertDialog.Builder(this);
							View viewDialog = View.inflate(this,R.layout.dialog_reputation,null);
							bd.setIcon(android.R.drawable.ic_dialog_info)
			                .setView(viewDialog)
			                .setCancelable(false)
			                ;
							qDialog = bd.create();
						}						
						//对话框显示标识
						qDialog.show();
						m_ReputationShowTime = iTime;
						UserApp.curApp().setSharePrefParamValue(
								"reputation_time", 
								TypeUtil.ObjectToString(m_ReputationShowTime));
						String dcValue = UserApp.curApp().getSharePrefParamValue("done_comment", "0");
						// A showing counts toward Show_Reputation_Times only after a comment has
						// been recorded. A user who never comments keeps being prompted whenever
						// the launch and one-day conditions are met.
						if("1".equals(dcValue)) {
							//有过评论的标识，显示次数加1
							m_ReputationShowTimes++;
							UserApp.curApp().setSharePrefParamValue(
									"reputation_times", 
									TypeUtil.ObjectToString(m_ReputationShowTimes));
						}
						m_ReputationReqTimes = 0;
						UserApp.curApp().setSharePrefParamValue(
								"reputation_req_times", 
								TypeUtil.ObjectToString(m_ReputationReqTimes));
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(bCheckAppStart) {
			// Any result with this request code sets the marker, whatever its resultCode.
			if(Constant.COMMENT_RQCODE == requestCode) {
				//点击评论完成
				UserApp.curApp().setSharePrefParamValue(
						"done_comment", 
						"1");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * qDialog must already exist here, which is true once checkAppStart has shown it. Both buttons
	 * dismiss it, and only the yes button opens the comment screen for a result.
	 */
	public void clickReputation(View view) {
		if(R.id.btn_reputation_yes == view.getId()) {
			qDialog.dismiss();
			BaseActivityHelper.showCommentForResult(this);
		} else {
			qDialog.dismiss();
		}
	}
}
