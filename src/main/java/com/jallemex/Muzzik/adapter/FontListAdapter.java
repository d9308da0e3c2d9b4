/*
 * Feeds a list with one FontListItem per map in mAppList and no extra rows, so the row count
 * equals the list size. Each new row view is registered with the shared message queue and given
 * the item selector background once, and after that recycled rows only receive new data.
 */
package com.jallemex.Muzzik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.FontListItem;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;
import util.net.Analyser;

public class FontListAdapter extends BaseListViewAdapter
{
	public FontListAdapter(Context c, Handler msg_queue,ArrayList<HashMap<String, Object>> appList,int resource)
	{
		super(c,msg_queue, appList, resource);
	}
	
	public FontListAdapter(Context c,Handler msg_queue, ArrayList<HashMap<String, Object>> appList,int resource, String[] from, int[] to)
	{
		super(c,msg_queue, appList, resource, from, to);
	}
 
	public int getCount() 
	{  
		int size = mAppList.size();
		return size;
	}
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Registration and background are set only when a view is created; a recycled view keeps
		// them and only gets setData below.
		if(convertView == null)
		{
			convertView = new FontListItem(getFather());
			((FontListItem) convertView).register(this.message_queue);
			convertView.setBackgroundResource(R.drawable.selector_chose_lyric_item);
		}
		
		// A failing setData is swallowed, with the stack trace printed only in debug builds, so
		// the row is still returned and may show a recycled row's earlier data.
		try
		{
			((FontListItem) convertView).setData(this.mAppList.get(position));
		}
		catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
		
		if(convertView==null)
			Analyser.submitDataACCMULATEToUmeng(this.mContext,cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW,"FontListAdapter");

		return convertView;	
	}
}
