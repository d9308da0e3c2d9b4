/*
 * Shows one user's song list in a pull-to-refresh list view and keeps it in step with the music
 * player and with posting events. onCreate builds the UI-thread Handler, the list and the
 * broadcast receivers, then ReadCache on a worker thread posts any cached response as message
 * 1056, picks REQUEST_URL and queues task 32. Timer, started in onResume, polls that task queue
 * and runs LoadTw or RequestTailTw. Responses come back through the Handler to DispatchMessage,
 * which appends rows to the shared info_fall list after filtering duplicates in InCaseRepeat.
 * lastMuzzikId is the paging cursor, and the PlayQueue is resynced after most loads.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.SonglistAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.view.OnRefreshListener;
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

import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.brocast.MuzzikBroadcastReceiver;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

public class Songlist extends BaseActivity {

	/**
	 * Rows shown by the adapter; created lazily by getData and shared by reference with
	 * SonglistAdapter, so appending here and calling notifyDataSetChanged updates the view.
	 */
	public ArrayList<HashMap<String, Object>> info_fall;

	BasePullDownRefreshListViewEx list;
	NormalPlayerTitle header;
	/**
	 * Handler built in InitMessageQueue on the UI thread; every worker thread and broadcast
	 * receiver reports through it.
	 */
	private Handler message_queue = null;
	public final int DATA_TYPE_CHANGE = 9234;
	String userid = "";
	String uname = "";
	SonglistAdapter listAdapter = null;
	/**
	 * Pending request tasks, keyed by their what code; filled by ReadCache through
	 * DataHelper.DistributeTask and drained one task per tick by Timer.
	 */
	private Queue<Message> Task_queue = new LinkedList<Message>();
	/**
	 * Paging cursor read from each response and sent back by RequestTailTw; PlayQueue also
	 * receives it.
	 */
	String lastMuzzikId = null;
	/**
	 * Cleared once a response returns an empty array, which stops onLoadMore from paging; a
	 * pull-down refresh sets it back to true.
	 */
	boolean NeedRequestMore = true;
	/**
	 * Seen keys for IsRepeat, holding both message ids and name+artist strings; cleared only by
	 * prepareForNewest.
	 */
	HashMap<String, Object> InCaseRepeat = new HashMap<String, Object>();
	/**
	 * New rows added across a chain of tail requests, compared against 10 in DealWithTailRequest.
	 */
	int lastAddSum = 0;
	/**
	 * Set in ReadCache before task 32 is queued, so LoadTw, RequestHeadTw and RequestTailTw all
	 * read a URL that is already chosen.
	 */
	String REQUEST_URL;
	/**
	 * Passed to the header with player events and checked by Timer; true between onResume and
	 * onPause.
	 */
	boolean NeedTimer = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// InitMessageQueue must run before Initlistview and RegisterBrocast, because both hand
		// message_queue to the list, the adapter and the receivers; called later, they would get
		// null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_list);
		// Tag comes from the current source file name and serves as both the analytics page name
		// and the adapter name.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		InitMessageQueue();
		Initlistview();
		RegisterBrocast();
		transferData = this.getIntent().getExtras();
		// Header setup and loading only happen when extras were passed; without KEY_UID, nothing
		// is read and no request task is queued.
		if (null != transferData) {
			header = (NormalPlayerTitle) this.findViewById(R.id.header);
			header.setTitle(R.drawable.title_songlist);
			header.register(message_queue, Tag);
			header.loadMusicInfo();
			if (transferData.containsKey(cfg_key.KEY_UID)) {
				userid = transferData.getString(cfg_key.KEY_UID);
				listAdapter.setUid(userid);
				ReadCache();
			}
			initNotifyer();
		}
	}

	/**
	 * Wraps the handler in a receiver that forwards the given response code, registers it for one
	 * action and returns it so the caller can keep it for unregistering.
	 */
	public MuzzikBroadcastReceiver registerBrocast(Handler message_queue,
			String registerType, int response) {
		MuzzikBroadcastReceiver reciver = new MuzzikBroadcastReceiver(
				message_queue, response);
		registerReceiver(reciver, new IntentFilter(registerType));
		return reciver;
	}

	public void RegisterBrocast() {
		// brocast_types and brocats_codes are parallel lists: entry i of one pairs with entry i of
		// the other, so any new type must be added together with its code, in the same order.
		super.registerBrocast();
		this.addPlayerBrocast();
		this.addImageBrocast();
		this.addHotRateUpdateBrocast();

		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		// 8210 and 8252 are handled in DispatchMessage by requesting the head of the list when it
		// is empty.
		brocats_codes.add(Integer.valueOf(12318));

		brocast_types.add(cfg_Brocast.BROCAST_PUST_TW_SUCCESS);
		brocats_codes.add(Integer.valueOf(8210));

		brocast_types.add(cfg_Brocast.BROCAST_PUST_TW_SUCCESS_EX);
		brocats_codes.add(Integer.valueOf(8252));

		// The loop creates one receiver for every pair in the lists at this point, so entries must
		// be added before it runs.
		int len = brocast_types.size();
		for (int i = 0; i < len; i++) {
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue,
					brocast_types.get(i), brocats_codes.get(i).intValue()));
		}
	}

	public void Initlistview() {
		this.list = (BasePullDownRefreshListViewEx) this
				.findViewById(R.id.twlistview);
		this.SetAdapter();
		this.list.setParentMessageQueue(message_queue);
		// A pull-down reloads the first page and re-enables paging; load-more only requests a tail
		// page while NeedRequestMore holds.
		list.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				LoadTw();
				NeedRequestMore = true;
			}

			@Override
			public void onLoadMore() {
				if (NeedRequestMore) {
					listAdapter.addFooterRefresh(lg.fromHere(), 8208);
					RequestTailTw();
				} else {
					if (lg.isDebug())
						lg.e(lg.fromHere(), "[onLoadMore]",
								"NeedRequestMore = " + NeedRequestMore);
				}
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int positon, long id) {
				if (view != null) {
					// A click on position 0 gives index -1, which throws; the exception is caught
					// and printed, so the click does nothing.
					try {
						// the list header occupies position 0
						GotoTwDetailPage(getData()
								.get(positon - 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Runs on a worker thread. A cached response is not parsed here; it is wrapped with state code
	 * 200 and posted as message 1056, so parsing and list updates happen on the UI thread.
	 */
	private String ReadCache() {
		new Thread() {
			@Override
			public void run() {
				if (lg.isDebug())
					lg.i(lg.fromHere(), "recvBundle",
							transferData.toString());
				String jsonString = ConfigHelper.ReadConfig(
						cfg_cache.cacheUserSongList,
						Songlist.this.getApplicationContext(), userid);
				if (!DataHelper.IsEmpty(jsonString)) {
					try {
						if (lg.isDebug())
							lg.i(lg.fromHere(), "ReadCache",
									jsonString.toString());
						Bundle bundle = new Bundle();
						bundle.putInt(cfg_key.KEY_STATECODE, 200);
						bundle.putString(cfg_key.KEY_REQ_RESPONSE, jsonString);
						message_queue.sendMessage(DataHelper
								.bundlePackageToMessage(new Message(), 1056,
										bundle));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (lg.isDebug())
						lg.i(lg.fromHere(), "ReadCache",
								"jsonString is NULL");
				}

				// The URL is chosen per build variant before task 32 is queued, so the later
				// LoadTw never reads a null REQUEST_URL.
				REQUEST_URL = cfgUrl.umlist(userid);
				if (cfgVersion.isLucVersion()) {
					REQUEST_URL = cfgUrl.getUserUseMusic(userid);
				}
				DataHelper.DistributeTask(Task_queue, 32, null);
			}
		}.start();
		return "";
	}

	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {
		// Created in onCreate, so handleMessage runs on the UI thread, where the list and adapter
		// may be touched.
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}

		};
		// The base class gets the same handler, so its own posts also reach this DispatchMessage.
		super.message_queue = message_queue;
	}

	public void updateButtonState() {
	}

	@Override
	public void DispatchMessage(Message msg) {
		switch (msg.what) {
		case 33:
		case 37:
		// All three response codes first hide the loading bar; only a parsed and successful
		// response is handed to a handler, so a failure just leaves the list as it is.
		case 1056: {
			InitLodingFinish();
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			if (jsonObject != null && JSONHelper.IsRequestSuccess(jsonObject)) {
				switch (msg.what) {

				case 33: {
					DealWithFirstRequest(jsonObject);
					break;
				}
				case 37:
					DealWithTailRequest(jsonObject);
					break;
				case 1056: {
					DealWithFirstRequestFromCache(jsonObject);
					break;
				}
				default:
					break;
				}
			}
			break;
		}
		// The bundle's url field picks the action; 48 starts composing a post with the tapped
		// song, and other values go to the base class.
		case 8195: {
			Bundle bundle = (Bundle) msg.obj;
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), Tag, "" + bundle.toString());
			}
			if (null != bundle) {
				int url = bundle.getInt("url");
				switch (url) {
				case 48: {
					// Without a login token the user is sent to authentication instead, and
					// nothing is written.
					if (DataHelper.IsEmpty(UserProfile.getToken())) {
						this.GotoAuth();
						break;
					}
					Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
							cfg_key.PageUse.KEY_PAGE_ADD_MUSIC);
					// The old chosen-music profile is cleared before the fields are written, so
					// nothing from a previous choice remains; the type, reason and duration "0"
					// are fixed values.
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
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(),
							cfg_key.KEY_CHOSE_MUSIC_REASON,
							cfg_key.KEY_CHOSE_TO_PUSH);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
							getApplicationContext(),
							cfg_key.KEY_MUSICDURATION, "0");
					Intent intent = new Intent();
					intent.setClass(this, ComposeStepOneEx.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);
					break;
				}
				default: {
					super.DispatchMessage(msg);
					break;
				}
				}
			}
			break;
		}
		case 8207: {
			list.onRefreshComplete();
			break;
		}
		case 8208: {
			listAdapter.cancelFooterRefresh();
			break;
		}
		// Fired by the post-success broadcasts registered in RegisterBrocast; the list is
		// refetched only when it is empty.
		case 8210:
		case 8252:
			if (getData().size() == 0) {
				RequestHeadTw();
			}
			break;
		case 8220:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
			// Each player-state code sets the adapter's play state, redraws the rows and forwards
			// the message to the header, together with whether the timer is active.
			listAdapter.Loading();
			listAdapter.notifyDataSetChanged();
			header.DispatchMessage(msg, NeedTimer);
			break;
		case 8221:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
			listAdapter.Play();
			listAdapter.notifyDataSetChanged();
			header.DispatchMessage(msg, NeedTimer);
			break;
		case 8222:
		case 8260:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
			listAdapter.Stop();
			listAdapter.notifyDataSetChanged();
			header.DispatchMessage(msg, NeedTimer);
			break;
		case 8227:
			if (lg.isDebug())
				lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
			listAdapter.Stop();
			listAdapter.notifyDataSetChanged();
			header.DispatchMessage(msg, NeedTimer);
			break;
		// Resyncs the play queue with the rows and cursor shown here before opening the player;
		// any exception from starting the activity is ignored.
		case 12319:
			PlayQueue.reSetData(Tag, userid, getData(), lastMuzzikId);
			try {
				Intent i = new Intent();
				i.setClass(this, Player.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.shrink);
			} catch (Exception e) {
			}
			break;
		default: {
			super.DispatchMessage(msg);
		}
		}
	}

	@Override
	public void InitLodingFinish() {
		// Looked up by id on each call; the null check lets this run in layouts that lack the bar,
		// and calling it again only re-hides it.
		LoadingView lodingBar = (LoadingView) findViewById(R.id.loding_bar);
		if (lodingBar != null) {
			lodingBar.stop();
			lodingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		DataHelper.getDeleteTwSum(getData(), 0);
		listAdapter.notifyDataSetChanged();
		NeedTimer = true;
		// NeedTimer is set first so that Timer keeps rescheduling itself.
		Timer();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Once NeedTimer is false, the Timer loop stops after the task queue is empty.
		NeedTimer = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the shared list and drops the field; a later getData call would create a new,
		// separate empty list.
		getData().clear();
		info_fall = null;
	}

	public void GotoTwDetailPage(HashMap<String, Object> params) {
		Analyser.submitPageUseToUmeng(getApplicationContext(), Tag,
				cfg_key.PageUse.KEY_PAGE_MUZZIK_DETAIL);
		// The detail intent is built from the clicked row's map.
		Intent intent = DataHelper.getTwDetailIntent(
				this, params);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	public void SetAdapter() {
		try {
			// The adapter receives the same list object that getData returns; every handler
			// appends to it and then calls notifyDataSetChanged.
			this.listAdapter = new SonglistAdapter(this, message_queue,
					this.getData(), R.layout.activity_userdetail);
			this.listAdapter.setAdapterName(Tag);
			this.list.setAdapter(listAdapter);

		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Shows a footer tagged 8207, then fetches the first page on a worker thread. One build
	 * variant sends no query parameters; the other adds uid and only-text "false".
	 */
	public void LoadTw() {

		listAdapter.addFooterRefresh(lg.fromHere(), 8207);
		new Thread() {
			public void run() {
				Message msg;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if (cfgVersion.isLucVersion()) {
					msg = HttpHelper.Get(REQUEST_URL, 32, nameValuePairs);
				} else {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,
							userid));
					nameValuePairs.add(new BasicNameValuePair(
							cfg_key.KEY_ONLY_TXET, "false"));
					msg = HttpHelper.Get(REQUEST_URL, 32, nameValuePairs);
				}
				// The response message is posted only if both it and the handler exist, but the
				// finish notice is sent in every case, even when msg is null.
				if (msg != null && message_queue != null)
					message_queue.sendMessage(msg);
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}

		}.start();
	}

	/**
	 * Same request as LoadTw, tagged 34 and without a footer; DispatchMessage calls it when a
	 * post-success broadcast arrives while the list is empty.
	 */
	public void RequestHeadTw() {

		if (lg.isDebug())
			lg.e(lg.fromHere(), "Requeset Head Tw", "");
		new Thread() {
			public void run() {
				Message msg;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if (cfgVersion.isLucVersion()) {
					msg = HttpHelper.Get(REQUEST_URL, 34, nameValuePairs);
				} else {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,
							userid));
					nameValuePairs.add(new BasicNameValuePair(
							cfg_key.KEY_ONLY_TXET, "false"));
					msg = HttpHelper.Get(REQUEST_URL, 34, nameValuePairs);
				}
				if (msg != null && message_queue != null)
					message_queue.sendMessage(msg);
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}

		}.start();
	}

	public void RequestTailTw() {
		listAdapter.addFooterRefresh(lg.fromHere(), 8208);
		new Thread() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = null;
				// The cursor goes under a different key in each build variant; with no cursor, the
				// request carries no paging parameter.
				if (!DataHelper.IsEmpty(lastMuzzikId)) {
					if (cfgVersion.isLucVersion()) {
						nameValuePairs.add(new BasicNameValuePair(
								cfg_key.LUC.to, lastMuzzikId));
					} else {
						nameValuePairs.add(new BasicNameValuePair(
								cfg_key.KEY_FROM, lastMuzzikId));
					}
				}
				if (lg.isDebug())
					lg.e(lg.fromHere(), "req timeStamp_last ",
							"lastMuzzikId = " + lastMuzzikId);

				if (cfgVersion.isLucVersion()) {
					msg = HttpHelper.Get(REQUEST_URL, 36, nameValuePairs);
				} else {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,
							userid));
					nameValuePairs.add(new BasicNameValuePair(
							cfg_key.KEY_ONLY_TXET, "false"));
					msg = HttpHelper.Get(REQUEST_URL, 36, nameValuePairs);
				}

				if (msg != null && message_queue != null)
					message_queue.sendMessage(msg);

			}

		}.start();
	}

	/**
	 * Handles the first network page. It clears the rows and the duplicate map, rebuilds the list,
	 * caches the raw response and, if the page added too few rows, chains a tail request.
	 */
	public void DealWithFirstRequest(JSONObject jsonObject) {
		prepareForNewest();
		try {
			// The non-LUC variant attaches this user object, built from UserInfoPool, to every
			// item before it is parsed.
			JSONObject jObject = new JSONObject();
			jObject.put(cfg_key.KEY_ID, userid);
			jObject.put(cfg_key.KEY_NAME, UserInfoPool.getUserInfo(userid)
					.getName());
			jObject.put(cfg_key.KEY_AVATAR, UserInfoPool.getUserInfo(userid)
					.getAvatar());
			JSONArray jsonArray;
			if (cfgVersion.isLucVersion()) {
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				lastMuzzikId = jsonObject.optString(cfg_key.LUC.from);
			} else {
				jsonArray = jsonObject
						.getJSONArray(cfg_key.KEY_MUZZIK_LST);

				lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
			}
			// len counts raw items and add counts rows actually appended. Example: 20 items, 15 of
			// them duplicates, gives len 20 and add 5.
			int len = jsonArray.length();
			int add = 0;
			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (!cfgVersion.isLucVersion()) {
						item.put(cfg_key.KEY_USER, jObject);
					}
					if (null != Data.GetDataForSonglist(item)) {
						// 判断缓存中是过存在调当前的消息
						if (IsRepeat(Data
								.GetValuefromKey(cfg_key.KEY_MSGID))) {
							continue;
						}
						// IsRepeat also records the key, so a song is skipped if its message id or
						// its name+artist string was seen before. Example: "Hello" by "Adele"
						// stores the key "HelloAdele".
						String musicname = Data
								.GetValuefromKey(cfg_key.KEY_MUSICNAME);
						String musicartist = Data
								.GetValuefromKey(cfg_key.KEY_MUSICARTIST);

						// skip songs already listed with the same name and artist
						if (IsRepeat(musicname + musicartist)) {
							continue;
						} else {
							if (!cfgVersion.isLucVersion()) {
								Data.addData(cfg_key.KEY_UID, userid);
							}
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(),
									Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
							add++;
						}

					}
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
			// The whole response object is cached, which is the form ReadCache later posts back as
			// message 1056.
			ConfigHelper.WriteConfig(cfg_cache.cacheUserSongList,
					Songlist.this.getApplicationContext(), userid,
					jsonObject.toString());
			// An empty page ends paging; a non-empty page that added fewer than 10 rows requests a
			// tail page straight away, e.g. add 5 with len 20.
			if (len == 0) {
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
				if (lg.isDebug())
					lg.e(lg.fromHere(), Tag,
							"NeedRequestMore = false Here total =  size = "
									+ getData().size());
			}else if(len > 0 && add < 10){
			if (lg.isDebug())
				lg.i(lg.fromHere(),
						lg._FUNC_(), "len = " + len
								+ " add = " + add);
			RequestTailTw();
			}
			// With no items and no rows, the empty notice is shown: the self image when the list
			// belongs to the logged-in user, otherwise the other image.
			if(len == 0 && getData().size() == 0)
			{
				ImageView notice = (ImageView)findViewById(R.id.notice_img);
				notice.setVisibility(View.VISIBLE);
				if(!DataHelper.IsEmpty(UserProfile.getId()))
				{
					if(userid.equals(UserProfile.getId()))
					{
						notice.setImageResource(R.drawable.icon_notice_empty_songlist_self);
					}
					else
					{
						notice.setImageResource(R.drawable.icon_notice_empty_songlist_other);
					}
				}
				else
				{
					notice.setVisibility(View.VISIBLE);
					notice.setImageResource(R.drawable.icon_notice_empty_songlist_other);
				}
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Lazily creates the list, so callers never receive null.
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		if (info_fall == null) {
			info_fall = new ArrayList<HashMap<String, Object>>();
		}
		return info_fall;
	}

	@Override
	public HashMap<String, Object> getInCaseRepeatMap() {
		if (InCaseRepeat == null) {
			InCaseRepeat = new HashMap<String, Object>();
		}
		return InCaseRepeat;
	}

	@Override
	public void ClearRepeatCache() {
		getInCaseRepeatMap().clear();
	}

	@Override
	public void DeleteCacheRecord(String id) {
		if (getInCaseRepeatMap().containsKey(id)) {
			getInCaseRepeatMap().remove(id);
		}
	}

	/**
	 * Check-and-insert: the first call with a key stores it and returns false, and any later call
	 * with the same key returns true.
	 */
	@Override
	public boolean IsRepeat(String id) {

		boolean _IsRepeat = false;

		if (getInCaseRepeatMap().containsKey(id)) {
			_IsRepeat = true;
		} else {
			getInCaseRepeatMap().put(id, "");
		}
		return _IsRepeat;
	}

	/**
	 * Parses the cached response the same way as a first page, but without clearing the rows or
	 * the duplicate map; a later network response clears both through prepareForNewest.
	 */
	public void DealWithFirstRequestFromCache(JSONObject jsonObject) {
		try {
			InitLodingFinish();
			JSONObject jObject = new JSONObject();
			jObject.put(cfg_key.KEY_ID, userid);
			jObject.put(cfg_key.KEY_NAME, UserInfoPool.getUserInfo(userid)
					.getName());
			jObject.put(cfg_key.KEY_AVATAR, UserInfoPool.getUserInfo(userid)
					.getAvatar());
			JSONArray jsonArray;
			if (cfgVersion.isLucVersion()) {
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				lastMuzzikId = jsonObject.optString(cfg_key.LUC.from);
			} else {
				jsonArray = jsonObject
						.getJSONArray(cfg_key.KEY_MUZZIK_LST);

				lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
			}
			int arrlen = jsonArray.length();
			for (int i = 0; i < arrlen; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (!cfgVersion.isLucVersion()) {
						item.put(cfg_key.KEY_USER, jObject);
					}
					if (null != Data.GetDataForSonglist(item)) {
						// 判断缓存中是过存在调当前的消息
						if (IsRepeat(Data
								.GetValuefromKey(cfg_key.KEY_MSGID))) {
							continue;
						}
						String musicname = Data
								.GetValuefromKey(cfg_key.KEY_MUSICNAME);
						String musicartist = Data
								.GetValuefromKey(cfg_key.KEY_MUSICARTIST);

						if (IsRepeat(musicname + musicartist)) {
							continue;
						} else {
							if (!cfgVersion.isLucVersion()) {
								Data.addData(cfg_key.KEY_UID, userid);
							}
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(),
									Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
			PlayQueue.reSetData(Tag, userid, getData(), lastMuzzikId);
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
		// Runs even if parsing fails, so the pull-down indicator always ends.
		list.onRefreshComplete();

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Both must be cleared together; otherwise keys left in the duplicate map would reject rows of
	 * the new page that were shown before.
	 */
	public void prepareForNewest() {
		getData().clear();
		ClearRepeatCache();
	}

	public void DealWithNewestRequest(JSONObject jsonObject) {
		prepareForNewest();
		InitLodingFinish();
		try {
			JSONObject jObject = new JSONObject();
			jObject.put(cfg_key.KEY_ID, userid);
			jObject.put(cfg_key.KEY_NAME, UserInfoPool.getUserInfo(userid)
					.getName());
			jObject.put(cfg_key.KEY_AVATAR, UserInfoPool.getUserInfo(userid)
					.getAvatar());
			JSONArray jsonArray;
			if (cfgVersion.isLucVersion()) {
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				lastMuzzikId = jsonObject.optString(cfg_key.LUC.from);
			} else {
				jsonArray = jsonObject
						.getJSONArray(cfg_key.KEY_MUZZIK_LST);
				lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
			}
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (!cfgVersion.isLucVersion()) {
						item.put(cfg_key.KEY_USER, jObject);
					}
					if (null != Data.GetDataForSonglist(item)) {

						if (IsRepeat(Data
								.GetValuefromKey(cfg_key.KEY_MSGID))) {
							continue;
						}
						String musicname = Data
								.GetValuefromKey(cfg_key.KEY_MUSICNAME);
						String musicartist = Data
								.GetValuefromKey(cfg_key.KEY_MUSICARTIST);

						if (IsRepeat(musicname + musicartist)) {
							continue;
						} else {
							if (!cfgVersion.isLucVersion()) {
								Data.addData(cfg_key.KEY_UID, userid);
							}
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(),
									Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
			if (len == 0) {
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
				if (lg.isDebug())
					lg.e(lg.fromHere(), Tag,
							"NeedRequestMore = false Here total =  size = "
									+ getData().size());
			}
			ConfigHelper.WriteConfig(cfg_cache.cacheUserSongList,
					Songlist.this.getApplicationContext(), userid,
					jsonArray.toString());
			lastAddSum = 0;
			PlayQueue.reSetData(Tag, userid, getData(), lastMuzzikId);
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Appends a tail page without clearing the list, and totals the rows added across chained
	 * requests in lastAddSum.
	 */
	public void DealWithTailRequest(JSONObject jsonObject) {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put(cfg_key.KEY_ID, userid);
			jObject.put(cfg_key.KEY_NAME, UserInfoPool.getUserInfo(userid)
					.getName());
			jObject.put(cfg_key.KEY_AVATAR, UserInfoPool.getUserInfo(userid)
					.getAvatar());
			JSONArray jsonArray;
			if (cfgVersion.isLucVersion()) {
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				lastMuzzikId = jsonObject.optString(cfg_key.LUC.from);
			} else {
				jsonArray = jsonObject
						.getJSONArray(cfg_key.KEY_MUZZIK_LST);
				lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
			}
			int len = jsonArray.length();
			int add = 0;
			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (!cfgVersion.isLucVersion()) {
						item.put(cfg_key.KEY_USER, jObject);
					}
					if (null != Data.GetDataForSonglist(item)) {
						// 判断缓存中是过存在调当前的消息

						if (IsRepeat(Data
								.GetValuefromKey(cfg_key.KEY_MSGID))) {
							continue;
						}
						String musicname = Data
								.GetValuefromKey(cfg_key.KEY_MUSICNAME);
						String musicartist = Data
								.GetValuefromKey(cfg_key.KEY_MUSICARTIST);
						if (IsRepeat(musicname + musicartist)) {
							continue;

						} else {
							if (!cfgVersion.isLucVersion()) {
								Data.addData(cfg_key.KEY_UID, userid);
							}
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(),
									Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
							add++;
						}
					}
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
			// Example: the first tail page adds 4 rows (sum 4 < 10), so another request is made;
			// the next adds 7 (sum 11), so the chain stops and lastAddSum is reset to 0.
			lastAddSum += add;
			// An empty page ends paging and removes the footer.
			if (len == 0) {
				if (lg.isDebug())
					lg.e(lg.fromHere(), Tag,
							"NeedRequestMore = false Here total =  size = "
									+ getData().size());
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			} else if (len > 0 && lastAddSum < 10) {
				RequestTailTw();
			} else {
				lastAddSum = 0;
			}
			// The play queue is resynced after every tail page, so playback can continue into the
			// new rows.
			PlayQueue.reSetData(Tag, userid, getData(), lastMuzzikId);
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Each tick runs at most one queued task: 32 runs LoadTw, 36 runs RequestTailTw, and other
	 * codes are dropped. The next tick is scheduled after cfg_Time.TIMER_DEFAULT_DELAY_TIME.
	 */
	private void Timer() {
		int TIMER_DEFAULT_DELAY_TIME = cfg_Time.TIMER_DEFAULT_DELAY_TIME;
		Message msg = Task_queue.poll();
		if (null != msg) {
			switch (msg.what) {
			case 32: {
				if (lg.isDebug())
					lg.i(lg.fromHere(), "msg.what",
							"REQUEST_EVERYONE_TW_LIST_FIRST");
				LoadTw();
				break;
			}
			case 36: {
				if (lg.isDebug())
					lg.i(lg.fromHere(), "msg.what",
							"REQUEST_EVERYONE_TW_LIST_TAIL");
				RequestTailTw();
				break;
			}
			default:
				break;
			}
			// After a task has run, the next tick is always scheduled; with an empty queue, one is
			// scheduled only while NeedTimer holds.
			message_queue.postDelayed(new Runnable() {

				@Override
				public void run() {
					Timer();
				}
			}, TIMER_DEFAULT_DELAY_TIME);
		} else if (NeedTimer) {
			message_queue.postDelayed(new Runnable() {

				@Override
				public void run() {
					Timer();
				}
			}, TIMER_DEFAULT_DELAY_TIME);
		}
	}
}
