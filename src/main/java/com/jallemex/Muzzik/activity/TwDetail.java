/*
 * Shows one post with its comment rows and keeps both in step with the server, the local caches
 * and app-wide broadcasts. onCreate sets up the Handler and header. 80 ms later, InitPannel fills
 * the adapter from TwDetailPool or the disk cache, and RequestTwDetail fetches fresh data on a
 * worker thread. Network replies, broadcasts and dialog choices all come back as Messages on
 * message_queue and are routed by DispatchMessage, which edits info_fall, the adapter's Twinfo map
 * and the visible rows. Follow-up work is queued on Task_queue and run one item per tick by Timer,
 * which onResume restarts.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallemex.Muzzik.IM.util.ScanMuzzikMessageSender;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.CommentAckData;
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.TwDetailAdapter;
import com.jallemex.Muzzik.view.CommentItem;
import com.jallemex.Muzzik.view.CommentItemHasMusic;
import com.jallemex.Muzzik.view.DetailItem;
import com.jallemex.Muzzik.view.DetailNormalOptionDialog;
import com.jallemex.Muzzik.view.DetailOptionDeleteDialog;
import com.jallemex.Muzzik.view.DetailPlayerTitle;
import com.jallemex.Muzzik.view.DetailSaveImageDialog;
import com.jallemex.Muzzik.view.DetailSelf;
import com.jallemex.Muzzik.view.FastReplyView;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.SmallUserInfoItemOther;
import com.jallemex.Muzzik.view.TimelineContextView;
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

import model.DeletePool;
import model.PutTask;
import model.TwDetailPool;
import model.UserInfoPool;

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
import util.FileHelper;
import util.NoticeRequestFinishHelper;
import util.NotificationHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.ErrorHelper;
import util.data.GabageCollectionHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.TwHelper;

/**
 * Shared page state is the post id (msgid), its author id (louzhu) and the comment rows
 * (info_fall). Many methods use them without null checks, so DealDataFromLast must set them before
 * the list and adapter are built.
 */
public class TwDetail extends BaseActivity{
	DetailPlayerTitle header;
	FastReplyView fastReply;
	ListView orgListview;
	/**
	 * Comment rows under the post, each a key/value map. The adapter gets this same list in
	 * SetAdapter, so any edit here followed by notifyDataSetChanged changes the screen.
	 */
	private ArrayList<HashMap<String,Object> > info_fall;
	/**
	 * Author id of the post. It comes from the intent, TwDetailPool, the cached post or the server
	 * reply, whichever supplies it first. Follow, reply and profile logic compare against it.
	 */
	private String louzhu;
	private String msgid;
	TwDetailAdapter listAdapter=null;
	DetailSaveImageDialog saveDlg;
	DetailOptionDeleteDialog deleteDlg;
	DetailNormalOptionDialog normalDlg;
	ShareDialog shareDialog;
	boolean is_show_control_area = false;
	/**
	 * True between onResume and onPause. It is passed to the header with player messages and is
	 * checked by the delayed recycle in onPause, so a quick return to the page cancels that
	 * recycle.
	 */
	boolean isAtTopPage = false;
	AdapterView.OnItemClickListener ItemClickListener;
	AbsListView.OnScrollListener ScrollListener;
	boolean IS_SCROLL_STATE_IDLE = false;
	
	boolean needNoticeTimer = true;
	
	/**
	 * Error type that DealWithError treats as an expired token: after the base class handles it,
	 * task 64 is queued, and Timer turns that into RequestTwDetail.
	 */
	public final int TOKEN_EXPIRE = 8;
	
	/**
	 * Pending work codes that Timer polls one per tick. 64, 130 and 132 start the detail,
	 * more-comments and newest-comments requests; any other code is dropped when polled.
	 */
	private Queue<Message> Task_queue = new LinkedList<Message>();
	
	final int HTTP_ERROR = 0;
	/**
	 * Value stored under "NoticeCode" by DealWithRequestErrorMessage; DealWithError switches on
	 * the notice code to find it.
	 */
	final int REQUEST_ERROR = 1;
	
	public Handler message_queue = null;
	
	/**
	 * Message code whose Bundle carries a comment id under KEY_CMTID; DispatchMessage passes that
	 * id to DeleteReply.
	 */
	private final int REQUEST_DELETE_REPLY = 74;
	
	/**
	 * Posted 100 ms after a reply with a file succeeds, so DataHelper.DataTypeChange can replace
	 * the placeholder row with the server row.
	 */
	public final int DATA_TYPE_CHANGE = 9235;
	
	final int INDEX_RETWEET_OR_MOVED_BAR = 3;
	final int INDEX_REPLY_SUM_BAR = 4;
	
	/**
	 * Snapshot of the comment total from Twinfo, taken after the cache load and again after each
	 * detail reply.
	 */
	int CommentSum = 0;
	String lastId = null;//上次获得到的评论的createat
	
	boolean is2CommentList = false;//进入详情后直接跳转到评论列表页
	boolean playerIsShow = false;
	boolean isJustFromResume = false;//判断是否是onResume唤醒,以用来处理notification
	boolean isFromNotification = false;//判断是否是由Notification进入
	boolean isToDialog = false;
	
	/**
	 * Time of the last load-more check; ChecWhetherNeedLoadMore allows at most one check per
	 * PULL_DOWN_REQUEST_DISTANCE milliseconds.
	 */
	long idle_reqTime = 0;
	/**
	 * Id of the row last tapped, or of the post itself. The options dialog actions act on it, so
	 * it must be set before page switch 80 opens the dialog.
	 */
	public String click_item_msgid = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_twdetail);
		
		// Tag is the source file name from lg. It serves as the page name for analytics, the
		// adapter name and the page AuthProfile returns to after login.
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		transferData = getIntent().getExtras();
		// The page-open event carries the notification source only when the extras say KEY_FROM
		// equals KEY_NOTIFICATION.
		if (transferData != null && transferData.containsKey(cfg_key.KEY_FROM) && cfg_key.KEY_NOTIFICATION.equals(transferData.getString(cfg_key.KEY_FROM))) {
			Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag, cfg_key.KEY_NOTIFICATION);
		}
		else {
			Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		}
		
		// isToDialog switches the page into conversation mode. That mode uses a different title,
		// request URL and cache slot, and skips the TwDetailPool lookup, the author from the
		// extras and the cached comment list.
		if (transferData != null && transferData.containsKey(cfg_key.KEY_IS_TO_DIALOG_LIST)) {
			isToDialog = transferData.getBoolean(cfg_key.KEY_IS_TO_DIALOG_LIST);
		}
		// The Handler must exist before initHeader registers it with the header and before
		// anything posts to it.
		InitMessageQueue();
		
		initHeader();
		// Broadcast registration, panel setup and the first network request run 80 ms later on the
		// main thread, after onCreate has returned and the layout is in place.
		message_queue.postDelayed(new Runnable() {
			@Override
			public void run() {
				RegisterBrocast();
				InitPannel();
				RequestTwDetail();
			}
		}, 80);
	}
	
	/**
	 * Each broadcast type is paired with the code at the same index in brocats_codes, and one
	 * receiver is built per pair. The two lists must stay equal in length and order, or a
	 * broadcast would arrive under another type's code.
	 */
	public void RegisterBrocast() {
		super.registerBrocast();
		addPlayerBrocast();
		addPushMuzzikBrocast();
		addHotRateUpdateBrocast();
		addFollowBrocast();
		// Pairs added here: BROCAST_REPLY_WITH_FILE with 8215, BROCAST_REPLY_SUCCESS with 8211,
		// BROCAST_COMMENT with 8245, BROCAST_CACHE_UDETAIL_LOAD_SUCCESS with 12318,
		// BROCAST_AVATAR_IMAGE_LOAD_SUCCESS with 8237 and the small detail image broadcast with
		// 12311. Each code has its own case in DispatchMessage.
		brocast_types.add(cfg_Brocast.BROCAST_REPLY_WITH_FILE);
		brocats_codes.add(8215);
		
		brocast_types.add(cfg_Brocast.BROCAST_REPLY_SUCCESS);
		brocats_codes.add(8211);
		
		brocast_types.add(cfg_Brocast.BROCAST_COMMENT);
		brocats_codes.add(8245);
		
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(12318);
		
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(8237);
		
		brocast_types.add(cfg_Brocast.BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS);
		brocats_codes.add(12311);
		
		int len = brocast_types.size();
		for (int i=0; i<len; i++) {
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	
	/**
	 * The default title is set first and then replaced in conversation mode, so the later setTitle
	 * wins when isToDialog is true.
	 */
	public void initHeader() {
		header = (DetailPlayerTitle) findViewById(R.id.header);
		
		header.setTitle(R.drawable.title_mdetail_zh);
		header.register(message_queue,Tag);
		
		if (isToDialog) {
			header.setTitle(R.drawable.title_conversation);
		}
	}
	
	/**
	 * Runs inside the delayed Runnable from onCreate. The order matters: DealDataFromLast sets
	 * msgid and louzhu, InitListView creates info_fall, and SetAdapter hands both to the adapter
	 * before any data is loaded into it.
	 */
	public void InitPannel()
	{
		header.loadMusicInfo();
		
		fastReply = (FastReplyView) findViewById(R.id.fastReply);
		fastReply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_FAST_REPLY);
				// The click does nothing if the handler is gone. Otherwise it requests page switch
				// 83, whose case sends logged-in users to GotoReplyTwPage and others to the login
				// page.
				if (message_queue != null) {
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 83, null));
				}
			}
		});
		
		// Without extras there is no msgid to show, so the page closes instead of building an
		// empty list.
		if (transferData == null) {
			finish();
		}
		else {
			DealDataFromLast(transferData);
			
			InitListView();
			
			SetAdapter();
			
			boolean needReadCache = true;
			
			// A pooled copy of the post fills the post row at once and skips the disk read of the
			// post; conversation mode never uses the pool.
			if (!isToDialog && TwDetailPool.isContain(msgid)) {
				try {
					listAdapter.setTwinfo(lg.fromHere(),TwDetailPool.getTwDetailInfo(msgid));
					listAdapter.notifyDataSetChanged();
					listAdapter.setAdapterName(Tag);
					needReadCache = false;
					// louzhu is read from the pool again here because the intent may not have
					// carried KEY_UID.
					louzhu = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_UID);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			
			// ReadCache runs even when needReadCache is false, because it also loads the cached
			// comment list and the author profile.
			ReadCache(needReadCache);
			
			initNotifyer();
		}
	}
	
	/**
	 * Fires a load when more than two rows are visible, NeedRequestMore is set, and the
	 * visible-row count minus the last visible adapter position is under 5. Example: 8 visible
	 * rows with last position 5 gives 3, so a footer spinner is added and task 130 is queued for
	 * Timer, which runs RequestMoreReply.
	 */
	public void ChecWhetherNeedLoadMore() {
		long now = System.currentTimeMillis();
		if (now - idle_reqTime > cfg_Time.PULL_DOWN_REQUEST_DISTANCE) {
			// The timestamp is updated before the row test, so a check that finds nothing to load
			// still blocks the next check within the window.
			idle_reqTime = now;
			//由于listView在刚刚初始化的时候也会触发滑动中的回调事件,所以此处需要做count的限定
			if (orgListview.getChildCount() > 2 &&orgListview.getChildCount() - orgListview.getLastVisiblePosition() < 5 && NeedRequestMore ) {
				// 8208 is the code DispatchMessage uses to remove this footer; RequestMoreReply
				// passes the same code to its delayed finish notice.
				listAdapter.addFooterRefresh(lg.fromHere(),8208);
				DataHelper.DistributeTask(getTaskQueue(), 130, null);
			}
		}
	}
	
	public void InitListView()
	{
		// Replaces info_fall with a fresh list; SetAdapter must run after this so the adapter
		// holds the new instance.
		info_fall = new ArrayList<HashMap<String, Object> >();

		//初始化ListView的各项参数
		orgListview = (ListView) findViewById(R.id.twlistview);
		orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		ScrollListener = new AbsListView.OnScrollListener(){
			// Remembers whether the last gesture was a fling, so avatar and image refreshes run
			// once when the fling stops rather than on every idle state.
			boolean isFling = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Adapter or row exceptions are caught here so a scroll callback cannot take down
				// the page.
				try {
					switch (scrollState)
					{
					// 当屏幕停止滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Clears the adapter's fling mode, set in the FLING branch, before any
						// rows are refreshed.
						listAdapter.CancelFling();
						if (isFling) {
							updateAvatars();
							CheckDetailImage();
						}
						isFling = false;
						//当滚动不再进行,表示当前界面活动停止,触发滚动刷新的时间
						ChecWhetherNeedLoadMore();
						break;
					// 由于用户的操作，屏幕产生惯性滑动时
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						isFling = true;
						listAdapter.Fling();
						break;
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
			}
		};
		
		// Only taps on comment rows count. The row's mark_msgid becomes click_item_msgid, and page
		// switch 80 opens the options dialog for it; taps on the post row or any other view are
		// ignored.
		ItemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int positon, long id)
			{
				if (view != null && (view instanceof CommentItem || view instanceof CommentItemHasMusic)) {
					try {
						if (view instanceof CommentItem) {
							click_item_msgid = ((CommentItem) view).mark_msgid;
						}
						else if (view instanceof CommentItemHasMusic) {
							click_item_msgid = ((CommentItemHasMusic) view).mark_msgid;
						}
						
						if (message_queue != null) {
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 80, null));
						}
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}

		};
		
		orgListview.setOnItemClickListener(ItemClickListener);
		orgListview.setOnScrollListener(ScrollListener);
		
	}
	
	/**
	 * Reads msgid, the author and the jump-to-comments flag from the extras and updates the
	 * quick-reply hint. When the page was opened from a notification, it also lowers the matching
	 * unread counters and removes that notification.
	 */
	public void DealDataFromLast(Bundle bundle) {
		msgid = bundle.getString(cfg_key.KEY_MSGID);
		// The author comes from the extras first, then from TwDetailPool. In conversation mode
		// both are skipped, and louzhu stays unset until a cached post or server reply supplies
		// it.
		if (!isToDialog) {
			if (bundle.containsKey(cfg_key.KEY_UID)) {
				louzhu = bundle.getString(cfg_key.KEY_UID);
			}
			else if (TwDetailPool.isContain(msgid)) {
				louzhu = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_UID);
			}
		}
		
		if (bundle.containsKey(cfg_key.KEY_IS_TO_COMMENT_LIST)) {
			is2CommentList = bundle.getBoolean(cfg_key.KEY_IS_TO_COMMENT_LIST);
		}
		
		// Any exception from the name lookup is swallowed, leaving the hint as it was.
		try {
			if (!DataHelper.IsEmpty(louzhu)) {
				fastReply.UpdateTitle(UserInfoPool.getUserInfo(louzhu).getName());
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		
		
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), lg._FUNC_(), "" + bundle.toString());
		}
		
		/**
		 * 1、判断是否此页面从notifycation处跳转而来
		 * 2、如果是，则根据KEY_TYPE判断是哪个地方进入的此页面
		 * 3、更新未读消息数量
		 */
		try {
			// Each recognised notification type lowers the total unread count and one per-type
			// count by one. An unknown type changes nothing and sends no broadcast. A missing
			// KEY_TYPE makes equals throw, which the outer catch absorbs.
			if (bundle.containsKey(cfg_key.KEY_FROM) && cfg_key.KEY_NOTIFICATION.equals(bundle.getString(cfg_key.KEY_FROM))) {
				isFromNotification = true;
				String type = bundle.getString(cfg_key.KEY_TYPE);
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), lg._FUNC_(), "isFromNotification type:"+type);
				}
				boolean is_notification_update = false;
				if (type.equals(cfg_key.ACTION_MOVED)) {
					//相关notifycation消息数减1
					NotificationProfile.UnReadMessageCountUpdate(-1);
					NotificationProfile.UnReadLikeCountUpdate(getApplicationContext(),-1);
					is_notification_update = true;
				}
				else if (type.equals(cfg_key.ACTION_COMMENT)) {
					NotificationProfile.UnReadMessageCountUpdate(-1);
					NotificationProfile.UnReadCommentCountUpdate(getApplicationContext(),-1,lg._FUNC_());
					is_notification_update = true;
				}
				else if (type.equals(cfg_key.ACTION_AT)) {
					NotificationProfile.UnReadMessageCountUpdate(-1);
					NotificationProfile.UnReadAtCountUpdate(getApplicationContext(),-1);
					is_notification_update = true;
				}
				else if (type.equals(cfg_key.ACTION_REMUZZIK)) {
					NotificationProfile.UnReadMessageCountUpdate(-1);
					NotificationProfile.UnReadReMuzzikCountUpdate(getApplicationContext(),-1);
					is_notification_update = true;
				}
				
				// Other screens learn of the new counts through the notification broadcast and
				// background service message 12339; both are sent only when a count changed.
				if (is_notification_update) {
					BrocastHelper.SendNotificationBrocast(getApplicationContext());
					BackgroundService.PostEmptyMessage(12339);
				}
				
				// A present, non-empty notification id is handed to NotificationHelper for
				// deletion.
				if (bundle.containsKey(cfg_key.KEY_NOTIFYID)) {
					String notifyId = bundle.getString(cfg_key.KEY_NOTIFYID);
					if (!DataHelper.IsEmpty(notifyId)) {
						NotificationHelper.RequestDeleteNotifycation(notifyId);
					}
				}
				
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), lg._FUNC_(), "update:"+is_notification_update);
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the adapter over the shared info_fall list with the author id known at this point.
	 * Later changes to louzhu reach the adapter only through setTwinfo and setUserInfo.
	 */
	private void SetAdapter() {
		try {
			listAdapter = new TwDetailAdapter(this, message_queue, louzhu, getInfo_fall(), R.layout.activity_twdetail);
			listAdapter.setAdapterName(Tag);
			orgListview.setAdapter(listAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads, in order, the cached post from the detail or conversation slot, then the cached
	 * comment list, then the author profile. RequestNewestReply starts only if the cached post
	 * parsed. The luc build reads the cached post even after a pool hit.
	 */
	private void ReadCache(boolean needReadCache) {
		boolean TwInfo_load_success = false;
		String jsonString;
		if (needReadCache || cfgVersion.isLucVersion()) {
			if (isToDialog) {
				jsonString = ConfigHelper.ReadConfig(cfg_cache.dialog, getApplicationContext(), msgid);
			}
			else {
				jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), msgid);
			}
			if (!DataHelper.IsEmpty(jsonString)) {
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), lg._FUNC_()+msgid , jsonString.substring(0,50));
				}
				// An entry equal to cfg_Error.msg_deleted is the marker the 8204 case writes after
				// a 404, so the page closes at once without a request.
				if (!DataHelper.IsEmpty(jsonString) && jsonString.equals(cfg_Error.msg_deleted)) {
					ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese() ? "来晚一步，已删除" : "ERROR");
					finish();
					return;
				}
				try {
					TwDetailAckData Data = new TwDetailAckData();
					JSONObject jsonObject = new JSONObject(jsonString);
					// louzhu is overwritten from the cached post even if the intent already set
					// it.
					if (Data.GetDataFromCaChe(jsonObject) != null) {
						louzhu = Data.GetValuefromKey(cfg_key.KEY_UID);
						listAdapter.setTwinfo(lg.fromHere(),Data.GetMetaData());
						listAdapter.notifyDataSetChanged();
						// The header's conversion button takes the post's music colour when the
						// post is itself a reply, or, in the luc build, when its type is comment.
						if (Data.Contains(cfg_key.KEY_REPLY) && !DataHelper.IsEmpty(Data.GetValuefromKey(cfg_key.KEY_REPLY))) {
							header.setConversionButtonColor(Data.GetInt(cfg_key.KEY_MUSICCOLOR));
						}
						if (cfgVersion.isLucVersion() && Data.Contains(cfg_key.KEY_TYPE) && cfg_key.LUC.comment.equals(Data.GetValuefromKey(cfg_key.KEY_TYPE))) {
							header.setConversionButtonColor(Data.GetInt(cfg_key.KEY_MUSICCOLOR));
						}
						if (!DataHelper.IsEmpty(louzhu)) {
							fastReply.UpdateTitle(UserInfoPool.getUserInfo(louzhu).getName());
						}
						
						TwInfo_load_success = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// InitLodingFinish runs whether or not the cache hit, so the loading indicator ends before
		// any network reply.
		InitLodingFinish();
		
		// Read after the cached post so the total reflects it. With no cached post, Twinfo may
		// lack the key, and getReplySum then gives 0.
		this.CommentSum = getReplySum();
		
		// Conversation mode has no comment cache. For posts, the cached list is replayed through
		// the same handler as a server reply, with isCache true, which skips reading lastId from
		// KEY_TAIL and skips rewriting the cache.
		if (!isToDialog) {
			jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikComment, getApplicationContext(), msgid);
			if (!DataHelper.IsEmpty(jsonString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					this.DealWithRequestNewestReplyList(jsonObject, true);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}
		
		CheckLouZhuCacheUdetail();
			
		// Without a parsed cached post, the comment request waits for AckRequestTwDetail, which
		// issues it itself outside the luc build.
		if (TwInfo_load_success) {
			RequestNewestReply();
		}
	}
	
	/**
	 * Fills the adapter's author profile from the on-disk user cache. On a miss or a parse failure
	 * it asks CacheHelper.checkUserInfoCache for the author instead. The 12318 case rereads the
	 * same entry when the cached-user-detail broadcast arrives.
	 */
	public void CheckLouZhuCacheUdetail() {
		if (!DataHelper.IsEmpty(louzhu)) {
			String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), louzhu);
			if (!DataHelper.IsEmpty(jsonString)) {
				try {
					UserDetailAckData pData = new UserDetailAckData();
					JSONObject ujsonObject = new JSONObject(jsonString);
					if (pData.GetData(ujsonObject) != null) {
						listAdapter.setUserInfo(pData.GetMetaData());
						listAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CacheHelper.checkUserInfoCache(getApplicationContext(), louzhu);
				}
			}
			else {
				CacheHelper.checkUserInfoCache(getApplicationContext(), louzhu);
			}
		}
		else {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(),lg._FUNC_(), "louzhu is Empty");
			}
		}
	}
	
	/**
	 * Every network reply, broadcast and dialog action funnels into DispatchMessage on the main
	 * thread through this Handler.
	 */
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
		// The base class reads its own message_queue field. Both fields must hold this Handler so
		// base-class and subclass traffic share one dispatcher.
		super.message_queue = message_queue;
	}
	
	/**
	 * Routes each message code to page logic. Unmatched codes, and some matched ones after local
	 * work, go on to BaseActivity.DispatchMessage. The debug log skips high-frequency codes such
	 * as play position and render updates.
	 */
	@Override 
	public void DispatchMessage(Message msg) {
		
		if (lg.isDebug() && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what && cfg_Operate.OperateType.SWITCH_TITLE != msg.what && cfg_Operate.OperateType.REQUEST_MORE_FINISH != msg.what && cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what && cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what && cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH != msg.what && cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS != msg.what) {
			lg.i(lg.fromHere(), "msg.what" , msg.what +" "+cfg_Operate.getMessageType(msg.what));
		}
		switch (msg.what) {
			// Follow (50) and unfollow (52) need a login token. Without one, AuthProfile records
			// this page and msgid so login can return here. With one, the adapter's follow flag
			// changes first, and then the base class handles the message.
			case 50:
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
					GotoAuth();
				}
				else {
					try {
						listAdapter.UserInfo.put(cfg_key.KEY_ISFOLLOW, true);
						listAdapter.notifyDataSetChanged();
						super.DispatchMessage(msg);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 52:
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
					GotoAuth();
				}
				else {
					try {
						listAdapter.UserInfo.put(cfg_key.KEY_ISFOLLOW, false);
						listAdapter.notifyDataSetChanged();
						super.DispatchMessage(msg);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
				break;
			// A null response closes the page. Error code 1005 shows a removed toast and closes,
			// code 1000 closes silently, and any other error code leaves the page open. A success
			// goes to AckRequestTwDetail.
			case 65:
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					InitLodingFinish();
					if (jsonObject != null)
					{
						if (JSONHelper.IsSuccessRequest(jsonObject))
						{
							AckRequestTwDetail(jsonObject);
						}
						else
						{
							try {
								int code = jsonObject.optInt(cfg_key.LUC.code, 0);
								if (1005 == code) {
									ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese() ? "来晚一步，已删除" : "ERROR");
									finish();
								}
								else if (1000 == code) {
									finish();
								}
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
						}
					}
					else {
						finish();
					}
				}
				break;
			// The Bundle names the deleted id. If it is the post itself, the page closes.
			// Otherwise the row is removed, and the total is lowered only when DataHelper.remove
			// found it (-1 means not listed). After any success, DeletePool records the id, which
			// is what makes onResume close a TwDetail showing that post.
			case 73:
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					if (jsonObject != null) {
						if (JSONHelper.IsSuccessRequest(jsonObject)) {
							String mid = ((Bundle)msg.obj).getString(cfg_key.KEY_MSGID);
							if (mid.equals(msgid)) {
								ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()? "删除成功" : "delete success");
								finish();
							}
							else {
								int ret = DataHelper.remove(getInfo_fall(),cfg_key.KEY_MSGID, mid);
								if (lg.isDebug()) {
									lg.i(lg.fromHere(), msgid, "[DELETE] "+mid+" ret = "+ret);
								}
								if (-1 != ret) {
									ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()? "删除成功" : "delete success");
									ReplyNumSubOne();
									listAdapter.notifyDataSetChanged();
								}
							}
							if (lg.isDebug()) {
								lg.i(lg.fromHere(), msgid, "[DELETE] "+mid);
							}
							DeletePool.DeleteTw(mid);
						}
						else {
							ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()? "删除失败" : "ERROR");
							DealWithRequestErrorMessage(jsonObject);
						}
					}
				}
				break;
			case REQUEST_DELETE_REPLY:
				{
					Bundle bundle = (Bundle) msg.obj;
					String cmtid = bundle.getString(cfg_key.KEY_CMTID);
					DeleteReply(cmtid);
				}
				break;
			case 75:
				DealWithAckRequestDeleteReply(msg);
				break;
			// Back-to-top animates the list to position 0 over 500 ms.
			case 79:
				{
					Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK_TO_TOP);
					if (orgListview != null) {
						orgListview.smoothScrollToPositionFromTop(0, 0, 500);
					}
				}
				break;
			case 81:
				DealWithAckRequestHiddenReply(msg);
				break;
			// On success the newest comments rebuild the whole list through
			// DealWithRequestNewestReplyList with isCache false, which also resets lastId and
			// rewrites the comment cache.
			case 129:
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					if (jsonObject != null)
					{
						if (JSONHelper.IsSuccessRequest(jsonObject))
						{
							DealWithRequestNewestReplyList(jsonObject, false);
						}
						else
						{
							DealWithRequestErrorMessage(jsonObject);
						}
					}
				}
				break;
			// Queues task 130 again so the next Timer tick runs RequestMoreReply.
			case 130:
				DataHelper.DistributeTask(getTaskQueue(), 130, null);
				break;
			// InitLodingFinish runs before the null check, so the indicator ends even when the
			// response is missing.
			case 131:
				{
					InitLodingFinish();
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					if (jsonObject != null)
					{
						if (JSONHelper.IsSuccessRequest(jsonObject))
						{
							AckRequestCommentList(jsonObject);
						}
						else
						{
							DealWithRequestErrorMessage(jsonObject);
						}
					}
				}
				break;
			// Newest comments are merged by DealWithRequestNewestComment without clearing the
			// existing rows.
			case 133:
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					if (jsonObject != null)
					{
						if (JSONHelper.IsSuccessRequest(jsonObject))
						{
							DealWithRequestNewestComment(jsonObject);
						}
						else
						{
							DealWithRequestErrorMessage(jsonObject);
						}
					}
				}
				break;
			// Page switches carry their target under the "url" key; any target not listed here
			// falls through to the base class.
			case 8195:
				{
					Bundle bundle = (Bundle) msg.obj;
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "PAGE_SWITCH", "url = "+bundle.getInt("url"));
					}
					switch (bundle.getInt("url")) {
						// Case 27 replies to the post id carried in the bundle, which shadows the
						// msgid field inside this block. Without a token it redirects to login
						// with the page's own msgid.
						case 27:
						{
							if (lg.isDebug()) {
								lg.i(lg.fromHere(), "PageSwitch", "TO_MSG_DETAIL_REPLY_PAGE");
							}
							if (DataHelper.IsEmpty(UserProfile.getToken())) {
								AuthProfile.setPageName(Tag);
								AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
								GotoAuth();
							}
							else {
								String msgid = bundle.getString(cfg_key.KEY_MSGID);
								GotoReplyTwPage(msgid);
							}
						}
						break;
						case 30:
							GotoChoseMusicPage();
							break;
						// AuthProfile is filled with this page and msgid before the base class
						// handles case 35, so a login started there can come back here.
						case 35:
							AuthProfile.setPageName(Tag);
							AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
							super.DispatchMessage(msg);
							break;
						case 37:
							GoToSharePage(bundle);
							break;
						case 41:
							GotoSearchPage();
							break;
						// Case 70 stores its target in share_msgid and opens the repost
						// confirmation with request code 1108; onActivityResult reposts on result
						// 23.
						case 70:
							if (DataHelper.IsEmpty(UserProfile.getToken())) {
								AuthProfile.setPageName(Tag);
								AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
								GotoAuth();
							}
							else {
								share_msgid = bundle.getString(cfg_key.KEY_MSGID);
								Intent intent = new Intent();
								intent.setClass(this, AlertReMuzzik.class);
								startActivityForResult(intent, 1108);
							}
							break;
						case 78:
							GoToShareDestinationPage(msg);
							break;
						// Case 80 opens the comment options dialog only when a row was tapped. The
						// dialog is created once, registered with message_queue and reused.
						case 80:
							if (!DataHelper.IsEmpty(click_item_msgid)) {
								if (normalDlg == null) {
									normalDlg = new DetailNormalOptionDialog(this);
									normalDlg.register(message_queue);
								}
								normalDlg.show();
							}
							break;
						// Case 82 needs a login. The delete dialog is created once and registered
						// with message_queue; its choice is handled in the 12289 case, which
						// dismisses it.
						case 82:
							if (DataHelper.IsEmpty(UserProfile.getToken())) {
								AuthProfile.setPageName(Tag);
								AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
								GotoAuth();
							}
							else {
								if (deleteDlg == null) {
									deleteDlg = new DetailOptionDeleteDialog(this);
									deleteDlg.register(message_queue);
								}
								deleteDlg.show();
							}
							break;
						case 83:
							if (DataHelper.IsEmpty(UserProfile.getToken())) {
								AuthProfile.setPageName(Tag);
								AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
								GotoAuth();
							}
							else {
								GotoReplyTwPage();
							}
							break;
						case 88:
							if (saveDlg == null) {
								saveDlg = new DetailSaveImageDialog(this);
								saveDlg.register(message_queue);
							}
							saveDlg.show();
							break;
						// Case 96 opens the undo-repost confirmation with request code 1112;
						// result 24 calls TryToDeleteReMuzzik on share_msgid.
						case 96:
							if (DataHelper.IsEmpty(UserProfile.getToken())) {
								AuthProfile.setPageName(Tag);
								AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
								GotoAuth();
							}
							else {
								try {
									share_msgid = bundle.getString(cfg_key.KEY_MSGID);
									Intent intent = new Intent();
									intent.setClass(this, AlertDeleteReMuzzik.class);
									startActivityForResult(intent, 1112);
								} catch (Exception e) {
									if (lg.isDebug()) {
										e.printStackTrace();
									}
								}
							}
							break;
						// Case 98 opens Dialogs for this post; the luc build instead reopens
						// TwDetail in conversation mode through KEY_IS_TO_DIALOG_LIST.
						case 98:
							try {
								Intent i = new Intent();
								i.putExtra(cfg_key.KEY_MSGID,  msgid);
								i.setClass(this, Dialogs.class);
								if (cfgVersion.isLucVersion()) {
									i.setClass(this, TwDetail.class);
									i.putExtra(cfg_key.KEY_IS_TO_DIALOG_LIST,true);
								}
								
								startActivity(i);
								overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
							break;
						// Uses the child index of the first visible post row as the list position
						// and selects two rows past it. If no post row is visible, nothing moves.
						case 34884:
							try {
								int len = orgListview.getChildCount();
								for (int i=0;i<len;i++) {
									View v = orgListview.getChildAt(i);
									if (v != null && (v instanceof DetailItem || v instanceof DetailSelf)) {
										int pos = i;
										orgListview.setSelection(pos + 2);
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						default:
							super.DispatchMessage(msg);
							break;
					}
				}
				break;
			// For request type 64, a 404 marks the post in DeletePool and writes msg_deleted into
			// the detail cache, so any later ReadCache closes the page at once. Other status codes
			// for that type are ignored here; other request types go to the base class.
			case 8204:
				{
					Bundle bundle = (Bundle) msg.obj;
					if (bundle.containsKey(cfg_key.KEY_REQUEST_TYPE)) {
						switch (bundle.getInt(cfg_key.KEY_REQUEST_TYPE)) {
							case 64:
								{
									int StataeCode = bundle.getInt(cfg_key.KEY_STATECODE);
									if (404 == StataeCode) {
										DeletePool.DeleteTw(bundle.getString(cfg_key.KEY_MSGID));
										ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), msgid, cfg_Error.msg_deleted);
										try {
											ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese() ? "来晚一步，已删除" : "ERROR");
											finish();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								break;
							default:
								super.DispatchMessage(msg);
								break;
						}
					}
				}
				break;
			case 8207:
				InitLodingFinish();
				break;
			case 8208:
				listAdapter.cancelFooterRefresh();
				break;
			// Reply upload finished; PutTask holds the task's params and response. If the task has
			// a real file path (a value equal to the KEY_FILEPATH constant counts as none), or its
			// reply chain does not reach this post, only the progress path below runs. Text-only
			// replies are inserted at the top and pooled. Other replies are inserted as server
			// rows without a recommendation flag. The total rises even when the row was already
			// listed.
			case 8211:
				try {
					Bundle bundle = (Bundle) msg.obj;
					int taskid = bundle.getInt(cfg_key.KEY_TASK_ID);
					String taskMsgid = (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MSGID);
					//如果是文件类型的,这个地方必定有filePath,可以根据filePath定位到新的评论
					if ((PutTask.getTask(taskid).params.containsKey(cfg_key.KEY_FILEPATH) && !((String)PutTask.getTask(taskid).params.get(cfg_key.KEY_FILEPATH)).equals(cfg_key.KEY_FILEPATH))
								|| !isCommentOfHost(taskMsgid)) {
						// Only tasks for this post set the row's progress to 100 and, 100 ms
						// later, post DATA_TYPE_CHANGE with the file path and the new id from
						// KEY_ID.
						String fileTaskMsgid = (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MSGID);
						if (fileTaskMsgid.equals(msgid)) {
							UpdateProgress((String)PutTask.getTask(taskid).params.get(cfg_key.KEY_MUSICHASH), 100);
							Message m = new Message();
							Bundle b = new Bundle();
							b.putString(cfg_key.KEY_FILEPATH, (String)PutTask.getTask(taskid).params.get(cfg_key.KEY_FILEPATH));
							b.putString(cfg_key.KEY_MSGID, (String)PutTask.getTask(taskid).params.get(cfg_key.KEY_ID));
							m.what = DATA_TYPE_CHANGE;
							m.obj = b;
							message_queue.sendMessageDelayed(m, 100);
						}
					}
					else if (PutTask.getTask(taskid).response.has(cfg_key.KEY_ONLY_TXET) && PutTask.getTask(taskid).response.getBoolean(cfg_key.KEY_ONLY_TXET)) {
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "BROCAST_REPLY_TW_SUCCESS", "KEY_ONLY_TXET");
						}
						try {
							TwListAckData Data = new TwListAckData();
							if (Data.GetDataForDetailFadeData(taskid) != null) {
								if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
									Data.inCaseOfEmpty();
									DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getInfo_fall(), 0, Data.GetMetaData());
									TwDetailPool.addTwDetailInfo(Data.GetMetaData());
								}
								ReplyNumAddOne();
								listAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "BROCAST_REPLY_TW_SUCCESS", "NOT KEY_ONLY_TXET");
						}
						try {
							TwListAckData Data = new TwListAckData();
							if (Data.GetDataForReplyFadeData(taskid) != null) {
								if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
									Data.inCaseOfEmpty();
									Data.addData(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
									Data.addData(cfg_key.KEY_NEED_RECOMMAND, false);
									DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getInfo_fall(), 0, Data.GetMetaData());
								}
								ReplyNumAddOne();
								listAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The file path is hashed, and only hashes that the 8215 case registered in
			// UploadingQueue update their row's progress.
			case 8214:
				try {
					Bundle bundle = (Bundle) msg.obj;
					String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
					String hashCode = FileHelper.getFileQiniuHashCode(getApplicationContext(), filePath);
					if (isInUploadingQueue(hashCode)) {
						if (lg.isDebug()) {
							lg.e(lg.fromHere(), hashCode, "progress "+bundle.getInt(cfg_key.KEY_PROGRESS));
						}
						UpdateProgress(hashCode, bundle.getInt(cfg_key.KEY_PROGRESS));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A reply with a file has started for this post. A placeholder row built from the task
			// is inserted at the top, the total rises, and the music hash is registered in
			// UploadingQueue so the progress (8214) and completion (8233) cases can find it. A
			// repeated id adds nothing, and replies to other posts are only logged.
			case 8215:
				{
					Bundle bundle = (Bundle) msg.obj;
					if (lg.isDebug()) {
						lg.e(lg.fromHere(), "bundle", ""+bundle.toString());
						if (bundle.containsKey(cfg_key.KEY_TASK_ID)) {
							lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", "" + bundle.get(cfg_key.KEY_TASK_ID));
						}
						else {
							lg.e(lg.fromHere(), "bundle", "NO_TASK_ID");
						}
					}
					String taskMsgid = bundle.getString(cfg_key.KEY_MSGID);
					if (taskMsgid.equals(msgid)) {
						String hashCode = bundle.getString(cfg_key.KEY_MUSICHASH);
						TwListAckData Data = new TwListAckData();
						if (Data.GetDataForDetailUploadFadeData((int) bundle.getLong(cfg_key.KEY_TASK_ID)) != null) {
							if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
								DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getInfo_fall(), 0, Data.GetMetaData());
								ReplyNumAddOne();
								listAdapter.notifyDataSetChanged();
								getUploadingQueue().put(hashCode, "");
							}
						}
						else {
							if (lg.isDebug()) {
								lg.e(lg.fromHere(), "add fail", "");
							}
						}
					}
					else {
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "msgid_ = "+ taskMsgid, "msgid = "+msgid);
						}
					}
				}
				break;
			// Player broadcasts update every visible row first and then the header, which is also
			// told whether the page is in front; playerIsShow is set only while NeedTimer is on.
			case 8220:
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
				}
				setPlayState_Loading();
				header.DispatchMessage(msg, isAtTopPage);
				if (NeedTimer)
					playerIsShow = true;
				break;
			case 8221:
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), "BROCAST_PLAYING_MUISC", "Receive PlayingMusicBrocast");
				}
				setPlayState_Play();
				header.DispatchMessage(msg, isAtTopPage);
				break;
			case 8222:
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
				}
				setPlayState_Stop();
				header.DispatchMessage(msg, isAtTopPage);
				break;
			case 8227:
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
				}
				setPlayState_Stop();
				header.DispatchMessage(msg, isAtTopPage);
				break;
			// When the page was resumed from a notification of type comment, at, like or repost
			// about this very post, the message is withheld from the base class and the
			// notification is marked read instead. Every other case passes through.
			case 8231:
				{
					boolean block = false;
					if (isJustFromResume && isFromNotification) {
						try {
							JSONObject jsonObject = NotificationProfile.getLastNotification();
							if (jsonObject != null) {
								String type = String.valueOf(jsonObject.optString(cfg_key.KEY_TYPE));
								if (type.equals(cfg_Brocast.NOTIFY_ACTION_COMMENT)
										|| type.equals(cfg_Brocast.NOTIFY_ACTION_AT)
										|| type.equals(cfg_Brocast.NOTIFY_ACTION_LIKE)
										|| type.equals(cfg_Brocast.NOTIFY_ACTION_REMUZZIK)) {
									JSONObject muzzik = jsonObject.optJSONObject(cfg_key.KEY_MUZZIK);
									String mid = muzzik.optString(cfg_key.KEY_ID);
									if (mid.equals(msgid)) {
										block = true;
									}
								}
							}
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
					}
					if (!block) {
						super.DispatchMessage(msg);
					}
					else {
						isFromNotification = false;
						NotificationProfile.markLastNotificationRead();
					}
				}
				break;
			// When the finished file's hash is tracked, its path goes into UploadFinishContainer
			// and a 100 percent progress message is posted back to this handler.
			case 8233:
				try {
					Bundle bundle = (Bundle) msg.obj;
					String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
					String hashCode = FileHelper.getFileQiniuHashCode(getApplicationContext(), filePath);
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "BROCAST_FILE_UPLOAD_SUCCESS", filePath+"");
					}
					if (isInUploadingQueue(hashCode)) {
						getUploadFinishContainer().put(filePath, "");
						Message m = DataHelper.getUploadProgressMessage(filePath, 100);
						if (message_queue != null) {
							message_queue.sendMessage(m);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Visible TimelineContextView rows refresh their like state until the first post row,
			// which refreshes and ends the scan. When the id is this post, KEY_ISMOVED becomes
			// true and the moved count rises by one.
			case 8234:
				try {
					int len = orgListview.getChildCount();
					for (int i=0;i<len;i++) {
						View v = orgListview.getChildAt(i);
						if (v != null) {
							if (v instanceof TimelineContextView) {
								((TimelineContextView) v).updateLikeState();
							}
							if (v instanceof DetailItem) {
								((DetailItem) v).updateLikeState();
								break;
							}
							if (v instanceof DetailSelf) {
								((DetailSelf) v).updateLikeState();
								break;
							}
						}
					}
					Bundle b = (Bundle) msg.obj;
					String mid = b.getString(cfg_key.KEY_ID);
					if (mid.equals(msgid)) {
						listAdapter.Twinfo.put(cfg_key.KEY_ISMOVED, true);
						MovedNumAddOne();
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					lg.isDebug();
				}
				break;
			// The first visible post row refreshes its share state, and the share count rises when
			// the id is this post. Any exception is dropped silently.
			case 8235:
				try {
					int len = orgListview.getChildCount();
					for (int i=0;i<len;i++) {
						View v = orgListview.getChildAt(i);
						if (v != null) {
							if (v instanceof DetailItem) {
								((DetailItem) v).updateShareState();
								break;
							}
							if (v instanceof DetailSelf) {
								((DetailSelf)v).updateShareState();
								break;
							}
						}
					}
					Bundle b = (Bundle) msg.obj;
					String mid = b.getString(cfg_key.KEY_MSGID);
					if (mid.equals(msgid)) {
						ShareNumAddOne();
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				break;
			// Avatar refreshes are skipped while NeedTimer is off.
			case 8237:
				if (NeedTimer) {
					updateAvatars();
				}
				break;
			// A comment broadcast on this post by anyone other than the current user queues task
			// 132, so Timer fetches only the newest comments instead of reloading the list.
			case 8245:
				{
					Bundle bundle = (Bundle) msg.obj;
					if ( bundle.getString(cfg_key.KEY_ROOT).equals(this.msgid) && !bundle.getString(cfg_key.KEY_UID).equals(UserProfile.getId())) {
						DataHelper.DistributeTask(getTaskQueue(), 132, null);
					}
				}
				break;
			case 8260:
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), "", "Receive StopAtAcitivityBrocast");
				}
				setPlayState_Stop();
				header.DispatchMessage(msg, isAtTopPage);
				break;
			// Hands the upload map, the rows and the adapter to DataHelper.DataTypeChange with the
			// file path and new id that the 8211 case packed.
			case DATA_TYPE_CHANGE:
				{
					Bundle bundle = (Bundle) msg.obj;
					DataHelper.DataTypeChange(getUploadingQueue(), getInfo_fall(), (String)bundle.get(cfg_key.KEY_FILEPATH), (String)bundle.get(cfg_key.KEY_MSGID), listAdapter);
				}
				break;
			// All three option dialogs are dismissed first. Then the chosen view id picks the
			// action, which works on msgid or click_item_msgid.
			case 12289:
				{
					if (deleteDlg != null) {
						deleteDlg.dismiss();
					}
					if (normalDlg != null) {
						normalDlg.dismiss();
					}
					if (saveDlg != null) {
						saveDlg.dismiss();
					}
					Bundle bundle = (Bundle) msg.obj;
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), lg._FUNC_(), "" + bundle.toString());
					}
					switch (bundle.getInt(cfg_key.KEY_ID)) {
						// Deleting the post itself sends the request with message_queue as the
						// reply target; the delete case then closes the page because the id equals
						// msgid.
						case R.id.delete_muzzik:
							Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.UserAction.KEY_UA_DELETE_COMMENT, Tag);
							TwHelper.RequestDeleteTw(message_queue, msgid);
							break;
						case R.id.reply_muzzik:
							if (DataHelper.IsEmpty(UserProfile.getToken())) {
								AuthProfile.setPageName(Tag);
								AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
								GotoAuth();
								break;
							}
							// Replying to the post uses its pooled info. Replying to a comment
							// first finds that comment's author in info_fall and goes ahead only
							// when both the id and the author are non-empty.
							try {
								if (click_item_msgid.equals(msgid)) {
									GotoReplyTwPage(TwDetailPool.getTwDetailInfo(msgid));
									break;
								}
								String uid = "";
								int len = getInfo_fall().size();
								for (int i=0;i<len;i++) {
									if (getInfo_fall().get(i).get(cfg_key.KEY_MSGID).equals(click_item_msgid)) {
										uid = (String) getInfo_fall().get(i).get(cfg_key.KEY_UID);
										break;
									}
								}
								if (!DataHelper.IsEmpty(click_item_msgid) && !DataHelper.IsEmpty(uid)) {
									HashMap<String, Object> params = new HashMap<String, Object>();
									params.put(cfg_key.KEY_MSGID, click_item_msgid);
									params.put(cfg_key.KEY_UID, uid);
									GotoReplyTwPage(params);
								}
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
							break;
						case R.id.muzzik_detail:
							if (lg.isDebug()) {
								lg.i(lg.fromHere(), lg._FUNC_(), "click_item_msgid:"+click_item_msgid);
							}
							// Opens the tapped comment as its own detail page, skipping ids that
							// DataHelper.mayBeIsTimeStamp flags. A pool miss passes null, which
							// GotoTwDetailPage turns into a map holding click_item_msgid.
							if (!DataHelper.IsEmpty(click_item_msgid) && !DataHelper.mayBeIsTimeStamp(click_item_msgid)) {
								GotoTwDetailPage(TwDetailPool.getTwDetailInfo(click_item_msgid));
							}
							break;
						// Hiding removes the row locally and sends the delete-reply request
						// through DeleteReply.
						case R.id.hide_muzzik:
							DeleteReply(click_item_msgid);
							break;
						// Copies the post image from the detail image directory to the save
						// directory, named by the MD5 of its key plus .jpg, and keeps any existing
						// copy. MediaScannerConnection is then asked to index the file. An image
						// that was never downloaded only produces a debug log.
						case R.id.save_image:
							Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.UserAction.KEY_UA_SAVE_IMAGE, "");
							try {
								String imagekey = (String) listAdapter.Twinfo.get(cfg_key.KEY_IMAGE);
								String filePath = UserProfile.getDetailImageDir()+imagekey;
								if (FileHelper.isFileExist(filePath)) {
									String newPath = UserProfile.getSaveImageDir()+ DataHelper.stringToMD5(imagekey)+".jpg";
									if (!FileHelper.isFileExist(newPath)) {
										DataHelper.copyFile(filePath, newPath);
									}
									ToastHelper.SendToastMessage(BackgroundService.message_queue,"^_^ 图片保存成功");
									MediaScannerConnection.scanFile(this, new String[] { newPath }, null,
											new MediaScannerConnection.OnScanCompletedListener() {
												@Override
												public void onScanCompleted(String path, Uri uri) {
												}
											});
								}
								else {
									if (lg.isDebug()) {
										lg.e(lg.fromHere(), "NOT DOWNLOOAD AC", "" + filePath);
									}
								}
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
							break;
						default:
							break;
					}
				}
				break;
			// Only the first visible TimelineContextView has its message set up again.
			case 12303:
				try {
					int len = orgListview.getChildCount();
					for (int i=0;i<len;i++) {
						View v = orgListview.getChildAt(i);
						if (v != null && v instanceof TimelineContextView) {
							((TimelineContextView) v).initMessage();
							break;
						}
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			case 12311:
				CheckDetailImage();
				break;
			// Follow (12313) and unfollow (12314) broadcasts change the adapter only when they
			// concern the author; a null louzhu throws and is caught.
			case 12313:
				try {
					Bundle bundle = (Bundle) msg.obj;
					String userid = (String) bundle.get(cfg_key.KEY_UID);
					if (louzhu.equals(userid)) {
						listAdapter.UserInfo.put(cfg_key.KEY_ISFOLLOW, true);
						listAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			case 12314:
				try {
					Bundle bundle = (Bundle) msg.obj;
					String userid = (String) bundle.get(cfg_key.KEY_UID);
					if (louzhu.equals(userid)) {
						listAdapter.UserInfo.put(cfg_key.KEY_ISFOLLOW, false);
						listAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			// The first post row refreshes, then KEY_IS_REPOST is flipped and the repost count
			// moves to match. Example: a post not yet reposted becomes true and its count rises by
			// one. A missing flag fails on unboxing and is dropped.
			case 12315:
				try {
					int len = orgListview.getChildCount();
					for (int i=0;i<len;i++) {
						View v = orgListview.getChildAt(i);
						if (v != null) {
							if (v instanceof DetailItem) {
								((DetailItem) v).updateReMuzzikState();
								break;
							}
							
							if (v instanceof DetailSelf) {
								((DetailSelf)v).updateReMuzzikState();
								break;
							}
						}
					}
					Bundle b = (Bundle) msg.obj;
					String mid = b.getString(cfg_key.KEY_MSGID);
					if (mid.equals(msgid)) {
						boolean isReMuzzik = (Boolean) listAdapter.Twinfo.get(cfg_key.KEY_IS_REPOST);
						listAdapter.Twinfo.put(cfg_key.KEY_IS_REPOST, !isReMuzzik);
						if (isReMuzzik) {
							ReMuzzikNumSubOne();
						}
						else {
							ReMuzzikNumAddOne();
						}
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				break;
			// Reloads the author profile from the user-detail cache whenever the
			// cached-user-detail broadcast arrives.
			case 12318:
				{
					try {
						String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), louzhu);
						if (!DataHelper.IsEmpty(cache)) {
							UserDetailAckData data = new UserDetailAckData();
							if ( data.GetData(new JSONObject(cache)) != null) {
								listAdapter.setUserInfo(data.GetMetaData());
								listAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				super.DispatchMessage(msg);
				break;
		}
	}
	
	
	/**
	 * Only the first visible post row checks its image, and only while NeedTimer is on; comment
	 * rows are left alone.
	 */
	private void CheckDetailImage() {
		if (NeedTimer) {
			try {
				int len = orgListview.getChildCount();
				for (int i=0;i<len;i++) {
					View v = orgListview.getChildAt(i);
					if (v != null) {
						if (v instanceof DetailItem) {
							((DetailItem) v).CheckImage();
							return;
						}
						if (v instanceof DetailSelf) {
							((DetailSelf) v).CheckImage();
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
	}
	/**
	 * Comment rows with music recompute their own state, while post and timeline context rows stop
	 * their players. Each row has its own try, so one failure does not skip the rest.
	 */
	private void setPlayState_Stop() {
		if (orgListview != null) {
			int len = orgListview.getChildCount();
			for (int i=0;i<len;i++) {
				try {
					View v = orgListview.getChildAt(i);
					if (v != null) {
						if (v instanceof CommentItemHasMusic) {
							((CommentItemHasMusic) v).updatePlayState();
						}
						else if (v instanceof DetailItem) {
							((DetailItem)v).MuzzikMusic.Stop();
						}
						else if (v instanceof DetailSelf) {
							((DetailSelf)v).MuzzikMusic.Stop();
						}
						if (v instanceof TimelineContextView) {
							((TimelineContextView)v).MuzzikMusic.Stop();
						}
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Every post or context row is stopped first. Then only the one whose play id matches the
	 * current path, per DataHelper.isSamePlayPath, shows playing. Comment rows with music
	 * recompute their own state.
	 */
	private void setPlayState_Play() {
		if (orgListview != null) {
			int len = orgListview.getChildCount();
			for (int i=0;i<len;i++) {
				try {
					View v = orgListview.getChildAt(i);
					if (v != null) {
						if (v instanceof CommentItemHasMusic) {
							((CommentItemHasMusic) v).updatePlayState();
						}
						else if (v instanceof DetailItem) {
							((DetailItem)v).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((DetailItem)v).MuzzikMusic.getPlayId())) {
								((DetailItem)v).MuzzikMusic.Play();
							}
						}
						else if (v instanceof DetailSelf) {
							((DetailSelf)v).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((DetailSelf)v).MuzzikMusic.getPlayId())) {
								((DetailSelf)v).MuzzikMusic.Play();
							}
						}
						if (v instanceof TimelineContextView) {
							((TimelineContextView)v).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((TimelineContextView)v).MuzzikMusic.getPlayId())) {
								((TimelineContextView)v).MuzzikMusic.Play();
							}
						}
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Same pattern as setPlayState_Play, except the matching row shows loading.
	 */
	private void setPlayState_Loading() {
		if (orgListview != null) {
			int len = orgListview.getChildCount();
			for (int i=0;i<len;i++) {
				try {
					View v = orgListview.getChildAt(i);
					if (v != null) {
						if (v instanceof CommentItemHasMusic) {
							((CommentItemHasMusic) v).updatePlayState();
						}
						else if (v instanceof DetailItem) {
							((DetailItem)v).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((DetailItem)v).MuzzikMusic.getPlayId())) {
								((DetailItem)v).MuzzikMusic.Loading();
							}
						}
						else if (v instanceof DetailSelf) {
							((DetailSelf)v).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((DetailSelf)v).MuzzikMusic.getPlayId())) {
								((DetailSelf)v).MuzzikMusic.Loading();
							}
						}
						if (v instanceof TimelineContextView) {
							((TimelineContextView)v).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((TimelineContextView)v).MuzzikMusic.getPlayId())) {
								((TimelineContextView)v).MuzzikMusic.Loading();
							}
						}
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Calls each visible row's avatar or UI update by view type, only while NeedTimer is on and
	 * the list still exists.
	 */
	public void updateAvatars() {
		if (NeedTimer && orgListview != null) {
			int len = orgListview.getChildCount();
			for (int i=0;i<len;i++) {
				try {
					View v = orgListview.getChildAt(i);
					if (v != null) {
						if (v instanceof CommentItem) {
							CommentItem t = (CommentItem) v;
							t.updateAvatar();
						}
						else if(v instanceof CommentItemHasMusic){
							CommentItemHasMusic t = (CommentItemHasMusic) v;
							t.updateAvatar();
						}
						else if (v instanceof DetailItem) {
							((DetailItem) v).updateAvatar();
							((DetailItem) v).updateAvatar();
						}
						else if (v instanceof DetailSelf) {
							((DetailSelf) v).updateAvatar();
							((DetailSelf) v).updateAvatar();
						}
						else if (v instanceof TimelineContextView) {
							(( TimelineContextView )v).updateUI();
						}
						else if (v instanceof SmallUserInfoItemOther) {
							(( SmallUserInfoItemOther)v).updateAvatar();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Shares only posts found in TwDetailPool. A post flagged KEY_PRIVATE gets a toast instead,
	 * and the share dialog is created once and closes on an outside touch.
	 */
	public void GoToSharePage(Bundle bundle) {
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		if (!DataHelper.IsEmpty(share_msgid) && TwDetailPool.isContain(share_msgid)) {
			if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE) && (Boolean) TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE)) {
				//私密的东西不能分享
				ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
			}
			else {
				if (shareDialog == null) {
					shareDialog = new ShareDialog(this);
					shareDialog.setCanceledOnTouchOutside(true);
					shareDialog.register(message_queue);
				}
				shareDialog.show();
			}
		}
	}
	/**
	 * For the share_to_weibo target, the first visible post row is drawn into shareBmp (ARGB_8888,
	 * the row's own size) before the base class handles the destination.
	 */
	public void GoToShareDestinationPage(Message msg) {
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		Bundle params = (Bundle) msg.obj;
		if (params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo) {
			try {
				// shareBmp is reset first, so it stays null when no post row is visible.
				shareBmp = null;
				int len = orgListview.getChildCount();
				for (int i=0;i<len;i++) {
					View v = orgListview.getChildAt(i);
					if ((v instanceof DetailItem) || (v instanceof DetailSelf)) {
						shareBmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(),Bitmap.Config.ARGB_8888);
						v.draw(new Canvas(shareBmp));
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		super.GoToShareDestinationPage(msg,Tag);
	}
	/**
	 * Turns a failed server response into a REQUEST_ERROR bundle, with the error type ErrorHelper
	 * derives from the response's message, and routes it through DealWithError.
	 */
	public void DealWithRequestErrorMessage(JSONObject jsonObject)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("NoticeCode", REQUEST_ERROR);
		bundle.putInt("ErrorType", ErrorHelper.GetErrorType(lg.fromHere(),JSONHelper.GetErrorMsg(lg.fromHere(),jsonObject)));
		DealWithError(bundle);
	}
	
	/**
	 * The key is the music hash registered in UploadingQueue by the 8215 case.
	 */
	public void UpdateProgress(String md5,int progress) {
		DataHelper.UpdateProgress(getUploadingQueue(), getInfo_fall(), md5, progress, listAdapter);
	}
	
	/**
	 * Callers pass a file hash here, matching the keys that the 8215 case stores.
	 */
	public boolean isInUploadingQueue(String filePath) {
		return getUploadingQueue().containsKey(filePath);
	}
	
	/**
	 * Maps a music hash to an empty string, one entry per file reply started on this page. It is
	 * created on first use and released in onDestroy.
	 */
	private HashMap<String , Object> UploadingQueue;
	public HashMap<String , Object> getUploadingQueue() {
		if (UploadingQueue == null) {
			UploadingQueue = new HashMap<String, Object>();
		}
		return UploadingQueue;
	}
	
	public boolean isUploadFinish(String filePath) {
		return getUploadFinishContainer().containsKey(filePath);
	}
	//map <filePath , Object>
	private HashMap<String , Object> UploadFinishContainer;
	/**
	 * Holds the file paths whose upload finished, added by the 8233 case; created on first use.
	 */
	public HashMap<String , Object> getUploadFinishContainer() {
		if (UploadFinishContainer == null) {
			UploadFinishContainer = new HashMap<String, Object>();
		}
		return UploadFinishContainer;
	}
	/**
	 * The notice code defaults to 0. For REQUEST_ERROR with an expired-token error type, the base
	 * class handles the bundle and task 64 is then queued so Timer refetches the post. Every other
	 * case goes to the base class unchanged.
	 */
	@Override
	public void DealWithError(Bundle bundle) {
		int NoticeCode = 0;
		if (bundle != null)
		{
			try {
				if ( bundle.containsKey(cfg_key.KEY_NOTICECODE))
					NoticeCode = bundle.getInt(cfg_key.KEY_NOTICECODE);
			} catch (Exception e) {
			}
		}
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "NoticeCode", ""+NoticeCode);
		}
		switch (NoticeCode)
		{
		case REQUEST_ERROR:
		{
			int ErrorType = bundle.getInt("ErrorType");
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "ErrorType", ErrorType+"");
			}
			switch (ErrorType)
			{
			case TOKEN_EXPIRE:
			{
				super.DealWithError(bundle);
				DataHelper.DistributeTask(getTaskQueue(), 64, null);
			}
			break;
			default:
				super.DealWithError(bundle);
				break;
			}
		}
		break;
		default:
			super.DealWithError(bundle);
			break;
		}
	}
	/**
	 * Runs the GET on a new thread and posts the resulting Message to message_queue. The URL is
	 * the conversation endpoint in conversation mode and the post endpoint otherwise. A null
	 * result or a null handler means nothing is posted.
	 */
	public void RequestTwDetail() {
		new Thread()
		{
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = null;
				if (isToDialog) {
					msg = Get(cfgUrl.dialog(msgid), 64, nameValuePairs);
				}
				else {
					msg = Get(cfgUrl.mdetail(msgid), 64, nameValuePairs);
				}
				if (msg != null && message_queue != null) {
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Pages older comments with a page size of 20. lastId is sent as LUC.to in the luc build or as
	 * KEY_FROM otherwise, and with no lastId the first page is requested. A delayed finish notice
	 * with code 8208 is scheduled before the request, and an immediate one is sent after it.
	 */
	public void RequestMoreReply(){
		new Thread()
		{
			@Override
			public void run() {
				NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue, 8208);
				if (lg.isDebug()) {
					lg.e(lg.fromHere(), "RequestMoreReply", "cfg_key.KEY_COUNT = "+getInfo_fall().size());
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if (!DataHelper.IsEmpty(lastId)) {
					if (cfgVersion.isLucVersion()) {
						nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.to, lastId));
					}
					else {
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM, lastId));
					}
				}
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "20"));
				Message msg = Get(cfgUrl.comments(msgid), 130, nameValuePairs);
				if (message_queue != null) {
					message_queue.sendMessage(msg);
				}
				NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
			}
		}.start();
	}
	/**
	 * Adds the footer spinner and then fetches the newest 20 comments on a worker thread. The
	 * reply rebuilds the list in DealWithRequestNewestReplyList, and finish notices with 8207 end
	 * the spinner.
	 */
	public void RequestNewestReply(){
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "RequestNewestReply", "");
		}
		listAdapter.addFooterRefresh(lg.fromHere(),8207);
		new Thread()
		{
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "20"));
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 8207);
				Message msg = Get(cfgUrl.comments(msgid), 128, nameValuePairs);
				if (message_queue != null) {
					message_queue.sendMessage(msg);
				}
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}
		}.start();
	}
	/**
	 * Unlike RequestNewestReply, this sends msgid as a parameter, sets no page size and schedules
	 * no finish notice.
	 */
	public void RequestNewestComment() {
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "RequestNewestReply", "");
		}
		listAdapter.addFooterRefresh(lg.fromHere(),8207);
		new Thread()
		{
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_MSGID, msgid));
				Message msg = Get(cfgUrl.comments(msgid), 132, nameValuePairs);
				if (message_queue != null) {
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Opens the reply page only for comments cached in TwDetailPool, targeting that comment's
	 * author and name.
	 */
	public void TryToReplyComment(String mid) {
		if (TwDetailPool.isContain(mid)) {
			HashMap<String,Object> item = TwDetailPool.getTwDetailInfo(mid);
			GotoReplyReplyPage((String) item.get(cfg_key.KEY_UID),(String) item.get(cfg_key.KEY_UNAME),mid);
		}
	}
	/**
	 * Clears the ChoseMusic profile and writes the reply context: reason, root msgid, replied-to
	 * comment, target user, and empty music, text and image. Then Comment opens. A private
	 * replied-to post marks the reply as not public.
	 */
	public void GotoReplyReplyPage(String toid, String toname,String tomsgid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "to", toname);
		}
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		bundle.putString(cfg_key.KEY_TOID, toid);
		bundle.putString(cfg_key.KEY_TONAME, toname);
		ConfigHelper.DestoryProfile(getApplicationContext(), cfg_cache.ChoseMusic);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MSGID, msgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_REPLY, tomsgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID, toid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME, toname);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, "");
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, "");
		HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(tomsgid);
		if (data != null && data.containsKey(cfg_key.KEY_PRIVATE) && (Boolean)data.get(cfg_key.KEY_PRIVATE)) {
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE, cfg_key.KEY_IS_NOT_PUBLIC);
		}
		intent.putExtras(bundle);
		intent.setClass(this, Comment.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
	/**
	 * Opens another post's detail only when TwDetailPool already holds it; otherwise it just logs.
	 */
	public void TryToGotoTwDetailPag(String msgid) {
		if (TwDetailPool.isContain(msgid)) {
			GotoTwDetailPage(TwDetailPool.getTwDetailInfo(msgid));
		}
		else {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "TwDetailPool", "Not Contain "+msgid);
			}
		}
	}
	public void GotoTwDetailPage(HashMap<String, Object> params) {
		// A null map becomes one holding only click_item_msgid, so the detail page can still load
		// by id.
		if (params == null) {
			params = new HashMap<String, Object>();
			params.put(cfg_key.KEY_MSGID, click_item_msgid);
		}
		Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MUZZIK_DETAIL);
		try {
			Intent intent = DataHelper.getTwDetailIntent(this, params);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prepares the ChoseMusic profile for a reply to the post itself and opens Comment. If
	 * UserInfoPool has no entry for the author, the name lookup throws, and the catch means the
	 * page never opens.
	 */
	public void GotoReplyTwPage(){
		Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_REPLY_MUZZIK);
		try {
			Intent intent  = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_MSGID, msgid);
			bundle.putString(cfg_key.KEY_TOID, louzhu);
			bundle.putString(cfg_key.KEY_TONAME, UserInfoPool.getUserInfo(louzhu).getName());
			ConfigHelper.DestoryProfile(getApplicationContext(), cfg_cache.ChoseMusic);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MSGID, msgid);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID, louzhu);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME, UserInfoPool.getUserInfo(louzhu).getName());
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, "");
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, "");
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID, "");
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME, "");
			// The target fields were just blanked, and they are written again only when the viewer
			// is logged out or is not the author, so a reply to one's own post carries an empty
			// target.
			if (DataHelper.IsEmpty(UserProfile.getId()) || !louzhu.equals(UserProfile.getId())) {
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID, louzhu);
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME, UserInfoPool.getUserInfo(louzhu).getName());
			}
			if (listAdapter != null && listAdapter.Twinfo != null && listAdapter.Twinfo.containsKey(cfg_key.KEY_PRIVATE) && (Boolean)listAdapter.Twinfo.get(cfg_key.KEY_PRIVATE)) {
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE, cfg_key.KEY_IS_NOT_PUBLIC);
			}
			intent.putExtras(bundle);
			intent.setClass(this, Comment.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the ChoseMusic profile and tags it as a new post before ChoseMusic opens.
	 */
	public void GotoChoseMusicPage()
	{
		Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.AccumulateType.KEY_MUSIC_SOURCE, cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK);
		ConfigHelper.DestoryProfile(getApplicationContext(), cfg_cache.ChoseMusic);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
		Intent intent  = new Intent();
		intent.setClass(this, ChoseMusic.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
	}
	
	public void GotoSearchPage()
	{
		Intent intent = new Intent();
		intent.putExtra(cfg_key.KEY_MSG, "PageSwitch.TO_SEARCH_PAGE");
		intent.setClass(this, Search.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
	}
	
	/**
	 * Appends a page of older comments in server order, skipping ids already seen, and moves
	 * lastId to the new tail (KEY_TAIL, or LUC.from for luc payloads). Rows in the normal build
	 * are also pooled and cached one by one. If a luc payload lacks the list key, the length call
	 * throws, and the outer catch skips the count sync.
	 */
	public void AckRequestCommentList(JSONObject jsonObject) {
		InitLodingFinish();
		try {
			lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			JSONArray jsonArray = null;
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				if (jsonObject.has(cfg_key.LUC.list)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				}
				if (jsonObject.has(cfg_key.LUC.from)) {
					lastId = jsonObject.optString(cfg_key.LUC.from);
				}
			}
			else {
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}
			int len = jsonArray.length();
			for (int i=0;i<len;i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					
					//luc version
					if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
						CommentAckData data = new CommentAckData();
						if (data.GetData(item) != null && !IsRepeat(data.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getInfo_fall(), data.GetMetaData());
							data.addData(cfg_key.KEY_ROOT, msgid);
							listAdapter.notifyDataSetChanged();
						}
					}
					//normal version
					else {
						TwListAckData Data = new TwListAckData();
						if (Data.GetData(item) != null && !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(info_fall, Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
							TwDetailAckData detailItem = new TwDetailAckData();
							if (detailItem.GetData(item) != null) {
								TwDetailPool.addTwDetailInfo(detailItem.GetMetaData());
							}
							CacheHelper.addTwCacheIfNoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID),item.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// An empty page means there is nothing older, so loading stops and the footer goes
			// away.
			if (len == 0 ) {
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
			
			// The total lives in the pooled map when the post is pooled and in Twinfo otherwise,
			// and it is only ever raised here. Example: total 12 with 15 rows listed becomes 15.
			if (TwDetailPool.isContain(msgid)) {
				int cmtSum = (Integer) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_CMTSUM);
				if (getInfo_fall().size() > cmtSum) {
					TwDetailPool.getTwDetailInfo(msgid).put(cfg_key.KEY_CMTSUM, getInfo_fall().size());
				}
			}
			else {
				int cmtSum = (Integer) listAdapter.Twinfo.get(cfg_key.KEY_CMTSUM);
				if (getInfo_fall().size() > cmtSum) {
					listAdapter.Twinfo.put(cfg_key.KEY_CMTSUM, getInfo_fall().size());
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		// Example: total 20 with 20 rows listed turns NeedRequestMore off, so scrolling no longer
		// queues task 130.
		if (getReplySum() == getInfo_fall().size()) {
			NeedRequestMore = false;
		}
	}
	
	/**
	 * The rows and the repeat-id cache are emptied together, so IsRepeat does not reject ids from
	 * the list being reloaded.
	 */
	public void prepareForNewest() {
		getInfo_fall().clear();
		ClearRepeatCache();
	}
	/**
	 * Merges the newest comments into the current rows without clearing them. Normal rows are
	 * inserted at the top, each raising the total. Luc rows are appended, and lastId ends at the
	 * createAt of the last one appended. The raw response overwrites the comment cache, and the
	 * unread message count drops by the number of normal rows added.
	 */
	public void DealWithRequestNewestComment(JSONObject jsonObject){
		int add_cnt = 0;
		try {

			JSONArray jsonArray = null;
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				if (jsonObject.has(cfg_key.LUC.list)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				}
				if (jsonObject.has(cfg_key.LUC.from)) {
					lastId = jsonObject.getString(cfg_key.LUC.from);
				}
			}
			else {
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}
			
			
			// Items are read last to first. Example: [a, b, c] are processed as c, b, a, and
			// inserting each at index 0 leaves [a, b, c, old rows].
			int arrlen = jsonArray.length() - 1;
			for (int i=arrlen;i>=0;i--) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					
					//luc version
					if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
						CommentAckData data = new CommentAckData();
						if (data.GetData(item) != null && !IsRepeat(data.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getInfo_fall(), data.GetMetaData());
							data.addData(cfg_key.KEY_ROOT, msgid);
							listAdapter.notifyDataSetChanged();
							lastId = item.getString(cfg_key.LUC.createAt);
						}
					}
					//normal version
					else {
						TwListAckData Data = new TwListAckData();
						if (Data.GetData(item) != null && !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getInfo_fall(), 0, Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
							TwDetailAckData detailItem = new TwDetailAckData();
							if (detailItem.GetData(item) != null) {
								TwDetailPool.addTwDetailInfo(detailItem.GetMetaData());
							}
							ReplyNumAddOne();
							++add_cnt;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikComment, getApplicationContext(), msgid, jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "add_cnt = "+add_cnt, "DealWithRequestNewestComment" );
		}
		if (add_cnt > 0) {
			NotificationProfile.UnReadMessageCountUpdate(-add_cnt);
		}
	}
	
	/**
	 * Rebuilds the list from a full newest-comments payload, from the server or from the comment
	 * cache (isCache true). Rows and the repeat cache are cleared first, and normal rows are
	 * pooled. Only server payloads set lastId from KEY_TAIL, cache each item and rewrite the
	 * comment cache.
	 */
	public void DealWithRequestNewestReplyList(JSONObject jsonObject, boolean isCache){
		prepareForNewest();
		try {

			if (lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(), "" + jsonObject.toString());
			}
			
			if (!isCache) {
				lastId  = jsonObject.optString(cfg_key.KEY_TAIL);
			}
			
			JSONArray jsonArray = null;
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				if (jsonObject.has(cfg_key.LUC.list)) {
					jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				}
			}
			else {
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}
			int len = jsonArray.length();
			
			// Example with [a, b, c]: the normal build inserts each at the top and ends with [a,
			// b, c]; the luc build appends c, b, a and leaves lastId at a's createAt.
			for (int i=len-1;i>=0;i--) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					//Luc version
					if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
						CommentAckData data = new CommentAckData();
						if (data.GetData(item) != null && !IsRepeat(data.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getInfo_fall(), data.GetMetaData());
							data.addData(cfg_key.KEY_ROOT, msgid);
							listAdapter.notifyDataSetChanged();
							lastId  = item.getString(cfg_key.LUC.createAt);
						}
					}
					//normal version
					else {
						TwListAckData Data = new TwListAckData();
						
						// Cached items are parsed with GetDataFromCache and are not written back
						// to the per-item cache.
						if (isCache) {
							if (Data.GetDataFromCache(item) != null && !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
								DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getInfo_fall(), 0, Data.GetMetaData());
								listAdapter.notifyDataSetChanged();
								
								TwDetailAckData detailItem = new TwDetailAckData();
								if (detailItem.GetData(item) != null) {
									TwDetailPool.addTwDetailInfo(detailItem.GetMetaData());
								}
							}
						}
						else {
							if (Data.GetData(item) != null && !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
								DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getInfo_fall(), 0, Data.GetMetaData());
								listAdapter.notifyDataSetChanged();
								
								TwDetailAckData detailItem = new TwDetailAckData();
								if (detailItem.GetData(item) != null) {
									TwDetailPool.addTwDetailInfo(detailItem.GetMetaData());
								}
								
								CacheHelper.addTwCacheIfNoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID),item.toString());
							}
						}
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				
			}
			
			// Any row turns loading on, but the empty-payload and complete-list checks below can
			// turn it off again.
			if (getInfo_fall().size() > 0) {
				NeedRequestMore = true;
			}
			if (!isCache) {
				ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikComment, getApplicationContext(), msgid, jsonObject.toString());
			}
			
			if (len == 0 ) {
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
			
			if (TwDetailPool.isContain(msgid)) {
				int cmtSum = (Integer) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_CMTSUM);
				if (getInfo_fall().size() > cmtSum) {
					TwDetailPool.getTwDetailInfo(msgid).put(cfg_key.KEY_CMTSUM, getInfo_fall().size());
				}
			}
			else {
				int cmtSum = (Integer) listAdapter.Twinfo.get(cfg_key.KEY_CMTSUM);
				if (getInfo_fall().size() > cmtSum) {
					listAdapter.Twinfo.put(cfg_key.KEY_CMTSUM, getInfo_fall().size());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//评论已全部取回时不再上拉请求
		if (getReplySum() == getInfo_fall().size()) {
			NeedRequestMore = false;
			listAdapter.cancelFooterRefresh();
		}
		// When the intent asked to open at the comments, the list jumps to position 2 after each
		// rebuild, including the cache replay.
		if (is2CommentList && orgListview != null) {
			orgListview.setSelection(2);
		}
	}
	
	/**
	 * Applies a fresh post. It updates Twinfo and the cache slot for the mode, refreshes the
	 * visible post row and broadcasts share, comment-sum, repost and moved updates. Then it fills
	 * louzhu if unknown, schedules an avatar refresh 500 ms later, loads the author profile,
	 * colours the conversion button and caches the attached music. Last it loads comments: from
	 * the embedded children in the luc build, by RequestNewestReply otherwise.
	 */
	public void AckRequestTwDetail(JSONObject jsonObject){
		try {
			
			TwDetailAckData Data = new TwDetailAckData();
			// A payload that does not parse is dropped before the screen or cache changes, and no
			// comment load follows.
			if (Data.GetData(jsonObject) == null)
			{
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), lg._FUNC_(), "get.data.error ");
				}
				return;
			}
			listAdapter.setTwinfo(lg.fromHere(),Data.GetMetaData());
			listAdapter.notifyDataSetChanged();
			
			if (isToDialog) {
				ConfigHelper.WriteConfig(cfg_cache.dialog, getApplicationContext(), msgid, jsonObject.toString());
			}
			else {
				ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), msgid, jsonObject.toString());
			}
			CommentSum = getReplySum();
			if (lg.isDebug()) {
				lg.e(lg.fromHere(),lg._FUNC_(), "contains "+msgid+" "+TwDetailPool.isContain(msgid));
			}
			
			BrocastHelper.SendShareStateUpdateBrocast(getApplicationContext(),new Bundle());
			BrocastHelper.SendCommentSumUpdateBrocast(getApplicationContext());
			BrocastHelper.SendReMuzzikStateUpdateBrocast(getApplicationContext(),new Bundle());
			BrocastHelper.SendMoveStateUpdateBrocast(getApplicationContext(),new Bundle());
			int len = orgListview.getChildCount();
			for (int i=0;i<len;i++) {
				View v = orgListview.getChildAt(i);
				if (v != null) {
					if (v instanceof DetailItem) {
						DetailItem detailItem = (DetailItem) v;
						detailItem.updateReMuzzikState();
						detailItem.updateCommentState();
						detailItem.updateShareState();
						detailItem.updateLikeState();
						break;
					}
					if (v instanceof DetailSelf) {
						DetailSelf detailItem = (DetailSelf) v;
						detailItem.updateReMuzzikState();
						detailItem.updateCommentState();
						detailItem.updateShareState();
						detailItem.updateLikeState();
						break;
					}
				}
				
			}
			
			if (DataHelper.IsEmpty(louzhu)) {
				louzhu = Data.GetValuefromKey(cfg_key.KEY_UID);
			}
			
			message_queue.sendEmptyMessageDelayed(8237, 500);
			
			CheckLouZhuCacheUdetail();
			
			if (Data.Contains(cfg_key.KEY_REPLY) && !DataHelper.IsEmpty(Data.GetValuefromKey(cfg_key.KEY_REPLY))) {
				header.setConversionButtonColor(Data.GetInt(cfg_key.KEY_MUSICCOLOR));
			}
			if (cfgVersion.isLucVersion() && Data.Contains(cfg_key.KEY_TYPE) && cfg_key.LUC.comment.equals(Data.GetValuefromKey(cfg_key.KEY_TYPE))) {
				header.setConversionButtonColor(Data.GetInt(cfg_key.KEY_MUSICCOLOR));
			}
			
			if (!DataHelper.IsEmpty(louzhu)) {
				fastReply.UpdateTitle(UserInfoPool.getUserInfo(louzhu).getName());
			}
			
			// The music object is cached under its key, with name and artist copied to the
			// music-specific keys; music without a key is skipped.
			JSONObject item = jsonObject.optJSONObject(cfg_key.KEY_MUSIC);
			if (item != null) {
				String hashCode = item.optString(cfg_key.KEY_KEY);
				if (!DataHelper.IsEmpty(hashCode)) {
					item.put(cfg_key.KEY_MUSICHASH, hashCode);
					item.put(cfg_key.KEY_MUSICNAME, item.optString(cfg_key.KEY_NAME));
					item.put(cfg_key.KEY_MUSICARTIST, item.optString(cfg_key.KEY_ARTIST));
					CacheHelper.addMusicCache(getApplicationContext(), hashCode, item.toString());
				}
			}
			
			/**
			 * 这里判断是否需要发送消息
			 */
			WatchOnlineProfile.IfNullInit(getApplicationContext(), louzhu);
			// WatchOnlineProfile is set up for the author just above. When it reports the author
			// watches the current user, a ScanMuzzikMessageSender is built with the post JSON for
			// a private conversation.
			if (WatchOnlineProfile.isTargetWatchOnMe(getApplicationContext(), louzhu)) {
				new ScanMuzzikMessageSender(getApplicationContext(), louzhu, Conversation.ConversationType.PRIVATE,jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached even after an exception in the block above, but not after the early return for
		// an unparsable payload.
		if (cfgVersion.isLucVersion()) {
			try {
				if (jsonObject.has(cfg_key.LUC.children)) {
					AckLucFirstRequestComments(jsonObject.getJSONArray(cfg_key.LUC.children),false);
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		else {
			RequestNewestReply();
		}
	}
	
	/**
	 * Replaces the rows with the comments embedded in a luc detail reply, in payload order, and
	 * sets lastId to the createAt of the last row added. An empty array leaves the current rows in
	 * place, and a smaller stored total is raised to the row count.
	 */
	private void AckLucFirstRequestComments(JSONArray comments , boolean isCache) {
		try {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "comments", "len:"+comments.length()+" isCache:"+isCache);
			}
			int len = comments.length();
			if (len > 0) {
				getInfo_fall().clear();
				ClearRepeatCache();
			}
			for (int i=0;i<len;i++) {
				try {
					CommentAckData data = new CommentAckData();
					JSONObject item = comments.getJSONObject(i);
					if (data.GetData(item) != null && !IsRepeat(data.GetValuefromKey(cfg_key.KEY_MSGID))) {
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getInfo_fall(), data.GetMetaData());
						data.addData(cfg_key.KEY_ROOT, msgid);
						listAdapter.notifyDataSetChanged();
						lastId = item.getString(cfg_key.LUC.createAt);
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			
			
			if (TwDetailPool.isContain(msgid)) {
				int cmtSum = (Integer) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_CMTSUM);
				if (getInfo_fall().size() > cmtSum) {
					TwDetailPool.getTwDetailInfo(msgid).put(cfg_key.KEY_CMTSUM, getInfo_fall().size());
				}
			}
			else {
				int cmtSum = (Integer) listAdapter.Twinfo.get(cfg_key.KEY_CMTSUM);
				if (getInfo_fall().size() > cmtSum) {
					listAdapter.Twinfo.put(cfg_key.KEY_CMTSUM, getInfo_fall().size());
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads an integer counter from Twinfo. A missing key, a non-Integer value or a negative count
	 * gives 0; for example, -3 becomes 0.
	 */
	private int getNumberInInfo(String key) {
		int ret = 0;
		try {
			ret = (Integer)listAdapter.Twinfo.get(key);
			if (ret < 0) {
				ret = 0;
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * The sum is clamped at 0, which only matters on overflow: Integer.MAX_VALUE plus one wraps
	 * negative and becomes 0. Unlike setNumberSubOne, this does not refresh the adapter, so
	 * callers call notifyDataSetChanged themselves.
	 */
	private void setNumberAddOne(String key) {
		try {
			int ret = getNumberInInfo(key)+1;
			if (ret < 0) {
				ret = 0;
			}
			listAdapter.Twinfo.put(key, ret);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Lowers a counter without going below zero and refreshes the list; for example, 5 becomes 4
	 * and 0 stays 0.
	 */
	private void setNumberSubOne(String key) {
		try {
			int ret = getNumberInInfo(key)-1;
			if (ret < 0) {
				ret = 0;
			}
			listAdapter.Twinfo.put(key, ret);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Comment total read from Twinfo through getNumberInInfo, so a missing value counts as 0.
	 */
	private int getReplySum(){
		return getNumberInInfo(cfg_key.KEY_CMTSUM);
	}
	
	/**
	 * Increments KEY_CMTSUM, refreshes the root row's comment state and broadcasts the new total.
	 */
	public void ReplyNumAddOne() {
		setNumberAddOne(cfg_key.KEY_CMTSUM);
		try {
			int len = orgListview.getChildCount();
			for (int i=0;i<len;i++) {
				View v = orgListview.getChildAt(i);
				if (v != null) {
					if (v instanceof DetailItem) {
						DetailItem detailItem = (DetailItem) v;
						detailItem.updateCommentState();
						break;
					}
					
					if (v instanceof DetailSelf) {
						DetailSelf detailItem = (DetailSelf) v;
						detailItem.updateCommentState();
						break;
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		BrocastHelper.SendCommentSumUpdateBrocast(getApplicationContext());
	}

	/**
	 * Lowers the comment total; unlike ReplyNumAddOne, it does not refresh the post row or
	 * broadcast the new sum.
	 */
	public void ReplyNumSubOne() {
		setNumberSubOne(cfg_key.KEY_CMTSUM);
	}
	public void MovedNumAddOne() {
		setNumberAddOne(cfg_key.KEY_MOVEDSUM);
	}
	public void MovedNumSubOne() {
		setNumberSubOne(cfg_key.KEY_MOVEDSUM);
	}
	public void ReMuzzikNumAddOne() {
		setNumberAddOne(cfg_key.KEY_RE_MUZZIK_SUM);
	}
	public void ReMuzzikNumSubOne() {
		setNumberSubOne(cfg_key.KEY_RE_MUZZIK_SUM);
	}
	public void ShareNumAddOne() {
		setNumberAddOne(cfg_key.KEY_SHARE_SUM);
	}
	/**
	 * Opens DataHelper's delete confirmation for the given id with request code 1; on an OK
	 * result, onActivityResult only refreshes the adapter.
	 */
	public void RequestDeleteReply(String mid) {
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_MSGID, mid);
		Intent intent = DataHelper.getShowPusherDeleteTwIntent(this,bundle);
		startActivityForResult(intent, 1);
	}
	/**
	 * On success, the hidden comment's id from the bundle goes to DeleteReply, which removes its
	 * row and lowers the total, and a toast is shown. A failure toasts and goes through the error
	 * path.
	 */
	public void DealWithAckRequestHiddenReply(Message msg) {
		JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
		if (jsonObject != null) {
			if (JSONHelper.IsSuccessRequest(jsonObject)) {
				try {
					String id = ((Bundle)msg.obj).getString(cfg_key.KEY_CMTID);
					DeleteReply(id);
					Toast.makeText(getApplication(), "hidden success!", 2).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				Toast.makeText(getApplication(), "hidden error!", 2).show();
				DealWithRequestErrorMessage(jsonObject);
			}
		}
	}
	/**
	 * On success, the row is removed and the total lowered only if the id was listed, since remove
	 * returns -1 otherwise. The success toast shows either way.
	 */
	public void DealWithAckRequestDeleteReply(Message msg){
		JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
		if (jsonObject != null) {
			if (JSONHelper.IsSuccessRequest(jsonObject)) {
				try {
					String id = ((Bundle)msg.obj).getString(cfg_key.KEY_CMTID);
					int ret = DataHelper.remove(getInfo_fall(), cfg_key.KEY_MSGID, id);
					if (-1 != ret) {
						ReplyNumSubOne();
						listAdapter.notifyDataSetChanged();
					}
					ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()? "删除成功" : "delete success");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()? "删除失败" : "ERROR");
				DealWithRequestErrorMessage(jsonObject);
			}
		}
	}
	/**
	 * Removes the row at once, then sends the delete request. After that it lowers the total
	 * stored in TwDetailPool, clamped at 0 (1 becomes 0, 0 stays 0), refreshes the post row and
	 * broadcasts the sum. If the post is not pooled, the pool update throws and is caught, but the
	 * broadcast still goes out.
	 */
	public void DeleteReply(String cmtid) {
		DataHelper.remove(getInfo_fall(), cfg_key.KEY_MSGID, cmtid);
		listAdapter.notifyDataSetChanged();
		
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "", "getInfo_fall().size = "+getInfo_fall().size());
		}
		
		TwHelper.RequestDeleteReply(message_queue, msgid, cmtid);
		
		try {
			int commentSum = (Integer)TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_CMTSUM);
			if (--commentSum < 0) {
				commentSum = 0;
			}
			TwDetailPool.getTwDetailInfo(msgid).put(cfg_key.KEY_CMTSUM, commentSum);
			int len = orgListview.getChildCount();
			for (int i=0;i<len;i++) {
				View v = orgListview.getChildAt(i);
				if (v != null) {
					if (v instanceof DetailItem) {
						DetailItem detailItem = (DetailItem) v;
						detailItem.updateCommentState();
						break;
					}
					
					if (v instanceof DetailSelf) {
						DetailSelf detailItem = (DetailSelf) v;
						detailItem.updateCommentState();
						break;
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		BrocastHelper.SendCommentSumUpdateBrocast(getApplicationContext());
	}
	/**
	 * Runs one queued task per tick: the polled code starts its request, and the next tick is
	 * posted after TIMER_DEFAULT_DELAY_TIME. With an empty queue the loop keeps ticking only while
	 * NeedTimer is true. Once it stops, queued tasks wait until Timer is called again, as onResume
	 * does.
	 */
	private void Timer() {
		int TIMER_DEFAULT_DELAY_TIME = cfg_Time.TIMER_DEFAULT_DELAY_TIME;
		Message msg = Task_queue.poll();
		if (msg != null) {
			switch (msg.what)
			{
				case 64:
					RequestTwDetail();
					break;
				case 130:
					RequestMoreReply();
					break;
				case 132:
					RequestNewestComment();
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
		}
		else {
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
	 * Two seconds after the pause, user-info rows and the first visible post row release their
	 * resources, scanning stops at that post row, and the whole step is skipped if onResume has
	 * set isAtTopPage again by then.
	 */
	@Override
	public void onPause() {
		super.onPause();
        isAtTopPage = false;
    	MobclickAgent.onPause(this);
    	if (message_queue != null) {
    		message_queue.postDelayed(new Runnable()
	    	{
    			@Override
        	    public void run()
        		{
        	    	if (orgListview != null) {
        	    		int len = orgListview.getChildCount();
        	    		for (int i=0;!isAtTopPage && i<len;i++) {
        	    			try {
        	    				View v = orgListview.getChildAt(i);
        	    				if (v != null) {
        	    					if (v instanceof SmallUserInfoItemOther) {
        	    						((SmallUserInfoItemOther) v).recycle();
        	    					}
        	    					else if (v instanceof DetailItem) {
        	    						((DetailItem)v).recycle();
        	    						return;
        	    					}
        	    					else if (v instanceof DetailSelf) {
        	    						((DetailSelf)v).recycle();
        	    						return;
        	    					}
        	    				}
        					} catch (Exception e) {
        						if (lg.isDebug()) {
        							e.printStackTrace();
        						}
        					}
						}
        	    	}
        		}
        	}, 2 * 1000); //Pause的时候，2秒后回收
			
    	}
	}
	
	/**
	 * Closes the page if DeletePool lists the post; finish does not stop the rest of this method.
	 * It lowers the total once per row marked deleted, restarts Timer and forces visible rows to
	 * reload their avatars.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isAtTopPage = true;
		isJustFromResume = true;
		
		if (DeletePool.isTwDeleted(msgid)) {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "", "I had been Delete - - ! msgid:"+msgid);
			}
			this.finish();
		}
		// Example: if DataHelper.getDeleteTwSum counts two rows, ReplyNumSubOne runs twice,
		// followed by one list refresh.
		int itemDeleteSum = DataHelper.getDeleteTwSum(getInfo_fall(), 0);
		if (itemDeleteSum > 0) {
			while (itemDeleteSum > 0) {
				--itemDeleteSum;
				ReplyNumSubOne();
			}
			listAdapter.notifyDataSetChanged();
		}
		
		Timer();
		needNoticeTimer = true;
		MobclickAgent.onResume(this);
		try {
        	int len = orgListview.getChildCount();
            for (int i=0;i<len;i++) {
            	View v = orgListview.getChildAt(i);
            	if (v != null) {
            		if (v instanceof DetailItem) {
            			((DetailItem)v).forceUpdateAvatar();
        				continue;
        			}
            		if (v instanceof DetailSelf) {
            			((DetailSelf)v).forceUpdateAvatar();
        				continue;
        			}
            		if (v instanceof CommentItem) {
            			((CommentItem)v).forceUpdateAvatar();
        				continue;
        			}
            		if (v instanceof CommentItemHasMusic) {
            			((CommentItemHasMusic)v).forceUpdateAvatar();
        				continue;
        			}
					if (v instanceof TimelineContextView) {
						((TimelineContextView)v).forceUpdateAvatar();
        				continue;
					}
					if (v instanceof SmallUserInfoItemOther) {
						((SmallUserInfoItemOther)v).updateAvatar();
						continue;
					}
				}
			}
		} catch (Exception e) {
			return;
		}
	}
	/**
	 * Created on demand so callers never get null, even before InitListView runs.
	 */
	public ArrayList<HashMap<String,Object> > getInfo_fall() {
		if (info_fall == null) {
			info_fall = new ArrayList<HashMap<String,Object> >();
		}
		return info_fall;
	}
	/**
	 * Creates the queue and starts Timer only when the field is null.
	 */
	private Queue<Message> getTaskQueue() {
		if (Task_queue == null) {
			Task_queue = new LinkedList<Message>();
			Timer();
		}
		return Task_queue;
	}
	
	/**
	 * Releases each visible row's resources, drops dialog and listener references, and releases
	 * the rows and both upload maps through GabageCollectionHelper. orgListview is set to null, so
	 * later callbacks that check it skip their work.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (orgListview != null) {
			int len = orgListview.getChildCount();
			for (int i=0;i<len;i++) {
				try {
					View v = orgListview.getChildAt(i);
					if (v != null) {
						if (v instanceof SmallUserInfoItemOther) {
    						((SmallUserInfoItemOther) v).recycle();
    					}
						else if (v instanceof DetailItem) {
							((DetailItem)v).recycle();
						}
						else if (v instanceof DetailSelf) {
							((DetailSelf)v).recycle();
						}
						else if (v instanceof CommentItem) {
							((CommentItem)v).recycle();
						}
						else if (v instanceof CommentItemHasMusic){
							((CommentItemHasMusic)v).recycle();
						}
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}
		orgListview = null;
		
		needNoticeTimer = false;
		
		saveDlg = null;
		deleteDlg = null;
		normalDlg = null;
		
		header.onDestory();
		
		GabageCollectionHelper.ReleaseList(info_fall);
		
		GabageCollectionHelper.ReleaseHashMap(UploadingQueue);
		
		GabageCollectionHelper.ReleaseHashMap(UploadFinishContainer);
		
		ItemClickListener = null;
		
		ScrollListener = null;
	}
	
	/**
	 * Follows KEY_REPLY links through TwDetailPool until one reaches msgid (true) or a link or
	 * pool entry is missing (false). Example: comment C is pooled with KEY_REPLY B, and B with
	 * KEY_REPLY equal to msgid, so the walk returns true on its second step.
	 */
	public boolean isCommentOfHost(String mid) {
		boolean isCommentOfHost_ = false;
		//沿回复链向上查找是否回复到当前主贴
		String cur = mid;
		if (!mid.equals(msgid)) {
			do {
				if (TwDetailPool.isContain(cur)) {
					
					HashMap<String , Object> data = TwDetailPool.getTwDetailInfo(cur);
					if (data != null) {
						if (data.containsKey(cfg_key.KEY_REPLY)) {
							cur = (String) data.get(cfg_key.KEY_REPLY);
							if (cur.equals(msgid)) {
								return true;
							}
						}
						else {
							break;
						}
					}
					else {
						break;
					}
				}
				else {
					break;
				}
			} while(true);
		}
		else {
			isCommentOfHost_ = true;
		}
		return isCommentOfHost_;
	}
	
	/**
	 * Only RESULT_OK results do anything. Request 21 chains to AlertDelete (16) on result 16 and
	 * to AlertHide (17) otherwise. 16 with result 16 deletes the given post, 17 with result 17
	 * deletes that reply under this post, 1108 with 23 reposts share_msgid and 1112 with 24 undoes
	 * the repost. Every code except 1112 ends with a list refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode != RESULT_OK) {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = "+requestCode+" resultCode = "+resultCode);
			}
		}
		else {
			//Alert Activity Result
			if (21 == requestCode) {
				int result = 0;
				try {
					if (data.hasExtra("result")) {
						result = data.getIntExtra("result", 0);
					}
					String muzzikid = data.getStringExtra(cfg_key.KEY_MSGID);
					if (16 == result) {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_MSGID, muzzikid);
						intent.setClass(this, AlertDelete.class);
						startActivityForResult(intent, 16);
					}
					else {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_MSGID, muzzikid);
						intent.setClass(this, AlertHide.class);
						startActivityForResult(intent, 17);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The delete request goes through TwHelper with message_queue as the reply target, so
			// the delete case handles the response.
			try {
				if (16 == requestCode) {
					if (data.hasExtra("result")) {
						int result = data.getIntExtra("result", 0);
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "result", "result = " + result);
						}
						if (16 == result) {
							if (data.hasExtra(cfg_key.KEY_MSGID)) {
								String muzzikid = data.getStringExtra(cfg_key.KEY_MSGID);
								if (lg.isDebug()) {
									lg.i(lg.fromHere(), "msgid", "msgid = " + muzzikid);
								}
								TwHelper.RequestDeleteTw(message_queue,muzzikid);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (17 == requestCode) {
				try {
					if (data.hasExtra("result")) {
						int result = data.getIntExtra("result", 0);
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "result", "result = " + result);
						}
						if (17 == result) {
							if (data.hasExtra(cfg_key.KEY_MSGID)) {
								String muzzikid = data.getStringExtra(cfg_key.KEY_MSGID);
								if (lg.isDebug()) {
									lg.i(lg.fromHere(), "msgid", "msgid = " + muzzikid);
								}
								TwHelper.RequestDeleteReply(message_queue,msgid,muzzikid);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if (1108 == requestCode) {
				try {
					if (data.hasExtra("result")) {
						int result = data.getIntExtra("result", 0);
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "result", "result = " + result);
						}
						if (23 == result) {
							super.TryToReMuzzik(share_msgid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if (1112 == requestCode) {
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
					// Request 1112 returns before the final refresh, whether or not the repost was
					// undone.
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

}
