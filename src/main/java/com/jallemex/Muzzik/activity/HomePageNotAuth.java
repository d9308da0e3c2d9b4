/*
 * Home screen shown while no login token is stored: it puts a Squre feed and a Recommand panel in
 * one layout and routes each Handler message to one of several places. Those are the pages, the
 * title and bottom bars, the player screen or BaseActivity. onCreate must build the Handler first,
 * because initPannel registers it with the bars and both pages, and initData then fills both pages
 * from cache before asking for newer data. CurrentPage (1 for Squre, 2 for Recommand) decides
 * which page gets lifecycle calls, some shared messages and share handling. Actions that need an
 * account call GotoAuth, and onResume finishes the screen once a token exists.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.homePageData.Recommand;
import com.jallemex.Muzzik.activity.homePageData.Squre;
import com.jallemex.Muzzik.view.PlayerLinearLayout;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.SuperTitleNotAuth;
import com.jallemex.Muzzik.view.homePageBottomBarNotAuth;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.util.HashMap;

import model.TwDetailPool;

import profile.UserProfile;

import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;

public class HomePageNotAuth extends BaseActivity
{
	SuperTitleNotAuth SuperBar;
	homePageBottomBarNotAuth bottom_bar;
	/**
	 * Holds both page views, the Squre list first and the Recommand view second.
	 */
	PlayerLinearLayout linearLayout;
	
	// Page Data
	public Squre squre;
	public Recommand recommands;
	
	/**
	 * Created in initMessage and copied into BaseActivity's field, so the bars, pages, share
	 * dialog and broadcast receivers all post into this one DispatchMessage.
	 */
	public Handler message_queue;
	ShareDialog shareDialog;
	/**
	 * 1 while Squre is shown, 2 while Recommand is shown; only page-switch codes 105 and 73 change
	 * it.
	 */
	private int CurrentPage = 1;
	final int REQUEST_MOVE_TW = 68;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_not_auth);
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		initMessage();
		initPannel();
		initData();
		registerBrocast();
		
		// Runs 60000 ms (one minute) after creation on the UI thread through the Handler; any
		// failure in the delete is swallowed and only printed in debug builds.
		message_queue.postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				// 释放welcome页面的缓存
				MuzzikMemoCache.ReleaseSplaceCache();

				// 删除保存在本地的用于微信分享的图片
				try {
					String path = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(),cfg_key.KEY_SHARE_TO_WECHAT_IMG_PATH);
					if( FileHelper.isFileExist(path) )
					{
						File file = new File(path);
						if( file != null )
						{
							file.delete();
						}
					}
				} catch (Exception e) {

					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
		}, 60000 );
		// Unlike the delayed cleanup above, these two drawables leave the memory cache at once.
		MuzzikMemoCache.removeResource(R.drawable.icon_welcome_logo);
		MuzzikMemoCache.removeResource(R.drawable.logo120);
	}
	@SuppressLint("HandlerLeak") 
	public void initMessage()
	{
		// Created on the UI thread in onCreate, so it runs on the main looper and every message
		// lands in DispatchMessage.
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
		// Keeps BaseActivity's own message_queue field pointing at the same Handler.
		super.message_queue = message_queue;
	}
	/**
	 * Needs initPannel to have created squre and recommands; the cache is read before the
	 * newest-data requests so both pages can show stored content first.
	 */
	public void initData()
	{
		ReadCache();
		squre.ReqNewestSqureData();
		recommands.ReqNewestRecommandData();
	}
	public void ReadCache()
	{
		squre.readCache();
		recommands.readCache();
	}
	/**
	 * Must run after initMessage, since the bars and both pages register message_queue here.
	 */
	public void initPannel()
	{
		SuperBar = (SuperTitleNotAuth)findViewById(R.id.super_title);
		SuperBar.register(message_queue,Tag);
		bottom_bar = (homePageBottomBarNotAuth)findViewById(R.id.bottom_bar);
		bottom_bar.register(message_queue);
		// Matches the starting CurrentPage value of 1.
		bottom_bar.setSqureOnFoucs();
		
		
		linearLayout = (PlayerLinearLayout)findViewById(R.id.vPager);
		
		squre = new Squre();
		squre.init(getApplicationContext(), message_queue);
		recommands = new Recommand();
		recommands.init(getApplicationContext(), message_queue);
		
		linearLayout.addView(squre.listview);
		linearLayout.addView(recommands.rmds);
		// getLayoutParams is read only after addView, which gives the view layout params;
		// Recommand is made as wide as the screen so it fills the row once the Squre list is
		// hidden.
		recommands.rmds.getLayoutParams().width = cfg_Device.getWidth(getApplicationContext());
	}
	@Override
	public void DispatchMessage(Message msg)
	{
		// Debug-only logging of each incoming code except the ones listed; the inner isDebug check
		// repeats the outer one.
		if(lg.isDebug()
				&& cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what
				&& cfg_Operate.OperateType.SWITCH_TITLE != msg.what
				&& cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what
				&& cfg_Operate.OperateType.REQUEST_MORE_FINISH != msg.what
				&& cfg_Operate.OperateType.REQUEST_NEWEST_FINISH != msg.what
				&& cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS != msg.what
				&& cfg_Operate.OperateType.BROCAST_CACHE_TW_LOAD_SUCCESS != msg.what
				&& 12296 != msg.what
				&& cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH != msg.what
				&& cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what
				&& 12290 != msg.what)
		{
			if(lg.isDebug())
			{
			lg.i(lg.fromHere(),"msg.what",msg.what+" "+cfg_Operate.getMessageType(msg.what));
			}
		}
		// Numeric codes pick the route: most go to squre, player codes fan out through
		// DispatchPlayerMessage, 8195 goes to DispatchPageSwitchMessage, and any code not listed
		// falls through to BaseActivity.
		switch( msg.what )
		{
		case 21:
			{
				GotoAuth();
			}
			break;
		case 35:
		case 37:
		case 41:
		case 306:
		case 307:
		case 10034:
		case 12296:
		case 12309:
		{
				squre.DispatchMessage(msg);
			}
			break;
		case 50:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_FOLLOW);
				GotoAuth();//点击关注，引导登陆
			}
			break;
		case 65:
			{
				squre.DispatchMessage(msg);
			}
			break;
		case 68:
			{
				GotoAuth();
			}
			break;
		case 8195:
			{
				DispatchPageSwitchMessage(msg);
			}
			break;
		case 8208:
			{
				squre.DispatchMessage(msg);
			}
			break;
		case 8210:
		case 8216:
		case 8252:
		case 8297:
		case 8298:
			{
				squre.DispatchMessage(msg);
			}
			break;
		case 8220:
		case 8221:
		case 8222:
		case 8227:
		case 8230:
		case 8260:
			{
				DispatchPlayerMessage(msg);
			}
			break;
		case 8235:
		{
			squre.DispatchMessage(msg);
		}
		break;
		case 8237:
		{
			// This reads the page from bottom_bar, not CurrentPage; Recommand gets the message
			// only while the bar reports page 2, while squre always gets it.
			if( 2 == bottom_bar.getCurrentPage() )
			{
				recommands.DispatchMessage(msg);
			}
			squre.DispatchMessage(msg);
		}
		break;
		case 8292:
		{
			squre.DispatchMessage(msg);
		}
		break;
			//////////////////////////////////////////////////////////////////
			//Recommand UI
			//////////////////////////////////////////////////////////////////
			case 8313:
			case 8315:
			case 8317:
			{
				recommands.DispatchMessage(msg);
			}
			break;
				case 12303:
				{
					squre.DispatchMessage(msg);
				}
				break;
			case 12306:
			case 12308:
				{
					squre.DispatchMessage(msg);
				}
				break;
			case 12319:
			{
				// The page named by CurrentPage handles the message first, then the Player screen
				// opens; an exception from starting it is ignored.
				switch (CurrentPage)
				{
				case 1:
					{
						squre.DispatchMessage(msg);
					}
					break;
				case 2:
				{
					recommands.DispatchMessage(msg);
				}
				break;
				default:
					break;
				}
				
				try
				{
					Intent i = new Intent();
					i.setClass(this, Player.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
				catch (Exception e)
				{
				}
			}
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}
	/**
	 * Every listed code reaches the title bar and both pages, so both stay in step whichever is
	 * visible; 8221 has its own case but is handled the same way.
	 */
	public void DispatchPlayerMessage(Message msg)
	{
		switch( msg.what )
		{
		case 8220:
		case 8222:
		case 8227:
		case 8260:
			{
				SuperBar.DispatchMessage(msg);
				
				squre.DispatchMessage(msg);
				recommands.DispatchMessage(msg);
			}
			break;
		case 8221:
			{
				SuperBar.DispatchMessage(msg);
				
				squre.DispatchMessage(msg);
				recommands.DispatchMessage(msg);
			}
			break;
		default:
			break;
		}
	}
	public void DispatchPageSwitchMessage( Message msg )
	{
		// msg.obj must be a Bundle holding an int under "url"; that int selects the action below.
		Bundle dataBundle = (Bundle)msg.obj;
		int js_to = dataBundle.getInt("url");
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), "OperateType.PAGE_SWITCH", "url = "+js_to);
		}
		switch( js_to )
		{
		case 29://再次选择当前页面时，回到顶部
		{
			// Page 1 jumps the Squre list to its first row; any other value smoothly scrolls the
			// Recommand container to the top.
			switch(bottom_bar.getCurrentPage())
			{
			case 1:
			{
				squre.listview.setSelection(0);
			}
			break;
			default:
			{
				recommands.rmds.container.smoothScrollTo(0, 0);
			}
			break;
			}
		}
		break;
		case 30:
		case 41:
			{
				// On Squre the action is dropped while its list is still scrolling; on any other
				// page is_scrolling stays false, so the action always runs.
				boolean is_scrolling = false;
				switch(CurrentPage)
				{
				case 1:
				{
					is_scrolling = squre.orgListview.isScrolling();
				}
				break;
				default:
					break;
				}
				if( !is_scrolling )
				{
					switch( js_to )
					{
						case 30:
							{
								Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_ADD_MUSIC);
								GotoAuth();
							}
							break;
						case 41:
							{
								GotoSearchPage();
							}
							break;
						default:
							break;
					}
				}
			}
			break;
			case 37:
				GoToSharePage(dataBundle);
				break;
			case 48:
			{
				// With a token stored, nothing happens for this code.
				if( DataHelper.IsEmpty(UserProfile.getToken()) )
				{
					GotoAuth();
				}
			}
			break;
			case 52:
			{
				// A topic action is logged only from Recommand, then BaseActivity handles the
				// message on either page.
				switch(CurrentPage)
				{
				case 2:
					Analyser.submitUserActionToUmeng(getApplicationContext(), "HomePageNotAuth.Recommand", cfg_key.UserAction.KEY_UA_TOPIC);
					break;
				default:
					break;
				}
				super.DispatchMessage(msg);
			}
			break;
			case 55:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_SHOW_MENU);
				GotoAuth();
			}
			break;
		case 70:
			TryToReMuzzik(msg);
			break;
			case 73:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, "Recommand");
				// Hiding the Squre list lets the Recommand view, added second, take the space;
				// Recommand is resumed and Squre paused so one page is active. If Squre is already
				// hidden, the tap scrolls Recommand to the top.
				if( View.VISIBLE == squre.listview.getVisibility() )
				{
					squre.listview.setVisibility(View.GONE);
					bottom_bar.setRecommandOnFocus();
					recommands.onResume();
					squre.onPause();
					SuperBar.updateTitle(2);
				}
				else
				{
					recommands.rmds.container.smoothScrollTo(0, 0);
				}
					CurrentPage = 2;
			}
			break;
			case 74:
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_TOPICS);
				try
				{
					Intent i = new Intent();
					i.setClass(this, Topics.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
				catch(Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
		case 77:
			{
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_RECOMMAND_MUZZIKS);
				Intent i = new Intent();
				Bundle bb = new Bundle();
				// The title shown on the next screen comes from the Recommand data.
				bb.putString(cfg_key.KEY_TITLE, recommands.getRecommandMuzzikTitle());
				i.putExtras(bb);
				i.setClass(this, RecommandMuzziks.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				
			}
			break;
			case 78:
				GoToShareDestinationPage(msg);
				break;
			case 80:
				super.DispatchMessage(msg);
				break;
		case 86:
			{
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_RECOMMAND_USERS);
					Intent intent = new Intent();
					Bundle bb = new Bundle();
					bb.putString(cfg_key.KEY_TYPE, cfg_key.KEY_TITLE_RECOMMAND_USER);
					bb.putString(cfg_key.KEY_TITLE, recommands.getRecommandUserTitle());
					intent.putExtras(bb);
					intent.setClass(this, ShowUsers.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
			break;
			case 89:
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MUISC_DETAIL);
				try
				{
					Intent intent = new Intent();
					// Missing keys in the message's Bundle give null extras rather than an error.
					intent.putExtra(cfg_key.KEY_ID, dataBundle.getString(cfg_key.KEY_ID));
					intent.putExtra(cfg_key.KEY_MUSICNAME, dataBundle.getString(cfg_key.KEY_MUSICNAME));
					intent.putExtra(cfg_key.KEY_MUSICARTIST, dataBundle.getString(cfg_key.KEY_MUSICARTIST));
					intent.putExtra(cfg_key.KEY_MUSICHASH, dataBundle.getString(cfg_key.KEY_MUSICHASH));
					intent.setClass(this, SearchMusicResult.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
				catch(Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 90:
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_LINK_DETAIL);
				try
				{
					Intent intent = new Intent();
					intent.putExtra(cfg_key.KEY_IMAGE, dataBundle.getString(cfg_key.KEY_IMAGE));
					intent.putExtra(cfg_key.KEY_WEBSITE_URL, dataBundle.getString(cfg_key.KEY_WEBSITE_URL));
					intent.putExtra(cfg_key.KEY_TITLE, dataBundle.getString(cfg_key.KEY_TITLE));
					intent.putExtra(cfg_key.KEY_MSG, dataBundle.getString(cfg_key.KEY_MSG));
					intent.setClass(this, WebPage.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
				catch(Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 105:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, "SqureArea");
				// 8 is View.GONE, so this reverses code 73: Squre is unhidden and resumed and
				// Recommand paused; tapping again while Squre shows jumps to its first row.
				if( 8 == squre.listview.getVisibility() )
				{
					squre.listview.setVisibility(View.VISIBLE);
					bottom_bar.setSqureOnFoucs();
					SuperBar.updateTitle(1);
					squre.onResume();
					recommands.onPause();
				}
				else
				{
					squre.listview.setSelection(0);
				}
				CurrentPage = 1;
			}
			break;
		case 106:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_PLAYER);
				Intent i = new Intent();
				i.setClass(this, Player.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
			break;
			default://上面的值没有命中时，向上递交给父类处理。
				super.DispatchMessage(msg);
				break;
		}
	}
	/**
	 * Always leads to login; msg is not read.
	 */
	public void TryToReMuzzik(Message msg)
	{
		GotoAuth();
	}
	/**
	 * share_msgid and share_url, kept in BaseActivity, change only for keys present in the Bundle,
	 * so a key left out keeps the value from an earlier share. Details marked KEY_PRIVATE true
	 * block the share with a toast; otherwise one ShareDialog is built on first use and reused.
	 */
	public void GoToSharePage(Bundle dataBundle)
	{
		if( dataBundle.containsKey(cfg_key.KEY_MSGID) )
		{
			share_msgid = dataBundle.getString(cfg_key.KEY_MSGID);
		}
		if( dataBundle.containsKey(cfg_key.KEY_WEBSITE_URL) )
		{
			share_url = dataBundle.getString(cfg_key.KEY_WEBSITE_URL);
		}
		boolean is_allow_to_share = true;
		if( !DataHelper.IsEmpty(share_msgid) 
				&& TwDetailPool.isContain(share_msgid)
				&& TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE) )
		{
			if( (Boolean)TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE) )
			{
				is_allow_to_share = false;
				ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
			}
		}
		if( is_allow_to_share )
		{
			Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_SHARE_MUZZIK);
			
			if( null == shareDialog )
			{
				shareDialog = new ShareDialog(this);
				shareDialog.setCanceledOnTouchOutside(true);
				shareDialog.register(message_queue);
			}
			shareDialog.show();
		}
	}
	/**
	 * The dialog is closed first, then the share path depends on whether TwDetailPool holds
	 * details for share_msgid.
	 */
	public void GoToShareDestinationPage( Message msg )
	{
		if( shareDialog != null )
		{
			shareDialog.dismiss();
		}
		
		Bundle data = (Bundle)msg.obj;
		if( data.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo )
		{
			// Any earlier bitmap is recycled before replacement; only page 1 takes a fresh shot
			// from squre, elsewhere shareBmp stays null.
			if( shareBmp != null && !shareBmp.isRecycled() )
			{
				shareBmp.recycle();
			}
			shareBmp = null;
			switch(CurrentPage)
			{
				case 1:
				{
					shareBmp = squre.getMuzzikShot(share_msgid);
				}
				break;
				default:
				{
					if( shareBmp != null && !shareBmp.isRecycled() )
					{
						shareBmp.recycle();
					}
					shareBmp = null;
				}
				break;
			}
		}

		// Known details share through BaseActivity, tagged "PAGE_SQURE" on page 1 and with Tag
		// elsewhere.
		if(TwDetailPool.isContain(share_msgid))
		{
			switch(CurrentPage)
			{
				case 1:
				{
					super.GoToShareDestinationPage(msg, "PAGE_SQURE");
				}
				break;
				default:
					{
						super.GoToShareDestinationPage(msg, Tag);
					}
					break;
			}
		}
		else
		{
			//使用网页的url和相关的信息，来进行分享
			try
			{
				// Any exception in this lookup is caught, leaving website_image_url, shareTitle
				// and shareContent as far as they were set, and the url share below still runs.
				HashMap<String,Object>twInfo = squre.getData(share_msgid);
				website_image_url = cfgUrl.getImageUrl((String)twInfo.get(cfg_key.KEY_IMAGE));
				shareTitle = (String)twInfo.get(cfg_key.KEY_TITLE);
				shareContent = (String)twInfo.get(cfg_key.KEY_MSG);
			}
			catch(Exception ex)
			{
				if(lg.isDebug())
				{
					ex.printStackTrace();
				}
			}
			// Only page 1 shares by url; on other pages nothing more happens.
			switch(CurrentPage)
			{
				case 1:
				{
					super.ShareUrlDestinationPage(msg, share_url, "PAGE_SQURE");
				}
				break;
				default:
					break;
			}
		}
	}
	
	public void GotoSearchPage()
	{
		Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_SEARCH);
		try
		{
			Intent intent = new Intent();
			intent.putExtra(cfg_key.KEY_MSG, "PageSwitch.TO_SEARCH_PAGE");
			intent.setClass(this, Search.class);
			startActivity(intent);
			// Search slides in from the bottom, unlike the other screens, which slide in from the
			// right.
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.shrink);
		}
		catch(Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "CurrentPage:"+CurrentPage);
		}
		// Only the visible page resumes, and the title is set for it.
		switch(CurrentPage)
		{
			case 1:
			{
				if(null != squre)
				{
					squre.onResume();
				}
			}
			break;
			case 2:
			{
				if(null != recommands)
				{
					recommands.onResume();
				}
			}
			break;
		}
		
		if(null != SuperBar)
		{
			SuperBar.updateTitle(CurrentPage);
		}
		
		String token = UserProfile.getToken();
		// Once a token is stored the user counts as logged in, so this screen finishes, for
		// example on return from the login screen.
		if( !DataHelper.IsEmpty(token) )
		{
			finish();
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Mirrors onResume: only the current page is paused.
		switch(CurrentPage)
		{
			case 1:
			{
				if(null != squre)
				{
					squre.onPause();
				}
			}
			break;
			case 2:
			{
				if(null != recommands)
				{
					recommands.onPause();
				}
			}
			break;
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MuzzikMemoCache.removeResource(R.drawable.timeline_login);
		// squre gets its own onDestroy call here.
		squre.onDestroy();
	}
	@Override
	public void registerBrocast()
	{
		// brocast_types and brocats_codes are parallel lists: the base call and the three helpers
		// append pairs, and the upgrade broadcast is paired with code 8275 here. Each pair becomes
		// a receiver posting its code to message_queue, so both lists must match in length and
		// order, and message_queue must already exist.
		super.registerBrocast();
		addPlayerBrocast();
		addImageBrocast();
		addHotRateUpdateBrocast();
		
		brocast_types.add(cfg_Brocast.BROCAST_NOTICE_APP_UPGRADE);
		brocats_codes.add(8275);
		
		int len = brocast_types.size();
		for( int i = 0 ; i < len ; i++ )
		{
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret=false;
		// Back does not finish this screen: the default home app found for ACTION_MAIN with
		// CATEGORY_HOME is launched, the memory cache is cleared, GC is requested and true
		// consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK) //if it pressed the back button
		{
			//find the home launcher Package
			Intent i=new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			PackageManager pm=getPackageManager();
			ResolveInfo foundResolveInfo=pm.resolveActivity(i, 0);
			//get the activity Info
			ActivityInfo foundActivityInfo=foundResolveInfo.activityInfo;

			//build the intent to call the home activity
			Intent startIntent = new Intent(Intent.ACTION_MAIN); 
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
			ComponentName cn = new ComponentName(foundActivityInfo.packageName, foundActivityInfo.name); 
			startIntent.setComponent(cn);
			startActivitySafely(startIntent);
			MuzzikMemoCache.CleanCache();
			System.gc();
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * ActivityNotFoundException and SecurityException only print a trace here, so a launcher that
	 * cannot be started leaves the key handler running.
	 */
	private void startActivitySafely(Intent intent)
	{
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
	}
}
