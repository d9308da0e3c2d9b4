/*
 * A list row that shows one post's music name and artist, with a play button and a like button
 * kept in step with TwDetailPool, LikePool and PlayService. The adapter binds a message id through
 * setData or setFadeData, and register supplies a Handler and an analytics tag. Both click
 * handlers look that id up in TwDetailPool. Play posts to BackgroundService, either message 17
 * when the same path is already loaded or a PLAY_MUSIC bundle. Like sends a message to the
 * registered handler and a request through TwHelper. updateUI and the Loading/Play/Stop/Pause
 * methods keep the button and the cached playState aligned.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.IM.util.PlayMuzzikMessageSender;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_Error;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;
import config.cfg_Operate;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import model.LikePool;
import model.TwDetailPool;

import profile.UserProfile;
import profile.WatchOnlineProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.data.ConfigHelper;
import util.data.PlayClickTime;
import util.data.lg;
import util.net.Analyser;
import util.net.TwHelper;
import util.ui.UIHelper;

public class NormalMusicItem extends RelativeLayout
{	
	public TextView 			musicname;
	public TextView 			musicartist;
	public PlayButton 			play;
	public MovedButton 				move;
	
	/**
	 * Colour index from the post data: 1 paints pink, 2 orange, and any other value blue.
	 */
	int 						color;
	boolean ismoved;
	/**
	 * Cached name and artist let UpdateMusicInfoImde repaint without another pool lookup.
	 */
	String name;
	String artist;
	
	/**
	 * Rewritten on every accepted play click; it ends up holding either a local mp3 path or the
	 * music hash.
	 */
	String filePath;
	View.OnClickListener 		playClickListener; 
	View.OnClickListener 		likeClickListener; 
	
	/**
	 * Id of the post this row shows. It starts empty, so the first setData call always binds.
	 */
	String                      mark_msgid      = "";
	Context 					mContext;
    /**
     * Last play state applied to the button; -1 means none yet, so UpdatePlayerState repaints on
     * the next mismatch.
     */
    int                       playState       = -1;
	/**
	 * Stays null until register is called; every use checks for null first.
	 */
	Handler             message_queue;
	
	String                              mhash;
	String                              tag;
	
	public void register(Handler msgQ,String Tag)
	{
		message_queue   = msgQ;
		tag             = Tag;
		return;
	}
	
	public NormalMusicItem(Context context)
	{
        this(context, null);
    }

    /**
     * The layout must be inflated into this view before init, because init looks up the children
     * it just created.
     */
    public NormalMusicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.normal_music_item, this);
        init();
    }
    
	public void init(){
		musicname = (TextView) findViewById(R.id.music_name);
		musicartist = (TextView) findViewById(R.id.music_artist);
		move = (MovedButton)findViewById(R.id.moved);
		play = (PlayButton)findViewById(R.id.play); 
		playClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				clickPlayButton();
			}
		};
		
		play.setOnClickListener(playClickListener);
		likeClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				clickMoveButton();
			}
		};
		
		move.setOnClickListener(likeClickListener);
		// The text views start empty; colours and text arrive later through the
		// UIHelper.AssignmentMusicItem calls.
		UIHelper.InitTextView(mContext,musicartist,    1, 12.5f,cfg_Font.FontColor.WHITE,	      "");
		UIHelper.InitTextView(mContext,musicname,	    1, 14.5f,cfg_Font.FontColor.WHITE,	      "");
	}
	
	/**
	 * Used only by clickPlayButton. Starting at 0 lets the first click through.
	 */
	long                     last_click_time = 0;
	private void clickPlayButton()
	{
		// The click is dropped when the post is not pooled, since every later step reads its
		// details.
		if(TwDetailPool.isContain(mark_msgid) == false){
			return;
		}
		
	    long current_time   = System.currentTimeMillis();
        long duration       = current_time - last_click_time;
        // 两次点击间隔不足1秒则忽略
        if(duration < 1000L )
        {
            return;
        }
        Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);
        // The timestamp moves only on accepted clicks. Taps at 0 ms, 600 ms and 1100 ms play at 0
        // and 1100, and the tap at 600 is dropped.
        last_click_time = current_time;
        
        // Key compared against what is playing: the stored mp3 path when there is one, otherwise
        // the message id.
        String tmpPlayId           = "";        
        HashMap<String, Object> task_info  = TwDetailPool.getTwDetailInfo(mark_msgid);
        filePath    = (String)task_info.get(cfg_key.KEY_FILEPATH);
		//如果记录了播放文件的位置
		if(DataHelper.IsEmpty(filePath) == false && FileHelper.isMp3FileName(filePath))
		{
		    tmpPlayId       = filePath;
		}
		else
		{
		    tmpPlayId       = mark_msgid;
		}
	    if(lg.isDebug())
	    {
	        lg.i(lg.fromHere(), lg._FUNC_(), tmpPlayId);
	    }
	    // 如果当前要播放的内容与正在播放的内容相同
	    if(DataHelper.isSamePlayPath(tmpPlayId))
	    {
	        // 那么直接执行暂停或者播放的动作
	        BackgroundService.PostEmptyMessage(17);
	    }
	    else
	    {
	        // 是否需要从网络获取音乐文件
	        boolean isNeedDownload     = true;
	        // 如果本地文件路径为空
	        if(DataHelper.IsEmpty(filePath))
	        {
	            // With no local path, filePath is reused to carry the music hash that PLAY_MUSIC
	            // receives.
	            filePath       = (String)task_info.get(cfg_key.KEY_MUSICHASH);
	        }
	        //filePath不为空
	        else
	        {
	            // 如果保存的是mp3文件名
	            if(FileHelper.isMp3FileName(filePath) || filePath.contains(UserProfile.getCacheDir()))
	            {
	                // An mp3 file name, or a path already inside the cache directory, counts as
	                // local.
	                isNeedDownload  = false;
	            }
	            else if(FileHelper.isFileExist(UserProfile.getCacheDir() + filePath))
	            {
	                // Otherwise filePath is tried as a name relative to the cache directory.
	                isNeedDownload  = false;
	            }
	        }
	        // 如果需要从网络下载音乐文件
	        if(isNeedDownload)
	        {
	            // 首先检查当前时间是否播放过于频繁
	            int currentTimeStamp    = (int)(System.currentTimeMillis()/1000);
	            // 如果当前时间已经播放频繁
	            if(PlayClickTime.isTooFrequently(currentTimeStamp))
	            {
	                // Only plays that need a download pass through the PlayClickTime limit, which
	                // gets the time in whole seconds. Local files skip it.
	                return;
	            }
	        }
	        if(lg.isDebug())
	        {
	            lg.i(lg.fromHere(), "playId"  , tmpPlayId);
	            lg.i(lg.fromHere(), "filePath", filePath);
	            lg.i(lg.fromHere(), "Tag"     , tag);
	        }
	        // Without a BackgroundService queue nothing is played; it is only logged in debug
	        // builds.
	        if(BackgroundService.message_queue != null)
	        {
	        	int duration_int  = 0;
	        	try
	        	{
	        		// The duration may be stored as an Integer or a String. An empty string gives
	        		// 0, and a cast or parse failure also leaves 0 because the exception is
	        		// caught.
	        		Object keyMusicDuration= task_info.get(cfg_key.KEY_MUSICDURATION);
	        		if(keyMusicDuration instanceof Integer)
	        		{
	        			duration_int   = (Integer) keyMusicDuration;
	        		}
	        		else
	        		{
	        			String duration_string = (String)keyMusicDuration;
	        			if(DataHelper.IsEmpty(duration_string))
	        			{
	        				duration_int   = 0;
	        			}
	        			else
	        			{
	        				duration_int  = Integer.parseInt(duration_string);
	        			}
	        		}
	        	}
	        	catch(Exception ex)
	        	{
	                if(lg.isDebug())
	                {
	                    ex.printStackTrace();
	                }
	        	}
	        	PlayService.setDuration(lg.fromHere(), duration_int);
	        	try
	    		{
	        		// The button's toString is cut to its first 50 characters. A 70-character
	        		// string passes characters 0 to 49.
	        		if(play.toString().length() >= 50)
	        		{
	        			PlayService.setClickButton(play.toString().substring(0, 50));;
	        		}
	        		else
	        		{
	        			PlayService.setClickButton(play.toString());
	        		}
	    		}
	    		catch(Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	            //如果是从别人首页点击的，需要取消聆听关系
	            IMHelper.CancelListenRelation(mContext);
	            // The current PlayQueue task is built from the tag and the pooled entry before the
	            // play request is posted.
	            PlayTask task       = new PlayTask();
	            task.setInfo(tag,TwDetailPool.getTwDetailInfo(mark_msgid));
	            PlayQueue.setCurrentTask(task);
	            Bundle data     = new Bundle();
	            data.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
	            // The bundle carries the message id under KEY_FILEPATH and the resolved filePath,
	            // a local path or a hash, under KEY_MUSICHASH.
	            data.putString(cfg_key.KEY_FILEPATH, mark_msgid);
	            data.putString(cfg_key.KEY_MUSICHASH , filePath);
	            BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new android.os.Message(), cfg_Operate.OperateType.PLAY_MUSIC, data));
	            if(message_queue != null)
	            {
	                // The registered handler, if any, is told through 12319 after the play request
	                // is posted.
	                message_queue.sendEmptyMessage(12319);
	            }
	            // 如果对方正在聆听我
	            String uid      = (String)task_info.get(cfg_key.KEY_UID);
	            if(WatchOnlineProfile.isTargetWatchOnMe(mContext, uid))
	            {
	                String key          = cfg_cache.cacheMuzzikDetail;
	                String identify     = mark_msgid;
	                // Cached post detail for this message id, read from the config cache.
	                String cache        = ConfigHelper.ReadConfig(key, mContext, identify);
	                //如果Muzzik详情不为空，且不是已删除的Muzzik
	                if(DataHelper.IsEmpty(cache) == false && cache.equals(cfg_Error.msg_deleted) == false)
	                {
	                    // The cached detail goes to a PlayMuzzikMessageSender for a private
	                    // conversation with that uid.
	                    PlayMuzzikMessageSender focus_sender    = new PlayMuzzikMessageSender(mContext, uid, Conversation.ConversationType.PRIVATE, cache);
	                }
	            }
	        }
	        else
	        {
	            if(lg.isDebug())
	            {
	                lg.i(lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL");
	            }
	        }
	    }
	    return;
	}
	
	/**
	 * Without a token, a press only reports the action and, when a handler is registered, runs the
	 * avatar animation with page-switch message 35; no like is sent. With a token, the like state
	 * toggles.
	 */
	private void clickMoveButton()
	{
	    if(DataHelper.IsEmpty(UserProfile.getToken()))
		{
			Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_LIKE);
			if(message_queue != null)
			{
			    AnimationHelper.addAvatarAnimation(move, message_queue, DataHelper.getPageSwitchMsg(message_queue, 35, null));
		    }
		}
    	else 
    	{
		    // The action is reported from the state before the flip: un-like when already liked,
		    // like otherwise.
		    if(ismoved)
		    {  
		        Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_UN_LIKE);
		    }
		    else
		    {
		        Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_LIKE);
		    }
    		HashMap<String, Object> task_info   = TwDetailPool.getTwDetailInfo(mark_msgid);
    		// Nothing changes unless a handler is registered and the post is pooled.
    		if(message_queue != null && TwDetailPool.isContain(mark_msgid))
    		{
				String musicid  = (String)task_info.get(cfg_key.KEY_MUSICHASH);
                // The like or un-like request is skipped when either id looks like a timestamp to
                // DataHelper, but the local toggle below still runs.
                if(DataHelper.mayBeIsTimeStamp(musicid) == false && DataHelper.mayBeIsTimeStamp(mark_msgid) == false)
                {
                    Bundle data = DataHelper.getMovedMusicBundle(mark_msgid, musicid, musicartist.getText().toString(), musicname.getText().toString(),0);
                    // 1069 goes out for un-like and 68 for like, both chosen from the state before
                    // the flip.
                    message_queue.sendMessage(DataHelper.bundlePackageToMessage(new android.os.Message(), ismoved ? 1069 : 68, data));
                    if(ismoved)
                    {
                    	TwHelper.RequestUnLikeTw(lg.fromHere(), data);            			
                    }
                    else
                    {
                    	TwHelper.RequestLikeTw(lg.fromHere(), data);   
                    }
                }
                // The flip happens after the requests, so they see the old state.
                ismoved = !ismoved;
                if(move instanceof MovedButton)
                {
                    // The button image flips and animates to match the new state.
                    move.Oppsite();
                    AnimationHelper.addMovedAnimation(move);				    
                }
    		}
		}
	}
	
	/**
	 * Reads the service state and repaints every time, unlike UpdatePlayerState, which repaints
	 * only on change.
	 */
	public void updateButton()
	{
	    playState = PlayService.getCurrentState();
	    UIHelper.setPlayButtonState(play,getPlayId(),playState);
	}
	
    /**
     * Each step runs in its own try block, so a bad cast in the pool data for one step does not
     * skip the others.
     */
    public void updateUI()
    {
        try
        {
            UpdateMusicInfo();
        }
        catch(Exception e)
        {
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
        }
        try
        {
            updateButton();
        }
        catch(Exception e)
        {
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
        }
        try
        {
            UpdatePlayerState();
        }
        catch(Exception e)
        {
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Re-reads colour, text and like flag from the pool; an id that is not pooled leaves the row
	 * untouched.
	 */
	public void UpdateMusicInfo()
	{
	    if(TwDetailPool.isContain(mark_msgid))
	    {
	        HashMap<String, Object> params     = TwDetailPool.getTwDetailInfo(mark_msgid);
    	    // A missing colour or moved flag throws on unboxing; updateUI catches it.
    	    color      = (Integer)params.get(cfg_key.KEY_MUSICCOLOR);
    	    artist     = (String)params.get(cfg_key.KEY_MUSICARTIST);
    	    name       = (String)params.get(cfg_key.KEY_MUSICNAME);
    	    switch (color)
    	    {
    	        case 1://粉色
    	        {
    	            move.setPink();
    	            play.setPink();
    	            UIHelper.AssignmentMusicItemPink(mContext, musicname, musicartist, name, artist);
                    break;
    	        }
    	        case 2://橙色
    	        {
    	            move.setOrange();
    	            play.setOrange();
    	            UIHelper.AssignmentMusicItemOrange(mContext, musicname, musicartist, name, artist);
                    break;
    	        }
    	        default://蓝色
    	        {
    	            move.setBlue();
    	            play.setBlue();
    	            UIHelper.AssignmentMusicItemBlue(mContext, musicname, musicartist, name, artist);
                    break;
    	        }
    	    }
    	    ismoved     = (Boolean)params.get(cfg_key.KEY_ISMOVED);
    	    // A post counts as liked if either the pool flag or LikePool says so.
    	    ismoved     = ismoved || LikePool.isTwLiked(mark_msgid);
            // A logged-out user always sees the not-liked state, whatever ismoved holds.
            if(UserProfile.isLogin())
            {
                if(ismoved)move.SetIsMoved();
                else move.SetIsNotMoved();
            }
            else move.SetIsNotMoved();
	    }
	    return;
	}
	
    /**
     * Same painting as UpdateMusicInfo, but from the cached fields, with no pool lookup; setData
     * and setFadeData use it.
     */
    public void UpdateMusicInfoImde()
    {
        switch (color)
        {
            case 1://粉色
            {
                move.setPink();
                play.setPink();
                UIHelper.AssignmentMusicItemPink(mContext, musicname, musicartist, name, artist);
                break;
            }
            case 2://橙色
            {
                move.setOrange();
                play.setOrange();
                UIHelper.AssignmentMusicItemOrange(mContext, musicname, musicartist, name, artist);
                break;
            }
            default://蓝色
            {
                move.setBlue();
                play.setBlue();
                UIHelper.AssignmentMusicItemBlue(mContext, musicname, musicartist, name, artist);
                break;
            }
        }
        if(UserProfile.isLogin())
        {
            if(ismoved)move.SetIsMoved();
            else move.SetIsNotMoved();
        }
        else move.SetIsNotMoved();
        return;
    }
	
	/**
	 * Repaints only when the service state differs from playState. Resetting playState to -1
	 * forces a repaint unless the service itself reports -1.
	 */
	private void UpdatePlayerState()
	{
	    if(PlayService.getCurrentState() != playState)
	    {
            playState = PlayService.getCurrentState();
            UIHelper.setPlayButtonState(play,getPlayId(),playState);
	    }
	}
	
	/**
	 * Unlike UpdateMusicInfo, this shows the liked state whether or not the user is logged in.
	 */
	public void updateLikeState()
	{
        
        HashMap<String, Object> task_info  = TwDetailPool.getTwDetailInfo(mark_msgid);
        
        // A missing moved flag or a msgid that is not pooled counts as not moved.
        ismoved     = LikePool.isTwLiked(mark_msgid) ||(task_info != null && Boolean.TRUE.equals(task_info.get(cfg_key.KEY_ISMOVED)));
        if(lg.isDebug())
        {
            lg.i(lg.fromHere(), lg._FUNC_(), "ismoved:" + ismoved);
        }
        if(ismoved)
        {
            move.SetIsMoved();
        }
        else
        {
            move.SetIsNotMoved();
        }
	}
	
	/**
	 * Rebinds only when no id is bound yet or the id changes, so repeated calls for the same row
	 * do nothing.
	 */
	public void setData(HashMap< String,Object> parameters,boolean isScrollFast,boolean isScrollSlow)
	{
	    String currentMsgId = (String)parameters.get(cfg_key.KEY_MSGID);
	    if(DataHelper.IsEmpty(mark_msgid) || mark_msgid.equals(currentMsgId) == false)
	    {
	    	//如果用户已登录，且返回的兴趣点数据中有是否赞过的字段，则以他为准，
	    	if(UserProfile.isLogin())
	    	{
	    		if(parameters.containsKey(cfg_key.KEY_ISMOVED))
	    		{
	    			ismoved     = (Boolean)parameters.get(cfg_key.KEY_ISMOVED);
	    	    	ismoved     = ismoved || LikePool.isTwLiked(currentMsgId);
	    		}
	    		else
	    		{
	    			// While logged in, a missing flag means not liked. While logged out, ismoved
	    			// keeps its previous value.
	    			ismoved     = false;
	    		}
	    	}
    	    mark_msgid  = currentMsgId;
    	    color  = (Integer)parameters.get(cfg_key.KEY_MUSICCOLOR);
    	    // During a fast scroll only the id, colour and like flag are stored; the text and
    	    // button are not repainted.
    	    if(isScrollFast == false)
    	    {
        	    artist     = (String)parameters.get(cfg_key.KEY_MUSICARTIST);
        	    name       = (String)parameters.get(cfg_key.KEY_MUSICNAME);
        	    UpdateMusicInfoImde();
        	    playState = -1;
        	    UpdatePlayerState();
    	    }
	    }
	}
	
	/**
	 * Same as setData, but it always rebinds and repaints, whatever the id and scroll flags are.
	 */
	public void setFadeData(HashMap< String,Object> parameters,boolean isScrollFast,boolean isScrollSlow)
    {
	    
	    String currentMsgId = (String)parameters.get(cfg_key.KEY_MSGID);
    	//如果用户已登录，且返回的兴趣点数据中有是否赞过的字段，则以他为准，
    	if(UserProfile.isLogin())
    	{
    		if(parameters.containsKey(cfg_key.KEY_ISMOVED))
    		{
    			ismoved     = (Boolean)parameters.get(cfg_key.KEY_ISMOVED);
    	    	ismoved     = ismoved || LikePool.isTwLiked(currentMsgId);
    		}
    		else
    		{
    			ismoved     = false;
    		}
    	}
	    mark_msgid       = currentMsgId;
	    color      = (Integer)parameters.get(cfg_key.KEY_MUSICCOLOR);
	    artist     = (String)parameters.get(cfg_key.KEY_MUSICARTIST);
	    name       = (String)parameters.get(cfg_key.KEY_MUSICNAME);
	    UpdateMusicInfoImde();
	    playState = -1;
	    UpdatePlayerState();
    }
	
	/**
	 * The message id doubles as the play id passed to setPlayButtonState.
	 */
	public String getPlayId()
	{
	    return mark_msgid;
	}
	/**
	 * Each state method sets the button first, then records the state code that UpdatePlayerState
	 * compares against: 1 loading, 0 playing, 2 stopped, 4 paused.
	 */
	public void Loading()
	{
	    play.Loading();
	    playState = 1;
	}
	public void Play()
	{
	    play.Play();
	    playState = 0;
	}
	public void Stop()
	{
	    play.Stop();
	    playState = 2;
	}
	public void Pause()
	{
	    // Pause shows the same button image as Stop but records 4.
	    play.Stop();
	    playState = 4;
	}
    /**
     * Clears only the listener fields; the listeners already set on the buttons are not removed.
     */
    public void recycle()
    {
        playClickListener   = null;
        likeClickListener   = null;
    }
}
