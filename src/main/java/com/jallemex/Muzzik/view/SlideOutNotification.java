/*
 * Shows a one-line banner for the most recently stored notification, with text chosen by the
 * notification's type, and hides itself about ten seconds later. UpdateTitle reads that
 * notification, builds the text, records type and msgid in fields and marks the notification read.
 * getIntent later uses those fields together with a fresh read of the last notification, so it
 * depends on UpdateTitle having run first. Auto-hide needs a Handler passed to register:
 * UpdateFinishTimeStamp posts a first check, and CheckSate keeps polling until the deadline
 * passes.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.IM.activity.PrivateChatActivity;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.activity.TwDetail;

import config.cfg_Brocast;
import config.cfg_cache;
import config.cfg_key;

import model.TwDetailPool;
import model.UserInfoPool;

import org.json.JSONObject;

import profile.NotificationProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;

public class SlideOutNotification  extends RelativeLayout{
	
	TextView notify_content;
	
	/**
	 * Deadline in the units of DataHelper.CgetCurrentTimeStamp, set 10 ahead of now; calling
	 * UpdateFinishTimeStamp again moves it forward.
	 */
	public int finishTimeStamp;
	
	Handler message_queue;
	String tag;
	
	/**
	 * Written by UpdateTitle and read by getIntent to choose the target screen.
	 */
	String type;
	String msgid;
	
	
	public SlideOutNotification(Context context) {
		this(context, null);
	}
	
	public SlideOutNotification(Context context, AttributeSet attrs) {
		super(context, attrs);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.slide_out_notification, this);
		notify_content = (TextView) findViewById(R.id.notify_content);
		notify_content.setTextColor(Color.rgb(255, 255, 255));
	}
	
	/**
	 * Without this call message_queue stays null, so a shown banner is never hidden automatically.
	 */
	public void register(Handler msgQ, String tag){
		this.message_queue = msgQ;
		this.tag = tag;
	}
	
	public void UpdateFinishTimeStamp(){
		// 设置为10秒之后自动消失
		this.finishTimeStamp =(int) DataHelper.CgetCurrentTimeStamp() + 10;
		if (message_queue != null) {
			// Every call posts a new check. An older check that runs before the moved deadline
			// reschedules itself instead of hiding the view.
			message_queue.postDelayed( new Runnable(){
				public void run() {
					CheckSate();
				}
			} , 10 * 1000);
		}
	}
	
	
	public void UpdateTitle(){
		JSONObject jsonObject = NotificationProfile.getLastNotification();
		String str_notify_content = "";
		boolean needShowNotification = false;
		if(jsonObject != null){
			try {
				this.type = jsonObject.optString(cfg_key.KEY_TYPE) + "";
					if(type.equals(cfg_Brocast.NOTIFY_ACTION_COMMENT)){
						JSONObject jObject = jsonObject.optJSONObject(cfg_key.KEY_MUZZIK);
						// If the muzzik object is absent, jObject is null and this throws. The
						// catch swallows it, so the banner stays hidden and
						// markLastNotificationRead is skipped.
						this.msgid = jObject.optString(cfg_key.KEY_ID);
						str_notify_content = "你有一条新回复";
						String uid = jsonObject.optString(cfg_key.KEY_USER);
						String uname = ReadCacheUserName(uid);
						if(!DataHelper.IsEmpty(uname)){
							str_notify_content = uname +" 回复了你";
						}
						needShowNotification = true;
					}else if(type.equals(cfg_Brocast.NOTIFY_ACTION_AT)){
						JSONObject jObject = jsonObject.optJSONObject(cfg_key.KEY_MUZZIK);
						this.msgid = jObject.optString(cfg_key.KEY_ID);
						str_notify_content = "刚刚有人提到了你";
						needShowNotification = true;
					}else if(type.equals(cfg_key.IM.MESSAGE_TYPE_TEXT)){
						str_notify_content = "";
						String uid = jsonObject.optString(cfg_key.IM.SENDER_ID);
						if(UserInfoPool.isContainUser(uid)){
							// Only the in-memory pool is consulted here, so a sender known only
							// from the disk cache gets no name prefix.
							str_notify_content = ReadCacheUserName(uid)+":";
						}
						str_notify_content += jsonObject.optString(cfg_key.KEY_MSG);
						needShowNotification= true;
						// Example: a 25-character result keeps its first 20 characters plus "...",
						// giving 23. Muzzik messages are not truncated.
						if(str_notify_content.length() > 20){
							str_notify_content = str_notify_content.substring(0, 20) +"...";
						}
					}else if(type.equals(cfg_key.IM.MESSAGE_TYPE_MUZZIK)){
						str_notify_content = "";
						String uid = jsonObject.optString(cfg_key.IM.SENDER_ID);
						if(UserInfoPool.isContainUser(uid)){
							str_notify_content = ReadCacheUserName(uid)+":";
						}
						str_notify_content += "[Muzzik]";
						needShowNotification = true;
					}
					if(lg.isDebug()){
						lg.i(lg.fromHere(), lg._FUNC_(), "" + jsonObject.toString());
					}
					
					// 仅通知未读得信息
					if(!jsonObject.has( cfg_key.KEY_ISREAD) || jsonObject.optBoolean(cfg_key.KEY_ISREAD)){
						// Shown only when the read flag exists and is false, whatever the type
						// branch decided.
						needShowNotification =false;
					}
					
					NotificationProfile.markLastNotificationRead();
			} catch (Exception e) {
				if(lg.isDebug())
				e.printStackTrace();
			}
		}
		
		
		if(lg.isDebug()){
			lg.i(lg.fromHere(), lg._FUNC_(), "needShowNotification:" + needShowNotification +" str_notify_content:"+str_notify_content);
			
		}
		
		
		
		// 只有需要显示消息的时候才显示
		if(needShowNotification){
			notify_content.setText(str_notify_content);
			this.setVisibility(View.VISIBLE);
			// Showing again restarts the ten-second countdown.
			UpdateFinishTimeStamp();
		}else{
			this.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks in TwDetailPool first, then the cacheMuzzikDetail disk cache keyed by msgid. Returns
	 * "" for an empty id, a cache miss or a parse failure.
	 */
	public String ReadCacheMessage(String msgid){
		String ret = "";
		if(!DataHelper.IsEmpty(msgid)){
			try {
				if(TwDetailPool.isContain(msgid)){
					ret = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MSG);
				}else{
				String cacheStr = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, this.getContext(), msgid);
				if(!DataHelper.IsEmpty(cacheStr)){
					TwDetailAckData twcontent = new TwDetailAckData();
					ret = twcontent.GetData(new JSONObject(cacheStr))!= null ?twcontent.GetValuefromKey(cfg_key.KEY_MSG):"";
				}
				}
			} catch (Exception e) {
				if(lg.isDebug())
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Same lookup order as ReadCacheMessage, using UserInfoPool and then the cacheUserDetail
	 * cache. Returns "" when nothing is found.
	 */
	public String ReadCacheUserName(String uid){
		String ret = "";
		if(!DataHelper.IsEmpty(uid)){
			
			if(UserInfoPool.isContainUser(uid)){
				ret = UserInfoPool.getUserInfo(uid).getName();
			}else{
			try {
				String cacheStr = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, this.getContext(), uid);
				if(!DataHelper.IsEmpty(cacheStr)){
					UserDetailAckData userData = new UserDetailAckData();
					ret = userData.GetData(new JSONObject(cacheStr))!= null ?userData.GetValuefromKey(cfg_key.KEY_NAME):"";
				}
			} catch (Exception e) {
				if(lg.isDebug())
					e.printStackTrace();
			}
			}
		}
		return ret;
	}
	
	
	public void CheckSate(){
		// Polls every 5 seconds until the deadline passes, so hiding can come up to about 5
		// seconds late.
		if(DataHelper.CgetCurrentTimeStamp() >= this.finishTimeStamp){
			this.setVisibility(RelativeLayout.GONE);
		}else{
			message_queue.postDelayed(
					new Runnable(){
						public void run() {
							CheckSate();
						}
					}, 5000);
		}
	}
	
	/**
	 * Returns null when there is no notification, when type is empty or unmatched, or on any
	 * exception.
	 */
	public Intent getIntent(Context activityClass){
		Intent ret = null;
		JSONObject jsonObject = NotificationProfile.getLastNotification();
		if(jsonObject != null){
			try {
				if(!DataHelper.IsEmpty(type)){
					if(type.equals(cfg_key.IM.MESSAGE_TYPE_TEXT) || type.equals(cfg_key.IM.MESSAGE_TYPE_MUZZIK)){
						ret = new Intent();
						// The chat target comes from the current last notification, not from a
						// field saved by UpdateTitle.
						ret.putExtra(cfg_key.IM.TARGET_ID, jsonObject.optString(cfg_key.IM.TARGET_ID));
						ret.setClass(activityClass, PrivateChatActivity.class);
					}else if(type.equals(cfg_Brocast.NOTIFY_ACTION_COMMENT) || type.equals(cfg_Brocast.NOTIFY_ACTION_AT)){
						if(!DataHelper.IsEmpty(msgid)){
							ret = new Intent();
							ret.putExtra(cfg_key.KEY_MSGID, msgid);
							ret.putExtra(cfg_key.KEY_FROM, cfg_key.KEY_NOTIFICATION);
							ret.putExtra(cfg_key.KEY_TYPE, type);
							ret.setClass(activityClass, TwDetail.class);
						}else{
							if(lg.isDebug())
								lg.i(lg.fromHere(), lg._FUNC_(), "msgid is NULL");
						}
						
						if(jsonObject.has(cfg_key.KEY_ID)){
							String notifyId = jsonObject.optString(cfg_key.KEY_ID);
							if(lg.isDebug())
								lg.i(lg.fromHere(),lg._FUNC_(),"-----------------> notifyId:"+notifyId);
							if(!DataHelper.IsEmpty(notifyId)){
								// When msgid was empty, ret is still null here, so this throws and
								// the catch leaves null as the result.
								ret.putExtra(cfg_key.KEY_NOTIFYID, notifyId);
							}
						}
					}
				
				}else{
					if(lg.isDebug())
						lg.i(lg.fromHere(), lg._FUNC_(), "type is NULL");
				}
				
			} catch (Exception e) {
				if(lg.isDebug())
					e.printStackTrace();
			}
			
		}else{
			if(lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(), "NotificationProfile.getLastNotification() is NULL");
		}
		return ret;
	}
	
}
