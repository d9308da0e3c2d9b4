/*
 * Searches users over the network by keyword so that one can be picked for an at-mention, showing
 * results in a pull-down list driven by SearchForAtlistViaNetAdapter. Each request runs on a
 * background thread and posts its reply to message_queue, whose handler parses the JSON into
 * mapList, the list the adapter holds by reference, and refreshes the view. Paging lives in
 * page_user: each request asks for page_user+1, and the reply's page number becomes the new
 * page_user. Tapping a row adds that user's name to AtUserPool and finishes with RESULT_OK.
 */
package com.jallemex.Muzzik.activity.userlist;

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

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.FollowListAckData;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Brocast;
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
import util.data.CacheHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

public class SearchForAtListViaNet extends BaseActivity{
	
	
	
	/**
	 *  需要显示在at list中的是 aid，avatar，uname，state
	 */
	
	IconButton back,cancel;// 取消
	EditText input_keyword;
	ImageView search_notice;
	SearchForAtlistViaNetAdapter adapter;
	
    private BasePullDownRefreshListViewEx mainLv;  //主 listview
    
    /**
     * One handler on the UI thread, also handed to the base class and to every broadcast receiver,
     * so network replies, adapter clicks and avatar broadcasts are all handled here in order.
     */
    Handler message_queue;
    
	int at_length = 0;
	int chose_sum = 0;
	/**
	 * Page number from the last reply; 0 means nothing has been fetched yet, so the next request
	 * asks for page 1.
	 */
	int page_user = 0;
	
	//存储AT用户
	HashMap<String, String> ats = new HashMap<String, String>();

	/**
	 * Shared by reference with the adapter; code that replaces this object must also give the
	 * adapter the new list.
	 */
	private ArrayList<HashMap<String, Object>> mapList;//保存显示的信息列表

    final int REQ_NEWEST_CONTACT_LIST_FINISH_SUCCESS = 0x01;  //拉取联系人列表成功
	final int REQ_NEWEST_CONTACT_LIST_FINISH_FAIL = 0x02;                   //拉取联系人列表失败	
    
	@SuppressWarnings("rawtypes")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        setContentView(R.layout.activity_search_base);		
        
        
		// Order matters: the handler must exist before initWidget builds the adapter with it, and
		// initOriginData must create mapList before the adapter receives it.
		InitMessageQueue();
		initOriginData();
		initWidget();
		adapter.notifyDataSetChanged();
		// If the intent has no extras, getExtras() returns null, the exception is caught and no
		// search starts; otherwise setText fires the TextWatcher, which clears the list before the
		// first request.
		try {
			String keyword = getIntent().getExtras().getString(cfg_key.KEY_KEYWORD);
			input_keyword.setText(keyword);
			search_notice.setVisibility(DataHelper.IsEmpty(keyword)?View.VISIBLE:View.GONE);
			cancel.setVisibility(DataHelper.IsEmpty(keyword)?View.GONE:View.VISIBLE);
			adapter.stopSearch();
			adapter.notifyDataSetChanged();
			RequesetMoreUserInfo();
		} catch (Exception e) {
		}
	}
    private void InitMessageQueue(){
    	message_queue = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    	        switch (msg.what) {
    	        // initOriginData swaps in a new mapList object, so a new adapter is built around
    	        // it; the old adapter would still hold the cleared list.
    	        case REQ_NEWEST_CONTACT_LIST_FINISH_SUCCESS:
    	        	mainLv.onRefreshComplete();
    	            initOriginData();
    	            adapter = new SearchForAtlistViaNetAdapter(SearchForAtListViaNet.this, message_queue, mapList);
    	            mainLv.setAdapter(adapter);
    	            adapter.notifyDataSetChanged();
    	            
    	            break;
    	        case REQ_NEWEST_CONTACT_LIST_FINISH_FAIL:
    	        	mainLv.onRefreshComplete();
    	        break;
    	        // Parses the JSON reply carried by the message and appends its users to mapList.
    	        case 4:
    	        	try {
    					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
    					DealWithAckRequestMoreUser(jsonObject);
    					adapter.notifyDataSetChanged();
    				} catch (Exception e) {
    					if (lg.isDebug()) {e.printStackTrace();}
    				}

    	        break;

    			// Posted when the local adapter's search row is clicked; page_user is reset to 0
    			// so the fresh search starts at page 1.
    			case 50:  // 通过网络开始搜索用户
    				HideKeyboard();
					adapter.stopSearch();
					adapter.notifyDataSetChanged();
					page_user = 0;
					RequesetMoreUserInfo();
    				break;
    			// Code registered below for the avatar-load broadcast; redraws rows so newly
    			// loaded avatars appear.
    			case 8237:
    				if (adapter != null){
    					adapter.notifyDataSetChanged();
    				}
    				break;
    	        default:
    	            DispatchMessage(msg);
    	            break;
    	        }
    		}
    	};
		super.message_queue = message_queue;
		super.registerBrocast();
		// brocast_types and brocats_codes are parallel lists: the broadcast at index i is
		// delivered to the handler as code i, and one receiver is made per pair.
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(8237);
		int len = brocast_types.size();
		for (int i = 0;i<len ;i++){
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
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

    private void initWidget(){
		// 绑定 listview 控件
		this.mainLv = (BasePullDownRefreshListViewEx) findViewById(R.id.listview);
		this.mainLv.CancelPullDownRefresh();
		adapter = new SearchForAtlistViaNetAdapter(this, this.message_queue, mapList);
		this.mainLv.setAdapter(adapter);
		search_notice = (ImageView) findViewById(R.id.search_input_area_notice);
		
		search_notice.setImageResource(UserProfile.isChinese()?R.drawable.icon_search_notice_search_user:R.drawable.icon_search_notice_search_user);
		
    	this.mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //为listview设置一个监听器

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_SELECT_USER);
				try {
					// List positions run one ahead of mapList indices, so position 1 picks entry
					// 0; a position outside the list throws, is caught, and the screen stays open.
					String player = (String) mapList.get(position-1).get(cfg_key.KEY_UNAME);
					AtUserPool.addUser(player);
					Intent i = new Intent();
					i.putExtra("result", 22);
					setResult(RESULT_OK, i);
					finish();
					overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
				} catch (Exception e) {
					if (lg.isDebug()) {e.printStackTrace();}
				}
			}
        });
        
        this.mainLv.setonRefreshListener(new OnRefreshListener(){

			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
				// NeedRequestMore is set true by each request and false once a page comes back
				// empty, so scrolling to the end stops fetching after the last page.
				if (NeedRequestMore){
					RequesetMoreUserInfo();
				}
			}
		});

        input_keyword = (EditText) findViewById(R.id.search_input_area_edittext);
        this.input_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				// Every edit drops the current results; the new keyword is only sent to the server
				// when a request is next started.
				getUserInfoList().clear();
				String keyword = input_keyword.getText().toString();
				adapter.setKeyword(keyword);
	            adapter.notifyDataSetChanged();
	            search_notice.setVisibility(DataHelper.IsEmpty(keyword)?View.VISIBLE:View.GONE);
	            cancel.setVisibility(DataHelper.IsEmpty(keyword)?View.GONE:View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
        back = (IconButton) findViewById(R.id.search_back);
        cancel = (IconButton) findViewById(R.id.search_cancel);
        
		back.setIcon(R.drawable.icon_normal_title_view_back);
		cancel.setIcon(R.drawable.icon_search_delete);
		cancel.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK);
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_CANCEL);
				if (cancel.getVisibility() == View.VISIBLE){
					// Clearing the text fires the TextWatcher, which also empties the result list.
					input_keyword.setText("");
				}
				adapter.setKeyword("");
				adapter.stopSearch();
	            adapter.notifyDataSetChanged();
			}
		});
		
    }
	/**
	 * Cached after the first ShowKeyBoard call.
	 */
	InputMethodManager imm = null;
	public void ShowKeyBoard(){
	    try {
	    	if (imm == null){
	    		imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
	    	}
			imm.showSoftInput(input_keyword, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void HideKeyboard() {
	    try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus() returns null and the resulting exception is
			// caught.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 重置显示的信息列表
	 */
	private void initOriginData() {
		//先清空
		if (mapList != null){
			mapList.clear();
			adapter.notifyDataSetChanged();
		}
		mapList = new ArrayList<HashMap<String, Object>>();
		InitLodingFinish();
	}
	
	private void DealWithAckRequestMoreUser(JSONObject jsonObject){
		try {
			// optInt gives 0 when the reply has no page, which sends the next request back to page
			// 1.
			page_user = jsonObject.optInt(cfg_key.KEY_PAGE);
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
			int len = jsonArray.length();
			for (int i = 0;i<len ;i++){
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					FollowListAckData Data = new FollowListAckData();
					if (Data.GetData(item)!=null){
						// Users already picked for this mention are left out of the results.
						if (AtUserPool.isContain(Data.GetValuefromKey(cfg_key.KEY_UNAME))){
							continue;
						}
						DataHelper.appendElemIntoHashMap(getUserInfoList(), Data.GetMetaData(), cfg_key.KEY_UID);
						CacheHelper.checkUserInfoCache(getApplicationContext(),Data.GetValuefromKey(cfg_key.KEY_UID) );
					}
				} catch (Exception e) {
					if (lg.isDebug()) {e.printStackTrace();}
				}
			}
			if (lg.isDebug()) {lg.i(lg.fromHere(),Tag, "size = "+getUserInfoList().size());}
			// An empty page ends paging. A page with 1 to 19 items fetches the next page at once,
			// for example 12 on page 1 fetches page 2, and this repeats until a page is empty or
			// has 20 or more items. Skipped users still count toward len.
			if (len == 0){
				adapter.cancelFooterRefresh();
				adapter.searchFinish();
				NeedRequestMore = false;
			}else if(len<20){
				RequesetMoreUserInfo();
			}
		} catch (Exception e) {
			if (lg.isDebug()) {e.printStackTrace();}
		}
	}
	public ArrayList<HashMap<String, Object>> getUserInfoList() {
		if (mapList == null ){
			mapList = new ArrayList<HashMap<String, Object>>();
		}
		return mapList;
	}
	private void RequesetMoreUserInfo(){
		// Set before the thread starts so onLoadMore keeps asking until a reply proves there is no
		// more.
		NeedRequestMore = true;
		adapter.addFooterRefresh(lg.fromHere(),8207);
        new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// For example, page_user 0 sends page "1".
				nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.page, (page_user+1)+""));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.keyWord, DataHelper.StringToUTF8(input_keyword.getText().toString())+""));
				Message msg = HttpHelper.Get(cfgUrl.searchUser(),3,nameValuePairs);
				// The reply message is posted back to the UI thread, where the handler processes
				// it.
				if (message_queue != null){
					message_queue.sendMessage(msg);
				}
			}
        }.start();
	}
	
}
