/*
 * Shows the current user's list of items in a pull-down-refresh list view, filled from a per-user
 * cache and from the server's umlist address. Requests run on background threads and post their
 * replies as Messages to message_queue. DispatchMessage routes code 131 into AckRequestMyComment,
 * which parses items into getData(), the list the CommentAdapter renders. Paging state is shared
 * through lastId, and duplicates are filtered through the InCaseRepeat map. Scroll, fling and
 * touch listeners prefetch avatars and images around the visible rows. init must run first, since
 * it creates orgListview and listAdapter, which the other methods use.
 */
package com.jallemex.Muzzik.activity.Muzzik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.activity.homePageData.homePageSonPage;
import com.jallemex.Muzzik.adapter.CommentAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.CommentItem;
import com.jallemex.Muzzik.view.CommentItemHasMusic;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;

import config.cfgUrl;
import config.cfg_Operate;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import profile.UserProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.ui.UIHelper;

public class Comment extends homePageSonPage{
	public CommentAdapter listAdapter;
	public BasePullDownRefreshListViewEx orgListview;
	/**
	 * Paging cursor taken from a response's tail value. When it is null or empty, the next server
	 * response clears and replaces the list. Otherwise ReqMyComment sends it as the from
	 * parameter.
	 */
	String lastId = null;
	/**
	 * Gates onLoadMore; the refresh listener sets it back to true.
	 */
	public boolean NeedRequestMore = true;
	
	@Override
	public void init(Context context, Handler msgQ) {
		super.init(context, msgQ);
		
		// Set before the adapter is built, so setTag passes "Comment" on to it.
		Tag = "Comment";
		
		// listview init
		orgListview = new BasePullDownRefreshListViewEx(mContext);
		orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		orgListview.setDivider(null);
		// 12290 is also the code DispatchMessage handles by removing the adapter's footer.
		orgListview.setLoadMoreFinishCode(12290);
		// Also stores the same view in listview, a field this class does not declare.
		listview = orgListview;
		
		// adapter init
		try {
			// If building the adapter throws, the remaining steps are skipped, so no listeners are
			// installed and the list has no adapter.
			listAdapter = new CommentAdapter(mContext,message_queue,getData(), 0);
			listAdapter.setTag(Tag);
			initListView();
			orgListview.setAdapter(listAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * load the cached comment list of the current user
	 */
	public void readCache(){
		// The cache entry is keyed by user id; an empty or missing entry leaves the list
		// unchanged.
		String jsonString = ConfigHelper.ReadConfig( cfg_cache.cacheUserMList,mContext, UserProfile.getId() );
		if ( !DataHelper.IsEmpty(jsonString)){
			try {
				// isCache=true keeps lastId and the existing rows, and appends only items that
				// pass the duplicate check.
				AckRequestMyComment(new JSONObject(jsonString),true);
			} catch (Exception e) {
				if ( lg.isDebug()  ){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * set up the listeners of the list view
	 */
	public void initListView(){
		//pass the parent msg_queue to listview
		orgListview.setParentMessageQueue(message_queue);
		
		// pull..refresh listener
		orgListview.setonRefreshListener(new OnRefreshListener() {
			// A pull-down restarts paging: clearing lastId makes the next 131 reply clear both the
			// list and the duplicate map before refilling them.
			@Override
			public void onRefresh() {
				new Thread(){
					@Override
					public void run() {
						NeedRequestMore = true;
						lastId = null;
						ReqNewestmyCommentData();
					}
				}.start();
			}
			
			@Override
			public void onLoadMore() {
				// When NeedRequestMore is false, nothing is requested and the call is only logged
				// in debug builds.
				if ( NeedRequestMore ){	//发现有加载更多的必要
					listAdapter.addFooterRefresh(lg.fromHere(),12290);
					ReqMyComment();
				}else{
					if( lg.isDebug() ){
						lg.e(lg.fromHere(), "onLoadMore", "NeedRequestMore = " + NeedRequestMore );
					}
				}
			}
		});
		
		// list.scroll.listener
		orgListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// These carry state from the start of a fling to the idle event; lastidx is the last
			// visible index when the fling began.
			boolean isFling = false;
			int lastidx = 0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-down list view can track its own scroll state.
				orgListview.onScrollStateChanged(view, scrollState);//notify the listview , the onscrollstate was changed
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.CancelFling();
					// Only a fling that has just stopped refreshes images; a plain drag that ends
					// does not.
					if ( isFling ){//开始惯性停止了
						try {
							//update all of imageviews by cached
							UIHelper.updateTimelineUI(orgListview,8265);
							//download image
							if ( orgListview.lastItemIndex >= lastidx ){
								ReqBelowImages( orgListview.lastItemIndex );
							}else{
								ReqAboveImages( orgListview.firstItemIndex );
							}
						} catch (Exception e) {
							if ( lg.isDebug() ){
								e.printStackTrace();
							}
						}
					}
					isFling = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					lastidx = orgListview.lastItemIndex;
					isFling = true;
					listAdapter.Fling();
					break;
				}
			}
			
			/**
			 * called while the list scrolling
			 * @param view the list that relate to the function
			 * @param first
			 * @param visibleitem
			 * @param totalitem
			 */
			@Override
			public void onScroll(AbsListView view, int first, int visibleitem,
					int totalitem) {
				orgListview.onScroll( view,  first,  visibleitem, totalitem);
			}
		});
		
		// list.item.click
		orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon,
					long id) {
				try {
					if ( null != message_queue ){
						// The click position is one ahead of the data index, so position 1 reads
						// data item 0.
						String msgid = (String) getData(positon - 1).get(cfg_key.KEY_MSGID);
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put(cfg_key.KEY_MSGID, msgid);
						
						//send a page switch message with the clicked msgid
						message_queue.sendMessage( DataHelper.getPageSwitchMsg(null,23,item) );
					}
				} catch (Exception e) {
					if ( lg.isDebug() ){
						e.printStackTrace();
					}
				}
			}
		});
		
		// list.touch.listener
		orgListview.setOnTouchListener(new View.OnTouchListener() {
			// Each direction keeps its own last request time, so prefetching happens at most once
			// per REQ_READ_AVATAR_DISTANCE milliseconds in each direction.
			long lastScrollDown = -1;
			long lastScrollUp	= -1;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if ( 0 == orgListview.ScrollState() ){	//下
						long now = System.currentTimeMillis();
						if (now - lastScrollUp > cfg_Time.REQ_READ_AVATAR_DISTANCE) {
							lastScrollUp = now;
							// pointToPosition gives -1 when no row is under the finger.
							// ReqBelowImages then fails on index -1 inside its own catch and goes
							// on with rows 0 to 4, while ReqAboveImages requests nothing.
							int point = orgListview.pointToPosition(x, y);
							ReqBelowImages(point);
						}
					}else if ( 1 == orgListview.ScrollState() ){//上
						long now = System.currentTimeMillis();
						if (now - lastScrollDown > cfg_Time.REQ_READ_AVATAR_DISTANCE) {
							lastScrollDown = now;
							int point = orgListview.pointToPosition(x, y);
							ReqAboveImages(point);
						}
					}
					break;
				}
				
				//false: the touch event is not consumed here
				return false;
			}
		});
	}
	
	/**
	 * 消息的分发
	 * @param msg
	 */
	@Override
	public void DispatchMessage( Message msg ){
		// Debug logging leaves out the play-position, title, avatar-load, 8300 and 8301 codes;
		// every other code is logged with its type name.
		if ( lg.isDebug() ){
			if ( cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what  
					&& cfg_Operate.OperateType.SWITCH_TITLE != msg.what
					&& cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what 
					&& 8301 != msg.what
					&& 8300 != msg.what 
					){
				if ( lg.isDebug() ){
					lg.i(lg.fromHere(), "msg.what", msg.what + " " + cfg_Operate.getMessageType(msg.what) );
				}
			}
		}
		switch(msg.what){
		// A null or failed reply is dropped, and this branch does not finish the pull-down
		// refresh.
		case  131:
			{
				//analytic data from msg
				JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
				if ( null != jsonObject ){
					if ( JSONHelper.IsRequestSuccess(jsonObject) ){//如果请求OK了的话就解析数据并上树
						switch (msg.what) {
						case 131:{ //list listview
							//update newestlist data ,and add new data to listview
							AckRequestMyComment( jsonObject,false );
							orgListview.onRefreshComplete();
						}break;
						}
					}
				}
			}break;
		case 8207:
			orgListview.onRefreshComplete();
			break;
		// Matches the load-more finish code set in init and removes the footer row.
		case 12290:{
			listAdapter.cancelFooterRefresh();
		}break;
		// All three play-state codes make each visible row re-read its own play state.
		case 8220:
			setPlayState_Loading();
			break;
		case 8221:
			setPlayState_Play();
			break;
		case 8222:
		case 8227:
		case 8260:
			setPlayState_Stop();
			break;
		// 8234 and 8235 carry the server's like result for one msgid inside a Bundle.
		case 8234://服务器返回喜欢(可能是喜欢还有可能是有喜欢过的,此时想要切换状态的)
		{
			AsynServerMoveButtonState(msg, true);
		}break;
		case 8235://服务器返回未喜欢(可能是未喜欢还有可能是有未喜欢过此时想要切换状态的)
		{
			AsynServerMoveButtonState(msg, false);
		}break;
		case 8236://用户点击moveBUtton让本地显示于服务器不同
		{
			AsynOperationMoveButtonState(msg);
		}break;
		case 8237:
			try {
				UIHelper.updateTimelineUI(orgListview,8265);
			} catch (Exception e) {
				if ( lg.isDebug() ){
					e.printStackTrace();
				}
			}
			break;		
		// Skipped during a fling; after a fling, the idle handler refreshes the rows from the
		// cache.
		case 8292:{	//将图片的最终效果赋值给组件
				if ( !orgListview.isFling ){
					try {
						UIHelper.AssignmentDetailImageInListView(orgListview,msg);
					} catch (Exception e) {
						if ( lg.isDebug() ){
							e.printStackTrace();
						}
					}
				}
			}
			break;
		// Any code not handled here goes to the parent page.
		default:
			super.DispatchMessage(msg);
			break;
		}//switch-end
	}//DispatchMessage-end

	/**
	 * <br> ISLIKE
	 * @param msg
	 */
	public void AsynOperationMoveButtonState( Message msg ){
		// msg.obj must be a Bundle; an empty msgid returns before any row is touched.
		Bundle bundle = (Bundle) msg.obj;
		String msgid = bundle.getString(cfg_key.KEY_MSGID);
		if ( DataHelper.IsEmpty(msgid) ){
			return;
		}
		
		// Scans only the attached child views; every row whose mark_msgid matches updates itself,
		// so more than one row can change.
		int len = orgListview.getChildCount();
		for ( int i=0 ;i<len ;i++ ){
			View child = orgListview.getChildAt(i);
			if ( null != child ){
				if ( child instanceof TimelineContextView ){
					if ( ((TimelineContextView) child).mark_msgid.equals(msgid) ){
						((TimelineContextView) child).MuzzikOption.updateLikeState();
					}
				}else if ( child instanceof TimelineContextViewHasImage ){
					if ( ((TimelineContextViewHasImage) child).mark_msgid.equals(msgid) ){
						((TimelineContextViewHasImage) child).MuzzikOption.updateLikeState();
					}
				}
			}
		}
	}
	
	/**
	 * <br>
	 * @param msg
	 */
	public void AsynServerMoveButtonState( Message msg, boolean isLike ){
		// The whole method sits in one try, so a missing Bundle or a null msgid ends it without
		// changing any row.
		try {
			Bundle bundle = (Bundle) msg.obj;
			String msgid = bundle.getString(cfg_key.KEY_MSGID);
			
			int len = orgListview.getChildCount();
			for ( int i=0 ;i<len ;i++ ){
				View child = orgListview.getChildAt(i);
				if ( null != child ){
					if ( child instanceof TimelineContextView ){
						if ( msgid.equals(((TimelineContextView) child).mark_msgid) ){
							((TimelineContextView) child).isLike(isLike);
						}
					}else if ( child instanceof TimelineContextViewHasImage ){
						if ( msgid.equals(((TimelineContextViewHasImage) child).mark_msgid) ){
							((TimelineContextViewHasImage) child).isLike(isLike);
						}
					}
				}
			}
		} catch (Exception e) {
			if ( lg.isDebug() ){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *  refresh the play state of the visible items
	 */
	private void setPlayState_Stop() {
		int len = orgListview.getChildCount();
		for ( int i=0 ;i<len ;i++ ){
			// Each row has its own try, so a failure in one view does not stop the others.
			try {
				View view = orgListview.getChildAt(i);
				if ( null != view ){
					if ( view instanceof CommentItem ){
						((CommentItem)view).updatePlayState();
					}else if ( view instanceof CommentItemHasMusic ){
						((CommentItemHasMusic)view).updatePlayState();
					}
				}
			} catch (Exception e) {
				if ( lg.isDebug() ){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 *  refresh the play state of the visible items
	 */
	private void setPlayState_Play() {
		// Same loop as setPlayState_Stop; each row reads the current state itself, so the three
		// methods behave the same.
		int len = orgListview.getChildCount();
		for ( int i=0 ;i<len ;i++ ){
			try{
				View view = orgListview.getChildAt(i);
				if ( null != view ){
					if ( view instanceof CommentItem ){
						((CommentItem)view).updatePlayState();
					}else if ( view instanceof CommentItemHasMusic ){
						((CommentItemHasMusic)view).updatePlayState();
					}
				}
			} catch (Exception e) {
				if ( lg.isDebug() ){
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 *  refresh the play state of the visible items
	 */
	private void setPlayState_Loading() {
		int len = orgListview.getChildCount();
		for ( int i=0 ;i<len ;i++ ){
			try{
				View view = orgListview.getChildAt(i);
				if ( null != view ){
					if ( view instanceof CommentItem ){
						((CommentItem)view).updatePlayState();
					}else if ( view instanceof CommentItemHasMusic ){
						((CommentItemHasMusic)view).updatePlayState();
					}
				}
			} catch (Exception e) {
				if ( lg.isDebug() ){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * request the newest comments of the current user from server
	 */
	public void ReqNewestmyCommentData(){
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add( new BasicNameValuePair(cfg_key.KEY_UID,UserProfile.getId()));
				nameValuePairs.add( new BasicNameValuePair(cfg_key.KEY_REPLY,"true"));//发表和转发的评论都要显示
				// On Wi-Fi the page size is 30; otherwise no limit is sent.
				if ( UserProfile.isWifi() ){
					nameValuePairs.add( new BasicNameValuePair(cfg_key.KEY_LIMIT,"30") );
				}
				//release request finish
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue,-1);
				// Both newest and older pages are answered with code 131 on the same queue.
				Message msg = HttpHelper.Get( cfgUrl.umlist(UserProfile.getId()) ,130,nameValuePairs);
				message_queue.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * load old data from server 
	 */
	public void ReqMyComment(){
		// The footer is added on the calling thread, before the request thread starts.
		listAdapter.addFooterRefresh(lg.fromHere(),12292);
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add( new BasicNameValuePair(cfg_key.KEY_UID,UserProfile.getId()));
				nameValuePairs.add( new BasicNameValuePair(cfg_key.KEY_REPLY,"true"));//发表和转发的评论都要显示
				
				if ( UserProfile.isWifi() ){
					nameValuePairs.add( new BasicNameValuePair(cfg_key.KEY_LIMIT,"30") );
				}
				if ( !DataHelper.IsEmpty(lastId) ){	//如果有上次的id的话就传递过去(断点续传)
		 			nameValuePairs.add( new BasicNameValuePair(cfg_key.KEY_FROM,lastId));
		 		}else{
		 			//release request finish
					NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue,-1);
		 		}
				// Same URL and code as ReqNewestmyCommentData; only the from parameter makes the
				// server continue after lastId.
				Message msg = HttpHelper.Get( cfgUrl.umlist(UserProfile.getId()) ,130,nameValuePairs);
				message_queue.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * deal myComment load more data
	 * @param jsonObject
	 */
	public void AckRequestMyComment( JSONObject jsonObject, boolean isCache ){
		try {
			// A response without the list array throws here and jumps straight to
			// notifyDataSetChanged, leaving lastId unchanged.
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			if ( !isCache ){
				// Example: after a refresh lastId is null, so old rows and the duplicate map are
				// cleared. Once the tail is stored, the next page appends instead.
				if ( DataHelper.IsEmpty(lastId) ){//新到的
					ClearRepeatCache();
					getData().clear();
				}
				// optString returns an empty string when the tail is missing, so the next server
				// response again clears and replaces the list.
				lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			}
			int arrlen = jsonArray.length();
			for ( int i =0;i < arrlen;i++ ){
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					// Items that GetData rejects, or whose msgid was already seen, are skipped. A
					// bad item is caught on its own, so the rest of the page still loads.
					if ( null != Data.GetData(item)){
						if ( !IsRepeat( Data.GetValuefromKey(cfg_key.KEY_MSGID)) ){
							//设置评论
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(),Data.GetMetaData());
						}
					}
				} catch (Exception e) {
					if ( lg.isDebug() ){
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			if ( lg.isDebug() ){
				e.printStackTrace();
			}
		}
		// Called even when parsing failed, so the adapter always redraws from getData().
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * ReMuzzik,update data and view
	 * @param msgid the muzzik need remuzzik
	 */
	public void ReMuzzik( String msgid ){
		// Only the first data item with this msgid changes: the repost flag is set and its count
		// goes up, e.g. 4 becomes 5.
		try {
			int len = getData().size();
			for ( int i=0;i<len;i++ ){
				String mid = (String) getData(i).get(cfg_key.KEY_MSGID);
				if ( mid.equals(msgid) ){
					getData(i).put(cfg_key.KEY_IS_REPOST, true);
					// The count must be stored as an Integer; anything else throws and ends the
					// method before the visible row is updated.
					int oldData = (Integer) (getData(i).get(cfg_key.KEY_RE_MUZZIK_SUM));
					getData(i).put(cfg_key.KEY_RE_MUZZIK_SUM,oldData+1);
					break;
				}
			}
			
			// Then the first visible row with the same msgid adds one to its shown count, keeping
			// data and view in step without a full redraw.
			len = orgListview.getChildCount();
			for ( int i=0 ;i<len ;i++ ){
				View child = orgListview.getChildAt(i);
				if ( null != child ){
					if ( child instanceof TimelineContextView ){
						if ( ((TimelineContextView) child).mark_msgid.equals(msgid) ){
							((TimelineContextView) child).ReMuzzikSumAddOne();
							break;
						}
					}else if ( child instanceof TimelineContextViewHasImage ){
						if ( ((TimelineContextViewHasImage) child).mark_msgid.equals(msgid) ){
							((TimelineContextViewHasImage) child).ReMuzzikSumAddOne();
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			if ( lg.isDebug() ){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * draw the visible Muzzik whose msgid is equals param of msgid into a bitmap.
	 * <br>
	 * @param msgid
	 * @return a snapshot bitmap of the muzzik's view, or
	 * NULL if there did not have the muzzik.
	 */
	public Bitmap getMuzzikShort(String msgid) {
		Bitmap ret = null;
		try {
			int childCount = orgListview.getChildCount();
			for ( int i=0 ;i<childCount ;i++ ){
				try {
					View child = orgListview.getChildAt(i);
					if ( null != child ){
						if ( child instanceof TimelineContextView ){
							if ( ((TimelineContextView) child).mark_msgid.equals(msgid) ){
								// The bitmap matches the view's current size, and a zero width or
								// height makes createBitmap throw into the inner catch. If several
								// rows match, the last one drawn is returned.
								ret = Bitmap.createBitmap( child.getWidth(),
										   child.getHeight(),
										   Bitmap.Config.ARGB_8888) ;
								child.draw(new Canvas(ret));
							}
						}else if ( child instanceof TimelineContextViewHasImage ){
							if ( ((TimelineContextViewHasImage) child).mark_msgid.equals(msgid) ){
								ret = Bitmap.createBitmap( child.getWidth(),
										   child.getHeight(),
										   Bitmap.Config.ARGB_8888) ;
								child.draw(new Canvas(ret));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * request the detail and avatar of the position item.
	 * @param pos the position of the item in the data list
	 */
	public void ReqItemImages( int pos ){
		// pos indexes getData(), not the list view; an out-of-range index throws to the caller,
		// which catches it.
		CacheHelper.ReqUserAvatar((String) ((HashMap)getData().get(pos)).get(cfg_key.KEY_UID));
		// The detail image is requested only when the item has an image key.
		if ( ((HashMap)getData().get(pos)).containsKey(cfg_key.KEY_IMAGE) ){
			CacheHelper.ReqSmallDetailImage((String) ((HashMap)getData().get(pos)).get(cfg_key.KEY_IMAGE));
		}
	}
	
	/**
	 * reget the items image，if user has not seen in Pull-down.
	 * @param position current position.so continue get 5 items image
	 */
	public void ReqBelowImages( int position ){
		int size = getData().size();
		// end is inclusive, so up to six rows are requested: position 10 in a list of 13 asks for
		// rows 10, 11 and 12.
		int end = position + 5;
		for ( int i=position;i<size;i++ ){
			if ( i>end ){
				break;
			}
			
			try {
				ReqItemImages(i);
			} catch (Exception e) {
				if ( lg.isDebug() ){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * reget the items image，if user has not seen in Pull-up.
	 * @param position current position.so continue get 5 items image
	 */
	public void ReqAboveImages( int position){
		// Walks upward to position minus 5, inclusive, never below 0: position 3 asks for rows 3,
		// 2, 1 and 0. Unlike ReqBelowImages, the first failing row stops the walk.
		int end = position - 5;
		for ( int i=position;i>=0;i-- ){
			if (i < end){
				break;
			}
			try {
				ReqItemImages(i);
			} catch (Exception e) {
				if ( lg.isDebug() ){
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * Created on first use, so callers never get a null map.
	 */
	public HashMap<String, String> getInCaseRepeatMap(){
		if ( null == InCaseRepeat ){
			InCaseRepeat = new HashMap<String, String>();
		}
		return InCaseRepeat;
	}
	public void ClearRepeatCache(){
		getInCaseRepeatMap().clear();
	}
	/**
	 * Removing an id lets an item with that msgid be added again.
	 */
	public void DeleteCacheRecord( String id ){
		if ( getInCaseRepeatMap().containsKey(id) ){
			getInCaseRepeatMap().remove(id);
		}
	}
	/**
	 * Checking also records the id: the first call with "a" returns false and a second returns
	 * true, so call it only once per item.
	 */
	public boolean IsRepeat( String id ){
		boolean _IsRepeat = false;
		if ( getInCaseRepeatMap().containsKey(id) ){
			_IsRepeat = true;
		}else{
			getInCaseRepeatMap().put(id, "");
		}
		return _IsRepeat;
	}
	
	public void prepareForNewest() {
		// Trims rows from the end until the last row is marked as cache data or the list is empty,
		// so [cache, cache, net, net] keeps the first two. A row whose type can't be read is
		// removed.
		while ( getData().size() >0){
			boolean bReq = false;
			int len = getData().size();
			try {
				if ( ((HashMap)getData().get(len -1)).get(cfg_key.KEY_DATATYPE).equals(cfg_key.KEY_DATATYPE_CACHE) ){
					break;
				}else {
					bReq = true;
				}
			} catch (Exception e) {
				bReq = true;
				if ( lg.isDebug() ){
					e.printStackTrace();
				}
			}
			
			//删除的指令
			if ( bReq ){
				// Removal happens whenever the last item is not marked as cache data.
				getData().remove(len-1);
			}
		}
		// Cleared even for the rows kept, so later items sharing a kept row's msgid are not
		// filtered.
		ClearRepeatCache();
	}
	
}
