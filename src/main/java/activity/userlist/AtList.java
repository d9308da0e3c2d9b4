/*
 * Shows a picker of people to mention in a message passed in through the intent, built from a
 * cached recent-contact list and cached pages of a friend list. Rows live in mapList, with the
 * recent contacts first (their count kept in recentSum) and the sorted friends after. Tapping a
 * row toggles its KEY_IS_CHOSE flag and adds or removes the name in ats. The done button or back
 * key appends the names to the message and returns it as the result. Pull-to-refresh runs worker
 * threads that rewrite the caches; the friend thread then posts to message_queue, whose handler
 * reloads every row from the cache on the UI thread.
 */
package activity.userlist;

import activity.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Brocast;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.UserProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.ui.UIHelper;

import view.BasePullDownRefreshListViewEx;
import view.OnRefreshListener;
import view.SearchIcon;

/**
 * Also acts as the side bar's letter listener, so dragging over an index letter scrolls the list.
 */
public class AtList  extends BaseActivity implements SideBar.OnTouchingLetterChangedListener
{
	String TAG = AtList.class.getSimpleName();
	Handler message_queue;
	/**
	 * Must run before initOriginData and registerBrocast, because both use message_queue.
	 */
	private void InitMessageQueue()
	{
        message_queue = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                    switch(msg.what)
                    {
                    // Reached only from the friend-list thread, after all its pages are written.
                    // The rows are rebuilt from the cache with every flag false, so the selection
                    // state is reset to match.
                    case REQ_NEWEST_CONTACT_LIST_FINISH_SUCCESS:
                    	mainLv.onRefreshComplete();
                    	initOriginData();
                    	ats.clear();
                    	chose_sum = 0;
                    	at_length = 0;
                    	done.setVisibility(View.GONE);
                		// initOriginData swapped mapList for a new list, so a new adapter is
                		// needed; the old one still holds the old list.
                		adapter = new ContactsAdapter(AtList.this, mapList);
                		adapter.setContactCount(recentSum);
                		mainLv.setAdapter(adapter);
                		adapter.notifyDataSetChanged();
                    	break;
                    case REQ_NEWEST_CONTACT_LIST_FINISH_FAIL:
                    	mainLv.onRefreshComplete();
                    	break;
                    // 8237 is the code that registerBrocast links to the image-load broadcast;
                    // redrawing lets newly loaded avatars show.
                    case 8237:
                    	if(adapter!=null)
                    		adapter.notifyDataSetChanged();
                    	break;
                    default:
                    	DispatchMessage(msg);
                    }
                }
            };
            // Lets the base class post through the same handler.
            super.message_queue = message_queue;
	}
	public void registerBrocast()
	{
		// The receiver is kept so onDestroy can unregister it.
		imageloadSuccessReceiver = registerBrocast(message_queue,cfg_Brocast.BROCAST_IMAGE_LOAD_SUCCESS,8237);
	}
	public void unregisterBrocast()
	{
		unregisterReceiver(imageloadSuccessReceiver);
	}
	
    final int REQ_NEWEST_CONTACT_LIST_FINISH_SUCCESS = 1;
    final int REQ_NEWEST_CONTACT_LIST_FINISH_FAIL = 2;
    
    ArrayList<HashMap<String,Object>> contact;
    /**
     * contact is the cached recent-contact rows; friends is the cached friend rows after Sort.
     */
    ArrayList<HashMap<String,Object>> friends;;
    
    RelativeLayout NoticeSection,SearchSection;
    SearchIcon NoticeSectionIcon,SearchSectionIcon;
    EditText SearchWord;
    ImageView SearchNotice;
    InputMethodManager imm = null;
    
    /**
     * Both adapters are built on this list. filterData refills it in place, while initOriginData
     * replaces it.
     */
    private ArrayList<HashMap<String, Object>> mapList;
    private BasePullDownRefreshListViewEx mainLv;
    private ContactsAdapter adapter;
    private SideBar sideBar;
    TextView show_chose_title;
    RelativeLayout show_chose_section;
    private Handler _handler = new Handler();
    /**
     * Hides the big letter overlay; onTouchingLetterChanged reschedules it, so it fires one second
     * after the last touch.
     */
    private Runnable letterThread = new Runnable()
    {
		@Override
		public void run() 
		{
	    	show_chose_section.setVisibility(View.GONE);
		}
    };
    
    String message;
    /**
     * Count of leading mapList rows that are recent contacts; alphaIndexer starts its letter
     * search after them.
     */
    int recentSum = 0;
	/**
	 * Extra characters the chosen names would add, counted as name length plus 2 per name, for the
	 * "@" and the trailing space.
	 */
	int at_length = 0;
	/**
	 * Number of chosen rows; the done button is shown only while this is above zero.
	 */
	int chose_sum = 0;
    /**
     * Keys are the chosen names; values are unused. Two rows with the same name share one key, and
     * HashMap order decides the order the names appear in the message.
     */
    HashMap<String,String> ats = new HashMap<String, String>();
    ImageView done;
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_list);
        // getExtras() must not be null here, or onCreate throws.
        message = getIntent().getExtras().getString(cfg_key.KEY_MSG);
		String message = this.message;
		// String.valueOf turns a missing message into "null". The "@" for the first name is added
		// up front, so "hi" becomes "hi@".
		this.message = new StringBuilder(String.valueOf(message)).append("@").toString();
		InitMessageQueue();
		initOriginData();
		initWidget();
		// adapter exists only after initWidget, so this must follow it.
		adapter.notifyDataSetChanged();
		registerBrocast();
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	unregisterBrocast();
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this.getApplicationContext());
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this.getApplicationContext());          //统计时长
        MobclickAgent.onEvent(this.getApplicationContext(), TAG, ".onResume");
    }
    
	private void initWidget()
	{
        mainLv = (BasePullDownRefreshListViewEx) findViewById(R.id.at_List);
        sideBar = (SideBar) findViewById(R.id.mySideBar);
        sideBar.setOnTouchingLetterChangedListener(this);

        adapter = new ContactsAdapter(AtList.this, mapList);
        adapter.setContactCount(recentSum);
        mainLv.setAdapter(adapter);
		
        done = (ImageView) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0) 
			{
				// With message "hi@" and ats holding amy and bob, this gives "hi@amy @bob " or
				// "hi@bob @amy ". Any exception is swallowed and the activity stays open.
				try
				{
					Iterator<Map.Entry<String, String>> iter = ats.entrySet().iterator();
					String key;
					boolean the_first = true;
					while (iter.hasNext()) 
					{
						Map.Entry<String, String> entry = iter.next();
						key = (String) entry.getKey();
						if(the_first)
						{
							message = message + key + " ";
						}
						else
						{
							message = message + "@" + key + " ";
						}
						the_first = false;
						lg.i(lg.fromHere(), "key", ""+key);
					}
					lg.i(lg.fromHere(), "message", ""+message);
					Intent i = new Intent();
					i.putExtra("result", 22);
					i.putExtra(cfg_key.KEY_MSG, message);
					setResult(RESULT_OK , i);
					AnimationHelper.addAvatarAnimation(arg0, null, null);
					finish();
					overridePendingTransition(R.anim.recover,R.anim.slide_out_right);
				}
				catch (Exception e) {
				}
			}
		});
		mainLv.setOnItemClickListener(
                new AdapterView.OnItemClickListener() 
                {
                    @Override
                    public void onItemClick(
                            AdapterView<?> arg0,
                            View arg1,
                            int arg2,
                            long arg3) 
                    {
                    	try
                    	{
	                    	// The list position is one past the mapList index, so row position 1
	                    	// maps to mapList.get(0). Position 0 throws, and the catch below
	                    	// ignores it.
	                    	Boolean is_chose = (Boolean) mapList.get(arg2-1).get(cfg_key.KEY_IS_CHOSE);
	                    	mapList.get(arg2-1).put(cfg_key.KEY_IS_CHOSE, !is_chose);
	                    	adapter.notifyDataSetChanged();
	                    	
	                    	String player = (String) mapList.get(arg2-1).get(cfg_key.KEY_NAME);
	                    	// is_chose is the value from before the toggle, so true here means the
	                    	// row was just unselected.
	                    	if(is_chose)
	                    	{
	                    		ats.remove(player);
	                    		at_length -= player.length()+2;
	                    		chose_sum--;
	                    		if(0==chose_sum)
	                    			done.setVisibility(View.GONE);
	                    	}
	                    	else
	                    	{
	                    		ats.put(player,"");
	                    		at_length += player.length()+2;
	                    		// The check counts the "@" already on message. Over 140 it only
	                    		// warns; the name is still selected.
	                    		if(message.length() + at_length > 140)
	                    		{
	                    			ToastHelper.SendToastMessage(message_queue,"more than 140");
	                    		}
	                    		chose_sum++;
	                    		done.setVisibility(View.VISIBLE);
	                    	}
                    	}
                    	catch (Exception e) {
							e.printStackTrace();
						}
                    }
                }
        );
        // Both fetches only rewrite caches. The list is reloaded when the friend thread posts its
        // result.
        mainLv.setonRefreshListener(new OnRefreshListener() 
        {
            @Override
            public void onRefresh() 
            {
            	AsynFriendlist();
            	AsynRecentContact();
            }
            @Override
            public void onLoadMore() 
            {
            }
        });
        
        NoticeSection = (RelativeLayout)findViewById(R.id.contact_notice_section);
        SearchSection = (RelativeLayout)findViewById(R.id.contact_search_section);
        SearchSection.setVisibility(View.GONE);
        NoticeSectionIcon = (SearchIcon)findViewById(R.id.contact_notice_section_icon);
        SearchSectionIcon = (SearchIcon)findViewById(R.id.contact_search_section_icon);
        SearchWord = (EditText)findViewById(R.id.contact_search_word);
        SearchNotice = (ImageView)findViewById(R.id.contact_search_section_notice);
		
        ImageView contact_notice_section_notice = (ImageView) findViewById(R.id.contact_notice_section_notice);
        contact_notice_section_notice.setBackgroundResource(UserProfile.isChinese() ? R.drawable.icon_atlist_friends_zh : R.drawable.icon_atlist_friends_en);
        ImageView contact_search_section_notice = (ImageView) findViewById(R.id.contact_search_section_notice);
        contact_search_section_notice.setBackgroundResource(UserProfile.isChinese() ? R.drawable.icon_atlist_search_friends_zh : R.drawable.icon_atlist_search_friends_en);
        NoticeSectionIcon.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				NoticeSection.setVisibility(View.GONE);
				SearchSection.setVisibility(View.VISIBLE);
				SearchNotice.setVisibility(View.VISIBLE);
				// A zero delay runs focus and the keyboard after this click returns, once the
				// search section is visible.
				message_queue.postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{
						SearchWord.requestFocus();
						ShowKeyBoard();
					}
				}, 0);
			}
        });
        SearchSectionIcon.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Clearing the text fires onTextChanged, so filterData("") refills the list with
				// every row.
				SearchWord.setText("");
				SearchNotice.setVisibility(View.VISIBLE);
				NoticeSection.setVisibility(View.VISIBLE);
				SearchSection.setVisibility(View.GONE);
				HideKeyboard();
			}
        });
        SearchWord.setOnTouchListener(new View.OnTouchListener() 
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				SearchNotice.setVisibility(View.GONE);
				return false;
			}
        });
        SearchNotice.setOnTouchListener(new View.OnTouchListener() 
        {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				SearchNotice.setVisibility(View.GONE);
				return false;
			}
        });
        SearchWord.addTextChangedListener(new TextWatcher() 
        {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1,int arg2, int arg3)
			{
				SearchNotice.setVisibility(View.GONE);
				filterData(arg0.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) 
			{
			}
			@Override
			public void afterTextChanged(Editable arg0) 
			{
			}
        });
		show_chose_title = (TextView)findViewById(R.id.show_chose_title);
		show_chose_section	= (RelativeLayout)findViewById(R.id.show_chose_section);
		UIHelper.InitTextView(getApplicationContext(), show_chose_title, 6, 30.0f, cfg_Font.FontColor.WHITE, "A");
		show_chose_section.setVisibility(View.GONE);
	}
    
    /**
     * Rows are the same HashMap objects as in contact and friends, so chosen flags survive
     * filtering. An empty keyword matches every name, since contains("") is true. Each name
     * lowercased must contain the keyword, so "Am" matches "Samuel".
     */
    private void filterData(String keyword)
    {
        mapList.clear();
        recentSum = 0;
        if(!DataHelper.IsEmpty(keyword))keyword=keyword.toLowerCase();
        for(HashMap<String,Object> item : contact)
        {
        	if(((String)item.get(cfg_key.KEY_NAME)).toLowerCase().contains(keyword))
        	{
        		mapList.add(item);
        		recentSum ++;
        	}
        }
        // Only matching recent rows are counted, so alphaIndexer still skips exactly the recent
        // part.
        adapter.setContactCount(recentSum);
        for(HashMap<String,Object> item : friends)
        {
        	if(((String)item.get(cfg_key.KEY_NAME)).toLowerCase().contains(keyword))
        	{
        		mapList.add(item);
        	}
        }
        adapter.notifyDataSetChanged();
    }
    public void ShowKeyBoard()
	{
		try 
		{
			// The manager is looked up once and reused on later calls.
			if(null == imm)
				imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(SearchWord, 0);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    public void HideKeyboard()
	{
		try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus() is null; the exception is printed and the
            // keyboard stays.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Reads one JSON object from the cache keyed by user id and turns each entry of its users
     * array into a row. Each row gets KEY_IS_CHOSE false and a "py" value from
     * PinyinUtils.getAlpha of the name, which alphaIndexer matches against. A bad entry is skipped
     * alone; a missing cache or users array gives an empty or partial list.
     */
    public ArrayList<HashMap<String, Object>> readContacts()
    {
    	ArrayList<HashMap<String,Object>>ret = new ArrayList<HashMap<String, Object>>();
    	try
    	{
    		String recent = ConfigHelper.ReadConfig(cfg_cache.recentContact(UserProfile.getId()),getBaseContext(),""+UserProfile.getId());
    		if(!DataHelper.IsEmpty(recent))
    		{
    			JSONObject jsonObject = new JSONObject(recent);
    			JSONArray jsonArray=jsonObject.optJSONArray(cfg_key.KEY_USERS);
    			int len = jsonArray.length();
    			for(int i =0;i<len;++i)
    			{
    				try
    				{
						JSONObject item = (JSONObject)jsonArray.get(i);
						item.put(cfg_key.KEY_IS_CHOSE, false);
						item.put("py", PinyinUtils.getAlpha(item.getString(cfg_key.KEY_NAME)));
	    				ret.add(DataHelper.JsonStringToHashMap(item.toString()));
    				}
    				catch (Exception e) {
    					e.printStackTrace();
					}
    			}
    		}
    		else
    		{
    			lg.e(lg.fromHere(), "readContacts", "recent is EMPTY");
    		}
    	}
    	catch (Exception e) 
    	{
    		e.printStackTrace();
		}
    	return ret;
    }
    /**
     * Reads cache pages "0", "1", ... until a page is empty, so the pages must be stored with no
     * gap. Unlike readContacts, one bad entry ends the whole read; the rows added up to that point
     * are kept.
     */
    public ArrayList<HashMap<String, Object>> readfriends()
    {
    	ArrayList<HashMap<String,Object>>ret = new ArrayList<HashMap<String, Object>>();
    	int page = 0;
    	try
    	{
	    	while(true)
			{
	    		String friends = ConfigHelper.ReadConfig(cfg_cache.FriendTable(UserProfile.getId()),getBaseContext(),""+page);
	    		if(DataHelper.IsEmpty(friends))
	    			break;
	    		JSONObject jsonObject = new JSONObject(friends);
	    		JSONArray jsonArray=jsonObject.optJSONArray(cfg_key.KEY_USERS);
	    		int len = jsonArray.length();
	    		for(int i =0;i<len;++i)
	    		{
					JSONObject item = (JSONObject)jsonArray.get(i);
					item.put(cfg_key.KEY_IS_CHOSE, false);
					item.put("py", PinyinUtils.getAlpha(item.getString(cfg_key.KEY_NAME)));
    				ret.add(DataHelper.JsonStringToHashMap(item.toString()));
	    		}
	    		page ++;
			}
			{
    			lg.e(lg.fromHere(), "readfriends", cfg_cache.FriendTable(UserProfile.getId())+" ["+page+"] is empty");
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
		// The old adapter is told its list is empty before the list is replaced.
		if(mapList != null)
		{
			mapList.clear();
			adapter.notifyDataSetChanged();
		}
        mapList = new ArrayList<HashMap<String, Object>>();
        contact = readContacts();
        friends = readfriends();
        
        // Only friends are sorted; recent contacts keep their cache order at the top.
        recentSum = contact.size();
        Sort(friends);
        lg.e(lg.fromHere(),"[initOriginData]","contact.sum = "+contact.size()+" friends.sum = "+friends.size());
        mapList.addAll(contact);
        mapList.addAll(friends);
        InitLodingFinish();
    }
	// selection sort by the pinyin initials of the names
	public static void Sort(ArrayList<HashMap<String,Object>> list)
	{
		// Each pass takes the smallest remaining key by DataHelper.frontStringIsBigger, using
		// PinyinUtils.converterToFirstSpell of the name. The key is computed again for every
		// comparison, so the cost is quadratic in both loops and conversions.
		int len = list.size();
		for(int k = 0;k<len;++k)
		{
			String tmp = (String)list.get(k).get(cfg_key.KEY_NAME);
			tmp = PinyinUtils.converterToFirstSpell(tmp);
			int tmpi=k;
			for(int i = k+1;i<len;++i)
			{
				String cur = (String)list.get(i).get(cfg_key.KEY_NAME);
				cur = PinyinUtils.converterToFirstSpell(cur);
				if(DataHelper.frontStringIsBigger(tmp,cur))
				{
					tmp = cur;
					tmpi = i;
				}
			}
			// The swap uses add and remove because the list has no set call here. For [C,A,B] with
			// k 0 and tmpi 1: add(0,A) gives [A,C,A,B], remove(1) gives [A,A,B], add(1,C) gives
			// [A,C,A,B], and remove(2) gives [A,C,B].
			if(tmpi!=k)
			{
				HashMap<String,Object> t = list.get(k);
				list.add(k	, list.get(tmpi));
				list.remove(k+1);
				list.add(tmpi,t);
				list.remove(tmpi+1);
			}
		}
	}
	@Override
	public void onTouchingLetterChanged(String s)
	{
		show_chose_title.setText(s);
		show_chose_section.setVisibility(View.VISIBLE);
		
		// Dropping the pending hide restarts the one-second timer on each letter change.
		_handler.removeCallbacks(letterThread);
		_handler.postDelayed(letterThread, 1000);
		
		// A result of -1 only comes from "#" when no row matched, and then the list does not
		// scroll.
		if (alphaIndexer(s) >= 0) 
		{
			int position = alphaIndexer(s);
			mainLv.setSelection(position);
		}
	}
	/**
	 * "*" goes to the top. "#" goes to the last row whose py starts with "Z", found once and
	 * cached in lastidx. Any other letter goes to the first row after the recent contacts whose py
	 * starts with that exact character, case included; with no match, the result is 0.
	 */
	public int alphaIndexer(String s)
	{
		int position = 0;
		if ('*' == s.charAt(0)) 
		{
			return 0;
		} else if ('#' == s.charAt(0)) 
		{
			if (-1 == lastidx) 
			{
				for (int i = mapList.size() - 1; i >= 0; --i) 
				{
					String name = (String) mapList.get(i).get("py");
					if (name.startsWith("Z")) 
					{
						lastidx = i;
						break;
					}
				}
			}
			return lastidx;
		}
		int index = mapList.size();
		for (int i = recentSum ; i < index; ++i) 
		{
			String name = (String) mapList.get(i).get("py");
			if (name.charAt(0) == s.charAt(0))
				return i;
		}
		return position;
	}
	/**
	 * -1 means the "#" position has not been looked up yet; once found, it is not looked up again.
	 */
	int lastidx = -1;
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns the message the same way the done button does. If nothing was chosen, it drops
        // the trailing "@" that onCreate added, so "hi@" goes back to "hi".
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	try
        	{
				Iterator<Map.Entry<String, String>> iter = ats.entrySet().iterator();
				String key;
				boolean the_first = true;
				while (iter.hasNext()) 
				{
					Map.Entry<String, String> entry = iter.next();
					key = (String) entry.getKey();
					if(the_first)
					{
						message = message + key + " ";
					}
					else
					{
						message = message + "@" + key + " ";
					}
					the_first = false;
					lg.i(lg.fromHere(), "key", ""+key);
				}
				if(the_first && !DataHelper.IsEmpty(message))
				{
					message = message.substring(0, message.length()-1);
				}
				lg.i(lg.fromHere(), "message", ""+message);
				Intent i = new Intent();
				i.putExtra("result", 22);
				i.putExtra(cfg_key.KEY_MSG, message);
				setResult(RESULT_OK , i);
				finish();
				overridePendingTransition(R.anim.recover,R.anim.slide_out_right);
        	}
        	catch (Exception e) {
			}
            // The back key is consumed even if building the result threw, and then the activity
            // stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	/**
	 * Only rewrites the recent-contact cache and posts no message; the rows are read again on the
	 * next initOriginData.
	 */
	private void AsynRecentContact() 
	{
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = Get(cfgUrl.recentContact(),0,nameValuePairs);
				if(HttpHelper.IsSuccessRequest(msg))
				{
					try 
					{
						JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
						
						ConfigHelper.WriteConfig(cfg_cache.recentContact(UserProfile.getId()), getBaseContext(),""+UserProfile.getId(),""+jsonObject.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					lg.e(lg.fromHere(), "AsynRecentContact", "network error");
				}
			}
		}.start();
	}
	private void AsynFriendlist() 
	{
		// Resets the paging counters shared with WriteConfig before a new thread starts using
		// them.
		pages = req = total = 0;
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The first request has no page parameter. WriteConfig stores it as cache page 0
				// and sets total.
				Message msg = Get(cfgUrl.friends(),0,nameValuePairs);
				if(HttpHelper.IsSuccessRequest(msg))
				{
					WriteConfig(msg);
					nameValuePairs.clear();
					while(req<total)
					{
						List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
						nameValuePairs1.add(new BasicNameValuePair(cfg_key.KEY_PAGE,""+(pages+1)));
						msg = Get(cfgUrl.friends(),0,nameValuePairs1);
						// Only responses that pass HttpHelper.IsSuccessRequest reach WriteConfig,
						// which is the only place req and pages advance; if a page request fails
						// or adds no users, req does not grow and paging stops.
						int before = req;
						if(HttpHelper.IsSuccessRequest(msg))
							WriteConfig(msg);
						if(req == before)
							break;
					}
					// Success is reported once the first page worked, even if a later page stopped
					// the loop.
					message_queue.sendEmptyMessage(REQ_NEWEST_CONTACT_LIST_FINISH_SUCCESS);
				}
				else
				{
					message_queue.sendEmptyMessage(REQ_NEWEST_CONTACT_LIST_FINISH_FAIL);
					lg.e(lg.fromHere(), "AsynFriendlist", "network error");
				}
			}
		}.start();
	}
	/**
	 * Written by the friend-list worker thread through WriteConfig. total starts as the default 0.
	 */
	int pages = 0,req=0,total;
	/**
	 * Stores the page under the key pages, then advances pages, so cache pages line up with
	 * readfriends' reads. With total 45 and pages of 20, 20 and 5 users: req goes 20, 40, 45; the
	 * loop requests pages "2" and "3"; cache keys "0", "1" and "2" are written.
	 */
	private void WriteConfig(Message msg)
	{
		try
		{
			JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
			// total is taken again from every page, so the last page read decides when paging
			// ends.
			total = jsonObject.optInt(cfg_key.KEY_TOTAL);
			
			ConfigHelper.WriteConfig(cfg_cache.FriendTable(UserProfile.getId()), getBaseContext(),""+pages,""+jsonObject.toString());
			
			JSONArray jsonArray=jsonObject.optJSONArray(cfg_key.KEY_USERS);
			// A page without a users array throws here before req and pages advance, so paging
			// stops.
			req += jsonArray.length();
			pages ++;
			lg.i(lg.fromHere(), "WriteConfig", "total = "+total+" req = "+req);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
