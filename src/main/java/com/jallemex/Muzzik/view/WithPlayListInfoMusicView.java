/*
 * Combines a MusicView and a ScrollablePlaylistView behind one controller area that switches
 * between them. A tap on the controller either shows the playlist and hides the music view, or
 * hides the playlist and brings the music view back after a delay. is_show_control records which
 * of the two states is current. Player messages passed to DispatchMessage go to the music view,
 * and code 8220 also refreshes the playlist info.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Time;
import config.cfg_key;

import util.net.Analyser;

public class WithPlayListInfoMusicView extends RelativeLayout{

	Handler message_queue;
	String tag;
	String Tag="WithPlayListInfoMusicView";
	/**
	 * True while the playlist side is shown. showPlayerInterface sets it and hidePlayerInterface
	 * clears it.
	 */
	boolean is_show_control = false;
	MusicView musicView;
	ScrollablePlaylistView playlistView;
	ImageView control_icon;
	RelativeLayout Control;
	
	
	public WithPlayListInfoMusicView(Context context)
	{
		this(context,null);
	}
	
	public WithPlayListInfoMusicView(Context context,AttributeSet attr)
	{
		super(context,attr);
		initView();
	}

	public void register(Handler msgQ,String tag_)
	{
		message_queue = msgQ;
		tag = tag_;
		musicView.register(message_queue,tag);
		playlistView.register(message_queue, tag_);
	}
	
	public void DispatchMessage(Message msg)
	{
		switch(msg.what)
		{
			// 8220 refreshes the playlist and then falls through, so the music view receives it
			// too. 8221, 8222 and 8227 go only to the music view.
			case 8220:
				playlistView.setPlayListInfo();
				// falls through
			case 8221:
			case 8222:
			case 8227:
				musicView.DispatchMessage(msg);
				break;				
			default:break;
		}
	}
	
	
	public void initView()
	{
		inflate(getContext(), R.layout.with_playlist_music_view, this);
		Control = (RelativeLayout) findViewById(R.id.controller);
		control_icon = (ImageView) findViewById(R.id.control_icon);
		musicView = (MusicView) findViewById(R.id.musicView);
		playlistView = (ScrollablePlaylistView) findViewById(R.id.playlistView);
		Control.setOnClickListener(new OnClickListener() {
			// Debounce stamp kept per listener; -1 means no tap has been accepted yet.
			long lastClickStamp=-1;
			@Override
			public void onClick(View v) 
			{
				long now = System.currentTimeMillis();
				// A tap is accepted only if it is the first one or comes more than
				// TIMER_DIS_HOME_PAGE_CONTROL_PLAYER ms after the last accepted tap. Rejected taps
				// leave the stamp unchanged.
				if(-1==lastClickStamp||(now-lastClickStamp)>cfg_Time.TIMER_DIS_HOME_PAGE_CONTROL_PLAYER)
				{
					lastClickStamp=now;
					if(!is_show_control)
						showPlayerAndPlayList();
					else
					{
						hidePlayerAndPlayList();		
						Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_HIDE_PLAYER);
					}
				}
			}
		});
		
	}
	
	
	public void showPlayerAndPlayList()
	{
		playlistView.show();
		showPlayerInterface();
		musicView.setVisibility(View.GONE);
	}
	
	public void hidePlayerAndPlayList()
	{
		playlistView.hide();
		hidePlayerInterface();
		// The music view reappears only after TIMER_DIS_TITLE_SHOW_PLAYLIST ms and is posted on
		// the registered Handler, so register must have been called first.
		message_queue.postDelayed(new Runnable() 
		{
			@Override
			public void run() {
				musicView.setVisibility(View.VISIBLE);
			}
		}, cfg_Time.TIMER_DIS_TITLE_SHOW_PLAYLIST);
	}
	

	/**
	 * Hides only the playlist and leaves is_show_control and the music view as they are.
	 */
	public void checkHidePlayList()
	{
		playlistView.hide();
	}
	
	public void showPlayerInterface()
	{
		Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_SHOW_PLAYER);
		is_show_control =true;
	}
	
	public void hidePlayerInterface()
	{
		is_show_control =false;
	}
	
	/**
	 * Clears the shown flag without touching any view. Returns TIMER_DIS_HOME_PAGE_CONTROL_PLAYER
	 * if the flag was set, otherwise 0.
	 */
	public int forResetControl()
	{
		int ret=0;
		if(is_show_control)
		{
			hidePlayerInterface();		
			ret=cfg_Time.TIMER_DIS_HOME_PAGE_CONTROL_PLAYER;
		}
		return ret;
	}
}
