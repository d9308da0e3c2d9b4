/*
 * Static helpers for instant-messaging and listen-together features, reading and updating shared
 * state held in IMProfile. Play sync fans out SynPlayMusicMessageSender messages to listeners,
 * then watchers, then online users who watch this user. A record map ensures nobody is messaged
 * twice, and the current listen target and listen root are skipped. Online status flows in through
 * ParseOnlineStatusPackage, which stores last-online times. isTargetOnline compares those times
 * against an expiry and pings stale targets.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;
import android.os.Handler;

import config.cfg_state.PlayState;
import config.cfg_Time;
import config.cfg_key;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import model.UserInfoPool;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;
import profile.WatchOnlineProfile;

import service.PlayService;

import util.DataHelper;
import util.data.lg;

public class IMHelper {

	/**
	 * Time of the last token check that actually ran; it is set on every run, not only after a
	 * failure.
	 */
	static long FetchTokenFailTime = 0;

	public static void CheckRongYunToken(Context mContext, Handler message_queue) {
		// Throttle: example, with a last run at 100 a call at 105 is skipped and a call at 110
		// runs (units are those of CgetCurrentTimeStamp).
		if (DataHelper.CgetCurrentTimeStamp() - FetchTokenFailTime >= 10) {
			FetchTokenFailTime = DataHelper.CgetCurrentTimeStamp();
			RongyunTokenChecker checker = new RongyunTokenChecker(mContext, message_queue);
			checker.run();
		}
	}

	public static void ReportUmengDeviceId(Context mContext, Handler message_queue) {
		UmengDeviceTokenHelper umengDeviceTokenHelper = new UmengDeviceTokenHelper(mContext, message_queue);
		umengDeviceTokenHelper.run();
	}

	public static void SynPlayInfoToListnersAndWatchers(Context mContext) {
		try {
			HashMap<String,Object> record= new HashMap<String,Object>();
			for (String targetId : IMProfile.GetListners()) {
				// Skips the user this client listens to and that user's root, in all three passes.
				if((!DataHelper.IsEmpty(IMProfile.GetListenRootId()) && IMProfile.GetListenRootId().equals(targetId)) 
					|| (!DataHelper.IsEmpty(IMProfile.GetListentargetId()) && IMProfile.GetListentargetId().equals(targetId))){
					continue;
				}
				
				new SynPlayMusicMessageSender(mContext, targetId, Conversation.ConversationType.PRIVATE);
				// Marks the id as sent so later passes skip it; the stored value is not used.
				record.put(targetId, 0);
			}
			for (String targetId : IMProfile.GetWatchers()) {
				if((!DataHelper.IsEmpty(IMProfile.GetListenRootId()) && IMProfile.GetListenRootId().equals(targetId)) 
					|| (!DataHelper.IsEmpty(IMProfile.GetListentargetId()) && IMProfile.GetListentargetId().equals(targetId))){
					continue;
				}
				
				if(record.containsKey(targetId)){
					continue;
				}
				new SynPlayMusicMessageSender(mContext, targetId, Conversation.ConversationType.PRIVATE);
				record.put(targetId, 0);
			}
			
			// Third pass: online targets not yet messaged who, per WatchOnlineProfile, watch this
			// user.
			HashMap<String,Long> OnlineTargets = IMProfile.GetOnlineTargets();
			if(null != OnlineTargets){
				try{
					Set<String> keySet = OnlineTargets.keySet();
					Iterator<String> iter = keySet.iterator();
					while (iter.hasNext()) { 
						String uid = iter.next(); 	
						if(record.containsKey(uid)){
							continue;
						}
						
						if(!WatchOnlineProfile.isTargetWatchOnMe(mContext, uid)){
							continue;
						}
						
						if((!DataHelper.IsEmpty(IMProfile.GetListenRootId()) && IMProfile.GetListenRootId().equals(uid)) 
								|| (!DataHelper.IsEmpty(IMProfile.GetListentargetId()) && IMProfile.GetListentargetId().equals(uid))){
						continue;
						}
						// A stale status makes this return false after sending a ping, so that
						// target is skipped this round.
						if(IMHelper.isTargetOnline(lg.fromHere(), uid)){
							if(lg.isDebug()){
								if(UserInfoPool.isContainUser(uid)){
									lg.i(lg.fromHere(), "[IMer]", "SyncPlayMusic:" + uid + 
											":" + UserInfoPool.getUserInfo(uid).getName());		
								}else{
									lg.i(lg.fromHere(), "[IMer]", "SyncPlayMusic:" + uid);	
								}
								
							}	
							new SynPlayMusicMessageSender(mContext, uid,Conversation.ConversationType.PRIVATE);
							record.put(uid, 0);
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			
			
			
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike play sync, every listener is messaged with no root filtering or de-duplication.
	 */
	public static void SynDownloadInfoToListners(Context mContext, String hashCode) {
		try {
			for (String targetId : IMProfile.GetListners()) {
				new SynDownloadMusicMessageSender(mContext, targetId, Conversation.ConversationType.PRIVATE, hashCode);
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Sends a stop message once to each id found among listeners or watchers.
	 */
	public static void SynListenersAndWatchersToStop(Context mContext){
		try{
			HashMap<String,Object> record= new HashMap<String,Object>();
			
			for (String targetId : IMProfile.GetListners()) {
				new ListenTogetherMessageSender(mContext, targetId,Conversation.ConversationType.PRIVATE,false);
				record.put(targetId, 0);
			}
			
			for (String targetId : IMProfile.GetWatchers()) {
				if(record.containsKey(targetId)){
					continue;
				}
				new ListenTogetherMessageSender(mContext, targetId,Conversation.ConversationType.PRIVATE,false);
				record.put(targetId, 0);
			}
			
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}	
	}

	public static void CancelListenRelation(Context mContext) {
		try {
			String targetId = IMProfile.GetListentargetId();
			// Listen target and root are cleared before sending, so the local relation ends even
			// if the send throws.
			IMProfile.SetListentargetId("");
			IMProfile.SetListenRoot("");
			if (!DataHelper.IsEmpty(targetId)) {
				new ListenTogetherMessageSender(mContext, targetId, Conversation.ConversationType.PRIVATE,false);
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	public static boolean IsTargetListenToMe(String from) {
		boolean IsTargetListenToMe = false;

		try {
			for (String targetId : IMProfile.GetListners()) {
				if (targetId.equals(from)) {
					IsTargetListenToMe = true;
					break;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

		if (!IsTargetListenToMe) {
			try {
				// Also covers indirect listeners: a sender whose recorded root is this user.
				String root = IMProfile.GetTargetRoot(from);
				if (!DataHelper.IsEmpty(root)) {
					if (root.equals(UserProfile.getId())) {
						IsTargetListenToMe = true;
					}
				}
			} catch (Exception ex) {
				if (lg.isDebug()) {
					ex.printStackTrace();
				}
			}
		}
		
		// only play states 1, 4 and 0 keep the listen relation
		if (IsTargetListenToMe && (PlayState.STATE_LOADING != PlayService.getCurrentState()
				&& PlayState.STATE_PAUSE != PlayService.getCurrentState()
				&& PlayService.getCurrentState() != PlayState.STATE_PLAY)) {
			IsTargetListenToMe = false;
		}

		return IsTargetListenToMe;
	}

	/**
	 * Counts entries with status 0 and records each one's last-online time as the translated
	 * server timestamp divided by 1000. For "Android" entries it also stores device info tagged
	 * with the platform key. Example: statuses 0, 1, 0 return 2.
	 */
	public static int ParseOnlineStatusPackage(JSONObject jsonObject) {
		int onlineCount = 0;
		try {
			JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.KEY_LIST);
			// A missing list throws here and the method returns 0.
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject statu = jsonArray.getJSONObject(i);
					int status = statu.optInt("status");
					String os = statu.optString("os");
					String time = statu.optString("time");
					String uid = statu.optString(cfg_key.KEY_USER_ID);
					lg.isDebug();
					if(status == 0){
						// If the time fails to parse, the entry is skipped entirely, including the
						// count.
						IMProfile.UpdateLeastOnlineStatusTime(uid,(long) Double.parseDouble(DataHelper.translateServerTimeStamp(time))/1000);
						
						if(os.equals("Android")){
							statu.put(cfg_key.KEY_PLATFORM, cfg_key.KEY_ANDROID);							
							IMProfile.UpdateDeviceInfo(uid,statu);
						};
						 
						onlineCount++;
					}
					
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return onlineCount;
	}
	
	/**
	 * The cfg_key.KEY_XIAOMAMEI id always counts as online; a target with no recorded time is
	 * offline and is not pinged.
	 */
	public static boolean isTargetOnline(String from,String targetId){
		boolean isOnline = false;
		if(!DataHelper.IsEmpty(targetId) && targetId.equals(cfg_key.KEY_XIAOMAMEI)){
			isOnline = true;
		}else{
			long lastOnlineTime = IMProfile.GetLeastOnlineStatusTime(targetId);
			if(lastOnlineTime > 0){
				if((DataHelper.CgetCurrentTimeStamp() - lastOnlineTime) < cfg_Time.ON_LINE_STATU_EXPIRE_LIMIT){
					isOnline = true;//在一定时间内有更新过状态信息
				}else{
					//超过时限没有更新状态，直接Ping一下
					new PingMessageSender(targetId,Conversation.ConversationType.PRIVATE);
				}
			}
		}
	
		return isOnline;
	}
	
	
	
	/**
	 * True only when a ping was recorded within PING_STATU_EXPIRE_LIMIT; a target never pinged
	 * returns false.
	 */
	public static boolean isPingTooFrequence(String targetId){
		boolean isPingTooFrequence = false;
		long lastOnlineTime = IMProfile.GetLeastPingTime(targetId);
		if(lastOnlineTime > 0){
			if((DataHelper.CgetCurrentTimeStamp() - lastOnlineTime) < cfg_Time.PING_STATU_EXPIRE_LIMIT){
				isPingTooFrequence = true;
			}
		}
		return isPingTooFrequence;
	}
	
	
	
	
}
