/*
 * Base class for home-page sub-pages that holds the context, the handler replies go to, the row
 * list shared with an adapter and a repeat-id map for subclasses. Post, Get and Put wrap
 * HttpHelper calls with a network check and return a Message for the caller to post; Topic calls
 * them on worker threads. onResume and onPause time each visit and report it to Analyser under
 * Tag. init must run before the network helpers, which read mContext.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import config.cfg_Notice;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

import profile.UserProfile;

import service.BackgroundService;

import util.ToastHelper;
import util.data.GabageCollectionHelper;
import util.data.TimeCalculator;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.net.NetWorkHelper;

public class homePageSonPage
{
	public Context mContext;
	
	public ListView listview;
	
	public boolean bar_is_hide = false;
	
	/**
	 * Left null here; subclasses create it lazily, as Topic's getInCaseRepeatMap does, and
	 * onDestroy clears it.
	 */
	public HashMap<String, String> InCaseRepeat;
	
	public Handler message_queue;
	
	public ArrayList<HashMap<String, Object>> data;
	
	 TimeCalculator TimeCalculator_PageTime;
	  
 	public String Tag;
 	
 	boolean hasOnResume = false;
	
	public void init(Context context, Handler msgQ)
	{
		mContext = context;
		message_queue = msgQ;
	}
	
	public HashMap<String, Object> getData(int index)
	{
		return getData().get(index);
	}
	
	/**
	 * Linear search by KEY_MSGID that returns null when no row matches. A row without that key
	 * makes equals throw, and the catch then ends the search with null.
	 */
	public HashMap<String, Object> getData(String id)
	{
		 HashMap<String, Object> ret = null;
		try
		{
			int len = getData().size();
			for (int i = 0; i < len; i++)
			{
				if (getData(i).get(cfg_key.KEY_MSGID).equals(id))
				{
					ret = getData(i);
					break;
				}
			}
		}
		catch (Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Created once and returned as the same instance, so an adapter built over it sees every later
	 * change.
	 */
	public ArrayList<HashMap<String, Object>> getData()
	{
		if (this.data == null)
		{
			this.data = new ArrayList<HashMap<String, Object>>();
		}
		return this.data;
	}
	
	/**
	 * When offline, posts a toast through BackgroundService's handler and returns a Message with
	 * what -1 and a Bundle whose KEY_STATECODE is -1. When online, returns HttpHelper's Message
	 * and refreshes the 3G and Wi-Fi flags in UserProfile, which RequestMoreTopic reads to pick
	 * its page size.
	 */
	public Message Post(String req_url, int RequestCode,
			List<NameValuePair> nameValuePairs)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = -1;
		bundle.putInt(cfg_key.KEY_STATECODE, -1);
		
		boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(mContext);
		if (isNetWorkAble)
		{
			msg = HttpHelper.Post(req_url, RequestCode, nameValuePairs);
			UserProfile.setis3G(NetWorkHelper.is3G(mContext));
			UserProfile.setisWifi(NetWorkHelper.isWifi(mContext));
		}
		else
		{
			ToastHelper.SendToastMessage(
					BackgroundService.message_queue,
					cfg_Notice.NET_WORK_UNABLE);
			msg.obj = bundle;
		}
		return msg;
	}
	
	/**
	 * Same flow as Post, using HttpHelper.Get.
	 */
	public Message Get(String req_url, int RequestCode,
			List<NameValuePair> nameValuePairs)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = -1;
		bundle.putInt(cfg_key.KEY_STATECODE, -1);
		
		boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(mContext);
		if (isNetWorkAble)
		{
			msg = HttpHelper.Get(req_url, RequestCode, nameValuePairs);
			UserProfile.setis3G(NetWorkHelper.is3G(mContext));
			UserProfile.setisWifi(NetWorkHelper.isWifi(mContext));
		}
		else
		{
			ToastHelper.SendToastMessage(
					BackgroundService.message_queue,
					cfg_Notice.NET_WORK_UNABLE);
			msg.obj = bundle;
		}
		return msg;
	}
	
	/**
	 * Same flow as Post, using HttpHelper.Put.
	 */
	public Message Put(String req_url, int RequestCode,
			List<NameValuePair> nameValuePairs)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = -1;
		bundle.putInt(cfg_key.KEY_STATECODE, -1);
		
		boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(mContext);
		if (isNetWorkAble)
		{
			msg = HttpHelper.Put(req_url, RequestCode, nameValuePairs);
			UserProfile.setis3G(NetWorkHelper.is3G(mContext));
			UserProfile.setisWifi(NetWorkHelper.isWifi(mContext));
		}
		else
		{
			ToastHelper.SendToastMessage(
					BackgroundService.message_queue,
					cfg_Notice.NET_WORK_UNABLE);
			msg.obj = bundle;
		}
		return msg;
	}
	

	/**
	 * Acts on no code; subclasses override it and pass codes they do not handle up to here.
	 */
	public void DispatchMessage(Message msg)
	{
		int RequestCode = msg.what;
	}

	public void synHideBar()
	{
		this.bar_is_hide = true;
	}

	public void synShowBar()
	{
		this.bar_is_hide = false;
	}
	
	public void onPause()
	{
		if (TimeCalculator_PageTime == null)
		{
			TimeCalculator_PageTime = new TimeCalculator();
		}
		// Records a span only after a matching onResume, so a repeated pause does not log twice.
		if(hasOnResume)
		{
			TimeCalculator_PageTime.end();
			Analyser.AddPageUseTime(mContext,
					 Tag, TimeCalculator_PageTime.getStart(), TimeCalculator_PageTime.getEnd());
		}
		hasOnResume = false;
	}
	
	// true when more than two minutes passed since the last recorded end time
	public boolean isLeaveTooLong()
	{
		boolean ret = false;
		if (TimeCalculator_PageTime == null)
		{
			// The first call ever only creates the calculator and reports false.
			TimeCalculator_PageTime = new TimeCalculator();
		}
		else
		{
			long lastEndTimeStamp = TimeCalculator_PageTime.getEnd();
			// end() moves the recorded end to now, so a second call right afterwards compares
			// against this one and returns false.
			TimeCalculator_PageTime.end();
			if(TimeCalculator_PageTime.getEnd()-lastEndTimeStamp>120000L )
			{
				ret = true;
			}
		}
		return ret;
	}
	
	public void onResume()
	{
		if (TimeCalculator_PageTime == null)
		{
			TimeCalculator_PageTime = new TimeCalculator();
		}
		TimeCalculator_PageTime.start();
		hasOnResume = true;
	}
	
	public void onDestroy()
	{
		try
		{
			// If InCaseRepeat was never created, clear() throws after the list is released, and
			// the catch absorbs it.
			GabageCollectionHelper.ReleaseList(data);
			InCaseRepeat.clear();
			InCaseRepeat = null;
		}
		catch(Exception e) 
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
}
