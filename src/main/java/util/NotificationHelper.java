package util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Notice;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import profile.NotificationProfile;
import profile.UserProfile;

import service.BackgroundService;

import util.brocast.BrocastHelper;
import util.brocast.GeTuiReceiver;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.HttpHelper;

public class NotificationHelper {



	
	final static int NOTIFICATION_MSG = 8192;
	
	

	/**
	 * Uses the same message for the around, title and content fields, and sends NOTIFICATION_MSG
	 * with no notify id, so it has nothing to delete afterwards.
	 */
	public static void NotificationSystemInfo(Handler message_queue, String message) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("around", message);
		bundle.putString("title", message);
		bundle.putString("content", message);		
		bundle.putString(cfg_key.KEY_TYPE, cfg_key.ACTION_SYSTEM_INFO);		
		msg.what = NOTIFICATION_MSG;
		msg.obj = bundle;
		message_queue.sendMessage(msg);
	}

	/**
	 * Unlike the other builders this posts what 8296 rather than NOTIFICATION_MSG, so its handler
	 * is separate.
	 */
	public static void NotificationParticipateTopic(String notifyId, Handler message_queue, String uid, String TwMsg, String topicid,String name) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("around", cfg_Notice.NotifyMessage.PARTICIPATE_TOPIC());
		bundle.putString("title", uid);
		bundle.putString("content", DataHelper.UTF8ToString(TwMsg));
		bundle.putString(cfg_key.KEY_TOPICID, topicid);
		bundle.putString(cfg_key.KEY_NAME, DataHelper.UTF8ToString(name));		
		bundle.putString(cfg_key.KEY_TYPE, cfg_key.ACTION_USER_PARTICIPATE_TOPIC);
		bundle.putString(cfg_key.KEY_NOTIFYID, notifyId);
		msg.what = 8296;
		msg.obj = bundle;
		message_queue.sendMessage(msg);
	}

	public static void NotificationAt(String notifyId, Handler message_queue, String uid, String msgid, String TwMsg) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("around", cfg_Notice.NotifyMessage.AT());
		bundle.putString("title", uid);
		bundle.putString("content", DataHelper.UTF8ToString(TwMsg));
		bundle.putString(cfg_key.KEY_UID, uid);
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		bundle.putString(cfg_key.KEY_TYPE, cfg_key.ACTION_AT);
		bundle.putString(cfg_key.KEY_NOTIFYID, notifyId);
		msg.what = NOTIFICATION_MSG;
		msg.obj = bundle;
		message_queue.sendMessage(msg);
	}

	public static void NotificationComment(String notifyId, Handler message_queue, String uid, String msgid, String TwMsg) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("around", cfg_Notice.NotifyMessage.COMMENT());
		bundle.putString("title", uid);
		bundle.putString("content", DataHelper.UTF8ToString(TwMsg));
		bundle.putString(cfg_key.KEY_UID, uid);
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		bundle.putString(cfg_key.KEY_TYPE, cfg_key.ACTION_COMMENT);
		bundle.putString(cfg_key.KEY_NOTIFYID, notifyId);
		msg.what = NOTIFICATION_MSG;
		msg.obj = bundle;
		message_queue.sendMessage(msg);
	}

	public static void NotificationReMuzzik(String notifyId, Handler message_queue, String uid, String msgid, String TwMsg) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("around", cfg_Notice.NotifyMessage.REMUZZIK());
		bundle.putString("title", uid);
		bundle.putString("content", DataHelper.UTF8ToString(TwMsg));
		bundle.putString(cfg_key.KEY_UID, uid);
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		bundle.putString(cfg_key.KEY_TYPE, cfg_key.ACTION_REMUZZIK);
		bundle.putString(cfg_key.KEY_NOTIFYID, notifyId);
		msg.what = NOTIFICATION_MSG;
		msg.obj = bundle;
		message_queue.sendMessage(msg);
	}

	public static void NotificationLike(String notifyId, Handler message_queue, String uid, String msgid, String TwMsg) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("around", cfg_Notice.NotifyMessage.LIKE());
		bundle.putString("title", uid);
		bundle.putString("content", DataHelper.UTF8ToString(TwMsg));
		bundle.putString(cfg_key.KEY_UID, uid);
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		bundle.putString(cfg_key.KEY_TYPE, cfg_key.ACTION_MOVED);
		bundle.putString(cfg_key.KEY_NOTIFYID, notifyId);
		msg.what = NOTIFICATION_MSG;
		msg.obj = bundle;
		message_queue.sendMessage(msg);
	}

	public static void NotificationFollow(String notifyId, Handler message_queue, String uid, String TwMsg) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("around", cfg_Notice.NotifyMessage.FOLLOW());
		bundle.putString("title", uid);
		bundle.putString("content", DataHelper.UTF8ToString(TwMsg));
		bundle.putString(cfg_key.KEY_UID, uid);
		bundle.putString(cfg_key.KEY_TYPE, cfg_key.ACTION_FOLLOW);
		bundle.putString(cfg_key.KEY_NOTIFYID, notifyId);
		msg.what = NOTIFICATION_MSG;
		msg.obj = bundle;
		// msg is never null here; the real guard is the queue check, so a missing service queue
		// drops the message instead of throwing.
		if (message_queue != null && msg != null)
			message_queue.sendMessage(msg);
	}

	public static void NotificationPushTwSuccess(Handler message_queue, String TwMsg) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("around", cfg_Notice.pushTw.PUSH_TW_SUCCESS_AROUND());
		bundle.putString("title", cfg_Notice.pushTw.PUSH_TW_SUCCESS_TITLE());
		bundle.putString("content", DataHelper.UTF8ToString(TwMsg));
		msg.what = NOTIFICATION_MSG;
		msg.obj = bundle;
		if (message_queue != null && msg != null)
			message_queue.sendMessage(msg);
	}

	public static void NotificationReplyTwSuccess(Handler message_queue, String TwMsg) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("around", cfg_Notice.replyTw.REPLY_TW_SUCCESS_ARROUND());
		bundle.putString("title", cfg_Notice.replyTw.REPLY_TW_SUCCESS_TITLE());
		bundle.putString("content", DataHelper.UTF8ToString(TwMsg));
		msg.what = NOTIFICATION_MSG;
		msg.obj = bundle;
		// No null check on the queue here, so a null handler throws.
		message_queue.sendMessage(msg);
	}
	
	
	
	

	/**
	 * Sends the delete request on a new thread so the caller never blocks on the network. Each
	 * call starts its own thread.
	 */
	public static void RequestDeleteNotifycation(final String nid) {
		Thread t = new Thread() {
			public void run() {
				if (lg.isDebug())
					lg.e(lg.fromHere(), "RequestDelete", nid);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				// Both branches post to the same URL; only the other version also sends the id as
				// a form field.
				if (cfgVersion.isLucVersion()) {
					HttpHelper.Post(cfgUrl.deleten(nid), 0, nameValuePairs);
				} else {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, nid));
					HttpHelper.Post(cfgUrl.deleten(nid), 0, nameValuePairs);
				}
			}
		};
		t.start();
	}
	
	/**
	 * Parses the push payload stored under KEY_NOTIFYDATA and, by its type, bumps the matching
	 * unread counter, posts a notification message and records the type in the notification cache.
	 * Any parse failure is swallowed, so a bad payload does nothing visible.
	 */
	public static void DealWithNotification(Context mContext, Bundle bundle) {

				
		boolean is_notification_update = false;
		String data = bundle.getString(cfg_key.KEY_NOTIFYDATA);		
		
		
		try {
			JSONObject jsonObject = new JSONObject(data);
			
			if (cfgVersion.isLucVersion()) {
				// Only this version rewrites the payload before any key is read, so every check
				// below sees the translated form.
				jsonObject = GeTuiReceiver.translateData(lg._FUNC_(), jsonObject);
			}
			
			// A payload carrying a plain message is shown as system info and stops here; no
			// counters change and nothing is broadcast.
			if (jsonObject.has(cfg_key.LUC.message)) {
				
				NotificationSystemInfo(BackgroundService.message_queue, jsonObject.optString(cfg_key.LUC.message));
				return;
			}
			
			// The + "" turns a missing type into an empty string, which matches no branch, so only
			// the system-info check above can still act on such a payload.
			String type = jsonObject.optString(cfg_key.KEY_TYPE) + "";			
			// getString throws when the id is absent, which aborts the whole handler, unlike the
			// optString reads around it.
			String nid = jsonObject.getString(cfg_key.KEY_ID);

			if (lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(), "nid:" + nid);
			}
			boolean needClickableToast = false;
			if (type.equals(cfg_Brocast.NOTIFY_ACTION_FOLLOW)) {

				is_notification_update = true;

				NotificationProfile.UnReadFollowCountUpdate(mContext, 1);

				NotificationFollow(nid, BackgroundService.message_queue, jsonObject.optString(cfg_key.KEY_USER), 
					 UserProfile.isChinese() ? "刚刚有人关注了你" : "I Just follow you");
				
				CacheHelper.checkUserInfoCache(mContext, jsonObject.optString(cfg_key.KEY_USER));	
				
				ConfigHelper.WriteConfig(cfg_cache.cacheNotification,mContext,cfg_Brocast.NOTIFY_ACTION_FOLLOW, "");
				
			}else if (type.equals(cfg_Brocast.NOTIFY_ACTION_COMMENT)) {			

				try {

					needClickableToast = true;
					
					// optJSONObject returns null when the key is missing; the next dereference
					// then throws and the inner catch skips the rest of this branch, yet the cache
					// write after it still runs.
					JSONObject jObject = jsonObject.optJSONObject(cfg_key.KEY_MUZZIK);
					Bundle b = new Bundle();
					b.putString(cfg_key.KEY_ROOT, jObject.optString(cfg_key.KEY_REPLY));
					b.putString(cfg_key.KEY_UID, jsonObject.optString(cfg_key.KEY_USER));
					BrocastHelper.SendCommentBrocast(mContext, b);

					NotificationProfile.UnReadCommentCountUpdate(mContext, 1, lg.fromHere());
					CacheHelper.checkUserInfoCache(mContext, jsonObject.optString(cfg_key.KEY_USER));
					
					// Set only after the counter update and broadcast succeed, so a failure before
					// this point leaves the flag unchanged.
					is_notification_update = true;
					NotificationComment(nid, BackgroundService.message_queue,
						jsonObject.optString(cfg_key.KEY_USER), jObject.optString(cfg_key.KEY_ID),
						UserProfile.isChinese() ? "你有一条新回复" : "I Just Comment you");
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
				
				ConfigHelper.WriteConfig(cfg_cache.cacheNotification,mContext,cfg_Brocast.NOTIFY_ACTION_COMMENT, "");
				
			} else if (type.equals(cfg_Brocast.NOTIFY_ACTION_LIKE)) {
				
				try {
					JSONObject jObject = jsonObject.optJSONObject(cfg_key.KEY_MUZZIK);
					CacheHelper.checkUserInfoCache(mContext, jObject.optString(cfg_key.KEY_USER));

					is_notification_update = true;
					NotificationProfile.UnReadLikeCountUpdate(mContext, 1);
					
					NotificationLike(nid, BackgroundService.message_queue, jsonObject.optString(cfg_key.KEY_USER),
							jObject.optString(cfg_key.KEY_ID),
							 UserProfile.isChinese() ? "刚刚有人喜欢了你的Muzzik" : "I Like your Muzzik");
					
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
				ConfigHelper.WriteConfig(cfg_cache.cacheNotification,mContext,cfg_Brocast.NOTIFY_ACTION_LIKE, "");
			} else if (type.equals(cfg_Brocast.NOTIFY_ACTION_REMUZZIK)) {
				try {
					JSONObject jObject = jsonObject.optJSONObject(cfg_key.KEY_MUZZIK);
					CacheHelper.checkUserInfoCache(mContext, jObject.optString(cfg_key.KEY_USER));
					
					is_notification_update = true;
					
					NotificationProfile.UnReadReMuzzikCountUpdate(mContext, 1);
					NotificationReMuzzik(nid, BackgroundService.message_queue,
						jsonObject.optString(cfg_key.KEY_USER), jObject.optString(cfg_key.KEY_ID),
						UserProfile.isChinese() ? "刚刚有人转发了你的Muzzik" : "I repost your Muzzik");
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}				
				ConfigHelper.WriteConfig(cfg_cache.cacheNotification,mContext,cfg_Brocast.NOTIFY_ACTION_REMUZZIK, "");
				
			} else if (type.equals(cfg_Brocast.NOTIFY_ACTION_AT)) {
				try {
					JSONObject jObject = jsonObject.optJSONObject(cfg_key.KEY_MUZZIK);
					CacheHelper.checkUserInfoCache(mContext, jObject.optString(cfg_key.KEY_USER));
					
					is_notification_update = true;
					
					needClickableToast = true;
					
					NotificationProfile.UnReadAtCountUpdate(mContext, 1);
					NotificationAt(nid, BackgroundService.message_queue,
					jsonObject.optString(cfg_key.KEY_USER), jObject.optString(cfg_key.KEY_ID),
                    UserProfile.isChinese() ? "刚刚有人提到了你" : "I Just @ you");
					
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
				ConfigHelper.WriteConfig(cfg_cache.cacheNotification,mContext,cfg_Brocast.NOTIFY_ACTION_AT, "");
				
			} else if (type.equals(cfg_Brocast.NOTIFY_ACTION_PROFILE_UPDATED)) {

				// Clearing the cached profile before requesting it again keeps stale user details
				// from being shown.
				ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail,mContext,UserProfile.getId(), "");
				
				Message msg = DataHelper.getRequestUserInfoMessage(UserProfile.getId());
				BackgroundService.PostMessage(msg);
				
			} else if (type.equals(cfg_Brocast.NOTIFY_ACTION_PARTICIPATE_TOPIC)) {

				try {
					CacheHelper.checkUserInfoCache(mContext,
						jsonObject.optString(cfg_key.KEY_USER));

					JSONObject jObject = jsonObject.optJSONObject(cfg_key.KEY_TOPIC);

					NotificationProfile.UnReadParticipateTopicCountUpdate(mContext, 1);
					NotificationParticipateTopic(nid, BackgroundService.message_queue,
						jsonObject.optString(cfg_key.KEY_USER),
                        UserProfile.isChinese() ? "刚刚有人参与了你发起的话题" : "I Just @ you", 
						jObject.optString(cfg_key.KEY_ID),jObject.optString(cfg_key.KEY_NAME, cfg_key.LUC.empty_string));
					
					// Set last in this branch, so any exception in the steps above leaves the
					// total count and broadcast untouched.
					is_notification_update = true;
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
				ConfigHelper.WriteConfig(cfg_cache.cacheNotification,mContext,cfg_Brocast.NOTIFY_ACTION_PARTICIPATE_TOPIC, "");
			}else if (type.equals(cfg_Brocast.NOTIFY_ACTION_UPGRADE)) {
				
				// The service queue may not exist yet, so the delayed message is sent only when it
				// does, five seconds later (5 * 1000 ms).
				if (BackgroundService.message_queue != null)
					BackgroundService.message_queue.sendEmptyMessageDelayed(8251, 5 * 1000);
			}
			
			// Only comment and mention payloads are kept as the last notification.
			if(needClickableToast){
				NotificationProfile.updateLastNotification(jsonObject);
			}
			
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
		
		// Runs after the try block, so a branch that set the flag before a later step threw still
		// raises the total unread count and broadcasts.
		if (is_notification_update){
			
			NotificationProfile.UnReadMessageCountUpdate(1);
			
			BrocastHelper.SendNotificationBrocast(mContext);
			
		}

	}
}
