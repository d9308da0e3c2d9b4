/*
 * Drives the play button shown on a detail page, building on SongListPlayButton's fields and lock.
 * Each state method first clears isLoading inside the getLock() monitor, empties res, then sets
 * CurrentState and the icon. Play sets state 0 and shows the stop icon. Stop and MusicStop set
 * state 2, and Pause sets state 4, each showing a play icon. RealStop moves the button from 0 to 2
 * and leaves any other state alone.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jallemex.Muzzik.R;

public class DetailPlayButton extends SongListPlayButton{

	public DetailPlayButton(Context context) {
		this(context, null);
	}
	
	public DetailPlayButton(Context context , AttributeSet attributeSet)
	{
		super(context , attributeSet);
		this.mContext = context;
	}
	
	@Override
	public void Play()
	{
		synchronized (getLock())
		{
			isLoading = false;
		}
		if(res != null)
		{
			res.clear();
		}
		CurrentState = 0;
		icon.setVisibility(View.VISIBLE);
		if(icon != null)
			icon.setBackgroundResource(RESOURCE_STOP);
	}
	@Override
	public void Stop()
	{
		synchronized (getLock())
		{
			isLoading = false;
		}
		if(res != null)
		{
			// Clearing res and isLoading first means a later state change starts with no pending
			// load work.
			res.clear();
		}
		CurrentState = 2;
		icon.setVisibility(View.VISIBLE);
		if(icon != null)
			icon.setBackgroundResource(R.drawable.icon_chosemusic_play);
	}
	
	/**
	 * Does the same as Stop, but shows RESOURCE_PLAY instead of the fixed icon_chosemusic_play
	 * drawable.
	 */
	public void MusicStop()
	{
		synchronized (getLock())
		{
			isLoading = false;
		}
		if(res != null)
		{
			res.clear();
		}
		CurrentState = 2;
		icon.setVisibility(View.VISIBLE);
		if(icon != null)
			icon.setBackgroundResource(RESOURCE_PLAY);
	}
	
	@Override
	public void Pause()
	{
		synchronized (getLock())
		{
			isLoading = false;
		}
		if(res != null)
		{
			res.clear();
		}
		CurrentState = 4;
		// Unlike the other state methods, Pause keeps the icon's current visibility and only swaps
		// the drawable.
		icon.setBackgroundResource(RESOURCE_PLAY);
	}
	
	@Override
	public void Loading()
	{
		super.Loading();
	}
	
	@Override
	public void RealStop()
	{
		icon.setVisibility(View.VISIBLE);
		// Only state 0, set by Play, is turned into 2 here. States 2 and 4 keep their state and
		// icon, and the icon is only made visible.
		if(CurrentState == 0)
		{
			CurrentState = 2;
			if(icon != null)
				icon.setBackgroundResource(R.drawable.icon_chosemusic_play);
		}
	}
}
