/*
 * Starts playback of a cached song when a button is clicked. Every click is first reported to
 * analytics. Clicks within one second of the last accepted click are then dropped. While the play
 * service is loading, message 8239 is posted and the click goes no further. If the song's hash
 * matches the current play path, message 17 is posted to the background service. Otherwise a
 * PlayTask holding the name, artist and hash becomes the current task, and message 8200 asks for
 * cache playback keyed by the hash. The listener's own handler then gets message 12319.
 */
package util.ClickListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jallemex.Muzzik.IM.util.IMHelper;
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
 * 用于缓存音乐播放
 */
public class CachePlayButtonListener implements View.OnClickListener{

	String musicname;
	String artist;	
	Context  mContext;
	String playId;
	String hashCode;
	String tag = "";
	Handler message_queue;
	public CachePlayButtonListener(Context context, Handler _message_queue, String tag_, String playId_, 
			String hashCode_,
			String musicName, 
			String artist_){
		mContext = context;
		hashCode = hashCode_;
		playId = playId_;
		musicname = musicName;
		artist = artist_;
		this.tag = tag_;
		
		message_queue = _message_queue;
	}
	
	/**
	 * The timestamp is held per listener instance, so throttling applies to each button
	 * separately. Because it starts at 0, the first click always passes.
	 */
	long last_click_time = 0;
	@Override
	public void onClick(View v) {
		if( lg.isDebug() )
			lg.i( lg.fromHere(), lg._FUNC_(), musicname + "." + artist); 
		
		// The analytics report comes before the throttle, so rejected rapid clicks are still
		// counted.
		Analyser.submitUserActionToUmeng( mContext, tag, cfg_key.UserAction.KEY_UA_PLAY);
		// For example, if the last accepted click was at 10000 ms, a click at 10700 returns here,
		// and a click at 11000 goes on.
		if(System.currentTimeMillis() - last_click_time < 1000){//防止短时间内连续点击 按键
    		return;
		}
		// This is updated before the loading check, so a click stopped by loading still opens a
		// new one-second window.
		last_click_time = System.currentTimeMillis();
		if( PlayService.isLoading() ){//正在加载新的页面，
			BackgroundService.PostEmptyMessage(8239);	
			return ;
		}
		
		if( lg.isDebug() )
			lg.i( lg.fromHere(), lg._FUNC_(), playId); 
		
        if(DataHelper.isSamePlayPath(hashCode)){//当播放列表相同时，则向服务 传一个重新播放的 请求
            BackgroundService.PostEmptyMessage(17);//向服务 post 消息，
        }else{//否则播放当前的歌曲													
        	if( BackgroundService.message_queue != null ){
        		// The duration is reset to 0 because this listener carries no song duration.
        		PlayService.setDuration( lg.fromHere(),0 );
        		try{
        			// The view's string is capped at 50 characters. A 70-character string keeps
        			// only its first 50.
        			if( v.toString().length() >= 50 )
        				PlayService.setClickButton(v.toString().substring(0, 50));
        			else
        				PlayService.setClickButton(v.toString());
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        		
        		IMHelper.CancelListenRelation(mContext);
        		
    			HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(cfg_key.KEY_MUSICNAME, musicname);
				map.put(cfg_key.KEY_MUSICARTIST, artist);
				map.put(cfg_key.KEY_MUSICHASH, hashCode);
				PlayTask task = new PlayTask();//创建一个 播放任务
				task.setInfo( cfg_key.PageUse.KEY_PAGE_CACHE_MUSIC, map );//单首音乐试听 任务
				// The current task is set before the 8200 request is posted.
				PlayQueue.setCurrentTask(task);	//设置当前播放的任务，用于播放下一曲时 转换相应页面
        		
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYCACHE);//播放方式，
				bundle.putString(cfg_key.KEY_FILEPATH, hashCode);//单曲播放 
				BackgroundService.PostMessage( DataHelper.bundlePackageToMessage(new Message(), 8200, bundle));
			}else{
				if( lg.isDebug() )
					lg.i( lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL" );
			}
        	// This is reached whenever the play path differs, even when the background service's
        	// queue was null and nothing was posted.
        	if( message_queue != null ){
        		message_queue.sendEmptyMessage(12319);
        	}
        	
		}	
	}

}
