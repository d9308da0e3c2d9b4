/*
 * Sends one text message through the RongIM client on its own thread, then reports the result
 * twice: a status message to the caller's Handler and a database record request posted to
 * BackgroundService. run builds the message, updates the cached last chat line and sends; the send
 * callback passes the client's message id and a success flag to AddDataBaseRecord. The time given
 * to the constructor goes into both reports, and an original message id, when one is given,
 * replaces the client's id in the database record.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import config.cfg_Operate.OperateType;
import config.cfg_cache;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import service.BackgroundService;

import util.data.CacheHelper;
import util.data.lg;

public class TextMessageSender extends Thread
{
	String targetId = "";
	String speakWords = "";
	long time = 0;
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;
	/**
	 * -1 means no original id was given; any value of 0 or more replaces the callback's id in the
	 * database record.
	 */
	long orginMsgid = -1;
	Context mContext;
	Handler message_queue;
	
	public TextMessageSender(Context context, Handler message_queue, String targetId, Conversation.ConversationType Type, String speakWords, long time)
	{
		mContext = context;
		this.message_queue = message_queue;
		this.Type = Type;
		this.targetId = targetId;
		this.speakWords = speakWords;
		this.time = time;
	}
	
	public TextMessageSender(Context context, Handler message_queue, String targetId, Conversation.ConversationType Type, String speakWords, long time,long msgid)
	{
		mContext = context;
		this.message_queue = message_queue;
		this.Type = Type;
		this.targetId = targetId;
		this.speakWords = speakWords;
		this.time = time;
		this.orginMsgid = msgid;
	}
	
	@Override
	public void run()
	{
		try
		{
			// Concatenating with "" turns a null speakWords into the text "null" instead of
			// passing null.
			TextMessage sendMessage = TextMessage.obtain("" + speakWords);
			// Sender id, name and avatar travel as a JSON extra only when the target is not marked
			// as an Android device.
			if (!IMProfile.isTargetUseAndroidDevice(targetId))
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(cfg_key.KEY_ID, UserProfile.getId());
				jsonObject.put(cfg_key.KEY_NAME, UserProfile.getName());
				jsonObject.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
				sendMessage.setExtra(jsonObject.toString());
			}
			
			// The cached last chat line is updated before the send, so it changes even if the send
			// then fails.
			CacheHelper.UpdateTargetLastChatHistory(mContext, targetId, speakWords);
			// The push content reads "name:words", and the third argument is "PrivateChatActivity"
			// only for private conversations, otherwise empty.
			RongIMClient.getInstance().sendMessage(Message.obtain(targetId,
							Type, sendMessage),
							(UserProfile.getName()) + ":" + speakWords,
							Conversation.ConversationType.PRIVATE == Type? "PrivateChatActivity" : "",
							new RongIMClient.SendMessageCallback()
							{
								
								@Override
								public void onSuccess(Integer msgid)
								{
									if (lg.isDebug())
										lg.i(lg.fromHere(),"[IMer]","onSuccess msgid "+msgid);
									AddDataBaseRecord(msgid,true);
								}
								
								@Override
								public void onError(Integer msgid,	RongIMClient.ErrorCode e)
								{
									if (lg.isDebug())
										lg.i(lg.fromHere(),"[IMer]","onError msgid "+msgid+" "+e.toString());
									AddDataBaseRecord(msgid,false);
									
								}
							});
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}
	
	/**
	 * The Handler gets what 11 on success and 10 on failure; both bundles carry time, and only the
	 * failure bundle carries localMsgId.
	 */
	public void AddDataBaseRecord(long localMsgId,boolean isSuccess)
	{
		try
		{
			android.os.Message msg = new android.os.Message();
			Bundle bundle = new Bundle();
			bundle.putLong(cfg_key.KEY_TIME, time);
			if (isSuccess)
			{
				msg.what = 11;
			}
			else
			{
				msg.what = 10;
				bundle.putLong(cfg_key.KEY_ID, localMsgId);
			}
			msg.obj = bundle;
			// A null Handler skips only this notice; the database step below has its own try block
			// and still runs.
			if (message_queue != null)
			{
				message_queue.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		
		// 存储数据库
		try
		{
			android.os.Message DataBaseMessage = new android.os.Message();
			Bundle params = new Bundle();
			params.putInt(cfg_key.KEY_OPERATETYPE, 162);
			params.putLong(cfg_key.KEY_ID, localMsgId);
			params.putString(cfg_key.IM.TARGET_ID, targetId);
			params.putLong(cfg_key.KEY_TIME, time);
			// KEY_DAY first holds the key's own name as a fallback; the block below replaces it
			// with time formatted as yyyy-MM-dd in the default time zone, and the fallback stays
			// if formatting throws.
			params.putString(cfg_key.KEY_DAY, cfg_key.KEY_DAY);
			params.putString(cfg_key.KEY_TYPE, cfg_key.KEY_NORMAL);

			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				params.putString(cfg_key.KEY_DAY, sdf.format(new Date(Long.valueOf(time))));
				if (lg.isDebug())
					lg.i(lg.fromHere(), "[IMer]","SEND DATE "
												+ sdf.format(new Date(Long.valueOf(time))));
			}
			catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}

			// This overwrites the id written just above, so the record keys on the original
			// message when one was given.
			if (orginMsgid >= 0)
				params.putLong(cfg_key.KEY_ID, orginMsgid);
			
			if (isSuccess)
			{
				// IS_PUSH_FAIL is stored as a long, 0 on success and 1 on failure.
				params.putLong(cfg_key.IM.IS_PUSH_FAIL, 0);
			}
			else
			{
				params.putLong(cfg_key.IM.IS_PUSH_FAIL, 1);
			}
			
			// Only private conversations get a table name; other conversation types are posted
			// without one.
			if (Type == Conversation.ConversationType.PRIVATE)
			{
				params.putString(cfg_key.IM.TABLE, cfg_cache.TablePrivateChatRecord);
			}
			
			try
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(cfg_key.KEY_MSG, speakWords);
				jsonObject.put(cfg_key.IM.SENDER_ID, UserProfile.getId());
				jsonObject.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
				params.putString(cfg_key.KEY_JSONSTR, jsonObject.toString());
			}
			catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
			
			DataBaseMessage.what = OperateType.DATABASE_OPERATE;
			DataBaseMessage.obj = params;
			BackgroundService.PostMessage(DataBaseMessage);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		
	}
}
