/*
 * Shows one recommended user as an avatar, a name and a follow button. setData caches the user's
 * fields, adds the user to UserInfoPool and refreshes the views only when the user id changes. An
 * avatar click sends an animated page-switch message, and a button click runs the button's Operate
 * with Tag. Both clicks then send a read-record message through addReadOperateRecord. The follow
 * and unfollow methods rebuild the button state when their id matches the user shown.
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

import config.cfg_key;
import config.cfg_Operate;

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
import util.data.lg;
import util.ui.UIHelper;

public class OperateUserItem extends RelativeLayout {
	ImageView avatar;
	TextView tv_uname;
	UlistFollowButton btn;
	Context mContext;
	Handler message_queue;
	/**
	 * Defaults to "recommand" and is replaced by register(Handler, String). It is passed to the
	 * button's Operate and used as the log tag.
	 */
	String Tag = "recommand";
	String operate_msgid = "";
	
	/**
	 * Id of the user currently shown, empty before the first setData. Comparing against it lets a
	 * repeat call for the same user skip rebuilding the name and button.
	 */
	String uid = "";
	String uname = "";
	String uimg = "";
	boolean isFollow = false;
	boolean isFans = false;

	public OperateUserItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.recommand_user_list_item, this);
		init();
	}

	public void register(Handler msgQ) {
		message_queue = msgQ;
	}

	public void register(Handler msgQ, String tag) {
		message_queue = msgQ;
		Tag = tag;
	}

	public void init() {
		btn = (UlistFollowButton) findViewById(R.id.btn);
		avatar = (ImageView) findViewById(R.id.recommand_user);
		tv_uname = (TextView) findViewById(R.id.recommand_user_name);
		btn.setIconDoubleFollow(R.drawable.icon_recommand_dbfollow);

		avatar.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			@Override
			public void onClick(View view) {
				// The click is ignored unless UserInfoPool already knows this uid, since the name
				// and avatar for the message come from the pool.
				if (UserInfoPool.isContainUser(uid)) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID, uid);
					params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(uid).getName());
					params.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(uid).getAvatar());
					AnimationHelper.addAvatarAnimation(avatar, message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params));
					addReadOperateRecord();
				}
			}

			@Override
			public void onClick() {
			}
		}));

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((UlistFollowButton) v).Operate(Tag);

				addReadOperateRecord();
			}
		});
	}
	
	/**
	 * Sends the record only when both a handler and a message id are set. Otherwise, in debug
	 * builds, it logs which of the two is missing.
	 */
	public void addReadOperateRecord(){
		if(message_queue!=null && !DataHelper.IsEmpty(operate_msgid)){
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString(cfg_key.KEY_MSGID, operate_msgid);
			bundle.putString(cfg_key.KEY_TYPE, cfg_key.UserAction.KEY_UA_OPERATE_USER_CLICK);
			msg.what=cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD;
			msg.obj=bundle;
			message_queue.sendMessage(msg);
		}else{
			if(message_queue==null && lg.isDebug()) lg.e(lg.fromHere(), Tag, "message_queue is NULL");
			if(DataHelper.IsEmpty(operate_msgid) && lg.isDebug()) lg.e(lg.fromHere(), Tag, "operate_msgid is Empty");
		}
	}

	/**
	 * Uses at most one item, starting at index start. An item that throws is logged and the loop
	 * moves on to the next one. Returns 1 or 0 so the caller can advance its index, and hides the
	 * view on 0. Example: start 2 with a 2-item list returns 0 and sets the view GONE.
	 */
	public int setData(String msgid, ArrayList<HashMap<String, Object>> userArr, int start, boolean isFling) {
		operate_msgid = msgid;
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "addReadOperateRecord", "setData = "+msgid);
		}
		int useSum = 0;
		int len = userArr.size();
		for (int i = start; i < len && useSum < 1; i++) {
			try {
				setData(operate_msgid, userArr.get(i), isFling);
				useSum++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (useSum != 0) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
		return useSum;
	}

	public void setData(String msgid, HashMap<String, Object> data, boolean isFling) {
		operate_msgid = msgid;
		String id = (String) data.get(cfg_key.KEY_UID);
		// For the same user the cached fields are kept. Otherwise KEY_ISFOLLOW and KEY_ISFANS must
		// be non-null Booleans, or unboxing throws.
		if (!id.equals(uid)) {
			uname = (String) data.get(cfg_key.KEY_UNAME);
			uimg = (String) data.get(cfg_key.KEY_AVATAR);
			isFollow = (Boolean) data.get(cfg_key.KEY_ISFOLLOW);
			isFans = (Boolean) data.get(cfg_key.KEY_ISFANS);
			// A false flag from the data is overridden when FollowPool records a follow for this
			// id.
			isFollow = isFollow ? isFollow : FollowPool.isFollow(id);
			UserInfoPool.addUserInfo(new UserInfo(id, uname, uimg));
		}

		// Must run before uid is updated, because AssignmentItem compares id against the old uid.
		AssignmentItem(id, isFling);
		uid = id;
	}

	public void AssignmentItem(String id, boolean isFling) {
		try {
			if (!id.equals(uid)) {
				UIHelper.InitTextView(mContext, tv_uname, 0, 12f, Color.rgb(119, 119, 119), uname);

				// The follow button is hidden when the item shows the logged-in user.
				if (!DataHelper.IsEmpty(UserProfile.getId()) && id.equals(UserProfile.getId())) {
					btn.setVisibility(View.GONE);
				} else {
					btn.setVisibility(View.VISIBLE);
					btn.init(message_queue, id, isFollow, isFans, R.drawable.icon_recommand_follow, R.drawable.icon_recommand_unfollow);
				}
			}
			// The avatar is set on every call, even when the user has not changed.
			UIHelper.IninAvatar(avatar, id, uimg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateAvatars() {
		UIHelper.forceInitAvatar(avatar, uid, uimg);
	}

	public void forceUpdateAvatar() {
		UIHelper.forceInitAvatar(avatar, uid, uimg);
	}

	//follow User
	public void FollowIfIsTheObject(String objectId) {
		// The logged-in-user check comes first, so when this item shows the current user its
		// button is hidden whatever objectId is.
		if (!DataHelper.IsEmpty(UserProfile.getId()) && uid.equals(UserProfile.getId())) {
			btn.setVisibility(View.GONE);
		} else if (uid.equals(objectId)) {
			isFollow = true;
			btn.setVisibility(View.VISIBLE);
			btn.init(message_queue, objectId, isFollow, isFans, R.drawable.icon_recommand_follow, R.drawable.icon_recommand_unfollow);
		}
	}
	
	//UnFollow User
	public void UnFollowIfIsTheObject(String objectId) {
		if (!DataHelper.IsEmpty(UserProfile.getId()) && uid.equals(UserProfile.getId())) {
			btn.setVisibility(View.GONE);
		} else if (uid.equals(objectId)) {
			isFollow = false;
			btn.setVisibility(View.VISIBLE);
			btn.init(message_queue, objectId, isFollow, isFans, R.drawable.icon_recommand_follow, R.drawable.icon_recommand_unfollow);
		}
	}
}
