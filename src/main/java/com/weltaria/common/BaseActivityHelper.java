/*
 * Collects activity-level helpers for the app's screens. An instance bound to one Activity through
 * init wires the shared title bar and owns a single reusable progress dialog. Static methods wrap
 * the MobclickAgent, UMGameAgent, feedback and push libraries, launch the app's screens through
 * action intents, and handle sharing, the clipboard, store rating, QR bitmaps and asset images.
 * Instance methods need init to have run first. The static flag USE_GAME_STATIC, set by
 * initGameStatic, decides which statistics agent receives onResume and onPause for the whole
 * process, and many static methods fall back to UserApp.curApp() or its main activity when given
 * no context.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.helpers.ShareHelpers;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.TypeUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class BaseActivityHelper implements PubInterface {	
	
	/**
	 * Online config key for the share message template; shareApp falls back to
	 * R.string.share_app_msg when the value is null or empty.
	 */
	final public static String SHARE_APP_MSG = "SHARE_APP_MSG";
	/**
	 * Process-wide switch read by onResume and onPause; it is false until initGameStatic runs, and
	 * nothing here sets it back.
	 */
	static public boolean USE_GAME_STATIC = false;
	/**
	 * Online config key whose non-empty value replaces the server address in release builds, see
	 * initServerURL.
	 */
	static final String SERVER_URL_PARAM = "SERVER_URL";
	/**
	 * Online config key for the download link, with R.string.download_url as the fallback.
	 */
	static final String DOWN_APP_URL_PARAM = "DOWN_APP_URL";
	
	public Activity theAct;
	public UserApp myApp;
	public RelativeLayout left_layout;
	public ImageView left_img;
	public TextView left_text;
	public RelativeLayout right_layout;
	public ImageView right_img;
	public TextView right_text;
	public TextView title_view;
	public RelativeLayout middle_Relative;
	/**
	 * One dialog is reused across showProcessDlg calls; it is reset to null on dismiss or cancel
	 * so the next call builds a fresh one.
	 */
	public ProgressDialog mProgressDlg; 
	/**
	 * Time of the last back press that did not close the dialog; it starts at 0, so the first
	 * press is only recorded.
	 */
	long mCancelTime = 0;
	/**
	 * Overwritten by every showProcessDlg call, so the key listener built with the first dialog
	 * sees the latest setting.
	 */
	boolean mCanCancel = false;
	
	/**
	 * Builds a throwaway helper just to wire the title bar; the instance is not kept, so its
	 * dialog methods are not reachable afterwards.
	 */
	public static void initAct(Activity act){
		new BaseActivityHelper().init(act);
	}
	
	/**
	 * Every other instance method reads theAct, so this must run first; the cast requires the
	 * activity's Application to be a UserApp.
	 */
	public void init(Activity act){		
		theAct = act;
		myApp = (UserApp)theAct.getApplication();
		
		initTitleBar();
	}
	
	/**
	 * Returns early when the layout lacks either side button, leaving every title-bar field null,
	 * so callers must check before use.
	 */
	public void initTitleBar() {
		//no title bar
		if(theAct.findViewById(R.id.left_layout)==null || theAct.findViewById(R.id.right_layout)==null)
			return;
		
		//left button
		left_layout=(RelativeLayout)theAct.findViewById(R.id.left_layout);
		if(null!=left_layout){
			// By default the left button acts as back and finishes the bound activity; the right
			// layout gets no listener here.
			left_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					theAct.finish();
				}
			});
		}
		left_img=(ImageView)theAct.findViewById(R.id.left_img);
		left_text=(TextView)theAct.findViewById(R.id.left_text);
		//right button
		right_layout=(RelativeLayout)theAct.findViewById(R.id.right_layout);	
		right_img=(ImageView)theAct.findViewById(R.id.right_img);
		right_text=(TextView)theAct.findViewById(R.id.right_text);
		//title
		title_view=(TextView)theAct.findViewById(R.id.middle_title);
	}

	/**
	 * Hides only when the input method reports itself active; any view in the window works because
	 * only its window token is used.
	 */
	public static void hideKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);            
		if ( imm.isActive() ) {    
			imm.hideSoftInputFromWindow( v.getApplicationWindowToken() , 0 );
		}
	}
	
	/**
	 * toggleSoftInput flips the current state, so calling this while the keyboard is already shown
	 * hides it; the view only serves to reach the service.
	 */
	public static void showKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);            
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);             
	}

	/**
	 * Turning off focus in both touch and non-touch modes stops the field from taking input or
	 * raising the keyboard, and the fixed color greys the text.
	 */
	public static void setEditTextReadOnly(EditText view){
		view.setTextColor(Color.parseColor("#707070"));
		view.setCursorVisible(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}

	/**
	 * Sizes the list to show every row at once by summing row heights into its layout params;
	 * nothing happens when it has no adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		UserApp.LogD("开始计算高度");
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int  totalHeight = 0;
			int itemHeight = 0;
			int len = listAdapter.getCount();
			for (int i=0; i < len; i++) { // listAdapter.getCount() 返回数据项的数目 
				// 只测量部分子项，其余沿用上一次测得的高度
				if(itemHeight == 0 || i==1 || i==2 || i==len-1){
					// A null convertView makes the adapter inflate a fresh view, and UNSPECIFIED
					// lets it report its natural height regardless of the list's width.
					View listItem = listAdapter.getView(i, null, listView);
					listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); // 计算子项View 的宽高
					itemHeight = listItem.getMeasuredHeight();
				}
				totalHeight += itemHeight; // 统计所有子项的总高度
			}
			
			ViewGroup.LayoutParams params = listView.getLayoutParams(); 
			// The total adds count - 1 dividers, one between each pair of rows (none with no rows). For
			// example, 5 rows of 40px with a 2px divider give 200 + 8 = 208.
			params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1)); 
			listView.setLayoutParams(params); 
			UserApp.LogD("结束计算高度");
		}

	}

	@SuppressWarnings("rawtypes")
	public static void listViewNotifyDataSetChanged(ListView listView){
		 if (listView.getAdapter() instanceof HeaderViewListAdapter) {  
				BaseAdapter wrappedAdapter = (BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter())  
		                .getWrappedAdapter();  
		        wrappedAdapter.notifyDataSetChanged();  
		     } else if (listView.getAdapter() instanceof ArrayAdapter) {  
		    	 ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
		     }
		     else
		     {  
		    	 ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged(); 
		     }  
	}

	/**
	 * Shows a dialog that the back key cannot close.
	 */
	public void showProcessDlg(String text){	
		showProcessDlg( text, false);
	}
	
	/**
	 * Creates the dialog once and afterwards only updates its message, so repeated calls while it
	 * is showing change the text instead of stacking dialogs. It needs a thread with a Looper, as
	 * showProcessDlgInThread arranges.
	 */
	public void showProcessDlg(String text,boolean canCancel){
		mCanCancel = canCancel;
		if(mProgressDlg==null){
			mProgressDlg=new ProgressDialog(theAct);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			// Not cancelable, so a single back press or an outside touch does nothing; the key
			// listener below adds a double-press close when mCanCancel is set.
			mProgressDlg.setCancelable(false);
			DialogInterface.OnDismissListener dsls = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the field makes the next showProcessDlg build a new dialog.
					mProgressDlg = null;
					// A dialog made by showProcessDlgInThread ends its thread's loop here.
					if (Looper.myLooper() != Looper.getMainLooper()) Looper.myLooper().quitSafely();
				}
			};
			mProgressDlg.setOnDismissListener(dsls);

			DialogInterface.OnCancelListener cls = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface paramDialogInterface) {
					mProgressDlg = null;
				}
			};
			mProgressDlg.setOnCancelListener(cls);
			
			// 允许取消时，两秒内连按两次返回键关闭对话框
			DialogInterface.OnKeyListener ls = new DialogInterface.OnKeyListener(){										
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Example: a press at t=10000 ms with mCancelTime 0 records 10000 and returns
					// false; a second press at 11500 is 1500 ms later, within 2000, so the dialog
					// closes, while a press at 12500 would only record a new time.
					if(keyCode == KeyEvent.KEYCODE_BACK && mCanCancel){
						if(System.currentTimeMillis()-mCancelTime<=2000)
						{
							closeProcessDlg();
							return true;
						}else{
							mCancelTime = System.currentTimeMillis();
							return false;
						}
					}
					return false;
				}									
			};
			mProgressDlg.setOnKeyListener(ls);	
		}
		mProgressDlg.setMessage(text);
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}
	}
	
	public void showProcessDlgInThread(final String text){
		// The worker thread needs its own Looper to create and show the dialog. Looper.loop() then
		// keeps that thread running until the dialog is dismissed.
		Thread th = new Thread(){
			public void run(){
				Looper.prepare();
				showProcessDlg( text);
				Looper.loop();
			}
		};
		th.start();
	}

	/**
	 * Does nothing when no dialog exists; if dismiss throws, the field is still cleared so the
	 * next show starts over.
	 */
	public void closeProcessDlg(){
		try{
			if(mProgressDlg!=null){
				mProgressDlg.dismiss();
			}
		}catch(Exception e){
			e.printStackTrace();
			mProgressDlg = null;
		}
	}
	
	/**
	 * Initializes the game agent and switches onResume and onPause to it for the rest of the
	 * process.
	 */
	public static void initGameStatic(Activity act){
		 UMGameAgent.init(act);
		 USE_GAME_STATIC = true;
	}
	
	/**
	* 控制页面中时间统计的开关
	*/
	public static void openActivityDurationTrack(boolean bOpen){
		MobclickAgent.openActivityDurationTrack(bOpen);
	}
	
 	public static void setSessionContinueMillis(long time) {
		MobclickAgent.setSessionContinueMillis(time);
	}
 	
 	/**
	 * 设置友盟统计的调试模式
	 */
	public static void setDebugMode(boolean isDebug) {
		MobclickAgent.setDebugMode(isDebug);
		UMGameAgent.setDebugMode(isDebug);
	}

	/**
	 * Pair with onPause in each activity; the agent is chosen by USE_GAME_STATIC at call time, so
	 * initGameStatic has to run before the first onResume for both calls to reach the same agent.
	 */
	public static void onResume(Activity act){
		if(USE_GAME_STATIC)
			UMGameAgent.onResume(act);
		else
			MobclickAgent.onResume(act);
	}
	public static void  onPause(Activity act){
		if(USE_GAME_STATIC)
			UMGameAgent.onPause(act);
		else
			MobclickAgent.onPause(act);
	}
	/**
	 * Overloads without a Context report against UserApp.curApp(); the label, map and count forms
	 * pass straight through to MobclickAgent.
	 */
	public static void onEvent(String event_id){
		MobclickAgent.onEvent(UserApp.curApp(), event_id);
	}
	public static void onEvent(Context context, String event_id){
		MobclickAgent.onEvent(context, event_id);
	}
	
	public static void onEvent(String event_id,String label){
		MobclickAgent.onEvent(UserApp.curApp(), event_id,label);
	}
	
	public static void onEvent(Context context, String event_id,String label){
		MobclickAgent.onEvent(context, event_id,label);
	}
	
	public static void onEvent(Context context,String event_id, HashMap<String,String>param){
		MobclickAgent.onEvent(context,event_id,param);
	}
	
	public static void onEvent(String event_id,int n){
		MobclickAgent.onEvent(UserApp.curApp(), event_id,n);
	}
	
	public static void onEvent(Context context, String event_id,int n){
		MobclickAgent.onEvent(context, event_id,n);
	}
	
	public static void onEvent(String event_id,String label,int n){
		MobclickAgent.onEvent(UserApp.curApp(), event_id,label,n);
	}
	
	public static void onEvent(Context context, String event_id,String label,int n){
		MobclickAgent.onEvent(context, event_id,label,n);
	}

	public static void onEventBegin(String event_id){
		MobclickAgent.onEventBegin(UserApp.curApp(), event_id);
	}
	
	public static void onEventBegin(String event_id,String label){
		MobclickAgent.onEventBegin(UserApp.curApp(), event_id,label);
	}
	
	public static void onEventEnd(String event_id){
		MobclickAgent.onEventEnd(UserApp.curApp(), event_id);
	}
	
	public static void onEventEnd(String event_id,String label){
		MobclickAgent.onEventEnd(UserApp.curApp(), event_id,label);
	}

	/**
	 * Reports a duration the caller measured itself, in milliseconds.
	 */
	public static void onEventDuration(String event_id,int ms){
		MobclickAgent.onEventDuration(UserApp.curApp(), event_id,ms);
	}
	
	public static void onEventDuration(Context context, String event_id,int ms){
		MobclickAgent.onEventDuration(context, event_id,ms);
	}
	
	public static void onEventDuration(String event_id,String label,int ms){
		MobclickAgent.onEventDuration(UserApp.curApp(), event_id,label,ms);
	}

	public static void onEventDuration(Context context, String event_id,String label,int ms){
		MobclickAgent.onEventDuration(context, event_id,label,ms);
	}

	public static void onPageStart(String label) {
		MobclickAgent.onPageStart(label);
	}
	public static void onPageEnd(String label) {
		MobclickAgent.onPageEnd(label);
	}
	
	/**
	 * Level and purchase events always go to UMGameAgent, whatever USE_GAME_STATIC says.
	 */
	public static void onLevelStart(String level_id){
		UMGameAgent.startLevel(level_id);
	}
	public static void onLevelFail(String level_id){
		UMGameAgent.failLevel(level_id);
	}
	public static void onLevelFinish(String level_id){
		UMGameAgent.finishLevel(level_id);
	}
	public static void onBuyItem(String item_id, int number, double price){
		UMGameAgent.buy(item_id,number,price);
	}
	
	//错误上报
	public static void reportError(Context ctx, String error){
		MobclickAgent.reportError(ctx, error);
	}
	
	public static void updateOnlineConfig(Context ctx){
		MobclickAgent.updateOnlineConfig(ctx);
	}
	
	/**
	 * Reads through UserAppEnv.appContext and swallows any exception, returning "" on failure; the
	 * Context overload below lets exceptions through.
	 */
	public static String getOnlineConfigParams(String key){
		String ret = "";
		try{
			ret = MobclickAgent.getConfigParams(UserAppEnv.appContext, key);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String getOnlineConfigParams(Context ctx, String key){
		return MobclickAgent.getConfigParams(ctx, key);
	}
	
	//UMENG 进程结束通知
	public static void onKillProcess(Context ctx){
		MobclickAgent.onKillProcess(ctx);
	}
	
	//show pages
	public static void showMain(Context ctx){
		// Each show method sends an implicit intent with a fixed action plus the current package
		// name as category, so only an activity whose filter declares both can receive it.
		// startActivity throws ActivityNotFoundException when none matches.
		Intent intent = new Intent();
		intent.setAction("com.weltaria.app.main"); 
		intent.addCategory(UserApp.curApp().getPackageName());
		ctx.startActivity(intent);			
	}
	public static void showGuide(Context ctx){
		Intent intent = new Intent();
		intent.setAction("com.weltaria.app.guide"); 
		intent.addCategory(UserApp.curApp().getPackageName());
		ctx.startActivity(intent);			
	}
	public static void showPreferences(Context ctx){
		Intent intent = new Intent();
		intent.setAction("com.weltaria.app.preferences"); 
		intent.addCategory(UserApp.curApp().getPackageName());
		ctx.startActivity(intent);			
	}
	public static void showAbout(Context ctx){
		Intent intent = new Intent();
		intent.setAction("com.weltaria.app.about"); 
		intent.addCategory(UserApp.curApp().getPackageName());
		ctx.startActivity(intent);			
	}
	public static void showHelp(Context ctx){
		Intent intent = new Intent();
		intent.setAction("com.weltaria.app.help"); 
		intent.addCategory(UserApp.curApp().getPackageName());
		ctx.startActivity(intent);			
	}
	//友盟意见反馈
	public static void showFeedback(Context ctx){
		Intent intent = new Intent();
		intent.setAction("com.weltaria.app.feedback"); 
		intent.addCategory(UserApp.curApp().getPackageName());
		ctx.startActivity(intent);			
	}
	public static void showPoliy(Context ctx){
		Intent intent = new Intent();
		intent.setAction("com.weltaria.app.policy"); 
		intent.addCategory(UserApp.curApp().getPackageName());
		ctx.startActivity(intent);			
	}
	public static void showExit(Context ctx){
		Intent intent = new Intent();
		intent.setAction("com.weltaria.app.exit"); 
		intent.addCategory(UserApp.curApp().getPackageName());
		ctx.startActivity(intent);			
	}
	public static void syncFeedback(Context ctx){
		FeedbackAgent agent = new FeedbackAgent(ctx);
        agent.sync();
	}
	
	/**
	 * The template gets two format arguments, the app name then the download URL; the image is
	 * app_show.png in the app's files directory.
	 */
	public static void shareApp(Context ctx){
		String msg = getOnlineConfigParams(ctx, SHARE_APP_MSG);
		if(msg==null || msg.length()==0)
			msg = ctx.getString(R.string.share_app_msg);	
		// String.format throws if the template needs more than the two arguments supplied; extra
		// arguments are ignored.
		msg = String.format(msg, ctx.getString(R.string.app_name),getDownloadAppURL(ctx));
		BaseActivityHelper.onEvent(ctx,"SHARE_APP");
		File f = new File(ctx.getFilesDir(),"app_show.png");
		
		Uri imgUri = Uri.fromFile(f);
		shareMessage(ctx, msg, imgUri);
	}
	
	public static String getDownloadAppURL(Context ctx){
		String ret = getOnlineConfigParams(ctx, DOWN_APP_URL_PARAM);
		if(ret==null || ret.length()==0)
			ret = ctx.getString(R.string.download_url);			
		return ret;
	}
	
	/**
	 * The server address is overridden only in release builds, only for a non-empty value and only
	 * when the app is a NetUserApp; otherwise the current address stays.
	 */
	public static void initServerURL(Context ctx){
		if(!UserApp.isDebugVersion()){
			String url = getOnlineConfigParams(ctx, SERVER_URL_PARAM);
			if(url!=null && url.length()>0 && (UserApp.curApp() instanceof NetUserApp))
				NetUserApp.setServerAddr(url);
		}
	}
	
	public static void startPushServices(Context ctx){		
		PushAgent mPushAgent = PushAgent.getInstance(ctx);
		mPushAgent.enable();
	}

	public static void showLogin(Context ctx){
		Intent intent = new Intent();
		intent.setAction("com.weltaria.app.login"); 
		intent.addCategory(UserApp.curApp().getPackageName());
		ctx.startActivity(intent);			
	}

	/**
	 * @param ctx 
	 * @param msg 分享信息文本
	 * @param imgUrl 分享的图片Uri
	 */
	public static void shareMessage(Context ctx, String msg, Uri imgUrl){
		// Whitespace-only text counts as empty here, unlike copyMsgToClipboard, which only rejects
		// null or "".
		if(msg==null || msg.trim().length()==0){
			UserApp.showToast("没有可分享的内容");
			return;
		}
		ShareHelpers sh = new ShareHelpers();
		sh.shareContent(ctx, msg, imgUrl);
	}

	public static void copyMsgToClipboard(Context ctx,String msg){
		if(msg==null || msg.length()==0){
			UserApp.showToast(ctx.getResources().getString(R.string.copy_empty));
			return;
		}
		try{
			// Above GINGERBREAD_MR1 the newer ClipData clipboard is called through reflection with
			// a plain-text clip labelled copytxt; on older systems the android.text
			// ClipboardManager takes the text directly. Any failure in either path, reflection
			// errors included, shows the failure toast instead of the success one.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){ 
        		Class clsClipData = Class.forName("android.content.ClipData");
				Method method = clsClipData.getMethod("newPlainText",CharSequence.class, CharSequence.class); // 参数类型为CharSequence
				Object clipdata = method.invoke(null,"copytxt",msg);
				
				Class clsClipMgr = Class.forName("android.content.ClipboardManager");
				method = clsClipMgr.getMethod("setPrimaryClip",clsClipData);
				Object clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				method.invoke(clipboard,clipdata);
				UserApp.LogD("反射复制成功");
        	}else{
				ClipboardManager clipboard = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(msg);
        	}
			UserApp.showToast(ctx.getResources().getString(R.string.copy_success));
		}catch(Exception e){
			UserApp.showToast(ctx.getResources().getString(R.string.copy_fail));
			e.printStackTrace();
		}
	}

	/**
	 * The main activity supplies both the resources and the clipboard service; empty text only
	 * produces a toast through showToastInThread.
	 */
	public static void copyMsgToClipboard(final String msg){
		if(msg==null || msg.length()==0){
			UserApp.showToastInThread(UserApp.curApp().getMainAct(),UserApp.curApp().getMainAct().getResources().getString(R.string.copy_empty), false);
			return;
		}
		// The copy runs on a new thread with its own Looper, so the toasts inside
		// copyMsgToClipboard(Context, String) can be shown from there; the Looper then quits.
		Thread th = new Thread() {
			public void run() {
				Looper.prepare();
				copyMsgToClipboard(UserApp.curApp().getMainAct(),msg);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		};
		th.start();
	}

	/**
	 * Appends the text as a user reply to the default feedback conversation and syncs it with no
	 * listener, so the caller learns nothing of the outcome.
	 */
	public static void feedbackMsg(Context ctx,String msg){
		FeedbackAgent agent = new FeedbackAgent(ctx);
		Conversation con = agent.getDefaultConversation();
		con.addUserReply(msg);
		con.sync(null);
	}
	
	/**
	 * When no market app is installed, startActivity throws ActivityNotFoundException, which is
	 * turned into a message dialog.
	 */
	public static void showComment(Context context) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="+UserApp.curApp().getPackageName()));
			context.startActivity(intent);
		} catch (Exception e) {
			UserApp.showMessage(context, context.getString(R.string.hint),
					context.getString(R.string.no_market_hint));
		}
	}

	/**
	 * Request code that commentResult recognizes; results carrying any other code are ignored
	 * there.
	 */
	static final int GP_ACTION_COMMENT_CODE = Constant.COMMENT_RQCODE;
	/**
	 * A null activity falls back to the main activity; a failed launch shows a toast through
	 * showToastInThread.
	 */
	public static void showCommentForResult(Activity act){
		Activity theAct = act;
		try {
			if(theAct==null)
				theAct = UserApp.curApp().getMainAct();
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="+UserApp.curApp().getPackageName()));
			theAct.startActivityForResult(intent, GP_ACTION_COMMENT_CODE);
		} catch (Exception e) {
			UserApp.showToastInThread(UserApp.curApp(), UserApp.curApp().getString(R.string.no_market_hint),true);
		}
	}

	/**
	 * Call from onActivityResult. It returns true whenever the request code matches, whatever the
	 * result code, and stores the current date-time under COMMENT only the first time, so later
	 * calls keep the first timestamp.
	 */
	public static boolean commentResult(int requestCode, int resultCode, Intent data){
		boolean ret = false;
		if(GP_ACTION_COMMENT_CODE == requestCode){
			ret = true;
			String comment = UserApp.curApp().getSharePrefParamValue("COMMENT", "");
			if(comment==null || "".equals(comment)){
				UserApp.curApp().setSharePrefParamValue("COMMENT", TypeUtil.getCurDateTimeStr());
			}
		}
		return ret;
	}

	/**
	 * ACTION_SENDTO with a mailto Uri opens a compose screen addressed to the given email.
	 */
	public static void sendEmail(Context ctx, String email){
		Uri uri = Uri.parse("mailto:"+email);
		Intent it = new Intent(Intent.ACTION_SENDTO,uri);
		ctx.startActivity(it);
	}

	public static void gotoUrl(Context ctx,String url){
		// A null context falls back to the main activity.
		CtUrlHelper.gotoURL(ctx==null?UserApp.curApp().getMainAct():ctx, null, url);
	}

	/**
	 * Returns a JSON string with "mac" and "device_id", or null if anything throws, such as a
	 * SecurityException for a missing permission. device_id falls back from the telephony id to
	 * the Wi-Fi MAC and then to ANDROID_ID, each step taken only when the value before it is
	 * empty.
	 */
	public static String getUMDeviceInfo(Context context) {
		JSONObject json = new JSONObject();
		String ret = null;
		try {		    
			TelephonyManager tm = (TelephonyManager) 
					context.getSystemService(Context.TELEPHONY_SERVICE);
			
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress(); 
			json.put("mac", mac);
			
			if( TextUtils.isEmpty(device_id) ){
				device_id = mac;
			}
			
			if( TextUtils.isEmpty(device_id) ){
				device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			}
			
			json.put("device_id", device_id);
			ret = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return ret;
	}
	
	/**
	 * Returns null if encoding fails. Set cells become opaque black and the rest stay 0, which is
	 * fully transparent, so the code shows over whatever background lies behind it.
	 */
	public static Bitmap Create2DCode(String str,int widthAndHeight)
    {
        Bitmap bitmap = null;
		try {	
            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
  
            for (int y = 0; y < height; y++){
                for (int x = 0; x < width; x++){
                    // Row-major index: for a 200-pixel-wide matrix, cell x=3, y=2 lands at 2*200+3
                    // = 403.
                    if (matrix.get(x, y))
                        pixels[y * width + x] = 0xff000000;
                }
            }
  
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return bitmap;
    }
	
	/**
	 * On screens denser than DENSITY_HIGH the asset is decoded as if drawn for 160 dpi and scaled
	 * to 320 dpi, doubling it, so a 100×100 image becomes 200×200; at high density or below no
	 * density is set. If the asset cannot be opened, it returns null and shows a toast.
	 */
	public static Drawable getAssetImage(Context ctx,String filename){
		Drawable ret = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds=false;
			opt.inScaled =true;
			int densityDpi = ctx.getResources().getDisplayMetrics().densityDpi;
			if(densityDpi>DisplayMetrics.DENSITY_HIGH){
				opt.inTargetDensity=DisplayMetrics.DENSITY_XHIGH;
				opt.inDensity =DisplayMetrics.DENSITY_DEFAULT;
			}
			InputStream fis = ctx.getAssets().open(filename);
			Bitmap bitmap = BitmapFactory.decodeStream(fis,null,opt);
			fis.close();
			ret = new BitmapDrawable(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			UserApp.showToastInThread(ctx, "未找到图片"+filename,true);
		}
		return ret;
	}

	/**
	 * Uses the application context from UserAppEnv, so callers need no context of their own.
	 */
	public static String getNetworkTypeStatic(){
		return NetUtil.checkNetworkType(UserAppEnv.appContext);
	}
}
