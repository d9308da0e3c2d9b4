/*
 * A chat row showing a shared song, looked up by message id in TwDetailPool, with its title,
 * artist, sharer avatar and a play/stop icon. setData marks the id and fills the labels; if the
 * pool lacks the entry, it clears them and asks CacheHelper to fetch. UpdateAvatar and
 * UpdatePlayerState then refresh the avatar and the icon. Tapping the avatar area either toggles
 * the song that is already playing (message 17 to BackgroundService) or starts a new PLAY_MUSIC
 * request with duration, hash and a PlayTask, then tells the registered handler to reset the play
 * queue. register should be called first so the handler and analytics tag are set.
 */
package com.jallemex.Muzzik.IM.view;

import android.content.Context;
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
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;
import com.jallemex.Muzzik.view.MuzzikImageView;

import config.cfg_Operate.OperateType;
import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.TwDetailPool;
import model.UserInfoPool;

import service.BackgroundService;
import service.PlayService;

import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.CacheHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

/**
 * 聊天进行中，对分享过来的音乐的描述
 */
public class ChatShareMuzzik extends RelativeLayout {

	MuzzikImageView avatar_area;     // 用户的图标
	ImageView play;             // 播放按键
	TextView music_name;         // 音乐的名字
	TextView music_artist;
	public Handler message_queue; // 音乐信息推送的消息队列
	String tag;                     // 统计行为时候需要这个参数
	private Context mContext ;
	/**
	 * Time of the last accepted tap; clickPlayButton ignores taps that come less than 1000 ms
	 * after it.
	 */
	long last_click_time = 0;  // 单机留有一秒的时延来系统稳定
	String wait_avatar_uid = ""; //  用户图标需要延迟更新
	String mark_msgid = ""; // 记录具体是那首音乐
	/**
	 * Last state read from PlayService; -1 means no state has been read yet.
	 */
	int playState = -1;

	public ChatShareMuzzik(Context context){
		this(context,null);
	}
	public ChatShareMuzzik(Context context, AttributeSet attrs){
		super(context,attrs);
		this.mContext = context ;
		LayoutInflater.from(context).inflate(R.layout.chat_item_share_muzzik,this);
		InitPannel();
	}

	public void InitPannel() {
		avatar_area = (MuzzikImageView) findViewById(R.id.avatar_area);
		play = (ImageView) findViewById(R.id.play);
		music_name = (TextView) findViewById(R.id.music_name);
		music_artist = (TextView) findViewById(R.id.music_artist);
		// clickPlayButton is wired to the no-argument callback; the View overload is left empty.
		avatar_area.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			@Override
			public void onClick() {
				clickPlayButton();
			}
			@Override
			public void onClick(View v) {
			}
		}));
		music_name.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME);
		music_name.setTextSize(13);
		music_artist.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		music_artist.setTextSize(11);
	}

	/**
	 * 传进来一个消息队列，和统计用的标签
	 * @param msgQ
	 */
	public void register(Handler msgQ,String name){
		message_queue = msgQ;
		tag = name;
	}

	/**
	 * 点击播放按键的界面逻辑如下
	 * 1)如果状态尚未播放，则点击之后播放
	 * 2)如果状态是播放中，则点击之后停止播放
	 */
	private void clickPlayButton() {
		// Analytics is sent before the checks below, so taps rejected by them are still counted.
		Analyser.submitUserActionToUmeng(getContext(),tag,cfg_key.UserAction.KEY_UA_PLAY);
		// With no pool entry for the marked id there is nothing to play or toggle.
		if (!TwDetailPool.isContain(mark_msgid)){
			return;
		}
		long now = System.currentTimeMillis();
		// Debounce example: a tap at 10000 ms is accepted, one at 10600 is dropped (600 < 1000),
		// and one at 11000 is accepted because 1000 is not below 1000.
		if ((now - last_click_time) < (1000)){
			return;
		}
		last_click_time = now;
		// 生成播放的信息
		HashMap<String, Object> map = TwDetailPool.getTwDetailInfo(mark_msgid);
		String id = mark_msgid;
		if (lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(), id);
		// When this id is already the current play path, message 17 is posted instead of a new
		// play request, as the inline comment describes.
		if (DataHelper.isSamePlayPath(id)){ // 如果请求的和缓存的是同一个，则按照播放和暂停处理
			BackgroundService.PostEmptyMessage(17);

		}else{           // 如果不是同一首，则申请在线播放

			if (BackgroundService.message_queue != null){
				int DURATION = 0;
				try {
					// The duration may be stored as an Integer or a String. An Integer is used as
					// is, an empty string gives 0, and any other string is parsed. A bad number or
					// a non-String value throws, the catch handles it, and DURATION stays 0.
					Object d = map.get(cfg_key.KEY_MUSICDURATION);
					if (d instanceof Integer)
					DURATION = (Integer)d;
					else if (DataHelper.IsEmpty((String)d))
					DURATION = 0;
					else DURATION = Integer.parseInt((String)d);

				} catch (Exception e) {
					if (lg.isDebug())e.printStackTrace();
				}
				PlayService.setDuration(lg.fromHere(), DURATION);
				// Records this row's play-icon identity string, so UpdatePlayerState can later
				// recognise which row started playback.
				PlayService.setClickButton(ChatShareMuzzik.this.PlayToString());
				IMHelper.CancelListenRelation(mContext);
				PlayTask task = new PlayTask();
				task.setInfo(tag,TwDetailPool.getTwDetailInfo(mark_msgid));
				PlayQueue.setCurrentTask(task);
				// 广播消息给后台，并且在后台告诉播放界面要改变状态
				Bundle b = new Bundle();
				b.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
				b.putString(cfg_key.KEY_FILEPATH, mark_msgid);
				b.putString(cfg_key.KEY_MUSICHASH, (String)map.get(cfg_key.KEY_MUSICHASH));
				// The play request uses the message id as the file path, plus the song hash from
				// the pool entry.
				BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, b));
				// The handler is told to reset the play queue only after the play request has been
				// posted.
				if (message_queue != null) message_queue.sendEmptyMessage(OperateType.RESET_PLAY_QUEUE);
			}else if (lg.isDebug()){
				lg.i(lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL");
							}
		}
	}

	/**
	 *
	 * @return 返回音乐的唯一标识
	 */
	public String GetMuzzikId(){
		return mark_msgid;
	}

	/**
	 * 用户的头像需要进行更新
	 */
	public void UpdateAvatar(){
		try {
			// An empty uid does nothing, because the else belongs to the inner if. A known user
			// with an avatar is drawn now. Otherwise a user-info fetch is requested so a later
			// UpdateAvatar call can draw it.
			if (!DataHelper.IsEmpty(wait_avatar_uid))
			if (UserInfoPool.isContainUser(wait_avatar_uid)
					&&!DataHelper.IsEmpty(UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar()))
				{
				UIHelper.InitShareMuzzikAvatar(avatar_area,wait_avatar_uid,
						UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
			}else{
				CacheHelper.checkUserInfoCache(mContext, wait_avatar_uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传入一首歌的唯一id，标记之，然后从消息池子当中获得，
	 * 展开具体的数据内容
	 * @param msgid
	 */
	public void setData(String msgid){
		// An unknown msgid starts a cache fetch, marks the view with it and clears the title and
		// artist, so setData must be called again once the data arrives.
		mark_msgid = msgid;
		if (!TwDetailPool.isContain(msgid)) {
			if (lg.isDebug()) lg.e(lg.fromHere(),"[IMer]","TwDetailPool.isContain(msgid) FAIL");
			music_name.setText("");
			music_artist.setText("");
			UpdatePlayerState();
			CacheHelper.checkTwCache(mContext, msgid);
			return;
		}
		HashMap<String, Object> map = TwDetailPool.getTwDetailInfo(msgid);
		if  (map.containsKey(cfg_key.KEY_MUSICNAME)){
			music_name.setText((String)map.get(cfg_key.KEY_MUSICNAME));
		}
		if (map.containsKey(cfg_key.KEY_MUSICARTIST)){
			music_artist.setText((String)map.get(cfg_key.KEY_MUSICARTIST));
		}
		// The sharer's uid is kept so UpdateAvatar can be retried once the user info is cached.
		wait_avatar_uid = (String) map.get(cfg_key.KEY_UID);
		UpdateAvatar();
		UpdatePlayerState();
	}

	/**
	 * 更新播放器的界面状态
	 */
	void UpdatePlayerState(){
		if (PlayService.getCurrentState()!=playState){
			playState = PlayService.getCurrentState();
		}
		// Only the row whose id is the current play path mirrors the player. States 0 and 1 show
		// the stop icon, and every other state shows the play icon.
		boolean isTheSampePath = DataHelper.isSamePlayPath(mark_msgid);
		if (isTheSampePath){
			switch (playState) {
			case 0:
			case 1:
				Play();
				break;
			default:
				Stop();
				break;
			}
		}else{
			// Another song is current. If this row was recorded as the click source, that record
			// is cleared and the icon returns to play.
			if (PlayToString().toString().equals(PlayService.getClickButton())){
				PlayService.setClickButton("");
			}
			play.setImageResource(R.drawable.icon_chat_share_muzzik_play);
		}
	}

	/**
	 * 播放每一次都看成是一个新的点击按键
	 * 如果是一个新的点击按键，那么重新播放
	 * @return
	 */
	public String PlayToString(){
		// View.toString includes the view's identity hash, so the result tells this row's icon
		// apart from other rows. It is cut to 50 characters: a 72-character string keeps only its
		// first 50.
		String ret ="";
		if (play == null) return ret;
		try {
			ret = play.toString();
			ret = ret.length()>=50 ? ret.substring(0, 50) : ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 进入播放状态
	 */
	public void Play(){
		// The icon shows the action a tap would take, so the playing state displays the stop
		// image.
		play.setImageResource(R.drawable.icon_chat_share_muzzik_stop);
	}

	/**
	 * 进入暂停状态
	 */
	public void Stop(){
		play.setImageResource(R.drawable.icon_chat_share_muzzik_play);

	}

}
