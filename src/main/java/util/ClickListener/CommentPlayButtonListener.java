/*
 * Starts playback of a song attached to a comment or reply. The click path is the same as in the
 * other play listeners: analytics report, one-second throttle, then the loading check that posts
 * 8239. The current play path is compared against the message id, not the hash. A match posts 17.
 * Otherwise the given duration is stored, and a PlayTask labelled with the caller's tag gets the
 * message id, name, artist, hash and color. Message 8200 then requests play-by-id with the message
 * id as the file path and the hash alongside. No 12319 notification goes to the listener's own
 * handler.
 */
package util.ClickListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_key;

import java.util.HashMap;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

/**
 * 用于评论回复播放
 */
public class CommentPlayButtonListener implements View.OnClickListener{

	String musicname;
	String artist;	
	Context  mContext;
	int color;
	String hashCode;
	String msgid;
	String tag = "";
	/**
	 * Passed unchanged to the play service before playback, so the service starts with the
	 * caller's known duration rather than 0.
	 */
	int duration;
	Handler message_queue;
	public CommentPlayButtonListener(Context context, Handler _message_queue, String tag_, String msgid_, 
			String hashCode_,
			String musicName, 
			String artist_,
			int color,
			int duration_){
		mContext = context;
		hashCode = hashCode_;
		musicname = musicName;
		artist = artist_;
		duration = duration_;
		msgid = msgid_;
		this.tag = tag_;
		this.color = color;
		
		message_queue = _message_queue;
	}
	
	long last_click_time = 0;
	@Override
	public void onClick(View v) {
		if( lg.isDebug() )
			lg.i( lg.fromHere(), lg._FUNC_(), musicname + "." + artist); 
		
		Analyser.submitUserActionToUmeng( mContext, tag, cfg_key.UserAction.KEY_UA_PLAY);
		
		// For example, a click 400 ms after the last accepted one returns here. A click 1000 ms or
		// more after it goes on.
		if(System.currentTimeMillis() - last_click_time < 1000){//防止短时间内连续点击 按键
    		return;
		}
		last_click_time = System.currentTimeMillis();
		
		// The timestamp was already updated above, so a click rejected here still starts a new
		// one-second window.
		if( PlayService.isLoading() ){//正在加载新的页面，
			BackgroundService.PostEmptyMessage(8239);	
			return ;
		}
		
        // The message id is the play-path key here. Two comments on the same song therefore count
        // as different paths.
        if(DataHelper.isSamePlayPath(msgid)){//当播放列表相同时，则向服务 传一个重新播放的 请求
            BackgroundService.PostEmptyMessage(17);//向服务 post 消息，
        }else{//否则播放当前的歌曲													
        	if( BackgroundService.message_queue != null ){
        		PlayService.setDuration( lg.fromHere(),duration );
        		try{
        			if( v.toString().length() >= 50 )
        				PlayService.setClickButton(v.toString().substring(0, 50));
        			else
        				PlayService.setClickButton(v.toString());
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        		
    			HashMap<String, Object> map = new HashMap<String, Object>();
    			map.put(cfg_key.KEY_MSGID, msgid);
				map.put(cfg_key.KEY_MUSICNAME, musicname);
				map.put(cfg_key.KEY_MUSICARTIST, artist);
				map.put(cfg_key.KEY_MUSICHASH, hashCode);
				map.put(cfg_key.KEY_MUSICCOLOR, color);
				PlayTask task = new PlayTask();//创建一个 播放任务
				// The task is labelled with the caller's tag rather than a fixed page key, so the
				// page used for next-track switching depends on the creating screen.
				task.setInfo( tag, map );//单首音乐试听 任务
				PlayQueue.setCurrentTask(task);	//设置当前播放的任务，用于播放下一曲时 转换相应页面
        		
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);//播放方式，
				bundle.putString(cfg_key.KEY_FILEPATH, msgid);//单曲播放 
				bundle.putString(cfg_key.KEY_MUSICHASH, hashCode);
				BackgroundService.PostMessage( DataHelper.bundlePackageToMessage(new Message(), 8200, bundle));
			}else{
				if( lg.isDebug() )
					lg.i( lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL" );
			}
        	
		}	
	}

}
