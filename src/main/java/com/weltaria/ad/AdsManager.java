/*
 * Wraps the ad SDK in a lazily created singleton that sets up a banner, an interstitial and a
 * splash ad and then drives them through a Handler. initPlatform initialises the SDK with the game
 * application and registers the package's StartAct and GameAct. initBannerAndInterstitial builds
 * the banner, the interstitial and the video, then installs the Handler, whose message codes show,
 * position or close them. Each placement gets its slot id, gets custom adapters loaded by class
 * name, is attached to the SDK, and keeps its controller for later calls. The splash listener
 * tells the WelcomeAct to go on by setting bIsInitReady once the splash closes or fails.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telnenor.config.MMUAdInfo;
import com.telnenor.config.custom.MMUBannerCustomAdapter;
import com.telnenor.config.custom.MMUInterstitialCustomAdapter;
import com.telnenor.config.custom.MMUWelcomeCustomAdapter;
import com.telnenor.listener.MMUInterstitialListener;
import com.telnenor.listener.MMUListener;
import com.telnenor.listener.MMUWelcomeListener;
import com.telnenor.mobile.sdk.MMUSDK;
import com.telnenor.mobile.sdk.config.BannerController;
import com.telnenor.mobile.sdk.config.BannerProperties;
import com.telnenor.mobile.sdk.config.InsertController;
import com.telnenor.mobile.sdk.config.InsertProperties;
import com.telnenor.mobile.sdk.config.MMUSDKFactory;
import com.telnenor.mobile.sdk.config.MmuProperties;
import com.telnenor.mobile.sdk.config.WelcomeProperties;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.game.GameApp;

import java.lang.reflect.Field;

/**
 * Singleton wrapper around the Telnenor MMU SDK; the banner, interstitial and splash are each
 * attached once and then driven through the controllers and the handler below.
 */
public class AdsManager extends AdsManagerTemplate
{

	/**
	 * Log tag for every UserApp.LogD call in this class except the one in stop.
	 */
	static private final String	adName							= "telnenor Manage";

	/**
	 * The last banner position, taken from arg1 of a show message. A value of 2 places the banner
	 * at the top; 1 or any other value places it at the bottom.
	 */
	static private int			adPos							= 1;

	/**
	 * Created by getInstance on its first call and returned unchanged after that.
	 */
	static private AdsManager	adsManager;

	/**
	 * These placement configs are created by the init methods. addCoustomAd skips a null config,
	 * so adapters must be added after the matching config is assigned.
	 */
	private WelcomeProperties	splash;
	private BannerProperties	banner;
	private InsertProperties	instertitial;

	/**
	 * The controllers are taken from each config after attach. The handler shows and closes the
	 * ads through them, so messages 0 and 1 need initBanner to have run first.
	 */
	private InsertController<?>	instertitialController;
	private BannerController<?>	bannerController;

	private MMUListener			bannerListener;

	private MMUInterstitialListener			instertitialListener;

	private MMUWelcomeListener	splashListener;

	/**
	 * bannerLayout covers the activity's content area. bannerViewLayout sits inside it at full
	 * width and wrap height; it is the container the banner config is given and the one that
	 * message 0 repositions.
	 */
	private RelativeLayout		bannerViewLayout;
	private RelativeLayout		bannerLayout;
	private MMUSDK				mmuSDK;

	/**
	 * Placement kinds for addCoustomAd. LOOPIMAGE and FEED are accepted but register nothing.
	 */
	private enum ADdType
	{
		BANNER, INSTERTITIAL, SPLASH, LOOPIMAGE, FEED
	}

	/**
	 * Turns on SDK debug logging and keeps the SDK instance for the attach calls below.
	 */
	public AdsManager()
	{
		MMLog.DEBUG = true;
		mmuSDK = MMUSDKFactory.getMMUSDK();

	}

	/**
	 * Initialises the SDK with the current app, then loads StartAct and GameAct from the app's
	 * package, for example "com.example.game" becomes "com.example.game.StartAct". Any exception
	 * here is swallowed. Because StartAct is loaded first, if it is missing GameAct is never
	 * registered either.
	 */
	@Override
	public void initPlatform()
	{
		super.initPlatform();
		MMUSDKFactory.getMMUSDK().init(GameApp.curApp());
		try
		{
			final String pkgName = GameApp.getAppPkgName(GameApp.curApp());
			final Class startActClass = Class.forName(pkgName + ".StartAct");
			final Class gameActClass = Class.forName(pkgName + ".GameAct");
			MMUSDKFactory.registerAcvitity(startActClass);
			MMUSDKFactory.registerAcvitity(gameActClass);
		} catch (Exception e)
		{

		}
	}

	@Override
	public void initAds(Context context)
	{
		// Resets the mutable splash flag on every call, before the inherited setup runs, so a
		// value changed earlier does not carry over.
		AdsConstant.SplashAdCallback = true;
		super.initAds(context);
	}

	@Override
	public void initBannerAndInterstitial(Context context)
	{
		isOutside = false; // 内部包
		// The handler below uses the controllers these calls create, so its messages only work
		// after these calls return.
		initBanner(context);
		initInterstitial(context);
		initVideo(context);

		// A Handler made with no Looper argument is bound to the calling thread's Looper. Messages
		// posted from elsewhere therefore touch the ad views on that thread.
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				UserApp.LogD(adName, msg.what + "");
				// Message codes: 0 shows the banner, with arg1 as its position; 1 closes the
				// banner; 3 shows the interstitial; 5 closes it. Code 2 and other values are
				// ignored.
				switch (msg.what)
				{
				// 横幅
				case 0:
					UserApp.LogD(adName, "Banner:show");
					// New params are built each time, so alignment rules from an earlier position
					// do not stay. For example, arg1 = 2 gives top alignment, while arg1 = 1 or 7
					// gives bottom.
					RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					relative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					adPos = msg.arg1;
					if (adPos == 1)
						relative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					else if (adPos == 2)
						relative.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					else
						relative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					relative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					// The container is moved before show, so the banner appears at the new
					// position.
					bannerViewLayout.setLayoutParams(relative);
					bannerController.show();
					break;
				case 1:
					UserApp.LogD(adName, "Banner:close");
					// The layouts stay attached to the activity, so a later code 0 can show the
					// banner again.
					bannerController.close();
					break;

				case 3:
					UserApp.LogD(adName, "Intertital:show");
					if (instertitialController != null)
					{
						instertitialController.show(false);
					}
					break;

				case 5:
					UserApp.LogD(adName, "Intertital:close");
					if (instertitialController != null)
					{
						instertitialController.close();
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化横幅广告
	 * 
	 * @param context
	 */
	public void initBanner(Context context)
	{
		UserApp.LogD(adName, "Banner:start request");
		bannerListener = new MMUListener()
		{
			@Override
			public void onReceiveAd(ViewGroup adView)
			{
				MMLog.i("横幅广告请求成功");
			}

			@Override
			public void onRequestAd()
			{
				MMLog.i("横幅广告开始请求");
			}

			@Override
			public void onRealClickAd()
			{
				MMLog.i("横幅广告被点击");
			}

			@Override
			public void onInitFinish()
			{
				MMLog.i("横幅广告初始化完成");
			}

			@Override
			public void onFailedReceiveAd()
			{
				MMLog.i("横幅广告请求失败");
			}

			@Override
			public void onClickAd()
			{
				MMLog.i("横幅广告被点击，只记录一次");
			}

			// Returns false and does nothing else when the banner is closed.
			@Override
			public boolean onCloseAd()
			{
				return false;
			}
		};
		// addContentView adds this full-size overlay on top of the activity's existing content, so
		// the banner floats over the game view. The context must be an Activity, or the cast
		// throws.
		bannerLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		((Activity) context).addContentView(bannerLayout, mLayoutParams);
		bannerViewLayout = new RelativeLayout(context);
		// The first placement is at the bottom, which matches adPos starting at 1.
		RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		relative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bannerLayout.addView(bannerViewLayout, relative);
		banner = new BannerProperties((Activity) context, AdsConstant.TELNENOR_BANNER_SLOTID, bannerViewLayout);
		banner.setStretch(true);
		banner.setManualRefresh(false);
		banner.setMMUListener(bannerListener);
		banner.setAcct(MmuProperties.ACCT.VIEW);
		// Adapters are added after banner is assigned, because addCoustomAd skips a null config. A
		// class that is absent or has no public ID field is logged and skipped, and the rest still
		// load.
		addCoustomAd(ADdType.BANNER, "com.weltaria.ads.afp.custom.YMBannerCustomAdapter");
		addCoustomAd(ADdType.BANNER, "com.weltaria.ads.afp.custom.AdViewBannerCustomAdapter");
		addCoustomAd(ADdType.BANNER, "com.weltaria.ads.afp.custom.SMBannerCustomAdapter");
		addCoustomAd(ADdType.BANNER, "com.weltaria.ads.afp.custom.ZXApiBannerCustomAdapter");
		addCoustomAd(ADdType.BANNER, "com.weltaria.ads.afp.custom.MAApiBannerCustomAdapter");
		addCoustomAd(ADdType.BANNER, "com.weltaria.ads.afp.custom.ApiBannerCustomAdapter");
		addCoustomAd(ADdType.BANNER, "com.weltaria.ads.afp.custom.ApiBannerCustomAdapter2");
		// The controller is closed straight after attach, so the banner stays hidden until a code
		// 0 message arrives.
		mmuSDK.attach(banner);

		bannerController = banner.getController();
		bannerController.close();
	}

	/**
	 * 初始化插屏广告
	 * 
	 * @param context
	 */
	public void initInterstitial(Context context)
	{
		UserApp.LogD(adName, "Intertital:start request");
		instertitialListener = new MMUInterstitialListener()
		{
			@Override
			public boolean onInterstitialStaleDated()
			{
				return false;
			}

			@Override
			public void onShowInterstitialScreen()
			{
				MMLog.i("插屏广告展示在屏幕上");
			}

			@Override
			public void onInterstitialRealClickAd()
			{
				MMLog.i("插屏广告被点击");
			}

			@Override
			public void onInterstitialCloseAd(boolean clickCloseButton)
			{
				MMLog.i("插屏广告被关闭");
			}

			@Override
			public boolean onInterstitialClickCloseButton()
			{
				return false;
			}

			@Override
			public void onInterstitialClickAd()
			{
				MMLog.i("插屏广告被点击，只记录一次");
			}

			@Override
			public void onInitFinish()
			{
				MMLog.i("插屏广告初始化完成");
			}

		};
		instertitial = new InsertProperties((Activity) context, AdsConstant.TELNENOR_INSTERTITAL_SLOTID);
		instertitial.setShowMask(true);
		instertitial.setCanThrough(false);
		instertitial.setManualRefresh(false);
		instertitial.setAcct(MmuProperties.ACCT.VIEW);
		// The same adapter rule as the banner applies: adapters are added after the config exists
		// and before attach.
		addCoustomAd(ADdType.INSTERTITIAL, "com.weltaria.ads.afp.custom.YMInterstitialCustomAdapter");
		addCoustomAd(ADdType.INSTERTITIAL, "com.weltaria.ads.afp.custom.AdViewInterstitialCustomAdapter");
		addCoustomAd(ADdType.INSTERTITIAL, "com.weltaria.ads.afp.custom.SMInterstitialCustomAdapter");
		addCoustomAd(ADdType.INSTERTITIAL, "com.weltaria.ads.afp.custom.ZXApiInterstitialCustomAdapter");
		addCoustomAd(ADdType.INSTERTITIAL, "com.weltaria.ads.afp.custom.MAApiInterstitialCustomAdapter");
		addCoustomAd(ADdType.INSTERTITIAL, "com.weltaria.ads.afp.custom.ApiInterstitialCustomAdapter");
		addCoustomAd(ADdType.INSTERTITIAL, "com.weltaria.ads.afp.custom.ApiInterstitialCustomAdapter2");
		instertitial.setMMUInterstitialListener(instertitialListener);
		mmuSDK.attach(instertitial);

		// Kept for message codes 3 and 5, which check it for null before use.
		instertitialController = instertitial.getController();
	}

	/**
	 * 初始化开屏广告
	 * 
	 * @param context
	 */
	@Override
	public void initSplash(Context context)
	{
		// Puts a container at the top centre of the activity, builds a full-screen splash config
		// whose listener sets the WelcomeAct's bIsInitReady, and attaches it. The context must be
		// a WelcomeAct, because the close and error callbacks cast it to one.
		UserApp.LogD(adName, "Splash:start request");
		final RelativeLayout mLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		((Activity) context).addContentView(mLayout, mLayoutParams);
		// Captured in a final local so the anonymous listener can reach the activity.
		final Context ctx = context;
		splashListener = new MMUWelcomeListener()
		{
			// bIsInitReady is set to 1 on close and on error only. On success and on clicks the
			// callbacks only log.
			@Override
			public void onWelcomeClose()
			{
				MMLog.i("开屏广告关闭");
				((WelcomeAct) ctx).bIsInitReady = 1;
			}

			@Override
			public void onWelcomeSucceed()
			{
				MMLog.i("开屏广告展示成功");
			}

			@Override
			public void onWelcomeRealClickAd()
			{
				MMLog.i("开屏广告被点击");
			}

			@Override
			public void onWelcomeError(String message)
			{
				MMLog.i("开屏广告展示失败，error:" + message);
				((WelcomeAct) ctx).bIsInitReady = 1;
			}

			@Override
			public void onWelcomeClickAd()
			{
				MMLog.i("开屏广告被点击，只记录一次");
			}

			@Override
			public void onRequestAdSuccess(MMUAdInfo adInfo)
			{
				MMLog.i("开屏广告请求成功，使用数据接口时adInfo数据对象");
			}
		};
		// The screen metrics are read here and used for the splash width and height set below.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		splash = new WelcomeProperties((Activity) context, AdsConstant.TELNENOR_SPLASH_SLOTID, 1000l, 3000l, splashListener);

		splash.setWelcomeContainer(mLayout);
		splash.setAcct(MmuProperties.ACCT.VIEW);

		// The splash area is the screen, in pixels.
		splash.setWidth(dm.widthPixels);
		splash.setHeight(dm.heightPixels);

		mmuSDK.attach(splash);
	}

	/**
	 * Loads the adapter class by name, reads its public static ID field as the adapter id, creates
	 * an instance with the no-argument constructor, and registers it on the placement for type.
	 * Any failure, such as a missing class, no ID field, a wrong adapter type or no default
	 * constructor, is logged with the class name and ignored.
	 */
	public void addCoustomAd(ADdType type, String className)
	{
		try
		{
			final Class<?> adapterClass = Class.forName(className);
			Field field = adapterClass.getField("ID");
			// ID is static, so the object passed to get is ignored. TypeUtil converts the value it
			// returns to an int.
			int id = TypeUtil.ObjectToInt(field.get(adapterClass));
			final Object adapter = adapterClass.newInstance();
			switch (type)
			{
			case BANNER:
				// The adapter instance is still created before this check; it is simply dropped
				// when the config is null.
				if (null != banner) banner.addCustomAdapter(id, (MMUBannerCustomAdapter) adapter);
				break;
			case INSTERTITIAL:
				if (null != instertitial) instertitial.addCustomAdapter(id, (MMUInterstitialCustomAdapter) adapter);
				break;
			case SPLASH:
				if (null != splash) splash.addCustomAdapter(id, (MMUWelcomeCustomAdapter) adapter);
				break;
			case LOOPIMAGE:
			case FEED:
				break;
			}
		} catch (Exception e)
		{
			UserApp.LogD(adName, "自定义平台:" + className + "添加错误");
		}
	}

	/**
	 * The first call builds the manager, and through its constructor fetches the SDK. Later calls
	 * return that same instance.
	 */
	public static AdsManager getInstance()
	{
		if (adsManager == null) adsManager = new AdsManager();

		return adsManager;
	}

	/**
	 * Runs the inherited stop, then logs under a tag different from adName.
	 */
	@Override
	public void stop()
	{
		super.stop();

		UserApp.LogD("AdsMogo", "onDestroy");

	}

}
