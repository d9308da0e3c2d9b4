/*
 * Shows one title image that switches between a normal and a focus drawable according to a
 * chosen/not-chosen state. setResource must be called first, since both drawable ids start at 0.
 * It shows the focus image even though the state starts as not chosen, until update runs.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class ChoseMusicTitle extends RelativeLayout {

	private int titleId;
	private int titleFocusId;
	private final int STATE_CHOSE = 0;
	/**
	 * 1 means not chosen; update shows the normal image for any value other than STATE_CHOSE.
	 */
	private int currentState = 1;
	ImageView title;

	public ChoseMusicTitle(Context context) {
		this(context, null);
	}

	public ChoseMusicTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater index_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		index_inflater.inflate(R.layout.chose_music_title, this);
		title = (ImageView) this.findViewById(R.id.chose_music_tile);
	}

	public void setResource(int titleid_, int titleFocusId_) {
		titleId = titleid_;
		titleFocusId = titleFocusId_;
		title.setImageResource(titleFocusId);
	}

	public void setChoseState() {
		currentState = STATE_CHOSE;
		update();
	}

	public void setNotChoseState() {
		currentState = 1;
		update();
	}

	public boolean isChoseState() {
		return currentState == STATE_CHOSE;
	}

	public void update() {
		switch (currentState) {
		case STATE_CHOSE: {
			title.setImageResource(titleFocusId);
		}
			break;

		default: {
			title.setImageResource(titleId);
		}
			break;
		}
	}

	/**
	 * Shows the focus image without changing the state; the next update call restores the image
	 * that matches the state.
	 */
	public void setTouchState() {
        title.setImageResource(titleFocusId);
	}

	public void switchState() {
		switch (currentState) {
		case STATE_CHOSE:{
			this.setNotChoseState();
		}break;
		
		default:{
			this.setChoseState();
		}break;
		}
	}
}
