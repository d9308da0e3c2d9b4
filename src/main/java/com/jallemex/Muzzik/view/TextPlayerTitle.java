/*
 * Title bar that switches between a plain text header and a player view, both inflated from one
 * layout. register passes one Handler and tag to both children and keeps the Handler for
 * loadMusicInfo, so register must come first. DispatchMessage forwards five playback codes to both
 * children. Title text and button calls go to the header, and playlist calls go to the player
 * view.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Time;

import service.PlayService;

public class TextPlayerTitle extends LinearLayout {

	Handler message_queue;
	/**
	 * Field initialisers run after the superclass constructor has stored the context, so this
	 * holds the Context passed to the constructor.
	 */
	Context mContext = this.getContext();
	
	TextTitleView header;
	WithPlayListInfoMusicView play_title;

	public TextPlayerTitle(Context context) {
		this(context, null);
	}

	public TextPlayerTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout.inflate(R.layout.text_title, this);
		initPannel();
	}

	public void initPannel() {
		header = (TextTitleView) findViewById(R.id.no_play_title);
		play_title = (WithPlayListInfoMusicView) findViewById(R.id.play_title);
	}

	public void register(Handler msgQ, String Tag) {
		message_queue = msgQ;
		header.register(msgQ, Tag);
		play_title.register(msgQ, Tag);
	}

	/**
	 * Only the five listed codes reach the children; every other code is dropped here.
	 */
	public void DispatchMessage(Message msg, boolean isAtTopPage) {
		switch (msg.what) {
			case 8220:
			case 8221:
			case 8222:
			case 8227:
			case 8260:
				header.DispatchMessage(msg);
				play_title.DispatchMessage(msg);
				break;
			default:
				break;
		}
	}

	/**
	* @Title: loadMusicInfo 
	* @Description: 按当前播放状态延时更新标题栏的播放按钮
	* @return void
	*/
	public void loadMusicInfo() {
		// Does nothing when the play state is -1 or 2. Otherwise it posts 8220 after one second,
		// and for state 0 or 4 it also posts 8221 or 8227 after two seconds. For example, state 0
		// yields 8220 then 8221, while state 3 yields only 8220. It throws NullPointerException if
		// register has not set message_queue.
		if (-1 != PlayService.getCurrentState()
				&& 2 != PlayService.getCurrentState()) {
			message_queue.sendEmptyMessageDelayed
			(8220, 1000);
			switch (PlayService.getCurrentState()) {
				case 0:
					message_queue.sendEmptyMessageDelayed
					(8221, 2000);
					break;
				case 4:
					message_queue.sendEmptyMessageDelayed
					(8227, 2000);
					break;
				default:
					break;
			}
		}
	}
	
	public void setTitle(String title_){
		header.setTitle(title_);
	}
	
	public void updateMoreButtonResource(int resId){
		header.updateMoreButtonResource(resId);
	}
	
	public void showBtn(){
		header.showBtn();
	}
	
	public void hideBtn(){
		header.hideBtn();
	}

	/**
	 * The title shows either the player (play_title) or the plain text title, one at a time; the
	 * slow forms fade the incoming one in.
	 */
	public void showPlayer() {
		switchTitle(play_title, header, 0);
	}

	public void hidePlayer() {
		switchTitle(header, play_title, 0);
	}

	public void slowShowPlayer() {
		switchTitle(play_title, header, cfg_Time.TIMER_DIS_TITLE_SHOW_PLAYLIST);
	}

	public void slowHidePlayer() {
		switchTitle(header, play_title, cfg_Time.TIMER_DIS_TITLE_SHOW_PLAYLIST);
	}

	/**
	 * Hides out before showing in, so both are never visible together. With a positive duration,
	 * in starts fully transparent and fades to opaque over that many milliseconds; with zero it
	 * appears at once.
	 */
	void switchTitle(View in, View out, long duration) {
		out.setVisibility(View.GONE);
		in.setVisibility(View.VISIBLE);
		if (duration > 0) {
			in.setAlpha(0f);
			in.animate().alpha(1f).setDuration(duration);
		}
	}

	public void hidePlaylist() {
		play_title.checkHidePlayList();
	}

	public void hidePlayerAndPlayList() {
		play_title.hidePlayerAndPlayList();
	}

	// An open player with its playlist is closed back to the compact view.
	public void CheckIsPlayerNeedHide() {
		if (play_title.is_show_control) {
			play_title.hidePlayerAndPlayList();
		}
	}
}
