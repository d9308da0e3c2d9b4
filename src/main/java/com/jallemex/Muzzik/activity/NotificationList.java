/*
 * Shows the user's notification list. It loads a saved copy first, then fetches page 1 from the
 * server on a worker thread and fetches later pages as the user scrolls. Network replies,
 * broadcasts, header events and row clicks all reach one Handler, message_queue, which acts on
 * each by its what code. Reply handlers parse the JSON notify list through DealWithJSONArray into
 * info_fall, the list the adapter is built over. Newest-page replies empty info_fall and reset the
 * repeat check before refilling, and server replies are saved as the new cache; more-page replies
 * append. Opening an item marks it read, requests its deletion and sends a sync broadcast.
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

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.NotificationAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.NotificationListAdapterEx;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.NotificationListViewEx;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Error;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import model.TwDetailPool;
import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import profile.NotificationProfile;
import profile.UserProfile;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.NotificationHelper;
import util.brocast.BrocastHelper;
import util.brocast.MuzzikBroadcastReceiver;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.UIHelper;

/**
 * 通知列表
 * 
 */
@SuppressLint("ParserError")
public class NotificationList extends BaseActivity {
	/**
	 * Header
	 */
	NormalTitleView header;
	/**
	 * NotificationListView
	 */
	NotificationListViewEx list;
	
	/**
	 * url
	 */
	String REQUEST_URL = cfgUrl.notifylist();
	/**
	 * 消息what
	 */
	final int REQUEST_NOTIFICATION_LIST = 144;//注意Post请求发送跟接收的消息的what有所区别（后面+1的能力）
	/**
	 * Each reply code is its request code plus one: a Get sent with
	 * REQUEST_NOTIFICATION_LIST_NEWEST (146) comes back to the handler as 147.
	 */
	final int ACK_REQUEST_NOTIFICATION_LIST = 145;
	final int REQUEST_NOTIFICATION_LIST_NEWEST = 146;
	final int ACK_REQUEST_NOTIFICATION_LIST_NEWEST = 147;
	final int REQUEST_NOTIFICATION_LIST_NEWESTEX = 148;
	final int ACK_REQUEST_NOTIFICATION_LIST_NEWESTEX = 149;
	
	/**
	 * The handler parses these with isCache true, so the unread counters and the saved cache are
	 * left alone.
	 */
	final int ACK_REQUEST_NOTIFICATION_LIST_FROM_CACHE = 1168;
	final int ACK_REQUEST_NOTIFICATION_LIST_NEWEST_FROM_CACHE = 1170;
	
	/**
	 * A PAGE_SWITCH bundle carries an int under "url" that picks the target: TO_USER_DETAIL, 34
	 * for reply, and anything else goes to DispatchMessage.
	 */
	final int PAGE_SWITCH = 8195;
	
	final int TO_USER_DETAIL = 22;
	final int TO_TW_DETAIL = 23;
	
	/**
	 * On REQUEST_NEWEST_FINISH the handler calls list.onRefreshComplete to end the pull-to-refresh
	 * state.
	 */
	final int REQUEST_NEWEST_FINISH = 8207;
    final int REQUEST_MORE_FINISH = 8208;
	/**
	 * 消息队列，最终消息统一到这个队列，并由此队列统一分发事务，同时负责计时器的功能
	 */
	Handler message_queue;
	/**
	 * 广播：档案解析完成
	 */
	MuzzikBroadcastReceiver cacheTwloadSuccessReceiver;
	
	/**
	 * 内容列表，直接内容数据来源
	 */
	ArrayList<HashMap<String, Object>> info_fall = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Excutor
	 */
	Queue<Message> Task_queue = new LinkedList<Message>();
	
	/**
	 * NotificationListAdapter
	 */
	NotificationListAdapterEx listAdapter = null;
	/**
	 * 注册广播
	 */
	public void RegisterBrocast(){
		// The base registration runs first, then three broadcast types are added with the what
		// codes the handler switches on: avatar loaded gives 8237, which redraws visible avatars,
		// and the two cache loads give 8238 and 12318, which refresh the adapter.
		super.registerBrocast();
		
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(Integer.valueOf(8237));
		
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_TW_LOAD_SUCCESS);
		brocats_codes.add(Integer.valueOf(8238));
		
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(Integer.valueOf(12318));
		
		// brocast_types and brocats_codes are parallel lists paired by index, and len is read
		// after the adds so all three are registered against message_queue, which must already
		// exist.
		int len = brocast_types.size();
		for(int i = 0 ; i < len ; i ++){
			receivers.add(super.registerBrocast(message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	
	/**
	 * 当前在第几页
	 */
	int page = 0;
	
	public NotificationList(){
		super();
	}
	
	/**
	 * 初始化Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tag comes from this file's name and serves as the analytics page name, the adapter name
		// and the header tag, so it is set before any of them.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext() , Tag);
		setContentView(R.layout.activity_notification_list);
		
		// The order matters: the handler comes first because the list, adapter and receivers take
		// it, and the adapter comes before ReadCache, which fills it. The saved list is shown
		// before the network request starts.
		InitMessageQueue();
		InitListView();
		SetAdapter();
		ReadCache();
		NotificationProfile.ClearUnReadMessageCount();
		RequestNewestNotification();
		RegisterBrocast();
		
		header = (NormalTitleView) findViewById(R.id.header);
		header.setTitle(R.drawable.icon_notification_title_zh);
		header.register(message_queue, Tag);
		// markLastNotificationRead records the read point once the screen is built, and it is
		// called again after each successful server refresh.
		header.hideBtn();
		
		//标记已读，方便计算新消息
		NotificationProfile.markLastNotificationRead();
	}
	/**
	 * 消息的管理中心
	 */
	public void InitMessageQueue() {
		// Created in onCreate without a Looper argument, so it runs on the UI thread; worker
		// threads only send messages, and every change to info_fall happens here.
		message_queue = new Handler(){
			public void handleMessage(Message msg){
				// msg.obj is cast to Bundle for every message; only PAGE_SWITCH uses this local.
				Bundle bundle = (Bundle) msg.obj;
				switch(msg.what){
					// Codes 50 and 52 carry a uid and start the follow or unfollow post on a
					// worker thread.
					case 50:
						FollowUser(((Bundle)msg.obj).getString(cfg_key.KEY_UID));
						break;
					case 52:
						UnFollowUser(((Bundle)msg.obj).getString(cfg_key.KEY_UID));
						break;
					case ACK_REQUEST_NOTIFICATION_LIST:{
						// The loading state ends whether or not the request succeeded. A non-null
						// reply turns paging back on, and DealWithFirstRequest turns it off again
						// if the server page is empty.
						InitLodingFinish();
						if(HttpHelper.IsSuccessRequest(msg)){
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
							if(jsonObject != null){
								NeedRequestMore = true;
								boolean isCache = false;
								DealWithFirstRequest(jsonObject , isCache);
							}
						}
					}
						break;
					// DealWithNewestRequest replaces the whole list, so a successful refresh drops
					// any later pages loaded before it.
					case ACK_REQUEST_NOTIFICATION_LIST_NEWEST:
						if(HttpHelper.IsSuccessRequest(msg)){
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
							if(jsonObject != null){
								boolean isCache = false;
								NeedRequestMore = true;
								DealWithNewestRequest(jsonObject , isCache);
							}
						}
						break;
					// Appended like a more-page reply, with no unread-count or cache side effects.
					case ACK_REQUEST_NOTIFICATION_LIST_FROM_CACHE:
						if(HttpHelper.IsSuccessRequest(msg)){
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
							if(jsonObject != null){
								NeedRequestMore = true;
								boolean isCache = true;
								DealWithFirstRequest(jsonObject , isCache);
							}
						}
						break;
					case ACK_REQUEST_NOTIFICATION_LIST_NEWEST_FROM_CACHE:
						
						InitLodingFinish();
						
						if(HttpHelper.IsSuccessRequest(msg)){
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
							if(jsonObject != null){
								// The repeat check and the list are cleared again inside
								// DealWithNewestRequest, so both are empty before parsing starts.
								ClearRepeatCache();
								getInfo_fall().clear();
								
								NeedRequestMore = true;
								boolean isCache = true;
								DealWithNewestRequest(jsonObject , isCache);
							}
						}					
						break;
						
					case 8237:
						// Avatars are only redrawn when the adapter is not flinging; the scroll
						// listener calls AssignmentItems again once a fling settles.
						if(listAdapter.isFling() == false)AssignmentItems();
						break;
					case 8238:
					case 12318:
						listAdapter.notifyDataSetChanged();
						break;
					case PAGE_SWITCH:
						int url = bundle.getInt("url");
						switch(url){
							case TO_USER_DETAIL:
								// Navigation comes first, then the row named by the bundle's
								// notify id is marked read.
								GotoUserDetailPage(bundle);
								tryToClearNotification(bundle.getString(cfg_key.KEY_NOTIFYID));
								break;
							// Reply action: reads the target user, the Muzzik and the reply id
							// from the bundle, opens the comment screen, then marks the
							// notification read.
							case 34:
								Analyser.submitUserActionToUmeng(getApplicationContext() , Tag , cfg_key.PageUse.KEY_PAGE_REPLY_NOTIFY);
								String toid = bundle.getString(cfg_key.KEY_TOID);
								String msgid = bundle.getString(cfg_key.KEY_MSGID);
								String tomsgid = bundle.getString(cfg_key.KEY_REPLY);
								
								GotoReplyReplyPage(toid , msgid , tomsgid);
								tryToClearNotification(bundle.getString(cfg_key.KEY_NOTIFYID));
								break;
							default:
								DispatchMessage(msg);
								break;
						}
						break;
					case REQUEST_MORE_FINISH:
						break;
					case REQUEST_NEWEST_FINISH:
						list.onRefreshComplete();
						break;
					// Row click, with the list position in arg1. When version info is set, row 0
					// is the upgrade entry: it opens Upgrade and closes this screen. Without it,
					// row 0 is info_fall[0].
					case 1034:
						int positon = msg.arg1;
						
						if(positon == 0){
							try{
								if (listAdapter.versionInfo != null) {
									Analyser.submitPageUseToUmeng(getApplicationContext() , Tag , cfg_key.PageUse.KEY_PAGE_UPGRADE);
									Intent intent = new Intent();
									intent.setClass(NotificationList.this, Upgrade.class);
									startActivity(intent);
									finish();
								} else {
									String Type = (String) getInfo_fall().get(0).get(cfg_key.KEY_NOTIFYACTION);
									String nid = (String) getInfo_fall().get(0).get(cfg_key.KEY_NOTIFYID);
									// Comment, at, moved, topic-participation and remuzzik
									// notifications open the Muzzik from TwDetailPool by msgid;
									// any other type opens the sender's user page by uid.
									if (Type.equals(cfg_key.ACTION_COMMENT) || Type.equals(cfg_key.ACTION_AT)
											|| Type.equals(cfg_key.ACTION_MOVED) || Type.equals(cfg_key.ACTION_USER_PARTICIPATE_TOPIC)
											|| Type.equals(cfg_key.ACTION_REMUZZIK)) {
										String msgid = (String) getInfo_fall().get(0).get(cfg_key.KEY_MSGID);
										GotoTwDetailPage(TwDetailPool.getTwDetailInfo(msgid));
									} else {
										String uid = (String) getInfo_fall().get(0).get(cfg_key.KEY_UID);
										
										Bundle bb = new Bundle();
										bb.putString(cfg_key.KEY_UID, uid);
										bb.putString(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(uid).getName());
										
										GotoUserDetailPage(bb);
									}
									tryToClearNotification(nid);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							break;
						}
						
						try{
							// This maps a list position to an info_fall index. With an upgrade
							// row, position p reads info_fall[p-1]. Without one, p is first
							// incremented, so p-1 equals p. Example: no upgrade row and a click at
							// 3 gives positon 4, which reads info_fall[3]; with the row, a click
							// at 3 reads info_fall[2].
							if (listAdapter.versionInfo == null) ++positon;
							
							String Type = (String) getInfo_fall().get(positon - 1).get(cfg_key.KEY_NOTIFYACTION);
							String nid = (String) getInfo_fall().get(positon - 1).get(cfg_key.KEY_NOTIFYID);
							if(Type.equals(cfg_key.ACTION_COMMENT) || Type.equals(cfg_key.ACTION_AT)
									|| Type.equals(cfg_key.ACTION_MOVED) || Type.equals(cfg_key.ACTION_USER_PARTICIPATE_TOPIC)
									|| Type.equals(cfg_key.ACTION_REMUZZIK)){
								String msgid = (String) getInfo_fall().get(positon - 1).get(cfg_key.KEY_MSGID);
								GotoTwDetailPage(TwDetailPool.getTwDetailInfo(msgid));
							}else{
								try{
									String uid = (String) getInfo_fall().get(positon - 1).get(cfg_key.KEY_UID);
									
									Bundle bb = new Bundle();
									bb.putString(cfg_key.KEY_UID, uid);
									bb.putString(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(uid).getName());
									
									GotoUserDetailPage(bb);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							
							tryToClearNotification(nid);
						}catch(Exception e){
							// An index out of range or a missing action type ends the click here;
							// the trace is printed only in debug builds.
							if(lg.isDebug() == true)e.printStackTrace();
						}
						
						break;
					default:
						DispatchMessage(msg);
						break;
				}
			}
		};
	}
	
	/**
	 * 跳转到换回复页面
	 * @param toid
	 * @param msgid
	 * @param tomsgid
	 */
	public void GotoReplyReplyPage(String toid , String msgid , String tomsgid){
		// The intent carries the target Muzzik and its owner. The reply context also goes into the
		// ChoseMusic config group, with the reason set to reply, the music type set to not chosen
		// and the message text emptied.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_MSGID, msgid);	//回复那一条诚意图
		bundle.putString(cfg_key.KEY_TOID, toid);//这一条诚意图的主人的id
		
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MSGID, msgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOMSGID, tomsgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID, toid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, "");
		
		// The target user's name comes from the cached user-detail JSON. If there is no cache or
		// the JSON is bad, no name is written to config or added to the intent.
		String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), toid);
		if(DataHelper.IsEmpty(cache) == false){
			UserDetailAckData data = new UserDetailAckData();
			try {
				data.GetData(new JSONObject(cache));
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME, data.GetValuefromKey(cfg_key.KEY_UNAME));
				bundle.putString(cfg_key.KEY_TONAME, data.GetValuefromKey(cfg_key.KEY_UNAME));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(lg.isDebug() == true)lg.e(lg.fromHere(), "toname" , bundle.getString(cfg_key.KEY_TONAME));
		
		intent.putExtras(bundle);
		intent.setClass(NotificationList.this, Comment.class);
		startActivity(intent);
		NotificationList.this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
	
	/**
	 * 初始化列表控件
	 */
	public void InitListView() {
		list = (NotificationListViewEx) findViewById(R.id.NotificationListview);
		list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The list gets message_queue so its own events reach the same handler. Pull-to-refresh
		// always reloads page 1, and load-more runs only while NeedRequestMore is true.
		list.setParentMessageQueue(message_queue);
		list.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				RequestNewestNotification();
			}
			@Override
			public void onLoadMore() {
				// NeedRequestMore is set true by each non-null reply and false when a server page
				// comes back empty, so scrolling past the last page sends no more requests.
				if(NeedRequestMore == true){
					RequestMoreNotification();
				}else{
					if(lg.isDebug() == true) lg.e(lg.fromHere() , "setonRefreshListener" , "onLoadMore =  NeedRequestMore = " + NeedRequestMore);
				}
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set during a fling so that on returning to idle, the avatars skipped while flinging
			// are drawn; a touch scroll alone does not redraw them.
			boolean isFling = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the list's own refresh and load-more detection keeps working
				// alongside the fling handling below.
				list.onScrollStateChanged(view, scrollState);
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.CancelFling();
					if(isFling == true)AssignmentItems();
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
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				list.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		list.onRefreshComplete();
	}
	/**
	 * Walks only the rows currently attached to the list and reads each row's view holder tag. A
	 * uid found in UserInfoPool gets its round avatar drawn; an unknown uid is passed to
	 * CacheHelper.checkUserInfoCache. Each row has its own catch, so one bad row does not stop the
	 * rest.
	 */
	private void AssignmentItems() {
		int len = list.getChildCount();
		for(int i = 0 ; i < len ; i ++){
			try{
				View viewItem = list.getChildAt(i);
				if(viewItem != null){
					NotificationListAdapterEx.NotificationViewHolder holder = (NotificationListAdapterEx.NotificationViewHolder) viewItem.getTag();
					if(holder != null){
						//更新头像
						try {
							if(DataHelper.IsEmpty(holder._uid) == false){
								if(UserInfoPool.isContainUser(holder._uid) == true){
									UIHelper.InitRoundImageViewWithOutWhiteRound(holder.notification_head , holder._uid , UserInfoPool.getUserInfo(holder._uid).getAvatar());
								}else{
									CacheHelper.checkUserInfoCache(getApplicationContext(), holder._uid);
								}
							}
						} catch (Exception e) {
							if(lg.isDebug())e.printStackTrace();
						}
					}
				}
			}catch(Exception ee){
				if(lg.isDebug())ee.printStackTrace();
			}
		}
	}
	
	/**
	 * 尝试清除Notification
	 * @param nid
	 */
	private void tryToClearNotification(String nid) {
		// Only the first row with a matching notify id is handled. If it is unread, KEY_ISREAD is
		// set true before the delete request and the adapter refreshes, so the row redraws as
		// read. An already-read row sends no request. The sync broadcast goes out in every case,
		// even when no row matches.
		int len = getInfo_fall().size();
		for(int i = 0 ; i < len ; i ++){
			if(getInfo_fall().get(i).get(cfg_key.KEY_NOTIFYID).equals(nid)){
				if(((Boolean) getInfo_fall().get(i).get(cfg_key.KEY_ISREAD)) == false){
					getInfo_fall().get(i).put(cfg_key.KEY_ISREAD, true);
					RequestDeleteNotify(nid);
					if(lg.isDebug() == true) lg.i(lg.fromHere() , "notifyid" , nid);
					listAdapter.notifyDataSetChanged();
				}else{
					if(lg.isDebug() == true) lg.i(lg.fromHere() , "notifyid" , "is Read Already !");
				}
				break;
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_NOTIFYID, nid);
		BrocastHelper.SendSynNotificationBrocast(getApplicationContext() , bundle);
	}

	/**
	 * 请求删除notification
	 * @param nid
	 */
	private void RequestDeleteNotify(String nid) {
		NotificationHelper.RequestDeleteNotifycation(nid);
	}

	/**
	 * 绑定Adapter
	 */
	public void SetAdapter() {
		try{
			// The adapter is built over info_fall; code here changes that list and then calls
			// notifyDataSetChanged to show the change.
			listAdapter = new NotificationListAdapterEx(NotificationList.this , message_queue , info_fall , R.layout.activity_twlist);
			list.setAdapter(listAdapter);
			listAdapter.setAdapterName(Tag);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 读取之前的缓存
	 */
	public void ReadCache() {
		String jsonString = "";
		// If the saved version number is newer than the running one, the adapter gets version info
		// and shows an upgrade row, which shifts click positions by one (see the 1034 case).
		jsonString = ConfigHelper.ReadConfig(getApplicationContext() ,cfg_key.KEY_VERSIONINFO);
		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				HashMap<String, String> versionInfo = new HashMap<String, String>();
				versionInfo.put(cfg_key.KEY_VERSIONNUM,
						jsonObject.optString(cfg_key.KEY_VERSIONNUM));

				if (DataHelper.frontStringIsSmaller(cfgVersion.Version(),
								jsonObject.optString(cfg_key.KEY_VERSIONNUM))) {
					
					listAdapter.setVersionInfo(versionInfo);
					listAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The saved reply goes through DealWithNewestRequest with isCache true: the list is
		// replaced, but the unread counters and the cache itself are untouched.
		jsonString = ConfigHelper.ReadConfig(getApplicationContext() , cfg_cache.cacheNotification);
		if(jsonString != null){
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				DealWithNewestRequest(jsonObject , true);
			} catch (Exception e) {
				if(lg.isDebug())e.printStackTrace();
			}
		}else{
			if(lg.isDebug())lg.i(lg.fromHere(), "", "cache is null");
		}
	}
	/**
	 * 请求最新的Notification
	 */
	public void RequestNewestNotification() {
		/**
		 * 启动线程，开始请求数据
		 */
		new Thread() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Always page "1"; Get blocks this worker thread and returns the reply message,
				// which goes to the handler before the finish notice is sent.
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "1"));
				/**
				 * 获取服务器应答Message
				 */
				Message msg = Get(REQUEST_URL , REQUEST_NOTIFICATION_LIST_NEWEST , nameValuePairs);
				message_queue.sendMessage(msg);
				
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}
		}.start();
	}
	
	/**
	 * 请求更多的Notification
	 */
	public void RequestMoreNotification() {
		// The footer spinner is added on the UI thread before the worker starts. The worker asks
		// for page + 1, where page is the KEY_PAGE of the last parsed reply: after a reply with
		// page 2, it requests "3".
		listAdapter.addFooterRefresh(lg.fromHere(), REQUEST_MORE_FINISH);
		// 开始新的线程去请求下一页的Notification
		new Thread() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, (page + 1) + ""));

				NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue, REQUEST_NEWEST_FINISH);
				
				/**
				 * 获取服务器应答Message
				 */
				Message msg = Get(REQUEST_URL, REQUEST_NOTIFICATION_LIST, nameValuePairs);
				message_queue.sendMessage(msg);

				NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
			}
		}.start();
	}
	

	/**
	 * 检查Muzzik若缺失档案（在缓存当中）则请求档案
	 */
	public void CheckCache(NotificationAckData Data){
		// Each id present is handed to CacheHelper: msgid, reply and root as Muzzik ids, uid as a
		// user, so the details the rows need can be loaded ahead of time.
		if(Data.Contains(cfg_key.KEY_MSGID) == true) {
	    	CacheHelper.checkTwCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID));
	    }
		if(Data.Contains(cfg_key.KEY_REPLY) == true) { 
	    	CacheHelper.checkTwCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_REPLY)); 
	    }
		if(Data.Contains(cfg_key.KEY_ROOT)  == true) { 
	    	CacheHelper.checkTwCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_ROOT)); 
	    }
		if(Data.Contains(cfg_key.KEY_UID)   == true) { 
	    	CacheHelper.checkUserInfoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_UID)); 
	    }
	}
	
	/**
	 * 处理JsonArray
	 * @param jsonArray
	 * @param isCache
	 * @param len
	 */
	public int DealWithJSONArray(JSONArray jsonArray , boolean isCache ,int len){
		// Returns how many items were appended to info_fall. An item is skipped if it fails to
		// parse or if IsRepeat reports its notify id. An exception in one item skips only that
		// item.
		int AddItemSum = 0;
		
		if(lg.isDebug()) lg.e(lg.fromHere() , "isCache = " + isCache , "len = " + len);
		
		for(int i = 0 ; i < len; i++){
			try {
				JSONObject item = jsonArray.getJSONObject(i);
				NotificationAckData Data = new NotificationAckData();
				if (Data.GetData(item) != null && !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_NOTIFYID))) {
					boolean needAdd = true;
					
					/**
					 * 1.先判断数据完整性，是否有缺失和错误的数据
					 */
					String Type = Data.GetValuefromKey(cfg_key.KEY_NOTIFYACTION);

					// For these four action types, the ids are prefetched and the item is dropped
					// if it is a duplicate move or if its Muzzik is cached as deleted.
					if (Type.equals(cfg_key.ACTION_COMMENT)
							|| Type.equals(cfg_key.ACTION_MOVED)
							|| Type.equals(cfg_key.ACTION_AT)
							|| Type.equals(cfg_key.ACTION_USER_PARTICIPATE_TOPIC)) {
						CheckCache(Data);
						
						//check repeat
						if(Type.equals(cfg_key.ACTION_MOVED)){
							// A moved item is keyed by uid followed by msgid; for example, uid
							// "12" and msgid "345" give "12345". A repeated key drops the item.
							String test = Data.GetValuefromKey(cfg_key.KEY_UID) + Data.GetValuefromKey(cfg_key.KEY_MSGID);
							if(IsRepeat(test)){
								needAdd = false;
							}
						}
						
						String root = Data.GetValuefromKey(cfg_key.KEY_ROOT);
						String cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, this , root);
						if(DataHelper.IsEmpty(cache) == false){
							// A cached deleted marker counts either as the bare message or wrapped
							// in an error JSON object. The root is checked first, then the msgid
							// when present.
							if(cache.equals(cfg_Error.msg_deleted) || cache.equals("{\"ret\":\"error\",\"reason\":\"" + cfg_Error.msg_deleted + "\"}")){
								needAdd = false;
							}
						}
						
						if(Data.Contains(cfg_key.KEY_MSGID)){
							root = Data.GetValuefromKey(cfg_key.KEY_MSGID);
							cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, this , root);
							if(DataHelper.IsEmpty(cache) == false){
								if(cache.equals(cfg_Error.msg_deleted) || cache.equals("{\"ret\":\"error\",\"reason\":\"" + cfg_Error.msg_deleted + "\"}")){
									needAdd = false;
								}
							}
						}
					}
					
					if(Type.equals(cfg_key.ACTION_FOLLOW)){
						// A follow item is keyed by the follower's uid followed by the current
						// user's id, so a repeated follow from the same user is dropped.
						String test = Data.GetValuefromKey(cfg_key.KEY_UID) + UserProfile.getId();
						if(IsRepeat(test)){
							needAdd = false;
						}
					}
					
					/**
					 * 2.最后将数据拷贝到显示数据源
					 */
					
					if (needAdd == true) {
						// No repeat check here, because the checks above have already decided.
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getInfo_fall(), Data.GetMetaData());
						++AddItemSum;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return AddItemSum;
	}
	/**
	 * 处理第一次请求结果
	 */
	public void DealWithFirstRequest(JSONObject jsonObject , boolean isCache) {
		// Appends to info_fall. An empty server page ends paging and removes the footer, while an
		// empty cached page changes nothing. page takes the reply's KEY_PAGE, or 0 if it is
		// missing.
		try {
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
			int len = jsonArray.length();
			if(isCache == false && len == 0){
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
			int AddItemSum = DealWithJSONArray(jsonArray , isCache , len);
			if (AddItemSum > 0) {
				listAdapter.notifyDataSetChanged();
				if(lg.isDebug()) lg.e(lg.fromHere() , "isCache = " + isCache , "AddItemSum = " + AddItemSum);
			}
			page = jsonObject.optInt(cfg_key.KEY_PAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用最新的结果替换缓存中的结果
	 */
	public void DealWithNewestRequest(JSONObject jsonObject , boolean isCache) {
		// For a server reply, this clears the unread count, broadcasts the change and marks the
		// read point before replacing the list.
		InitLodingFinish();
		
		if(isCache == false){
			NotificationProfile.ClearUnReadMessageCount();
			BrocastHelper.SendNotificationBrocast(getApplicationContext());
			NotificationProfile.markLastNotificationRead();
		}
		
		// The list is emptied before the notify list is read, so a reply without one still leaves
		// the screen empty.
		ClearRepeatCache();
		getInfo_fall().clear();
		try {
			JSONArray jsonArray = jsonObject .getJSONArray(cfg_key.KEY_NOTIFY_LST);
			int len = jsonArray.length();

			if(isCache == false && len == 0){
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
			int AddItemSum = DealWithJSONArray(jsonArray , isCache , len);
			
			if(AddItemSum > 0){
				listAdapter.notifyDataSetChanged();
				lg.e(lg.fromHere() , "isCache = " + isCache , "AddItemSum = " + AddItemSum);
			}
			page = jsonObject.optInt(cfg_key.KEY_PAGE);
			
			if(lg.isDebug()) lg.e(lg.fromHere() , "isCache = " + isCache , "len = " + len);
			
			// Only server replies are saved, so the cache always holds the last full page 1 from
			// the server.
			if(isCache == false){
				ConfigHelper.WriteConfig(getApplicationContext(), cfg_cache.cacheNotification, jsonObject.toString());			
			}
		} catch (Exception e) {
			if(lg.isDebug()) e.printStackTrace();
		}
	}



	
	/**
	 * Logs the page use, builds the intent from the caller's bundle of uid and name, and opens
	 * NewUserDetailOther.
	 */
	public void GotoUserDetailPage(Bundle bundle){
		Analyser.submitPageUseToUmeng(getApplicationContext() , Tag , cfg_key.PageUse.KEY_PAGE_USER_DETAIL);
		Intent intent = DataHelper.getUserDetailIntent(bundle);
		intent.setClass(NotificationList.this , NewUserDetailOther.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
	public void GotoTwDetailPage(HashMap<String, Object> params){
		try {
			Analyser.submitPageUseToUmeng(getApplicationContext() , Tag , cfg_key.PageUse.KEY_PAGE_MUZZIK_DETAIL);
			Intent intent = DataHelper.getTwDetailIntent(NotificationList.this , params);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} catch (Exception e) {
			if(lg.isDebug())e.printStackTrace();
		}
	}
	@Override
	public void FollowUser(final String userid){
		new Thread(){
			public void run(){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, userid));
				HttpHelper.Post(cfgUrl.follow(), 50, nameValuePairs);
			}
		}.start();
	}
	@Override
	public void UnFollowUser(final String userid){
		new Thread(){
			public void run(){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, userid));
				HttpHelper.Post(cfgUrl.unfollow(), 52, nameValuePairs);
			}
		}.start();
	}
	
	/**
	 * 计时器：负责处理各种Message的延迟问题，让所有的Message 依次执行 ，以节省资源
	 */
	private void Timer() {
		// Takes one queued Message per tick: a REQUEST_NOTIFICATION_LIST entry loads the next page
		// if paging is still on. The method then reschedules itself on message_queue after the
		// default delay. When the queue is empty, the chain continues only while NeedTimer is
		// true. onResume starts it.
		int TIMER_DEFAULT_DELAY_TIME = cfg_Time.TIMER_DEFAULT_DELAY_TIME;
    	/**
    	 * 抽取Message队列的头部
    	 */
    	Message msg = Task_queue.poll();
    	if(msg != null){
    		 /**
             * 注意，Post请求发送跟接收的消息的what有所区别（后面+1的能力）
             */
    		switch(msg.what){
    			case REQUEST_NOTIFICATION_LIST:
    				if(NeedRequestMore)RequestMoreNotification();
    				break;
    		}
    		
    		/**
    		 * 重新激活计时器，将计时器重新放到期末队列！注意如果计时器没有初始化那么计时器将无法启动！
    		 */
        	message_queue.postDelayed(new Runnable() {
				@Override
				public void run() {
					Timer();
				}
			}, TIMER_DEFAULT_DELAY_TIME);
    	}else{
    		if(NeedTimer == true){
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
	public void onPause() {
		super.onPause();
		// isAtTopPage is static, so it reflects whichever instance last paused or resumed.
		isAtTopPage = false;
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		Timer();
		// Rows are redrawn on return so that changes made to info_fall or the caches while paused
		// show up.
		if(listAdapter != null) listAdapter.notifyDataSetChanged();
		isAtTopPage = true;
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取通知数据列表
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getInfo_fall() {
		// Creates the list again if it is null and otherwise returns the same list the adapter was
		// built over.
		if (info_fall == null)
			info_fall = new ArrayList<HashMap<String, Object>>();
		return info_fall;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with its own exit animation and consumes the key; any other key
		// goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.recover, R.anim.slide_out_bottom);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	public static boolean isAtTopPage = false;
}
