/*
 * Shows the list of users the current user follows, with paging and follow and unfollow toggles.
 * init builds a pull-down list and its adapter over getData(), then wires refresh, load-more,
 * scroll, click and touch listeners. Network calls run on short-lived threads that post their
 * replies to message_queue, and DispatchMessage applies those replies on the handler side. The
 * rows in getData(), the page counter and the InCaseRepeat id map are shared between the paging,
 * follow and reset steps.
 */
package com.jallemex.Muzzik.activity.follow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.FollowListAckData;
import com.jallemex.Muzzik.activity.homePageData.homePageSonPage;
import com.jallemex.Muzzik.adapter.UserListAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.UserListView;

import config.cfgUrl;
import config.cfg_Notice;
import config.cfg_Time;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import profile.UserProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import service.BackgroundService;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;

/**
 *  关注的用户列表页面
 *
 */
public class Heros extends homePageSonPage
{
	public BasePullDownRefreshListViewEx orgListview;
	public UserListAdapter listAdapter;
	
	/**
	 * Last page number the server reported. The next request asks for page + 1.
	 */
	public int page = 0;
	public int total = 0 ;
	/**
	 * Gates onLoadMore. The refresh callback sets it back to true.
	 */
	public boolean NeedRequestMore = true;
	
	@Override
	public void init(Context context, Handler msgQ)
	{
		super.init(context, msgQ);
		Tag = "Heros";
	
		orgListview = new BasePullDownRefreshListViewEx(mContext);
		orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		orgListview.setDivider(null);
		// Same code as the footer added in onLoadMore, so the list can match the end of a
		// load-more to its footer.
		orgListview.setLoadMoreFinishCode(12290);
		
		listview = orgListview;
		try
		{
			// The adapter is built over the live getData() list, so rows appended or changed later
			// show up through this adapter.
			listAdapter = new UserListAdapter(mContext, message_queue, getData(),R.layout.activity_followlist, 
					new String[] {"followlist_head","followlist_username", "followlist_followstate",
					"userid","img" }, new int[] {});
			listAdapter.setTag(Tag);

			initListView();
			orgListview.setAdapter(listAdapter);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void initListView()
	{
		orgListview.setParentMessageQueue(message_queue);
		orgListview.CancelPullDownRefresh();
		orgListview.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Thread()
				{
					public void run()
					{
						// Only resets the flag. No rows are cleared and no request is made here.
						NeedRequestMore = true;
					}
				}.start();
			}

			@Override
			public void onLoadMore() {
				if(NeedRequestMore) {
					// A second footer, with code 8207, is added inside RequestMoreFollowingUsers.
					listAdapter.addFooterRefresh(lg.fromHere(), 12290);
					RequestMoreFollowingUsers();
				}else
				{
					if(lg.isDebug())lg.e(lg.fromHere(), "onLoadMore", "NeedRequestMore = "+NeedRequestMore);
				}
			}
		});
		
		orgListview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			boolean isFling = false;
			int lastidx = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list view gets scroll events first so its own pull and load-more logic keeps
				// working.
				orgListview.onScrollStateChanged(view,scrollState);
				switch(scrollState)
				{
				
					case SCROLL_STATE_IDLE:
					{
						// Ending the fling lets the adapter go back to full row work. Case 8237 in
						// DispatchMessage also waits for this state before loading avatars.
						listAdapter.CancelFling();
						isFling = false;
						break;
					}
					
					case SCROLL_STATE_TOUCH_SCROLL:
					{
						break;
					}
					case SCROLL_STATE_FLING:
					{
						lastidx = orgListview.lastItemIndex;
						isFling = true;
						listAdapter.Fling();
						break;
					}
					default:
					{
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				orgListview.onScroll(arg0,firstVisibleItem,visibleItemCount,totalItemCount);
			}
		});
		orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int positon, long id)
			{
				try
				{
					if(message_queue != null)
					{
						// Subtracts one from the list position to get the data index, so position
						// 0 maps to no row. For example, position 3 reads getData(2).
						String msgid = (String)getData(positon - 1).get(cfg_key.KEY_MSGID);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(cfg_key.KEY_MSGID, msgid);
						// Asks the parent queue for page switch 23, passing the clicked row's
						// message id.
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 23, params));
					}
				} catch (Exception e) { if(lg.isDebug())e.printStackTrace(); }
			}
		});
		//===============================
		// 下面处理touch事件
		//===============================
		orgListview.setOnTouchListener(
				new View.OnTouchListener()
				{
					long lastScrollUp = -1;
					long lastScrollDown = -1;
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						int x = (int)event.getX();
						int y = (int)event.getY();
						switch(event.getAction())
				        {
							case MotionEvent.ACTION_MOVE:
							{
								// Only refreshes the up or down timestamp, at most once per
								// REQ_READ_AVATAR_DISTANCE milliseconds, depending on the list's
								// scroll state 0 or 1.
								if(0 == orgListview.ScrollState())
							    {
									long now = System.currentTimeMillis();
									if(now - lastScrollUp > cfg_Time.REQ_READ_AVATAR_DISTANCE)
									{					
										lastScrollUp = now;
									}
								}
								else if(1 == orgListview.ScrollState())
							    {
									long now = System.currentTimeMillis();
									if(now - lastScrollDown > cfg_Time.REQ_READ_AVATAR_DISTANCE)
									{
										lastScrollDown = now;
									}
								}
							}
							break;
						}
				        // Returning false leaves the event to the list, so scrolling and clicks
				        // still work.
				        return false;
					}
				}
			);
	}
	
	@Override
	public void DispatchMessage(Message msg) 
	{
		switch (msg.what )
		{
			case 50:
			{
				Bundle bundle = (Bundle)msg.obj;
				if(bundle != null && bundle.containsKey(cfg_key.KEY_UID))
				{
					FollowUser(bundle.getString(cfg_key.KEY_UID));
				}
				break;
			}
			case 51:
			{
				Bundle bundle = (Bundle)msg.obj;
				if(bundle != null && bundle.containsKey(cfg_key.KEY_UID))
				{
					// The reply is applied only if it parses and reports success. Failed replies
					// leave the row and cache unchanged.
					JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
					if (jsonObject != null && JSONHelper.IsRequestSuccess(jsonObject))
					{
						AckRequestFollowUser((String)bundle.get(cfg_key.KEY_UID));
						// The toast goes through the background service queue, not through this
						// page's queue.
						ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.FollowState.FOLLOW_SUCCESS());
					}
				}
				break;
			}	
			case 52:
			{
				Bundle bundle = (Bundle)msg.obj;
				if(bundle != null && bundle.containsKey(cfg_key.KEY_UID))
				{
					UnFollowUser(bundle.getString(cfg_key.KEY_UID));
				}
				break;
			}
			case 53:
			{
				Bundle bundle = (Bundle)msg.obj;
				if(bundle != null && bundle.containsKey(cfg_key.KEY_UID))
				{
					JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
					if (jsonObject != null && JSONHelper.IsRequestSuccess(jsonObject))
					{
						AckRequestUnFollowUser((String)bundle.get(cfg_key.KEY_UID));
						ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.FollowState.UN_FOLLOW_SUCCESS());
					}
				}
				break;
			}
			case 113:
			{
				JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
				if (jsonObject != null)
				{
					if(JSONHelper.IsRequestSuccess(jsonObject))
					{
						AckRequestMoreFollowingUsers(jsonObject);
					}
				}
				break;
			}
			case 8237:
			{
				// Avatars are not loaded during a fling. They load on a later 8237 message once
				// the fling ends.
				if(!listAdapter.isFling())
				{
					AssignAvatars();
				}
			}
			break;
		}
	}
	
	public void FollowUser(final String _userid)
	{
		new Thread()
		{
			public void run()
			{
				if(lg.isDebug())lg.i(lg.fromHere(),"FollowUser" ,_userid);
				List <NameValuePair>nameValuePairs = new ArrayList<NameValuePair>();    
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, _userid));   
				// Post runs on this worker thread. Its reply must carry a Bundle in obj, because
				// the user id is added to it.
				Message msg = Post(cfgUrl.follow(),50,nameValuePairs);
				Bundle bundle = (Bundle)msg.obj;
				// Adding the id to the reply lets the success handler find the row to update.
				bundle.putString(cfg_key.KEY_UID, _userid);
				msg.obj = bundle;
				message_queue.sendMessage(msg);
				Analyser.submitEventToUmeng(mContext,"FOLLOW",Tag);
			}
		}.start();
	}
	
	public void UnFollowUser(final String _userid)
	{
		new Thread()
		{
			public void run()
			{
				if(lg.isDebug())lg.i(lg.fromHere(),"UN_FollowUser" ,_userid);
				List <NameValuePair>nameValuePairs = new ArrayList<NameValuePair>();    
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, _userid));   
				// Same flow as FollowUser, but against the unfollow URL with code 52.
				Message msg = Post(cfgUrl.unfollow(),52,nameValuePairs);
				Bundle bundle = (Bundle)msg.obj;
				bundle.putString(cfg_key.KEY_UID, _userid);
				msg.obj = bundle;
				message_queue.sendMessage(msg);
				Analyser.submitEventToUmeng(mContext,"FOLLOW",Tag);
			}
		}.start();
	}
	
	public void AckRequestFollowUser(String userid)
	{
		int size = getData().size();
		for (int i = 0; i < size; i++)
		{
			// Linear scan that stops at the first row with this id. IsRepeat keeps one row per id
			// from paging.
			if(userid.equals(getData().get(i).get(cfg_key.KEY_UID)))
			{
				getData().get(i).put(cfg_key.KEY_ISFOLLOW,true);
				// Updates the user detail cache too, so other screens see the new follow state.
				CacheHelper.updateUserDetailCache(mContext, userid, true);
				break;
			}
		}
	}
	public void AckRequestUnFollowUser(String userid)
	{
		int size = getData().size();
		for (int i = 0; i < size; i++)
		{
			if(userid.equals(getData().get(i).get(cfg_key.KEY_UID)))
			{
				getData().get(i).put(cfg_key.KEY_ISFOLLOW,false);
				CacheHelper.updateUserDetailCache(mContext, userid, false);
				break;
			}
	    }
	}
	
	private void AssignAvatars()
	{
		// Covers only the row views that exist right now, not the whole data list.
		int cnt = orgListview.getChildCount();
		for(int i = 0; i < cnt; i++)
		{
			// Each child has its own try, so one failing row does not stop the rest.
			try
			{
				View child = orgListview.getChildAt(i);
				if(null != child && child instanceof UserListView)
				{
					((UserListView)child).updateAvatars();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	public void RequestMoreFollowingUsers()
	{
		listAdapter.addFooterRefresh(lg.fromHere(), 8207);
		new Thread() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// For example, after the server reported page 2, this asks for page 3. At the
				// start page is 0, so it asks for page 1.
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, String
						.valueOf(page + 1)));
				// 本地通知延迟提示
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(
						message_queue,8207);
				
				// Get blocks this thread until the reply is ready, then the message goes to the
				// handler queue.
				Message msg = Get(cfgUrl.followings(UserProfile.getId()),
						112,nameValuePairs);
				
				
				
				message_queue.sendMessage(msg);
				
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}
		}.start();
	}
	
	public void AckRequestMoreFollowingUsers(JSONObject jsonObject)
	{
		// Sends the finish notice again on the handler side once the reply arrives.
		NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
		
		try
		{
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_USER_LST);
			// optInt gives 0 when the key is absent, which makes the next request ask for page 1
			// again.
			page = jsonObject.optInt(cfg_key.KEY_PAGE);
			int len = jsonArray.length();
				for (int i = 0; i < len; i++)
				{
					// Each item has its own try, so a bad entry is skipped and the rest of the
					// page is still added.
					try
					{
						JSONObject item = jsonArray.getJSONObject(i);
						FollowListAckData Data = new FollowListAckData();
						if(null != (Data.GetData(item)))
						{
							// IsRepeat both checks and records the id, so only the first row for a
							// user is kept across pages.
							if(!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_UID)))
							{
								// The plain append is enough because the repeat check has already
								// run.
								DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(),Data.GetMetaData());
							}
						}
					} catch (Exception e) { e.printStackTrace(); }
				}
		} catch (Exception e) { e.printStackTrace(); }
	}
	public HashMap<String,String> getInCaseRepeatMap()
	{
		// Created on first use, so callers never see a null map.
		if(InCaseRepeat == null)
		{
			InCaseRepeat = new HashMap<String, String>(); 
		}
		return InCaseRepeat;
	}
	public void ClearRepeatCache()
	{
		getInCaseRepeatMap().clear();
	}
	public void DeleteCacheRecord(String id)
	{
		if(getInCaseRepeatMap().containsKey(id))
		{
			getInCaseRepeatMap().remove(id);
		}
	}
	/**
	 * Has a side effect. The first call with an id records it and returns false, and every later
	 * call returns true until the map is cleared or the id is deleted. For example, IsRepeat("7")
	 * gives false, then true.
	 */
	public boolean IsRepeat(String id)
	{
		boolean _IsRepeat = false;
		if(getInCaseRepeatMap().containsKey(id))
		{
			_IsRepeat = true;
		}else
		{
			getInCaseRepeatMap().put(id, "");
		}
		return _IsRepeat;
	}
	
	/**
	 * Drops rows from the end of the list until it reaches one whose data type is the cache
	 * marker, then clears the repeat map. For example, the list [cache, cache, net, net] ends up
	 * as [cache, cache].
	 */
	public void prepareForNewest() {
		while (getData().size() > 0)
		{
			int len = getData().size();
			try
			{
				if (!getData().get(len-1).get(cfg_key.KEY_DATATYPE).equals(cfg_key.KEY_DATATYPE_CACHE))
				{
					getData().remove(len-1);
				}else{
					break;
				}
			}catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
				// A row with no data type throws inside the check. It is removed here as well, so
				// the loop keeps going down the list.
				getData().remove(len-1);
			}
		}
		// The repeat map is cleared so that ids from the removed rows can be added again by the
		// next pages.
		ClearRepeatCache();
	}
}
