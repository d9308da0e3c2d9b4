/*
 * Sends an online-presence query message to one conversation through the RongIM client at
 * construction time, with send callbacks that do nothing. One constructor answers a query with
 * IS_ACK true and attaches this user's id, name and avatar when IMProfile reports the target as
 * not on an Android device. The other sends a fresh query with IS_ACK false and an always empty
 * user info, after recording the current time as the target's latest ping in IMProfile. Exceptions
 * are caught and printed only in debug builds.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;

import com.jallemex.Muzzik.IM.model.IMQueryOnlineMessage;

import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import util.DataHelper;
import util.data.lg;

public class PingMessageSender {
	
	String targetId = "";
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;
	
	/**
	 * Reply constructor: mContext and isAck are never read, and the reply always carries IS_ACK
	 * true.
	 */
	public PingMessageSender(Context mContext,String targetId,Conversation.ConversationType Type,boolean isAck){
		this.Type = Type;
		this.targetId = targetId;
		try{
			JSONObject jsonObject = new JSONObject();
			//we ack, send back
			jsonObject.put(cfg_key.IM.IS_ACK, true);
			
			JSONObject userInfo = new JSONObject();
			if(!IMProfile.isTargetUseAndroidDevice(targetId)){
				userInfo.put(cfg_key.KEY_ID, UserProfile.getId());
				userInfo.put(cfg_key.KEY_NAME, UserProfile.getName());
				userInfo.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
			}
			
			// Push content is the empty-message constant; the extra string is
			// "PrivateChatActivity" only for private conversations.
			RongIMClient.getInstance().sendMessage(Message.obtain(this.targetId, this.Type, IMQueryOnlineMessage.obtain(jsonObject.toString(),userInfo.toString())), cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE, Conversation.ConversationType.PRIVATE == Type ? "PrivateChatActivity" : "", new RongIMClient.SendMessageCallback(){

				@Override
				public void onError(Integer messageId,RongIMClient.ErrorCode e) {
				}

				@Override
				public void onSuccess(Integer msgid) {
				}
				
			});
		}catch(Exception e){
        	if(lg.isDebug()){
        		e.printStackTrace();
        	}
		}
	}
	public PingMessageSender(String targetId,Conversation.ConversationType Type){
		this.Type = Type;
		this.targetId = targetId;
		try{
			JSONObject jsonObject = new JSONObject();
			//no ack, send request
			jsonObject.put(cfg_key.IM.IS_ACK, false);
			// User info stays "{}" here whatever the target's device.
			JSONObject userInfo = new JSONObject();
			// The ping time is stamped before sending, so it updates even when the send fails.
			IMProfile.UpdateLeastPingTime(targetId, DataHelper.CgetCurrentTimeStamp());
			
			RongIMClient.getInstance().sendMessage(Message.obtain(this.targetId, this.Type, IMQueryOnlineMessage.obtain(jsonObject.toString(),userInfo.toString())), cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE, Conversation.ConversationType.PRIVATE == Type ? "PrivateChatActivity" : "", new RongIMClient.SendMessageCallback(){

				@Override
				public void onError(Integer messageId,RongIMClient.ErrorCode e) {
				}

				@Override
				public void onSuccess(Integer msgid) {
				}
				
			});
		}catch(Exception e){
        	if(lg.isDebug()){
        		e.printStackTrace();
        	}
		}
	}
}
