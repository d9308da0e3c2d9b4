/*
 * Shows the user's comment notifications in a pull-down-refresh list, which sits as the only page
 * of a ViewPager. On creation, if there are unread comments, the unread counter is cleared and
 * pages are fetched from the server. Otherwise the cached JSON is shown first, and the network is
 * used only when that fails. Requests run on background threads and post their results to
 * message_queue. DispatchMessage routes parsed responses into DealWithJSONArray, which fills the
 * shared data list backing the adapter. UnReadCount and tail (the paging cursor) carry state
 * between successive load-more requests.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.NotificationCommentAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.NotificationCommentAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.NotificationMuzzikView;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Error;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import profile.NotificationProfile;

import service.PlayService;

import util.DataHelper;
import util.NotificationHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

/**
 * All work happens on the UI thread through message_queue, except HTTP calls, which run on
 * short-lived worker threads.
 */
public class NotificationComments extends BaseActivity {
	
	BasePullDownRefreshListViewEx orgListview;
	ViewPager mViewPager;
	/**
	 * The adapter is built over this same list via getData, so clearing or appending here changes
	 * what the list shows once notifyDataSetChanged is called.
	 */
	ArrayList<HashMap<String, Object>> data = null;
	NotificationCommentAdapter listAdapter;
	NormalTitleView header;
	
	final int ACK_REQUEST_NOTIFICATION_LIST = 8327;
	final int ACK_REQUEST_NOTIFICATION_LIST_NEWEST = 8325;
	
	/**
	 * Snapshot of unread comments taken in onCreate. It caps each load-more page, shrinks as new
	 * items are added, and while positive causes shown notifications to be deleted on the server.
	 */
	int UnReadCount = 0;
	/**
	 * Cursor from the response's "from" field, sent back as KEY_TO on the next load-more so paging
	 * continues after the last item received.
	 */
	String tail = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_comments);
		Tag = DataHelper.GetFileNameFromFilePath("/"+ lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		// initMessage must run before initPannel, because the header and list view are given
		// message_queue and would otherwise receive null.
		initMessage();
		initPannel();
		registerBrocast();
		
		UnReadCount = NotificationProfile.GetUnReadCommentCount(getApplicationContext(), lg._FUNC_());
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), lg._FUNC_(), "UnReadCount:" + UnReadCount);
		}
		if (UnReadCount > 0) {
			// Puts the adapter in unread mode, which changes how onLoadMore decides whether to
			// fetch another page.
			listAdapter.isInitUnreadState = true;
			
			
			// Empties the cached comment list, so a later visit with no unread items will not show
			// stale cache and will go to the network instead.
			ConfigHelper.WriteConfig(cfg_cache.cacheNotification, getApplicationContext(), cfg_Brocast.NOTIFY_ACTION_COMMENT, "");
			NotificationProfile.ClearUnReadCommentCount(getApplicationContext());
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), lg._FUNC_(), "UnReadCount:" + NotificationProfile.GetUnReadCommentCount(getApplicationContext(), lg._FUNC_()) + " [CLEAR" + "ED]");
			}
			// Removes this screen's unread comments from the overall unread message total.
			NotificationProfile.UnReadMessageCountUpdate(-UnReadCount);
			RequestMoreNotification();
		}
		else {
			ReadCache();
		}
		NotificationProfile.markLastNotificationRead(cfg_key.ACTION_COMMENT);
		//开启音乐服务，并取消mini播放器
		if (-1 != PlayService.getCurrentState() 
		&& 2 != PlayService.getCurrentState()) {
			// Header messages are scheduled only when the player state is neither -1 nor 2; state
			// 4 picks a different delayed message than the others.
			message_queue.sendEmptyMessageDelayed(8220, 300);
			if (4 == PlayService.getCurrentState()) {
				message_queue.sendEmptyMessageDelayed(8227, 2000);
			}
			else {
				message_queue.sendEmptyMessageDelayed(8221, 2000);
			}
		}
	}
	
	@Override
	public void registerBrocast() {
		super.registerBrocast();
		
		addPlayerBrocast();
		addImageBrocast();
		
		// brocast_types and brocats_codes are paired by index, so both lists must have the same
		// length; one receiver is made per pair.
		int len = brocast_types.size();
		for (int i=0; i<len; i++) {
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	
	@SuppressLint("HandlerLeak")
	public void initMessage() {
		// Every message posted to this handler is forwarded to DispatchMessage on the UI thread.
		message_queue = new Handler() {
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};
		this.message_queue = message_queue;
	}
	
	public void initPannel() {
		mViewPager = (ViewPager)findViewById(R.id.vPager);
		header = (NormalTitleView)findViewById(R.id.header);
		header.setTitle(R.drawable.title_notification_comment);
		header.register(message_queue, Tag);
		initListView();
		initViewPager();
	}
	
	public void initListView() {
		// The list view is built in code rather than taken from the layout; initViewPager later
		// adds it as the only page.
		orgListview = new BasePullDownRefreshListViewEx(getApplicationContext(), null);
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setDivider(null);
		
		orgListview.setonRefreshListener(new OnRefreshListener() {

			public void onRefresh() {
				RequestNewestCommentNotification();
			}

			public void onLoadMore() {
				if (lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(), "isInitUnreadState:" + listAdapter.isInitUnreadState + " needfooterRefresh:" + listAdapter.needfooterRefresh);
				}
				// In unread mode, more pages are fetched only while unread items remain or after
				// the user tapped "more". Otherwise the adapter's needfooterRefresh flag decides.
				if (listAdapter.isInitUnreadState) {
					if (UnReadCount > 0 || listAdapter.hasClickMore) {
						RequestMoreNotification();
					}
				}
				else {
				if (listAdapter.needfooterRefresh) {
					RequestMoreNotification();
				}
			}
			}
		});
		orgListview.setOnScrollListener(new OnScrollListener () {
			// Per-listener flag, so UpdateUI runs only on a fling-to-idle transition, refreshing
			// rows whose updates were held back while the adapter was flinging.
			boolean isFling = false;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				orgListview.onScrollStateChanged(view, scrollState);
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					isFling = true;
					listAdapter.Fling();
					break;
					
				case OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.CancelFling();
					if (isFling) {
						UpdateUI();
					}
					isFling = false;
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				orgListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		try {
			// If construction throws, listAdapter stays null; the 8208 and 8237 message cases
			// check for that.
			listAdapter = new NotificationCommentAdapter(getApplicationContext(), message_queue, getData(), R.layout.activity_twlist);
			orgListview.setAdapter(listAdapter);
			listAdapter.setAdapterName(Tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		orgListview.onRefreshComplete();
	}
	
	public void initViewPager() {
		mViewPager.setPageMargin(10);
		// Single-page adapter: getCount is 1, and every position adds or removes the same
		// orgListview.
		mViewPager.setAdapter(new PagerAdapter() {

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(orgListview);
				return orgListview;
			}

			public CharSequence getPageTitle(int position) {
				return "";
			}

			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(orgListview);
			}

			public int getCount() {
				return 1;
			}
		});
	}
	
	public ArrayList<HashMap<String, Object>> getData() {
		// Created lazily so the adapter and the parsers always share one list instance.
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		return data;
	}

	public void UpdateUI() {
		try {
			// getChildCount covers only rows currently attached, so only visible
			// NotificationMuzzikView rows are refreshed; any exception is swallowed.
			int len = orgListview.getChildCount();
			for (int i=0; i<len; i++) {
				View child = orgListview.getChildAt(i);
				if (child != null) {
					if (child instanceof NotificationMuzzikView) {
						((NotificationMuzzikView)child).UpdateUI();
					}
				}
			}
		}catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same walk over visible rows as UpdateUI, but only reapplies avatars; called from onResume.
	 */
	public void setAvatars() {
		try {
			int len = orgListview.getChildCount();
			for (int i=0; i<len; i++) {
				View child = orgListview.getChildAt(i);
				if (child != null) {
					if (child instanceof NotificationMuzzikView) {
						((NotificationMuzzikView)child).setAvatar();
					}
				}
			}
		}catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void DispatchMessage(Message msg) {
		JSONObject jsonObject;
		Bundle bundle;
		boolean isCache;
		switch(msg.what) {
		case 8208:
			if (listAdapter != null) {
				// hasClickMore lets onLoadMore keep fetching in unread mode even after UnReadCount
				// has dropped to zero.
				listAdapter.hasClickMore = true;
				RequestMoreNotification();
			}
			break;
			
		case 8237:
			if (listAdapter != null) {
				// Periodic redraws are skipped during a fling and when NeedTimer is false.
				if (!listAdapter.isFling() && NeedTimer) {
					UpdateUI();
				}
			}
			break;
			
		// These codes, including the ones scheduled in onCreate, are handled by the title header.
		case 8220:
		case 8221:
		case 8222:
		case 8227:
		case 8260:
			header.DispatchMessage(msg);
			break;
			
		case ACK_REQUEST_NOTIFICATION_LIST:
			// Loading state ends before the success check, so it also ends on failed requests.
			InitLodingFinish();
			if (HttpHelper.IsSuccessRequest(msg)) {
				jsonObject = JSONHelper.getResponseFromMessage(msg);
				if (jsonObject != null) {
					AckRequestCommentNotification(jsonObject);
				}
			}
			break;
			
		case ACK_REQUEST_NOTIFICATION_LIST_NEWEST:
			if (HttpHelper.IsSuccessRequest(msg)) {
				jsonObject = JSONHelper.getResponseFromMessage(msg);
				if (jsonObject != null) {
					// A live response: AckNewestCommentNotification will enable the footer and
					// write the JSON to cache.
					isCache = false;
					AckNewestCommentNotification(jsonObject, isCache);
				}
			}
			break;
			
		case 8195:
			bundle = (Bundle)msg.obj;
			int url = bundle.getInt("url");
			switch (url) {
			// Only url 34 is handled here; it opens the reply page with ids carried in the bundle,
			// and any other url goes to the base class.
			case 34:
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_REPLY_NOTIFY);
				String toid = bundle.getString(cfg_key.KEY_TOID);
				String msgid = bundle.getString(cfg_key.KEY_MSGID);
				String tomsgid = bundle.getString(cfg_key.KEY_REPLY);
				GotoReplyReplyPage(toid, msgid, tomsgid);
				break;

			default:
				super.DispatchMessage(msg);
				break;
			}
			break;
			
		default:
			super.DispatchMessage(msg);
			break;
		}
	}
	
	/**
	 * Stores the reply context (reason, ids, empty message, unchosen music type) in the ChoseMusic
	 * config, then opens Comment. The recipient name is added only when a parsable cached user
	 * detail exists for toid.
	 */
	public void GotoReplyReplyPage(String toid, String msgid, String tomsgid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		bundle.putString(cfg_key.KEY_TOID, toid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MSGID, msgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOMSGID, tomsgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID, toid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, "");
		String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), toid);
		if (!DataHelper.IsEmpty(cache)) {
			UserDetailAckData data = new UserDetailAckData();
			try {
				data.GetData(new JSONObject(cache));
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME, data.GetValuefromKey(cfg_key.KEY_UNAME));
				bundle.putString(cfg_key.KEY_TONAME, data.GetValuefromKey(cfg_key.KEY_UNAME));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "toname", bundle.getString(cfg_key.KEY_TONAME));
		}
		intent.putExtras(bundle);
		intent.setClass(this, Comment.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		
	}
	
	/**
	 * Appends each new notification to data and returns how many were added. Items are skipped
	 * when IsRepeat matches their notify id or their cached message detail equals
	 * cfg_Error.msg_deleted. Example: 20 items with 2 repeats and 1 deleted returns 17. Each item
	 * has its own try, so one bad entry does not stop the loop.
	 */
	public int DealWithJSONArray(JSONArray jsonArray, int len) {
		//向上压入数据
		int AddItemSum = 0;
		for (int i=0; i<len; i++) {
			try {
				JSONObject item = jsonArray.getJSONObject(i);
				if (lg.isDebug()) {
					if (0 == i) {
						lg.i(lg.fromHere(), lg._FUNC_(), item + "");
					}
				}
				NotificationCommentAckData Data = new NotificationCommentAckData();
				// Items whose parse returns null are dropped without counting.
				if (Data.GetData(item) != null) {
					String notifyId = Data.GetValuefromKey(cfg_key.KEY_NOTIFYID);
					if (!IsRepeat(notifyId)) {
						String msgid =  Data.GetValuefromKey(cfg_key.KEY_MSGID);
						boolean isDelete = false;
						String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), msgid);
						if (!DataHelper.IsEmpty(jsonString)) {
							if (!DataHelper.IsEmpty(jsonString)) {
								if (jsonString.equals(cfg_Error.msg_deleted)) {
									isDelete = true;
								}
							}
						}
						if (!isDelete) {
							// No repeat check is needed here because IsRepeat already filtered
							// this id.
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
							// Checks the message and author caches for each shown item.
							CacheHelper.checkTwCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID));
							CacheHelper.checkUserInfoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_UID));
							AddItemSum ++;
						}
						
						// In unread mode, every non-repeat notification with an id is deleted on
						// the server, including ones hidden as deleted messages.
						if (UnReadCount > 0 && !DataHelper.IsEmpty(notifyId)) {
							NotificationHelper.RequestDeleteNotifycation(notifyId);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return AddItemSum;
	}
	
	//每次请求，最多20条
	public void AckRequestCommentNotification(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		try {
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				if (jsonObject.has(cfg_key.LUC.list)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				}
				if (jsonObject.has(cfg_key.LUC.from)) {
					tail = jsonObject.optString(cfg_key.LUC.from);
				}
			}
			else {
				if (jsonObject.has(cfg_key.KEY_NOTIFY_LST)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
				}
			}
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (listAdapter.isInitUnreadState && listAdapter.hasClickMore) {
					// Tells the adapter that a user-requested extra page in unread mode has been
					// received.
					listAdapter.loadMoreAlready = true;
				}
				int AddItemSum = DealWithJSONArray(jsonArray, len);
				if (AddItemSum > 0) {
					listAdapter.notifyDataSetChanged();
					if (UnReadCount > 0) {
						// This can go below zero if more items arrive than were unread; after
						// that, RequestMoreNotification sends no limit.
						UnReadCount -= AddItemSum;
					}
					if (len < 20) {
						listAdapter.cancelFooterRefresh();
					}
				}
				else {
					listAdapter.cancelFooterRefresh();
				}
			}
			else {
				listAdapter.cancelFooterRefresh();
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	//AckNewestCommentNotification每次请求前，清空内部数据
	public void AckNewestCommentNotification(JSONObject jsonObject, boolean isCache) {
		InitLodingFinish();
		ClearRepeatCache();
		getData().clear();
		try {
			if (!isCache) {
				listAdapter.addFooterRefresh(lg.fromHere(), 0);
			}
			JSONArray jsonArray = null;
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				if (jsonObject.has(cfg_key.LUC.list)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				}
				if (jsonObject.has(cfg_key.LUC.from)) {
					tail = jsonObject.optString(cfg_key.LUC.from);
				}
			}
			else {
				if (jsonObject.has(cfg_key.KEY_NOTIFY_LST)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
				}
			}
			if (jsonArray != null) {
				int len = jsonArray.length();
				// An empty live response cancels the footer; an empty cached one falls through to
				// the AddItemSum check, which cancels it as well.
				if (!isCache && 0 == len) {
					listAdapter.cancelFooterRefresh();
				}
				int AddItemSum = DealWithJSONArray(jsonArray, len);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), lg._FUNC_(), "AddItemSum:" + AddItemSum);
				}
				if (AddItemSum > 0) {
					if (AddItemSum < 10) {
						listAdapter.cancelFooterRefresh();
					}
					else {
						listAdapter.addFooterRefresh(lg.fromHere(), 0);
					}
				}
				else {
					listAdapter.cancelFooterRefresh();
				}
				if (!isCache) {
					ConfigHelper.WriteConfig(cfg_cache.cacheNotification, getApplicationContext(), cfg_key.ACTION_COMMENT, jsonObject.toString()+"");
				}
			}
			else {
				listAdapter.cancelFooterRefresh();
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		// Runs even when parsing threw, so the list and refresh indicator are always updated.
		listAdapter.notifyDataSetChanged();
		orgListview.onRefreshComplete();
	}
	
	/**
	 * Shows the footer, then builds a GET with no parameters on a worker thread. A message is
	 * produced only for the LUC version and is posted when both it and the queue are non-null.
	 */
	public void RequestNewestCommentNotification() {
		listAdapter.addFooterRefresh(lg.fromHere(), 0);
		new Thread() {
			public void run() {
				Message msg = null;
				List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
				if (cfgVersion.isLucVersion()) {
					msg = Get(cfgUrl.notifylistByType(cfg_key.LUC.comment), 8324, nameValuePairs);
				}
				if (msg != null && message_queue != null) {
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}
	
	public void RequestMoreNotification() {
		listAdapter.addFooterRefresh(lg.fromHere(), 0);
		new Thread() {
			public void run() {
				List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
				Message msg = null;
				// limit is min(UnReadCount, 20) and is sent only when positive, so 35 unread sends
				// 20 and 0 unread sends no limit.
				int limit = UnReadCount;
				if (limit > 0) {
					if (limit > 20) {
						limit = 20;
					}
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, limit + ""));
				}
				if (cfgVersion.isLucVersion()) {
					// The cursor is added only once a response has set tail; the first request
					// starts from the beginning.
					if (!DataHelper.IsEmpty(tail)) {
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TO, tail));
					}
					msg = Get(cfgUrl.notifylistByType(cfg_key.LUC.comment), 8326, nameValuePairs);
				}
				if (msg != null && message_queue != null) {
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Renders cached JSON as if it were the newest response, with isCache true. An empty cache or
	 * unparsable JSON leaves hasCache false and triggers a network request.
	 */
	public void ReadCache() {
		boolean hasCache = false;
		boolean isCache = true;
		JSONObject jsonObject = null;
		String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheNotification, getApplicationContext(), cfg_Brocast.NOTIFY_ACTION_COMMENT);
		if (!DataHelper.IsEmpty(jsonString)) {
			try {
				jsonObject = new JSONObject(jsonString);
				AckNewestCommentNotification(jsonObject, isCache);
				hasCache = true;
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		else {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(), "[NO CACHE]");
			}
		}
		if (!hasCache) {
			RequestNewestCommentNotification();
		}
	}
	
	public void onPause() {
		super.onPause();
		// Umeng page tracking pause, matched by onResume below.
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			// Reapplies avatars on visible rows when the screen returns.
			setAvatars();
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
}
