package com.weltaria.common.ct.login;

import com.weltaria.common.net.NetUtil;

// 自动登录: 以保存的用户在后台登录的请求. 项目中只有停止它的调用(手动登录前), 没有启动它的代码,
// 故此处只记着在途的自动登录请求并停止它.
public class CtAutoLoginHelper {
	static String autoLoginUrl;

	public static void stopAutoLogin()
	{
		String url=autoLoginUrl;
		autoLoginUrl=null;
		if(url!=null) NetUtil.stopNetUrl(url);
	}
}
