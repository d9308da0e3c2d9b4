/*
 * Custom layout that inflates xsetting_avatar and fills its image through UIHelper.IninAvatar,
 * either from given values or from UserProfile.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import profile.UserProfile;

import util.ui.UIHelper;

public class XSettingAvatarView extends RelativeLayout
{
	Context  mContext;
	ImageView avatar=null;
	
	public XSettingAvatarView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		mContext=context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.xsetting_avatar, this);
		avatar = (ImageView) findViewById(R.id.udetail_avatar_base);
	}
	
	public XSettingAvatarView(Context context)
	{
		this(context,null);
	}
	
	/**
	 * Uses the id and avatar currently held by UserProfile.
	 */
	public void setAvatar()
	{
		setAvatar(UserProfile.getId(),UserProfile.getAvatar());
	}
	
	public void setAvatar(String uid,String uimg)
	{
		UIHelper.IninAvatar(avatar,uid,uimg);
	}
}
