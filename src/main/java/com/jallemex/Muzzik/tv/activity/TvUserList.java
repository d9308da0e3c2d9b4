/*
 * Shows a paged list of users fetched from the URL given to init, choosing a title from words
 * found in that URL. init builds a Handler message queue, inflates the list with its adapter and
 * listeners, registers broadcasts and schedules the first fetch. RequestMoreUser fetches on a
 * background thread and posts the result to message_queue; DispatchMessage hands successful
 * code-113 responses to AckRequestMoreUser, which appends users not already listed and stops
 * paging on an empty batch. Follow and unfollow messages flip the follow flag on the matching row.
 * Avatars load only while the page is on top and the list is not scrolling.
 */
package com.jallemex.Muzzik.tv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.FollowListAckData;
import com.jallemex.Muzzik.adapter.UserListAdapter;
import com.jallemex.Muzzik.view.BaseUserItem;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.SimpleBasePullDownRefreshListView;
import com.jallemex.Muzzik.view.SimpleBasePullDownRefreshListView.OnRefreshListener;

import config.cfg_Operate;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;

/**
 * 用户列表页, 
 * 1. 各种用户列表, 如关注, 以及其他
 */
public class TvUserList extends baseTvPage{
	
	/**
	 * Set once in init; it drives the title, every request, and the zero delay InitData uses for
	 * "fans" URLs.
	 */
	String REQUEST_URL;

	SimpleBasePullDownRefreshListView orgListview;
	View orginView;
	UserListAdapter listAdapter = null;
	LoadingView loading;

	OnScrollListener scrollListenr;
	OnItemClickListener itemClickListener;
	OnRefreshListener refreshListener;
	
	/* 每个可见条目上次检查头像的时间, 不用每次都去判断 */
	long lastCheckTimeStamp[];
	/**
	 * Last page number the server reported. Requests ask for page + 1, so the first asks for 1;
	 * optInt gives 0 when the key is absent, so the next request would ask for page 1 again.
	 */
	int page = 0;
	/**
	 * Cleared once a response holds an empty user array, after which onLoadMore does nothing; the
	 * first fetch from InitData is not gated by it.
	 */
	boolean NeedRequestMore = true;
	/**
	 * True during touch scrolling and flinging; AssignAvatars checks it on each loop step and
	 * stops as soon as it is set.
	 */
	boolean isListViewScrolling = false;
	
	public View getView() {
		return this.orginView;
	}

	/**
	 * Does nothing if InitView failed or onDestory has cleared the list view.
	 */
	public void BackToTop() {
		if (orgListview != null){
			orgListview.setSelection(0);
		}
		
	}
	
	
	/**
	 * Order matters: InitMessageQueue must run before InitView, because the adapter and list view
	 * take message_queue, and before InitData, which posts the first fetch on it. The first
	 * matching word wins, so a URL containing both "fans" and "follows" gets "粉丝"; with no match
	 * the title is left as it was.
	 */
	public void init(Context context, Handler msgQ,String url)
	{
		super.init(context,msgQ);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(context, Tag);
		this.REQUEST_URL = url;
		if (url.contains("fans"))
		{
			title = "粉丝";
		}
		else if (url.contains("follows"))
		{
			title = "关注";
		}
		else if (url.contains("byMovedMuzzik"))
		{
			title = "喜欢";
		}
		else if (url.contains("byRepostedMuzzik"))
		{
			title = "转发";
		}
		else if (url.contains("bySharedMuzzik"))
		{
			title = "分享";
		}
		
		InitMessageQueue();
		InitView();
		RegisterBrocast();
		InitData();
		this.onResume();
		
	}
	
	public String GetReqUrl()
	{
		return this.REQUEST_URL;
	}

	/**
	 * 初始化view
	 * 初始化listview并且为其绑定监听器
	 */
	public void InitView() {
		try {
			orginView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.tv_userlist, null);

			orgListview = (SimpleBasePullDownRefreshListView) orginView.findViewById(R.id.listview);
			loading = (LoadingView) orginView.findViewById(R.id.loding_bar);
			loading.setVisibility(View.VISIBLE);
			
			
			
			// The adapter gets the same list as getData(), so rows appended in AckRequestMoreUser
			// appear once notifyDataSetChanged is called.
			listAdapter = new UserListAdapter(mContext, message_queue,
					getData(), R.layout.activity_followlist,
					new String[]{},
					new int[]{});
			orgListview.setAdapter(listAdapter);
			listAdapter.setAdapterName(Tag);
			orgListview.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
			orgListview.setParentMessageQueue(message_queue);
			orgListview.CancelPullDownRefresh();
			//给列表添加滚动监听
			scrollListenr = new OnScrollListener() {

				// Remembers that a fling happened, so that when the list goes idle the avatar pass
				// runs only after a fling, not after a touch scroll ends.
				boolean isFling = false;
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					try
					{
						// This listener is installed on the list view itself, so events are
						// forwarded to keep the list's own scroll handling informed.
						orgListview.onScrollStateChanged(view, scrollState);
						switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							isListViewScrolling = true;
						    break;
						case OnScrollListener.SCROLL_STATE_FLING:
							isFling = true;
							listAdapter.Fling();
							isListViewScrolling = true;
						    break;
									            
						case OnScrollListener.SCROLL_STATE_IDLE:
							

							listAdapter.CancelFling();
							isListViewScrolling = false;
							
							if (isFling)
							{
								isFling = false;
								AssignAvatars();
							}
				                    	
						    break;		    
						    	    
						}
					}
					catch(Exception ee)
					{
						
					}
				}

				@Override
				public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					try
					{
						orgListview.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
					}
					catch(Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				
			};
			
			//点击用户跳转进入个人主页
			itemClickListener = new OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						if (message_queue != null){
							// Sends a page-switch message with code 22 carrying the tapped row's
							// map; an out-of-range position or a missing queue throws or is
							// skipped, and the exception is swallowed.
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(null,
									22,
									(HashMap<String, Object>) getData().get(position)));
						}
					} catch (Exception e) {
						if (lg.isDebug()){
							e.printStackTrace();
						}
					}
				}
			};
			
			//判断是否加载更多数据
			refreshListener = new OnRefreshListener() {
				
				@Override
				public void onRefresh() {
				}

				@Override
				public void onLoadMore() {
					
					// Only requests when the last response was not empty.
					if (NeedRequestMore)
					{
						RequestMoreUser();
					}
					
				}
			};
			
			orgListview.setOnScrollListener(scrollListenr);
			orgListview.setOnItemClickListener(itemClickListener);
			orgListview.setonRefreshListener(refreshListener);
			
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}

	}

	public void InitData() {

		// The first fetch waits 480 ms, except for "fans" URLs, where it is posted with no delay;
		// nothing is scheduled if the queue is null.
		int DelayTime = 480;
		if (REQUEST_URL.contains("fans"))
		{
			DelayTime = 0;
		}
		
		if (message_queue != null){
			 message_queue.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					RequestMoreUser();
				}
			}, DelayTime);
		}
		
		
	}

	@Override
	public void RegisterBrocast()
	{
		super.RegisterBrocast();
		addAvatarBrocast();
		addFollowBrocast();
		
		// Broadcast messages are dispatched directly on the caller's thread, while empty codes go
		// through the queue.
		message_listener = new TvMessageListener() {
			
			@Override
			public void PostBrocastMessage(Message msg) {
				DispatchMessage(msg);
			}

			@Override
			public void PostEmptyMessage(int Code) {
				if (message_queue != null){
					message_queue.sendEmptyMessage(Code);
				}
			}
		};

	}
	
	/**
	 * 初始化内部消息队列
	 */
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {
		// The no-argument Handler binds to the calling thread's looper, so every queued message
		// and posted Runnable runs there.
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};

	}
	
	@Override
	public void DispatchMessage(Message msg)
	{
		if (lg.isDebug() && msg.what != 8237){
			lg.i(lg.fromHere(), "msg.what", msg.what + " " + cfg_Operate.getMessageType(msg.what));
		}

		switch (msg.what){

			case 8237:
				AssignAvatars();
				break;
			// Destroys the page and returns, so super.DispatchMessage never sees this code.
			case 12342:
				this.onDestory();
				return;
				
				//完成加载更多任务
			case 8208:
				if (listAdapter != null){
					listAdapter.cancelFooterRefresh();
				}
				break;
			case 113:
				
				// A null or unsuccessful response returns or breaks without touching the footer or
				// the loading view.
				JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
				if (jsonObject == null)
				{
					return;
				}
				if (JSONHelper.IsRequestSuccess(jsonObject))
				{
					AckRequestMoreUser(jsonObject);
				}
				break;
				
			case 12313:
				AckFollowUser(msg);
				break;
				
			case 12314:
				AckUnFollowUser(msg);
				break;
				
			default:
				super.DispatchMessage(msg);
				break;

			}
	}
	


	/**
	 * 当用户关注的时候, 通过回调, 更新列表中的关注状态
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	public void AckFollowUser(Message msg)
	{
		try
		{
			// msg.obj must be a Bundle holding the user id; only the first row with an equal id is
			// changed, and a null id throws inside the try and is only logged.
			String userid = (String) ((Bundle)msg.obj).get(cfg_key.KEY_UID);
			int size = getData().size();
			for (int i = 0; i < size; i++){
				if (userid.equals(getData().get(i).get(cfg_key.KEY_UID))){
					getData().get(i).put(cfg_key.KEY_ISFOLLOW, true);
					return;
				}
			}
		}
		catch(Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}

	}
	
	

	/**
	 * 当用户取消关注的时候, 通过回调, 更新列表中的关注状态
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	public void AckUnFollowUser(Message msg)
	{
		try{
			// Mirrors AckFollowUser but sets the flag to false.
			String userid = (String) ((Bundle)msg.obj).get(cfg_key.KEY_UID);
			int size = getData().size();
			for (int i = 0; i < size; i++){
				if (userid.equals(getData().get(i).get(cfg_key.KEY_UID))){
					getData().get(i).put(cfg_key.KEY_ISFOLLOW, false);
					return;
				}
			}
		}
		catch(Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	public void AckRequestMoreUser(JSONObject jsonObject)
	{
		try
		{
			// getJSONArray throws when the list key is missing, so the whole response is dropped:
			// page stays the same and the loading view stays visible.
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_USER_LST);
			page = jsonObject.optInt(cfg_key.KEY_PAGE);
			if (lg.isDebug())
			{
				lg.i(lg.fromHere(),lg._FUNC_(),"page." + page + ".len " +  jsonArray.length());
			}
			int len = jsonArray.length();
			for (int i = 0; i < len; i++)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
					FollowListAckData Data = new FollowListAckData();
					// A user is skipped when parsing returns null or IsRepeat reports the id as
					// already listed; one bad item is printed and the rest still load.
					if (Data.GetData(item) != null && !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_UID)))
					{
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// len is the raw array size, so a batch made only of repeats still keeps paging on.
			if (len == 0)
			{
				NeedRequestMore = false;
			}
			
			// The loading view is hidden after the first batch parses; later batches stop and hide
			// it again.
			listAdapter.cancelFooterRefresh();
			listAdapter.notifyDataSetChanged();
			
			if (loading != null){
				loading.stop();
				loading.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 请求服务器
	 */
	public void RequestMoreUser()
	{
		// Runs on the caller's thread before the fetch starts; the footer is tied to code 8208,
		// which DispatchMessage handles by cancelling the footer.
		listAdapter.isLoading();
		listAdapter.addFooterRefresh(lg.fromHere(), 8208);
    	new Thread()
		{
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, ""	+ (page + 1)));
				if (UserProfile.isWifi())
				{	
					// Without wifi no limit is sent, so the server decides the page size.
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "50"));
				}
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 8207);
				// Get blocks on this background thread; the queue is checked again because
				// onDestory may have cleared it meanwhile.
				Message msg = Get(REQUEST_URL, 112, nameValuePairs);
				if (message_queue != null){
					 message_queue.sendMessage(msg);
				  }
			}
		}.start();
	}
	
	private void AssignAvatars()
	{
		if (isAtTopPage)
		{
			if (lastCheckTimeStamp == null){
				// One slot per visible child position, not per data row, allocated on first use.
				lastCheckTimeStamp = new long[50];
			}
			int len = orgListview.getChildCount();
			long now = System.currentTimeMillis();
			// 遇到刚检查过的条目即停止
			for (int i = 0; i < len && !isListViewScrolling && isAtTopPage
					&& (0 == lastCheckTimeStamp[i] || (now - lastCheckTimeStamp[i] >= 50)); i++)
			{
				try
				{
					View child = orgListview.getChildAt(i);
					if (child != null)
					{
						if (child instanceof BaseUserItem)
						{
							int load_state = ((BaseUserItem)child).updateAvatar();
							// A result of -1 resets the slot to 0 so the next pass retries it; any
							// other result records the check time.
							if (-1 == load_state){
								lastCheckTimeStamp[i] = 0;
							}
							else{
								lastCheckTimeStamp[i] = System.currentTimeMillis();
							}
						}
					}
				}
				catch(Exception ee)
				{
					if (lg.isDebug())
					{
						ee.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Setting the flag before the 500 ms delayed pass lets that pass run; onPause clears it
		// and halts any loop in progress.
		isAtTopPage = true;
		if (message_queue != null){
			message_queue.postDelayed(new Runnable() {
				@Override
				public void run() {
					AssignAvatars();
				}
			}, 500);
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		isAtTopPage = false;
	}
	
	@Override
	public void onDestory() {
		this.onPause();
		if (message_queue != null){
			// Drops pending Runnables and messages, such as the delayed first fetch or avatar
			// pass, so none runs after the fields below are cleared; the null queue also makes a
			// background fetch skip its send.
			message_queue.removeCallbacksAndMessages(null);
			message_queue = null;
		}
		lastCheckTimeStamp = null;
		orgListview = null;
		orginView = null;
		listAdapter =null;
		scrollListenr = null;
		itemClickListener = null;
		super.onDestory();
	}



}
