/*
 * Builds an interstitial ad overlay in code from a DBTAPIBean response and pre-loaded picture and
 * logo bitmaps. The constructor stores its arguments and calls initView, which stacks a dimmed
 * background, the picture sized by getFixSize, an optional logo, a title/subhead/text block and
 * either a close button or a full-screen layer. onClick forwards picture and close taps to the
 * DBTIClickListener, and a close also detaches the overlay.
 */
package com.weltaria.adsapi.interfaces;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.adsapi.data.DBTAPIBean;

public class DBTIViewUI extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

	private Context ctx;
	private DBTAPIBean responseData;
	private Bitmap picBitmap;
	private Bitmap logoBitmap;
	private boolean isFull;
	private int countTime;
	private DBTIClickListener listener;
	private String TAG = DBTIViewUI.class.getSimpleName();
	
	/**
	 * Leaves every field unset and skips initView, so a view built this way has no children.
	 */
	public DBTIViewUI(Context ctx) {
		super(ctx);
	}
	
	public DBTIViewUI(Context ctx, DBTAPIBean responseData, Bitmap picBitmap, Bitmap logoBitmap,
			boolean isFull, int countTime,DBTIClickListener listener) {
		super(ctx);
		// Fields are set before initView because it, and getFixSize inside it, read responseData,
		// both bitmaps and isFull.
		this.ctx = ctx;
		this.responseData = responseData;
		this.picBitmap = picBitmap;
		this.logoBitmap = logoBitmap;
		this.isFull = isFull;
		this.countTime = countTime;
		this.listener = listener;
		initView();
	}

	protected void initView(){
		setBackgroundColor(Color.argb(150, 0, 0, 0));
		// With onTouch returning true, touches that reach the overlay never pass to the views
		// below it.
		setOnTouchListener(this);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		RelativeLayout mainLayout = new RelativeLayout(ctx);
		mainLayout.setLayoutParams(mainLayoutParams);
		
		this.addView(mainLayout);
		
		int[] size = getFixSize(ctx,picBitmap);
		int imgWidth = size[0];
		int imgHeight = size[1];
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		ImageView picImageView = new ImageView(ctx);
		picImageView.setImageBitmap(picBitmap);
		picImageView.setLayoutParams(imageViewParams);
		// FIT_XY stretches the bitmap into that box, so in full mode it is drawn at screen size
		// whatever its own aspect ratio.
		picImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// onClick dispatches on ids 1 and 2; ids 3 and 4 anchor the subhead and text rows.
		picImageView.setId(1);
		picImageView.setOnClickListener(this);
		
		mainLayout.addView(picImageView);
		
		if (logoBitmap != null) {
			ImageView logoImageView = new ImageView(ctx);
			int logoWidth = logoBitmap.getWidth();
			int logoHeight = logoBitmap.getHeight();
			logoImageView.setImageBitmap(logoBitmap);
			RelativeLayout.LayoutParams logoViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			logoViewParams.addRule(RelativeLayout.BELOW, picImageView.getId());
			logoViewParams.addRule(RelativeLayout.LEFT_OF, picImageView.getId());
			logoImageView.setPadding(0, 0, 0, 0);
			// BELOW with top margin -logoHeight and LEFT_OF with right margin -logoWidth pull the
			// logo inside the picture's bottom-left corner; a 60x20 logo covers that corner's
			// 60x20 pixels.
			logoViewParams.setMargins(0, -logoHeight, -logoWidth, 0);
			mainLayout.addView(logoImageView, logoViewParams);
		}
		
		//文字
		RelativeLayout relativeLayout = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams relaParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relaParams.addRule(RelativeLayout.ALIGN_TOP, picImageView.getId());
		relaParams.addRule(RelativeLayout.ALIGN_LEFT, picImageView.getId());
		// The text block starts at the picture's top-left corner, 40 pixels down, and each row
		// adds a 10-pixel left margin.
		relaParams.setMargins(0, 40, 0, 0);
		relativeLayout.setPadding(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(10, 0, 0, 0);
		TextView titleView = new TextView(ctx);
		titleView.setTextSize(15);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setId(3);
		TextPaint paint = titleView.getPaint();
		paint.setFakeBoldText(true);
		
		relativeLayout.addView(titleView,titleParams);
		
		RelativeLayout.LayoutParams subheadParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subheadParams.addRule(RelativeLayout.BELOW,titleView.getId());
		subheadParams.setMargins(10, 0, 0, 0);
		TextView subheadView = new TextView(ctx);
		subheadView.setTextSize(13);
		subheadView.setSingleLine();
		subheadView.setEllipsize(TextUtils.TruncateAt.END);
		subheadView.setId(4);
		relativeLayout.addView(subheadView,subheadParams);
		
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(10, 0, 0, 0);
		textParams.addRule(RelativeLayout.BELOW,subheadView.getId());
		TextView textView = new TextView(ctx);
		textView.setTextSize(10);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		
		// Only non-null strings are set; a missing title, subhead or text leaves that row empty.
		if (responseData.getData().get(0).getSubhead() != null) {
			subheadView.setText(responseData.getData().get(0).getSubhead());
		}
		if (responseData.getData().get(0).getText() != null) {
			textView.setText(responseData.getData().get(0).getText());
		}
		if (responseData.getData().get(0).getTitle() != null) {
			titleView.setText(responseData.getData().get(0).getTitle());
		}
		relativeLayout.addView(textView,textParams);
		
		mainLayout.addView(relativeLayout,relaParams);
		
		if (!isFull) {
			//添加关闭按钮
			Drawable drawable = ctx.getResources().getDrawable(android.R.drawable.btn_dialog);
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			Button close = new Button(ctx);
			close.setBackgroundDrawable(drawable);
			close.setId(2);
			close.setOnClickListener(this);
			RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			closeBtnParams.addRule(RelativeLayout.ABOVE, picImageView.getId());
			closeBtnParams.addRule(RelativeLayout.RIGHT_OF, picImageView.getId());

			close.setPadding(0, 0, 0, 0);
			// ABOVE with bottom margin -height and RIGHT_OF with left margin -width move the
			// button from outside the picture's top-right corner to just inside it, using the
			// drawable's intrinsic size.
			closeBtnParams.setMargins(-width, 0, 0, -height);
			
			mainLayout.addView(close,closeBtnParams);
		}else{
			// In full mode there is no close button; a blank layer covering the whole overlay is
			// added on top instead.
			RelativeLayout.LayoutParams timerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			RelativeLayout timerLayout = new RelativeLayout(ctx);
			timerLayout.setLayoutParams(timerLayoutParams);
			this.addView(timerLayout);
		}
	}
	

	//根据屏幕大小计算图片大小
	private int[] getFixSize(Context ctx,Bitmap bitmap){
		// Casts ctx to Activity to read the display metrics, so the overlay must be built with an
		// Activity context.
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenWidth = dm.widthPixels;
		float screenHeight = dm.heightPixels;
		
		int fixWidth;
		int fixHeight;
		if(isFull){
			fixWidth = (int) screenWidth;
			fixHeight = (int) screenHeight;
		}else{
			int imgWidth = bitmap.getWidth();
			int imgHeight = bitmap.getHeight();
			
			float widthScale = (float) (screenWidth * 0.8 / imgWidth);
			float heightScale = (float) (screenHeight * 0.8 / imgHeight);
			float scale = widthScale;
			
			// Fits the bitmap within 80% of the screen, keeping its aspect ratio. On 1080x1920, a
			// 500x400 image gets 864/500=1.728 and becomes 864x691; a 400x800 image would be 1728
			// tall, so it takes 1536/800=1.92 and becomes 768x1536.
			if(imgHeight*widthScale < screenHeight*0.8){
				scale = widthScale;
			}else{
				scale = heightScale;
			}
			
			fixWidth = (int) (imgWidth * scale);
			fixHeight = (int) (imgHeight * scale);
		}
		int[] size = {fixWidth,fixHeight};
		return size;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(1 == id){	//API点击事件
			listener.onClickAPIView(view);
		}else if(2 == id){	//关闭按钮
			listener.onClosedOrPassed(view);
			// The listener is told before the overlay removes itself from its parent ViewGroup.
			ViewGroup vg = (ViewGroup)this.getParent();
			vg.removeView(this);
		}
	}
}
