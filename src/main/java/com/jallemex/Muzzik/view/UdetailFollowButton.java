/*
 * A button on a user detail page that shows one of four looks: an edit look for the user's own
 * page, and not followed, followed or double-follow for other users. init picks the look from the
 * follow and fans flags, but only when a login token is present. Click posts a message to the
 * handler given to init or setResourceSelf. For a logged-in user it then flips the look and
 * isFollow at once, without waiting for any reply. All of its state lives in isSelf, isFollow and
 * isFans.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import profile.UserProfile;

import util.DataHelper;
import util.net.Analyser;

public class UdetailFollowButton extends RelativeLayout{
	Handler message_queue;
	String uid;
	ImageView icon;
	ImageView title;
	boolean isSelf = false;
	boolean isFollow = false;
	boolean isFans = false;
	Context mContext;
	
	public	UdetailFollowButton(Context context) {
		this(context, null);
		mContext = context;
	}

	
	public	UdetailFollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater f = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		f.inflate(R.layout.udetail_follow_button, this);
		icon = (ImageView)findViewById(R.id.icon_udetail_follow_btn);
		title = (ImageView)findViewById(R.id.title_udetail_follow_btn);
		setBackgroundResource(R.drawable.bg_udetail_follow_btn_normal);
	}
	
	/**
	 * Once this is called isSelf stays true, so every later Click opens the page with code 39
	 * instead of sending a follow message.
	 */
	public	void	setResourceSelf(Handler message_queue_) {
		isSelf = true;
		message_queue = message_queue_;
		icon.setImageResource(R.drawable.icon_udetail_profile);
		title.setImageResource(R.drawable.title_new_udetail_edit_setting);
		setBackgroundResource(R.drawable.bg_udetail_follow_btn_self);
	}
	
	public	void	init(Handler message_queue_, String uid_, boolean isfollow_, boolean isfans_) {
		message_queue = message_queue_;
		uid = uid_;
		isFollow = isfollow_;
		isFans = isfans_;
		
		// A non-empty token counts as logged in, and without one the button always shows the
		// not-followed look. For example, follow true, fans false and a token present gives the
		// followed look.
		if (!DataHelper.IsEmpty(UserProfile.getToken())) {
			if (isFollow) {
				if (isFans) {
					setDoubleFollowState();
				}
				else {
					setFollowState();
				}
			}
			else {
				setUnFollowState();
			}
		}
		else {
			setUnFollowState();
		}
	}
	
	public	void	Click() {
		if (isSelf) {
			message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 39, null));
		}
		else
		{
			// Both branches send a message whose obj is a Bundle holding uid: what is 52 when the
			// user is currently followed and 50 when not.
			if (isFollow) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 52;
				bundle.putString(cfg_key.KEY_UID, uid);
				msg.obj = bundle;
				message_queue.sendMessage(msg);
				Analyser.submitUserActionToUmeng(mContext,"FOLLOW","Uetail");
				if (!DataHelper.IsEmpty(UserProfile.getToken())){
					setUnFollowState();
				}
			}
			else {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 50;
				bundle.putString(cfg_key.KEY_UID, uid);
				msg.obj = bundle;
				message_queue.sendMessage(msg);
				Analyser.submitUserActionToUmeng(mContext,"FOLLOW","Uetail");
				if (!DataHelper.IsEmpty(UserProfile.getToken())) {
					if (isFans) {
						setDoubleFollowState();
					}
					else {
						setFollowState();
					}
				}
			}
			
			// The flag flips only for a logged-in user, matching the look change above; without a
			// token every click sends the same message again and the button stays as it is.
			if (!DataHelper.IsEmpty(UserProfile.getToken())) {
				isFollow = !isFollow;
			}
		}

	}
	
	public	void	setUnFollowState() {
		icon.setImageResource(R.drawable.icon_udetail_not_follow);
		title.setImageResource(R.drawable.title_new_udetail_not_follow);
		setBackgroundResource(R.drawable.bg_udetail_follow_btn_normal);
	}
	
	public	void	setFollowState() {
		icon.setImageResource(R.drawable.icon_udetail_followed);
		title.setImageResource(R.drawable.title_new_udetail_followed);
		setBackgroundResource(R.drawable.bg_udetail_follow_btn_normal);
	}
	
	public	void	setDoubleFollowState() {
		icon.setImageResource(R.drawable.icon_udetail_db_follow);
		title.setImageResource(R.drawable.title_new_udetail_db_follow);
		setBackgroundResource(R.drawable.bg_udetail_follow_btn_db_follow);
	}
}
