/*
 * Adds pull-down refresh and near-bottom load-more to a ListView. A HeaderView added as the list's
 * header draws the pull feedback and computes state changes: the touch handlers pass it the
 * current state and pointer positions and keep the state it returns. The scroll listener, set on
 * the list itself, tracks the first visible, last visible and total item counts. When scrolling
 * goes idle near the bottom the listener is asked to load more, and releasing in the
 * release-to-refresh state asks it to refresh. After each request a delayed finish notice carrying
 * a configurable code goes to the parent's Handler, and the owner calls onRefreshComplete to
 * return the header to done.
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

public class BasePullDownRefreshListView  extends ListView implements AbsListView.OnScrollListener {
	
	public HeaderView headView;
	
	public Handler message_queue; // 父窗口消息队列
	
	public int firstItemIndex; // 记录当前屏幕上第1个元素的序号
	public int lastItemIndex;  // 记录当前屏幕上最后一个元素的序号

	boolean needPullDownRefresh = true;
	private boolean isRefreshable; // 是否可以显示刷新头
	
	private int totalItemCount;

	/**
	 * State values passed to and returned by HeaderView; ActionMove tests REFRESHING by its
	 * literal value 2.
	 */
	private final int RELEASE_To_REFRESH = 0;
	private final int REFRESHING = 2;
	private final int DONE = 3;
	private final int LOADING = 8;
	public final int RELEASE_FOOTER = 8213;

	private int state;
	private boolean isRecored;				// 是否已记录下拉起始位置
	private int startY;

	private OnRefreshListener refreshListener; // 刷新监听

	float nowy;
	float oldy = -1 ;

	private boolean isScrolling = false ;    // 标记是否在滚动状态当中
	
	public boolean isFling = false;
	public boolean isStop = true;

	
	public BasePullDownRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public BasePullDownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		initHeadView(context);
		setOnScrollListener(this);
		// The creation time in milliseconds serves as the list's id returned by getPosId.
		id = System.currentTimeMillis();
	}


	// 唯一标识列表窗口的id
	long id = 0; 
	
	public long getPosId()
	{
		return id;
	}
 


  
	public void initHeadView(Context context) {
		headView = new HeaderView(context);
	
		// The header is measured before it is added, so its natural height is known before the
		// list first lays it out.
		measureView(headView);
		headView.setheadContentHeight( headView.getMeasuredHeight());
		addHeaderView( headView );
		// onRefreshComplete sets state DONE and updates the header for it, but it also sets
		// isRefreshable to true, so the next line turns it back off. Refresh is enabled later by
		// setonRefreshListener or by scrolling to the top.
		onRefreshComplete() ;
		isRefreshable = false;
	}

	public void removeheader() {
		removeHeaderView( headView );
	}

	public  void onScroll(AbsListView view, int _firstVisibleItem, int visibleItemCount,
			int _totalItemCount) {

		firstItemIndex = _firstVisibleItem;
		// lastItemIndex is one past the last visible position: first 12 with 4 visible gives 16.
		lastItemIndex = firstItemIndex + visibleItemCount;
		totalItemCount = _totalItemCount;
		
		if (firstItemIndex == 0) {// 时刻记录.现在是否回滚到窗口顶部
			// This only ever turns the flag on. DealWithPullDownActionDown turns it off when a
			// touch starts while the list is away from the top.
			isRefreshable = true;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		isScrolling = true ;           // 标记正在发生滚动,在滚动停止前都处于滚动状态里
		isStop = false;
		
		switch (scrollState){
			case OnScrollListener.SCROLL_STATE_IDLE:
				
				// Runs on each change to idle, before the scrolling flags are cleared.
				ChecWhetherNeedLoadMore();
				
				isScrolling = false;
				isScrolling = false ;    // 设置滚动状态停止标记
				isFling = false;
				isStop = true;
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				isFling = true;
				break;
		}
	}
	
	long reqTime = 0;
	long reqDis = cfg_Time.PULL_DOWN_REQUEST_DISTANCE;
	
	long idle_reqTime = 0;
	long idle_reqDis = cfg_Time.PULL_DOWN_REQUEST_DISTANCE;
	
	
	public void ChecWhetherNeedLoadMore()
	{
		// 判定是否已接近底部，是否需要加载更多内容
		if( totalItemCount > 2 && ( totalItemCount - lastItemIndex ) < 5  )
		{
			// With 20 items and lastItemIndex 16, 4 remain, which is under 5, so load-more fires
			// if more than idle_reqDis ms have passed since the previous request.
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
	public void CancelPullDownRefresh()
	{
		needPullDownRefresh = false;
	}

	public boolean isScrolling() {
		return this.isScrolling ;
	}


		@Override
		public boolean onTouchEvent(MotionEvent event) {
	    	
	        boolean ret = false ;
			
			if( !needPullDownRefresh )
			{
				 // With pull-down disabled by CancelPullDownRefresh, events go straight to the
				 // ListView.
				 return super.onTouchEvent( event );
			}
			else
			{
				 // Header tracking runs before the ListView's own handling of the same event.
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
			// Moves are ignored while refreshing, so the header stays where the refresh put it.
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
			// A release during refresh or loading leaves the state unchanged. Otherwise,
			// release-to-refresh calls onRefresh before the header computes the next state from
			// the old one.
			if ( (state != REFRESHING) && (state != LOADING)){
				// 在刷新瞬间不允许进行请求,必须在前一次刷新已经完成,才被允许进行下一次刷新请求
				 
	            if( state == RELEASE_To_REFRESH ){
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
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Setting a listener enables refresh even though initHeadView left it disabled.
		isRefreshable = true;
	}

	public void onRefreshComplete() {// 加载完毕
		isRefreshable = true;
		state = DONE;
		headView.changeHeaderViewByState( state ) ;
	}


	/**
	 * Both codes stay -1 until set. They are the codes sent to the parent Handler after a
	 * load-more or a refresh.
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
			// Without layout params, the header is measured as match-parent wide and wrap-content
			// high.
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly. Otherwise the height is unspecified, so the
		// header reports its natural height, which initHeadView then reads.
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
			// Setting an adapter resets the header to DONE and turns refresh on.
			onRefreshComplete();
	  }
	  
	  public void hideHeaderView()
	  {
		  headView.hideHeaderView();
	  }
}
