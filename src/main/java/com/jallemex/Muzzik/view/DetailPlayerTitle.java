/*
 * Wraps a DetailTitleView header, inflated from detail_title, and passes most calls straight
 * through to it. register stores the handler and hands it to the header. DispatchMessage forwards
 * five player-event codes to the header. loadMusicInfo reads PlayService's state and posts delayed
 * events to the stored handler, which the header then receives. This means register must be called
 * before loadMusicInfo.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;

import service.PlayService;

public class DetailPlayerTitle extends LinearLayout{
	Context mContext;
	Handler message_queue;
	DetailTitleView header;
	public boolean isPlaying = false;
	public DetailPlayerTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = getContext();
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detail_title, this);
        initPannel();
	}
	
	public DetailPlayerTitle(Context context){
		this(context, null);
	}
	
	public void initPannel()
	{
		// The header exists only after the inflate in the constructor, so this lookup has to run
		// after it.
		header = (DetailTitleView) findViewById(R.id.no_play_title);
	}
	
	public void register(Handler msgQ , String Tag)
	{
		message_queue = msgQ;
		header.register(msgQ, Tag);
	}
	/**
	 * isAtTopPage is not read here. Every code listed below is forwarded regardless of which page
	 * is on top.
	 */
	public void DispatchMessage(Message msg , boolean isAtTopPage)
	{
		// player state events are forwarded to the header
		switch(msg.what)
		{
		case 8220:
		case 8221:
		case 8222:
		case 8227:
		case 8260:
			header.DispatchMessage(msg);
			break;
		}
	}
	public void loadMusicInfo()
	{
		// Any state other than 2 or -1 counts as playing. For example, state 0 posts 8220 after 1
		// s and 8221 after 2 s. State 4 posts 8220 and then 8227. Other states post only 8220.
		if ((2 != PlayService.getCurrentState())&&(-1 != PlayService.getCurrentState())) {
			// isPlaying is set only here and is never cleared inside this class.
			isPlaying = true;
			message_queue.sendEmptyMessageDelayed(8220, 1000);
			switch (PlayService.getCurrentState()) {
			case 0:
				message_queue.sendEmptyMessageDelayed(8221,
						2000);
				break;
			case 4:
				message_queue.sendEmptyMessageDelayed(8227,
						2000);
				break;
			}
		}
	}
	public void setTitle(int resTitle)
	{
		header.setTitle(resTitle);
	}
	public void updateMoreButtonResource(int resId)
	{
		header.updateMoreButtonResource(resId);
	}
	public void setConversionButtonColor(int iColor)
	{
		header.setConversionButtonColor(iColor);
	}
	public void onDestory()
	{
		header.onDestory();
	}
}
