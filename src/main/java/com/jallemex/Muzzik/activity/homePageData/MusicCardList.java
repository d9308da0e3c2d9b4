/*
 * Drives one scrollable list of music cards whose data source is chosen by a page tag. setTag
 * picks the request URL, replays the cached JSON for that tag on a worker thread and schedules a
 * network refresh. Worker threads post their results to a private handler, and DispatchMessage
 * routes them by message code to the Ack methods, which merge rows into getData(), rewrite the
 * cache, notify the adapter and reset PlayQueue. A seen-id map kept by IsRepeat keeps duplicate
 * msgids out of the list. On the square page, extra hot muzziks listed in an asset file are
 * fetched one by one and mixed in, with cursors kept between runs, while scroll, fling and touch
 * listeners throttle avatar and image requests to rows near the viewport.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.CardListAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.MusicCard;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.OperateMuzzik;
import com.jallemex.Muzzik.view.OperateNormalWeb;
import com.jallemex.Muzzik.view.OperateSingleTopic;
import com.jallemex.Muzzik.view.OperateUser;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewFade;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.jallemex.Muzzik.view.TimelineContextViewHasImageFade;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Device;
import config.cfg_Operate;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;
import config.cfg_viewType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.PushMuzzikSuccessPool;
import model.TwDetailPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.NoticeRequestFinishHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

/**
 * Page wrapper around a BasePullDownRefreshListViewEx. init must run before setTag, because setTag
 * uses listAdapter and only posts the delayed refresh once my_message_queue exists.
 */
@SuppressLint("ClickableViewAccessibility")
public class MusicCardList extends homePageSonPage{
	
	/**
	 * The same object is also stored in the inherited listview field, so base-class code and this
	 * class drive one view.
	 */
	public BasePullDownRefreshListViewEx orgListview;	
	public CardListAdapter listAdapter;				//用于处理列表的adapter

	/**
	 * Same value as the 8214 case in DispatchMessage, which consumes that code without doing
	 * anything.
	 */
	public final int BROCAST_UPDATE_UPLOAD_PROGRESS = 8214;
	/**
	 * AckReqData clears this when a load-more page comes back empty, and a pull-down refresh sets
	 * it again. While it is false, onLoadMore does nothing.
	 */
	public boolean NeedRequestMore = true;
	/**
	 * Holds the "head" id of the last square response. It is empty until the first square refresh,
	 * and hot muzziks are mixed in only once it is non-empty.
	 */
	public String firstMuzzikId ="";			//读取到的最新的twid
	/**
	 * Paging cursor: the response's tail id, or the msgid of the last row when the tail is empty.
	 * ReqMoreData sends it as KEY_FROM.
	 */
	public String lastMuzzikId = null;			
	/**
	 * Set on the request worker thread when a response's head differs from firstMuzzikId. It
	 * decides whether hot muzziks go at index 0 or after the first row.
	 */
	boolean hasNewData = false;
	/**
	 * Starts at -1 so the first onScroll always passes the list's speed to the adapter. Later
	 * calls pass it only when it changes.
	 */
	int lastSpeed = -1;
	/**
	 * True between onResume and onPause. The 8237 and 8292 messages update the list only while it
	 * is true.
	 */
	public boolean atTopPage = false;
	
	/**
	 * setTag replaces this. The liked-music tag leaves whatever value it already had.
	 */
	String REQUEST_URL = cfgUrl.trending(); 
	/**
	 * Private handler that receives worker-thread results. It is created at the end of init and
	 * set to null in onDestroy, after which worker posts guarded by a null check are dropped.
	 */
	Handler my_message_queue = null;
	
	
	/**
	 * Builds the list view and adapter over the inherited getData() list, then creates the private
	 * handler. The handler is created outside the try, so it exists even if adapter setup throws.
	 * The list is sized to the full device width and height as a ViewPager child.
	 */
	@Override
	public void init(Context pcontext, Handler msgQ){
		super.init(pcontext, msgQ);
		
		Tag = cfg_key.PageUse.KEY_PAGE_SQURE;
		
		orgListview = new BasePullDownRefreshListViewEx(mContext);
		orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		orgListview.setDivider(null);
		// 12290 is also the code onLoadMore passes to addFooterRefresh, and DispatchMessage
		// answers that code by cancelling the footer.
		orgListview.setLoadMoreFinishCode(12290);
		listview = orgListview;	
		
		try{						
			listAdapter = new CardListAdapter(mContext, message_queue, getData(), 0);
			listAdapter.setTag(Tag);
			listAdapter.setAdapterName(Tag);
			initListView();
			orgListview.setAdapter(listAdapter);
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.width = cfg_Device.getWidth(mContext);
			params.height = cfg_Device.getHeight(mContext);
			orgListview.setLayoutParams(params);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		InitMessageQueue();	
	}
	
	/**
	 * Every message on this handler goes straight to DispatchMessage, so worker-thread results
	 * reach the Ack methods on the thread that created the handler.
	 */
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue(){
		my_message_queue = new Handler(){
    		@Override
    		public void handleMessage(Message msg){
    			DispatchMessage(msg);
    		}
    	};
	}
	

	/**
	 * Switches the page to another data source. It updates the adapter tag, chooses REQUEST_URL,
	 * replays the cached list for the tag, loads the hot-id list when cfgVersion asks for it, and
	 * one second later asks the server for the newest page. Before init the adapter is null and
	 * this throws; before InitMessageQueue the network refresh is skipped.
	 */
	public void setTag(String tag){		
		Tag = tag;
		listAdapter.setTag(Tag);
		listAdapter.setAdapterName(Tag);
		if (Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)) {
			REQUEST_URL = cfgUrl.trending();
		} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_FEED)) {
			REQUEST_URL = cfgUrl.feed();
		} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC)) {			
			
		} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS)) {
			REQUEST_URL = cfgUrl.umlist(UserProfile.getId());
		} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_RECOMMAND_MUZZIKS)) {
			REQUEST_URL = cfgUrl.hotMuzziks();
		}
		
		readCache();
		if (cfgVersion.NeedHotMuzziks()) {
			InitHotMuzziks();
		}
		// The refresh runs on the handler's thread one second later and then starts its own
		// worker. removeCallbacksAndMessages in onDestroy cancels it if the page is destroyed
		// first.
		if (null != my_message_queue) {
			my_message_queue.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ReqNewestData();
				}
			}, 1000);
		}
	}

	//读取本地缓存的列表数据，并作为缓存数据分发
	public void readCache(){
		// The file read and JSON parse happen off the UI thread. my_message_queue is used without
		// a null check, so after onDestroy the exception is caught and the cached rows are
		// dropped.
		new Thread(){
			@Override
			public void run(){
				String jsonString = "";
				if (Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)) {
					jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheTrending, mContext, UserProfile.getId());
				} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_FEED)) {
					jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheFeed, mContext, UserProfile.getId());
				} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC)) {
					jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserMoveds, mContext, UserProfile.getId());
				} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS)) {
					jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserMList, mContext, UserProfile.getId());
				} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_RECOMMAND_MUZZIKS)) {
					jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheRecmdMuzzik, mContext, UserProfile.getId());
				}
				// An empty or missing cache posts nothing, so the list stays as it is until
				// ReqNewestData answers.
				if (!DataHelper.IsEmpty(jsonString)) {
					int AckCode = 311;
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						// The KEY_DATATYPE_CACHE marker lets AckReqNewestSqureData tell a replay
						// from a server answer. For a replay it skips rewriting the cache and
						// requests the network when the cached list is empty.
						jsonObject.put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_CACHE);
						Bundle bundle = new Bundle();
						// A status of 200 is packed in as if from a request, because
						// DispatchMessage acts on 311 and 321 only when
						// JSONHelper.IsRequestSuccess accepts the JSON.
						bundle.putInt(cfg_key.KEY_STATECODE, 200);
						bundle.putString("request_response", jsonObject.toString());
						// Code 311 goes to AckReqNewestSqureData. The recommend page uses 321,
						// which goes to AckReqNewestRecommandMuzzikData instead.
						if (Tag.equals(cfg_key.PageUse.KEY_PAGE_RECOMMAND_MUZZIKS)) {
							AckCode = 321;
						}
						my_message_queue.sendMessageDelayed(
								DataHelper.bundlePackageToMessage(my_message_queue.obtainMessage(), AckCode, bundle), 0);
					} catch (Exception e) {
						if (lg.isDebug()) 
							e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	public void ReqNewestSqureData(){
		
	}
	
	/**
	 * Wires the pull-down refresh, load-more, scroll and touch listeners. Each listener forwards
	 * to or reads state from orgListview, so this must run after init creates orgListview.
	 */
	public void initListView(){
		orgListview.setParentMessageQueue(message_queue);
		
		//设置下拉刷新和获取更多监听
		orgListview.setonRefreshListener(new OnRefreshListener(){			
			// A pull-down turns load-more back on, so a list whose paging had ended can page
			// again, and then reloads the first page.
			@Override
			public void onRefresh(){
				Analyser.submitUserActionToUmeng(mContext, Tag, cfg_key.UserAction.KEY_UA_PULL_DOWN_REFRESH);
				NeedRequestMore = true;			
				ReqNewestData();
			}

			// Load-more is refused once a page came back empty, and always on the recommend page.
			// The footer is shown with code 12290 before the request starts.
			@Override
			public void onLoadMore() {
				if ((!NeedRequestMore) || (Tag.equals(cfg_key.PageUse.KEY_PAGE_RECOMMAND_MUZZIKS))) {
					return;
				}
				listAdapter.addFooterRefresh(lg.fromHere(), 12290);
				ReqMoreData();
			}
			
		});
		
		//设置用户滑出
		orgListview.setOnScrollListener(new AbsListView.OnScrollListener(){
			// These remember whether the last scroll ended in a fling and which row was last
			// visible when it began, so the idle state can tell the direction. Example: a fling
			// that starts with lastItemIndex 10 and stops with it at 25 requests rows 25 to 30. If
			// it stops at 4, the list scrolled up and rows from firstItemIndex downward are
			// requested.
			boolean isFling = false;
			int lastidx = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The custom list view tracks its own scroll state, first and last indexes and
				// speed from these callbacks, so the forwarding must come before those fields are
				// read.
				orgListview.onScrollStateChanged(view, scrollState);			
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.CancelFling();
			        if(isFling){
			        	UpdateAvatar();			        	
			        	if(orgListview.lastItemIndex >= lastidx){		        		
			        		ReqBelowImages(orgListview.lastItemIndex);
			        	}
			        	else{
			        		ReqAboveImages(orgListview.firstItemIndex);
			        	}
			        }
			        else {
			        	// A drag that ends without a fling only refreshes the play buttons;
			        	// avatars are left to the touch listener.
			        	UIHelper.updateTimelinePlayButton(orgListview);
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
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same forwarding as above. Through lastSpeed, the adapter sees speed changes
				// only.
				orgListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);	
				if(lastSpeed != orgListview.speed){
					lastSpeed = orgListview.speed;
					listAdapter.setSpeed(orgListview.speed);
				}
			}			
		});
		
		orgListview.setOnTouchListener(new View.OnTouchListener() {
			// y is compared across move events, and x and y also pick the row under the finger for
			// image requests. lastPos is -1 between ACTION_UP and the next ACTION_DOWN.
			int lastPos = -1,currentPos = -1,x,y;
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = (int) event.getX(); 
                y = (int) event.getY();
                currentPos = y;
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                	lastPos = currentPos;
                    break;
                case MotionEvent.ACTION_MOVE:
                	
                	if(-1 != lastPos && lastPos - currentPos > 10 ){
                	}
                	else if(-1 != lastPos ){
                	}
                    lastPos = currentPos;
                    // In scroll state 0, rows below the touch point are prefetched; in state 1,
                    // rows above. Each direction has its own timestamp and fires at most once per
                    // cfg_Time.REQ_READ_AVATAR_DISTANCE milliseconds. Both timestamps start at -1,
                    // so the first move always passes.
                    if(0 == orgListview.ScrollState()){
                    	long now = System.currentTimeMillis(); 
                    	if(now - lastScrollUp > cfg_Time.REQ_READ_AVATAR_DISTANCE ){
                    		lastScrollUp = now;
                    		// pointToPosition returns AdapterView.INVALID_POSITION (-1) when the
                    		// point is off every row. ReqBelowImages then fails on index -1,
                    		// ignores the failure, and still covers rows 0 to 4.
                    		ReqBelowImages(orgListview.pointToPosition(x,y));  
                    	}                    	
                    }
                    else if(1 == orgListview.ScrollState()){  
                    	long now = System.currentTimeMillis();  
                    	if(now - lastScrollDown > cfg_Time.REQ_READ_AVATAR_DISTANCE ){
                    		lastScrollDown = now;
                    		// With -1 from pointToPosition, the loop in ReqAboveImages does not
                    		// run, so nothing is requested.
                    		ReqAboveImages(orgListview.pointToPosition(x,y)); 
                    	}
                    }
                    break;
                case MotionEvent.ACTION_UP:
                	lastPos = -1;
                    break;   
                }
                
				// Returning false leaves the event to the list view, so scrolling and clicks still
				// work.
				return false;
			}
			long lastScrollUp = -1,lastScrollDown = -1;
		});
	
	}
	
	/**
	 * Opens the page that fits the clicked row. The adapter position is one ahead of the data
	 * index, so position 1 reads getData(0). Each branch first reports the click as message 12309
	 * with the msgid, then sends a page-switch message: code 52 with the first topic for topic
	 * rows, code 90 with the link fields for web rows, and code 23 with the msgid otherwise. Any
	 * failure, such as a position outside the data, is printed and the click is ignored.
	 */
	public void DispatchItemClickEvent(AdapterView<?> parent, View view, int positon, long id){
		try{			
			if(null != message_queue){
				View child = view;
				String msgid  = (String) getData(positon - 1).get(cfg_key.KEY_MSGID);
		    	boolean needSwitchToMuzzikDetail = true;
				if (null != child) {
					// A muzzik row only reports the click here. needSwitchToMuzzikDetail stays
					// true, so the detail page also opens below.
					if (child instanceof OperateMuzzik) {
		    			Message msg = new Message();
		    			Bundle bundle = new Bundle();
		    			bundle.putString(cfg_key.KEY_MSGID, msgid);
		    			msg.what = 12309;
		    			msg.obj = bundle;
		    			if (null != message_queue) {
		    				message_queue.sendMessage(msg);
						}
		    		}
					if (child instanceof OperateSingleTopic) {
						HashMap<String, Object> data = getData(positon - 1);
						if(null != data){
		    				Message msg = new Message();
			    			Bundle bundle = new Bundle();
			    			bundle.putString(cfg_key.KEY_MSGID, (String)data.get(cfg_key.KEY_MSGID));
			    			bundle.putString(cfg_key.KEY_TYPE, cfg_key.UserAction.KEY_OPERATE_TOPIC_CLICK);
			    			msg.what = 12309;
			    			msg.obj = bundle;
			    			message_queue.sendMessage(msg);
			    			ArrayList<HashMap<String, Object>> arr = 
			    					(ArrayList<HashMap<String, Object>>) data.get(cfg_key.KEY_TOPIC_LST);
			    			// With an empty or missing topic list, only the click report is sent.
			    			// No page opens, because the flag is still cleared below.
			    			if(null != arr && arr.size() > 0){
			    				HashMap<String,Object> topicData = arr.get(0);
			    				message_queue.sendMessage(
			    						DataHelper.getPageSwitchMsg(message_queue,52,topicData));
			    			}
			    		}
						needSwitchToMuzzikDetail = false;
					}else if (child instanceof OperateNormalWeb) {
						// The link fields are read from the row view itself rather than from
						// getData().
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_MSGID, ((OperateNormalWeb) child).mark_msgid);
						bundle.putString(cfg_key.KEY_TYPE, cfg_key.UserAction.KEY_OPERATE_LINK_CLICK);
						msg.what = 12309;
						msg.obj = bundle;
						message_queue.sendMessage(msg);
						HashMap<String, Object> websiteData = new HashMap<String, Object>();
		    			websiteData.put(cfg_key.KEY_IMAGE, ((OperateNormalWeb) child).wait_img_key);
		    			websiteData.put(cfg_key.KEY_WEBSITE_URL, ((OperateNormalWeb) child).url);
		    			websiteData.put(cfg_key.KEY_TITLE, ((OperateNormalWeb) child).title);
		    			websiteData.put(cfg_key.KEY_MSG, ((OperateNormalWeb) child).content);
		    			if (lg.isDebug()) lg.i(lg.fromHere(), "url", "" + ((OperateNormalWeb) child).url);
		    			message_queue.sendMessage(
	    						DataHelper.getPageSwitchMsg(message_queue,90,websiteData));
						needSwitchToMuzzikDetail = false;
					}
				}
				if (needSwitchToMuzzikDetail) {
					HashMap<String,Object> params = new HashMap<String,Object>();
		    		params.put(cfg_key.KEY_MSGID, msgid);
		    		// This page-switch message is built with a null queue, unlike the two above,
		    		// but it is still sent through message_queue.
		    		message_queue.sendMessage(DataHelper.getPageSwitchMsg(null,23,params));
				}
	    		
			}			
		}
		catch(Exception e){
			e.printStackTrace();		//print exception
		}	

	}
	
	/**
	 * These three push updated state into the visible rows through UIHelper. DispatchMessage calls
	 * them for 12315, 8235 and 8236.
	 */
	public void AsynReMuzzikState(){
		UIHelper.updateReMuzzikStateInListView(orgListview);
	}
	public void AsynShareState(){
		UIHelper.updateShareStateInListView(orgListview);				
	}
	public void AsynCommentState(){
		UIHelper.updateCommentStateInListView(orgListview);
	}
	/**
	 * Only rows with a KEY_UID get an avatar request. An index outside the list throws, and both
	 * callers catch it.
	 */
	public void ReqItemImages(int pos){
		if(getData().get(pos).containsKey(cfg_key.KEY_UID))
			CacheHelper.ReqUserAvatar((String)getData().get(pos).get(cfg_key.KEY_UID));
	}
	
	/**
	 * Requests avatars for rows position through position + 5, so up to six rows, stopping at the
	 * end of the list. Example: size 20 and position 17 give rows 17, 18 and 19. A failing row is
	 * skipped and the loop goes on.
	 */
	public void ReqBelowImages(int position){
		int size = getData().size();
		int end = position + 5;
		for(int i = position; i < size && i <= end; i++){	
			try{
				ReqItemImages(i);
			}
			catch(Exception e){}
		}
	}
	/**
	 * Requests avatars from position down to position - 5, stopping at row 0, and stops at the
	 * first failing row. end is computed before position is clamped to the last row, so an
	 * out-of-range start covers fewer rows. Example: size 20 and position 22 give end 17, so only
	 * rows 19, 18 and 17 are requested.
	 */
	public void ReqAboveImages(int position){
		int size = getData().size();
		int end = position - 5;
		//当滑动到顶部的时候，获取的ID有问题，所以需要调准pos
		if(position >= size){			
			position = size - 1;		
		}
		for(int i = position; i >= 0 && i >= end; i--){
			try{
				ReqItemImages(i);
			}
			catch(Exception e){				
				if (lg.isDebug()) e.printStackTrace();
				break;
			}
		}
	}
	
	/**
	 * Both maps are used as sets: addUploadMuzzik stores empty strings as values, and lookups use
	 * keys only. The getters below create them on first use; onDestroy releases the fields.
	 */
	private HashMap<String, Object> UploadingQueue;
	private HashMap<String, Object> UploadFinishContainer;
	/**
	 * Keys are the upload key and the music hash added by addUploadMuzzik. UpdateProgress looks up
	 * the file's hash code here.
	 */
	public boolean isInUploadingQueue(String filePath){
		return getUploadingQueue().containsKey(filePath);
	}
	public HashMap<String, Object> getUploadingQueue(){
		if (null == UploadingQueue) {
			UploadingQueue = new HashMap<String, Object>();
		}
		return UploadingQueue;
	}
	public boolean isUploadFinish(String key){
		return getUploadFinishContainer().containsKey(key);
	}
	public HashMap<String, Object> getUploadFinishContainer(){
		if (null == UploadFinishContainer) {
			UploadFinishContainer = new HashMap<String, Object>();
		}
		return UploadFinishContainer;
	}
	/**
	 * Handles an upload progress message whose Bundle carries the local file path and the
	 * progress. The file's hash code must be in the uploading queue, otherwise the message is
	 * ignored. The stored row is updated first, then each visible fade row gets the value
	 * directly, without notifyDataSetChanged.
	 */
	public void UpdateProgress(Message msg) {
		try {
			Bundle bundle = (Bundle) msg.obj;
			String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
			String hashCode = FileHelper.getFileQiniuHashCode(mContext, filePath);
			if (isInUploadingQueue(hashCode)) {
				int progress = bundle.getInt(cfg_key.KEY_PROGRESS);
				UpdateProgress(hashCode,progress);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), lg._FUNC_(), "progress = " + progress);
				}
				View child;
				int len = orgListview.getChildCount();
				for (int i = 0; i < len; i++) {
					child = orgListview.getChildAt(i);
					if (null != child) {
						if (child instanceof TimelineContextViewFade) {
							((TimelineContextViewFade)child).updateProgress(hashCode, progress);
						} else if (child instanceof TimelineContextViewHasImageFade) {
							((TimelineContextViewHasImageFade)child).updateProgress(hashCode, progress);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the progress into the matching row of getData() through DataHelper. No view is
	 * refreshed here.
	 */
	public void UpdateProgress(String md5,int progress){
		DataHelper.UpdateProgress(getUploadingQueue(), getData(), md5, progress, null);
	}
	
	/**
	 * InCaseRepeat is an inherited field that this creates on first use. Its keys are msgids
	 * placed in the list since the last ClearRepeatCache.
	 */
	public HashMap<String, String> getInCaseRepeatMap(){
		if(null == InCaseRepeat)
			InCaseRepeat = new HashMap<String, String>();
		
		return InCaseRepeat;
	}
	public void ClearRepeatCache(){
		getInCaseRepeatMap().clear();
	}
	/**
	 * Forgets one id, so the same msgid can be added to the list again.
	 */
	public void DeleteCacheRecord(String id){
		if(getInCaseRepeatMap().containsKey(id)){
			getInCaseRepeatMap().remove(id);
		}
	}
	/**
	 * Checks and records in one call: the first call for an id returns false and stores it, and
	 * every later call returns true. Calling it twice for the same row therefore rejects that row.
	 * Example: IsRepeat("a") is false, then true until ClearRepeatCache or DeleteCacheRecord("a").
	 */
	public boolean IsRepeat(String id){
		boolean _IsRepeat = false;
		if(getInCaseRepeatMap().containsKey(id)){
			_IsRepeat = true;
		}
		else{
			getInCaseRepeatMap().put(id, "");
		}
		return _IsRepeat;
	}

	/**
	 * Trims rows off the end of the list before a newest page is merged. A row is removed when its
	 * KEY_DATATYPE is not the cache marker, or when PushMuzzikSuccessPool says its msgid was just
	 * pushed. Trimming stops at the first cache row that stays, or at any exception, such as a row
	 * with no KEY_DATATYPE. Example: [server A, cache B, server C] loses C and keeps B and A. The
	 * seen-id map is then cleared, so ids still in the list no longer count as repeats.
	 */
	public void prepareForNewest() {
		while (getData().size() > 0) {
			int len = getData().size();
			try {
				if (!getData().get(len - 1).get(cfg_key.KEY_DATATYPE).equals(cfg_key.KEY_DATATYPE_CACHE)) {
					getData().remove(len - 1);
					continue;
				}
				if (PushMuzzikSuccessPool.isJustPushSuccess((String)getData().get(len - 1).get(cfg_key.KEY_MSGID))) {
					getData().remove(len - 1);
					continue;
				}
				break;
			} catch (Exception e) {
				if (lg.isDebug()) 
					e.printStackTrace();
				break;
			}
		}
		ClearRepeatCache();
	}
	
	/**
	 * Parses one array of list items and appends the new ones to getData(). It returns how many
	 * were added, so the caller notifies the adapter only when needed. Items without KEY_TYPE use
	 * view type 1, and types other than 1 and 8 are skipped. A bad item is logged and the loop
	 * moves on.
	 */
	public int AckJsonArray(JSONArray jsonArray) {
		int AddItemSum = 0;
		int len = jsonArray.length();
		for(int i = 0; i < len; i++){
			try{  
				JSONObject item = jsonArray.optJSONObject(i);
				if(null != item && item instanceof JSONObject){
					int viewType = 1;
					if(item.has(cfg_key.KEY_TYPE)){
						viewType = cfg_viewType.getViewType(item.optString(cfg_key.KEY_TYPE));
					}
					switch(viewType){
					case 1:
						TwListAckData Data = new TwListAckData();
						// A null from GetData rejects the item. IsRepeat is evaluated only for a
						// parsed item, and it records the msgid as a side effect.
						if( null != Data.GetData(item) && 
								!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))){
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
							AddItemSum += 1;
							Message msg = new Message();
			    			Bundle bundle = new Bundle();
			    			bundle.putString(cfg_key.KEY_MSGID, Data.GetValuefromKey(cfg_key.KEY_MSGID));
			    			// Each added row is announced on the parent queue with message 12302
			    			// and its msgid.
			    			msg.what = 12302;
			    			msg.obj = bundle;
			    			if(null != message_queue){
								message_queue.sendMessage(msg);
							}
						}
						break;
					case 8:
						TwListAckData DataImg = new TwListAckData();
						if ( null != DataImg.GetData(item) && 
								!IsRepeat(DataImg.GetValuefromKey(cfg_key.KEY_MSGID))) {
							// Type 8 rows are stored as type 9 when they carry KEY_IMAGE and stay
							// 8 otherwise. For type 9, the small detail image is requested at
							// once.
							boolean hasImage = DataImg.Contains(cfg_key.KEY_IMAGE);
							DataImg.addData(cfg_key.KEY_TYPE, hasImage ? 9 : 8);
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), DataImg.GetMetaData());
							AddItemSum += 1;
							if (hasImage) {
								CacheHelper.ReqSmallDetailImage(DataImg.GetValuefromKey(cfg_key.KEY_IMAGE));
							}
							String time = DataImg.GetValuefromKey(cfg_key.KEY_TIME);
							// The analytics event is sent only when the item's time string is
							// non-empty and does not contain the character 天.
							if (!DataHelper.IsEmpty(time) && !time.contains("天")) {
								Analyser.submitOperateDataToUmeng(mContext, Tag, cfg_key.OperateTitle.KEY_TITLE_MUZZIK);
							}
						}
						break;
					}				
				}
				else{
					if(lg.isDebug()){
						if(null == item){
							lg.e(lg.fromHere(), "", "JSONObject IS EMPTY");
						}
						else{
							lg.e(lg.fromHere(), "JSONObject:", "" +item.toString());
						}
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return AddItemSum;
	}
	
	/**
	 * Merges the first page of a list, from either a cache replay or a server response.
	 * prepareForNewest trims old rows, new ones are appended, the cursor and page are stored,
	 * server answers are written to the cache for the tag, and PlayQueue is reset with the whole
	 * list. Message 12296 follows two seconds later in every case.
	 */
	public void AckReqNewestSqureData(JSONObject jsonObject){
		prepareForNewest();
		boolean isCache = false;
		// A null object or a missing KEY_DATATYPE leaves isCache false, so the object is treated
		// as a server response.
		if (null != jsonObject && jsonObject.has(cfg_key.KEY_DATATYPE)) {
			try {
				if (cfg_key.KEY_DATATYPE_CACHE.equals(jsonObject.get(cfg_key.KEY_DATATYPE))) {
					isCache = true;
				}
			} catch (Exception e) {
				if (lg.isDebug()) 
					e.printStackTrace();
			}
		}
		try{
			// A null object or a response without the list throws here. For a server response, the
			// catch starts a new ReqNewestData; for a cache replay, nothing more happens.
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int AddItemSum = AckJsonArray(jsonArray);
			lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
			page = jsonObject.optInt(cfg_key.KEY_PAGE);
			// If the server sent no tail, the last row's msgid becomes the load-more cursor. With
			// an empty list, lastMuzzikId stays empty and ReqMoreData omits KEY_FROM.
			if (DataHelper.IsEmpty(lastMuzzikId) && getData().size() > 0) {
				lastMuzzikId = (String)getData().get(getData().size() - 1).get(cfg_key.KEY_MSGID);
			}
			// An empty cached first page triggers a newest request.
			if (jsonArray.length() == 0 && isCache) {
				ReqNewestData();
			}
			// Only server responses overwrite the cache. The recommend tag has no branch here, so
			// this method never writes its cache.
			if(!isCache){
				if(Tag.equals(cfg_key.PageUse.KEY_PAGE_FEED)){ 
					ConfigHelper.WriteConfig(cfg_cache.cacheFeed, mContext, UserProfile.getId(), jsonObject.toString());
				} else if(Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)){
					ConfigHelper.WriteConfig(cfg_cache.cacheTrending, mContext, UserProfile.getId(), jsonObject.toString());
				} else if(Tag.equals(cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS)){
					ConfigHelper.WriteConfig(cfg_cache.cacheUserMList, mContext, UserProfile.getId(), jsonObject.toString());
				} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC)) {
					ConfigHelper.WriteConfig(cfg_cache.cacheUserMoveds, mContext, UserProfile.getId(),jsonObject.toString());
				}
			}
			if(AddItemSum  > 0){
				listAdapter.notifyDataSetChanged();
			}			
			if(lg.isDebug()) { 
				lg.e(lg.fromHere(), "isCache - " + isCache, "Cache: " + isCache + " AddSum = " + AddItemSum + " NeedMore = " + NeedRequestMore + " " + Tag); 
			}
			// Own muzziks also pass the user id, liked music passes the page number instead of the
			// cursor, and every other tag passes the cursor.
			if (Tag.equals(cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS)) {
				PlayQueue.reSetData(Tag, UserProfile.getId(), getData(),lastMuzzikId);
			} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC)) {
				PlayQueue.reSetData(Tag,getData(),page);
			} else {
				PlayQueue.reSetData(Tag, getData(),lastMuzzikId);
			}
		}
		catch(Exception e){
			if (lg.isDebug()) 
				e.printStackTrace();
			if(!isCache){
				ReqNewestData();
			}
		}
		// Sent even after a failure, so two seconds later the refresh header is closed and avatars
		// are refreshed.
		message_queue.sendEmptyMessageDelayed(12296, 2000);
	}

	/**
	 * Page number from the last response. ReqMoreData asks for page + 1 on the liked-music page.
	 */
	int page = 0;
	
	/**
	 * Merges a load-more page. An empty page turns load-more off and removes the footer; otherwise
	 * rows are appended with the same dedupe as the first page. Unlike the first-page path,
	 * nothing is written to the cache, and more hot muzziks are requested afterwards when the
	 * version flag allows.
	 */
	public void AckReqData(JSONObject jsonObject){
		try{
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int AddItemSum = AckJsonArray(jsonArray);
			lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
			page = jsonObject.optInt(cfg_key.KEY_PAGE);
			int len = jsonArray.length();
			if(len == 0){
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
			if(AddItemSum  > 0){
				listAdapter.notifyDataSetChanged();
			}
			if(Tag.equals(cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS)){
				PlayQueue.reSetData(Tag, UserProfile.getId(),getData(),lastMuzzikId);
			} else if (Tag.equals(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC)) {
				PlayQueue.reSetData(Tag,getData(),page);
			} else {
				PlayQueue.reSetData(Tag, getData(),lastMuzzikId);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		message_queue.sendEmptyMessageDelayed(12296, 2000);
		if (cfgVersion.NeedHotMuzziks()) {
			RequestMoreHotMuzziks();
		}
	}
	
	/**
	 * Hot msgids from the hot.muzziks asset, one per line, in file order. Both hot-muzzik cursors
	 * are located in this list by value.
	 */
	public ArrayList<String> hotMuzzikdata;
	
	/**
	 * The raw response is kept in the static TwDetailPool.cacheRecommandMuzziksJsonString, and the
	 * list is rebuilt from it.
	 */
	public void AckReqNewestRecommandMuzzikData(JSONObject jsonObject){
		try {
			TwDetailPool.cacheRecommandMuzziksJsonString = jsonObject.toString();
			resetRecommandPlayData();
		} catch (Exception e) {
			if (lg.isDebug()) 
				e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the whole list from TwDetailPool.cacheRecommandMuzziksJsonString. Every row is
	 * parsed as TwDetailAckData, set to type 9 and added without the seen-id check. The list is
	 * cleared before parsing, so a string that can't be parsed leaves it empty. The play queue is
	 * reset under the name "Recommand" with page 0.
	 */
	public void resetRecommandPlayData() {
		try {
			getData().clear();
			JSONObject jsonObject = new JSONObject(TwDetailPool.cacheRecommandMuzziksJsonString);
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwDetailAckData Data = new TwDetailAckData();
					if( null != Data.GetData(item)){
						Data.addData(cfg_key.KEY_TYPE, 9);
						getData().add(Data.GetMetaData());
					}
				} catch (Exception e) {
					if (lg.isDebug()) 
						e.printStackTrace();
				}
			}
			if (lg.isDebug()) 
				lg.i(lg.fromHere(), lg._FUNC_(), "len: " + len + " arr.size " + getData().size());
			PlayQueue.reSetData("Recommand", getData(), 0);
			listAdapter.notifyDataSetChanged();
			orgListview.onRefreshComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the first page on a new thread, because Get is called synchronously here, and asks
	 * for 30 items on Wi-Fi. The recommend page asks for page 1 with images, and its message is
	 * relabelled 321 so DispatchMessage sends it to AckReqNewestRecommandMuzzikData. Other
	 * non-square tags are posted as Get returned them, while the square page mixes hot muzziks
	 * into the response first.
	 */
	public void ReqNewestData(){
		new Thread(){
			@Override
			public void run(){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if (UserProfile.isWifi()) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 12296);
				if(Tag.equals(cfg_key.PageUse.KEY_PAGE_RECOMMAND_MUZZIKS)){
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "1"));
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_IMAGE, "true"));
				}
				Message msg = Get(REQUEST_URL, 310, nameValuePairs);
				boolean notSqure = false;
				if(Tag.equals(cfg_key.PageUse.KEY_PAGE_FEED)){
					notSqure = true;
				}
				else if(Tag.equals(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC)){
					notSqure = true;
				}
				else if(Tag.equals(cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS)){
					notSqure = true;
				}
				else if(Tag.equals(cfg_key.PageUse.KEY_PAGE_RECOMMAND_MUZZIKS)){
					notSqure = true;
					msg.what = 321;
				}
				if(notSqure){
					if(null != my_message_queue)
						my_message_queue.sendMessage(msg);
				}
				else{
					//如果是广场，那么需要混入热门muzzik
					try{
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						JSONArray org = null;
						org = jsonObject.optJSONArray(cfg_key.KEY_MUZZIK_LST);
						// "head" is the newest id in the response. hasNewData is recomputed only
						// when it is non-empty; otherwise the value from the last refresh is kept.
						String newest_msgid = jsonObject.optString("head");
						if(!DataHelper.IsEmpty(newest_msgid)){
							hasNewData = !newest_msgid.equals(firstMuzzikId);
						}
						// Mixing starts from the second square refresh of this page object, once
						// firstMuzzikId holds a head. RequestNewestHotMuzziks then makes up to
						// four more blocking requests on this same thread.
						if(!DataHelper.IsEmpty(firstMuzzikId) && 
								cfgVersion.NeedHotMuzziks()){	
							JSONArray hot = RequestNewestHotMuzziks();
							if(null != hot){
								int pos = 0;
								// The array is rebuilt as text. With new data, the first server
								// item is written first, then the hot items, then every server
								// item, so that first item appears twice and IsRepeat drops the
								// copy. Example: hot [h1, h2] and server [o1, o2] give [o1, h1,
								// h2, o1, o2] with new data and [h1, h2, o1, o2] without.
								if(hasNewData){pos = 1;}							
								String ret = "[";
								int len = hot.length();
								if(1 == pos){
									try{
										ret += org.getJSONObject(0).toString();
									}
									catch(Exception e){
										if (lg.isDebug()) {
											e.printStackTrace();
											lg.i(lg.fromHere(), lg._FUNC_(), "" + org.toString());
										}
									}
								}
								for(int i = 0; i < len; i++){
									try{
										JSONObject ii = hot.getJSONObject(i);
										if(null != ii){
											String iString = ii.toString();
											if(!DataHelper.IsEmpty(iString)){
												if(i == 0 && pos == 0){
													ret += iString;
												}
												else{
													ret += "," + iString;
												}
											}										
										}
									}
									catch(Exception e){
										if(lg.isDebug()){e.printStackTrace();}
									}
								}
								len = org.length();
								for(int i = 0; i < len; i++){
									try{
										JSONObject ii = org.getJSONObject(i);
										if(null != ii){
											String iString = ii.toString();
											if(!DataHelper.IsEmpty(iString)){
												ret += "," + iString;
											}
										}															
									}
									catch(Exception e){
										if(lg.isDebug()){e.printStackTrace();}
									}
								}
								ret += "]";
								// The mixed list replaces KEY_MUZZIK_LST, and the whole object is
								// written back into the message bundle, so the handler sees one
								// combined response.
								jsonObject.put(cfg_key.KEY_MUZZIK_LST,new JSONArray(ret));
								((Bundle)msg.obj).putString(cfg_key.KEY_REQ_RESPONSE, jsonObject.toString());
							}	
						}
						// Updated only after the comparison above, so the next refresh compares
						// against this head.
						firstMuzzikId = newest_msgid;
						if(lg.isDebug()) { 
							lg.i(lg.fromHere(), lg._FUNC_(), "firstMuzzikId:" + firstMuzzikId); 
						}
					}
					catch(Exception e){
						if (lg.isDebug()) 
							e.printStackTrace();
					}
					// If mixing failed, the message is still sent as Get returned it, so the plain
					// server page is delivered.
					if(null != my_message_queue)
						my_message_queue.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Requests the next page on a new thread and posts the raw result to my_message_queue. The
	 * cursor is sent only when known, Wi-Fi asks for 30 items, and liked music pages by number, as
	 * page + 1.
	 */
	public void ReqMoreData(){
		new Thread(){
			@Override
			public void run(){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if (!DataHelper.IsEmpty(lastMuzzikId)) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM, lastMuzzikId));
				}
				if (UserProfile.isWifi()) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				if (Tag.equals(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC)) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "" + (page + 1)));
				}
				Message msg = Get(REQUEST_URL, 308,nameValuePairs);
				if(null != my_message_queue)
					my_message_queue.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Routes results and broadcasts by msg.what, and the debug log skips the frequent codes.
	 * Responses 309, 311 and 321 are acted on only when JSONHelper reports success, and 311 also
	 * completes the pull-down. 8214, 12313 and 12314 are consumed here without action, so they
	 * never reach super. Every code not listed goes to super.DispatchMessage.
	 */
	@Override
	public void DispatchMessage(Message msg) {
		if (lg.isDebug() 
	    		&& (cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what)
	    		&& (cfg_Operate.OperateType.SWITCH_TITLE != msg.what) 
	    		&& (cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what) 
	    		&& (cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH != msg.what) 
	    		&& (12296 != msg.what) 
	    		&& (cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS != msg.what) 
	    		&& (12290 != msg.what)
	    		&& (cfg_Operate.OperateType.BROCAST_LOADING_MUISC != msg.what)
	    		&& (cfg_Operate.OperateType.BROCAST_PLAYING_MUISC != msg.what)
	    		&& (321 != msg.what)
	    		&& (309 != msg.what) 
	    		&& (311 != msg.what)) {
	    	lg.e(lg.fromHere(), "msg.what", "" + msg.what + " " + cfg_Operate.getMessageType(msg.what));
	    }
		switch (msg.what) {
			case 306: {
	    		JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
	    		if (null != jsonObject && JSONHelper.IsRequestSuccess(jsonObject)) {
					AckRequestNewestHotMuzzikFinish(jsonObject);
				}
	    		break;
			}
			case 307: {
	    		JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
	    		if (null != jsonObject && JSONHelper.IsRequestSuccess(jsonObject)) {
	    			AckRequestMoreHotMuzzikFinish(jsonObject);
				}
	    		break;
			}
			case 309:
			case 311:
			case 321: {
	    		JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
	    		if (null != jsonObject && JSONHelper.IsRequestSuccess(jsonObject)) {
					switch (msg.what) {
					case 309:
						AckReqData(jsonObject);
						break;
					case 311:
						AckReqNewestSqureData(jsonObject);
						orgListview.onRefreshComplete();
						break;
					case 321:
						AckReqNewestRecommandMuzzikData(jsonObject);
						break;
					}
				}
	    		break;
			}
			case 8210: 
			AckWithPostTextMuzzikSuccess(msg);
			break;
			case 8214:
			case 12313:
			case 12314: {
				break;
			}
			case 8216:
			addUploadMuzzik(msg);
			break;
			case 8235 : {
				AsynShareState();
				break;
			}
			case 8236 : {
				AsynCommentState();
				break;
			}
			// The avatar and detail-image broadcasts touch the list only while the page is
			// resumed.
			case 8237 : 
			try{
				if(atTopPage){
					UpdateAvatar();
				}
			}
			catch(Exception e){
				if(lg.isDebug()){e.printStackTrace();}
			}
			break;
			case 8252: 
			AckWithPostMusicComment(msg);
			break;
			case 8253: {
				try{
					UIHelper.forceUpdateTimelineImage(orgListview, 0);
				}
				catch(Exception e){
					if(lg.isDebug()){e.printStackTrace();}
				}
				break;
			}
			case 8292 :
			try{
				if(atTopPage){
					UIHelper.AssignmentDetailImageInListView(orgListview, msg);
				}
			}
			catch(Exception e){
				if(lg.isDebug()){e.printStackTrace();}
			}
			break;
			case 12290: {
				listAdapter.cancelFooterRefresh();
				break;
			}
			case 12296: {
				orgListview.onRefreshComplete();
				UpdateAvatar();
				break;
			}
			// Text is filled into a row only while the list scrolls slowly, and msg.obj must be
			// the msgid string.
			case 12303: 
			if(orgListview.isScrollSlow()){
				try{
					String msgid = (String)msg.obj;
					UIHelper.AssignmentMessageInListView(orgListview, msgid);
				}
				catch(Exception e){
					if(lg.isDebug()){e.printStackTrace();}
				}
			}
			break;
			case 12315 : {
				AsynReMuzzikState();
				break;
			}
			// Resets the play queue from the current list with the cursor, the same call the Ack
			// methods make for tags other than own and liked muzziks.
			case 12319: {
				PlayQueue.reSetData(Tag,getData(),lastMuzzikId);
				break;
			}
			default :
				super.DispatchMessage(msg);
				break;
		}
	}
	
	/**
	 * Refreshes avatars on the visible MusicCard rows, and only when the list reports isStop;
	 * during a scroll nothing happens.
	 */
	public void UpdateAvatar(){
		View child;
		try{
			if(orgListview.isStop){
				int len = orgListview.getChildCount();
				for(int i = 0; i < len; i++){
					child = orgListview.getChildAt(i);
					if(null != child && child instanceof MusicCard){
						((MusicCard)child).UpdateAvatar();
					}
				}
			}
			
		}
		catch(Exception e){
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	/**
	 * Applies a follow change for uid to the visible rows: user rows on any page, and timeline
	 * rows only on the square page.
	 */
	private void updateFollowState(String uid,boolean isFollow){
		try {
			View child;
			int len = orgListview.getChildCount();
			for (int i = 0; i < len; i++) {
				child = orgListview.getChildAt(i);
				if (null == child) {
					continue;
				}
				if (child instanceof OperateUser) {
					if (isFollow) {
						((OperateUser)child).FollowUser(uid);
					} else {
						((OperateUser)child).UnFollowUser(uid);
					}
				} else if (cfg_key.PageUse.KEY_PAGE_SQURE.equals(Tag)) {
					if (child instanceof TimelineContextView) {
						((TimelineContextView)child).updateFollowState(uid, isFollow);
					} else if (child instanceof TimelineContextViewHasImage) {
						((TimelineContextViewHasImage)child).updateFollowState(uid, isFollow);
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}
	
	/**
	 * 添加一个正在上传的数据
	 * @param msg
	 */
	public void addUploadMuzzik(Message msg) {
		Bundle bundle = (Bundle) msg.obj;
		TwListAckData Data = new TwListAckData();
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", "" + bundle.getInt(cfg_key.KEY_TASK_ID));
			lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", "" + bundle.toString());
		}
		// A task id is required. The row built from the upload task must carry a file path and a
		// msgid not yet in the list; it is then placed at the top, marked as server data. Its
		// upload key and music hash go into the uploading queue, which lets UpdateProgress accept
		// progress for it.
		if (bundle.containsKey(cfg_key.KEY_TASK_ID)) {
			HashMap<String, Object> onlyPush = Data.GetDataForTwListlUploadFadeData(bundle.getInt(cfg_key.KEY_TASK_ID));
			if (null != onlyPush && Data.Contains(cfg_key.KEY_FILEPATH) && !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {				
				Data.addData(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
				Data.addData(cfg_key.KEY_NEED_RECOMMAND, false);
				DataHelper.pushFrontElemIntoHashMapWithoutCheckRepeat(getData(),Data.GetMetaData());
				listAdapter.notifyDataSetChanged();
				getUploadingQueue().put(Data.GetValuefromKey(cfg_key.KEY_KEY), "");
				getUploadingQueue().put(Data.GetValuefromKey(cfg_key.KEY_MUSICHASH), "");
			}
		}
	}
	/**
	 * Puts the comment item from the finished task at index 0 and registers it with TwDetailPool.
	 * A repeated msgid is not inserted, but the adapter is still notified.
	 */
	public void AckWithPostMusicComment(Message msg) {
		Bundle bundle = (Bundle) msg.obj;
		if (lg.isDebug())
			lg.i(lg.fromHere(), lg._FUNC_(), "" + bundle.toString());
		if (bundle.containsKey(cfg_key.KEY_TASK_ID)) {
			TwListAckData Data = new TwListAckData();
			HashMap<String, Object> onlyPush = Data.GetDataForReplyFadeData(bundle.getInt(cfg_key.KEY_TASK_ID));
			if (null != onlyPush) {
				if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
					Data.inCaseOfEmpty();
					Data.addData(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
					Data.addData(cfg_key.KEY_NEED_RECOMMAND, false);		
					DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(),
							0,Data.GetMetaData());
					TwDetailPool.addTwDetailInfo(Data.GetMetaData());
				}
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Handles a finished post. A text-only item, with no KEY_FILEPATH, is pushed to the top with
	 * progress 100 unless its msgid is already listed. For an item with a file path,
	 * DataHelper.DataTypeChange finds the existing row by file path and applies the new msgid.
	 */
	public void AckWithPostTextMuzzikSuccess(Message msg) {
		Bundle bundle = (Bundle) msg.obj;
		TwListAckData Data = new TwListAckData();    
		if(bundle.containsKey(cfg_key.KEY_TASK_ID)){
			HashMap<String, Object> onlyPush = Data.GetData(bundle.getInt(cfg_key.KEY_TASK_ID));
			if (null != onlyPush) {
				if (!Data.Contains(cfg_key.KEY_FILEPATH)) {
					if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
						Data.inCaseOfEmpty();
						Data.addData(cfg_key.KEY_PROGRESS, 100);
						DataHelper.pushFrontElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "add item to head", Data.GetMetaData().toString());
						}
						listAdapter.notifyDataSetChanged();
					} else {
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "MSGID REPEAT", Data.GetValuefromKey(cfg_key.KEY_MSGID) + " MSGID REPEAT");
						}
					}
				} else {
					DataHelper.DataTypeChange(getUploadingQueue(), getData(), Data.GetValuefromKey(cfg_key.KEY_FILEPATH),
							Data.GetValuefromKey(cfg_key.KEY_MSGID),listAdapter);
				}
			}
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		atTopPage = false;		
	}
	
	/**
	 * On resume, the adapter is notified only when DataHelper.getDeleteTwSum reports more than
	 * zero, and then the visible avatars are refreshed.
	 */
	@Override
	public void onResume(){
		super.onResume();
		atTopPage = true;
		if(DataHelper.getDeleteTwSum(getData(),0) > 0){
			listAdapter.notifyDataSetChanged();
		}
		UpdateAvatar();
	}
	/**
	 * Releases the hot list, cursors and upload maps, then removes every pending callback and
	 * message from the private handler, including the delayed refresh from setTag. An exception
	 * stops the remaining steps.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			hotMuzzikdata.clear();
			hotMuzzikdata = null;
			last_read_hot_muzzik = null;
			last_read_more_muzzik = null;	
			GabageCollectionHelper.ReleaseHashMap(UploadFinishContainer);
			GabageCollectionHelper.ReleaseHashMap(UploadingQueue);
			if (null != my_message_queue) {
				my_message_queue.removeCallbacksAndMessages(null);
				my_message_queue = null;
			}
		}
		catch(Exception e){
			if(lg.isDebug()){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * At most this many hot muzziks are added per fetch; failed detail requests don't count toward
	 * it.
	 */
	final int fetch_hot_muzzik_count = 4;
	/**
	 * Stored under cfg_cache.cacheLastHotMuzzik. The newest fetch walks the hot list forward from
	 * it.
	 */
	String last_read_hot_muzzik = "";
	/**
	 * Kept in memory only: the first hot muzzik added on the last refresh, from which
	 * RequestMoreHotMuzziks walks backward.
	 */
	String last_read_more_muzzik = "";
	
	/**
	 * Loads the hot ids from the asset, skipping empty lines. setTag calls it when the version
	 * flag asks, and getHotMuzzikData calls it lazily. A missing or unreadable asset leaves the
	 * list empty but non-null, so getHotMuzzikData won't try again.
	 */
	public void InitHotMuzziks(){
		if(null == hotMuzzikdata){
			hotMuzzikdata = new ArrayList<String>();					
		}	
		try {
			String[] muzziks = null;
			InputStream inputStream = mContext.getAssets().open("hot.muzziks");
			muzziks = DataHelper.ReadContentFromFiles(inputStream).split("\\n");
			for (String muzzik : muzziks) {
				if (DataHelper.IsEmpty(muzzik)) {
					continue;
				}
				hotMuzzikdata.add(muzzik);
			}
		} catch (Exception e) {
			if(lg.isDebug()){e.printStackTrace();}
		}
	}
	
	public void getHotMuzzikData(){
		if(null == hotMuzzikdata){ //如果热门muzzik还没有读取，那么首先读取
			InitHotMuzziks();
		}
	}
	
	/**
	 * Runs on ReqNewestData's worker thread and fetches hot muzziks with blocking detail requests.
	 * It returns null on any page other than the square, or on the square without a user token.
	 * The start index is one past the stored cursor. If the cursor is absent or not found, the
	 * start is the timestamp mod 10, and a start at size - 1 or beyond is also reset to that.
	 */
	public JSONArray RequestNewestHotMuzziks(){
		JSONArray ret = null;
		if (DataHelper.IsEmpty(UserProfile.getToken()) && Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)) {
			return ret;
		}
		if(!cfg_key.PageUse.KEY_PAGE_SQURE.equals(Tag) ){ //广场动态才需要请求热门数据
			return ret;
		}
		try {
			last_read_hot_muzzik = ConfigHelper.ReadConfig(mContext, cfg_cache.cacheLastHotMuzzik);
			getHotMuzzikData();
			int pos = (int) DataHelper.CgetCurrentTimeStamp() % 10;
			int size = hotMuzzikdata.size();
			if (!DataHelper.IsEmpty(last_read_hot_muzzik)) {
				for (int i = 0; i < size; i++) {
					try {
						String item = hotMuzzikdata.get(i);
						if (item.equals(last_read_hot_muzzik)) {
							pos = (i + 1);
							break;
						}
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
			// Example with 20 ids: a cursor at index 5 starts at 6 and, if every request succeeds,
			// fetches 6, 7, 8 and 9. A cursor at 18 gives 19, which is reset. With only 5 ids, a
			// start of 7 fetches nothing and returns an empty array.
			if (pos >= size - 1) {
				pos = (int) DataHelper.CgetCurrentTimeStamp() % 10;
			}
			if (lg.isDebug()) {
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "hot.muzzik.pos " + pos + " " + last_read_hot_muzzik);
			}
			ret = new JSONArray();
			int cnt = 0;
			for (; cnt < fetch_hot_muzzik_count && pos < size; pos++) {
				try{
					String msgid = hotMuzzikdata.get(pos);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Each id is fetched with its own detail request. A failure skips that id, and
					// the loop tries the next index until four succeed or the list ends. The
					// cursor advances only on success.
					Message msg = Get(cfgUrl.mdetail(msgid), 64, nameValuePairs);
					if(null != msg){
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						if (null != jsonObject && (JSONHelper.IsSuccessRequest(jsonObject))) {
							ret.put(jsonObject);
							last_read_hot_muzzik = msgid;
							cnt++;
						}
					}
				}
				catch(Exception e){
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
			ConfigHelper.WriteConfig(mContext, cfg_cache.cacheLastHotMuzzik, last_read_hot_muzzik);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Inserts each parsed hot muzzik at index 0, or at 1 when the refresh brought new data, so the
	 * newest row stays first. Because every item goes to the same index, their order is reversed:
	 * a, b, c inserted at 1 give [first, c, b, a, ...]. The first item's msgid becomes the
	 * backward cursor, then more hot muzziks are requested.
	 */
	public void AckRequestNewestHotMuzzikFinish(JSONObject jsonObject){
		try {
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int len = jsonArray.length();
			int pos = 0;
			if(hasNewData){
				pos = 1;
			}
			for (int i = 0; i < len; i++) {
				JSONObject jsObject = jsonArray.getJSONObject(i);
				TwListAckData data = new TwListAckData();
				if(null != data.GetData(jsObject) ){
					String msgid = data.GetValuefromKey(cfg_key.KEY_MSGID);
					if(!IsRepeat(msgid)){
						if (lg.isDebug()) lg.i(lg.fromHere(), "HotMuzziks", "" + msgid);
						getData().add(pos, data.GetMetaData());
						if (i == 0) {
							last_read_more_muzzik = msgid;
						}
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) e.printStackTrace();
		}
		if(null != listAdapter){
			listAdapter.notifyDataSetChanged();
		}
		RequestMoreHotMuzziks();
	}
	
	/**
	 * Fetches up to four more hot muzziks on a new thread, walking backward from the entry before
	 * last_read_more_muzzik. It does nothing off the square page, without a token on the square,
	 * or before a backward cursor exists. If the cursor is not in the list, pos stays 0 and only
	 * index 0 is tried. Example: a cursor at index 6 tries 5, 4, 3 and 2.
	 */
	public void RequestMoreHotMuzziks(){
		
		if(DataHelper.IsEmpty(UserProfile.getToken()) && Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)
				|| DataHelper.IsEmpty(last_read_more_muzzik)){
			return;
		}
		if(!cfg_key.PageUse.KEY_PAGE_SQURE.equals(Tag) ){ //广场动态才需要请求热门数据
			return;
		}
		
		new Thread(){
			@Override
			public void run(){
				try{
					getHotMuzzikData();
					int pos = 0;
					int size = hotMuzzikdata.size();
					for(int i = 0; i < size; i++){
						try{
							String item = hotMuzzikdata.get(i);
							if(item.equals(last_read_more_muzzik)){
								pos = i - 1;
								break;
							}								
						}
						catch(Exception e){
							if(lg.isDebug()){e.printStackTrace();}
						}
					}
					if (lg.isDebug()) {
						ToastHelper.SendToastMessage(BackgroundService.message_queue, "more.hot.muzzik.pos " + pos + " " + last_read_more_muzzik);
					}
					JSONArray jsonArray = new JSONArray();
					int cnt = 0;	
					for(; cnt < fetch_hot_muzzik_count && pos >= 0; pos--){
						try{
							String msgid = hotMuzzikdata.get(pos);
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							Message msg = Get(cfgUrl.mdetail(msgid), 64, nameValuePairs);
							if(null != msg){
								JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
								if (null != jsonObject && (JSONHelper.IsSuccessRequest(jsonObject))) {
									jsonArray.put(jsonObject);
									last_read_more_muzzik = msgid;
									cnt++;
								}
							}
						}
						catch(Exception e){
							if(lg.isDebug())
								e.printStackTrace();
						}
					}
					// The value written here is last_read_hot_muzzik, the forward cursor;
					// last_read_more_muzzik stays in memory.
					ConfigHelper.WriteConfig(mContext, cfg_cache.cacheLastHotMuzzik, last_read_hot_muzzik);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(cfg_key.KEY_MUZZIK_LST, jsonArray);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt(cfg_key.KEY_STATECODE,200);
					bundle.putString(cfg_key.KEY_REQ_RESPONSE, jsonObject.toString());
					// The result goes out as a successful response with code 307 on the parent
					// message_queue, not on my_message_queue. DispatchMessage sends 307 to
					// AckRequestMoreHotMuzzikFinish.
					msg.what = 307;
					msg.obj = bundle;	
					if(null != msg && null != message_queue){
						message_queue.sendMessage(msg);
					}
				}
				catch(Exception e){
					if(lg.isDebug()){e.printStackTrace();}
				}
			}
		}.start();
	}	
	
	/**
	 * Appends the fetched hot muzziks to the end of the list, skipping ids already seen, and
	 * notifies the adapter even when none were added.
	 */
	public void AckRequestMoreHotMuzzikFinish(JSONObject jsonObject){
		try {
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int len = jsonArray.length();			
			
			for (int i = 0; i < len; i++) {
				JSONObject jsObject = jsonArray.getJSONObject(i);
				TwListAckData data = new TwListAckData();
				if(null != data.GetData(jsObject) ){
					String msgid = data.GetValuefromKey(cfg_key.KEY_MSGID);
					if(!IsRepeat(msgid)){
						if (lg.isDebug()) 
							lg.i(lg.fromHere(), "HotMuzziks", "More " + msgid); 
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), data.GetMetaData());
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) e.printStackTrace();
		}
		if(null != listAdapter){
			listAdapter.notifyDataSetChanged();
		}
	}
	

}
