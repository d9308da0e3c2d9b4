/*
 * Shows followable entries as EmptyFollowListItem rows and adds one trailing row inflated from a
 * 45dp empty layout, but only when the list is not empty. Each new row is registered with the
 * message queue once, and every bind passes the row its map.
 */
package com.jallemex.Muzzik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.EmptyFollowListItem;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;
import util.net.Analyser;

@SuppressLint("ResourceAsColor")
//空页面关注列表
public class EmptyFollowListAdapter extends BaseListViewAdapter {
	String adapterName = "EmptyFollowListAdapter";
	final int VIEW_TYPE_RESULT_LINE = 0;       //关注类型                
	final int VIEW_TYPE_LOADING_MORE = 1;      //点击加载更多类型
	public EmptyFollowListAdapter(Context context, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) {
		super(context, msg_queue, appList, resource);
	}

	public int getCount()
	{   
		// 0 entries gives 0 rows with no trailing row; 3 entries gives 4, and position 3 is the
		// trailing row.
		return mAppList.size() == 0 ? 0 : mAppList.size() + 1;
	}
	
	public int getItemViewType(int position)
	{
		int VIEW_TYPE = VIEW_TYPE_RESULT_LINE;
		if(position < mAppList.size())
		{
			VIEW_TYPE = VIEW_TYPE_RESULT_LINE;
		}
		else
		{
			VIEW_TYPE = VIEW_TYPE_LOADING_MORE;
		}
		return VIEW_TYPE;
	}
	public int getViewTypeCount()
	{
		return 2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch(getItemViewType(position))
		{
		case VIEW_TYPE_RESULT_LINE:
		{
			// The instanceof check replaces a recycled view that is not a follow item instead of
			// casting it.
			if(convertView == null || !(convertView instanceof EmptyFollowListItem))
			{
				convertView = new EmptyFollowListItem(mContext);
				((EmptyFollowListItem)convertView).register(message_queue);
			}
			try
			{
				HashMap<String, Object> Data = mAppList.get(position);
				((EmptyFollowListItem)convertView).setData(Data);
			}catch(Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}

		}
		break;
		case VIEW_TYPE_LOADING_MORE:
		{
			// Any recycled view is kept as is for the trailing row.
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.empty_item_45dp, null);
			}
		}
		break;
		}
		if (convertView == null)
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}

		return convertView;
	}
	public void setAdapterName(String adapterName_) {
		this.adapterName = adapterName_;
	}
	public String getAdapterName() {
		return adapterName;
	}
	

}
