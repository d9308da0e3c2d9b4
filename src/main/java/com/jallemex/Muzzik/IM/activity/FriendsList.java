/*
 * Shows the signed-in user's mutual-follow friends list from a paged local cache, and lets the
 * user jump by letter, filter by name and send invites to WeChat, QQ or Weibo. A background thread
 * reads every cached page, sorts a copy by name initials and posts each friend as a
 * READ_CACHE_FINISH message; the main-thread handler de-duplicates it and appends it to showData,
 * the list the adapter renders. storeData keeps the full cached set, and each search filters it
 * and refills showData through the same message path. onCreate must create the handler before
 * building the panel and registering broadcasts, because the adapter, the broadcast receivers and
 * the list callbacks all post to message_queue.
 */
package com.jallemex.Muzzik.IM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.IM.adapter.FriendsListAdapter;
import com.jallemex.Muzzik.IM.view.IMFriendsListHeader;
import com.jallemex.Muzzik.IM.view.InviteDialog;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.FollowListAckData;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.activity.userlist.PinyinUtils;
import com.jallemex.Muzzik.activity.userlist.SideBar;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Operate.OperateType;
import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Font;
import config.cfg_Notice;
import config.cfg_cache;
import config.cfg_key;

import datatype.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class FriendsList extends BaseActivity implements SideBar.OnTouchingLetterChangedListener {

	/**
	 * The pull-down list built in initWidget; it is the only page in mViewPager, and setAvatar
	 * walks its visible child rows.
	 */
	BasePullDownRefreshListViewEx orgListview = null;
	FriendsListAdapter adapter = null;
	IconButton select_back, select_magic;
	IconButton search_back, search_magic;
	EditText SearchWord;
	InviteDialog inviteDialog;
	/**
	 * Lowercased text of the last search that ran. SearchUserByKeyWord compares new input against
	 * it to skip repeats, and search_back copies it into lastSearchKeyword so the search bar can
	 * restore it when reopened.
	 */
	String lastKeyword="";
	String lastSearchKeyword="";
	ViewPager mViewPager;
	boolean isSearchState=false;
	ImageView SearchNotice;
	RelativeLayout NoticeSection,SearchSection;
	
	/**
	 * showData is the exact list instance the adapter renders, filled only on the main thread by
	 * READ_CACHE_FINISH. storeData is every friend read from the cache; search filters it and
	 * never changes it.
	 */
	ArrayList<HashMap<String,Object>> showData,storeData;
	
	/**
	 * One code serves two purposes: a message whose obj is a friend's Bundle, and a trailing empty
	 * message with no obj. The trailing one makes the empty-list check in DispatchMessage run even
	 * when no friend item was sent.
	 */
	final int READ_CACHE_FINISH=3;
	/**
	 * Created lazily the first time an empty state has to be shown, centered in the root layout,
	 * then only shown or hidden.
	 */
	ImageView searchNotFound=null;
	/**
	 * True from the start of a fling until the list settles. Avatar-loaded broadcasts are ignored
	 * while it is set, and the idle callback refreshes the visible avatars once instead.
	 */
	boolean isFling=false;
	
	TextView show_chose_title;
	RelativeLayout show_chose_section;
	
	SideBar sideBar;
	IMFriendsListHeader header;
	
	/**
	 * Main-thread handler used only to schedule hiding the letter overlay.
	 */
	private Handler _handler = new Handler();
	
	// 隐藏触摸字母提示
	private Runnable letterThread = new Runnable(){
		@Override
		public void run() {
			show_chose_section.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_friends);
		
		// Tag names this page in Umeng page-open and user-action reports.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		
		// InitMessage has to run first: InitPannel passes message_queue to the adapter and list
		// callbacks, and RegisterBrocast builds receivers around it.
		InitMessage();
		InitPannel();
		RegisterBrocast();

		InitData();
	}
	public void InitData()
	{
		// Reads and sorts off the main thread. Results reach the UI only through message_queue,
		// one friend per message.
		new Thread(){
			public void run()
			{
				try{

					storeData = readfriends();
					// The shallow copy is sorted so storeData keeps the cache's page order.
					ArrayList<HashMap<String,Object>> tmp = (ArrayList<HashMap<String,Object>>)storeData.clone();
					// An exception thrown by the comparator is swallowed, and the items are still
					// posted in whatever order tmp was left in.
					try{
					Collections.sort(tmp, new Comparator<HashMap<String,Object>>(){
						public int compare(HashMap<String,Object> lhs, HashMap<String,Object> rhs)
						{

							// Rows are ordered by comparing the strings returned for their names,
							// lexicographically; for example "ab" sorts before "b".
							String lp = PinyinUtils.converterToFirstSpell((String)lhs.get(cfg_key.KEY_NAME));
							String rp = PinyinUtils.converterToFirstSpell((String)rhs.get(cfg_key.KEY_NAME));
							// Equal initials compare as equal and keep their cached order.
							return lp.compareTo(rp);
						}

					});
					}
					catch(Exception e)
					{
						
					}
					// Each friend is converted to a Bundle and sent separately, so the list grows
					// row by row on the main thread. READ_CACHE_FINISH converts it back to a map.
					for(HashMap<String,Object> item : tmp)
					{
						Message msg = new Message();
						msg.what = READ_CACHE_FINISH;
						msg.obj = DataHelper.HashMapToBundle(item);
						
						if(message_queue != null)
						message_queue.sendMessage(msg);
					}
					// Sent after all items, whether or not any were found.
					if(message_queue != null)
					message_queue.sendEmptyMessage(READ_CACHE_FINISH);

				}catch(Exception e){
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
		}.start();

	}
	/**
	 * Creates the list lazily and always returns the same instance. The adapter holds this
	 * instance from initWidget on, so clear and add calls here change what it displays; showData
	 * must not be reassigned.
	 */
	private ArrayList<HashMap<String,Object>> getShowData()
	{
		if(showData == null)showData = new ArrayList<HashMap<String,Object>>();
		return showData;
	}
	@SuppressLint("ClickableViewAccessibility")
	private void initWidget() {
		orgListview = null;
		adapter = null;

		// The list is created in code with the application context and added to the pager, not
		// inflated from the layout.
		orgListview = new BasePullDownRefreshListViewEx(getApplicationContext());
		orgListview.onRefreshComplete();
		orgListview.setonRefreshListener(new OnRefreshListener() {
			boolean hasAsyn = false;

			@Override
			public void onRefresh() {
				hasAsyn = true;
				if(message_queue != null)
					message_queue.postDelayed(new Runnable(){
						public void run()
						{
							orgListview.onRefreshComplete();
						}
					},2000);
			}

			@Override
			public void onLoadMore() {
			}

		});

		orgListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only FLING and IDLE are handled, so a touch scroll leaves isFling unchanged. On
				// IDLE after a fling, the visible rows' avatars are refreshed, because broadcasts
				// during the fling were skipped.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isFling=true;
						break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if(isFling && adapter != null){
						setAvatar();
					}
					isFling=false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		
		orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				try
				{
				// The click position is shifted by one leading list row, so tapping the first
				// friend (pos 1) reads showData index 0. Tapping position 0 gives index -1, which
				// throws and is caught below.
				HashMap<String,Object> data = getShowData().get(pos - 1);
				if(lg.isDebug())
					lg.i(lg.fromHere(), "[IMer]", data + "");
				// Only rows with an id open a private chat; the id is passed as the chat target.
				if(data.containsKey(cfg_key.KEY_ID))
				{
					Intent intent = new Intent();
					intent.setClass(FriendsList.this, PrivateChatActivity.class);
					intent.putExtra(cfg_key.IM.TARGET_ID, (String)data.get(cfg_key.KEY_ID));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
				}catch(Exception e){
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
		});

		orgListview.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HideKeyboard();
				return false;
			}
			
		});
		sideBar = (SideBar) findViewById(R.id.mySideBar);
		sideBar.setOnTouchingLetterChangedListener(this);

		// The adapter gets the handler and the shared showData list.
		adapter = new FriendsListAdapter(this, message_queue, getShowData());
		orgListview.setAdapter(adapter);
		// pagerView is created in InitPannel before initWidget is called, so it is never null
		// here. Clearing it keeps the pager at the single list page.
		if (pagerView != null) {
			pagerView.clear();
		}

		pagerView.add(this.orgListview);
				
		initViewPager();
		
		// Sends the same page-switch message as the no-friends image: url 37, which
		// DispatchPageSwitchMessage turns into the invite dialog.
		findViewById(R.id.invite_btn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(message_queue != null)
				message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 37, null));
			}
		});
		

	}
	
	
	public void initViewPager() {
		
		mViewPager.setPageMargin(10);
		// Each page is the pager's view itself. instantiateItem returns that view, so
		// isViewFromObject can compare by identity.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View v, Object obj) {
				return v == obj;
			}

			@Override
			public Object instantiateItem(View view, int position) {
				((ViewPager) view).addView((View) pagerView.get(position));
				return pagerView.get(position);
			}

			@Override
			public void destroyItem(View container, int position,
					Object object) {
				((ViewPager) container).removeView((View) pagerView.get(position));
			}

			@Override
			public int getCount() {
				return pagerView.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

		});
		
	}
	
	
	@Override
	public void onTouchingLetterChanged(String s) {
		
		show_chose_title.setText(s);
		show_chose_section.setVisibility(View.VISIBLE);
		_handler.removeCallbacks(letterThread);
		_handler.postDelayed(letterThread, 1000);
		int position = alphaIndexer(s);
		// alphaIndexer returns -1 only for '#' when no name starts with Z; in that case the list
		// does not move.
		if(position >=0){
		 orgListview.setSelection(position);
		
		}
	}
		/**
		 * Caches the row index for '#'. The backward scan runs only while the value is -1, so a
		 * result that is found is reused.
		 */
		int lastidx = -1;
		/**
		 * Maps a side-bar letter to a showData row by the stored "py" value. '*' gives 0, the top.
		 * '#' gives the last row whose py starts with "Z"; for py values [A, B, Z, Z] that is 3.
		 * Any other letter gives the first row whose py starts with that character, or 0 when none
		 * does. Rows whose py is null or empty throw and are skipped.
		 */
		public int alphaIndexer(String s)
		{
			int position = 0;
			if('*' == s.charAt(0)){
			}
			else if('#' == s.charAt(0)){
				if(-1 == lastidx){
                    // 从后向前找最后一个以Z开头的位置
                    for(int i=getShowData().size() - 1; i>=0; i--){
                        String py = (String)getShowData().get(i).get("py");
                        if(!DataHelper.IsEmpty(py)){
                            if(py.startsWith("Z")){
                                lastidx = i;
                                break;
                            }
                        }
                    }
				}
                return lastidx;
			}
			else{
		        int size = getShowData().size();
		        for(int i = 0; i < size; i++){
		            String sortStr = (String)getShowData().get(i).get("py");
		            try{
		                char firstChar = sortStr.charAt(0);
		                if(firstChar == s.charAt(0)){
		                    position = i;
		                    break;
		                }
		            } catch(Exception e){
		                lg.isDebug();
		            }
		        }
			}
	        return position;
		}


	/**
	 * Reads cached pages 1, 2, 3, … under keys "1", "2", …, until one is missing or empty.
	 * WriteConfig writes "" for the page after the last, so the loop stops there. Each friend is
	 * marked unchosen, gets a "py" key from its name, is added as a map, and is registered in
	 * UserInfoPool, which setAvatar later reads for the avatar URL.
	 */
	public ArrayList<HashMap<String,Object>> readfriends()
	{
		ArrayList<HashMap<String,Object>> ret = new ArrayList<HashMap<String,Object>>();
		int page = 1;
		try
		{
			while(true){
				String friends = ConfigHelper.ReadConfig(cfg_cache.DoubleFollowFreinds(UserProfile.getId()),getBaseContext(), "" + page);
				if(DataHelper.IsEmpty(friends))break;

				JSONObject jsonObject = new JSONObject(friends);
				// A page without a list gives a null array. length() then throws, which ends the
				// whole read in the outer catch; pages read before it are still returned.
				JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
				int len = jsonArray.length();

				for (int i = 0; i < len; i++)
				{

					try
					{
						JSONObject item = (JSONObject)jsonArray.get(i);
						item.put(cfg_key.KEY_IS_CHOSE, false);
						item.put("py", PinyinUtils.getAlpha(item.getString(cfg_key.KEY_NAME)));
						ret.add(DataHelper.JsonStringToHashMap(item.toString()));
						UserInfoPool.addUserInfo(new UserInfo(item.getString(cfg_key.KEY_ID),item.getString(cfg_key.KEY_NAME),item.getString(cfg_key.KEY_AVATAR)));

					}catch(Exception e){
						if(lg.isDebug())
							e.printStackTrace();
						continue;
					}

				}
				if(lg.isDebug())
					lg.e(lg.fromHere(), "read.db.follow.friends", "["+page + "] tot:" + len);
				page++;
			}
			if(lg.isDebug())
				lg.e(lg.fromHere(), "read.db.follow.friends", cfg_cache.DoubleFollowFreinds(UserProfile.getId()) + " ["+page + "] is empty");

		}catch(Exception e){
			e.printStackTrace();
		}

		return ret;
	}
	@SuppressLint("HandlerLeak")
	public void InitMessage()
	{
		// Handler on the main thread that routes every message to DispatchMessage. The base
		// class's message_queue is pointed at it too, so both classes post to the same queue.
		message_queue = new Handler()
		{
			@Override
			public void  handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}

		};
		
		super.message_queue = message_queue;

	}
	@Override
	public void DispatchMessage(Message msg)
	{
		// Frequent codes are left out of the debug log.
		if(lg.isDebug() && msg.what != OperateType.REQUEST_RENDER_MESSAGE && msg.what != OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS && msg.what != READ_CACHE_FINISH)
			lg.i(lg.fromHere(), "DispatchMessage", "msg.what = " + msg.what);

		switch(msg.what)
		{

		case OperateType.PAGE_SWITCH:
			DispatchPageSwitchMessage(msg);
			break;
		case OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS:
			// Avatar broadcasts refresh only the visible rows, and not during a fling.
			if(adapter != null && !isFling)
			setAvatar();
			break;
		case READ_CACHE_FINISH:
			try
			{
				HashMap<String,Object> data = DataHelper.BundleToHashMap((Bundle)msg.obj);

				// Duplicates are found by display name (KEY_NAME), not by id, so a second friend
				// with an already listed name is not added.
				String uid = (String)data.get(cfg_key.KEY_NAME);

				boolean isRepeat = false;
				for(int i = 0; i < getShowData().size(); i++)
				{
					try{
						String uuid = (String)getShowData().get(i).get(cfg_key.KEY_NAME);
						if(uuid.equals(uid))
						{
							isRepeat = true;
							break;
						}

					}catch(Exception e){
						if(lg.isDebug())
							e.printStackTrace();
					}

				}

				// A row is added only if it has an id, a name and an avatar. The adapter is
				// notified once per added row.
				if(!isRepeat && data.containsKey(cfg_key.KEY_ID) && data.containsKey(cfg_key.KEY_NAME) && data.containsKey(cfg_key.KEY_AVATAR))
				{
					getShowData().add(data);
					adapter.notifyDataSetChanged();
				}
			}catch(Exception e){
				if(lg.isDebug())
					e.printStackTrace();
			}
			
			// The empty state depends on storeData, the full cache, not on the shown rows. With no
			// cached friends, a tappable image opens the invite dialog and the side bar is hidden;
			// otherwise the side bar is shown. This runs after every READ_CACHE_FINISH message,
			// including search results.
			if(storeData == null || storeData.size() == 0)
			{
				try {
					if(searchNotFound == null)
					{
						searchNotFound = new ImageView(this);
						searchNotFound.setImageResource(R.drawable.tilte_friends_notice_no_friends);
						((RelativeLayout)findViewById(R.id.root)).addView(searchNotFound);
						((RelativeLayout.LayoutParams)searchNotFound.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
						searchNotFound.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v)
							{
								if(message_queue != null)
								message_queue.sendMessage(DataHelper.getPageSwitchMsg(FriendsList.this.message_queue, 37, null));
							}
					});
					}
					searchNotFound.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.GONE);
				} catch (Exception e) {
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
			else
				sideBar.setVisibility(View.VISIBLE);
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}
	/**
	 * Refreshes avatars only for rows currently attached to the list. Each row's name view tag is
	 * read as the user id, and the avatar URL comes from UserInfoPool. A row that fails, such as
	 * an id missing from the pool, is skipped on its own.
	 */
	public void setAvatar()
	{
		if(orgListview != null)
			try
		{
			int len = orgListview.getChildCount();
			for(int i = 0; i < len; i++)
			{
				try{
					View child = orgListview.getChildAt(i);
					if(child == null)continue;
					ImageView avatar = (ImageView)child.findViewById(R.id.contacts_list_avatar);
					if(avatar == null)continue;
					TextView name = (TextView)child.findViewById(R.id.contacts_list_name);
					if(name != null)
					{
						String uid = (String)name.getTag();
						if(!DataHelper.IsEmpty(uid))
							UIHelper.IninAvatar(avatar, uid, UserInfoPool.getUserInfo(uid).getAvatar());
					}

				}catch(Exception e){
					if(lg.isDebug())
						e.printStackTrace();
				}

			}

		}catch(Exception e){
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	/**
	 * The url value in the Bundle selects the action: 37 lazily creates the invite dialog,
	 * registers it with message_queue and shows it; 78 goes to DiapatchInviteMessage; any other
	 * value is ignored.
	 */
	public void DispatchPageSwitchMessage(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle)msg.obj;
			if(lg.isDebug())
				lg.i(lg.fromHere(), "PAGE_SWITCH", "url = " + bundle.getInt("url"));

			switch(bundle.getInt("url"))
			{
			case 37:
				if(inviteDialog == null)
				{
					inviteDialog = new InviteDialog(this);
					inviteDialog.setCanceledOnTouchOutside(true);
					inviteDialog.register(message_queue);
				}
				inviteDialog.show();
				break;
			case 78:
				DiapatchInviteMessage(msg);
				break;
			default:
				break;
			}

		}catch(Exception e){
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	/**
	 * Reads a view id from KEY_ID and starts the matching share channel. Ids other than the three
	 * share buttons do nothing.
	 */
	public void DiapatchInviteMessage(Message msg)
	{
		try{
			Bundle params = (Bundle)msg.obj;
			int id = params.getInt(cfg_key.KEY_ID);

			if(lg.isDebug())
				lg.i(lg.fromHere(), "PAGE_SWITCH", "id = " + id);
			switch(id)
			{
			case R.id.share_to_wechat:
				InviteWeChatFriend();
				break;
			case R.id.share_to_qq:
				InviteQQFriend();
				break;
			case R.id.share_to_weibo:
				InviteWeiboFriend();
				break;										
			}
		}catch(Exception e){
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	/**
	 * Passes the invite as extras to WXEntryActivity, which handles the WeChat share. The message
	 * text includes the user's name, and the link and message id are both the app store URL.
	 */
	public void InviteWeChatFriend()
	{
		Intent intent = new Intent();
		intent.putExtra(cfg_key.KEY_MSGID, cfgUrl.QQ_APP_STORE);
		intent.putExtra(cfg_key.KEY_SHARE_FOR, cfg_key.KEY_SHARE_FOR_WECHAT);
		intent.putExtra(cfg_key.KEY_SHARE_TYPE, cfg_key.KEY_SHARE_TYPE_URL);
		intent.putExtra(cfg_key.KEY_WEBSITE_URL, cfgUrl.QQ_APP_STORE);
		intent.putExtra(cfg_key.KEY_TITLE, "Muzzik");
		intent.putExtra(cfg_key.KEY_MSG,cfg_Notice.INVITE_MESSAGE_WECHAT(UserProfile.getName()));
		intent.putExtra(cfg_key.KEY_IMAGE, cfgUrl.URL_LOGO);
		intent.setClass(getApplicationContext(), WXEntryActivity.class);
		startActivity(intent);
	}
	/**
	 * Builds the Tencent share Bundle and creates the Tencent instance only once, reusing it on
	 * later invites. The result callbacks only log.
	 */
	public void InviteQQFriend()
	{
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
	     params.putString("title", "Muzzik");
	     params.putString("summary", cfg_Notice.INVITE_MESSAGE_QQ(UserProfile.getName()));
	     params.putString("targetUrl", cfgUrl.QQ_APP_STORE);
	     params.putString("imageUrl", cfgUrl.URL_LOGO);
	     params.putString("appName", "Muzzik");
	     params.putInt("cflag", 2);
	   
	     if(tencent == null)
	     tencent = Tencent.createInstance(cfgVersion.QQappId(), this);
	     tencent.shareToQQ(this, params, new IUiListener()
	     {

			@Override
			public void onCancel() {
				
			}

			@Override
			public void onComplete(Object obj) {
				if(lg.isDebug())
					lg.i(lg.fromHere(), Tag, "分享到QQ成功");
				
			}

			@Override
			public void onError(UiError er) {
				 if (lg.isDebug())
		                lg.e(lg.fromHere(), Tag, "onError " + er.toString());
			}
	    	 
	     });
	}
	public void InviteWeiboFriend()
	{
		// The Weibo API is created and registered with the Weibo client once, then reused.
		if (weiboAPI == null) {
			// 创建微博 SDK 接口实例
		    weiboAPI = WeiboShareSDK.createWeiboAPI(this, cfgVersion.WeiBoAppKey());
		  
		    // 注册第三方应用到微博客户端中
		    weiboAPI.registerApp();
		}
		
		// If the Weibo app is not installed, the invite does nothing.
		if (weiboAPI.isWeiboAppInstalled()) { 
	     try
	     {
			// Running out of memory while decoding the invite image is caught. shareBmp then stays
			// as it was, and the post is sent as text only if it is null. The bitmap is removed
			// from the memory cache in onDestroy.
			shareBmp = MuzzikMemoCache.getBitmapFromResource(getApplicationContext(), R.drawable.bg_invite2);
		} catch (OutOfMemoryError e){
			if(lg.isDebug())
				e.printStackTrace();
		}
	        try
	        {
	        	WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	        	
		        TextObject textObject = new TextObject();
		        textObject.text = cfg_Notice.INVITE_MESSAGE_WEIBO(UserProfile.getName());
		        weiboMessage.textObject = textObject;
				 
				 weiboMessage.imageObject = null;
		         if(shareBmp != null)
		         {
		        	 ImageObject imageObject = new ImageObject();
			         imageObject.setImageObject(shareBmp);
			         weiboMessage.imageObject = imageObject;
		         }
		         
		         SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		         // The current time in milliseconds serves as the request's transaction string.
		         request.transaction = String.valueOf(System.currentTimeMillis());
		         request.multiMessage = weiboMessage;
		         weiboAPI.sendRequest(request);
	        }catch(Exception e){
	        	if(lg.isDebug())
					e.printStackTrace();
	        }
		}
	}
	@SuppressLint("ClickableViewAccessibility")
	public void InitPannel()
	{
		// Looks up the header, pager, letter overlay and both title bars, and wires the switch
		// between the plain title bar and the search bar. It ends with initWidget, which needs
		// pagerView and mViewPager set here.
		header = (IMFriendsListHeader)findViewById(R.id.header);

		mViewPager  = (ViewPager)findViewById(R.id.vPager);
		
		show_chose_title = (TextView) findViewById(R.id.show_chose_title);
		show_chose_section= (RelativeLayout)findViewById(R.id.show_chose_section);
		
		UIHelper.InitTextView(getApplicationContext(), show_chose_title, 3, 30, cfg_Font.FontColor.WHITE, "A");
		show_chose_section.setVisibility(View.GONE);
		
		pagerView = new ArrayList<View>();
		NoticeSection = (RelativeLayout)findViewById(R.id.chose_music_select_section);

		SearchSection = (RelativeLayout)findViewById(R.id.chose_music_search_section);
		SearchSection.setVisibility(View.GONE);

		select_back = (IconButton)findViewById(R.id.chose_music_select_back);
		select_magic  = (IconButton)findViewById(R.id.chose_music_select_magic_icon);

		search_back = (IconButton)findViewById(R.id.chose_music_search_back);
		search_magic = (IconButton)findViewById(R.id.chose_music_search_magic_icon);
		SearchWord = (EditText) findViewById(R.id.chose_music_search_word);

		SearchNotice = (ImageView)findViewById(R.id.chose_music_search_section_notice);

		((ImageView)findViewById(R.id.chose_music_search_section_notice)).setBackgroundResource(R.drawable.title_friend_list_search_friend);
		select_back.setIcon(R.drawable.icon_normal_title_view_back);
		select_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_BACK);
				FriendsList.this.finish();
				overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
			}
		});
		// A touch on the title area switches to the search bar and puts back the last keyword.
		// setText fires onTextChanged, so a restored keyword runs its search again. Focus and the
		// keyboard are posted to run after the visibility change. Returning false keeps the touch
		// from being consumed.
		NoticeSection.setOnTouchListener(new View.OnTouchListener()
		{

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_SEARCH);
				NoticeSection.setVisibility(View.GONE);
				SearchSection.setVisibility(View.VISIBLE);
				SearchWord.setText(lastSearchKeyword);
				if(DataHelper.IsEmpty(lastSearchKeyword))
					SearchNotice.setVisibility(View.VISIBLE);
				else
				{
					SearchNotice.setVisibility(View.GONE);
					SearchWord.setSelection(lastSearchKeyword.length());
				}
				message_queue.postDelayed(new Runnable()
				{
					public void run()
					{
						SearchWord.requestFocus();
						ShowKeyBoard();
					}
				}, 0);
				return false;
			}
		});



		select_magic.setIcon(R.drawable.icon_homepage_search);
		// Does the same as touching the title area, from the search icon.
		select_magic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_SEARCH);
				NoticeSection.setVisibility(View.GONE);
				SearchSection.setVisibility(View.VISIBLE);
				SearchWord.setText(lastSearchKeyword);
				if(DataHelper.IsEmpty(lastSearchKeyword))
					SearchNotice.setVisibility(View.VISIBLE);
				else
				{
					SearchNotice.setVisibility(View.GONE);
					SearchWord.requestFocus();
					SearchWord.setSelection(lastSearchKeyword.length());
				}
				message_queue.postDelayed(new Runnable()
				{
					public void run()
					{
						SearchWord.requestFocus();
						ShowKeyBoard();
					}
				}, 0);
			}
		});

		search_back.setIcon(R.drawable.icon_normal_title_view_back);
		search_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//退回之前，保存最后一个关键字

				lastSearchKeyword = lastKeyword;
				SearchWord.setText("");
				SearchNotice.setVisibility(View.VISIBLE);
				NoticeSection.setVisibility(View.VISIBLE);
				SearchSection.setVisibility(View.GONE);
				HideKeyboard();
				isSearchState = false;
			}
		});

		search_magic.setIcon(R.drawable.icon_search_delete);
		search_magic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchWord.setText("");
			}
		});
		SearchWord.setOnTouchListener(new View.OnTouchListener()
		{
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					SearchNotice.setVisibility(View.GONE);
					return false;
				}
		});
		SearchNotice.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SearchNotice.setVisibility(View.GONE);
				return false;
			}
		});
		// Every edit hides the empty-state image, runs the search if the text changed, and then
		// shows the clear icon or the hint depending on whether lastKeyword is empty.
		SearchWord.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(searchNotFound != null)
				searchNotFound.setVisibility(View.GONE);
				SearchUserByKeyWord();
				
				
				if(!DataHelper.IsEmpty(lastKeyword))
					search_magic.setVisibility(View.VISIBLE);
				else
					search_magic.setVisibility(View.GONE);
				if(DataHelper.IsEmpty(lastKeyword))
					SearchNotice.setVisibility(View.VISIBLE);
				else
					SearchNotice.setVisibility(View.GONE);
			}
		});


		
		initWidget();

	}
	/**
	 * Searches only when the lowercased text differs from lastKeyword. It clears the shown rows
	 * right away, starts the background filter, and stores the new keyword; results arrive later
	 * as READ_CACHE_FINISH messages.
	 */
	public void SearchUserByKeyWord()
	{
		String keyWord = SearchWord.getText().toString();
		keyWord = DataHelper.toLowCase(keyWord);
		if(!lastKeyword.equals(keyWord))  //只有当关键字和之前不一样的时候就搜索
		{
			getShowData().clear();
			adapter.notifyDataSetChanged(); // 关键字发生改变的时候就一定要跟新
			if(lg.isDebug())
				lg.e(lg.fromHere(), "lastKeyword = " + lastKeyword, "keyWord = " + keyWord);
			isSearchState = true;
			keyWord = DataHelper.toLowCase(keyWord);
			SearchUser(keyWord);
			lastKeyword = keyWord;
			if(lg.isDebug())
				lg.i(lg.fromHere(), "new keyword", lastKeyword);
			ClearRepeatCache(); // 清理缓存
		}
	}
	/**
	 * Matches by lowercased name containing the keyword, so "an" matches both "Anna" and "Dan".
	 * Matches are sorted by name initials like the initial load and posted one per message. When
	 * nothing matches, the not-found image is shown on the UI thread.
	 */
	public void SearchUser(final String keyWord)
	{
		new Thread(){
			public void run()
			{
				ArrayList<HashMap<String,Object>> tmp = new ArrayList<HashMap<String,Object>>();

				String uid = "";
				for(HashMap<String,Object> item : storeData)
				{
					try
					{
						uid = (String)item.get(cfg_key.KEY_NAME);
						
						uid = DataHelper.toLowCase(uid);
						if(uid.contains(keyWord))
						{
							tmp.add(item);
						}
					}catch(Exception e){
						if(lg.isDebug())
							e.printStackTrace();
					}
				}
				// 按拼音首字母排序
				Collections.sort(tmp, new Comparator<HashMap<String,Object>>()
						{
							public int compare(HashMap<String,Object> lhs, HashMap<String,Object> rhs)
							{
								String lp = PinyinUtils.converterToFirstSpell((String)lhs.get(cfg_key.KEY_NAME));
								String rp = PinyinUtils.converterToFirstSpell((String)rhs.get(cfg_key.KEY_NAME));
								return lp.compareTo(rp);
							}
				});
				for(HashMap<String,Object> item : tmp)
				{
					Message msg = new Message();
					msg.what = READ_CACHE_FINISH;
					msg.obj = DataHelper.HashMapToBundle(item);
					if(message_queue != null)
					message_queue.sendMessage(msg);
				}
				
				if(tmp.size() == 0)
				{
					FriendsList.this.runOnUiThread(new Runnable(){
						public void run()
						{
							try {
								if(searchNotFound == null)
								{
									searchNotFound = new ImageView(FriendsList.this);
									searchNotFound.setImageResource(R.drawable.icon_friendlist_search_not_found);
									((RelativeLayout)findViewById(R.id.root)).addView(searchNotFound);
									((RelativeLayout.LayoutParams)searchNotFound.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
								}
								searchNotFound.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								if(lg.isDebug())
									e.printStackTrace();
							}
						}
					});
				}
			}
		}.start();
	}
	/**
	 * Cached only by ShowKeyBoard; HideKeyboard looks up its own instance.
	 */
	InputMethodManager imm = null;
	public void ShowKeyBoard()
	{
		try {
			if(imm == null)
				imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(SearchWord, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void HideKeyboard()
	{
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// When no view has focus, getCurrentFocus is null, and the exception is printed by the
			// catch.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds the avatar-loaded broadcast to the base class lists, then creates a receiver for every
	 * entry. Types and codes are paired by index, so both lists must stay the same length and in
	 * step.
	 */
	public void RegisterBrocast()
	{
		super.registerBrocast();
		addPlayerBrocast();

		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);

		int len = brocast_types.size();
		for(int i = 0; i < len; i++)
		{
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	/**
	 * Next page number written to the cache. Starting from 1, the unparameterised first request is
	 * saved as page "1", the loop then requests 2, 3, …, and the first empty page is saved as "".
	 */
	int page = 1;
	private List pagerView;
	/**
	 * Fetches the first followings page with no page parameter, then keeps fetching the current
	 * page until WriteConfig sees an empty list or fails. A failed request does not advance the
	 * page; it ends the loop. Afterwards the cache is reloaded into the list on the UI thread.
	 */
	private void AsynDoubleFollowFriendlist()
	{
		new Thread()
		{
			public void run()
			{
				 List<NameValuePair> nameValuePairs  = new ArrayList<NameValuePair>();
				 Message msg = Get(cfgUrl.followings(UserProfile.getId()), 0, nameValuePairs);
			     if(HttpHelper.IsSuccessRequest(msg))
			     {
			    	 WriteConfig(msg);
			    	 while(!isSynFinished)
			    	 {
			    		 List<NameValuePair> nameValuePairs2  = new ArrayList<NameValuePair>();
			    		 nameValuePairs2.add(new BasicNameValuePair(cfg_key.KEY_PAGE, page + ""));
				    	 Message msg2 = Get(cfgUrl.followings(UserProfile.getId()), 0, nameValuePairs2);
				    	 if(HttpHelper.IsSuccessRequest(msg2))
						 {
				    		 WriteConfig(msg2);
						 }
				    	 else{
				    		 if(lg.isDebug())
				    			 lg.e(lg.fromHere(), "AsynFriendlist", "network error page:" + page);
				    		 break;
				    	 }
			    	 }
			    	 
			    	 
			    	 if(message_queue != null)
			    	 message_queue.post(new Runnable()
						{
							public void run()
							{
								getShowData().clear();
			    	 	   	adapter.notifyDataSetChanged();

			    	 	   	orgListview.onRefreshComplete();

			    	 	   	if(searchNotFound != null)
			    	 	   		searchNotFound.setVisibility(View.GONE);
			    	 	   	
			    	 	   	InitData();
							}
						});

			     }
			     else{
			    	 if(lg.isDebug())
		    			 lg.e(lg.fromHere(), "AsynFriendlist", "network error " + HttpHelper.GetStateCode(msg));
			     }
			}
		}.start();
	}

	/**
	 * Set by WriteConfig on an empty list or any failure, which ends the fetch loop. Nothing in
	 * this class resets it.
	 */
	boolean isSynFinished = false;
	/**
	 * Keeps only list entries for which FollowListAckData.GetData returns non-null, checks the
	 * user-info cache for each kept uid, and saves the whole response with its filtered list under
	 * the current page, then advances page. An empty or missing list saves "" so readfriends stops
	 * there. On any exception the page is not written and the sync stops.
	 */
	private void WriteConfig(Message msg) {
		try {
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
			JSONArray doubleFollowArr = new JSONArray();
			if (lg.isDebug())
				lg.i(lg.fromHere(), "WriteConfig", "jsonObject = " + jsonObject);
			if (jsonArray != null && jsonArray.length() != 0) 
			{
				int len = jsonArray.length();

				for (int i = 0; i < len; i++) {
					try {
						JSONObject item = jsonArray.getJSONObject(i);
						
						FollowListAckData Data = new FollowListAckData();
						if(Data.GetData(item) == null)
							continue; 
						else 
						{
							CacheHelper.checkUserInfoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_UID));
							doubleFollowArr.put(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				jsonObject.put(cfg_key.LUC.list, doubleFollowArr);
				ConfigHelper.WriteConfig(cfg_cache.DoubleFollowFreinds(UserProfile.getId()),getBaseContext(), "" + page, jsonObject + "");
				if(lg.isDebug())
					lg.i(lg.fromHere(), "[IMer]", "dbFriends:page" + page + ":" + doubleFollowArr.length());
				page++;
			} else {
				isSynFinished = true;
				ConfigHelper.WriteConfig(cfg_cache.DoubleFollowFreinds(UserProfile.getId()),getBaseContext(), "" + page, "");
				if(lg.isDebug())
					lg.i(lg.fromHere(), "[IMer]", "dbFriends:page:" + page + ":" + 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			isSynFinished = true;
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshes the visible avatars on return, since images may have loaded while the page was
		// paused.
		setAvatar();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
		// Frees the invite bitmap that InviteWeiboFriend loads into the memory cache.
		MuzzikMemoCache.removeResource(R.drawable.bg_invite2);
		}catch(Exception e){
			if(lg.isDebug())
				e.printStackTrace();
		}
	}

}
