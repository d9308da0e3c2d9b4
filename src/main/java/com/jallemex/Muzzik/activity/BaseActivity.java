/*
 * Acts as the common base for the app's activities: it loads the login, device and screen settings
 * into static profile holders on create, then routes the Handler messages that pages post through
 * DispatchMessage. Page jumps, follow and re-post actions, toasts, error handling and sharing to
 * WeChat, QQ, QQ Zone and Weibo all go through that one dispatcher. Network work runs on plain
 * threads that call Post/Get/Put or HttpHelper and report back by broadcasts or toasts on
 * BackgroundService's queue. onResume/onPause drive the notification banner timer and page-time
 * analytics, and onDestroy unregisters receivers and calls Release to drop per-page state.
 */
package com.jallemex.Muzzik.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.jallemex.Muzzik.IM.activity.ChoseMuzzikerToShare;
import com.jallemex.Muzzik.IM.activity.IntroducePrivateChatActivity;
import com.jallemex.Muzzik.IM.activity.PrivateChatActivity;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.SlideOutNotification;
import com.jallemex.Muzzik.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Operate;
import config.cfg_Device;
import config.cfg_Notice;
import config.cfg_cache;
import config.cfg_key;

import datatype.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.FollowPool;
import model.MyDeleteReMuzzikAcitionRecord;
import model.MyReMuzzikAcitionRecord;
import model.TwDetailPool;
import model.UnFollowPool;
import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import profile.AuthProfile;
import profile.NotificationProfile;
import profile.UserProfile;

import service.BackgroundService;
import service.DownloadAppService;
import service.MuzzikApp;
import service.PlayService;

import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.brocast.MuzzikBroadcastReceiver;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.ErrorHelper;
import util.data.GabageCollectionHelper;
import util.data.TimeCalculator;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.net.LoginHelper;
import util.net.NetWorkHelper;
import util.ui.MessagePool;
import util.ui.MuzzikMemoCache;
import util.ui.makeMessageThread;

/**
 * Per-instance state lives in the fields below, while UserProfile, cfg_Device, NotificationProfile
 * and the pools are reached only through static calls, so what one page writes there is read back
 * by every other page.
 */
public class BaseActivity extends Activity {
 
	final int NOT_FOUND_ERROR = -1;
	/**
	 * TOAST_MSG (8201) and HTTP_POST_ERROR (8204) are the msg.what values DispatchMessage uses for
	 * showing a toast and for handing the Bundle to DealWithError.
	 */
	final int HTTP_POST_ERROR = 8204;
	final int TOAST_MSG = 8201;

	final int HTTP_ERROR = 0;// 不是一次成功的请求
	final public int REQUEST_ERROR = 1;// 请求的条件不够或不符合逻辑

	/**
	 * TOKEN_EXPIRE is matched against the int stored under "ErrorType" when DealWithError handles
	 * a REQUEST_ERROR notice; the other codes here are not read in this class.
	 */
	final int SIGN_IN_ERROR = 5;// 授权失败
	final int TOKEN_EXPIRE = 8;// token到期
	final int CONNECT_EXCEPTION = 15;// 连接不上服务器

	final int TO_LOGIN = 16;// 跳转注册页面
	final int REQUEST_LOGIN = 80;// 在头部点击的提示刷新信息
	final int ACK_REQUEST_LOGIN = 81;// 在头部点击的提示刷新信息

	/**
	 * Shown as a toast only in debug builds, when DealWithError sees HTTP status 500.
	 */
	final String SERVER_ERROR = cfg_Notice.SERVER_ERROR;

 

	public Bundle transferData;
	/**
	 * Never created in this class; a page must assign it before initNotifyer, RenderMessage or
	 * onResume can post to it, and Release empties and nulls it on destroy, so later uses here
	 * check for null first.
	 */
	public Handler message_queue;
    /**
     * Stays null until initNotifyer runs, which is why the 8231 branch of DispatchMessage checks
     * it before refreshing the banner.
     */
    SlideOutNotification notifyer;
	final int NOTICE_TIME_NORMAL = 3;// 不是一个有时效性的提示
	final int NOTICE_TIME_IMPORTANT = 4;// 要求非常及时需要重点提示的信息,比如错误信息.

	final int NOTICE_TIME_NOT_IMPORTANT = 2;// 不是一个有时效性的提示

	public boolean NeedRequestMore = true;
	/**
	 * True from onResume to onPause/onDestroy; a delayed 8231 message that arrives while the page
	 * is paused therefore leaves the banner untouched.
	 */
	public boolean NeedTimer = true;
    
	/**
	 * Holds the ids of requests that are still being handled; IsRepeat adds to it and
	 * DeleteCacheRecord or ClearRepeatCache removes from it.
	 */
	HashMap<String, Object> InCaseRepeat = new HashMap<String, Object>();

	/**
	 * unregisterBrocasts unregisters every receiver kept in this list; brocast_types and
	 * brocats_codes are parallel lists where the action at index i goes with the message code at
	 * index i.
	 */
	public ArrayList<MuzzikBroadcastReceiver> receivers;
	public ArrayList<String> brocast_types;
	public ArrayList<Integer> brocats_codes;

	/**
	 * Text of every toast shown by this page; DispatchMessage uses it to show each error-type
	 * toast only once until Release clears it.
	 */
	HashMap<String, Object> toastHistory = new HashMap<String, Object>();
	
	
	/**
	 * Written by the worker thread in getMusicUrlForShareToQQ and read by TryToShareToQQ on the UI
	 * thread through runOnUiThread, which orders the write before the read.
	 */
	String recommandHost;

	/**
	 * Replaced in onCreate by lg._FILE_(); compared against page names such as "TwDetail",
	 * "MuzzikTv" and "HomePage" to skip some analytics, and passed to AuthProfile by GotoAuth.
	 */
	public String Tag = "";
	public String share_msgid = "";// 临时用来多页面跳转分享

	public String share_url = "";// 临时用来多页面跳转分享
	/**
	 * These share fields are read, not filled, by the share methods below, so a page must set them
	 * before a share choice arrives; Release resets them to empty strings.
	 */
	public String website_image_url = "";
	public String shareTitle = "";
	public String shareContent = "";

	/**
	 * Refreshes the 3G and Wi-Fi flags in UserProfile; it runs in onCreate and again after every
	 * request that Post, Get or Put sends, and any exception is only printed in debug builds.
	 */
	public void UpdateWifiSate() 
	{
		try 
   	    {
   	    	UserProfile.setis3G(NetWorkHelper.is3G(getApplication()));
   	    	UserProfile.setisWifi(NetWorkHelper.isWifi(getApplication()));
       	}
   	    catch(Exception e)
   	    {
			if(lg.isDebug()){
   	    	e.printStackTrace();}
   	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ReadConfig runs first so code that runs after super.onCreate already finds the token,
		// device id and screen size in the static profiles.
		ReadConfig();
		UpdateWifiSate();
 
		// Added to the app-wide activity list here; Release removes it again when the page is
		// destroyed.
		MuzzikApp.MuzzikAppInstance().addActicity(this);
		Tag = lg._FILE_();
		// Android applies requestWindowFeature only before content is set, so the layout has to be
		// set after this method returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
	}

	

	/**
	 * Needs a layout containing R.id.page_notifyer already set, and message_queue assigned
	 * beforehand, because the banner is registered with that queue and this page's Tag.
	 */
	public void initNotifyer()
	{
		notifyer = (SlideOutNotification) findViewById(R.id.page_notifyer);
		notifyer.register(message_queue, Tag);
		notifyer.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
				
			}
			@Override
			public void onClick() {
				// Clicks reach this no-argument callback through WrapperClickListener; the click
				// is logged as an analytics action before the banner's own Intent is fetched.
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_TOAST_NOTIFY);
				Intent intent = notifyer.getIntent(getApplicationContext());
				if(intent!=null)
				{
				try {
					BaseActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
				catch (Exception e) {
					
				}
				
				// Reached only when the banner supplied an Intent, and it runs even if starting
				// that Intent threw, so the unread count drops by one either way.
				NotificationProfile.UnReadMessageCountUpdate(-1);
				
				}
				else
				{
					if(lg.isDebug()){lg.i(lg.fromHere(), lg._FUNC_(), "Intent is NULL");}
				}
				// The banner is hidden 2000 ms after the click; with no queue there is nothing to
				// post to and it stays visible.
				if (message_queue != null) {
					message_queue.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							notifyer.setVisibility(View.GONE);
						}
					}, 2000);
				}
			}
		}));
	}
	
	
	/**
	 * Reads the default display's metrics, hands all five values to cfg_Device, and persists four
	 * of them as strings (for example density 2.0 is stored as "2.0"); densityDpi is not
	 * persisted.
	 */
	public void getResolution()
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		float scaledDensity = metric.scaledDensity; // 屏幕密度
		//修改配置中的初始化
		cfg_Device.init(width, height, density, densityDpi,scaledDensity);
		ConfigHelper.WriteConfig(getBaseContext(), "scaledDensity", scaledDensity+"");
		ConfigHelper.WriteConfig(getBaseContext(), "height", height+"");
		ConfigHelper.WriteConfig(getBaseContext(), "width", width+"");
		ConfigHelper.WriteConfig(getBaseContext(), "density", density+"");
	}
 
	/**
	 * Restores the saved session into UserProfile: root directory, login data when a token exists,
	 * screen size on first use, device id and the mobile-network image preference, in that order.
	 */
	public void ReadConfig() {
		/**
		 * 跟目录
         */
		String rootDir = ConfigHelper.ReadConfig(getBaseContext(),
				cfg_key.KEY_ROOTDIR);
		UserProfile.setRootDir(rootDir);
		/**
		 * 用户登录信息
         */
		String token = ConfigHelper.ReadConfig(getBaseContext(),
				cfg_key.KEY_CFG_TOKEN);
		// A saved token means a logged-in user, so the id, name, avatar and login type are loaded
		// with it and the user is added to UserInfoPool.
		if (!DataHelper.IsEmpty(token)) {
			String id = ConfigHelper.ReadConfig(getBaseContext(),
					cfg_key.KEY_UID);
			String name = ConfigHelper.ReadConfig(getBaseContext(),
					cfg_key.KEY_UNAME);
			String img = ConfigHelper.ReadConfig(getBaseContext(),
					cfg_key.KEY_UIMG);
			String loginType = ConfigHelper.ReadConfig(getBaseContext() ,
					cfg_key.KEY_LOGINTYPE);
			// 将用户信息写入Profile
			UserProfile.setId(id);
			// The token is kept encrypted in the config store and decrypted only into the
			// in-memory profile.
			UserProfile.setToken(DataHelper.Decrypt(token));
			UserProfile.setImg(lg.fromHere(), img);
			UserProfile.setName(name);
			UserProfile.setLoginType(loginType);
			// 将user的信息写入缓存
			UserInfoPool.addUserInfo(new UserInfo(id, name, img));
		} else {
			// Without a token the profile is marked logged out with a zero token-update time.
			UserProfile.setTokenUpdateTime(0);
			UserProfile.setisLogin(false);
		}
		/** 分辨率 */
		if(cfg_Device.getHeight() == 0)
		{
			// cfg_Device height 0 means the metrics were never loaded in this process, so they are
			// measured once here.
			getResolution();
		}
		
		/**
		 * 设备ID
         */
		if(DataHelper.IsEmpty(UserProfile.getDeviceId()))
		{
			// The device id is filled only when the profile has none; the stored copy is
			// encrypted, so both branches below end with plain text in the profile.
			String imei = ConfigHelper.ReadConfig(getBaseContext(),cfg_key.KEY_DEVICEID);
			if(DataHelper.IsEmpty(imei))
			{
					TelephonyManager telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
					imei = telephonyManager.getDeviceId();
					try {
						// The MAC address is appended to the telephony id; if reading it throws,
						// the telephony id alone is kept.
						imei += cfg_Device.getMacAddress(getApplicationContext());
					} catch (Exception e) {
						if(lg.isDebug()){
						e.printStackTrace();}
					}
					// Persisted encrypted so later launches take the decrypt branch instead of
					// querying the hardware again.
					ConfigHelper.WriteConfig(getBaseContext(), cfg_key.KEY_DEVICEID, DataHelper.Encrypt(imei));
					UserProfile.setDeviceId(imei);
			}
			else
			{
				UserProfile.setDeviceId(DataHelper.Decrypt(imei));
			}
		}
		
		/**
		 * 非WiFi网络下
		 */
    	try 
    	{
			String needImage = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_NEED_IMAGE_NOT_WIFI_STATE);
			// An unset preference counts as "1", so images load on mobile networks unless the user
			// stored another value.
			if(DataHelper.IsEmpty(needImage) || "1".equals(needImage))
			{
				UserProfile.needImageNotWifiState();
			}
			else
			{
				UserProfile.needNotImageNotWifiState();
			}
		} 
    	catch (Exception e) 
    	{
    		if(lg.isDebug()){
			e.printStackTrace();}
		}
	}


	/**
	 * Recreates the map when Release has nulled it, so callers always get a usable map.
	 */
	public HashMap<String, Object> ToastHistory() 
	{
		if (toastHistory == null) {
			toastHistory = new HashMap<String, Object>();
		}
		return toastHistory;
	}

	/**
	 * Central handler for this page's messages; msg.obj is expected to be a Bundle for most codes,
	 * and any code not listed falls to DealWithError, whose own null check covers a missing
	 * Bundle.
	 */
	public void DispatchMessage(Message msg) {
		// REQUEST_RENDER_MESSAGE arrives very often, so it is left out of the debug log.
		if(lg.isDebug() && cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what){lg.i(lg.fromHere(), "Base DispatchMessage", "msg.what = " + msg.what);}
		switch (msg.what) {
		// Codes 50 and 52 take the user id from the Bundle's KEY_UID and start FollowUser or
		// UnFollowUser; a bad obj is only printed.
		case 50: // 关注
			try {
				FollowUser(((Bundle)msg.obj).getString(cfg_key.KEY_UID));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 52: // 取消关注
			try {
				UnFollowUser(((Bundle)msg.obj).getString(cfg_key.KEY_UID));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		// Navigation requests carry the target page as an int under "url"; each case builds an
		// Intent and most use the slide-in/shrink transition, and a "return" inside this switch
		// leaves DispatchMessage entirely.
		case 8195: { // 页面跳转操作
			Bundle bundle = (Bundle) msg.obj;
			int url = bundle.getInt("url");
			switch (url) {
			case 22: { // 用户详情
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag,cfg_key.PageUse.KEY_PAGE_USER_DETAIL);
				boolean isSelf = false;
				try 
				{
					Intent intent = DataHelper.getUserDetailIntent(bundle);
					intent.setClass(this, NewUserDetailOther.class);
					// The detail page for the logged-in user is chosen only when a token exists
					// and the requested uid equals the profile id.
					if(!DataHelper.IsEmpty(UserProfile.getToken()) && UserProfile.getId().equals(bundle.get(cfg_key.KEY_UID)))
					{
						intent.setClass(this, NewUserDetailSelf.class);
						isSelf = true;
					}
					// Another user's page in the new version opens inside MuzzikTv, after
					// DrawTvBackground has cached a snapshot of this screen.
					if(!isSelf && cfgVersion.isNewVersion())
					{
						// hasJumpTv is reset only in onResume, so repeated requests before this
						// page resumes start MuzzikTv just once.
						if(!hasJumpTv)
						{
							hasJumpTv = true;
							intent.setClass(this, MuzzikTv.class);
							intent.putExtra(cfg_key.KEY_TYPE, "NewUserDetailOther");
							DrawTvBackground();
							startActivity(intent);
						}
					}
					else
					{
						Bundle last = this.getIntent().getExtras();
						// If this page was opened from the very user now requested (KEY_FROM
						// equals the uid), it finishes with the reverse animation instead of
						// stacking another copy.
						if(last != null && last.containsKey(cfg_key.KEY_FROM) && last.getString(cfg_key.KEY_FROM).equals(bundle.get(cfg_key.KEY_UID)))
						{
							//覆盖
							this.finish();
							overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
						}
						else
						{
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
						}
					}
				}
				catch (Exception e) 
				{
					if(lg.isDebug()){
					e.printStackTrace();}
				}
				break;
			}

			case 40: { // 按用户名打开用户详情
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag,cfg_key.PageUse.KEY_PAGE_USER_DETAIL);
				boolean isSelf = false;
				Intent intentByName = new Intent();
				String uname = bundle.getString(cfg_key.KEY_UNAME);
				intentByName.putExtra(cfg_key.KEY_UNAME, uname);
				if(lg.isDebug()){lg.i(lg.fromHere(), lg._FUNC_(), "uname = " + uname);}
				// The uid is added only when the name is already in UserInfoPool; otherwise the
				// detail page receives just the name.
				if(UserInfoPool.isContainUserByName(uname))
				{
					intentByName.putExtra(cfg_key.KEY_UID, UserInfoPool.getTable().get(uname));
				}
				intentByName.setClass(this, NewUserDetailOther.class);
				if(!DataHelper.IsEmpty(UserProfile.getToken()) && UserProfile.getName().equals(uname))
				{
					intentByName.setClass(this, NewUserDetailSelf.class);
					isSelf = true;
				}
				if(!isSelf && cfgVersion.isNewVersion())
				{
					if(!hasJumpTv)
					{
						hasJumpTv = true;
						intentByName.setClass(this, MuzzikTv.class);
						intentByName.putExtra(cfg_key.KEY_TYPE, "NewUserDetailOther");
						DrawTvBackground();
						startActivity(intentByName);
					}
				}
				else
				{
					try {
						Bundle last = this.getIntent().getExtras();
						// This check compares KEY_FROM with the Bundle's KEY_UID, not with the
						// name used to open the page.
						if(last != null && last.containsKey(cfg_key.KEY_FROM) && last.getString(cfg_key.KEY_FROM).equals(bundle.get(cfg_key.KEY_UID)))
						{
							//覆盖
							this.finish();
							overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
						}
						else
						{
							startActivity(intentByName);
							overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
						}
					} catch (Exception e) {
					}
				}
				break;
			}

			// Cases 66, 67 and 69 all need a token, else GotoAuth; the analytics call is skipped
			// when the sender is the "TwDetail" page.
			case 66: // 转发者列表
				if (!Tag.equals("TwDetail")) {
					Analyser.submitPageUseToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_MUZZIK_REMUZZIKERS);
				}
				if (!DataHelper.IsEmpty(UserProfile.getToken())) {

					String msgid = bundle.getString(cfg_key.KEY_MSGID);
					// When DataHelper.mayBeIsTimeStamp accepts the id, nothing is opened and
					// DispatchMessage returns.
					if(DataHelper.mayBeIsTimeStamp(msgid))
					{
						return;
					}
					
					Intent intent = new Intent();
					Bundle bb = new Bundle();
					bb.putString(cfg_key.KEY_TITLE,cfg_key.KEY_TITLE_REMUZZIKERS);
					// UserList receives the remuzzikers request URL, with the post id placed under
					// KEY_UID.
					bb.putString(cfg_key.KEY_REQURL,cfgUrl.mremuzziks(bundle.getString( cfg_key.KEY_MSGID )));
					bb.putString(cfg_key.KEY_UID,bundle.getString( cfg_key.KEY_MSGID));
					intent.putExtras(bb);
					intent.setClass(this, UserList.class);
					try {
						if(cfgVersion.isNewVersion())
						{
							intent.setClass(this, MuzzikTv.class);
							intent.putExtra(cfg_key.KEY_TYPE, "UserList");
							DrawTvBackground();
							startActivity(intent);
						}
						else
						{
							startActivity(intent);
							overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
						}
					} catch (Exception e) {
					}
				} else {
					GotoAuth();
				}
				break;

			case 67: // 分享者列表
				if (!Tag.equals("TwDetail")) {
				Analyser.submitPageUseToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_MUZZIK_SHARERS);
				}
				if (!DataHelper.IsEmpty(UserProfile.getToken())) {
					String msgid = bundle.getString(cfg_key.KEY_MSGID);
					if(DataHelper.mayBeIsTimeStamp(msgid))
					{
						return;
					}
					Intent intent = new Intent();
					Bundle bb = new Bundle();
					bb.putString(cfg_key.KEY_TITLE, cfg_key.KEY_TITLE_SHARES);
					bb.putString(cfg_key.KEY_REQURL, cfgUrl.mshareks(msgid));
					bb.putString(cfg_key.KEY_UID,bundle.getString( cfg_key.KEY_MSGID));
					intent.putExtras(bb);
					intent.setClass(this, UserList.class);
					try {
						if(cfgVersion.isNewVersion())
						{
							intent.setClass(this, MuzzikTv.class);
							intent.putExtra(cfg_key.KEY_TYPE, "UserList");
							DrawTvBackground();
							startActivity(intent);
						}
						else
						{
							startActivity(intent);
							overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
						}
						
					} catch (Exception e) {}
				} else {
					GotoAuth();
				}
				break;

			case 69: // 喜欢者列表
				if (!Tag.equals("TwDetail")) {
					Analyser.submitPageUseToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_MUZZIK_LIKERS);
				}
				if (!DataHelper.IsEmpty(UserProfile.getToken())) {
					// Unlike 66 and 67, the likers case also requires a non-null Bundle containing
					// KEY_MSGID, otherwise it does nothing.
					if (bundle != null
							&& bundle.containsKey(cfg_key.KEY_MSGID)) {
						String msgid = bundle.getString(cfg_key.KEY_MSGID);
						if(DataHelper.mayBeIsTimeStamp(msgid))
						{
							return;
						}
						Intent intent = new Intent();
						Bundle bb = new Bundle();
						bb.putString(cfg_key.KEY_TITLE, cfg_key.KEY_TITLE_LIKES);
						bb.putString(cfg_key.KEY_REQURL,cfgUrl.mmoveds(bundle.getString( cfg_key.KEY_MSGID )));
						bb.putString(cfg_key.KEY_UID,bundle.getString( cfg_key.KEY_MSGID));
						intent.putExtras(bb);
						intent.setClass(this, UserList.class);
						try {
							if(cfgVersion.isNewVersion())
							{
								intent.setClass(this, MuzzikTv.class);
								intent.putExtra(cfg_key.KEY_TYPE, "UserList");
								DrawTvBackground();
								startActivity(intent);
							}
							else
							{
								startActivity(intent);
								overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
							}
						} catch (Exception e) {
						}
					}
				} else {
					GotoAuth();
				}
				break;

			case 106: // 播放器
				Analyser.submitUserActionToUmeng(getApplicationContext(),
						Tag,
						cfg_key.UserAction.KEY_UA_PLAYER);
				Intent ii = new Intent();
				ii.setClass(this, Player.class);
				startActivity(ii);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				break;

			case 84: // 邀请好友
				Intent ii2_ex = new Intent();
				ii2_ex.setClass(this, InviteFriendsEx.class);
				try {
					startActivity(ii2_ex);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);
				} catch (Exception e) {}
				break;

			case 57: { // 设置
				Intent intent = new Intent();
				intent.setClass(this, EditSettings.class);
				try {
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);
				} catch (Exception e) {
				}
				break;
			}
			case 58: { // 打开网页链接
				try {
					String web_url = bundle.getString(cfg_key.KEY_WEBSITE_URL);
					Intent intent=null;
					// URLs containing "muzzik.apk" or "Muzzik.app" start DownloadAppService with a
					// "downloading in background" toast instead of opening a web page; a null URL
					// throws here and is caught below.
					if (web_url.contains("muzzik.apk") || web_url.contains("Muzzik.app")) {
						if (BackgroundService.message_queue!= null) {
							ToastHelper.SendToastMessage(BackgroundService.message_queue, "后台下载中...");
						}
						intent = new Intent();
						intent.putExtra(cfg_key.KEY_WEBSITE_URL, web_url);
						intent.setClass(this, DownloadAppService.class);
						startService(intent);
					} else {
						intent = new Intent();
						// Every other link opens WebPage with a fixed image key, a fixed title and
						// an empty message.
						intent.putExtra(cfg_key.KEY_IMAGE, "FieqckeQDGWACSpDA3P0aDzmGcB6");
						intent.putExtra(cfg_key.KEY_WEBSITE_URL, web_url);
						intent.putExtra(cfg_key.KEY_TITLE, "Muzzik");
						intent.putExtra(cfg_key.KEY_MSG, "");
						intent.setClass(this, WebPage.class);
						try {
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
						} catch (Exception e) {}
					}
				}catch (Exception e) {
					if(lg.isDebug()){
					e.printStackTrace();}
				}
				break;
			}

			case 56: { // 草稿箱
				Intent intent = new Intent();
				intent.setClass(this, DraftBox.class);
				try {
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_bottom,R.anim.shrink);
				} catch (Exception e) {}
				break;
			}
			// Topic results take the topic id and name straight from msg.obj; the outer switch's
			// 52 means unfollow, a different code space.
			case 52: // 话题结果
				Analyser.submitPageUseToUmeng(getApplicationContext(),Tag, cfg_key.PageUse.KEY_PAGE_TOPIC_DETAIL);
				Intent intent = null;
				try {
					intent = new Intent();
					intent.setClass(this, SearchTopicResult.class);
					intent.putExtra(cfg_key.KEY_TOPICID, ((Bundle) msg.obj).getString(cfg_key.KEY_TOPICID));
					intent.putExtra(cfg_key.KEY_NAME, ((Bundle) msg.obj).getString(cfg_key.KEY_NAME));
					if(intent == null)
					{
						return;
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
					return;
				}

				try {
					if(cfgVersion.isNewVersion())
					{
						intent.setClass(this, MuzzikTv.class);
						intent.putExtra(cfg_key.KEY_TYPE, "SearchTopicResult");
						DrawTvBackground();
						startActivity(intent);
					}
					else
					{
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
					}
				} catch (Exception e) {}
				break;

			case 107: { // 私信
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_PRIVATE_CHAT);
				try {
						Bundle last = this.getIntent().getExtras();
						if(last != null && last.containsKey(cfg_key.KEY_FROM) && last.getString(cfg_key.KEY_FROM).equals(bundle.get(cfg_key.IM.TARGET_ID)))
						{
							//覆盖
							this.finish();
							overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
						}
						else
						{
							String targetId = bundle.getString(cfg_key.IM.TARGET_ID);
							// The id equal to cfg_key.KEY_XIAOMAMEI opens
							// IntroducePrivateChatActivity; every other target opens
							// PrivateChatActivity.
							if(cfg_key.KEY_XIAOMAMEI.equals(targetId))
							{
								Intent in = new Intent();
								in.setClass(this, IntroducePrivateChatActivity.class);
								in.putExtra(cfg_key.IM.TARGET_ID, targetId);
								startActivity(in);
								overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
							}
							else
							{
								intent = new Intent();
								intent.setClass(this,PrivateChatActivity.class);
								intent.putExtra(cfg_key.IM.TARGET_ID, targetId);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
							}
						}
				} catch (Exception e) {
					if(lg.isDebug()){
					e.printStackTrace();}
				}
			}
			break;

			case 35: { // 需要登录
				GotoAuth();
			}
			break;
			
			// Replying needs a token; with one, GotoReplyTwPage(String) looks the post up in
			// TwDetailPool.
			case 80: { // 回复
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					try
					{
					GotoAuth();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				} else {
					String msgid = bundle.getString(cfg_key.KEY_MSGID);
					GotoReplyTwPage( msgid );
				}
			}
			break;

			// The comment list opens only when the post is cached in TwDetailPool; an uncached id
			// does nothing.
			case 34884:{ // 评论列表
				if (!Tag.equals("TwDetail")) {
					Analyser.submitPageUseToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_MUZZIK_COMMENTS);
				}
				if (!DataHelper.IsEmpty(UserProfile.getToken())) {
					String msgid = bundle.getString(cfg_key.KEY_MSGID);
					if(TwDetailPool.isContain(msgid)){
					Intent i1 = DataHelper.getCommentListIntent(this,TwDetailPool.getTwDetailInfo(msgid));
					try {
						startActivity(i1);
						overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
					} catch (Exception e) {
					}}
				} else {
					GotoAuth();
				}
				}
				
				break;
				
			case 23:{ // Muzzik详情
				Analyser.submitPageUseToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_MUZZIK_DETAIL);
				String msgid = bundle.getString(cfg_key.KEY_MSGID);
				// A cached post gets a full Intent from DataHelper; an uncached one falls to the
				// else branch, which opens TwDetail with only the id so that page loads the rest.
				if(TwDetailPool.isContain(msgid)){
				Intent i2 = DataHelper.getTwDetailIntent(this,TwDetailPool.getTwDetailInfo(msgid));
				try{
					if(i2!=null)
					{
							if(bundle.containsKey(cfg_key.KEY_FROM))
							{
								i2.putExtra(cfg_key.KEY_FROM, bundle.getString(cfg_key.KEY_FROM));
							}
							if(cfgVersion.isNewVersion())
							{
								if(!hasJumpTv)
								{
									hasJumpTv = true;
									i2.setClass(this, MuzzikTv.class);
									i2.putExtra(cfg_key.KEY_TYPE, "TwDetail");
									DrawTvBackground();
									startActivity(i2);
								}
							}
							else
							{
								startActivity(i2);
								overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
							}
					}
					 
				}
				 
				catch (Exception e) {
				}}
				else
				{
					try {
						Intent intent2 = new Intent();
						intent2.putExtra(cfg_key.KEY_MSGID, msgid);
						if(bundle.containsKey(cfg_key.KEY_FROM))
						{
							intent2.putExtra(cfg_key.KEY_FROM, bundle.getString(cfg_key.KEY_FROM));
						}
						intent2.setClass(this,TwDetail.class);
						startActivity(intent2);
						overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
					} catch (Exception e2) {
					}
				}
				}
				
				break;
				
			case 54: { // 退出
 
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
				break;
			}
			
			case 81:{ // 查看升级通知
				
				// At 100 percent progress with the file present, the downloaded package is handed
				// to the system installer via ACTION_VIEW; any other state opens the Upgrade page.
				if (100 == NotificationProfile.GetDownloadProgress() && FileHelper.isFileExist(NotificationProfile.GetNewAppFilePath())) {
					Analyser.submitUserActionToUmeng(getApplicationContext(),
							Tag,
							cfg_key.UserAction.KEY_UA_CHECK_NOTIFY_INSTALL);
					// 100%
					File apkfile = new File(NotificationProfile.GetNewAppFilePath());
					if (apkfile != null && apkfile.exists()) {
						Intent i = new Intent();
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setAction(android.content.Intent.ACTION_VIEW);
						i.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
						startActivity(i);
					}

				} else {
					Analyser.submitUserActionToUmeng(getApplicationContext(),
							Tag,
							cfg_key.UserAction.KEY_UA_CHECK_NOTIFY_UPGRADE);
					Intent intent3 = new Intent();
					intent3.setClass(this, Upgrade.class);
					startActivity(intent3);
				}
				break;
			}
			
			default:
				break;
			}

		}
			break;

		// Delegates to BackgroundService with MessageType 8196.
		case 8196: // 扫描本地文件
			StartBackGroundServiceAndStartToScanLocalFile();
			break;

		case TOAST_MSG: { // 需要提示的toast
			Bundle bundle = (Bundle) msg.obj;
			String msg_toast = bundle.getString(cfg_key.KEY_MSG);
			
			// Only texts that ErrorHelper classifies as an error (type not -1) are checked against
			// the history, so ordinary notices repeat while each error text shows once per page.
			if(-1 != ErrorHelper.GetErrorType(lg.fromHere(), msg_toast))
			{
				if(ToastHistory().containsKey(msg_toast))
				{
					break;
				}
			}
			

			// Every shown text is recorded, including non-error ones, though only error texts are
			// later suppressed.
			ToastHistory().put(msg_toast, "");
			Toast.makeText(getApplication(), msg_toast, 3).show();
		}
			break;

		// 12302 asks for a post to be rendered; see RenderMessage.
		case 12302: { // render message
			RenderMessage(msg);
		}
			break;

		case HTTP_POST_ERROR: // HTTP 返回错误
		{
			DealWithError((Bundle) msg.obj);
		}
			break;

		// 8231 comes from onResume's delayed message and the notification-update broadcast
		// registered by registerBrocast.
		case 8231: { // 通知栏更新
			if(lg.isDebug()){
				lg.i(lg.fromHere(), lg._FUNC_(), Tag + "-" + "BROCAST_NOTIFICATION_UPDATE "+"NeedTimer:"+NeedTimer + "\n"
						+ "notifyer is" + (notifyer !=  null ? " NOT NULL" : " NULL"));
			}
			if( NeedTimer && notifyer != null)
			{
				notifyer.UpdateTitle();
			}
		}
			break;
			
		// 8275 always opens the Upgrade page, with no download-state check.
		case 8275: // 显示升级信息
		{
			
			Intent intent = new Intent();
			intent.setClass(this, Upgrade.class);
			startActivity(intent);

			break;
		}
		
		// Unknown codes are treated as error reports; a msg.obj that is not a Bundle throws on the
		// cast and is only printed in debug builds.
		default:
			try {
				DealWithError((Bundle) msg.obj);
			} catch (Exception e) {
				if(lg.isDebug()){e.printStackTrace();}
			}
			break;
		}
	}

	/**
	 * Updates FollowPool and UnFollowPool at once so the UI can reflect the change before the
	 * server answers; the request then runs on a new thread.
	 */
	public void FollowUser(final String _userid)
	{
		if(!"MuzzikTv".equals(Tag))
		{
			Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
							cfg_key.UserAction.KEY_UA_FOLLOW);
		}
		
		FollowPool.FollowUser(_userid);
		UnFollowPool.FollowUser(_userid);
		new Thread()
		{
			public void run() {
				if(lg.isDebug()){lg.i(lg.fromHere(), "FollowUser", _userid);}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
 
				Message msg = null;
				// The parameter name depends on isLucVersion; the URL and the Post call are the
				// same in both branches.
				if(cfgVersion.isLucVersion())
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.followerId, _userid));
					msg = Post(cfgUrl.follow(), 0,nameValuePairs);
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, _userid));
					msg = Post(cfgUrl.follow(), 0,nameValuePairs);
				}
				
				// Post returns what: -1 with a status -1 Bundle when offline, so only a real
				// successful response updates the cached user detail and sends the follow-success
				// broadcast.
				if(msg != null && HttpHelper.IsSuccessRequest(msg))
				{
					CacheHelper.updateUserDetailCache(getApplicationContext(),  _userid, true);
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_UID, _userid);
					BrocastHelper.FollowSuccessBrocast(getApplicationContext(), bundle);
				}
				

			};
		}.start();
	}

	/**
	 * Mirror of FollowUser: the pools are updated first, then the unfollow request runs on its own
	 * thread, and on success the cache is set to not-following and the unfollow broadcast is sent.
	 */
	public void UnFollowUser(final String _userid)
	{
		if(!"MuzzikTv".equals(Tag))
		{
			Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
							cfg_key.UserAction.KEY_UA_FOLLOW);
		}
		
		FollowPool.UnFollowUser(_userid);
		UnFollowPool.UnFollowUser(_userid);
		new Thread()
		{
			public void run() {
				if(lg.isDebug()){lg.i(lg.fromHere(), "UN_FollowUser", _userid);}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				Message msg = null;
				if(cfgVersion.isLucVersion())
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.followerId, _userid));
					msg = Post(cfgUrl.unfollow(), 0,nameValuePairs);
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, _userid));
					msg = Post(cfgUrl.unfollow(), 0,nameValuePairs);
				}
 
				if(msg != null && HttpHelper.IsSuccessRequest(msg))
				{
					CacheHelper.updateUserDetailCache(getApplicationContext(),  _userid, false);
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_UID, _userid);
					BrocastHelper.UnFollowSuccessBrocast(getApplicationContext(), bundle);
				}
				

			};
		}.start();
	}

	
	/**
	 * Three outcomes: a post already in MessagePool is announced at once with 12303 carrying the
	 * id; a post in TwDetailPool is rendered on a makeMessageThread; a post in neither pool is
	 * ignored.
	 */
	public void RenderMessage(Message msg) {
		try {
			// 如果缓存中已有,包括正在render的状态,不需要再次render
			// 如果没有,启动线程开始render message
			Bundle bundle = (Bundle) msg.obj;
			String msgid = bundle.getString( cfg_key.KEY_MSGID);
			if (MessagePool.isContain(msgid) && message_queue != null) {
				Message mm = new Message();
				mm.what = 12303;
				mm.obj = msgid;
				message_queue.sendMessage(mm);

			} else if (TwDetailPool.isContain( msgid )) {
				// The render offset is device-wide: the first Bundle carrying KEY_OFFSET while it
				// is 0 fixes it, and later offsets are ignored.
				if (cfg_Device.getRenderMessageOffset() == 0 && bundle.containsKey(cfg_key.KEY_OFFSET))
				{
					cfg_Device.setRenderMessageOffset(bundle.getInt( cfg_key.KEY_OFFSET ));	
				}
				// With no offset known yet, no render thread starts, so the request has no effect.
				if(cfg_Device.getRenderMessageOffset() != 0)
				{
					new makeMessageThread(
							this.getApplicationContext(),
							message_queue,
							msgid,
							cfg_Device.getRenderMessageOffset()).start();
				}
			}
		} catch (Exception e) {
			if(lg.isDebug()){e.printStackTrace();}
		}
	}

	/**
	 * Stores this page's Tag in AuthProfile before opening Authorize.
	 */
	public void GotoAuth(){
		try {
			AuthProfile.setPageName(Tag);
			Intent intent = new Intent();
			intent.setClass(this,Authorize.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the ChoseMusic config store to a fresh "reply" draft for this post, then opens
	 * Comment; the Bundle and the store both carry the reply target.
	 */
	public void GotoReplyTwPage( HashMap<String, Object> data )
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		Context context = this.getApplicationContext();
		String msgid = (String) data.get(cfg_key.KEY_MSGID);

		if(lg.isDebug()){
		lg.i(lg.fromHere(), "msgid ", "msgid = "+msgid);
		lg.i(lg.fromHere(), "msgid "+msgid, "data = "+data.toString());}
		
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		
		String uid = (String)data.get(cfg_key.KEY_UID);
		
		// The store is destroyed first so values from an earlier draft cannot leak into this
		// reply.
		ConfigHelper.DestoryProfile(getApplicationContext(), cfg_cache.ChoseMusic);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MSGID, msgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MSG, "");
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_IMG_PATH, "");
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_TOID, "");
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_TONAME, "");
		
		// A reply target is set only when the post's author is not the logged-in user; a null uid
		// in data throws here.
		if ( DataHelper.IsEmpty(UserProfile.getId()) || ( !uid.equals(UserProfile.getId())) ) // 不是自己发的信息
		{
			bundle.putString(cfg_key.KEY_TOID, uid);
			bundle.putString(cfg_key.KEY_TONAME, UserInfoPool.getUserInfo( (String)data.get(cfg_key.KEY_UID) ).getName());
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_TOID, (String)data.get(cfg_key.KEY_UID));
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_TONAME, UserInfoPool.getUserInfo( (String)data.get(cfg_key.KEY_UID) ).getName());
		}
		
		// A private post makes the reply draft non-public as well.
		if( data.containsKey(cfg_key.KEY_PRIVATE) && (Boolean)data.get(cfg_key.KEY_PRIVATE) )
		{
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_PUBLIC_TYPE, cfg_key.KEY_IS_NOT_PUBLIC);
		}
		
		intent.putExtras(bundle);
		intent.setClass(this, Comment.class);
		try {
			startActivity(intent);
			overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
		} catch (Exception e) 
		{
		}
	}
	
	/**
	 * Works only from the TwDetailPool cache; an uncached id logs in debug builds and opens
	 * nothing.
	 */
	public void GotoReplyTwPage( String msgid )
	{
		Analyser.submitPageUseToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_REPLY_MUZZIK);
		HashMap<String, Object> data =  TwDetailPool.getTwDetailInfo( msgid );
		if(data == null)
		{
			if(lg.isDebug())
			{
				lg.e(lg.fromHere(), "msgid ", "fuck ! has not cache data msgid = "+msgid);
			}
		}
		else
		{
			GotoReplyTwPage( data );
		}
		
	}

	/**
	 * Share SDK handles, created lazily by the share methods and nulled by Release.
	 */
	IWXAPI weixinapi = null;
	protected IWeiboShareAPI weiboAPI = null;
	protected Tencent tencent = null;
	QQShare qqShare = null;
	QQAuth qqAuth = null;
	
	 
	/**
	 * Acts on the tapped share button whose view id is in the Bundle's KEY_ID, then always records
	 * the attempt and tells BackgroundService, for every id including unknown ones.
	 */
	public void GoToShareDestinationPage(Message msg , String Tag_FROM)
	{
		Bundle params = (Bundle)msg.obj;
		int id = params.getInt(cfg_key.KEY_ID);
		String channel = "unknown";
		switch (id)
		{
			case R.id.share_to_wechat:
				channel = "wechat";
				if(lg.isDebug()){lg.i(lg.fromHere(), lg._FUNC_(), "id = "+id+" share_to_wechat");}
				
				// WeChat and moment shares need a non-empty share_msgid that is also cached in
				// TwDetailPool; otherwise no share page opens, though the attempt below is still
				// recorded.
				if ( !DataHelper.IsEmpty(share_msgid)) 
				{
					//分享muzzik到微信朋友 
					if(TwDetailPool.isContain(share_msgid))
					{
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_MSGID, share_msgid);
						intent.putExtra(cfg_key.KEY_SHARE_FOR, cfg_key.KEY_SHARE_FOR_WECHAT);
						intent.putExtra(cfg_key.KEY_SHARE_TYPE, cfg_key.KEY_SHARE_TYPE_MUZZIK);
						intent.setClass(getApplicationContext(), WXEntryActivity.class);
						startActivity(intent);
					}
				} 
				break;
				
			case R.id.share_to_qq:
				channel = "qq";
				if(lg.isDebug()){lg.i(lg.fromHere(), lg._FUNC_(), "id = "+id+" share_to_qq");}
				
				// QQ sharing first needs the music URL, fetched on a worker thread that then calls
				// TryToShareToQQ.
				getMusicUrlForShareToQQ();
				
				break;
				
			case R.id.share_to_weibo:
				channel = "weibo";
				if(lg.isDebug()){lg.i(lg.fromHere(), lg._FUNC_(), "id = "+id+" share_to_weibo");}
				TryToShareMuzzikToWeiBo();
				break;
				
			case R.id.share_to_moment:
				channel = "moment";
				if(lg.isDebug()){lg.i(lg.fromHere(), lg._FUNC_(), "id = "+id+" share_to_moment");}

				if ( !DataHelper.IsEmpty(share_msgid)) 
				{
					//分享muzzik到微信朋友圈 
					if(TwDetailPool.isContain(share_msgid))
					{
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_MSGID, share_msgid);
						intent.putExtra(cfg_key.KEY_SHARE_FOR, cfg_key.KEY_SHARE_FOR_MOMENT);
						intent.putExtra(cfg_key.KEY_SHARE_TYPE, cfg_key.KEY_SHARE_TYPE_MUZZIK);
						intent.setClass(getApplicationContext(), WXEntryActivity.class);
						startActivity(intent);
					}
				} 
				break;
			
			case R.id.share_to_qzone:
				channel = "qzone";
				if(lg.isDebug()){lg.i(lg.fromHere(), lg._FUNC_(), "id = "+id+" share_to_qzone");}
				
				TryToShareMuzzikToQZone();
				break;
				
			case R.id.share_to_more:
			{
				// Without a token the in-app share goes to login, and channel stays "unknown" in
				// the record below.
				if ( DataHelper.IsEmpty(UserProfile.getToken())) 
				{
					GotoAuth();
				} 
				else
				{
					channel = "Muzzik";
					Intent intent = new Intent();
					intent.setClass(this,ChoseMuzzikerToShare.class);
					intent.putExtra(cfg_key.KEY_MSGID, share_msgid);
					intent.putExtra(cfg_key.KEY_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
					startActivity(intent);
					overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
				} 
			}
			break;

			default:
				if(lg.isDebug()){lg.i(lg.fromHere(), lg._FUNC_(), "id = "+id+" God Can't find it!!!");}
				break;
		}

		//记录分享信息
		long taskid = System.currentTimeMillis();
		// The attempt is stored as a failure record keyed by the current time in milliseconds; the
		// same value goes to BackgroundService as the task id.
		CacheHelper.WriteShareFailRecord(getApplicationContext(),taskid, share_msgid, channel);
		//告诉后台需要分享了
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_MSGID, share_msgid);
		bundle.putString(cfg_key.KEY_CHANNEL, channel);
		bundle.putString(cfg_key.KEY_TASK_ID,taskid+"");
		Message sendMsg = new Message();
		sendMsg.what = 12288;
		sendMsg.obj = bundle;
		// Message 12288 carries post id, channel and task id to BackgroundService.
		BackgroundService.PostMessage(sendMsg);
		
		// 分享数更新
		try {
			// Bumps the cached share count by one, e.g. 4 becomes 5, then broadcasts the change;
			// an uncached post throws and only the count and broadcast are skipped.
			int shareSum = (Integer) ( TwDetailPool.getTwDetailInfo( share_msgid ) ).get(cfg_key.KEY_SHARE_SUM);
			TwDetailPool.getTwDetailInfo( share_msgid ).put(cfg_key.KEY_SHARE_SUM, shareSum + 1);
			
			BrocastHelper.SendShareStateUpdateBrocast(getApplicationContext(), bundle);
		} catch (Exception e) {
			if(lg.isDebug()){e.printStackTrace();}
		}
		
	}
	
	/**
	 * URL counterpart of GoToShareDestinationPage: it logs the channel with Tag_FROM first and
	 * writes no share record or count.
	 */
	public void ShareUrlDestinationPage(Message msg,String url, String Tag_FROM){
		Bundle params = (Bundle)msg.obj;
		int id = params.getInt(cfg_key.KEY_ID);

		switch (id)
		{
			case R.id.share_to_wechat:
				Analyser.submitUserActionToUmeng(getApplicationContext(), "SHARE_URL_TO_WECHAT", ""+Tag_FROM);
				
				// WeChat targets still require a non-empty share_msgid, though the payload is the
				// URL, title, content and image fields.
				if ( !DataHelper.IsEmpty(share_msgid)) 
				{
					//分享muzzik到微信朋友 
					Intent intent = new Intent();
					intent.putExtra(cfg_key.KEY_MSGID, share_msgid);
					intent.putExtra(cfg_key.KEY_SHARE_FOR, cfg_key.KEY_SHARE_FOR_WECHAT);
					intent.putExtra(cfg_key.KEY_SHARE_TYPE, cfg_key.KEY_SHARE_TYPE_URL);
					intent.putExtra(cfg_key.KEY_WEBSITE_URL, url);
					intent.putExtra(cfg_key.KEY_TITLE, shareTitle);
					intent.putExtra(cfg_key.KEY_MSG, shareContent);
					intent.putExtra(cfg_key.KEY_IMAGE, website_image_url);
					intent.setClass(getApplicationContext(), WXEntryActivity.class);
					startActivity(intent);
				} 
				break;
				
			case R.id.share_to_qq:
				Analyser.submitUserActionToUmeng(getApplicationContext(), "SHARE_URL_TO_QQ", ""+Tag_FROM);
				
				TryToShareWebsiteToQQ(url);
				
				break;
				
			case R.id.share_to_weibo:
				Analyser.submitUserActionToUmeng(getApplicationContext(), "SHARE_URL_TO_WEIBO", ""+Tag_FROM);
				TryToShareWebsiteToWeiBo(url);
				break;
				
			case R.id.share_to_moment:
				Analyser.submitUserActionToUmeng(getApplicationContext(), "SHARE_URL_TO_MOMENT", ""+Tag_FROM);

				if ( !DataHelper.IsEmpty(share_msgid)) 
				{
					//分享muzzik到微信朋友圈 
					Intent intent = new Intent();
					intent.putExtra(cfg_key.KEY_MSGID, share_msgid);
					intent.putExtra(cfg_key.KEY_SHARE_FOR, cfg_key.KEY_SHARE_FOR_MOMENT);
					intent.putExtra(cfg_key.KEY_SHARE_TYPE, cfg_key.KEY_SHARE_TYPE_URL);
					intent.putExtra(cfg_key.KEY_WEBSITE_URL, url);
					intent.putExtra(cfg_key.KEY_TITLE, shareTitle);
					intent.putExtra(cfg_key.KEY_MSG, shareContent);
					intent.putExtra(cfg_key.KEY_IMAGE, website_image_url);
					intent.setClass(getApplicationContext(), WXEntryActivity.class);
					startActivity(intent);
				} 
				break;
			
			case R.id.share_to_qzone:
				Analyser.submitUserActionToUmeng(getApplicationContext(), "SHARE_URL_TO_QZONE", ""+Tag_FROM);
				
				TryToShareWebsiteToQZone(url);
				break;
				
			case R.id.share_to_more:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), "SHARE_URL_TO_MUZZIK", ""+Tag_FROM);
				
				if ( DataHelper.IsEmpty(UserProfile.getToken())) 
				{
					GotoAuth();
				} 
				else
				{
					Intent intent = new Intent();
					intent.setClass(this,ChoseMuzzikerToShare.class);
					intent.putExtra(cfg_key.KEY_TYPE, cfg_key.IM.MESSAGE_TYPE_URL);
					// The in-app URL share sends share_url, not the url argument.
					intent.putExtra(cfg_key.KEY_URL, share_url);
					intent.putExtra(cfg_key.KEY_TITLE, shareTitle);
					startActivity(intent);
					overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
				} 
			}
			
			break;
			default:
				break;
		}
	}
	

	/**
	 * 分享QQ空间
	 */
	public void TryToShareMuzzikToQZone() 
	{

		// Shares a fixed title and summary with this post's web detail link and a fixed QQ Zone
		// image; the listener only logs the outcome in debug builds.
		try {
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title","Muzzik");
				params.putString("summary","我正在用Muzzik发现好音乐,一起来吧!");
				params.putString("targetUrl",cfgUrl.mdetailex4Web(share_msgid));
				params.putInt("cflag", 1);
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(cfgUrl.URL_SHARE_QZONE);
				params.putStringArrayList("imageUrl",imageUrls);
				// The Tencent instance is created on first use and then reused by every QQ share
				// method until Release.
				if(tencent == null)
				{
					tencent = Tencent.createInstance(cfgVersion.QQappId(), this);
				}
				tencent.shareToQzone(this, params,
									new IUiListener() 
									{
										@Override
										public void onError(UiError arg0) {
											if(lg.isDebug()){lg.e(lg.fromHere(), Tag, "onError "+arg0.toString());}
										}
										@Override
										public void onComplete(Object arg0) {
											if(lg.isDebug()){lg.i(lg.fromHere(), Tag, "分享到QQ空间成功");}
										}
										@Override
										public void onCancel() {
										}
									});
				if(lg.isDebug()){lg.e(lg.fromHere(), Tag, "isSessionValid()  is = "+tencent.isSessionValid()+ " getOpenId = "+tencent.getOpenId());
				lg.e(lg.fromHere(), Tag, ""+tencent.toString());}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}
	
	/**
	 * Needs share_msgid cached in TwDetailPool and recommandHost already set; the music name and
	 * artist become title and summary.
	 */
	public void TryToShareToQQ() {
		
		try {
			HashMap<String, Object> Twinfo = TwDetailPool.getTwDetailInfo( share_msgid );
			
			Bundle params = new Bundle();
			params.putInt("req_type", 2);
			params.putString("title", (String) Twinfo.get(cfg_key.KEY_MUSICNAME));
			params.putString("summary", (String)Twinfo.get(cfg_key.KEY_MUSICARTIST));
			params.putString("targetUrl", cfgUrl.QQ_APP_STORE);
			params.putString("imageUrl", cfgUrl.URL_LOGO);
			params.putString("audio_url", recommandHost);
			params.putString("appName", "Muzzik");
			params.putInt("cflag", 2);
			if(tencent == null)
			{
				tencent = Tencent.createInstance(cfgVersion.QQappId(), this);
			}
			tencent.shareToQQ(this, params, new IUiListener(){
				@Override
				public void onError(UiError arg0) {
					if(lg.isDebug()){lg.e(lg.fromHere(), Tag, "onError "+arg0.toString());}
				}
				@Override
				public void onComplete(Object arg0) {
					if(lg.isDebug()){lg.i(lg.fromHere(), Tag, "分享到QQ成功");}
				}
				@Override
				public void onCancel() {
				}
			});
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs off the UI thread: reads the music hash of the cached post, builds recommandHost from
	 * it, then hops to the UI thread to share; an uncached post or empty hash shares nothing.
	 */
	private void getMusicUrlForShareToQQ() {
		  new Thread() {
		   @Override
		   public void run() {
		    try {
		     if (TwDetailPool.isContain( share_msgid ) )
		     {
		      String hashCode = (String) ( TwDetailPool.getTwDetailInfo( share_msgid ) )
		        .get(cfg_key.KEY_MUSICHASH);
		      if (!DataHelper.IsEmpty(hashCode))
		      {
		       recommandHost = cfgUrl.getRecommandHost(hashCode);
		       runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		         TryToShareToQQ();
		        }
		       });
		      }
		     }
		    }
		    catch (Exception e)
		    {
		     if(lg.isDebug()){e.printStackTrace();}
		    }
		   }
		  }.start();
		 }
	
	public Bitmap shareBmp = null;
	/**
	 * When a bitmap is ready it is first written to a file whose path is stored in ChoseMusic,
	 * then the text and image are sent to Weibo.
	 */
	public void TryToShareMuzzikToWeiBo()
	{ 
		if(shareBmp != null)
 	{
 	try 
 	{
					// Example name: upload dir + "1700000000000" + "." + the KEY_LYRIC_IMG_PATH
					// string + ".jpg".
					String imgPath =  new StringBuilder(String.valueOf(UserProfile.getUploadDir())).append(System.currentTimeMillis()).append(".").append(cfg_key.KEY_LYRIC_IMG_PATH).append(".jpg").toString();
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, 
													getApplicationContext()  ,
													cfg_key.KEY_LYRIC_IMG_PATH,
													imgPath);
					  FileOutputStream out = new FileOutputStream(new File(imgPath));
					  shareBmp.compress(Bitmap.CompressFormat.PNG, 100, out); 
					  out.close();
	} 
 	catch (Exception e) 
 	{
 		if(lg.isDebug()){e.printStackTrace();}
	}
 	}
		// The Weibo API is created and registered only once per page until Release.
		if( weiboAPI == null ) {
        		weiboAPI = WeiboShareSDK.createWeiboAPI(this, cfgVersion.WeiBoAppKey());
        		weiboAPI.registerApp();
        }
    	        
        // If the Weibo app is not installed, nothing is sent and nothing is reported.
        if( weiboAPI.isWeiboAppInstalled()) 
        {
        	try  
        	{
	            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	            
	            TextObject textObject = new TextObject();
	            // The post text is a fixed invitation followed by this post's web detail link and
	            // a space.
	            textObject.text = new StringBuilder("我正在用#Muzzik#发现好音乐,一起来吧! ").append(cfgUrl.mdetailex4Web(share_msgid)).append(" ").toString();
	            weiboMessage.textObject = textObject;
	            weiboMessage.imageObject = null;
	            if(shareBmp != null)
	            {
	            	ImageObject imageObject = new ImageObject();  
		            imageObject.setImageObject(shareBmp);
		            weiboMessage.imageObject = imageObject;
	            }
	            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	            // The current time in milliseconds serves as the request's transaction id.
	            request.transaction= String.valueOf(System.currentTimeMillis());
	            request.multiMessage = weiboMessage;
	            weiboAPI.sendRequest(request);
	            
        	}
        	catch(Exception e)
        	{
        		if(lg.isDebug()){e.printStackTrace();}
        	}	
        }
 	}
	
	/**
	 * Same flow as TryToShareMuzzikToQZone but with this page's title, content, target url and
	 * image.
	 */
	public void TryToShareWebsiteToQZone(String url)
	{
		try {
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title",shareTitle);
			params.putString("summary",shareContent);
			params.putString("targetUrl",url);
			params.putInt("cflag", 1);
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(website_image_url);
			params.putStringArrayList("imageUrl",imageUrls);

			if(tencent == null)
			{
				tencent = Tencent.createInstance(cfgVersion.QQappId(), this);
			}
			tencent.shareToQzone(this, params,
								new IUiListener() 
								{
									@Override
									public void onError(UiError arg0) {
										if(lg.isDebug()){lg.e(lg.fromHere(), Tag, "onError "+arg0.toString());}
									}
									@Override
									public void onComplete(Object arg0) {
										if(lg.isDebug()){lg.i(lg.fromHere(), Tag, "分享到QQ空间成功");}
									}
									@Override
									public void onCancel() {
									}
								});
			if(lg.isDebug()){lg.e(lg.fromHere(), Tag, "isSessionValid()  is = "+tencent.isSessionValid()+ " getOpenId = "+tencent.getOpenId());
			lg.e(lg.fromHere(), Tag, ""+tencent.toString());}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * QQ share of a link built from shareTitle, shareContent and website_image_url.
	 */
	public void TryToShareWebsiteToQQ(String url)
	{
		try {
			if(lg.isDebug()){lg.i(lg.fromHere(), "url", url+"");}
			
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", shareTitle);
			params.putString("summary",shareContent);
			params.putString("targetUrl", url);
			params.putString("imageUrl", website_image_url);
			params.putString("appName", "Muzzik");
			params.putInt("cflag", 2);
			if(tencent == null)
			{
				tencent = Tencent.createInstance(cfgVersion.QQappId(), this);
			}
			tencent.shareToQQ(this, params, new IUiListener(){
				@Override
				public void onError(UiError arg0) {
					if(lg.isDebug()){lg.e(lg.fromHere(), Tag, "onError "+arg0.toString());}
				}
				@Override
				public void onComplete(Object arg0) {
					if(lg.isDebug()){lg.i(lg.fromHere(), Tag, "分享到QQ成功");}
				}
				@Override
				public void onCancel() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as TryToShareMuzzikToWeiBo, except the text is only the url plus a space and no
	 * file is written.
	 */
	public void TryToShareWebsiteToWeiBo(String url)
	{
		if( weiboAPI == null ) 
		{
        	weiboAPI = WeiboShareSDK.createWeiboAPI(this, cfgVersion.WeiBoAppKey());
        	weiboAPI.registerApp();
        }
    	        
        if( weiboAPI.isWeiboAppInstalled()) 
        {
        	try 
        	{
	            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	            TextObject textObject = new TextObject();
	            // String.valueOf turns a null url into the text "null" instead of throwing.
	            textObject.text = new StringBuilder(String.valueOf(url)).append(" ").toString();
	            weiboMessage.textObject = textObject;
	            weiboMessage.imageObject = null;
	            if(shareBmp != null)
	            {
	            	ImageObject imageObject = new ImageObject();  
		            imageObject.setImageObject(shareBmp);
		            weiboMessage.imageObject = imageObject;
	            }
	            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	            request.transaction= String.valueOf(System.currentTimeMillis());
	            request.multiMessage = weiboMessage;
	            weiboAPI.sendRequest(request);
        	} 
        	catch(Exception e)
        	{
        		if(lg.isDebug()){e.printStackTrace();}
        	}	
        }
	}
	
	/**
	 * 动作
	 */

	public void TryToReMuzzik(final String msgid) {

		// 记录本地的转发动作
		MyReMuzzikAcitionRecord.ReMuzzikTw(msgid);
		// 取消原有的DeleteReMuzzikTw记录
		MyDeleteReMuzzikAcitionRecord.cancelDeleteReMuzzikTw(msgid);

		// reMuzzik总数增1
		try {
			// Local state changes first: the re-post is recorded, any pending delete is cancelled
			// and the cached count rises by one, e.g. 7 to 8; an uncached post skips only the
			// count.
			int reMuzzikSum = (Integer) (TwDetailPool.getTwDetailInfo(msgid))
					.get(cfg_key.KEY_RE_MUZZIK_SUM);
			TwDetailPool.getTwDetailInfo(msgid).put(
					cfg_key.KEY_RE_MUZZIK_SUM, reMuzzikSum + 1);
		} catch (Exception e) {
			if(lg.isDebug()){e.printStackTrace();}
		}

		// The broadcast goes out before the server call, so the UI shows the new state even if the
		// request later fails.
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		BrocastHelper.SendReMuzzikStateUpdateBrocast(getApplicationContext(),
				bundle);

		new Thread() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				/** 发送转发的请求 */
				Message msg = null;
				// LUC builds POST feedId; others PUT KEY_RE_MUZZIK. Both call HttpHelper directly,
				// so no offline check or Wi-Fi refresh happens here.
				if(cfgVersion.isLucVersion())
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.feedId, msgid));
					msg = HttpHelper.Post(cfgUrl.reMuzzik(), 0, nameValuePairs);
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_RE_MUZZIK, msgid));
					msg = HttpHelper.Put(cfgUrl.reMuzzik(), 0, nameValuePairs);
				}
				
				
				// The success toast goes through BackgroundService's queue because this code runs
				// on a worker thread.
				if (null != msg && HttpHelper.IsSuccessRequest(msg)) {
					ToastHelper.SendToastMessage(
							BackgroundService.message_queue,
							cfg_Notice.pushTw.REMUZZIK_TW_SUCCESS_TITLE());
				}
			};
		}.start();
	}

	/**
	 * Reverses TryToReMuzzik: lowers the cached count, broadcasts, clears both local records, then
	 * sends the delete request on a new thread.
	 */
	public void TryToDeleteReMuzzik(final String msgid) {

		try {
			int reMuzzikSum = (Integer) (TwDetailPool.getTwDetailInfo(msgid))
					.get(cfg_key.KEY_RE_MUZZIK_SUM);
			 
			// The count never goes below zero: 0 becomes -1 and is reset to 0, while 3 becomes 2.
			if (--reMuzzikSum < 0) {
				reMuzzikSum = 0;
			}
			TwDetailPool.getTwDetailInfo(msgid).put(
					cfg_key.KEY_RE_MUZZIK_SUM, reMuzzikSum);
		} catch (Exception e) {
			if(lg.isDebug()){e.printStackTrace();}
		}
		if(lg.isDebug()){lg.e(lg.fromHere(), lg._FUNC_(), "msgid:"+msgid);}

		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		BrocastHelper.SendReMuzzikStateUpdateBrocast(getApplicationContext(),
				bundle);
		MyReMuzzikAcitionRecord.DeleteReMuzzikTw(msgid);
		MyDeleteReMuzzikAcitionRecord.DeleteReMuzzikTw(msgid);

		new Thread() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = null;
				// LUC builds POST with feedId; others send DELETE to the same URL with no
				// parameters.
				if(cfgVersion.isLucVersion())
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.feedId, msgid));
					msg = HttpHelper.Post(cfgUrl.deleteReMuzzik(msgid), 0, nameValuePairs);
				}
				else
				{
					msg = HttpHelper.Delete(cfgUrl.deleteReMuzzik(msgid), 0, nameValuePairs);
				}
 				
 				
				if (null != msg && HttpHelper.IsSuccessRequest(msg)) {
					ToastHelper.SendToastMessage(
							BackgroundService.message_queue,
							cfg_Notice.pushTw.DELTE_REMUZZIK_TW_SUCCESS_TITLE());
				}
			};
		}.start();
	}

	/**
	 * 处理错误
	 */
	public void DealWithError(Bundle bundle) {
		// NoticeCode stays -1 for a null Bundle or missing key, which lands in the default branch,
		// so the Bundle is read below only when it is present.
		int NoticeCode = -1;
		if (bundle != null) {
			try {
				if (bundle.containsKey(cfg_key.KEY_NOTICECODE)) {
					NoticeCode = bundle.getInt(cfg_key.KEY_NOTICECODE);
				}
			} catch (Exception e) {
				if(lg.isDebug()){e.printStackTrace();}
			}
		}

		// HTTP_ERROR branches on the HTTP status under KEY_STATECODE; REQUEST_ERROR branches on
		// the "ErrorType" int.
		switch (NoticeCode) {
			case HTTP_ERROR: {
	
				int StateCode = bundle.getInt(cfg_key.KEY_STATECODE);
				switch (StateCode) {
				case 0: {
					String errorString = bundle.getString(cfg_key.KEY_REASON);
					// Status 0 means no HTTP status arrived, so the reason text is passed to
					// ErrorHelper.GetErrorType and its result is not used here.
					ErrorHelper.GetErrorType(lg.fromHere(), errorString);
					if(lg.isDebug()){lg.i(lg.fromHere(),errorString, "");}
				}
					break;
				case 401:
					// On 401 BackgroundService is sent an empty message with code 8194.
					BackgroundService.PostEmptyMessage(8194);
					break;
				case 404:
					break;
				case 500:
					if(lg.isDebug()){ToastHelper.SendToastMessage(message_queue, SERVER_ERROR);}
					break;

				case 502:
					break;

				default: 
					String msg =  "http code: "+StateCode;
					 
					 
					if(lg.isDebug()){lg.i(lg.fromHere(), msg, "reason: "+bundle.getString(cfg_key.KEY_REASON));}
					
					break;
				}
			}
				break;
			case REQUEST_ERROR: {
				int ErrorType = bundle.getInt("ErrorType");
				switch (ErrorType) {
				case TOKEN_EXPIRE:
					if(lg.isDebug()){lg.i(lg.fromHere(), "TOKEN_EXPIRE", "");}
					// Re-login happens only when UserProfile.needReLogin accepts the current time.
					if(UserProfile.needReLogin(System.currentTimeMillis()))					
					{
						TryToReLogin();
					}
					break;
				default:
					break;
				}
			}
				break;
			default:
				break;
		}
	}

	/**
	 * Stops and hides the R.id.loding_bar view; a layout without it is a no-op.
	 */
	public void InitLodingFinish()
	{
		LoadingView lodingBar = (LoadingView) findViewById(R.id.loding_bar);
		if(lodingBar !=  null)
		{
			lodingBar.stop();
			lodingBar.setVisibility(View.GONE);
		}
	}
	/**
	 * LoginHelper.doLogin gets this page's queue to report back to.
	 */
	public void TryToReLogin() {
		
		lg.i(lg.fromHere(), "TOKEN_EXPIRE", "TryToReLogin");
		
		LoginHelper.doLogin(this, message_queue);
	}

	public void GotoLoginPage() {
		Intent intent = new Intent();
		intent.setClass(this, Authorize.class);
		try {
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Divisor used by getMemoSize to split a value in kB into MB and kB.
	 */
	int M = 1024;
	
	private String getMemoSize(int memSize)
	{
		// For 2600 kB: 2600/1024 is 2 and 2600 - 2048 is 552, giving "2 M 552 kb ".
		return ""+(memSize/M)+" M "+((memSize-(memSize/M)*M))+" kb ";
	}
	
	public void onResume() {
		super.onResume();
		//初始化渠道号
		cfg_Device.Channel(getApplicationContext());
		NeedTimer = true;
		// Cleared here so one new MuzzikTv jump is allowed each time the page is shown again.
		hasJumpTv = false;
		PlayService.clearRunInBackground();
		
		if (TimeCalculator_PageTime == null) 
		{
			TimeCalculator_PageTime = new TimeCalculator();
		}
		// Page time starts on every resume and is ended in onPause, where it is submitted.
		TimeCalculator_PageTime.start();
		if (message_queue != null) {
			// Refreshes the notification banner one second after resuming, through the 8231 case.
			message_queue.sendEmptyMessageDelayed(8231, 1000);
		}
		if(lg.isDebug())
		{
			// Debug-only memory log: each running process is queried until the app's own process
			// name is found, then its heap size and memory cache use are logged.
			ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
			final int[] myMempid = new int[1];
			
			for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) 
			{
				final int pid = appProcessInfo.pid;
				final String processName = appProcessInfo.processName;
				myMempid[0] = pid;
				Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
				
				if (processName.equals("com.jallemex.Muzzik")) 
				{
					if(lg.isDebug()){lg.i(lg.fromHere(), "[MEMORIZE]", "Grow heap     : "+getMemoSize(memoryInfo[0].dalvikPss));}
					if(lg.isDebug()){lg.i(lg.fromHere(), "[MEMORIZE]", "MemoCachUseInM: "+MuzzikMemoCache.getMemoCachUseInM()+" M");}

					// This return only stops the loop, since nothing follows it in onResume.
					return;
				}
			}
		}
	}
	boolean hasJumpTv = false;
	TimeCalculator TimeCalculator_PageTime;

	/**
	 * Reports whether more than two minutes passed since the previous end mark, and ends the timer
	 * again as a side effect, moving the mark to now.
	 */
	public boolean isLeaveTooLong()
	{
		if(TimeCalculator_PageTime == null)
		{
			TimeCalculator_PageTime = new TimeCalculator();
			return false;
		}
		else
		{
			long lastEndTimeStamp = TimeCalculator_PageTime.getEnd();
			TimeCalculator_PageTime.end();
			// 2 * 60 * 1000 = 120000 ms; with a last end of 10000 and a new end of 140000 the gap
			// is 130000, so it returns true.
			if((TimeCalculator_PageTime.getEnd() - lastEndTimeStamp )> (2 * 60 * 1000))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Turns off the banner timer, flags playback as backgrounded, ends the page timer and reports
	 * activity and page-use time.
	 */
	public void onPause() {
		super.onPause();
		NeedTimer = false;
		if(lg.isDebug()){lg.i(lg.fromHere(), "onPause", Tag+".onPause");}
		PlayService.setRunInBackground();
		// onResume creates the timer, so this relies on onResume having run before the pause.
		TimeCalculator_PageTime.end();
		Analyser.SubmitActiveState(getApplicationContext());
		try 
		{
			// Home pages and "Muzziks" are not reported here.
			if(!Tag.equals("HomePage") && !Tag.equals("HomePageNotAuth") && !Tag.equals("Muzziks"))
			{
				Analyser.AddPageUseTime(getApplicationContext(),
					Tag,  
					TimeCalculator_PageTime.getStart(),
					TimeCalculator_PageTime.getEnd());
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug()){e.printStackTrace();}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		
		// Receivers are unregistered before Release clears the rest of the page state.
		unregisterBrocasts();
		NeedTimer = false;
		Release();
	}
	
	/**
	 * Drops everything this page holds: pending handler work, the share bitmap, caches, share
	 * fields and SDK handles, then removes the page from the app's activity list.
	 */
	private void Release() 
	{
		try 
		{
        //回收资源
        if( message_queue != null )
        {
        	// Passing null removes every pending callback and message, so no delayed task such as
        	// the banner hide runs after destroy.
        	message_queue.removeCallbacksAndMessages(null);
        	message_queue = null;
        }
       
        GabageCollectionHelper.ReleaseBitmap(shareBmp);
        GabageCollectionHelper.ReleaseHashMap(InCaseRepeat);
        // Nulled maps are recreated on demand by getInCaseRepeatMap and ToastHistory.
        if(InCaseRepeat != null) {InCaseRepeat.clear(); InCaseRepeat = null;}
        if(toastHistory != null) {toastHistory.clear();toastHistory = null;}
        
        share_msgid = "";
		share_url = "";
		website_image_url = "";
		shareTitle = "";
		shareContent = "";
		
        TimeCalculator_PageTime = null;
        weixinapi = null;
        weiboAPI = null;
        tencent = null;
        qqShare = null;
        qqAuth = null;
		
		MuzzikApp.MuzzikAppInstance().deleteActicity(this);
		}catch(Exception e)
		{
			if(lg.isDebug()){e.printStackTrace();}
		}
	}

	/**
	 * Recreates the map after Release has nulled it.
	 */
	public HashMap<String, Object> getInCaseRepeatMap() 
	{
		if (InCaseRepeat == null) {
			InCaseRepeat = new HashMap<String, Object>();
		}
		return InCaseRepeat;
	}

	public void ClearRepeatCache() {
		getInCaseRepeatMap().clear();
	}

	/**
	 * Removing an id lets IsRepeat accept that request again.
	 */
	public void DeleteCacheRecord(String id) {
		if (getInCaseRepeatMap().containsKey(id)) {
			getInCaseRepeatMap().remove(id);
		}
	}

	/**
	 * 判断是否重复请求，特指正在处理请求的重复
	 * 
	 * @param id
	 * @return 是或者否
	 */
	public boolean IsRepeat(final String id) {
		// Marks the id in one step: for "a" the first call stores it and returns false, and every
		// later call returns true until DeleteCacheRecord("a") or ClearRepeatCache.
		boolean _IsRepeat = false;
		if (getInCaseRepeatMap().containsKey(id)) {
			_IsRepeat = true;
		} else {
			getInCaseRepeatMap().put(id, "");
		}
		return _IsRepeat;
	}

	/** 请求GET数据 */
	public Message GetMuzzikList( String req_url, int RequestCode,List<NameValuePair> nameValuePairs) {
		// Plain pass-through to Get.
		Message msg = Get( req_url, RequestCode, nameValuePairs);
		return msg;
	}

	/** 请求POST数据 */
	public Message Post( String req_url, int RequestCode,List<NameValuePair> nameValuePairs) {
		// Result defaults to what -1; offline, a Bundle with state code -1 is attached and a
		// no-network toast goes to BackgroundService, otherwise HttpHelper's Message is returned
		// as is.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = -1;
		bundle.putInt(cfg_key.KEY_STATECODE, -1);
		
		// getBaseContext is used, so this may run on worker threads such as the one in FollowUser.
		boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(getBaseContext());
		if(isNetWorkAble) {
			
			msg = HttpHelper.Post(req_url, RequestCode, nameValuePairs);
   	    	UpdateWifiSate();
		} else {
			ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE);
			msg.obj = bundle;
		}
  	    
		return msg;
	}

	/** 请求GET数据 */
	public Message Get( String req_url, int RequestCode,List<NameValuePair> nameValuePairs) {
		// Same offline fallback and Wi-Fi refresh as Post, but with an HTTP GET.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = -1;
		
		bundle.putInt(cfg_key.KEY_STATECODE, -1);
 	    
   	    
   	    boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(getBaseContext());
		if(isNetWorkAble) {
			msg = HttpHelper.Get( req_url, RequestCode, nameValuePairs);
   	    	UpdateWifiSate();
		} else {
			ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE);
			msg.obj = bundle;
		}
		return msg;
	}

	/** 请求PUT数据 */
	public Message Put( String req_url, int RequestCode,List<NameValuePair> nameValuePairs) {
		// Same offline fallback and Wi-Fi refresh as Post, but with an HTTP PUT.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = -1;
		
		bundle.putInt(cfg_key.KEY_STATECODE, -1);
		
		boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(getBaseContext());
		if(isNetWorkAble) {
			msg = HttpHelper.Put( req_url, RequestCode, nameValuePairs);
  	    	UpdateWifiSate();
		} else {
			ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE);
			msg.obj = bundle;
		}
		return msg;
	}

	/**
	 * Back finishes with the page's own exit animation, and the event is still passed to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) // 按下的如果是BACK
		{
			finish();
			overridePendingTransition(R.anim.nothing,R.anim.normal_window_disappear);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化广播类型与对应消息码的列表,先清空再添加通知更新广播
	 */
	public void registerBrocast() {
		// Each list is created when missing, then all three are emptied and the
		// notification-update action is seeded with code 8231, so the add* methods below must run
		// after this.
		if (receivers == null) {
			receivers = new ArrayList<MuzzikBroadcastReceiver>();
		}
		if (brocast_types == null) {
			brocast_types = new ArrayList<String>();
		}
		if (brocats_codes == null) {
			brocats_codes = new ArrayList<Integer>();
		}
		receivers.clear();
		brocast_types.clear();
		brocats_codes.clear();
		
		brocast_types.add(cfg_Brocast.BROCAST_NOTIFICATION_UPDATE);
		brocats_codes.add(8231);
	}

	/**
	 * Only builds a receiver through DataHelper; it is not added to receivers here, so
	 * unregisterBrocasts unregisters it only if the caller adds it.
	 */
	public MuzzikBroadcastReceiver registerBrocast(Handler handler, String action, int what) {
		return DataHelper.MakeBrocastReceiver(this, handler, action, what);
	}

	/**
	 * 注销所有已注册的广播并清空列表
	 */
	public void unregisterBrocasts() {

		// 全部销毁
		if (receivers != null) {
			// A failure to unregister one receiver is printed in debug builds and does not stop
			// the rest.
			int len = receivers.size();
			for (int i = 0; i < len; i++) {
				try {
					unregisterReceiver(receivers.get(i));
				} catch (Exception e) {
					if(lg.isDebug()){e.printStackTrace();}
				}
			}
			receivers.clear();
			receivers = null;

			// The type and code lists are nulled only when receivers existed; registerBrocast must
			// run again before any add* call.
			brocast_types = null;
			brocats_codes = null;
		}
	}

	/**
	 * Adds five playback actions, each paired with its message code at the same index.
	 */
	public void addPlayerBrocast() {
		brocast_types.add(cfg_Brocast.BROCAST_PLAYING_MUSIC);
		brocats_codes.add(8221);
		brocast_types.add(cfg_Brocast.BROCAST_PLAY_PAUSE);
		brocats_codes.add(8227);
		brocast_types.add(cfg_Brocast.BROCAST_LOADING_MUSIC);
		brocats_codes.add(8220);
		brocast_types.add(cfg_Brocast.BROCAST_PLAY_STOP);
		brocats_codes.add(8222);
		brocast_types.add(cfg_Brocast.BROCAST_PLAY_STOP_AT_ACTIVITY);
		brocats_codes.add(8260);
	}



	/**
	 * Same as addPlayerBrocast.
	 */
	public void AddPlayerBrocast() {
		addPlayerBrocast();
	}

	/**
	 * Pairs the two image-loaded actions with codes 8292 and 8237.
	 */
	public void addImageBrocast() {
		brocast_types.add(cfg_Brocast.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(8292);
		
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(8237);
	}

	/**
	 * Adds four actions for publishing posts and upload progress.
	 */
	public void addPushMuzzikBrocast() {
		brocast_types.add(cfg_Brocast.BROCAST_PUST_TW);
		brocats_codes.add(8216);

		brocast_types.add(cfg_Brocast.BROCAST_UPDATE_UPLOAD_PROGRESS);
		brocats_codes.add(8214);
		brocast_types.add(cfg_Brocast.BROCAST_PUST_TW_SUCCESS);
		brocats_codes.add(8210);
		brocast_types.add(cfg_Brocast.BROCAST_PUST_TW_SUCCESS_EX);
		brocats_codes.add(8252);
	}

	/**
	 * Pairs follow and unfollow success, the broadcasts sent by FollowUser and UnFollowUser, with
	 * codes 12313 and 12314.
	 */
	public void addFollowBrocast() {
		brocast_types.add(cfg_Brocast.BROCAST_FOLLOW_SUCCESS);
		brocats_codes.add(12313);
		brocast_types.add(cfg_Brocast.BROCAST_UN_FOLLOW_SUCCESS);
		brocats_codes.add(12314);
	}

	/**
	 * Adds the re-post, like, share and comment count updates; the first and third are the
	 * broadcasts sent by this class's re-post and share code.
	 */
	public void addHotRateUpdateBrocast() {
		brocast_types.add(cfg_Brocast.BROCAST_REMUZZIK_STATE_UPDATE);
		brocats_codes.add(12315);
		brocast_types.add(cfg_Brocast.BROCAST_MOVE_STATE_UPDATE);
		brocats_codes.add(8234);
		brocast_types.add(cfg_Brocast.BROCAST_SHARE_STATE_UPDATE);
		brocats_codes.add(8235);
		brocast_types.add(cfg_Brocast.BROCAST_COMMENT_SUM_UPDATE);
		brocats_codes.add(8236);
	}
	
	/**
	 * Adds the profile-update action with code 8253.
	 */
	public void addProfileUpdateBrocast() {
		brocast_types.add(cfg_Brocast.BROCAST_UPDATE_PROFILE);
		brocats_codes.add(8253);
	}
	
	/**
	 * BackgroundService reads the MessageType extra, set here to 8196, the same code
	 * DispatchMessage maps to this call.
	 */
	public void StartBackGroundServiceAndStartToScanLocalFile() {
		Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putInt("MessageType", 8196);
		intent.setClass(this, BackgroundService.class);
		intent.putExtras(bundle);
		if(lg.isDebug()){lg.i(lg.fromHere(), "StartToScanLocalFile", "");}
		startService(intent);
	}
	
	/**
	 * Snapshots the current window into a full-screen bitmap and stores it with
	 * MuzzikMemoCache.setTvCache; this class calls it right before every MuzzikTv launch.
	 */
	public void DrawTvBackground()
	{
		try 
		{
			TimeCalculator t = new TimeCalculator();
			t.start();
			View view = getWindow().getDecorView();
			view.buildDrawingCache();
			
			int width = cfg_Device.getWidth(getApplicationContext());
			int height = cfg_Device.getHeight(getApplicationContext());
			// ARGB_8888 needs 4 bytes per pixel, so a 1080 x 1920 screen takes 8,294,400 bytes;
			// running out of memory is caught and leaves the cache unchanged.
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp); // 用这个bitmap创建一个Canvas
			Paint mPaint = new Paint();
			canvas.drawBitmap(view.getDrawingCache(), new Rect(0, 0, width,
					height), new Rect(0, 0, width, height), mPaint);
			view.destroyDrawingCache();
			
			// The drawing cache is destroyed before this, so only the copied bitmap is kept.
			MuzzikMemoCache.setTvCache(bmp);
			
			t.pause();
			if(lg.isDebug()){lg.e(lg.fromHere(), lg._FUNC_(), "DrawTvBackground "+t.getTimeCost());}
		} 
		catch (OutOfMemoryError e) 
		{
			if(lg.isDebug()){e.printStackTrace();}
		}
		
	}
	
	
}
