/*
 * Displays one recommended user as an avatar, a name and a follow button. setData copies a user
 * map into fields, keeps the follow flag true if FollowPool already has it, and records the user
 * in UserInfoPool. AssignmentItem then redraws the name and button only when the user id changes,
 * and loads the avatar unless the list is flinging. Tapping the avatar reports the action to
 * analytics and, for a user found in UserInfoPool, animates the avatar and posts a page-switch
 * message through the registered Handler. FollowIfIsTheObject and UnFollowIfIsTheObject rebuild
 * the button when the event matches the user shown.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import datatype.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import model.FollowPool;
import model.UserInfoPool;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.net.Analyser;
import util.ui.UIHelper;

public class RecommandUserItem extends RelativeLayout {
	ImageView avatar;
	TextView tv_uname;
	UlistFollowButton btn;
	Handler message_queue;
	/**
	 * Tag sent with analytics events and with the follow button operation; register can replace
	 * it.
	 */
	String tag = "recommand";
	/**
	 * Id of the user now shown, "" before the first bind; comparing against it avoids redrawing
	 * the same user twice.
	 */
	String uid = "";
	String uname = "";
	String uimg = "";
	boolean isFollow = false;
	boolean isFans = false;
	Context mContext;

	public RecommandUserItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.recommand_user_list_item, this);
		init();
	}

	public void register(Handler msgQ) {
		this.message_queue = msgQ;
	}

	public void register(Handler msgQ, String tag) {
		this.message_queue = msgQ;
		this.tag = tag;
	}
	public void init() {
		btn = (UlistFollowButton) findViewById(R.id.btn);
		avatar = (ImageView) findViewById(R.id.recommand_user);
		tv_uname = (TextView) findViewById(R.id.recommand_user_name);
		btn.setIconDoubleFollow(R.drawable.icon_recommand_dbfollow);

		avatar.setOnClickListener(new WrapperClickListener(new ClickCallback(){

			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
				// UserInfoPool is filled by setData, so the profile page opens only after a user
				// has been bound.
				if (UserInfoPool.isContainUser(uid)) {
				
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID, uid);
					params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(uid).getName());
					params.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(uid).getAvatar());

					AnimationHelper.addAvatarAnimation(
							avatar, 
							message_queue,
							DataHelper.getPageSwitchMsg(message_queue, 22, params));
				}	
			}

			@Override
			public void onClick() {
			
			}
			
		}));
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((UlistFollowButton)v).Operate(tag);
			}
		});
	}

	// 设置一项用户的信息
	public int setData(ArrayList<HashMap<String, Object>> user_arr,
			int offset, boolean isFling) {
		// Binds at most one user, starting at offset; with five entries, offset 2 binds entry 2
		// and returns 1, while offset 5 returns 0 and hides the cell.
		int begin = offset;
		int use_sum = 0;
		int len = user_arr.size();
		for (int i = begin; i < len; i++) {
			if (use_sum < 1) {
				// If binding an entry throws, use_sum stays 0 and the loop tries the next entry,
				// so a broken entry is skipped.
				try {
					HashMap<String, Object> user_data = user_arr.get(i);
					setData(user_data, isFling);
					use_sum++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		if (use_sum == 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		return use_sum;
	}

	public void setData(HashMap<String, Object> user_data,boolean isFling) {
		// Missing id, follow or fans keys make the cast, the equals call or the unboxing throw;
		// the list version of setData catches this.
		String id = (String) user_data.get(cfg_key.KEY_UID);
		if(!id.equals(uid)){
			uname = (String) user_data.get(cfg_key.KEY_UNAME);
			uimg = (String) user_data.get(cfg_key.KEY_AVATAR);
			isFollow = (Boolean) user_data.get(cfg_key.KEY_ISFOLLOW);
			isFans = (Boolean) user_data.get(cfg_key.KEY_ISFANS);
			isFollow = isFollow || FollowPool.isFollow(id);
			UserInfoPool.addUserInfo(new UserInfo(id, uname, uimg));
		}
		// AssignmentItem must run before uid is updated, because it compares the new id with the
		// old one to decide whether to redraw.
		AssignmentItem(id, isFling);
		uid = id;
	}

	public void AssignmentItem(String id, boolean isFling) {
		try {
			if (!id.equals(uid)) {
				UIHelper.InitTextView(
						mContext,
						tv_uname, 
						Typeface.NORMAL, 
						12, 
						Color.rgb(119, 119, 119),
						uname);

				// The follow button is hidden when the user shown is the logged-in profile.
				if (!DataHelper.IsEmpty(UserProfile.getId()) && id.equals(UserProfile.getId())) {
					btn.setVisibility(View.GONE);
				} else {
					btn.setVisibility(View.VISIBLE);
					btn.setIconDoubleFollow(R.drawable.icon_recommand_dbfollow);
					btn.init(message_queue, 
							id, 
							isFollow,
							isFans, 
							R.drawable.icon_recommand_follow, 
							R.drawable.icon_recommand_unfollow);
				}
			}
			
			// The avatar loads on every bind, even for the same user, unless the list is flinging;
			// updateAvatars can load it later.
			if (!isFling) {
				UIHelper.IninAvatar(avatar, id, uimg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载用户头像
	public void updateAvatars() {
		// Loads only for a visible cell that has both an id and an image address.
		if (getVisibility() == View.VISIBLE && !DataHelper.IsEmpty(uid) && !DataHelper.IsEmpty(uimg)) {
			UIHelper.IninAvatar(avatar, uid, uimg);
		}
	}

	// 下载用户头像
		public void forceUpdateAvatars() {
			if (getVisibility() == View.VISIBLE && !DataHelper.IsEmpty(uid) && !DataHelper.IsEmpty(uimg)) {
				UIHelper.forceInitAvatar(avatar, uid, uimg);
			}
		}
		
	
	//更新本用户的关注状态
	public void FollowIfIsTheObject(String id){
		// The profile check comes first, so the own-user cell keeps its button hidden whatever id
		// arrives.
		if (!DataHelper.IsEmpty(UserProfile.getId()) && uid.equals(UserProfile.getId())) {
			btn.setVisibility(View.GONE);
		} else {
			if(uid.equals(id)){
				isFollow=true;
				btn.setVisibility(View.VISIBLE);
				btn.init(message_queue, 
						id, 
						isFollow, 
						isFans, 
						R.drawable.icon_recommand_follow, 
						R.drawable.icon_recommand_unfollow);
			}
		}
	}
	
	//取消关注的时候使用
	public void UnFollowIfIsTheObject(String id){
		if (!DataHelper.IsEmpty(UserProfile.getId()) && uid.equals(UserProfile.getId())) {
			btn.setVisibility(View.GONE);
		} else {
			if(uid.equals(id)){
				isFollow=false;
				btn.setVisibility(View.VISIBLE);
				btn.init(message_queue,
						id,
						isFollow, 
						isFans, 
						R.drawable.icon_recommand_follow,
						R.drawable.icon_recommand_unfollow);
			}
		}
	}
}
