/*
 * Holds the fixed keys the app shares between screens and storage: intent action names, request
 * parameter names, remembered-login and preference keys, asset file prefixes, language suffixes
 * and one activity request code. Nothing here changes at run time. Each value works only while the
 * code that reads it, and any resource or manifest entry it names, uses exactly the same text.
 */
package com.weltaria.common;

public class Constant {
	/**
	 * Actions are matched as exact text, so renaming one here without also renaming what answers
	 * it breaks that navigation.
	 */
	public static final String MAIN_ACTION = "com.weltaria.app.main";
	public static final String LOGIN_ACTION = "com.weltaria.app.login";
	public static final String SETTING_ACTION = "com.weltaria.app.preferences";
	public static final String REG_ACTION = "com.weltaria.app.reg";
	public static final String HELP_ACTION = "com.weltaria.app.help";
	public static final String FEEDBACK_ACTION = "com.weltaria.app.feedback";
	public static final String POLICY_ACTION = "com.weltaria.app.policy";
	public static final String WEB_ACTION = "com.weltaria.app.web";
	public static final String ABOUT_ACTION = "com.weltaria.app.about";
	public static final String EXIT_ACTION = "com.weltaria.app.exit";
	public static final String GUIDE_ACTION = "com.weltaria.app.guide";
	
	public static final String PRARAM_USESSIONID = "usessionid";
	public static final String PRARAM_DATA_VER = "dataver";
	public static final String PRARAM_CLIENT_ID = "clientid";
	public static final String PRARAM_CLIENT_VER = "clientver";
	public static final String PRARAM_CLIENT_CPU = "clientcpu";
	public static final String PRARAM_CLIENT_IMEI = "clientimei";
	public static final String PRARAM_CLIENT_IMSI = "clientimsi";
	public static final String PRARAM_CLIENT_MAC = "clientmac";
	public static final String PRARAM_CLIENT_TYPE = "clienttype";
	public static final String PRARAM_CLIENT_INFO = "clientinfo";
		
	public static final String PRARAM_LASTUSERNAME = "lastUserName";
	public static final String PRARAM_LASTPASSWORD = "lastPassword";

	public static final String APP_SHOW_FILENAME = "app_show.png";
	
	//key
	public static final String LAST_USE_VERSION_KEY = "LAST_USE_VERSION";
	
	//HelpFiles
	public static final String HELP_FILE_PR = "help";
	/**
	 * HelpAct and PolicyAct build file names from these prefixes, e.g. "policy" plus "_zh_TW" plus
	 * ".html".
	 */
	public static final String POLICY_FILE_PR = "policy";
	public static final String default_LANGUAGE = "";
	public static final String zh_TW_LANGUAGE = "zh_TW";
	public static final String zh_CN_LANGUAGE = "zh_CN";
	
	//Request Code
	public static final int COMMENT_RQCODE = 119;
	
	public static final boolean DO_DEV = false; //是否开发者模式
}
