/*
 * Shares the currently playing track with a chat peer, or stops listening together when nothing is
 * playing. The constructor acts only when the queue state is not local playback. With an active
 * player, it builds name, artist, hash key, root and, if found, music id from the current
 * PlayTask, then sends a sync message whose callbacks report back to this object. A stopped or
 * unknown player instead creates a ListenTogetherMessageSender with false. A failed send asks
 * IMProfile to remove the target as both listener and watcher.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;

import com.jallemex.Muzzik.IM.model.IMSynMusicMessage;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_state.PlayQueueState;
import config.cfg_state.PlayState;
import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;

import model.TwDetailPool;
import model.UserInfoPool;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import service.PlayService;

import util.DataHelper;
import util.data.lg;

public class SynPlayMusicMessageSender {
	String targetId = "";
	Conversation.ConversationType Type = Conversation.ConversationType.PRIVATE;
	public SynPlayMusicMessageSender(Context mContext , String targetId , Conversation.ConversationType Type){
		this.Type = Type;
		this.targetId = targetId;
		try{
			// During local playback nothing is sent and nothing is removed.
			if(PlayQueueState.PLAY_IN_LOCAL != PlayQueue.getCurrentPlayState()){
				// sync the current track while the player is active, otherwise stop listening together
				if(PlayState.STATE_STOP != PlayService.getCurrentState() && PlayState.STATE_UNKNOWN != PlayService.getCurrentState()){
					JSONObject data = new JSONObject();
					boolean get_play_info_suc = false;
					PlayTask task = PlayQueue.getCurrentPlayTask();
					if(null != task){
						data.put(cfg_key.KEY_NAME  , task.getPlayMusicName());
						data.put(cfg_key.KEY_ARTIST, task.getPlayMusicArtist());
						data.put(cfg_key.KEY_KEY   , task.getPlayMusicHashCode());

						// Root falls back to this user's own id when no listen root is stored; for
						// example, an empty root with user id "42" sends root "42".
						if(!DataHelper.IsEmpty(IMProfile.GetListenRootId()))
							data.put(cfg_key.KEY_ROOT  , IMProfile.GetListenRootId());
						else
							data.put(cfg_key.KEY_ROOT  , UserProfile.getId());

						try{
							// The music id comes from the task first. If that is empty and the
							// queue plays by muzzik id, it is looked up in TwDetailPool. If
							// neither gives one, the id key is left out. Lookup errors are caught
							// here, so the message is still sent.
							if(!DataHelper.IsEmpty(task.getPlayMusicId())){
								data.put(cfg_key.KEY_ID    , task.getPlayMusicId());
							}else if(PlayQueue.isPlayByMuzzikId()){
								String muzzik_id = task.getPlayMuzzikId();
								if(TwDetailPool.isContain(muzzik_id)){
									HashMap<String,Object> details= TwDetailPool.getTwDetailInfo(muzzik_id);
									if(details.containsKey(cfg_key.KEY_MUSICID)&&!DataHelper.IsEmpty((String)details.get(cfg_key.KEY_MUSICID)))
										data.put(cfg_key.KEY_ID    , (String)details.get(cfg_key.KEY_MUSICID));
								}
							}
						}catch(Exception e){
							if(lg.isDebug())
								e.printStackTrace();
						}
						
						// This is set whenever a task exists, even if the id lookup failed; with
						// no current task nothing is sent.
						get_play_info_suc = true;
					}

					if(get_play_info_suc){
						JSONObject user_object = new JSONObject();
			
						if(!IMProfile.isTargetUseAndroidDevice(targetId)){
							user_object.put(cfg_key.KEY_ID, UserProfile.getId());
							user_object.put(cfg_key.KEY_NAME, UserProfile.getName());
							user_object.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
						}
						
						RongIMClient.getInstance().sendMessage(  Message.obtain(this.targetId,
														this.Type,
														IMSynMusicMessage.obtain(data.toString(),user_object.toString())),
														cfg_Notice.IM.PUSH_CONTENT_EMPTY_MESSAGE,
														Conversation.ConversationType.PRIVATE == this.Type ? "PrivateChatActivity":"", new RongIMClient.SendMessageCallback(){
                        	
						@Override
						public void onSuccess(Integer msgid) {
							AckSynPlayInfoSUccess();
						}
						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode e) {
							AckSynPlayInfoFail();
						}});
					}
				}else{
					new ListenTogetherMessageSender(mContext, targetId, Type, false);
				}
			}
		}catch(Exception e){
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	
	/**
	 * Called from the send error callback; it logs only in debug builds, then always drops the
	 * target through removeOfflinetarget.
	 */
	public void AckSynPlayInfoFail(){
		if(lg.isDebug()){
			if(UserInfoPool.isContainUser(targetId)){
				lg.i(lg.fromHere(),"[IMer]","[FAIL] SyncPlayMusic:"+targetId+":"+UserInfoPool.getUserInfo(targetId).getName());
			}else{
				lg.i(lg.fromHere(),"[IMer]","[FAIL] SyncPlayMusic:"+targetId);
			}
		}
		removeOfflinetarget();
	}
	
	/**
	 * Success only logs, and only in debug builds, adding the peer's name when UserInfoPool has an
	 * entry for it.
	 */
	public void AckSynPlayInfoSUccess(){
		if(lg.isDebug()){
			if(UserInfoPool.isContainUser(targetId)){
				lg.i(lg.fromHere(),"[IMer]","[SUC] SyncPlayMusic:"+targetId+":"+UserInfoPool.getUserInfo(targetId).getName());
			}else{
				lg.i(lg.fromHere(),"[IMer]","[SUC] SyncPlayMusic:"+targetId);
			}
		}
	}
	
	public void removeOfflinetarget(){
		IMProfile.RemoveListner(targetId);
		IMProfile.RemoveWatcher(targetId);
	}

}
