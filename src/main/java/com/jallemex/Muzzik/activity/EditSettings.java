/*
 * Builds the settings screen. It restores toggle switches from stored config values, shows the
 * install channel and version, and reports a computed cache size. Taps on the rows either flip a
 * stored "1"/"0" flag in place or post a page-switch message to the shared `message_queue`
 * handler. The handler also takes results back from the cache threads and the broadcast receivers.
 * `checkMarkets` must run before `initPannel`, and `initPannel` must create the handler before any
 * thread or receiver is given it. `onResume` re-checks the player state and the sleep timer every
 * time the screen comes back.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgVersion;
import config.cfg_Device;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_channel;
import config.cfg_key;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.CalculateCacheThread;
import util.data.ClearCacheThread;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class EditSettings extends BaseActivity{

	
	
	/**
	 * Set by `checkMarkets` when a user-installed app-store package is found; `initPannel` reads
	 * it to decide whether the support row stays visible.
	 */
	boolean hasInstannMarkets = false;
	


	/**
	 * Title bar; `initPannel` registers it with `message_queue`, so header events reach the same
	 * handler as the row clicks.
	 */
	NormalTitleView header;
	/**
	 * Label that doubles as the cache-clear state: "0M", the calculating text and the clearing
	 * text are compared by the clear-cache click listener to decide whether to start a new clear.
	 */
	TextView tv_cache_total;
	TextView software_info;
	
	
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		
		// `Tag` is set before anything else because the page-open report below and the header
		// registration in `initPannel` both pass it along.
		Tag = DataHelper.GetFileNameFromFilePath( "/" + lg._FILE_() );
		Analyser.submitPageOpenToUmeng( getApplicationContext(), Tag );
		
		// Must precede `initPannel`, which hides the support row when `hasInstannMarkets` is still
		// false.
		checkMarkets(); 
		
		// The layout has to be inflated first, because every `findViewById` in `initPannel`,
		// `setVersionInfo` and `setTitles` depends on it.
		setContentView( R.layout.activity_edit_setting);
		initPannel();
		
		// Started only after `initPannel`, because that method is what assigns `message_queue`;
		// started earlier, the thread would receive a null handler and its size result (code 8240)
		// would have nowhere to go.
		CalculateCacheThread t = new CalculateCacheThread( message_queue );
		t.start();

		setVersionInfo();
		setTitles();
	}
	
	
	/**
	 * Loads each row's title image through `UIHelper` using the application context; it runs after
	 * `setContentView` so the image views exist.
	 */
	private void setTitles(){
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.draft_title ) , R.drawable.icon_setting_draft );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.im_notify_title ) , R.drawable.icon_setting_im_remind );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.notify_title ) , R.drawable.icon_setting_message_remind );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.shape_title ) , R.drawable.icon_setting_shape_remind );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.wifi_title ) , R.drawable.icon_setting_need_image_not_wifi );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.cache_title ) , R.drawable.icon_setting_clear_cache );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.sleep_title ) , R.drawable.icon_setting_sleep_time );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.contact_title ) , R.drawable.icon_setting_contact );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.support_title ) , R.drawable.icon_setting_support );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.q_a_title ) , R.drawable.icon_setting_q_a );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.about_title ) , R.drawable.icon_setting_about );
		UIHelper.setImageViewResource( getApplicationContext() , (ImageView) findViewById( R.id.logout_title ) , R.drawable.icon_setting_logout );
	}
	
	
	/**
	 * <h1>设置版本信息</h1>
	 */
	private void setVersionInfo(){
		// Shows "<channel name> <version>" in light grey. The channel id is mapped to a display
		// name through a fixed table, and it falls back to an empty name.
		software_info = (TextView) findViewById( R.id.software_info );
		software_info.setTextColor( Color.rgb(0xcd, 0xcd, 0xcd) );
		String channel = cfg_Device.Channel( getApplicationContext() );
		// Keys are `cfg_channel` constants plus three literal ids. For example, a device whose
		// channel id is "alpha" ends up showing "内测版 " followed by the version string.
		HashMap<String,String> Channels = new HashMap<String,String>();
		Channels.put( cfg_channel.WAN_DOU_JIA	, "豌豆荚" );
		Channels.put( cfg_channel.QQ			, "应用宝" );
		Channels.put( cfg_channel.XIAO_MI		, "小米应用商店" );
		Channels.put( cfg_channel.MEIZU			, "魅族应用商店" );
		Channels.put( cfg_channel.ANZHI			, "安智市场" );
		Channels.put( cfg_channel.QI_HU_360		, "360手机助手" );
		Channels.put( cfg_channel.BAIDU			, "百度手机助手" );
		Channels.put( cfg_channel.HUAWEI		, "华为应用市场" );
		Channels.put( cfg_channel.LENOVO		, "乐商店" );
		Channels.put( cfg_channel.APPCHINA		, "应用汇" );
		Channels.put( cfg_channel.WEB			, "网页下载" );
		Channels.put( cfg_channel.OPPO			, "OPPO软件商店" );
		Channels.put( cfg_channel.JINLI			, "易用汇" );
		Channels.put( cfg_channel.SMS			, "短信邀请" );
		Channels.put( cfg_channel.ALIYUN		, "YunOS" );
		Channels.put( cfg_channel.JIFENG		, "机锋市场" );
		Channels.put( cfg_channel.LETV			, "乐视应用商店" );
		Channels.put( cfg_channel.SOGOU			, "搜狗手机助手" );
		Channels.put( cfg_channel.SMARTISAN		, "Smartisan 应用商店" );
		Channels.put( cfg_channel.RENREN		, "人人");
		Channels.put( "taobao"					, "PP助手");
		Channels.put( "alpha"					, "内测版");
		Channels.put( "xty"						, "小太阳邀请内测版");
		
		try{
			boolean match = false;
			if( Channels != null){
				Set<String> keySet = Channels.keySet();
				// A linear scan over the keys, equivalent to a lookup by key; it stops at the
				// first equal key and replaces `channel` with the display name.
				for( Iterator<String> iter = keySet.iterator(); iter.hasNext(); ){
					String key = iter.next();
					String val = Channels.get( key );
					if( channel.equals( key ) ){
						channel = val;
						match = true;
						break;
					}
				}
			}
			// An unknown channel id leaves an empty name, so the label reads as a leading space
			// followed by the version.
			if( !match ){
				channel = "";
			}
		}catch( Exception e ){
			if( lg.isDebug() ){
				e.printStackTrace();
			}
			channel = "";
		}
		software_info.setText(channel+" "+cfgVersion.Version());
	}
	
	
	
	/**
	 * Scans the installed packages for any of nine app-store package names and stops at the first
	 * match.
	 */
	private void checkMarkets(){
		String  wandoujia = "com.wandoujia.phoenix2";
		String  qq = "com.tencent.android.qqdownloader";
		String  xiaomi = "com.xiaomi.market";
		String  baidu = "com.baidu.appsearch";
		String  lenovo = "com.lenovo.leos.appstore";
		String  anzhi = "cn.goapk.market";
		String  AppChina = "com.yingyonghui.market";
		String  oppo = "com.oppo.market";
		String  qihu360= "com.qihoo.appstore";
		
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
		    // Only packages without the FLAG_SYSTEM bit are checked, so a store that is
		    // preinstalled as a system app does not count.
		    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				if( baidu.equals( packageInfo.packageName ) 
				  ||wandoujia.equals( packageInfo.packageName ) 
				  || xiaomi.equals( packageInfo.packageName )
				  || qq.equals( packageInfo.packageName )
				  || lenovo.equals( packageInfo.packageName )
				  || anzhi.equals( packageInfo.packageName ) 
				  || AppChina.equals( packageInfo.packageName )
				  || oppo.equals( packageInfo.packageName )
				  || qihu360.equals( packageInfo.packageName )
				  ){
					hasInstannMarkets = true;
					break;
				}
		    }
		}
	}
	
	/**
	 * Shared handler for the whole screen. Row clicks, the header, the broadcast receivers and the
	 * cache threads all post to it, and it is also handed to the base class. It stays null until
	 * `initPannel` assigns it, which is why each click listener checks it first.
	 */
	Handler message_queue;
	@SuppressLint( "HandlerLeak" )
	public void initPannel(){

		/**
		 * 提醒
		 */
		RelativeLayout notify = (RelativeLayout) findViewById( R.id.setting_notify_area );
        // The notification toggles are read only when a token is present; without one, the whole
        // notify area is hidden below.
        String needNotify = null;
		if( !DataHelper.IsEmpty( UserProfile.getToken() ) ){
			
	        needNotify = ConfigHelper.ReadConfig( getApplicationContext(), cfg_key.KEY_NEED_NOTIFY );
			// An empty stored value counts as on, the same as "1", so a fresh install shows every
			// switch as selected.
			if( DataHelper.IsEmpty( needNotify ) || "1".equals( needNotify ) ){
				((ImageView)findViewById( R.id.notify_arrow )).setImageResource(R.drawable.icon_setting_message_remind_select);
			}else{
				((ImageView)findViewById( R.id.notify_arrow )).setImageResource(R.drawable.icon_setting_message_remind_unselect);
			}
			
			needNotify = ConfigHelper.ReadConfig( getApplicationContext(), cfg_key.KEY_NEED_IM_NOTIFY );
			if( DataHelper.IsEmpty( needNotify ) || "1".equals( needNotify ) ){
				((ImageView)findViewById( R.id.im_notify_arrow )).setImageResource(R.drawable.icon_setting_message_remind_select);
			}else{
				((ImageView)findViewById( R.id.im_notify_arrow )).setImageResource(R.drawable.icon_setting_message_remind_unselect);
			}
			
			
			needNotify = ConfigHelper.ReadConfig( getApplicationContext(), cfg_key.KEY_NEED_SHAPE_NEXT_SONG );
			if( DataHelper.IsEmpty( needNotify ) || "1".equals( needNotify ) ){
				((ImageView)findViewById( R.id.shape_arrow )).setImageResource(R.drawable.icon_setting_message_remind_select);
			}else{
				((ImageView)findViewById( R.id.shape_arrow )).setImageResource(R.drawable.icon_setting_message_remind_unselect);
			}
			
			needNotify = ConfigHelper.ReadConfig( getApplicationContext(), cfg_key.KEY_NEED_IMAGE_NOT_WIFI_STATE );
			if( DataHelper.IsEmpty( needNotify ) || "1".equals( needNotify ) ){
				((ImageView)findViewById( R.id.wifi_arrow )).setImageResource(R.drawable.icon_setting_message_remind_select);
				// Copies the stored Wi-Fi image preference into `UserProfile` at startup so the
				// in-memory state matches the switch.
				UserProfile.needImageNotWifiState();
			}else{
				((ImageView)findViewById( R.id.wifi_arrow )).setImageResource(R.drawable.icon_setting_message_remind_unselect);
				UserProfile.needNotImageNotWifiState();
			}
			
			notify.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Re-reads the stored value on each click rather than caching it, then flips
					// it. For example, empty or "1" logs a close action, shows the unselected icon
					// and writes "0".
					String needNotify = ConfigHelper.ReadConfig( getApplicationContext(), cfg_key.KEY_NEED_NOTIFY );
					if( DataHelper.IsEmpty( needNotify ) || "1".equals( needNotify ) ){
						Analyser.submitUserActionToUmeng( getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_CLOSE_NOTIFY );
						((ImageView)findViewById( R.id.notify_arrow )).setImageResource(R.drawable.icon_setting_message_remind_unselect);
						ConfigHelper.WriteConfig( getApplicationContext(), cfg_key.KEY_NEED_NOTIFY , "0" );
					}else{
						Analyser.submitUserActionToUmeng( getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_OPEN_NOTIFY );
						((ImageView)findViewById( R.id.notify_arrow )).setImageResource(R.drawable.icon_setting_message_remind_select);
						ConfigHelper.WriteConfig( getApplicationContext(), cfg_key.KEY_NEED_NOTIFY , "1" );
					}
				}
			});
		}else{
			notify.setVisibility( View.GONE );
		}

		
		/*
		 * 下面是有关handler 消息处理的部分	
		 */
		message_queue = new Handler(){
			@Override
			public void handleMessage( Message msg ){
				switch ( msg.what ) {
					case -1:{
						Intent intent = new Intent();
						intent.setClass( EditSettings.this, AlertSignOut.class );
						startActivity( intent );
						break;
					}
					case 8195:{
						// The 8195 branch switches on the bundle's "url" int. The values 59, 56,
						// 60, 61, 95 and 62 match the ones the click listeners below pass to
						// `getPageSwitchMsg`, and any other value goes to `DispatchMessage`.
						Bundle bundle = (Bundle) msg.obj;
						if( lg.isDebug() ){
							lg.i( lg.fromHere(), Tag, "" + bundle.toString() );
						}
						if( bundle != null ){
							int url = bundle.getInt( "url" );
							switch ( url ) {				
								case 59:{
									// Logout records the action first and then posts -1 as a
									// separate message, so the sign-out prompt opens from the
									// handler's own -1 branch.
									Analyser.submitUserActionToUmeng( getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_TO_LOGOUT );
									message_queue.sendEmptyMessage( -1 );
									break;
								}			
								case 56:{
									Analyser.submitUserActionToUmeng( getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_SYS_DRAFT );
									Intent intent = new Intent();
									intent.setClass( EditSettings.this , DraftBox.class );
									// Any failure to open the draft box is swallowed, so the
									// handler keeps processing later messages.
									try {
										startActivity( intent );
										overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
									} catch (Exception e) {
									}
									break;
								}
								case 60:{
									Analyser.submitUserActionToUmeng( getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_TO_FEED_BACK );
									Intent intent = new Intent();
									intent.setClass( EditSettings.this , feedBack.class );
									startActivity( intent );
									overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
									break;
								}
								case 61:{
									Analyser.submitUserActionToUmeng( getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_TO_SUPPORT );
									Intent intent = new Intent();
									intent.setClass( EditSettings.this , AlertMarkets.class );
									startActivity( intent );
									break;
								}
								case 95:{
									Analyser.submitUserActionToUmeng( getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_TO_Q_A );
									try{
										// `WebPage` receives its image key, page address, title
										// and message text as extras; the Q&A page sends an empty
										// message.
										Intent intent = new Intent();
										intent.putExtra( cfg_key.KEY_IMAGE			, "FieqckeQDGWACSpDA3P0aDzmGcB6" );
										intent.putExtra( cfg_key.KEY_WEBSITE_URL	, "http://www.app-site.example/qa.html" );
										intent.putExtra( cfg_key.KEY_TITLE			, "Muzzik - Q&A" );
										intent.putExtra( cfg_key.KEY_MSG			, "" );
										intent.setClass( EditSettings.this , WebPage.class );
										
										startActivity( intent );
										overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
									}catch( Exception e ){
										if( lg.isDebug() ){
											e.printStackTrace();
										}
									}
									break;
								}
								case 62:{
									Analyser.submitUserActionToUmeng( getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_TO_ABOUT );
									try{
										Intent intent = new Intent();
										intent.putExtra( cfg_key.KEY_IMAGE , "FieqckeQDGWACSpDA3P0aDzmGcB6" );
										intent.putExtra( cfg_key.KEY_WEBSITE_URL , "http://www.app-site.example/about.html" );
										intent.putExtra( cfg_key.KEY_TITLE , "关于Muzzik" );
										intent.putExtra( cfg_key.KEY_MSG, "\"Muzzik\"是示例工作室于2014年推出的一款基于分享音乐表达情感的社交化产品..." );
										intent.setClass( EditSettings.this , WebPage.class );
										
										startActivity( intent );
										overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
									}catch( Exception e ){
										if( lg.isDebug() ){
											e.printStackTrace();
										}
									}

									break;
								}
								
								default:{
									DispatchMessage( msg );
									break;
								}
							}
						}
						break;
					}


					case 8240:{
						try{
							// The file size arrives as a long under `KEY_FILESIZE` and is
							// formatted by `getFileSizeForCache`; a missing bundle or a wrong type
							// is caught, and the label is left unchanged.
							Bundle bundle = (Bundle) msg.obj;
							long fileSize = bundle.getLong( cfg_key.KEY_FILESIZE );
							tv_cache_total.setText( DataHelper.getFileSizeForCache( fileSize ) );
						}catch( Exception e ){
							if( lg.isDebug() ){
								e.printStackTrace();
							}
						}
						break;
					}
					case 8241:{
						// Setting "0M" makes the next clear-cache tap show the nothing-to-clear
						// toast instead of starting another thread.
						tv_cache_total.setText( "0M" );
						break;
					}
					case 8253:{
						// Writes an empty string to the user-detail cache for the current user id,
						// then asks `CacheHelper` to check that user's cache.
						ConfigHelper.WriteConfig( cfg_cache.cacheUserDetail, getApplicationContext(), UserProfile.getId(), "" );
						CacheHelper.checkUserInfoCache( getApplicationContext(), UserProfile.getId() );
						break;
					}
					
					default:{
						DispatchMessage( msg );
						break;
					}
				}
			}
		};

		header = (NormalTitleView) findViewById( R.id.header );
		header.setTitle( R.drawable.title_setting );
		header.register( message_queue, Tag );
		header.hideBtn();
		// The base class gets the same handler before `registerBrocast` runs, so receivers built
		// from its lists deliver to this screen.
		super.message_queue = message_queue;
		super.registerBrocast();
		int len = brocast_types.size();
		// `brocast_types` and `brocats_codes` are used as parallel lists indexed together, so the
		// codes list must have at least as many entries as the types list.
		for( int i = 0 ; i < len ; i++ ){
			receivers.add( DataHelper.MakeBrocastReceiver( this, message_queue , brocast_types.get(i) , brocats_codes.get(i) ) );
		}
		
		RelativeLayout logou = (RelativeLayout) findViewById( R.id.setting_logout_area );
		// Logout follows the same rule as the notify area: it is clickable only with a token and
		// hidden otherwise.
		if( !DataHelper.IsEmpty( UserProfile.getToken() ) ){
			logou.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
		    		if( message_queue != null ){
		    			message_queue.sendMessage( DataHelper.getPageSwitchMsg( null , 59 , null ) );	
		    		}
				}
			});
		}else{
			logou.setVisibility( View.GONE );
		}
        
		((RelativeLayout) findViewById( R.id.setting_draft_area )).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( message_queue != null ){
					message_queue.sendMessage( DataHelper.getPageSwitchMsg( null , 56 , null ) );	
				}
			}
		});
        
		((RelativeLayout) findViewById( R.id.setting_im_notify_area )).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View view) {
				String needImNotify = ConfigHelper.ReadConfig( getApplicationContext(), cfg_key.KEY_NEED_IM_NOTIFY );
				// The test is inverted relative to the notify listener but gives the same result:
				// only a non-empty value other than "1" counts as off and is switched on. Empty or
				// "1" is switched to "0".
				if( !DataHelper.IsEmpty( needImNotify ) && !"1".equals( needImNotify ) ){
					((ImageView)findViewById( R.id.im_notify_arrow )).setImageResource(R.drawable.icon_setting_message_remind_select);
					ConfigHelper.WriteConfig( getApplicationContext(), cfg_key.KEY_NEED_IM_NOTIFY , "1" );
				}else{
					((ImageView)findViewById( R.id.im_notify_arrow )).setImageResource(R.drawable.icon_setting_message_remind_unselect);
					ConfigHelper.WriteConfig( getApplicationContext(), cfg_key.KEY_NEED_IM_NOTIFY , "0" );
				}
			}
		});
		
		((RelativeLayout) findViewById( R.id.setting_shape_area )).setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String needShapeNextSong = ConfigHelper.ReadConfig( getApplicationContext(), cfg_key.KEY_NEED_SHAPE_NEXT_SONG );
				if( !DataHelper.IsEmpty( needShapeNextSong ) && !"1".equals( needShapeNextSong ) ){
					((ImageView)findViewById( R.id.shape_arrow )).setImageResource(R.drawable.icon_setting_message_remind_select);
					ConfigHelper.WriteConfig( getApplicationContext(), cfg_key.KEY_NEED_SHAPE_NEXT_SONG , "1" );
				}else{
					((ImageView)findViewById( R.id.shape_arrow )).setImageResource(R.drawable.icon_setting_message_remind_unselect);
					ConfigHelper.WriteConfig( getApplicationContext(), cfg_key.KEY_NEED_SHAPE_NEXT_SONG , "0" );
				}
			}
		});
		
		((RelativeLayout) findViewById( R.id.setting_wifi_area )).setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String needShapeNextSong = ConfigHelper.ReadConfig( getApplicationContext(), cfg_key.KEY_NEED_IMAGE_NOT_WIFI_STATE );
				// Besides storing the flag, this updates `UserProfile`, so the new Wi-Fi image
				// preference takes effect without re-reading config.
				if( !DataHelper.IsEmpty( needShapeNextSong ) && !"1".equals( needShapeNextSong ) ){
					((ImageView)findViewById( R.id.wifi_arrow )).setImageResource(R.drawable.icon_setting_message_remind_select);
					ConfigHelper.WriteConfig( getApplicationContext(), cfg_key.KEY_NEED_IMAGE_NOT_WIFI_STATE , "1" );
					UserProfile.needImageNotWifiState();
				}else{
					((ImageView)findViewById( R.id.wifi_arrow )).setImageResource(R.drawable.icon_setting_message_remind_unselect);
					ConfigHelper.WriteConfig( getApplicationContext(), cfg_key.KEY_NEED_IMAGE_NOT_WIFI_STATE , "0" );
					UserProfile.needNotImageNotWifiState();
				}

			}
		});
		
		
		((RelativeLayout) findViewById( R.id.setting_feedback_area )).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( message_queue != null ){
					message_queue.sendMessage( DataHelper.getPageSwitchMsg( null , 60 , null ) );	
				}
			}
		});
		
		((RelativeLayout) findViewById( R.id.setting_support_area )).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( message_queue != null ){
					message_queue.sendMessage( DataHelper.getPageSwitchMsg( null , 61 , null ) );	
				}
			}
		});
		
		
		((RelativeLayout) findViewById( R.id.setting_q_a_area )).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( message_queue != null ){
					message_queue.sendMessage( DataHelper.getPageSwitchMsg( null , 95 , null ) );	
				}
			}
		});
		((RelativeLayout) findViewById( R.id.setting_about_area )).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( message_queue != null ){
					message_queue.sendMessage( DataHelper.getPageSwitchMsg( null , 62 , null ) );	
				}
			}
		});

		// Without a user-installed store package, the support row is hidden, so code 61 cannot be
		// triggered from this screen.
		if( !hasInstannMarkets ){
			((RelativeLayout) findViewById( R.id.setting_support_area )).setVisibility( View.GONE );
		}
		
		tv_cache_total = (TextView) findViewById( R.id.cache_total );
		// Label color is set here; its text is first filled by the message the calculation thread
		// sends back.
		tv_cache_total.setTextColor( Color.rgb(0x77, 0x77, 0x77) );
		((RelativeLayout) findViewById( R.id.setting_clear_cache_area )).setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng( getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_CLEAR_CACHE );
				// The current label text is the only guard against overlapping work. A tap while
				// it reads "0M", calculating or clearing shows a toast and returns without
				// starting a thread.
				String val = tv_cache_total.getText().toString();
				if( "0M".equals( val ) ){
					ToastHelper.SendToastMessage( BackgroundService.message_queue , "不需要清除缓存" );
					return;
				}else if( "正在计算缓存...".equals( val ) ){
					ToastHelper.SendToastMessage( BackgroundService.message_queue , "正在计算缓存..." );
					return;
				}else if( "正在清除缓存...".equals( val ) ){
					ToastHelper.SendToastMessage( BackgroundService.message_queue , "正在清除缓存..." );
					return;
				}
				// The label changes to the clearing text before the thread starts, so a second tap
				// during the clear is rejected by the check above.
				tv_cache_total.setText( "正在清除缓存..." );
				ClearCacheThread t = new ClearCacheThread( message_queue );
				t.start();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only logged, and only in debug builds when the code is not RESULT_OK;
		// nothing else reads them here.
		if( resultCode != Activity.RESULT_OK ){
			if( lg.isDebug() ){
				lg.i( lg.fromHere(), "resultCode", "resultCode = " + resultCode );
			}
		}
	}

	@Override
	public void onDestroy(){
		// After the base teardown, drops these drawable ids from `MuzzikMemoCache` so the cached
		// images are not held after the screen closes.
		super.onDestroy();
		
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_message_remind				) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_shape_remind				) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_im_remind					) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_need_image_not_wifi			) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_clear_cache					) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_sleep_time					) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_contact						) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_support						) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_q_a							) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_about						) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_muzzik_info					) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_setting_logout						) ;
		MuzzikMemoCache.removeResource( R.drawable.title_setting                             ) ;
        
	}
	@Override
	public void onPause(){
		super.onPause();
		// Paired with `MobclickAgent.onResume` below, so the analytics session time covers only
		// the periods this page is in the foreground.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);

		// Evaluated on every resume, so returning from `EditSleepTime` refreshes the timer image
		// and the row's visibility.
		RelativeLayout setting_sleep_time = (RelativeLayout) findViewById( R.id.setting_sleep_time_area );
		// The sleep-timer row is shown only when `PlayService.getCurrentState()` is neither 2 nor
		// -1; otherwise it is hidden.
		if( 2 != PlayService.getCurrentState() && -1 != PlayService.getCurrentState() ){
			ImageView sleep_time = (ImageView) findViewById( R.id.sleep_time );
			int tag = cfg_Time.getSleepTime();
			// The sleep time is in milliseconds, so 15 minutes is 15 * 60 * 1000 = 900000. Any
			// value not listed, including 0, shows the "close" image.
			switch( tag ){
				case 15 * 60 * 1000:
					sleep_time.setImageResource( R.drawable.title_sleep_time_15_min );
					break;
				case 30 * 60 * 1000:
					sleep_time.setImageResource( R.drawable.title_sleep_time_30_min );
					break;
				case 60 * 60 * 1000:
					sleep_time.setImageResource( R.drawable.title_sleep_time_60_min );
					break;
				case 90 * 60 * 1000:
					sleep_time.setImageResource( R.drawable.title_sleep_time_90_min );
					break;
				case 120 * 60 * 1000:
					sleep_time.setImageResource( R.drawable.title_sleep_time_120_min );
					break;
				case 180 * 60 * 1000:
					sleep_time.setImageResource( R.drawable.title_sleep_time_180_min );
					break;
				default:
					sleep_time.setImageResource( R.drawable.title_sleep_time_close );
					break;
			}
			// The listener is attached again on each resume while the row is visible; failures to
			// open `EditSleepTime` are ignored.
			setting_sleep_time.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						Intent i = new Intent();
						i.setClass( EditSettings.this, EditSleepTime.class );
						startActivity( i );
						overridePendingTransition( R.anim.slide_in_right, R.anim.shrink );
					}catch( Exception e ){}
				}
			});
		}else{
			setting_sleep_time.setVisibility( View.GONE );
		}
	}

}
