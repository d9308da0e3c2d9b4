/*
 * Shows a list of recommended users fetched from the server and lets the user follow or unfollow
 * them one at a time, follow all of them at once, or skip to HomePage. onCreate queues a
 * REQUEST_USER_LIST task in Task_queue, and onResume starts Timer, which polls that queue and runs
 * RequestMoreUser. RequestMoreUser does the blocking Get on a worker thread and hands the reply to
 * the message_queue handler. DispatchMessage parses the list into info_fall, which backs the
 * adapter's rows. Follow and unfollow calls also post from worker threads, then flip the row's
 * KEY_ISFOLLOW flag when the reply arrives back on the handler.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.RecommendUserAckData;
import com.jallemex.Muzzik.adapter.RecommandationAdapter;
import com.jallemex.Muzzik.view.NewAuthRecommandUser;
import com.jallemex.Muzzik.view.RecommandationUserItem;
import com.jallemex.Muzzik.view.SimpleBasePullDownRefreshListView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Notice;
import config.cfg_Time;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import model.FollowPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.AsynFriendlistService;
import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

public class Recommendation extends BaseActivity {
	/**
	 * Static, so it is resolved from cfgUrl once, when the class is loaded, and shared by every
	 * instance.
	 */
	private static String REQUEST_URL = cfgUrl.matchSameInteresArtisttUser();
	public final int HTTP_ERROR = 0;
	public final int REQUEST_ERROR = 1;

	private final int REQUEST_FOLLOW_USER = 50;
	private final int ACK_REQUEST_FOLLOW_USER = 51;
	private final int REQUEST_UN_FOLLOW_USER = 52;
	private final int ACK_REQUEST_UN_FOLLOW_USER = 53;
	private final int REQUEST_USER_LIST = 112;
	private final int ACK_REQUEST_USER_LIST = 113;
	private final int REQUEST_NEWEST_FINISH = 8207;

	/**
	 * Pending work for Timer, which polls one entry per tick. A failed user-list fetch is pushed
	 * back in here so a later tick retries it.
	 */
	private Queue<Message> Task_queue = new LinkedList<Message>();
	/**
	 * Row data for the adapter. Each map carries at least KEY_UID and KEY_ISFOLLOW. Reach it
	 * through getInfo_fall, which creates it on demand.
	 */
	private ArrayList<HashMap<String, Object>> info_fall = null;

	SimpleBasePullDownRefreshListView list;
	RecommandationAdapter listAdapter = null;

	ImageView igv_title;
	ImageView followAll;
	ImageView skip;
	RelativeLayout skip_scan;
	RelativeLayout notice_area;

	boolean needNotice = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cache checks are best effort: any failure is only printed in debug builds and does not
		// stop the screen from opening.
		try {
			CacheHelper.checkUserInfoCache(getApplicationContext(),
					cfg_key.KEY_MUZZIK_ID);
			CacheHelper.checkUserInfoCache(getApplicationContext(),
					UserProfile.getId());
			CacheHelper.checkTwCache(getApplicationContext(),
					cfg_key.KEY_FEEDBACK_MUZZIK);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

		setContentView(R.layout.activity_recommandation);

		// Must run before InitListView and SetAdapter, because both hand message_queue on to the
		// list and the adapter.
		InitMessageQueue();

		InitListView();

		followAll = (ImageView) findViewById(R.id.followall);
		skip = (ImageView) findViewById(R.id.skip);
		igv_title = (ImageView) findViewById(R.id.title);

		if (!UserProfile.isChinese()) {
			igv_title.setImageResource(R.drawable.title_recommendation_zh);
		} else {
			igv_title.setImageResource(R.drawable.title_recommendation_zh);
		}

		// SetAdapter reads info_fall, and the queued task later adds a footer through listAdapter.
		// So the list and adapter must exist before the first REQUEST_USER_LIST is queued.
		info_fall = new ArrayList<HashMap<String, Object>>();
		SetAdapter();
		DataHelper.DistributeTask(Task_queue, REQUEST_USER_LIST, null);

		followAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
						cfg_key.UserAction.KEY_UA_FOLLOW_ALL);
				// Nothing is done here directly. What 1 is given to AnimationHelper along with
				// message_queue, and DispatchMessage case 1 runs FollowAll.
				Message msg = new Message();
				msg.what = 1;
				AnimationHelper.addAvatarAnimation(view, message_queue, msg);
			}
		});

		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
						cfg_key.UserAction.KEY_UA_SKIP);
				// What 2 takes the same route as the follow-all message and lands on the skip case
				// in DispatchMessage.
				Message msg = new Message();
				msg.what = 2;
				AnimationHelper.addAvatarAnimation(view, message_queue, msg);
			}
		});

		list.setBackgroundResource(R.drawable.xbg_white);

		registerBrocast();

		// Broadcast types and codes are paired by index, so each add to one list needs a matching
		// add to the other. Code 8237 is routed to AssignmentItems and code 12318 to
		// updateMusicStyles.
		brocast_types
				.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(8237);

		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(12318);

		int len = brocast_types.size();
		// One receiver is made per type. Each receiver posts its paired code to message_queue.
		for (int i = 0; i < len; i++) {
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue,
					brocast_types.get(i), brocats_codes.get(i)));
		}

		initNoticeSection();
		ReadFriends();
		IMHelper.CheckRongYunToken(getApplicationContext(),
				BackgroundService.message_queue);
	}

	public void initNoticeSection() {
		notice_area = (RelativeLayout) findViewById(R.id.notice_area);
		skip_scan = (RelativeLayout) findViewById(R.id.skip_scan);

		notice_area.setVisibility(View.GONE);
	}

	public void ReadFriends() {
		Intent service = new Intent();
		service.setClass(this, AsynFriendlistService.class);
		startService(service);
	}

	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {
		// Every message is forwarded to DispatchMessage on the thread that created this handler,
		// which is the UI thread in onCreate.
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};
		message_queue = message_queue;
	}

	@Override
	public void DispatchMessage(Message msg) {

		// The cast assumes that any message carrying an obj carries a Bundle. Cases that read the
		// bundle rely on the sender having put one there.
		Bundle bundle = (Bundle) msg.obj;
		Intent intent = new Intent();

		JSONObject jsonObject = null;

		switch (msg.what) {
		case 8237:
			AssignmentItems();
			break;

		case 12318:
			updateMusicStyles();
			break;

		// Both codes are deliberately ignored. REQUEST_NEWEST_FINISH is sent by the delayed finish
		// notice set up in RequestMoreUser.
		case 8208:
		case REQUEST_NEWEST_FINISH:
			break;

		case 8195:
			int url = bundle.getInt("url");
			switch (url) {
			case 84:
				intent.putExtras(bundle);
				intent.setClass(Recommendation.this, InviteFriendsEx.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				break;

			case 20:
			case 21:
				intent.putExtras(bundle);
				break;

			case 17:
				intent.putExtras(bundle);
				intent.setClass(Recommendation.this, HomePage.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				break;
			}
			break;
		case 1:
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "",
						"RECOMMANDATION.FOLLOW_ALL");
			}
			FollowAll();
			break;

		case 2:
			// Both the skip button and the end of FollowAll reach this case. It writes the config
			// value, opens HomePage with KEY_NEED_NOTIFY set, and finishes this screen.
			ConfigHelper.WriteConfig(getApplicationContext(), "rdx", "*/*55");
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "",
						"RECOMMANDATION.SKIP");
			}
			intent = new Intent();
			intent.putExtra(cfg_key.KEY_NEED_NOTIFY, true);
			intent.setClass(this, HomePage.class);
			startActivity(intent);
			finish();
			break;

		// The uid comes from the bundle that FollowUser filled on its worker thread. Only a
		// non-null, successful reply marks the row followed and shows the toast.
		case ACK_REQUEST_FOLLOW_USER:
			jsonObject = JSONHelper.getResponseFromMessage(msg);
			if (jsonObject != null && JSONHelper.IsRequestSuccess(jsonObject)) {
				DealWithRequestFollowUser((String) bundle.get(cfg_key.KEY_UID));

				ToastHelper.SendToastMessage(BackgroundService.message_queue,
						cfg_Notice.FollowState.FOLLOW_SUCCESS());
			}
			break;

		case REQUEST_FOLLOW_USER:
			FollowUser(bundle.getString(cfg_key.KEY_UID));
			break;

		case REQUEST_UN_FOLLOW_USER:
			UnFollowUser(bundle.getString(cfg_key.KEY_UID));
			break;

		case ACK_REQUEST_UN_FOLLOW_USER:
			jsonObject = JSONHelper.getResponseFromMessage(msg);
			if (jsonObject != null && JSONHelper.IsRequestSuccess(jsonObject)) {
				DealWithRequestUnFollowUser((String) bundle
						.get(cfg_key.KEY_UID));

				ToastHelper.SendToastMessage(BackgroundService.message_queue,
						cfg_Notice.FollowState.UN_FOLLOW_SUCCESS());
			}
			break;
		// A failed or empty reply is dropped here. Only a reply that fails
		// HttpHelper.IsSuccessRequest in RequestMoreUser is queued again.
		case ACK_REQUEST_USER_LIST:
			jsonObject = JSONHelper.getResponseFromMessage(msg);
			if (jsonObject != null && JSONHelper.IsRequestSuccess(jsonObject)) {
				DealWithRequestFollowList(jsonObject);
			}
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}

	/**
	 * Only rows that are currently attached to the list are updated. Each child is wrapped
	 * separately, so one failing row does not stop the others.
	 */
	private void updateMusicStyles() {
		try {
			int len = list.getChildCount();
			for (int i = 0; i < len; i++) {
				try {
					View child = list.getChildAt(i);
					if (child == null) {
						continue;
					}

					if (child instanceof RecommandationUserItem) {
						((RecommandationUserItem) child).updateMusicStyle();
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	private void AssignmentItems() {
		// Skipped while the adapter reports a fling. The scroll listener calls this again once the
		// fling settles at idle.
		if (listAdapter == null || !listAdapter.isFling()) {

			int len = list.getChildCount();
			for (int i = 0; i < len; i++) {
				try {
					View child = list.getChildAt(i);
					if (child == null) {
						continue;
					}

					if (child instanceof NewAuthRecommandUser) {
						((NewAuthRecommandUser) child).UpdateAvatar();
					}
				} catch (Exception ee) {
					if (lg.isDebug()) {
						ee.printStackTrace();
					}
				}
			}
		}
	}

	public void InitListView() {
		list = (SimpleBasePullDownRefreshListView) findViewById(R.id.twlistview);
		list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		list.setDivider(null);
		list.setParentMessageQueue(message_queue);
		list.CancelPullDownRefresh();
		// isFling remembers whether a fling happened since the last idle. An idle after a plain
		// touch scroll therefore does not refresh avatars.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isFling = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The state is forwarded to the pull-down list first so its own scroll handling
				// keeps working alongside this listener.
				list.onScrollStateChanged(view, scrollState);
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.CancelFling();
					if (isFling) {
						AssignmentItems();
					}
					isFling = false;

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isFling = true;
					listAdapter.Fling();
					break;
				default:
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
		// Pull-down refresh is cancelled and both callbacks are empty, so the list is only filled
		// through the Timer task.
		list.setonRefreshListener(new SimpleBasePullDownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});

		NeedRequestMore = false;
	}

	public void SetAdapter() {
		try {
			listAdapter = new RecommandationAdapter(this, message_queue,
					getInfo_fall(), (R.layout.activity_followlist));
			list.setAdapter(listAdapter);
			listAdapter.setAdapterName(Tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A footer spinner is shown first, and a delayed REQUEST_NEWEST_FINISH notice is scheduled as
	 * a fallback. The blocking Get then runs off the UI thread.
	 */
	public void RequestMoreUser() {
		listAdapter.addFooterRefresh(lg.fromHere(),
				REQUEST_NEWEST_FINISH);
		new Thread() {
			@Override
			public void run() {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID,
						UserProfile.getId()));

				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(
						message_queue, REQUEST_NEWEST_FINISH);

				Message msg = Get(REQUEST_URL, REQUEST_USER_LIST,
						nameValuePairs);

				if (lg.isDebug()) {
					try {
						JSONObject jsonObject = JSONHelper
								.getResponseFromMessage(msg);
						lg.i(lg.fromHere(), Tag, jsonObject
								.toString().substring(0, 128));
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}

				// On success the reply goes to the handler. Otherwise REQUEST_USER_LIST is queued
				// again, so the next Timer tick retries the fetch.
				if (HttpHelper.IsSuccessRequest(msg) && message_queue != null) {
					message_queue.sendMessage(msg);
				} else {
					DataHelper.DistributeTask(Task_queue, REQUEST_USER_LIST,
							null);
				}

				NoticeRequestFinishHelper
						.NoticeRequestNewestFinish(message_queue);
			}
		}.start();
	}

	/**
	 * Replies that contain the isLucVersion key keep their users under LUC.list; all others use
	 * KEY_USERS. Each parsed user starts out not followed, and the signed-in user's own uid is
	 * left out. Rows are appended without a duplicate check, so fetching the same users twice
	 * shows them twice. A bad item is skipped on its own, while a missing array skips the whole
	 * batch.
	 */
	public void DealWithRequestFollowList(JSONObject jsonObject) {
		NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);

		if (lg.isDebug()) {
			lg.e(lg.fromHere(), lg._FUNC_(),
					jsonObject.toString());
		}

		try {
			JSONArray jsonArray;
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
			} else {
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_USERS);
			}
			int len = jsonArray.length();

			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					RecommendUserAckData Data = new RecommendUserAckData();
					if (Data.GetData(item) != null) {
						Data.addData(cfg_key.KEY_ISFOLLOW, false);
						if (!UserProfile.getId().equals(
								Data.GetValuefromKey(cfg_key.KEY_UID))) {
							DataHelper
									.appendElemIntoHashMapWithoutCheckRepeat(
											getInfo_fall(), Data.GetMetaData());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even when parsing failed, so the footer spinner started in RequestMoreUser is
		// always removed.
		listAdapter.notifyDataSetChanged();
		listAdapter.cancelFooterRefresh();

		getInfo_fall().size();

	}

	/**
	 * Every row is marked followed before any request goes out. In the LUC version, one POST sends
	 * all uids as a JSON array under followerIds: for three rows with uids a, b and c, the value
	 * is ["a","b","c"]. Otherwise one REQUEST_FOLLOW_USER message per row goes to
	 * BackgroundService, but only while its queue is non-null; rows are still marked followed when
	 * it is null. Either way the method ends by sending what 2, which leaves for HomePage.
	 */
	private void FollowAll() {
		try {
			if (cfgVersion.isLucVersion()) {
				try {
					int len = getInfo_fall().size();
					for (int i = 0; i < len; i++) {
						getInfo_fall().get(i).put(cfg_key.KEY_ISFOLLOW, true);
					}
					new Thread() {
						@Override
						public void run() {
							JSONArray jsonArray = new JSONArray();
							// The size is read again on the worker thread, so rows added after the
							// click are included in the request.
							int len = getInfo_fall().size();
							for (int i = 0; i < len; i++) {
								jsonArray.put((String) getInfo_fall().get(i)
										.get(cfg_key.KEY_UID));
							}

							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs
									.add(new BasicNameValuePair(
											cfg_key.LUC.followerIds,
											jsonArray.toString()));

							Post(cfgUrl.follow(),
									0,
									nameValuePairs);
						}
					}.start();
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			} else {
				int len = getInfo_fall().size();
				for (int i = 0; i < len; i++) {
					getInfo_fall().get(i).put(cfg_key.KEY_ISFOLLOW, true);
					if (lg.isDebug()) {
						lg.e(lg.fromHere(), "item", ""
								+ getInfo_fall().get(i).toString());
					}

					String uid = (String) getInfo_fall().get(i).get(
							cfg_key.KEY_UID);

					if (BackgroundService.message_queue != null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_UID, uid);
						msg.what = REQUEST_FOLLOW_USER;
						msg.obj = bundle;
						BackgroundService.PostMessage(msg);
					}
				}
			}
			listAdapter.notifyDataSetChanged();
			message_queue.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the first row whose KEY_UID equals userid is changed. userid must be non-null, and when
	 * info_fall has not been created nothing happens.
	 */
	public void DealWithRequestFollowUser(String userid) {
		if (info_fall != null) {
			int size = getInfo_fall().size();
			for (int i = 0; i < size; i++) {
				if (userid.equals(getInfo_fall().get(i).get(cfg_key.KEY_UID))) {
					getInfo_fall().get(i).put(cfg_key.KEY_ISFOLLOW, true);
					break;
				}
			}
		}
	}

	/**
	 * Mirrors DealWithRequestFollowUser, but clears the flag on the first matching row.
	 */
	public void DealWithRequestUnFollowUser(String userid) {
		if (info_fall != null) {
			int size = getInfo_fall().size();
			for (int i = 0; i < size; i++) {
				if (userid.equals(getInfo_fall().get(i).get(cfg_key.KEY_UID))) {
					getInfo_fall().get(i).put(cfg_key.KEY_ISFOLLOW, false);
					break;
				}
			}
		}
	}

	@Override
	public void FollowUser(final String _userid) {
		new Thread() {
			@Override
			public void run() {
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "FollowUser", _userid);
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs
						.add(new BasicNameValuePair(cfg_key.KEY_ID, _userid));
				Message msg = Post(cfgUrl.follow(),
						REQUEST_FOLLOW_USER, nameValuePairs);

				// The uid is added to the reply's bundle so that the ACK_REQUEST_FOLLOW_USER case
				// can find the matching row.
				Bundle bundle = (Bundle) msg.obj;
				bundle.putString(cfg_key.KEY_UID, _userid);
				msg.obj = bundle;
				if (message_queue != null) {
					message_queue.sendMessage(msg);
				}

				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
						cfg_key.UserAction.KEY_UA_FOLLOW);
				if (HttpHelper.IsSuccessRequest(msg)) {
					FollowPool.FollowUser(_userid);
					CacheHelper.updateUserDetailCache(getApplicationContext(),
							_userid, true);
				}
			}
		}.start();

		try {
			int len = info_fall.size();
			for (int i = 0; i < len; i++) {
				// Any row without a uid throws here. The exception is caught, so the search simply
				// stops at that row.
				if (info_fall.get(i).get(cfg_key.KEY_UID).equals(_userid)) {
					info_fall.get(i).put(cfg_key.KEY_ISFOLLOW, true);
					break;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void UnFollowUser(final String _userid) {
		new Thread() {
			@Override
			public void run() {
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "UN_FollowUser",
							_userid);
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs
						.add(new BasicNameValuePair(cfg_key.KEY_ID, _userid));
				Message msg = Post(cfgUrl.unfollow(),
						REQUEST_UN_FOLLOW_USER,
						nameValuePairs);

				Bundle bundle = (Bundle) msg.obj;
				bundle.putString(cfg_key.KEY_UID, _userid);
				msg.obj = bundle;
				if (message_queue != null) {
					message_queue.sendMessage(msg);
				}
				if (HttpHelper.IsSuccessRequest(msg)) {

					FollowPool.UnFollowUser(_userid);
					CacheHelper
							.updateUserDetailCache(getApplicationContext(), _userid, false);
				}
			}
		}.start();
	}

	public ArrayList<HashMap<String, Object>> getInfo_fall() {
		if (info_fall == null) {
			info_fall = new ArrayList<HashMap<String, Object>>();
		}
		return info_fall;
	}

	/**
	 * Each tick takes at most one task. After running a task, it always schedules the next tick
	 * after TIMER_DEFAULT_DELAY_TIME. When the queue is empty, it reschedules only while the
	 * inherited NeedTimer flag is set.
	 */
	private void Timer() {
		if (lg.isDebug()) {
			lg.v(lg.fromHere(), "Tracer", "Timer");
		}
		int TIMER_DEFAULT_DELAY_TIME = cfg_Time.TIMER_DEFAULT_DELAY_TIME;
		Message msg = Task_queue.poll();

		if (msg != null) {
			switch (msg.what) {
			case REQUEST_USER_LIST:
				RequestMoreUser();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and plays the closing animation. The key event is still passed
		// to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
					cfg_key.UserAction.KEY_UA_BACK);
			overridePendingTransition(R.anim.nothing,
					R.anim.normal_window_disappear);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Starts the polling that runs the REQUEST_USER_LIST task queued in onCreate.
		Timer();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BackgroundService.PostEmptyMessage(8261);
	}
}
