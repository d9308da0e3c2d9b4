/*
 * Shows another user's totals for muzziks, followings, followers and song lists, each count
 * clamped at zero. setData fills in the numbers and keeps the user id from the same map. The
 * follow, fans and song list panels then post page-switch messages carrying that id to the Handler
 * given to register. Taps before register are ignored, and taps before setData use an empty id.
 */
package com.jallemex.Muzzik.view;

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

import model.UserInfoPool;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class udetailOptionOther extends RelativeLayout {
	Handler message_queue;  //消息队列
	RelativeLayout muzzik_sum;
	RelativeLayout follow_sum;
	RelativeLayout fans_sum;
	RelativeLayout songlist_sum;
	Context mContext;
	/**
	 * Empty until setData copies KEY_UID into it; a map without that key sets it to null.
	 */
	String uid = "";
	
	public udetailOptionOther(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.udetail_option_normal,this);
		init();
	}
	
	public void register(Handler msgQ,String tag) {
		message_queue = msgQ;
		this.tag = tag;
	}
	/**
	 * A missing key unboxes null and a non-Integer value fails the cast, and both are caught so
	 * the method returns 0; negatives such as -3 are also returned as 0.
	 */
	private int getInt(HashMap<String, Object> data_,String key) {
		int ret = 0;
		try {
			ret = (Integer)data_.get(key);
			if ( ret < 0 ) ret = 0;
		}catch (Exception e) {
			if (lg.isDebug()) {
        		e.printStackTrace();
        	}
		}
		return ret;
	}
	public void setData(HashMap<String, Object> data_,int id,String key) {
		int ret  = 0 ;
		// An absent key skips the lookup, so the label shows 0.
		if ( data_.containsKey(key) ) {
			ret = getInt(data_, key);
		}
		TextView tv = (TextView)findViewById(id);
		// Restyles the label on every call as well as setting its text to the decimal count.
		UIHelper.InitTextView(mContext,(TextView) tv, 0,15, cfg_Font.FontColor.UserDetail.FONT_COLOR_USER_DETAIL_TEXT_BUTTON, new StringBuilder(String.valueOf(ret)).toString() );
	}
	
	public void setData(HashMap<String,Object> data_) {
		setData(data_, R.id.udetail_muzzik_sum, cfg_key.KEY_MUZZIKTOTAL);
		setData(data_, R.id.udetail_follow_sum, cfg_key.KEY_FOLLOWINGSUM);
		setData(data_, R.id.udetail_fans_sum, cfg_key.KEY_FOLLOWERSUM);
		setData(data_, R.id.udetail_songlist_sum, cfg_key.KEY_MUSICTOTAL);
		uid =  (String) data_.get(cfg_key.KEY_UID) ;
	}
	
	public void init() {
		muzzik_sum = (RelativeLayout)findViewById(R.id.udetail_option_muzzik_sum);
		follow_sum = (RelativeLayout)findViewById(R.id.udetail_option_follow_sum);
		fans_sum = (RelativeLayout)findViewById(R.id.udetail_option_fans_sum);
		songlist_sum = (RelativeLayout)findViewById(R.id.udetail_option_songlist_sum);
		// The listeners are kept in fields so that recycle can null them; each reads uid when
		// tapped, so the latest setData decides which user is requested.
		follow_sum_ClickListner = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (message_queue != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID,uid);
					params.put(cfg_key.KEY_REQURL, cfgUrl.followings(uid) );
					// 20: 关注列表页面
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 20, params));
				}
			}
		};
		follow_sum.setOnClickListener(follow_sum_ClickListner);
		
		
		fans_sum_ClickListner = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (message_queue != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID,uid);
					params.put(cfg_key.KEY_REQURL, cfgUrl.fans(uid) );
					// 21: 粉丝列表页面
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 21, params));
				}
			}
		};
		fans_sum.setOnClickListener(fans_sum_ClickListner);
		
		
		songlist_sum_ClickListner = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (message_queue != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID,uid);
					// The display name is looked up in the user info pool for the current uid at
					// tap time.
					params.put(cfg_key.KEY_UNAME,UserInfoPool.getUserInfo(uid).getName()) ;
					// 49: 用户歌单页面
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 49, params));
				}
			}
		};
		
		songlist_sum.setOnClickListener(songlist_sum_ClickListner);
	}
	String tag ;	
	OnClickListener follow_sum_ClickListner; 
	OnClickListener fans_sum_ClickListner ;
	OnClickListener songlist_sum_ClickListner;  
	/**
	 * Nulls the three listener fields only; it makes no setOnClickListener call on the panels.
	 */
	public void recycle(){
		follow_sum_ClickListner = null;  
		fans_sum_ClickListner = null ;
		songlist_sum_ClickListner = null;  
		
	}
}
