/*
 * Shows four user counters (muzzik, following, fans, song list) in an inflated layout, and turns
 * taps on the following and fans panels into page-switch messages. setData fills the counters and
 * records the uid that those taps send, so it has to run before the user taps. register supplies
 * the Handler; until it runs, taps do nothing.
 */
package com.jallemex.Muzzik.tv.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfgUrl;
import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

/*****************************************
 * 这个类没有实现滑动监听
 *****************************************/
public class TVUdetailOptionOther extends RelativeLayout
{
	Context mContext;

	/**
	 * Empty until setData runs. After that it holds whatever KEY_UID maps to, which is null if the
	 * map lacks that key.
	 */
	String uid=""; // 存储uid
	RelativeLayout muzzik_sum ;
	RelativeLayout follow_sum ;
	RelativeLayout fans_sum ;

	/**
	 * Null until register is called, and the click listeners drop the tap while it is null.
	 */
	Handler message_queue ;
	String tag ;

	public TVUdetailOptionOther(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext=context;
		LayoutInflater.from(getContext()).inflate(R.layout.tv_udetail_option_normal,
			this);
		init();
	}

	public void register( Handler msgQ , String tag )
	{
		this.message_queue=msgQ;
		this.tag=tag;
	}

	/**
	 * Reads a count as an Integer and falls back to 0. A missing key fails on unboxing and a
	 * non-Integer value fails on the cast; both are caught. Negatives are clamped, so -3 becomes
	 * 0.
	 */
	private int getInt( HashMap<String , Object> data_ , String key )
	{
		int ret = 0;
		try
		{
			ret = (Integer) data_.get(key);
			if (ret<0) ret = 0;
		}
		catch (Exception e)
		{
			if (lg.isDebug()) e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Writes the count for key into the TextView with the given id in the fixed 15f style. A
	 * missing key shows "0".
	 */
	public void setData( HashMap<String , Object> data_ , int id , String key )
	{
		int ret = 0;
		if (data_.containsKey(key)) // 如果有这个Key
		{
			ret = getInt(data_,key);
		}
		UIHelper.InitTextView(mContext,(TextView) this.findViewById(id),0,
			15f,cfg_Font.FontColor.UserDetail.FONT_COLOR_USER_DETAIL_TEXT_BUTTON,
			ret+"");
	}

	public void setData( HashMap<String , Object> data_ )
	{
		// 设置TextView
		setData(data_,R.id.udetail_muzzik_sum,cfg_key.KEY_MUZZIKTOTAL);
		setData(data_,R.id.udetail_follow_sum,cfg_key.KEY_FOLLOWINGSUM);
		setData(data_,R.id.udetail_fans_sum,cfg_key.KEY_FOLLOWERSUM);
		setData(data_,R.id.udetail_songlist_sum,cfg_key.KEY_MUSICTOTAL);
		uid=(String) data_.get(cfg_key.KEY_UID);
	}

	public void init()
	{
		// Only three panels are looked up here. The song-list counter is filled by setData but
		// gets no click handling.
		muzzik_sum = (RelativeLayout) this.findViewById(R.id.udetail_option_muzzik_sum);
		follow_sum = (RelativeLayout) this.findViewById(R.id.udetail_option_follow_sum);
		fans_sum = (RelativeLayout) this.findViewById(R.id.udetail_option_fans_sum);
		
		// 监听器
		muzzik_sum.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
			}
		});
		follow_sum.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				// uid is read at tap time, so the tap uses the uid from the most recent setData
				// call.
				if (message_queue!=null)
				{
					HashMap<String , Object> params = new HashMap<String , Object>();
					params.put(cfg_key.KEY_UID , uid);
					params.put(cfg_key.KEY_REQURL , cfgUrl.followings(uid));
					// The following and fans listeners differ only in the message code (20 here,
					// 21 for fans) and in the cfgUrl builder that turns the uid into the request
					// URL.
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(
						message_queue,20,
						params));
				}
			}
		});
		fans_sum.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				if (message_queue!=null)
				{
					HashMap<String , Object> params = new HashMap<String , Object>();
					params.put(cfg_key.KEY_UID , uid);
					params.put(cfg_key.KEY_REQURL , cfgUrl.fans(uid));
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(
						message_queue,21,params));
				}
			}
		});
	}
}
