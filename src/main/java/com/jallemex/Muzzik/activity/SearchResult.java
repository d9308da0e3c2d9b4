/*
 * Shows the posts related to one song passed in through the launching intent: a header row for
 * that song with play and post buttons, and below it a pull-to-refresh list filled page by page
 * from a search request. Requests run on a background thread and post their reply to
 * message_queue, whose handler sends every message through DispatchMessage on the UI thread. The
 * same queue also receives the broadcasts registered in RegisterBrocast for play state, like,
 * unlike and reply events. Rows live in info_fall, a list of maps keyed by cfg_key constants that
 * the adapter renders, and result_page holds the last page the server reported so the next request
 * asks for the one after it. onCreate builds the queue before the panel and the broadcast
 * receivers, because the header, adapter and receivers are all handed that queue.
 */
package com.jallemex.Muzzik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.SearchMusicViewHolder;
import com.jallemex.Muzzik.adapter.TwListAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListView;
import com.jallemex.Muzzik.view.ChoseMusicItem;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.MenuDialog;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Brocast;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.PutTask;
import model.TwDetailPool;
import model.UserInfoPool;
import profile.UserProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import service.PlayService;

import util.ClickListener.SonglistplayButtonListener;
import util.ClickListener.searchToPostListner;
import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.TwHelper;
import util.ui.UIHelper;

/**
 * 搜索结果
 * 
 * 
 */
public class SearchResult extends BaseActivity {

	/**
	 * UI控件
	 */
	BasePullDownRefreshListView list = null;
	LoadingView loading;
	IconButton back;
	ShareDialog shareDialog;
	MenuDialog dialog;

	/**
	 * 变量
	 */
	TwListAdapter listAdapter = null;
	/**
	 * Handler created in InitMessageQueue on the UI thread; it is also stored in the base class
	 * field, so base helpers and broadcasts post to this same queue.
	 */
	private Handler message_queue;
	/**
	 * Row data behind listAdapter, created lazily by getInfo_fall, so read it only through that
	 * getter; it is cleared and appended in place, and the adapter is notified afterwards.
	 */
	ArrayList<HashMap<String, Object>> info_fall = null;
	/**
	 * Last page number the server returned; RequestMoreResult sends result_page + 1, so the value
	 * 0 asks for page 1. Pull-to-refresh resets it to 0.
	 */
	int result_page = 0;
	/**
	 * Request code passed to GetMuzzikList for the next request: onRefresh sets 34 and onLoadMore
	 * sets 36, and the first load uses the starting value 36.
	 */
	int RequestMuzzikListCode = 36;
	/**
	 * Song fields read from the intent extras: name and artist are the search terms, and the hash
	 * forms part of the player id.
	 */
	String musicid;
	String musichash;
	String musicname;
	String musicartist;
	/**
	 * Built once for the header row and then reused; its musicid records which song the texts and
	 * click listeners were last bound to.
	 */
	SearchMusicViewHolder holder = null;
	/**
	 * These hold the same values as the case labels in DispatchMessage that send the like and
	 * unlike requests.
	 */
	final int REQUEST_MOVE_TW = 68;
	final int REQUEST_UN_MOVE_TW = 1069;

	/**
	 * 初始化
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tag prefixes the player id, the adapter name and the analytics event names used below.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		setContentView(R.layout.activity_search_result);

		// needReq stays true only when the extras were read, so no search is sent without the
		// song's name and artist.
		boolean needReq = true;

		if (!getInfoFromLast()) {
			finish();
			needReq = false;
		}

		InitMessageQueue();
		initPannel();
		RegisterBrocast(message_queue);

		if (needReq)
			RequestMoreResult();
	}

	/**
	 * 从转场函数里获取数据
	 */
	private boolean getInfoFromLast() {
		boolean success_get_infomation = true;
		try {
			// getExtras returns null when the intent carries no extras, and the exception thrown
			// on the next line is caught below and reported as failure. A single missing key only
			// leaves its field null.
			Bundle bundle = getIntent().getExtras();
			musicid = bundle.getString(cfg_key.KEY_ID);
			musicname = bundle.getString(cfg_key.KEY_MUSICNAME);
			musicartist = bundle.getString(cfg_key.KEY_MUSICARTIST);
			musichash = bundle.getString(cfg_key.KEY_MUSICHASH);

		} catch (Exception e) {
			success_get_infomation = false;
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return success_get_infomation;
	}

	/**
	 * 初始化各个画面UI控件
	 */
	private void initPannel() {

		// The loading view stays visible until a reply reaches AckRequestResult.
		loading = (LoadingView) findViewById(R.id.loding_bar);
		loading.setVisibility(View.VISIBLE);

		NormalTitleView header = (NormalTitleView) findViewById(R.id.header);
		header.setTitle(R.drawable.title_search_result);
		// The header posts its events to message_queue, which is why InitMessageQueue runs before
		// this method.
		header.setMsgQ(message_queue, Tag);

		AssignmentMusicInfo();

		initListView();
	}

	/**
	 * 赋值控件
	 */
	private void AssignmentMusicInfo() {

		// Runs at startup and again on each play-state broadcast, so it is built to be repeated:
		// the holder is made once, and texts and listeners are rebound only when the song id
		// changed.
		ChoseMusicItem convertView = (ChoseMusicItem) findViewById(R.id.show_music_area);
		convertView.setVisibility(View.VISIBLE);
		try {
			if (holder == null) {
				holder = new SearchMusicViewHolder();

				holder.singer = convertView.artist;
				holder.musicname = convertView.filename;
				holder.play = convertView.play;
				holder.push_btn = convertView.delete;
				convertView
						.updateDeleteButton(R.drawable.icon_search_post);

				convertView.setTag(holder);
			}

			if (lg.isDebug()) {
				lg.i(lg.fromHere(), musichash, musicname + " " + musicartist +" "+musicid);
			}

			// Player id in the form Tag:SearchMusicAdapter:hash, e.g. hash abc gives Tag +
			// ":SearchMusicAdapter:abc". The same string is given to SonglistplayButtonListener
			// below, and here it is compared with PlayService.getPlayId() to tell whether the
			// active track is this song.
			String player_flag_key_value = Tag + ":SearchMusicAdapter" + ":"
					+ musichash;
			boolean isTheSampePath = player_flag_key_value
					.equals(PlayService.getPlayId());

			// State 0 calls Play() and state 1 calls Loading(), but only when the active track is
			// this song; any other track or state shows Stop().
			switch (PlayService.getCurrentState()) {
			case 0:
				if (isTheSampePath) {
					holder.play.Play();
				} else {
					holder.play.Stop();
				}
				break;
			case 1:
				if (isTheSampePath) {
					holder.play.Loading();
				} else {
					holder.play.Stop();
				}
				break;
			case 2:
				holder.play.Stop();
				break;
			default:
				holder.play.Stop();
				break;
			}

			// Rebinding runs only when the holder's stored id differs from musicid; the id is
			// stored inside the block, so later calls for the same song only refresh the play icon
			// above.
			if (!holder.musicid.equals(musicid)) {
				UIHelper.InitTextView(getApplicationContext(),
						holder.musicname, 2,
						13.5F,
						cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME,
						musicname);
				UIHelper.InitTextView(getApplicationContext(), holder.singer,
						2,
						11.5F,
						cfg_Font.FontColor.ChoseMusic.FONT_COLOR_SINGER,
						musicartist);
				int Duration = 0;
				holder.musicid = musicid;
				holder.play.setOnClickListener(new SonglistplayButtonListener(SearchResult.this, null,
						"SearchMusicAdapter", UserProfile.getId(), Tag
								+ ":SearchMusicAdapter" + ":" + musichash,
						musicid, musichash, musicname, musicartist, 0, Duration));
				// The post button carries the song's hash, name and artist together with
				// message_queue.
				holder.push_btn.setOnClickListener(new searchToPostListner(
						message_queue, musichash, musicname, musicartist));
			}

		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {

		list = (BasePullDownRefreshListView) findViewById(R.id.twlistview);
		list.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Page 0 makes RequestMoreResult ask for page 1 again, with request code 34.
				result_page = 0;
				RequestMuzzikListCode = 34;
				RequestMoreResult();
			}

			@Override
			public void onLoadMore() {
				// AckRequestResult clears NeedRequestMore when a page comes back empty, which
				// stops further load-more requests.
				if (NeedRequestMore) {
					listAdapter.addFooterRefresh(lg.fromHere(), 8208);
					RequestMuzzikListCode = 36;
					RequestMoreResult();
				}
			}

		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int positon, long id) {
				try {
					if (message_queue != null) {
						// The click position is one ahead of info_fall, so position 1 maps to the
						// first row; position 0 gives index -1, and the exception is caught below.
						String msgid = (String) getInfo_fall()
								.get(positon - 1).get(cfg_key.KEY_MSGID);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(cfg_key.KEY_MSGID, msgid);

						// Builds a page-switch message with code 23 and the msgid as its only
						// parameter.
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(
								null, 23,
								params));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 这里是为了获取滑动的状态
			boolean isFling = false;

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Forwarded so the pull-down list keeps its own scroll tracking.
				list.onScrollStateChanged(view, scrollState);

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The adapter gets Fling() during a fling and CancelFling() once idle; after a
					// fling ends, updateTimelineUI redraws the visible rows.
					listAdapter.CancelFling();
					if (isFling == true) {
						try {
							UIHelper.updateTimelineUI(list,
									8265);
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}

					}
					isFling = false;
				}
				if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
					isFling = true;
					listAdapter.Fling();
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Forwarded for the same reason as the scroll-state callback.
				list.onScroll(arg0, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

		});

		try {
			// The adapter is given the queue, the row list from getInfo_fall and this activity,
			// and is named after Tag.
			listAdapter = new TwListAdapter(this, message_queue, getInfo_fall(),
					R.layout.activity_twlist);

			listAdapter.setFatherActivity(this);
			listAdapter.setAdapterName(Tag);
			list.setAdapter(listAdapter);

		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 分发消息
	 */
	@Override
	public void DispatchMessage(Message msg) {

		// All queue traffic arrives here on the UI thread: search replies, message and image
		// updates, player broadcasts, like results and page-switch requests. Codes not handled
		// here go to the base class.
		switch (msg.what) {

		case 35: {
			// Code 35 replaces the list: rows and the repeat cache are cleared before the reply is
			// parsed, so the new page cannot be taken for repeats of old rows.
			getInfo_fall().clear();
			ClearRepeatCache();
			try {
				JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
				AckRequestResult(jsonObject);
				listAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}

		}
			break;

		case 37: {
			try {
				// Code 37 appends the parsed reply to the rows already shown.
				JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
				AckRequestResult(jsonObject);
				listAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
			break;

		case 12303: {
			try {
				String msgid = (String) msg.obj;

				// msg.obj carries the msgid string; the visible row with that id is updated in
				// place.
				UIHelper.AssignmentMessageInListView(list, msgid);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}

		}
			break;
		case 8292: {
			try {
				UIHelper.AssignmentDetailImageInListView(list, msg);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}

		}
			break;

		case 8237: {
			try {

				UIHelper.updateTimelineUI(list,
						8265);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}

		}
			break;

		case 8234:
			// Like and unlike success broadcasts change only the row views now on screen; the row
			// data is left as it is.
			AsynServerMoveButtonState(msg, true);
			break;
		case 8235:
			AsynServerMoveButtonState(msg, false);
			break;
		case 8236: {
			Bundle bundle = (Bundle) msg.obj;
			String msgid = bundle.getString(cfg_key.KEY_MSGID);

			lg.e(lg.fromHere(), "BROCAST_MOVED_BUTTON_CLICK",
					"oppositeOneZeroElemInLinkedList msgid = " + msgid);
			// Hands the row list, the msgid and the is-moved key to DataHelper, then redraws the
			// list.
			DataHelper.oppositeOneZeroElemInLinkedList(getInfo_fall(),
					cfg_key.KEY_MSGID, msgid, cfg_key.KEY_ISMOVED);
			listAdapter.notifyDataSetChanged();
		}
			break;
		case 68: {
			Bundle bundle = (Bundle) msg.obj;
			// Sends the like request for the bundle and logs a LIKE event whose suffix records
			// whether a token is stored.
			TwHelper.RequestMovdTw(bundle);
			String Suffix = ".Auth";
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				Suffix = ".NotAuth";
			}
			Analyser.submitEventToUmeng(getApplicationContext(),
					"LIKE", Tag + Suffix);

		}
			break;

		case 1069: {
			Bundle bundle = (Bundle) msg.obj;
			// The unlike request is logged under the same LIKE event name with the same token
			// suffix.
			TwHelper.RequestUnMoveTw(bundle);

			String Suffix = ".Auth";
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				Suffix = ".NotAuth";
			}
			Analyser.submitEventToUmeng(getApplicationContext(),
					"LIKE", Tag + Suffix);

		}
			break;
		case 8220:
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
			}
			// Each player broadcast sets the play icon in the list rows and then reruns
			// AssignmentMusicInfo, so the header song shows the same state.
			UIHelper.setPlayState_Loading(list);
			AssignmentMusicInfo();
			break;
		case 8222:
		// Both codes take the stop path.
		case 8260:
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
			}
			UIHelper.setPlayState_Stop(list);
			AssignmentMusicInfo();
			break;
		case 8221:
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
			}
			UIHelper.setPlayState_Play(list);
			AssignmentMusicInfo();
			break;
		case 8227:
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
			}
			UIHelper.setPlayState_Stop(list);
			AssignmentMusicInfo();
			break;

		case 8211:
			// Reply-success broadcasts raise the comment count on the matching visible row.
			UpdateCommentSum(msg);
			break;
		case 8195: {
			Bundle bundle = (Bundle) msg.obj;
			// Page-switch requests carry an int "url" in the bundle that picks the destination;
			// values not listed go to the base class.
			int url = bundle.getInt("url");
			switch (url) {
			case 54: {
				finish();
				overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
			}
				break;
			case 22: {
				GotoUserDetailPage(bundle);
			}
				break;
			case 37: {
				GoToSharePage(bundle);
			}
				break;

			case 70: {
				if (!DataHelper.IsEmpty(UserProfile.getToken())) {

					// Needs a token. The msgid is kept in share_msgid so that onActivityResult can
					// apply the repost when request 1108 comes back.
					share_msgid = bundle.getString(cfg_key.KEY_MSGID);
					Intent ReMuzzikIntent = new Intent();
					ReMuzzikIntent.setClass(this, AlertReMuzzik.class);

					startActivityForResult(ReMuzzikIntent,
							1108);

				} else {
					GotoAuth();
				}
			}
				break;
			case 48: {
				if (!DataHelper.IsEmpty(UserProfile.getToken())) {
					Analyser.submitEventToUmeng(getApplicationContext(),
							"TO_POST_PAGE", Tag + ".Auth");
					// The stored chosen-music record is wiped and refilled from the bundle, with
					// type in-moved, reason to-push and duration "0", before the posting page
					// opens.
					ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());

					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSICHASH,
							(String) bundle.get(cfg_key.KEY_MUSICHASH));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSICARTIST,
							(String) bundle.get(cfg_key.KEY_MUSICARTIST));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSICNAME,
							(String) bundle.get(cfg_key.KEY_MUSICNAME));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSIC_TYPE,
							cfg_key.KEY_IN_MOVED);
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic,
							getApplicationContext(),
							cfg_key.KEY_CHOSE_MUSIC_REASON,
							cfg_key.KEY_CHOSE_TO_PUSH);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSICDURATION,
							"0");

					Intent PushMuzzikDataIntent = new Intent();
					PushMuzzikDataIntent.setClass(this, ReplyTw.class);
					startActivity(PushMuzzikDataIntent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);

				} else {
					Analyser.submitEventToUmeng(getApplicationContext(),
							"TO_POST_PAGE", Tag + ".NotAuth");
					GotoAuth();
				}
			}
				break;

			case 52: {
				Analyser.submitEventToUmeng(getApplicationContext(),
						"TO_TOPIC_DETAIL_PAGE", Tag);
				try {
					Intent detail = new Intent();
					detail.setClass(this,
							com.jallemex.Muzzik.activity.SearchTopicResult.class);
					// Topic id and name are read from the same bundle in msg.obj and passed on as
					// extras.
					detail.putExtra(cfg_key.KEY_TOPICID,
							((Bundle) msg.obj).getString(cfg_key.KEY_TOPICID));
					detail.putExtra(cfg_key.KEY_NAME,
							((Bundle) msg.obj).getString(cfg_key.KEY_NAME));
					startActivity(detail);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
				break;

			case 78: {

				// The whole message is passed on, because the share target id sits in its bundle.
				GoToShareDestinationPage(msg);
			}
				break;

			case 55: {
				if (!DataHelper.IsEmpty(UserProfile.getToken())) {
					// The menu dialog is made once and reused; entries 56, 84 and 57 dismiss it
					// before opening their page.
					if (dialog == null) {
						dialog = new MenuDialog(this);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setMessageQueue(message_queue, Tag);
					}

					dialog.show();

				} else {
					GotoAuth();
				}

			}
				break;

			case 56: {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(this, DraftBox.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.shrink);

			}
				break;

			case 84: {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(this, InviteFriendsEx.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.shrink);
			}
				break;

			case 57: {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(this, Settings.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.shrink);
			}
				break;
			default:
				super.DispatchMessage(msg);
				break;
			}

		}
			break;
		default:
			super.DispatchMessage(msg);
			break;

		}

	}

	/**
	 * 处理服务器操作map的回调,包括收听,喜欢
	 */
	public void AsynServerMoveButtonState(Message msg, boolean isLike) {
		try {
			// Loops over only the row views attached to the list and calls isLike on each one
			// whose mark_msgid matches; rows scrolled out of view are not reached.
			Bundle b = (Bundle) msg.obj;
			String msgid = b.getString(cfg_key.KEY_MSGID);
			int len = list.getChildCount();

			for (int i = 0; i < len; i++) {
				View v = list.getChildAt(i);
				if (v == null)
					continue;
				if (v instanceof TimelineContextView) {
					if (msgid.equals(((TimelineContextView) v).mark_msgid)) {
						((TimelineContextView) v).isLike(isLike);
					}
				} else if (v instanceof TimelineContextViewHasImage) {
					if (msgid.equals(((TimelineContextViewHasImage) v).mark_msgid)) {
						((TimelineContextViewHasImage) v).isLike(isLike);
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	private void UpdateCommentSum(Message msg) {
		try {
			Bundle b = (Bundle) msg.obj;
			// The broadcast carries only a task id; the msgid comes from the params of the PutTask
			// stored under that id.
			int task_id = b.getInt(cfg_key.KEY_TASK_ID);
			String msgid = (String) PutTask.getTask(task_id).params.get(cfg_key.KEY_MSGID);

			// Every visible row with that msgid gets one more comment; null child views are
			// skipped.
			int len = list.getChildCount();
			for (int i = 0; i < len; i++) {
				View v = list.getChildAt(i);
				if (v == null)
					continue;
				if (v instanceof TimelineContextView) {
					if (msgid.equals(((TimelineContextView) v).mark_msgid)) {
						((TimelineContextView) v).CommentSumAddOne();
					}
				} else if (v instanceof TimelineContextViewHasImage) {
					if (msgid.equals(((TimelineContextViewHasImage) v).mark_msgid)) {
						((TimelineContextViewHasImage) v).CommentSumAddOne();
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	public void updateDataBase(String SearchKey, String val, String key,
			int delata) {
		// Adds delata to the Integer under key in the first row whose SearchKey value equals val,
		// e.g. a share sum of 4 with delata 1 becomes 5. A missing or non-Integer value throws,
		// and the catch leaves the row unchanged.
		try {
			int len = getInfo_fall().size();
			for (int i = 0; i < len; i++) {
				if (val.equals(getInfo_fall().get(i).get(SearchKey))) {
					int ori = (Integer) getInfo_fall().get(i).get(key);
					ori += delata;
					getInfo_fall().get(i).put(key, ori);
					break;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	public void share(String msgid) {
		// Raises the stored share count of that row by one.
		updateDataBase(cfg_key.KEY_MSGID, msgid, cfg_key.KEY_SHARE_SUM, 1);
	}

	public void GoToSharePage(Bundle bundle) {
		// Only a msgid found in TwDetailPool can be shared. A detail flagged private shows a toast
		// instead of the dialog, and share_msgid is kept for the destination step.
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		if (!DataHelper.IsEmpty(share_msgid)
				&& TwDetailPool.isContain(share_msgid)) {

			if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(
					cfg_key.KEY_PRIVATE)
					&& (boolean) TwDetailPool.getTwDetailInfo(share_msgid).get(
							cfg_key.KEY_PRIVATE)) {
				ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
			}

			else {

				// The share dialog is created and registered on the queue once, then shown again
				// on later calls.
				if (shareDialog == null) {
					shareDialog = new ShareDialog(this);
					shareDialog.setCanceledOnTouchOutside(true);
					shareDialog.register(message_queue);
				}

				shareDialog.show();
			}
		}

	}

	public void GoToShareDestinationPage(Message msg) {

		if (shareDialog != null) {
			// Closes the share dialog before the chosen target is handled.
			shareDialog.dismiss();
		}

		Bundle b = (Bundle) msg.obj;
		// For the share_to_weibo target, the visible row matching share_msgid is drawn into an
		// ARGB_8888 bitmap the size of the view and kept in shareBmp.
		if (b.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo) {

			try {
				// Cleared first, so when no matching row is on screen shareBmp stays null instead
				// of keeping an earlier picture.
				shareBmp = null;
				int len = list.getChildCount();
				for (int i = 0; i < len; i++) {
					try {
						View v = list.getChildAt(i);

						if (v instanceof TimelineContextView) {
							if (((TimelineContextView) v).mark_msgid
									.equals(share_msgid)) {
								shareBmp = Bitmap.createBitmap(v.getWidth(),
										v.getHeight(), Bitmap.Config.ARGB_8888);
								v.draw(new Canvas(shareBmp));
								// Stops at the first matching row.
								break;
							}
						} else if (v instanceof TimelineContextViewHasImage) {
							if (((TimelineContextViewHasImage) v).mark_msgid
									.equals(share_msgid)) {
								shareBmp = Bitmap.createBitmap(v.getWidth(),
										v.getHeight(), Bitmap.Config.ARGB_8888);
								v.draw(new Canvas(shareBmp));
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
		// The share count is raised for every target before the base class finishes the share.
		share(share_msgid);
		super.GoToShareDestinationPage(msg, Tag);

	}

	private void InitMessageQueue() {
		// A Handler made with no arguments binds to the looper of the thread that creates it,
		// which is the UI thread in onCreate, so replies posted from request threads are handled
		// there.
		message_queue = new Handler() {
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};
		// Gives the base class the same queue, so both layers post to one handler.
		super.message_queue = message_queue;
	}

	/**
	 * 响应回复状态处理函数
	 */
	@Override
	public void GotoReplyTwPage(String msgid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// Nothing happens when the msgid has no entry in TwDetailPool.
		HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
		if (data != null) {

			Context context = getApplicationContext();
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "msgid ", "msgid = " + msgid);
				lg.i(lg.fromHere(), "msgid " + msgid, "data = "
						+ data.toString());
			}
			bundle.putString(cfg_key.KEY_MSGID, msgid);
			bundle.putString(cfg_key.KEY_TOID,
					(String) data.get(cfg_key.KEY_UID));
			bundle.putString(
					cfg_key.KEY_TONAME,
					UserInfoPool.getUserInfo(
							(String) data.get(cfg_key.KEY_UID)).getName());

			// The chosen-music record is reset for a reply: reason, target msgid, user id and name
			// are stored, music type is set to not-chosen, and text and image path are emptied;
			// the same target also goes into the intent extras.
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context,
					cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);

			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context,
					cfg_key.KEY_MSGID, msgid);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context,
					cfg_key.KEY_TOID, (String) data.get(cfg_key.KEY_UID));
			ConfigHelper.WriteConfig(
					cfg_cache.ChoseMusic,
					context,
					cfg_key.KEY_TONAME,
					UserInfoPool.getUserInfo(
							(String) data.get(cfg_key.KEY_UID)).getName());
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context,
					cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context,
					cfg_key.KEY_MSG, "");
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context,
					cfg_key.KEY_IMG_PATH, "");

			intent.putExtras(bundle);
			intent.setClass(this, ReplyTw.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);

		}
	}

	public void GotoUserDetailPage(Bundle bundle) {
		// The intent extras come from the bundle, and only the target class is set here.
		Intent intent = DataHelper.getUserDetailIntent(bundle);
		intent.setClass(this, UserDetail.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * 跳转到详情
	 */

	public void GotoTwDetailPage(HashMap<String, Object> param) {
		// DataHelper builds the full intent, target included, from the row parameters.
		Intent intent = DataHelper.getTwDetailIntent(this, param);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * 分析请求结果反馈消息
	 */
	private void AckRequestResult(JSONObject jsonObject) {
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "jsonObject = " + jsonObject);
		}

		// Any reply, even one without a list, ends the loading state, the refresh indicator and
		// the loading view before parsing starts.
		InitLodingFinish();
		list.onRefreshComplete();
		loading.setVisibility(View.GONE);

		String key = cfg_key.KEY_MSGID;

		try {
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			// optInt returns 0 when the page field is absent.
			result_page = jsonObject.optInt(cfg_key.KEY_PAGE);

			// Page 1 means a fresh start, so rows and the repeat cache are cleared even when code
			// 37 delivered the reply.
			if (1 == result_page) {
				ClearRepeatCache();
				getInfo_fall().clear();
			}

			int len = jsonArray.length();
			int add = 0;

			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null) {
						// Rows whose msgid IsRepeat reports as already seen are skipped, and add
						// counts only the new rows.
						if (!IsRepeat(Data.GetValuefromKey(key))) {
							DataHelper
									.appendElemIntoHashMapWithoutCheckRepeat(
											getInfo_fall(), Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
							++add;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (len == 0) {
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}

			// An empty page stops load-more. A non-empty page that added fewer than 10 new rows
			// while fewer than 20 rows are shown fetches the next page at once; e.g. page 1 with 8
			// rows gives add 8 and size 8, so page 2 is requested.
			if (len == 0) {
				listAdapter.cancelFooterRefresh();
				NeedRequestMore = false;
			} else if (len > 0 && add < 10
					&& getInfo_fall().size() < 20) {
				RequestMoreResult();
			}

			// On page 1, the caption under the song shows the row count, or the no-content text
			// when the list is empty.
			if (1 == result_page) {
				TextView tv = (TextView) findViewById(R.id.show_relate_info);
				tv.setTextColor(cfg_Font.FontColor.SearchResult.RELEATE_CONTEXT);
				tv.setTextSize(12.0F);
				if (getInfo_fall().size() == 0) {
					tv.setText("无歌曲相关的内容");
				} else {
					tv.setText("同以上歌曲相关的" + getInfo_fall().size() + "条内容");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void RequestMoreResult() {
		// Runs the blocking request on a new thread and posts the result to message_queue.
		// result_page and RequestMuzzikListCode are read when the thread runs, not when it is
		// started.
		new Thread() {
			public void run() {

				Message msg;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Asks for page result_page + 1 by song name and artist; on wifi a limit of 30 is
				// added, otherwise no limit is sent.
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, ""
						+ (result_page + 1)));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_NAME,
						DataHelper.StringToUTF8(musicname)));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ARTIST,
						DataHelper.StringToUTF8(musicartist)));

				if (UserProfile.isWifi()) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT,
							"30"));
				}

				msg = GetMuzzikList(cfgUrl.searchRelateMuzzik(), RequestMuzzikListCode,
						nameValuePairs);
				message_queue.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * 复原
	 */
	public void onResume() {
		super.onResume();

		if (lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "onResume()");
		}

		// When DataHelper.getDeleteTwSum reports a count above zero for the row list, the list is
		// redrawn.
		int ItemDeleteSum = DataHelper.getDeleteTwSum(getInfo_fall(), 0);
		if (ItemDeleteSum > 0) {
			listAdapter.notifyDataSetChanged();
		}

		// Page timing and the resume event are reported to Umeng analytics under Tag.
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(getApplicationContext());
		Analyser.submitEventToUmeng(getApplicationContext(), Tag, Tag
				+ ".onResume");
	}

	public void RegisterBrocast(Handler message_queue) {

		// brocast_types and brocats_codes are read below as parallel lists by index, so each type
		// must be added together with its code, in the same order.
		super.registerBrocast();
		AddPlayerBrocast();
		addImageBrocast();

		brocast_types.add(cfg_Brocast.BROCAST_MOVED_SUCCESS);
		brocats_codes
				.add(Integer.valueOf(8234));

		brocast_types.add(cfg_Brocast.BROCAST_UN_MOVED_SUCCESS);
		brocats_codes
				.add(Integer.valueOf(8235));

		brocast_types.add(cfg_Brocast.BROCAST_REPLY_SUCCESS);
		brocats_codes
				.add(Integer.valueOf(8211));

		// One receiver per type and code pair is registered on message_queue, so each broadcast
		// arrives in DispatchMessage under its paired code.
		int len = brocast_types.size();
		for (int i = 0; i < len; i++) {
			receivers
					.add(super.registerBrocast(message_queue, brocast_types
							.get(i), brocats_codes.get(i).intValue()));
		}

	}

	/**
	 * 暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page timing started in onResume.
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties and drops the row list; a later getInfo_fall call would create a new, empty one.
		getInfo_fall().clear();
		info_fall = null;

	}

	public ArrayList<HashMap<String, Object>> getInfo_fall() {
		// Creates the list on first use, so callers never receive null.
		if (info_fall == null) {
			info_fall = new ArrayList<HashMap<String, Object>>();
		}
		return info_fall;
	}

	private void ReMuzzik(String msgid) {
		// Marks the row as reposted and adds one to its stored repost count, then bumps the
		// counter on the matching visible view; both loops stop at the first match.
		try {
			int len = getInfo_fall().size();
			for (int i = 0; i < len; i++) {
				String mid = (String) getInfo_fall().get(i)
						.get(cfg_key.KEY_MSGID);
				if (mid.equals(msgid)) {
					getInfo_fall().get(i).put(cfg_key.KEY_IS_REPOST, true);
					int oldData = (Integer) getInfo_fall().get(i).get(
							cfg_key.KEY_RE_MUZZIK_SUM);
					getInfo_fall().get(i).put(cfg_key.KEY_RE_MUZZIK_SUM,
							oldData + 1);
					break;
				}
			}

			len = list.getChildCount();
			for (int i = 0; i < len; i++) {
				View v = list.getChildAt(i);
				if (v instanceof TimelineContextView) {
					if (((TimelineContextView) v).mark_msgid.equals(msgid)) {
						((TimelineContextView) v).ReMuzzikSumAddOne();
						return;
					}
				} else if (v instanceof TimelineContextViewHasImage) {
					if (((TimelineContextViewHasImage) v).mark_msgid
							.equals(msgid)) {
						((TimelineContextViewHasImage) v).ReMuzzikSumAddOne();
						return;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are only logged.
		if (resultCode != RESULT_OK) {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode 
						+ " " + "resultCode = " + resultCode);
			}

			return;
		}

		try {
			// Request 1108 is the repost dialog opened from DispatchMessage. A result extra of 23
			// makes the base class send the repost for share_msgid, and the local row and view are
			// then updated.
			if (1108 == requestCode) {
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);

					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "result", "result = " + result);
					}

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
