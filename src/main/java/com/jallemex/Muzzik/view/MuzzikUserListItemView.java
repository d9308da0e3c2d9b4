/*
 * Shows one recommended user as a row with avatar, name and follow button, filled from a list of
 * user maps. setData takes the first usable entry from a start index and caches that user in
 * UserInfoPool. AssignmentItem then redraws the name and button only when the user id changes, and
 * can leave the avatar for updateAvatars while the list is flinging. register supplies the Handler
 * that avatar clicks and the follow button post to, plus an optional analytics tag.
 * FollowIfIsTheObject and UnFollowIfIsTheObject let outside code push a follow change for a given
 * id into the row.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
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

public class MuzzikUserListItemView extends RelativeLayout {

	Handler message_queue;

	Context mContext;

	ImageView avatar;

	UlistFollowButton btn;

	TextView tv_uname;

	/**
	 * Analytics tag sent with avatar clicks and passed to the follow button's Operate; the
	 * two-argument register replaces it.
	 */
	String tag = "recommand";

	/**
	 * Empty until the first setData, so any non-empty first id counts as a change and fills the
	 * row.
	 */
	String uid = "";

	String uname = "";

	String uimg = "";

	boolean isFollow = false;

	boolean isFans = false;

	public MuzzikUserListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(
				R.layout.recommand_user_list_item, this);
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
		btn = (UlistFollowButton)findViewById(R.id.btn);
		avatar = (ImageView) findViewById(R.id.recommand_user);
		tv_uname = (TextView) findViewById(R.id.recommand_user_name);
		btn.setIconDoubleFollow(R.drawable.icon_recommand_dbfollow);

		avatar.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			@Override
			public void onClick(View view) {
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
				// The profile page opens only for users already cached in UserInfoPool, which
				// setData fills; the name and avatar sent come from that cache.
				if (UserInfoPool.isContainUser(uid)) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID, uid);
					params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(uid).getName());
					params.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(uid).getAvatar());
					AnimationHelper.addAvatarAnimation(
							avatar,
							message_queue,
							DataHelper.getPageSwitchMsg(message_queue, 22,
									params));
				}
			}
			@Override
			public void onClick() {
			}
		}));
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((UlistFollowButton) v).Operate(tag);
			}
		});
	}

	/**
	 * 给recommand_user 实例分配数据,并且初始化它的 成员.
	 */
	public int setData(ArrayList<HashMap<String, Object>> userArr, int start,
			boolean isFling) {
		int len = userArr.size();
		int useSum = 0;
		// Tries entries from start onward and stops after the first that loads. A failing entry is
		// logged and the next one is tried, e.g. with start 3, entry 3 throwing and entry 4
		// loading, the method returns 1.
		for (int i = start; i < len; i++) {
			if (useSum >= 1) {
				break;
			}
			try {
				setData(userArr.get(i), isFling);
				useSum++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The row hides itself when no entry from start onward could be loaded.
		if(useSum != 0){
			setVisibility(VISIBLE);
		}else{
			setVisibility(GONE);
		}
		return useSum;
	}

	public void setData(HashMap<String, Object> data, boolean isFling) {
		String id = (String) data.get(cfg_key.KEY_UID);
		if(!id.equals(this.uid)){
			this.uname = (String)data.get(cfg_key.KEY_UNAME);
			this.uimg  = (String)data.get(cfg_key.KEY_AVATAR);
			this.isFollow = (boolean)data.get(cfg_key.KEY_ISFOLLOW);
			this.isFans   = (boolean)data.get(cfg_key.KEY_ISFANS);
			// A follow recorded in FollowPool overrides a false flag from the data.
			isFollow = isFollow || FollowPool.isFollow(id);
			UserInfoPool.addUserInfo(new UserInfo(id, uname, uimg));
		}
			// AssignmentItem runs before uid is updated because it compares id with the old uid to
			// decide whether to redraw the name and button.
			AssignmentItem(id, isFling);
			this.uid = id;
		}

	public void AssignmentItem(String id, boolean isFling) {
		try {
			if (!id.equals(this.uid)) {
				UIHelper.InitTextView(mContext, tv_uname, 0, 12, Color.rgb(
						0x77, 0x77, 0x77), uname);

				// The signed-in user's own row gets no follow button.
				if (!DataHelper.IsEmpty(UserProfile.getId()) && id.equals(UserProfile.getId())){
					btn.setVisibility(View.GONE);
				}else{
					btn.setVisibility(View.VISIBLE);
					btn.init(message_queue, id,isFollow,isFans, R.drawable.icon_recommand_follow,
							R.drawable.icon_recommand_unfollow);
				}
			}
			// While flinging, the avatar is skipped; updateAvatars or forceUpdateAvatars loads it
			// later from the stored uid and uimg.
			if(!isFling){
				UIHelper.IninAvatar(avatar, id, uimg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateAvatars() {
		if (getVisibility() == View.VISIBLE) {
			UIHelper.IninAvatar(avatar, uid, uimg);
		}
	}


	public void forceUpdateAvatars() {
		if (getVisibility() == View.VISIBLE) {
			UIHelper.forceInitAvatar(avatar, uid, uimg);
		}
	}

	public void FollowIfIsTheObject(String objectId) {
		if (!DataHelper.IsEmpty(UserProfile.getId()) && this.uid.equals(UserProfile.getId())){
			btn.setVisibility(View.GONE);
		}
		else if (this.uid.equals(objectId)) {
			this.isFollow = true;
			btn.setVisibility(View.VISIBLE);
			btn.init(message_queue, objectId, isFollow,isFans, R.drawable.icon_recommand_follow,
					R.drawable.icon_recommand_unfollow);
		}
	}

	public void UnFollowIfIsTheObject(String objectId) {
		if (!DataHelper.IsEmpty(UserProfile.getId()) && this.uid.equals(UserProfile.getId())){
			btn.setVisibility(View.GONE);
		}
		else if (this.uid.equals(objectId)) {
			this.isFollow = false;
			btn.setVisibility(View.VISIBLE);
			btn.init(message_queue, objectId, isFollow,isFans, R.drawable.icon_recommand_follow,
					R.drawable.icon_recommand_unfollow);
		}
	}
}
