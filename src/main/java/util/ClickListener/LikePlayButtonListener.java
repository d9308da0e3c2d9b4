/*
 * Starts playback of a liked song. The click is reported to analytics, throttled to one per
 * second, and posts 8239 while the play service is loading. If the hash matches the current play
 * path, message 17 is posted and the method returns early. Otherwise the duration and clicked
 * button are recorded, and a PlayTask with the name, artist, hash and music id becomes the current
 * task. Message 8200 then requests play-by-key, passing the hash as both the file path and the
 * music hash. Message 12319 goes to the listener's own handler.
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
 * 用于喜欢的音乐播放点击
 */
public class LikePlayButtonListener implements View.OnClickListener{

	String musicname;
	String artist;	
	Context  mContext;
	String musicid;
	String hashCode;
	String tag = "";
	int duration;
	Handler message_queue;
	public LikePlayButtonListener(Context context, Handler _message_queue, String tag_, String musicId_, 
			String hashCode_,
			String musicName, 
			String artist_,
			int duration_){
		mContext = context;
		hashCode = hashCode_;
		musicname = musicName;
		artist = artist_;
		duration = duration_;
		musicid = musicId_;
		this.tag = tag_;
		
		message_queue = _message_queue;
	}
	
	long last_click_time = 0;
	@Override
	public void onClick(View v) {
		if( lg.isDebug() )
			lg.i( lg.fromHere(), lg._FUNC_(), musicname + "." + artist); 
		
		Analyser.submitUserActionToUmeng( mContext, tag, cfg_key.UserAction.KEY_UA_PLAY);
		
		// For example, a second tap 300 ms after an accepted one returns here without posting
		// anything.
		if(System.currentTimeMillis() - last_click_time < 1000){//防止短时间内连续点击 按键
    		return;
		}
		last_click_time = System.currentTimeMillis();
		if( PlayService.isLoading() ){//正在加载新的页面，
			BackgroundService.PostEmptyMessage(8239);	
			return ;
		}
        // This returns instead of using an else branch. The 12319 notification at the end is
        // skipped for a repeat play and still sent otherwise.
        if(DataHelper.isSamePlayPath(hashCode)){//当播放列表相同时，则向服务 传一个重新播放的 请求
            BackgroundService.PostEmptyMessage(17);//向服务 post 消息，
            return;
        }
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
    		
    		IMHelper.CancelListenRelation(mContext);
    		
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(cfg_key.KEY_MUSICNAME, musicname);
			map.put(cfg_key.KEY_MUSICARTIST, artist);
			map.put(cfg_key.KEY_MUSICHASH, hashCode);
			// The music id is only stored in the task info. The 8200 bundle does not carry it.
			map.put(cfg_key.KEY_ID, musicid);
			PlayTask task = new PlayTask();//创建一个 播放任务
			task.setInfo(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC, map);//单首音乐试听 任务
			PlayQueue.setCurrentTask(task);	//设置当前播放的任务，用于播放下一曲时 转换相应页面
    		
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);//播放方式，
			// The hash fills both the file-path and hash entries, so the service can key on
			// either.
			bundle.putString(cfg_key.KEY_FILEPATH, hashCode);//单曲播放 
			bundle.putString(cfg_key.KEY_MUSICHASH, hashCode );//传歌曲hashcode
			BackgroundService.PostMessage( DataHelper.bundlePackageToMessage(new Message(), 8200, bundle));
		}else{
			if( lg.isDebug() )
				lg.i( lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL" );
		}
    	// This is sent even when the background queue was null and no play request was posted.
    	if( message_queue != null ){
    		message_queue.sendEmptyMessage(12319);
    	}
		
	}
}
