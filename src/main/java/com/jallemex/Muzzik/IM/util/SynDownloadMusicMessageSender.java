/*
 * Asks a chat peer to sync a download by sending a custom message, built in the constructor. Its
 * payload names the track hash and marks its type as download info. Sender details go in a
 * separate user object, which is filled only for targets not flagged as Android devices. The send
 * outcome is ignored, and exceptions are printed only in debug builds.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;

import com.jallemex.Muzzik.IM.model.IMSynDownloadMusicMessage;

import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import util.data.lg;

public class SynDownloadMusicMessageSender{
	String targetId = "";
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;
	public SynDownloadMusicMessageSender(Context mContext,String targetId,Conversation.ConversationType Type,String music_hash){
		this.Type = Type;
		this.targetId = targetId;
		try{
			JSONObject data = new JSONObject();
			// A null music_hash leaves the hash key out of the payload, because JSONObject.put
			// with a null value removes the key; the type key is still set.
			data.put(cfg_key.KEY_MUSICHASH,music_hash);
			data.put(cfg_key.KEY_TYPE,cfg_key.IM.SYN_DOWNLOAD_INFO);
			JSONObject user_object = new JSONObject();

			if(!IMProfile.isTargetUseAndroidDevice(targetId)){
				user_object.put(cfg_key.KEY_ID, UserProfile.getId());
				user_object.put(cfg_key.KEY_NAME, UserProfile.getName());
				user_object.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
			}

			RongIMClient.getInstance().sendMessage(Message.obtain(this.targetId,
														this.Type,
														IMSynDownloadMusicMessage.obtain(data.toString(),user_object.toString())),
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
