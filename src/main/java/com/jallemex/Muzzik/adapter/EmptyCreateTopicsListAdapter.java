/*
 * Shows each entry as an EmptyTopicItem row on a white background, then styles it by position. The
 * first row shows its divider, the last uses the bottom background and hides the divider, and the
 * others use the middle background with the divider visible. With a single entry, position 0
 * matches the first branch, so the bottom background is not applied.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.EmptyTopicItem;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class EmptyCreateTopicsListAdapter extends BaseListViewAdapter{
	final int VIEW_TYPE_RESULT_LINE       = 0;
	String _filename_ = null;
	public EmptyCreateTopicsListAdapter(Context context, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) {
		super(context, msg_queue, appList, resource);
	}
	
	/**
	 * No footer row, so the count equals the number of entries.
	 */
	public int getCount()
	{   
		return mAppList.size();
	}
	
	public int getItemViewType(int position)
	{
		switch(position)
		{
		default:
			return VIEW_TYPE_RESULT_LINE;
		}
	}
	public int getViewTypeCount()
	{
		return 1;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch(getItemViewType(position))
		{
		case VIEW_TYPE_RESULT_LINE:
		{
			if(convertView == null)
			{
				convertView = new EmptyTopicItem(mContext);
			}
			try
			{
				((EmptyTopicItem)convertView).setData(mAppList.get(position));
			}catch(Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
			convertView.setBackgroundResource(R.color.white);
		}
		break;
		}

		// If the row has no div or root child, the exception is caught and printed only in debug
		// builds.
		try
		{
			if (position == 0) 
			{
				convertView.findViewById(R.id.div).setVisibility(View.VISIBLE);
			}
			else if (mAppList.size()-1 == position)
			{
				convertView.findViewById(R.id.root).setBackgroundResource(R.drawable.bg_empty_page_music_bottom);
				convertView.findViewById(R.id.div).setVisibility(View.GONE);
			}
			else
			{
				convertView.findViewById(R.id.root).setBackgroundResource(R.drawable.bg_empty_page_music);
				convertView.findViewById(R.id.div).setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
		if (convertView == null)
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}

		return convertView;
	}


	private String getFileName()
	{
		if (DataHelper.IsEmpty(_filename_))
		{
			_filename_ = lg._FILE_();
		}
		return _filename_;
	}
	
	public void setAdapterName(String adapterName_) {
		this.adapterName = adapterName_;
	}
	/**
	 * Empty by default; it is only used to tag the empty-view report in getView.
	 */
	String adapterName = "";
	public String getAdapterName() {
		return adapterName;
	}
}
