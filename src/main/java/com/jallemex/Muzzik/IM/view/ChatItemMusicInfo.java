/*
 * Renders a chat row showing the song another user is playing, with that user's avatar and a
 * button to start listening together. setData binds a row map (user id, song name and artist,
 * time, optional message id), refreshes the avatar, then calls UpdateListenTogetherButton, which
 * sets the title and button from the shared listen-together state in IMProfile. The button's tag
 * holds the drawable id it shows, and a click reads it as the toggle state. In the start state a
 * click plays the target's song through PlayTargetMusic, sends a listen-together message and posts
 * a locally built chat message to the registered handler. register supplies that handler and the
 * action tag.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.IM.util.IMReceiveMessageDispatcher;
import com.jallemex.Muzzik.IM.util.ListenTogetherMessageSender;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;
import com.jallemex.Muzzik.view.MuzzikImageView;

import config.cfg_Operate.OperateType;
import config.cfg_Font;
import config.cfg_Notice;
import config.cfg_key;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import model.UserInfoPool;

import org.json.JSONObject;

import profile.IMProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.CacheHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class ChatItemMusicInfo extends RelativeLayout{
	MuzzikImageView avatar_area;
	TextView title;
	TextView music_name;
	TextView music_artist;
	ImageView listen_together;
	/**
	 * Set by register; most sends below check it for null first.
	 */
	public Handler message_queue;
	/**
	 * User whose song and avatar this row shows; starts empty and is only replaced when the bound
	 * map carries a uid, so a reused row otherwise keeps the previous user.
	 */
	String wait_avatar_uid = "";
	String tag;
	/**
	 * Message time and id from setData; PlayTargetMusic stores a listen-together record only when
	 * both are positive, so the -1 defaults skip the record.
	 */
	long time = -1; 
	long msgid = -1;
	
	
	public ChatItemMusicInfo(Context context){
		this(context,null);
	}
	
	private Context mContext;
	public ChatItemMusicInfo(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.chat_item_music_info, this);
		InitPannel();
	}
	
	public void InitPannel(){
		avatar_area = (MuzzikImageView)findViewById(R.id.avatar_area);
		avatar_area.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick(View view) {
			}

			@Override
			public void onClick() {
				// Reports the avatar tap, then opens the user's page only when the user is in
				// UserInfoPool, passing uid, name and avatar; a user not in the pool gets no
				// navigation.
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
				if(UserInfoPool.isContainUser(wait_avatar_uid)){
					HashMap<String,Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID, wait_avatar_uid);
					params.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(wait_avatar_uid).getName());
					params.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
					AnimationHelper.addAvatarAnimation(avatar_area, message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params));
				}
				
			}
		}));
		
		title = (TextView)findViewById(R.id.title);
		listen_together = (ImageView)findViewById(R.id.listen_together);
		music_name = (TextView)findViewById(R.id.music_name);
		music_artist = (TextView)findViewById(R.id.music_artist);
		
		//点击事件相关
		listen_together.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_LISTEN_TOGETHER);
				// The tag always holds the drawable id shown, since image and tag are set
				// together, so equality with the start icon means listening together has not begun
				// from this row.
				if(R.drawable.icon_im_listen_together == (Integer)listen_together.getTag()){
					//播放对方正在听的音乐
					PlayTargetMusic();
					//发送请连接组消息
					new ListenTogetherMessageSender(mContext, wait_avatar_uid, Conversation.ConversationType.PRIVATE);
					// Flip to the cancel icon right away so the next tap takes the else branch.
					listen_together.setImageResource(R.drawable.icon_im_cancel_listen_together);
					listen_together.setTag(R.drawable.icon_im_cancel_listen_together);
					// Posts a message built here, with this user as both target and sender and the
					// target's current play info as JSON, so the handler receives it like a
					// private listen-to chat message; any failure while building it is dropped.
					if(null != message_queue){
						try {
							Bundle bundle = new Bundle();
							bundle.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
							bundle.putString(cfg_key.IM.TARGET_ID, wait_avatar_uid);
							bundle.putString(cfg_key.IM.SENDER_ID, wait_avatar_uid);
							bundle.putString(cfg_key.KEY_TYPE, cfg_key.IM.SYN_PLAY_INFO);
							bundle.putString(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_LISTENTO);
							bundle.putString(cfg_key.KEY_JSONSTR, IMProfile.GetTargetPlayInfo(wait_avatar_uid).toString());
							Message msg = new Message();
							msg.what = OperateType.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE;
							msg.obj = bundle;
							message_queue.sendMessage(msg);
						} catch (Exception e) {
							if(lg.isDebug()){
								e.printStackTrace();
							}
						}
					}
				}else{
					// In the cancel state the icon is not changed here; only an empty message 17
					// goes to the handler.
					if(null != message_queue){
						message_queue.sendEmptyMessage(17);
					}
				}
				
			}
		});
		
		title.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME);
		music_name.setTextColor(Color.rgb(99, 99, 99));
		music_artist.setTextColor(Color.rgb(99, 99, 99));
		music_artist.setTextSize(11.0f);
		// Start state by default, with image and tag set together so the click check reads the
		// same state.
		listen_together.setImageResource(R.drawable.icon_im_listen_together);
		listen_together.setTag(R.drawable.icon_im_listen_together);
	}
	
	public void PlayTargetMusic(){
		try {

			// The target's last shown play info must be a JSONObject holding name, artist and
			// hash; anything else leaves playback untouched.
			Object obj = IMProfile.GetTargetPlayInfoLastShowStatu(wait_avatar_uid);
			if (obj != null && obj instanceof JSONObject) {
				JSONObject jsonobj = (JSONObject) obj;
				if (jsonobj.has(cfg_key.KEY_MUSICNAME) && jsonobj.has(cfg_key.KEY_MUSICARTIST)
						&& jsonobj.has(cfg_key.KEY_MUSICHASH)) {
					PlayTask curTask = PlayQueue.getCurrentPlayTask();
					PlayTask task = new PlayTask();
					task.setInfo(cfg_key.IM.LISTEN_TOGETHER,
							DataHelper.JsonToHashMap(jsonobj));
					// Skips when the built task matches the current one, so the same song is not
					// posted for playback again.
					if (!task.isSameTask(curTask)) {
						PlayQueue.setCurrentTask(task);
						Bundle bundle = new Bundle();
						// Playback is requested by key: the hash goes in as both file path and
						// hash, and the bundle is posted to BackgroundService as PLAY_MUSIC.
						bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
						bundle.putString(cfg_key.KEY_FILEPATH,
								jsonobj.getString(cfg_key.KEY_MUSICHASH));
						bundle.putString(cfg_key.KEY_MUSICHASH,
								jsonobj.getString(cfg_key.KEY_MUSICHASH));
						BackgroundService
								.PostMessage(DataHelper.bundlePackageToMessage(
										new Message(), OperateType.PLAY_MUSIC, bundle));
						// Example: a row bound without KEY_MSGID keeps msgid at -1, so the song
						// plays but no listen-together record is added.
						if(time>0&&msgid>0){
							 IMReceiveMessageDispatcher.AddListenTogetherMusicRecord(getContext(), wait_avatar_uid, msgid, time, jsonobj);
						}
						
					} else {
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "[IMer]",
									"task.isSameTask(curTask) : "+task.isSameTask(curTask));
						}
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	public void register(Handler msgQ,String tag){
		this.message_queue = msgQ;
		this.tag = tag;
	}
	

	public void updateAvatar(){
		try {
			// With a pooled user and a non-empty avatar URL the image is loaded; otherwise
			// CacheHelper is asked to check that user's cached info.
			if (UserInfoPool.isContainUser(wait_avatar_uid)
					&& !DataHelper.IsEmpty(UserInfoPool
							.getUserInfo(wait_avatar_uid).getAvatar())) {

				int load_state = UIHelper.IninAvatar(avatar_area,
						wait_avatar_uid, UserInfoPool
								.getUserInfo(wait_avatar_uid).getAvatar());

				// A nonzero load state posts SCAN_LOCAL_FILES to this row's handler, but only
				// while BackgroundService has no queue of its own.
				if (load_state != 0) {
					if (BackgroundService.message_queue == null
							&& message_queue != null) {
						message_queue
								.sendEmptyMessage(OperateType.SCAN_LOCAL_FILES);
					}
				}
			} else {
				CacheHelper.checkUserInfoCache(mContext, wait_avatar_uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setData(HashMap<String,Object> data,boolean isScrollFast,boolean isScrollSlow,boolean isScrollVerySlow){
		if(data.containsKey(cfg_key.KEY_UID)){
			this.wait_avatar_uid = (String)data.get(cfg_key.KEY_UID);
		}
		// The avatar is refreshed after the uid is bound so it loads for the new user.
		updateAvatar();
		try {
			String musicname = (String)data.get(cfg_key.KEY_MUSICNAME);
			String musicartist = (String)data.get(cfg_key.KEY_MUSICARTIST);
			this.music_name.setText(musicname);
			this.music_artist.setText(musicartist);
			if(lg.isDebug()){
				lg.i(lg.fromHere(), "[IMer]", ""+data.toString());
			}
			// KEY_TIME is required; msgid is then reset to -1 and replaced only if the map has
			// KEY_MSGID, so a reused row does not keep another message's id.
			this.time = (Long)data.get(cfg_key.KEY_TIME);
			this.msgid = -1;
			if(data.containsKey(cfg_key.KEY_MSGID)){
				this.msgid = (Long)data.get(cfg_key.KEY_MSGID);
			}
		} catch (Exception e) {
			if(lg.isDebug()){
				e.printStackTrace();
			}
		}
		//根据一起听状态更新文字描述和按钮
		UpdateListenTogetherButton();
	}
	
	/**
	 * 更新状态一起听按钮
	 */
	public void UpdateListenTogetherButton(){
		// The button is shown first; only the branch where the target already listens to me hides
		// it.
		boolean isListentogether = false;
		listen_together.setVisibility(View.VISIBLE);
		//首先判定按钮状态，如果是未开始
		   if(DataHelper.IsEmpty(wait_avatar_uid) || (DataHelper.IsEmpty(IMProfile.GetListentargetId()) && DataHelper.IsEmpty(IMProfile.GetListenRootId()))){
			   //尚未开始一起听
			   title.setText(cfg_Notice.IM.NOTICE_PLAY_MUSIC_TITLE);
		   }else if(IMProfile.GetListentargetId().equals(wait_avatar_uid) || IMProfile.GetListenRootId().equals(wait_avatar_uid)){
			   //与此人处于一起听的状态中
			   title.setText(cfg_Notice.IM.NOTICE_LISTEN_TOGETHER);
			   // Only this branch selects the cancel icon below.
			   isListentogether = true;
		   }else{
			   //尚未与此人开始一起听
			   if(IMHelper.IsTargetListenToMe(wait_avatar_uid)){
				   // Hidden here only for this binding; the next call to this method makes it
				   // visible again before deciding.
				   listen_together.setVisibility(View.GONE);
				   title.setText(cfg_Notice.IM.NOTICE_LISTEN_TOGETHER);
			   }else{
				   title.setText(cfg_Notice.IM.NOTICE_PLAY_MUSIC_TITLE);
			   }
		   }
		   
		   // Icon and tag are only updated while the button stayed visible; a hidden button keeps
		   // its previous tag.
		   if(listen_together.getVisibility()==View.VISIBLE)
		   if(isListentogether){
			   listen_together.setImageResource(R.drawable.icon_im_cancel_listen_together);
			   listen_together.setTag(R.drawable.icon_im_cancel_listen_together);
		   }else{
			   listen_together.setImageResource(R.drawable.icon_im_listen_together);
			   listen_together.setTag(R.drawable.icon_im_listen_together);
		   }
		
	}
	
}
