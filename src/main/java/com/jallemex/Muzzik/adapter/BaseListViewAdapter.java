/*
 * Base adapter that holds the list of maps, context, handler and inflater that subclasses use to
 * build rows. It also keeps state subclasses can read: a scroll speed with slow and fast
 * thresholds, a fling flag, and needfooterRefresh, which subclasses check to show or hide their
 * loading footer. addFooterRefresh and cancelFooterRefresh set that flag before redrawing, so rows
 * bound during the redraw see the new value. The default getView returns null, so a subclass must
 * override it to show anything.
 */
package com.jallemex.Muzzik.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import util.NoticeRequestFinishHelper;
import util.data.lg;

public class BaseListViewAdapter extends BaseAdapter
{
	public String Tag = "BaseListViewAdapter";
	public boolean needfooterRefresh = false;
	private int speed = 0;
	
	private boolean isFling = false; 
	
	public boolean isOnMesure = false;
	public ArrayList<HashMap<String, Object>> mAppList;

	public Context mContext;
	public Handler message_queue = null;
	public LayoutInflater mInflater;

	public int[] valueViewID;
	public String[] keyString;

	/**
	 * Copies from and to into arrays this adapter owns, so later writes to the caller's arrays do
	 * not change the mapping; a null array throws here.
	 */
	public BaseListViewAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to)
	{
		mAppList = appList;
		mContext = c;
		message_queue = msg_queue;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		keyString = new String[from.length];
		valueViewID = new int[to.length];

		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);
	}

	/**
	 * Leaves keyString and valueViewID null, so subclasses built this way must not use them.
	 */
	public BaseListViewAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource)
	{
		mAppList = appList;
		mContext = c;
		message_queue = msg_queue;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setTag(String tag)
	{
		Tag = tag;
	}
	
	public void setSpeed(int speed_)
	{
		speed = speed_;
	}
	
	public int getSpeed()
	{
		return speed;
	}
	

	/**
	 * The thresholds overlap and leave a gap: a speed of 1 is both very slow and slow, while a
	 * speed of -12 is neither slow nor fast, since only the absolute value counts.
	 */
	public boolean isScrollVerySlow() 
	{
		
		if (Math.abs(speed) <= 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isScrollSlow()
	{
		if (Math.abs(speed) <= 8) {
			return true;
		} else {
			return false;
		}

	}

	public boolean isScrollFast()
	{
		if (Math.abs(speed) >= 16) {
			return true;
		} else {
			return false;
		}

	}
	
	public void Fling() {
		isFling = true;
	}
	
	public void CancelFling() {
		isFling = false;
	}
	
	public boolean isFling() {
		return isFling;
	}
	

	public int getCount()
	{
		return mAppList.size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		return null;
	}

	private Activity father_activity = null;
	/**
	 * Returns the context given to the constructor, not the activity set through
	 * setFatherActivity.
	 */
	public Context getFather()
	{
		return mContext;
	}

	public void setFatherActivity(Activity activity)
	{
		father_activity = activity;
	}

	public Activity getFatherActivity()
	{
		return father_activity;
	}

	/**
	 * Exceptions from the redraw are swallowed. A positive Code also schedules a delayed
	 * request-finished notice on the handler, while zero or a negative Code only shows the footer.
	 */
	public void addFooterRefresh(String from, int Code)
	{
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), from, "");
		}
		needfooterRefresh = true;
		try
		{
			notifyDataSetChanged();
		} catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}

		if (Code > 0 ) 
			NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue, Code);
	}

	public void cancelFooterRefresh()
	{
		needfooterRefresh = false;
		try
		{
			notifyDataSetChanged();
		} catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
}
