/*
 * Starts playback of a song-list entry on click, with the same one-second debounce and
 * loading/same-path checks as the search play button but keyed on msgid. Before a network play it
 * looks in the cache directory for a file named by the hash; only uncached songs go through
 * PlayClickTime's frequency limit, which shows a toast and stops. It then records duration and
 * clicked view on PlayService and makes a PlayTask with the song's metadata current in PlayQueue.
 * Finally it notifies the owning handler with 12319 and posts a play-by-id request whose file path
 * is the msgid.
 */
package util.ClickListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_Notice;
import config.cfg_key;

import java.io.File;
import java.util.HashMap;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.ToastHelper;
import util.data.PlayClickTime;
import util.data.lg;
import util.net.Analyser;
import util.net.Downloader;

public class SonglistplayButtonListener implements View.OnClickListener 
{
	/**
	 * Sent as the KEY_TAG value of the play request.
	 */
	String header = "SonglistplayButtonListener";
	
	String uid;
	String hash;
	String musicname;
	String musicauth;
	String msgid;
	String musicid;
	String tag;
	long last_click_time = 0;
	int duration;
	int color;
	Context mContext;
	Handler message_queue;
	
	public SonglistplayButtonListener(Context context ,Handler h,String tag_,String _uid,String _msgid,String _musicid, String _hash,String _musicname,String _musicauth,int _color,int _duration)
	{
		mContext = context;
		tag = tag_;
		uid = _uid;
		hash = _hash;
		musicname = _musicname;
		musicauth = _musicauth;
		duration = _duration;
		color = _color;
		msgid = _msgid;
		musicid = _musicid;
		message_queue = h;
	}
	
	@Override
	public void onClick(View v) 
	{
		Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_PLAY);
    	long now_ = System.currentTimeMillis();
    	
    	// Starts true and is cleared only when the cached file already exists.
    	boolean intentToPlayFromNet = true;
    	
    	if(now_ - last_click_time < 1000) return;
    	last_click_time = now_; 
    	
    	//正在加载音乐时,停止加载
        if(PlayService.isLoading())
        {
        	// Unlike the search listener, this also stops the music download before posting 8239.
        	Downloader.StopDownloadMusic();
        	BackgroundService.PostEmptyMessage(8239);
        	return ;
        }    
        else
        {
        	if(DataHelper.isSamePlayPath(msgid))
        	{
        		BackgroundService.PostEmptyMessage(17);
        		return ;
        	}
        }	
        
        // The cache directory string is joined directly to the hash, with no separator added here.
        String filePath_ = UserProfile.getCacheDir()+hash;
		File check = new File(filePath_);
		if( check.exists() == true )
		{
			intentToPlayFromNet = false;
		}
		if( intentToPlayFromNet == true )
		{
			// The limiter is given whole seconds: 12,345 ms becomes 12 after division by 1000 and
			// the int cast.
			if( PlayClickTime.isTooFrequently((int)(System.currentTimeMillis()/1000)) == true )
			{
				ToastHelper.SendToastMessage( BackgroundService.message_queue, cfg_Notice.CLICK_TOO_FREQUENTLY );
				return ;
			}
		}
		PlayService.setDuration(lg.fromHere(),duration);
		// Stores the full string form of the view, without the 50-character cut that the search
		// listener applies.
		PlayService.setClickButton(v.toString());
		IMHelper.CancelListenRelation(mContext);
        PlayTask task = new PlayTask();
    	HashMap<String, Object> data = new HashMap<String, Object>();
    	data.put(cfg_key.KEY_MUSICNAME, musicname);
    	data.put(cfg_key.KEY_MUSICARTIST, musicauth);
    	data.put(cfg_key.KEY_MUSICHASH, hash);
    	data.put(cfg_key.KEY_MUSICCOLOR, color);
    	data.put(cfg_key.KEY_MSGID, msgid);
    	data.put(cfg_key.KEY_MUSICID, musicid);
    	data.put(cfg_key.KEY_UID, uid);
    	
    	task.setInfo(lg.fromHere(), 4, data);
        PlayQueue.setCurrentTask(task);
    	if(lg.isDebug())
    	{
    		lg.i(lg.fromHere(), "filePath", hash);
    	}
    	// The owning handler is notified before the play request is posted, and also when the
    	// background queue is null.
    	if(message_queue !=null)
    		message_queue.sendEmptyMessage(12319);
    	
    	if(BackgroundService.message_queue!=null)
        {
        	Bundle b= new Bundle();
        	b.putString(cfg_key.KEY_TAG, header);
        	b.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
        	b.putString(cfg_key.KEY_FILEPATH, msgid );
        	b.putString(cfg_key.KEY_MUSICHASH, hash);		
        	// The message is taken from the background queue's own pool.
        	BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(BackgroundService.message_queue.obtainMessage(), 8200, b));
        }
	}
	
}
