/*
 * Base for TV pages: it routes a page's handler messages up to a parent Handler, gates broadcasts
 * to a listener by registered codes, and wraps network requests and page timing. init must run
 * first, because it stores the context and parent queue and creates brocats_codes, which every
 * add…Brocast method and both Post methods then use. DispatchMessage and DispatchPageSwitchMessage
 * log analytics for some codes, then forward through CopyMessageAndPostToFather. The data list,
 * the repeat map and the page-time calculator are created lazily on first use. onResume and
 * onPause pair up to report how long the page was shown, and onDestory drops the shared state.
 */
package com.jallemex.Muzzik.tv.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import config.cfgUrl;
import config.cfg_Notice;
import config.cfg_Operate;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.ToastHelper;
import util.data.GabageCollectionHelper;
import util.data.TimeCalculator;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.net.NetWorkHelper;

public class baseTvPage
{
	public String Tag = "baseTvPage";
	public TvMessageListener message_listener;
	public Handler message_queue;
	public Handler father_message_queue;
	public Context mContext;
	public ArrayList<Integer> brocats_codes;
	
	/**
	 * Rows for the page; getData() creates the list on first access, so callers should go through
	 * it rather than reading this field directly.
	 */
	public ArrayList<HashMap<String,Object>> data = null;
	
	// 判断是否在页面顶部，有的页面并没有在顶部。
	boolean isAtTopPage = false;
	String title = "";
	boolean hasOnResume = false;
	
	/**
	 * Sets up the page; brocats_codes is created only if still null, so codes registered before a
	 * repeated init are kept.
	 */
	public void init(Context context, Handler _message_queue )
	{
		mContext = context;
		father_message_queue = _message_queue;
		if( brocats_codes == null )
		{
			brocats_codes = new ArrayList<Integer>();
		}
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void RegisterBrocast()
	{
		brocats_codes.add( 12342 );
	}
	
	/**
	 * Codes not listed here are dropped without forwarding. Codes 50 and 52 log the follow action
	 * before forwarding, and 8195 is handed to DispatchPageSwitchMessage.
	 */
	public void DispatchMessage( Message msg )
	{
		if(lg.isDebug())
			lg.i( lg.fromHere(), "msg.what",msg.what + " " + cfg_Operate.getMessageType( msg.what ));
		switch( msg.what )
		{
			case 50:
				Analyser.submitUserActionToUmeng(mContext, Tag, cfg_key.UserAction.KEY_UA_FOLLOW);
				CopyMessageAndPostToFather( msg );
				break;
				
			case 52:
				Analyser.submitUserActionToUmeng(mContext, Tag, cfg_key.UserAction.KEY_UA_FOLLOW);
				CopyMessageAndPostToFather( msg );
				break;
			
			case 8195:
			{
				DispatchPageSwitchMessage( msg );
				break;
			}
				
			case 8196:
				CopyMessageAndPostToFather( msg );
				break;
				
			case 12302:
			{
				CopyMessageAndPostToFather( msg );
				break;
			}
				
		}
	}
	
	/**
	 * msg.obj must be a Bundle; the cast happens outside any try, so another type throws to the
	 * caller. The "url" int picks the case, and values with no case are not forwarded.
	 */
	public void DispatchPageSwitchMessage( Message msg )
	{
		Bundle bundle = (Bundle)msg.obj;
		int url = bundle.getInt( "url" );
		if(lg.isDebug())
			lg.i( lg.fromHere(), "url","url : " + url );
		switch( url )
		{
			case 20:
			{
				Analyser.submitPageUseToUmeng(mContext, Tag, cfg_key.PageUse.KEY_PAGE_FOLLOWING);
				CopyMessageAndPostToFather( msg );
				break;
			}
			
			case 21:
			{
				Analyser.submitPageUseToUmeng(mContext, Tag, cfg_key.PageUse.KEY_PAGE_FOLLOWER);
				CopyMessageAndPostToFather( msg );
				break;
			}
			
			case 22://个人主页
				Analyser.submitPageUseToUmeng(mContext, Tag, cfg_key.PageUse.KEY_PAGE_USER_DETAIL);
				CopyMessageAndPostToFather( msg );
				break;
				
			case 23:
				Analyser.submitPageUseToUmeng(mContext, Tag, cfg_key.PageUse.KEY_PAGE_MUZZIK_DETAIL);
				CopyMessageAndPostToFather( msg );
				break;
				
			case 35:
				CopyMessageAndPostToFather( msg );
				break;
			case 37:
				CopyMessageAndPostToFather( msg );
				break;
				
			case 40:
			{
				Analyser.submitPageUseToUmeng(mContext, Tag, cfg_key.PageUse.KEY_PAGE_USER_DETAIL);
				CopyMessageAndPostToFather( msg );
				break;
			}
			
			case 52:
				Analyser.submitPageUseToUmeng(mContext, Tag, cfg_key.PageUse.KEY_PAGE_TOPIC_DETAIL);
				CopyMessageAndPostToFather( msg );
				break;
				
			case 58:
				CopyMessageAndPostToFather( msg );
				break;
			case 63:
				CopyMessageAndPostToFather( msg );
				break;
			// For 66, 67 and 69 the Bundle is changed in place before forwarding. When msgid does
			// not look like a timestamp, a request URL is built and stored under KEY_REQURL;
			// otherwise the message goes up unchanged. Any exception skips forwarding.
			case 66:
			{
				try
				{
					String msgid = bundle.getString(cfg_key.KEY_MSGID);
					if( !DataHelper.mayBeIsTimeStamp( msgid ))
					{
						String REQURL = cfgUrl.mremuzziks( msgid );
						// 生成一个新的url。
						((Bundle)msg.obj).putString(cfg_key.KEY_REQURL, REQURL );
					}
					CopyMessageAndPostToFather( msg );
				}
				catch( Exception e )
				{
					if(lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			case 67:
			{
				try
				{
					String msgid = bundle.getString(cfg_key.KEY_MSGID);
					if( !DataHelper.mayBeIsTimeStamp( msgid ))
					{
						String REQURL = cfgUrl.mshareks( msgid );
						// 生成一个新的url。
						((Bundle)msg.obj).putString(cfg_key.KEY_REQURL, REQURL );
					}
					CopyMessageAndPostToFather( msg );
				}
				catch( Exception e )
				{
					if(lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			
			case 68:
				CopyMessageAndPostToFather(msg);
				break;
			case 69:
			{
				try
				{
					String msgid = bundle.getString(cfg_key.KEY_MSGID);
					if( !DataHelper.mayBeIsTimeStamp( msgid ))
					{
						String REQURL = cfgUrl.mmoveds( msgid );
						// 生成一个新的url。
						((Bundle)msg.obj).putString(cfg_key.KEY_REQURL, REQURL );
					}
					CopyMessageAndPostToFather( msg );
				}
				catch( Exception e )
				{
					if(lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			case 80:
				CopyMessageAndPostToFather( msg );
				break;
				
			case 82:
				CopyMessageAndPostToFather( msg );
				break;
				
			case 88:
				CopyMessageAndPostToFather( msg );
				break;
				
			case 1069:
				CopyMessageAndPostToFather( msg );
				break;
				
			case 34884:
				CopyMessageAndPostToFather( msg );
				break;
		}
	}
	
	/**
	 * Builds a new Message instead of resending the incoming one. Only what and obj are copied, so
	 * arg1, arg2 and attached data are lost, and obj is the same Bundle, so both sides see later
	 * changes. Nothing is sent while the parent queue is null.
	 */
	public void CopyMessageAndPostToFather( Message msg )
	{
		if(  father_message_queue != null )
		{
			Message m = new Message();
			m.what = msg.what;
			m.obj = msg.obj;
			this.father_message_queue.sendMessage(m);
		}
	}

	/**
	 * 用于注册和管理一般界面发送的广播消息。消息码只有在已注册时才会转发。
	 */
	public void PostBrocastMessage( Message msg )
	{
		if( message_listener != null )
		{
			boolean has_registed = false;
			try
			{
				for( Integer code:brocats_codes )
				{
					if( code == msg.what )
					{
						has_registed = true;
						break;
					}
				}
				
				if( has_registed )
				{
					Message m = new Message();
					m.what = msg.what;
					m.obj = msg.obj;
					this.message_listener.PostBrocastMessage(msg);
				}
			}
			catch( Exception e )
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
		}
	}
	
	/**
	 * 用于注册和管理一般界面发送的广播消息。消息码只有在已注册时才会转发。
	 */
	public void PostEmptyMessage( int Code )
	{
		if( message_listener != null )
		{
			boolean has_registed = false;
			try
			{
				for( Integer code:brocats_codes )
				{
					if( code == Code )
					{
						has_registed = true;
						break;
					}
				}
				
				if( has_registed )
					this.message_listener.PostEmptyMessage(Code);
			}
			catch( Exception e )
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
			
		}
	}
	
	public HashMap<String,String> InCaseRepeat;
	/**
	 * Returns false the first time an id is seen and records it; later calls with that id return
	 * true until ClearRepeatCache or onDestory empties the map.
	 */
	public boolean IsRepeat( String id )
	{
		boolean _IsRepeat = false;
		if( getInCaseRepeatMap().containsKey(id) )
			_IsRepeat = true;
		else
			getInCaseRepeatMap().put(id, "");
		return _IsRepeat;
	}
	
	public HashMap<String, String> getInCaseRepeatMap()
	{
		if( InCaseRepeat == null )
			InCaseRepeat = new HashMap<String,String>();
		return InCaseRepeat;
	}
	
	public void ClearRepeatCache()
	{
		getInCaseRepeatMap().clear();
	}
	
	/**
	 * No bounds check: an index outside the list throws IndexOutOfBoundsException to the caller.
	 */
	public HashMap<String,Object> getData( int index )
	{
		return (HashMap<String,Object>)getData().get(index);
	}
	
	/**
	 * Linear scan that returns the first row whose KEY_MSGID equals id, or null. A row without
	 * that key throws inside the loop; the catch ends the scan, and null is returned.
	 */
	public HashMap<String,Object> getData( String id )
	{
		HashMap<String,Object> ret = null;
		try
		{
			int len = getData().size();
			for( int i = 0 ; i < len ; i ++ )
			{
				if( getData(i).get(cfg_key.KEY_MSGID).equals( id ))
				{
					ret = getData(i);
					break;
				}
			}
		}
		catch( Exception e )
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
		
		return ret;
	}
	
	public ArrayList<HashMap<String, Object>> getData()
	{
		if( data == null )
			data = new ArrayList<HashMap<String, Object>>();
		return data;
	}
	
	
	/**
	 * Refreshes the 3G and Wi-Fi flags in UserProfile; failures are ignored, so the old flags
	 * remain.
	 */
	public void UpdateWifiSate()
	{
		try
		{
			UserProfile.setis3G(NetWorkHelper.is3G(mContext));
			UserProfile.setisWifi(NetWorkHelper.isWifi(mContext));
		}
		catch( Exception e )
		{
		}
	}
	
	/**
	 * The default reply has what = -1. With a network, it is replaced by HttpHelper's result;
	 * without one, a toast is queued and a Bundle with KEY_STATECODE = -1 is attached. If an
	 * exception is thrown first, what stays -1 and obj stays null. Get and Put follow the same
	 * steps.
	 */
	public Message Post( String req_url, int RequestCode, List<NameValuePair> nameValuePairs )
	{
		Message msg = new Message();
		try
		{
			Bundle bundle = new Bundle();
			msg.what = -1;
			bundle.putInt( cfg_key.KEY_STATECODE, -1 );
			boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(mContext);
			if( isNetWorkAble )
			{
				msg = HttpHelper.Post(req_url, RequestCode, nameValuePairs);
				UpdateWifiSate();
			}
			else
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE);
				msg.obj = bundle;
			}
		}
		catch( Exception e )
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
		return msg;
	}
	
	public Message Get( String req_url, int RequestCode, List<NameValuePair> nameValuePairs )
	{
		Message msg = new Message();
		try
		{
			Bundle bundle = new Bundle();
			msg.what = -1;
			bundle.putInt( cfg_key.KEY_STATECODE, -1 );
			boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(mContext);
			if( isNetWorkAble )
			{
				msg = HttpHelper.Get(req_url, RequestCode, nameValuePairs);
				UpdateWifiSate();
			}
			else
			{
				ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE);
				msg.obj = bundle;
			}
		}
		catch( Exception e )
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
		return msg;
	}
	
	public Message Put( String req_url, int RequestCode, List<NameValuePair> nameValuePairs )
	{
		Message msg = new Message();
		try
		{
			Bundle bundle = new Bundle();
			msg.what = -1;
			bundle.putInt( cfg_key.KEY_STATECODE, -1 );
			boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(mContext);
			if( isNetWorkAble )
			{
				msg = HttpHelper.Put(req_url, RequestCode, nameValuePairs);
				UpdateWifiSate();
			}
			else
			{
				
				ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE);
				msg.obj = bundle;
			}
		}
		catch( Exception e )
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
		return msg;
	}
	
	TimeCalculator TimeCalculator_PageTime;
	
	/**
	 * Page time is reported only if onResume ran since the last pause, so a second pause in a row
	 * reports nothing. Pages tagged "TvSameMusicMuzzik" are timed but not reported.
	 */
	public void onPause()
	{
		if( TimeCalculator_PageTime == null )
			TimeCalculator_PageTime = new TimeCalculator();
		if( hasOnResume )
		{
			TimeCalculator_PageTime.end();
			if( !Tag.equals("TvSameMusicMuzzik") )
				Analyser.AddPageUseTime(mContext, Tag, TimeCalculator_PageTime.getStart(), TimeCalculator_PageTime.getEnd());
		}
		hasOnResume = false;
	}
	
	/**
	 * The first call only creates the calculator and returns false. Later calls compare the end
	 * time before and after end(). For example, a previous end of 1,000,000 and a new end of
	 * 1,150,000 gives 150,000 > 120,000, so the result is true.
	 */
	public boolean isLeaveTooLong()
	{
		boolean tooLong = false;
		if( TimeCalculator_PageTime == null )
			TimeCalculator_PageTime = new TimeCalculator();
		else
		{
			long lastEndTimeStamp = TimeCalculator_PageTime.getEnd();
			TimeCalculator_PageTime.end();
			// 离开超过两分钟
			if( TimeCalculator_PageTime.getEnd() - lastEndTimeStamp > 120000L )
			{
				tooLong = true;
			}
		}
		return tooLong;
	}
	

	/**
	 * Divisor used by getMemoSize to split a size into whole M and remaining kb.
	 */
	int M = 1024;
	
	/**
	 * Example: 5000 gives 5000 / 1024 = 4, and 5000 − 4 × 1024 = 904, so the result is "4 M 904 kb
	 * ".
	 */
	private String getMemoSize( int memSize )
	{
		return memSize / M + " M " + (memSize - (memSize / M) *M) + " kb ";
	}
	
	/**
	 * Starts the page timer that onPause reads. In debug builds it also looks up this app's
	 * process among the running ones and logs its Dalvik PSS, returning as soon as that process is
	 * found.
	 */
	public void onResume()
	{
		if( TimeCalculator_PageTime == null )
			TimeCalculator_PageTime = new TimeCalculator();
		TimeCalculator_PageTime.start();
		hasOnResume = true;
		
		// 显示内存变化
		if(lg.isDebug())
		{
			ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);   
			List<ActivityManager.RunningAppProcessInfo> appProcessList =   mActivityManager.getRunningAppProcesses();   
	        Iterator<ActivityManager.RunningAppProcessInfo> appProcessIter = appProcessList.iterator();   
	        int[] mempid = new int[1];
	        while( appProcessIter.hasNext() )
	        {   
	        	ActivityManager.RunningAppProcessInfo appProcessInfo = appProcessIter.next();  
	        	int pid = appProcessInfo.pid;  
	        	String processName = appProcessInfo.processName;  
	        	mempid[0] = pid;
	        	// Memory info is fetched for each process the loop visits, before its name is
	        	// checked, reusing the one-element pid array.
	        	Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(mempid);  
	        	if( processName.equals("com.jallemex.Muzzik" ))
	        	{
	        		int memSize = memoryInfo[0].dalvikPss;  
					if(lg.isDebug())
						lg.i( lg.fromHere(), "[MEMORIZE]", "Grow heap     : " + getMemoSize( memSize ));
	        		return;
	        	}
	        	
	        }
		}
	}
	
	/**
	 * After this the page holds no context, parent queue or listener, so forwarding and broadcasts
	 * do nothing. An add…Brocast call would throw until init creates the list again.
	 */
	public void onDestory()
	{
		try
		{
			GabageCollectionHelper.ReleaseList( data );
			if( InCaseRepeat != null ) {InCaseRepeat.clear(); InCaseRepeat = null;};
			this.father_message_queue = null;
			mContext = null;
			this.message_listener = null;
			this.brocats_codes.clear();
			this.brocats_codes = null;
		}
		catch( Exception e )
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Each registration method appends codes to the same list that PostBrocastMessage and
	 * PostEmptyMessage check. They all need init to have run first.
	 */
	public void addPlayerBrocast()
	{
		brocats_codes.add( 8221 );
		brocats_codes.add( 8227 );
		brocats_codes.add( 8220 );
		brocats_codes.add( 8222 );
		brocats_codes.add( 8260 );
	}
	
	public void addAvatarBrocast()
	{
		brocats_codes.add( 8237 );
	}
	
	/**
	 * Registers the avatar code as well, so calling this together with addDetailImageBrocast adds
	 * 8237 twice, which the first-match lookup tolerates.
	 */
	public void addTwitImageBrocast()
	{
		addAvatarBrocast();
		brocats_codes.add( 8292 );
	}

	public void addDetailImageBrocast()
	{
		addAvatarBrocast();
		brocats_codes.add( 12311 );
	}
	
	public void addRenderMessageBrocast()
	{
		brocats_codes.add( 12303 );
	}
	
	public void addPushMuzzikBrocast()
	{
		brocats_codes.add( 8216 );
		brocats_codes.add( 8214 );
		brocats_codes.add( 8210 );
		brocats_codes.add( 8252 );
		
	}
	
	public void addFollowBrocast()
	{
		brocats_codes.add( 12313 );
		brocats_codes.add( 12314 );
	}
	
	public void addHotRateUpdateBrocast()
	{
		brocats_codes.add( 12315 );
		brocats_codes.add( 8234 );
		brocats_codes.add( 8235 );
		brocats_codes.add( 8236 );
	}
}
