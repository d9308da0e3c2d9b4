/*
 * Sends either a listen-together invitation or its cancellation to one conversation through the
 * RongIM client, as soon as the object is constructed. Both constructors send an empty "{}"
 * content and a user-info JSON that carries this user's id, name and avatar only for targets
 * IMProfile reports as not using an Android device. The invitation path records the target in
 * IMProfile before sending and clears it again if the send fails. The cancel path drops the local
 * listen relation before sending. Exceptions are caught and printed only in debug builds.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;

import com.jallemex.Muzzik.IM.model.IMCancelListenTogetherMessage;
import com.jallemex.Muzzik.IM.model.IMListenTogetherMessage;

import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import util.data.lg;

public class ListenTogetherMessageSender {
	
	public String targetId = "";
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;
	
	public ListenTogetherMessageSender(Context mContext,String targetId,Conversation.ConversationType Type){
		this.Type = Type;
		this.targetId = targetId;
		try{
			JSONObject jsonObject = new JSONObject();
			// Set before the send so the target is recorded while the message is in flight;
			// onError below undoes it.
			IMProfile.SetListentargetId(targetId);
			
			/*
			 * //targets not on an android device get our profile along with the message
			 */
			JSONObject userInfo = new JSONObject();
			// Android targets receive an empty "{}" user info.
			if(!IMProfile.isTargetUseAndroidDevice(targetId)){
				userInfo.put(cfg_key.KEY_ID, UserProfile.getId());
				userInfo.put(cfg_key.KEY_NAME, UserProfile.getName());
				userInfo.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
			}
			// Push content is the empty-message constant; the extra string is
			// "PrivateChatActivity" only for private conversations and empty otherwise.
			RongIMClient.getInstance().sendMessage(Message.obtain(this.targetId, this.Type, IMListenTogetherMessage.obtain(jsonObject.toString(),userInfo.toString())), cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE, Conversation.ConversationType.PRIVATE == Type ? "PrivateChatActivity" : "", new RongIMClient.SendMessageCallback(){

				@Override
				public void onError(Integer messageId,RongIMClient.ErrorCode e) {
					// A failed invitation clears both the listen target id and the listen root,
					// leaving no pending listen state.
					IMProfile.SetListentargetId("");
					IMProfile.SetListenRoot("");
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
	/**
	 * Cancellation overload: CancelListenTogether is never read, so passing either value selects
	 * this path.
	 */
	public ListenTogetherMessageSender(Context mContext,String targetId,Conversation.ConversationType Type,boolean CancelListenTogether){
		this.Type = Type;
		this.targetId = targetId;
		try{
			JSONObject jsonObject = new JSONObject();
			// The relation is dropped before sending, and onError below does nothing, so it stays
			// dropped even when the send fails.
			IMHelper.CancelListenRelation(mContext);
			
			/*
			 * //targets not on an android device get our profile along with the message
			 */
			JSONObject userInfo = new JSONObject();
			if(!IMProfile.isTargetUseAndroidDevice(targetId)){
				userInfo.put(cfg_key.KEY_ID, UserProfile.getId());
				userInfo.put(cfg_key.KEY_NAME, UserProfile.getName());
				userInfo.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
			}
			RongIMClient.getInstance().sendMessage(Message.obtain(this.targetId, this.Type, IMCancelListenTogetherMessage.obtain(jsonObject.toString(),userInfo.toString())), cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE, Conversation.ConversationType.PRIVATE == Type ? "PrivateChatActivity" : "", new RongIMClient.SendMessageCallback(){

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
