/*
 * Shows another user's profile page as one pull-to-refresh list: the top rows hold the user's
 * info, and the rows after them are that user's muzziks, with a floating option bar and a player
 * title above the list. Network and cache reads run on plain threads that post Messages back to
 * one Handler, message_queue, and DispatchMessage routes each code to a parser, a UI refresh, a
 * page switch or the superclass. Startup resolves uid from the intent or from a cached name-to-id
 * map, replays cached replies, and queues a detail request that Timer runs once onResume has
 * started it. Each parser fills the shared data list, which the adapter displays, and then resets
 * PlayQueue from that list.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.IM.util.PlayMuzzikMessageSender;
import com.jallemex.Muzzik.IM.util.ScanProfileMessageSender;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.OtherUserDetailAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.LargeUserInfoItemOther;
import com.jallemex.Muzzik.view.MenuDialog;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.OperateMuzzik;
import com.jallemex.Muzzik.view.OperateMuzzikHasImage;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.jallemex.Muzzik.view.udetailOptionOther;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Error;
import config.cfg_Operate;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import model.TwDetailPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.AuthProfile;
import profile.NotificationProfile;
import profile.UserProfile;
import profile.WatchOnlineProfile;

import service.BackgroundService;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.NotificationHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.ErrorHelper;
import util.data.GabageCollectionHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

//user detail , info list, and operate list all in a ListView
public class NewUserDetailOther extends BaseActivity{

	// Data
	public String uid; //The user's id
	/**
	 * Set only from a parsed user detail reply, where it becomes the key of the name-to-id record
	 * that onCreate reads on later visits.
	 */
	String uname; //The user's name
	NormalPlayerTitle header;
	udetailOptionOther optionHeader;
	/**
	 * List positions count three header rows ahead of the data rows, so a list position and a data
	 * index differ by 3 wherever rows are clicked.
	 */
	BasePullDownRefreshListViewEx orgListview;
	OnRefreshListener RefreshListener;
	AdapterView.OnItemClickListener ItemClickListener;
	AbsListView.OnScrollListener ScrollListener;
	OtherUserDetailAdapter listAdapter;
	/**
	 * Each map is one muzzik row, kept in server order. getData creates the list lazily,
	 * prepareForNewest clears it, and the three list parsers append to it. The same list object is
	 * given to the adapter and to PlayQueue.reSetData.
	 */
	ArrayList<HashMap<String, Object>> data;
	
	/**
	 * Built on the first menu request in the 8195 branch and reused after that. The share dialog
	 * follows the same pattern in GoToSharePage.
	 */
	MenuDialog dialog;
	ShareDialog shareDialog;

	/**
	 * The list endpoint for this uid. readCache sets it when uid is already known, and message 56
	 * sets it after a lookup by name. LoadNewestMuzziks, RequestHeadTw and RequestTailTw all read
	 * it, so one of those two paths must run first.
	 */
	String REQUEST_URL;
	/**
	 * A private final int with a constant initializer is a compile-time constant, which is why it
	 * can serve as a case label in DispatchMessage.
	 */
	private final int INIT_UI_WITH_UID = 10090;

	/**
	 * The paging cursor for RequestTailTw. Non-LUC replies give it as the tail key; in the LUC
	 * build it is the createAt value of the last item added. An empty or null value makes the tail
	 * request go out without a cursor.
	 */
	String lastMuzzikId = null;

	/**
	 * Pending request tasks. readCache and onLoadMore add to it, and Timer removes and runs one
	 * task per tick, so requests are spaced by the timer delay instead of firing together.
	 */
	private Queue<Message> Task_queue = new LinkedList<Message>();

	/**
	 * Set true by onResume. Together with isFromNotification it decides whether message 8231
	 * updates the notification view or only marks the last notification as read.
	 */
	boolean isJustFromResume = false;
	boolean isFromNotification = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(),Tag);
		setContentView(R.layout.activity_new_udetail_other);

		// The Handler has to exist before the header, option bar, adapter and broadcast receivers
		// are built, because each of them is handed message_queue while it is created.
		initMessageQueue();

		initHeader();

		Initlistview();

		// Request image config
		MuzzikMemoCache.CheckAvatarCacheifNeedRemove(lg.fromHere());
		// Must come after Initlistview, because readCache and its replies use listAdapter and
		// orgListview.
		MuzzikMemoCache.CheckDetailImageCacheifNeedRemove(lg.fromHere());

		init();
		registerBrocast();

		// With no extras, uid stays null and no request, cache replay or delayed check is started.
		transferData = getIntent().getExtras();
		if (null != transferData) {
			// Only a uid passed directly can come from a notification tap, so the notification
			// counters are adjusted only on this path.
			if (transferData.containsKey(cfg_key.KEY_UID)) {
				uid = transferData.getString(cfg_key.KEY_UID);
				readCache();
				UpdateNotificationCount();
			} else {
				// Falls back to the name-to-id record written by AckRequestUserDetail. On a miss,
				// the page asks the server by name, and the later reply supplies uid.
				String userid = ConfigHelper.ReadConfig( cfg_cache.mapNameToId,
						                                 this,
						                                 transferData.getString(cfg_key.KEY_UNAME) );
				if ( !DataHelper.IsEmpty(userid) ) {
					uid = userid;
					readCache();
				} else {
					RequestUserDetailByName();
				}
			}
			if (null != message_queue) {
				// The 2-second delay gives a name lookup or cache read time to set uid. If uid is
				// still empty by then, nothing is sent. Otherwise a profile-view message goes to
				// the user, but only if that user watches the current user online.
				message_queue.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							if (!DataHelper.IsEmpty(uid)) {
								WatchOnlineProfile.IfNullInit(getApplicationContext(), uid);
								if (WatchOnlineProfile.isTargetWatchOnMe(getApplicationContext(), uid)) {
									new ScanProfileMessageSender(getApplicationContext(), uid,
											Conversation.ConversationType.PRIVATE);
								}
							}
						} catch (Exception e) {
							if (lg.isDebug()) e.printStackTrace();
						}
					}
				}, 2000L);
			}
		}
	}
	/**
	 * Runs only when the intent says it came from a notification. For a follow notification it
	 * lowers the unread message and unread follow counts by one each, posts 12339 to
	 * BackgroundService, and asks for the notification's deletion when a non-empty id was passed.
	 */
	public void UpdateNotificationCount() {
		try {
			if (transferData.containsKey(cfg_key.KEY_FROM)
					&& cfg_key.KEY_NOTIFICATION.equals(transferData.getString(cfg_key.KEY_FROM))) {
				isFromNotification = true;
				
				String type = transferData.getString(cfg_key.KEY_TYPE);
				if (lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(), "type:" + type);
				
				// If KEY_TYPE is missing, type is null and equals throws into the catch below, so
				// no count is lowered.
				if (type.equals(cfg_key.ACTION_FOLLOW)) { //Cancel the new follow notification
					NotificationProfile.UnReadMessageCountUpdate(-1);
					NotificationProfile.UnReadFollowCountUpdate( getApplicationContext(),-1);
					BackgroundService.PostEmptyMessage(12339);

					if (transferData.containsKey(cfg_key.KEY_NOTIFYID)) {
						String notifyId = transferData.getString(cfg_key.KEY_NOTIFYID);
						if (!DataHelper.IsEmpty(notifyId))
							NotificationHelper.RequestDeleteNotifycation(notifyId);
					}					
				}
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Lazy creation means every caller, including the adapter in SetAdapter, gets the same
	 * non-null list.
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		if (null == data) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		return data;
	}

	/**
	 * The adapter is given message_queue, so rows can post their taps and actions back to
	 * DispatchMessage. A failure here is only printed, which leaves listAdapter null.
	 */
	public void SetAdapter() {
		try {
			listAdapter = new OtherUserDetailAdapter(this,
					message_queue, // message dispatch queue
					getData(), // details data
					R.layout.activity_userdetail); // list declare xml

			orgListview.setAdapter(listAdapter);
			listAdapter.setAdapterName(Tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Initlistview() {
		// Hidden at first. The scroll listener shows it once the info rows have scrolled mostly
		// out of view, and register wires its actions to message_queue.
		optionHeader = (udetailOptionOther) findViewById(R.id.optionHeader);
		optionHeader.setVisibility(View.GONE);
		optionHeader.register(message_queue, Tag);

		orgListview = (BasePullDownRefreshListViewEx) findViewById(R.id.listview);
		SetAdapter();
		orgListview.setParentMessageQueue(message_queue);

		// A pull-down reloads both the user detail and the first page and turns paging back on.
		// Load more only queues task 36 for Timer, which turns it into RequestTailTw, and shows
		// the footer spinner, as long as NeedRequestMore is still true.
		RefreshListener = new OnRefreshListener() {

			@Override
			public void onRefresh() {
				RequestUserDetail();
				LoadNewestMuzziks();
				NeedRequestMore = true;
			}

			@Override
			public void onLoadMore() {
				if (NeedRequestMore) {
					listAdapter.addFooterRefresh(lg.fromHere(), 8208);
					DataHelper.DistributeTask(Task_queue, 36, null);
				}
			}
		};

		ItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				try {
					if ( null != message_queue) {
						// Only timeline rows react to a tap. For example, list position 5 reads
						// data index 2 because of the three header rows. The page switch 23
						// carries the row's msgid, plus this uid as KEY_FROM.
						if ( view instanceof TimelineContextView
								|| view instanceof TimelineContextViewHasImage) {
							// the list has three header rows before the muzzik items
							String msgid = (String) getData().get(positon-3).get(cfg_key.KEY_MSGID); // Gets the msgid
							// get message ID , pack bundle then post to parent activity
							HashMap<String, Object>params = new HashMap<String, Object>();
							params.put(cfg_key.KEY_MSGID,msgid);
							params.put(cfg_key.KEY_FROM,uid);
							if ( null != message_queue){
								message_queue.sendMessage( DataHelper.getPageSwitchMsg(null, 23, params));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		ScrollListener = new AbsListView.OnScrollListener() {

			// Per-listener state: whether the last gesture was a fling, and the first visible
			// index when that fling began. The idle branch compares against it to decide the
			// scroll direction.
			boolean isFling = false;
			int lastidx = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				orgListview.onScrollStateChanged(view, scrollState);
				switch (scrollState) {

				// Tells the adapter a fling is in progress, so rows can defer work until the list
				// settles.
				case SCROLL_STATE_FLING:
					lastidx = orgListview.firstItemIndex;
					isFling = true;

					listAdapter.Fling();

					break;
				// When a fling stops, visible rows and the info row's avatar are refreshed, and
				// images are prefetched in the direction of travel. A plain idle without a fling
				// only refreshes the play buttons.
				case SCROLL_STATE_IDLE:
					listAdapter.CancelFling();

					if (isFling) {

						try {
							UIHelper.updateTimelineUI(orgListview, 8265);

							if (true == orgListview.isStop) {
								
								int len = orgListview.getChildCount();
								for (int i = 0; i < len; i++) {
									View child = orgListview.getChildAt(i);
									if (null != child) {
										if (child instanceof LargeUserInfoItemOther) {
											((LargeUserInfoItemOther) child).updateAvatar();
											break;
										}
									}
								}
							}
						} catch (Exception e) {
							if (lg.isDebug())
								e.printStackTrace();
						}

						// Worked case: a fling that starts at index 4 and settles with the last
						// visible index at 12 counts as downward and prefetches from 12. If the
						// last index ends below 4, the fling counts as upward and prefetches above
						// the first visible index.
						if (orgListview.lastItemIndex >= lastidx) {
							ReqBelowImages(orgListview.lastItemIndex);
						} else {
							ReqAboveImages(orgListview.firstItemIndex);
						}
					}else{
						UIHelper.updateTimelinePlayButton(orgListview);
					}
					isFling = false;
					
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				orgListview.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

				// Example with 50dp: when row 1 is first visible and its bottom edge is at or
				// above 50dp from the list top, the bar shows; if it sits lower, the bar hides.
				// From row 2 on the bar always shows, and at row 0 it always hides.
				if (firstVisibleItem > 0) {
					try {
						if (1 == firstVisibleItem) {
							View child = view.getChildAt(0);
							if (child.getBottom() <= DataHelper.dip2px(getApplicationContext(),
									50.0F)) {
								optionHeader.setVisibility(View.VISIBLE);
							} else {
								optionHeader.setVisibility(View.GONE);
							}
						} else {
							optionHeader.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						if (lg.isDebug())
							e.printStackTrace();
					}

				} else {
					optionHeader.setVisibility(View.GONE);
				}
			}
		};

		orgListview.setonRefreshListener(RefreshListener);
		orgListview.setOnItemClickListener(ItemClickListener);
		orgListview.setOnScrollListener(ScrollListener);
	}

	/**
	 * Asks the caches for the row's avatar and small detail image, but only for the keys the row
	 * has. An index past the end throws to the caller, which ends the prefetch loop.
	 */
	public void ReqItemImages(int pos) {
		if (getData().get(pos).containsKey(cfg_key.KEY_UID)) {
			CacheHelper.ReqUserAvatar((String) getData().get(pos).get(cfg_key.KEY_UID));
		}

		if (getData().get(pos).containsKey(cfg_key.KEY_IMAGE)) {
			CacheHelper.ReqSmallDetailImage((String) getData().get(pos).get(cfg_key.KEY_IMAGE));
		}
	}

	/**
	 * Covers at most six rows. For example, position 10 with 100 rows requests 10 to 15, while
	 * position 10 with 12 rows stops after 11.
	 */
	public void ReqBelowImages(int position) {
		int size = getData().size();
		int end = position + 5;
		for (int i = position; i < size && i <= end; i++) {
			try {
				ReqItemImages(i);
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Walks upward over at most six rows and never below 0. For example, position 7 requests 7
	 * down to 2, and position 3 requests 3 down to 0.
	 */
	public void ReqAboveImages(int position) {
		int end = position - 5;
		for (int i = position; i >= 0 && i >= end; i--) {
			try {
				ReqItemImages(i);
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
				break;
			}
		}
	}

	@Override
	public void registerBrocast() {
		super.registerBrocast();

		addImageBrocast();
		addPlayerBrocast();
		addFollowBrocast();
		addHotRateUpdateBrocast();

		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add( 12318 );

		// Types and codes are paired by index, so the two lists must grow together in the same
		// order or a broadcast will post the wrong code.
		int len = brocast_types.size();
		for (int i = 0; i < len; i++) {
			receivers.add(DataHelper.MakeBrocastReceiver( this,
					                                      message_queue,
					                                      brocast_types.get(i),
					                                      brocats_codes.get(i) ));
		}
	}

	public void initHeader() {

		// The header posts its own actions through message_queue and tags them with this page's
		// Tag.
		header = (NormalPlayerTitle) findViewById(R.id.detail_header);
		header.register(message_queue, Tag);

		header.setTitle(R.drawable.title_udetail_profile_zh);
	}

	/**
	 * Needs initHeader to have run, since it calls into header.
	 */
	public void init() {

		header.loadMusicInfo();

		initNotifyer();
		
	}	
	
	@SuppressLint("HandlerLeak")
	// handler that passes every message to DispatchMessage
	public void initMessageQueue() {
		// Every message is handled on the main thread through DispatchMessage, which is what lets
		// the worker threads post replies that touch views.
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};
		message_queue = message_queue;
	}

	//flush the like status
	public void AsynMoveState() {
		// Walks only the rows that are currently visible and asks each timeline or operate row to
		// redraw its like state. Rows of other types are left alone.
		int len = 0;
		View child;
		try {
			len = orgListview.getChildCount();
			for (int i = 0; i < len; i++) {
				child = orgListview.getChildAt(i);
				if (null != child) {
					if (child instanceof TimelineContextView) {
						((TimelineContextView) child).updateLikeState();
					} else if (child instanceof TimelineContextViewHasImage) {
						((TimelineContextViewHasImage) child).updateLikeState();
					} else if (child instanceof OperateMuzzik) {
						((OperateMuzzik) child).updateLikeState();
					} else if (child instanceof OperateMuzzikHasImage) {
						((OperateMuzzikHasImage) child).updateLikeState();
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}

	}
	
	public void RequestNewProfileData() {
		RequestUserDetail(); // Updata user info
	}
	
	/**
	 * Parses a detail reply into the adapter and the option bar, then records name to uid and uid
	 * to the raw reply. onCreate later reads the first record, and readCache replays the second. A
	 * reply that carries the LUC marker also holds the first page of muzziks, which is parsed at
	 * once.
	 */
	public UserDetailAckData AckRequestUserDetail(JSONObject jsonObject) {
		UserDetailAckData Data = new UserDetailAckData();
        if (Data.GetData(jsonObject) != null) {
            if (lg.isDebug())
            	lg.i(lg.fromHere(), Tag, Data.GetMetaData().toString());
            
            try {
        		// flush listview data
        		listAdapter.setUserinfo( lg.fromHere(), Data.GetMetaData());
        		listAdapter.hasLoadUserInfo(); //finished load user info
                uname = Data.GetValuefromKey(cfg_key.KEY_UNAME);
                uid = Data.GetValuefromKey(cfg_key.KEY_UID);

                optionHeader.setData(Data.GetMetaData());

                ConfigHelper.WriteConfig( cfg_cache.mapNameToId,                 //write record into ConfigFile
            			 				  getApplicationContext(),
            			 				  uname,
            			 				  uid);
                
                ConfigHelper.WriteConfig( cfg_cache.cacheUserDetail,                //write record into ConfigFile
            			 				  getApplicationContext(),
            			 				  uid,
            			 		          jsonObject.toString());
                
                if ( jsonObject.has(cfg_key.LUC.isLucVersion) ) {
            		AckFirstRequestMuzziks(jsonObject); //read the LUC info , parse the first page
            	}
                
            } catch (Exception e) {
            	if ( lg.isDebug()) e.printStackTrace();
            }
        }
        // Runs even when parsing fails, so the list always redraws after a detail reply. The
        // returned object lets message 56 check whether any metadata came back.
        listAdapter.notifyDataSetChanged();
        return Data;
	}
	
	public void RequestUserDetail() { //HTTP GET : udetail
		// Reads uid when the thread runs, not when the request is started, so a uid set in the
		// meantime is used.
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,uid)	);
				
				// A failed reply is posted as 49 too, so that the pull-to-refresh spinner is
				// stopped.
				Message msg = HttpHelper.Get(cfgUrl.udetail(uid), 48, nameValuePairs);
				if (!HttpHelper.IsSuccessRequest(msg)) {
					msg.what = 49;
				}
				if (null != message_queue)
					message_queue.sendMessage(msg);
			}

		}.start();
	}

    @Override
    public void DispatchMessage(Message msg) {
		// Logs each code in debug builds, except the frequent position, title, render and
		// image-load codes that would flood the log.
		if ( lg.isDebug() ) {
			if ( cfg_Operate.OperateType.BROCAST_PLAY_POSITION  != msg.what &&
			     cfg_Operate.OperateType.SWITCH_TITLE  != msg.what &&
			     cfg_Operate.OperateType.REQUEST_MORE_FINISH  != msg.what &&
			     cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS  != msg.what &&
			     cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what &&
			     cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH != msg.what &&
			     cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS != msg.what){
				lg.i(lg.fromHere(), "msg.what", msg.what + " " + cfg_Operate.getMessageType(msg.what));
			}
		}

		switch (msg.what) {

		case 33:

		case 37:
		
		case 1056:
			
			// Closes the progress bar even when the reply holds no JSON, so a failed list request
			// never leaves the bar spinning.
			InitLodingFinish(); // Close the progress bar
			
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			if ( null != jsonObject ) {
				
				if (JSONHelper.IsRequestSuccess(jsonObject)) {
				// Replies for the first page, for more items and from the cache share the null and
				// success checks above, and only then branch to their parsers.
				switch (msg.what) {
					
				case 33: // first page of the muzzik list
					
					AckFirstRequestMuzziks(jsonObject);
					break;
					
				case 37: // more muzzik info
					
					AckRequestMoreMuzziks(jsonObject);
					break;
					
				case 1056: // muzzik list read from the local cache
					
					AckGetRequestMuzziksFromCache(jsonObject);
					break;
				}
				} else {
					DealWithRequestErrorMessage(jsonObject);
				}
			}
			break;

		case 49: // user detail (network or local cache)
			
			// The refresh spinner is stopped whether or not the reply succeeded, which is why
			// failed detail requests are also routed to 49.
			if (HttpHelper.IsSuccessRequest(msg)) {
				AckRequestUserDetail(JSONHelper.getResponseFromMessage(msg));
			}
			orgListview.onRefreshComplete();
			break;

		case 50: 
			
			// Follow. A guest is sent to log in instead, and the page name and uid are saved in
			// AuthProfile so the follow can be finished after login.
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				//while not log in ,set the follow to the user after login in 
				AuthProfile.setPageName(Tag);
				AuthProfile.setParams(cfg_key.KEY_UID, uid);

				GotoAuth();
			} else {
				try {

					// The follow state and follower count change locally before the superclass
					// handles the follow, so the row updates at once.
					listAdapter.UDetail.put(cfg_key.KEY_ISFOLLOW, true);
					FollowerSumAddOne();

					listAdapter.notifyDataSetChanged();
					super.DispatchMessage(msg);

				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}

			}
			break;

		// Unfollow. It mirrors 50: same login guard, then the follow flag is cleared and the
		// follower count goes down by one, never below 0.
		case 52:
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				AuthProfile.setPageName(Tag);
				AuthProfile.setParams(cfg_key.KEY_UID, uid);
				
				GotoAuth();
			} else {
				try {
					listAdapter.UDetail.put(cfg_key.KEY_ISFOLLOW, false);
					FollowerSumSubOne();

					listAdapter.notifyDataSetChanged();
					super.DispatchMessage(msg);
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
			}

			break;

		// The reply to a lookup by name. Once it is parsed, uid is known, so the list URL is built
		// from it and the first page is requested.
		case 56://Get user info and new muzzik list (first)
			
			jsonObject = JSONHelper.getResponseFromMessage(msg);
			
			if ( null != jsonObject ) {
				if ( JSONHelper.IsRequestSuccess(jsonObject) ) {
					UserDetailAckData data = AckRequestUserDetail(jsonObject);
					
					if (null != data.GetMetaData()) {
						// flush listview data
						listAdapter.setUserinfo(lg.fromHere(), data.GetMetaData());
						listAdapter.hasLoadUserInfo(); //finished load user info
						listAdapter.notifyDataSetChanged();
						optionHeader.setData(data.GetMetaData());
					}
					
		            REQUEST_URL = cfgUrl.umlist(uid);
					header.setTitle(R.drawable.title_udetail_profile_zh);
					
					LoadNewestMuzziks(); //load muzzik list into listview
				}
			}
			break;

		// Image results are applied only while the timer is enabled and the list has stopped
		// scrolling, so a moving list is not redrawn.
		case 8292:
			try {
				if ( NeedTimer ) {
					if (orgListview.isStop) {
						UIHelper.AssignmentDetailImageInListView(orgListview, msg);
					}
				}
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
			}
			break;

		case 8234:
			AsynMoveState();
			break;

		// Posted one second after each onResume. It refreshes visible timeline rows and the first
		// info row's avatar, again only while the list is still.
		case 8237:
			try {
				if ( NeedTimer ){
					
					if (orgListview.isStop) {
						UIHelper.updateTimelineUI(orgListview, 8265);
						
						int len = orgListview.getChildCount();
						for (int i = 0; i < len; i++) {
							View child = orgListview.getChildAt(i);
							if (null != child) {
								if (child instanceof LargeUserInfoItemOther) {
									((LargeUserInfoItemOther) child).updateAvatar();
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
			}
			break;

		// The user detail is refetched only if the event names this page's user. A null uid throws
		// into the catch and is ignored.
		case 12313:
		case 12314:
			try {
				Bundle bundle = (Bundle) msg.obj;
				String id = (String) bundle.get(cfg_key.KEY_UID);
				if (uid.equals(id)) {
					RequestUserDetail();
				}
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
			}
			break;
		case 12303:
			try {
				String msgid = (String) msg.obj;

				UIHelper.AssignmentMessageInListView(orgListview, msgid);
			} catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
			}
			break;

		// UI actions come packed with an int "url" that picks the action. Those not handled here
		// fall through to the superclass.
		case 8195:
			
			Bundle bundle = (Bundle) msg.obj;
			int url = bundle.getInt("url");

			switch (url) {
			
			// Login from this page. AuthProfile remembers the page and uid so the flow can return
			// here after the superclass starts the login.
			case 35://go to login
				
				AuthProfile.setPageName(Tag);
				AuthProfile.setParams(cfg_key.KEY_UID, uid);
				
				super.DispatchMessage(msg);
				break;

			case 21://go to the user's fans

				GoToFollowedPage();
				
				break;

			case 20: //go to the user's followings
					
				GoToFollowingPage();
				break;
				
			case 37:
				
				GoToSharePage(bundle);
				
				break;
				
			case 78:
				
				GoToShareDestinationPage(msg);
				break;
				
				
			case 70://relay
				
				if ( DataHelper.IsEmpty(UserProfile.getToken()) ) {
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_UID, uid);
					
					GotoAuth();
				} else {
					TryToReMuzzik( msg );
				}
				
				break;
				
			case 96://delete relay content
				
				TryToDeleteReMuzzik(msg);
				break;
				
			// Like the menu below, these actions need a token. When logged in, the open menu
			// dialog is dismissed before the superclass acts.
			case 56:
			case 84:
				if ( DataHelper.IsEmpty(UserProfile.getToken()) ) {
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_UID, uid);
					
					GotoAuth();
				} else {
					dialog.dismiss();
					
					super.DispatchMessage(msg);
				}
				break;
			// Shows the operation menu. Only logged-in users get it, and the dialog is built once
			// and wired to message_queue.
			case 55: // show the operation menu

				if ( DataHelper.IsEmpty(UserProfile.getToken()) ) {
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_UID, uid);
					
					GotoAuth();
				} else {
					if (null == dialog) {
						dialog = new MenuDialog(this);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setMessageQueue(message_queue,Tag);
					}
					dialog.show();
				}
				break;
				
			case 57:
				if ( null != dialog) dialog.dismiss();
				super.DispatchMessage(msg);
				break;
				
			case 39: //edit the user info
				
				Analyser.submitPageUseToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_EDIT_USERINFO);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), EditUserInfo.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);

				break;
				
			case 93:
				
				Analyser.submitPageUseToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_USERINFO_DETAIL);
				
				try {
					intent = new Intent();
					
					intent.putExtra(cfg_key.KEY_UID,uid);
					intent.setClass(getApplicationContext(), UserInfoDetail.class);
					
					startActivity(intent);
					
					overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);

				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			// Opens Songlist with an intent built from the action's bundle.
			case 49:

				Analyser.submitUserActionToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_SONG_LIST);
                intent = DataHelper.getUserDetailIntent(bundle);
                intent.setClass(this, Songlist.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
				break;
			// The large avatar opens here only for this page's user. Taps on other users' avatars
			// go to the superclass.
			case 22: // Go to the alert large avatar 
                try {
                	String userid = bundle.getString(cfg_key.KEY_UID);
                	
                	if ( uid.equals(userid)) {
						Analyser.submitPageUseToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_ALERT_LARGE_AVATAR);
						
                		intent = new Intent();
                		intent.putExtra(cfg_key.KEY_UIMG, bundle.getString(cfg_key.KEY_UIMG));
	                	intent.putExtra(cfg_key.KEY_UID,userid);
	                	intent.setClass(this, AlertAvatar.class);
	                	startActivity(intent);
	                	overridePendingTransition(R.anim.grow, R.anim.nothing);
                	} else {
                		super.DispatchMessage(msg);
                	}
                } catch (Exception e) {
                	if ( lg.isDebug()) e.printStackTrace();
                }
				break;
				
			default:
				super.DispatchMessage(msg);
				break;
			}

			break;

		// Sent by readCache in non-LUC builds once the cached replies have been posted, so the
		// first network page loads after the cached content is shown.
		case INIT_UI_WITH_UID:

			header.setTitle(R.drawable.title_udetail_profile_zh);
			LoadNewestMuzziks(); // load muzzik list first
			break;

		// Each player state is mirrored on both the visible list rows and the header. A pause is
		// shown with the same stopped state as a stop.
		case 8220:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
			UIHelper.setPlayState_Loading(orgListview);
			
			header.DispatchMessage(msg,NeedTimer);
			break;
		case 8221:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
			
			UIHelper.setPlayState_Play(orgListview);
			
			header.DispatchMessage(msg,NeedTimer);
			break;
		case 8222:
		case 8260:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
			
			UIHelper.setPlayState_Stop(orgListview);
			header.DispatchMessage(msg,NeedTimer);
			break;
		case 8227:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
			
			UIHelper.setPlayState_Stop(orgListview);
			header.DispatchMessage(msg,NeedTimer);
			break;
			
		case 8231:
			if (lg.isDebug()) {
				lg.i(lg.fromHere(),lg._FUNC_(),Tag + "-BROCAST_NOTIFICATION_UPDATE " 
							   + "NeedTimer:" + NeedTimer
							   + " null != notifyer :" + (null != notifyer));
			}
			if (lg.isDebug()) {
				lg.i(lg.fromHere(),lg._FUNC_(),Tag + "-isJustFromResume " 
						   + "isJustFromResume:" + isJustFromResume
						   + " isFromNotification:" + isFromNotification);
			}
			// The notification view is left alone on a resume from a follow notification about
			// this same user, since this page already shows it. In that case the notification is
			// marked read and the flag is cleared, so this happens once.
			boolean IgnoreUpdateNotifyView = false;
			if (isJustFromResume && isFromNotification) {
				try {
					JSONObject notification = NotificationProfile.getLastNotification();
					
					if (null != notification) {
						String type = notification.optString(cfg_key.KEY_TYPE) + "";
						if (type.equals(cfg_Brocast.NOTIFY_ACTION_FOLLOW)) {
							JSONObject tmpjsonObject = notification.optJSONObject(cfg_key.KEY_MUZZIK); // seperate the response
							String mid = tmpjsonObject.optString(cfg_key.KEY_ID); 
							if (mid.equals(uid)) IgnoreUpdateNotifyView = true;
						}
					}
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
			if (!IgnoreUpdateNotifyView) {
				super.DispatchMessage(msg);
			} else {
				isFromNotification = false;
				NotificationProfile.markLastNotificationRead();
			}
			break;

		// Loads this user's list into PlayQueue and opens Player. A play message goes to the user
		// only if the muzzik now playing belongs to someone else, the current user is logged in,
		// the target watches them online, and a cached detail exists that is not marked deleted.
		case 12319: // play the user's muzziks
			try {
				
				PlayQueue.setCurrentPlayUid(uid);
				PlayQueue.reSetData(Tag, uid, getData(), lastMuzzikId);
				
				String puid = (String) TwDetailPool.getTwDetailInfo(PlayQueue.getCurrentPlayMuzzikId()).get(cfg_key.KEY_UID);
				
				if (!puid.equals(uid)) {
					if (!DataHelper.IsEmpty(UserProfile.getToken())) {
						if (WatchOnlineProfile.isTargetWatchOnMe(getApplicationContext(), uid)) {
							
							String mdetail = ConfigHelper.ReadConfig( cfg_cache.cacheMuzzikDetail,
														              getApplicationContext(),
														              PlayQueue.getCurrentPlayMuzzikId());
							
							if ( !DataHelper.IsEmpty(mdetail)
									&& !mdetail.equals(cfg_Error.msg_deleted)) {
								new PlayMuzzikMessageSender(getApplicationContext(), uid,
										Conversation.ConversationType.PRIVATE, mdetail);
							}
						}
					}
				}
			}catch (Exception e) {
				if (lg.isDebug())
					e.printStackTrace();
			}

			try {
				Intent i = new Intent();
				i.setClass(this, Player.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);

			} catch (Exception e) {
			}
			break;
		
		default:
			super.DispatchMessage(msg);
			break;
		}
	}
    
	//go to the share page 
	public void GoToSharePage(Bundle bundle) {
		
		// If the bundle lacks either key, the field keeps its earlier value, so a share can reuse
		// the last msgid or URL.
		if ( bundle.containsKey(cfg_key.KEY_MSGID)) {
			share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		}
		if ( bundle.containsKey(cfg_key.KEY_WEBSITE_URL)) {
			share_url = bundle.getString(cfg_key.KEY_WEBSITE_URL);
		}
		
		boolean isAllowShare = true;
		
		// A muzzik found in TwDetailPool with the private flag set cannot be shared, and the user
		// gets a toast. Muzziks not in the pool are allowed through.
		if (!DataHelper.IsEmpty(share_msgid)
				&& TwDetailPool.isContain(share_msgid)) {
			if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE)
					&& (Boolean) TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE)) {
				isAllowShare = false;
				ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
			}
		}
		
		if (isAllowShare) {
			if (null == shareDialog) {
				shareDialog = new ShareDialog(this);
				shareDialog.setCanceledOnTouchOutside(true);
				shareDialog.register(message_queue);
			}
			shareDialog.show();
		}
	}
	
	// Go to share the specific page
		public void GoToShareDestinationPage(Message msg) {

			// The dialog is closed first. The chosen target arrives as a view id in KEY_ID.
			if (null != shareDialog) shareDialog.dismiss();
			Bundle params = (Bundle) msg.obj;
			// For the weibo target, the visible row showing share_msgid is drawn into a new
			// ARGB_8888 bitmap of the row's size. If that row is off screen, shareBmp stays null.
			if (params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo) {
				try {
					shareBmp = null;
					
					int len = orgListview.getChildCount();
					for (int i = 0; i < len; i++) {
						try {
							View child = orgListview.getChildAt(i);
							if (child instanceof TimelineContextView) {
								if (((TimelineContextView) child).mark_msgid.equals(share_msgid)) {
									shareBmp = Bitmap.createBitmap( child.getWidth(),
																	child.getHeight(),
																	Bitmap.Config.ARGB_8888);
									Canvas canvas = new Canvas(shareBmp);
									child.draw(canvas);
									break;
								}
							} else if (child instanceof TimelineContextViewHasImage) {
								if (((TimelineContextViewHasImage) child).mark_msgid.equals(share_msgid)) {
									shareBmp = Bitmap.createBitmap( child.getWidth(),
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

            // The superclass is asked to share only when the muzzik's details are in TwDetailPool.
            if (TwDetailPool.isContain(share_msgid)) {
            	super.GoToShareDestinationPage(msg, Tag );
            }

		}

		/**
		 * Keeps the msgid in share_msgid and opens a confirmation screen with request code 1108.
		 * onActivityResult relays share_msgid only when the result is 23, so the field must not
		 * change while the screen is open.
		 */
		public void TryToReMuzzik(Message msg) {
			Bundle bundle = (Bundle) msg.obj; // get pack of data
	        share_msgid = bundle.getString(cfg_key.KEY_MSGID); // get the msgid of muzzik which ruquest from muzzikid
	        Intent intent = new Intent();
			 intent.setClass(this, AlertReMuzzik.class);
			 startActivityForResult(intent,1108);
		}
		
		/**
		 * Same pattern with request code 1112. The delete goes ahead only when the result is 24.
		 */
		public void TryToDeleteReMuzzik(Message msg) {
			Bundle bundle = (Bundle) msg.obj; // get pack of data
	        share_msgid = bundle.getString(cfg_key.KEY_MSGID); // get the msgid of muzzik which ruquest from muzzikid
	        Intent intent = new Intent();
			 intent.setClass(this, AlertDeleteReMuzzik.class);
			 startActivityForResult(intent,1112);
		}
		
		// go to that guy's following page
		public void GoToFollowingPage() {
			// Opens UserList with a title, this user's followings URL and uid, so the list page
			// knows what to load.
			Analyser.submitUserActionToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_FOLLOWING);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_TITLE, cfg_key.KEY_TITLE_FOLLOWING);
			bundle.putString( cfg_key.KEY_REQURL,
					          cfgUrl.followings(uid) );
			bundle.putString( cfg_key.KEY_UID, uid );
			intent.putExtras(bundle);
			intent.setClass(this, UserList.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
		}

		// go to that guy 's followed page
		public void GoToFollowedPage() {
			// Same as the followings page, but with the fans title and the fans URL for this uid.
			Analyser.submitUserActionToUmeng(getApplicationContext(),Tag,cfg_key.PageUse.KEY_PAGE_FOLLOWER);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_TITLE, cfg_key.KEY_TITLE_FANS);
			bundle.putString( cfg_key.KEY_REQURL, cfgUrl.fans(uid));
			bundle.putString(cfg_key.KEY_UID, uid );
			intent.putExtras(bundle);
			intent.setClass(this, UserList.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
		}
	
		//Loadmore list resolve
		public void AckRequestMoreMuzziks(JSONObject jsonObject) {
			// Appends the next page to data, skipping msgids that IsRepeat reports, then resets
			// PlayQueue. An item that fails to parse is skipped without ending the loop.
			try {
				JSONArray jsonArray =null;
				// LUC replies carry their items under the list key or, failing that, the feeds
				// key. If neither is present, jsonArray stays null and the outer catch ends the
				// method without changes.
				if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
					if ( jsonObject.has(cfg_key.LUC.list)) {
						jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
					} else if( jsonObject.has(cfg_key.LUC.feeds)){
						jsonArray = jsonObject.getJSONArray(cfg_key.LUC.feeds);
					}
				} else {
					jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
					lastMuzzikId = jsonObject .optString(cfg_key.KEY_TAIL);
				}
				
				int AddItemSum = 0;
				int len = jsonArray.length();

				for (int i = 0; i < len; i++) {
					try {
						JSONObject item = jsonArray.getJSONObject(i);

						TwListAckData Data = new TwListAckData();
						if (null != Data.GetData(item)) {
							
							if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))){ //check if it has already exist
								
								// Save the response data to memery
								DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
								AddItemSum++;
								
								// In the LUC build the cursor moves to the createAt value of each
								// item added, so after the loop it holds the last new item's
								// value.
								if (cfgVersion.isLucVersion()) {
									lastMuzzikId = item.getString(cfg_key.LUC.createAt);
								}
							}
						}
					} catch (Exception e) {
						if (lg.isDebug())
							e.printStackTrace();
					}
				}
				
				listAdapter.hasLoadMuzziks(); // finished load muzzik list

				// An empty page ends paging, removes the footer spinner and reports that load more
				// has finished.
				if (0 == len) {
					NeedRequestMore = false;
					listAdapter.cancelFooterRefresh();//cancel footer refresh status
					NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
				}
				
				if ( AddItemSum > 0 ) {
					listAdapter.notifyDataSetChanged();
				}

				// Paging also stops once every muzzik is loaded. For example, with a total of 40
				// in the user info, the page that brings data to 40 rows turns NeedRequestMore
				// off.
				if ( getData().size() == getNumberInInfo(cfg_key.KEY_MUZZIKTOTAL)  ) {
					NeedRequestMore = false;
					listAdapter.cancelFooterRefresh();//cancel footer refresh status
				}
				
				PlayQueue.reSetData(Tag, uid, getData(), lastMuzzikId);
				
			} catch (Exception e) {
				if ( lg.isDebug()) e.printStackTrace();
			}
		}

		/**
		 * Replaces the list with the first page instead of appending to it. It has the same LUC
		 * key choice and cursor rules as AckRequestMoreMuzziks, and it is reached both from
		 * message 33 and from a detail reply that carries the LUC marker.
		 */
		public void AckFirstRequestMuzziks(JSONObject jsonObject)
		{
			// Clears data and calls ClearRepeatCache, so IsRepeat does not reject items that were
			// shown before the refresh.
			prepareForNewest();//Request the latest (empty listtmp)
	        try {
	        	JSONArray jsonArray = null;
	        	if ( jsonObject.has(cfg_key.LUC.isLucVersion)) {
	        		// Starts the LUC cursor empty. The loop then sets it to the createAt value of
	        		// the last item added.
	        		lastMuzzikId = "";
					if ( jsonObject.has(cfg_key.LUC.list)) {
						jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
					} else if( jsonObject.has(cfg_key.LUC.feeds)){
						jsonArray = jsonObject.getJSONArray(cfg_key.LUC.feeds);
					}
				} else {
					jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
					lastMuzzikId = jsonObject .optString(cfg_key.KEY_TAIL);
				}
				
				int len = jsonArray.length();
	
				int addSum = 0;
				for ( int i=0; i < len; i++) {
					try {
						JSONObject item = jsonArray.getJSONObject(i);
						
						TwListAckData Data = new TwListAckData();
						if (null != Data.GetData(item)) {
							if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))){ //check if it has already exist
								
								DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
								addSum++;
								
								if (cfgVersion.isLucVersion()) {
									lastMuzzikId = item.getString(cfg_key.LUC.createAt);
								}
							}
						}
					} catch (Exception e) {
						if ( lg.isDebug()) e.printStackTrace();
					}
				}
				
				//update the local cache
				ConfigHelper.WriteConfig( cfg_cache.cacheUserMList,
						                  getApplicationContext(),
						                  uid,
						                  jsonObject.toString());
				
				// The raw reply was saved under uid just above; readCache replays it as message
				// 1056 on the next visit. An empty first page switches paging off.
				if (0 == len) {
					NeedRequestMore = false;
					NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
				}
				
				listAdapter.hasLoadMuzziks();

				if ( addSum > 0) listAdapter.notifyDataSetChanged();
				
				PlayQueue.reSetData(Tag, uid, getData(), lastMuzzikId);
				
			} catch (Exception e) {
				if ( lg.isDebug()) e.printStackTrace();
			}
	        
	        // Posted two seconds later on every call, even one that failed to parse.
	        message_queue.sendEmptyMessageDelayed(8207, 2000L);
		}
		
		// Parse the muzzik list read from the local cache
		public void AckGetRequestMuzziksFromCache(JSONObject jsonObject) {
			// Rebuilds the list from a cached reply without clearing it first, so it relies on
			// IsRepeat to drop rows that are already present. The cursor comes from the tail key
			// here, whatever the build.
			try {
				JSONArray jsonArray ;
				if ( cfgVersion.isLucVersion() ) {
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list); // 分离回应
				} else {
					jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
				}
				lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
				int arrlen = jsonArray.length();

				for (int i = 0; i < arrlen; i++) {
					//extract the elem data
					try {
						JSONObject item = jsonArray.getJSONObject(i);

						TwListAckData Data = new TwListAckData();

						if (null != Data.GetData(item)) {
							
							if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))){ //check if it has already exist

								DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
								
								// The adapter is marked loaded only after at least one row was
								// added, so a cached list with no new items leaves that state
								// unchanged.
								listAdapter.hasLoadMuzziks(); // finished load muzzik list
							}

						}
					} catch (Exception e) {
						if ( lg.isDebug()) e.printStackTrace();
					}
				}
				

				PlayQueue.reSetData(Tag, uid, getData(), lastMuzzikId);
			} catch (Exception e) {
				if ( lg.isDebug()) e.printStackTrace();
			}
			// Redraws even when parsing fails, and like the first-page parser it posts 8207 after
			// two seconds.
			listAdapter.notifyDataSetChanged();
			
	        message_queue.sendEmptyMessageDelayed(8207, 2000L);
		}

		/**
		 * Must run before a first page is parsed, or the new items would be appended after the old
		 * ones.
		 */
		public void prepareForNewest() {
			getData().clear(); // 'ListTmp used to simulate timeline'
			ClearRepeatCache();
		}
		
		/**
		 * Builds a bundle with notice code 1 and an error type taken from the reply's error
		 * message, then hands it to DealWithError.
		 */
		public void DealWithRequestErrorMessage(JSONObject jsonObject)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("NoticeCode", 1);
			bundle.putInt( "ErrorType",
					       ErrorHelper.GetErrorType( lg.fromHere(),
					    		         JSONHelper.GetErrorMsg( lg.fromHere(),
					    		        		                 jsonObject)) );
			DealWithError(bundle);
		}

	/**
	 * Used when only a name is known. The reply arrives as message 55 and is posted only on
	 * success. A failed LUC reply with code 1005 shows a toast and closes the page a second later.
	 */
	public void RequestUserDetailByName() { // HTTP GET : udetail by user name
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				Message msg = null;
				// In the LUC build the UTF-8 name is sent as a parameter to the by-name endpoint.
				// Otherwise the name is placed in the udetail URL itself, and the parameter list
				// stays empty.
				if (  cfgVersion.isLucVersion() ) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_NAME, //luc
							DataHelper.StringToUTF8(transferData.getString(cfg_key.KEY_UNAME))));
		
					msg = HttpHelper
			                 .Get( cfgUrl.getUdetailByName(),
			                	   55,
			                	   nameValuePairs);
				} else {
					msg = HttpHelper
			                 .Get( cfgUrl.udetail(DataHelper.StringToUTF8(transferData.getString(cfg_key.KEY_UNAME))),
			                	   55,
			                	   nameValuePairs);
				}
				
				if (lg.isDebug())
					lg.i(lg.fromHere(), "[RequestUserDetail]", "" + ((Bundle) msg.obj).toString());

				if ( null != msg && null != message_queue) {
					if ( HttpHelper.IsSuccessRequest(msg)) {
						message_queue.sendMessage(msg);
					} else {
						try {
							JSONObject response = JSONHelper.getResponseFromMessage(msg);
							int code = response.optInt(cfg_key.LUC.code);
							if ( 1005 == code ) { // no such user: toast then close the page
								ToastHelper.SendToastMessage( BackgroundService.message_queue,
										                      "用户不存在" );
								message_queue.postDelayed(new Runnable() {

									@Override
									public void run() {
										finish();
									}
								}, 1000L);
							}
						} catch (Exception e) {
							if ( lg.isDebug()) e.printStackTrace();
						}
					}
				} else {
					DealWithError((Bundle) msg.obj);
				}
			}

		}.start();
	}
	
	/**
	 * Queues the detail request for Timer and sets the list URL, but only when uid is known. It
	 * then replays cached replies on a background thread, so the page can show data before the
	 * network answers.
	 */
	private String readCache() {
		if (!DataHelper.IsEmpty(uid)) {
			REQUEST_URL = cfgUrl.umlist(uid);
			DataHelper.DistributeTask(Task_queue, 48, null);
		}
		new Thread() {
			@Override
			public void run() {
				if (!DataHelper.IsEmpty(uid)) {

					String jsonString;
					jsonString = ConfigHelper.ReadConfig( cfg_cache.cacheUserDetail,
								 getApplicationContext(),
								 uid );
					try {
						if ( !DataHelper.IsEmpty( jsonString) ) {
							try {

								Bundle bundle = new Bundle();
								bundle.putInt( cfg_key.KEY_STATECODE,
										       200);
								bundle.putString( cfg_key.KEY_REQ_RESPONSE,
										          jsonString);

								// The cached detail is posted as message 49 with state code 200,
								// the same code that a network detail reply is routed to.
								message_queue.sendMessage( DataHelper.bundlePackageToMessage(message_queue.obtainMessage(), 49, bundle) );

							} catch (Exception e) {
								if ( lg.isDebug()) e.printStackTrace();
							}
						}
					} catch (Exception e) {
						if ( lg.isDebug()) e.printStackTrace();
					}
					
					// In non-LUC builds only, the cached muzzik list is replayed as 1056, followed
					// by INIT_UI_WITH_UID, which loads the first network page. INIT_UI_WITH_UID is
					// sent even when uid is empty.
					if (!cfgVersion.isLucVersion()) {
						jsonString = ConfigHelper.ReadConfig( cfg_cache.cacheUserMList,
								 getApplicationContext(),
								 uid );						
						
						if ( !DataHelper.IsEmpty( jsonString) ) {
								try {

									Bundle bundle = new Bundle();
									bundle.putInt( cfg_key.KEY_STATECODE,
											       200);
									bundle.putString( cfg_key.KEY_REQ_RESPONSE,
											          jsonString);

									message_queue.sendMessage( DataHelper.bundlePackageToMessage(message_queue.obtainMessage(), 1056, bundle) );

								} catch (Exception e) {
									if ( lg.isDebug()) e.printStackTrace();
								}
							}
					}
				}
				if (!cfgVersion.isLucVersion()) message_queue.sendEmptyMessage(INIT_UI_WITH_UID);
			}
		}.start();
		return "";
	}

	// Request the first page of the user's muzzik list
	public void LoadNewestMuzziks() {
		// The footer spinner shows at once, on the main thread, before the worker thread starts.
		// The request needs REQUEST_URL to be set already.
		listAdapter.addFooterRefresh( lg.fromHere(), 8207);
		new Thread() { // '''HTTP GET '''
			@Override
			public void run() {
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair( cfg_key.KEY_UID,
						                                   uid));
				
				// A delayed finish notice is posted before the request, so the spinner still stops
				// if the request hangs. Another notice follows once the reply has been posted.
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish( message_queue,
						                                                  8207 );
				
				// msg what eventid
				Message msg = HttpHelper.Get( REQUEST_URL,
						                      32,
						                      nameValuePairs );
				
				if ( null != message_queue ) {
					message_queue.sendMessage(msg);
				}
				
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);

				// Only a successful reply is added to CacheHelper's muzzik cache.
				if ( HttpHelper.IsSuccessRequest(msg) ) {
					CacheHelper.addTwCache(getApplicationContext(), msg);
				}
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is read by message 8231 to tell a resume from a notification apart from a
		// normal return.
		isJustFromResume = true;
		
		MobclickAgent.onResume(this);//for umeng ga , called in each page
        
		DataHelper .getDeleteTwSum(getData(), 0);

		listAdapter.notifyDataSetChanged();
		// Starts the task loop, so requests queued during onCreate go out only after the page
		// resumes.
		Timer();

		try {
			int len = orgListview.getChildCount();
			for (int i = 0; i < len; i++) {
				View child = orgListview.getChildAt(i);
				if (null != child) {
					if (child instanceof TimelineContextView) {
						((TimelineContextView) child).forceUpdateAvatar();
					} else if (child instanceof TimelineContextViewHasImage) {
						((TimelineContextViewHasImage) child).forceUpdateAvatar();
					} else if (child instanceof LargeUserInfoItemOther) {
						((LargeUserInfoItemOther) child).updateAvatar();
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}

		// Post a delayed avatar update
		if (null != message_queue) {
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_IMAGE, "");
			// An empty image key is enough. The 8237 branch only refreshes visible rows and never
			// reads the bundle.
			message_queue.sendMessageDelayed(DataHelper.bundlePackageToMessage( new Message(), 8237, bundle ), 1000L);
		}
	}

	/**
	 * Fetches the list again with reply code 34. This class's DispatchMessage has no case 34, so
	 * the reply goes to the superclass default.
	 */
	public void RequestHeadTw() { // '''HTTP GET'''
		if (lg.isDebug())
			lg.e(lg.fromHere(), "Requeset Head Tw", "");
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair( cfg_key.KEY_UID,
						                                   uid));
				Message msg = HttpHelper.Get( REQUEST_URL,
						                      34,
						                      nameValuePairs);
				if (null != message_queue)
					message_queue.sendMessage(msg);
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
				CacheHelper.addTwCache(getApplicationContext(), msg);
			}
		}.start();
	}

	// ADD FOOTER REFRESH RUNNING
	public void RequestTailTw() { // '''HTTP GET'''
		// Requests the page after lastMuzzikId, with reply code 36. It is reached only through
		// Timer, from the task that onLoadMore queues.
		listAdapter.addFooterRefresh( lg.fromHere(), 8207);
		
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair( cfg_key.KEY_UID,
						                                   uid));
				// Load incrementally when choosing
				if (!DataHelper.IsEmpty(lastMuzzikId)) {
					// The LUC build sends the cursor as KEY_TO and the other build as KEY_FROM.
					// With no cursor, the request carries only the uid.
					if ( cfgVersion.isLucVersion() ) {
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TO,lastMuzzikId));
					} else {
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM,lastMuzzikId));
					}
				}
				
				Message msg = HttpHelper.Get( REQUEST_URL,
						                      36,
						                      nameValuePairs);
				if (null != message_queue)
					message_queue.sendMessage(msg);
				
				//load more terminated
				NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
				
				CacheHelper.addTwCache(getApplicationContext(), msg);
			}
		}.start();
	}

	// runs the queued request tasks one at a time
	private void Timer() {

		// Takes one queued task per call and starts its request, then calls itself again after the
		// default delay. When the queue is empty it keeps polling only while NeedTimer is true, so
		// the loop stops once the queue is empty and NeedTimer is false.
		int TIMER_DEFAULT_DELAY_TIME = cfg_Time.TIMER_DEFAULT_DELAY_TIME;

		// Tasks with unknown codes are dropped, but they still reschedule the timer.
		Message msg = Task_queue.poll();
		if (null != msg) {
			switch (msg.what) {

			case 48:
				RequestUserDetail();
				break;
				
			case 32:
				
				if (lg.isDebug())
					lg.i(lg.fromHere(), "msg.what", "REQUEST_EVERYONE_TW_LIST_FIRST");
				
				LoadNewestMuzziks();
				
				break;

			case 34:
				
				if (lg.isDebug())
					lg.i(lg.fromHere(), "msg.what", "REQUEST_EVERYONE_TW_LIST_NEWEST");
				
				RequestHeadTw();
				
				break;

			case 36:
				
				if (lg.isDebug())
					lg.i(lg.fromHere(), "msg.what", "REQUEST_EVERYONE_TW_LIST_TAIL");
				RequestTailTw();
				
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
	 * Returns 0 when the user info lacks the key or holds something other than an Integer, since
	 * the failed cast or unboxing is caught.
	 */
	private int getNumberInInfo(String key) {
		int ret = 0;
		try{
			ret = (Integer)listAdapter.UDetail.get(key);
		}catch(Exception e){}
		
		return ret;
	}
	
	/**
	 * The result is clamped at 0 and written back, then the list redraws. A missing value throws
	 * on unboxing, and the count is left unchanged.
	 */
	private void setNumberAddOne(String key) {
		try {

			int ret_ = (Integer) listAdapter.UDetail.get(key) + 1;
			if (ret_ < 0) {
				ret_ = 0;
			}
			listAdapter.UDetail.put(key,ret_);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Example: a follower count of 0 becomes -1 and is clamped to 0, so the count never goes below
	 * zero.
	 */
	private void setNumberSubOne(String key) {
		try {
			int ret_ = ((Integer) listAdapter.UDetail.get(key)) - 1;
			if (ret_ < 0) {
				ret_ = 0;
			}
			listAdapter.UDetail.put(key, ret_);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Recycles the rows still visible, releases the data list, and frees the header and option
	 * bar. Listener references are cleared last, after the views that use them have been released.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try{
			int len	;
			Object obj;
			
			len = orgListview.getChildCount();
			for (int i = 0; i < len; i++) {
				obj = orgListview.getChildAt(i);
				if ( null != obj ) {
					if (obj instanceof LargeUserInfoItemOther) {
						((LargeUserInfoItemOther)obj).recycle();
					} else if (obj instanceof TimelineContextView ) {
						((TimelineContextView)obj).recycle();
					} else if (obj instanceof TimelineContextViewHasImage) {
						((TimelineContextViewHasImage)obj).recycle();
					}
				}
			}
		}catch(Exception e){
			if (lg.isDebug()) e.printStackTrace();
		}
		
		GabageCollectionHelper.ReleaseList(data);

		header.onDestory();
		optionHeader.recycle();
		RefreshListener = null;
		ItemClickListener = null;
		ScrollListener = null;
	}
	/**
	 * Only notice code 0 with HTTP 404 is handled here. If the failed request was a detail request
	 * by id or by name, a toast is shown and the page closes a second later. Every other case goes
	 * to the superclass.
	 */
	@Override
	public void DealWithError(Bundle bundle) {
		int NoticeCode = 0;
		
		if ( null != bundle ) {
			try {
				if ( bundle.containsKey(cfg_key.KEY_NOTICECODE) ) {
					NoticeCode = bundle.getInt(cfg_key.KEY_NOTICECODE);
				}
			} catch (Exception e) {}
		}
		
		switch (NoticeCode) {
		case 0:
			if ( null != bundle ){
				try {
					int StateCode		= 0		;
					if ( bundle.containsKey(cfg_key.KEY_STATECODE) ) {
						StateCode	= bundle.getInt(cfg_key.KEY_STATECODE);
					}
	
					if (lg.isDebug())
						lg.i(lg.fromHere(), Tag, "StateCode = " + StateCode
								+ " NoticeCode = " + NoticeCode);
					switch ( StateCode ) {
					// A 404 from any other request type shows nothing and leaves the page open.
					case 404: //while no such guy , toast a dialog and close the page
						
						int req_type = bundle.getInt(cfg_key.KEY_REQUEST_TYPE);
						switch (req_type) {
						case 55: 
						case 48:
							ToastHelper.SendToastMessage( BackgroundService.message_queue,
											              UserProfile.isChinese() ? "用户不存在" : "ERROR");
							message_queue.postDelayed(new Runnable() { //delay close the page

								@Override
								public void run() {
									finish();
								}
							}, 1000L);
							break;
							
						default:
							break;
						}
						
						break;
					default:
						super.DealWithError(bundle);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		// other notice codes are dealt with by the super method
		default:
			super.DealWithError(bundle);
			break;
		}
		
	}
	/**
	 * Results other than RESULT_OK are only logged. A confirmed relay or delete acts on
	 * share_msgid, which TryToReMuzzik or TryToDeleteReMuzzik stored before opening the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			if (lg.isDebug())
				lg.e(lg.fromHere(), "resultCode != RESULT_OK","requestCode = " + requestCode
																+ " resultCode = " + resultCode);
		} else {
			try {
				switch (requestCode) {
				case 1108: // relay confirmation
					if (data.hasExtra("result")) {
						int result = data.getIntExtra( "result",
								                       0);
						if (lg.isDebug())
							lg.i(lg.fromHere(), "result", "result = "
									+ result);

						switch (result) {

						// 23 is the only result from the relay screen that triggers the relay. Any
						// other value is ignored.
						case 23:
							super.TryToReMuzzik(share_msgid);
							break;
						}
					}
					break;
				case 1112: // delete relay confirmation
					// The delete goes ahead only when the screen returns exactly 24. A missing
					// result reads as 0 and is ignored.
					if (data.hasExtra("result") && 24 == data.getIntExtra("result", 0)) {
						super.TryToDeleteReMuzzik(share_msgid);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
