/*
 * ListView with a pull-down refresh header and a load-more trigger when scrolling stops near the
 * end. onTouchEvent records the scroll direction and sends down, move and up events to
 * SearchHeaderView, storing the state it returns in `state`. A release while in state 1 calls
 * onRefresh. An idle scroll state runs ChecWhetherNeedLoadMore, which is limited by a time gap.
 * Both paths call the listener and then post a finish code through message_queue with
 * NoticeRequestFinishHelper, so setParentMessageQueue and the finish codes should be set
 * beforehand. onRefreshComplete, which setAdapter also calls, returns the header to done.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jallemex.Muzzik.R;

import config.cfg_Time;

import util.NoticeRequestFinishHelper;

//包含 头部刷新，底部加载更多
public class SearchListView extends ListView implements AbsListView.OnScrollListener
{

	public Handler message_queue;


	boolean needPullDownRefresh = true;// 准备实现的变量低下拉刷新可以用
	private boolean isRecored;// 能否记录值
	private int startY;// 开始Y
	public SearchHeaderView headView;// 头部
	private OnRefreshListener refreshListener;// 监听器

	private int CurrentState = 4;// 原来的状态


	private boolean isRefreshable;// 是否能刷新？
	/**
	 * Uses the header's state values, where 2 means refreshing and 4 means done.
	 */
	private int state;// 现在的状态记录，是实时的
	
	/**
	 * -1 means no earlier event, so the first touch sets no direction.
	 */
	private int lastY = -1;
	int CODE_LOAD_MORE_FINISH = -1;
	int CODE_REQ_NEWEST_FINISH = -1;

	/**
	 * 0 after the finger moved up, 1 after it moved down or stayed level, and -1 again once
	 * scrolling goes idle.
	 */
	private int scroll_direction = -1;// 记录是滑上还是滑下的
	private boolean isScrolling = false;// 刷新状态
	public boolean isFling = false;// 记录是否是fling状态

	public int firstItemIndex;
	public int lastItemIndex;
	private int totalItemCount;

	// 滑动过程中分页加载的日期
	long reqTime = 0;
	long reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;// 请求时间补足
	long idle_reqTime = 0;
	/**
	 * The minimum gap in milliseconds between two load-more calls.
	 */
	long idle_reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;// 请求分页加载时间间隔

	int lastChildBottom = 0;// 记录滑动之前的最后显示的child的bottom

	public SearchListView(Context context) {
		super(context);

		init(context);

	}

	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public void init(Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.transparent));// 消除滑动时候的屏幕闪烁
		// 头部初始化
		initHeadView(context);

		setOnScrollListener(this);
		
	}


	public void initHeadView(Context context) {

		headView = new SearchHeaderView(context);
		measureView(headView);
		// The header is measured before it is attached, so its height is known for the thresholds.
		headView.setheadContentHeight(headView.getMeasuredHeight());

		// 初始化箭头的动画
		headView.changeHeaderViewByState(0);
		smoothScrollBy(headView.getheadContentHeight(), 0);
		addHeaderView(headView);
		// Stays off until a listener is set or the list reports its first item at the top.
		isRefreshable = false;
	}

	@Override
	public void onScroll(AbsListView view, int _firstVisibleItem,
			int visibleItemCount, int _totalItemCount) {

		firstItemIndex = _firstVisibleItem;
		lastItemIndex = firstItemIndex + visibleItemCount;
		totalItemCount = _totalItemCount;
		// This only switches refresh on; it is switched off again in DealWithPullDownActionDown
		// when a touch starts away from the top.
		if (firstItemIndex == 0) {
			isRefreshable = true;

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {

		// Any scroll-state change marks scrolling; only the idle state clears it.
		isScrolling = true;

		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			isFling = true;// 飞速滑动状态

			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 当ListView停止时检测是否加载更多
			ChecWhetherNeedLoadMore();

			isScrolling = false;

			isFling = false;

			// 还原滑动状态
			scroll_direction = -1;
			break;
		}
	}

	public boolean isScrolling() {
		return isScrolling;
	}

	public void ChecWhetherNeedLoadMore() {
		// Needs more than two items and at most five past the visible end; for example, a total of
		// 30 with lastItemIndex 26 leaves 4, which loads more.
		if (totalItemCount > 2 && totalItemCount - lastItemIndex <= 5) { // 获更多代码
			long now = System.currentTimeMillis();
			// Calls within idle_reqDis of the last one are dropped.
			if (now - idle_reqTime > idle_reqDis) {
					idle_reqTime = now;
				reqTime = now;

				onLoadMore();

			}

		}

	}

	public int getState() {
		return CurrentState;
	}


	/*
	 * 关闭下拉刷新
	 */
	public void CancelPullDownRefresh() {
		needPullDownRefresh = false;
	}

	public int ScrollState() {
		return scroll_direction;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With pull-down refresh off, no direction or header tracking happens.
		if (!needPullDownRefresh) {
			return super.onTouchEvent(event);
		}
		int nowY = (int) event.getY();
		// 决定是向上还是向下滑动
		if (-1 != lastY) {
			if (nowY < lastY) {
				scroll_direction = 0;
			} else {
				scroll_direction = 1;
			}
		}

		lastY = nowY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			ActionDown(event);

			break;
		case MotionEvent.ACTION_UP:
			// 恢复ListView的状态

			ActionUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			ActionMove(event);
			break;
		}
		// An exception from the list's own handling is swallowed and the event reported as not
		// consumed.
		try {
			return super.onTouchEvent(event);
		} catch (Exception ex) {

		}
		return false;

	}

	public void ActionDown(MotionEvent event) {
		if (isRefreshable) {
			DealWithPullDownActionDown(event);
		}
	}

	public void ActionUp(MotionEvent event) {
		if (isRefreshable) {
			DealWithPullDownActionUp(event);
		}

	}

	public void ActionMove(MotionEvent event) {

		int tempY = (int) event.getY();
		if (isRefreshable) {
			if (2 != state) // 正在刷新时不再处理滑动
			{
				DealWithPullDownActionMove(tempY);

			}
		}
	}

	public void DealWithPullDownActionDown(MotionEvent event) {
		// The top check runs again on every touch down.
		if (firstItemIndex == 0) {
			isRefreshable = true;
			if (!isRecored) {
				isRecored = true;

			}
		} else {
			isRefreshable = false;
		}

		startY = (int) event.getY();
	}

	public void DealWithPullDownActionUp(MotionEvent event) {
		if (state != 2) // 如果不是刷新，这里应该就是wait和none
		{
			// State 1 triggers onRefresh here, before the header turns it into 2.
			if (1 == state) {

				onRefresh();

			}

			state = headView.DealWithPullDownActionUp(state);
		}

		// Clearing this makes the next gesture record a fresh startY.
		isRecored = false;
		headView.UnsetBack();
	}

	public void DealWithPullDownActionMove(int tempY) {

		// A move with no recorded start takes its own Y as the start, so the pull distance begins
		// at 0.
		if (!isRecored) {
			isRecored = true;

			startY = tempY;
		}
		state = headView.DealWithPullDownActionMove(state, isRecored, startY,
				tempY);

	}

	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		refreshListener = onRefreshListener;
		isRefreshable = true;

	}

	public void onRefreshComplete() {
		isRefreshable = true;
		// 4 is the done state, which hides the header.
		state = 4;
		headView.reset();
		headView.changeHeaderViewByState(state);
	}
	public void setLoadMoreFinishCode(int loadMoreFinish){
		CODE_LOAD_MORE_FINISH = loadMoreFinish;
	}
	public void setReqNewestFinish(int reqNewestFinish){
		CODE_REQ_NEWEST_FINISH = reqNewestFinish;
	}
	private void onLoadMore() {
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
		// The finish code is posted even when no listener is set.
		NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue, CODE_LOAD_MORE_FINISH);

	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}

		NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, CODE_REQ_NEWEST_FINISH);
	}

	public void setParentMessageQueue(Handler msg_queue) {
		message_queue = msg_queue;
	}

	/**
	 * Measures the child with no size limit from a parent, and with an exact height only when its
	 * layout params give a positive one.
	 */
	private int measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);

		return childHeightSpec;

	}

	/**
	 * 设置适配器
	 */
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
		// Each new adapter also resets the header to hidden.
		onRefreshComplete();
	}

	/**
	 * 设置头部背景
	 * 
	 * @param resid
	 */
	public void setHeaderBackgroundResource(int resid) {
		headView.setBackgroundResource(resid);
	}

}
