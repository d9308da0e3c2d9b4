/*
 * Shows a list of recommended users fetched by a GET keyed on the current user's id, and keeps
 * follow flags and avatars in step through handler messages. ReadData sends the response message
 * unchanged to message_queue, and DispatchMessage routes code 33 to AckReadData, which adds the
 * users to data. An 8237 message queued one second later updates the avatars of visible rows.
 * Avatar updates are skipped while the list is flinging and run again once scrolling comes to rest
 * after a fling. Codes 12313 and 12314 set a user's follow flag, and codes 8195, 50 and 52 are
 * copied to the parent handler.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.ackdata.RecommendUserAckData;
import com.jallemex.Muzzik.adapter.EmptyFollowListAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.EmptyFollowListItem;

import config.cfgUrl;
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
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;

public class EmptyFollowingList {
	public Context mContext;
	public Handler message_queue;
	public Handler father_message_queue;
	public BasePullDownRefreshListViewEx orgListview;
	/**
	 * 列表指针
	 */
	ArrayList<HashMap<String, Object>> data;
	AbsListView.OnScrollListener scrollListener;
	AdapterView.OnItemClickListener itemClickListenr;
	EmptyFollowListAdapter listAdapter;

	
	boolean atTopPage = false;
	
	public void init(Context context,Handler msgQ)
	{
		father_message_queue = msgQ;
		mContext = context;
		init();
	}

	@SuppressLint("HandlerLeak")
    public void initMessageQueue() 
	{
		// Handler() binds to the Looper of the calling thread, so init must run on the UI thread
		// for the list and views to be changed safely in DispatchMessage.
		message_queue = new Handler() {
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};

	}

	/**
	 * Codes 12313 and 12314 expect a Bundle in obj holding the user id. Any other obj throws, and
	 * that failure is only logged in debug builds.
	 */
	public void DispatchMessage(Message msg) 
	{
		if (lg.isDebug()&&msg.what != cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS)
		{
			lg.e(lg.fromHere(), lg._FUNC_(),
					"msg." + "what " + msg.what);
		}
		switch (msg.what) 
		{
		case 33:
			AckReadData(msg);
			break;
		// 头像赋值通知赋值
		case 8237:
			AssignmentAvatars();
			break;
		case 12313:
			//更新关注状态
			try
			{
				String uid = ((Bundle)msg.obj).getString(cfg_key.KEY_UID);
				UpdateFollowState(uid,true);
			}
			catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
			break;
		case 12314:
			//更新取消关注状态
			try
			{	
				String uid = ((Bundle)msg.obj).getString(cfg_key.KEY_UID);
				UpdateFollowState(uid,false);
			}
			catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
			break;
		case 8195:
            CopyMessageAndPostToFather(msg);
            break;
		case 50:
            CopyMessageAndPostToFather(msg);
            break;
		case 52:
            CopyMessageAndPostToFather(msg);
            break;
        }
	}
	
	/**
	 * Does nothing while the adapter reports a fling. The idle branch of the scroll listener calls
	 * this again after a fling ends. Children that are not EmptyFollowListItem are skipped, and a
	 * failure on one child does not stop the others.
	 */
	private void AssignmentAvatars() 
	{
		if(null == listAdapter || !listAdapter.isFling())
		{
			int len = orgListview.getChildCount();
			for(int i = 0;i<len;i++)
			{
				try
				{
					View vv = orgListview.getChildAt(i);
					if(null == vv || !(vv instanceof EmptyFollowListItem))
					{
						continue;
					}
					((EmptyFollowListItem)vv).UpdateAvatar();
				}
				catch (Exception ee)
				{	
					if (lg.isDebug())
					{
						ee.printStackTrace();
					}
				}
			}
		}
		
	}
	
	/**
	 * Linear search that updates only the first row whose user id matches, then refreshes the
	 * adapter even when nothing matched. A row without a user id throws out of this method, and
	 * the try in DispatchMessage catches it.
	 */
	public void UpdateFollowState (String uid, boolean isFollow)
	{
		int len = getData().size();
		for(int i = 0;i<len;i++)
		{
			if(getData().get(i).get(cfg_key.KEY_UID).equals(uid))
			{
				getData().get(i).put(cfg_key.KEY_ISFOLLOW, isFollow);
				break;
			}
		}
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads the LUC list key when the LUC flag is present, otherwise the users key. Each parsed
	 * user starts with its follow flag set to false. An entry that fails to parse is skipped, and
	 * the adapter is refreshed once after the loop.
	 */
	public void AckReadData(Message msg) 
	{
        try
        {
            JSONArray jsonArray;
            JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
            if (jsonObject.has(cfg_key.LUC.isLucVersion))
            {
                jsonArray=jsonObject.getJSONArray(cfg_key.LUC.list);
            }
            else
            {
                jsonArray=jsonObject.getJSONArray(cfg_key.KEY_USERS);
            }
            int len=jsonArray.length();
            for (int i = 0; i < len; i++)
            {
                try
                {
                    JSONObject item = jsonArray.getJSONObject(i);
                    RecommendUserAckData Data=new RecommendUserAckData();
                    if (Data.GetData(item) != null)
                    {
                        Data.addData(cfg_key.KEY_ISFOLLOW, false);
                        // The current user's own entry is left out of the list.
                        if(!UserProfile.getId().equals(Data.GetValuefromKey(cfg_key.KEY_UID)))
                        {
                        	DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                        }                                             
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            listAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public ArrayList<HashMap<String, Object>> getData() 
    {
        if (null == data) 
        {
            data = new ArrayList<HashMap<String, Object>>();
        }
        return data;
    }

	
	public void init() 
	{
		initMessageQueue();
		initListView();
		ReadData();
	}

	/**
	 * A failed request is retried through message_queue.post with no delay, and each retry starts
	 * a new thread.
	 */
	public void ReadData() 
	{
		 new Thread()
	        {
	            @Override
	            public void run(){
	                try
	                {
	                    List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
	                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID,UserProfile.getId()));
	                    Message msg = HttpHelper.Get(cfgUrl.matchSameInteresArtisttUser(),32,nameValuePairs);
                        if (HttpHelper.IsSuccessRequest(msg))
                        {
                            message_queue.sendMessage(msg);
                            // The response is sent immediately and 8237 one second later, so the
                            // rows from the response are added before the avatars are assigned.
                            message_queue.sendEmptyMessageDelayed(8237,1000);
                        }
                        else
                        {
                            message_queue.post(new Runnable()
                            {

                                public void run()
                                {
                                    ReadData();                                    
                                }
                            });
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
	        }.start();

	}

	/**
	 * The scroll listener passes every event on to orgListview's own scroll handlers before acting
	 * on it.
	 */
	public void initListView() 
	{
		orgListview=new BasePullDownRefreshListViewEx(mContext);
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setDivider(null);
		orgListview.CancelPullDownRefresh();
		scrollListener = new AbsListView.OnScrollListener()
		{
		    // Records whether a fling happened since the list was last idle, so avatars are
		    // reassigned after a fling but not after a plain touch scroll.
		    private boolean isFling = false;
    	    @Override
    	    public void onScrollStateChanged(AbsListView view, int scrollState) 
    	    {
    	        orgListview.onScrollStateChanged(view, scrollState);
    	        switch (scrollState) 
    	        {
    	            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
    	                // Every return to idle clears the adapter's fling state, whether or not a
    	                // fling came before it.
    	                listAdapter.CancelFling();
    	                if(isFling)
    	                {
        	                AssignmentAvatars(); 
    	                }
    	                isFling = false;
    	            	break;
    	            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    	                break;
    	            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
    	                isFling = true;
    	                listAdapter.Fling();
    	                break;
    	        }
    	    }
    	    @Override
    	    public void onScroll(AbsListView arg0, int firstVisibleItem,
    	            int visibleItemCount, int totalItemCount) 
    	    {
                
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
    	itemClickListenr = new AdapterView.OnItemClickListener() {
			public void  onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			    try
                {
			        // Positions are shifted down by one when indexing data, so position 1 opens
			        // row 0 as a code 22 page switch. A click at position 0 throws and is only
			        // logged.
			        message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 22, getData().get(position-1)));
                }
                catch (Exception e)
                {
                    if (lg.isDebug())
                    {
                        e.printStackTrace();
                    }
                }
			}
        };
        orgListview.setOnScrollListener(scrollListener);
		orgListview.setOnItemClickListener(itemClickListenr);
		try
		{
			
			// The adapter holds the same list that getData returns, so UpdateFollowState and
			// AckReadData need only call notifyDataSetChanged to show their changes.
			listAdapter = new EmptyFollowListAdapter(mContext,
					message_queue, getData(), 0);
			orgListview.setAdapter(listAdapter);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
            {
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Copies what and obj into a new Message, because a Message that is already being delivered
	 * cannot be enqueued again on another handler.
	 */
	public void CopyMessageAndPostToFather(Message msg) 
	{
		if (null != father_message_queue)
		{
			Message m = new Message();
			m.what = msg.what;
			m.obj = msg.obj;
			father_message_queue.sendMessage(m);
		}
	
	}

	public void onPause() 
	{

		atTopPage = false;
	}
	public void onResume() 
	{
		atTopPage = false;
	}

	public void onDestroy() 
	{
		scrollListener = null;
		itemClickListenr = null;
	}
	

}
