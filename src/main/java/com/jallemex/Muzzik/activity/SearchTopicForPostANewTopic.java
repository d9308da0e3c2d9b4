/*
 * Lists topics so the user can pick one to post under, starting a compose screen with the chosen
 * topic in the pending-music config. Startup shows the cached first page for this user, then asks
 * the server for more. Each reply reaches the handler and is merged through AckRequestResult into
 * one list that the adapter also holds. Typing in the search box sets search mode, which changes
 * the request parameters and the paging rule: keep fetching while a page adds fewer than ten new
 * topics. Without a search, loading stops once fifty topics are held.
 */
package com.jallemex.Muzzik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.HotTopicAckData;
import com.jallemex.Muzzik.adapter.SearchTopicAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UgcProfile;
import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;

/**
 * Its UI state (page counter, search flag, shared list) is touched from the main thread and read
 * from the request thread in RequestMoreTopic.
 */
public class SearchTopicForPostANewTopic extends BaseActivity
{
	private SearchTopicAdapter adapter;
	
	private BasePullDownRefreshListViewEx list;


	
	/**
	 * The last page number the server reported; requests ask for result_page + 1, so 0 means the
	 * next request fetches page 1.
	 */
	int result_page = 0;
	
	
	/**
	 * Passed to Get as the request code for the topic-list request.
	 */
	int RequestMuzzikListCode = 36;

	
	HashMap<String, String> ats = new HashMap<String, String>();
	
	//soft keyboard manager
	InputMethodManager imm = null;
	IconButton back;
	IconButton cancel;
	EditText input_keyword;
	ImageView search_notice;
	Handler message_queue;
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath ("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng (getApplicationContext(), Tag);
		
		setContentView(R.layout.activity_search_base);
		
		InitMessageQueue ();
		
		initWidget();
		ReadCache ();
		RequestMoreTopic();

	}
	

	/**
	 * Becomes true on the first text change and never goes back to false, even after cancel clears
	 * the box.
	 */
	boolean hasSearchAlready = false;
	
    /**
     * @Title 自定义消息循环队列 
     * @Description 专门处理更新界面的消息
     */
    private void InitMessageQueue ()
    {
	 	   // Each case runs on the thread that created the handler; anything not matched falls
	 	   // through to the base activity's DispatchMessage.
	 	   message_queue = new Handler ()
	 	   {
	 		   public void handleMessage(Message msg)
	 		   {
	 			   switch (msg.what)
	 			   {
	 				   // Restarts paging: with result_page at 0 the next request asks for page 1.
	 				   case 8293 :
	 					   
	 					  result_page = 0;
	 					  RequestMoreTopic ();
	 					  
	 					  break;
	 					  
	 					  
		 				// Unlike case 37, this empties the list and the duplicate record before
		 				// merging, so the reply replaces what was shown.
		 				case 35 :
		 					
		 					//清空数据
		 					getInfo_fall().clear();
		 					ClearRepeatCache ();
		 					try
		 					{
		 						JSONObject jsonObject = JSONHelper.getResponseFromMessage (msg);
 								AckRequestResult (jsonObject, false);
 								adapter.notifyDataSetChanged();
		 					}
		 					catch (Exception e)
		 					{
		 						if (lg.isDebug()) e.printStackTrace();
		 					}
		 					
		 					break;
		 					
		 					
		 					
		 				case 8195  :
		 					
		 					// The Bundle's "url" int selects the action; only 51 is acted on here
		 					// and other values do nothing.
		 					int ComngFromCode = ((Bundle)msg.obj).getInt ("url");
		 					switch (ComngFromCode)
		 					{
		 						case 51 :
		 							
		 							try
		 							{
		 								String topic = input_keyword.getText().toString();
		 			        			
		 			        			if (!DataHelper.IsEmpty(topic))
		 								{
		 									//删除前一个歌曲配置文件
		 									ConfigHelper.DestoryChoseMusicProfile (getApplicationContext());
		 									ConfigHelper.WriteConfig (cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, 
		 											cfg_key.KEY_CHOSE_TO_PUSH);
		 									
		 									ConfigHelper.WriteConfig (cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");  

		 									ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);

		 									// The topic is wrapped as #topic#; an empty box skips
		 									// this whole block, so nothing is launched.
		 									ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, '#'+topic+'#');

		 									ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, "");
		 			     
		 			               			Intent intent = new Intent();
		 			               			intent.setClass(SearchTopicForPostANewTopic.this, ComposeStepOneEx.class);
		 			               			startActivity (intent);
		 								}
		 							}
		 							catch (Exception e)
		 							{
		 								if (lg.isDebug()) e.printStackTrace();
		 							}
		 			        		break;
		 					}
		 					
		 					break;
		 					
		 				case 8237:
		 					
		 					if (adapter != null)
					    	{
		 						adapter.notifyDataSetChanged();
					    	}
		 					
		 					break;
		 					
	 				// Merges a reply into the current list without clearing, so pages accumulate.
	 				case 37:
			        	  
			        	  try
				          {
							  JSONObject jsonObject = JSONHelper.getResponseFromMessage (msg);
 								AckRequestResult (jsonObject, false);
 								adapter.notifyDataSetChanged();
 								
				          }
				          catch (Exception e)
				          {
				        	  if (lg.isDebug()) e.printStackTrace();
				          }
			        	  
			        	  break;
	 				   default :
	 					   
	 					   DispatchMessage(msg);
	 					   
	 					   break;
	 			   }
	 		   }
	 	   };
	 	   
	 	   // Handing the same handler to the base class lets its code post to this queue.
	 	   super.message_queue = message_queue;
    }
    
    public void ReadCache ()
    {
    	String jsonString = null;
    	// The return value of this first read is discarded; only the cacheTopics read below is
    	// used.
    	ConfigHelper.ReadConfig (cfg_cache.cacheNewEstTopics, getApplicationContext(), UserProfile.getId());
    	jsonString = ConfigHelper.ReadConfig (cfg_cache.cacheTopics, getApplicationContext(), UserProfile.getId());
    	
    	if (!DataHelper.IsEmpty(jsonString))
    	{
    		try
    		{
    			JSONObject jsonObject = new JSONObject (jsonString);
    			// IsCache is true, so result_page keeps its value (0 at startup) and the cached
    			// page neither clears the list nor is written back.
    			AckRequestResult (jsonObject, true);
    		}
    		catch (Exception e)
    		{
    			if (lg.isDebug()) e.printStackTrace();
    		}
    		
    		// Runs only when a cache entry exists; with no cache the loading state ends when the
    		// first server reply arrives.
    		InitLodingFinish ();
    	}
    }
    
    private void AckRequestResult (JSONObject jsonObject, boolean IsCache)
    {
    	if (lg.isDebug()) 
        	 lg.i (lg.fromHere(), Tag, "jsonObject = " + jsonObject);
         
        InitLodingFinish ();
     	
     	list.onRefreshComplete ();
     	
     	
     	// Topic id is the field checked for duplicates; the typed text is compared with each
     	// topic's name.
     	String keyword = cfg_key.KEY_TOPICID;
     	//这个关健字用于决定是否在列表中找到了当前所搜的关键字
     	String information = input_keyword.getText().toString();
		
		try
		{
			JSONArray jsonArray = jsonObject.getJSONArray (cfg_key.KEY_TOPIC_LST);
			
			//搜索到缓存的时候不去处理result_page
			if (!IsCache)
			{
				// optInt yields 0 when the page field is absent, so such a reply is treated as not
				// being page 1.
				result_page = jsonObject.optInt (cfg_key.KEY_PAGE);
				
			}
			
			//如果是第一页的话，清空列表
			if (1 == result_page)
			{
				// A page-1 reply starts over, so topics from an earlier search or the cache are
				// dropped before merging.
				ClearRepeatCache ();
				getInfo_fall().clear();
			}
			
			int len = jsonArray.length();
			int UseMeetNum = 0;
			
			for (int n=0; n<len; n++)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject (n);
	    			HotTopicAckData Data = new HotTopicAckData ();
	    		
	    			// Items whose data cannot be read are skipped and do not count toward
	    			// UseMeetNum.
	    			if (null == Data.GetData(item))
	    				continue;
	    			
	    			if (IsRepeat (Data.GetValuefromKey(keyword)))
	    			{
	    				continue;
	    			}
	    			
	    			//将这个item 添加到列表中
	    			DataHelper.appendElemIntoHashMapWithoutCheckRepeat (getInfo_fall (), Data.GetMetaData());
	    			
	    			// An exact match between the typed text and a topic name is reported to the
	    			// adapter, letting it mark the search as found.
	    			if (!DataHelper.IsEmpty(information) &&
	    					information.equals(Data.GetValuefromKey(cfg_key.KEY_NAME)))
	    			{
	    				adapter.searchTopicSuccess ();
	    			}
	    			
	    			adapter.notifyDataSetChanged();
	    			
	    			// Counts only topics that were actually added, after the parse and duplicate
	    			// checks.
	    			UseMeetNum++;
				}
				catch (Exception e)
				{
					if (lg.isDebug()) e.printStackTrace();
				}
			}
			
			if (!IsCache)
			{
				if (1 == result_page)
				{
					// Only the raw page-1 reply is cached, so ReadCache later shows the first page
					// for this user id.
					ConfigHelper.WriteConfig (cfg_cache.cacheTopics, getApplicationContext(), UserProfile.getId(), jsonObject.toString());
				}
			}
			
			
			// An empty page ends paging: the footer spinner is removed and no more pages are
			// requested.
			if (len == 0)
			{
				//服务器没有话题返回
				adapter.cancelFooterRefresh();
				NeedRequestMore = false;
	 			return;
			}
			else if (hasSearchAlready) //如果已经搜索了，那么处理接收到的节点
			{
				// Example: during a search a page of 30 with 25 duplicates adds 5 topics, 5 < 10,
				// so the next page is requested at once; this repeats until a page adds ten or
				// more or comes back empty.
				if (len > 0 && UseMeetNum < 10)
				{
					RequestMoreTopic ();
				}
			}
			else
			{
				// Without a search, paging stops once the list holds 50 or more topics.
				if (getInfo_fall().size() >= 50)
				{
					//最多只接收前50个话题
					NeedRequestMore = false;
					adapter.cancelFooterRefresh();
				}
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug()) e.printStackTrace();
		}
    }
    
	private ArrayList<HashMap<String, Object>> mapList;
    /**
     * Created lazily and never replaced; the adapter gets this same list, so clearing it here
     * empties what the adapter shows once notified.
     */
    public ArrayList<HashMap<String, Object>> getInfo_fall ()
    {
    	if (null == mapList)
    	{
    		mapList = new ArrayList<HashMap<String, Object>>();
    	}
    	
    	return mapList;
    }
    
    private void RequestMoreTopic ()
    {
    	new Thread()
    	{
    		public void run ()
    		{
    			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        		// result_page + 1 gives the page after the last one the server reported.
        		nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, ""+(result_page+1)));

        		if (hasSearchAlready)
        		{
        			try
        			{
        				String keyword = input_keyword.getText().toString();
            			keyword = DataHelper.StringToUTF8 (keyword);
            			// The search keyword is sent only in search mode, converted by
            			// StringToUTF8 first.
            			nameValuePairs.add (new BasicNameValuePair (cfg_key.LUC.keyWord, keyword));
        			}
        			catch (Exception e)
        			{
        				if (lg.isDebug()) e.printStackTrace();
        			}
        		}
        		
        		// Limits are added only on wifi; outside search mode two limit pairs are sent, 30
        		// then 50.
        		if (UserProfile.isWifi ())
				{
					nameValuePairs.add (new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
					if (!hasSearchAlready)
					{
						nameValuePairs.add (new BasicNameValuePair(cfg_key.KEY_LIMIT, "50"));
					}
					
				}
        		
        		Message msg = Get (cfgUrl.topics(), 
        						   RequestMuzzikListCode,
        						   nameValuePairs);
        		
        		// The network work is done on this thread; the result goes back through the
        		// handler so list changes happen on the handler's thread.
        		if (message_queue != null)
        			message_queue.sendMessage(msg);
    		}
    	}.start();
    }
	
	@Override
	public void onDestroy () 
	{
		super.onDestroy();
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
        MobclickAgent.onPause(this);
	}
	
	@Override  
    public void onResume()
	{     
        super.onResume();
        
        MobclickAgent.onResume(this);
        
        // Once a post has just been finished, the flag is cleared and this screen closes so the
        // user does not come back to it.
        if (UgcProfile.isJustUgcFinish())
        {
        	UgcProfile.setIsNotJustUgcFinish();
        	finish();
        }
    }
	
	private void initWidget ()
	{
		list = (BasePullDownRefreshListViewEx) findViewById(R.id.listview);
		// Pull-down refresh is turned off; more data comes only through RequestMoreTopic.
		list.CancelPullDownRefresh ();
	
		// The adapter gets the handler and the shared list, so it can post messages such as the
		// 8195 or 8293 cases to this activity.
		adapter = new SearchTopicAdapter (SearchTopicForPostANewTopic.this, message_queue,
				getInfo_fall());
		
		list.setAdapter(adapter);
		
		search_notice = (ImageView) findViewById(R.id.search_input_area_notice);
		search_notice.setImageResource(R.drawable.icon_search_notice_search_tag);
		
		list.setOnItemClickListener (new OnListItemClickEvent ());
		
		input_keyword = (EditText) findViewById(R.id.search_input_area_edittext);
		input_keyword.addTextChangedListener(new TextWatcher () {
					
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						
						// Any text change, including clearing the box, switches to search mode for
						// all later requests and replies.
						hasSearchAlready = true;
						
						String keyword = input_keyword.getText().toString();
						filterData ( keyword );
						
						// The hint icon shows only while the box is empty, and the cancel button
						// only while it has text, so the two are never shown at once.
						search_notice.setVisibility (DataHelper.IsEmpty(keyword) ? View.VISIBLE : View.GONE);
						
						
						cancel.setVisibility ( !DataHelper.IsEmpty(keyword) ? View.VISIBLE : View.GONE);
					}
					
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						
					}
					
					@Override
					public void afterTextChanged(Editable arg0) {
						
					}
				});
		
		
		back = (IconButton) findViewById(R.id.search_back);
		cancel = (IconButton) findViewById(R.id.search_cancel);
		
		back.setIcon(R.drawable.icon_normal_title_view_back);
		cancel.setIcon(R.drawable.icon_search_delete);
		
		cancel.setVisibility (View.GONE);
		
		back.setOnClickListener(new View.OnClickListener () {

					@Override
					public void onClick(View arg0) {
						
						
						//先处理了返回功能
						Analyser.submitUserActionToUmeng (getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK);
						finish ();
						overridePendingTransition (R.anim.nothing, R.anim.normal_window_disappear);
					}
				});
		
		
		cancel.setOnClickListener( new View.OnClickListener () {

					@Override
					public void onClick(View arg0) {
						
						//点击取消，cancel 的可见性依赖于input_keyword的长度
						if (cancel.getVisibility() == View.VISIBLE)
						{
							// Setting empty text fires the watcher above, which clears the list
							// and hides this button.
							input_keyword.setText ("");
						}
						
						// The adapter's keyword and search state are reset even if the box was
						// already empty.
						adapter.setKeyword ("");
						adapter.stopSearch ();
						adapter.notifyDataSetChanged();
						
					}
				});
	}
	
	//根据关键字过滤数据
	private void filterData (String keyword)
	{
		//先情空数据，再说其他的
		getInfo_fall().clear();
		
		// Only the adapter's keyword changes here; no new request is sent from this method.
		adapter.setKeyword (keyword);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * @Title: ShowKeyBoard
	 * @Description: 显示软键盘
	 */
	
	public void ShowKeyBoard ()
	{
		try
    	{
	    	// The manager is fetched once and reused on later calls.
	    	if (null == imm)
	        {
	        	imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        }
	    	imm.showSoftInput (input_keyword, 0); 
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	/**
	 * @Title: HideKeyboard
	 * @Description: 隐藏软键盘
	 */
	public void HideKeyboard ()
	{
		//隐藏键盘
		//注意：当前没有获得焦点的控件时这里会有NullException，为避免程序的crash,故这里加了try
		try
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			// getCurrentFocus returns null when no view has focus; the catch absorbs the exception
			// that follows.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private class OnListItemClickEvent implements AdapterView.OnItemClickListener
    { 	 
	 	public void onItemClick(AdapterView<?> arg0, View convertView, int position, long arg3)
	    {
	 		try
	 		{
	 			// The topic text is read from the clicked row's view, not from the list data; rows
	 			// without this view are ignored.
	 			TextView topic  = (TextView) convertView.findViewById(R.id.topic_name);
		        if (null != topic)
		        {
		        	//删除前一个歌曲配置文件
		        	ConfigHelper.DestoryChoseMusicProfile (getApplicationContext());
            		ConfigHelper.WriteConfig (cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, 
            				cfg_key.KEY_CHOSE_TO_PUSH);
            		
            		ConfigHelper.WriteConfig (cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");  
            		
            		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);

            		// Writes the same config entries as the 8195/51 case, but takes the topic from
            		// the row instead of the search box.
            		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, '#'+ topic.getText().toString() + '#');

            		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, "");

            		Intent intent = new Intent();
        			intent.setClass(SearchTopicForPostANewTopic.this, ComposeStepOneEx.class);
        			startActivity (intent);
        			
        			// The slide-in animation applies only to this path; the 8195/51 path opens the
        			// compose screen with the default transition.
        			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	        	}
	 		}
            catch (Exception e)
            {
            	if (lg.isDebug()) e.printStackTrace();
            }
	    }
    }
	
	
	public boolean onKeyDown (int keycode, KeyEvent event)
	{
		// Back is consumed here and closes with the same animation as the back button, though that
		// button's analytics event is not sent.
		if (keycode == KeyEvent.KEYCODE_BACK)
	    {
			finish();
			overridePendingTransition (R.anim.nothing, R.anim.normal_window_disappear);
			return true;
	    }
		
		return super.onKeyDown (keycode, event);
	}
}
