/*
 * Backs a feed list whose rows come in four layouts, chosen per item by an Integer stored under
 * cfg_key.KEY_TYPE, followed by one load-more footer. getItemViewType maps each position to type
 * 0, the footer, or to types 1 to 4. getView then builds or reuses the matching item view,
 * registers it with the shared message queue and adapterName, and passes it the item together with
 * the current scroll-state flags. The footer's visibility depends on needfooterRefresh, and for an
 * empty list also on adapterName.
 */
package com.jallemex.Muzzik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NewSqureItem;
import com.jallemex.Muzzik.view.NewSqureItemFade;
import com.jallemex.Muzzik.view.NewSqureItemHasImage;
import com.jallemex.Muzzik.view.NewSqureItemHasImageFade;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class NewSqureAdapter extends BaseListViewAdapter{

	String adapterName = "NewSqureAdapter";//实例化说明当前adapter的作用域
	public NewSqureAdapter(Context c, Handler msg_queue,
		ArrayList<HashMap<String, Object>> appList, int resource) 
	{
		super(c,msg_queue, appList, resource);
		this.setTag(this.getFileName());
	}

	public NewSqureAdapter(Context c, Handler msg_queue,
		ArrayList<HashMap<String, Object>> appList, int resource, String[] from, int[] to) 
	{
		super(c,msg_queue, appList, resource, from, to);
		this.setTag(this.getFileName());
	}
	
	public int getCount() 
	{ 
		// Adds one row beyond the data for the trailing footer, so an empty list still yields a
		// single footer row.
		int size = this.mAppList.size()+1;
		return size;
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		final int VIEW_TYPE_END = 0;
		final int VIEW_TYPE_NORMAL_TW = 1;
		final int VIEW_TYPE_NORMAL_TW_FADE = 2;
		final int VIEW_TYPE_TW_HAS_IMG = 3;
		final int VIEW_TYPE_TW_HAS_IMG_FADE = 4;
		int VIEW_TYPE =VIEW_TYPE_END;
		
		// Worked example: with 5 items, positions 0 to 4 take their item's type and position 5
		// stays type 0, the footer.
		int item_sum = this.mAppList.size();
		if(position<item_sum)
		{
			try 
			{
				HashMap<String,Object>item = this.mAppList.get(position);
				int VIEW_TYPE_TEMP = VIEW_TYPE_NORMAL_TW;
				// An item without KEY_TYPE is drawn as a plain row, type 1.
				if(item.containsKey(cfg_key.KEY_TYPE))
					VIEW_TYPE_TEMP = (Integer)(item.get(cfg_key.KEY_TYPE));
				// Any other value leaves type 0, the footer type, for that position.
				switch(VIEW_TYPE_TEMP)
				{
					case VIEW_TYPE_NORMAL_TW:
					case VIEW_TYPE_NORMAL_TW_FADE:
					case VIEW_TYPE_TW_HAS_IMG:
					case VIEW_TYPE_TW_HAS_IMG_FADE:
					{
						VIEW_TYPE = VIEW_TYPE_TEMP;
						break;
					}
					default:
					{
						break;
					}
				}
			}
			catch(Exception e) 
			{
				// A non-Integer KEY_TYPE value throws a ClassCastException at the cast; it is
				// caught here and the position keeps type 0.
				if(lg.isDebug())
					e.printStackTrace();
			}
		}
		
		return VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() 
	{
		// Every id returned by getItemViewType lies in 0..4, below this count, as Android requires
		// for view recycling.
		return 11;
	}
	
	public View getfooterView(View convertView,footerViewHolder holder)
	{	
		holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
		holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}
	
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int currentType = this.getItemViewType(position);
		switch(currentType)
		{
			case 1: // normal item
			{
				// The instanceof test replaces a recycled view of another layout instead of
				// casting it, which would throw.
				if(!(convertView instanceof NewSqureItem)||convertView == null)
				{
					convertView = new NewSqureItem(this.getFather());
					((NewSqureItem) convertView).register(this.message_queue,this.adapterName);
				}
				
				try
				{
					// The first two rows are always bound with the fixed flags false, true, true
					// instead of the live isScrollFast, isScrollSlow and isScrollVerySlow values,
					// so they are bound the same way whatever the scroll state.
					if(position < 2){
						((NewSqureItem) convertView).setData(this.mAppList.get(position), false,true ,true );
					}else{
						((NewSqureItem) convertView).setData(this.mAppList.get(position),this.isScrollFast(),this.isScrollSlow(),this.isScrollVerySlow());
					}
				}
				catch(Exception e)
				{
					// A failing setData is only logged in debug builds, and the row is still
					// returned.
					if(lg.isDebug())
					    e.printStackTrace();
				}
		   		break;
			}
			case 2: // normal item, faded
			{				
				// Same steps as type 1, but this view is built with mContext instead of
				// getFather().
				if(!(convertView instanceof NewSqureItemFade) ||convertView == null)
				{
					convertView = new NewSqureItemFade(this.mContext);
					((NewSqureItemFade) convertView).register(this.message_queue,this.adapterName);
				}
				
				try
				{
					if(position < 2){
						((NewSqureItemFade) convertView).setData(this.mAppList.get(position), false,true ,true );
					}else{
						((NewSqureItemFade) convertView).setData(this.mAppList.get(position),this.isScrollFast(),this.isScrollSlow(),this.isScrollVerySlow());
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug()){
						e.printStackTrace();
						lg.i(lg.fromHere(), this.adapterName, "position = " +position + " VIEW_TYPE_NORMAL_MUZZIK_FADE ");
					}
				}
				break;
			}
			case 3: // item with image
			{
				
				// Types 3 and 4 repeat the type 1 steps with the image layouts.
				if(!(convertView instanceof NewSqureItemHasImage)||convertView == null)
				{
					convertView = new NewSqureItemHasImage(this.getFather());
					((NewSqureItemHasImage) convertView).register(this.message_queue,this.adapterName);
				}
				
				try
				{
					if(position < 2){
						((NewSqureItemHasImage) convertView).setData(this.mAppList.get(position), false,true ,true );
					}else{
						((NewSqureItemHasImage) convertView).setData(this.mAppList.get(position),this.isScrollFast(),this.isScrollSlow(),this.isScrollVerySlow());
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug())
					    e.printStackTrace();
				}
				break;
			}
			case 4: // item with image, faded
			{
				
				if(!(convertView instanceof NewSqureItemHasImageFade)||convertView == null)
				{
					convertView = new NewSqureItemHasImageFade(this.getFather());
					((NewSqureItemHasImageFade) convertView).register(this.message_queue,this.adapterName);
				}
				
				try
				{
					if(position < 2){
						((NewSqureItemHasImageFade) convertView).setData(this.mAppList.get(position), false,true ,true );
					}else{
						((NewSqureItemHasImageFade) convertView).setData(this.mAppList.get(position),this.isScrollFast(),this.isScrollSlow(),this.isScrollVerySlow());
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug())
					    e.printStackTrace();
				}
				break;
			}
			case 0: // footer
			{
				footerViewHolder holder = null;
				// A fresh footer gets its holder through getfooterView; a recycled footer is
				// recognised by its holder tag and hidden first.
				if(convertView == null)
				{	
					holder = new footerViewHolder();
					convertView = mInflater.inflate(R.layout.request_more_footer,null);			
					this.getfooterView(convertView, holder);		
				}
				else if(convertView.getTag() instanceof footerViewHolder)
				{
					holder = (footerViewHolder)convertView.getTag();
					holder.hide();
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
					
					// With no data at all the footer is forced visible, overriding
					// needfooterRefresh, unless adapterName is one of the four listed names; for
					// those names the footer keeps following needfooterRefresh.
					if(this.mAppList.size()== 0){
						 if(!(this.adapterName.equals("SearchTopicResult") || this.adapterName.equals("SearchMusicResult") ||
								 this.adapterName.equals("MovedTwList") || this.adapterName.equals("MyMuzziks"))){
							 holder.show();
						 }
					}
				}
				
		   		break;
			}
		}			
		if(convertView==null)
			Analyser.submitDataACCMULATEToUmeng(this.mContext,cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW,this.adapterName);

		return convertView;	
	}
	
	String _filename_ = null;
	/**
	 * Caches lg._FILE_() on first use; the constructors use it as the tag.
	 */
	private String getFileName()
	{
		if(DataHelper.IsEmpty(_filename_))
			_filename_ = lg._FILE_();
		
		return _filename_;
	}
	
	/**
	 * New row views receive this name when they are registered, so set it before the first
	 * getView.
	 */
	public void setAdapterName(String adapterName_)
	{
		this.adapterName = adapterName_;
	}
	
	public String getAdapterName()
	{
		return this.adapterName;
	}
	
	private String getPlayIdHeader()
	{
		return this.getFileName() + ":" + this.adapterName + ":";
	}
	
}
