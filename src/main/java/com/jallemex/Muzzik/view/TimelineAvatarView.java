/*
 * Wraps one avatar image view and loads it through UIHelper in three ways, returning their results
 * unchanged. The avatar's view tag records what is shown, and "Nothing" marks the default image.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import util.ui.UIHelper;

/**
 * 
* @ClassName: TimelineAvatarView 
* @Description: 微口信头像
 */
public class TimelineAvatarView extends RelativeLayout {

	public MuzzikImageView avatar;
	
	public TimelineAvatarView(Context context) {
		this(context, null);
	}

	public TimelineAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.timeline_avatar, this);
		avatar = (MuzzikImageView)findViewById(R.id.base_avatar);
	}
	
	public int setAvatar(String uid,String imageKey){
		return UIHelper.IninAvatar(avatar,uid,imageKey);
	}
	
	public boolean forceSetAvatar(String uid,String imageKey){
		return UIHelper.forceInitAvatar(avatar, uid, imageKey);
	}
	
	public void setAvatarInBlock(String uid,String imageKey){
		UIHelper.IninAvatarBlock(avatar,uid,imageKey);
	}
	
	/**
	 * Overrides View.getTag to return the avatar's tag cast to String, or "Nothing" when it has
	 * none. A tag that is not a String throws ClassCastException.
	 */
	@Override
	public String getTag(){
		if(null == avatar.getTag())
			return "Nothing";
		else
			return (String)avatar.getTag();
	}
	
	public void setDefaultAvatar(){
		// Skips the reset when the default image is already shown, so repeated calls do not reload
		// the image.
		if(!"Nothing".equals(getTag())){
			avatar.setImageResource(R.drawable.icon_default_avatar_orange);
			avatar.setTag("Nothing");
		}
	}
}
