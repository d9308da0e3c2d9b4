/*
 * Tells a chat peer whether this user is in or out of the chat window, using an enter-or-leave
 * custom message sent from the constructor. The three-argument constructor reports entering: it
 * sets the stay flag to true and adds platform, channel and version details. The four-argument
 * constructor reports leaving: it sets the stay flag to false and sends no device details. Both
 * add a listen-together flag, which is true only when the target equals the listen target id
 * stored in IMProfile. Both attach sender details for targets not flagged as Android.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;

import com.jallemex.Muzzik.IM.model.IMEnterOrLeaveChatWindowMessage;

import config.cfgVersion;
import config.cfg_Device;
import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import util.data.lg;

public class StayInChatWindowMessageSender{
    public String targetId = "";
    Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;

    public StayInChatWindowMessageSender(Context mContext,String targetId,Conversation.ConversationType Type){
        this.Type = Type;
        this.targetId = targetId;
        try{
            JSONObject data = new JSONObject();
            // Platform is fixed to the Android key; channel is read through the passed context and
            // version from cfgVersion.
            data.put(cfg_key.KEY_PLATFORM,cfg_key.KEY_ANDROID);
            data.put(cfg_key.KEY_CHANNEL,cfg_Device.Channel(mContext));
            data.put(cfg_key.KEY_VERSIONNUM,cfgVersion.Version());
            data.put(cfg_key.IM.SYN_STAY_IN_CHAT_WINDOW, true);
            // Example: if the stored listen target is "u1", targetId "u1" gives IS_LISTEN_TOGETHER
            // true and targetId "u2" gives false.
            if(IMProfile.GetListentargetId().equals(targetId)){
                data.put(cfg_key.IM.IS_LISTEN_TOGETHER, true);
            }else{
                data.put(cfg_key.IM.IS_LISTEN_TOGETHER, false);
            }
            JSONObject user_object = new JSONObject();

            if(!IMProfile.isTargetUseAndroidDevice(targetId)){
            user_object.put(cfg_key.KEY_ID, UserProfile.getId());
            user_object.put(cfg_key.KEY_NAME, UserProfile.getName());
            user_object.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
            }

            RongIMClient.getInstance().sendMessage(Message.obtain(this.targetId,
                    this.Type,
                    IMEnterOrLeaveChatWindowMessage.obtain(data.toString(),user_object.toString())),
                    cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE,
                    Conversation.ConversationType.PRIVATE == this.Type ? "PrivateChatActivity":"", new RongIMClient.SendMessageCallback(){

                        @Override
                        public void onSuccess(Integer msgid) {}
                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                            // Only this entering message logs send errors, and only in debug
                            // builds; the leaving message ignores them.
                            if(lg.isDebug())
                                lg.i(lg.fromHere(),"[IMer]","onError messageId "+messageId+" "+e.toString());
                        }
                    });
        }catch(Exception e){
            if(lg.isDebug())
                e.printStackTrace();
        }
    }

	public StayInChatWindowMessageSender(Context mContext,String targetId,Conversation.ConversationType Type,boolean closeRootListen){
		this.Type = Type;
        this.targetId = targetId;
		try{
            JSONObject data = new JSONObject();
            // The leaving message carries only the two flags, with no platform, channel or version
            // fields.
            data.put(cfg_key.IM.SYN_STAY_IN_CHAT_WINDOW, false);
            if(IMProfile.GetListentargetId().equals(targetId)){
                data.put(cfg_key.IM.IS_LISTEN_TOGETHER, true);
            }else{
                data.put(cfg_key.IM.IS_LISTEN_TOGETHER, false);
            }
			JSONObject user_object = new JSONObject();

            if(!IMProfile.isTargetUseAndroidDevice(targetId)){
                user_object.put(cfg_key.KEY_ID, UserProfile.getId());
                user_object.put(cfg_key.KEY_NAME, UserProfile.getName());
                user_object.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
            }

            RongIMClient.getInstance().sendMessage(Message.obtain(this.targetId,
														this.Type,
														IMEnterOrLeaveChatWindowMessage.obtain(data.toString(),user_object.toString())),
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
