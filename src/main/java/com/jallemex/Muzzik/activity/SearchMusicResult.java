/*
 * An Android screen that shows one chosen song in a top panel and, below it, a pull-to-refresh
 * list of posts related to that song, paged in from the server. onCreate reads the song fields
 * from the intent and builds a Handler that sends every message to DispatchMessage. After a short
 * delay it builds the panel and list, registers broadcast receivers and starts the first request.
 * RequestMoreResult fetches on a worker thread and posts the reply back to the Handler, where
 * AckRequestResult merges it into the list that backs the adapter and moves the tail paging cursor
 * forward. Playback, follow, share, re-post and compose events all arrive as Handler messages, and
 * actions that need a login first store the song fields in AuthProfile.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.SearchMusicViewHolder;
import com.jallemex.Muzzik.adapter.TwListAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;
import com.jallemex.Muzzik.view.BasePullDownRefreshListView;
import com.jallemex.Muzzik.view.ChoseMusicItem;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.TwDetailPool;
import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.AuthProfile;
import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

/**
 * 用以显示选歌后的歌的信息
 */
public class SearchMusicResult extends BaseActivity
{

	/**
	 * Title bar with player controls; it is registered with message_queue in initHeader and gets
	 * forwarded playback messages from DispatchMessage.
	 */
	NormalPlayerTitle header;

	TwListAdapter listAdapter = null;

	BasePullDownRefreshListView list = null;
	LoadingView loading;

	/**
	 * Main-thread Handler that routes messages into DispatchMessage; it is also handed to the base
	 * class, the broadcast receivers and the network thread.
	 */
	private Handler message_queue;

	ShareDialog shareDialog;

	/**
	 * Rows shown by the list, shared by reference with listAdapter; created lazily by getData and
	 * dropped in onDestroy.
	 */
	ArrayList<HashMap<String, Object>> info_fall = null;

	/**
	 * Request code passed to GetMuzzikList; a pull refresh sets it to 34 and loading more sets it
	 * back to 36 before each request.
	 */
	int RequestMuzzikListCode = 36;
	/**
	 * Cleared when the intent data cannot be read, so the delayed setup task does not start a
	 * request.
	 */
	boolean needReq = true;

	/**
	 * Message id of the last appended row, sent as the paging parameter; null means the next reply
	 * replaces the whole list.
	 */
	String tail = null;

	/**
	 * Song fields copied from the intent extras; they drive the panel, the search request and the
	 * saved state before a login.
	 */
	String musicid;
	String musicname;
	String musicartist;
	String musichash;

	IconButton back;
	/**
	 * Created on the first panel binding and reused afterwards; its musicid records which song the
	 * panel texts and listeners were bound for.
	 */
	SearchMusicViewHolder holder = null;

	final int REQUEST_MOVE_TW;
	final int REQUEST_UN_MOVE_TW;

	public SearchMusicResult()
	{
		REQUEST_MOVE_TW = 68;
		REQUEST_UN_MOVE_TW = 1069;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Tag names this page in analytics events and in AuthProfile.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		setContentView(R.layout.activity_search_result);
		transferData = getIntent().getExtras();
		// Page opens from a notification are reported with an extra source key; all others are
		// reported plainly.
		if (transferData != null && transferData.containsKey(cfg_key.KEY_FROM)
				&& cfg_key.KEY_NOTIFICATION.equals(transferData
				.getString(cfg_key.KEY_FROM)))
		{
			Analyser.submitPageOpenToUmeng(
					SearchMusicResult.this.getApplicationContext(), Tag,
					cfg_key.KEY_NOTIFICATION);
		} else
		{
			Analyser.submitPageOpenToUmeng(
					SearchMusicResult.this.getApplicationContext(), Tag);
		}
		if (lg.isDebug())
			lg.i(lg.fromHere(), lg._FUNC_(), "" + transferData.toString());

		// finish only schedules the close, so the rest of onCreate still runs; clearing needReq
		// keeps the delayed task from requesting.
		if (!getInfoFromLast())
		{
			finish();
			needReq = false;
		}

		// The Handler must exist before initHeader registers it with the header.
		InitMessageQueue();

		initHeader();

		// Panel, list, receivers and the first request are set up 80 ms later on the Handler, not
		// inside onCreate.
		message_queue.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				initPannel();
				RegisterBrocast(message_queue);
				if (needReq)
					RequestMoreResult();
			}
		}, 80);
	}

	/**
	 * Returns false only when reading the extras throws, for example when there are no extras at
	 * all; a missing key just leaves that field null and still returns true.
	 */
	private boolean getInfoFromLast()
	{
		boolean success_get_infomation = true;
		try
		{
			Bundle bundle = this.getIntent().getExtras();
			musicid = bundle.getString(cfg_key.KEY_ID);
			musicname = bundle.getString(cfg_key.KEY_MUSICNAME);
			musicartist = bundle.getString(cfg_key.KEY_MUSICARTIST);
			musichash = bundle.getString(cfg_key.KEY_MUSICHASH);
		} catch (Exception e)
		{
			success_get_infomation = false;
			if (lg.isDebug())
				e.printStackTrace();
		}
		return success_get_infomation;
	}

	/**
	 * The loading view stays visible until AckRequestResult hides it on the first reply.
	 */
	private void initHeader()
	{
		loading = (LoadingView) findViewById(R.id.loding_bar);
		loading.setVisibility(View.VISIBLE);
		header = (NormalPlayerTitle) findViewById(R.id.header);
		header.setTitle(R.drawable.title_search_result);
		header.register(message_queue, Tag);
		header.loadMusicInfo();
	}

	/**
	 * When the player state is neither -1 nor 2, fake loading (8220) and playing (8221) messages
	 * are queued at 1 s and 3 s, which runs the same update path as real playback broadcasts.
	 */
	private void initPannel()
	{
		AssignmentMusicInfo();
		initListView();
		if (-1 != PlayService.getCurrentState()
				&& 2 != PlayService.getCurrentState())
		{
			message_queue.sendEmptyMessageDelayed(8220, 1000);
			message_queue.sendEmptyMessageDelayed(8221, 3000);
		}
		initNotifyer();
	}

	/**
	 * Binds the song panel; it runs at setup and again on each playback message. The play icon is
	 * set every time, but texts and click listeners are rebound only when the holder shows a
	 * different music id.
	 */
	private void AssignmentMusicInfo()
	{
		ChoseMusicItem convertView = (ChoseMusicItem) findViewById(R.id.show_music_area);
		convertView.setVisibility(View.VISIBLE);
		try
		{
			if (holder == null)
			{
				holder = new SearchMusicViewHolder();

				holder.singer = convertView.artist;
				holder.musicname = convertView.filename;
				holder.play = convertView.play;
				holder.push_btn = convertView.delete;
				convertView
						.updateDeleteButton(R.drawable.icon_search_post);

				convertView.setTag(holder);
			}

			if (lg.isDebug())
				lg.i(lg.fromHere(),
						musichash,
						new StringBuilder(String.valueOf(musicname)).append(" ")
								.append(musicartist).append(" ")
								.append(musicid).toString());

			// True when musichash is the song now set to play; only then can the panel show
			// playing or loading.
			boolean isTheSampePath = DataHelper.isSamePlayPath(musichash);
			// State 0 with the same song shows Play, state 1 with the same song shows Loading, and
			// every other case shows Stop.
			switch (PlayService.getCurrentState())
			{
			case 0:
				if (isTheSampePath)
					holder.play.Play();
				else
					holder.play.Stop();
				break;
			case 1:
				if (isTheSampePath)
					holder.play.Loading();
				else
					holder.play.Stop();
				break;
			case 2:
				holder.play.Stop();
				break;
			default:
				holder.play.Stop();
				break;
			}

			// After the first bind for this song, later playback messages skip this block and only
			// refresh the play icon above.
			if (!holder.musicid.equals(musicid))
			{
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
				holder.musicid = musicid;

				holder.play.setOnClickListener(new WrapperClickListener(
						new ClickCallback()
						{

							@Override
							public void onClick(View v)
							{
								Analyser.submitUserActionToUmeng(
										v.getContext(), Tag,
										cfg_key.UserAction.KEY_UA_PLAY_SEARCH_MUSIC);
								// Tapping the song that is already playing just posts message 17
								// to the service; any other song becomes the current play task and
								// is started with message 8200.
								if (DataHelper.isSamePlayPath(musichash))
								{
									BackgroundService
											.PostEmptyMessage(17);
								} else
								{
									// The listen relation is cancelled before a different song is
									// started.
									IMHelper.CancelListenRelation(getApplicationContext());

									HashMap<String, Object> data = new HashMap<String, Object>();
									data.put(cfg_key.KEY_ID, musicid);
									data.put(cfg_key.KEY_MUSICNAME, musicname);
									data.put(cfg_key.KEY_MUSICARTIST,
											musicartist);
									data.put(cfg_key.KEY_MUSICHASH, musichash);
									PlayTask task = new PlayTask();
									task.setInfo(lg.fromHere(),
											10, data);
									PlayQueue.setCurrentTask(task);

									Bundle bundle = new Bundle();
									bundle.putString(cfg_key.KEY_PLAYTYPE,
											cfg_key.KEY_PLAYBYKEY);
									// The hash is sent both as the file path and as the hash for a
									// by-key play.
									bundle.putString(cfg_key.KEY_FILEPATH, musichash);
									bundle.putString(cfg_key.KEY_MUSICHASH,
											musichash);
									BackgroundService
											.PostMessage(DataHelper
													.bundlePackageToMessage(
															new Message(),
															8200,
															bundle));
								}
							}

							@Override
							public void onClick()
							{

							}

						}));

				// The post button packs the song into a map and runs the avatar animation, which
				// is handed a page-switch message built with code 48.
				holder.push_btn.setOnClickListener(new WrapperClickListener(
						new ClickCallback()
						{

							@Override
							public void onClick(View v)
							{
								Analyser.submitUserActionToUmeng(
										v.getContext(), Tag,
										cfg_key.UserAction.KEY_UA_USE_MUSIC_ADD_POST);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put(cfg_key.KEY_MUSICHASH, musichash);
								map.put(cfg_key.KEY_MUSICNAME, musicname);
								map.put(cfg_key.KEY_MUSICARTIST, musicartist);
								if (message_queue != null)
									AnimationHelper.addAvatarAnimation(
											v,
											message_queue,
											DataHelper.getPageSwitchMsg(
													message_queue,
													48,
													map));
							}

							@Override
							public void onClick()
							{

							}
						}));
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Sets up the pull-down list, its refresh, paging, click and scroll handlers, and an adapter
	 * over getData().
	 */
	private void initListView()
	{
		list = (BasePullDownRefreshListView) findViewById(R.id.twlistview);
		list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		list.setonRefreshListener(new OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Clearing tail makes the next reply replace the list rather than append to it.
				tail = null;
				RequestMuzzikListCode = 34;
				RequestMoreResult();
			}

			@Override
			public void onLoadMore()
			{
				// NeedRequestMore is cleared when a reply comes back empty, which stops further
				// paging requests.
				if (NeedRequestMore)
				{
					listAdapter.addFooterRefresh(lg.fromHere(),
							8208);
					RequestMuzzikListCode = 36;
					RequestMoreResult();
				}
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int positon, long id)
			{
				try
				{
					if (message_queue != null)
					{
						// List positions are offset by one from getData(), so position 1 maps to
						// row 0.
						String msgid = (String) getData().get(positon - 1)
								.get(cfg_key.KEY_MSGID);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(cfg_key.KEY_MSGID, msgid);
						if (message_queue != null)
							message_queue
									.sendMessage(DataHelper.getPageSwitchMsg(
											null,
											23,
											params));
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			// 记录用户是否是在滑动，如果在滑动，则不更新消息
			boolean isFling = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Scroll events are passed on to the list itself so its pull-down handling keeps
				// working.
				list.onScrollStateChanged(view, scrollState);
				switch (scrollState)
				{
				// Adapter Fling and CancelFling bracket a fling; the timeline is redrawn on idle
				// only if a fling happened.
				case OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.CancelFling();
					if (isFling)
					{
						try
						{
							UIHelper.updateTimelineUI(
									list,
									8265);
						} catch (Exception e)
						{
							if (lg.isDebug())
								e.printStackTrace();
						}
					}
					isFling = false;
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					isFling = true;
					listAdapter.Fling();
					break;

				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				list.onScroll(arg0, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		try
		{
			// The adapter holds the same list object that AckRequestResult changes, so
			// notifyDataSetChanged is enough to show new rows.
			listAdapter = new TwListAdapter(this, message_queue, getData(),
					R.layout.activity_twlist);
			listAdapter.setFatherActivity(this);
			listAdapter.setAdapterName(Tag);
			list.setAdapter(listAdapter);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}

	}

	/**
	 * 消息分发函数
	 */
	@Override
	public void DispatchMessage(Message msg)
	{
		// Each case works on list, header or the song fields; codes this page does not handle go
		// to the base class.
		switch (msg.what)
		{

		// Codes 35 and 37 are handled the same way: parse the reply, merge it, and refresh the
		// adapter.
		case 35:
			try
			{
				JSONObject jsonObject = JSONHelper
						.getResponseFromMessage(msg);
				AckRequestResult(jsonObject);
				listAdapter.notifyDataSetChanged();
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
			break;

		case 37:
			try
			{
				JSONObject jsonObject = JSONHelper
						.getResponseFromMessage(msg);
				AckRequestResult(jsonObject);
				listAdapter.notifyDataSetChanged();
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
			break;

		// Without a token, the page name and song fields are saved in AuthProfile before going to
		// login; with one, the base class handles the message.
		case 50:
			if (DataHelper.IsEmpty(UserProfile.getToken()))
			{
				AuthProfile.setPageName(Tag);
				AuthProfile.setParams(cfg_key.KEY_ID, musicid);
				AuthProfile.setParams(cfg_key.KEY_MUSICNAME, musicname);
				AuthProfile.setParams(cfg_key.KEY_MUSICARTIST, musicartist);
				AuthProfile.setParams(cfg_key.KEY_MUSICHASH, musichash);
				GotoAuth();
			} else
			{
				super.DispatchMessage(msg);
			}
			break;

		case 52:
			if (DataHelper.IsEmpty(UserProfile.getToken()))
			{
				AuthProfile.setPageName(Tag);
				AuthProfile.setParams(cfg_key.KEY_ID, musicid);
				AuthProfile.setParams(cfg_key.KEY_MUSICNAME, musicname);
				AuthProfile.setParams(cfg_key.KEY_MUSICARTIST, musicartist);
				AuthProfile.setParams(cfg_key.KEY_MUSICHASH, musichash);
				GotoAuth();
			} else
			{
				super.DispatchMessage(msg);
			}
			break;

		// Page-switch requests carry a Bundle whose int "url" picks the target; every branch reads
		// its data from that Bundle.
		case 8195:
			Bundle bundle = (Bundle) msg.obj;
			int url = bundle.getInt("url");
			switch (url)
			{
			// Always records this page and song in AuthProfile, then leaves the rest to the base
			// class.
			case 35:
				AuthProfile.setPageName(Tag);
				AuthProfile.setParams(cfg_key.KEY_ID, musicid);
				AuthProfile.setParams(cfg_key.KEY_MUSICNAME, musicname);
				AuthProfile.setParams(cfg_key.KEY_MUSICARTIST, musicartist);
				AuthProfile.setParams(cfg_key.KEY_MUSICHASH, musichash);
				super.DispatchMessage(msg);
				break;

			case 70:
				if (DataHelper.IsEmpty(UserProfile.getToken()))
				{
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_ID, musicid);
					AuthProfile.setParams(cfg_key.KEY_MUSICNAME, musicname);
					AuthProfile.setParams(cfg_key.KEY_MUSICARTIST, musicartist);
					AuthProfile.setParams(cfg_key.KEY_MUSICHASH, musichash);
					GotoAuth();
					return;
				} else
				{
					// The message id is kept in share_msgid so onActivityResult can re-post it
					// once the dialog returns with 1108.
					share_msgid = bundle.getString(cfg_key.KEY_MSGID);

					Intent intent = new Intent();
					intent.setClass(SearchMusicResult.this,
							AlertReMuzzik.class);
					startActivityForResult(intent,
							1108);
				}
				break;

			case 37:
				GoToSharePage(bundle);
				break;
			case 78:
				GoToShareDestinationPage(msg);
				break;

			// Writes the song into the ChoseMusic config, marked for posting with duration "0",
			// then opens the compose screen; any earlier chosen-music settings are cleared first.
			case 48:
				if (DataHelper.IsEmpty(UserProfile.getToken()))
				{
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_ID, musicid);
					AuthProfile.setParams(cfg_key.KEY_MUSICNAME, musicname);
					AuthProfile.setParams(cfg_key.KEY_MUSICARTIST, musicartist);
					AuthProfile.setParams(cfg_key.KEY_MUSICHASH, musichash);
					GotoAuth();
					return;
				} else
				{
					ConfigHelper
							.DestoryChoseMusicProfile(getApplicationContext());
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSICHASH,
							(String) bundle.get(cfg_key.KEY_MUSICHASH));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSICARTIST,
							(String) bundle.get(cfg_key.KEY_MUSICARTIST));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(), cfg_key.KEY_MUSICNAME,
							(String) bundle.get(cfg_key.KEY_MUSICNAME));
					ConfigHelper
							.WriteConfig(cfg_cache.ChoseMusic,
									getApplicationContext(),
									cfg_key.KEY_MUSIC_TYPE,
									cfg_key.KEY_IN_MOVED);
					ConfigHelper.WriteConfig(
							cfg_cache.ChoseMusic,
							getApplicationContext(),
							cfg_key.KEY_CHOSE_MUSIC_REASON,
							cfg_key.KEY_CHOSE_TO_PUSH);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(),
							cfg_key.KEY_MUSICDURATION, "0");

					Intent intent = new Intent();
					intent.setClass(SearchMusicResult.this,
							ComposeStepOneEx.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);
				}
				break;

			case 52:
				try
				{
					Intent intent = new Intent();
					intent.setClass(SearchMusicResult.this,
							SearchTopicResult.class);
					intent.putExtra(cfg_key.KEY_TOPICID, ((Bundle) msg.obj)
							.getString(cfg_key.KEY_TOPICID));
					intent.putExtra(cfg_key.KEY_NAME, ((Bundle) msg.obj)
							.getString(cfg_key.KEY_NAME));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			// Login check for deleting a re-post; the message id is kept for the 1112 result in
			// onActivityResult.
			case 96:
				if (DataHelper.IsEmpty(UserProfile.getToken()))
				{
					GotoAuth();
					return;
				} else
				{
					try
					{
						share_msgid = bundle.getString(cfg_key.KEY_MSGID);
						Intent intent = new Intent();
						intent.setClass(SearchMusicResult.this,
								AlertDeleteReMuzzik.class);
						startActivityForResult(intent,
								1112);
					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
				}
				break;

			default:
				super.DispatchMessage(msg);
				break;
			}
			break;

		// Playback broadcasts update the play state of list rows, the song panel and the header
		// together; 8222 and 8260 share the stop path, and pause shows as stop too.
		case 8220:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
			UIHelper.setPlayState_Loading(list);
			AssignmentMusicInfo();
			header.DispatchMessage(msg, NeedTimer);
			break;

		case 8221:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
			UIHelper.setPlayState_Play(list);
			AssignmentMusicInfo();
			header.DispatchMessage(msg, NeedTimer);
			break;

		case 8222:
		case 8260:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
			UIHelper.setPlayState_Stop(list);
			AssignmentMusicInfo();
			header.DispatchMessage(msg, NeedTimer);
			break;

		case 8227:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
			UIHelper.setPlayState_Stop(list);
			AssignmentMusicInfo();
			header.DispatchMessage(msg, NeedTimer);
			break;

		// Like, share and comment counts are refreshed in the visible list rows.
		case 8234:
			UIHelper.updateLikeStateInListView(list);
			break;

		case 8235:
			UIHelper.updateShareStateInListView(list);
			break;

		case 8236:
			UIHelper.updateCommentStateInListView(list);
			break;

		// Timeline and image refreshes run only while NeedTimer is set.
		case 8237:
			if (NeedTimer)
			{
				try
				{
					UIHelper.updateTimelineUI(list,
							8265);
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
			break;

		case 8292:
			if (NeedTimer)
			{
				try
				{
					UIHelper.AssignmentDetailImageInListView(list, msg);
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
			break;

		case 8298:
			CloseRecommandSamePosters(msg);
			break;

		// Posted 2 s after each reply; it closes the pull-down state and refreshes the timeline
		// UI.
		case 8207:
			list.onRefreshComplete();
			try
			{
				UIHelper.updateTimelineUI(list,
						8265);
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
			break;

		case 12303:
			try
			{
				String msgid = (String) msg.obj;
				UIHelper.AssignmentMessageInListView(list, msgid);
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
			break;

		// Marks the uid in the Bundle as followed (12313) or unfollowed (12314), checking only the
		// rows now attached to the list.
		case 12313:
			try
			{
				Bundle data = (Bundle) msg.obj;
				String uid = (String) data.get(cfg_key.KEY_UID);
				int len = list.getChildCount();
				for (int i = 0; i < len; i++)
				{
					View child = list.getChildAt(i);
					if (child != null)
					{
						if (child instanceof TimelineContextView)
						{
							((TimelineContextView) child).updateFollowState(uid,
									true);
						} else if (child instanceof TimelineContextViewHasImage)
						{
							((TimelineContextViewHasImage) child)
									.updateFollowState(uid, true);
						}
					}
				}

			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
			break;

		case 12314:
			try
			{
				Bundle data = (Bundle) msg.obj;
				String uid = (String) data.get(cfg_key.KEY_UID);
				int len = list.getChildCount();
				for (int i = 0; i < len; i++)
				{
					View child = list.getChildAt(i);
					if (child != null)
					{
						if (child instanceof TimelineContextView)
						{
							((TimelineContextView) child).updateFollowState(uid,
									false);
						} else if (child instanceof TimelineContextViewHasImage)
						{
							((TimelineContextViewHasImage) child)
									.updateFollowState(uid, false);
						}
					}
				}

			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
			break;

		case 12315:
			UIHelper.updateReMuzzikStateInListView(list);
			break;

		// Opens the full player screen; any failure is swallowed.
		case 12319:
			try
			{
				Intent i = new Intent();
				i.setClass(SearchMusicResult.this, Player.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}catch(Exception e){}
			break;

		default:
			super.DispatchMessage(msg);
			break;
		}
	}

	/**
	 * Finds the first row whose message id equals msg.obj, turns it back into a plain server row,
	 * typed 3 if it has an image or 1 if not, refreshes the adapter and stops.
	 */
	public void CloseRecommandSamePosters(Message msg)
	{
		try
		{
			int len = getData().size();
			for (int i = 0; i < len; i++)
			{
				String msgid = (String) msg.obj;
				if (msgid.equals(getData().get(i).get(cfg_key.KEY_MSGID)))
				{
					getData().get(i).put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
					if (getData().get(i).containsKey(cfg_key.KEY_IMAGE))
						getData().get(i).put(
								cfg_key.KEY_TYPE,
								3);
					else
						getData().get(i).put(
								cfg_key.KEY_TYPE,
								1);

					listAdapter.notifyDataSetChanged();
					return;
				}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Adds updateCount to the integer stored under updateKey in the first row whose key value
	 * equals val; for example a share count of 4 becomes 5. If no row matches, nothing changes,
	 * and a non-integer value throws and is caught.
	 */
	public void updateDataBase(String key, String val, String updateKey,
			int updateCount)
	{
		try
		{
			int len = getData().size();
			for (int i = 0; i < len; i++)
			{
				if (val.equals(getData().get(i).get(key)))
				{
					int cnt = (Integer) getData().get(i).get(updateKey);
					cnt = cnt + updateCount;
					getData().get(i).put(updateKey, cnt);
					return;
				}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Adds one to the share count of the row with this message id.
	 */
	public void share(String msgid)
	{
		updateDataBase(cfg_key.KEY_MSGID, msgid, cfg_key.KEY_SHARE_SUM, 1);
	}

	/**
	 * The dialog opens only for a non-empty id found in TwDetailPool; rows marked private get a
	 * toast instead. One dialog is created and reused.
	 */
	public void GoToSharePage(Bundle bundle)
	{
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		if (!DataHelper.IsEmpty(share_msgid))
		{
			if (TwDetailPool.isContain(share_msgid))
			{
				if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(
						cfg_key.KEY_PRIVATE)
						&& (Boolean) TwDetailPool
								.getTwDetailInfo(share_msgid).get(
										cfg_key.KEY_PRIVATE))
				{
					ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
					return;
				}

				if (shareDialog == null)
				{
					shareDialog = new ShareDialog(this);
					shareDialog.setCanceledOnTouchOutside(true);
					shareDialog.register(message_queue);
				}
				shareDialog.show();
			}
		}
	}

	/**
	 * Closes the share dialog, and for the weibo target draws the visible row with share_msgid
	 * into shareBmp. If that row is not on screen, shareBmp stays null.
	 */
	public void GoToShareDestinationPage(Message msg)
	{
		// 收起弹框
		if (shareDialog != null)
			shareDialog.dismiss();
		Bundle params = (Bundle) msg.obj;
		if (params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo)
		{
			try
			{
				shareBmp = null;
				int len = list.getChildCount();
				for (int i = 0; i < len; i++)
				{
					try
					{
						View child = list.getChildAt(i);
						if (child instanceof TimelineContextView)
						{
							if (((TimelineContextView) child).mark_msgid
									.equals(share_msgid))
							{
								shareBmp = Bitmap.createBitmap(child.getWidth(),
										child.getHeight(),
										Bitmap.Config.ARGB_8888);
								Canvas cas = new Canvas(shareBmp);
								child.draw(cas);
								break;
							}
						} else if (child instanceof TimelineContextViewHasImage)
						{
							if (((TimelineContextViewHasImage) child).mark_msgid
									.equals(share_msgid))
							{
								shareBmp = Bitmap.createBitmap(child.getWidth(),
										child.getHeight(),
										Bitmap.Config.ARGB_8888);
								Canvas cas = new Canvas(shareBmp);
								child.draw(cas);
								break;
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// The share count goes up for every target before the base class sends the share.
		share(share_msgid);
		super.GoToShareDestinationPage(msg, Tag);
	}

	/**
	 * The Handler is created on the main thread and stored in both this class and the base class
	 * so that both post to the same queue.
	 */
	@SuppressLint("HandlerLeak")
	private void InitMessageQueue()
	{
		message_queue = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}

		};
		super.message_queue = message_queue;
	}

	/**
	 * Opens the reply screen for a post found in TwDetailPool, after writing the reply target into
	 * the ChoseMusic config with no music chosen and empty text and image; an unknown id does
	 * nothing.
	 */
	@Override
	public void GotoReplyTwPage(String msgid)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
		if (data != null)
		{
			Context context = getApplicationContext();
			if (lg.isDebug())
			{
				lg.i(lg.fromHere(), "msgid ", "msgid = " + msgid);
				lg.i(lg.fromHere(), "msgid " + msgid,
						"data = " + data.toString());
			}

			bundle.putString(cfg_key.KEY_MSGID, msgid);
			bundle.putString(cfg_key.KEY_TOID, (String) data.get(cfg_key.KEY_UID));
			bundle.putString(cfg_key.KEY_TONAME, UserInfoPool.getUserInfo(
					(String) data.get(cfg_key.KEY_UID)).getName());

			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context,
					cfg_key.KEY_CHOSE_MUSIC_REASON,
					cfg_key.KEY_CHOSE_TO_REPLY);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MSGID,
					msgid);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_TOID,
					(String) data.get(cfg_key.KEY_UID));
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_TONAME,
					UserInfoPool.getUserInfo((String) data.get(cfg_key.KEY_UID))
							.getName());
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MUSIC_TYPE,
					cfg_key.KEY_NOT_CHOSE_YET);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MSG, "");
			ConfigHelper
					.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_IMG_PATH, "");

			intent.putExtras(bundle);
			intent.setClass(SearchMusicResult.this, Comment.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		}
	}

	/**
	 * The detail intent is built entirely by DataHelper from the row's map.
	 */
	public void GotoTwDetailPage(HashMap<String, Object> param)
	{
		Intent intent = DataHelper.getTwDetailIntent(this, param);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * Merges one server reply into getData(). The loading UI is closed first, and 8207 is posted 2
	 * s later in every case, including a parse failure.
	 */
	private void AckRequestResult(JSONObject jsonObject)
	{
		InitLodingFinish();
		list.onRefreshComplete();
		loading.setVisibility(View.GONE);

		String key = cfg_key.KEY_MSGID;
		try
		{
			JSONArray jsonArray = null;
			// Replies carrying the isLucVersion key hold their rows under list or else feeds; all
			// other replies use the muzzik list key.
			if (jsonObject.has(cfg_key.LUC.isLucVersion))
			{
				if (jsonObject.has(cfg_key.LUC.list))
				{
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				} else if (jsonObject.has(cfg_key.LUC.feeds))
				{
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.feeds);
				}
			} else
			{
				jsonArray = jsonObject
						.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}

			if (jsonArray == null)
			{
				if (lg.isDebug())
					lg.i(lg.fromHere(), lg._FUNC_(), "" + jsonArray);
			}

			// A null tail means a first load or a pull refresh, so the duplicate cache and rows
			// are cleared before merging.
			if (tail == null)
			{
				ClearRepeatCache();
				getData().clear();
			}

			int len = jsonArray.length();
			int add = 0;

			// Rows that fail to parse or repeat a known message id are skipped one by one; tail
			// ends on the id of the last row appended.
			for (int i = 0; i < len; i++)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null
							&& !IsRepeat(Data.GetValuefromKey(key)))
					{
						DataHelper
								.appendElemIntoHashMapWithoutCheckRepeat(
										getData(), Data.GetMetaData());
						listAdapter.notifyDataSetChanged();
						add++;
						tail = Data.GetValuefromKey(key);
					}
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
			}

			// An empty page stops paging. A short page fetches again: with 30 rows of which 25 are
			// repeats, add is 5, and with fewer than 20 rows held another request follows.
			if (len == 0)
			{
				listAdapter.cancelFooterRefresh();
				NeedRequestMore = false;
			} else if (len > 0 && add < 10 && getData().size() < 20)
			{
				RequestMoreResult();
			}

			// The summary line is written only while tail is still null after the loop, showing
			// either the no-content text or the row count.
			if (tail == null)
			{
				TextView tv = (TextView) findViewById(R.id.show_relate_info);
				tv.setTextColor(cfg_Font.FontColor.SearchResult.RELEATE_CONTEXT);
				tv.setTextSize(12.0F);
				if (getData().size() == 0)
				{
					tv.setText("无歌曲相关的内容");
				} else
					tv.setText("同以上歌曲相关的" + getData().size() + "条内容");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		message_queue.sendEmptyMessageDelayed(
				8207, 2000);
	}

	/**
	 * Runs the fetch on a new thread, reading tail and RequestMuzzikListCode as they are when the
	 * thread runs, then posts the result to the Handler and adds it to the cache.
	 */
	private void RequestMoreResult()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// tail becomes the paging parameter, named "to" for the Luc version and "from"
				// otherwise; it is left out when empty.
				if (!DataHelper.IsEmpty(tail))
				{
					if (cfgVersion.isLucVersion())
					{
						nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.to, tail));
					} else
					{
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM,
								tail));
					}
				}

				// On wifi the page size is raised to 30.
				if (UserProfile.isWifi())
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT,
							"30"));
				}
				Message msg;
				// The Luc version appends musicid to the search URL; otherwise the name and artist
				// are sent as UTF-8 parameters.
				if (cfgVersion.isLucVersion())
				{
					msg = GetMuzzikList(cfgUrl.searchRelateMuzzik()
							+ musicid, RequestMuzzikListCode,
							nameValuePairs);
				} else
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_NAME,
							DataHelper.StringToUTF8( musicname)));
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ARTIST,
							DataHelper.StringToUTF8( musicartist)));

					msg = GetMuzzikList(cfgUrl.searchRelateMuzzik(),
							RequestMuzzikListCode, nameValuePairs);
				}
				if (message_queue != null)
					message_queue.sendMessage(msg);
				CacheHelper.addTwCache(getApplicationContext(), msg);
			}
		}.start();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (lg.isDebug())
			lg.i(lg.fromHere(), Tag, "onResume()");
		// When DataHelper reports deleted rows, the adapter is refreshed.
		int itemDeleteSum = DataHelper.getDeleteTwSum(getData(), 0);
		if (itemDeleteSum > 0)
			listAdapter.notifyDataSetChanged();
		MobclickAgent.onResume(this);
		// Avatars of the attached rows are forced to reload when the page comes back.
		if (list != null)
		{
			try
			{
				int len = list.getChildCount();
				for (int i = 0; i < len; i++)
				{
					View child = list.getChildAt(i);
					if (child != null)
						if (child instanceof TimelineContextView)
						{
							((TimelineContextView) child).forceUpdateAvatar();
						} else if (child instanceof TimelineContextViewHasImage)
						{
							((TimelineContextViewHasImage) child)
									.forceUpdateAvatar();
						}
				}
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
		}
	}

	/**
	 * The add calls fill the inherited brocast_types and brocats_codes lists in step; one receiver
	 * is then built per index, pairing type i with code i and posting to the given Handler.
	 */
	public void RegisterBrocast(Handler m_message_queue)
	{
		super.registerBrocast();

		// 注册播放器的播放状态的广播接收器
		addPlayerBrocast();

		// 注册图片下载完成广播接收器
		addImageBrocast();

		// 注册热度更新的广播接收器
		addHotRateUpdateBrocast();

		// 注册关注的广播接收器
		addFollowBrocast();

		// 将这些广播都注册起来
		for (int i = 0, len = brocast_types.size(); i < len; i++)
		{
			receivers.add(DataHelper.MakeBrocastReceiver(this, m_message_queue,
					brocast_types.get(i), brocats_codes.get(i)));
		}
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
			// Attached rows release their resources before the data is dropped; a later getData
			// call makes a new empty list.
			int len = list.getChildCount();
			for (int i = 0; i < len; i++)
			{
				View child = list.getChildAt(i);
				if (child != null)
					if (child instanceof TimelineContextView)
					{
						((TimelineContextView) child).recycle();
					} else if (child instanceof TimelineContextViewHasImage)
					{
						((TimelineContextViewHasImage) child).recycle();
					}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		getData().clear();
		info_fall = null;
		header.onDestory();
	}

	/**
	 * Creates the list on first use, so callers never see null.
	 */
	public ArrayList<HashMap<String, Object>> getData()
	{
		if (null == info_fall)
			info_fall = new ArrayList<HashMap<String, Object>>();
		return info_fall;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		// Results that are not OK are only logged. A 1108 result of 23 re-posts share_msgid, and a
		// 1112 result of 24 deletes that re-post.
		if (resultCode == RESULT_OK)
		{

			if (1108 == requestCode)
			{
				try
				{
					if (data.hasExtra("result"))
					{
						int result = data.getIntExtra("result", 0);
						if (lg.isDebug())
							lg.i(lg.fromHere(), "result", "result = "
									+ result);
						switch (result)
						{
						case 23:
							super.TryToReMuzzik(share_msgid);
							break;
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} else if (1112 == requestCode)
			{
				try
				{
					if (data.hasExtra("result"))
					{
						int result = data.getIntExtra("result", 0);
						if (lg.isDebug())
							lg.i(lg.fromHere(), "result", "result = "
									+ result);
						switch (result)
						{
						case 24:
							super.TryToDeleteReMuzzik(share_msgid);
							break;
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} else
		{
			if (lg.isDebug())
				lg.e(lg.fromHere(), "resultCode != RESULT_OK",
						"requestCode = " + requestCode + " resultCode = "
								+ resultCode);

		}

	}
}
