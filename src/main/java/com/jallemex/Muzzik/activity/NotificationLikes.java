/*
 * Shows the user's "like" notifications in a one-page ViewPager that holds a pull-to-refresh list.
 * On creation it either fetches unread likes, with a limit taken from the unread count, or replays
 * the cached newest response, and falls back to a network fetch when there is no cache. Requests
 * run on background threads and post their results to message_queue, so DispatchMessage runs on
 * the UI thread. The ack methods parse JSON into the shared data list behind listAdapter and skip
 * repeats. The paging cursor `tail` is stored by the ack parsers and sent back by
 * RequestMoreNotification.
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
import com.jallemex.Muzzik.adapter.NotificationLikeAdapter;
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

public class NotificationLikes extends BaseActivity
{

	NormalTitleView header;
	ViewPager mViewPager;
	BasePullDownRefreshListViewEx orgListview;

	/**
	 * Backing list that the adapter shares. It is created lazily by getData, appended to by
	 * DealWithJSONArray, and cleared whenever a newest-page response is applied.
	 */
	ArrayList<HashMap<String, Object>> data = null;
	NotificationLikeAdapter listAdapter;

	/**
	 * Message codes routed in DispatchMessage to AckRequestLikeNotification (load-more results)
	 * and AckNewestLikeNotification (refresh results).
	 */
	final int ACK_REQUEST_NOTIFICATION_LIST = 8327;
	final int ACK_REQUEST_NOTIFICATION_LIST_NEWEST = 8325;

	/**
	 * Unread likes still to be fetched. It is loaded in onCreate and reduced by each batch added.
	 * While it is positive it caps the request limit and triggers server-side deletion of each
	 * fetched notification. Example: 25 unread and 20 added leaves 5.
	 */
	int UnReadCount = 0;
	
	/**
	 * Paging cursor taken from the LUC "from" field of a response and sent as KEY_TO on the next
	 * load-more request. While it is empty, no cursor is sent.
	 */
	String tail = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_comments);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		
		// Order matters: the Handler must exist before initPannel, which registers it with the
		// header and list, and before registerBrocast, whose receivers post to it. initPannel also
		// creates listAdapter, which the unread branch below uses.
		initMessage();
		initPannel();
		registerBrocast();

		UnReadCount = NotificationProfile.GetUnReadLikeCount(getApplicationContext());
		if(0 < UnReadCount)
		{
			listAdapter.isInitUnreadState = true;
			// Blanking the cached like list means a later ReadCache sees it as empty and goes to
			// the network, so the cache never shows a list older than these unread items.
			ConfigHelper.WriteConfig(cfg_cache.cacheNotification, getApplicationContext(), cfg_Brocast.NOTIFY_ACTION_LIKE, "");
			NotificationProfile.ClearUnReadLikeCount(getApplicationContext());
			// The global unread total is lowered by this page's count, and the page's own count is
			// reset, before fetching.
			NotificationProfile.UnReadMessageCountUpdate(-UnReadCount);
			RequestMoreNotification();
		}
		else
		{
			ReadCache();
		}
		NotificationProfile.markLastNotificationRead(cfg_key.ACTION_MOVED);
		// Unless the play service state is -1 or 2, header messages are queued: 8220 after 300 ms,
		// then 8227 after 2 s when the state is 4, otherwise 8221. DispatchMessage hands these
		// codes to the header.
		if (-1 != PlayService.getCurrentState() && 2 != PlayService.getCurrentState())
		{
			message_queue.sendEmptyMessageDelayed(8220, 300);
			if (4 == PlayService.getCurrentState())
			{
				message_queue.sendEmptyMessageDelayed(8227, 2000);
			}
			else
			{
				message_queue.sendEmptyMessageDelayed(8221, 2000);
			}
		}
	}

	@Override
	public void registerBrocast()
	{
		super.registerBrocast();
		addImageBrocast();
		// brocast_types and brocats_codes are parallel lists read by the same index. Each type
		// gets a receiver that posts its code to message_queue.
		final int len = brocast_types.size();
		for (int i = 0; i < len; i++)
				receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
	}
	
	@SuppressLint("HandlerLeak")
	public void initMessage()
	{
		// The Handler is built on the UI thread, so messages posted from the request threads and
		// receivers are handled there through DispatchMessage.
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
		// The base class's field is pointed at the same Handler so inherited code posts into this
		// queue.
		super.message_queue = message_queue;
	}

	public void initPannel()
	{
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		header = (NormalTitleView) findViewById(R.id.header);
		 header.setTitle(R.drawable.title_notification_like);
		header.register(message_queue, Tag);

		initListView();
		// The list must exist before the pager, because instantiateItem adds orgListview.
		initViewPager();
	}

	public void initListView()
	{
		orgListview = new BasePullDownRefreshListViewEx(getApplicationContext(),
				null);
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setDivider(null);

		orgListview.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				RequestNewestLikeNotification();
			}

			// While the page opened with unread likes, more is loaded only while unread items
			// remain or after the user tapped "more" (message 8208). Otherwise more is loaded only
			// when the adapter asks for a footer refresh.
			@Override
			public void onLoadMore()
			{

				if (listAdapter.isInitUnreadState == true)
				{
					if ((UnReadCount > 0) || (listAdapter.hasClickMore == true))
						RequestMoreNotification();
				}
				else if (listAdapter.needfooterRefresh == true)
					RequestMoreNotification();
			}
		});

		// Scroll events are passed on to orgListview so its pull-down handling keeps working. A
		// fling pauses the adapter, and reaching idle after a fling refreshes the visible rows.
		orgListview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			boolean isFling = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				orgListview.onScrollStateChanged(view, scrollState);
				switch (scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isFling = true;
					listAdapter.Fling();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.CancelFling();
					if (isFling)
						UpdateUI();
					isFling = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				orgListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

		});

		try
		{
			// The adapter is given the same list object that getData returns, so later appends
			// only need a dataset notification.
			listAdapter = new NotificationLikeAdapter(getApplicationContext(), message_queue,
					getData(), R.layout.activity_twlist);
			orgListview.setAdapter(listAdapter);
			listAdapter.setAdapterName(Tag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		orgListview.onRefreshComplete();
	}

	public void initViewPager()
	{
		mViewPager.setPageMargin(10);
		// A single page: instantiateItem adds the same orgListview each time and destroyItem
		// removes it.
		mViewPager.setAdapter(new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager) container).removeView(orgListview);
			}

			@Override
			public Object instantiateItem(View container, int position)
			{

				((ViewPager) container).addView(orgListview);
				return orgListview;
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return "";
			}

			@Override
			public int getCount()
			{
				return 1;
			}
		});
	}

	public ArrayList<HashMap<String, Object>> getData()
	{
		if (data == null)
			data = new ArrayList<HashMap<String, Object>>();
		return data;
	}

	/**
	 * Only the rows currently attached to the list that are NotificationMuzzikView are refreshed.
	 * Off-screen rows are left to the adapter.
	 */
	public void UpdateUI()
	{

		try
		{
			int i = 0;
			final int len = orgListview.getChildCount();
			for (i = 0; i < len; i++)
			{
				View tempview = orgListview.getChildAt(i);
				if (tempview != null && tempview instanceof NotificationMuzzikView)
					((NotificationMuzzikView) tempview).UpdateUI();
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Like UpdateUI, but it only reloads avatars. It runs on message 8237 and on resume.
	 */
	public void setAvatars()
	{
		try
		{
			int i = 0;
			final int len = orgListview.getChildCount();
			View tempview = null;
			for (i = 0; i < len; i++)
			{
				tempview = orgListview.getChildAt(i);
				if (tempview != null)
				{
					if (tempview instanceof NotificationMuzzikView)
					{
						NotificationMuzzikView viewlist = (NotificationMuzzikView) tempview;
						viewlist.setAvatar();
					}
				}
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	@Override
	public void DispatchMessage(Message message)
	{
		switch (message.what)
		{
		case ACK_REQUEST_NOTIFICATION_LIST:
			InitLodingFinish();
			if (HttpHelper.IsSuccessRequest(message))
			{
				JSONObject jsonObject = JSONHelper.getResponseFromMessage(message);
				if (jsonObject != null)
					AckRequestLikeNotification(jsonObject);
			}
			break;
		// 8195 carries a Bundle whose "url" selects the action. Case 34 opens a reply to the liked
		// message, and any other value goes to the base class.
		case 8195:
		{

			Bundle bundle = (Bundle) message.obj;
			int url = bundle.getInt("url");
			switch (url)
			{
			case 34:
			{

				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_REPLY_NOTIFY);
				String toid = bundle.getString(cfg_key.KEY_TOID);
				String msgid = bundle.getString(cfg_key.KEY_MSGID);
				String tomsgid = bundle.getString(cfg_key.KEY_REPLY);
				GotoReplyReplyPage(toid, msgid, tomsgid);
				break;
			}
			default:
				super.DispatchMessage(message);
				break;
			}
			break;
		}
		case 8208:
		{
			// The hasClickMore flag is set before the request so that, in the unread state,
			// onLoadMore keeps fetching after the unread count is used up.
			if (null != listAdapter)
			{
				listAdapter.hasClickMore = true;
				RequestMoreNotification();
			}
			break;
		}
		case 8220:
		case 8221:
		case 8222:
		case 8227:
		case 8260:
			header.DispatchMessage(message);
			break;
		case ACK_REQUEST_NOTIFICATION_LIST_NEWEST:
		{
			if (HttpHelper.IsSuccessRequest(message))
			{
				final JSONObject jsonObject = JSONHelper.getResponseFromMessage(message);
				if (jsonObject != null)
					AckNewestLikeNotification(jsonObject,false);
			}
			break;
		}
		case 8237:
		{
			// Avatars are refreshed only when the list is not flinging and the inherited NeedTimer
			// flag is set.
			if (null != listAdapter && !listAdapter.isFling() && NeedTimer)
				setAvatars();
			break;
		}
		default:
			super.DispatchMessage(message);
			break;
		}
	}

	/**
	 * Stores the reply context in the ChoseMusic config: the reply reason, the message ids, "not
	 * chosen yet" as the music type, and an empty message. It then opens Comment with msgid and
	 * toid as extras.
	 */
	public void GotoReplyReplyPage(String toid, String msgid, String tomsgid)
	{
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
		// read the cached user detail to also pass on the target's name
		String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail,
				getApplicationContext(), toid);
		// The target's name is added only when a user detail for toid is cached and parses.
		// Otherwise KEY_TONAME is left unset in both the config and the extras.
		if (!DataHelper.IsEmpty(cache))
		{
			UserDetailAckData data = new UserDetailAckData();
			try
			{
				data.GetData(new JSONObject(cache));
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME, data.GetValuefromKey(cfg_key.KEY_UNAME));
				bundle.putString(cfg_key.KEY_TONAME, data.GetValuefromKey(cfg_key.KEY_UNAME));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (lg.isDebug())
			lg.e(lg.fromHere(), "toname", bundle.getString(cfg_key.KEY_TONAME));

		intent.putExtras(bundle);
		intent.setClass(this, Comment.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * Returns how many items were added. An item is skipped when IsRepeat reports its notify id or
	 * when its message is cached as deleted. Example: 5 items with 1 repeat and 1 deleted return
	 * 3. A parse error skips only that item.
	 */
	public int DealWithJSONArray(JSONArray jsonArray,int len)
	{
		int AddItemSum = 0;
		for (int i = 0; i < len; i++)
		{
			try
			{
				JSONObject item = jsonArray.getJSONObject(i);
				NotificationCommentAckData Data = new NotificationCommentAckData();
				if (Data.GetData(item) != null)
				{
					String notifyId = Data.GetValuefromKey(cfg_key.KEY_NOTIFYID);
					if (!IsRepeat(notifyId))
					{
						String msgid = Data.GetValuefromKey(cfg_key.KEY_MSGID);
						boolean isDelete = false;
						String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), msgid);
						if (!DataHelper.IsEmpty(jsonString))
						{
							if (!DataHelper.IsEmpty(jsonString) && jsonString.equals(cfg_Error.msg_deleted))
								isDelete = true;
						}
						if (!isDelete)
						{
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
							CacheHelper.checkTwCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID));
							CacheHelper.checkUserInfoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_UID));
							++AddItemSum;
						}
						// Deletion is requested for every non-repeat item while unread remain,
						// including items dropped as deleted.
						if ((UnReadCount > 0) && (!DataHelper.IsEmpty(notifyId)))
						{
							NotificationHelper.RequestDeleteNotifycation(notifyId);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return AddItemSum;
	}
	/**
	 * Load-more handling. The array is read from the LUC list or KEY_NOTIFY_LST, and `tail` is
	 * updated for the next page.
	 */
	public void AckRequestLikeNotification(JSONObject jsonObject)
	{
		if (lg.isDebug())
			lg.e(lg.fromHere(), "RequestComment", "jsonObject = " + jsonObject);
		try
		{
			final JSONArray jsonArray;

			if(jsonObject.has(cfg_key.LUC.isLucVersion))
			{
				if (jsonObject.has(cfg_key.LUC.list))
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				else
					jsonArray = null;
				if(jsonObject.has(cfg_key.LUC.from))
				{
					tail = jsonObject.optString(cfg_key.LUC.from);
				}
			}
			else
			{

				if(jsonObject.has(cfg_key.KEY_NOTIFY_LST))
				{
					jsonArray = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
				}
				else
					jsonArray = null;
			}
			if (null != jsonArray)
			{
				final int len = jsonArray.length();
				// Records that a load after the user's "more" tap has arrived while the page is
				// still in its unread state.
				if (listAdapter.isInitUnreadState && listAdapter.hasClickMore)
				{
					listAdapter.loadMoreAlready = true;
				}
				int AddItemSum = DealWithJSONArray(jsonArray, len);
				// While unread remain, the count drops by the items added. Example: 7 unread and 7
				// added gives 0. Otherwise a page of fewer than 20 ends the footer, and an empty
				// result always ends it.
				if(AddItemSum > 0)
				{
					listAdapter.notifyDataSetChanged();
					if (UnReadCount > 0)
					{
						UnReadCount = UnReadCount - AddItemSum;
					}
					else if (len < 20)
						listAdapter.cancelFooterRefresh();
				}
				else
					listAdapter.cancelFooterRefresh();
			}
			else
				listAdapter.cancelFooterRefresh();
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Replaces the list with a newest page. The repeat cache and data are cleared first so
	 * duplicate checks start fresh. isCache is true when replaying the stored JSON, which skips
	 * the footer reset and the cache rewrite.
	 */
	public void AckNewestLikeNotification(JSONObject jsonObject,boolean isCache)
	{
		InitLodingFinish();
		ClearRepeatCache();
		getData().clear();
		try
		{
			if(!isCache)
				listAdapter.addFooterRefresh(lg.fromHere(), 0);
			final JSONArray jsonArray;
			if(jsonObject.has(cfg_key.LUC.isLucVersion))
			{
				if (jsonObject.has(cfg_key.LUC.list))
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				else
					jsonArray = null;
				if(jsonObject.has(cfg_key.LUC.from))
				{
					tail = jsonObject.optString(cfg_key.LUC.from);
				}
			}
			else
			{

				if(jsonObject.has(cfg_key.KEY_NOTIFY_LST))
				{
					jsonArray = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
				}
				else
					jsonArray = null;
			}
			if (null != jsonArray)
			{
				final int len = jsonArray.length();
				if(!isCache)
				{
					if (len < 0)
						listAdapter.cancelFooterRefresh();
				}
				int AddItemSum = DealWithJSONArray(jsonArray, len);
				// Fewer than 10 new items hides the load-more footer. Example: 12 added keeps it
				// and 4 added hides it.
				if (AddItemSum > 0)
				{
					if (AddItemSum < 10)
						listAdapter.cancelFooterRefresh();
					else
						listAdapter.addFooterRefresh(lg.fromHere(), 0);
				}
				else
					listAdapter.cancelFooterRefresh();
				// The raw response is cached only when it came from the network and held an array.
				// This is the string ReadCache replays later.
				if(!isCache)
					ConfigHelper.WriteConfig(cfg_cache.cacheNotification, getApplicationContext(), cfg_Brocast.NOTIFY_ACTION_LIKE, "" + jsonObject.toString());
			}
			else
				listAdapter.cancelFooterRefresh();
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		// The pull-down state is ended on every path, including on parse errors.
		orgListview.onRefreshComplete();
	}

	public void RequestNewestLikeNotification()
	{
		// The footer is shown before the thread starts. A request is sent only in the LUC version,
		// so otherwise nothing is posted back.
		listAdapter.addFooterRefresh(lg.fromHere(), 0);
		Thread requestThread = new Thread()
		{
			@Override
			public void run()
			{
				Message message = null;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if(cfgVersion.isLucVersion())
					message = Get(cfgUrl.notifylistByType(cfg_key.LUC.feedLiked), 8324, nameValuePairs);
				if (null != message && null != message_queue)
				{
					message_queue.sendMessage(message);
				}
			}
		};
		requestThread.start();
	}

	public void RequestMoreNotification()
	{
		listAdapter.addFooterRefresh(lg.fromHere(), 0);
		Thread requestThread = new Thread()
		{
			@Override
			public void run()
			{
				Message message = null;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// UnReadCount is read on the request thread and capped at 20. Example: 35 sends
				// limit 20, and 0 or less sends no limit.
				int limit = UnReadCount;
				if (limit > 0)
				{
					if (limit > 20)
						limit = 20;
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, limit + ""));
				}
				if(cfgVersion.isLucVersion())
				{
					if(!DataHelper.IsEmpty(tail))
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TO, tail));
					message = Get(cfgUrl.notifylistByType(cfg_key.LUC.feedLiked), 8326, nameValuePairs);
				}
				if (message != null && message_queue != null)
				{
					message_queue.sendMessage(message);
				}
			}
		};

		requestThread.start();
	}

	/**
	 * If the cached JSON is missing or fails to parse, hasCache stays false and the newest page is
	 * requested from the network.
	 */
	public void ReadCache()
	{
		boolean hasCache = false;
		final String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheNotification,
				getApplicationContext(), cfg_Brocast.NOTIFY_ACTION_LIKE);
		if (!DataHelper.IsEmpty(jsonString))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				AckNewestLikeNotification(jsonObject,true);
				hasCache = true;
			}
			catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
		}
		if (!hasCache)
			RequestNewestLikeNotification();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Avatars are reloaded on return, because they may have been fetched while the activity was
	 * paused.
	 */
	@Override
	public void onResume()
	{

		super.onResume();
		MobclickAgent.onResume(this);
		try
		{
			setAvatars();
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}
}
