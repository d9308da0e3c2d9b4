/*
 * Plays the song behind a cached detail entry from an empty page. The click is reported to
 * analytics, then stops unless the detail pool holds the marked id. Past the one-second throttle,
 * a matching play path posts 17. Otherwise the duration is parsed from the cached entry, a
 * PlayTask is built from that entry, and message 8200 requests play-by-id with the marked id and
 * the entry's hash. Message 12319 goes to the listener's handler. Finally, if the song's owner is
 * watching this user online, the cached detail JSON is handed to a private-chat message sender.
 * There is no loading check here.
 */
package util.ClickListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.IM.util.PlayMuzzikMessageSender;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_Error;
import config.cfg_cache;
import config.cfg_key;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import model.TwDetailPool;

import profile.WatchOnlineProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;

/**
 * 用于空页面播放点击
 */
public class EmptyPagePlayButtonListener implements View.OnClickListener{

	Context  mContext;
	String mark_msgid;
	Handler message_queue;
	public	EmptyPagePlayButtonListener(Context context, Handler _message_queue, String markId){
		mContext = context;
		message_queue = _message_queue;
		mark_msgid = markId;
	}
	
	long last_click_time = 0;
	@Override
	public void onClick(View v) {
		Analyser.submitUserActionToUmeng( mContext, cfg_key.PageUse.KEY_PAGE_EMPTY_PAGE, cfg_key.UserAction.KEY_UA_PLAY);
		
		// This check runs before the throttle, so a click on an uncached id never updates the
		// click timestamp.
		if( !TwDetailPool.isContain(mark_msgid) ){//不存在缓存
			return ;
		}
		
		if(System.currentTimeMillis() - last_click_time < 1000){//防止短时间内连续点击 按键
    		return;
		}
		last_click_time = System.currentTimeMillis();
		HashMap<String, Object> map = TwDetailPool.getTwDetailInfo( mark_msgid );
		String playId = mark_msgid;
        if( lg.isDebug() )
            lg.i(lg.fromHere(), lg._FUNC_(), playId );
        if(DataHelper.isSamePlayPath(playId)){//当播放列表相同时，则向服务 传一个重新播放的 请求
            BackgroundService.PostEmptyMessage(17);//向服务 post 消息，
        }else{//否则播放当前的歌曲													
			if( BackgroundService.message_queue != null ){
				// The stored duration may be an Integer or a numeric String. For example, "215"
				// gives 215, and an empty string gives 0. A non-numeric string or any other type
				// throws, which is caught, so the duration stays 0.
				int duration = 0;
				try{
					Object object = map.get(cfg_key.KEY_MUSICDURATION);
			    	if( object instanceof Integer)
			    		duration = (Integer)object;
			    	else if( DataHelper.IsEmpty((String) object) ){
			    		duration = 0;
			    	}else{
			    		duration = Integer.parseInt((String) object);
			    	}
				}catch(Exception e){
					if( lg.isDebug() )
						e.printStackTrace();
				}
				
        		PlayService.setDuration( lg.fromHere(),duration );
        		
        		IMHelper.CancelListenRelation(mContext);
        		
				PlayTask task = new PlayTask();//创建一个 播放任务
				// The entry is fetched again from the pool, not reused from the map read above.
				task.setInfo(cfg_key.PageUse.KEY_PAGE_EMPTY_PAGE, TwDetailPool.getTwDetailInfo(mark_msgid));//单首音乐试听 任务
				PlayQueue.setCurrentTask(task);	//设置当前播放的任务，用于播放下一曲时 转换相应页面

				Bundle info = new Bundle();
				info.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);//播放方式，
				info.putString(cfg_key.KEY_FILEPATH, mark_msgid);//单曲标记，可用于回复
				String hashCode = (String) map.get(cfg_key.KEY_MUSICHASH);
				info.putString(cfg_key.KEY_MUSICHASH, hashCode);//单曲标记，可用于回复
				
				BackgroundService.PostMessage( DataHelper.bundlePackageToMessage(new Message(), 8200, info));//向播放服务 发送一个播放新的播放队列的任务
				
	        	// Unlike the like and local listeners, this notification and the chat step run
	        	// only when the background queue exists.
	        	if( message_queue != null ){
	        		message_queue.sendEmptyMessage(12319);
	        	}
	    	
	    	   free_chat_message( map );
			}else{
				if( lg.isDebug() )
					lg.i( lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL" );
			}
        }
	}

	/**
	 * send the played muzzik to the user who watches online
	 */
	private void free_chat_message(HashMap<String, Object> input){
		// The uid is the song owner's id from the cached entry. It decides whether that user is
		// watching online.
		String uid = (String) input.get(cfg_key.KEY_UID);
		final boolean isWatch = WatchOnlineProfile.isTargetWatchOnMe( mContext, uid );
		if( isWatch ){
			final String select_markId = mark_msgid;
			// The detail JSON comes from the cached-detail config store, keyed by the marked id.
			String json_obj = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, mContext, select_markId);
			if( !DataHelper.IsEmpty(json_obj) ){	//从数据库中获取缓存数据
				// Nothing is built for an empty cache entry or for the deleted-message marker.
				// Otherwise a sender for a private conversation is created with the owner's uid
				// and the JSON.
				if( !json_obj.equals( cfg_Error.msg_deleted) ){//json_obj is empty, then not chat, is json_obj is not empty, send chat
					new PlayMuzzikMessageSender(mContext, uid, Conversation.ConversationType.PRIVATE, json_obj);
				}
			}
		}
	}
}
