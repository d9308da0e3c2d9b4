/*
 * Sends a scan-profile custom message to a conversation when constructed, carrying nothing beyond
 * the sender details. The message pairs an empty data object with a user object filled from
 * UserProfile, unless the target is flagged as an Android device.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;

import com.jallemex.Muzzik.IM.model.IMScanProfileMessage;

import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import util.data.lg;

public class ScanProfileMessageSender{
	String targetId = "";
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;
	public ScanProfileMessageSender(Context mContext,String targetId,Conversation.ConversationType Type){
		this.Type = Type;
		this.targetId = targetId;
		try{
			// Nothing is put into this object, so the payload string is always {}.
			JSONObject data = new JSONObject();
			JSONObject user_object = new JSONObject();
			
			if(!IMProfile.isTargetUseAndroidDevice(targetId)){
				user_object.put(cfg_key.KEY_ID, UserProfile.getId());
				user_object.put(cfg_key.KEY_NAME, UserProfile.getName());
				user_object.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
			}
			
			// The extra push argument is "PrivateChatActivity" for private chats and an empty
			// string for other conversation types; the success and error callbacks do nothing.
			RongIMClient.getInstance().sendMessage(Message.obtain(this.targetId, 
														this.Type, 
														IMScanProfileMessage.obtain(data.toString(),user_object.toString())), 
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
