/*
 * Loads an interstitial ad and shows it as a full-screen DBTIViewUI added over the Activity's
 * content. request() fetches the ad data; onRequestComplete accepts only a successful "itst"
 * response and loads the logo and picture. When the picture arrives, RequestSuccess builds viewUI
 * and notifies the listener. show() displays at once if the picture is loaded; otherwise, when
 * isDelay is set, it sets a flag so RequestSuccess adds the view. Clicks and closes come back from
 * viewUI through DBTIClickListener into setApiType, which fires tracking and listener callbacks.
 * The Context must be an Activity, and the listener must be set before request().
 */
package com.weltaria.adsapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.data.DBTConstant.APIType;
import com.weltaria.adsapi.interfaces.DBTIClickListener;
import com.weltaria.adsapi.interfaces.DBTIViewUI;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.interfaces.DBTLoadWebImageCallBack;
import com.weltaria.adsapi.interfaces.DBTRequestCallBack;
import com.weltaria.adsapi.util.DBTLoadWebImage;
import com.weltaria.adsapi.util.DBTNetUtil;
import com.weltaria.adsapi.util.DBTParamesUtil;
import com.weltaria.adsapi.util.DBTRequestUtil;
import com.weltaria.adsapi.util.DBTResponseUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.List;

/********************************
 * 插屏解析及展示类
 * 流程一：request--》广告加载---》onRecievedSuccess、onRecieveFailed                         流程详见APIType类
 * 流程二：show---》展示广告---》onDisplayed
 * 流程三：点击/关闭---》onClicked/onClosedAd
 ********************************/
public class DBTIView implements DBTRequestCallBack, DBTLoadWebImageCallBack ,DBTIClickListener{
	/**
	 * Ad type code passed to getURL; the banner uses 1.
	 */
	private final int mAdType=2;
	//推广商获取的活动数据
	private DBTAPIBean responseData;
	private Context mContext;
	//监听器
	private DBTListener mListener;
	//广告商类型
	private int mAdapterId;
	//开发者的应用ID
	private String mPublisherId;
	//第几个插屏
	private String mLocationId;
	//是否等待广告加载完毕后显示广告
	private boolean isDelay;
	//用于存放推广商提供的图片
	private Bitmap picBitmap;
	//用于存放推广商提供的logo图片
	private Bitmap logoBitmap;
	//显示推广商提供的广告视图
	private DBTIViewUI viewUI;
	//图片是否全屏展现
	private boolean isFull;
	//自动倒计时
	private int countDown;
	//展示状态（开放开发者使用）
	protected APIType apiType;
	/**
	 * Static, so it is shared by every instance, and each constructor resets it to false.
	 */
	private static boolean requestSuccessAndShow = false;
	
	public DBTIView(Context context,int adapterId,String publisherId,String locationId){
		this.mContext = context;
		this.mPublisherId=publisherId;
		this.mLocationId=locationId;
		this.mAdapterId=adapterId;
		requestSuccessAndShow=false;
		
	}
	
	public void setmListener(DBTListener listener){
		this.mListener = listener;
	}
	
	
	 @SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
		@Override
		 public void handleMessage(Message msg) {
			if(msg.what==DBTConstant.ACTION_SHOW){
				showAPIView();
			}else if(msg.what==DBTConstant.ACTION_REQUEST){
				picBitmap=null;
				request();
			}
		}
	 };
	
	public void request(){
		// No new request while a picture is held; close and ACTION_REQUEST clear it so the next
		// request proceeds.
		if(picBitmap != null ){
			return ;
		}
		if (!DBTParamesUtil.isNetworkConnected(mContext)) {
			setApiType(APIType.LoadAPIFail,"无网络");
		}else{
			setApiType(APIType.RequestStart,null);
			DBTRequestUtil dbtRequestUtil = new DBTRequestUtil();
			String url = dbtRequestUtil.getURL(mContext, mAdapterId ,mAdType,mPublisherId,mLocationId);
			DBTNetUtil.doGeAsyn(url, null, DBTIView.this);
		}
	}
	
	public void show(){
		// A loaded picture shows now; otherwise, with isDelay set, the display is deferred until
		// RequestSuccess.
		if(picBitmap!=null){
			setApiType(APIType.ShowAPI,null);
		}else{
			if(isDelay){
				requestSuccessAndShow=true;
			}
		}
	}
	
	
	@Override
	public void onRequestComplete(String result) {
		try {
			responseData = DBTResponseUtil.getResponseData(result);
			// The constant-first equals keeps a null status or type from throwing; an empty data
			// list still throws and is reported as a parse failure.
			if ("success".equals(responseData.getStatus()) && "itst".equals(responseData.getType())) {
				DBTLoadWebImage.getInstance().loadImageAsyn(responseData.getData().get(0).getLogoUrl(), DBTConstant.LOAD_APILOGO,this);
				DBTLoadWebImage.getInstance().loadImageAsyn(responseData.getData().get(0).getUrl(), DBTConstant.LOAD_APIPICTURE, this);
			} else {
				setApiType(APIType.LoadAPIFail, "获取数据错误");
			}
		} catch (Exception e) {
			setApiType(APIType.LoadAPIFail, "解析json部分数据错误");
		}
	}

	@Override
	public void onRequestError(String error) {
		setApiType(APIType.LoadAPIFail, error);
	}

	@Override
	public void onLoadSuccess(Bitmap bitmap, int requestCode) {
		if (DBTConstant.LOAD_APIPICTURE == requestCode) {
			picBitmap=bitmap;
			setApiType(APIType.RequestSuccess,null);
		} else if (DBTConstant.LOAD_APILOGO == requestCode) {
			logoBitmap=bitmap;
		}
	}

	@Override
	public void onLoadError(String error, int requestCode) {
		// Only a failed main picture is reported; a logo failure leaves logoBitmap null.
		if (DBTConstant.LOAD_APIPICTURE == requestCode) {
			setApiType(APIType.LoadWebImageFail,error);
		}
	}
	
	private void setApiType(APIType apiType,String error){
		this.apiType = apiType;
		if(APIType.RequestStart==apiType){
		}else if(APIType.LoadAPIFail==apiType){
			//请求数据失败
			mListener.onRecieveFailed(viewUI,error);
		}else if(APIType.LoadWebImageFail==apiType){
			//加载网络图片失败
			mListener.onRecieveFailed(viewUI,error);
		}else if(APIType.RequestSuccess == apiType){
			//请求数据以及加载图片完毕
			viewUI=new DBTIViewUI(mContext,responseData,picBitmap,logoBitmap,isFull, countDown,this);
			mListener.onRecievedSuccess(viewUI);
			// Set when show() ran earlier with isDelay, so the view is added now.
			if(requestSuccessAndShow){
				showAPIView();
			}
		}else if(APIType.ShowAPI == apiType){
			//显示（自己不用管）
			handler.sendEmptyMessage(DBTConstant.ACTION_SHOW);
			List<String> trackURL=DBTCommon.getTrackURL(responseData,"Track_Show");
			for (int i = 0; i < trackURL.size(); i++) {
				final String url=trackURL.get(i);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DBTNetUtil.doTracking(url);
					}
				}, TypeUtil.ObjectToIntDef(responseData.getData().get(0).getTrackTime(), 0));
			}
			mListener.onDisplayed(viewUI);
		}else if(APIType.CloseAPI == apiType){
			//关闭掉该广告（自己不用管）
			List<String> trackURL=DBTCommon.getTrackURL(responseData,"Track_Colse");
			for (int i = 0; i < trackURL.size(); i++) {
				DBTNetUtil.doTracking(trackURL.get(i));
			}
			mListener.onClosedAd(viewUI);
			// Dropping viewUI and the picture lets the next request() fetch a fresh ad.
			viewUI=null;
			picBitmap=null;
		}else if(APIType.ClickAPI == apiType){
			//点击广告（自己不用管）
			List<String> trackURL=DBTCommon.getTrackURL(responseData,"Track_Click");
			for (int i = 0; i < trackURL.size(); i++) {
				DBTNetUtil.doTracking(trackURL.get(i));
			}
			DBTCommon.clickAction(mContext, DBTCommon.getClickActionURL(responseData),responseData);
			mListener.onClicked(viewUI);
		}
	}
	
	
	/**
	 *  展示adview
	 */
	private void showAPIView() {
		// Cleared first so a later load does not add the view again.
		requestSuccessAndShow=false;
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		// The cast requires an Activity context; the view fills the content area and is skipped if
		// the activity is finishing or no view was built.
		Activity act = (Activity) mContext;
		if(!act.isFinishing() && viewUI!=null){
			act.addContentView(viewUI, layoutparams);
		}
	}

	@Override
	public void onClickAPIView(View view) {
		setApiType(APIType.ClickAPI,null);
	}
	// 广告关闭
	@Override
	public void onClosedOrPassed(View view) {
		setApiType(APIType.CloseAPI,null);
	}
}
