/*
 * Rows are inflated once and rebound through setData. It takes the name and avatar from
 * UserInfoPool, the preview from the last chat history cache and the count from IMProfile. Clicks
 * do nothing until register supplies the handler.
 */
package com.jallemex.Muzzik.IM.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.TimelineAvatarView;

import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import profile.IMProfile;

import util.DataHelper;
import util.data.CacheHelper;

/**
 * One conversation of the private chat list: the other user's avatar and name, the last message
 * and the unread count. A click opens the chat (page switch 107), a long click asks to delete the
 * conversation (109).
 */
public class NotificationPrivateChat extends LinearLayout
{
	/**
	 * Stays null until register, and SwitchPage sends nothing while it is null.
	 */
	Handler message_queue;
	String tag = "";
	String targetId = "";
	TimelineAvatarView avatar;
	TextView target_name;
	TextView content;
	TextView un_read_count;

	public NotificationPrivateChat(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.notification_item_private_chat, this);
		avatar = (TimelineAvatarView) findViewById(R.id.avatar);
		target_name = (TextView) findViewById(R.id.target_name);
		content = (TextView) findViewById(R.id.content);
		un_read_count = (TextView) findViewById(R.id.un_read_count);
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SwitchPage(107);
			}
		});
		setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				SwitchPage(109);
				return true;
			}
		});
	}

	public void register(Handler msgQ, String tag)
	{
		this.message_queue = msgQ;
		this.tag = tag;
	}

	/** data holds the other user's id under cfg_key.IM.TARGET_ID. */
	public void setData(HashMap<String, Object> data)
	{
		// The cast fails if the value under TARGET_ID is not a String.
		targetId = (String) data.get(cfg_key.IM.TARGET_ID);
		if (UserInfoPool.isContainUser(targetId))
		{
			target_name.setText(UserInfoPool.getUserInfo(targetId).getName());
			avatar.setAvatar(targetId, UserInfoPool.getUserInfo(targetId).getAvatar());
		}
		else
		{
			// A user not yet in UserInfoPool shows the raw id and the default avatar until the row
			// is bound again.
			target_name.setText(targetId);
			avatar.setDefaultAvatar();
		}
		content.setText(CacheHelper.ReadTargetLastChatHistory(getContext(), targetId));
		int unRead = IMProfile.GetUnReadSum(targetId);
		// A count of zero or below hides the badge; its text is still set.
		un_read_count.setVisibility(unRead > 0 ? View.VISIBLE : View.GONE);
		un_read_count.setText(unRead + "");
	}

	/**
	 * The page switch carries the bound target id, so a click before setData sends an empty id.
	 */
	void SwitchPage(int url)
	{
		if (message_queue == null)
			return;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(cfg_key.IM.TARGET_ID, targetId);
		message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, url, params));
	}
}
