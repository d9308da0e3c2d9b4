/*
 * A chat-list row showing a "listen together" record: the other user's avatar, song name and
 * artist, a time header and a play button. setData fills the fields from a HashMap row and picks
 * the play icon colour from the song hash. UpdatePlayerState compares PlayService's state and
 * PlayQueue's chat msgid with this row's values to set the button to play, loading or stop.
 * Clicking play either posts message 17 to BackgroundService for the path already playing, or
 * cancels the current listen-together relation, sets a new PlayTask and posts PLAY_MUSIC. register
 * supplies the Handler and the tag used for page switches, analytics and queue resets.
 */
package com.jallemex.Muzzik.IM.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;
import com.jallemex.Muzzik.view.ChosePlayButton;
import com.jallemex.Muzzik.view.MuzzikImageView;

import config.cfg_Operate.OperateType;
import config.cfg_Font;
import config.cfg_Notice;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.CacheHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

/**
 * 一起听歌记录
 */
public class ChatItemListenTogetherRecord extends RelativeLayout {
	
	/**
	 * Null until register is called; every use checks it, except the avatar page switch.
	 */
	public Handler          message_queue;
	
	// 对方的头像控件
	MuzzikImageView    avatar_area;      // 用户的头像控件（控件）
	TextView           title;
	TextView           music_name;       // 音乐的名字
	TextView           music_artist;
	ChosePlayButton    play;             // 用于展示记录中音乐的播放状态
	ChatItemTime       time_area;        // 记录的时间显示
	
	long               timeStamp;        // 记录的时间戳
	String             wait_avatar_uid="";
	
	// 防止短时间内重复点击播放
	long               last_click_time=0;// 上一次点击按钮的时间戳
	/**
	 * Set to -1 at the start of setData and stays -1 if parsing fails, which keeps the button
	 * stopped.
	 */
	long               msgid;            // 消息的id
	
	// 播放控制区域
	String             strMusicName;
	String             strMusicArtist;
	String             hashCode;
	/**
	 * -1 until UpdatePlayerState first copies PlayService's state.
	 */
	int                playState=-1;
	
	private Context mContext;
	
	public ChatItemListenTogetherRecord(Context context) {
		this(context,null);
	}
	public ChatItemListenTogetherRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.
				chat_item_listen_together_record, this);
		InitPannel();
	}
	
	public void InitPannel(){
		play = (ChosePlayButton)findViewById(R.id.play);
		time_area = (ChatItemTime)findViewById(R.id.time_area);
		avatar_area = (MuzzikImageView)findViewById(R.id.avatar_area);
		avatar_area.setOnClickListener(
				new WrapperClickListener(new ClickCallback() {
					
					@Override
					public void onClick(View view) {
					}
					
					@Override
					public void onClick() {
						Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
						// The page switch happens only when the user's info is cached; otherwise
						// the click only logs analytics.
						if (UserInfoPool.isContainUser(wait_avatar_uid)) {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put(cfg_key.KEY_UID, wait_avatar_uid);
							params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(wait_avatar_uid).getName());
							params.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
							
							// 从用户头像点击，跳转到个人主页
							AnimationHelper.addAvatarAnimation(avatar_area, message_queue,
									DataHelper.getPageSwitchMsg(message_queue,
											22, params));
						}
					}
				}));

		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickPlayButton();
			}
		});
		
		title      = (TextView)findViewById(R.id.title);
		music_name = (TextView)findViewById(R.id.music_name);
		music_artist = (TextView)findViewById(R.id.music_artist);
		
		title.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME);
		music_name.setTextColor(Color.rgb(99, 99, 99));
		music_artist.setTextColor(Color.rgb(99, 99, 99));
		music_artist.setTextSize(11);
		
		title.setText(cfg_Notice.IM.NOTICE_LISTEN_TOGETHER_HISTORY);
	}
	
	String tag;
	public void register(Handler msgQ,String tag){
		this.message_queue = msgQ;
		this.tag = tag;
	}
	
	/**
	 * Loads the avatar when the user is cached with a non-empty avatar. A non-zero load result
	 * with no BackgroundService queue asks this row's handler to scan local files. Otherwise it
	 * asks CacheHelper to check the user's info, and any exception is printed and swallowed.
	 */
	public void updateAvatar(){
		try {
			if (UserInfoPool.isContainUser(wait_avatar_uid) && !DataHelper.IsEmpty(UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar())) {
    			int load_state = UIHelper.IninAvatar(avatar_area, wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
    			if (load_state != 0 && (BackgroundService.message_queue == null) && message_queue != null) {
    				message_queue.sendEmptyMessage(OperateType.SCAN_LOCAL_FILES);
    			}
    		} else {
    			CacheHelper.checkUserInfoCache(mContext, wait_avatar_uid);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	public void setData(HashMap<String, Object> data,boolean isScrollFast ,
			boolean isScrollSlow,boolean isScrollVerySlow){
		
		// Reset first so a row that fails to parse does not keep the id from an earlier setData
		// call.
		msgid = -1;

		// 设置头像
		if (data.containsKey(cfg_key.KEY_UID)) {
			// When the row has no uid, the uid from the previous call is kept.
			wait_avatar_uid = (String) data.get(cfg_key.KEY_UID);
		}
		updateAvatar();

		try{
			strMusicName   = (String) data.get(cfg_key.KEY_MUSICNAME);
			strMusicArtist = (String) data.get(cfg_key.KEY_MUSICARTIST);
			hashCode       = (String) data.get(cfg_key.KEY_MUSICHASH);
			
			music_name.setText(strMusicName);
			music_artist.setText(strMusicArtist);
			
			// The first hash char mod 3 picks the colour: '1' (49) gives 1 and pink, '2' (50)
			// gives 2 and orange, and 0 leaves resPlay and resStop as they are (blue at first).
			switch ( hashCode.charAt(0) % 3 ){
				case 0:{
					break;}
				case 1:{
					resPlay = R.drawable.icon_timeline_play_pink;
					resStop = R.drawable.icon_timeline_stop_pink;
					break;}
				case 2:{
					resPlay = R.drawable.icon_timeline_play_orange;
					resStop = R.drawable.icon_timeline_stop_orange;
					break;}
			}
			
			// Unboxing a missing id throws, which the catch absorbs with msgid left at -1.
			msgid = (long) data.get(cfg_key.KEY_ID);
		} catch ( Exception e){
	    	if(lg.isDebug()){
	    		e.printStackTrace();
	    	}
		}
		
		// Outside the try, so a missing or non-Long time throws out of setData.
		timeStamp = (long)data.get(cfg_key.KEY_TIME);
		UpdatePlayerState();
	}
	
	/**
	 * The time header shows only when ChatItemTime.setData judges this row's stamp against the
	 * previous row's.
	 */
	public void CheckTime(long lastTimeStamp){
		if(time_area.setData(timeStamp, lastTimeStamp)){
			time_area.setVisibility(View.VISIBLE);
		} else {
			time_area.setVisibility(View.GONE);
		}
	}
	
	int resPlay = R.drawable.icon_timeline_play_blue;
	int resStop = R.drawable.icon_timeline_stop_blue;
	private void clickPlayButton(){
		// Analytics is logged for every click, including ones the debounce drops.
		Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);
		long now = System.currentTimeMillis();
		// One-second debounce: after a click at t, a click at t+400 ms is ignored and one at
		// t+1000 ms is accepted.
		if (now - last_click_time >= 1000) {
			last_click_time = now;
			if (DataHelper.isSamePlayPath(hashCode)) {
				BackgroundService.PostEmptyMessage(17);
			// 是同一个播放地址(正在播放或者暂停)
			} else {
				//创建一个Map来播放音乐文件
				if(BackgroundService.message_queue!=null){
					// 补充进入一起听之前的上一个控件还是应该是往常那个控件
					PlayService.setDuration(lg.fromHere(), 0);
					// Records this button's identity, cut to 50 chars, and resets the duration
					// before the new song starts.
					PlayService.setClickButton(PlayToString());
					
					// 将当前的一起听关系取消
					IMHelper.CancelListenRelation(mContext);
					
					// 聊天对方所放的音乐
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put(cfg_key.KEY_MUSICNAME, strMusicName);
					data.put(cfg_key.KEY_MUSICARTIST, strMusicArtist);
					data.put(cfg_key.KEY_MUSICHASH, hashCode);
					// The msgid travels with the task so UpdatePlayerState can match this row to
					// what plays.
					data.put(cfg_key.KEY_MSGID, msgid);
					
					PlayTask task = new PlayTask();
					task.setInfo(tag, data);
					// The current task is set before PLAY_MUSIC is posted.
					PlayQueue.setCurrentTask(task);
					
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
					// The hash is used as the file path and as the hash key.
					bundle.putString(cfg_key.KEY_FILEPATH, (String) data.get(cfg_key.KEY_MUSICHASH));
					bundle.putString(cfg_key.KEY_MUSICHASH, (String) data.get(cfg_key.KEY_MUSICHASH));
					
					BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
					if(message_queue!=null){
						message_queue.sendEmptyMessage(
								OperateType.RESET_PLAY_QUEUE);
					}
				} else {
					if(lg.isDebug()){
						lg.i(lg.fromHere(),lg._FUNC_(),"BackgroundService.message_queue is NULL");
					}
				}
			}
		}
	}
	
	// 更新播放的状态
	public void UpdatePlayerState(){
		// Caches PlayService's state for the switch below.
		if(PlayService.getCurrentState() != playState){
			playState = PlayService.getCurrentState();
		}
		// 判断是否为同一首歌,如果是同一首歌就根据状体来展示
		boolean isTheSampePath = 
			DataHelper.isSamePlayPath(hashCode) ;
		
		if(lg.isDebug()){
			lg.i(lg.fromHere(), "[IMer]", "msgid                       :" + msgid);
			lg.i(lg.fromHere(), "[IMer]", "PlayQueue.getPlayChatMsgid():" + PlayQueue.getPlayChatMsgid());
		}
		
		// The row is active only when the hash is the playing path, its msgid equals PlayQueue's
		// and is positive; state 0 plays, 1 shows loading, and anything else stops.
		if( isTheSampePath && 
			(msgid == PlayQueue.getPlayChatMsgid()) ){
			if(msgid > 0){
				switch(playState){
				case 0:
					Play();
					break;
				case 1:
					Loading();
					break;
				default:
					Stop();
					break;
				}
			} else {
				Stop();
			}
		} else {
			Stop();
		}
	}
	/**
	 * Returns "" when play is null, otherwise play.toString() cut to its first 50 chars.
	 */
	public String PlayToString(){
		if(play == null)
			return "";
		String value = "";
		try{
			value = play.toString().length() >= 50 ? play.toString().substring(0, 50) : play.toString();
		}catch ( Exception e ){
			e.printStackTrace();
		}
		return value;
	}
	public void Play(){
		play.Play();
	}
	public void Stop(){
		play.Stop();
	}
	public void Loading(){
		play.Loading();
	}
}
