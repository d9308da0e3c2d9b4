/*
 * Activity that shows a searchable list of topics and starts composing a post for one of them.
 * Topic pages are fetched on a background thread through the inherited Get, posted back to the
 * main-thread handler message_queue, and parsed by AckRequestResult. Parsed rows go into mapList,
 * a list shared with SearchTopicAdapter, and topic_name_id maps each topic name to its id for item
 * clicks. Typing in the search box sets hasSearchAlready, which changes how paging requests are
 * built and when they stop. The adapter is given the same handler, so it can post codes back into
 * handleMessage.
 */
package com.jallemex.Muzzik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;

public class SearchTopicForScan extends BaseActivity{
	private SearchTopicAdapter adapter;
	EditText input_keyword;
	ImageView search_notice;
	IconButton back;
	IconButton cancel;
	/**
	 * Last page number reported by the server; requests ask for result_page+1, so 0 means the next
	 * request fetches page 1.
	 */
	int result_page=0;//当前结果集的页数
	private BasePullDownRefreshListViewEx list;
	int RequestMuzzikListCode=36;
	Handler message_queue;
	/**
	 * Created lazily by getInfo_fall and handed to the adapter, so it is only ever cleared in
	 * place; a new list would leave the adapter showing the old one.
	 */
	private ArrayList<HashMap<String,Object>> mapList=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag=DataHelper.GetFileNameFromFilePath('/'+lg._FILE_());
		Analyser.submitPageOpenToUmeng(this.getApplicationContext(), Tag);
		setContentView(R.layout.activity_search_base);
		// Must run before initWidget, because the adapter is built with message_queue and would
		// otherwise receive null.
		InitMessageQueue();
		initWidget();
		input_keyword.requestFocus();
	}
	
	/**
	 * Codes not handled here fall through to DispatchMessage; the handler is also stored in the
	 * inherited field, so both fields refer to the same instance.
	 */
	private void InitMessageQueue() {
		message_queue = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 35:
					// Clearing rows and the repeat cache before parsing makes this response
					// replace the list instead of appending to it.
					getInfo_fall().clear();
					ClearRepeatCache();
					try 
					{
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						AckRequestResult(jsonObject,false);
						adapter.notifyDataSetChanged();
					} 
					catch (Exception e) 
					{
						if(lg.isDebug())
							e.printStackTrace();
					}
					break;
				case 37:
					try 
					{
						// Unlike code 35, nothing is cleared here, so new rows are appended;
						// AckRequestResult still clears when the reported page is 1.
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						AckRequestResult(jsonObject,false);
						adapter.notifyDataSetChanged();
					}
					catch (Exception e) 
					{
						if(lg.isDebug())
							e.printStackTrace();
					}
					break;
				case 8293:
					// restart paging from the first page
					result_page = 0;
					RequestMoreTopic();
					break;
				case 8237:
					if(adapter!=null)
						adapter.notifyDataSetChanged();
					break;
				case 8195:
					// The Bundle's int "url" selects the action; only 51 is acted on.
					Bundle bundle = (Bundle) msg.obj;
					int action = bundle.getInt("url");
					switch (action) 
					{
						case 51:
							try
							{
								// Without a token the user is sent to Authorize and nothing is
								// composed.
								if(DataHelper.IsEmpty(UserProfile.getToken()))
								{
									GotoAuth();
									return ;
								}
								
								String topic = input_keyword.getText().toString();
								if(DataHelper.IsEmpty(topic))
									return;
								
								ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
								// Resets the chose-music profile, then seeds it: push reason,
								// duration "0", type not chosen yet, empty image path, and a
								// message wrapping the keyword in '#', e.g. "rock" becomes
								// "#rock#".
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getBaseContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getBaseContext(), cfg_key.KEY_MSG, "#" + topic + "#");
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, "");
								Intent intent = new Intent();
								intent.setClass(SearchTopicForScan.this, ComposeStepOneEx.class);
								startActivity(intent);
								
							} 
							catch (Exception e) 
							{
								if(lg.isDebug())
									e.printStackTrace();
							}
							break;
						default:
							break;
					}
					break;
				default:
					DispatchMessage(msg);
					break;
				}
			}
			
		};
		super.message_queue = message_queue;
	}
	
	@Override
	public void GotoAuth()
	{
		try {
			Intent intent = new Intent();
			intent.setClass(SearchTopicForScan.this, Authorize.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the cached first-page JSON from cacheTopics, keyed by user id; IsCache true keeps
	 * result_page unchanged and stops the data from being written back.
	 */
	public void ReadCache()
	{
		String TagTmp = ConfigHelper.ReadConfig(cfg_cache.cacheNewEstTopics,this.getApplicationContext(),UserProfile.getId());
		TagTmp = ConfigHelper.ReadConfig(cfg_cache.cacheTopics,this.getApplicationContext(),UserProfile.getId());
		if(!DataHelper.IsEmpty(TagTmp))
		{
			try 
			{
				JSONObject jsonObject = new JSONObject(TagTmp);	
				AckRequestResult(jsonObject,true);
			} 
			catch (Exception e) 
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
			
			InitLodingFinish();
		}
	}
	
	/**
	 * Shared by network responses and the cache: it ends the loading and refresh indicators, adds
	 * new rows, records name-to-id pairs, and decides whether paging continues.
	 */
	private void AckRequestResult(JSONObject jsonObject,boolean IsCache) 
	{
		if(lg.isDebug())
			lg.i(lg.fromHere(),Tag, "jsonObject = " + jsonObject);
		
		InitLodingFinish();
		list.onRefreshComplete();
		String key=cfg_key.KEY_TOPICID;
		String keyword=input_keyword.getText().toString();
		try 
		{
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_TOPIC_LST);
			// Network data takes the server's page number; optInt yields 0 if the key is missing.
			if(!IsCache)
				result_page = jsonObject.optInt(cfg_key.KEY_PAGE);
			
			// Page 1 is a fresh listing, so earlier rows and the repeat cache are dropped before
			// adding.
			if(1 == result_page)
			{
				ClearRepeatCache();
				getInfo_fall().clear();
			}
			int len = jsonArray.length();
			int count=0;
			for(int i=0; i<len; i++) 
			{
				JSONObject jsonObject2 = null;
				try 
				{
					jsonObject2 = jsonArray.getJSONObject(i);
					HotTopicAckData Data = new HotTopicAckData();
					// Rows are skipped when GetData returns null or IsRepeat reports their topic
					// id as already seen.
					if(Data.GetData(jsonObject2)!=null && !IsRepeat(Data.GetValuefromKey(key)))
					{
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getInfo_fall(),Data.GetMetaData());
						// An exact match between the typed keyword and a topic name calls
						// searchTopicSuccess on the adapter.
						if(!DataHelper.IsEmpty(keyword) && keyword.equals(Data.GetValuefromKey(cfg_key.KEY_NAME)))
						{
							adapter.searchTopicSuccess();
						}
						
						adapter.notifyDataSetChanged();//每拉取一条数据，更新一下list
						count++;
						if(lg.isDebug())
							lg.i(lg.fromHere(), key, Data.GetValuefromKey(cfg_key.KEY_NAME) + "  " + Data.GetValuefromKey(cfg_key.KEY_TOPICID));
						
						// HashMap.put means that when two topics share a name, the later id wins.
						topic_name_id.put(Data.GetValuefromKey(cfg_key.KEY_NAME),Data.GetValuefromKey(cfg_key.KEY_TOPICID));
						
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug())
						e.printStackTrace();
				}
				
			}
			
			//只缓存第一页
			if(!IsCache&&1==result_page)
			{
				ConfigHelper.WriteConfig(cfg_cache.cacheTopics, this.getApplicationContext(),UserProfile.getId(),jsonObject.toString());
			}
			
			// A page with no rows stops paging. Before any search, paging stops once 50 or more
			// rows are held. After a search, if fewer than 10 new rows were added, the next page
			// is requested at once; for example, 30 rows of which 4 are new trigger another fetch.
			if(0 ==len )
			{
				NeedRequestMore=false;
				adapter.cancelFooterRefresh();
			}
			else if(!hasSearchAlready)
			{
				if (getInfo_fall().size()>=50) 
				{
					NeedRequestMore=false;
					adapter.cancelFooterRefresh();
				}
			}
			else if(len>0 && count<10)
			{
				RequestMoreTopic();
			}
		}
		catch (Exception e) 
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	public ArrayList<HashMap<String,Object>> getInfo_fall()
	{
		if(null == mapList)
			mapList = new ArrayList<HashMap<String,Object>>();
		return mapList;
	}

	/**
	 * Builds the request on a new thread: page is result_page+1, the keyword is added in UTF-8
	 * once a search has started, and on Wi-Fi a limit is sent. Get returns a Message that is
	 * posted to message_queue, so the response is handled in handleMessage.
	 */
	private void RequestMoreTopic()
	{
		new Thread()
		{
			@Override
			public void run() 
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, (result_page+1)+""));
				if(hasSearchAlready)
				{
					try 
					{
						String keyword=input_keyword.getText().toString();
						keyword   =DataHelper.StringToUTF8(keyword);
						nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.keyWord,keyword));
					}
					catch (Exception e) 
					{
						if(lg.isDebug())
							e.printStackTrace();
					}
				}
				if(UserProfile.isWifi()){
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT,"30"));
					if(!hasSearchAlready)
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT,"50"));						
				}
				Message msg = Get(cfgUrl.topics(),RequestMuzzikListCode,nameValuePairs);
				// The handler may be unset; in that case the response is dropped.
				if(message_queue!=null) 
				{
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}
	
	private void initWidget()
	{
		list = (BasePullDownRefreshListViewEx)findViewById(R.id.listview);
		// Pull-down refresh is turned off; rows come only from the requests above.
		list.CancelPullDownRefresh();
		adapter = new SearchTopicAdapter(this, message_queue, getInfo_fall());
		list.setAdapter(adapter);
		search_notice = (ImageView)findViewById(R.id.search_input_area_notice);
		search_notice.setImageResource(R.drawable.icon_search_notice_search_tag);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View convertView,
					int position, long arg3) {
				try 
				{
					// Reads the shown name from the clicked row and looks up its id; rows whose
					// name has no recorded id do nothing.
					TextView topic = (TextView)convertView.findViewById(R.id.topic_name);
					if(topic!=null)
					{
						String name = topic.getText().toString();
						String topicid=topic_name_id.get(topic.getText().toString());
						if(!DataHelper.IsEmpty(topicid))
						{
							Intent i=new Intent();
							i.putExtra(cfg_key.KEY_TOPICID, topicid);
							i.putExtra(cfg_key.KEY_NAME, name);
							i.setClass(SearchTopicForScan.this, SearchTopicResult.class);
							startActivity(i);
							overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
						}
					}
						
				} 
				catch (Exception e) 
				{
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
		});
		input_keyword = (EditText)findViewById(R.id.search_input_area_edittext);
		input_keyword.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 
			{
				// Any edit, even clearing the box, sets this flag for the rest of the activity's
				// life, which lifts the 50-row cap and adds the keyword to requests.
				hasSearchAlready=true;
				String keyword=input_keyword.getText().toString();
				// Only clears rows and passes the keyword to the adapter; no request is sent from
				// here.
				filterData(keyword);
				
				// The notice icon shows only while the box is empty, and the cancel button only
				// while it is not.
				search_notice.setVisibility(DataHelper.IsEmpty(keyword)?View.VISIBLE:View.GONE);
				cancel.setVisibility(DataHelper.IsEmpty(keyword)?View.GONE:View.VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		back = (IconButton)findViewById(R.id.search_back);
		cancel = (IconButton)findViewById(R.id.search_cancel);
		back.setIcon(R.drawable.icon_normal_title_view_back);
		cancel.setIcon(R.drawable.icon_search_delete);
		cancel.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(cancel.getVisibility()==View.VISIBLE)
					input_keyword.setText("");
				adapter.setKeyword("");
				adapter.stopSearch();
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	
	private void filterData(String str)
	{
		// Cleared in place because the adapter holds this same list.
		getInfo_fall().clear();
		adapter.setKeyword(str);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Filled by AckRequestResult and read by item clicks to turn a displayed name into a topic id.
	 */
	HashMap<String,String> topic_name_id = new HashMap<String,String>();
	boolean hasSearchAlready=false;
	
	/**
	 * Reuses the imm field, fetching the input method service only on first use.
	 */
	public void ShowKeyBoard()
	{
		try 
		{
			if(imm == null)
			{
				imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
			}
			imm.showSoftInput(input_keyword, 0);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	InputMethodManager imm = null;
	public void HideKeyboard() 
	{
		try 
		{
			// getCurrentFocus can return null; the resulting exception is caught and printed.
			InputMethodManager imm = (InputMethodManager) getSystemService(
					  Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					  InputMethodManager.HIDE_NOT_ALWAYS);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
