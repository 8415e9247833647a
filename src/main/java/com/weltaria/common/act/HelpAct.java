/*
 * Shows the help page from the app's assets in a WebView, choosing a file for the app language
 * when one exists. The base class calls setContentView and initControls. This class swaps in the
 * web layout, sets the title, then picks and loads the file.
 */
package com.weltaria.common.act;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.Constant;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.FilesUtil;

public class HelpAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView(){
		super.setContentView();
		// The int overload sets the web layout after the base setup has run.
		setContentView(R.layout.act_web);
	}
	@Override
	protected void initControls() {
		super.initControls();
		//加标题栏显示
		baseHelper.title_view.setText(R.string.questions);
		
		{
	        WebView wv = (WebView)findViewById(R.id.wv_content);
	        WebSettings ws = wv.getSettings();
	        ws.setAllowFileAccess(true);
	        ws.setJavaScriptEnabled(true);
	        ws.setPluginsEnabled(true);
	        wv.setBackgroundColor(Color.TRANSPARENT);
	        
	        String hLang = UserApp.getAppLanguage(this);
    		String filePreHelp = Constant.HELP_FILE_PR;
    		String hFileName = filePreHelp + ".html";  	
	      	// Example: language "zh_TW" tries "help_zh_TW.html" and falls back to "help.html" when
	      	// that asset is missing.
	      	if(hLang.length() > 0) {
	      		//对应语言的文件不存在时使用默认文件
	      		hFileName = filePreHelp + "_" + hLang + ".html";
	      		if(!FilesUtil.assetFileExists(this, hFileName)) {
	      			hFileName = filePreHelp + ".html";
	      		}
	      	}
	      	// If neither file exists, nothing is loaded.
	      	if(FilesUtil.assetFileExists(this, hFileName)) {
	      		wv.loadUrl("file:///android_asset/"+hFileName);
	      	}
		}
	}
}
