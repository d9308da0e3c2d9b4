/*
 * Runs a pull-down-to-refresh header as a small state machine and moves the header by changing its
 * own top padding. The owning list calls DealWithPullDownActionMove on each touch move and
 * DealWithPullDownActionUp on release, passing the current state and keeping the one returned.
 * changeHeaderViewByState applies the visuals and padding for a state. setheadContentHeight must
 * be called first, since every threshold and offset is measured against that height.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;

public class HeaderView extends LinearLayout {

	private final int RELEASE_To_REFRESH = 0;
	private final int PULL_To_REFRESH = 1;
	private final int REFRESHING = 2;
	private final int DONE = 3;
	private final int LOADING = 4;
	String TAG = "HeaderView";

	private int headContentHeight;

	/**
	 * Finger travel is divided by this, so the header moves half as far as the touch.
	 */
	private int HEADER_RATIO = 2;

	private boolean isBack;

	private LayoutInflater inflater;

	private LoadingView arrowImageView;

	private int total_offset = -1;
	
	/**
	 * Static, so every HeaderView shares it; each state change overwrites it.
	 */
	static int LAST_STATE = -1;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_pull_down_refresh_head, this);
		initHeaderView();
		this.setBackgroundResource(R.drawable.xbg_white);
	}

	public HeaderView(Context context) {
		this(context, null);
	}

	public void initHeaderView() {
		arrowImageView = (LoadingView) findViewById(R.id.head_arrowImageView);
	}

	public int DealWithPullDownActionMove(int state, boolean isRecored, int startY ,int tempY)
	{

		// Moves are ignored while refreshing or loading, or when no start point was recorded, and
		// the state comes back unchanged.
		if( state == REFRESHING || state == LOADING || !isRecored)
			return state;


		int MoveDistance =  (tempY - startY); 

		int RelateMoveDistance = MoveDistance/HEADER_RATIO;

		//Setting the header view display status
		if (state == RELEASE_To_REFRESH) {
			if (RelateMoveDistance < headContentHeight && MoveDistance > 0) {
				state = PULL_To_REFRESH;
				changeHeaderViewByState(state);
			} else if (MoveDistance  <= 0)
			{
				state = DONE;
				changeHeaderViewByState(state);
			}
		}


		if (state == PULL_To_REFRESH) {
			if (RelateMoveDistance >= headContentHeight) {
				state = RELEASE_To_REFRESH;
				setBack();
				changeHeaderViewByState(state);
			} else if ( MoveDistance  <= 0)
			{
				state = DONE;
				changeHeaderViewByState(state);
			}
		}

		// Checked last, so a pull that starts from DONE becomes PULL_To_REFRESH and still gets its
		// padding set below in the same call.
		if (state == DONE) {
			if ( MoveDistance  > 0) {
				state = PULL_To_REFRESH;
				changeHeaderViewByState(state);
			}

		}

		if ( state == PULL_To_REFRESH||state == RELEASE_To_REFRESH)
		{
			// Padding is the scaled pull minus the header height, so part of the header stays
			// hidden until it is pulled past its full height. Example: startY 100, tempY 300 and
			// height 80 give MoveDistance 200 and RelateMoveDistance 100, so the state becomes
			// RELEASE_To_REFRESH with padding 20.
			total_offset = (RelateMoveDistance - headContentHeight);
			setPadding(0, total_offset, 0, 0);
		}

		return state;
	}

	
	public int DealWithPullDownActionUp(int state)
	{
		// Only the two pulling states change on release; any other state is returned as it came.
		switch(state)
		{

		case RELEASE_To_REFRESH:
			state = REFRESHING;
			changeHeaderViewByState(state);
			break;
		case PULL_To_REFRESH:
			state = DONE;
			changeHeaderViewByState(state);
			break;
		}
		
		return state;
	}


	public void changeHeaderViewByState(int state) {
		
		
		LAST_STATE = state;
		switch (state) {
		
		case RELEASE_To_REFRESH:
			arrowImageView.start();
			arrowImageView.setVisibility(View.VISIBLE);
			break;
		case PULL_To_REFRESH:

			arrowImageView.start();
			arrowImageView.setVisibility(View.VISIBLE);

			if (getIsBack())
				UnsetBack();
			break;

		case REFRESHING:
			total_offset = 0;
			setPadding(0, total_offset, 0, 0);
			arrowImageView.start();
			arrowImageView.setVisibility(View.VISIBLE);
			break;

		case DONE:
			// Pushes the header a further 100 px above its own height.
			total_offset = ((-1) * headContentHeight) - 100;
			setPadding(0, total_offset, 0, 0);
			arrowImageView.stop();
			arrowImageView.setVisibility(View.GONE);
			break;
		}
	}

	//getter setter
	public boolean getIsBack()
	{
		return isBack;
	}
	public void setBack() {
		isBack = true;
	}

	public void UnsetBack() {
		isBack = false;
	}

	public int getheadContentHeight() {
		return headContentHeight;
	}

	public void setheadContentHeight(int _headContentHeight) {
		headContentHeight = _headContentHeight;

	}

	public boolean Visible()
	{
		// True only once the top padding is zero or more, as after REFRESHING or a pull past the
		// header height; the initial -1 reads as hidden.
		return total_offset >= 0? true:false;
	}
	
	public void hideHeaderView(){
		total_offset = ((-1) * headContentHeight);
		setPadding(0, total_offset, 0, 0);

	}
}
