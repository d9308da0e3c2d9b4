/*
 * Extends ListView with pull-down refresh and near-end load-more, both reported to an
 * OnRefreshListener and each followed by a delayed finish notice on a parent Handler. Scroll
 * callbacks keep the visible range plus scrolling and fling flags that callers can query. When
 * scrolling goes idle within five items of the end, a throttled load-more fires. Touch events
 * drive a small state machine: a down at the top arms pull-down, a move further down than the
 * touch slop sets RELEASE, and an up in RELEASE triggers refresh and sets state 2.
 * CancelPullDownRefresh hands every touch straight to ListView.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jallemex.Muzzik.R;

import config.cfg_Time;

import util.NoticeRequestFinishHelper;
import util.data.lg;

public class TimelineListView extends ListView implements AbsListView.OnScrollListener
{
	private OnRefreshListener refreshListener;
	boolean needPullDownRefresh = true;
	private final static int RELEASE = 1;
	/**
	 * lastItemIndex is first plus visible count, so it is one past the last visible position.
	 */
	public int firstItemIndex;
	public int lastItemIndex;
	private int totalItemCount;
	private boolean isRecored;
	private boolean isRefreshable;
	/**
	 * Pull state: 4 idle, RELEASE (1) armed, 2 refreshing; ActionMove is ignored while it is 2.
	 */
	private int state;

	/**
	 * Returned by getState; nothing in this class changes it from 4, and it is separate from
	 * state.
	 */
	private int CurrentState = 4;

	/**
	 * Previous touch Y, -1 until the first touch; only used to derive scroll_direction.
	 */
	private int lastY = -1;

	public Handler message_queue;

	private int startY;

	/**
	 * 0 when the finger moved up since the last event, 1 for down or no movement, -1 before any
	 * move and again once scrolling goes idle.
	 */
	private int scroll_direction = -1;

	public TimelineListView(Context context)
	{
		super(context);
		init(context);
	}

	public TimelineListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public void init(Context context)
	{
		this.setCacheColorHint(context.getResources().getColor( R.color.transparent));

		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int _firstVisibleItem, int visibleItemCount, int _totalItemCount)
	{
		firstItemIndex = _firstVisibleItem;
		lastItemIndex = firstItemIndex + visibleItemCount;
		totalItemCount = _totalItemCount;
		// Reaching the top turns pull-down back on; leaving the top does not turn it off here,
		// which happens on the next ACTION_DOWN.
		if (firstItemIndex == 0)
		{
			isRefreshable = true;
		}

	}

	private boolean isScrolling = false;

	public boolean isFling = false;

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState)
	{
		// Set on every state change and cleared only on IDLE, so both touch scrolling and flinging
		// report true.
		isScrolling = true;

		switch (scrollState)
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				ChecWhetherNeedLoadMore();
				isScrolling = false;
				isFling = false;

				scroll_direction = -1;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isFling = true;

				break;
		}


	}

	public boolean isScrolling()
	{
		return isScrolling;
	}


	/**
	 * idle_reqTime and idle_reqDis throttle load-more by wall-clock milliseconds; reqTime is
	 * updated alongside idle_reqTime.
	 */
	long reqTime = 0;
	long reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;
	long idle_reqTime = 0;
	long idle_reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;

	public void ChecWhetherNeedLoadMore()
	{
		// Needs more than two items and at most five past the last visible one. With 20 items,
		// first visible 12 and 4 visible, lastItemIndex is 16 and 20 - 16 = 4, so it fires if more
		// than idle_reqDis ms have passed since the previous load-more.
		if( totalItemCount > 2 && totalItemCount - lastItemIndex <= 5 )
		{
			long now = System.currentTimeMillis();
			if( now-idle_reqTime > idle_reqDis )
			{
				idle_reqTime = now;
				reqTime = now;
				onLoadMore();
			}
		}
	}



	public int  getState()
	{
		return CurrentState;
	}

	public void CancelPullDownRefresh()
	{
		needPullDownRefresh = false;
	}

	public int ScrollState()
	{
		return scroll_direction;
	}

	int lastChildBottom = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		// With pull-down cancelled, direction tracking and the pull state machine are skipped as
		// well.
		if (!needPullDownRefresh)
		{
			return super.onTouchEvent( event );
		}

		boolean onTouchEvent = false;
		int nowY = (int)event.getY();

		if (-1 != lastY)
		{
			if (nowY < lastY)
			{
				scroll_direction = 0;
			}
			else
			{
				scroll_direction = 1;
			}
		}
		lastY = nowY;

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				ActionDown( event );
			break;
			case MotionEvent.ACTION_UP:
				ActionUp( event );
			break;
			case MotionEvent.ACTION_MOVE:
				ActionMove( event );
		}

		// Exceptions from the base handling are swallowed, and the event is then reported as not
		// consumed.
		try
		{
			onTouchEvent = super.onTouchEvent(event);
		}
		catch( Exception e )
		{
			if( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
		return onTouchEvent;
	}

	public void ActionDown( MotionEvent event )
	{
		if( isRefreshable )
		{
			DealWithPullDownActionDown( event );
		}
	}

	public void ActionUp( MotionEvent event )
	{
		if( isRefreshable )
		{
			DealWithPullDownActionUp( event );
		}
	}

	public void ActionMove( MotionEvent event )
	{
		int tempY = (int)event.getY();

		if (isRefreshable && 2 != state)
		{
			DealWithPullDownActionMove( tempY );
		}
	}


	public void DealWithPullDownActionDown( MotionEvent event )
	{
		// Pull-down is armed only if the gesture starts with item 0 first; otherwise it stays off
		// until onScroll sees the top again or a refresh completes.
		if (0 == firstItemIndex)
		{
			isRefreshable = true;
			if (!isRecored)
			{
				isRecored = true;
			}
		}
		else
		{
			isRefreshable = false;
		}
		startY = (int)event.getY();
	}

	public void DealWithPullDownActionUp( MotionEvent event )
	{
		if (2 != state)
		{
			// A refresh fires only when the release happens in the RELEASE state. State 2 then
			// holds until onRefreshComplete.
			if (RELEASE == state)
			{
				onRefresh();
				state = 2;
			}
		}
		// Cleared so the next gesture records a fresh start point.
		isRecored = false;
	}

	public void DealWithPullDownActionMove( int tempY )
	{
		// If ACTION_DOWN did not record a start, the first move becomes the start point.
		if (!isRecored)
		{
			isRecored = true;
			startY = tempY;
		}
		// There is no header to measure, so a pull further down than a tap's slop arms the
		// refresh and any other position leaves the normal state 4.
		state = (tempY - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) ? RELEASE : 4;
	}

	public void setonRefreshListener(OnRefreshListener onRefreshListener)
	{
		refreshListener = onRefreshListener;
		isRefreshable = true;
	}

	/**
	 * Besides ending state 2, this also clears an armed RELEASE state; setAdapter calls it too.
	 */
	public void onRefreshComplete()
	{

		isRefreshable = true;
		state = 4;

	}


	/**
	 * Message codes for the delayed finish notices; they stay -1 until set by the setters below.
	 */
	int CODE_LOAD_MORE_FINISH = -1;
	int CODE_REQ_NEWEST_FINISH = -1;

	public void setLoadMoreFinishCode(int loadMoreFinish) {
		CODE_LOAD_MORE_FINISH = loadMoreFinish;
	}

	public void setReqNewestFinish( int reqNewestFinish )
	{
		CODE_REQ_NEWEST_FINISH = reqNewestFinish;
	}


	private void onLoadMore()
	{
		// The finish notice is scheduled even without a listener; it goes to message_queue, which
		// setParentMessageQueue supplies.
		if (refreshListener != null)
		{
			refreshListener.onLoadMore();

		}
		NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue,CODE_LOAD_MORE_FINISH);

	}

	private void onRefresh()
	{
		if (refreshListener != null)
		{
			refreshListener.onRefresh();
		}
		NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, CODE_REQ_NEWEST_FINISH);

	}

	public void setParentMessageQueue(Handler msg_queue)
	{
		message_queue = msg_queue;
	}

	public void setAdapter(BaseAdapter adapter)
	{
		// Resets the pull state so that a new adapter starts with refresh enabled and not in state
		// 2.
		super.setAdapter(adapter);
		onRefreshComplete();
	}


}
