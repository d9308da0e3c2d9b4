/*
 * Shows one user's profile header and that user's posted items in a pull-down list, and drives
 * every screen update through one Handler, message_queue. onCreate resolves the user id, either
 * from the intent or from a cached name-to-id map, or else asks the server by name. ReadCache then
 * replays the cached header and list before INIT_UI_WITH_UID starts the network load. Worker
 * threads run the HTTP calls and post the reply Messages back to message_queue, and
 * DispatchMessage routes each one by msg.what. The list rows are backed by info_fall, which is
 * shared with the adapter. Header counters live in listAdapter.UDetail. Deferred requests wait in
 * Task_queue until Timer polls them.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.UserDetailAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.MActionBar;
import com.jallemex.Muzzik.view.MenuDialog;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.jallemex.Muzzik.view.UserInfoItem;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Brocast;
import config.cfg_Notice;
import config.cfg_Operate;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import model.MusicStore;
import model.PutTask;
import model.TwDetailPool;
import profile.UserProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import service.BackgroundService;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.ErrorHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.Downloader;
import util.net.HttpHelper;
import util.net.TwHelper;
import util.ui.AvatarStore;
import util.ui.UIHelper;

/**
 * Most handling goes through integer message codes. The same number can mean different things at
 * the outer level of DispatchMessage and inside the 8195 page-switch branch, which switches on the
 * bundle's "url" value.
 */
public class UserDetail extends BaseActivity {
	/**
	 * The title bar gets the shared handler and Tag, so the messages it sends arrive in
	 * DispatchMessage.
	 */
	NormalTitleView header;
	/**
	 * Created only in the 55 page-switch branch and reused after that; the draft-box, settings and
	 * invite branches dismiss this same instance.
	 */
	MenuDialog dialog;
	/**
	 * The UI-thread handler, assigned in InitMessageQueue. It must exist before Initlistview runs,
	 * because the adapter and the list both receive it there.
	 */
	private Handler message_queue = null;
	MActionBar actionbarer;
	/**
	 * The follow and unfollow endpoints are read once when the activity is built; FollowUser and
	 * UnFollowUser post to them.
	 */
	private String FOLLOW = cfgUrl.follow();
	private String UN_FOLLOW = cfgUrl.unfollow();
	/**
	 * Timeline URL built from userid in ReadCache or in the 56 reply branch. LoadTw, RequestHeadTw
	 * and RequestTailTw all read it, so it must be set before any of them runs.
	 */
	String REQUEST_URL;
	final int HTTP_ERROR = 0;
	final int REQUEST_ERROR = 1;
	/**
	 * Compared with the ErrorType that DealWithRequestErrorMessage stores; a match makes
	 * DealWithError queue a fresh detail request.
	 */
	public final int TOKEN_EXPIRE = 8;
	private final int HTTP_POST_ERROR = 8204;
	/**
	 * Like and unlike requests arrive under these codes with the request Bundle in msg.obj.
	 */
	final int REQUEST_MOVE_TW = 68;
	final int REQUEST_UN_MOVE_TW = 1069;
	/**
	 * Sent to this activity by the 8210 branch when a new post carries a file path, so the row can
	 * be converted by DataHelper.DataTypeChange.
	 */
	public final int DATA_TYPE_CHANGE = 9234;
	/**
	 * Posted at the end of ReadCache so that InitWithUid runs on the UI thread after the cached
	 * replay.
	 */
	private final int INIT_UI_WITH_UID = 10090;
	/**
	 * The intent extras; onCreate reads them without a null check, so the activity expects to be
	 * started with extras.
	 */
	Bundle recvBundle;
	/**
	 * Empty until resolved. DealWithRequestUserDetail overwrites it with the uid from the server
	 * reply. Many branches compare it with UserProfile.getId() to decide whether this is the
	 * signed-in user's own profile.
	 */
	String userid = "";
	String uname = "";
	UserDetailAdapter listAdapter = null;
	BasePullDownRefreshListViewEx list;
	/**
	 * Holds pending request Messages. Timer polls one per tick and matches the codes that are
	 * given to DataHelper.DistributeTask with this queue (48, 36, 50, 52).
	 */
	private Queue<Message> Task_queue = new LinkedList<Message>();
	/**
	 * Paging cursor taken from the reply's KEY_TAIL. RequestTailTw sends it as KEY_FROM when it is
	 * non-empty.
	 */
	String lastId = null;
	int lastSpeed = -1;
	ShareDialog shareDialog;
	/**
	 * Used as a set (the values are always ""). The 8216 branch adds each uploading item's key and
	 * music hash, and the progress messages are then matched by file hash against it.
	 */
	private java.util.HashMap<String, String> UploadingQueue;
	/**
	 * Also used as a set: the file paths whose upload-success broadcast matched an uploading item.
	 */
	private java.util.HashMap<String, String> UploadFinishContainer;
	/**
	 * Timestamp of the last background redraw done by the 8254 branch; it throttles repeated
	 * redraws.
	 */
	long lastCheckBackgroundTick = -1;
	/**
	 * Row data for the timeline, created lazily by getInfo_fall. The adapter holds this same list,
	 * so edits made through getInfo_fall show up after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> info_fall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tag is derived from this source file's name. It is used for logging, analytics page
		// names and the title bar.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		setContentView(R.layout.activity_userdetail);
		// The handler has to be created before Initlistview, because SetAdapter and
		// setParentMessageQueue capture message_queue, and they would capture null if the order
		// were swapped.
		InitMessageQueue();
		Initlistview();

		header = (NormalTitleView) findViewById(R.id.header);
		header.setMsgQ(message_queue, Tag);

		actionbarer = (MActionBar) findViewById(R.id.action_bar);
		// Action bar events are posted to the same handler as everything else.
		actionbarer.register(message_queue);
		RegisterBrocast();
		recvBundle = getIntent().getExtras();
		UIHelper.getImageStore();
		AvatarStore.CheckImageCacheifNeedRemove(lg.fromHere());
		// There are three ways to find the user. A uid in the extras goes straight to ReadCache. A
		// name is looked up in the name-to-id map that DealWithRequestUserDetail writes. If the
		// map misses, the detail is requested by name (code 55), and its reply (56) sets
		// REQUEST_URL and calls InitWithUid.
		if (recvBundle.containsKey(cfg_key.KEY_UID)) {
			userid = recvBundle.getString(cfg_key.KEY_UID);
			ReadCache();
		} else {

			String uid = ConfigHelper.ReadConfig(cfg_cache.mapNameToId,
					UserDetail.this, recvBundle.getString(cfg_key.KEY_UNAME));
			if (!DataHelper.IsEmpty(uid)) {
				userid = uid;
				ReadCache();
			} else {
				RequestUserDetailByName();
			}
		}

		// A delayed 8207 ends the loading state after two seconds, even if no reply has arrived.
		message_queue.sendEmptyMessageDelayed(8207, 2000);
	}

	/**
	 * Picks the title image (own profile or someone else's) and starts the first timeline load.
	 * REQUEST_URL must already be set.
	 */
	private void InitWithUid() {
		if (userid.equals(UserProfile.getId())) {
			header.setTitle(R.drawable.title_udetail_me_zh);
		} else {
			header.setTitle(R.drawable.title_udetail_profile_zh);
		}

		LoadTw();

	}

	/**
	 * Adds this screen's broadcast types to the base-class lists and registers them against
	 * message_queue.
	 */
	public void RegisterBrocast() {
		super.registerBrocast();
		addImageBrocast();
		AddPlayerBrocast();
		/* 注册发微博成功 */
		brocast_types.add(cfg_Brocast.BROCAST_PUST_TW);
		brocats_codes.add(8216);
		/* 注册微博发成功 */
		brocast_types.add(cfg_Brocast.BROCAST_PUST_TW_SUCCESS);
		brocats_codes.add(8210);
		/* 注册评论微博成功 */
		brocast_types.add(cfg_Brocast.BROCAST_PUST_TW_SUCCESS_EX);
		brocats_codes.add(8252);

		brocast_types.add(cfg_Brocast.BROCAST_FILE_UPLOAD_SUCCESS);
		brocats_codes.add(8233);

		brocast_types.add(cfg_Brocast.BROCAST_UPDATE_PROFILE);
		brocats_codes.add(8253);
		
		brocast_types.add(cfg_Brocast.BROCAST_REPLY_SUCCESS);
		brocats_codes.add(8211);

		// Each type at index i is registered with the code at index i; when that broadcast
		// arrives, DispatchMessage sees the code as msg.what.
		int len = brocast_types.size();
		for (int i = 0; i < len; i++) {
			receivers.add(super.registerBrocast(message_queue,
					brocast_types.get(i), brocats_codes.get(i)));
		}

	}

	/**
	 * Lazy getter. onDestroy sets the field to null, so a later call returns a new empty list that
	 * the adapter does not hold.
	 */
	public ArrayList<HashMap<String, Object>> getInfo_fall() {
		if (info_fall == null) {
			info_fall = new ArrayList<HashMap<String, Object>>();
		}
		return info_fall;
	}

	/**
	 * Returns 0 when the key is missing, the value is not an Integer, or UDetail is null, because
	 * any exception is swallowed.
	 */
	private int getNumberInInfo(String key) {
		int ret = 0;
		try {
			ret = (Integer) listAdapter.UDetail.get(key);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Adds one to an Integer counter in the header data and redraws. A missing key fails on
	 * unboxing, the exception is printed, and the count stays unchanged.
	 */
	private void setNumberAddOne(String key) {
		try {
			int ret_ = (Integer) listAdapter.UDetail.get(key);
			ret_ += 1;
			// Only a negative result is reset to 0; for example 0 becomes 1 and 41 becomes 42.
			if (ret_ < 0) {
				ret_ = 0;
			}
			listAdapter.UDetail.put(key, ret_);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subtracts one, with the same failure handling as setNumberAddOne.
	 */
	private void setNumberSubOne(String key) {
		try {
			int ret_ = (Integer) listAdapter.UDetail.get(key);
			ret_ -= 1;
			// Clamping keeps counters at zero or above: 0 becomes -1 and is reset to 0, while 5
			// becomes 4.
			if (ret_ < 0) {
				ret_ = 0;
			}
			listAdapter.UDetail.put(key, ret_);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the post total from the header data, which is 0 if it is absent.
	 */
	private int getPushSum() {
		return getNumberInInfo(cfg_key.KEY_MUZZIKTOTAL);
	}

	/**
	 * Binds the list to the adapter and wires refresh, paging, item clicks, scroll handling and
	 * touch handling.
	 */
	public void Initlistview() {
		list = (BasePullDownRefreshListViewEx) findViewById(R.id.twlistview);
		SetAdapter();

		// Pull-down refresh is cancelled when the list is set up; onRefresh still runs whenever
		// the list calls it.
		list.CancelPullDownRefresh();
		list.setParentMessageQueue(message_queue);
		// A refresh reloads both the header and the first page, and turns paging back on, because
		// DealWithFirstRequest or DealWithTailRequest turn it off after an empty page.
		list.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				RequestUserDetail();
				LoadTw();
				NeedRequestMore = true;
			}

			@Override
			public void onLoadMore() {
				// Paging does not fetch right away. A footer spinner appears (8208 removes it) and
				// a tail task (36) is queued, so RequestTailTw starts on the next Timer tick.
				if (NeedRequestMore) {
					listAdapter.addFooterRefresh(lg.fromHere(), 8208);
					DataHelper.DistributeTask(Task_queue, 36,
							null);
				}
			}
		});

		// Only timeline rows open a detail page. Other rows, such as the header views, are
		// ignored.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				try {
					if (message_queue != null
							& (view instanceof TimelineContextView | view instanceof TimelineContextViewHasImage)) {

						// the list shows three header rows before the first timeline item
						String msgid = (String) getInfo_fall().get(
								positon - 3).get(cfg_key.KEY_MSGID);

						// The msgid travels in a page-switch message with code 23. An index
						// outside info_fall throws, the exception is caught, and nothing opens.
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(cfg_key.KEY_MSGID, msgid);
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(
								null, 23, params));

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// Tracks whether the last scroll was a fling, so that costly row updates and image
		// prefetching are held back until the list comes to rest.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isFling = false;
			int lastidx = 0;

			@Override
			public void onScrollStateChanged(AbsListView listView,
					int scrollState) {
				// The list's own scroll bookkeeping (such as lastItemIndex, firstItemIndex and
				// isStop) is updated first, before this listener uses it.
				list.onScrollStateChanged(listView, scrollState);
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Any idle state ends the adapter's fling mode, including an idle state that
					// follows a plain touch scroll.
					listAdapter.CancelFling();
					if (isFling) {
						try {
							// After a fling the visible rows are redrawn, and the header avatar is
							// reloaded if the list reports that it has stopped. The scan stops at
							// the first UserInfoItem it finds.
							UIHelper.updateTimelineUI(list, 8265);
							if (list.isStop) {
								int len = list.getChildCount();
								View child = null;
								for (int i = 0; i < len; i++) {
									child = list.getChildAt(i);
									if (child != null
											&& child instanceof UserInfoItem) {
										((UserInfoItem) child).updateAvatar();
										break;
									}
								}
							}
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}

						// Prefetches images from the last visible index downward, or from the
						// first visible index upward.
						if (list.lastItemIndex >= lastidx) {
							ReqBelowImages(list.lastItemIndex);

						} else {
							ReqAboveImages(list.firstItemIndex);

						}

					} else {
						// Without a fling, only the play buttons of the visible rows are
						// refreshed.
						UIHelper.updateTimelinePlayButton(list);

					}
					isFling = false;
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isFling = true;
					// The adapter is told a fling is in progress, so it can skip costly work until
					// SCROLL_STATE_IDLE calls CancelFling.
					listAdapter.Fling();
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				list.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		
		// Records, at most once per REQ_READ_AVATAR_DISTANCE, when a move event happened in each
		// scroll direction the list reports. Returning false lets the list still handle the touch.
		list.setOnTouchListener(new View.OnTouchListener() {
			long lastScrollDown = -1;
			long lastScrollUp = -1;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch(event.getAction()){
				case MotionEvent.ACTION_MOVE:
					if (list.ScrollState() == 0) {
						long scrollTime = System.currentTimeMillis();
						if (scrollTime-lastScrollUp > cfg_Time.REQ_READ_AVATAR_DISTANCE) {
							lastScrollUp = scrollTime;
						}
					} else if (1 == list.ScrollState()) {
						long scrollTime = System.currentTimeMillis();
						if (scrollTime-lastScrollDown > cfg_Time.REQ_READ_AVATAR_DISTANCE) {
							lastScrollDown = scrollTime;
						}
					}
					break;
				}
				return false;
			}
		});
		

	}

	/**
	 * Requests the avatar and the small image for the item at pos, if that item has them. An
	 * out-of-range pos throws, and the callers catch that to stop their loop.
	 */
	public void ReqItemImages(int pos) {

		if (getInfo_fall().get(pos).containsKey(cfg_key.KEY_UID)) {
			CacheHelper.ReqUserAvatar((String) getInfo_fall().get(pos)
					.get(cfg_key.KEY_UID));
		}
		if (getInfo_fall().get(pos).containsKey(cfg_key.KEY_IMAGE)) {
			CacheHelper.ReqSmallDetailImage((String) getInfo_fall().get(pos)
					.get(cfg_key.KEY_IMAGE));
		}
	}

	/**
	 * Covers position through position+5, which is at most six items, capped at the list size. For
	 * example, position 10 with size 13 requests items 10, 11 and 12.
	 */
	public void ReqBelowImages(int position) {
		int i = position;
		int size = getInfo_fall().size();
		int end = position + 5;
		for (; i < size; i++) {
			// The bound is inclusive, so end itself is still requested.
			if (i > end) {
				break;
			}
			try {
				ReqItemImages(i);

			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
				// The first failure stops the whole prefetch rather than skipping that item.
				break;
			}

		}
	}

	/**
	 * Requests the images of the items from position back to five items before it.
	 * 
	 * @param position
	 */
	public void ReqAboveImages(int position) {
		// For example, position 8 gives end 3, so items 8 down to 3 are requested. Position 2
		// gives end -3, and the i >= 0 condition stops the loop after item 0.
		int i = position;
		int end = position - 5;
		for (; i >= 0; i--) {
			if (i < end) {
				break;
			}
			try {
				ReqItemImages(i);

			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
				break;
			}

		}
	}

	/**
	 * Runs on a worker thread. It queues a fresh detail request (48), shows the cached header (or
	 * the intent extras when there is no cache or it fails to parse), then replays the cached
	 * timeline as message 1056 with a fake state code 200. Finally it posts INIT_UI_WITH_UID. The
	 * adapter is updated on the UI thread through message_queue.
	 */
	private String ReadCache() {
		new Thread() {
			@Override
			public void run() {
				if (!DataHelper.IsEmpty(userid)) {
					// REQUEST_URL is set here on the worker thread; the later INIT_UI_WITH_UID
					// message makes LoadTw read it.
					REQUEST_URL = cfgUrl.umlist(userid);
					DataHelper.DistributeTask(Task_queue, 48, null);
				}
				if (!DataHelper.IsEmpty(userid)) {
					String jsonString = ConfigHelper.ReadConfig(
							cfg_cache.cacheUserDetail, UserDetail.this
									.getApplicationContext(), userid);
					final String cachedDetail = jsonString;
					// The header is parsed inside a posted Runnable because the adapter may only
					// be touched on the UI thread.
					message_queue.post(new Runnable() {
						@Override
						public void run() {
					try {
						if (!DataHelper.IsEmpty(cachedDetail)) {
							try {
								UserDetailAckData data = new UserDetailAckData();
								JSONObject jsonObject = new JSONObject(
										cachedDetail);
								// If the cached JSON parses but GetDataFromCache returns null,
								// neither branch runs and the header keeps its current data. The
								// extras are used only on an exception or an empty cache.
								if (data.GetDataFromCache(jsonObject) != null) {
									listAdapter.setUserinfo(lg.fromHere(),
											data.GetMetaData());
								}
							} catch (Exception e) {
								listAdapter.setUserinfo(lg.fromHere(),
										DataHelper.BundleToHashMap(recvBundle));
							}
						} else {
							listAdapter.setUserinfo(lg.fromHere(),
									DataHelper.BundleToHashMap(recvBundle));
						}
						listAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
						}
					});
				
					// Clears the loading state straight away, before the cached list is sent.
					message_queue.sendEmptyMessage(8207);
					jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserMList, UserDetail.this
							.getApplicationContext(), userid);
					if(!DataHelper.IsEmpty(jsonString))
					{
						try {
							Bundle bundle = new Bundle();
							bundle.putInt(cfg_key.KEY_STATECODE, 200);
							bundle.putString("request_response", jsonString);
							// Wrapped as an HTTP-style reply so that the 1056 branch can reuse the
							// usual parse and success check.
							message_queue.sendMessage(DataHelper.bundlePackageToMessage(message_queue.obtainMessage(), 1056, bundle));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// Sent after the posted header Runnable and the 1056 message, so the handler runs
				// them in that order and the cached rows appear before the network load. It is
				// sent even when userid is empty.
				message_queue.sendEmptyMessage(INIT_UI_WITH_UID);
			}
		}.start();

		// The return value is always an empty string; callers ignore it.
		return "";
	}

	public void InitMessageQueue() {
		// The handler is created on the thread that calls this method, which is the main thread
		// when called from onCreate, so every message it receives is handled on the UI thread.
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};

		// The base class gets the same handler, so its own posts and the messages sent by its
		// helpers land in this activity's DispatchMessage.
		super.message_queue = message_queue;
	}

	@Override
	public void DispatchMessage(Message msg) {
		if (lg.isDebug()) {
			// In debug builds, every code except these frequent ones is logged with its type name.
			if (!(8230 == msg.what
					| 8226 == msg.what
					| 8237 == msg.what
					| 8292 == msg.what
					| 8238 == msg.what
					| 8208 == msg.what
					| 8207 == msg.what
					| 12303 == msg.what | 12302 == msg.what)
					& lg.isDebug()) {
				lg.i(lg.fromHere(), "msg.what", msg.what + " "
						+ cfg_Operate.getMessageType(msg.what));
			}
		}
		switch (msg.what) {
		case 33:
		case 37:
		// The first-page reply (33), the tail reply (37) and the cached replay (1056) share one
		// parse step. A null JSON result is dropped quietly, and a failure reply goes to
		// DealWithRequestErrorMessage.
		case 1056: {

			InitLodingFinish();
			JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
			if (jsonObject != null) {
				if (JSONHelper.IsRequestSuccess(jsonObject)) {
					switch (msg.what) {
					case 33:
						DealWithFirstRequest(jsonObject);
						break;
					case 37:
						DealWithTailRequest(jsonObject);
						break;
					case 1056:
						DealWithFirstRequestFromCache(jsonObject);
						break;
					}
				} else {
					DealWithRequestErrorMessage(jsonObject);
				}
			}
			break;

		}
		case 39: {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "PageSwitch", "TO_EDIT_PROFILE");
			}
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Settings.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			break;
		}
		// Reply to a detail refresh. Only a success updates anything; a failure just ends the
		// loading state.
		case 49: {
			InitLodingFinish();
			JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
			if (jsonObject != null) {
				if (JSONHelper.IsRequestSuccess(jsonObject)) {
					DealWithRequestUserDetail(jsonObject);
				}
			}
			break;
		}
		// Follow tap. Without a token the user is sent to sign in. Otherwise the POST is queued
		// for Timer, and the header shows "followed" with one more follower before the server
		// answers.
		case 50: {
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				GotoAuth();
			} else {
				DataHelper
						.DistributeTask(Task_queue, 50, null);
				listAdapter.UDetail.put(cfg_key.KEY_ISFOLLOW, true);
				FollowerSumAddOne();
				listAdapter.notifyDataSetChanged();
			}
			break;
		}
		// Follow reply. A success shows a toast through the background service's queue and
		// rewrites the cached detail, so that ReadCache later shows the followed state.
		case 51: {
			JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
			if (jsonObject != null) {
				if (JSONHelper.IsRequestSuccess(jsonObject)) {
					ToastHelper.SendToastMessage(BackgroundService.message_queue,
												 cfg_Notice.FollowState.FOLLOW_SUCCESS());
					CacheHelper.updateUserDetailCache(
							getApplicationContext(), userid, true);

				} else {
					DealWithRequestErrorMessage(jsonObject);
				}
			}
			break;
		}
		// Unfollow tap, the mirror of 50: the request is queued, the state is cleared and the
		// follower count drops, never below zero.
		case 52: {
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				GotoAuth();
			} else {
				DataHelper.DistributeTask(Task_queue,
						52, null);

				listAdapter.UDetail.put(cfg_key.KEY_ISFOLLOW, false);
				FollowerSumSubOne();
				listAdapter.notifyDataSetChanged();

			}

			break;
		}
		// Unfollow reply; it mirrors 51 with the follow flag set to false.
		case 53: {
			JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
			if (jsonObject != null) {
				if (JSONHelper.IsRequestSuccess(jsonObject)) {
					ToastHelper.SendToastMessage(BackgroundService.message_queue,
							 					 cfg_Notice.FollowState.UN_FOLLOW_SUCCESS());
					CacheHelper.updateUserDetailCache(
							getApplicationContext(), userid, false);

				} else {
					DealWithRequestErrorMessage(jsonObject);
				}

			}
			break;
		}
		// Reply to the lookup by name. DealWithRequestUserDetail has already adopted the server's
		// uid, so REQUEST_URL is built only after it returns, and InitWithUid then loads that
		// user's timeline.
		case 56: {
			InitLodingFinish();
			JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
			if (jsonObject != null) {
				if (JSONHelper.IsRequestSuccess(jsonObject)) {
					UserDetailAckData data = DealWithRequestUserDetail(jsonObject);
					if (data.GetMetaData() != null) {
						listAdapter.setUserinfo(lg.fromHere(), data.GetMetaData());
						listAdapter.notifyDataSetChanged();
					}
					REQUEST_URL = cfgUrl.umlist(userid);
					InitWithUid();
				}
			}
			break;
		}
		// Like. The request goes out through TwHelper. The liked-total counter changes only on the
		// signed-in user's own profile, since it counts that user's likes.
		case REQUEST_MOVE_TW: {
			Bundle bundle = (Bundle) msg.obj;
			TwHelper.RequestMovdTw(bundle);
			if (userid.equals(UserProfile.getId())) {
				MovedSumAddOne();
			}
			// The analytics label records whether the user was signed in, for example Tag +
			// ".NotAuth" when there is no token.
			String Suffix = ".Auth";
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				Suffix = ".NotAuth";
			}
			Analyser.submitEventToUmeng(getApplicationContext(), "LIKE",
					Tag + Suffix);
			break;
		}
		// Unlike mirrors 68, including reporting the same "LIKE" event name.
		case REQUEST_UN_MOVE_TW: {
			Bundle bundle = (Bundle) msg.obj;
			TwHelper.RequestUnMoveTw(bundle);
			if (userid.equals(UserProfile.getId())) {
				MovedSumSubOne();
			}
			String Suffix = ".Auth";
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				Suffix = ".NotAuth";
			}
			Analyser.submitEventToUmeng(getApplicationContext(), "LIKE",
					Tag + Suffix);
			break;
		}

		// Page-switch requests from the rows and the header. The int under "url" selects the
		// target, and any unhandled value falls through to the base class.
		case 8195: {
			Bundle bundle = (Bundle) msg.obj;
			int url = bundle.getInt("url");
			switch (url) {
			case 20:
				GoToFollowingPage();
				break;
			case 21:
				GoToFollowedPage();
				break;
			case 22:
				// Avatar tap. When the tapped uid is the profile being shown, the full avatar
				// opens in AlertAvatar. Any other uid, or a missing one, is passed on to the base
				// class.
				boolean isLouzhu = false;
				if (bundle != null) {
					if (bundle.containsKey(cfg_key.KEY_UID)) {
						String uid = bundle.getString(cfg_key.KEY_UID);
						if (!DataHelper.IsEmpty(uid)) {
							if (uid.equals(userid)) {
								isLouzhu = true;
								Analyser.submitEventToUmeng(
										getApplicationContext(),
										"LARGE_IMAGE", Tag);
								Intent intent = new Intent();
								intent.putExtra(
										cfg_key.KEY_UIMG,
										bundle.getString(cfg_key.KEY_UIMG));
								intent.putExtra(cfg_key.KEY_UID, userid);
								intent.setClass(this, AlertAvatar.class);
								startActivity(intent);
								overridePendingTransition(R.anim.grow,
										R.anim.nothing);
							}
						}
					}
				}
				if (!isLouzhu) {
					super.DispatchMessage(msg);
				}

				break;
			case 24:
				GoToMyMovedPage();
				break;
			case 30:
				GotoChoseMusicPage();
				break;
			case 37:
				GoToSharePage((Bundle) msg.obj);
				break;
			case 41:
				GotoSearchPage();
				break;
			case 49:
			{
				Intent intent = DataHelper.getUserDetailIntent(bundle);
				intent.setClass(this, Songlist.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				break;
			}
			case 52:
				Analyser.submitEventToUmeng(getApplicationContext(),
						"TO_TOPIC_DETAIL_PAGE", Tag);
				try {
					Intent intent = new Intent();
					intent.setClass(this, SearchTopicResult.class);
					intent.putExtra(cfg_key.KEY_TOPICID, ((Bundle) msg.obj)
							.getString(cfg_key.KEY_TOPICID));
					intent.putExtra(cfg_key.KEY_NAME, ((Bundle) msg.obj)
							.getString(cfg_key.KEY_NAME));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The menu needs a signed-in user. The dialog is built once and then reused.
			case 55:
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					GotoAuth();
				} else {
					if (dialog == null) {
						dialog = new MenuDialog(this);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setMessageQueue(message_queue, Tag);
					}
					dialog.show();
				}
				break;
			// Draft box. It dismisses the menu dialog from case 55 before opening.
			case 56: {
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					GotoAuth();
				} else {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(this, DraftBox.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_bottom,
							R.anim.shrink);
				}
				break;
			}
			case 57: {
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					GotoAuth();
				} else {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(this, Settings.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);

				}
				break;
			}
			// Re-post. The msgid is kept in share_msgid, because onActivityResult needs it when
			// AlertReMuzzik returns with request code 1108.
			case 70: {
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					GotoAuth();
				} else {
					share_msgid = bundle.getString(cfg_key.KEY_MSGID);
					Intent intent = new Intent();
					intent.setClass(this, AlertReMuzzik.class);
					startActivityForResult(intent, 1108);
				}
				break;
			}
			case 78:
				GoToShareDestinationPage(msg);
				break;
			case 84: {
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					GotoAuth();
				} else {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(this, InviteFriendsEx.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);
				}
				break;
			}
			default:
				super.DispatchMessage(msg);
				break;
			}
			break;
		}
		// Errors from POST requests are passed on in their Bundle form.
		case HTTP_POST_ERROR: {
			Bundle bundle = (Bundle) msg.obj;
			DealWithError(bundle);
			
			break;
		}

		// End of a load. It stops the refresh spinner and redraws the visible timeline rows.
		// Several paths send it after a delay of two seconds.
		case 8207: {
			InitLodingFinish();
			list.onRefreshComplete();
			try {
				UIHelper.updateTimelineUI(list, 8265);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		}
		// Footer code given to addFooterRefresh in onLoadMore; it removes the paging spinner.
		case 8208:
			listAdapter.cancelFooterRefresh();
			break;
		case 8211:
		{
			UpdateCommentSum(msg);
			break;
		}
		// Upload progress. The file at KEY_FILEPATH is hashed, and only rows whose hash 8216 put
		// in UploadingQueue are updated. Any failure is ignored silently.
		case 8214:
			try {
				Bundle bundle = (Bundle) msg.obj;
				String hashCode = MusicStore
						.GetFileHashCode(bundle
								.getString(cfg_key.KEY_FILEPATH));
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), hashCode,
							"progress " + bundle.getInt(cfg_key.KEY_PROGRESS));
				}
				if (isInUploadingQueue(hashCode)) {
					UpdateProgress(hashCode, bundle
							.getInt(cfg_key.KEY_PROGRESS));
				}
			} catch (Exception e) {
			}
			break;
		// Upload success. Only on the signed-in user's own profile is the path recorded as
		// finished, and a 100-percent progress message is posted for it.
		case 8233: {
			if (userid.equals(UserProfile.getId())) {

			} else {
				break;
			}
			try {
				Bundle bundle = (Bundle) msg.obj;
				String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
				String hashCode = MusicStore.GetFileHashCode(filePath);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "BROCAST_FILE_UPLOAD_SUCCESS",
							"" + filePath);
				}
				if (isInUploadingQueue(hashCode)) {
					getUploadFinishContainer().put(filePath, "");
					Message m = DataHelper.getUploadProgressMessage(filePath,
							100);
					message_queue.sendMessage(m);
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		}
		// A post succeeded (own profile only). Posts without a file are added at the head unless
		// their msgid is already listed. Posts with a file instead trigger DATA_TYPE_CHANGE with
		// their path and msgid.
		case 8210: {
			if (userid.equals(UserProfile.getId())) {

			} else {
				break;
			}
			Bundle bundle = (Bundle) msg.obj;
			TwListAckData Data = new TwListAckData();
			if (lg.isDebug()) {
				lg.e(lg.fromHere(),
						"bundle.containsKey(cfg_key.KEY_TASK_ID)", "bundle.containsKey(cfg_key.KEY_TASK_ID) = "
								+ bundle.containsKey(cfg_key.KEY_TASK_ID));
			}
			if (bundle.containsKey(cfg_key.KEY_TASK_ID))
				if (Data
						.GetData(bundle.getInt(cfg_key.KEY_TASK_ID)) != null) {
					if (!Data.Contains(cfg_key.KEY_FILEPATH)) {

						if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
							Data.inCaseOfEmpty();
							DataHelper
									.pushFrontElemIntoHashMapWithoutCheckRepeat(
											getInfo_fall(),
											Data.GetMetaData());
							if (lg.isDebug()) {
								lg
										.i(lg.fromHere(), "add item to head",
												Data.GetMetaData().toString());
							}
							listAdapter.notifyDataSetChanged();
						} else {
							if (lg.isDebug()) {
								lg.i(lg.fromHere(), "MSGID REPEAT",
										"MSGID REPEAT");
							}
						}
					} else {
						Message m = message_queue.obtainMessage();
						Bundle b = new Bundle();
						b.putString(cfg_key.KEY_FILEPATH, Data
								.GetValuefromKey(cfg_key.KEY_FILEPATH));
						b.putString(cfg_key.KEY_MSGID, Data
								.GetValuefromKey(cfg_key.KEY_MSGID));
						m.what = DATA_TYPE_CHANGE;
						m.obj = b;
						message_queue.sendMessage(m);
					}
				}
		}
			break;
		// A comment that was posted as a new item. On the own profile it goes in at index 0 and
		// into TwDetailPool, unless its msgid repeats. The list is redrawn either way.
		case 8252: {
			Bundle bundle = (Bundle) msg.obj;
			if (userid.equals(UserProfile.getId())
					&& bundle.containsKey(cfg_key.KEY_TASK_ID)) {
				TwListAckData Data = new TwListAckData();
				if (Data.GetDataForReplyFadeData(bundle
						.getInt(cfg_key.KEY_TASK_ID)) != null) {
					if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
						Data.inCaseOfEmpty();
						DataHelper.insertElemIntoHashMapWithOutCheckRepeat(
								getInfo_fall(), 0, Data.GetMetaData());
						TwDetailPool.addTwDetailInfo(Data.GetMetaData());
					}
					listAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
		// Places newly loaded detail images into the visible rows.
		case 8292:
			try {
				UIHelper.AssignmentDetailImageInListView(list, msg);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;

		// An upload has started (own profile only). Rows with a file path are added at the head,
		// and their key and music hash go into UploadingQueue, so that the 8214 and 8233 branches
		// can match them later.
		case 8216: {
			if (userid.equals(UserProfile.getId())) {

			} else {
				break;
			}

			Bundle bundle = (Bundle) msg.obj;
			TwListAckData Data = new TwListAckData();
			if (lg.isDebug()) {
				lg.e(
						lg.fromHere(),
						"cfg_key.KEY_TASK_ID",
						bundle.getInt(cfg_key.KEY_TASK_ID)
								+ "");
				lg.e(
						lg.fromHere(),
						"cfg_key.KEY_TASK_ID",
						bundle
								.toString());
			}
			if (bundle.containsKey(cfg_key.KEY_TASK_ID))
				if (Data.GetDataForTwListlUploadFadeData(bundle
						.getInt(cfg_key.KEY_TASK_ID)) != null) {
					if (Data.Contains(cfg_key.KEY_FILEPATH)) {
						if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper
									.pushFrontElemIntoHashMapWithoutCheckRepeat(
											getInfo_fall(),
											Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
							getUploadingQueue().put(
									Data.GetValuefromKey(cfg_key.KEY_KEY),
									"");
							getUploadingQueue().put(
									Data.GetValuefromKey(cfg_key.KEY_MUSICHASH),
									"");
						}
					}

				}
			break;
		}
		// Player state changes update the play buttons of the visible rows first, then reach the
		// base class as well.
		case 8220: {
			UIHelper.setPlayState_Loading(list);
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "",
						"Receive LoadingMusicBrocast");
			}
			super.DispatchMessage(msg);
			break;
		}
		case 8221: {
			UIHelper.setPlayState_Play(list);
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "",
						"Receive PlayingingMusicBrocast");
			}
			super.DispatchMessage(msg);
			break;
		}
		case 8227: {
			UIHelper.setPlayState_Stop(list); 
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "",
						"Receive PauseMusicBrocast");
			}
			super.DispatchMessage(msg);
			break;
		}
		case 8222:
		case 8260: {
			UIHelper.setPlayState_Stop(list);
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "",
						"Receive StopMusicBrocast");
			}
			super.DispatchMessage(msg);
			break;
		}
		// Deliberately ignored here, so it never reaches the base class.
		case 8230:
			break;
		// Marks the item with this msgid as liked (8234) or not liked (8235) in the row data.
		// Failures are ignored silently.
		case 8234:
			try {
				Bundle bundle = (Bundle) msg.obj;
				String msgid = bundle.getString(cfg_key.KEY_MSGID);
				DataHelper.modefyElemInLinkedList(getInfo_fall(),
						cfg_key.KEY_MSGID, msgid, cfg_key.KEY_ISMOVED,
						Boolean.valueOf(true));
				listAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case 8235:
			try {
				Bundle bundle = (Bundle) msg.obj;
				String msgid = bundle.getString(cfg_key.KEY_MSGID);
				DataHelper.modefyElemInLinkedList(getInfo_fall(),
						cfg_key.KEY_MSGID, msgid, cfg_key.KEY_ISMOVED,
						Boolean.valueOf(false));
				listAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		// Refreshes the visible rows, and the header avatar once the list has stopped, the same
		// way the scroll listener does after a fling.
		case 8237:
			try {
				UIHelper.updateTimelineUI(list, 8265);
				if (list.isStop) {
					int len = list.getChildCount();
					View child = null ;
					for (int i = 0; i < len; i++) {
						child = list.getChildAt(i);
						if(child!=null && child instanceof UserInfoItem)
						{
							((UserInfoItem)child).updateAvatar();
							break;
						}
					}
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;

		// Profile edited. Only on the own profile are the description, cover and name copied into
		// UDetail, after which the first visible header view is rebound and redrawn. For other
		// users this is only logged.
		case 8253:{
			if (userid.equals(UserProfile.getId())
					&& listAdapter.UDetail != null) {
				try {
					listAdapter.notifyDataSetChanged();
					AvatarStore.CleanCache();
					Bundle bundle = (Bundle) msg.obj;
					if (bundle != null) {
						if (bundle.containsKey(cfg_key.KEY_DESCRIPTION)) {
							String motto = bundle
									.getString(cfg_key.KEY_DESCRIPTION);
							listAdapter.UDetail.put(cfg_key.KEY_DESCRIPTION, motto);
						}
						if (bundle.containsKey(cfg_key.KEY_PROFILE_IMAGE)) {
							String cover = bundle
									.getString(cfg_key.KEY_PROFILE_IMAGE);
							listAdapter.UDetail.put(cfg_key.KEY_PROFILE_IMAGE,
									cover);
						}
						if (bundle.containsKey(cfg_key.KEY_UNAME)) {
							String uname = bundle
									.getString(cfg_key.KEY_UNAME);
							listAdapter.UDetail.put(cfg_key.KEY_UNAME,
									uname);
						}
					}
					int len = list.getChildCount();
					View child = null ;
					for (int i = 0; i < len; i++) {
						child = list.getChildAt(i);
						if(child!=null && child instanceof UserInfoItem)
						{
							((UserInfoItem)child).setData(listAdapter.UDetail, false);
							((UserInfoItem)child).recycle();
							((UserInfoItem)child).updataBackgrounds();
							((UserInfoItem)child).updateAvatar();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			if (lg.isDebug()) {
				lg.e(lg.fromHere(),
						"BROCAST_UPDATE_PROFILE", "It's NOT MYSELF");
			}
			break;
		}
		case 8254:
			// Throttled redraw of the header background. It runs only when the timestamp has moved
			// by more than 1 since the last run: a last run at 100 skips 101 and runs at 102.
			if (DataHelper.CgetCurrentTimeStamp() - lastCheckBackgroundTick > 1) {
				lastCheckBackgroundTick = DataHelper.CgetCurrentTimeStamp() ;
				
				try {
					int len = list.getChildCount();
					View child = null ;
					for (int i = 0; i < len; i++) {
						child = list.getChildAt(i);
						if(child!=null && child instanceof UserInfoItem)
						{
							((UserInfoItem)child).updataBackgrounds();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case DATA_TYPE_CHANGE:
			if (userid.equals(UserProfile.getId())) {
				Bundle bundle = (Bundle) msg.obj;
				DataHelper.DataTypeChange(getUploadingQueue(), getInfo_fall(),
						(String) bundle.get(cfg_key.KEY_FILEPATH),
						(String) bundle.get(cfg_key.KEY_MSGID), listAdapter);
			}
			break;
		case INIT_UI_WITH_UID:{
			InitWithUid();
			break;
		}
		// Downloads the cover image into the temp directory, copies it into the profile image
		// directory under the name held in UDetail's KEY_PROFILE_IMAGE, and then asks 8254 to
		// redraw. Failures leave the old background in place.
		case 12300:
			try {
				Bundle bundle = (Bundle) msg.obj;
				String url = bundle.getString(cfg_key.KEY_URL);
				String imagekey = bundle.getString(cfg_key.KEY_IMAGE);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "[downloadfile]", "url = " + url);
				}
				Downloader.downloadfile(url, UserProfile.getTempDir() + imagekey,
						new Downloader.DownloaderCallback() {
							@Override
							public void onSuccess(String filePath) {
								if (lg.isDebug()) {
									lg.e(lg.fromHere(), "[downloadfile success]",
											"filePath = " + filePath);
								}
								try {
									String newDir = UserProfile.getProfileImageDir()
											+ (String) listAdapter.UDetail
													.get(cfg_key.KEY_PROFILE_IMAGE);
									if (lg.isDebug()) {
										lg.e(lg.fromHere(), "[downloadfile success]",
												"newDir = " + newDir);
									}
									DataHelper.copyFile(filePath, newDir);
									message_queue.sendEmptyMessage(8254);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onProgress(String filePath, int percent) {
							}

							@Override
							public void onFail(String filePath) {
							}
						});
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		// Same as 12300, but both the temp file name and the target name carry the KEY_GAOSI
		// suffix.
		case 12301:
			try {
				Bundle bundle = (Bundle) msg.obj;
				String url = bundle.getString(cfg_key.KEY_URL);
				String imagekey = bundle.getString(cfg_key.KEY_IMAGE);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "[downloadfile]", "url = " + url);
				}
				Downloader.downloadfile(url, UserProfile.getTempDir() + imagekey
						+ cfg_key.KEY_GAOSI,
						new Downloader.DownloaderCallback() {
							@Override
							public void onSuccess(String filePath) {
								if (lg.isDebug()) {
									lg.e(lg.fromHere(), "[downloadfile success]",
											"filePath = " + filePath);
								}
								try {
									String newDir = UserProfile.getProfileImageDir()
											+ (String) listAdapter.UDetail
													.get(cfg_key.KEY_PROFILE_IMAGE)
											+ cfg_key.KEY_GAOSI;
									if (lg.isDebug()) {
										lg.e(lg.fromHere(), "[downloadfile success]",
												"newDir = " + newDir);
									}
									DataHelper.copyFile(filePath, newDir);
									message_queue.sendEmptyMessage(8254);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onProgress(String filePath, int percent) {
							}

							@Override
							public void onFail(String filePath) {
							}
						});
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		// In this message obj is the msgid String itself, not a Bundle.
		case 12303:
			try {
				String msgid = (String) msg.obj;
				UIHelper.AssignmentMessageInListView(list, msgid);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}
	
	/**
	 * Finds the post's msgid through the PutTask stored under the broadcast's task id, then adds
	 * one comment to every visible row that shows that msgid. Only the views change, not
	 * info_fall, and rows that are off screen are not updated.
	 */
	private void UpdateCommentSum(Message msg) {
		try {
			Bundle bundle= (Bundle)msg.obj;
			int taskid = bundle.getInt(cfg_key.KEY_TASK_ID);
			String msgid = (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MSGID);
			int len = list.getChildCount();
			View child = null ;
			for (int i = 0; i < len; i++) {
				child = list.getChildAt(i);
				if(child!=null)
				{
					if(child instanceof TimelineContextView)
					{
						if(msgid.equals(((TimelineContextView)child).mark_msgid))
						{
							((TimelineContextView)child).CommentSumAddOne();
						}
					}else if(child instanceof TimelineContextViewHasImage){
						if(msgid.equals(((TimelineContextViewHasImage)child).mark_msgid))
						{
							((TimelineContextViewHasImage)child).CommentSumAddOne();
						}
					}
				}
			}
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sharing starts only for items found in TwDetailPool; an unknown msgid does nothing. Private
	 * items get a toast instead of the share dialog.
	 */
	public void GoToSharePage(Bundle bundle) {
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		if (!DataHelper.IsEmpty(share_msgid)) {
			if(TwDetailPool.isContain(share_msgid)){
				if(TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE) 
					&& (Boolean)TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE))
				{
					ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
				}else{
					// 弹出alertdialog去分享这条微博
					if (shareDialog == null) {
						shareDialog = new ShareDialog(this);
						shareDialog.setCanceledOnTouchOutside(true);
						shareDialog.register(message_queue);
					}
					shareDialog.show();
				}
			}
		}
	}

	/**
	 * Adds updateCount to updateKey on the first item whose key equals val, then stops. For
	 * example, a share count of 4 becomes 5. A null val or a missing count throws, is caught, and
	 * changes nothing.
	 */
	public void updateDataBase(String key, String val, String updateKey,
			int updateCount) {
		try {
			int len = getInfo_fall().size();
			for (int i = 0; i < len; i++) {
				if(val.equals(getInfo_fall().get(i).get(key)))
				{
					int cnt = (Integer)getInfo_fall().get(i).get(updateKey);
					cnt+=updateCount;
					getInfo_fall().get(i).put(updateKey, cnt);
					return;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds one to the item's share count in the row data only; the visible row is redrawn whenever
	 * the adapter next refreshes.
	 */
	public void share(String msgid) {
		updateDataBase(cfg_key.KEY_MSGID, msgid, cfg_key.KEY_SHARE_SUM, 1);
	}

	/**
	 * Closes the share dialog, then shares the item whose msgid was stored in GoToSharePage.
	 */
	public void GoToShareDestinationPage(Message msg) {
		if(shareDialog!=null)
		{
			shareDialog.dismiss();
		}
		
		final Bundle params = (Bundle) msg.obj;
		// For a share to Weibo, the visible row for share_msgid is drawn into shareBmp as an
		// image. If that row is off screen, shareBmp stays null.
		if (params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo) {
			try {
				shareBmp = null;
				int len = list.getChildCount();
				for (int i = 0; i < len; i++) {
					try {
						View child = list.getChildAt(i);
						if (child instanceof TimelineContextView) {
							if (((TimelineContextView) child).mark_msgid
									.equals(share_msgid)) {
								shareBmp = Bitmap.createBitmap(
										child.getWidth(),
										child.getHeight(),
										Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(shareBmp);
								child.draw(canvas);
								break;
							}
						} else if (child instanceof TimelineContextViewHasImage) {
							if (((TimelineContextViewHasImage) child).mark_msgid
									.equals(share_msgid)) {
								shareBmp = Bitmap.createBitmap(
										child.getWidth(),
										child.getHeight(),
										Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(shareBmp);
								child.draw(canvas);
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The share count is raised before the base class carries out the share.
		share(share_msgid);
		super.GoToShareDestinationPage(msg, Tag);
		
	}

	/**
	 * Opens the sign-in screen with no custom transition. A failure to start it is only printed.
	 */
	@Override
	public void GotoAuth() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, Authorize.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Updates the progress of the row matched by hash in UploadingQueue, through DataHelper.
	 */
	public void UpdateProgress(String md5, int progress) {
		DataHelper.UpdateProgress(getUploadingQueue(), getInfo_fall(), md5,
				progress, listAdapter);
	}

	/**
	 * Despite the parameter name, the callers here pass the file hash, because UploadingQueue is
	 * keyed by hash.
	 */
	public boolean isInUploadingQueue(String filePath) {
		return getUploadingQueue().containsKey(filePath);
	}

	public java.util.HashMap<String, String> getUploadingQueue() {
		if (UploadingQueue == null) {
			UploadingQueue = new java.util.HashMap<String, String>();
		}
		return UploadingQueue;
	}

	public boolean isUploadFinish(String filePath) {
		return getUploadFinishContainer().containsKey(filePath);
	}

	public java.util.HashMap<String, String> getUploadFinishContainer() {
		if (UploadFinishContainer == null) {
			UploadFinishContainer = new java.util.HashMap<String, String>();
		}
		return UploadFinishContainer;
	}

	/**
	 * Wraps a failed JSON reply as a REQUEST_ERROR notice that carries the parsed error type, so
	 * that DealWithError can decide what to do.
	 */
	public void DealWithRequestErrorMessage(JSONObject jsonObject) {
		Bundle bundle = new Bundle();
		bundle.putInt("NoticeCode", REQUEST_ERROR);
		bundle.putInt("ErrorType", ErrorHelper.GetErrorType(lg.fromHere(),
				JSONHelper.GetErrorMsg(lg.fromHere(), jsonObject)));
		DealWithError(bundle);
	}

	@Override
	public void onResume() {
		// Analytics page tracking starts here and ends in onPause.
		super.onResume();
		MobclickAgent.onPageStart(Tag); //统计页面
	    MobclickAgent.onResume(getApplicationContext());
		Analyser.submitEventToUmeng(getApplicationContext(), Tag, ".onResume");

		DataHelper.getDeleteTwSum(getInfo_fall(), 0);
		listAdapter.notifyDataSetChanged();
		// Each resume starts a Timer chain, which runs any requests queued while paused, such as
		// the 48 queued by ReadCache.
		Timer();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Tag); //统计页面
	    MobclickAgent.onPause(getApplicationContext());
	}

	/**
	 * Frees every row image from the shared image store, and asks the background service (after
	 * two seconds, with code 8280) to deal with each one. It then drops the row list.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		int len = getInfo_fall().size();
		for (int i = 0; i < len; i++) {
			if (getInfo_fall().get(i).containsKey(cfg_key.KEY_IMAGE)) {
				String image = (String) getInfo_fall().get(i).get(
						cfg_key.KEY_IMAGE);
				if (UIHelper.getImageStore().isContainImage(image)) {
					UIHelper.getImageStore().removeImage(image);
				}
				if (BackgroundService.message_queue != null) {
					Bundle bundle_out = new Bundle();
					bundle_out.putInt(cfg_key.KEY_OPERATECODE,
							8280);
					bundle_out.putString(cfg_key.KEY_IMAGE, image);
					BackgroundService.message_queue.sendMessageDelayed(DataHelper
							.bundlePackageToMessage(new Message(),
									8280,
									bundle_out), 2000);
				}

			}
		}

		getInfo_fall().clear();
		// Setting the field to null means any later getInfo_fall returns a new list that is not
		// bound to the adapter.
		info_fall = null;
	}

	/**
	 * The notice code defaults to 0 when the bundle is null or lacks the key; 0 means a raw HTTP
	 * result judged by its state code.
	 */
	@Override
	public void DealWithError(Bundle bundle) {
		int NoticeCode = 0;
		try {
			if (bundle != null) {
				if (bundle.containsKey(cfg_key.KEY_NOTICECODE)) {
					NoticeCode = bundle.getInt(cfg_key.KEY_NOTICECODE);
				}
			}
		} catch (Exception e) {

		}
		switch (NoticeCode) {
		case 0:
			if (bundle != null) {
				try {
					int StateCode = 0;
					if (bundle.containsKey(cfg_key.KEY_STATECODE)) {
						StateCode = bundle.getInt(cfg_key.KEY_STATECODE);
					}
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), Tag, "StateCode = "
								+ StateCode + " NoticeCode = "
								+ NoticeCode);
					}
					switch (StateCode) {
					// A 404 on the user lookup by name (55) or by id (48) means the user does not
					// exist: a toast is shown and the screen closes. A 404 on any other request is
					// dropped.
					case 404: {
						int req_type = bundle.getInt(cfg_key.KEY_REQUEST_TYPE);
						if (55 == req_type | 48 == req_type) {
							ToastHelper
									.SendToastMessage(
											message_queue,
											UserProfile.isChinese() ? "无此用户"
													: "ERROR");
							finish();
						}
						break;
					}
					default:
						super.DealWithError(bundle);
						break;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_ERROR:
			int ErrorType = bundle.getInt("ErrorType");
			switch (ErrorType) {
			// An expired token queues another detail request before the base class handles the
			// notice.
			case TOKEN_EXPIRE:
				DataHelper.DistributeTask(Task_queue, 48, null);
				super.DealWithError(bundle);
				break;
			default:
				super.DealWithError(bundle);
			}
			break;
		default:
			super.DealWithError(bundle);
		}
	}

	/**
	 * The ChoseMusic config is destroyed and then written with the push reason before the picker
	 * opens.
	 */
	public void GotoChoseMusicPage() {
		Analyser.submitEventToUmeng(getApplicationContext(), "add", Tag);
		Analyser.submitEventToUmeng(getApplicationContext(), "MUSIC_SOURCE",
				"TO_POST_NEW_MUZZIK");
		ConfigHelper.DestoryProfile(getApplicationContext(),
				cfg_cache.ChoseMusic);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
				getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON,
				cfg_key.KEY_CHOSE_TO_PUSH);
		Intent intent = new Intent();
		intent.setClass(this, ChoseMusic.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	public void GotoSearchPage() {
		Analyser.submitEventToUmeng(getApplicationContext(), "Search", "Search."
				+ Tag);
		Intent intent = new Intent();
		intent.putExtra(cfg_key.KEY_MSG, "PageSwitch.TO_SEARCH_PAGE");
		intent.setClass(this, Search.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	public void GoToNotificationListPage() {
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "GoToNotificationListPage", "");
		}
		Intent intent = new Intent();
		intent.setClass(this, NotificationList.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	public void GotoTwDetailPage(HashMap<String, Object> params) {
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "GoToNotificationListPage", ""
					+ params.toString());
		}
		Intent intent = DataHelper.getTwDetailIntent(this, params);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * The moved-items list receives this user's moved-items URL and id under plain string keys.
	 */
	public void GoToMyMovedPage() {
		Analyser.submitEventToUmeng(getApplicationContext(), "MovedTwList", "MovedTwList."
				+ Tag);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("request_url", cfgUrl.umoveds(userid));
		bundle.putString("id", userid);
		intent.putExtras(bundle);
		intent.setClass(this, MovedTwList.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * The following list and the followers list both open UserList; they differ only in the title
	 * and the URL.
	 */
	public void GoToFollowingPage() {
		Analyser.submitEventToUmeng(getApplicationContext(), "Following", "Following."
				+ Tag);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_TITLE, cfg_key.KEY_TITLE_FOLLOWING);
		bundle.putString(cfg_key.KEY_REQURL, cfgUrl.followings(userid));
		bundle.putString(cfg_key.KEY_UID, userid);
		intent.putExtras(bundle);
		intent.setClass(this, UserList.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	public void GoToFollowedPage() {
		Analyser.submitEventToUmeng(getApplicationContext(), "Follower", "Follower."
				+ Tag);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_TITLE, cfg_key.KEY_TITLE_FANS);
		bundle.putString(cfg_key.KEY_REQURL, cfgUrl.fans(userid));
		bundle.putString(cfg_key.KEY_UID, userid);
		intent.putExtras(bundle);
		intent.setClass(this, UserList.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * The adapter is given the same info_fall list instance, so list edits appear after
	 * notifyDataSetChanged. If construction fails, listAdapter stays null.
	 */
	public void SetAdapter() {
		try {
			listAdapter = new UserDetailAdapter(
					this, message_queue, getInfo_fall(), R.layout.activity_userdetail);
			
			list.setAdapter(listAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the follow POST on a worker thread and hands the reply Message to the UI handler. The
	 * 50 branch has already updated the header optimistically.
	 */
	public void FollowUser() {

		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID,
						userid));
				Message msg = HttpHelper.Post(FOLLOW,
						50, nameValuePairs);
				message_queue.sendMessage(msg);
				Analyser.submitEventToUmeng(getApplicationContext(), "FOLLOW", Tag);
			}
		}.start();
	}

	/**
	 * Runs the unfollow POST the same way as FollowUser.
	 */
	public void UnFollowUser() {

		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID,
						userid));
				Message msg = HttpHelper.Post(UN_FOLLOW,
						52, nameValuePairs);
				message_queue.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Refreshes the header by uid (code 48) on a worker thread. The reply is delivered to the UI
	 * handler.
	 */
	public void RequestUserDetail() {

		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,
						userid));
				Message msg = HttpHelper.Get(cfgUrl.udetail(userid),
						48, nameValuePairs);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "[RequestUserDetail]",
							"" + ((Bundle) msg.obj).toString());
				}
				message_queue.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Looks up the user by the name from the extras, UTF-8 encoded into the URL, with code 55. The
	 * uid is not known yet.
	 */
	public void RequestUserDetailByName() {

		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = HttpHelper.Get(
						cfgUrl.udetail(DataHelper
								.StringToUTF8(recvBundle
										.getString(cfg_key.KEY_UNAME))),
						55, nameValuePairs);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "[RequestUserDetail]",
							"" + ((Bundle) msg.obj).toString());
				}
				message_queue.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Parses a detail reply, shows it in the header, adopts the server's uid and name, and saves
	 * both the name-to-id entry and the raw JSON that onCreate and ReadCache read later. The
	 * result is returned even when parsing failed, so callers must check GetMetaData.
	 */
	public UserDetailAckData DealWithRequestUserDetail(JSONObject jsonObject) {
		UserDetailAckData Data = new UserDetailAckData();
		if (Data.GetData(jsonObject) != null) {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), Tag,
						Data.GetMetaData().toString());
			}
			try {

				listAdapter.setUserinfo(lg.fromHere(), Data.GetMetaData());
				uname = Data.GetValuefromKey(cfg_key.KEY_UNAME);
				userid = Data.GetValuefromKey(cfg_key.KEY_UID);
				ConfigHelper.WriteConfig(cfg_cache.mapNameToId,
						getApplicationContext(), uname, userid);
				ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail,
						getApplicationContext(), userid, jsonObject.toString());
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}

		listAdapter.notifyDataSetChanged();
		return Data;
	}

	/**
	 * The footer spinner and a delayed 8207 mark the start of the load, so the loading state ends
	 * even if the reply is slow. The request goes out with code 32.
	 */
	public void LoadTw() {
		listAdapter.addFooterRefresh(lg.fromHere(), 8207);
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,
						userid));
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 8207);
				Message msg = HttpHelper.Get(REQUEST_URL,
						32, nameValuePairs);
				message_queue.sendMessage(msg);
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}
		}.start();
	}

	/**
	 * Requests the newest items with code 34 and then signals the end of the newest-items load.
	 */
	public void RequestHeadTw() {
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "Requeset Head Tw", "");
		}
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,
						userid));
				Message msg = HttpHelper.Get(REQUEST_URL,
						34, nameValuePairs);
				message_queue.sendMessage(msg);
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}
		}.start();
	}

	/**
	 * Without a cursor the request has no KEY_FROM, so the server returns the first page again.
	 */
	public void RequestTailTw() {
		listAdapter.addFooterRefresh(lg.fromHere(), 8207);
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,
						userid));
				if (!DataHelper.IsEmpty(lastId)) {
					nameValuePairs.add(new BasicNameValuePair(
							cfg_key.KEY_FROM, lastId));
				}
				Message msg = HttpHelper.Get(REQUEST_URL,
						36, nameValuePairs);
				message_queue.sendMessage(msg);
				NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
			}
		}.start();
	}

	/**
	 * A first page replaces the list. Clearing both info_fall and the repeat cache ensures
	 * IsRepeat does not drop items from the new page.
	 */
	public void DealWithFirstRequest(JSONObject jsonObject) {
		prepareForNewest();
		listAdapter.notifyDataSetChanged();
		try {
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			// optString keeps an absent tail from throwing.
			lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			int len = jsonArray.length();
			int addSum = 0;
			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null) {
						if (!IsRepeat(Data
								.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper
									.appendElemIntoHashMapWithoutCheckRepeat(
											getInfo_fall(),
											Data.GetMetaData());
							// Counts the added rows. For example, 10 items with 2 repeated msgids
							// give addSum 8. Items that fail to parse are skipped.
							++addSum;
						}
					}

				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}

			}
			// The whole reply object is cached, which is the form that ReadCache replays under
			// 1056.
			ConfigHelper.WriteConfig(cfg_cache.cacheUserMList,
					getApplicationContext(), userid, jsonObject.toString());
			// An empty page turns paging off until the next pull-down refresh turns it on again.
			if (len == 0) {
				NeedRequestMore = false;
				NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
			}
			if (addSum > 0) {
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception exception) {

		}
		// Errors in the whole reply are swallowed, but this delayed end-of-load message is sent
		// either way.
		message_queue.sendEmptyMessageDelayed(8207, 2000);
	}
	
	/**
	 * 从缓存文件中读取
	 * @param jsonObject
	 */
	public void DealWithFirstRequestFromCache(JSONObject jsonObject) {
		// The list is not cleared here; IsRepeat keeps cached items from being added twice, and
		// nothing is written back to the cache.
		try {
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			int arrlen = jsonArray.length();
			for (int i = 0; i < arrlen; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null) {
						if (!IsRepeat(Data
								.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper
									.appendElemIntoHashMapWithoutCheckRepeat(
											getInfo_fall(),
											Data.GetMetaData());
						}
					}

				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}

			}
			
		} catch (Exception exception) {
			if (lg.isDebug()) {
				exception.printStackTrace();
			}
		}
		listAdapter.notifyDataSetChanged();
		message_queue.sendEmptyMessageDelayed(8207, 2000);
	}

	/**
	 * Empties the rows and the repeat cache together, so the next page is judged against an empty
	 * history.
	 */
	public void prepareForNewest() {
		getInfo_fall().clear();
		ClearRepeatCache();
	}

	/**
	 * Like DealWithFirstRequest, but it redraws after every added item and caches only the item
	 * array.
	 */
	public void DealWithNewestRequest(JSONObject jsonObject) {
		prepareForNewest();
		try {
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null) {
						if (!IsRepeat(Data
								.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper
									.appendElemIntoHashMapWithoutCheckRepeat(
											getInfo_fall(),
											Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
							String pid = Data
									.GetValuefromKey(cfg_key.KEY_PID);
							DataHelper.IsEmpty(pid);
						}
					}

				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}

			}
			if (len == 0) {
				NeedRequestMore = false;
				NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
			}
			ConfigHelper.WriteConfig(cfg_cache.cacheUserMList,
					getApplicationContext(), userid, jsonArray.toString());
		} catch (Exception exception) {
			if (lg.isDebug()) {
				exception.printStackTrace();
			}
		}

	}

	/**
	 * Appends the next page after the current rows and moves the cursor on. An empty page stops
	 * further paging.
	 */
	public void DealWithTailRequest(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			int AddItemSum = 0;
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null) {
						if (!IsRepeat(Data
								.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper
									.appendElemIntoHashMapWithoutCheckRepeat(
											getInfo_fall(),
											Data.GetMetaData());
							++AddItemSum;
						}
					}

				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}

			}
			if (len == 0) {
				NeedRequestMore = false;
				NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
			}
			if (AddItemSum > 0) {
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception exception) {
			if (lg.isDebug()) {
				exception.printStackTrace();
			}

		}
	}

	/**
	 * The follower and liked-total helpers apply setNumberAddOne or setNumberSubOne to one header
	 * counter each.
	 */
	public void FollowerSumAddOne() {
		setNumberAddOne(cfg_key.KEY_FOLLOWERSUM);
	}

	public void FollowerSumSubOne() {
		setNumberSubOne(cfg_key.KEY_FOLLOWERSUM);
	}

	public void MovedSumAddOne() {
		setNumberAddOne(cfg_key.KEY_MOVEDTOTAL);
	}

	public void MovedSumSubOne() {
		setNumberSubOne(cfg_key.KEY_MOVEDTOTAL);
	}

	/**
	 * Runs one queued request per tick and then schedules itself again. With an empty queue it
	 * reschedules only while NeedTimer is true; once the chain stops, queued tasks wait until the
	 * next onResume restarts it.
	 */
	private void Timer() {
		int TIMER_DEFAULT_DELAY_TIME = cfg_Time.TIMER_DEFAULT_DELAY_TIME;
		Message msg = Task_queue.poll();
		if (msg != null) {
			switch (msg.what) {
			case 48:
				RequestUserDetail();
				break;
			case 32:
				lg.i(lg.fromHere(), "msg.what",
						"REQUEST_EVERYONE_TW_LIST_FIRST");
				LoadTw();
				break;
			case 34:
				lg.i(lg.fromHere(), "msg.what",
						"REQUEST_EVERYONE_TW_LIST_NEWEST");
				RequestHeadTw();
				break;
			case 36:
				lg.i(lg.fromHere(), "msg.what",
						"REQUEST_EVERYONE_TW_LIST_TAIL");
				RequestTailTw();
				break;
			case 50:
				FollowUser();
				break;
			case 52:
				UnFollowUser();
				break;
			default:
				break;
			}
			message_queue.postDelayed(new Runnable() {

				@Override
				public void run() {
					Timer();
				}
			}, TIMER_DEFAULT_DELAY_TIME);
		} else {
			if (NeedTimer) {
				message_queue.postDelayed(new Runnable() {

					@Override
					public void run() {
						Timer();
					}
				}, TIMER_DEFAULT_DELAY_TIME);
			}
		}
	}
	
	/**
	 * After a successful re-post, marks the first item with the msgid as re-posted and adds one to
	 * its count, then updates the first visible row that shows it. A missing count throws before
	 * the view is updated.
	 */
	private void ReMuzzik(String msgid) {
		try {
			int len = getInfo_fall().size();
            int i =0;
			for (; i < len; i++) {
				String mid = (String)getInfo_fall().get(i).get(cfg_key.KEY_MSGID); 
						
				if (mid.equals(msgid)) {
					getInfo_fall().get(i).put(cfg_key.KEY_IS_REPOST, true);
					int oldData = (Integer)getInfo_fall().get(i).get(cfg_key.KEY_RE_MUZZIK_SUM);
					getInfo_fall().get(i).put(cfg_key.KEY_RE_MUZZIK_SUM, oldData+1);
					break;
				}
			}
			
			len = list.getChildCount();
			View child = null ;
			for (i = 0; i < len; i++) {
				child = list.getChildAt(i);
				if(child!=null) {
					if(child instanceof TimelineContextView) {
						if (((TimelineContextView)child).mark_msgid.equals(msgid)) {
							((TimelineContextView) child).ReMuzzikSumAddOne();
							return ;
						}
					}else if (child instanceof TimelineContextViewHasImage) {
						if (((TimelineContextViewHasImage)child).mark_msgid.equals(msgid)) {
							((TimelineContextViewHasImage) child).ReMuzzikSumAddOne();
							return ;
						}
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Any result other than RESULT_OK is logged and ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "resultCode != RESULT_OK",
						"requestCode = " + requestCode + " resultCode = "
								+ resultCode);
			}
			return;
		}
		try {
			if (1108 == requestCode) {
				if(data.hasExtra("result"))
				{
					int result = data.getIntExtra("result", 0);
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "result", "result = "+result);
					}
					// Result 23 from AlertReMuzzik means the re-post is performed by the base
					// class, and the local count is raised for share_msgid.
					if (23 == result) {
						super.TryToReMuzzik(share_msgid);
						ReMuzzik(share_msgid);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
