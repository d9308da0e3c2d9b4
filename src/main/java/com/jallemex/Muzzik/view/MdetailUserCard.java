/*
 * Fills a user card and turns taps on its button into Handler messages. The constructor inflates
 * the layout, and init binds the views and builds the click listener. setData stores the user id
 * in wait_avatar_uid and fills the name, avatar, gender, music style or description, and the
 * comment header. The listener and both avatar methods read wait_avatar_uid, so they act on the
 * last user given to setData. register must be called before a tap for anything to be sent.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class MdetailUserCard extends RelativeLayout
{
	MuzzikImageView usercard_avatar;
	TextView usercard_uname;
	ImageView usercard_gender;
	UserCardMuiscStyle usercard_musicStyle;
	TextView usercard_description;
	IconButton usercard_follow;
	RelativeLayout bottom_line;
	ImageView usercard_comment_title;
	
	Handler message_queue;
	public String tag;
	String wait_avatar_uid = "";
	boolean isFollow = false;
	boolean isFans = false;
	
	int resHasFollow = R.drawable.icon_usercard_just_follow;

	public MdetailUserCard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mdetail_user_card, this);
		init();
	}
	
	public MdetailUserCard(Context context)
	{
		this(context, null);
	}
	
	public void init()
	{
		usercard_avatar = (MuzzikImageView)this.findViewById(R.id.usercard_avatar);
		usercard_uname = (TextView)this.findViewById(R.id.usercard_uname);
		usercard_gender = (ImageView)this.findViewById(R.id.usercard_gender);
		usercard_musicStyle = (UserCardMuiscStyle)this.findViewById(R.id.usercard_musicStyle);
		usercard_follow = (IconButton)this.findViewById(R.id.usercard_follow);
		usercard_comment_title = (ImageView)this.findViewById(R.id.usercard_comment_title);
		bottom_line = (RelativeLayout)this.findViewById(R.id.bottom_line);
		usercard_description = (TextView)this.findViewById(R.id.usercard_description);
		
		UIHelper.InitTextView(this.getContext(), usercard_uname, Typeface.BOLD, 18, Color.rgb(0x55, 0x55, 0x55), "");
		UIHelper.InitTextView(this.getContext(), usercard_description, Typeface.BOLD, 13, Color.rgb(0x77, 0x77, 0x77), "");
		
		ChatClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Analyser.submitUserActionToUmeng(getContext(), cfg_key.UserAction.KEY_UA_TWIT_NAME_CARD, cfg_key.UserAction.KEY_UA_FOLLOW);
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if(isFollow)
				{
					msg.what = 8195;
					
					if(R.drawable.icon_usercard_to_chat == usercard_follow.getResId())
					{
						bundle.putInt(cfg_key.KEY_URL, 107);
						bundle.putString(cfg_key.IM.TARGET_ID, wait_avatar_uid);
					}
					else
					{
						bundle.putInt(cfg_key.KEY_URL, 22);
					}
				}
				else
				{
					msg.what = 50;
				}
				
				// The message sent depends only on the steps from here. The bundle always carries
				// KEY_URL 107 plus the uid as TARGET_ID and KEY_UID. what is 8195, or 50 when
				// there is no token. For KEY_MUZZIK_ID, what is 8195 and KEY_URL becomes 22, even
				// without a token.
				bundle.putInt(cfg_key.KEY_URL, 107);
				bundle.putString(cfg_key.IM.TARGET_ID, wait_avatar_uid);
				bundle.putString(cfg_key.KEY_UID, wait_avatar_uid);
				msg.obj = bundle;
				
				msg.what = 8195;
				// 如果没有token，也就是说，还没登陆，跳转到登陆注册界面
				if(DataHelper.IsEmpty(UserProfile.getToken()))
				{
					msg.what = 50;
				}
				// KEY_MUZZIK_ID对应的账号使用URL 22
				if(cfg_key.KEY_MUZZIK_ID.equals(wait_avatar_uid))
				{
					msg.what = 8195;
					bundle.putInt(cfg_key.KEY_URL, 22);
				}
				
				// Without a registered Handler, a tap only reports the user action.
				if(message_queue != null)
				{
					message_queue.sendMessage(msg);
				}
			}
		};
		usercard_follow.setOnClickListener(ChatClickListener);
		
		usercard_follow.setIcon(R.drawable.icon_usercard_to_chat);
		
		// KEY_MUZZIK_ID对应的账号显示用户详情图标
		if(cfg_key.KEY_MUZZIK_ID.equals(wait_avatar_uid))
		{
			usercard_follow.setIcon(R.drawable.icon_usercard_to_udetail);
		}
	}
	
	View.OnClickListener ChatClickListener;
	
	public void register(Handler msgQ, String tag)
	{
		this.message_queue = msgQ;
		this.tag = tag;
	}
	
	public void isNotFollow()
	{
		resHasFollow = R.drawable.icon_usercard_just_follow;
	}
	
	public int getButtonResId()
	{
		return usercard_follow.getResId();
	}
	
	public void setData(HashMap<String, Object> data, int commentSum)
	{
		try
		{	
			wait_avatar_uid = (String)data.get(cfg_key.KEY_UID);
			
			// A null name or a non-string value throws, and the catch skips the rest of the fill.
			String uname =  UserInfoPool.getUserInfo(wait_avatar_uid).getName();
			// Names over 8 characters are cut: a 10-character name keeps its first 8 characters
			// and gains "...", giving 11.
			if (uname.length() > 8)
			{
				uname = uname.substring(0,8);
				uname = uname + "...";
			}

			usercard_uname.setText(uname);
			
			updateAvatar();
			
			// Any gender other than KEY_MALE shows the female icon; without the key, the icon is
			// left as it was.
			if(data.containsKey(cfg_key.KEY_GENDER))
			{
				String gender = (String)data.get(cfg_key.KEY_GENDER);
				if(gender.equals(cfg_key.KEY_MALE))
				{
					usercard_gender.setImageResource(R.drawable.icon_udetail_male);
				}
				else
				{
					usercard_gender.setImageResource(R.drawable.icon_udetail_female);
				}
			}
			
			boolean hasMusictyle = false;
			if(data.containsKey(cfg_key.KEY_MUSIC_STYLE))
			{
				hasMusictyle = usercard_musicStyle.setData(data);
			}
			
			// The description is filled only when the key is present and either the music-style
			// key is absent or that view's setData returned false.
			if(!hasMusictyle && data.containsKey(cfg_key.KEY_DESCRIPTION))
			{
				usercard_description.setText((String)data.get(cfg_key.KEY_DESCRIPTION));
			}
			
			if(data.containsKey(cfg_key.KEY_ISFOLLOW))
			{
				// KEY_ISFANS must also hold a Boolean here; a missing value fails on unboxing, and
				// the catch skips the rest.
				isFollow = (Boolean)data.get(cfg_key.KEY_ISFOLLOW);
				isFans = (Boolean)data.get(cfg_key.KEY_ISFANS);
				if(isFollow)
				{
					if(isFans)
					{
						usercard_follow.setIcon(R.drawable.icon_usercard_to_chat);
					}
					else
					{
						usercard_follow.setIcon(R.drawable.icon_usercard_to_udetail);
					}
				}
				else
				{
					this.isNotFollow();
					usercard_follow.setIcon(R.drawable.icon_usercard_follow);
				}
			}
			else
			{
				this.isNotFollow();
				usercard_follow.setIcon(R.drawable.icon_usercard_follow);
			}
			
			// A positive comment count shows the comment title and line; zero or less removes both
			// with GONE.
			if(commentSum > 0)
			{
				usercard_comment_title.setVisibility(View.VISIBLE);
				bottom_line.setVisibility(View.VISIBLE);
			}
			else
			{
				usercard_comment_title.setVisibility(View.GONE);
				bottom_line.setVisibility(View.GONE);
			}
			
			// After a complete setData, the button ends on the chat icon, or on the detail icon
			// for KEY_MUZZIK_ID, and getButtonResId returns that icon.
			usercard_follow.setIcon(R.drawable.icon_usercard_to_chat);
			if(cfg_key.KEY_MUZZIK_ID.equals(wait_avatar_uid))
			{
				usercard_follow.setIcon(R.drawable.icon_usercard_to_udetail);
			}
		}catch(Exception ex)
		{
			if(lg.isDebug())
			{
				ex.printStackTrace();
			}
		}
	}
	
	public void updateAvatar()
	{
		try
		{
		int load_state;
		// Nothing loads when the pool lacks the user. A load state of 0 plays the show animation,
		// and an exception is printed even outside debug.
		if(UserInfoPool.isContainUser(wait_avatar_uid))
		{
			load_state = UIHelper.IninAvatar(usercard_avatar, wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
			if(load_state == 0)
			{
				AnimationHelper.addImageShowOutAnimation(usercard_avatar);
			}
		}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void forceUpdateAvatar()
	{
		boolean loadSuccess;
		try
		{
			if(UserInfoPool.isContainUser(wait_avatar_uid))
			{
				// Works like updateAvatar, but the animation plays only when the forced load
				// reports success.
				loadSuccess = UIHelper.forceInitAvatar(usercard_avatar, wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
				if(loadSuccess)
				{
					AnimationHelper.addImageShowOutAnimation(usercard_avatar);
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void recycle()
	{
		// Clears only the field; setOnClickListener is not called here.
		ChatClickListener = null;
	}
}
