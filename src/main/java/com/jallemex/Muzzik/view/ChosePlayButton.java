/*
 * Drives a play/stop image button with a loading animation drawn frame by frame on the UI thread.
 * Loading posts the view itself as a Runnable, and run shows one frame and reposts itself every 50
 * ms while isLoading is set. Play, Stop and RealStop clear that flag, so the chain ends on its
 * next tick. Writes to isLoading in the public methods and the repost check in run are
 * synchronized on one lock object.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;

public class ChosePlayButton extends RelativeLayout implements Runnable {

	/**
	 * Static, so a single lock, created lazily by getLock, is shared by every button.
	 */
	private static Object lock = null;
	ArrayList<Integer> res;

	final int STATE_PLAY = 0;
	final int STATE_LOADING = 1;
	final int STATE_STOP = 2;

	int CurrentState = STATE_PLAY;
	ImageView icon = null;
	Animation animation = null;

	Context mContext;

	public ChosePlayButton(Context context) {
		this(context, null);
	}

	public ChosePlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		LayoutInflater index_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		index_inflater.inflate(R.layout.xchose_play_button, this);

		icon = (ImageView) this.findViewById(R.id.chose_music_play);
	}

	/**
	 * Playing shows the stop drawable, and Stop shows the play drawable.
	 */
	public void Play() {
		synchronized (this.getLock()) {
			isLoading = false;
		}
		CurrentState = STATE_PLAY;
		icon.setVisibility(View.VISIBLE);
		if (null != icon) {
			icon.setBackgroundResource(R.drawable.icon_chosemusic_stop);
		}
	}

	public void Stop() {
		synchronized (this.getLock()) {
			isLoading = false;
		}
		CurrentState = STATE_STOP;
		icon.setVisibility(View.VISIBLE);
		if (null != icon) {
			icon.setBackgroundResource(R.drawable.icon_chosemusic_play);
		}
	}

	/**
	 * Does nothing while already loading, so repeated calls do not post a second animation chain.
	 */
	public void Loading() {
		if (STATE_LOADING != CurrentState) {
			CurrentState = STATE_LOADING;

			synchronized (this.getLock()) {
				position = 0;
				isRaising = true;
				isLoading = true;
				post(this);
			}
		}

	}

	/**
	 * Switches to the stopped image only from STATE_PLAY. Called while loading, it ends the
	 * animation but leaves the state at STATE_LOADING, so a later Loading call is ignored until
	 * Play or Stop runs.
	 */
	public void RealStop() {
		synchronized (this.getLock()) {
			isLoading = false;
		}
		icon.setVisibility(View.VISIBLE);
		if (CurrentState == STATE_PLAY) {
			CurrentState = STATE_STOP;
			if (null != icon) {
				icon.setBackgroundResource(R.drawable.icon_chosemusic_play);
			}
		}
	}

	private Object getLock() {
		if (null == ChosePlayButton.lock) {
			ChosePlayButton.lock = new Object();
		}
		return ChosePlayButton.lock;
				
	}

	public void init() {
		if (null == res) {
			res = new ArrayList<Integer>();
		}
		res.clear();
		res.add(R.drawable.icon_loading_grey_0);
		res.add(R.drawable.icon_loading_grey_1);
		res.add(R.drawable.icon_loading_grey_2);
		res.add(R.drawable.icon_loading_grey_3);
		res.add(R.drawable.icon_loading_grey_4);
		res.add(R.drawable.icon_loading_grey_5);
		res.add(R.drawable.icon_loading_grey_6);
		res.add(R.drawable.icon_loading_grey_7);
		res.add(R.drawable.icon_loading_grey_8);
		res.add(R.drawable.icon_loading_grey_9);
		res.add(R.drawable.icon_loading_grey_10);
		res.add(R.drawable.icon_loading_grey_11);
		res.add(R.drawable.icon_loading_grey_12);
		res.add(R.drawable.icon_loading_grey_13);
		res.add(R.drawable.icon_loading_grey_14);
		res.add(R.drawable.icon_loading_grey_15);
	}

	/**
	 * position is the index of the next frame to show, and isRaising gives the direction of the
	 * back-and-forth sweep.
	 */
	private int position = 0;
	private boolean isLoading = true;
	private boolean isRaising = true;

	@Override
	public void run() {
		if (null == res) {
			init();
		}

		// 在加载帧之间来回播放
		if (isLoading) {
			if (position >= 0 && position < res.size()) {
				int resId = res.get(position);
				icon.setBackgroundResource(resId);
				if (isRaising) {
					position++;
				} else {
					position--;
				}
			} else {
				// When position has run past either end (16 or -1 with 16 frames), the direction
				// flips and it steps back inside, so the end frame repeats. Frame 15 stays up for
				// three ticks: show 15 and move to 16, step back to 15 and show it, then show 15
				// and move to 14.
				if (position < 0) {
					isRaising = true;
				} else {
					isRaising = false;
				}
				if (isRaising) {
					position++;
				} else {
					position--;
				}
				int resId = res.get(position);
				icon.setBackgroundResource(resId);
			}
		}

		// The repost is decided under the lock, so a stop call made meanwhile ends the chain here.
		synchronized (this.getLock()) {
			if (isLoading) {
				postDelayed(this, 50);
			}
		}
	}

}
