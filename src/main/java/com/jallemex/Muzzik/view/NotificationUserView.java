/*
 * Shows one notification row: a user's avatar, name, a fixed message chosen by a numeric type, and
 * a time string. Callers bind a row through setData, which resolves the type from the map's action
 * and records the user id. Unless scrolling is fast, it then refreshes avatar, name and message
 * through UpdateUI and setTitle. register must supply the Handler before a tap on the row can post
 * the switch to the user's page.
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

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.net.Analyser;
import util.ui.UIHelper;

public class NotificationUserView extends RelativeLayout{
	
	Context mContext;
	MuzzikImageView avatar;
	TextView name;
	TextView tvtime;
	TextView notifyType;
	Handler message_queue;
	/**
	 * Id of the user this row shows; it is empty until setUser stores one, and both click handlers
	 * ignore taps while it is empty.
	 */
	String mark_uid = "";
	/**
	 * Selects the text in setTitle; 3 is the default until setData stores another value.
	 */
	int type = 3;
	String tag;


	public NotificationUserView(Context context) {
		this(context, null);
	}
	
	public NotificationUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.notification_list_item, this);
		mContext = context;
		initPannel();
	}
	
	public void initPannel(){
		avatar = (MuzzikImageView)findViewById(R.id.notification_head);
		name = (TextView)findViewById(R.id.notification_uname);	
		tvtime = (TextView)findViewById(R.id.notification_time);
		notifyType = (TextView)findViewById(R.id.notification_msg);
		
		UIHelper.InitTextView(mContext,name, 2, 15f , cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_UNAME, "");		
		UIHelper.InitTextView(mContext,notifyType, 0, 14.5f , cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_MSG, "");
		UIHelper.InitTextView(mContext,tvtime, 0, 8.5f , cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_TIME, "");
		
		
		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is logged with the tag from register even when no user is bound.
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
				if(!DataHelper.IsEmpty(mark_uid))
				{
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID, mark_uid);
					params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(mark_uid).getName());
					// 22: switch to the user's page
					AnimationHelper.addAvatarAnimation(v,message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params));
					
				}
				
			}
		});
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(DataHelper.IsEmpty(mark_uid)){
					return ;
				}
				// Without a Handler from register there is nowhere to post the page switch.
				if(message_queue == null){
					return ;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(cfg_key.KEY_UID, mark_uid);
				params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(mark_uid).getName());
				message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 22, params));
			}
		});
		
	}
	
	public void register( Handler message_queue,  String tag){
		this.message_queue = message_queue;
		this.tag = tag;
		
	}
	public void setAvatar(){
		String imagekey = UserInfoPool.getUserInfo(mark_uid).getAvatar();
		try {
			// The avatar is reloaded only when its tag differs from the current image key, so
			// rebinding the same picture does no work.
			if (((avatar.getTag() == null) || ( ! avatar.getTag().equals(imagekey)))) { 
				UIHelper.IninAvatar(avatar, mark_uid, imagekey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void UpdateUI(){
		setAvatar();
		name.setText(UserInfoPool.getUserInfo(mark_uid).getName());
		setTitle();
		
	}
	
	public void setTitle()
	{
		// Types other than 7, 3 and 8 leave the previous text in place.
		switch(type)
		{
		case 7:
			notifyType.setText("Hi,我刚刚加入了Muzzik");
			break;
		case 3:
			notifyType.setText("关注了你");
			break;
		case 8:
			notifyType.setText("Hi,我也在Muzzik");
			break;
		}
	}
	
	public void setUser(String uid, boolean isScrollFast){
		// An empty uid always passes this check, while a uid equal to the current one skips the
		// refresh. During fast scrolling only the id is stored and the UI is not touched.
		if(DataHelper.IsEmpty(uid) || !uid.equals(mark_uid))
		{
			mark_uid = uid;
			if(!isScrollFast)
			{
				UpdateUI();
			}
		}
		
		
	}
	
	public void setData(int type ,HashMap<String ,Object> data, boolean isScrollFast){
		this.type = type;
		try{
			// The action string overrides the caller's type: a friend-at action turns a passed 3
			// into 8, while a follow action or an unmatched one keeps the passed type. A missing
			// action throws inside the try, which also leaves the passed type.
			String action = (String)data.get(cfg_key.KEY_TYPE);
			if(!action.equals(cfg_key.ACTION_FOLLOW)){
				if(action.equals(cfg_key.ACTION_FRIEND_AT)){
					this.type = 8;
					}
				else if(action.equals(cfg_key.ACTION_FRIEND_IN)){
					this.type = 7;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		String uid = (String) data.get(cfg_key.KEY_UID);
		setUser(uid, isScrollFast);
		if(!isScrollFast)
		{
			setTitle();
		}
		String time = (String)data.get(cfg_key.KEY_TIME);
		tvtime.setText(time);
		
	}
	

}
