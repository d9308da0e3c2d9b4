/*
 * Shows the signed-in user's totals for muzziks, likes, followings, followers and song lists. init
 * finds the five panels and wires each to post a page-switch message to the Handler set by
 * register. It also styles all five labels with "0", and setData later replaces only their text.
 * Follow, fans and song list taps read the id from UserProfile at tap time, so the data map needs
 * no id, while muzzik and like taps send no parameters. Taps before register are ignored.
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

import profile.UserProfile;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class udetailOptionSelf extends RelativeLayout {
	Handler message_queue;  //消息队列
	RelativeLayout muzzik_sum;
	RelativeLayout like_sum;
	RelativeLayout follow_sum;
	RelativeLayout fans_sum;
	RelativeLayout songlist_sum;
	Context mContext;
	
	public udetailOptionSelf(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.udetail_option_self,this);
		init();
	}
	
	public void register(Handler msgQ) {
		message_queue = msgQ;
	}
	/**
	 * A missing key (null unboxing) or a non-Integer value falls into the catch and gives 0;
	 * negative counts are clamped to 0, e.g. -5 shows as 0.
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
		// No containsKey check is made here, because getInt already yields 0 for an absent key.
		int ret = getInt(data_, key);
		TextView tv = (TextView)findViewById(id);
		// Only the text changes here; size and color come from the styling applied once in init.
		tv.setText(new StringBuilder(String.valueOf(ret)).toString());
	}
	
	public void setData(HashMap<String,Object> data_) {
		setData(data_, R.id.udetail_muzzik_sum, cfg_key.KEY_MUZZIKTOTAL);
		setData(data_, R.id.udetail_like_sum, cfg_key.KEY_MOVEDTOTAL);
		setData(data_, R.id.udetail_follow_sum, cfg_key.KEY_FOLLOWINGSUM);
		setData(data_, R.id.udetail_fans_sum, cfg_key.KEY_FOLLOWERSUM);
		setData(data_, R.id.udetail_songlist_sum, cfg_key.KEY_MUSICTOTAL);
	}
	
	public void init() {
		muzzik_sum = (RelativeLayout)findViewById(R.id.udetail_option_muzzik_sum);
		like_sum = (RelativeLayout)findViewById(R.id.udetail_option_like_sum);
		follow_sum = (RelativeLayout)findViewById(R.id.udetail_option_follow_sum);
		fans_sum = (RelativeLayout)findViewById(R.id.udetail_option_fans_sum);
		songlist_sum = (RelativeLayout)findViewById(R.id.udetail_option_songlist_sum);
		// Each listener checks message_queue only when tapped, so register may run after init and
		// still take effect.
		muzzik_sum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends no parameter map, unlike the follow, fans and song list panels.
				if (message_queue != null) {
					// 87: 我的muzzik页面
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 87, null));
				}
			}
		});
		like_sum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (message_queue != null) {
					// 24: 喜欢页面
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 24, null));
				}
			}
		});
		follow_sum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (message_queue != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The id is read from UserProfile on each tap, and the same id builds the
					// followings request URL.
					params.put(cfg_key.KEY_UID,UserProfile.getId());
					params.put(cfg_key.KEY_REQURL, cfgUrl.followings(UserProfile.getId()) );
					// 20: 关注列表页面
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 20, params));
				}
			}
		});
		fans_sum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (message_queue != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID,UserProfile.getId());
					params.put(cfg_key.KEY_REQURL, cfgUrl.fans(UserProfile.getId()) );
					// 21: 粉丝列表页面
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 21, params));
				}
			}
		});
		
		songlist_sum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (message_queue != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID,UserProfile.getId());
					// The name comes from the user info pool entry for the signed-in id at tap
					// time.
					params.put(cfg_key.KEY_UNAME,UserInfoPool.getUserInfo(UserProfile.getId()).getName()) ;
					// 49: 用户歌单页面
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 49, params));
				}
			}
		});
		
		// All five counts start as a styled "0", so the panel shows numbers before setData runs.
		UIHelper.InitTextView(mContext,(TextView) findViewById(R.id.udetail_muzzik_sum), 0,15, cfg_Font.FontColor.UserDetail.FONT_COLOR_USER_DETAIL_TEXT_BUTTON, "0");
		UIHelper.InitTextView(mContext,(TextView) findViewById(R.id.udetail_like_sum), 0,15, cfg_Font.FontColor.UserDetail.FONT_COLOR_USER_DETAIL_TEXT_BUTTON, "0");
		UIHelper.InitTextView(mContext,(TextView) findViewById(R.id.udetail_follow_sum), 0,15, cfg_Font.FontColor.UserDetail.FONT_COLOR_USER_DETAIL_TEXT_BUTTON, "0");
		UIHelper.InitTextView(mContext,(TextView) findViewById(R.id.udetail_fans_sum), 0,15, cfg_Font.FontColor.UserDetail.FONT_COLOR_USER_DETAIL_TEXT_BUTTON, "0");
		UIHelper.InitTextView(mContext,(TextView) findViewById(R.id.udetail_songlist_sum), 0,15, cfg_Font.FontColor.UserDetail.FONT_COLOR_USER_DETAIL_TEXT_BUTTON, "0");

	}
}
