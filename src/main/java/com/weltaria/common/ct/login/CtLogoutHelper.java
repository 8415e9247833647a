/*
 * Sends the sign-off request on a background task and reports the outcome. callLogout does nothing
 * without a session ID. Otherwise init shows a progress dialog unless silent, builds the
 * timestamped URL and runs LogoutTask, whose result reaches doLogoutResult after the dialog is
 * dismissed.
 */
package com.weltaria.common.ct.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;

public class CtLogoutHelper
{
	private ProgressDialog mProgressDlg=null;
	private Context theCtx;
	private boolean silenceMode;
	private String logoutUrl;
	private AfterLogoutEvent theEvt;

	/*
	 * 调用登出
	 * @param silenceMode 是否无声模式. 如果是用户发起的, 则传入false; 如果是程序发起的, 则传入true
	 */
	public void init(Context ctx,boolean silenceMode, AfterLogoutEvent evt){

		if(ctx==null) ctx=NetUserApp.curApp();
		theCtx=ctx;
		theEvt=evt;
		this.silenceMode = silenceMode;

		if(silenceMode==false){
			mProgressDlg=new ProgressDialog(ctx);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage("正在注销...");
			// The dialog can't be cancelled the normal way, but the back key stops the pending
			// logout URL and dismisses it.
			mProgressDlg.setCancelable(false);
			DialogInterface.OnKeyListener ls=new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						NetUtil.stopNetUrl(logoutUrl);

						if(mProgressDlg!=null)
							mProgressDlg.dismiss();

						result = true;
					}
					return result;
				}
			};
			mProgressDlg.setOnKeyListener(ls );

			DialogInterface.OnDismissListener dsls=new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Clearing the field on dismiss stops onPostExecute and the back-key handler
					// from dismissing the dialog a second time.
					mProgressDlg=null;
				}
			};
			mProgressDlg.setOnDismissListener(dsls );
			mProgressDlg.show();
		}

		logoutUrl=getLogoutUrl();

		LogoutTask  task=new LogoutTask();
		task.execute(logoutUrl);
	}

	public void doLogoutResult(Object res)
	{
		// A cancelled task is ignored. A failure shows a toast and success calls afterLogout only
		// when not silent, so silent mode never calls the event.
		if(NetUserApp.isTaskCancelMessage(res)==false){
			if(res instanceof Throwable){
				if( silenceMode==false)
					NetUserApp.showToast(theCtx, "注销出错-"+((Exception)res).getMessage());
			}else{
				if(silenceMode==false && theEvt!=null) theEvt.afterLogout();
			}
		}
	}


	//后台执行注销请求
	class LogoutTask extends AsyncTask<String, Integer ,Object>{
		@Override
		protected Object doInBackground(String... params) {
			Object r=null;
			try
			{
				r=NetUserApp.curApp().getUrlJsonData(params[0],null,NetUserApp.CAHCE_EXPIRE_TIME_IMMEDIA);
			}
			catch(Throwable e)
			{
				// A thrown error is returned as the result, so onPostExecute on the UI thread
				// decides how to report it.
				r=e;
			}
			return r;
		}
		@Override
		protected void onPostExecute(Object result) {
			if(mProgressDlg!=null)
				mProgressDlg.dismiss();
			doLogoutResult(result);
		}

	}

	public String getLogoutUrl()
	{
		String httpUrl=NetUserApp.curApp().getCtSignOffUrl();

		httpUrl+="&tk="+Long.toString(System.currentTimeMillis());

		return httpUrl;
	}

	/*
	 * 调用登出
	 * @param silenceMode 是否无声模式. 如果是用户发起的, 则传入false; 如果是程序发起的, 则传入true
	 */
	public static void callLogout(Context ctx,boolean silenceMode,AfterLogoutEvent evt)
	{
		// Without a session ID there is no dialog, no request and no callback.
		if(NetUserApp.curApp().sessionId==null
				||NetUserApp.curApp().sessionId.length()==0) return;

		CtLogoutHelper clogout=new CtLogoutHelper();
		clogout.init(ctx, silenceMode, evt);
	}
}
