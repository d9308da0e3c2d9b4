/*
 * Shows one recommended user under a title, with a notice line naming an artist. setData takes the
 * title, the artist and the first entry of the users list from a data map and passes that user to
 * a single OperateUserItem. register gives the child the handler together with the tag "operate".
 * The follow, unfollow and avatar calls are forwarded to the child as they are.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;
import util.ui.UIHelper;

public class OperateUser extends RelativeLayout {
	OperateUserItem user;
	Handler message_queue;
	Context mContext;
	TextView notice_operate_user_words;
	TextView title;

	public OperateUser(Context context) {
		this(context, null);
	}

	public OperateUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
    
	public void register(Handler msgQ) {
		message_queue = msgQ;
		user.register(msgQ, "operate");
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.operate_user, this);
		title = (TextView) findViewById(R.id.title);
		user = (OperateUserItem) findViewById(R.id.operate_user);
		notice_operate_user_words = (TextView) findViewById(R.id.notice_operate_user);

		UIHelper.InitTextView(mContext, title, 0, 12.0f, cfg_Font.FontColor.OPERATE_TITLE, "");
		UIHelper.InitTextView(mContext, notice_operate_user_words, 0, 14.0f, cfg_Font.FontColor.OPERATE_TITLE, "");
	}

	/**
	 * A missing title becomes an empty string. The notice text is replaced only when the artist
	 * key is present; otherwise it keeps its earlier text.
	 */
	public void setData(HashMap<String, Object> data) {
		String strtitle = "";
		if (data.containsKey(cfg_key.KEY_TITLE)) {
			strtitle = (String) data.get(cfg_key.KEY_TITLE);
		}

		if (data.containsKey(cfg_key.KEY_MUSICARTIST)) {
			StringBuffer sb = new StringBuffer();
			sb.append("有情况，Ta和你都喜欢");
			sb.append(data.get(cfg_key.KEY_MUSICARTIST) + "");
			sb.append(" ， 品味挺相似,估计聊得来，抬爪关注这个朋友呗");
			notice_operate_user_words.setText(sb.toString());
		}

		title.setText(strtitle);
		// KEY_USERS must hold a non-empty list, because setUserData reads element 0 and would
		// throw on an empty list.
		setUserData((String) data.get(cfg_key.KEY_MSGID),(ArrayList<HashMap<String, Object>>) data.get(cfg_key.KEY_USERS));
	}

	private void setUserData(String msgid, ArrayList<HashMap<String, Object>> userArr) {
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "addReadOperateRecord", "setUserData = "+msgid);
		}
		
		user.setData(msgid, userArr.get(0), false);
	}

	public void updateAvatars() {
		user.updateAvatars();
	}

	public void forceUpdateAvatar() {
		user.forceUpdateAvatar();
	}
	
	/**
	 * The child acts only when uid matches the user it shows, or hides its button when it shows
	 * the logged-in user.
	 */
	public void FollowUser(String uid)
	{
		user.FollowIfIsTheObject(uid);
	}

	public void UnFollowUser(String uid)
	{
		user.UnFollowIfIsTheObject(uid);
	}
}
