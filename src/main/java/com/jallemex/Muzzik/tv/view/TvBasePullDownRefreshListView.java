/*
 * Extends ListView with a pull-down refresh header and an automatic load-more near the end of the
 * list. Touch events drive a small state machine: ActionDown, ActionMove and ActionUp hand the
 * pull to TvHeaderViewEx, which returns the next state, and a release in state 1 triggers
 * onRefresh. Scroll callbacks record the visible window, a rough speed and the direction. When
 * scrolling goes idle, ChecWhetherNeedLoadMore may call onLoadMore. Refresh and load-more both
 * call the registered OnRefreshListener and then post a delayed finish notice to the
 * setParentMessageQueue Handler, using the code set by setReqNewestFinish or
 * setLoadMoreFinishCode.
 */
package com.jallemex.Muzzik.tv.view;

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
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.onMeasureCallbacker;

import config.cfg_Device;
import config.cfg_Time;

import util.NoticeRequestFinishHelper;
import util.data.lg;

public class TvBasePullDownRefreshListView extends ListView implements
		AbsListView.OnScrollListener
{
	/**
	 * When false, onTouchEvent hands events to ListView first and skips direction tracking and
	 * pull handling. CancelPullDownRefresh clears it.
	 */
	boolean needPullDownRefresh = true;

	/**
	 * Pull state shared with headView: each Deal method there takes the current value and returns
	 * the next one. A release in 1 fires a refresh, 2 blocks both move and release handling, and
	 * onRefreshComplete sets 4.
	 */
	private int state;

	private int CurrentState = 4; // 默认为4，普通状态

	// for guarenteed event response we record the last y properly
	private int lastY = -1;

	private boolean isRecored; // 表示是否向下滑了

	public TvHeaderViewEx headView;

	// 上一次滚动的方向
	private int lastScrollDirection = -1;

	// 本次滚动的方向
	private int scroll_direction = -1;

	/**
	 * 是否在list滑动
	 */
	private boolean isScrolling = false;

	/**
	 * 是否在fling的状态，只要fling了，不管是否滚动， 都是true
	 */
	public boolean isFling = false;

	/**
	 * 表示当前没有滚动，也没有pull或是fling
	 */
	public boolean isStop = true;

	private OnRefreshListener refreshListener;

	public int firstItemIndex;

	/**
	 * Set to firstItemIndex plus the visible count, which is one past the last visible position.
	 */
	public int lastItemIndex;

	private int totalItemCount;

	private int startY;

	private boolean isRefreshable;

	public onMeasureCallbacker onMeasureCallbacke;

	public Handler message_queue;

	public boolean isOnMeasure = false;

	/**
	 * 不要每次滑动到底部就load more
	 */
	long reqTime = 0;

	long reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;

	/**
	 * 在闲置状态下load more 特别另外弄一个时间戳
	 */
	long idle_reqTime = 0;

	/**
	 * Minimum gap in milliseconds between idle load-more requests, compared against idle_reqTime.
	 */
	long idle_reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;

	int lastChildBottom = 0;

	/**
	 * 每次滚动的时候这个参数都会变化
	 */
	private int previousFirstVisibleItem = 0;

	/**
	 * 首个可见条目变化时的时间戳
	 */
	private long previousEventTime = 0;

	/**
	 * 一秒滑动多少个
	 */
	public int speed = 0;
	
	/**
	 * 加载更多结束后需要响应的code
	 */
	int CODE_LOAD_MORE_FINISH = -1;
	
	/**
	 * 刷新回来结束后需要响应的code
	 */
	int CODE_REQ_NEWEST_FINISH = -1;

	/**
	 * 判断滑动的速度
	 */
	public boolean isScrollSlow()
	{
		// speed counts first-item changes per second, as measured in onScroll. At or below 10
		// counts as slow, at or above 16 as fast, and 11 to 15 is neither.
		return (Math.abs(speed)<=10);
	}

	public boolean isScrollFast()
	{
		return (Math.abs(speed)>=16);
	}

	public TvBasePullDownRefreshListView(Context context)
	{
		super(context);
		init(context);
	}

	public TvBasePullDownRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public void init( Context context )
	{
		setCacheColorHint(context.getResources().getColor(
			R.color.transparent));
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		initHeadView(context);
		this.setOnScrollListener(this);
	}

	/**
	 * 初始化头部view
	 * 
	 * @param context
	 */
	public void initHeadView( Context context )
	{
		// /////////开始下拉刷新的功能//////////
		headView = new TvHeaderViewEx(context);
		// The header has to be measured before its height can be read. measureView leaves the
		// height unconstrained so the header reports its natural size.
		measureView(headView);
		headView.setheadContentHeight(headView.getMeasuredHeight());
		headView.changeHeaderViewByState(0);
		this.smoothScrollBy(headView.getheadContentHeight(), 0);
		// Pulling stays off until onScroll reaches the top, a listener is set, or a refresh
		// completes.
		isRefreshable = false;
		// /////////下拉刷新功能结束//////////
	}

	/**
	 * 在滚动过程中的回调接口<br>
	 * firstVisibleItem 可见列表中表头的索引，即visibleItemCount的数目中，处于最顶部的item的索引。<br>
	 * visibleItemCount 一个屏幕中可见的item的数量，即visibleItemCount个item可以完全展现在一个屏幕上<br>
	 * totalItemCount 数据总数，即适配器里面总共有多少条数据。<br>
	 * 
	 * @param _firstVisibleItem
	 * @param visibleItemCount
	 * @param _totalItemCount
	 */
	@Override
	public void onScroll( AbsListView view , int _firstVisibleItem,
			int visibleItemCount , int _totalItemCount )
	{
		// speed is updated only when the top item changes, as 1000 divided by the milliseconds
		// since the previous change. A 50 ms gap gives 20 (fast) and 100 ms gives 10 (slow). The
		// first change is measured from 0 and gives 0. A zero gap gives Infinity, which the int
		// cast turns into Integer.MAX_VALUE.
		if (previousFirstVisibleItem != _firstVisibleItem)
		{
			long currTime = System.currentTimeMillis();
			speed = (int) ((1.0)/((currTime-previousEventTime))*1000);
			previousFirstVisibleItem = _firstVisibleItem;
			previousEventTime = currTime;
		}
		// 记录首位索引和总的条目数
		firstItemIndex = _firstVisibleItem; // 显示中的位置索引
		lastItemIndex = firstItemIndex+visibleItemCount; // 显示中的位置索引
		totalItemCount = _totalItemCount; // 所有条目
		// 滚动到列表开头，激活刷新的状态
		if (firstItemIndex==0)
		{
			// Reaching the top re-enables pulling. Only DealWithPullDownActionDown turns it off,
			// when a touch starts away from the top.
			isRefreshable = true;
		}
	}

	/**
	 * 滚动状态的改变时回调的接口
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onScrollStateChanged( AbsListView view , int scrollState )
	{
		// Every state change marks the list as moving, and only the idle case below clears these
		// flags again.
		isScrolling = true;
		isStop = false;
		switch (scrollState)
		{
			// 当列表静止的时候
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 滚动到列表底部自动加载更多
				/**
				 * 当手指离开屏幕的时候，不管有没有fling都会走这里的 并且前面会产生scroll的回调，所以这里就判断一次好了
				 */
				ChecWhetherNeedLoadMore();
				// 表示停止了
				isScrolling = false;
				isFling = false;
				isStop = true;
				// The finished gesture's direction is kept for getLastScrollDirection, and the
				// current one goes back to -1 until the next move sets it.
				lastScrollDirection = scroll_direction;
				scroll_direction = -1;
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				isFling = true;
				break;
		}
	}

	public boolean isScrolling()
	{
		return isScrolling;
	}

	/**
	 * 接近列表底部时加载更多
	 */
	public void ChecWhetherNeedLoadMore()
	{
		// Loads more when five or fewer items remain past the visible window. For example, 30
		// items with lastItemIndex 26 leaves 4. Lists of two or fewer items never trigger.
		if (totalItemCount>2 && (totalItemCount-lastItemIndex)<=5)
		{
			// 间隔不能太快
			long now = System.currentTimeMillis();
			// Throttled by idle_reqTime; reqTime is stamped as well, so both timestamps mark this
			// request.
			if ((now-idle_reqTime)>idle_reqDis)
			{
				idle_reqTime = now;
				reqTime = now;
				onLoadMore();
			}
		}
	}

	/**
	 * 获得当前状态
	 */
	public int getState()
	{
		return CurrentState;
	}

	/**
	 * 用于取消当前list的刷新功能
	 */
	public void CancelPullDownRefresh()
	{
		needPullDownRefresh = false;
	}

	/**
	 * 当前滚动状态
	 */
	public int ScrollState()
	{
		return scroll_direction;
	}

	/**
	 * 获得上一次滚动方向
	 */
	public int getLastScrollDirection()
	{
		return lastScrollDirection;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if (!needPullDownRefresh)
		{
			try
			{
				return super.onTouchEvent(event);
			}
			catch (Exception e)
			{
				if(lg.isDebug()) e.printStackTrace();
			}
		}

		// Direction is 0 when the finger moves up the screen and 1 otherwise. The first event
		// after construction only seeds lastY.
		int nowY = (int) event.getY(); // 当前Y
		// 表示刚刚开始，return之后再次画图的时候lasty=nowy了已经
		if (-1 != lastY)
		{
			if (nowY<lastY)
			{
				scroll_direction = 0;
			}
			else
			{
				scroll_direction = 1;
			}
		}
		// do not modefy
		lastY = nowY;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				ActionDown(event);
				break;

			case MotionEvent.ACTION_UP:
				ActionUp(event);
				break;

			case MotionEvent.ACTION_MOVE:
				ActionMove(event);
				break;
		}

		// ListView still receives every event. Any exception it throws is swallowed and reported
		// as not handled (false).
		boolean result = false;
		try
		{
			result = super.onTouchEvent(event);
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}

	public void ActionDown( MotionEvent event )
	{
		if (isRefreshable)
		{
			DealWithPullDownActionDown(event);
		}
	}

	public void ActionUp( MotionEvent event )
	{
		if (isRefreshable)
		{
			// 这个方法刷新用
			DealWithPullDownActionUp(event);
		}
	}

	public void ActionMove( MotionEvent event )
	{
		int tempY = (int) event.getY();
		// While state is 2, move events leave it unchanged, and so do releases. Only
		// onRefreshComplete, which setAdapter also runs, resets it.
		if (isRefreshable && 2!=state)
		{
			DealWithPullDownActionMove(tempY);
		}
	}

	public void DealWithPullDownActionDown( MotionEvent event )
	{
		// Pulling is allowed only if the touch begins with the first item at the top. Starting
		// lower disables it until onScroll sees the top again.
		if (firstItemIndex==0)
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
		// 记录当前触笔位置
		startY = (int) event.getY();
	}

	public void DealWithPullDownActionUp( MotionEvent event )
	{
		if (state!=2)
		{
			// A release in state 1 starts the refresh before the header computes the next state.
			if (1==state)
			{
				onRefresh();
			}
			state = headView.DealWithPullDownActionUp(state);
		}
		// Cleared on every release so the next pull records a fresh start point.
		isRecored = false;
		headView.UnsetBack();
	}

	public void DealWithPullDownActionMove( int tempY )
	{
		// 如果不是下拉状态
		if (!isRecored)
		{
			// A pull that begins mid-gesture, for example after scrolling back up to the top,
			// measures its distance from this move rather than from ActionDown.
			isRecored = true;
			startY = tempY;
		}

		state = headView.DealWithPullDownActionMove(state,isRecored,startY,tempY);
	}

	public void setonRefreshListener( OnRefreshListener onRefreshListener )
	{
		refreshListener = onRefreshListener;
		// Setting a listener re-enables pulling even when the list is not at the top.
		isRefreshable = true;
	}

	public void onRefreshComplete()
	{
		isRefreshable = true;
		// Leaving state 2 or 1 here lets move and release handling drive the header again.
		state = 4;
		headView.reset();
		headView.changeHeaderViewByState(state); // 4 代表正常状态
	}
	
	public void setLoadMoreFinishCode(int loadMoreFinish){
		this.CODE_LOAD_MORE_FINISH=loadMoreFinish;
	}
	public void setReqNewestFinish(int reqNewestFinish){
		this.CODE_REQ_NEWEST_FINISH= reqNewestFinish;
	}

	private void onLoadMore()
	{
		// The finish notice is posted even when no listener is set. Its code stays -1 unless
		// setLoadMoreFinishCode ran.
		if (refreshListener != null)
		{
			refreshListener.onLoadMore();
		}
		// 通知加载完毕CODE_LOAD_MORE_FINISH
		NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue,CODE_LOAD_MORE_FINISH);
	}

	private void onRefresh()
	{
		if (refreshListener != null)
		{
			refreshListener.onRefresh();
		}
		// 通知刷新完毕CODE_REQ_NEWEST_FINISH
		NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue,CODE_REQ_NEWEST_FINISH);
	}

	public void setParentMessageQueue( Handler msg_queue )
	{
		message_queue = msg_queue;
	}

	private int measureView( View child )
	{
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p==null)
		{
			// Without layout params, the header is measured at the device width with wrap-content
			// height.
			p = new ViewGroup.LayoutParams(cfg_Device.getWidth(this.getContext()),
				LayoutParams.WRAP_CONTENT);
		}
		// Against a zero, unspecified parent spec, a non-negative width becomes an exact spec. A
		// non-positive height falls to the unspecified branch below, so the child picks its own
		// height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0,p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight>0)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
				MeasureSpec.EXACTLY);
		}
		else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec,childHeightSpec);
		// Returns the height spec, but initHeadView ignores it and reads getMeasuredHeight
		// instead.
		return childHeightSpec;
	}

	public void setAdapter( BaseAdapter adapter )
	{
		super.setAdapter(adapter);
		// A new adapter resets the pull state and the header, as if a refresh had just finished.
		onRefreshComplete();
	}

	public void setHeaderBackgroundResource( int resid )
	{
		headView.setBackgroundResource(resid);
	}
}
