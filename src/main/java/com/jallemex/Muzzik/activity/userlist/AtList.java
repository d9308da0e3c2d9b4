/*
 * Lets the user pick people to mention from cached recent contacts and cached friend pages.
 * onCreate clears the shared AtUserPool and starts a background thread that reads the cache into
 * mapList: recent contacts first, then friends sorted by initials. The list widgets are then built
 * on the UI thread. Tapping a row toggles that name in AtUserPool. Pull-to-refresh downloads fresh
 * data into the same cache, and the handler rebuilds the list once the friend download reports
 * success. Done, back, and an OK result from the search screen all finish with RESULT_OK and the
 * extra result=22.
 */
package com.jallemex.Muzzik.activity.userlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.data.JSONHelper;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.UIHelper;

public class AtList extends BaseActivity implements SideBar.OnTouchingLetterChangedListener{
	private BasePullDownRefreshListViewEx mainLv;

	private ContactsAdapter adapter;
	/**
	 * Holds recentSum recent contacts followed by the sorted friends; the row click handler
	 * indexes it with the list position minus one.
	 */
	private ArrayList<HashMap<String, Object>> mapList;
	private SideBar sideBar;
	NormalTitleView header;
	Handler message_queue;
	
	ArrayList<HashMap<String, Object>> contact;
	ArrayList<HashMap<String, Object>> friends;
	
	/**
	 * Number of recent contacts at the front of mapList; alphaIndexer starts its letter search
	 * after them, so letter jumps land only on friends.
	 */
	int recentSum = 0;
	int at_length = 0;
	int chose_sum = 0;
	HashMap<String, String> ats = new HashMap<String,String>();
	
	ImageView done;
	
	final int REQ_NEWEST_CONTACT_LIST_FINISH_SUCCESS = 1;
	final int REQ_NEWEST_CONTACT_LIST_FINISH_FAIL = 2;
	
	private Handler _handler = new Handler();

	// 当前选择框背景
	RelativeLayout show_chose_section;
	TextView show_chose_title;

	/**
	 * Hides the letter overlay; onTouchingLetterChanged reposts it each time, so the overlay
	 * disappears one second after the last side-bar touch.
	 */
	private Runnable letterThread = new Runnable() {
		public void run() {
			show_chose_section.setVisibility(View.GONE);
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath( "/" + lg._FILE_());
		setContentView(R.layout.activity_at_list);
		
		//Send Log to Umeng
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		
		// The pool is static and outlives any one screen, so earlier selections would otherwise
		// show as already chosen.
		AtUserPool.clear();
		InitMessageQueue();
		
		header = (NormalTitleView) findViewById(R.id.header);
		header.setTitle(R.drawable.icon_atlist_friends_zh);
		header.register(message_queue, Tag);
		header.updateMoreButtonResource(R.drawable.icon_homepage_search);
		
		
		
		// The cache is read off the UI thread; the adapter is created afterwards on the UI thread
		// because initWidget needs mapList to exist. mapList is still null on this first call, so
		// initOriginData does not touch the not-yet-created adapter.
		Thread init_thread = new Thread(){
			public void run(){
				initOriginData();	
				runOnUiThread(new Runnable() {
					
					public void run() {
						initWidget();
						adapter.notifyDataSetChanged();
					}
				});
			}
		};
		init_thread.start();
	}
	
	@SuppressLint("HandlerLeak")
	private void InitMessageQueue(){
		// Codes 1 and 2 come from AsynFriendlist, 8195 from the header view, and 8237 from the
		// avatar broadcast receiver; anything else goes to DispatchMessage.
		message_queue = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REQ_NEWEST_CONTACT_LIST_FINISH_SUCCESS:
					mainLv.onRefreshComplete();
					// Runs on the UI thread and re-reads the cache that AsynFriendlist just wrote;
					// because mapList is non-null here, the old list is emptied and its adapter
					// notified before a new adapter replaces it.
					initOriginData();
					adapter = new ContactsAdapter(AtList.this, message_queue, mapList);
					adapter.setContactCount(recentSum);
					mainLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
				case REQ_NEWEST_CONTACT_LIST_FINISH_FAIL:
					mainLv.onRefreshComplete();
					break;
				case 8195:
					Bundle b = (Bundle) msg.obj;
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), Tag, "" + b.toString());
					}
					if (b != null) {
						int url = b.getInt("url");
						switch (url) {
						// Header button 106 opens the local search screen with request code 22,
						// which onActivityResult watches for; other url values go to
						// DispatchMessage.
						case 106:
							//Send Log to Umeng
							Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_SEARCH);
							try {
								Intent i = new Intent();
								i.setClass(AtList.this, SearchForAtListViaLocal.class);
								startActivityForResult(i, 22);
								overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
							break;
						default:
							DispatchMessage(msg);
							break;
						}
					}
					break;
				case 8237:
					if (adapter  != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					DispatchMessage(msg);
					break;
				}
			}
		};
		
		
		// Shares this handler with the base class so its broadcast handling and DispatchMessage
		// post to the same queue.
		super.message_queue = message_queue;
		
		super.registerBrocast();
		// brocast_types and brocats_codes are parallel lists: entry i of one pairs with entry i of
		// the other, so both adds must stay in step. The loop below builds one receiver per pair,
		// here turning an avatar-loaded broadcast into message 8237.
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(8237);
		
		int len = brocast_types.size();
		for ( int i = 0; i < len; i++) {
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i) ));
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

	
	private void initWidget() {
		mainLv = (BasePullDownRefreshListViewEx) findViewById(R.id.at_List);
		
		sideBar = (SideBar) findViewById(R.id.mySideBar);
        sideBar.setOnTouchingLetterChangedListener(this);
		
		adapter = new ContactsAdapter(this, message_queue, mapList);
		adapter.setContactCount(recentSum);
		mainLv.setAdapter(adapter);
		
		
		done = (ImageView) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//Send Log to Umeng
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_DONE);
				try {
					Intent i = new Intent();
					i.putExtra("result", 22);
					setResult(RESULT_OK, i);
					AnimationHelper.addAvatarAnimation(v, null, null);
					finish();
					overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		});
		
		mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				//Send Log to Umeng
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_SELECT_USER);
				try {
					// Subtracts one from the list position to reach the matching mapList entry.
					String uname = (String) mapList.get(position-1).get(cfg_key.KEY_NAME);
					
					//检查是否有此用户
					if (AtUserPool.isContain(uname)) {
						AtUserPool.deleteUser(uname);
					} else {
						AtUserPool.addUser(uname);
					}
					
					adapter.notifyDataSetChanged();
					
					if (AtUserPool.size() == 0) {
						done.setVisibility(View.GONE);
					} else {
						done.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		
		// Starts two independent download threads. Only the friend-list thread reports back
		// through the handler; the recent-contact thread just rewrites its cache.
		mainLv.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				AsynFriendlist();
				AsynRecentContact();
			}

			public void onLoadMore() {
			}
		});
		
		show_chose_title = (TextView) findViewById(R.id.show_chose_title);
		show_chose_section = (RelativeLayout) findViewById(R.id.show_chose_section);
		// 初始化字体
		UIHelper.InitTextView(getApplicationContext(), show_chose_title,
				3, 30.0F, cfg_Font.FontColor.WHITE,
				"A");
		show_chose_section.setVisibility(View.GONE);
	}
	
	
	
    /**
     * Reads the single cached JSON for the current user. The array is taken from the LUC list key
     * when the isLucVersion key is present, and from the users key otherwise. Duplicates are
     * dropped by name, keeping the first, and each kept entry gets chosen=false and a "py"
     * initial. An unreadable item is skipped; a missing cache or a parse failure yields an empty
     * list.
     */
    public ArrayList<HashMap<String, Object>> readContacts() {
    	ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String,Object>>();
    	try {
    		String recent = ConfigHelper.ReadConfig(cfg_cache.recentContact(UserProfile.getId()), getBaseContext(), "" + UserProfile.getId());
        	if (DataHelper.IsEmpty(recent) == false) {
        		JSONObject jsonObject = new JSONObject(recent);
        		JSONArray jsonArray;
        		if ( jsonObject.has(cfg_key.LUC.isLucVersion) == true ) {
        			jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
        		} else {
        			jsonArray = jsonObject.optJSONArray(cfg_key.KEY_USERS);
        		}
        		
            	// Used only as a set of names already seen.
            	HashMap<String, Object> record = new HashMap<String, Object>(); 
        		int len = jsonArray.length();
        		for (int i = 0; i < len; i++) {
        			try {
        				JSONObject item = (JSONObject) jsonArray.get(i);
        				String name = item.getString(cfg_key.KEY_NAME);
        				if (record.containsKey(name) == false) {
        					record.put(name, 0);
        					//默认Item的未选中状态
        					item.put(cfg_key.KEY_IS_CHOSE, false);
        					//加入拼音key，用来排序
        					item.put("py", PinyinUtils.getAlpha( name ));	
        					ret.add(DataHelper.JsonStringToHashMap(item.toString()));
        				}
        			} catch (Exception e) {
						e.printStackTrace();
					}

        		}
        	} else {
        		if (lg.isDebug()) {
					lg.e(lg.fromHere(), "readContacts", "recent is EMPTY");
				}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return ret;
	}
	
    /**
     * Reads cache pages 0, 1, 2 and so on until the first empty page. Because record spans all
     * pages, a name repeated on a later page is dropped. For example, with pages 0 and 1 filled
     * and page 2 blank, three configs are read and the loop stops.
     */
    public ArrayList<HashMap<String, Object>> readfriends() {
    	ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
    	try {
        	HashMap<String, Object> record = new HashMap<String, Object>(); 
            int page = 0;
            String friends;
            JSONObject jsonObject;
            JSONArray jsonArray;
            while ( true ){
            	friends = ConfigHelper.ReadConfig(cfg_cache.FriendTable(UserProfile.getId()), getBaseContext(), "" + page);
                if (DataHelper.IsEmpty(friends) == true) {
                	break;
                } else {
                	jsonObject = new JSONObject(friends);
                	if ( jsonObject.has(cfg_key.LUC.isLucVersion) == true ) {
            			jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
            		} else {
            			jsonArray = jsonObject.optJSONArray(cfg_key.KEY_USERS);
            		}
					
					int len = jsonArray.length();
					
					for (int i = 0; i < len; i++) {
						try {
							JSONObject item = (JSONObject) jsonArray.get(i);
							String name = item.getString(cfg_key.KEY_NAME);
							if (record.containsKey(name) == false) {
								record.put(name, 0);
								//默认Item的未选中状态
                				item.put(cfg_key.KEY_IS_CHOSE, false);
								item.put("py", PinyinUtils.getAlpha( name ));
								ret.add(DataHelper.JsonStringToHashMap(item.toString()));
							}	
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
					}
					
					page++;
                }
            }
            if (lg.isDebug()) {
				lg.e(lg.fromHere(), "readfriends", cfg_cache.FriendTable(UserProfile.getId()) + " [" + page + "]" + " is empty");
			}
            
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return ret;
	}
 
    /**
     * Builds mapList as recent contacts in cache order followed by friends sorted by name
     * initials, then posts InitLodingFinish to the UI thread.
     */
    private void initOriginData() {
    	if ( mapList != null ) {
    		mapList.clear();
    		adapter.notifyDataSetChanged();
    	}
    	
    	mapList = new ArrayList<HashMap<String, Object>>();
		contact = readContacts();
		friends = readfriends();
		recentSum = contact.size();
		
		// Only friends are sorted; the recent block keeps cache order and is skipped by
		// alphaIndexer using recentSum.
		Sort(friends);
		
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "[initOriginData]", ""+
					  "contact.sum = " + contact.size()
					+ " friends.sum = " + friends.size());
		}
		
		mapList.addAll(contact);
		mapList.addAll(friends);

		runOnUiThread(new Runnable() {
			public void run() {
				InitLodingFinish();
			}
		});
	}
	

	/**
	 * Orders by name initials; equal initials compare as equal. If Collections.sort throws, the
	 * catch falls back to a selection sort using frontStringIsBigger.
	 */
	public static void Sort(ArrayList<HashMap<String, Object>> list) {
		try {
			Collections.sort(list, new Comparator<HashMap<String, Object>>() {
				public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
					return PinyinUtils.converterToFirstSpell((String) lhs.get(cfg_key.KEY_NAME)).compareTo(
							PinyinUtils.converterToFirstSpell( (String)rhs.get(cfg_key.KEY_NAME)));
				}
			});
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
			
			int len = list.size();
			
			// Selection sort: for each k, find the entry from k onward that frontStringIsBigger
			// ranks smallest, then swap it into k.
			for ( int k = 0; k < len; k++) {
				String tmp = (String) list.get(k).get(cfg_key.KEY_NAME);
				tmp = PinyinUtils.converterToFirstSpell(tmp);

				int tmpi = k;
				

				for ( int i = k+1; i < len; i++) {
					String cur = (String) list.get(i).get(cfg_key.KEY_NAME);
					cur = PinyinUtils.converterToFirstSpell(cur);
					if (DataHelper.frontStringIsBigger(tmp, cur) == true) {
						tmp = cur;
						tmpi = i;

					}
				}
				
				
				// Swaps using add and remove. Inserting at k pushes the old k entry to k+1, which
				// is then removed. Example with [C,A,B], k=0, tmpi=1: add A at 0 gives [A,C,A,B],
				// remove 1 gives [A,A,B], add C at 1 gives [A,C,A,B], remove 2 gives [A,C,B].
				if (tmpi != k) {
					HashMap<String, Object> t = list.get(k);
					list.add(k, list.get(tmpi));
					list.remove(k+1);
					list.add(tmpi, t);
					list.remove(tmpi+1);
				}
			}
		}
	}
	
	

	/**
	 * Caches the index found for '#' and reuses it on later calls; stays -1 while no entry starts
	 * with Z.
	 */
	int lastidx = -1;

	public void onTouchingLetterChanged(String letter) {
		
		show_chose_title.setText(letter);
		show_chose_section.setVisibility(View.VISIBLE);

		// Cancels any pending hide, so only the latest touch's one-second timer runs.
		_handler.removeCallbacks(letterThread);
		_handler.postDelayed(letterThread, 1000);
		
		// A negative value only comes from '#' when no Z entry was found, and the list is then
		// left where it is.
		if (alphaIndexer(letter) >= 0) {
			int position = alphaIndexer(letter);
			mainLv.setSelection(position);
		}
		
	}
	

	/**
	 * For '*' returns 0; for '#' returns the last entry whose py starts with Z, searching
	 * backwards over the whole list. For any other letter it returns the first friend at or after
	 * recentSum whose py starts with that letter, or 0 if none does. Example: recentSum=3 and the
	 * first "B" friend at index 5 gives 5.
	 */
	public int alphaIndexer(String letter) {
		int pos = 0;
		int index = 0;
		String py;
		if('*' == letter.charAt(0)) {
			// 返回到首
			pos = 0;
		} else if('#' == letter.charAt(0)) {
			if(-1 == lastidx){
				// search backwards for the last entry starting with Z
				index = mapList.size()-1;
				while(index >= 0) {
					py = (String) mapList.get(index).get("py");
					if(py.startsWith("Z")) {
						lastidx = index;
						break;
					}
					index--;
				}
				pos = lastidx;
			} else {
				pos = lastidx;
			}
		} else {
			pos = 0;
			index = mapList.size();
			for(int i = recentSum; i < index; i++) {
				py = (String) mapList.get(i).get("py");
				// An empty py makes charAt throw; the exception is swallowed and that entry is
				// skipped.
				try {
					if(py.charAt(0) == letter.charAt(0)){
						pos = i;
						break;
					}
				} catch(Exception e) {
					lg.isDebug();
				}
			}
		}
		return pos;
	}
	
	/**
	 * Back returns the same RESULT_OK and result=22 as the done button and consumes the key; other
	 * keys go to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			ret = true;
			try {
				Intent i = new Intent();
				i.putExtra("result", 22);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		} 

		return ret;
	}
	
	/**
	 * Fetches recent contacts and overwrites the cache that readContacts reads; on failure the old
	 * cache stays and nothing is reported.
	 */
	private void AsynRecentContact() {
		Thread thread = new Thread() {

			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = Get(cfgUrl.recentContact(), 0,
						nameValuePairs);
				if (HttpHelper.IsSuccessRequest(msg)) {
					try {
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						ConfigHelper.WriteConfig(
								cfg_cache.recentContact(UserProfile.getId()),
								getBaseContext(), "" + UserProfile.getId(), "" + jsonObject.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (lg.isDebug()) {
						lg.e(lg.fromHere(), "AsynRecentContact", "network error");
					}
				}
			}
		};

		thread.start();
	}
	
	boolean isSyanFinished = false;
	int pages = 0;
	/**
	 * Fetches the first friend page unparameterised as cache page 0. It then requests page pages+1
	 * until WriteConfig sees an empty page. A failed request inside the loop ends the download
	 * and reports failure.
	 */
	private void AsynFriendlist() {
		// Resets both counters before the thread starts, because WriteConfig uses pages as the
		// cache page index and sets isSyanFinished. If the first page is non-empty, pages becomes
		// 1, so the loop's first request carries page=2 and its answer is stored as cache page 1.
		// If the first page is empty, the loop is skipped and success is reported.
		pages = 0;
		isSyanFinished = false;
		Thread thread = new Thread() {
			
			public void run() {
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg;
				if ( cfgVersion.isLucVersion() == true ) {
					msg = Get(cfgUrl.fans(UserProfile.getId()), 0, nameValuePairs);	
				} else {
					msg = Get(cfgUrl.friends(), 0, nameValuePairs);	
				}
				
				if (HttpHelper.IsSuccessRequest(msg)) {
					
					WriteConfig(msg);
					nameValuePairs.clear();
					while ( isSyanFinished == false) {
						nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "" + (pages + 1)));
						if ( cfgVersion.isLucVersion() == true ) {
							msg = Get(cfgUrl.fans(UserProfile.getId()), 0, nameValuePairs);	
						} else {
							msg = Get(cfgUrl.friends(), 0, nameValuePairs);	
						}
						
						if (HttpHelper.IsSuccessRequest(msg)) {
							WriteConfig(msg);
						} else {
							message_queue.sendEmptyMessage(REQ_NEWEST_CONTACT_LIST_FINISH_FAIL);
							return;
						}
					}
					message_queue.sendEmptyMessage(REQ_NEWEST_CONTACT_LIST_FINISH_SUCCESS);
				} else {
					message_queue.sendEmptyMessage(REQ_NEWEST_CONTACT_LIST_FINISH_FAIL);
					if (lg.isDebug()) {
						lg.e(lg.fromHere(), "AsynFriendlist", "network error");
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Stores the response under cache page pages. If its list is missing or empty, it marks the
	 * download finished and blanks that page, so readfriends stops there even if older, higher
	 * pages remain. Otherwise it advances pages. Example: responses with 20, 20 and 0 entries
	 * leave pages 0 and 1 filled and page 2 blank.
	 */
	private void WriteConfig(Message msg) {
		try {
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			ConfigHelper.WriteConfig(
					cfg_cache.FriendTable(UserProfile.getId()),
					getBaseContext(), "" + pages, "" + jsonObject.toString());
	
			JSONArray jsonArray;
			if (jsonObject.has(cfg_key.LUC.isLucVersion) == true) {
				jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
			} else {
				jsonArray = jsonObject.optJSONArray(cfg_key.KEY_USERS);
			}
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(), "[" + pages + "]"
						+ jsonArray.toString());
			}
			if ( jsonArray == null || jsonArray.length() == 0) {
				isSyanFinished = true;
				ConfigHelper.WriteConfig(
						cfg_cache.FriendTable(UserProfile.getId()),
						getBaseContext(), "" + pages, "");
			} else {
				pages++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if ( resultCode != RESULT_OK ) {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode
						+ " resultCode = " + resultCode);
			}
		} else {
			// An OK result from the search screen finishes this screen too, passing the same
			// confirmation result back to the caller.
			if ( 22 == requestCode ) {
				try {
					Intent i = new Intent();
					i.putExtra("result", 22);
					setResult(RESULT_OK, i);
					finish();
					overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
}
