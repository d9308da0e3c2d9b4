/*
 * Plays a song from a local file. The constructor may rewrite the file path for MP3 names, and
 * that path is then used for the play-path comparison, the task and the request. A click is
 * reported to analytics, throttled to one per second, and posts 8239 while loading. If the path
 * matches the current play path, message 17 is posted. Otherwise the duration and clicked button
 * are recorded, the file's hash is computed, and a PlayTask with name, artist, path and hash
 * becomes the current task. Message 8200 requests play-by-key with the path, and message 12319
 * goes to the listener's handler.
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
import util.FileHelper;
import util.data.lg;
import util.net.Analyser;

/**
 * 用于本地音乐播放点击
 */
public class LocalPlayButtonListener implements View.OnClickListener{

	String musicname;
	String artist;	
	Context  mContext;
	String playId;
	String filePath;
	String tag = "";
	int duration;
	Handler message_queue;
	public	LocalPlayButtonListener(Context context, Handler _message_queue, String tag_, String playId_, 
			String filePath_,
			String musicName, 
			String artist_,
			int duration_){
		mContext = context;
		filePath = filePath_;
		playId = playId_;
		musicname = musicName;
		artist = artist_;
		duration = duration_;
		this.tag = tag_;
		
		message_queue = _message_queue;
		
		//在MP3文件名为乱码时，下面的方法可以显示汉字
		if( !DataHelper.IsEmpty(filePath) ){
			if( FileHelper.isMp3FileName(filePath) ){
				filePath = DataHelper.UTF8ToString(filePath);
			}
		}
	}
	
	long last_click_time = 0;
	@Override
	public void onClick(View v) {
		if( lg.isDebug() )
			lg.i( lg.fromHere(), lg._FUNC_(), musicname + "." + artist); 
		
		Analyser.submitUserActionToUmeng( mContext, tag, cfg_key.UserAction.KEY_UA_PLAY);
		
		// For example, a click at 5000 ms, after one accepted at 4500 ms, returns here.
		if(System.currentTimeMillis() - last_click_time < 1000){//防止短时间内连续点击 按键
    		return;
		}
		last_click_time = System.currentTimeMillis();
		if( PlayService.isLoading() ){//正在加载新的页面，
			BackgroundService.PostEmptyMessage(8239);	
			return ;
		}
		
		if( lg.isDebug() )
			lg.i( lg.fromHere(), lg._FUNC_(), playId); 
		
        // Local files are compared by their (possibly rewritten) path rather than by a hash.
        if(DataHelper.isSamePlayPath(filePath)){//当播放列表相同时，则向服务 传一个重新播放的 请求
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
        		
        		IMHelper.CancelListenRelation(mContext);
        		
        		HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(cfg_key.KEY_MUSICNAME, musicname);
				map.put(cfg_key.KEY_MUSICARTIST, artist);
				map.put(cfg_key.KEY_FILEPATH, filePath);
				// The hash is computed from the file on every accepted click. It goes into the
				// task info only, not into the 8200 bundle.
				String hashCode = FileHelper.getFileQiniuHashCode(mContext, filePath);
				map.put(cfg_key.KEY_MUSICHASH, hashCode);
				PlayTask task = new PlayTask();//创建一个 播放任务
				task.setInfo( cfg_key.PageUse.KEY_PAGE_LOCAL_MUSIC, map );//单首音乐试听 任务
				PlayQueue.setCurrentTask(task);	//设置当前播放的任务，用于播放下一曲时 转换相应页面
        		
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);//播放方式，
				bundle.putString(cfg_key.KEY_FILEPATH, filePath);//单曲播放 
				BackgroundService.PostMessage( DataHelper.bundlePackageToMessage(new Message(), 8200, bundle));
			}else{
				if( lg.isDebug() )
					lg.i( lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL" );
			}
        	// This runs for any new path, whether or not the play request was posted.
        	if( message_queue != null ){
        		message_queue.sendEmptyMessage(12319);
        	}
		}	
	}

}
