/*
 * A list row with an avatar whose loading is deferred. setData only stores the uid and image key,
 * and UpdateAvatar later passes them to UIHelper to draw. If UpdateAvatar runs before setData,
 * both values are null.
 */
package com.jallemex.Muzzik.IM.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import util.ui.UIHelper;

public class FriendListItem extends RelativeLayout {

	ImageView avatar;  // 用户的图标
	
	String wait_avatar_uid; //  用户图标需要延迟更新
	String wait_avatar_imgkey; //  用户图标需要延迟更新

	public FriendListItem(Context context){
		this(context,null);
	}
	public FriendListItem(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.at_list_item,this);
		InitPannel();
	}

	@SuppressLint("ResourceAsColor")
	public void InitPannel() {
		avatar = (ImageView) findViewById(R.id.contacts_list_avatar);
	}

	public void setData(String uid,String imgkey){
		wait_avatar_uid = uid;
		wait_avatar_imgkey = imgkey;
	}
	public void UpdateAvatar(){
		// The avatar stays null if the inflated layout has no contacts_list_avatar view. In that
		// case nothing is drawn.
		if (avatar != null)
		UIHelper.IninAvatar(avatar, wait_avatar_uid, wait_avatar_imgkey);
	}
	
}
