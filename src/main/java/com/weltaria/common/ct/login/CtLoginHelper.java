/*
 * Signs the user on through the server's sign-on URL, stores the returned profile and session, and
 * clears local caches that the reply flags. callLogin calls stopAutoLogin, then creates a fresh
 * helper and runs init, which loads the stored name, password, save flag and cache mark.
 * doCallLogin then encrypts the password and starts loading item 1. getDataUrl builds the request
 * from these fields, and parseJsonData checks and stores the reply before passing its CACHEUPREC
 * records to checkCacheUpdate.
 */
package com.weltaria.common.ct.login;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CvHelper;
import com.weltaria.common.ct.OnCvDataEvent;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.TypeCasts;
import com.weltaria.common.utils.TypeUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 登录与数据缓存
public class CtLoginHelper extends CvHelper {
	public String userName;
	public static final String LOGIN_BY_CLIENT="LOGIN_BY_CLIENT";//客服登录
	public boolean savePwd=true;
	protected String  password;
	/**
	 * Highest cache-update record ID already handled, sent to the server as lastupid; 0 when none
	 * is stored.
	 */
	protected int lastCacheUpId=0;
	private int useLoginCvId=999;
	private String token;
	public void init(Context ctx)
	{
		// A null context falls back to the application object, and the login view ID 999 is handed
		// to the base init.
		super.init(ctx!=null?ctx:NetUserApp.curApp(), useLoginCvId);
		this.userName=NetUserApp.curApp().getUserName();
		this.password=NetUserApp.curApp().getUserPropValue("PASSWORD");
		// Password saving is on only when the stored SAVEPWD value is exactly "1"; a missing value
		// turns it off.
		this.savePwd="1".equals(NetUserApp.curApp().getUserPropValue("SAVEPWD"));
		this.lastCacheUpId=TypeUtil.ObjectToInt(NetUserApp.curApp().getSharePrefParamValue("lastCacheUpId", "0"));

		itemId=1;
		cacheExpireTm=NetUserApp.CAHCE_EXPIRE_TIME_IMMEDIA;
	}

	@Override
	public String getDataUrl()  {
		String httpUrl=NetUserApp.curApp().getCtServerUrl()+NetUserApp.curApp().getCtSignOnUrl()+
				"&cvId="+Integer.toString(cvId)+"&itemId=1"
				+"&rememberMe=1"
				+"&username="+NetUtil.urlEncode(userName)
				+"&password="+NetUtil.urlEncode(password)
				+"&m=2"
				+"&lastupid="+Integer.toString(lastCacheUpId)
				+"&token="+NetUtil.urlEncode(token);
		// A millisecond timestamp makes each sign-on URL differ from the one before.
		httpUrl+="&tk="+Long.toString(System.currentTimeMillis());
		return httpUrl;
	}


	public static void callLogin(Activity act,String user
			,String pass,String token,boolean savePwd,OnCvDataEvent evt)
	{
		CtAutoLoginHelper.stopAutoLogin();//先停止自动登录
		CtLoginHelper lh=new CtLoginHelper();
		lh.init(act);
		lh.doCallLogin(act, user, pass, token,savePwd,evt);
	}

	public void doCallLogin(Activity act,String user
			,String pass,String token,boolean savePwd,OnCvDataEvent evt)
	{
		// On a detected emulator the login stops with a toast, before the event handler is set, so
		// evt is never called.
		if(UserApp.curApp().checkEmulator &&UserApp.curApp().isEmulator(act))
		{
			UserApp.curApp().showToast("不支持的设备，无法登录");
			return;
		}

		NetUserApp.curApp().initDefUserProps();
		NetUserApp.curApp().saveUserInfo();
		// lastPassword is blanked before the request, so it holds a value again only if
		// parseJsonData saves one.
		NetUserApp.curApp().setSharePrefParamValue("lastPassword", "");
		this.userName=user;
		this.token=token;
		try
		{
			// For the client-service token the constant itself is sent in place of an encrypted
			// password; an encryption failure becomes an AppRuntimeException.
			if(LOGIN_BY_CLIENT.equals(token)==true)
			{
				this.password=LOGIN_BY_CLIENT;
			}
			else
				this.password=EncryptUtil.encryptLoginPass(pass);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new AppRuntimeException("信息加密失败");
		}
		this.savePwd=savePwd;
		setCvtDataEvt(evt);
		this.loadingMessage="正在登录...";
		loadData(this.itemId);
	}

	@Override
	public void parseJsonData(JSONObject data) throws JSONException
	{
		super.parseJsonData(data);

		// 读取用户信息
		Map<String,Object> ui=TypeCasts.CastToMap_SO(dataMap.get("USERINFO"));
		String usessionId=TypeUtil.ObjectToString(dataMap.get("USESSIONID"));
		// Both checks run before any prop is written, so a reply without USERINFO or with an empty
		// USERNAME throws and writes nothing.
		if(ui==null ) throw new AppRuntimeException("获取用户信息失败");

		userName=(String)ui.get("USERNAME");
		if(userName == null || userName.length() ==0)
			throw new AppRuntimeException("获取用户信息失败.");

		//写用户信息
		Map<String,Object> up=NetUserApp.curApp().getUserProps();
		// Server fields overwrite same-named props, and PASSWORD and SAVEPWD are set afterwards,
		// so they replace any such keys in USERINFO.
		up.putAll(ui);
		if(savePwd==true)
		{
			up.put("PASSWORD", password);
			NetUserApp.curApp().setSharePrefParamValue("lastPassword", password);
			up.put("SAVEPWD", "1");
		}else
		{
			up.put("PASSWORD", "");
			NetUserApp.curApp().setSharePrefParamValue("lastPassword", "");
			up.put("SAVEPWD", "0");
		}
		NetUserApp.curApp().usessionId=usessionId;
		NetUserApp.curApp().setIsLoggedIn(true);

		NetUserApp.curApp().saveUserInfo();

		// 缓存清除处理
		List<Map<String,Object>> ds = TypeCasts.CastToList_SO(dataMap.get("CACHEUPREC"));
		checkCacheUpdate(ds);
		//记录最近登录的用户
		if(CtLoginHelper.LOGIN_BY_CLIENT.equals(token)==false)
			NetUserApp.curApp().setSharePrefParamValue("lastUserName",userName);
		else
			NetUserApp.curApp().setSharePrefParamValue("lastUserName","");
	}

	// 缓存更新检查
	public static void checkCacheUpdate(List<Map<String,Object>> ds)
	{
		if(ds==null||ds.size()==0) return ;

		int lastCacheUpId=TypeUtil.ObjectToInt(NetUserApp.curApp().getSharePrefParamValue("lastCacheUpId", "0"));
		int maxid=0;
		for (Map<String, Object> m : ds) {
			int id=TypeUtil.ObjectToInt(m.get("ID"));
			String tp=TypeUtil.ObjectToString(m.get("UPTYPE"));
			int itemId=TypeUtil.ObjectToInt(m.get("UPITEMID"));
			String uptable=TypeUtil.ObjectToString(m.get("UPTABLE"));
			String param1=TypeUtil.ObjectToString(m.get("PARAM1"));
			String param2=TypeUtil.ObjectToString(m.get("PARAM2"));
			// Every record is applied and counts toward maxid, whether or not its ID is above the
			// stored mark, and even when its UPTYPE is neither CV nor TABLE.
			if(id>maxid) maxid=id;
			if("CV".equals(tp))
			{
				CvHelper.removeCacheOfCvId(itemId);
			}
			else if("TABLE".equals(tp))
			{
				String tbName=null;
				if(uptable!=null&&uptable.length()>0)
				{
					tbName=uptable;
				}
				else if(param1!=null&&param1.length()>0)
				{
					tbName=param1;
				}
				if(tbName!=null&&tbName.length()>0)
				{
					//如果PARAM2=droptable=YES,则表示是否删除表，否则只删除表中的所有数据内容
					if("droptable=YES".equals(param2))
					{
						// 同时删除表的结构;
						NetUserApp.curApp().executeCacheUrl("sqldb://"+tbName+"/clear?droptable=YES");
					}
					else
					{
						NetUserApp.curApp().executeCacheUrl("sqldb://"+tbName+"/clear");
					}
				}
			}
		}
		// The mark only moves forward: with 6 stored, record IDs 5 and 8 save "8", while IDs 3 and
		// 5 leave 6.
		if(maxid>lastCacheUpId)
		{
			NetUserApp.curApp().setSharePrefParamValue("lastCacheUpId", Integer.toString(maxid));
		}
	}

}
