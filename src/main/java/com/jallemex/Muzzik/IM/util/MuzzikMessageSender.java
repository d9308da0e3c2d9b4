/*
 * Background thread that shares one cached item, keyed by muzzikId, into a conversation and
 * records the outcome. run reads the item's JSON from ConfigHelper's detail cache, updates the
 * chat's last-history entry, and sends it as an IMMuzzikMessage. The send callback then calls
 * AddDataBaseRecord with the returned id and a success flag. AddDataBaseRecord notifies the
 * optional UI Handler and posts a database operation to BackgroundService, reading time and the
 * jsonString that run set earlier. Calling start rather than run keeps the cache read off the
 * caller's thread.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.jallemex.Muzzik.IM.model.IMMuzzikMessage;

import config.cfg_Operate.OperateType;
import config.cfg_Error;
import config.cfg_Notice;
import config.cfg_cache;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;

public class MuzzikMessageSender extends Thread {
	
	String targetId = "";
	String muzzikId = "";
	String jsonString="";
	/**
	 * Send time in epoch milliseconds; it goes into the UI bundle and is formatted as the record's
	 * day.
	 */
	long time = 0;
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;
	/**
	 * -1 means unset; a non-negative value replaces the callback's id in the database record.
	 */
	long orginMsgid = -1;
	Context mContext = null;
	/**
	 * Optional; when null the UI notification is skipped.
	 */
	Handler message_queue = null;
	public MuzzikMessageSender(Context mContext,Handler message_queue,String targetId,Conversation.ConversationType Type,String muzzikId,long time){
		this.message_queue = message_queue;
		this.Type = Type;
		this.targetId = targetId;
		this.mContext = mContext;
		this.muzzikId = muzzikId;
		this.time = time;
	}
	public MuzzikMessageSender(Context mContext,Handler message_queue,String targetId,Conversation.ConversationType Type,String muzzikId,long time,long orginMsgid){
		this.message_queue = message_queue;
		this.Type = Type;
		this.targetId = targetId;
		this.mContext = mContext;
		this.muzzikId = muzzikId;
		this.time = time;
		this.orginMsgid = orginMsgid;
	}
	@Override
	public void run() {
		try{
			if(lg.isDebug()){
				lg.i(lg.fromHere(), lg._FUNC_(), "muzzikId:"+muzzikId);
			}
			// A cached value equal to cfg_Error.msg_deleted is ignored like an empty one, leaving
			// jsonString empty, so nothing is sent and no callback or record follows.
			String cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, mContext, muzzikId);
			if(!DataHelper.IsEmpty(cache))
				if(!cfg_Error.msg_deleted.equals(cache))
					jsonString = cache;

			if(lg.isDebug()){
				lg.i(lg.fromHere(), lg._FUNC_(), "jsonString:"+jsonString);
			}
			if(!DataHelper.IsEmpty(jsonString)){
			
				// History is updated before the send, so it changes even if the send then fails.
				CacheHelper.UpdateTargetLastChatHistory(mContext, targetId, cfg_Notice.IM.PUSH_CONTENT_MUZZIK_MESSAGE);
				JSONObject userInfo = new JSONObject();
				if(!IMProfile.isTargetUseAndroidDevice(targetId)){
					userInfo.put(cfg_key.KEY_ID, UserProfile.getId());
					userInfo.put(cfg_key.KEY_NAME, UserProfile.getName());
					userInfo.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
				}
				// Push content is the sender's name, a colon and the muzzik-message label; the
				// extra string is "PrivateChatActivity" only for private chats.
				RongIMClient.getInstance().sendMessage(Message.obtain(targetId, Type, IMMuzzikMessage.obtain(jsonString,userInfo.toString())), UserProfile.getName() + ":" + cfg_Notice.IM.PUSH_CONTENT_MUZZIK_MESSAGE, Conversation.ConversationType.PRIVATE == Type ? "PrivateChatActivity" : "", new RongIMClient.SendMessageCallback(){

					@Override
					public void onError(Integer msgid,RongIMClient.ErrorCode e) {
						if(lg.isDebug()){
							lg.i(lg.fromHere(), "[IMer]", "onError msgid " + msgid + " "+e.toString());
						}
						// Failures are recorded too, with the failure flag set.
						AddDataBaseRecord(msgid,false);
					}

					@Override
					public void onSuccess(Integer msgid) {
						if(lg.isDebug()){
							lg.i(lg.fromHere(), "[IMer]", "onSuccess msgid " + msgid);
						}
						AddDataBaseRecord(msgid,true);
					}
					
				});
			}
		}catch(Exception e){
			if(lg.isDebug()){
        		e.printStackTrace();
        	}
		}
	}
	/**
	 * Runs in two independent stages: an exception while building the UI message does not stop the
	 * database record.
	 */
	public void AddDataBaseRecord(long msgid,boolean isSuccess){
		try{
			/*
	         * //notify the UI handler about the sent message
	        */
	        android.os.Message message = new android.os.Message();
	        Bundle bundle = new Bundle();
	        bundle.putLong(cfg_key.KEY_TIME, time);
	        if(isSuccess){
	        	// The what code is 11 on success and 10 on failure; only the failure bundle
	        	// carries the message id next to the time.
	        	message.what = 11;
	        }
	        else{
	        	message.what = 10;
	        	bundle.putLong(cfg_key.KEY_ID,msgid);
	        }
	        message.obj = bundle;
	        if(message_queue!=null){
	        	message_queue.sendMessage(message);
	        }
		}catch(Exception e){
			if(lg.isDebug()){
        		e.printStackTrace();
        	}
		}
		/*
		 *   add to database
		 */
		try{
	        android.os.Message DataBaseMessage = new android.os.Message();
	        // KEY_ID starts as the callback id; orginMsgid may overwrite it below.
	        Bundle params = new Bundle();
			params.putInt(cfg_key.KEY_OPERATETYPE, 162);
			params.putLong(cfg_key.KEY_ID, msgid);
			params.putString(cfg_key.IM.TARGET_ID, targetId);
			params.putLong(cfg_key.KEY_TIME, time);
			// KEY_DAY first holds a placeholder that the formatting below replaces; if formatting
			// throws, the placeholder stays.
			params.putString(cfg_key.KEY_DAY, cfg_key.KEY_DAY);
			params.putString(cfg_key.KEY_TYPE, cfg_key.KEY_NORMAL);
			try{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The day uses the device's default time zone, so the same instant can fall on
				// different days on devices in different zones.
				params.putString(cfg_key.KEY_DAY, sdf.format(new Date(Long.valueOf(time))));
				if(lg.isDebug()){
					lg.i(lg.fromHere(), "[IMer]", "SEND DATE "+sdf.format(new Date(Long.valueOf(time))));
				}
			}catch(Exception e){
				if(lg.isDebug()){
	        		e.printStackTrace();
	        	}
			}
			if(orginMsgid>=0)
				params.putLong(cfg_key.KEY_ID, orginMsgid);
			// IS_PUSH_FAIL is stored as a long: 0 on success, 1 on failure.
			if(isSuccess)
				params.putLong(cfg_key.IM.IS_PUSH_FAIL, 0);
			else
				params.putLong(cfg_key.IM.IS_PUSH_FAIL, 1);
			// TABLE is set only for private chats; other conversation types are posted without it.
			if (Type == Conversation.ConversationType.PRIVATE)
				params.putString(cfg_key.IM.TABLE, cfg_cache.TablePrivateChatRecord);
			try {
				// The stored JSON wraps the sent item together with the sender id and the muzzik
				// message type.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(cfg_key.KEY_JSONSTR, jsonString);
				jsonObject.put(cfg_key.IM.SENDER_ID, UserProfile.getId());
				jsonObject.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
				params.putString(cfg_key.KEY_JSONSTR, jsonObject.toString());
			} catch (Exception e) {
				if(lg.isDebug()){
	        		e.printStackTrace();
	        	}
			}
			DataBaseMessage.what = OperateType.DATABASE_OPERATE;
			DataBaseMessage.obj = params;
	        
			// Handed to the background service as a DATABASE_OPERATE message.
			BackgroundService.PostMessage(DataBaseMessage);
		}catch(Exception e){
			if(lg.isDebug()){
        		e.printStackTrace();
        	}
		}
	}

}
