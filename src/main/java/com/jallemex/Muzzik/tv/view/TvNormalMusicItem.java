/*
 * Shows one music post as a row on the TV screens: name and artist labels, a like button and a
 * play button, all bound to a post in TwDetailPool through its message id, mark_msgid. setData or
 * setFadeData stores the id, the color and the like state, then redraws the labels and the button;
 * updateUI later rereads the pool and the player state. A like click either prompts login through
 * the registered handler or sends a like/unlike message and request. A play click either posts
 * message 17 for the track already loaded, or builds a PlayTask and sends a play message to
 * BackgroundService. register supplies the page handler and the analytics tag; without the handler
 * the login prompt and the like messages are skipped.
 */
package com.jallemex.Muzzik.tv.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;
import com.jallemex.Muzzik.view.MovedButton;
import com.jallemex.Muzzik.view.PlayButton;

import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import model.LikePool;
import model.TwDetailPool;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.FileHelper;
import util.data.PlayClickTime;
import util.data.lg;
import util.net.Analyser;
import util.net.TwHelper;
import util.ui.UIHelper;

public class TvNormalMusicItem extends RelativeLayout{
	
	public TextView musicname;
	public TextView musicartist;
	public MovedButton move;
	public PlayButton play;
	String name ;
	String artist ;
	int color ;
	String mhash ;	
	/**
	 * Starts empty so the first setData call always binds; it is also the key into TwDetailPool
	 * and the value getPlayId returns.
	 */
	String mark_msgid = "";
	/**
	 * The last player state applied to the button. Binding resets it to -1 before
	 * UpdatePlayerState, so the button is redrawn whenever the player reports any other value.
	 */
	int playState = -1;
	/**
	 * Like state shown on this row; setData and setFadeData change it only while a user is logged
	 * in, otherwise it keeps the value from the previous binding.
	 */
	boolean ismoved;
	String tag;
	
	Handler message_queue;
	/**
	 * Time of the last accepted play click, used by the one-second filter in clickPlayButton.
	 */
	long last_click_time = 0;
	/**
	 * Reread from the pool on each play click; if the pool has no path, it is replaced with the
	 * music hash before the play message is built.
	 */
	String filePath;
	Context mContext;
	
	
	public TvNormalMusicItem(Context context) {
		this(context,null);
	}
	
	public TvNormalMusicItem(Context context,AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.tv_normal_music_item, this);
		init();
	}
	
	
	/**
	 * The handler receives page messages (login prompt, like updates, the after-play notice); the
	 * tag labels every analytics event this row submits.
	 */
	public void register(Handler msgQ,String tag){
		this.message_queue = msgQ;
		this.tag = tag;
	}
	
	
	/**
	 * 初始化歌曲各组合组件
	 */
	public void init(){
		musicname = (TextView) findViewById(R.id.music_name);
		musicartist = (TextView) findViewById(R.id.music_artist);
		move = (MovedButton) findViewById(R.id.moved);
		play = (PlayButton) findViewById(R.id.play);
		
		// Only the no-argument callback does work here; the View variant is empty.
		play.setOnClickListener(new WrapperClickListener(new ClickCallback(){

			@Override
			public void onClick() {
				clickPlayButton();
			}

			@Override
			public void onClick(View v) {
			}
		}));
		
		move.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick() {
				//增加喜欢按钮被单击
				clickMoveButton();
			}

			@Override
			public void onClick(View v) {
			}
			
		}));
		
		UIHelper.InitTextView(mContext, musicartist, Typeface.BOLD, 12.5f, cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(mContext, musicname, Typeface.BOLD, 14.5f, cfg_Font.FontColor.WHITE, "");
	}
	
	/**
	 * 当用户点击喜欢按钮时
	 */
	private void clickMoveButton(){
		//先判断用户是否已经登录
		if( DataHelper.IsEmpty(UserProfile.getToken()) ){
			Analyser.submitUserActionToUmeng(mContext,tag, cfg_key.UserAction.KEY_UA_LIKE);
			if(message_queue != null )
			{
				AnimationHelper.addAvatarAnimation(move, message_queue, DataHelper.getPageSwitchMsg(message_queue, 35,null));				
			}	
			return ;
		}
		//注：此处的ismoved是指页面上的相应item的喜欢状态，此处根据此状态即可知道用户点击后意味着什么，即ismovecd=true
		//意味着此时用户点击了「取消喜欢」按钮。
		
		
		if( ismoved ){
			//如果用户的token不为空，则统计用户点击了取消喜欢的按钮，反之为喜欢按钮
			Analyser.submitUserActionToUmeng(mContext,tag, cfg_key.UserAction.KEY_UA_UN_LIKE);
		}else{
			Analyser.submitUserActionToUmeng(mContext,tag, cfg_key.UserAction.KEY_UA_LIKE);
		}
		
		//获取当前item的mark_msgid对应的twitter信息，并由此生成喜欢所需要的结构体
		HashMap<String,Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
		
		// Needs both a page handler and a pool entry; otherwise nothing happens, not even the
		// button animation.
		if( message_queue!=null && TwDetailPool.isContain(mark_msgid) )
		{
			String musicid = (String) data.get(cfg_key.KEY_MUSICHASH);
			// When either id looks like a timestamp, no message or request is sent, but the button
			// is still flipped below.
			if(	DataHelper.mayBeIsTimeStamp(musicid) == true
					|| DataHelper.mayBeIsTimeStamp(mark_msgid) == true){
				
			}else{
				//生成喜欢所需要的结构体
				Bundle bundle = DataHelper.getMovedMusicBundle(mark_msgid, musicid, musicartist.getText().toString(), musicname.getText().toString(), 0);
				
				//先通知页面更新喜欢数与喜欢状态
				message_queue.sendMessage(
						DataHelper.bundlePackageToMessage(new Message(), 
								(ismoved == true?1069:68), bundle));
				if(ismoved){
					TwHelper.RequestUnLikeTw(lg.fromHere(), bundle);
				}else{
					TwHelper.RequestLikeTw(lg.fromHere(), bundle);
				}
			}
			
			//增加喜欢的动画
			if( move instanceof MovedButton ){
				((MovedButton)move).Oppsite();
				AnimationHelper.addMovedAnimation(move);
			}
		}
	}
	
	/**
	 * 当用户点击了播放按钮
	 */
	private void clickPlayButton(){
		// Logged before any filter, so clicks that are dropped later are still counted.
		Analyser.submitUserActionToUmeng(getContext(),tag,cfg_key.UserAction.KEY_UA_PLAY);	
		if(TwDetailPool.isContain(mark_msgid))
		{
			long cur_stamp = System.currentTimeMillis();
			// Example: clicks at 10000 ms and 10600 ms are 600 ms apart, so the second is dropped.
			// The timestamp advances only on accepted clicks, so a third click at 11100 ms is
			// accepted.
			if(cur_stamp - last_click_time < 1000 )//两次相邻点击时间间隔小于1秒,过滤掉
			{
				return;
			}
			last_click_time = cur_stamp;
			HashMap<String,Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
			filePath = (String) data.get(cfg_key.KEY_FILEPATH);
			String playId;
			
			// A local mp3 path wins as the play id; otherwise the message id is used. That id is
			// what isSamePlayPath compares with the track now loaded.
			if(!DataHelper.IsEmpty(filePath) && FileHelper.isMp3FileName(filePath))
			{
				playId = filePath;
			}else{
				playId = mark_msgid;
			}
			
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), lg._FUNC_() , playId);
			}
			// The same track is already loaded: only empty message 17 is posted, and no PlayTask
			// or play message is built.
			if(DataHelper.isSamePlayPath(playId))
			{
				BackgroundService.PostEmptyMessage(17);
			}else{
				boolean playFromNet = true;
				
				// The track counts as local if the path is an mp3 name, lies under the cache dir,
				// or exists once the cache dir is prefixed. An empty path becomes the music hash
				// and stays a network play.
				if( !DataHelper.IsEmpty(filePath) )
				{
					if(FileHelper.isMp3FileName(filePath)
							||filePath.contains(UserProfile.getCacheDir())
						)
					{
						playFromNet = false;
					}else{
						if(FileHelper.isFileExist(UserProfile.getCacheDir()+filePath))
						{
							playFromNet = false;
						}
					}
				}else{
					filePath = (String)data.get(cfg_key.KEY_MUSICHASH);
				}
				
				// The rate limit applies only to network plays and uses a timestamp in seconds.
				if(playFromNet && PlayClickTime.isTooFrequently((int)(System.currentTimeMillis()/1000)))
				{
					//此次从网络播放且点击过于频繁，则过滤掉此次点击
					return ;
				}				
				
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(),"playId",playId);
					lg.i(lg.fromHere(),"filePath",filePath);
					lg.i(lg.fromHere(),"Tag",tag);
				}
					
				if(BackgroundService.message_queue!=null)
				{
					// The duration may be stored as an Integer or a String. An empty string gives
					// 0. An unparseable string, or any other type, throws inside the try, so the
					// duration stays 0.
					int duration = 0;
					try{
						Object o = data.get(cfg_key.KEY_MUSICDURATION);
						if(o instanceof Integer){
							duration = (Integer)o;
						}
						else if(DataHelper.IsEmpty((String)o))
						{
							duration = 0;
						}else{
							duration = Integer.parseInt((String)o);
						}
					}catch(Exception e){
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}
					
					PlayService.setDuration(lg.fromHere(), duration);
					
					try{
						// The button's string form is cut to at most 50 characters; a string of
						// exactly 50 takes the substring branch and comes out unchanged.
						if(play.toString().length()>=50)
						{
							PlayService.setClickButton(play.toString().substring(0, 50));		
						}else{
							PlayService.setClickButton(play.toString());
						}
					}catch(Exception e){
						e.printStackTrace();
					}	
					
					// The PlayTask is made current before the play message is posted, so it is in
					// place when BackgroundService handles the message.
					PlayTask pt = new PlayTask();
					pt.setInfo(tag, TwDetailPool.getTwDetailInfo(mark_msgid));
					PlayQueue.setCurrentTask(pt);
					
					
					Bundle bd = new Bundle();
					
					bd.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);   //设置播放方式为根据msgid获取
					// Under these keys, KEY_FILEPATH carries the message id and KEY_MUSICHASH
					// carries filePath (a local path or the music hash).
					bd.putString(cfg_key.KEY_FILEPATH, mark_msgid);   //传入msgid
					bd.putString(cfg_key.KEY_MUSICHASH, filePath);  	//传入mp3地址
					Message msg = DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.PLAY_MUSIC, bd);
					BackgroundService.PostMessage(msg);
					
					if(message_queue != null )
					{
						message_queue.sendEmptyMessage(12319);
					}
				}else
				{
					if(lg.isDebug())
					{
						lg.i(lg.fromHere(), lg._FUNC_() , "BackgroundService.message_queue is NULL");
					}
				}
				
			}
			
		}
	}
	
	public void updateButton(){
		// Always reapplies the state, whereas UpdatePlayerState redraws only on a change.
		playState = PlayService.getCurrentState();
		UIHelper.setPlayButtonState(play, getPlayId(), playState);
	}
	
	public void updateUI(){
		
		// Each step has its own try, so a failure in one, such as a missing pool field, does not
		// stop the others.
		try {
			UpdateMusicInfo();
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
		try {
			updateButton();
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
		try {
			UpdatePlayerState();
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
	}
	
	public void UpdateMusicInfo(){
		// Does nothing when the pool lacks the id. Color 1 selects pink, 2 orange, and any other
		// value blue.
		if(TwDetailPool.isContain(mark_msgid))
		{
			HashMap<String,Object>data = TwDetailPool.getTwDetailInfo(mark_msgid);
			artist = (String)data.get(cfg_key.KEY_MUSICARTIST);
			name = (String)data.get(cfg_key.KEY_MUSICNAME);
			
			switch (color)
			{
				case 1 :
					move.setPink();
					play.setPink();
					UIHelper.AssignmentMusicItemPink(mContext, musicname, musicartist, name,  artist);
					break;
				case 2:
					move.setOrange();
					play.setOrange();
					UIHelper.AssignmentMusicItemOrange(mContext, musicname, musicartist, name,  artist);
					break;
				default:
					move.setBlue();
					play.setBlue();
					UIHelper.AssignmentMusicItemBlue(mContext, musicname, musicartist, name,  artist);
					break;
			}
			
			// A logged-out user always sees the not-liked state, whatever ismoved holds.
			if(UserProfile.isLogin())
			{
				if(ismoved){
					move.SetIsMoved();
				}else{
					move.SetIsNotMoved();
				}
			}else{
				move.SetIsNotMoved();
			}
		}
		

	}
	
	/**
	 * Same drawing as UpdateMusicInfo, but uses the name and artist already stored in fields
	 * instead of reading the pool.
	 */
	public void UpdateMusicInfoImde() {
		switch (color) {
		case 1:
			move.setPink();
			play.setPink();
			UIHelper.AssignmentMusicItemPink(mContext, musicname, musicartist,
					name, artist);
			break;
		case 2:
			move.setOrange();
			play.setOrange();
			UIHelper.AssignmentMusicItemOrange(mContext, musicname,
					musicartist, name, artist);
			break;
		default:
			move.setBlue();
			play.setBlue();
			UIHelper.AssignmentMusicItemBlue(mContext, musicname, musicartist,
					name, artist);
			break;
		}

		if (UserProfile.isLogin()) {
			if (ismoved) {
				move.SetIsMoved();
			} else {
				move.SetIsNotMoved();
			}
		} else {
			move.SetIsNotMoved();
		}
	}
	
	private void UpdatePlayerState(){
		
		if(PlayService.getCurrentState() != playState){//如果当前的播放器状态与本次time_line刷新时的播放状态不符，则改变当前按钮的显示样式。比如播放/暂停按钮相互转换
			playState = PlayService.getCurrentState();
			UIHelper.setPlayButtonState(this.play, getPlayId(),playState);
		}

	}
	
	/**
	 * 更新item组件当前的喜欢状态
	 */
	public void updateLikeState(){
		// The row counts as liked if either LikePool or the pool entry says so. The unboxing cast
		// requires the pool to hold mark_msgid with a Boolean under KEY_ISMOVED.
		ismoved = LikePool.isTwLiked(mark_msgid) || (Boolean) TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_ISMOVED);
		if(ismoved)
		{
			move.SetIsMoved();
		}else{
			move.SetIsNotMoved();
		}
	}
	
	/**
	 * 将页面上的数据与item组件绑定
	 * @param data  twitter的信息
	 * @param onFiling  页面是否被fling了一次
	 * @param slow  页面是否被缓慢滚动
	 */
	public void setData( HashMap<String,Object> data ,boolean onFiling,boolean slow){
		String id = (String) data.get(cfg_key.KEY_MSGID);
		// Binding the same id again does nothing, even if the map carries newer values.
		if( DataHelper.IsEmpty(mark_msgid) ||  !mark_msgid.equals(id) )
		{
			//先判断当前页面是否拥有某些twitter被喜欢
			if(UserProfile.isLogin())
			{
				if(data.containsKey(cfg_key.KEY_ISMOVED)){
					ismoved = (Boolean)data.get(cfg_key.KEY_ISMOVED);
					
					ismoved = ismoved || LikePool.isTwLiked(id);
				}
				else{
					ismoved = false;
				}				
			}			
			mark_msgid = id;
			// KEY_MUSICCOLOR must hold an Integer, or the cast and unboxing throw.
			color = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);
			//如果页面滚动不是很快，则可以直接刷新item组件
			if(!onFiling )
			{
				artist = (String)data.get(cfg_key.KEY_MUSICARTIST);
				name = (String)data.get(cfg_key.KEY_MUSICNAME);
				
				UpdateMusicInfoImde();
				
				playState = -1;
				UpdatePlayerState();
			}
		}
	}
	
	
	/**
	 * 当页面滚动中被fade时专用的数据绑定函数
	 * @param data
	 * @param onFiling
	 * @param slow
	 */
	public void setFadeData(HashMap<String,Object> data ,boolean onFiling,boolean slow)
	{
		// Unlike setData, this always rebinds, even for the same id, and ignores onFiling.
		String musicid = (String) data.get(cfg_key.KEY_MSGID);
		if(UserProfile.isLogin())
		{
			if(data.containsKey(cfg_key.KEY_ISMOVED)){
				ismoved = (Boolean)data.get(cfg_key.KEY_ISMOVED);
				
				ismoved = ismoved || LikePool.isTwLiked(musicid);
			}
			else{
				ismoved = false;
			}
		}		
		
		mark_msgid = musicid;
		color = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);
		
		artist = (String)data.get(cfg_key.KEY_MUSICARTIST);
		name = (String)data.get(cfg_key.KEY_MUSICNAME);
		
		UpdateMusicInfoImde();		
		playState = -1;
		UpdatePlayerState();

	}
	
	
	public String getPlayId(){
		return mark_msgid;
	}
	
	/**
	 * 警告：这类方法请不要滥用
	 */
	public void Loading(){
		play.Loading();
		playState = 1;
	}
	
	public void Play(){
		play.Play();
		playState = 0;
	}
	public void Stop(){
		play.Stop();
		playState = 2;
	}
	public void Pause(){
		play.Stop();
		playState = 4;
	}

}
