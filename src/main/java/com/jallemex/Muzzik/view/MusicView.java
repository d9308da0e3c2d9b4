/*
 * Mini player bar that mirrors the play queue's current song and the play service's state.
 * DispatchMessage turns incoming message codes into loadMusicInfo, Play, Pause or Stop.
 * loadMusicInfo pulls the name, artist and state and hands them to setMusicInfo, which colours the
 * text and picks an icon state. CurrentState records the last shown state: 0 after Play or GoOn, 1
 * after Loading, 4 after Pause, and 2 when info is missing or the passed state is 2. A tap is
 * forwarded to BackgroundService only while the icon is visible.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfg_Device;
import config.cfg_Font;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class MusicView extends LinearLayout
{
	RelativeLayout Play;
	AlwaysMarqueeTextView musicname;
	AlwaysMarqueeTextView musicartist;
	ImageView playIcon;
	int CurrentState;
	String Tag = "MusicView";
	Handler message_queue;
	String tag = "";
	public MusicView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	public MusicView(Context context)
	{
		this(context, null);
	}
	public void register(Handler msgQ, String tag_)
	{
		message_queue = msgQ;
		tag = tag_;
	}
	/**
	 * Codes other than the four handled ones are ignored.
	 */
	public void DispatchMessage(Message msg)
	{
		//根据消息转playbtn状态
		switch(msg.what)
		{
			case 8220:
				loadMusicInfo();
				break;
			case 8221:
				Play();
				break;
			case 8227:
				Pause();
				break;
			case 8222:
				Stop();
				break;
		}
	}
	public void loadMusicInfo()
	{
		setMusicInfo(PlayQueue.getCurrentPlayMusicName(), PlayQueue.getCurrentPlayMusicArtist(), PlayService.getCurrentState());
	}
	public void setMusicInfo(String musicName, String Artist, int State)
	{
		if(lg.isDebug()) lg.i(lg.fromHere(), Tag, "setMusicInfo -- musicName = " + musicName + "  Artist = " + Artist
				+ " Visal:" + getVisibility());
		// If either field is empty, the texts, icon and visibility stay untouched and only state 2
		// is recorded.
		if(DataHelper.IsEmpty(musicName) || DataHelper.IsEmpty(Artist))
		{
			if(lg.isDebug()) lg.i(lg.fromHere(), Tag, "setMusicInfo -- Music info is NULL !!!");
			CurrentState = 2;
		}
		else
		{
			int fontColor = cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_BLUE;
			// Same colour codes as the card: 1 is pink, 2 is orange, and anything else keeps blue.
			switch(PlayQueue.getCurrentPlayColor())
			{
				case 1:
					fontColor = cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_PINK;
					break;
				case 2:
					fontColor = cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_ORANGE;
					break;
			}
			UIHelper.InitTextView(getContext(), musicname, 2, 15, fontColor, musicName);
			UIHelper.InitTextView(getContext(), musicartist, 2, 12, fontColor, Artist);
			// State 2 is only recorded; 0 resumes or plays, 4 pauses, and any other value shows
			// loading.
			if(2 == State)
				CurrentState = State;
			else if(0 == State)
			{
				// A 0 after a pause, for example paused at 4 and then resumed, goes through GoOn
				// instead of Play.
				if(4 == CurrentState)
				{
					GoOn();
				}
				else
				{
					Play();
				}
			}
			else if(4 == State)
				Pause();
			else
				Loading();
			setVisibility(View.VISIBLE);
		}
	}
	public void GoOn()
	{
		CurrentState = 0;
		playIcon.setVisibility(View.VISIBLE);
		playIcon.setImageResource(R.drawable.icon_homepage_player_stop);
		musicname.ableMarqueeAbility();
		musicartist.ableMarqueeAbility();
	}
	public void Play()
	{
		CurrentState = 0;
		playIcon.setVisibility(View.VISIBLE);
		playIcon.setImageResource(R.drawable.icon_homepage_player_stop);
		musicname.ableMarqueeAbility();
		musicartist.ableMarqueeAbility();
	}
	public void Pause()
	{
		CurrentState = 4;
		playIcon.setVisibility(View.VISIBLE);
		playIcon.setImageResource(R.drawable.icon_homepage_player_play);
		musicname.disableMarqueeAbility();
		musicartist.disableMarqueeAbility();
	}
	public void Loading()
	{
		CurrentState = 1;
		playIcon.setVisibility(View.GONE);
		musicname.ableMarqueeAbility();
		musicartist.ableMarqueeAbility();
	}
	/**
	 * Leaves CurrentState and the icon as they are; only the scrolling stops.
	 */
	public void Stop()
	{
		musicname.disableMarqueeAbility();
		musicartist.disableMarqueeAbility();
	}
	public void initView()
	{
		View.inflate(getContext(), R.layout.music_view, this);
		Play = (RelativeLayout)findViewById(R.id.player_btn);
		playIcon = (ImageView) findViewById(R.id.player_btn_icon);
		musicname = (AlwaysMarqueeTextView)findViewById(R.id.player_musicname);
		musicartist = (AlwaysMarqueeTextView)findViewById(R.id.player_musicartist);
		Play.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The action name describes the toggle about to happen: state 4 logs a play, and
				// anything else logs a pause.
				if(PlayService.getCurrentState() == 4)
				{
					Analyser.submitUserActionToUmeng(getContext(), tag, "PlayerPlay");
				}
				else
				{
					Analyser.submitUserActionToUmeng(getContext(), tag, "PlayerPause");
				}
				// While loading, the icon is GONE, so taps then send nothing.
				if( playIcon.getVisibility() == View.VISIBLE )
					BackgroundService.PostEmptyMessage(17);
			}
		});
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.music_bar).getLayoutParams();
		// Width is the screen width less 80 dp and 78.5 dp; on a 1080 px screen at density 3 that
		// is about 1080 − 240 − 235.5 ≈ 604 px.
		params.width = cfg_Device.getWidth(getContext())-DataHelper.dip2px(getContext(), 80)-DataHelper.dip2px(getContext(), 78.5f);
	}
}
