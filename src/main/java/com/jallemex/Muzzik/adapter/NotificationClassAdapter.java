/*
 * Backs a fixed menu of notification category rows, all drawn by NotificationClass views. There
 * are six rows, one more when setVersionInfo has stored a non-null map, plus one per map in
 * mAppList. getView maps each position to a view type number and hands it to the row, shifting the
 * numbering by one when version info exists. The maps in mAppList are never read here.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.Muzzik.view.NotificationClass;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationClassAdapter extends BaseListViewAdapter 
{
	String adapterName = "";
	final int SUM_OF_CLASSES = 6;
	public HashMap<String, String> versionInfo = null;
	final int VIEW_TYPE_NOTIFICATION_CLASS = 0;
	public NotificationClassAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) {
		super(c, msg_queue, appList, resource);
	}
	
	@Override
	public int getCount() 
	{	
		int size = this.mAppList.size()+SUM_OF_CLASSES;
		if(this.versionInfo!=null)
			size++;
		
		return size;
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		int sum_of_class = SUM_OF_CLASSES;
		if(this.versionInfo!=null)
			sum_of_class++;
		
		// Every position has the same type, so any recycled row can be reused.
		return VIEW_TYPE_NOTIFICATION_CLASS;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		int currentType = this.getItemViewType(position);
		switch(currentType)
		{
		case VIEW_TYPE_NOTIFICATION_CLASS:
		{
			if(convertView == null || !(convertView instanceof NotificationClass))
			{
				convertView = new NotificationClass(mContext);
				((NotificationClass)convertView).register(this.message_queue,this.adapterName);
			}
			
			// Worked mapping: without version info, positions 0 to 5 give types 1 to 6; with it,
			// position 0 gives 9 and positions 1 to 6 give types 1 to 6. Any later position keeps
			// 9.
			boolean hasNewVersion = true;
			if(this.versionInfo==null)
				hasNewVersion = false;
			// with a new version the first row is the version notice and the others move down by one
			int ViewType = 9;
			switch(position)
			{
			case 0:   
			    ViewType = hasNewVersion? 9 : 1;
			    break;
			case 1:
				ViewType = hasNewVersion? 1 : 2;
				break;
			case 2:
				ViewType = hasNewVersion? 2 : 3;
				break;
		    case 3:
		    	ViewType = hasNewVersion? 3 : 4;
				break;
			case 4:
				ViewType = hasNewVersion? 4 : 5;
				break;
			case 5:
				ViewType = hasNewVersion? 5 : 6;
				break;
			case 6:
				ViewType = 6;
				break;
			default:
				break;
			}		
			
			((NotificationClass)convertView).setViewType(ViewType);					
			
			break;
		}
	}			
		return convertView;
	}
	
	public void setAdapterName(String adapterName_)
	{
		this.adapterName = adapterName_;
	}
    
	/**
	 * A null argument removes the version row and moves the other positions back by one.
	 */
	public void setVersionInfo(HashMap<String, String> versionInfo_)
	{
		this.versionInfo = versionInfo_;
	}

}
