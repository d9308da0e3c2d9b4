/*
 * Adds pull-down refresh, near-bottom load-more, a scroll-speed estimate and finger direction to a
 * ListView. A HeaderViewEx header draws the pull feedback and computes state changes: the touch
 * handlers pass it the current state and pointer y values and keep the state it returns. In that
 * state, 1 triggers a refresh on release, 2 blocks moves and releases, and 4 is set by
 * onRefreshComplete. The scroll listener, set on the list itself, records the visible range and
 * the speed. Going idle checks for load-more and saves the finger direction as the last one.
 * Requests go to the OnRefreshListener and are followed by a delayed finish notice with a
 * configurable code sent to the parent Handler.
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

import config.cfg_Device;
import config.cfg_Time;

import util.NoticeRequestFinishHelper;

public class BasePullDownRefreshListViewEx  extends ListView implements AbsListView.OnScrollListener {
	
	public HeaderViewEx headView;
	
	public Handler message_queue; // 父窗口消息队列
	
	public onMeasureCallbacker onMeasureCallbacke;
	
	public int firstItemIndex; // 记录当前屏幕上第1个元素的序号
	public int lastItemIndex;  // 记录当前屏幕上最后一个元素的序号

	boolean needPullDownRefresh = true;
	private boolean isRefreshable; // 是否可以显示刷新头
	private boolean isRecored;				// 是否已记录下拉起始位置
	
	private int totalItemCount;

	private int state;
	private int CurrentState = 4;//  现在的界面状态

	
	private int startY;

	private OnRefreshListener refreshListener; // 刷新监听

	private int lastY = -1;

	private boolean isScrolling = false ;    // 标记是否在滚动状态当中
	
	public boolean isFling = false;
	public boolean isStop = true;
	public boolean isOnMeasure = false;

	
	public BasePullDownRefreshListViewEx(Context context) {
		super(context);
		init(context);
	}

	public BasePullDownRefreshListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		initHeadView(context);
		setOnScrollListener(this);
	}


	public void initHeadView(Context context) {
		headView = new HeaderViewEx(context);
	
		measureView(headView);
		headView.setheadContentHeight( headView.getMeasuredHeight());
		// Before the header is added, it is put in state 0 and the list is scrolled by the
		// header's measured height with zero duration.
		headView.changeHeaderViewByState( 0 );
		smoothScrollBy(headView.getheadContentHeight(), 0);

		addHeaderView( headView);

		isRefreshable = false;
	}

	
	public boolean isScrollSlow()
	{
		// speed counts first-visible changes per second. Slow is 10 or less, fast is 16 or more,
		// and 11 to 15 is neither.
		return Math.abs( speed ) <= 10 ? true : false ;
	}
	
	public boolean isScrollFast()
	{
		return Math.abs( speed) >= 16 ? true : false ;
	}
	
	private int previousFirstVisibleItem = 0;
	private long previousEventTime = 0;
	public int speed = 0;
	
	
	public  void onScroll(AbsListView view, int _firstVisibleItem, int visibleItemCount, int _totalItemCount)
	{
		// 首个可见项变化时估算滚动速度
		if (previousFirstVisibleItem != _firstVisibleItem) {
		    long currTime = System.currentTimeMillis();
		    long timeToScrollOneElement = currTime - previousEventTime;
		    // A 50 ms gap gives 1/50*1000 = 20, which is fast, and a 100 ms gap gives 10, which is
		    // slow. The first change is measured from time 0 and rounds to 0. A 0 ms gap divides
		    // to infinity, which the int cast turns into Integer.MAX_VALUE.
		    speed = (int)( 1.0D / timeToScrollOneElement*1000);
		    previousFirstVisibleItem = _firstVisibleItem;
		    previousEventTime = currTime;
		}
		firstItemIndex = _firstVisibleItem;
		lastItemIndex = firstItemIndex + visibleItemCount;
		totalItemCount = _totalItemCount;
		
		if (firstItemIndex == 0) {// 时刻记录.现在是否回滚到窗口顶部
			// This only ever turns the flag on. A down away from the top turns it off in
			// DealWithPullDownActionDown.
			isRefreshable = true;
		}
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		isScrolling = true ;           // 标记正在发生滚动,在滚动停止前都处于滚动状态里
		isStop = false;
		
		switch (scrollState){
			case OnScrollListener.SCROLL_STATE_IDLE:
				
				ChecWhetherNeedLoadMore();
				
				isScrolling = false ;    // 设置滚动状态停止标记
				isFling = false;
				isStop = true;
				
				 // The finished gesture's direction is kept for getLastScrollDirection.
				 // ScrollState then reports -1 until the next touch sets a direction again.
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
	
	public boolean isScrolling() {
		return this.isScrolling ;
	}
	
	long reqTime = 0;
	long reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;
	
	long idle_reqTime = 0;
	long idle_reqDis = cfg_Time.PULL_UP_REQUEST_MORE_DISTANCE;
	
	
	public void ChecWhetherNeedLoadMore()
	{
		// 判定是否已接近底部，是否需要加载更多内容
		if( totalItemCount > 2 && ( totalItemCount - lastItemIndex ) <= 5  )
		{
			// Here the limit includes 5: with 20 items and lastItemIndex 15, 5 remain and
			// load-more fires if more than idle_reqDis ms have passed since the last request.
			long now = System.currentTimeMillis();
			// 避免短时间内多次发生恰巧停在窗口即将触底部的事件,导致多次发出多个载入更多请求
			if( ( now - idle_reqTime )  > idle_reqDis )
			{
				idle_reqTime = now;                       // 记录当前的请求动作时间
				reqTime = now;
                onLoadMore();
		    }
		}
	}
	
	int lastChildBottom = 0;
	public int getState() {
		return state;
	}
	
	public void CancelPullDownRefresh()
	{
		needPullDownRefresh = false;
	}
	
	private int scroll_direction  = -1;
	private int lastScrollDirection  = -1;

    
    public int ScrollState()
    {
    	return scroll_direction;
    }
    
    public int getLastScrollDirection()
    {
    	return lastScrollDirection;
    }
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
	    	
	        boolean ret = false ;
			
			if( !needPullDownRefresh )
			{
				 // With pull-down disabled by CancelPullDownRefresh, direction tracking is skipped
				 // as well.
				 return super.onTouchEvent( event );
			}
			else
			{
		    	int nowY = (int) event.getY();
		    	
		        // 记录滑动方向: 0 为上滑, 1 为下滑
		        if (-1 != lastY)
		        {
	                // A smaller y than the previous event gives 0, and anything else, including
	                // equal, gives 1. lastY is -1 only before the very first event and carries
	                // over between gestures, so a down is compared with the previous gesture's
	                // last y.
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

				 switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: 
		            	ActionDown(event);
		            	break;
		            case MotionEvent.ACTION_UP:
		            	ActionUp( event);
		            	break;
		            case MotionEvent.ACTION_MOVE:
		            	ActionMove( event) ;
		                break;
		            default:
		                break;
		        }
				
		        try
		        {
		        	// An exception from the ListView's handling is caught, and the event is then
		        	// reported as unhandled (false).
		        	ret = super.onTouchEvent(event) ;
		        }
		        catch( Exception e )
		        {
		        }
		        return ret ;
			}
		}

		
		public void ActionDown(MotionEvent event)
		{
			if( isRefreshable )
			{
				DealWithPullDownActionDown( event );
			}
		}
		
		public void ActionUp(MotionEvent event)
		{
			 if( this.isRefreshable )
			 {
				 DealWithPullDownActionUp( event) ;
			 }
	    }

		
		public void ActionMove(MotionEvent event)
		{
			int tempY = (int) event.getY();
			
			// Moves are ignored in state 2, so the header holds its position while refreshing.
			if ( isRefreshable && (2 != state)  )
			{
				DealWithPullDownActionMove(tempY);
			}
		}
		
		
        public void DealWithPullDownActionDown(MotionEvent event)
        {
    		/*
    		 * 如果当前第一item是可见的，则说明listView滚动到了顶部
    		 */
			if( firstItemIndex == 0 )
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

			// startY is recorded on every down, even when the list is away from the top.
			startY = (int) event.getY();
        }
        
        
        public void DealWithPullDownActionUp(MotionEvent event)
        {
			// A release in state 2 leaves the state unchanged. State 1 calls onRefresh before the
			// header computes the next state from the old one.
			if ( state != 2 ){
				// 在刷新瞬间不允许进行请求,必须在前一次刷新已经完成,才被允许进行下一次刷新请求
				 
	            if( 1 == state ){
	            	onRefresh();
	            }
            
	            state = headView.DealWithPullDownActionUp( state );
			}
			
			// Cleared on every release so that the next gesture records a fresh starting point.
			isRecored = false;
			headView.UnsetBack();
        }
        
        public void DealWithPullDownActionMove(int tempY)
        {
    		if (!isRecored)
    		{
    			// If the down came before the list reached the top, the first move seen here
    			// becomes the start point.
    			isRecored = true;
    			startY = tempY;
    		}
			
    		state = headView.DealWithPullDownActionMove(state, isRecored, startY, tempY);
        }
        

	// 自定义头窗口的刷新监听
	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.refreshListener = onRefreshListener;
		// Setting a listener enables refresh even though initHeadView left it disabled.
		isRefreshable = true;
	}

	public void onRefreshComplete() {// 加载完毕
		isRefreshable = true;
		// State 4 marks a finished refresh. The header is reset before it is redrawn for that
		// state.
		state = 4 ;
		headView.reset();
 
		headView.changeHeaderViewByState( state ) ;
	}


	/**
	 * Both codes stay -1 until set. They are sent to the parent Handler after a load-more or a
	 * refresh.
	 */
	int CODE_LOAD_MORE_FINISH = -1;
	int CODE_REQ_NEWEST_FINISH = -1;

	
	public void setLoadMoreFinishCode( int loadMoreFinish )
	{
		CODE_LOAD_MORE_FINISH = loadMoreFinish;
	}
	
	public void setReqNewestFinish( int reqNewestFinish )
	{
		CODE_REQ_NEWEST_FINISH = reqNewestFinish;
	}

	private void onLoadMore() {

		// The finish notice is queued whether or not a listener is set.
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
		
		// 告知父窗口,载入完毕
		NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue,
				CODE_LOAD_MORE_FINISH);
	}

	private void onRefresh()
	{
		if (refreshListener != null)
		{
			refreshListener.onRefresh();//调用监听者的刷新方法
		
		}
		
		// 告知父窗口,重新加载完毕
		NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue,CODE_REQ_NEWEST_FINISH);
		
		
	}

	
	// 设置父窗口的消息队列
	public void setParentMessageQueue(Handler msg_queue) {
		this.message_queue = msg_queue;

	}

	
	// 测量指定控件，这里常用于刷新头的适配上
	private int measureView(View child)
	{
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null)
		{   
			// Without layout params, the width comes from cfg_Device.getWidth. getChildMeasureSpec
			// turns a non-negative width into an exact spec of that size.
			p = new ViewGroup.LayoutParams(
					 cfg_Device.getWidth(this.getContext()),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly. Otherwise the height is unspecified, so the
		// header reports its natural height, which initHeadView reads.
		if (lpHeight > 0)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,MeasureSpec.EXACTLY);
		}
		else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		}
		
		child.measure(childWidthSpec, childHeightSpec);
		
		return childHeightSpec;
	}
	
	
	  public void setAdapter(BaseAdapter adapter)
	  {
		    super.setAdapter(adapter);
			// Setting an adapter resets the header to state 4 and turns refresh on.
			onRefreshComplete();
	  }
	  
	  public void setHeaderBackgroundResource(int id)
	  {
		  // Only the header's background changes, not the list's.
		  headView.setBackgroundResource( id );
	  }
		
}
