/*
 * Runs the same padding-driven pull-to-refresh state machine as HeaderView, but numbers its states
 * differently (PULL_To_REFRESH is 0, DONE is 4) and has no LOADING state. The caller passes in
 * move and release events and keeps the state that comes back. The last state applied is stored
 * per instance and read back through getState. The height comes either from setheadContentHeight,
 * which subtracts 50 dp, or from setheadContentHeightForScrollView, which takes it unchanged.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;

import util.DataHelper;

public class HeaderViewEx extends LinearLayout {

	private final int RELEASE_To_REFRESH = 1;
	private final int PULL_To_REFRESH = 0;
	private final int REFRESHING = 2;
	private final int DONE = 4;
	String TAG = "HeaderViewEx";

	private int headContentHeight;

	private int HEADER_RATIO = 2;

	private boolean isBack;

	private LayoutInflater inflater;

	LoadingView arrowImageView;

	/**
	 * Starts at 0, so Visible reports true until a state first moves the header.
	 */
	private int total_offset = 0;

	/**
	 * Holds the last offset set while pulling; REFRESHING and DONE leave it alone.
	 */
	private int offseted = -1024;


	int mStartTime = -1;
	/**
	 * Kept for the dp-to-pixel conversion in setheadContentHeight.
	 */
	Context context_ = null;

	int LAST_STATE = -1;
	
	public HeaderViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		context_ = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_pull_down_refresh_headex, this);
		initHeaderView();
		this.setBackgroundResource(R.drawable.xbg_white);
	}

	public HeaderViewEx(Context context) {
		this(context, null);
		context_ = context;
	}

	public void initHeaderView() {
		arrowImageView = (LoadingView) findViewById(R.id.head_arrowImageView);
	}

	
	public int DealWithPullDownActionMove(int state, boolean isRecored, int startY, int tempY) {

		// Only REFRESHING or a missing start point skips the move handling here.
		if (state == REFRESHING || !isRecored)
			return state;

		int MoveDistance = (tempY - startY);

		int RelateMoveDistance = MoveDistance / HEADER_RATIO;

		if (state == RELEASE_To_REFRESH) {
			if (RelateMoveDistance < headContentHeight && MoveDistance > 0) {
				state = PULL_To_REFRESH;
				changeHeaderViewByState(state);
			} else if (MoveDistance <= 0) {
				state = DONE;
				changeHeaderViewByState(state);
			}
		}

		if (state == PULL_To_REFRESH) {
			if (RelateMoveDistance >= headContentHeight) {
				state = RELEASE_To_REFRESH;
				setBack();
				changeHeaderViewByState(state);
			} else if (MoveDistance <= 0) {
				state = DONE;
				changeHeaderViewByState(state);
			}
		}

		if (state == DONE) {
			if (MoveDistance > 0) {
				state = PULL_To_REFRESH;
				changeHeaderViewByState(state);
			}
		}

		if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
			// Example: a 240 px drag against a 100 px height gives 120 - 100 = 20 px of top
			// padding.
			offseted = total_offset = (RelateMoveDistance - headContentHeight);
			setPadding(0, total_offset, 0, 0);
		}

		return state;
	}

	public int DealWithPullDownActionUp(int state) {
		switch (state) {

		case PULL_To_REFRESH:
			state = DONE;
			changeHeaderViewByState(state);
			break;
		case RELEASE_To_REFRESH:
			state = REFRESHING;
			changeHeaderViewByState(state);
			break;
		}

		return state;
	}
	
	public int getState()
	{
		return LAST_STATE;
	}


	public void changeHeaderViewByState(int state) {

		LAST_STATE = state;

		switch (state) {

		case PULL_To_REFRESH:
			arrowImageView.start();
			arrowImageView.setVisibility(View.VISIBLE);

			if (getIsBack())
				UnsetBack();
			break;

		case RELEASE_To_REFRESH:
			arrowImageView.start();
			arrowImageView.setVisibility(View.VISIBLE);
			break;

		case REFRESHING:
			arrowImageView.start();
			total_offset = 0;
			setPadding(0, total_offset, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			break;

		case DONE:
			arrowImageView.stop();
			arrowImageView.setVisibility(View.GONE);
			// DONE hides the header by exactly its height, with no extra margin.
			total_offset = (-1) * headContentHeight;
			setPadding(0, total_offset, 0, 0);
			break;
		}
	}

	// getter setter
	public boolean getIsBack() {
		return isBack;
	}

	public void setBack() {
		isBack = true;
	}

	public void UnsetBack() {
		isBack = false;
	}
	
	public void reset(){
		// Resets only the stored offset and does not call setPadding, so Visible turns false while
		// the header stays where it is until the next state change.
		total_offset = (-1) * headContentHeight;

	}

	public int getheadContentHeight() {
		return headContentHeight;
	}

	public void setheadContentHeight(int _headContentHeight) {
		// Example: if 50 dp converts to 100 px, passing 300 stores 200 as both the threshold and
		// the hidden offset.
		headContentHeight =  _headContentHeight - DataHelper.dip2px(context_, 50.0f);

	}

	public void setheadContentHeightForScrollView(int _headContentHeight) {
		headContentHeight = _headContentHeight;

	}

	public boolean Visible() {
		return total_offset >= 0 ? true : false;
	}
	
	public void updateBackground(int resid)
	{
		setBackgroundResource(resid);
	}
}
