/*
 * Handles push broadcasts keyed by an int "action" extra. For 10001 it decodes the byte payload to
 * JSON, rewrites it to the app's notification keys when cfgVersion.isLucVersion() is true, and, if
 * it is an upgrade notice or its owner matches the signed-in user, posts it to BackgroundService
 * and checks the sender's cached profile. For 10002 it stores the assigned client id and, when a
 * token is present, posts message 8242 to BackgroundService.
 */
package util.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_key;

import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.lg;

public class GeTuiReceiver extends BroadcastReceiver{

	String Tag = "GeTuiReceiver";
	
	/**
	 * Mutates data in place and returns it: maps the LUC type to a KEY_TYPE notify action, nests
	 * feedId and sender in a muzzik object, then copies reciver to KEY_OWNER and createAt to
	 * KEY_TIME. Example: a follow type with sender u1 gets KEY_TYPE FOLLOW and KEY_USER u1. Each
	 * step has its own try, so a failure in one still lets the later fields be set; an unmatched
	 * type adds no KEY_TYPE.
	 */
	public static JSONObject translateData(String from,JSONObject data)
	{
		try
		{
			String type = data.optString(cfg_key.LUC.type) + "";
			String postid = "";
			String sender = "";
			JSONObject muzzik = new JSONObject();
			if(data.has(cfg_key.LUC.feedId))
			{
				postid = data.optString(cfg_key.LUC.feedId);
				muzzik.put(cfg_key.KEY_ID, postid);
			}
			if(data.has(cfg_key.LUC.sender))
			{
				sender = data.optString(cfg_key.LUC.sender);
				muzzik.put(cfg_key.KEY_USER, sender);
			}
			if(cfg_key.LUC.feedLiked.equals(type))
			{
				data.put(cfg_key.KEY_TYPE, cfg_Brocast.NOTIFY_ACTION_LIKE);
				data.put(cfg_key.KEY_MUZZIK, muzzik);
			}
			else if(cfg_key.LUC.feedReposted.equals(type))
			{
				data.put(cfg_key.KEY_TYPE, cfg_Brocast.NOTIFY_ACTION_REMUZZIK);
				data.put(cfg_key.KEY_MUZZIK, muzzik);
			}
			else if(cfg_key.LUC.comment.equals(type))
			{
				data.put(cfg_key.KEY_TYPE, cfg_Brocast.NOTIFY_ACTION_COMMENT);
				data.put(cfg_key.KEY_MUZZIK, muzzik);
			}
			else if(cfg_key.LUC.participateTopic.equals(type))
			{
				data.put(cfg_key.KEY_TYPE, cfg_Brocast.NOTIFY_ACTION_PARTICIPATE_TOPIC);
				JSONObject tp = new JSONObject();
				tp.put(cfg_key.KEY_TOPICID, data.optString(cfg_key.LUC.topicId));
				data.put(cfg_key.KEY_TOPIC, tp);
			}
			else if(cfg_key.LUC.at.equals(type))
			{
				data.put(cfg_key.KEY_TYPE, cfg_Brocast.NOTIFY_ACTION_AT);
				data.put(cfg_key.KEY_MUZZIK, muzzik);
			}
			else if(cfg_key.LUC.follow.equals(type))
			{
				data.put(cfg_key.KEY_TYPE, cfg_Brocast.NOTIFY_ACTION_FOLLOW);
				data.put(cfg_key.KEY_USER, sender);
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
		
		try
		{
			data.put(cfg_key.KEY_OWNER, data.optString(cfg_key.LUC.reciver) + "");
		}
		catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
		try
		{
			data.put(cfg_key.KEY_TIME, data.optString(cfg_key.LUC.createAt) + "");
		}
		catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
		if(lg.isDebug())lg.i(lg.fromHere(), "[GeTuiReceiver]", from + ":" + data.toString());
		
		return data;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();
		
		// A missing "action" reads as 0 and matches neither case, so the broadcast is ignored.
		switch (bundle.getInt("action")) {
			// payload message
			case 10001:
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					 String data = new String(payload);
					 try
					 {
						 data = DataHelper.UTF8ToString(data);
					 }
					 catch(Exception e)
					 {
						 return;
					 }
					 try
					 {
						 JSONObject jData = new JSONObject(data);
						 
						 if(cfgVersion.isLucVersion())
						 {
							 jData = translateData(lg._FUNC_(), jData);
						 }
						 
						 if (lg.isDebug())lg.i(lg.fromHere(), Tag, "Got Payload:" + jData.toString());
		
						 boolean fit = true;
						 String type = jData.optString(cfg_key.KEY_TYPE) + "";
						 // Upgrade notices skip the owner check and reach every user; every other
						 // type needs KEY_OWNER equal to UserProfile.getId().
						 if (!type.equals(cfg_key.KEY_UPGRADE))
						 {
							String id = jData.optString(cfg_key.KEY_OWNER);
							if (!UserProfile.getId().equals(id))
							{
								fit = false;
								if(lg.isDebug())lg.i(lg.fromHere(), Tag, "id " + jData.optString(cfg_key.KEY_ID) + " Oop! it is not my notification");
							}
							else
							{
								if(lg.isDebug())lg.e(lg.fromHere(), Tag, "id " + jData.optString(cfg_key.KEY_ID) + " Yeah, it's my notification");
								 
							}
						 }
						 if(fit)
						 {
							 if (BackgroundService.message_queue != null)
							 {
								 Message msg = new Message();
								 Bundle b = new Bundle();
								 // The decoded string data, not jData, is what BackgroundService
								 // gets, so keys added by translateData are not in it.
								 b.putString(cfg_key.KEY_NOTIFYDATA, data);
								 msg.what = 8244;
								 msg.obj = b;
								 BackgroundService.PostMessage(msg);
							 }
							 if(jData.has(cfg_key.KEY_USER))
							 {
								 CacheHelper.checkUserInfoCache(context, jData.optString(cfg_key.KEY_USER));
							 }
						 }
					 }
					 catch(Exception e)
					 {
						 
					 }
				}
				break;
			// client id assigned
			case 10002:
				String cid = bundle.getString("clientid");
				UserProfile.setClientId(cid);
				if(!DataHelper.IsEmpty(UserProfile.getToken()))
				{
					BackgroundService.PostEmptyMessage(8242);
				}
				break;
		}
	}

}
