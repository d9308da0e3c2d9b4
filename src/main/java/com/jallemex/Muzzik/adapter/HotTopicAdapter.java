/*
 * Backs a topic list made of an optional highlighted topic on top, one row per map in mAppList,
 * and a load-more footer at the end. getCount, getItemViewType and getView share one layout: once
 * setNewest has stored a map, it takes position 0 and every list row moves down by one. The
 * footer's spinner or finished mark follows needfooterRefresh each time it is bound. adapterName
 * is handed to every row view so that messages they post to the shared queue can be told apart.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.HotTopicItem;
import com.jallemex.Muzzik.view.HotestTopicItem;
import com.jallemex.Muzzik.view.LoadingView;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class HotTopicAdapter extends BaseListViewAdapter{

	final int PAGE_SWITCH = 0x2003;
	final int TO_USER_DETAIL = 0x16;
	final int REQUEST_MOVE_TW = 0x44;
	final int REQUEST_UN_MOVE_TW = 0x42D;
	String adapterName = "HotTopicAdapter";//实例化说明当前adapter的作用域
	
	/**
	 * Type ids stay within 0..2 because Android requires them to be below getViewTypeCount, which
	 * returns 3.
	 */
	final int VIEW_TYPE_NEWEST_TOPIC_ITEM = 0;
	final int VIEW_TYPE_TOPIC_ITEM = 1;
	final int VIEW_TYPE_FOOTER = 2;
	/**
	 * Null means there is no highlighted row at position 0.
	 */
	HashMap<String,Object>newestTopic = null;
	
	public HotTopicAdapter(Context c, Handler msg_queue,
		ArrayList<HashMap<String, Object>> appList, int resource) 
	{
		super(c,msg_queue, appList, resource);
		this.setTag(this.getFileName());
	}

	public HotTopicAdapter(Context c, Handler msg_queue,
		ArrayList<HashMap<String, Object>> appList, int resource, String[] from, int[] to)
	{
		super(c,msg_queue, appList, resource, from, to);
		this.setTag(this.getFileName());
	}
	
	public void setNewest(HashMap<String,Object> newestTopic_){
		this.newestTopic = newestTopic_;
	}
	
	/**
	 * Valid only after setNewest with a non-null map whose value for key is a String; otherwise it
	 * throws.
	 */
	public String getValFromKey(String key){
		return (String)this.newestTopic.get(key);
	}

	@Override
	public int getCount() 
	{  
		// Worked count: 3 topics plus the footer give 4, and a highlighted topic makes it 5.
		int size = this.mAppList.size()+1;
		if(this.newestTopic!=null)
			size++;
		return size;
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		int VIEW_TYPE = VIEW_TYPE_FOOTER;
		
		int size = this.mAppList.size();
		
		if(this.newestTopic!=null)	
			size++;
		
		if(position<size)
		{
			if(position == 0 )
			{	
				if(this.newestTopic!=null)
					VIEW_TYPE = VIEW_TYPE_NEWEST_TOPIC_ITEM;
				else
					VIEW_TYPE = VIEW_TYPE_TOPIC_ITEM;
			}
			else
			{
				VIEW_TYPE = VIEW_TYPE_TOPIC_ITEM;
			}
		}

		return VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() 
	{
		return 3;
	}
	
	/**
	 * Puts the footer's progress and finished views into the holder and stores the holder as the
	 * view's tag, which is how getView later recognises a reusable footer.
	 */
	public View getfooterView(View convertView,footerViewHolder holder)
	{	
		holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
		holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int currentType = this.getItemViewType(position);
		
		switch(currentType)
		{
			case VIEW_TYPE_NEWEST_TOPIC_ITEM:
			{
				if(convertView == null)
				{
					convertView = new HotestTopicItem(mContext);
					// 为最新的热门主题项，设置此控件的父listview 的handler，方便listview点击时的控件行为
					((HotestTopicItem)convertView).setMessageQueue(this.message_queue,this.adapterName);
				}
				((HotestTopicItem)convertView).setData( this.newestTopic );
		   		break;
			}
			case VIEW_TYPE_TOPIC_ITEM : 
			{
				if(convertView == null)
				{
					convertView = new HotTopicItem(mContext);
					((HotTopicItem)convertView).setMessageQueue(this.message_queue,this.adapterName);
				}
			    // 数据下标修正
				int pos = position;
				// Example with a highlighted topic: position 1 reads mAppList index 0, and
				// position 3 reads index 2.
				if(this.newestTopic!=null)
				    pos = position - 1;
				((HotTopicItem)convertView).setData(this.mAppList.get( pos ));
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
					// A recycled footer is hidden first and shown again below only if
					// needfooterRefresh is set; a recycled view without a holder tag is returned
					// untouched.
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
				}
		   		break;
			}
		}		
		
		if(convertView==null)
			Analyser.submitDataACCMULATEToUmeng(this.mContext,cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW,this.adapterName);
		
		return convertView;
	}
	
	String _filename_ = null;
	private String getFileName()
	{
		// Computed once and cached; the constructors use it as the adapter's tag.
		if(DataHelper.IsEmpty(_filename_))
			_filename_ = lg._FILE_();
		
		return _filename_;
	}

	
	/**
	 * Set this before rows are created, because new row views receive the name when they are
	 * registered and recycled ones keep the old name.
	 */
	public void setAdapterName(String adapterName_)
	{
		this.adapterName = adapterName_;
	}
	
	public String getAdapterName()
	{
		return this.adapterName;
	}
	
}
