/*
 * Turns a ListView into a notification list with pull-down refresh and load-more on scroll. A
 * HeaderViewEx is measured and added as the list header in init. onScroll records the visible
 * window, and onScrollStateChanged checks that window for load-more. onTouchEvent routes down,
 * move and up events into the header, which returns each new pull state. Refresh and load-more
 * both call the registered OnRefreshListener and then post a delayed finish notice, with a code
 * the caller sets, to the Handler given by setParentMessageQueue.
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

public class NotificationListViewEx extends ListView implements
		AbsListView.OnScrollListener {
	public HeaderViewEx headView;
	

	/**
	 * When false, onTouchEvent skips all pull-down handling and the view behaves as a plain
	 * ListView.
	 */
	boolean needPullDownRefresh = true;
	
	
	private int CurrentState = 4;
	
	/**
	 * Pull state returned by the header: in state 1 a release calls onRefresh, state 2 blocks move
	 * and release handling, and onRefreshComplete sets 4.
	 */
	private int state;// 下拉刷新状态
	
	/**
	 * Set true when onScroll reaches item 0, when a listener is set or when a refresh completes;
	 * set false by a down event away from the top.
	 */
	private boolean isRefreshable; // 该ListView是否需要响应下拉刷新操作的
	// 实现一个下拉刷新LisView
	private boolean isRecored; // 用于记录第一次Y位置
	
	
	private int startY; // 第一次点击屏幕的Y位置
	
	public int firstItemIndex;
	public int lastItemIndex;
	private int totalItemCount;

	private OnRefreshListener refreshListener;
	public Handler message_queue;

	
	
	
	/**
	 * Millisecond timestamps of the last load-more request; idle_reqDis is the minimum gap
	 * required between two requests.
	 */
	long reqTime = 0;
	long reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;
	long idle_reqTime = 0;
	long idle_reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;
	int lastChildBottom = 0;
	
	
	
	/**
	 * Message codes for the delayed finish notices; both stay -1 until the owner sets them.
	 */
	int CODE_LOAD_MORE_FINISH = -1;
	int CODE_REQ_NEWEST_FINISH = -1;
	
	

	
	public NotificationListViewEx(Context context) {
		super(context);
		init(context);
	}

	public NotificationListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	public void init( Context context )
	{
		setCacheColorHint( context.getResources().getColor( R.color.transparent ) );
		initHeadView( context );

		// 设置滚动监听器
		setOnScrollListener( this );
	}
	
	//初始化头部
	public void initHeadView( Context context )
	{

		headView = new HeaderViewEx( context );
		// Measures the header before it is attached, so getMeasuredHeight holds its natural height
		// for setheadContentHeight.
		measureView( headView );
		
		headView.setheadContentHeight( headView.getMeasuredHeight() );
		headView.changeHeaderViewByState( 0 );
		smoothScrollBy( headView.getheadContentHeight(), 0 );
		addHeaderView( headView );
		// Pull-down stays off until onScroll sees the top, a listener is set or a refresh
		// completes.
		isRefreshable = false;
	}
	
	
	
	
	public void onScroll(AbsListView view, int _firstVisibleItem,
			int visibleItemCount, int _totalItemCount) // 当listview正在滚动时产生回调函数
	{
		firstItemIndex = _firstVisibleItem;
		// Index one past the last visible position: a first item of 12 with 8 visible gives 20.
		lastItemIndex = firstItemIndex + visibleItemCount;
		totalItemCount = _totalItemCount;
		//滚动到顶部时允许下拉刷新
		if (firstItemIndex == 0) 
		{
			isRefreshable = true;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		 switch (scrollState)
		 {
		 	 case OnScrollListener.SCROLL_STATE_FLING:
		 		ChecWhetherNeedLoadMore();
	             break;
		 	 case OnScrollListener.SCROLL_STATE_IDLE:
		 		ChecWhetherNeedLoadMore();
	             break;
		 }
	}
	
	
	public void ChecWhetherNeedLoadMore()
	{
		//上拉再加载更多
		//条件：1.总条目不能为空
		//    2.条目已经滚动到最后一条了
		//    3.上次请求至今已经超过了某个阈值
		if ( totalItemCount > 1 )
		{
		  if (
				( lastItemIndex == totalItemCount - 1 ||
				    lastItemIndex == totalItemCount ) 
				  )
			{
			    long session_reqTime = System.currentTimeMillis() ;
			    if ( session_reqTime - idle_reqTime > idle_reqDis )
			    {
			    	//记录下最近一次的请求更多时间
					idle_reqTime = session_reqTime;
					//记录下请求起始时间	        
					reqTime = session_reqTime;
					onLoadMore();
			    }
			}
		}
	}
	
	/**
	 * Returns CurrentState, which is a separate field from the pull state kept in state.
	 */
	public int getState()
	{
		return CurrentState;
	}
	
	
	/**
	 * 取消下拉刷新（自己添加的，不属于ListView原有的属性）
	 */
	public void CancelPullDownRefresh()
	{
		needPullDownRefresh = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!needPullDownRefresh)
		{
			return super.onTouchEvent(event);
		}

		boolean handled = false;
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
			default:
				break;
		}
		try
		{
			// The base ListView still handles every event for scrolling and clicks. Its result is
			// returned, or false if it throws.
			handled = super.onTouchEvent(event);
		}
		catch(Exception e)
		{
		
		}
		return handled;
	}
	
	
	
	public void ActionDown( MotionEvent event )
	{
		if(isRefreshable)
		{
			DealWithPullDownActionDown( event );
		}
	}
	
	public void ActionUp( MotionEvent event )
	{
		if(isRefreshable)
		{
			DealWithPullDownActionUp( event );
		}
	}
	
	public void ActionMove( MotionEvent event )
	{
		int tempY = (int) event.getY();
		if (isRefreshable)
		{
			// While state is 2, moves are ignored and the header is not pulled further.
			if (2 != state)
			{
				DealWithPullDownActionMove( tempY );
			}
		}
	}
	
	public void DealWithPullDownActionDown( MotionEvent event )
	{
		// A down event away from the top turns pull-down off until onScroll sees item 0 again;
		// startY is recorded in both cases.
		if(this.firstItemIndex == 0)
		{
			isRefreshable = true;
			if(!isRecored)
			{
				isRecored = true;
			}
		}
		else
		{
			isRefreshable = false;
		}
			
		startY = (int) event.getY();
		
	}
	
	public void DealWithPullDownActionUp( MotionEvent event )
	{
		if (2 != state) 
		{
			// onRefresh runs before the header computes the next state, so the check uses the
			// state the release happened in.
			if (1 == state)
			{
				onRefresh();
			}
			state = headView.DealWithPullDownActionUp( state );
		}
		
		
		// Clearing isRecored lets the next gesture record a fresh startY.
		isRecored = false;
		headView.UnsetBack();
	}

	public void DealWithPullDownActionMove( int tempY )
	{
		//记录数据
		if (!isRecored)
		{
			isRecored = true;
			startY = tempY;
		}
		
		//移动头部
		state = headView.DealWithPullDownActionMove( state , isRecored , startY , tempY );
	}
	
	
	
	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		refreshListener = onRefreshListener;
		isRefreshable = true;
	}

	public void onRefreshComplete()
	{
		// Resets the header to state 4 and re-enables pull-down; setAdapter also calls this, so a
		// new adapter starts with a reset header.
		isRefreshable = true;
		state = 4;// 当前状态置为none
		headView.reset();// 刷新界面
		headView.changeHeaderViewByState( state );// 更改状态
	}
	
	//设置刷新更多消息的回调码
	public void setLoadMoreFinishCode( int LoadMoreFinish )
	{
		CODE_LOAD_MORE_FINISH = LoadMoreFinish;
	}
	//设置刷新最新消息的回调码
	public void setReqNewestFinish( int reqNewestFinish )
	{
		CODE_REQ_NEWEST_FINISH = reqNewestFinish;
	}
	
	private void onLoadMore()
	{
		if ( refreshListener != null )
		{
			refreshListener.onLoadMore();
		}

		// The finish notice is posted even when no listener is set, carrying CODE_LOAD_MORE_FINISH
		// to message_queue.
		NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish( message_queue, CODE_LOAD_MORE_FINISH );
	}

	private void onRefresh() {
		if (refreshListener != null)
		{
			refreshListener.onRefresh();
		}
			
		NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish( message_queue, CODE_REQ_NEWEST_FINISH );
	}

	
	public void setParentMessageQueue( Handler msg_queue )
	{
		message_queue = msg_queue;
	}
	 
	
	
	/**
	 * 测量子控件占用的宽，高；
	 * 
	 * @param child
	 */
	private int measureView( View child )
	{
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if ( p == null )
		{
			p = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT );
		}

		// Width comes from the layout width with a zero parent size. A positive layout height is
		// measured exactly; any other height is left unspecified, so the child reports its natural
		// height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		
		if (lpHeight > 0)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec( lpHeight, MeasureSpec.EXACTLY );
		}
		else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec( 0, MeasureSpec.UNSPECIFIED );
		}
		
		child.measure( childWidthSpec, childHeightSpec );
		return childHeightSpec;
	}
	

	public void setAdapter(BaseAdapter adapter)
	{
		super.setAdapter(adapter);
		onRefreshComplete();
	}
	
	
	/**
	 * 设置头部背景
	 * 
	 * @param resid
	 */
	public void setHeaderBackgroundResource( int resid )
	{
		headView.setBackgroundResource( resid );
	}
	
	
	
}
