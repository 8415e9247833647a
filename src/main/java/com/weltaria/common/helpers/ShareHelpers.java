/*
 * Lets the user share text, with one optional image, by picking a target from a dialog list. The
 * constructor builds that list from installed apps: WeChat chat and Moments when WeChat's package
 * passes the check, then Weibo and Twitter, with a More entry that has no package added last in
 * every case. shareContent stores the text, image and context in fields and shows the list through
 * ShareListAdapter. A tap passes the position to ShareNeedIntent, which picks the intent shape
 * from the target's title resource ID. It then starts the named activity, or for More an implicit
 * intent.
 */
package com.weltaria.common.helpers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareHelpers {

	static final int sinatitle= R.string.share_sina;
	static final int sinalogo= R.drawable.ssdk_oks_classic_sinaweibo;
	static final int weixintitle= R.string.share_wechat;
	static final int weixinlogo= R.drawable.ssdk_oks_classic_wechat;
	static final int pengyouquantitle= R.string.share_moments;
	static final int pengyouquanlogo= R.drawable.ssdk_oks_classic_wechatmoments;
	static final int facebooktitle= R.string.share_facebook;
	static final int facebooklogo= R.drawable.ssdk_oks_classic_facebook;
	static final int twittertitle= R.string.share_twitter;
	static final int twitterlogo= R.drawable.ssdk_oks_classic_twitter;
	static final int moretitle= R.string.share_more;
	static final int morelogo= R.drawable.logo_more;
	/**
	 * Package and activity names used to address each app directly through an explicit component.
	 */
	static final String weixinpackage = "com.tencent.mm";// 微信包名
	static final String weixinclassname = "com.tencent.mm.ui.tools.ShareImgUI";
	static final String pengyouquanclassname = "com.tencent.mm.ui.tools.ShareToTimeLineUI";// 微信朋友圈Activity
	static final String sinapackage= "com.sina.weibo";
	static final String sinaclassname= "com.sina.weibo.EditActivity";
	static final String facebookpackage= "com.facebook.katana";
	static final String facebookclassname= "com.facebook.katana.activity.composer.ImplicitShareIntentHandler";
	static final String twitterpackage= "com.twitter.android";
	static final String twitterclassname= "com.twitter.android.composer.TextFirstComposerActivity";
	/**
	 * Scratch reference that init reuses while it builds each entry.
	 */
	Intentneed in;
	/**
	 * Dialog positions map one-to-one onto this list, because the adapter wraps the same list
	 * instance.
	 */
	List<Intentneed> intentneed = new ArrayList<Intentneed>();
	String shareContent;
	Uri shareImgUrl;
	Context context;
	public ShareHelpers(){
		init();
	}
	
	public void shareContent(Context context,String content,Uri imgPathUri){
		this.context=context;
		this.shareContent = content;
		this.shareImgUrl = imgPathUri;
		// These fields are read later in ShareNeedIntent, when the user taps an entry, so a second
		// call before the tap replaces what gets shared.
		ShareListAdapter listAdapter =new ShareListAdapter(context,intentneed);
		DialogInterface.OnClickListener lster=new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	ShareNeedIntent(which);
	        }
	    };
	    new AlertDialog.Builder(context)
	    .setTitle(R.string.share_title)
	    .setNegativeButton(R.string.cancel, null).setAdapter(listAdapter, lster)
		.show();
	}
	
	public void ShareNeedIntent(int type){
		Intent textIntent;
		// An image is attached only for targets other than WeChat chat, Facebook and More. Those
		// targets, and any call without an image, send plain text. Targets are told apart by
		// comparing their title resource IDs.
		if(shareImgUrl!=null&&intentneed.get(type).getTitle()!=weixintitle&&intentneed.get(type).getTitle()!=moretitle&&intentneed.get(type).getTitle()!=facebooktitle){
			// Twitter gets the image as a single stream with ACTION_SEND.
			if(intentneed.get(type).getTitle()==twittertitle){
				textIntent =new Intent();
				textIntent.setAction(Intent.ACTION_SEND);
				textIntent.setType("image/*");
				textIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
				textIntent.putExtra(Intent.EXTRA_STREAM,  shareImgUrl);
			}else{
				// Moments and Weibo get the image wrapped in a list with ACTION_SEND_MULTIPLE.
				// Moments takes the text under the Kdescription extra in place of EXTRA_TEXT.
				textIntent=new Intent(
						   Intent.ACTION_SEND_MULTIPLE);
						textIntent.setType("image/*");
						ArrayList<Uri> imageUris = new ArrayList<Uri>();
						imageUris.add(shareImgUrl);
						if(intentneed.get(type).getTitle()==pengyouquantitle){
							textIntent.putExtra("Kdescription", shareContent);
						}else{
							textIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
						}
						textIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
			}
		}else{
			textIntent=new Intent(Intent.ACTION_SEND);  
			textIntent.setType("text/plain");  
			textIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
		}
		// NEW_TASK is required because the stored context need not be an Activity.
		textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(intentneed.get(type).getTitle()!=moretitle){
			try{
				try
				{
				// Creating a package context here only tests that the app is installed. A missing
				// package shows the no-app toast and returns before launch.
				context.createPackageContext(intentneed.get(type).getPackagename(),
						Context.CONTEXT_IGNORE_SECURITY);
				}catch(PackageManager.NameNotFoundException e1)
				{
					UserApp.showToast(context,context.getString(R.string.no_app));
					return;
				}
				ComponentName comp = new ComponentName(intentneed.get(type).getPackagename(), intentneed.get(type).getClassname());
				textIntent.setComponent(comp);
				// An installed package that lacks the named activity is caught below with the same
				// toast.
				context.startActivity(textIntent);
	    	} catch(ActivityNotFoundException ex){  
	    		UserApp.showToast(context,context.getString(R.string.no_app));
	    	}
        }else{
        	// More carries no component, so the system resolves which app handles the intent.
        	context.startActivity(textIntent);
        }
	}

	public void init(){
		// The order of these checks sets the list order, and More is appended last whatever is
		// installed.
		if(UserApp.checkInstallPkg(null, weixinpackage)){
			in =new Intentneed();
			in.setTitle(weixintitle);
			in.setImgId(weixinlogo);
			in.setPackagename(weixinpackage);
			in.setClassname(weixinclassname);
			intentneed.add(in);
			in =new Intentneed();
			in.setTitle(pengyouquantitle);
			in.setImgId(pengyouquanlogo);
			in.setPackagename(weixinpackage);
			in.setClassname(pengyouquanclassname);
			intentneed.add(in);
		}
		if(UserApp.checkInstallPkg(null, sinapackage)){
			in =new Intentneed();
			in.setTitle(sinatitle);
			in.setImgId(sinalogo);
			in.setPackagename(sinapackage);
			in.setClassname(sinaclassname);
			intentneed.add(in);
			
		}
		if(UserApp.checkInstallPkg(null, twitterpackage)){
			in =new Intentneed();
			in.setTitle(twittertitle);
			in.setImgId(twitterlogo);
			in.setPackagename(twitterpackage);
			in.setClassname(twitterclassname);
			intentneed.add(in);
			
		}
		in =new Intentneed();
		in.setTitle(moretitle);
		in.setImgId(morelogo);
		intentneed.add(in);
	}

	//平台列表适配器
	static class ShareListAdapter extends ArrayAdapter<Intentneed> {
		private Context context;
		private List<Intentneed> lists;

		public ShareListAdapter(Context ctx,List<Intentneed> datas)
		{
			super(ctx,0,datas);
			context=ctx;
			lists=datas;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call, and convertView is not reused.
			Intentneed item_data=lists.get(position);
			RelativeLayout layout = new RelativeLayout(context); 
			ImageView img = new ImageView(context);
			// The icon is 60 raw pixels square, while the margins are converted from dp through
			// dip2px.
			RelativeLayout.LayoutParams layoutparams= new RelativeLayout.LayoutParams(60,60);
			layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutparams.leftMargin=CommonUtil.dip2px(context,20);
			layoutparams.topMargin=CommonUtil.dip2px(context,15);
			layoutparams.bottomMargin=CommonUtil.dip2px(context,15);
			int imgid=item_data.getImgId();
			String text=context.getString(item_data.getTitle());
			img.setLayoutParams(layoutparams);
			img.setBackgroundResource(imgid);
			// Using the drawable ID as the view ID lets the title be placed RIGHT_OF the icon in
			// this row.
			img.setId(imgid);
			layout.addView(img, layoutparams);
			TextView titleView = new TextView(context);
			RelativeLayout.LayoutParams titleParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			titleParams.addRule(RelativeLayout.RIGHT_OF, img.getId());
			titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
			titleParams.leftMargin=CommonUtil.dip2px(context,10);
			titleView.setLayoutParams(titleParams);
			titleView.setTextColor(Color.parseColor("#000000"));
			// The text is black at 18 scaled pixels, the default unit of setTextSize.
			titleView.setTextSize(18);
			titleView.setText(text);
			layout.addView(titleView, titleParams);
			return layout;
		}
	}
	
	/**
	 * Holds one share target. title and imgId are resource IDs, and packagename and classname stay
	 * null for the More entry.
	 */
	class Intentneed{
		String packagename;
		String classname;
		int title;
		int imgId;
		/**
		 * @return the packagename
		 */
		public String getPackagename() {
			return packagename;
		}
		/**
		 * @param packagename the packagename to set
		 */
		public void setPackagename(String packagename) {
			this.packagename = packagename;
		}
		/**
		 * @return the classname
		 */
		public String getClassname() {
			return classname;
		}
		/**
		 * @param classname the classname to set
		 */
		public void setClassname(String classname) {
			this.classname = classname;
		}
		/**
		 * @return the title
		 */
		public int getTitle() {
			return title;
		}
		/**
		 * @param title the title to set
		 */
		public void setTitle(int title) {
			this.title = title;
		}
		/**
		 * @return the imgId
		 */
		public int getImgId() {
			return imgId;
		}
		/**
		 * @param imgId the imgId to set
		 */
		public void setImgId(int imgId) {
			this.imgId = imgId;
		}
	}

}
