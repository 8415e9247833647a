/*
 * Shows a banner ad inside a layout view that fetches, loads and displays it on its own. request()
 * builds a URL and fetches it asynchronously. onRequestComplete accepts only a successful "ban"
 * response and starts loading the logo and the main picture. When the picture arrives,
 * RequestSuccess notifies the listener and posts ACTION_SHOW, so showAction adds the image, logo
 * and text with an entrance animation. setApiType is the single hub that records the state and
 * fires listener callbacks and tracking, so setmListener must be called before request(). When
 * mRotateTime is non-zero, each show schedules ACTION_REQUEST, which clears the picture and starts
 * the cycle again.
 */
package com.weltaria.adsapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.data.DBTConstant.APIType;
import com.weltaria.adsapi.interfaces.DBTBaseView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.interfaces.DBTLoadWebImageCallBack;
import com.weltaria.adsapi.interfaces.DBTRequestCallBack;
import com.weltaria.adsapi.interfaces.DBTSize;
import com.weltaria.adsapi.util.DBTLoadWebImage;
import com.weltaria.adsapi.util.DBTNetUtil;
import com.weltaria.adsapi.util.DBTParamesUtil;
import com.weltaria.adsapi.util.DBTRequestUtil;
import com.weltaria.adsapi.util.DBTResponseUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.List;

/********************************
 *  广告条view
 *********************************/
public class DBTBView extends DBTBaseView implements DBTRequestCallBack, DBTLoadWebImageCallBack, View.OnClickListener{
	/**
	 * Ad type code passed to getURL; the interstitial class sends 2 here.
	 */
	private final int mAdType=1;
	//从服务器上获取的数据对象
	private DBTAPIBean responseData;
	private Context mContext;
	protected APIType apiType;
	//广告条监听器
	private DBTListener mListener;
	//publisherId 开发者的应用ID
	private String mPublisherId;
	//locationId  第几条广告(主要统计)
	private String mLocationId;
	//adapterId   该广告所属广告商类型
	private int mAdapterId;
	//控制所带图片自动轮播，默认不轮播
	private int mRotateTime=0;
	//控制广告条展示大小
	private DBTSize mSize;
	//用于展示广告条的图片
	private ImageView imageView;
	/**
	 * A non-null picBitmap means a picture is loaded; it is cleared on ACTION_REQUEST and on
	 * close.
	 */
	private Bitmap picBitmap;
	/**
	 * Optional: addLogo does nothing while this is null.
	 */
	private Bitmap logoBitmap;
	
	public DBTBView(Context context,int adapterId,String publisherId,String locationId){
		super(context);
		this.mContext = context;
		this.mPublisherId=publisherId;
		this.mLocationId=locationId;
		this.mAdapterId=adapterId;
		initView();
	}
	
	/**
	 * Creates the one ImageView that shows the picture and routes taps to onClick; the constructor
	 * calls this.
	 */
	protected void initView(){
		imageView = new ImageView(mContext);
		imageView.setOnClickListener(this);
		addView(imageView);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==DBTConstant.ACTION_SHOW){
				showAction();
			}else if(msg.what==DBTConstant.ACTION_REQUEST){
				// Clearing the picture first lets request() run even when the view is GONE.
				picBitmap=null;
				request();
			}
		}
	};
	
	public void request(){
		// Skips the request only when a picture is already loaded and the view is GONE; a visible
		// or invisible view, or one without a picture, requests again.
		if(picBitmap != null && getVisibility()==View.GONE){
			return ;
		}
		// When offline, failure is reported at once and no network call is made.
		if (!DBTParamesUtil.isNetworkConnected(mContext)) {
			setApiType(APIType.LoadAPIFail,"无网络链接");
		}else{
			setApiType(APIType.RequestStart,null);
			DBTRequestUtil dbtRequestUtil = new DBTRequestUtil();
			String url = dbtRequestUtil.getURL(mContext, mAdapterId ,mAdType,mPublisherId,mLocationId);
			// The result comes back through onRequestComplete or onRequestError.
			DBTNetUtil.doGeAsyn(url, null, DBTBView.this);
		}
	}
	
	@Override
	public void onClick(View v) {
		setApiType(APIType.ClickAPI,null);
	}
	
	@Override
	public void onRequestComplete(String result) {
		try {
			responseData = DBTResponseUtil.getResponseData(result);
			// A null status or type, or an empty data list (get(0) throws), lands in the catch and
			// is reported as a parse failure, just like a wrong status or type.
			if (responseData.getStatus().equals("success") && responseData.getType().equals("ban")) {
				// Logo and picture load independently; only the picture's arrival triggers the
				// show, so the logo appears only if it has arrived before showAction runs.
				DBTLoadWebImage.getInstance().loadImageAsyn(responseData.getData().get(0).getLogoUrl(), DBTConstant.LOAD_APILOGO,
						this);
				DBTLoadWebImage.getInstance().loadImageAsyn(responseData.getData().get(0).getUrl(), DBTConstant.LOAD_APIPICTURE, this);
			} else {
				setApiType(APIType.LoadAPIFail, "获取数据错误");
			}
		} catch (Exception e) {
			setApiType(APIType.LoadAPIFail,"解析json部分数据错误");
		}
	}

	@Override
	public void onRequestError(String error) {
		setApiType(APIType.LoadAPIFail,error);
	}
	
	@Override
	public void onLoadSuccess(Bitmap bitmap, int requestCode) {
		// Only the main image completes the load.
		if (DBTConstant.LOAD_APIPICTURE == requestCode) {
			picBitmap=bitmap;
			setApiType(APIType.RequestSuccess,null);
		} else if (DBTConstant.LOAD_APILOGO == requestCode) {
			logoBitmap=bitmap;
		}
	}

	@Override
	public void onLoadError(String str, int requestCode) {
		// Logo failures are ignored; only a failed main picture reports failure.
		if (DBTConstant.LOAD_APIPICTURE == requestCode) {
			setApiType(APIType.LoadWebImageFail,str);
		}
	}
	
	protected void showAction() {
		// Needs both a loaded picture and a VISIBLE view; otherwise ShowAPI is never reached, so
		// no show tracking runs and no rotation is scheduled.
		if(picBitmap == null || getVisibility()!=View.VISIBLE){
			return;
		}
		// Id 1 is the anchor addLogo uses for its BELOW and ALIGN_LEFT rules.
		imageView.setId(1);
		imageView.setImageBitmap(picBitmap);
		imageView.setLayoutParams(getViewLayoutParams(picBitmap));
		// 创建AnimatinSet对象
		AnimationSet imageAmset = new AnimationSet(true);
		// 创建透明改变动画
		AlphaAnimation imageAmalpha = new AlphaAnimation(0.0f, 1.0f);
		// 创建缩放动画
		ScaleAnimation imageAmscale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// 创建旋转动画
		RotateAnimation imageAmrotate = new RotateAnimation(0.0f, 360.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 设置动画时间
		imageAmset.setDuration(1500);
		// 设置动画插补器
		imageAmset.setInterpolator(new LinearInterpolator());
		// 向AnimationSet中添加需要组合的动画
		imageAmset.addAnimation(imageAmalpha);
		imageAmset.addAnimation(imageAmscale);
		imageAmset.addAnimation(imageAmrotate);
		// Animates the whole banner, not just the image: it fades in, grows from zero and turns
		// 360 degrees around its centre, all together over 1500 ms, sharing the linear
		// interpolator because the set was built with true.
		startAnimation(imageAmset);
		addLogo();
		addText();
		setApiType(APIType.ShowAPI,null);
	}
	
	protected RelativeLayout.LayoutParams getViewLayoutParams(Bitmap bitmap){
		 DisplayMetrics dm = new DisplayMetrics();
         ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
         int screenWidth = dm.widthPixels;
         int screenHeight = dm.heightPixels;
		 float screenDensity = getResources().getDisplayMetrics().density;  
		// The display size is half the bitmap size scaled by density, rounded; for example, a 640
		// px wide bitmap at density 1.5 gives 640*1.5/2+0.5 = 480.5, so 480.
		int W=(int)(bitmap.getWidth() * screenDensity/2 + 0.5);
		int H=(int)(bitmap.getHeight() * screenDensity/2 + 0.5);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(W, H);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		return layoutParams;
	}
	
	
	private void addLogo() {
		if(logoBitmap!=null){
		ImageView logoImageView = new ImageView(mContext);
		int W=logoBitmap.getWidth();
		int H=logoBitmap.getHeight();
		logoImageView.setImageBitmap(logoBitmap);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 指定该控件位于其下方
		params.addRule(RelativeLayout.BELOW, imageView.getId());
		params.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
		// 设置空间四周内边距
		logoImageView.setPadding(0, 0, 0, 0);
		// The -H top margin pulls the logo up by its own height, so with BELOW and ALIGN_LEFT its
		// bottom edge lines up with the image's bottom-left corner; for a 40x20 logo the top
		// margin is -20.
		params.setMargins(0, -H, -W, 0);
		addView(logoImageView, params);
		}
	}
	
	private  void addText(){
		//上部分标题部分
		RelativeLayout.LayoutParams textTitleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title has no vertical rule, so it sits at the top of the layout, 10 px from the
		// left; ids 3 and 4 let the next lines stack BELOW each other.
		textTitleParam.setMargins(10, 0, 0, 0);
		TextView textTitle=new TextView(mContext);
		textTitle.setText(responseData.getData().get(0).getTitle());
		textTitle.setTextSize(15);
		// Each of the three lines is kept to one line and cut with an ellipsis at the end.
		textTitle.setSingleLine();
		textTitle.setEllipsize(TruncateAt.END);
		textTitle.setId(3);
		TextPaint tp =textTitle.getPaint(); 
		tp.setFakeBoldText(true); 
		addView(textTitle,textTitleParam);
		//中间部分标题部分
		RelativeLayout.LayoutParams textSubheadParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textSubheadParam.addRule(RelativeLayout.BELOW, textTitle.getId());
		textSubheadParam.setMargins(10, 0, 0, 0);
		TextView textSubhead=new TextView(mContext);
		textSubhead.setText(responseData.getData().get(0).getSubhead());
		textSubhead.setTextSize(13);
		textSubhead.setSingleLine();
		textSubhead.setEllipsize(TruncateAt.END);
		textSubhead.setId(4);
		addView(textSubhead,textSubheadParam);
		//底部部分文字部分
		RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParam.setMargins(10, 0, 0, 0);
		textParam.addRule(RelativeLayout.BELOW, textSubhead.getId());
		TextView text=new TextView(mContext);
		text.setText(responseData.getData().get(0).getText());
		text.setTextSize(10);
		text.setSingleLine();
		text.setEllipsize(TruncateAt.END);
		addView(text,textParam);
	}
	
	/**
	 * Records the new state and then dispatches on it; RequestStart only records the state.
	 */
	private void setApiType(APIType apiType,String error){
		this.apiType = apiType;
		if(APIType.RequestStart==apiType){
		}else if(APIType.LoadAPIFail==apiType){
			//请求数据失败
			mListener.onRecieveFailed(DBTBView.this,error);
		}else if(APIType.LoadWebImageFail==apiType){
			//加载网络图片失败
			mListener.onRecieveFailed(DBTBView.this,error);
		}else if(APIType.RequestSuccess == apiType){
			//请求数据以及加载图片完毕
			mListener.onRecievedSuccess(DBTBView.this);
			// The show goes through the handler, so showAction runs in a later message after
			// onRecievedSuccess has returned.
			handler.sendEmptyMessage(DBTConstant.ACTION_SHOW);
		}else if(APIType.ShowAPI == apiType){
			//显示（自己不用管）
			List<String> trackURL=DBTCommon.getTrackURL(responseData,"Track_Show");
			// Each show-tracking URL is posted after trackTime milliseconds, converted by
			// TypeUtil.ObjectToIntDef with 0 as the default.
			for (int i = 0; i < trackURL.size(); i++) {
				final String url=trackURL.get(i);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DBTNetUtil.doTracking(url);
					}
				}, TypeUtil.ObjectToIntDef(responseData.getData().get(0).getTrackTime(), 0));
			}
			mListener.onDisplayed(DBTBView.this);
			// Rotation: with mRotateTime = 30, ACTION_REQUEST is posted after 30000 ms, and the
			// cycle repeats only while each show happens with the view visible.
			if(getVisibility() == View.VISIBLE && getmRotateTime()!=0 ){
				handler.sendEmptyMessageDelayed(DBTConstant.ACTION_REQUEST,getmRotateTime()*1000);
			}
		}else if(APIType.CloseAPI == apiType){
			//关闭掉该广告条（自己不用管）
			picBitmap=null;
			List<String> trackURL=DBTCommon.getTrackURL(responseData,"Track_Colse");
			for (int i = 0; i < trackURL.size(); i++) {
				// Close and click tracking fire at once, unlike show tracking, which honours
				// trackTime.
				DBTNetUtil.doTracking(trackURL.get(i));
			}
			mListener.onClosedAd(DBTBView.this);
		}else if(APIType.ClickAPI == apiType){
			//点击广告条（自己不用管）
			List<String> trackURL=DBTCommon.getTrackURL(responseData,"Track_Click");
			for (int i = 0; i < trackURL.size(); i++) {
				DBTNetUtil.doTracking(trackURL.get(i));
			}
			// The click action is resolved from the response data after click tracking is sent and
			// before the listener hears of the click.
			DBTCommon.clickAction(mContext, DBTCommon.getClickActionURL(responseData),responseData);
			mListener.onClicked(DBTBView.this);
		}
	}

	@Override
	public int getVisibility() {
		return super.getVisibility();
	}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Hiding the view stops any entrance animation still running.
		if(visibility==View.GONE || visibility == View.INVISIBLE){
			clearAnimation();
		}
	}
	
	public void setmListener(DBTListener mListener) {
		this.mListener = mListener;
	}
	private int getmRotateTime() {
		return mRotateTime;
	}
	/**
	 * The value is in seconds; 0 turns rotation off.
	 */
	public void setmRotateTime(int mRotateTime) {
		this.mRotateTime = mRotateTime;
	}
	private DBTSize getmSize() {
		return mSize;
	}
	public void setmSize(DBTSize mSize) {
		this.mSize = mSize;
	}

	protected DBTAPIBean getResponseData() {
		return responseData;
	}

	protected void setResponseData(DBTAPIBean responseData) {
		this.responseData = responseData;
	}

	/**
	 * Lets subclasses read or replace the loaded picture that request() and showAction check.
	 */
	protected Bitmap getBitmap() {
		return picBitmap;
	}

	protected void setBitmap(Bitmap bitmap) {
		this.picBitmap = bitmap;
	}
}
