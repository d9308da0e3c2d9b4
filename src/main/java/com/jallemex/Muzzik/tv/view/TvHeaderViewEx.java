/*
 * A pull-to-refresh header whose top padding follows the finger and whose spinner shows the
 * refresh state. The caller keeps the state value, passes it into DealWithPullDownActionMove on
 * each move and DealWithPullDownActionUp on release, and stores what comes back. At rest the
 * padding is minus headContentHeight, which hides the header, so setheadContentHeight must be
 * called with the header's real height first. changeHeaderViewByState sets the spinner and padding
 * for each state and records it for getState.
 */
package com.jallemex.Muzzik.tv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;

import util.data.lg;

public class TvHeaderViewEx extends LinearLayout {
	private final int RELEASE_To_REFRESH = 1;
	private final int PULL_To_REFRESH = 0;
	private final int REFRESHING = 2;
	private final int DONE = 4;
	/**
	 * The header moves half as far as the finger.
	 */
	private int HEADER_RATIO = 2;
	private int headContentHeight;
	private LayoutInflater inflater;

	LoadingView arrowImageView;

	private boolean isBack;
	
	private int total_offset = 0;
	private int offseted = -1024;
	
	String TAG = "HeaderViewEx";
	
	int mStartTime = -1;
	
	Context context_ = null;
	
	int LAST_STATE = -1;
	
	public TvHeaderViewEx(Context context) {
		this(context, null);
		context_ = context;
	}

	@SuppressLint("ResourceAsColor")
	public TvHeaderViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		context_ = context;

		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_pull_down_refresh_headex, this);
		initHeaderView();
		setBackgroundResource(R.drawable.xbg_white);
	}
		
	public void initHeaderView() {
		arrowImageView = (LoadingView) findViewById(R.id.head_arrowImageView);
	}
	
	public int DealWithPullDownActionMove(int state,boolean isRecored,int startY,int tempY){
		// Ignores moves while refreshing or before the caller has recorded a start point.
		if (state != REFRESHING && isRecored) {
			int MoveDistance = tempY - startY;
			int RelateMoveDistance = MoveDistance / HEADER_RATIO;

			// These checks run in sequence, so a state changed in one block is tested again by the
			// blocks after it in the same call; DONE turning into PULL_To_REFRESH waits for the
			// next move to reach RELEASE_To_REFRESH.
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

			// With headContentHeight 100, a drag of 150 gives 75, so the padding is minus 25 and
			// the state stays pull; a drag of 200 gives 100, which switches to release with
			// padding 0.
			if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {							
				total_offset = RelateMoveDistance - headContentHeight;
				offseted = total_offset;
				this.setPadding(0, total_offset, 0, 0);
			}

		}
		return state;
	}
	
	public int DealWithPullDownActionUp(int state){
		// Releasing past the threshold starts refreshing with the header fully shown; releasing
		// short of it hides the header; any other state is returned unchanged.
		switch (state) {
		case RELEASE_To_REFRESH:
			state = REFRESHING;
			changeHeaderViewByState(state);
			break;
		case PULL_To_REFRESH:
			state = DONE;
			changeHeaderViewByState(state);
			break;
		default:
			break;
		}
		
		return state;
	}

	public int getState() {
		return LAST_STATE;		
	}
	
	// 当状态改变时候，调用该方法，以更新界面

	public void changeHeaderViewByState(int state) {
		// Keeps the last state shown, which getState returns even though the caller owns the live
		// state.
		LAST_STATE = state;
		switch (state) {
		case PULL_To_REFRESH:
			arrowImageView.start();			
			arrowImageView.setVisibility(View.VISIBLE);
			if (getIsBack()) {
				UnsetBack();
			}
			break;

		case RELEASE_To_REFRESH:
			arrowImageView.start();			
			arrowImageView.setVisibility(View.VISIBLE);
			break;

		case REFRESHING:
			arrowImageView.start();			
			
			total_offset = 0;
			this.setPadding(0, total_offset, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			break;

		case DONE:
			arrowImageView.stop();			
			arrowImageView.setVisibility(View.GONE);

			// A padding of minus the header height pushes the whole header above the top edge.
			total_offset = -headContentHeight;
			
			if(lg.isDebug()){
				lg.i(lg.fromHere(), lg._FUNC_(), "total_offset " + total_offset + " PaddingTop : " + this.getPaddingTop());
			}		
			
			this.setPadding(0, total_offset, 0, 0);

			break;
		}
	}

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
		// Changes only the stored offset; the padding stays as it is until the next state change.
		total_offset = -headContentHeight;
	}
	
	public int getheadContentHeight() {
		return headContentHeight;
	}

	public void setheadContentHeight(int _headContentHeight) {
		this.headContentHeight = _headContentHeight;
	}
	
	public void setheadContentHeightForScrollView(int _headContentHeight) {
		this.headContentHeight = _headContentHeight;
	}
	
	public boolean Visible(){
		// True once the header is fully pulled out or refreshing, both of which leave an offset of
		// 0 or more.
		return (total_offset >= 0) ? true : false;
	}
}
