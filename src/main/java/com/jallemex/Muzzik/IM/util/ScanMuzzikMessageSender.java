/*
 * Sends a scan-muzzik custom message to one conversation at construction time, wrapping the given
 * JSON payload together with a sender object. The sender's id, name and avatar are included only
 * when the target is not marked as an Android device; for Android targets the user part is an
 * empty JSON object. The send result is ignored, and any exception, including one from a null
 * Data, is caught and printed only in debug mode.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;

import com.jallemex.Muzzik.IM.model.IMScanMuzzikMessage;

import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import util.data.lg;

public class ScanMuzzikMessageSender{
	String targetId = "";
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;
	public ScanMuzzikMessageSender(Context mContext,String targetId,Conversation.ConversationType Type,JSONObject Data){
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
														IMScanMuzzikMessage.obtain(Data.toString(),user_object.toString())), 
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
