package com.weltaria.common.ct.login;

// 自动登录: 以保存的用户在后台登录. 项目中只有停止它的调用(手动登录前), 没有启动它的代码,
// 故没有在途的自动登录可停.
public class CtAutoLoginHelper {

	/**
	 * Has an empty body, so callers can invoke it at any time without effect.
	 */
	public static void stopAutoLogin()
	{
	}
}
