/*
 * Binds one comment that carries a music track into a list row: avatar, user name, time, private
 * mark, message text, track name and artist, an image marker and a play button tinted by a colour
 * code. register stores the handler and tag that setData hands to the play-button listener and the
 * text helpers, so it should be called before setData. setData rebinds the text parts only when
 * the message id differs from mark_msgid, then always calls updatePlayState. updatePlayState
 * compares PlayService's state and play path with mark_msgid to pick the button's look, while the
 * avatar methods and the avatar click handler read wait_avatar_uid.
 */
package com.jallemex.Muzzik.tv.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.DetailPlayButton;
import com.jallemex.Muzzik.view.TimelineAvatarView;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.CommentPlayButtonListener;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

/* Desc : 评论列表子项布局
 */

public class TvCommentItemHasMusic extends RelativeLayout{
	public  	TimelineAvatarView	avatar;
	public  	TextView		tv_uname;
	public  	TextView		tv_msg;
	public  	TextView		music_name;
	public  	TextView		music_artist;
	ImageView					hasImage;
	ImageView					is_private;
	TextView				 tv_time;
	public  	DetailPlayButton		play;
	String header;
	/**
	 * Id of the message last bound by setData. A matching id lets setData skip rebinding, and
	 * updatePlayState uses it to tell whether this row's track is the one playing.
	 */
	public String		mark_msgid="";
	/**
	 * Author uid of the current row, replaced on every setData call and read at refresh or click
	 * time rather than captured, so a reused row acts on its latest user.
	 */
	public String	wait_avatar_uid = "";
	String tag;
	Handler	 message_queue;
	Context mContext;
	public TvCommentItemHasMusic(Context context) {
		this( context, null);
	}
	
	/**
	 * @param context 上下文接口
	 * @param attrs 上下文属性集合
	 */
	public TvCommentItemHasMusic(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.tv_comment_item_with_music, this);
		init();

	}
	/**
	 * 组件初始化
	 * @return 无
	 */
	public void init(){
		avatar = (TimelineAvatarView)findViewById(R.id.avatar);
		tv_uname = (TextView)findViewById(R.id.uname);
		tv_msg   = (TextView)findViewById(R.id.msg);
		music_name   = (TextView)findViewById(R.id.music_name);
		music_artist   = (TextView)findViewById(R.id.music_artist);
		hasImage   = (ImageView)findViewById(R.id.hasImage);
    	is_private   = (ImageView)findViewById(R.id.isprivate);
		tv_time   = (TextView)findViewById(R.id.time);
		play = (DetailPlayButton)findViewById(R.id.play);
		UIHelper.InitTextView(mContext,tv_uname, 2, 15, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME,"");
		UIHelper.InitTextView(mContext,tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME,"");
		UIHelper.InitTextView(mContext,tv_msg, 3, 15,"");
		tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		
		
	}
	/**
	 * 设置组件注册相关信息
	 * @param msgQ 消息队列
	 * @param tag 用户活动tag标记
	 * @param header 头部标记
	 * @return 无
	 */
	public void register(Handler msgQ, String tag, String header){
		this.message_queue = msgQ;
		this.header = header;
		this.tag  = tag;
	}
	
	/**
	 * 用户头像更新
	 * @return 无
	 */
	public void updateAvatar(){
		// Does nothing when no uid is bound or the user is not in UserInfoPool, so no lookup runs
		// on an unknown user.
		if ( !DataHelper.IsEmpty(wait_avatar_uid) ){
			if (UserInfoPool.isContainUser(wait_avatar_uid))
				avatar.setAvatar(wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());// 通过用户的uid设置头像
		}
	}
	
	/**
	 * 强制更新用户头像
	 * @return 无
	 */
	public void forceUpdateAvatar() {
		// Exceptions from the lookup or the avatar load are printed and dropped, so a failed
		// refresh does not propagate to the caller.
		try {
			if ( UserInfoPool.isContainUser(wait_avatar_uid) ) {
				boolean load_success = avatar.forceSetAvatar(wait_avatar_uid, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());// 设置头像，wait_avatar_uid为待显示的头像
				
				// 加载失败且后台服务未启动时, 通过消息队列请求拉取头像
				if ( false==load_success && null==BackgroundService.message_queue && null!=message_queue)
					message_queue.sendEmptyMessage(8196);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置子项数据
	 * @param data 评论数据
	 * @param isFling 当前是否处于滚动时
	 * @return 无
	 */
	public void setData(HashMap<String, Object> data, boolean isFling){
		String uid   = (String) data.get(cfg_key.KEY_UID);
		String msgid = (String) data.get(cfg_key.KEY_MSGID);
		// Replaced even when the message id is unchanged, so avatar refreshes follow the newest
		// data.
		wait_avatar_uid = "";
		wait_avatar_uid = uid;
		// While the list is flinging, the default avatar is shown instead of the real one.
		// Otherwise the avatar is loaded only when the uid differs from the avatar's tag, so an
		// unchanged row does not reload the same picture.
		if ( false == isFling ){
			if ( !DataHelper.IsEmpty(uid) && null!=avatar && !uid.equals(avatar.getTag()) )
				avatar.setAvatar(uid, UserInfoPool.getUserInfo(uid).getAvatar());// 通过用户的uid设置头像
		}else{
			avatar.setDefaultAvatar();
		}
		
		// A second call with the same message id skips straight to updatePlayState.
		if ( mark_msgid == null || !mark_msgid.equals(msgid) ){
			is_private.setVisibility(data.containsKey(cfg_key.KEY_PRIVATE) && (Boolean)data.get(cfg_key.KEY_PRIVATE) ? View.VISIBLE : View.GONE);
			
			
			String time  = (String) data.get(cfg_key.KEY_TIME);
			String type = (String)data.get(cfg_key.KEY_DATATYPE);
			if ( type.equals(cfg_key.KEY_DATATYPE_CACHE) )
				time = UserProfile.isChinese() ? "刚刚" : "Now";
			
			
			UIHelper.InitTextView(mContext,tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME,time);
			int	 color_int = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);
			String musicname = (String) data.get(cfg_key.KEY_MUSICNAME);
			String musicartist = (String) data.get(cfg_key.KEY_MUSICARTIST);
			String musichash = (String) data.get(cfg_key.KEY_MUSICHASH);
			
			// Code 2 gives orange, 1 gives pink and any other value blue. The image marker below
			// uses the same code, so a code of 1 yields a pink button, pink track text and a pink
			// image icon.
			switch(color_int){
			    case 2:
			    	play.setOrange();
			    	UIHelper.AssignmentMusicItemOrange(mContext, music_name, music_artist, musicname, musicartist);
			    	break;
			    case 1:
			    	play.setPink();
			    	UIHelper.AssignmentMusicItemPink(mContext, music_name, music_artist, musicname, musicartist);
			    	break;
			    default:
			    	play.setBlue();
			    	UIHelper.AssignmentMusicItemBlue(mContext, music_name, music_artist, musicname, musicartist);
			    	break;
			
			}
			
			play.setColor(color_int);
			
			int duration = 0;
			
			// The duration may arrive as an Integer or as a String such as "215". A missing or
			// non-numeric value throws, is printed only in debug builds, and leaves duration at 0.
			try{
				Object object = data.get(cfg_key.KEY_MUSICDURATION);
				if ( object instanceof Integer )
					duration = (Integer)object;
				else
					duration = Integer.parseInt((String)object);
			}catch(Exception e){
				if ( lg.isDebug() )
					e.printStackTrace();
			}
			
			// The listener receives message_queue and tag as they are now, so a later register
			// call reaches it only after a rebind with a new message id.
			play.setOnClickListener(new CommentPlayButtonListener(this.getContext(), 
					message_queue, 
					tag, 
					msgid, 
					musichash, 
					musicname, 
					musicartist, 
					color_int, 
					duration));
			
			String msg   = (String) data.get(cfg_key.KEY_MSG);
			String username =  UserInfoPool.getUserInfo(uid).getName();
			
			boolean to_be_clickable = true;
			// 如果是cache则不可点击
			if ( type.equals(cfg_key.KEY_DATATYPE_CACHE) ){
				to_be_clickable = false;
			}
			 
			if ( to_be_clickable ) {
				// The callback reads wait_avatar_uid when tapped and switches page only if that
				// user is still in UserInfoPool, passing the uid, name and avatar as page
				// parameters.
				avatar.setOnClickListener(new WrapperClickListener(new ClickCallback(){

					@Override
					public void onClick() {
						Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
						if ( UserInfoPool.isContainUser(wait_avatar_uid) ){
							HashMap<String,Object> params = new HashMap<String,Object>();
							params.put(cfg_key.KEY_UID, wait_avatar_uid);
							params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(wait_avatar_uid).getName());
							params.put(cfg_key.KEY_UIMG,  UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
							AnimationHelper.addAvatarAnimation(avatar, message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params));
						}
					}
					@Override
					public void onClick(View v) {
					}
					
				}));
			}
			
			tv_uname.setText(username);
			tv_time.setText(time);
			
			
			
			if (data.containsKey(cfg_key.KEY_TOPIC_LST)){
				UIHelper.AssignmentTwContextMessageHasTopics( mContext,  message_queue,  tv_msg,msg, (String) data.get(cfg_key.KEY_TOPIC_LST),false, tag);
			}else{
				UIHelper.AssignmentTwContextMessage(mContext , message_queue, tv_msg, msg,false, tag);
			}
			
			// Hidden first so that a reused row does not keep the marker from an earlier message
			// that had an image.
			hasImage.setVisibility(View.GONE);
			if ( data.containsKey(cfg_key.KEY_IMAGE) ){
				hasImage.setVisibility(View.VISIBLE);
				switch(color_int){
					case 1:
						hasImage.setImageResource(R.drawable.icon_detail_has_image_pink);
						break;
					case 2:
						hasImage.setImageResource(R.drawable.icon_detail_has_image_orange);
						
						break;
					default:
						hasImage.setImageResource(R.drawable.icon_detail_has_image_blue);
						break;
				}
				
			}
			
			
			mark_msgid = msgid;
			
		}
		
		updatePlayState();
	}
	
	/**
	 * 根据播放状态更新播放按钮状态
	 * @return 无
	 */
	public void updatePlayState(){
		// Local codes compared with PlayService.getCurrentState().
		final int PLAY   = 0;
		final int LOAD   = 1;
		final int NORMAL = 2;
		final int PAUSE  = 4;
		
		
		if ( NORMAL == PlayService.getCurrentState() ) { // 所有试听按钮都回到原始的播放按钮
			play.MusicStop();
		}else{
			// Only the row whose mark_msgid matches the current play path shows play, loading or
			// pause, and every other row shows MusicStop. For example, state PLAY with a different
			// path resets this button to MusicStop.
			boolean isTheSampePath = DataHelper.isSamePlayPath(mark_msgid);
			switch( PlayService.getCurrentState() ){
				case PLAY:
					if ( isTheSampePath ){
						play.Play();
					}else{
						play.MusicStop();
					}
					break;
				case LOAD:
					if ( isTheSampePath ){
						play.Loading();
					}else{
						play.MusicStop();
					}
					
					break;
				case PAUSE:
					if ( isTheSampePath ){
						play.Pause();
					}else{
						play.MusicStop();
					}
					
					break;
				// Any state outside the codes above, such as 3, calls Stop rather than MusicStop.
				default:
					play.Stop();
					break;
			}
		}
	}
}
