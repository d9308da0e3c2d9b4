/*
 * Image title tile with a chosen flag (0 chosen, 1 not) that switchState toggles. setChoseState
 * and setNotChoseState both apply the normal background, and setTouchState applies the pressed
 * one.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class SearchMusicTitle extends RelativeLayout {

	ImageView title;

	ImageView below;

	private final int STATE_CHOSE = 0;
	/**
	 * Starts as not chosen.
	 */
	private int currentState = 1;
	
	
	
	private int titleid;

	private int backid;
	private int backClickid;
	
	public SearchMusicTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chose_music_title,this);
		title = (ImageView) findViewById(R.id.chose_music_tile);
		backid = R.drawable.bg_search_title_area_normal;
		backClickid = R.drawable.bg_search_title_area_click;

	}
	public SearchMusicTitle(Context context) {
		this(context, null);

	}

	/**
	 * Sets the title image's background rather than the tile's.
	 */
	public void setResource(int V) {
		titleid = V;

		title.setBackgroundResource(titleid);
	}


	public void setChoseState() {
		currentState = STATE_CHOSE;
		setBackgrounds();
	}

	public void setNotChoseState() {
		currentState = 1;
		setBackgrounds();

	}

	public boolean isChoseState() {
		return currentState == STATE_CHOSE;
	}
	public void setBackgrounds(){
		setBackgroundResource(backid);
	}
	public void setTouchState(){
		setBackgroundResource(backClickid);
	}
	/**
	 * Any value other than 0 switches to chosen.
	 */
	public void switchState() {
		switch(currentState){
		case STATE_CHOSE:
			setNotChoseState();
			break;
		default:
			setChoseState();
		
		}
		
	}


}
