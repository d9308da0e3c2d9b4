/*
 * Player strip that shows the current track name and artist and a play/pause button.
 * DispatchMessage maps playback codes to loadMusicInfo, Play, Pause or Stop. loadMusicInfo pulls
 * the track details from PlayQueue and the state from PlayService, and setMusicInfo turns that
 * state into one of the display methods. CurrentState holds the last shown state (0 playing, 4
 * paused, 1 loading, 2 as passed in or when info is empty) and decides between GoOn and Play. A
 * debounced controller button flips is_show_control, and forResetControl lets the owner close that
 * panel.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfg_Font;
import config.cfg_Time;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class homePagePlayerView extends LinearLayout{

	private Context mContext ;
	String Tag = "homePagePlayerView" ;
	Handler  message_queue ;
	
	ImageButton Control;//play control
	RelativeLayout Play ;
	ImageView playIcon ;//play Icon
	AlwaysMarqueeTextView musicname ;
	AlwaysMarqueeTextView musicartist ;
	
	String tag = Tag ;
	
	boolean is_show_control = false ;
	
	/**
	 * -1 until a state is first shown. It is read only to tell a resume from paused (4) apart from
	 * a fresh play.
	 */
	int CurrentState = -1 ;
	
	public homePagePlayerView(Context context)
	{
		super(context);
		initView();
	}
	
	public homePagePlayerView(Context context, AttributeSet attr)
	{
		super(context, attr);
		initView();
	}
	
	public void register(Handler mq ,String tag_string)
	{
		message_queue = mq ;
		tag = tag_string ;
	}
	
	public void DispatchMessage(Message msg)
	{
		switch(msg.what)
		{
		case 8220:
			loadMusicInfo();
			break ;
		case 8221:
			Play();
			break ;
		case 8227:
			Pause();
			break ;
		case 8222:
			Stop();
			break ;
		default:
			break ;
		}
	}
	
	public void loadMusicInfo()
	{
		setMusicInfo(PlayQueue.getCurrentPlayMusicName(), PlayQueue.getCurrentPlayMusicArtist(), PlayService.getCurrentState());
	}
	public void setMusicInfo(String musicName, String Artist ,int State)
	{
		if(lg.isDebug())  lg.i(lg.fromHere(), Tag, "setMusicInfo -- musicName = " + musicName +
				"  Artist = " + Artist );
		// An empty name or artist leaves the text and icon untouched and records state 2.
		if( DataHelper.IsEmpty(musicName) || DataHelper.IsEmpty(Artist ) ) 
		{
			if(lg.isDebug())  lg.i(lg.fromHere(), Tag, "setMusicInfo -- Music info is NULL !!!");
			CurrentState = 2 ;
		}
		else
		{
			int font_color ;
			// Color 1 selects pink, 2 selects orange, and any other value selects blue. Both text
			// lines get the same color.
			switch(PlayQueue.getCurrentPlayColor()) 
			{
				case 1 :
					font_color = cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_PINK ;
					break ;
				case 2 :
					font_color = cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_ORANGE ;
					break ;
				default :
					font_color = cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_BLUE ;
					break ;
			}
			UIHelper.InitTextView(mContext, musicname, 2, 15f, font_color, musicName);
			UIHelper.InitTextView(mContext, musicartist, 2, 12f, font_color, Artist);
			// State 0 plays, or resumes when the last shown state was 4. State 4 pauses, state 2
			// is only recorded, and any other value shows loading.
			if(2 == State) {
				CurrentState = State ;
			}
			else if(State == 0) {
				if(4 == CurrentState) GoOn();
				else Play();
			}
			else if(4 == State)
			{
				Pause();
			}
			else
			{
				Loading();
			}
		}
	}
	
	/**
	 * Has the same visible effect as Play.
	 */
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
		CurrentState = 4 ;
		playIcon.setVisibility(View.VISIBLE);
		playIcon.setImageResource(R.drawable.icon_homepage_player_play);
		musicname.disableMarqueeAbility();
		musicartist.disableMarqueeAbility();
	}
	
	public void Loading()
	{
		CurrentState  = 1 ;
		// Hiding the icon also disables the Play click, which posts only while the icon is
		// visible.
		playIcon.setVisibility(View.GONE);
		musicname.ableMarqueeAbility();
		musicartist.ableMarqueeAbility();
	}
	
	public void Stop()
	{
		// CurrentState and the icon are left as they were, so a later state 0 after a pause still
		// resumes through GoOn.
		musicname.disableMarqueeAbility();
		musicartist.disableMarqueeAbility();
	}
	
	public void initView()
	{	
		mContext = this.getContext() ;
		
		View.inflate(mContext, R.layout.home_page_player, this);
		
		Control = (ImageButton)findViewById(R.id.controller);
		Play = (RelativeLayout)findViewById(R.id.player_btn);
		playIcon = (ImageView)findViewById(R.id.player_btn_icon);
		
		Control.setOnClickListener(new OnClickListener() {
			
			// The listener is an anonymous object, so this timestamp belongs to this listener and
			// survives between clicks.
			long lastClickStamp = -1 ;
			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
				// Clicks closer together than TIMER_DIS_HOME_PAGE_CONTROL_PLAYER milliseconds are
				// ignored and do not reset the timestamp.
				if( -1 == lastClickStamp || now - lastClickStamp > cfg_Time.TIMER_DIS_HOME_PAGE_CONTROL_PLAYER){
					
					lastClickStamp = now;
					if(false == is_show_control)
						 showPlayerInterface();
					else hidePlayerInterface();
				}
			}
		});
		
		musicname = (AlwaysMarqueeTextView)findViewById(R.id.player_musicname);
		musicartist = (AlwaysMarqueeTextView)findViewById(R.id.player_musicartist);
		
		Play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event logged is the action the click is about to cause: "PlayerPlay" when
				// the service reports 4, otherwise "PlayerPause".
				if(4 == PlayService.getCurrentState())
				{
					Analyser.submitUserActionToUmeng(getContext(), tag, "PlayerPlay");
				}
				else 
				{
					Analyser.submitUserActionToUmeng(getContext(), tag, "PlayerPause");
				}
				// Message 17 goes to BackgroundService only when the icon is showing, that is, not
				// in the loading state.
				if(playIcon.getVisibility() == View.VISIBLE) BackgroundService.PostEmptyMessage(17);
			}
		});
	}
	
	public void showPlayerInterface()
	{
		Analyser.submitUserActionToUmeng(mContext, tag, "ShowPlayer");
		is_show_control = true ;
	}
	
	public void hidePlayerInterface()
	{
		Analyser.submitUserActionToUmeng(mContext, tag, "HidePlayer");
		is_show_control = false ;
	}
	
	/**
	 * Returns 0 if the panel was already hidden. Otherwise it hides the panel and returns the
	 * debounce interval, which the caller can use as a delay.
	 */
	public int forResetControl()
	{
		int result = 0 ;
		if(is_show_control)
		{
			hidePlayerInterface();
			result = cfg_Time.TIMER_DIS_HOME_PAGE_CONTROL_PLAYER ;
		}
		return result ;
	}
}
