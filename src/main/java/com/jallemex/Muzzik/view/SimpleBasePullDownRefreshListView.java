/*
 * A ListView that watches its own scrolling and asks for more rows when the last row comes into
 * view. onScroll records the visible range. Both onScroll and the idle scroll state call
 * ChecWhetherNeedLoadMore, which throttles by time before calling onLoadMore. That method tells
 * the registered OnRefreshListener and posts a delayed finish notice with CODE_LOAD_MORE_FINISH to
 * the Handler from setParentMessageQueue, reading both at that moment. Scroll direction lives in
 * SCROLL_DIRECTION, is changed through its setters and is reset when a fling starts.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jallemex.Muzzik.R;

import config.cfg_Time;

import util.NoticeRequestFinishHelper;

public class SimpleBasePullDownRefreshListView extends ListView implements AbsListView.OnScrollListener
{

	/**
	 * lastItemIndex is exclusive: the first visible index plus the visible count.
	 */
	public int firstItemIndex;
	public int lastItemIndex;
	private int totalItemCount;
	
	public Handler message_queue;

	boolean needPullDownRefresh = true;
	private boolean isRefreshable;

	private OnRefreshListener refreshListener;
	public int SCROLL_DIRECTION = 0;
	public final int SCROLL_UNKNOW = 0;
	public final int SCROLL_DOWN = 1;
	public final int SCROLL_UP = 2;
	public final int RELEASE_FOOTER = 8213;
	/**
	 * oldy of -1 marks that no earlier y is recorded, and ClearScrollDirection restores it.
	 */
	float oldy = -1;
	float nowy;
	long reqTime = 0;
	long reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;
	/**
	 * idle_reqTime holds the time of the last load-more request, and a new one needs more than
	 * idle_reqDis milliseconds to have passed.
	 */
	long idle_reqTime = 0;
	long idle_reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;
	
	int lastChildBottom = 0;

	//加载更多/刷新完毕时往message_queue添加delay消息用的消息码
	int CODE_LOAD_MORE_FINISH = -1;
	/**
	 * Both default to -1 until set through setLoadMoreFinishCode and setReqNewestFinish.
	 */
	int CODE_REQ_NEWEST_FINISH = -1;

	public SimpleBasePullDownRefreshListView(Context context)
	{
		super(context);
		init(context);
	}

	public SimpleBasePullDownRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public void init(Context context)
	{
		this.setCacheColorHint(context.getResources().getColor(R.color.transparent));
		// The list is its own scroll listener, so a caller's setOnScrollListener would replace it
		// and stop load-more.
		setOnScrollListener(this);
	}

	public void onScroll(AbsListView view, int _firstVisibleItem, int visibleItemCount, int _totalItemCount)
	{
		this.firstItemIndex = _firstVisibleItem;
		this.lastItemIndex = firstItemIndex + visibleItemCount;
		this.totalItemCount = _totalItemCount;
		// Reaching the top row marks the list refreshable again.
		if (firstItemIndex == 0)
		{
			isRefreshable = true;
		}
		
		ChecWhetherNeedLoadMore();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			ChecWhetherNeedLoadMore();
			break;
		// 手指脱离，惯性滚动
		case OnScrollListener.SCROLL_STATE_FLING:
			ClearScrollDirection();
			break;

		default:
			break;

		}

	}
	
	public void ChecWhetherNeedLoadMore(){
		// Lists of two rows or fewer never load more. Example: with 20 rows, 15 first and 5
		// visible, lastItemIndex is 20 and matches the total.
		if (totalItemCount > 2 && lastItemIndex == totalItemCount)
		{
			long now = System.currentTimeMillis();
			// onScroll and the idle state can both fire at the bottom, and this time gate lets
			// only the first through. The strict > also refuses a check exactly idle_reqDis ms
			// later.
			if (now - idle_reqTime > idle_reqDis)
			{
				idle_reqTime = now;
				reqTime = now;
				onLoadMore();
			}
		}
	}

	public boolean isScrollUp() {
		return SCROLL_DIRECTION == SCROLL_UP;
	}
	
	public boolean isScrollDown() {
		return SCROLL_DIRECTION == SCROLL_DOWN;
	}

	public void ClearScrollDirection() {
		oldy = -1;
		SCROLL_DIRECTION = SCROLL_UNKNOW;
	}

	public void setScrollDirectionUp() {
		SCROLL_DIRECTION = SCROLL_UP;
	}

	public void setScrollDirectionDown() {
		SCROLL_DIRECTION = SCROLL_DOWN;
	}
	
	public void CancelPullDownRefresh() {
		needPullDownRefresh = false;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
		// Setting a listener also marks the list refreshable.
		isRefreshable = true;
	}
	
	public void setLoadMoreFinishCode(int loadMoreFinish) {
		CODE_LOAD_MORE_FINISH = loadMoreFinish;
	}
	
	public void setReqNewestFinish(int reqNewestFinish) {
		CODE_REQ_NEWEST_FINISH = reqNewestFinish;
	}

	public interface OnRefreshListener
	{
		public void onRefresh();

		public void onLoadMore();
	}

	private void onLoadMore()
	{
		if (refreshListener != null)
		{
			refreshListener.onLoadMore();
		}
		// The delayed finish notice is posted whether or not a listener is registered.
		NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue, CODE_LOAD_MORE_FINISH);
	}

	private void onRefresh()
	{
		if (refreshListener != null)
		{
			refreshListener.onRefresh();
		}
		NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, CODE_REQ_NEWEST_FINISH);
	}

	public void setParentMessageQueue(Handler msg_queue) {
		message_queue = msg_queue;
	}

	private int measureView(View child) {
	    ViewGroup.LayoutParams p = child.getLayoutParams();
	    if (p == null) {
	        p = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    }

	    int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0 + 0, p.width);
	    int lpHeight = p.height;
	    int childHeightSpec;
	    if (lpHeight > 0) {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
	    } else {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    }
	    child.measure(childWidthSpec, childHeightSpec);
	    return childHeightSpec;
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
}
