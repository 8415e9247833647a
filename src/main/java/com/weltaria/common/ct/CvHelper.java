package com.weltaria.common.ct;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.weltaria.common.net.CacheUtil;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.TypeCasts;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 服务器数据(cv)的读取: 经NetUserApp/NetUtil及其缓存取数据, 解析到dataMap, 结果通知OnCvDataEvent
public class CvHelper {
	protected Context theCtx;
	public int cvId;
	public int itemId;
	public long cacheExpireTm=NetUserApp.CAHCE_EXPIRE_TIME_MINUTE;
	public String loadingMessage="正在加载...";
	public Map<String,Object> dataMap=new HashMap<String,Object>();
	private OnCvDataEvent cvtDataEvt;
	private ProgressDialog mProgressDlg;

	public void init(Context ctx,int cvId)
	{
		theCtx=ctx;
		this.cvId=cvId;
	}

	public void setCvtDataEvt(OnCvDataEvent evt)
	{
		cvtDataEvt=evt;
	}

	public String getDataUrl()
	{
		return NetUserApp.curApp().getSystemUrl("CV")+"&cvId="+Integer.toString(cvId)
				+"&itemId="+Integer.toString(itemId);
	}

	// 后台读取数据, 有提示文字且在界面中时显示进度框
	public void loadData(int itemId)
	{
		// itemId must be set before getDataUrl reads it on the next lines.
		this.itemId=itemId;
		// The dialog needs an activity window, so any other context loads without one.
		if(loadingMessage!=null&&loadingMessage.length()>0&&theCtx instanceof Activity)
		{
			mProgressDlg=new ProgressDialog(theCtx);
			mProgressDlg.setMessage(loadingMessage);
			mProgressDlg.setCancelable(false);
			mProgressDlg.show();
		}
		new LoadTask().execute(getDataUrl());
	}

	class LoadTask extends AsyncTask<String, Integer, Object> {
		@Override
		protected Object doInBackground(String... params) {
			try
			{
				return NetUserApp.curApp().getUrlJsonData(params[0],null,cacheExpireTm);
			}
			catch(Throwable e)
			{
				// Errors are returned rather than thrown so that onPostExecute, on the main
				// thread, can report them.
				return e;
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			if(mProgressDlg!=null) mProgressDlg.dismiss();
			mProgressDlg=null;
			doLoadResult(result);
		}
	}

	void doLoadResult(Object res)
	{
		// A stopped request ends quietly, and the listener is not called.
		if(NetUserApp.isTaskCancelMessage(res)) return;
		Throwable err=null;
		if(res instanceof Throwable) err=(Throwable)res;
		else if(res instanceof JSONObject)
		{
			try
			{
				parseJsonData((JSONObject)res);
			}
			catch(Throwable e)
			{
				err=e;
			}
		}
		else err=new AppRuntimeException("读取数据失败");
		if(cvtDataEvt!=null) cvtDataEvt.onCvDataEvent(this, err);
	}

	// 服务器以ERRMSG答复错误
	public void parseJsonData(JSONObject data) throws JSONException
	{
		if(data.has("ERRMSG")) throw new AppRuntimeException(data.getString("ERRMSG"));
		// dataMap is replaced only after the ERRMSG check, so an error answer leaves the previous
		// data in place.
		dataMap=TypeCasts.CastToMap_SO(data);
	}

	// 删除某cv的缓存数据(NetUtil以URL为键缓存在ct_url_cache中)
	public static void removeCacheOfCvId(int cvId)
	{
		NetUserApp app=NetUserApp.curApp();
		if(!app.isCacheTableInited("ct_url_cache")) return;
		CacheUtil cu=app.getCacheUtil();
		// Locks the same CacheUtil as its synchronized methods, so this delete cannot interleave
		// with them.
		synchronized(cu)
		{
			// Matches cached URLs whose cvId is last or followed by more params. Removing cvId 1
			// does not touch cvId=12.
			String id="%cvData.do?%&cvId="+Integer.toString(cvId);
			cu.getWritableDatabase().delete("ct_url_cache", "k LIKE ? OR k LIKE ?", new String[]{id, id+"&%"});
		}
	}
}
