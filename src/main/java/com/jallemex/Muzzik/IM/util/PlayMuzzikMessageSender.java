/*
 * Sends one play-muzzik custom message through the Rong IM client as a side effect of
 * construction; the object keeps only the target id and conversation type. Both constructors build
 * a sender JSON object and attach the payload. They then call sendMessage with the empty-content
 * push setting and a callback that ignores the outcome. They differ only in whether the payload
 * arrives as a ready string or as a JSONObject that is serialized here.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;

import com.jallemex.Muzzik.IM.model.IMPlayMuzzikMessage;

import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import util.data.lg;

public class PlayMuzzikMessageSender{
	String targetId = "";
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;
	public PlayMuzzikMessageSender(Context mContext,String targetId,Conversation.ConversationType Type,String data){
		this.Type = Type;
		this.targetId = targetId;
		try{
			JSONObject user_object = new JSONObject();
			
			// User id, name and avatar are added only when the target is not flagged as an Android
			// device; otherwise the user part is sent as an empty object, {}.
			if(!IMProfile.isTargetUseAndroidDevice(targetId)){
				user_object.put(cfg_key.KEY_ID, UserProfile.getId());
				user_object.put(cfg_key.KEY_NAME, UserProfile.getName());
				user_object.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
			}
			
			// The trailing string argument is "PrivateChatActivity" only for private conversations
			// and empty for any other type; both callbacks are empty, so a failed send goes
			// unnoticed.
			RongIMClient.getInstance().sendMessage(Message.obtain(this.targetId, 
														this.Type, 
														IMPlayMuzzikMessage.obtain(data,user_object.toString())), 
														cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE,
														Conversation.ConversationType.PRIVATE == this.Type ? "PrivateChatActivity":"", new RongIMClient.SendMessageCallback(){
                        	
						@Override
						public void onSuccess(Integer msgid) {}
						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode e) {}
					});
		}catch(Exception e){
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	/**
	 * If Data is null, Data.toString() throws inside the try, the catch below handles it, and no
	 * message is sent.
	 */
	public PlayMuzzikMessageSender(Context mContext,String targetId,Conversation.ConversationType Type,JSONObject Data){
		this.Type = Type;
		this.targetId = targetId;
		try{
			JSONObject user_object = new JSONObject();
			
			if(!IMProfile.isTargetUseAndroidDevice(targetId)){
				user_object.put(cfg_key.KEY_ID, UserProfile.getId());
				user_object.put(cfg_key.KEY_NAME, UserProfile.getName());
				user_object.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
			}
			RongIMClient.getInstance().sendMessage(Message.obtain(this.targetId, 
														this.Type, 
														IMPlayMuzzikMessage.obtain(Data.toString(),user_object.toString())), 
														cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE,
														Conversation.ConversationType.PRIVATE == this.Type ? "PrivateChatActivity":"", new RongIMClient.SendMessageCallback(){
                        	
						@Override
						public void onSuccess(Integer msgid) {}
						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode e) {}
					});
		}catch(Exception e){
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
}
