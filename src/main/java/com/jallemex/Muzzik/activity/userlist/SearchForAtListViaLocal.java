/*
 * Lets the user pick a user from locally cached recent contacts and friends. On creation it loads
 * both cached sets, sorts each by pinyin first-spell, and leaves the displayed list empty. Each
 * keystroke refills the list with case-insensitive name matches that are not already in
 * AtUserPool. Tapping a match adds that name to AtUserPool and returns RESULT_OK to the caller.
 * One handler message opens the network search page instead, and an OK result from that page is
 * passed straight back. The same handler also receives an avatar-loaded broadcast that redraws the
 * rows.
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
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Brocast;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;

public class SearchForAtListViaLocal extends BaseActivity
{

	private SearchForAtlistViaLocalAdapter adapter;
	private BasePullDownRefreshListViewEx mainLv;
	/**
	 * Rows currently shown; this list is passed to the adapter, so filterData refills it in place
	 * and then notifies.
	 */
	private ArrayList<HashMap<String, Object>> mapList;// 暂时显示的对象
	EditText input_keyword ;
	ImageView search_notice ;
	IconButton back ;
	IconButton cancel ;

	HashMap<String, String> ats = new HashMap<String, String>();
	
	/**
	 * Full sorted sets loaded from the cache; filterData searches contact first, then friends.
	 */
	ArrayList<HashMap<String, Object>> contact;
	ArrayList<HashMap<String, Object>> friends;
	
	final int REQ_NEWEST_CONTACT_LIST_FINISH_SUCCESS 	= 1 ;
	final int REQ_NEWEST_CONTACT_LIST_FINISH_FAIL 		= 2 ;
	
	InputMethodManager imm = null ;
	Handler message_queue ;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The handler must exist before initWidget hands it to the adapter, and initOriginData
		// must run before initWidget so mapList is non-null when the adapter is built. On this
		// first call mapList is still null, so initOriginData does not touch the adapter, which
		// does not exist yet.
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext() , Tag );
		setContentView(R.layout.activity_search_base);
		InitMessageQueue();
		initOriginData();
		initWidget();

		adapter.notifyDataSetChanged();
		input_keyword.requestFocus();
		ShowKeyBoard();
	}
	
	private void InitMessageQueue()
	{
		message_queue = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// Both the data and the adapter are rebuilt, because initOriginData assigns a new
				// mapList object that the old adapter was never given.
				case REQ_NEWEST_CONTACT_LIST_FINISH_SUCCESS:
				{
					mainLv.onRefreshComplete();
					
					{
						initOriginData();// 初始化数据
						adapter = new SearchForAtlistViaLocalAdapter(SearchForAtListViaLocal.this,message_queue, mapList);
						mainLv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					break;
				}
				case REQ_NEWEST_CONTACT_LIST_FINISH_FAIL :
				{
					mainLv.onRefreshComplete();
					break ;
				}
				// Opens the network search with the typed keyword; its result returns through
				// onActivityResult under request code 22.
				case 50 :
				{
					Analyser.submitUserActionToUmeng(getApplicationContext() , Tag , cfg_key.UserAction.KEY_UA_SEARCH);
					// 跳转到网络搜索界面
					try
					{
						Intent i = new Intent() ;
						i.putExtra(cfg_key.KEY_KEYWORD, input_keyword.getText().toString());
						i.setClass(SearchForAtListViaLocal.this , SearchForAtListViaNet.class);
						startActivityForResult(i, 22);
						overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
					}
					catch (Exception e)
					{
						if ( lg.isDebug() )
						{
							e.printStackTrace();
						}
					}
					break ;
				}
				// This code is paired with the avatar-loaded broadcast below; it redraws the rows
				// so newly loaded avatars appear.
				case 8237 :
				{
					if ( adapter != null )
					{
						adapter.notifyDataSetChanged();
					}
					break ;
				}
				default:
				{
					// Other codes go to the base activity.
					DispatchMessage(msg) ;
					break ;
				}
				}
			}
		};
		// brocast_types and brocats_codes are parallel lists: the receiver built for index i posts
		// code i to this handler, so both lists must grow together.
		super.message_queue = message_queue ;
		super.registerBrocast();
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS) ;
		brocats_codes.add(8237) ;
		int len = brocast_types.size() ;
		for ( int i = 0 ; i < len ; ++ i )
		{
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i))) ;
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Umeng session tracking needs onPause and onResume called in pairs.
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	private void initWidget()
	{
		mainLv = (BasePullDownRefreshListViewEx) findViewById(R.id.listview);
		mainLv.CancelPullDownRefresh(); // 取消下拉刷新功能
		adapter = new SearchForAtlistViaLocalAdapter(SearchForAtListViaLocal.this,message_queue, mapList);
		mainLv.setAdapter(adapter);
		

		search_notice = (ImageView)findViewById(R.id.search_input_area_notice);
		search_notice.setImageResource(
				UserProfile.isChinese() ? 
				R.drawable.icon_search_notice_search_user
				: 
				R.drawable.icon_search_notice_search_user);
		
		mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_SELECT_USER);
				try
				{
					@SuppressWarnings("unchecked")
					String player = (String)mapList.get(position-1).get(cfg_key.KEY_NAME);
					// Picking adds the name to AtUserPool and returns RESULT_OK with result=22,
					// the same reply that is sent after a network pick.
					AtUserPool.addUser(player);
					Intent i = new Intent() ;
					i.putExtra("result", 22) ;
					SearchForAtListViaLocal.this.setResult(RESULT_OK, i);
					finish();
					overridePendingTransition(R.anim.nothing , R.anim.normal_window_disappear);
				}
				catch (Exception e)
				{
					if ( lg.isDebug() )
					{
						e.printStackTrace();
					}
				}
			}
		});
		
		input_keyword = (EditText)findViewById(R.id.search_input_area_edittext);
		input_keyword.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Each edit refilters the list. The hint icon shows only for empty input, and the
				// cancel button shows only for non-empty input.
				String keyword = input_keyword.getText().toString();
				filterData(keyword);
				search_notice.setVisibility(DataHelper.IsEmpty(keyword) ? View.VISIBLE : View.GONE);
				cancel.setVisibility(DataHelper.IsEmpty(keyword) == false ? View.VISIBLE : View.GONE) ;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		back = (IconButton)findViewById(R.id.search_back);
		cancel = (IconButton)findViewById(R.id.search_cancel);
		back.setIcon(R.drawable.icon_normal_title_view_back);
		cancel.setIcon(R.drawable.icon_search_delete);
		cancel.setVisibility(View.GONE) ;
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK);
				finish();
				overridePendingTransition(R.anim.nothing , R.anim.normal_window_disappear);
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_CANCEL);
				// Clearing the text fires onTextChanged, which empties mapList through filterData;
				// the adapter is then reset to no keyword.
				if ( cancel.getVisibility() == View.VISIBLE )
				{
					input_keyword.setText("");
				}
				adapter.setKeyword("") ;
				adapter.stopSearch();
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param keyword
	 */
	private void filterData(String keyword)
	{
		// The list is emptied and redrawn first, so an empty keyword leaves no rows. Matching is a
		// case-insensitive substring test: keyword 'al' matches 'Alice' and 'SALLY'. Names already
		// in AtUserPool are skipped, and a name found in both sets is added once from each.
		mapList.clear();
		adapter.setKeyword(keyword);
		adapter.notifyDataSetChanged();
		if ( DataHelper.IsEmpty(keyword) == false )
		{
			String s = keyword.toLowerCase();
			for (HashMap<String, Object> item : contact)
			{
				String uname = (String)item.get(cfg_key.KEY_NAME);
				if ( AtUserPool.isContain(uname) == false && uname.toLowerCase().contains(s) )
				{
					mapList.add(item);
				}
			}
			for ( HashMap<String, Object> item : friends)
			{
				String uname = (String)item.get(cfg_key.KEY_NAME);
				if ( AtUserPool.isContain(uname) == false && uname.toLowerCase().contains(s) )
				{
					mapList.add(item);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void ShowKeyBoard()
	{
		try
		{
			// The input service is fetched once and then reused.
			if ( imm == null )
			{
				imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			imm.showSoftInput(input_keyword, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void HideKeyboard()
	{
		try
		{
			// When no view has focus, getCurrentFocus returns null; the resulting exception is
			// caught and the keyboard stays shown.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public ArrayList<HashMap<String, Object>> readContacts()
	{
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object> >() ;
		try
		{
			// Recent contacts are one cached JSON string with a users array. If that array is
			// missing, optJSONArray returns null, the read fails into the outer catch, and the
			// result is empty.
			String recent = ConfigHelper.ReadConfig( cfg_cache.recentContact(UserProfile.getId()) , getBaseContext(), UserProfile.getId() + "");
			if ( DataHelper.IsEmpty(recent) == false)
			{
				// unhash into JsonObject
				JSONObject jsonObject = new JSONObject(recent);
				JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.KEY_USERS);
				int len = jsonArray.length() ;
				for ( int i = 0 ; i < len ; ++ i )
				{
					try
					{
						// Each entry is marked not chosen and given a py value from
						// PinyinUtils.getAlpha before it becomes a map; a bad entry is skipped and
						// the rest are still read.
						JSONObject item = (JSONObject)jsonArray.get(i) ;
						item.put(cfg_key.KEY_IS_CHOSE, false);
						item.put("py", PinyinUtils.getAlpha(item.getString(cfg_key.KEY_NAME)));
						ret.add(DataHelper.JsonStringToHashMap(item.toString()));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// empty
				if ( lg.isDebug() )
				{
					lg.e(lg.fromHere(), "readContacts", "recent is EMPTY");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public ArrayList<HashMap<String, Object>> readfriends()
	{
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object> >() ;
		try
		{
			int page = 0 ;
			// Friends are stored as pages keyed 0, 1, 2 and so on, and reading stops at the first
			// empty page. With pages 0 and 1 stored, the loop reads both and breaks on 2. A bad
			// entry stops all further reading but keeps the entries added so far.
			while ( true )
			{
				String friends = ConfigHelper.ReadConfig(cfg_cache.FriendTable(UserProfile.getId()) , getBaseContext(), page + "");
				if ( DataHelper.IsEmpty(friends) == false)
				{
					// unhash into JsonObject
					JSONObject jsonObject = new JSONObject(friends);
					JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.KEY_USERS);
					int len = jsonArray.length() ;
					for ( int i = 0 ; i < len ; ++ i )
					{
						JSONObject item = (JSONObject)jsonArray.get(i) ;
						item.put(cfg_key.KEY_IS_CHOSE, false);
						item.put("py", PinyinUtils.getAlpha(item.getString(cfg_key.KEY_NAME)));
						ret.add(DataHelper.JsonStringToHashMap(item.toString()));
					}
					++ page ;
				}
				else
				{
					// empty
					if ( lg.isDebug() )
					{
						lg.e(lg.fromHere(), "readfriends" ,cfg_cache.FriendTable(UserProfile.getId())  + " [" + page + "] is empty" );
					}
					break ;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	private void initOriginData()
	{
		// On a reload the old list is emptied and the adapter notified before a fresh list
		// replaces it; this relies on adapter existing whenever mapList does.
		if (mapList != null)
		{
			mapList.clear();
			adapter.notifyDataSetChanged();
		}
		mapList = new ArrayList<HashMap<String, Object>>();
		contact = readContacts();
		friends = readfriends();
		Sort(contact);
		Sort(friends);
		InitLodingFinish() ;
	}

	/**
	 * Selection sort on the pinyin first-spell of each name: for each k it scans the remaining
	 * entries for the one frontStringIsBigger places ahead, then swaps that entry into place. Each
	 * name is converted again on every comparison.
	 */
	public static void Sort(ArrayList<HashMap<String, Object>> list)
	{
		int len = list.size() ;
		for ( int k = 0 ; k < len ; ++ k )
		{
			String tmp = (String)list.get(k).get(cfg_key.KEY_NAME) ;
			tmp = PinyinUtils.converterToFirstSpell(tmp);
			int tmpi = k ;
			for ( int i = k + 1 ; i < len ; ++ i )
			{
				String cur = (String)list.get(i).get(cfg_key.KEY_NAME) ;
				cur = PinyinUtils.converterToFirstSpell(cur) ;
				if ( DataHelper.frontStringIsBigger(tmp, cur) )
				{
					tmp = cur ;
					tmpi = i ;
				}
			}
			if ( tmpi != k )
			{
				// Swap built from add and remove: for [x, y, z] with k=0 and tmpi=2, add gives [z,
				// x, y, z], remove(1) gives [z, y, z], add(2, x) gives [z, y, x, z], and remove(3)
				// gives [z, y, x].
				HashMap<String, Object > t = list.get(k) ;
				list.add(k, list.get(tmpi) );
				list.remove(k+1);
				list.add(tmpi, t);
				list.remove(tmpi+1);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only OK results are acted on; any other result is just logged in debug builds.
		if ( resultCode != RESULT_OK )
		{
			if ( lg.isDebug() )
			{
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode + " resultCode = " + resultCode) ;
			}
		}
		else
		{
			switch( requestCode )
			{
			// A pick made on the network search page is passed on to this page's caller with the
			// same result=22 reply.
			case 22 :
			{
				try
				{
					Intent i = new Intent() ;
					i.putExtra("result", 22) ;
					SearchForAtListViaLocal.this.setResult(RESULT_OK, i);
					finish() ;
					overridePendingTransition(R.anim.nothing , R.anim.normal_window_disappear);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break ;
			}
			default:
			{
				// 没有需要处理的
				break ;
			}
			}
		}
	}
	
}
