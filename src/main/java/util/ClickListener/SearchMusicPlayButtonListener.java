/*
 * Starts playback of a search result when its play button is clicked. Each click is reported to
 * analytics and then limited to one per second. If something is loading, or musicid is already the
 * play path, a control message goes to BackgroundService instead. Otherwise it records the
 * duration and clicked button on PlayService and makes a search-page PlayTask the current queue
 * task. It then posts a play-by-key request whose file path is the music hash. When no early
 * return happened and the owning handler is set, the handler is sent 12319.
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

public class SearchMusicPlayButtonListener implements View.OnClickListener 
{
	Context mContext = null;
	Handler message_queue;
	
	String hashCode;
	String musicname;
	String artist;
	String musicid;
	String tag = "";
	
	int duration = 0;
	/**
	 * Time of the last accepted click in milliseconds; rejected clicks leave it unchanged.
	 */
	long last_click_time = 0;
	
	public SearchMusicPlayButtonListener(Context context ,Handler h ,String tag_,String _musicid, String _hashCode,String _musicname,String _artist,int _duration)
	{
		mContext = context;
		hashCode = _hashCode;
		musicname = _musicname;
		artist = _artist;
		duration = _duration;
		musicid = _musicid;
		tag = tag_;
		message_queue = h;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), musicname+"."+artist);
		}
		// Reported before the debounce, so clicks that are then dropped are still counted.
		Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_PLAY);
    	long now_ = System.currentTimeMillis();
    	
    		// Example: an accepted click at 5000 ms followed by one at 5600 ms gives 600 < 1000,
    		// so the second is dropped; one at 6100 ms is accepted.
    		if(now_ - last_click_time < 1000) return;
    		last_click_time = now_; 
    	
    	//正在加载音乐时,停止加载
        if(PlayService.isLoading())
        {
        	BackgroundService.PostEmptyMessage(8239);
        	return ;
        }    
        else
        {
        	// Compared against musicid here, so a repeat click on the selected track posts 17 and
        	// stops without building a new task.
        	if(DataHelper.isSamePlayPath(musicid))
        	{
        		BackgroundService.PostEmptyMessage(17);
        		return ;
        	}
        }	
        
    	if(BackgroundService.message_queue!=null)
        {
        	PlayService.setDuration(lg.fromHere(),duration);
        	//为了限制字符串的长度
        	try 
        	{
        		// Keeps at most the first 50 characters of the view's string form; a 73-character
        		// string becomes its first 50.
        		if( v.toString().length() >= 50 )
        		{
        			PlayService.setClickButton( v.toString().substring(0,50) );
        		}
        		else
        		{
        			PlayService.setClickButton( v.toString() );
        		}
			} 
        	catch (Exception e) 
        	{
				e.printStackTrace();
			}
        	IMHelper.CancelListenRelation(mContext);
        	HashMap<String, Object> data = new HashMap<String, Object>();
        	data.put(cfg_key.KEY_MUSICNAME, musicname);
        	data.put(cfg_key.KEY_MUSICARTIST, artist);
        	data.put(cfg_key.KEY_MUSICHASH, hashCode);
        	data.put(cfg_key.KEY_ID, musicid);

        	PlayTask task = new PlayTask();
        	task.setInfo(cfg_key.PageUse.KEY_PAGE_SEARCH, data);
        	// The task is made current before the 8200 request is posted, and that request carries
        	// only the play type and the hash.
        	PlayQueue.setCurrentTask(task);
        	
        	Bundle b= new Bundle();
        	b.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
        	b.putString(cfg_key.KEY_FILEPATH, hashCode);
        	b.putString(cfg_key.KEY_MUSICHASH, hashCode);
        	
        	BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), 8200, b));
        } 
        else
        {
        	if(lg.isDebug())
        	{
        		lg.i(lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL");
        	}
        }
    	if(message_queue !=null)
    		message_queue.sendEmptyMessage(12319);
    	
	}
}
