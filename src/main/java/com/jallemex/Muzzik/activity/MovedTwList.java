/*
 * Shows the signed-in user's list from the umoveds endpoint in a pull-to-refresh list, and keeps
 * its rows in step with player, image, follow and share events. onCreate builds the main-thread
 * handler, list and adapter, renders any cached JSON, and queues a first request. The next Timer
 * tick runs that request, and then head or tail requests, on background threads. Those threads
 * post ack messages back to message_queue, and DispatchMessage turns them into rows in data. The
 * handler, data, page and the base-class fields Tag, NeedTimer, NeedRequestMore and share_msgid
 * are shared by all these paths.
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
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.TwListAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.MuzzikImageView;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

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

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.NoticeRequestFinishHelper;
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

/**
 * Tag, NeedTimer, NeedRequestMore, share_msgid, shareBmp and the broadcast lists are not declared
 * here, so they are inherited from BaseActivity.
 */
public class MovedTwList extends BaseActivity {
	/**
	 * Created in InitMessageQueue on the main thread, so every message handled here, including
	 * results posted from worker threads, runs on the UI thread.
	 */
	public Handler message_queue = null;

	final int HTTP_POST_ERROR = 8204;
	final int HTTP_ERROR = 0;
	final int REQUEST_ERROR = 1;

	/**
	 * Request codes are queued in Task_queue and passed to Get; DispatchMessage acts only on the
	 * ACK codes, each one above its request code.
	 */
	final int REQUEST_EVERYONE_TW_LIST_FIRST = 32;
	final int ACK_REQUEST_EVERYONE_TW_LIST_FIRST = 33;
	final int REQUEST_EVERYONE_TW_LIST_NEWEST = 34;
	final int ACK_REQUEST_EVERYONE_TW_LIST_NEWEST = 35;
	final int REQUEST_EVERYONE_TW_LIST_TAIL = 36;
	final int ACK_REQUEST_EVERYONE_TW_LIST_TAIL = 37;

	final int PAGE_SWITCH = 8195;
	final int TO_USER_DETAIL = 22;
	final int TO_TW_DETAIL = 23;

	/**
	 * DispatchMessage accepts both move codes but does nothing with them.
	 */
	final int REQUEST_MOVE_TW = 68;
	final int ACK_REQUEST_MOVE_TW = 69;

	final int REQUEST_UN_MOVE_TW = 1069;
	final int ACK_REQUEST_UN_MOVE_TW = 1070;

	/**
	 * Passed to the delayed finish notice in LoadTw and RequestHeadTw; on receipt the handler ends
	 * the pull-to-refresh animation.
	 */
	private final int REQUEST_NEWEST_FINISH = 8207;

	public final int BROCAST_PUSH_TW_WITH_FILE = 8216;

	public final int BROCAST_PUSH_TW_SUCCESS = 8210;
	public final int BROCAST_UPDATE_UPLOAD_PROGRESS = 8214;

	public final int DATA_TYPE_CHANGE = 9234;

	/**
	 * FIFO of pending requests; Timer removes and runs at most one per tick.
	 */
	private Queue<Message> Task_queue = new LinkedList<Message>();

	BasePullDownRefreshListViewEx list;
	ArrayList<HashMap<String, Object>> data;
	TwListAdapter listAdapter = null;

	ShareDialog shareDialog;
	NormalPlayerTitle header;
	MuzzikImageView add_song;

	/**
	 * Last page number the server reported (optInt gives 0 when absent); tail requests ask for
	 * page + 1, and PlayQueue.reSetData receives it.
	 */
	int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag comes from this source file's name and serves as the analytics page key and as
		// the adapter and play-queue tag.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		setContentView(R.layout.activity_twlist);

		// The order matters: the handler must exist before the list and adapter receive it, and
		// the adapter must exist before ReadCache, because parsing calls
		// listAdapter.notifyDataSetChanged.
		InitMessageQueue();
		InitPlayPannel();
		InitListView();

		data = new ArrayList<HashMap<String, Object>>();

		SetAdapter();

		ReadCache();

		// Only queued here; the Timer started in onResume actually sends it.
		DataHelper.DistributeTask(Task_queue, REQUEST_EVERYONE_TW_LIST_FIRST, null);

		// Done after InitMessageQueue because each receiver delivers into message_queue.
		RegisterBrocast();

		add_song = (MuzzikImageView) findViewById(R.id.add_song);
		add_song.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Url 30 is routed by DispatchPageSwitchMessage to GotoChoseMusicPage once the
				// animation posts the message.
				Message msg = DataHelper.getPageSwitchMsg(null, 30, null);
				AnimationHelper.addAvatarAnimation(v, message_queue, msg);
			}
		});

		header = (NormalPlayerTitle) findViewById(R.id.header);
		header.setTitle(R.drawable.title_like_muzziks);
		header.register(message_queue, Tag);
		header.loadMusicInfo();

		this.initNotifyer();
	}

	/**
	 * The base adds its types and codes, and this adds one more pair; brocast_types and
	 * brocats_codes must stay aligned by index, since the loop pairs entry i of each. Code 12318
	 * has no case here, so it falls through to the base handler.
	 */
	private void RegisterBrocast() {
		super.registerBrocast();

		this.addPlayerBrocast();
		this.addImageBrocast();
		this.addHotRateUpdateBrocast();
		this.addFollowBrocast();

		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(12318);

		int len = brocast_types.size();
		for (int i = 0; i < len; i++) {
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i),
					brocats_codes.get(i)));
		}

	}

	public void GotoChoseMusicPage() {
		Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_ADD_MUSIC);
		Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.AccumulateType.KEY_MUSIC_SOURCE,
				cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK);

		// The ChoseMusic profile is destroyed before the reason is written, so the next page sees
		// only the push reason and no values left from an earlier visit.
		ConfigHelper.DestoryProfile(getApplicationContext(), cfg_cache.ChoseMusic);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON,
				cfg_key.KEY_CHOSE_TO_PUSH);

		Intent intent = new Intent();
		intent.setClass(this, ChoseMusic.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	public void GotoSearchPage() {
		Intent intent = new Intent();
		intent.putExtra(cfg_key.KEY_MSG, "PageSwitch.TO_SEARCH_PAGE");
		intent.setClass(this, Search.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	private BasePullDownRefreshListViewEx getListView() {
		return list;
	}

	private ArrayList<HashMap<String, Object>> getData() {
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		return data;
	}

	/**
	 * Removes every row whose KEY_ISMOVED flag is true and returns how many were removed. The
	 * index advances only past kept rows, so adjacent matches are not skipped: flags [true, true,
	 * false] remove index 0 twice and return 2. Each row must hold a KEY_ISMOVED value, because a
	 * missing one fails on unboxing.
	 */
	public int DeleteUnMovedTw() {
		boolean is_moved;
		int itemDeleteSum = 0;
		int size = getData().size();
		for (int i = 0; i < size;) {
			is_moved = (Boolean) getData().get(i).get(cfg_key.KEY_ISMOVED);
			if (is_moved) {
				getData().remove(i);
				itemDeleteSum++;
				size--;
			} else {
				i++;
			}
		}

		return itemDeleteSum;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "onResume", "");
		}

		// The adapter is refreshed only when the helper reports at least one removed row.
		int itemDeleteSum = DataHelper.getDeleteTwSum(getData(), 0);
		if (itemDeleteSum > 0) {
			listAdapter.notifyDataSetChanged();
		}

		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "onResume", "itemDeleteSum = " + itemDeleteSum + " size = "
					+ getData().size());
		}

		// Starts the polling chain that sends the request queued in onCreate.
		Timer();

		MobclickAgent.onResume(this);

		// Only the visible children are touched; any failure is swallowed so resuming is never
		// interrupted.
		try {
			int len = list.getChildCount();
			for (int i = 0; i < len; i++) {
				View child = list.getChildAt(i);
				if (null != child) {
					if (child instanceof TimelineContextView) {
						((TimelineContextView) child).forceUpdateAvatar();
					} else if (child instanceof TimelineContextViewHasImage) {
						((TimelineContextViewHasImage) child).forceUpdateAvatar();
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GabageCollectionHelper.ReleaseList(data);

		MuzzikMemoCache.removeResource(R.drawable.icon_notice_moved_more);
	}

	/**
	 * Every message goes to DispatchMessage; the handler is also stored in the base field, so
	 * base-class code posts into the same queue.
	 */
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {

		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};
		super.message_queue = message_queue;

	}

	@Override
	public void DispatchMessage(Message msg) {
		switch (msg.what) {
		case PAGE_SWITCH:
			DispatchPageSwitchMessage(msg);
			break;
		// All three acks clear the loading state first. A null response is dropped silently, and a
		// failed request becomes a REQUEST_ERROR bundle for DealWithError.
		case ACK_REQUEST_EVERYONE_TW_LIST_FIRST:
		case ACK_REQUEST_EVERYONE_TW_LIST_NEWEST:
		case ACK_REQUEST_EVERYONE_TW_LIST_TAIL:
			InitLodingFinish();
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			if (null != jsonObject) {
				if (JSONHelper.IsRequestSuccess(jsonObject)) {
					switch (msg.what) {
					case ACK_REQUEST_EVERYONE_TW_LIST_FIRST:
						DealWithFirstRequest(jsonObject, true);
						// The first response clears the loading state a second time, after its
						// rows have been added.
						InitLodingFinish();
						break;
					case ACK_REQUEST_EVERYONE_TW_LIST_NEWEST:
						DealWithNewestRequest(jsonObject);
						break;
					case ACK_REQUEST_EVERYONE_TW_LIST_TAIL:
						DealWithTailRequest(jsonObject);
						break;
					}
				} else {
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "", "");
					}
					String error = JSONHelper.GetErrorMsg(lg.fromHere(), jsonObject);
					Bundle _bundle = new Bundle();
					_bundle.putInt("NoticeCode", REQUEST_ERROR);
					_bundle.putInt("ErrorType", ErrorHelper.GetErrorType(lg.fromHere(), error));
					DealWithError(_bundle);
				}
			}
			break;
		case REQUEST_MOVE_TW:
		case REQUEST_UN_MOVE_TW:
			break;
		// Ends pull-to-refresh, then redraws the visible timeline; a redraw error is only printed
		// in debug builds.
		case REQUEST_NEWEST_FINISH:
			list.onRefreshComplete();
			InitLodingFinish();
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "", "REQUEST_MORE_FINISH size = " + getData().size());
			}

			try {
				UIHelper.updateTimelineUI(list, 8265);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		// These four codes each refresh a single aspect (like, comment, share, re-muzzik) of the
		// rows already on screen.
		case 8234:
			UIHelper.updateLikeStateInListView(list);
			break;
		case 8236:
			UIHelper.updateCommentStateInListView(list);
			break;
		case 8235:
			UIHelper.updateShareStateInListView(list);
			break;
		case 12315:
			UIHelper.updateReMuzzikStateInListView(list);
			break;
		// Images are assigned only when the list is not flinging and the timer is wanted, so heavy
		// work is kept out of fast scrolls.
		case 8292: {
			if (!list.isFling && NeedTimer) {
				try {
					UIHelper.AssignmentDetailImageInListView(getListView(), msg);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		case 12303: {
			try {
				String msgid = (String) msg.obj;
				UIHelper.AssignmentMessageInListView(list, msgid);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		}
		// The periodic timeline refresh runs only while NeedTimer is set.
		case 8237:
			if (NeedTimer) {
				try {
					UIHelper.updateTimelineUI(list, 8265);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			break;

		// Marks the uid in the bundle as followed in every visible row; case 12314 below clears it
		// the same way.
		case 12313: {
			try {
				Bundle bundle = (Bundle) msg.obj;
				String uid = (String) (bundle.get(cfg_key.KEY_UID));
				int len = list.getChildCount();
				for (int i = 0; i < len; i++) {
					View child = list.getChildAt(i);
					if (null != child) {
						if (child instanceof TimelineContextView) {
							((TimelineContextView) child).updateFollowState(uid, true);
						} else if (child instanceof TimelineContextViewHasImage) {
							((TimelineContextViewHasImage) child).updateFollowState(uid, true);
						}
					}
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		}
		case 12314: {
			try {
				Bundle bundle = (Bundle) msg.obj;
				String uid = (String) (bundle.get(cfg_key.KEY_UID));
				int len = list.getChildCount();
				for (int i = 0; i < len; i++) {
					View child = list.getChildAt(i);
					if (null != child) {
						if (child instanceof TimelineContextView) {
							((TimelineContextView) child).updateFollowState(uid, false);
						} else if (child instanceof TimelineContextViewHasImage) {
							((TimelineContextViewHasImage) child).updateFollowState(uid, false);
						}
					}
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		}

		// Each player-state code updates the list rows, then the base class, then the header, in
		// that order.
		case 8221: {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
			}
			UIHelper.setPlayState_Play(getListView());
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
			break;
		}
		case 8222:
		case 8260:
		case 8227: {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
			}
			UIHelper.setPlayState_Stop(getListView());
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
			break;
		}

		case 8220: {

			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
			}
			UIHelper.setPlayState_Loading(getListView());
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
			break;
		}

		// The play queue is reset from the current rows and page before the player opens. Each
		// step has its own try, so a failed reset still opens the player.
		case 12319: {
			try {
				PlayQueue.reSetData(Tag, getData(), page);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			try {
				Intent i = new Intent();
				i.setClass(this, Player.class);
				startActivity(i);
				this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			} catch (Exception e) {

			}

			break;
		}
		default: {
			super.DispatchMessage(msg);
		}
		}
	}

	/**
	 * Routes page-switch requests by the bundle's "url" int; codes with no case here go to the
	 * base class.
	 */
	private void DispatchPageSwitchMessage(Message msg) {
		Bundle bundle = (Bundle) msg.obj;
		int url = bundle.getInt("url");

		switch (url) {
		case 30:
			// The music picker opens only when the list is not scrolling, so a tap during a scroll
			// is ignored.
			if (!getListView().isScrolling()) {
				GotoChoseMusicPage();
			}
			break;
		case 37:
			GoToSharePage(bundle);
			break;
		case 96:
			// Without a token the user is sent to authentication and no dialog opens.
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				GotoAuth();
				break;
			}
			Analyser.submitPageUseToUmeng(getApplicationContext(), Tag,
					cfg_key.PageUse.KEY_PAGE_ALERT_DELETE_REMUZZIK);
			try {
				// share_msgid is stored before the alert starts, because onActivityResult reads it
				// for request 1112.
				share_msgid = bundle.getString(cfg_key.KEY_MSGID);
				Intent intent = new Intent();
				intent.setClass(this, AlertDeleteReMuzzik.class);
				startActivityForResult(intent, 1112);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		case 78:
			GoToShareDestinationPage(msg);
			break;
		case 41:
			GotoSearchPage();
			break;
		case 70: {
			Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_REMUZZIK);
			// Same pattern: onActivityResult uses share_msgid when request 1108 returns.
			share_msgid = bundle.getString(cfg_key.KEY_MSGID);
			Intent intent = new Intent();
			intent.setClass(this, AlertReMuzzik.class);
			startActivityForResult(intent, 1108);
			break;
		}
		// Url 80 has no body and falls into the default branch.
		case 80:

		default:
			super.DispatchMessage(msg);
			break;
		}
	}

	/**
	 * Returns without showing anything when the msgid is empty or not in TwDetailPool, and shows a
	 * toast instead when the entry is marked private. The dialog is created once and reused.
	 */
	public void GoToSharePage(Bundle bundle) {

		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		if (DataHelper.IsEmpty(share_msgid)) {
			return;
		}
		if (!TwDetailPool.isContain(share_msgid)) {
			return;
		}
		if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE)
				&& (Boolean) TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE)) {
			ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
			return;
		}

		Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_SHARE_MUZZIK);

		if (shareDialog == null) {
			shareDialog = new ShareDialog(this);
			shareDialog.setCanceledOnTouchOutside(true);
			shareDialog.register(message_queue);
		}
		shareDialog.show();

	}

	/**
	 * For a Weibo share, the visible row whose mark_msgid equals share_msgid is drawn into an
	 * ARGB_8888 bitmap held in shareBmp. If that row is off screen, shareBmp stays null. The base
	 * class then handles the destination.
	 */
	public void GoToShareDestinationPage(Message msg) {
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		Bundle params = (Bundle) msg.obj;

		if (params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo) {

			try {
				shareBmp = null;

				int len = list.getChildCount();
				for (int i = 0; i < len; i++) {
					try {
						View child = list.getChildAt(i);
						if (child instanceof TimelineContextView) {
							// The loop stops at the first matching row, so at most one bitmap is
							// drawn.
							if (((TimelineContextView) child).mark_msgid.equals(share_msgid)) {
								shareBmp = Bitmap.createBitmap(child.getWidth(), child.getHeight(),
										Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(shareBmp);
								child.draw(canvas);
								break;
							}
						} else if (child instanceof TimelineContextViewHasImage) {
							if (((TimelineContextViewHasImage) child).mark_msgid.equals(share_msgid)) {
								shareBmp = Bitmap.createBitmap(child.getWidth(), child.getHeight(),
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
		super.GoToShareDestinationPage(msg, Tag);

	}

	/**
	 * NoticeCode stays at -1034 when the bundle is null or lacks the key, which selects the
	 * default branch. The branches differ only in which values they read; each one that runs ends
	 * in super.DealWithError.
	 */
	@SuppressWarnings("unused")
	@Override
	public void DealWithError(Bundle bundle) {
		int NoticeCode = -1034;
		if (null != bundle) {
			if (bundle.containsKey("NoticeCode")) {
				NoticeCode = bundle.getInt("NoticeCode");
			}
		}

		switch (NoticeCode) {
		case 0:/* HTTP_ERROR */
			int StateCode;
			if (null != bundle) {
				StateCode = bundle.getInt("StateCode");
			}
			super.DealWithError(bundle);
			break;
		case REQUEST_ERROR:/* REQUEST_ERROR */
			if (null != bundle) {
				int ErrorType;
				if (bundle.containsKey("ErrorType")) {
					ErrorType = bundle.getInt("ErrorType");
				}
				super.DealWithError(bundle);
			}
			break;
		default:
			super.DealWithError(bundle);
		}
	}

	public void InitPlayPannel() {
	}

	public void GotoTwDetailPage(HashMap<String, Object> param) {
		Intent intent = DataHelper.getTwDetailIntent(this, param);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * Wires scrolling, pull-to-refresh and item taps to this activity's handler and data.
	 */
	public void InitListView() {

		list = (BasePullDownRefreshListViewEx) findViewById(R.id.twlistview);
		list.setParentMessageQueue(message_queue);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isFling = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The event is forwarded first so the list's own scroll handling still runs
				// alongside the adapter calls below.
				list.onScrollStateChanged(view, scrollState);
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isFling = true;
					listAdapter.Fling();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.CancelFling();
					// After a fling the whole visible timeline is redrawn; after a plain scroll
					// only the play buttons are.
					if (isFling) {
						UIHelper.updateTimelineUI(getListView(), 8265);
					} else {
						UIHelper.updateTimelinePlayButton(getListView());
					}
					isFling = false;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

		});

		list.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh re-enables paging and calls RequestHeadTw directly instead of
				// queuing it.
				NeedRequestMore = true;
				RequestHeadTw();
			}

			@Override
			public void onLoadMore() {
				// A tail request is only queued, so it runs on the next Timer tick; it is skipped
				// once a response has turned NeedRequestMore off.
				if (NeedRequestMore) {
					DataHelper.DistributeTask(Task_queue, REQUEST_EVERYONE_TW_LIST_TAIL, null);
				}
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				try {
					if (null != message_queue) {
						// List positions are one ahead of data indexes, so position 1 maps to row
						// 0. An out-of-range position throws and is absorbed by the catch.
						String msgid = (String) (getData().get(positon - 1).get(cfg_key.KEY_MSGID));
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "msgid", "msgid = " + msgid);
						}
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(cfg_key.KEY_MSGID, msgid);
						if (null != message_queue) {
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(null,
									TO_TW_DETAIL, params));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void SetAdapter() {
		try {

			// The adapter receives the same list that the parsing methods append to, so they need
			// only call notifyDataSetChanged.
			listAdapter = new TwListAdapter(this, message_queue, getData(), R.layout.activity_twlist);
			listAdapter.setTag(Tag);
			listAdapter.setAdapterName(Tag);
			list.setAdapter(listAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cache is keyed by user id. Cached JSON is rendered at once, with needWriteCache false,
	 * so existing rows are kept and the cache is not rewritten.
	 */
	private void ReadCache() {
		String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserMoveds, getApplicationContext(),
				UserProfile.getId());
		if (DataHelper.IsEmpty(jsonString)) {

			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "ReadCache", "jsonString");
			}

		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				boolean needWriteCache = false;
				DealWithFirstRequest(jsonObject, needWriteCache);
			} catch (Exception e) {

				if (lg.isDebug()) {
					e.printStackTrace();
				}

			}

			InitLodingFinish();
		}
	}

	/**
	 * Parses one response and appends its new rows. Cache loads, first responses and tail
	 * responses all use it. Only when needWriteCache is true are the rows cleared first and the
	 * JSON saved back. Afterwards the play queue is reset and the finish notice is sent, even if
	 * parsing failed.
	 */
	public void DealWithFirstRequest(JSONObject jsonObject, boolean needWriteCache) {
		if (needWriteCache) {
			prepareForNewest();
			listAdapter.notifyDataSetChanged();
		}

		try {

			JSONArray jsonArray = null;
			// Newer responses carry the items under list or feeds. If neither key is present,
			// jsonArray stays null, length() throws, and the outer catch skips the rest of
			// parsing.
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				if (jsonObject.has(cfg_key.LUC.list)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				} else if (jsonObject.has(cfg_key.LUC.feeds)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.feeds);
				}
			} else {
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}

			page = jsonObject.optInt(cfg_key.KEY_PAGE);

			int len = jsonArray.length();

			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (null != Data.GetData(item)) {
						String msgid = Data.GetValuefromKey(cfg_key.KEY_MSGID);
						// Items whose msgid IsRepeat reports are skipped, so overlapping pages do
						// not duplicate rows; every accepted row is flagged KEY_ISMOVED true.
						if (!IsRepeat(msgid)) {
							Data.addData(cfg_key.KEY_ISMOVED, true);
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			((ImageView) findViewById(R.id.notice_img)).setVisibility(View.GONE);
			// An empty list overall turns off further paging, and an empty batch removes the
			// footer spinner.
			if (0 == getData().size()) {
				NeedRequestMore = false;
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), " 0 == len", " size = " + getData().size());
				}
			}
			if (0 == len) {
				listAdapter.cancelFooterRefresh();
			}

			if (needWriteCache) {
				ConfigHelper.WriteConfig(cfg_cache.cacheUserMoveds, getApplicationContext(), UserProfile.getId(),
						jsonObject.toString());
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), "DealWithFirstRequest", "WriteCache");
				}
			}
			PlayQueue.reSetData(Tag, getData(), page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);

		// Only when the server reports page 1, the timeline is redrawn once after 1000 ms, giving
		// the new rows time to lay out.
		if (1 == page) {
			message_queue.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						UIHelper.updateTimelineUI(list, 0);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}

				}
			}, 1000);
		}
	}

	/**
	 * Rows and the repeat cache are cleared together; if only the rows were cleared, re-fetched
	 * ids would still count as repeats and be dropped.
	 */
	public void prepareForNewest() {

		if (getData().size() > 0) {
			getData().clear();
		}
		ClearRepeatCache();
	}

	/**
	 * Always replaces the list with this response and always writes the cache. An empty batch
	 * stops paging and removes the footer.
	 */
	public void DealWithNewestRequest(JSONObject jsonObject) {
		prepareForNewest();
		try {
			JSONArray jsonArray = null;
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				if (jsonObject.has(cfg_key.LUC.list)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				} else if (jsonObject.has(cfg_key.LUC.feeds)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.feeds);
				}
			} else {
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}

			page = jsonObject.optInt(cfg_key.KEY_PAGE);

			int len = jsonArray.length();

			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (null != Data.GetData(item)) {
						String msgid = Data.GetValuefromKey(cfg_key.KEY_MSGID);
						if (!IsRepeat(msgid)) {
							Data.addData(cfg_key.KEY_ISMOVED, true);
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			ConfigHelper.WriteConfig(cfg_cache.cacheUserMoveds, getApplicationContext(), UserProfile.getId(),
					jsonObject.toString());

			((ImageView) findViewById(R.id.notice_img)).setVisibility(View.GONE);
			if (0 == len) {
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
				listAdapter.notifyDataSetChanged();

				if (lg.isDebug()) {
					lg.e(lg.fromHere(), " 0 == len", " size = " + getData().size());
				}

			}
			PlayQueue.reSetData(Tag, getData(), page);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the first-page parser with no clearing and no cache write, so the next page is
	 * appended after the existing rows.
	 */
	public void DealWithTailRequest(JSONObject jsonObject) {
		DealWithFirstRequest(jsonObject, false);
	}

	/**
	 * A delayed REQUEST_NEWEST_FINISH is scheduled before the request, and an immediate finish
	 * notice is sent after it. The request itself is made only when cfgVersion.isLucVersion() is
	 * true.
	 */
	public void LoadTw() {
		new Thread() {
			@Override
			public void run() {

				Message msg = null;

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, REQUEST_NEWEST_FINISH);

				if (cfgVersion.isLucVersion()) {
					msg = Get(cfgUrl.umoveds(UserProfile.getId()), REQUEST_EVERYONE_TW_LIST_FIRST, nameValuePairs);
				}
				if (null != message_queue) {
					message_queue.sendMessage(msg);
				}

				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}
		}.start();
	}

	/**
	 * Works like LoadTw but posts the NEWEST ack, which replaces the list; a successful response
	 * is also added to the shared tweet cache.
	 */
	public void RequestHeadTw() {

		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "Requeset Newest Tw", "");
		}

		new Thread() {
			@Override
			public void run() {

				Message msg = null;

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, REQUEST_NEWEST_FINISH);

				if (cfgVersion.isLucVersion()) {
					msg = Get(cfgUrl.umoveds(UserProfile.getId()), REQUEST_EVERYONE_TW_LIST_NEWEST, nameValuePairs);
				}
				if (null != message_queue) {
					message_queue.sendMessage(msg);
				}

				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);

				if (HttpHelper.IsSuccessRequest(msg)) {
					CacheHelper.addTwCache(getApplicationContext(), msg);
				}
			}

		}.start();
	}

	/**
	 * Shows the footer spinner before starting. The next page number is built from page, so page 2
	 * requests "3".
	 */
	public void RequestTailTw() {
		listAdapter.addFooterRefresh(lg.fromHere(), 8208);
		new Thread() {
			@Override
			public void run() {

				Message msg = null;

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, page + 1 + ""));
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), "req timeStamp_last ", getData().size() + "");
				}

				if (cfgVersion.isLucVersion()) {
					msg = Get(cfgUrl.umoveds(UserProfile.getId()), REQUEST_EVERYONE_TW_LIST_TAIL, nameValuePairs);
				}
				if (null != message_queue) {
					message_queue.sendMessage(msg);
				}
				if (HttpHelper.IsSuccessRequest(msg)) {
					CacheHelper.addTwCache(getApplicationContext(), msg);
				}
			}
		}.start();
	}

	/**
	 * Each tick removes and runs at most one queued request. The next tick is scheduled after
	 * TIMER_DEFAULT_DELAY_TIME whenever a task ran, or, with an empty queue, only while NeedTimer
	 * is set. Once NeedTimer is false and the queue is empty, the chain stops until the next
	 * onResume.
	 */
	private void Timer() {
		int TIMER_DEFAULT_DELAY_TIME = cfg_Time.TIMER_DEFAULT_DELAY_TIME;

		if (lg.isDebug()) {
			lg.d(lg.fromHere(), "Tracer", "Timer");
		}
		Message msg = Task_queue.poll();
		if (msg != null) {
			switch (msg.what) {
			case REQUEST_EVERYONE_TW_LIST_FIRST:
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "msg.what", "REQUEST_EVERYONE_TW_LIST_FIRST");
				}
				LoadTw();
				break;
			case REQUEST_EVERYONE_TW_LIST_NEWEST:
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "msg.what", "REQUEST_EVERYONE_TW_LIST_NEWEST");
				}
				RequestHeadTw();
				break;
			case REQUEST_EVERYONE_TW_LIST_TAIL:
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "msg.what", "REQUEST_EVERYONE_TW_LIST_TAIL");
				}
				RequestTailTw();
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
	 * Results other than RESULT_OK are only logged. The parameter data shadows the row list field
	 * inside this method.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_OK) {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode
						+ " resultCode = " + resultCode);
			}
			return;
		}
		if (1108 == requestCode) {
			try {
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "result", "result = " + result);
					}
					// Result 23 from the re-muzzik alert (request 1108) re-muzziks share_msgid;
					// result 24 from the delete alert (request 1112) deletes it.
					if (23 == result) {
						super.TryToReMuzzik(share_msgid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (1112 == requestCode) {
			try {
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "result", "result = " + result);
					}
					if (24 == result) {
						super.TryToDeleteReMuzzik(share_msgid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

};
