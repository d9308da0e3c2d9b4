/*
 * Renders one recommended-user card: square avatar, name, gender icon, like, follower and post
 * counts, and a follow icon. setData reads the user map but takes the name and avatar from
 * UserInfoPool by uid, so that cache must already hold the user. Tapping the follow icon swaps it
 * to the followed image. Once register has supplied a Handler, the tap also posts a follow request
 * for the uid and hides the icon a second later.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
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

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import util.data.lg;
import util.ui.FontHelper;
import util.ui.UIHelper;

public class NewAuthRecommandUserItem extends RelativeLayout {

	public NewAuthRecommandUserItem(Context context) {
		this(context, null);
	}

	public NewAuthRecommandUserItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(
				R.layout.new_auth_recommand_user_item, this);
		init();
	}

	MuzzikImageView avatar;
	TextView name;
	ImageView gender;
	ImageView follow_btn;

	TextView like;
	TextView follow;
	TextView muzzik;

	TextView title_like;
	TextView title_follow;
	TextView title_muzzik;

	/**
	 * Set by setData and read by the follow click and UpdateAvatar.
	 */
	String uid = "";
	
	Handler message_queue;

	public void register(Handler msgQ) {
		this.message_queue = msgQ;
	}

	public void init() {
		name = (TextView) findViewById(R.id.name);
		gender = (ImageView) findViewById(R.id.gender);
		follow_btn = (ImageView) findViewById(R.id.follow_btn);
		avatar = (MuzzikImageView) findViewById(R.id.avatar);

		like = (TextView) findViewById(R.id.like);
		follow = (TextView) findViewById(R.id.follow);
		muzzik = (TextView) findViewById(R.id.muzzik);

		title_like = (TextView) findViewById(R.id.title_like);
		title_follow = (TextView) findViewById(R.id.title_follow);
		title_muzzik = (TextView) findViewById(R.id.title_muzzik);

		FontHelper.setTypeface_AvenirNextLTProDemi(getContext(), name);
		name.setTextSize(12);
		name.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME);

		FontHelper.setTypeface_AvenirNextLTProDemi(getContext(), like);
		FontHelper.setTypeface_AvenirNextLTProDemi(getContext(), follow);
		FontHelper.setTypeface_AvenirNextLTProDemi(getContext(), muzzik);

		like.setTextColor(Color.rgb(0x77, 0x77, 0x77));
		follow.setTextColor(Color.rgb(0x77, 0x77, 0x77));
		muzzik.setTextColor(Color.rgb(0x77, 0x77, 0x77));

		title_like.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		title_follow.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		title_muzzik.setTextColor(Color.rgb(0x99, 0x99, 0x99));

		like.setTextSize(10);
		follow.setTextSize(10);
		muzzik.setTextSize(10);

		title_like.setTextSize(10);
		title_follow.setTextSize(10);
		title_muzzik.setTextSize(10);

		follow_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The icon changes at once even with no Handler registered, but then no request is
				// sent and the icon stays visible.
				follow_btn.setImageResource(R.drawable.icon_new_recommand_followed);
				if(message_queue != null){
					/* 发送关注动作 */
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_UID, uid);
					// The uid travels in a Bundle set as msg.obj, so the receiver must read obj as
					// a Bundle.
					msg.what = 50;
					msg.obj = bundle;
                    message_queue.sendMessage(msg);
                    
                    /* 主动将 关注图标  消除掉 */
                    message_queue.postDelayed(new Runnable(){
						public void run() {
							follow_btn.setVisibility(View.GONE);
						}            	
                    }, 1000);
					
				}

			}
		});
	}

	public void setWidthData(int width){
		try{
			// Width and height both take the given width to keep the avatar square; the header and
			// divider match it.
			avatar.getLayoutParams().width = width;
			avatar.getLayoutParams().height = width;
			
			((RelativeLayout)findViewById(R.id.header)).getLayoutParams().width = width;
			findViewById(R.id.div).getLayoutParams().width = width;
			
		}catch(Exception e){
			if(lg.isDebug()){
				e.printStackTrace();
			}
		}
	}
	
	public void setData(HashMap<String, Object> Data) {
		// uid must be set before the name and avatar lookups, which read UserInfoPool by it.
		uid = (String) Data.get(cfg_key.KEY_UID);
		name.setText(UserInfoPool.getUserInfo(uid).getName());

		UpdateAvatar();

		// Each count must be stored as an Integer; the cast unboxes it, so a missing key fails
		// here.
		like.setText("" + (int) (Data.get(cfg_key.KEY_MOVEDTOTAL)));
		follow.setText("" + (int) (Data.get(cfg_key.KEY_FOLLOWERSUM)));
		muzzik.setText("" + (int) (Data.get(cfg_key.KEY_MUZZIKTOTAL)));

		// Any gender other than the female key, including a missing one, shows the male icon.
		if (cfg_key.KEY_FEMALE.equals((String) (Data.get(cfg_key.KEY_GENDER)))) {
			gender.setImageResource(R.drawable.icon_new_recommand_user_female);
		} else {
			gender.setImageResource(R.drawable.icon_new_recommand_user_male);
		}
		
		// Users already followed get no follow icon; otherwise the icon is reset to the unfollowed
		// image, undoing a followed image left from an earlier tap.
		if( (boolean)Data.get(cfg_key.KEY_ISFOLLOW)){
			follow_btn.setVisibility(View.GONE);
		}else{
			follow_btn.setVisibility(View.VISIBLE);
			follow_btn.setImageResource(R.drawable.icon_new_recommand_follow);
			
		}

	}
	
	public void UpdateAvatar(){
		UIHelper.InitShareMuzzikAvatar(avatar, uid,
				UserInfoPool.getUserInfo(uid).getAvatar());
	}
}
