/*
 * Backs a notification list with one NotificationMuzzikView per map in mAppList, plus a single
 * last row whose kind getItemViewType picks from the adapter's state. That last row is an
 * empty-state picture when there is no data and no refresh is pending. It is a load-more row while
 * isInitUnreadState holds and more has not been both clicked and loaded, and the spinner footer
 * otherwise. The public flags are read on every getItemViewType call, so a change shows on the
 * next rebind.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NotificationLoadMoreView;
import com.jallemex.Muzzik.view.NotificationMuzzikView;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;
import util.ui.UIHelper;

public class NotificationAtAdapter extends BaseListViewAdapter 
{
	/**
	 * Stays empty until setAdapterName is called; row views receive whatever value it holds when
	 * they are created.
	 */
	String adapterName = "";
	final int VIEW_TYPE_NOTIFICATION_ITEM = 0;
	final int VIEW_TYPE_REQUEST_MORE = 1;
	final int VIEW_TYPE_FOOTER = 2;
	final int VIEW_TYPE_EMPTY_ITEM = 3;
	public boolean hasClickMore = false;
	public boolean loadMoreFinish = false;
	public boolean loadMoreAlready = false;
	public boolean isInitUnreadState = false;
	public NotificationAtAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) 
	{
		super(c,msg_queue, appList, resource);
	}
	
	@Override
	public int getCount() 
	{	
		int size = this.mAppList.size()+1;
		
		return size;
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		int viewType = VIEW_TYPE_FOOTER;
		int size = this.mAppList.size();
		
		if(position<size)
		{
			viewType =  VIEW_TYPE_NOTIFICATION_ITEM;
		}		
		else if(size == 0)
		{
			// With no data, the single row is the empty picture unless a refresh is pending, in
			// which case it stays the footer.
			if(!this.needfooterRefresh)
			{
				viewType =  VIEW_TYPE_EMPTY_ITEM;
			}
		}
		else if(this.isInitUnreadState&&(!this.hasClickMore|| loadMoreAlready == false))
		{	
			// Example: with data, isInitUnreadState true and hasClickMore false, the last row is
			// the load-more row; once hasClickMore and loadMoreAlready are both true it becomes
			// the footer.
			viewType =  VIEW_TYPE_REQUEST_MORE;
		}		
		
		return viewType;
	}
	
	/**
	 * Sets the flag that the load-more row displays and that, together with loadMoreAlready, ends
	 * that row; nothing in this adapter clears it.
	 */
	public void hasClickMore()
	{
		this.hasClickMore = true;
	}

	@Override
	public int getViewTypeCount() 
	{
		return 4;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		int currentType = this.getItemViewType(position);
		switch(currentType)
		{
		case VIEW_TYPE_EMPTY_ITEM:
		{
			// The empty view is set up only once, on inflation, and a recycled one is returned as
			// it is. Failures while setting or centering the picture are ignored.
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.notice_empty_base, null);
				try
				{
					ImageView notice_base = (ImageView) convertView.findViewById(R.id.notice_base);
					UIHelper.setImageViewResource(mContext,notice_base,R.drawable.icon_notice_no_notice);		
					 // addRule changes the view's existing layout params in place, so the picture
					 // is centered without setting the params back.
					 RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)notice_base.getLayoutParams();
					 layout.addRule(RelativeLayout.CENTER_IN_PARENT);					 
				}
				catch(Exception e)
				{
					
				}
			}	
			
			break;
		}
		case VIEW_TYPE_NOTIFICATION_ITEM :
		{
			if(convertView == null || !(convertView instanceof NotificationMuzzikView))
			{
				convertView = new NotificationMuzzikView(mContext);
				((NotificationMuzzikView)convertView).register(this.message_queue,this.adapterName);
			}
			
			try 
			{
				((NotificationMuzzikView)convertView).setData(
						2, this.mAppList.get(position),
						this.isScrollFast(),this.isScrollSlow(),this.isScrollVerySlow());
			}
			catch(Exception e) 
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
	   		break;
		}
		
		case VIEW_TYPE_REQUEST_MORE:
		{
			if(convertView == null || !(convertView instanceof NotificationLoadMoreView))
			{	
				convertView = new NotificationLoadMoreView(mContext);
				((NotificationLoadMoreView)convertView).register(this.message_queue,this.adapterName);
			}
			
			try 
			{
				((NotificationLoadMoreView)convertView).setData(this.hasClickMore);
			}
			catch(Exception e) 
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
			break;
		}
		case VIEW_TYPE_FOOTER:
		{
			footerViewHolder holder = null;
			if(convertView == null)
			{	
				holder = new footerViewHolder();
				convertView = mInflater.inflate(R.layout.request_more_footer,null);			
				this.getfooterView(convertView, holder);		
			}
			else if(convertView.getTag() instanceof footerViewHolder)
			{
				// A recycled footer is hidden first and shown again only if needfooterRefresh is
				// set; a recycled view with no holder tag is logged in debug builds and returned
				// unchanged.
				holder = (footerViewHolder)convertView.getTag();
				holder.hide();
			}
			else
			{
				if(lg.isDebug())
					lg.i(lg.fromHere(), lg._FUNC_(), "holder is empty");
			}
			
			if(holder!=null)
			{
				if(this.needfooterRefresh)
				{
					holder.show();
				}else
				{
					holder.hide();
				}
			}
			
			break;
		}
		}
		
		return convertView;
	}
	
	/**
	 * Besides filling and tagging the holder, this footer helper gives the spinner its four frame
	 * drawables.
	 */
	public View getfooterView(View convertView,footerViewHolder holder)
	{	
		holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);		
		holder.progress.setRes(R.drawable.icon_loading_1, R.drawable.icon_loading_2,R.drawable.icon_loading_3, R.drawable.icon_loading_4);
		holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}
	
	public void setAdapterName(String adapterName_)
	{
		this.adapterName = adapterName_;
	}
}
