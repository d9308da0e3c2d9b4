/*
 * Sends a typing notice to a target through RongIM as soon as the object is built, since the
 * constructor does all the work. The message carries an empty JSON object plus a user-info object.
 * That object holds the sender's id, name and avatar only when the target is not marked as an
 * Android device, and is empty otherwise. The push text is a fixed constant, and both send
 * callbacks ignore the result, so a failed notice goes unreported.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;

import com.jallemex.Muzzik.IM.model.IMTypingMessage;

import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import util.data.lg;

public class TypingMessageSender
{
	String targetId = "";
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;
	
	public TypingMessageSender(Context context, String targetId, Conversation.ConversationType Type)
	{
		this.Type = Type;
		this.targetId = targetId;

		try
		{
			final JSONObject jsonObject = new JSONObject();
			final JSONObject userInfo = new JSONObject();
			if (!IMProfile.isTargetUseAndroidDevice(targetId))
			{
				userInfo.put(cfg_key.KEY_ID, UserProfile.getId());
				userInfo.put(cfg_key.KEY_NAME, UserProfile.getName());
				userInfo.put(cfg_key.KEY_AVATAR,UserProfile.getAvatar());
			}
			RongIMClient.getInstance().sendMessage(Message.obtain(
				this.targetId, this.Type,IMTypingMessage.obtain(jsonObject.toString(),userInfo.toString())),
					cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE,
					Conversation.ConversationType.PRIVATE == this.Type ?"PrivateChatActivity" : "",
					new RongIMClient.SendMessageCallback()
					{
						@Override
						public void onSuccess(Integer messageId)
						{
						}
						@Override
						public void onError(Integer messageId,RongIMClient.ErrorCode e)
						{
						}
					});
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}
	
}
