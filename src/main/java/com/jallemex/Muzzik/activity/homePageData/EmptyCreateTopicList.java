/*
 * Builds a list of recommended topics that cannot be pulled down to refresh, and fills it from a
 * per-user cache or, when the cache is empty, from a network request. ReadData does its work on a
 * worker thread. AckRequestTopics turns each usable topic into a 1056 message on message_queue, so
 * rows are added on the handler's thread by DispatchMessage and AckReadCacheData. init must build
 * the handler before the list, because the list view and the adapter both receive message_queue
 * when they are created. AckReadCacheData stops adding rows once seven exist, and then styles the
 * first visible row.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.HotTopicAckData;
import com.jallemex.Muzzik.adapter.EmptyCreateTopicsListAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;

import config.cfgUrl;
import config.cfg_Operate;
import config.cfg_cache;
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
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;

/**
 * 空页面上的推荐主题列表
 */
public class EmptyCreateTopicList {
	public Context mContext;
	/**
	 * Created by initMessageQueue and set to null by onDestroy. The network branch of ReadData
	 * checks it before using a response.
	 */
	public Handler message_queue;
	/**
	 * Parent handler passed to init(Context, Handler). CopyMessageAndPostToFather does nothing
	 * while it is null.
	 */
	public Handler father_message_queue;
	public BasePullDownRefreshListViewEx orgListview;
	/**
	 * 列表指针
	 */
	ArrayList<HashMap<String, Object>> data;
	
	AdapterView.OnItemClickListener itemClickListenr;
	EmptyCreateTopicsListAdapter listAdapter;

	
	boolean atTopPage = false;

	
	/**
	 * Stores the context and the parent handler before calling init(), because initListView and
	 * ReadData both read mContext.
	 */
	public void init(Context context,Handler msgQ)
	{
		father_message_queue = msgQ;
		mContext = context;
		init();
	}

	/**
	 * The order matters: initListView hands message_queue to the list view and the adapter, so the
	 * handler must exist first. ReadData comes last so that its results have a list to land in.
	 */
	public void init() 
	{
		initMessageQueue();
		initListView();
		ReadData();
	}

	/**
	 * If the cache is empty, a GET with sort=date is made. On success the response is parsed with
	 * isCache false, which also writes it to the cache. On failure a retry is queued on
	 * message_queue, and the response is dropped if message_queue is already null.
	 */
	public void ReadData() 
	{
		new Thread()
		{
			@Override
			public void run(){
				try
				{
					// 首先读取缓存
					String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheRecmdTopic, mContext, UserProfile.getId());
					// When a cached string exists, no network request is made at all. A cached
					// string that cannot be parsed is only logged, so the list stays empty until
					// the cache changes.
					if(!DataHelper.IsEmpty(jsonString))
					{
						// have cache
						try
						{
							JSONObject jsonObject = new JSONObject(jsonString);
							AckRequestTopics(jsonObject,true);
						}
						catch(Exception ee)
						{
							if (lg.isDebug())
							{
								ee.printStackTrace();
							}
						}
					}
					else
					{
						List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_SORT,"date"));
						
						Message msg = HttpHelper.Get(cfgUrl.hottopics() ,8320,nameValuePairs);
						if(null != message_queue)
						{
							if(HttpHelper.IsSuccessRequest(msg))
							{
								JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
								AckRequestTopics(jsonObject,false);
							}
							else
							{
								// The retry runs one second later on the handler and starts a
								// fresh thread each time. removeCallbacksAndMessages in onDestroy
								// cancels any retry still pending.
								message_queue.postDelayed(new Runnable() {
									public void run() {
										ReadData();										
									}
								}, 1000);

							}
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
		}.start();

	}
	
	/**
	 * Runs on the worker thread and never touches the list directly. Each topic id and name is
	 * packed into a Bundle and sent as code 1056 for the handler thread to add. The array is read
	 * from the LUC list key when the LUC flag is present, otherwise from the topic-list key. An
	 * entry that fails to parse is logged and the loop goes on to the next.
	 */
	private void AckRequestTopics(JSONObject jsonObject,boolean isCache)
	{
		try
        {
            JSONArray jsonArray;
            if (jsonObject.has(cfg_key.LUC.isLucVersion))
            {
                jsonArray=jsonObject.getJSONArray(cfg_key.LUC.list);
            }
            else
            {
                jsonArray=jsonObject.getJSONArray(cfg_key.KEY_TOPIC_LST);
            }
            int len=jsonArray.length();
            if (lg.isDebug())
            {
                lg.i(lg.fromHere(), lg._FUNC_(),
                        "len:" + len);
            }
            for (int i = 0; i < len; i++)
            {
                try
                {
                    JSONObject item;
                    item = jsonArray.getJSONObject(i);
                    HotTopicAckData Data=new HotTopicAckData();
                    if (Data.GetData(item) != null)
                    {
                    	if(null != Data.GetData(item))
                    	{
	    					Message msg = new Message();
	    					Bundle bundle = new Bundle();
	    					bundle.putString(cfg_key.KEY_TOPICID, Data.GetValuefromKey(cfg_key.KEY_TOPICID));
	    					bundle.putString(cfg_key.KEY_NAME, Data.GetValuefromKey(cfg_key.KEY_NAME));
	    					msg.obj = bundle;
	    					msg.what = 1056;
	    					
	    					message_queue.sendMessage(msg);
                    	}
                    }                    
                }
                catch (Exception e)
                {
					e.printStackTrace();
                }
            }
            
            // Only network responses are written back under the user's id. The whole object is
            // stored, so the next ReadData parses it through the same branch.
            if(!isCache)
            {
            	ConfigHelper.WriteConfig(cfg_cache.cacheRecmdTopic, mContext, UserProfile.getId() , jsonObject.toString());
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
	 * Builds the list view with pull-down refresh turned off, then attaches the click listener and
	 * the adapter.
	 */
	public void initListView() 
	{
		orgListview=new BasePullDownRefreshListViewEx(mContext);
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setDivider(null);
		orgListview.CancelPullDownRefresh();
		
		itemClickListenr = new AdapterView.OnItemClickListener() {
			public void  onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			    try
                {
                    if (lg.isDebug())
                    {
                        lg.i(lg.fromHere(), lg._FUNC_(),
                                "" + String.valueOf(getData().get(position-1)));
                    }
                    // Clicked positions are shifted down by one when indexing data, so position 1
                    // maps to row 0. A click at position 0 throws and is only logged.
                    message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 52, getData().get(position-1)));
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
        orgListview.setOnItemClickListener(itemClickListenr);
		try
		{
			
			// The adapter holds the same list that getData returns, so adding to it and calling
			// notifyDataSetChanged shows the new rows.
			listAdapter = new EmptyCreateTopicsListAdapter(mContext,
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
	
	@SuppressLint("HandlerLeak")
    public void initMessageQueue() 
	{
		// Handler() binds to the Looper of the thread that calls initMessageQueue. init therefore
		// has to run on the UI thread for the list changes made in DispatchMessage to touch views
		// safely.
		message_queue = new Handler() {
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};

	}

	/**
	 * Debug builds log every code except the avatar-load broadcast. Code 1056 adds a topic row,
	 * code 8195 is copied to the parent handler, and any other code is only logged.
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
		case 1056:
			AckReadCacheData(msg);
			break;
	    case 8195:
            CopyMessageAndPostToFather(msg);
            break;		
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

	 /**
	  * Adds one row while there are fewer than seven. Example: the seventh message raises the size
	  * from 6 to 7, and the block below then runs in the same call. Later messages add nothing but
	  * run that block again. If fewer than seven topics arrive, no row is styled.
	  */
	 public void AckReadCacheData(Message msg) 
	 {
		 try
         {
			 if(7 > getData().size())
	         {
				 	HashMap<String, Object> data =DataHelper.BundleToHashMap((Bundle) msg.obj);
	 				getData().add(data);
	 				listAdapter.notifyDataSetChanged();

	         }
			 
			 // The adapter is refreshed again and the first row styled when the seventh item
			 // arrives.
			 if(7 == getData().size())
			 {
				    listAdapter.notifyDataSetChanged();
				 	if(null != message_queue)
				 	{
				 		// 列表布局完成后给第一个可见子项设置背景
				 		message_queue.postDelayed(new Runnable() 
						{
							
							@Override
							public void run() 
							{
								try
						 		{
						 			int len = orgListview.getChildCount();
									for(int i = 0;i<len;i++)
									{
										try
										{
											// Only the first child that has a root view gets the
											// background, and the loop then breaks. A child
											// without R.id.root throws, and the loop moves on to
											// the next child.
											View vvv = orgListview.getChildAt(i);
											if( null == vvv)
											{
												continue;
											}
											View root = vvv.findViewById(R.id.root);
											
											root.setBackgroundResource(R.drawable.bg_empty_page_music_up);
											
											break;
										}
										catch(Exception ee)
										{
											lg.isDebug();
										} 
									}
		                        }
		                        catch (Exception e)
		                        {
		                            if (lg.isDebug())
		                            {
		                                e.printStackTrace();
		                            }
		                        }
				            
				        }
						}, 100);
				 	}
			 }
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

	/**
	 * The field is cleared before the old handler is purged, which drops a pending ReadData retry
	 * and any topic rows still queued.
	 */
	public void onDestroy() 
	{
		itemClickListenr = null;
		Handler q = message_queue;
		message_queue = null;
		if (null != q)
		{
			q.removeCallbacksAndMessages(null);
		}
	}
	

}
