/*
 * Launch screen that decides where the app opens. onCreate records analytics, stores a location,
 * and checks whether the app was opened within the last day. If it was, it jumps straight to the
 * home page and finishes without building a handler. Otherwise it builds the handler, fades in the
 * logo, and starts a worker thread that fetches splash info. Two messages then race: 8279 when the
 * fetch ends and 12341 after 3800 ms. The splashStepDone flag lets only one of them move on, to
 * either a cached splash page or the channel's default layout. The default path then checks the
 * network and sends page switch 17, which routes to recommendation or home and finishes this
 * activity a second later.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Device;
import config.cfg_Notice;
import config.cfg_cache;
import config.cfg_channel;
import config.cfg_key;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import model.DeletePool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.MuzzikApp;

import util.DataHelper;
import util.ToastHelper;
import util.brocast.MuzzikBroadcastReceiver;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.net.NetWorkHelper;
import util.ui.FontHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

@SuppressLint("ResourceAsColor")
public class Grub extends BaseActivity {
	/**
	 * Assigns the message codes held in the final fields below. getMessageType maps 81, 8193,
	 * 8195, 8201 and 8204 back to names for debug logging.
	 */
	public Grub() {
		HTTP_ERROR = 0;
		CONNECT_EXCEPTION = 15;
		CONNECT_TIME_OUT = 16;
		UNKNOWN_HOST = 17;

		HTTP_POST_ERROR = 8204;
		TOAST_MSG = 8201;
		PAGE_SWITCH = 8195;
		LOGIN = 8193;
		ACK_REQUEST_LOGIN = 81;
		NET_WORK_ABILITY_CHANGE = 8217;

	}

	final int HTTP_ERROR, CONNECT_EXCEPTION, CONNECT_TIME_OUT, UNKNOWN_HOST;

	private final int HTTP_POST_ERROR;
	private final int TOAST_MSG;
	private final int PAGE_SWITCH;
	private final int LOGIN;
	private final int ACK_REQUEST_LOGIN;
	private final int NET_WORK_ABILITY_CHANGE;

	private Handler message_queue = null;
	RelativeLayout grub_background;
	private LocationManager locationManager;
	MuzzikBroadcastReceiver receiver = null;

	/**
	 * Config name for user settings; the methods shown here read and write other configs.
	 */
	String ConfigName = cfg_cache.UserConfig;
	boolean is_network_able = false;
	boolean isOpenAlready = false;
	boolean ShareImageDrawSuccess = false;
	boolean NeedShare = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		UserProfile.grub();
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_activity_page);

		// Stores "0" under KEY_IS_TURN_OFF on every launch, before any branch can finish the
		// activity.
		ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_IS_TURN_OFF, "0");

		CacheHelper.checkTwCache(getApplicationContext(), cfg_key.KEY_FEEDBACK_MUZZIK);

		// Must run before resetLogo: CheckHasOpenAlready creates message_queue on the full-start
		// path, and resetLogo posts message 12341 to it.
		getPosition();
		CheckHasOpenAlready();

		resetLogo();
		// 不支持平板
		if (isTabletDevice()) {
			finish();
		} else {
			// 获取splash
			RequestSplashInfo();

		}
		// The one-time startup work runs only on the full path; the recent-open path has already
		// started the home page and called finish().
		if (!isOpenAlready) {
			getResolution();
			StartBackGroundServiceAndStartToScanLocalFile();
			DeletePool.Init();
		}
		MuzzikApp.MuzzikAppInstance();

	}

	/**
	 * 重置logo的动画
	 */
	private void resetLogo() {
		// Paints the background white, sets the small logo, and adds a bottom-centred caption 50
		// dp above the bottom edge.
		grub_background = (RelativeLayout) findViewById(R.id.grub_background);
		grub_background.setBackgroundResource(R.color.white);
		UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.logo), R.drawable.logo120);
		try {
			final TextView ttv = new TextView(getApplicationContext());
			grub_background.addView(ttv);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ttv.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = DataHelper.dip2px(getApplicationContext(), 50);
			FontHelper.setTypeface_AvenirNextLTProRegular(getApplicationContext(), ttv);
			ttv.setTextColor(Color.rgb(32, 31, 42));
			ttv.setText("Muzzik is more than music !");

			// A single 3000 ms fade drives both the logo and the caption; setFillAfter keeps them
			// fully opaque when it ends.
			AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
			showAnimation.setDuration(3000);
			showAnimation.setFillAfter(true);
			showAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Tells the 8279 handler that the logo phase is over, so a splash reply
					// arriving after this point can act at once.
					logoAnimationFinish = true;
				}

			});
			findViewById(R.id.logo).startAnimation(showAnimation);
			ttv.startAnimation(showAnimation);
			// Fires 12341 at 3800 ms, 800 ms after the fade ends, as the deadline for the splash
			// reply.
			message_queue.sendEmptyMessageDelayed(12341, 3800);
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/*
	 * 请求splash信息
	 */
	private void RequestSplashInfo() {
		// Runs the network call off the UI thread; results reach the UI only through message 8279.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				// Query parameters are platform, channel and, only when cfg_Device.LABEL is
				// non-empty, the label.
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PLATFORM, cfg_key.KEY_ANDROID));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_CHANNEL, cfg_Device.Channel(getApplicationContext())));
				if (!DataHelper.IsEmpty(cfg_Device.LABEL))
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LABEL, cfg_Device.LABEL));

				Message rev = HttpHelper.Get(cfgUrl.splash(), 0, nameValuePairs);
				if (lg.isDebug()) {
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
					lg.i(lg.fromHere(), "CheckSplash", "" + jsonObject);
				}
				// Only a successful response overwrites the cached splash JSON; on failure
				// CheckSplash reads whatever was cached before.
				if (HttpHelper.IsSuccessRequest(rev)) {
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
					ConfigHelper.WriteConfig(cfg_cache.cacheSplash, getApplicationContext(), cfg_key.KEY_SPLASH,
							jsonObject.toString());
				}

				// Set whether or not the request succeeded, so it marks that the request has
				// finished, not that it worked.
				requestSplashInfoSuccess = true;
				if (message_queue != null)
					message_queue.sendEmptyMessage(8279);
			}
		}).start();

	}

	/**
	 * 展现默认的splash
	 */
	public void ShowDefaultSplash() {
		try {
			// Decodes the bundled welcome background and slogan, shows them, and keeps them in
			// MuzzikMemoCache. An OutOfMemoryError skips the rest of the drawing, but the delayed
			// network check is still posted.
			Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_welcome);

			if (background != null) {
				grub_background.setBackgroundDrawable(new BitmapDrawable(background));
				MuzzikMemoCache.setSplashCache(background);
			}
			Bitmap slogen = BitmapFactory.decodeResource(getResources(), R.drawable.icon_welcome_slogen);
			MuzzikMemoCache.setSlogenCache(slogen);
			((ImageView) findViewById(R.id.slogen)).setImageBitmap(slogen);

			UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.logo),
					R.drawable.icon_welcome_logo);
		} catch (OutOfMemoryError e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
		// Gives the default splash 2 seconds on screen before the network check that leads to the
		// next page.
		if (message_queue != null)
			message_queue.postDelayed(new Runnable() {
				@Override
				public void run() {
					CheckNetWorkAndSwitchNextPage();
				}
			}, 2 * 1000);

	}

	/**
	 * Shared flags for the 8279/12341 race. The first is written on the worker thread; the others
	 * are written on the UI thread.
	 */
	boolean requestSplashInfoSuccess = false;
	boolean logoAnimationFinish = false;
	boolean splashStepDone = false;

	/**
	 * 根据渠道设置splash页面
	 */
	public void setLayoutXmlFile() {
		// Each branch reads the channel again and compares it with a known channel; any other
		// channel gets activity_grub. Replacing the content view drops the old views, which is why
		// showDefault looks up grub_background again.
		if (cfg_channel.QQ.equals(cfg_Device.Channel(getApplicationContext()))) {
			setContentView(R.layout.activity_grub_qq);
		} else if (cfg_channel.LENOVO.equals(cfg_Device.Channel(getApplicationContext()))) {
			setContentView(R.layout.activity_grub_lenovo);
		} else if (cfg_channel.HUAWEI.equals(cfg_Device.Channel(getApplicationContext()))) {
			setContentView(R.layout.activity_grub_huawei);
		} else if (cfg_channel.QI_HU_360.equals(cfg_Device.Channel(getApplicationContext()))) {
			setContentView(R.layout.activity_grub_360);
		} else if (cfg_channel.MEIZU.equals(cfg_Device.Channel(getApplicationContext()))) {
			setContentView(R.layout.activity_grub_meizu);
		} else if (cfg_channel.SOGOU.equals(cfg_Device.Channel(getApplicationContext()))) {
			setContentView(R.layout.activity_grub_sogou);
		} else if (cfg_channel.BAIDU.equals(cfg_Device.Channel(getApplicationContext()))) {
			setContentView(R.layout.activity_grub_baidu);
		} else if (cfg_channel.OPPO.equals(cfg_Device.Channel(getApplicationContext()))) {
			setContentView(R.layout.activity_grub_oppo);
		} else if (cfg_channel.ALIYUN.equals(cfg_Device.Channel(getApplicationContext()))) {
			setContentView(R.layout.activity_grub_aliyun);
		} else {
			setContentView(R.layout.activity_grub);
		}
	}

	/**
	 * 获取位置
	 */
	private void getPosition() {
		String locationStr = "";
		// 获取位置管理服务
		getApplication();
		// Uses only the last known fix from each enabled provider; no new location request is
		// made.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = locationManager.getProviders(true);
		if (lg.isDebug())
			lg.e(lg.fromHere(), this.Tag, "" + providers.toString());
		// The first provider with a non-null fix wins. Longitude is stored as JingDu and latitude
		// as WeiDu, in both UserProfile and config. If no provider has a fix, nothing is stored.
		for (String locationPrivider : providers) {

			Location location = locationManager.getLastKnownLocation(locationPrivider);
			if (location == null) {
				if (lg.isDebug())
					lg.e(lg.fromHere(), "locationStr", "get locationManager fail from " + locationPrivider);
				continue;
			}
			if (lg.isDebug()) {
				locationStr = "纬度：" + location.getLatitude() + "\n" + "经度：" + location.getLongitude();
				lg.e(lg.fromHere(), "locationStr", locationStr);
			}
			UserProfile.setJingDu(location.getLongitude());
			UserProfile.setWeiDu(location.getLatitude());
			ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_JING_DU, "" + UserProfile.getJingDu());
			ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_WEI_DU, "" + UserProfile.getWeiDu());
			break;
		}

	}

	/*
	 * 检测是不是一天内已经启动过了
	 */
	private void CheckHasOpenAlready() {
		// Times are in seconds, so the window is 86400. Example: the last update was 3600 s ago,
		// 3600 < 86400, so the app opens the home page and this activity finishes.
		if ((DataHelper.CgetCurrentTimeStamp() - UserProfile.updateTime()) < 1 * 24 * 60 * 60) {
			isOpenAlready = true;
			GoToInfolist();
			finish();
		} else {
			InitMessageQueue();
			// Records the current time through setTokenUpdateTime on the full-start path.
			UserProfile.setTokenUpdateTime(DataHelper.CgetCurrentTimeStamp());

			String isFirstTimeRun = ConfigHelper.ReadConfig(this.getBaseContext(), "Muzzik");

			// An empty "Muzzik" entry marks a first run. The method writes "false" there and sets
			// the root directory to <external storage>/Muzzik. tempdir is used only in the debug
			// log.
			if (DataHelper.IsEmpty(isFirstTimeRun)) {
				try {
					File tempdir = this.getBaseContext().getExternalFilesDir(null);
					ConfigHelper.WriteConfig(this, "Muzzik", "false");
					ConfigHelper.WriteConfig(this, cfg_key.KEY_ROOTDIR,
							Environment.getExternalStorageDirectory() + "/Muzzik");
					if (lg.isDebug()) {
						lg.e(lg.fromHere(), "set cfg_key.KEY_ROOTDIR", "" + tempdir.getPath());
					}
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 检查缓存的splash当前是否在有效期内
	 */
	private boolean CheckSplash() {
		boolean hasSplash = false;
		String splash = ConfigHelper.ReadConfig(cfg_cache.cacheSplash, this.getApplicationContext(), cfg_key.KEY_SPLASH);
		if (lg.isDebug())
			lg.i(lg.fromHere(), this.Tag, "splash = " + splash);
		if (!DataHelper.IsEmpty(splash)) {
			try {
				JSONObject jsonObject = new JSONObject(splash);

				// A response holding the isLucVersion key carries one from/to window; otherwise
				// the KEY_SPLASHES array is scanned.
				if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
					String from = jsonObject.optString(cfg_key.KEY_FROM);
					String to = jsonObject.optString(cfg_key.KEY_TO);
					from = DataHelper.translateServerTimeStamp(from);
					to = DataHelper.translateServerTimeStamp(to);

					// Server times are parsed as milliseconds and divided to seconds to match
					// CgetCurrentTimeStamp. For example, from = 5000000 gives 5000 s. Both bounds
					// are inclusive.
					long lfrom = Long.parseLong(from);
					lfrom = lfrom / 1000;
					long lto = Long.parseLong(to);
					lto = lto / 1000;

					long now = DataHelper.CgetCurrentTimeStamp();
					if (lfrom <= now && now <= lto) {
						hasSplash = true;
					}
				} else {
					// Any array item whose window contains now makes the result true. An item that
					// fails to parse is skipped. A missing array makes length() throw, and the
					// outer catch then returns false.
					JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.KEY_SPLASHES);
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						try {
							JSONObject item = (JSONObject) jsonArray.get(i);

							if (lg.isDebug())
								lg.e(lg.fromHere(), this.Tag, "splash = " + item.toString());
							String from = item.optString(cfg_key.KEY_FROM);
							String to = item.optString(cfg_key.KEY_TO);
							from = DataHelper.translateServerTimeStamp(from);
							to = DataHelper.translateServerTimeStamp(to);

							long lfrom = Long.parseLong(from);
							lfrom = lfrom / 1000;
							long lto = Long.parseLong(to);
							lto = lto / 1000;

							long now = DataHelper.CgetCurrentTimeStamp();
							if (lfrom <= now && now <= lto) {
								hasSplash = true;
							}
						} catch (Exception e) {
							if (lg.isDebug())
								e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
			}

		} else {
			if (lg.isDebug())
				lg.e(lg.fromHere(), Tag, "splash is empty");
		}
		if (lg.isDebug())
			lg.i(lg.fromHere(), Tag, "hasSplash = " + hasSplash);
		return hasSplash;
	}

	/**
	 * 是不是平板
	 */
	private boolean isTabletDevice() {
		boolean isPad = false;
		// Below API 11 the device is always treated as a phone.
		if (Build.VERSION.SDK_INT >= 11) { // honeycomb
			// test screen size, use reflection because isLayoutSizeAtLeast is
			// only available since 11
			Configuration con = getResources().getConfiguration();
			try {
				Method mIsLayoutSizeAtLeast = con.getClass()
				// 通过反射来获取
						.getMethod("isLayoutSizeAtLeast", int.class);
				// Calls isLayoutSizeAtLeast through reflection. If the call fails, the device
				// counts as a phone.
				Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con, 0x00000004); // Configuration.SCREENLAYOUT_SIZE_XLARGE
				isPad = r;
			} catch (Exception x) {
				x.printStackTrace();
				if (lg.isDebug())
					System.err.println("not pad");
			}
		} else {
			if (lg.isDebug())
				System.err.println("not pad");
		}
		return isPad;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts and ends the analytics session in step with the activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * 展现slogen的渐显动画
	 */
	private void ShowSlogen() {
		// Fades the slogan in over 3 s and keeps it visible; the listener does nothing.
		AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(3000);
		showAnimation.setFillAfter(true);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

		});
		findViewById(R.id.slogen).startAnimation(showAnimation);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NeedTimer = false;
		// Clearing every pending message and callback stops a later 12341, the delayed network
		// check and the delayed finish() from running after destroy.
		if (message_queue != null)
			message_queue.removeCallbacksAndMessages(null);
		UnRegisterBrocast();
		locationManager = null;
		if (lg.isDebug()) {
			setContentView(R.layout.empty_for_activity);
		}
	}

	public void RegisterBrocast() {
		// 注册广播
		receiver = new MuzzikBroadcastReceiver(message_queue, NET_WORK_ABILITY_CHANGE);
		IntentFilter netWorkChangeFilter = new IntentFilter();
		netWorkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, netWorkChangeFilter);
	}

	/**
	 * The null guard covers the case where RegisterBrocast was never called.
	 */
	public void UnRegisterBrocast() {
		// 注销广播
		if (receiver != null)
			this.unregisterReceiver(receiver);
	}


	public String getMessageType(int Type) {
		String MessageType = "UnKnowMessageType";
		switch (Type) {
		case 81:
			MessageType = "ACK_REQUEST_LOGIN";
			break;
		case 8193:
			MessageType = "LOGIN";
			break;
		case 8195:
			MessageType = "PAGE_SWITCH";
			break;
		case 8201:
			MessageType = "TOAST_MSG";
			break;
		case 8204:
			MessageType = "HTTP_POST_ERROR";
			break;
		}
		return MessageType;
	}

	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (lg.isDebug())
					lg.i(lg.fromHere(), "msg.what", getMessageType(msg.what));
				switch (msg.what) {
				case 8195:
					// For page switch messages, msg.obj must be a Bundle holding an int "url";
					// only target 17 is handled.
					int url = ((Bundle) msg.obj).getInt("url");
					if (lg.isDebug())
						lg.i(lg.fromHere(), Tag, "url:" + url);
					switch (url) {
					case 17:
						String rmd = ConfigHelper.ReadConfig(getApplicationContext(), "rdx");
						// Recommendation opens only when the "rdx" config is empty and a token
						// exists. Otherwise the home page opens with a fade. Either way this
						// activity finishes 1 s later.
						if (DataHelper.IsEmpty(rmd) && !DataHelper.IsEmpty(UserProfile.getToken()))
							GoToRecommendation();
						else {
							GoToInfolist();
							overridePendingTransition(R.anim.fade_in, R.anim.grow_fade_out_center);
						}
						message_queue.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1000);
						break;
					}
					break;
				case 8217:
					CheckNetWorkAndSwitchNextPage();
					break;
				case 8279:
					// splash信息请求完成
					if (logoAnimationFinish && !splashStepDone) {
						splashStepDone = true;
						AfterRequestSplashInfo();
					}
					break;
				// The logo delay has ended. If the splash request is still running, show the
				// default splash now. Only the first of messages 8279 and 12341 to act does so.
				case 12341:
					// logo动画时间结束
					if (splashStepDone)
						break;
					// Example: the reply is still pending at 3.8 s, so the default splash is
					// shown, and the later 8279 finds splashStepDone already set.
					splashStepDone = true;
					if (requestSplashInfoSuccess)
						AfterRequestSplashInfo();
					else
						showDefault();
					break;
				default:
					// Codes not handled here go to BaseActivity.
					DispatchMessage(msg);
					break;
				}
			}
		};
		message_queue = mHandler;
		// Stores the handler in the base class field as well, so the base class sends through the
		// same handler.
		super.message_queue = message_queue;
	}

	/**
	 * 请求splash信息之后要做的事情
	 */
	public void AfterRequestSplashInfo() {
		// A valid cached splash opens ActivityPage with no transition animation, and this activity
		// finishes 1 s later. Otherwise the default layout is shown.
		if (CheckSplash()) {
			try {
				Intent i = new Intent();
				i.setClass(this, ActivityPage.class);
				startActivity(i);
				overridePendingTransition(R.anim.nothing, R.anim.nothing);
				if (message_queue != null)
					message_queue.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
			}
		} else {
			showDefault();
		}
	}

	/**
	 * Switches to the channel layout, then shows the default background and fades in the slogan.
	 */
	public void showDefault() {
		if (lg.isDebug())
			lg.i(lg.fromHere(), Tag, lg._FUNC_());
		setLayoutXmlFile();
		grub_background = (RelativeLayout) findViewById(R.id.grub_background);
		ShowDefaultSplash();
		ShowSlogen();
	}

	public void CheckNetWorkAndSwitchNextPage() {
		is_network_able = NetWorkHelper.isNetworkAvailable(getApplicationContext());
		if (lg.isDebug())
			lg.e(lg.fromHere(), Tag, "is_network_able = " + is_network_able);
		// With no network, a toast is sent and NeedTimer is cleared, but the page switch below is
		// still sent. The fbtoken branch only logs.
		if (!is_network_able) {
			if (lg.isDebug())
				lg.e(lg.fromHere(), Tag, "NetWork-disalbe");
			ToastHelper.SendToastMessage(message_queue, cfg_Notice.NET_WORK_UNABLE);
			NeedTimer = false;
		} else if (!DataHelper.IsEmpty(UserProfile.getFbtoken())) {
			if (lg.isDebug())
				lg.i(lg.fromHere(), "CheckNetWorkResult NetWork-able", "BackgroundService.PostEmptyMessage(LOGIN)");
		}
		// Target 17 is the page-switch value the handler acts on.
		Message msg = DataHelper.getPageSwitchMsg(message_queue, 17, null);
		if (message_queue != null)
			message_queue.sendMessage(msg);
	}

	public void GoToInfolist() {
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		intent.putExtras(bundle);

		intent.setClass(Grub.this, HomePageNotAuth.class);
		// The default target is HomePageNotAuth. It becomes HomePage only when a token exists and
		// the stored write time is under 15,552,000 s old (1*60*60*24*30*6, about 180 days). If
		// the stored time fails to parse, the target stays unchanged.
		if (!DataHelper.IsEmpty(UserProfile.getToken())) {
			String WriteConfigTime = ConfigHelper.ReadConfig(this, cfg_key.KEY_WRITE_TOKEN_TIME);
			if (lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(), "WriteConfigTime:" + WriteConfigTime);
			if (!DataHelper.IsEmpty(WriteConfigTime)) {
				try {
					long iWriteConfigTime = Long.parseLong(WriteConfigTime);
					long des = DataHelper.CgetCurrentTimeStamp() - iWriteConfigTime;
					if (lg.isDebug())
						lg.e(lg.fromHere(), lg._FUNC_(), "iWriteConfigTime-des:" + des);
					if (des < 1 * 60 * 60 * 24 * 30 * 6) {
						// 半年内写入过token的账号免重复登录
						intent.setClass(Grub.this, HomePage.class);
					}
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
		}
		startActivity(intent);
	}

	/**
	 * Opens the recommendation page with a fade. Finishing this activity is left to the caller.
	 */
	public void GoToRecommendation() {
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		intent.putExtras(bundle);

		intent.setClass(Grub.this, Recommendation.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.grow_fade_out_center);

	}

}
