/*
 * Shows the list of topic-participation notifications, filling it from a cached server reply, a
 * fresh request or, when unread items exist, a run of paged requests sized by the unread count.
 * Requests run on background threads and post their replies to message_queue, whose handler sends
 * every message through DispatchMessage. DispatchMessage parses the replies into the shared data
 * list that the adapter displays. The LUC cursor in tail, UnReadCount and the adapter's footer
 * flags together decide whether scrolling to the bottom loads more. A single-page ViewPager hosts
 * the pull-down list, and scroll events drive fling-aware row and avatar refreshes.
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

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.NotificationCommentAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.NotificationTopicAdapter;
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

import service.BackgroundService;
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
 * 參與話題的消息列表頁面
 * 
 */
public class NotificationTopics extends BaseActivity {
	BasePullDownRefreshListViewEx orgListview;

	NormalTitleView header;

	ViewPager mViewPager;

	NotificationTopicAdapter listAdapter;

	/**
	 * Created lazily by getData and handed to the adapter, so the parse methods append to or clear
	 * the very list the adapter shows.
	 */
	ArrayList<HashMap<String, Object>> data = null;
	/**
	 * The two ack codes this class dispatches itself: the replies to the newest request (8324) and
	 * to the more request (8326), as Get answers a request code with that code plus one.
	 */
	final int ACK_REQUEST_NOTIFICATION_LIST = 8327;
	final int ACK_REQUEST_NOTIFICATION_LIST_NEWEST = 8325;
	/**
	 * Unread notifications still to be fetched; RequestMoreNotification sizes its page from it and
	 * AckRequestTopicNotification lowers it by the items each page adds.
	 */
	int UnReadCount = 0;
	/**
	 * Paging cursor taken from the LUC reply's from field and sent back as KEY_TO by
	 * RequestMoreNotification; empty means start from the newest.
	 */
	String tail = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_comments);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		initMessage();
		initPannel();
		registerBrocast();

		UnReadCount = NotificationProfile
				.GetUnReadParticipateTopicCount(getApplicationContext());
		// With unread items, the saved list is overwritten with an empty string so a later
		// ReadCache makes a fresh request, and the counts are cleared before fetching a page of up
		// to 20 of them.
		if (UnReadCount > 0) {
			listAdapter.isInitUnreadState = true;
			ConfigHelper.WriteConfig(cfg_cache.cacheNotification,
					getApplicationContext(),
					cfg_Brocast.NOTIFY_ACTION_PARTICIPATE_TOPIC, "");
			NotificationProfile
					.ClearUnReadParticipateTopicCount(getApplicationContext());
			NotificationProfile.UnReadMessageCountUpdate(-UnReadCount);
			RequestMoreNotification();
		} else {
			ReadCache();
		}
		NotificationProfile
				.markLastNotificationRead(cfg_key.ACTION_USER_PARTICIPATE_TOPIC);
		BackgroundService.PostEmptyMessage(12340);
		// States -1 and 2 draw nothing; otherwise the header is redrawn after 300 ms and gets 8227
		// for state 4 or 8221 for the rest after 2 s.
		if (-1 != PlayService.getCurrentState()
				&& 2 != PlayService.getCurrentState()) {
			/*
			 * 根据播放器当前状态以及程序后台状态绘制当前状态
			 */
			message_queue.sendEmptyMessageDelayed(8220, 300);
			if (4 == PlayService.getCurrentState()) {
				message_queue.sendEmptyMessageDelayed(8227, 2000);
			} else {
				message_queue.sendEmptyMessageDelayed(8221, 2000);
			}
		}
	}

	@Override
	public void registerBrocast() {
		super.registerBrocast();
		addImageBrocast();
		final int len = brocast_types.size();
		for (int i = 0; i < len; i++) {
			// brocast_types and brocats_codes are parallel lists: the receiver for the i-th
			// broadcast type posts the i-th code to message_queue.
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}

	@SuppressLint("HandlerLeak")
	public void initMessage() {
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};
		message_queue = message_queue;
	}

	/**
	 * initListView must run before initViewPager, whose page adds orgListview to the pager.
	 */
	public void initPannel() {
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		header = (NormalTitleView) findViewById(R.id.header);
		header.setTitle(R.drawable.title_notification_topic);
		header.register(message_queue, Tag);
		initListView();
		initViewPager();
	}

	public void initListView() {
		orgListview = new BasePullDownRefreshListViewEx(getApplicationContext(),
				null);
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setDivider(null);
		orgListview.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				RequestNewestTopicNotification();
			}

			// In unread mode, loads continue only while UnReadCount is positive or after the user
			// tapped "more" (message 8208); otherwise the adapter's needfooterRefresh flag
			// decides.
			@Override
			public void onLoadMore() {
				if (listAdapter.isInitUnreadState) {
					if (UnReadCount > 0 || listAdapter.hasClickMore) {
						RequestMoreNotification();
					}
				} else {
					if (listAdapter.needfooterRefresh)
						RequestMoreNotification();
				}
			}
		});
		orgListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isFling = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-down list still sees every scroll state.
				orgListview.onScrollStateChanged(view, scrollState);
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isFling = true;
					listAdapter.Fling();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				// Rows are refreshed once when a fling comes to rest, since the adapter was told
				// to go easy while flinging.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.CancelFling();
					if (isFling) {
						UpdateUI();
					}
					isFling = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				orgListview.onScroll(arg0, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		// If building the adapter throws, listAdapter stays null.
		try {
			listAdapter = new NotificationTopicAdapter(getApplicationContext(),
					message_queue, getData(), R.layout.activity_twlist);
			orgListview.setAdapter(listAdapter);
			listAdapter.setAdapterName(Tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		orgListview.onRefreshComplete();
	}

	/**
	 * One page only: getCount returns 1 and each page instance is the same orgListview.
	 */
	public void initViewPager() {
		mViewPager.setPageMargin(10);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(orgListview);
				return orgListview;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}

			@Override
			public void destroyItem(View container, int position,
					Object object) {
				((ViewPager)container).removeView(orgListview);
			}

			@Override
			public int getCount() {
				return 1;
			}
		});
	}

	public ArrayList<HashMap<String, Object>> getData() {
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		return data;
	}
	
	/**
	 * getChildCount covers only the rows now on screen, so only visible NotificationMuzzikView
	 * rows refresh.
	 */
	public void UpdateUI(){
		try{
			final int len=orgListview.getChildCount();
			for(int i=0;i<len;i++){
				View child=orgListview.getChildAt(i);
				if(child!=null&&child instanceof NotificationMuzzikView){
					((NotificationMuzzikView)child).UpdateUI();
				}
			}
		}catch(Exception e){
			if(lg.isDebug())	e.printStackTrace();
		}
	}
	public void setAvatars() {
		try {
			final int len = orgListview.getChildCount();
			for (int i = 0; i < len; i++) {
				View child = orgListview.getChildAt(i);
				if(child != null && child instanceof NotificationMuzzikView) {
					((NotificationMuzzikView)child).setAvatar();
				}
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	@Override
	public void DispatchMessage(Message msg) {
		switch (msg.what) {
		case 8220:
		case 8221:
		case 8222:
		case 8227:
		case 8260:
			header.DispatchMessage(msg);
			break;
		case 8195:
			Bundle bundle = (Bundle) msg.obj;
			final int url = bundle.getInt("url");
			// Only url 34 (reply) is handled here; every other url falls back to the base
			// activity.
			switch (url) {
			case 34:
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
						cfg_key.PageUse.KEY_PAGE_REPLY_NOTIFY);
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
		case 8208:
			if(listAdapter!=null){
				listAdapter.hasClickMore=true;
				RequestMoreNotification();
			}
			break;
		case 8237:
			// Avatar timer ticks are ignored during a fling or when NeedTimer is off.
			if (listAdapter != null && !listAdapter.isFling() && NeedTimer) {
				setAvatars();
			}
			break;
		case ACK_REQUEST_NOTIFICATION_LIST:
			// Loading state ends before the success check, so a failed request also clears it.
			InitLodingFinish();
			if (HttpHelper.IsSuccessRequest(msg)) {
				final JSONObject jsonObject = JSONHelper
						.getResponseFromMessage(msg);
				if (jsonObject != null)
					AckRequestTopicNotification(jsonObject);
			}
			break;
		case ACK_REQUEST_NOTIFICATION_LIST_NEWEST:
			if (HttpHelper.IsSuccessRequest(msg)) {
				final JSONObject jsonObject = JSONHelper
						.getResponseFromMessage(msg);
				if (jsonObject != null)
					AckNewestTopicNotification(jsonObject,false);
			}
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}

	}

	/**
	 * The reply context goes into the ChoseMusic config for the next screen: reason reply, ids,
	 * music type not chosen yet, and an empty draft message.
	 */
	public void GotoReplyReplyPage(String toid, String msgid, String tomsgid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		bundle.putString(cfg_key.KEY_TOID, toid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_MSGID, msgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_TOMSGID, tomsgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_TOID, toid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
				cfg_key.KEY_MSG, "");
		String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail,
				getApplicationContext(), toid);
		// The recipient name comes only from the cached user detail for toid; with no cache or bad
		// JSON, KEY_TONAME is left out of the bundle.
		if (!DataHelper.IsEmpty(cache)) {
			UserDetailAckData data = new UserDetailAckData();
			try {
				data.GetData(new JSONObject(cache));

				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
						getApplicationContext(), cfg_key.KEY_TONAME,
						data.GetValuefromKey(cfg_key.KEY_UNAME));
				bundle.putString(cfg_key.KEY_TONAME,
						data.GetValuefromKey(cfg_key.KEY_UNAME));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (lg.isDebug())
			lg.e(lg.fromHere(), "toname",
					bundle.getString(cfg_key.KEY_TONAME));
		intent.putExtras(bundle);
		intent.setClass(this, Comment.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * Handles the first len items; each is parsed inside its own try, so one bad item does not
	 * stop the rest. Example: five items, one repeated and one whose muzzik is cached as deleted,
	 * returns 3.
	 */
	public int DealWithJSONArray(final JSONArray jsonArray, final int len) {
		int AddItemSum = 0;
		for (int i = 0; i < len; i++) {
			try {
				final JSONObject item = jsonArray.getJSONObject(i);
				final NotificationCommentAckData Data = new NotificationCommentAckData();
				if (Data.GetData(item) != null) {
					final String notifyId = Data
							.GetValuefromKey(cfg_key.KEY_NOTIFYID);
					// A repeated notify id is skipped outright, with no delete request.
					if (!IsRepeat(notifyId)) {
						final String msgid = Data
								.GetValuefromKey(cfg_key.KEY_MSGID);
						boolean isDelete = false;
						final String jsonString = ConfigHelper.ReadConfig(
								cfg_cache.cacheMuzzikDetail,
								getApplicationContext(), msgid);
						// A cached muzzik detail equal to cfg_Error.msg_deleted marks the source
						// as deleted, so the item is not shown or counted.
						if (!DataHelper.IsEmpty(jsonString)) {
							if (!DataHelper.IsEmpty(jsonString)
									&& jsonString
											.equals(cfg_Error.msg_deleted))
								isDelete = true;
						}
						if (!isDelete) {
							DataHelper
									.appendElemIntoHashMapWithoutCheckRepeat(
											getData(), Data.GetMetaData());
							CacheHelper
									.checkTwCache(
											getApplicationContext(),
											Data.GetValuefromKey(cfg_key.KEY_MSGID));
							CacheHelper
									.checkUserInfoCache(
											getApplicationContext(),
											Data.GetValuefromKey(cfg_key.KEY_UID));
							AddItemSum++;
						}
						// In unread mode each new id is sent for deletion even when its muzzik was
						// deleted and not shown.
						if (UnReadCount > 0 && !DataHelper.IsEmpty(notifyId)) {
							NotificationHelper
									.RequestDeleteNotifycation(notifyId);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return AddItemSum;
	}

	public void AckRequestTopicNotification(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		try {
			// LUC replies carry the list under LUC.list and the next cursor under LUC.from; other
			// replies use KEY_NOTIFY_LST.
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				if (jsonObject.has(cfg_key.LUC.list))
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				if (jsonObject.has(cfg_key.LUC.from))
					tail = jsonObject.optString(cfg_key.LUC.from);
			} else {
				if (jsonObject.has(cfg_key.KEY_NOTIFY_LST))
					jsonArray = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
			}
			if (lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(),
						"" + jsonObject);
			if (jsonArray != null) {
				final int len = jsonArray.length();
				if (listAdapter.isInitUnreadState && listAdapter.hasClickMore) {
					listAdapter.loadMoreAlready = true;
				}
				final int AddItemSum = DealWithJSONArray(jsonArray, len);
				if (AddItemSum > 0) {
					listAdapter.notifyDataSetChanged();
					// Example: 25 unread and 20 added leave 5, so the next request asks for limit
					// 5; once the count reaches zero no limit is sent.
					if (UnReadCount > 0) {
						UnReadCount = UnReadCount - AddItemSum;
					} else {
						// Outside unread mode, a page shorter than 20 means the end was reached,
						// so the footer is removed.
						if (len < 20)
							listAdapter.cancelFooterRefresh();
					}
				} else {
					listAdapter.cancelFooterRefresh();
				}
			} else {
				listAdapter.cancelFooterRefresh();
			}

		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * isCache true means the reply came from ReadCache: the footer is not shown first and the
	 * reply is not saved again.
	 */
	public void AckNewestTopicNotification(JSONObject jsonObject,boolean isCache) {
		InitLodingFinish();
		// The list is rebuilt from scratch, so the repeat cache and the data are cleared before
		// parsing.
		ClearRepeatCache();
		getData().clear();
		try {
			if(!isCache)
				listAdapter.addFooterRefresh(lg.fromHere(), 0);
			JSONArray jsonArray = null;
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				if (jsonObject.has(cfg_key.LUC.list))
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				if (jsonObject.has(cfg_key.LUC.from))
					tail = jsonObject.optString(cfg_key.LUC.from);
			} else {
				if (jsonObject.has(cfg_key.KEY_NOTIFY_LST))
					jsonArray = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
			}
			if (lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(),
						"" + jsonObject);
			if (jsonArray != null) {
				final int len = jsonArray.length();
				// Both footer decisions apply in order. Example: a 15-item reply with all items
				// added first cancels the footer, since 15 < 20, then adds it back, since 15 ≥ 10.
				if(!isCache&&len<20  ){
					listAdapter.cancelFooterRefresh();
				}
				int AddItemSum = DealWithJSONArray(jsonArray, len);
				if(AddItemSum>0){
					if(AddItemSum<10 )
						listAdapter.cancelFooterRefresh();
					else
						listAdapter.addFooterRefresh(lg.fromHere(), 0);
				}else{
					listAdapter.cancelFooterRefresh();
				}

				// Only network replies are saved, as the raw JSON text.
				if (!isCache) {
					ConfigHelper
							.WriteConfig(
									cfg_cache.cacheNotification,
									getApplicationContext(),
									cfg_key.ACTION_USER_PARTICIPATE_TOPIC,
									jsonObject.toString()
											+ "");
				}
			}else{
				listAdapter.cancelFooterRefresh();
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
		// Runs even when parsing threw, so the pull-down spinner always stops.
		orgListview.onRefreshComplete();
	}

	/**
	 * No cursor or limit is sent, so the reply starts from the newest item; outside the LUC
	 * version nothing is requested or posted.
	 */
	public void RequestNewestTopicNotification() {
		listAdapter.addFooterRefresh(lg.fromHere(),0);
		new Thread() {
			@Override
			public void run() {
				// Get runs on this worker thread and its Message is handed to the UI-thread
				// handler.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = null;
				if (cfgVersion.isLucVersion())
					msg = Get(
							cfgUrl.notifylistByType(cfg_key.LUC.participateTopic),
							8324,
							nameValuePairs);
				if (msg != null && message_queue != null) {
					message_queue.sendMessage(msg);
				}
			}
		}.start();

	}

	public void RequestMoreNotification() {
		listAdapter.addFooterRefresh(lg.fromHere(),0);
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Example: UnReadCount 7 gives limit 7; 35 is capped to 20; zero or less sends no
				// limit.
				int limit = UnReadCount;
				if (limit > 0) {
					if (limit > 20)
						limit = 20;
					nameValuePairs.add(new BasicNameValuePair(
							cfg_key.KEY_LIMIT, limit + ""));
				}
				Message msg = null;
				if (cfgVersion.isLucVersion()) {
					if (!DataHelper.IsEmpty(tail)) {
						nameValuePairs.add(new BasicNameValuePair(
								cfg_key.KEY_TO, tail));
					}
					msg = Get(
							cfgUrl.notifylistByType(cfg_key.LUC.participateTopic),
							8326, nameValuePairs);
				}
				if (msg != null && message_queue != null) {
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Falls back to a network request only when nothing is saved or the saved text is not valid
	 * JSON; errors inside AckNewestTopicNotification are caught there, so they still count as a
	 * cache hit.
	 */
	public void ReadCache() {
		boolean hasCache = false;
		final String jsonString = ConfigHelper
				.ReadConfig(cfg_cache.cacheNotification,
						getApplicationContext(),
						cfg_Brocast.NOTIFY_ACTION_PARTICIPATE_TOPIC);
		if (!DataHelper.IsEmpty(jsonString)) {
			try {
				final JSONObject jsonObject = new JSONObject(jsonString);
				AckNewestTopicNotification(jsonObject,true);
				hasCache = true;
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
			}
		}
		if (!hasCache) {
			RequestNewestTopicNotification();
		}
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
		try {
			// Redraws avatars on the visible rows on return to this screen.
			setAvatars();
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}
}
