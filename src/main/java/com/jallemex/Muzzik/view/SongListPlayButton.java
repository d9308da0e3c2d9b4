/*
 * Play/stop button for song-list rows, with a looping loading animation. Loading sets the state to
 * 1 and posts the button itself as a Runnable; run steps through 16 colour frames, bouncing
 * between the ends and re-posting every 50 ms while isLoading holds. Play, Stop, Pause and
 * RealStop clear isLoading under a lock shared by every instance, which ends the loop at its next
 * tick, and set a state number and a fixed icon. setColor picks the play and stop drawables and
 * the frame set that init loads.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;

public class SongListPlayButton extends RelativeLayout implements Runnable{

	public ArrayList<Integer> res ;
	/**
	 * 0 after Play, 1 while loading, 2 after Stop or RealStop, 4 after Pause; Loading, Pause and
	 * RealStop skip their work when already in that state.
	 */
	public int CurrentState = 0 ;
	public ImageView icon = null ;
	public Context mContext ;
	/**
	 * Static, so every button synchronises on the same object once getLock has created it.
	 */
	public static Object lock = null ;
	
	/**
	 * Any value other than 1 or 2, including this starting -1, selects the blue set.
	 */
	public int Color = -1 ;
	public int RESOURCE_PLAY = R.drawable.icon_songlist_stop ;
	public int RESOURCE_STOP = R.drawable.icon_chosemusic_play ;
	
	public int position = 0 ;
	public boolean isLoading = true ;
	public boolean isRaising=true ;
	

	
	public SongListPlayButton(Context context)
	{
		this(context, null) ;
	}
	
	public SongListPlayButton(Context context , AttributeSet attrs)
	{

		super(context , attrs) ;
		mContext=context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.songlist_play_button, this) ;	
		icon = (ImageView) findViewById(R.id.songlist_play) ;
	}
	
	public void setColor(int iColor)
	{
		switch (iColor) {
		case 1:
			setPink() ;
			break;
		case 2:
			setOrange() ;
			break ;
		default:
			setBlue() ;
			break;
		}
		Color = iColor ;
	}
	
	public int getColor()
	{
		return Color ;
	}
	
	public void setPink()
	{
		RESOURCE_PLAY = R.drawable.icon_songlist_play_pink ;
		RESOURCE_STOP =  R.drawable.icon_songlist_stop_pink ;
	}
	
	public void setOrange()
	{
		RESOURCE_PLAY = R.drawable.icon_songlist_play_orange ;
		RESOURCE_STOP =  R.drawable.icon_songlist_stop_orange ;
	}
	
	public void setBlue()
	{
		RESOURCE_PLAY = R.drawable.icon_songlist_play_blue ;
		RESOURCE_STOP =  R.drawable.icon_songlist_stop_blue ;
	}
	
	public void Play()
	{
		synchronized (getLock()) {
			isLoading = false ;
		}
		CurrentState = 0 ;
		icon.setVisibility(View.VISIBLE);
		if (null != icon)
			icon.setBackgroundResource(RESOURCE_STOP);
	}

	public void Stop()
	{
		synchronized (getLock()) {
			isLoading = false ;
		}
		if (null != res)
			res.clear();
		CurrentState = 2 ;
		icon.setVisibility(View.VISIBLE);
		if (null != icon)
			icon.setBackgroundResource(R.drawable.icon_chosemusic_play);		
	}
	
	public void Pause()
	{
		synchronized (getLock()) {
			isLoading = false ;
		}
		if (4 != CurrentState)
		{
			CurrentState = 4 ;
			icon.setBackgroundResource(RESOURCE_PLAY);
		}	
	}
	
	public void Loading()
	{
		if (1 == CurrentState) return ;
		CurrentState = 1 ;
		synchronized (getLock()) {
			// Restarts the animation from frame 0 going up before the first post.
			position = 0 ;
			isRaising = true;
			isLoading = true ;
			post(this) ;			
		}

	}

	public void RealStop()
	{
		synchronized (getLock()) {
			isLoading = false ;
		}
		if (null != res)
			res.clear();

		icon.setVisibility(View.VISIBLE);
		if (2 != CurrentState)
		{
			CurrentState = 2 ;
			if (null != icon)
				icon.setBackgroundResource(RESOURCE_PLAY);		
		}
	
	}
	public Object getLock()
	{
		if (null == lock)
			lock = new Object() ;
		return lock ;
	}
	
	public void init()
	{
    	if (null == res)
    		res = new ArrayList<Integer>() ;
    	res.clear();
    	switch (Color) 
    	{
		case 1:
			initPink() ;
			break;
			
        case 2:
        	initOrange() ;
        	break ;
			
        default:
        	initBlue() ;
			break;
		}
	}
	
	@Override
	public void run() {
		// Frames are loaded lazily, in the current colour, on the first tick after the list is
		// empty.
		if (null == res || res.size() == 0)
			init() ;

		if (isLoading){
			int resId = 0 ;
		      // With 16 frames the index runs 0…15 and then overshoots to 16; this branch steps it
		      // back to 15 and shows frame 15 again, and the next tick shows 15 once more before
		      // going down. Each end frame therefore stays for three ticks, about 150 ms.
		      if (position < 0 || position >= res.size()){
		    	  if (position < 0)
		    		  isRaising = true ;
		    	  else 
		    		  isRaising = false ;
		    	  
		    	 if (isRaising){
		    		 position ++;
		    	 }else{
		    		 position --;
		    	 }
		    	 resId = res.get(position);
		    	 icon.setBackgroundResource(resId);

		      }else{
		    	  resId = res.get(position);
		    	  icon.setBackgroundResource(resId);
		    	  if (isRaising){
		    		  position++;
		    	   }else{
		    		  position--;
		    	   }
		       }
		}
		// Re-posts only while still loading, so clearing the flag under the lock stops the loop.
		synchronized (getLock()) {
			if (isLoading)
				postDelayed(this, 50);
		}
	}
	
	private void initPink()
	{
			   res.add(R.drawable.icon_loading_pink_0) ;
			   res.add(R.drawable.icon_loading_pink_1) ;
			   res.add(R.drawable.icon_loading_pink_2) ;
			   res.add(R.drawable.icon_loading_pink_3) ;
			   res.add(R.drawable.icon_loading_pink_4) ;
			   res.add(R.drawable.icon_loading_pink_5) ;
			   res.add(R.drawable.icon_loading_pink_6) ;
			   res.add(R.drawable.icon_loading_pink_7) ;
			   res.add(R.drawable.icon_loading_pink_8) ;
			   res.add(R.drawable.icon_loading_pink_9) ;
			   res.add(R.drawable.icon_loading_pink_10) ;
			   res.add(R.drawable.icon_loading_pink_11) ;
			   res.add(R.drawable.icon_loading_pink_12) ;
			   res.add(R.drawable.icon_loading_pink_13) ;
			   res.add(R.drawable.icon_loading_pink_14) ;
			   res.add(R.drawable.icon_loading_pink_15) ;			
	}
	
	private void initOrange()
	{
			   res.add(R.drawable.icon_loading_orange_0) ;
			   res.add(R.drawable.icon_loading_orange_1) ;
			   res.add(R.drawable.icon_loading_orange_2) ;
			   res.add(R.drawable.icon_loading_orange_3) ;
			   res.add(R.drawable.icon_loading_orange_4) ;
			   res.add(R.drawable.icon_loading_orange_5) ;
			   res.add(R.drawable.icon_loading_orange_6) ;
			   res.add(R.drawable.icon_loading_orange_7) ;
			   res.add(R.drawable.icon_loading_orange_8) ;
			   res.add(R.drawable.icon_loading_orange_9) ;
			   res.add(R.drawable.icon_loading_orange_10) ;
			   res.add(R.drawable.icon_loading_orange_11) ;
			   res.add(R.drawable.icon_loading_orange_12) ;
			   res.add(R.drawable.icon_loading_orange_13) ;
			   res.add(R.drawable.icon_loading_orange_14) ;
			   res.add(R.drawable.icon_loading_orange_15) ;			
	}
	
	private void initBlue()
	{
			   res.add(R.drawable.icon_loading_blue_0) ;
			   res.add(R.drawable.icon_loading_blue_1) ;
			   res.add(R.drawable.icon_loading_blue_2) ;
			   res.add(R.drawable.icon_loading_blue_3) ;
			   res.add(R.drawable.icon_loading_blue_4) ;
			   res.add(R.drawable.icon_loading_blue_5) ;
			   res.add(R.drawable.icon_loading_blue_6) ;
			   res.add(R.drawable.icon_loading_blue_7) ;
			   res.add(R.drawable.icon_loading_blue_8) ;
			   res.add(R.drawable.icon_loading_blue_9) ;
			   res.add(R.drawable.icon_loading_blue_10) ;
			   res.add(R.drawable.icon_loading_blue_11) ;
			   res.add(R.drawable.icon_loading_blue_12) ;
			   res.add(R.drawable.icon_loading_blue_13) ;
			   res.add(R.drawable.icon_loading_blue_14) ;
			   res.add(R.drawable.icon_loading_blue_15) ;			
	}    	
}
