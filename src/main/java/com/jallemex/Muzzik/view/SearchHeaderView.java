/*
 * Pull-down header that shows a LoadingView and moves itself by changing its top padding,
 * following states 0 (pull), 1 (release), 2 (refreshing) and 4 (done). The owning list passes its
 * state into DealWithPullDownActionMove on each move and into DealWithPullDownActionUp on release,
 * and keeps the state returned. changeHeaderViewByState applies the padding and indicator
 * visibility and records LAST_STATE. setheadContentHeight must run before any move, because the
 * thresholds and the hidden padding use headContentHeight.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;

import util.DataHelper;

/**
 * 带头角标，能旋转的
 * 
 */
public class SearchHeaderView extends LinearLayout {
	/**
	 * Kept so setheadContentHeight can convert dp with it.
	 */
	Context context_;
	
	
	LoadingView arrowImageView;// 头部图片

	
	private int headContentHeight;// 头部高度
	/**
	 * Set when a move crosses into release, and cleared on returning to pull or by the list on
	 * finger up.
	 */
	private boolean isBack;// 临时记录，辅助update

	private LayoutInflater inflater;
	/**
	 * 现在拉扯出去部分的头部距离
	 */
	private int total_offset = 0;
	public SearchHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context_ = context;

		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_pull_down_refresh_search_header, this);
		initHeaderView();

	}

	public void initHeaderView() {
		arrowImageView = (LoadingView) findViewById(R.id.head_arrowImageView);
	}

	public SearchHeaderView(Context context) {
		this(context, null);
		context_ = context;
	}

	private final int RELEASE_To_REFRESH=1;
	private final int PULL_To_REFRESH=0;
	private final int REFRESHING=2;
	private final int DONE=4;
	/**
	 * Halves the finger distance, so the header trails the finger.
	 */
	private int HEADER_RATIO = 2;// 头部伸出部分与屏幕移动的距离的平缓系数
	
	/**
	 * Runs only while not refreshing and after isRecored. The three ifs run in sequence, so a
	 * state changed by one block is then checked by the next; a jump from done to pull waits for
	 * the next move before the threshold is tested. Example with headContentHeight 100 and startY
	 * 300: tempY 560 gives a distance of 260 and a relative distance of 130, so the state becomes
	 * release with padding 30; tempY 400 gives a relative distance of 50, so pull with padding
	 * -50.
	 */
	public int DealWithPullDownActionMove(int state,boolean isRecored,int startY,int tempY)
	{
		if (state != REFRESHING) {
			if (isRecored) { //如果记录了，则外面就准备继承滑动了，先判断有木有越界

				int MoveDistance = tempY - startY;// 滑动距离
				int RelateMoveDistance = MoveDistance / HEADER_RATIO;// 真正能移动的距离

				if (state == RELEASE_To_REFRESH) {// 上一个状态是releasetorefresh
					if (RelateMoveDistance < headContentHeight 
							&& MoveDistance > 0) {
						changeHeaderViewByState(PULL_To_REFRESH);
						state = PULL_To_REFRESH;
					} else if (MoveDistance <= 0) {
						changeHeaderViewByState(DONE);
						state = DONE;
					}
					
				}

				if (state == PULL_To_REFRESH) {
					if (RelateMoveDistance >= headContentHeight) {
						changeHeaderViewByState(RELEASE_To_REFRESH);
						setBack();
						state = RELEASE_To_REFRESH;
					} else if (MoveDistance <= 0) {// 越过
						changeHeaderViewByState(DONE);
						state = DONE;
					}
				}

				if (state == DONE) {// 完成了，可以重新开始了，需要修正为pull to 刷新
					if (MoveDistance > 0) {
						changeHeaderViewByState(PULL_To_REFRESH);
						state = PULL_To_REFRESH;
					}
				}
				// 修正头部
				if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
					// Negative padding hides the part not yet pulled; the padding reaches 0 when
					// the relative distance equals the header height.
					total_offset = (RelateMoveDistance - headContentHeight);
					offseted = total_offset;
					setPadding(0, total_offset, 0, 0);
				}
			}
		}
		return state;
		
	}
	/**
	 * On release, pull drops back to done (hidden) and release becomes refreshing; other states
	 * return unchanged.
	 */
	public int DealWithPullDownActionUp(int state)
	{
		switch (state) {
		case PULL_To_REFRESH:
			changeHeaderViewByState(DONE);
			state = DONE;
			break;

		case RELEASE_To_REFRESH:
			state = REFRESHING;
			changeHeaderViewByState(state);
			break;

		default:
			break;
		}
		return state;
	}
	public int getState()
	{
		return LAST_STATE;
	}
	int mStartTime = -1;
	/**
	 * Holds -1 until the first state change.
	 */
	int LAST_STATE = -1;
	public void changeHeaderViewByState(int state) {
		LAST_STATE = state;

		switch (state) {
		case PULL_To_REFRESH:
			arrowImageView.start();
			arrowImageView.setVisibility(View.VISIBLE);// 显示进度条
			if (getIsBack()) {
				UnsetBack();
			}
			break;
		case RELEASE_To_REFRESH:
			arrowImageView.start();
			arrowImageView.setVisibility(View.VISIBLE);// 显示进度条
			break;

		case REFRESHING:
			arrowImageView.start();
			// While refreshing, the header is pinned fully shown at padding 0.
			total_offset = 0;
			setPadding(0, total_offset, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);// 显示进度条
		
			break;
		case DONE:
			arrowImageView.stop();
			arrowImageView.setVisibility(View.GONE);// 隐藏进度条
			// In the done state the header is hidden above the list by its own height.
			total_offset = -headContentHeight;
			setPadding(0, total_offset, 0, 0);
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

	int offseted = -1024;
	/**
	 * 回置刷新头
	 */
	public void reset() {
		// Changes only the stored offset; the padding follows on the next changeHeaderViewByState
		// call.
		total_offset = -headContentHeight; 

	}

	public int getheadContentHeight() {
		return headContentHeight;
	}

	/**
	 * 在view初始化完成时，会获得view的高度
	 * 
	 * @param _headContentHeight
	 */
	public void setheadContentHeight(int _headContentHeight) {

		// For example, a measured height of 300 with dip2px returning 165 gives 135.
		headContentHeight = _headContentHeight
				- DataHelper.dip2px(context_, 55);

	}

	/**
	 * True when the header is pulled at least fully out or is refreshing.
	 */
	public boolean Visible() {
		return total_offset >= 0;
	}
}
