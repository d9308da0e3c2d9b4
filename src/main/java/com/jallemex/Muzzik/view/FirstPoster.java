/*
 * Shows who first shared a song, using an inflated layout with an avatar, a user name and a fixed
 * info line. setData reads the uid from the data map, looks up the name in UserInfoPool, shows "你"
 * instead when the uid is the logged-in user's id, and fills both text views. The uid is kept in
 * wait_avatar_uid so that updateAvatar can draw the avatar later. setData calls updateAvatar
 * itself only when isFling is false; otherwise a later updateAvatar call is needed.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;
import profile.UserProfile;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class FirstPoster extends RelativeLayout {

	// Cache
	public String wait_avatar_uid = ""; // 如果没有缓存头像下来，将等待头像的uid记录
	
	// query param
	Handler message_queue;
	
	// query param
	Context mContext;

	// MuzzikUI Element
	ImageView avatar;
	TextView tv_first_poster_uname;
	TextView tv_first_poster_info;
	
	public FirstPoster(Context context) {
		this(context, null);
	}
	
	public FirstPoster(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		
		LayoutInflater.from(context).inflate(R.layout.first_poster, this);

		// Init Element
		avatar = (ImageView) findViewById(R.id.first_poster_avatar);
		tv_first_poster_uname = (TextView) findViewById(R.id.first_poster_uname);
		tv_first_poster_info = (TextView) findViewById(R.id.first_poster_info);
	}

	/**
	 * 注册消息队列
	 * 
	 * @param msgQ
	 */
	public void register(Handler msgQ) {
		message_queue = msgQ;
	}

	/**
	 * 设置数据，非滑动状态下同时更新头像
	 */
	public void setData(HashMap<String, Object> data, boolean isFling) {
		if(lg.isDebug()) {
			lg.e(lg.fromHere(), lg._FUNC_(), ""+data.toString());
		}
		// The uid must be present as a String, since the equals check below is called on it.
		wait_avatar_uid = (String) data.get(cfg_key.KEY_UID);
		
		String poster = UserInfoPool.getUserInfo(wait_avatar_uid).getName();
		if(wait_avatar_uid.equals(UserProfile.getId())) {
			poster = "你";
		}
		
		// 设置UI元素
		UIHelper.InitTextView(mContext, tv_first_poster_uname, 0, 12.5f,Color.rgb(119, 119, 119), poster);
		UIHelper.InitTextView(mContext, tv_first_poster_info, 0, 12.5f,Color.rgb(168, 172, 187), " 在Muzzik上第一次分享的这首歌");
		
		if(!isFling) {
			updateAvatar();
		}
	}
	
	/**
	 * 更新头像，当头像加载好了之后，需要调用此方法同步更新头像
	 */
	public void updateAvatar() {
		// Draws nothing until a uid is set and the pool holds that user, so calling this before
		// the user info arrives leaves the avatar unchanged.
		if (!DataHelper.IsEmpty(wait_avatar_uid) && UserInfoPool.isContainUser(wait_avatar_uid)) {
			UIHelper.IninAvatar(avatar, wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
		}
	}
}
