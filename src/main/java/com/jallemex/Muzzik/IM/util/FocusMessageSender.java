/*
 * Sends one focus-state message to a single target as soon as it is constructed; the object keeps
 * only the target id and conversation type. Both constructors send an IMFocusMessage built from
 * two JSON strings, a flag object and a user-info object. The user-info object holds the current
 * user's id, name and avatar only when IMProfile reports the target is not on an Android device;
 * for Android targets it is "{}". Send results are ignored and exceptions are printed only in
 * debug builds.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;

import com.jallemex.Muzzik.IM.model.IMFocusMessage;

import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import util.data.lg;

public class FocusMessageSender {

	String targetId = "";
	/**
	 * Default is replaced by every constructor.
	 */
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;

	/**
	 * Sends cfg_key.IM.IS_FOCUS = true.
	 */
	public FocusMessageSender(Context mContext, String targetId, Conversation.ConversationType Type) {
		this.Type = Type;
		this.targetId = targetId;;
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject userInfo = new JSONObject();
			jsonObject.put(cfg_key.IM.IS_FOCUS, true);
			// Example: for an Android target the message carries userInfo "{}".
			if(!IMProfile.isTargetUseAndroidDevice(targetId)){
				userInfo.put(cfg_key.KEY_ID,UserProfile.getId());
				userInfo.put(cfg_key.KEY_NAME,UserProfile.getName());
				userInfo.put(cfg_key.KEY_AVATAR,UserProfile.getAvatar());
			}
			
			
			// The string after the push content is "PrivateChatActivity" only for private
			// conversations and empty for every other type.
			RongIMClient.getInstance().sendMessage(
					Message.obtain(this.targetId, this.Type, IMFocusMessage.obtain(jsonObject.toString(), userInfo.toString())),
					cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE, (Conversation.ConversationType.PRIVATE == this.Type) ? "PrivateChatActivity" : "", new RongIMClient.SendMessageCallback() {
						// Both callbacks are empty, so a failed send is not reported anywhere.
						@Override
						public void onSuccess(Integer messageId) {

						}

						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {

						}
					});
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends cfg_key.IM.IS_FOCUS = false; the isFocus argument is not read.
	 */
	public FocusMessageSender(Context mContext, String targetId, Conversation.ConversationType Type,boolean isFocus) {
		this.Type = Type;
		this.targetId = targetId;;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(cfg_key.IM.IS_FOCUS, false);
			JSONObject userInfo = new JSONObject();
			if(!IMProfile.isTargetUseAndroidDevice(targetId)){
				userInfo.put(cfg_key.KEY_ID,UserProfile.getId());
				userInfo.put(cfg_key.KEY_NAME,UserProfile.getName());
				userInfo.put(cfg_key.KEY_AVATAR,UserProfile.getAvatar());
			}
			

			RongIMClient.getInstance().sendMessage(
					Message.obtain(this.targetId, this.Type,
							IMFocusMessage.obtain(jsonObject.toString(), userInfo.toString())),
							cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE, (Conversation.ConversationType.PRIVATE == this.Type) ? "PrivateChatActivity" : "", new RongIMClient.SendMessageCallback() {
						@Override
						public void onSuccess(Integer messageId) {

						}

						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {

						}
					});
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	
}
