/*
 * Shows one conversation thread: a root message at the top and its replies below it. The thread is
 * first read from a local cache and then fetched from the server, and more pages load as the user
 * nears the end of the list. Most events reach DispatchMessage through one Handler, message_queue,
 * which switches on message codes from broadcasts, network responses, option dialogs and
 * page-switch requests; codes it does not claim go to BaseActivity. Network calls run on plain
 * threads and post their results back to that handler. Load-more and newest-comment requests wait
 * in Task_queue until Timer runs them, one per tick. Counters such as the reply sum live in the
 * adapter's Twinfo map and are never stored below zero.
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

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.TwDetailAdapter;
import com.jallemex.Muzzik.view.CommentItem;
import com.jallemex.Muzzik.view.CommentItemHasMusic;
import com.jallemex.Muzzik.view.DetailItem;
import com.jallemex.Muzzik.view.DetailNormalOptionDialog;
import com.jallemex.Muzzik.view.DetailOptionDeleteDialog;
import com.jallemex.Muzzik.view.DetailSaveImageDialog;
import com.jallemex.Muzzik.view.DetailSelf;
import com.jallemex.Muzzik.view.DetailSelfOptionDialog;
import com.jallemex.Muzzik.view.FastReplyView;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.SmallUserInfoItemOther;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Brocast;
import config.cfg_Error;
import config.cfg_Operate;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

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

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.NoticeRequestFinishHelper;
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

public class Dialogs extends BaseActivity {
	
	/**
	 * Option dialogs are built on first use in the page-switch branch and registered with
	 * message_queue, and their choices come back as code 12289. Code 12289 dismisses all of them
	 * before acting, and onDestroy drops the references.
	 */
	DetailSelfOptionDialog selfDlg;
	DetailNormalOptionDialog normalDlg;
	
	DetailOptionDeleteDialog deleteDlg;
	DetailSaveImageDialog saveDlg;
	
	/**
	 * The list view is set to null in onDestroy. Loops over its visible children either guard
	 * against null or run inside try blocks.
	 */
	ListView orgListview;
	ShareDialog shareDialog;
	
	/**
	 * Built once by SetAdapter when the root item is first parsed. Until then it is null, so
	 * handlers that touch it rely on a root having been loaded, and most of them sit inside try
	 * blocks.
	 */
	TwDetailAdapter listAdapter = null;
	FastReplyView fastReply;
	boolean is_show_control_area = false;
	
	/**
	 * True between onResume and onPause. It is passed to the header with each playback broadcast,
	 * and it ends the delayed recycle loop that onPause schedules if the page comes back to the
	 * front.
	 */
	boolean isAtTopPage = false;
	boolean IS_SCROLL_STATE_IDLE = false;
	boolean needNoticeTimer = true;
	/**
	 * Keys are the file hash codes of replies that are uploading with a file. Code 8215 adds a
	 * key, and codes 8214 and 8233 act only on keys that are already present.
	 */
	private HashMap<String , Object> UploadingQueue;
	/**
	 * Holds the file paths whose upload-success broadcast (code 8233) arrived for a hash listed in
	 * UploadingQueue.
	 */
	private HashMap<String , Object> UploadFinishContainer;
	/**
	 * The message id that opened this page, taken from the intent extras. It builds the dialog URL
	 * and is the key of the msgid_to_dialog cache.
	 */
	private String fromMuzzid;
	/**
	 * The id of the thread's root, read from the first item of the reply list. It can differ from
	 * fromMuzzid. It keys the dialog cache and is the reference for every "is this our thread"
	 * check.
	 */
	private String msgid;
	/**
	 * The user id of the root's author, read from the first item's KEY_UID. It is compared with
	 * the signed-in user to choose between the self and normal option dialogs.
	 */
	private String louzhu;
	/**
	 * Holds the reply rows behind the adapter; the root itself sits in the adapter's Twinfo.
	 * Newest replies are inserted at index 0 and paged replies are appended at the end.
	 */
	private ArrayList<HashMap<String, Object>> info_fall;
	/**
	 * The error type for which DealWithError also queues task 64 after the base handling.
	 */
	public final int TOKEN_EXPIRE = 8;
	/**
	 * Holds pending task messages. Timer drains them one per tick, so bursts of load requests are
	 * spread out over time.
	 */
	private Queue<Message> Task_queue = new LinkedList<Message>();
	final int HTTP_ERROR = 0;
	final int REQUEST_ERROR = 1;
	public Handler message_queue = null;
	private final int REQUEST_DELETE_REPLY = 74;
	/**
	 * A local code, posted 100 ms after a reply with a file succeeds, that swaps the uploading row
	 * for the server's data.
	 */
	public final int DATA_TYPE_CHANGE = 9235;
	final int INDEX_RETWEET_OR_MOVED_BAR = 3;
	final int INDEX_REPLY_SUM_BAR = 4;
	int CommentSum  = 0;
	/**
	 * The paging cursor, taken from the server's KEY_TAIL. RequestMoreReply sends it as KEY_FROM,
	 * and while it is empty the request carries no cursor.
	 */
	String lastId = null;
	/**
	 * The time of the last load-more check, in ms, used to throttle ChecWhetherNeedLoadMore.
	 */
	long idle_reqTime = 0;
	/**
	 * The id of the last reply row that was tapped. The option-dialog actions (reply, detail,
	 * hide) act on it.
	 */
	public String click_item_msgid = "";
	
	NormalPlayerTitle header;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialogs);

		Tag = DataHelper.GetFileNameFromFilePath("/" +lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		
		
		// The handler must exist before header.register receives it and before the runnable below
		// is posted onto it.
		InitMessageQueue();
		initHeader();
		// The rest of the setup is deferred by 80 ms on the handler, after onCreate returns. Code
		// that runs sooner, such as onResume, may still find the list view and adapter null.
		message_queue.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				RegisterBrocast();
				InitPannel();
				InitBars();
			}
		} , 80);
	}
	
	/**
	 * Each type added to brocast_types needs a matching code added to brocats_codes, because the
	 * two lists are read by the same index. Pairs added by the super call and the add* helpers are
	 * included too.
	 */
	public void RegisterBrocast() {
		super.registerBrocast();
		addPlayerBrocast();
		addPushMuzzikBrocast();
		addHotRateUpdateBrocast();
		addFollowBrocast();
		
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
		
		// Builds one receiver for every type/code pair in the lists, giving each one this activity
		// and message_queue.
		int len = brocast_types.size();
		for (int i = 0 ; i < len ; i ++ ){
			receivers.add(DataHelper.MakeBrocastReceiver(this , message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	
	public void initHeader() {
		header = (NormalPlayerTitle)findViewById(R.id.header);
		header.setTitle(R.drawable.title_conversation);
		header.register(message_queue, Tag);
	}
	
	public void InitPannel() {
		header.loadMusicInfo();
		
		// A tap on the fast-reply bar sends page switch 83. The 8195 branch then sends users
		// without a token to sign-in, and everyone else to GotoReplyTwPage.
		fastReply = (FastReplyView) findViewById(R.id.fastReply);
		fastReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag , cfg_key.UserAction.KEY_UA_FAST_REPLY);
				if (message_queue != null ){
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 83, null));
				}
			}
		});
		
		// Without extras there is no message id, so the page closes. Otherwise the order matters:
		// DealDataFromLast sets fromMuzzid, InitListView creates the list, and ReadCache needs
		// both.
		transferData = getIntent().getExtras();
		if (transferData == null) {
			finish();
			return ;
		}else {
			DealDataFromLast(transferData);
			InitListView();
			ReadCache();
		}
	}
	
	/**
	 * Runs at most once per PULL_DOWN_REQUEST_DISTANCE ms, and the timestamp is refreshed even
	 * when nothing loads. It loads more when the list has more than two children and
	 * getChildCount() minus getLastVisiblePosition() is under 5. For example, 8 children with last
	 * visible position 5 gives 3, so it shows the footer spinner and queues task 130, which Timer
	 * turns into RequestMoreReply.
	 */
	public void ChecWhetherNeedLoadMore() {
		long now  = System.currentTimeMillis() ;
		if (now - idle_reqTime > cfg_Time.PULL_DOWN_REQUEST_DISTANCE){
			idle_reqTime = now;
			if (orgListview.getChildCount() > 2 && orgListview.getChildCount() - orgListview.getLastVisiblePosition() < 5 ){
				if (NeedRequestMore){
					listAdapter.addFooterRefresh(lg.fromHere() , 8208);
					DataHelper.DistributeTask(getTaskQueue(), 130, null);	
				}
			}
		}
	}
	
	public void InitListView() {
		info_fall = new ArrayList<HashMap<String,Object>>();
		orgListview = (ListView) findViewById(R.id.twlistview);
		orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// A fling puts the adapter into its fling mode, and the idle state ends it. Avatars and
		// the detail image are re-checked only when the list stops after a fling, not after a
		// touch scroll. isFling lives in this listener alone.
		orgListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isFling = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					try {
						listAdapter.CancelFling();
						if (isFling){
							updateAvatars();
							CheckDetailImage();
						}
						isFling = false;
						ChecWhetherNeedLoadMore();
					} catch (Exception e) {
						if (lg.isDebug()){
							e.printStackTrace();
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					try {
						isFling = true;
						listAdapter.Fling();
					} catch (Exception e) {
						if (lg.isDebug()){
							e.printStackTrace();
						}
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Only comment rows react to a tap. Their mark_msgid is stored in click_item_msgid, and
		// page switch 80 then opens the option dialog that acts on it.
		orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int positon,
					long id) {
				if (view != null && (view instanceof CommentItem || view instanceof CommentItemHasMusic)  ) {
					try {			
						if (view instanceof CommentItem){
							click_item_msgid = ((CommentItem)view).mark_msgid;
						}else if (view instanceof CommentItemHasMusic) {
							click_item_msgid = ((CommentItemHasMusic)view).mark_msgid;
						}
						
						if (message_queue != null ){
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 80, null));
						}
						
					} catch (Exception e) {
						if (lg.isDebug()){
							e.printStackTrace();
						}
					}
				}
			}
		});
		
	}
	
	public void DealDataFromLast(Bundle bundle) {
		fromMuzzid = bundle.getString(cfg_key.KEY_MSGID);
	}

	/**
	 * Creates the adapter at most once. It receives louzhu at construction, so it must run after
	 * louzhu is set, which AckRequestNewestReplyList does just before calling it.
	 */
	private void SetAdapter() {
		if (listAdapter == null) {
			try {
				listAdapter = new TwDetailAdapter(this, message_queue, louzhu,
						getInfo_fall(), R.layout.activity_twdetail);
				listAdapter.setAdapterName(Tag);
				orgListview.setAdapter(listAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The cache has two levels: fromMuzzid maps to the root msgid, which maps to the stored dialog
	 * JSON. It is parsed with isCache true, so no cursor is set, no page closes and no cache is
	 * rewritten. The newest replies are requested from the server whether or not the cache held
	 * data.
	 */
	private void ReadCache() {
		String jsonString = ConfigHelper.ReadConfig(cfg_cache.msgid_to_dialog,
				getApplicationContext(), fromMuzzid);
		if (!DataHelper.IsEmpty(jsonString)) {
			msgid = jsonString;
			jsonString = ConfigHelper.ReadConfig(cfg_cache.dialog,
					getApplicationContext(), msgid);
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				AckRequestNewestReplyList(jsonObject , true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		InitLodingFinish();
		// Read after the cache parse. On a cache miss there is no adapter yet, so getNumberInInfo
		// yields 0.
		CommentSum  = getReplySum();
		RequestNewestReply() ;
		
	}

	/**
	 * Loads the author's cached profile into the adapter. On a cache miss or a parse failure it
	 * asks CacheHelper to check the user cache, and that cache's load-success broadcast (code
	 * 12318) calls this method again.
	 */
	public void CheckLouZhuCacheUdetail() {
		if(!DataHelper.IsEmpty(louzhu)){
			String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail,
					getApplicationContext(), louzhu);
			if (!DataHelper.IsEmpty(jsonString)){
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
			}else {
				CacheHelper.checkUserInfoCache(getApplicationContext(), louzhu);
			}
			// The fast-reply bar shows the author's name as soon as UserInfoPool knows that user.
			if (UserInfoPool.isContainUser(louzhu)){
				fastReply.UpdateTitle(UserInfoPool.getUserInfo(louzhu).getName());
			}
		}
	}
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {
		// A Handler built with no Looper argument binds to the thread that creates it, here the UI
		// thread, so DispatchMessage always runs on the UI thread.
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};
		// BaseActivity gets the same handler, so messages it sends land in this DispatchMessage.
		super.message_queue = message_queue ;
	}
	
	@Override
	public void DispatchMessage(Message msg) {
		// Logs every code except the frequent progress, title, render and image-load codes.
		if (lg.isDebug() && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what && cfg_Operate.OperateType.SWITCH_TITLE != msg.what && cfg_Operate.OperateType.REQUEST_MORE_FINISH != msg.what && cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what && cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what && cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH != msg.what && cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS != msg.what ){
			lg.i(lg.fromHere() , "msg.what" ,msg.what + " " + cfg_Operate.getMessageType(msg.what));
		}
		
		switch (msg.what) {
		case 21:{
			Intent intent = new Intent(this, ComposeStepOneEx.class);	
			intent.putExtra("OperateCode", 21);
			intent.putExtra(cfg_key.KEY_FILEPATH, "1034"); 
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			break;
		}
		// Without a token, it stores this page and the root id in AuthProfile before opening
		// sign-in. Otherwise it marks the author as followed in the adapter before passing the
		// message on to BaseActivity. Code 52 mirrors this for unfollow.
		case 50:{
			if (DataHelper.IsEmpty(UserProfile.getToken())){
				AuthProfile.setPageName(Tag);
				AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
				GotoAuth();
			}else {
				try {
					listAdapter.UserInfo.put(cfg_key.KEY_ISFOLLOW , true);
					listAdapter.notifyDataSetChanged();
					super.DispatchMessage(msg);
				} catch (Exception e) {
					if (lg.isDebug()){
						e.printStackTrace();
					}
				}
			}
			break;
		}
		case 52:{
			if (DataHelper.IsEmpty(UserProfile.getToken())){
				AuthProfile.setPageName(Tag);
				AuthProfile.setParams(cfg_key.KEY_MSGID, msgid);
				GotoAuth();
			}else {
	
				try {
					listAdapter.UserInfo.put(cfg_key.KEY_ISFOLLOW , false);
					listAdapter.notifyDataSetChanged();
					super.DispatchMessage(msg);
				} catch (Exception e) {
					if (lg.isDebug()){
						e.printStackTrace();
					}
				}
			}
			break;
		}
		// These codes are consumed here so they never reach BaseActivity.
		case 68:
		case 1069:
			break;
		case 72:
			if (lg.isDebug()){
				lg.i(lg.fromHere(), "PageSwitch", "REQUEST_DELETE_TW");
			}
			break;
		// A delete response; msg.obj must be a Bundle holding KEY_MSGID. If the deleted id is the
		// root, the page closes. Otherwise the row is removed, and the reply sum drops only when
		// remove found it (-1 means it did not). DeletePool records the deletion in both cases,
		// and onResume checks it.
		case 73: {
			JSONObject jsonData = JSONHelper.getResponseFromMessage(msg);
			if (jsonData != null ) {
				if (JSONHelper.IsSuccessRequest(jsonData)) {
					String  mid = ((Bundle)msg.obj).getString(cfg_key.KEY_MSGID);
					if (mid.equals(msgid)) {
						ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()?"删除成功":"delete success");
						finish();
					}else {
						int  ret = DataHelper.remove(getInfo_fall(), cfg_key.KEY_MSGID, mid);
						if (lg.isDebug()){
							lg.i(lg.fromHere(), msgid , "[DELETE] " + mid + " ret = " + ret);
						}
						if (-1 != ret ) {
							ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()?"删除成功":"delete success");
							ReplyNumSubOne();
							listAdapter.notifyDataSetChanged();
						}
					}
					
					if (lg.isDebug()){
						lg.i(lg.fromHere(), msgid , "[DELETE] " + mid );
					}
					DeletePool.DeleteTw(mid);
				}else {
					ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()?"删除失败":"ERROR");
					DealWithRequestErrorMessage(jsonData);
				}
			}
			
		}
			break;
		// The bundle carries KEY_CMTID. DeleteReply removes the row locally before it sends the
		// server request.
		case REQUEST_DELETE_REPLY:{
			Bundle bundle = (Bundle) msg.obj;
			DeleteReply(bundle.getString(cfg_key.KEY_CMTID));
			break;
		}
		case 75: 
			DealWithAckRequestDeleteReply(msg);
			break;
		case 79: {
			Analyser.submitUserActionToUmeng(getApplicationContext(),Tag,cfg_key.UserAction.KEY_UA_BACK_TO_TOP);
			if (orgListview != null) {
				orgListview.smoothScrollToPositionFromTop(0,0,500);
			}
			break;
		}
		case 81:
			DealWithAckRequestHiddenReply(msg);
			break;
		// A successful response replaces the whole list through AckRequestNewestReplyList with
		// isCache false.
		case 129: {
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			if( jsonObject != null){
				if (JSONHelper.IsSuccessRequest(jsonObject)) {
					AckRequestNewestReplyList(jsonObject , false);
				}else {
					DealWithRequestErrorMessage(jsonObject);
				}
			}
		}
			break;
		// Puts task 130 back on the queue so that Timer runs RequestMoreReply on a later tick.
		case 130:
			DataHelper.DistributeTask(getTaskQueue(), 130, null);
			break;
		// The loading state ends first, even when the response is missing or failed; a successful
		// page is then appended.
		case 131: {
			InitLodingFinish();
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			if( jsonObject != null){
				if (JSONHelper.IsSuccessRequest(jsonObject)) {
					AckRequestCommentList(jsonObject);
				}else {
					DealWithRequestErrorMessage(jsonObject);
				}
			}
		}
			
			break;
		// A successful response inserts the new comments at the top of the list.
		case 133:{
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			if( jsonObject != null){
				if (JSONHelper.IsSuccessRequest(jsonObject)) {
					DealWithRequestNewestComment(jsonObject);
				}else {
					DealWithRequestErrorMessage(jsonObject);
				}
			}
		}
			break;
		// A page switch, chosen by the int under "url". Several branches first check for a token
		// and send users without one to sign-in, with this page and the root id stored in
		// AuthProfile.
		case 8195: {
			Bundle pageSwitchData = (Bundle) msg.obj;
			if (lg.isDebug()){
				lg.i(lg.fromHere(), "PAGE_SWITCH", "url = " + pageSwitchData.getInt("url"));
			}
			switch (pageSwitchData.getInt("url")) {
			case 27:
				if (lg.isDebug()){
					lg.i(lg.fromHere(), "PageSwitch", "TO_MSG_DETAIL_REPLY_PAGE");
				}
				// this.msgid is the root used for sign-in. On the else path, the local msgid is
				// the target read from the bundle, which shadows the field.
				if (DataHelper.IsEmpty(UserProfile.getToken())){
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_MSGID, this.msgid);
					GotoAuth();
				}else {
					String msgid = pageSwitchData.getString(cfg_key.KEY_MSGID);
					GotoReplyTwPage(msgid);
				}
				break;
			case 30:
				GotoChoseMusicPage();
				break;
			case 35:
				AuthProfile.setPageName(Tag);
				AuthProfile.setParams(cfg_key.KEY_MSGID, this.msgid);
				super.DispatchMessage(msg);
				break;
			case 37:
				Bundle shareBunlde = (Bundle) msg.obj;
				GoToSharePage(shareBunlde);
				break;
			case 41:
				GotoSearchPage();
				break;
			// share_msgid is kept so that onActivityResult can tell which message to re-post when
			// request 1108 returns result 23.
			case 70:
				if (DataHelper.IsEmpty(UserProfile.getToken())){
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_MSGID, this.msgid);
					GotoAuth();
				}else {
					share_msgid = pageSwitchData.getString(cfg_key.KEY_MSGID);
					Intent intent = new  Intent();
					intent.setClass(this, AlertReMuzzik.class);
					startActivityForResult(intent ,  1108);
				}
				break;
			case 78:{
				GoToShareDestinationPage(msg);
				break;
			}
			// The self dialog opens when the root's author is the signed-in user, and the normal
			// dialog opens otherwise. Both need louzhu, which is set once the root is parsed.
			case 80:
				if (!DataHelper.IsEmpty(click_item_msgid) ){
				
					if (louzhu.equals(UserProfile.getId())){
							if (selfDlg == null ){
								selfDlg = new DetailSelfOptionDialog(this);
								selfDlg.register(message_queue);
							}
						selfDlg.show();
					}else {
						if (normalDlg == null ){
							normalDlg = new DetailNormalOptionDialog(this);
							normalDlg.register(message_queue);
						}
						normalDlg.show();
					}
				}
				break;
			case 82:
				if (DataHelper.IsEmpty(UserProfile.getToken())){
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_MSGID, this.msgid);
					GotoAuth();
				}else {
					if (deleteDlg == null) {
						deleteDlg = new DetailOptionDeleteDialog(this);
						deleteDlg.register(message_queue);
					}
					deleteDlg.show();
				}
		
				break;	
			case 83:
				if (DataHelper.IsEmpty(UserProfile.getToken())){
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_MSGID, this.msgid);
					GotoAuth();
				}else {
					GotoReplyTwPage();
				}
				break;
			case 88: 
				Analyser.submitPageUseToUmeng(getApplicationContext() , Tag, cfg_key.PageUse.KEY_PAGE_ALERT_SAVE_IMAGE);
				if (saveDlg == null) {
					saveDlg = new DetailSaveImageDialog(this);
					saveDlg.register(message_queue);
				}
				saveDlg.show();
				break;
			// share_msgid is kept for request 1112, whose result 24 removes that re-post.
			case 96:
				if (DataHelper.IsEmpty(UserProfile.getToken())){
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_MSGID, this.msgid);
					GotoAuth();
				}else {
					try {
						share_msgid =  pageSwitchData.getString(cfg_key.KEY_MSGID);
						Intent intent = new  Intent();
						intent.setClass(this, AlertDeleteReMuzzik.class);
						startActivityForResult(intent ,  1112);
					} catch (Exception e) {
						if (lg.isDebug()){
							e.printStackTrace();
						}
					}
				}
				break;
			// Finds the first detail view among the visible children and selects adapter position
			// index + 2. For example, a detail view at child 0 selects position 2. Child index and
			// adapter position agree only while the list is scrolled to its top.
			case 34884:
				try {
					int len = orgListview.getChildCount();
					for (int index = 0; index < len; index++) {
						View item = orgListview.getChildAt(index);
						if (item != null
								&& (item instanceof DetailItem || item instanceof DetailSelf)) {
							orgListview.setSelection(index + 2);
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
			break;
		}
		// A failed request. For request type 64 with HTTP 404, the message is gone: it is recorded
		// in DeletePool, msg_deleted is written to the detail cache under the root id, and the
		// page closes if the root itself was the one deleted. Bundles without a request type are
		// ignored.
		case 8204: {
			Bundle bundle = (Bundle) msg.obj;
			if (bundle.containsKey(cfg_key.KEY_REQUEST_TYPE)) {
				switch (bundle.getInt(cfg_key.KEY_REQUEST_TYPE)) {
				case 64: {
					int StataeCode = bundle.getInt(cfg_key.KEY_STATECODE);
					if (404 == StataeCode) {
						String mid = bundle.getString(cfg_key.KEY_MSGID);
						DeletePool.DeleteTw(mid);
						ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), this.msgid, cfg_Error.msg_deleted);
						try {
							if (mid.equals(this.msgid)) {
								ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()?"来晚一步，已删除":"ERROR");
								finish();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					break;
				}
				default:
					super.DispatchMessage(msg);
					break;
				}
			}
			break;
		}
		// The finish notice that RequestNewestReply and RequestNewestComment schedule ends the
		// loading state.
		case 8207:
			InitLodingFinish();
			break;
		case 8208:{
			listAdapter.cancelFooterRefresh();
			break;
		}
		// A reply succeeded. Because && binds tighter than ||, the first branch is taken when the
		// task has a real file path (not the placeholder KEY_FILEPATH string), or when the reply
		// does not lead back to this root through isCommentOfHost.
		case 8211:
			try {
				int taskid = ((Bundle) msg.obj).getInt(cfg_key.KEY_TASK_ID);
				String msgid = (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MSGID);
				// a reply carrying a file, or one outside this thread, only finishes its upload progress here
				if (PutTask.getTask(taskid).params.containsKey(cfg_key.KEY_FILEPATH) && 
						!((String) PutTask.getTask(taskid).params.get(cfg_key.KEY_FILEPATH)).equals(cfg_key.KEY_FILEPATH ) ||  
								! isCommentOfHost(msgid) ) {

					String  msgid_ = (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MSGID);
				
					// For the root only, the row's progress is set to 100. DATA_TYPE_CHANGE is
					// posted 100 ms later with the server's KEY_ID as the new message id.
					if (msgid_.equals(this.msgid)){
						UpdateProgress((String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MUSICHASH), 100);
						Message m = new Message();
						Bundle b = new Bundle();
						b.putString(cfg_key.KEY_FILEPATH, (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_FILEPATH));
						b.putString(cfg_key.KEY_MSGID, (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_ID));
						m.what = DATA_TYPE_CHANGE;
						m.obj = b;
						
						message_queue.sendMessageDelayed(m, 100);
					}
				}else {
					// A text-only reply builds its row from the detail-style task data and also
					// stores it in TwDetailPool. Other replies use the reply-style data, marked as
					// server data with no recommendation. Either way, the row goes to the top.
					if (PutTask.getTask(taskid).response.has(cfg_key.KEY_ONLY_TXET) && PutTask.getTask(taskid).response.getBoolean(cfg_key.KEY_ONLY_TXET)) {
						if (lg.isDebug()){
							lg.i(lg.fromHere(), "BROCAST_REPLY_TW_SUCCESS", "KEY_ONLY_TXET");
						}
						try {
							TwListAckData Data = new TwListAckData();
							if (Data.GetDataForDetailFadeData(taskid) != null){
								if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))){
									Data.inCaseOfEmpty();
									DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getInfo_fall(),0,Data.GetMetaData());
									TwDetailPool.addTwDetailInfo(Data.GetMetaData());
								}
								ReplyNumAddOne();
								listAdapter.notifyDataSetChanged();
							}
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						
					}else {
						if (lg.isDebug()){
							lg.i(lg.fromHere(), "BROCAST_REPLY_TW_SUCCESS", "NOT KEY_ONLY_TXET");
						}
						try {
							TwListAckData Data = new TwListAckData();
							if (Data.GetDataForReplyFadeData(taskid) != null){
								if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))){
									Data.inCaseOfEmpty();
									Data.addData(cfg_key.KEY_DATATYPE , cfg_key.KEY_DATATYPE_SERVER);
									Data.addData(cfg_key.KEY_NEED_RECOMMAND , false);
									DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getInfo_fall(),0,Data.GetMetaData());
								}
								ReplyNumAddOne();
								listAdapter.notifyDataSetChanged();
							}
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		// Upload progress. The file's hash is computed from its path, and only rows whose hash is
		// in UploadingQueue are updated.
		case 8214:
			try {
				Bundle bundle  = (Bundle) msg.obj;
				String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
				String hashCode = FileHelper.getFileQiniuHashCode(getApplicationContext(), filePath);
				if (isInUploadingQueue(hashCode)){
					if (lg.isDebug()){
						lg.e(lg.fromHere(), hashCode, "progress " + bundle.getInt(cfg_key.KEY_PROGRESS));
					}
					UpdateProgress(hashCode, bundle.getInt(cfg_key.KEY_PROGRESS));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// A reply with a file has started. If it belongs to this root, a placeholder row is built
		// from the task (the id arrives as a long and is cast to int), inserted at the top and
		// counted. Its hash is then registered so that later progress messages can find the row.
		case 8215: {
			Bundle bundle  = (Bundle) msg.obj;
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "bundle", "" + bundle.toString());
				if (bundle.containsKey(cfg_key.KEY_TASK_ID)) {
					lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", "" + bundle.get(cfg_key.KEY_TASK_ID));
				} else {
					lg.e(lg.fromHere(), "bundle", "NO_TASK_ID");
				}
			}
			String msgid_ = bundle.getString(cfg_key.KEY_MSGID);

			if (msgid_.equals(msgid)){

				String hashCode = bundle.getString(cfg_key.KEY_MUSICHASH);
			
				TwListAckData Data = new TwListAckData();
				if (Data.GetDataForDetailUploadFadeData((int)bundle.getLong(cfg_key.KEY_TASK_ID)) == null){
					if (lg.isDebug()) {
						lg.e(lg.fromHere(), "add fail", "");
					}
				}else {
					if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))){
						DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getInfo_fall(),0,Data.GetMetaData());
						ReplyNumAddOne();
						listAdapter.notifyDataSetChanged();
						getUploadingQueue().put(hashCode, "");
					}
				}
			}else {
				if (lg.isDebug()){
					lg.i(lg.fromHere(), "msgid_ = " + msgid_, "msgid = "  + msgid);
				}
			}
			break;
		}
		// Each playback broadcast first updates the visible rows, then passes on to the header
		// with isAtTopPage. Pause (code 8227) is shown the same way as stop.
		case 8220:
			if (lg.isDebug()){
				lg.e(lg.fromHere(),"" ,"Receive LoadingMusicBrocast");
			}
			setPlayState_Loading();
			header.DispatchMessage(msg, isAtTopPage);
			break;
		case 8221:
			if (lg.isDebug()){
				lg.e(lg.fromHere(),"BROCAST_PLAYING_MUISC" ,"Receive PlayingMusicBrocast");
			}
			setPlayState_Play();
			header.DispatchMessage(msg, isAtTopPage);
			break;
		case 8222:
			if (lg.isDebug()){
				lg.e(lg.fromHere(),"" ,"Receive StopMusicBrocast");
			}
			setPlayState_Stop();
			header.DispatchMessage(msg, isAtTopPage);
			break;
		case 8227:
			if (lg.isDebug()){
				lg.e(lg.fromHere(),"" ,"Receive PauseMusicBrocast");
			}
			setPlayState_Stop();
			header.DispatchMessage(msg, isAtTopPage);
			break;
		// A file upload succeeded. For a tracked hash, the path is recorded as finished and
		// DataHelper's 100% progress message is posted to this handler.
		case 8233:
			try {
				Bundle bundle  = (Bundle) msg.obj;
				String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
				String hashCode = FileHelper.getFileQiniuHashCode(getApplicationContext(), filePath);
				
				if (lg.isDebug()){
					lg.i(lg.fromHere(), "BROCAST_FILE_UPLOAD_SUCCESS", "" + filePath);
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
		// The like state changed. Timeline context views are updated until the first detail view,
		// which ends the loop. For the root id, KEY_ISMOVED is set and the moved count rises.
		// Exceptions are ignored.
		case 8234:
			try {
				int len = orgListview.getChildCount();
				for (int i = 0 ; i < len ; i ++ ) {
					View child = orgListview.getChildAt(i);
					if (child != null){
						if (child instanceof TimelineContextView){
							((TimelineContextView)child).updateLikeState();
						}
						if (child instanceof DetailItem) {
							((DetailItem) child).updateLikeState();
							break;
						}else if (child instanceof DetailSelf ) {
							((DetailSelf) child).updateLikeState();
							break;
						}
					}
				}
				Bundle bundle = (Bundle) msg.obj;
				String id = bundle.getString(cfg_key.KEY_ID);
				if (id.equals(msgid)) {
					listAdapter.Twinfo.put(cfg_key.KEY_ISMOVED, true);
					MovedNumAddOne();
					
				}
				listAdapter.notifyDataSetChanged();
			} catch (Exception e1) {
			}
			break;
		// The share state changed. Only the first detail view is updated, and only the root's
		// share count rises.
		case 8235:
			try {
				int len = orgListview.getChildCount();
				for (int i = 0 ; i < len ; i ++ ) {
					View child = orgListview.getChildAt(i);
					if (child != null){
						if (child instanceof DetailItem) {
							((DetailItem) child).updateShareState();
							break;
						}else if (child instanceof DetailSelf ) {
							((DetailSelf) child).updateShareState();
							break;
						}
					}
				}
				Bundle bundle = (Bundle) msg.obj;
				String mid = bundle.getString(cfg_key.KEY_MSGID);
				if (mid.equals(msgid)) {
					ShareNumAddOne();
				}
				listAdapter.notifyDataSetChanged();
			} catch (Exception e1) {
			}
			break;
		// Code 8237 also arrives from AckRequestNewestReplyList 500 ms after a list load; avatars
		// refresh only while NeedTimer holds.
		case 8237:
			if (NeedTimer) {
				updateAvatars();
			}
			break;
		// A new comment on this root by someone else queues task 132, which Timer turns into
		// RequestNewestComment. The user's own replies come through the reply-success code
		// instead.
		case 8245: {
			Bundle bundle = (Bundle) msg.obj;
			if (bundle.getString(cfg_key.KEY_ROOT).equals(msgid)
					&& !bundle.getString(cfg_key.KEY_UID).equals(UserProfile.getId())) {
				DataHelper.DistributeTask(getTaskQueue(), 132, null);
			}
			break;
		}
		case 8260:
			if (lg.isDebug()){
				lg.e(lg.fromHere(),"" ,"Receive StopAtAcitivityBrocast");
			}
			setPlayState_Stop();
			header.DispatchMessage(msg, isAtTopPage);
			break;
		case DATA_TYPE_CHANGE: {
			Bundle data = (Bundle) msg.obj;
			
			DataHelper.DataTypeChange(getUploadingQueue(), getInfo_fall(), (String)data.get(cfg_key.KEY_FILEPATH), (String)data.get(cfg_key.KEY_MSGID), listAdapter);
			
			break;
		}
		// All option dialogs are dismissed first, then the action is chosen by the clicked view's
		// id, KEY_ID.
		case 12289:{
			if (selfDlg != null ){
				selfDlg.dismiss();
			}
			if (normalDlg != null ){
				normalDlg.dismiss();
			}
			
			if (deleteDlg != null ){
				deleteDlg.dismiss();
			}
			if (saveDlg != null ){
				saveDlg.dismiss();
			}
			
			Bundle bundle = (Bundle)msg.obj;
			if (lg.isDebug()){
				lg.i(lg.fromHere(), lg._FUNC_(), "" + bundle.toString());
			}
			switch (bundle.getInt(cfg_key.KEY_ID)) {
			case R.id.reply_muzzik:{
				if (DataHelper.IsEmpty(UserProfile.getToken())){
					AuthProfile.setPageName(Tag);
					AuthProfile.setParams(cfg_key.KEY_MSGID, this.msgid);
					GotoAuth();
				}else {
					GotoReplyTwPage(click_item_msgid);
				}
				break;
			}
			// Copies the cached detail image into the save directory as md5(imagekey).jpg,
			// skipping the copy when that file already exists. It then has the media scanner index
			// the file. If the image was never downloaded, only a debug log is written.
			case R.id.save_image: {
				Analyser.submitDataACCMULATEToUmeng(getApplicationContext() , cfg_key.UserAction.KEY_UA_SAVE_IMAGE , "");
				try {
					String imagekey = (String) listAdapter.Twinfo.get(cfg_key.KEY_IMAGE);
					String filePath = UserProfile.getDetailImageDir() + imagekey;
					if (FileHelper.isFileExist(filePath)) {
						String newPath = UserProfile.getSaveImageDir() + DataHelper.stringToMD5(imagekey) + ".jpg";
						if (!FileHelper.isFileExist(newPath)) {
							DataHelper.copyFile(filePath, newPath);
						}
						ToastHelper.SendToastMessage(BackgroundService.message_queue, "^_^ 图片保存成功");
						MediaScannerConnection.scanFile(this, new String[] { newPath }, null,
			                    new MediaScannerConnection.OnScanCompletedListener() {
			                        @Override
			                        public void onScanCompleted(String path, Uri uri) {
			                        }
			                    });
					}else {
						if (lg.isDebug()){
							lg.e(lg.fromHere(), "NOT DOWNLOOAD AC", "" + filePath);
						}
					}
					
				} catch (Exception e) {
					if (lg.isDebug()){
						e.printStackTrace();
					}
				}
				
			
				
				break;
			}
				
			// Opens the tapped reply's detail, but only when TwDetailPool holds its data.
			case R.id.muzzik_detail:{
				if (!DataHelper.IsEmpty(click_item_msgid) && TwDetailPool.isContain(click_item_msgid)){
					if (lg.isDebug()){
						lg.e(lg.fromHere(), lg._FUNC_(), "" + TwDetailPool.getTwDetailInfo(click_item_msgid));
					}
					GotoTwDetailPage(TwDetailPool.getTwDetailInfo(click_item_msgid));
				}
				break;
			}
			case R.id.hide_muzzik:{
				DeleteReply(click_item_msgid);
				break;
			}
				
			// Requests deletion of the root message msgid, not of the tapped reply.
			case R.id.delete_muzzik:{
				Analyser.submitDataACCMULATEToUmeng(getApplicationContext() , cfg_key.UserAction.KEY_UA_DELETE_COMMENT ,Tag);
				TwHelper.RequestDeleteTw(message_queue , msgid);
				break;
			}
				
			default:
				break;
			}
			
			break;
		}
		// Re-initialises the first visible timeline context view only.
		case 12303:
			try {
				int len = orgListview.getChildCount();
				for (int i = 0 ; i < len ; i ++ ) {
					View child = orgListview.getChildAt(i);
					if (child != null && child instanceof TimelineContextView) {
						((TimelineContextView) child).initMessage();
						break;
					}
				}
			} catch (Exception e1) {
				if (lg.isDebug()){
					e1.printStackTrace();
				}
			}
			break;
		case 12311:
			CheckDetailImage();
			break;
		// Follow and unfollow broadcasts change the adapter only when they concern the root's
		// author.
		case 12313:
			try {
				Bundle bundleFollowSuccess = (Bundle) msg.obj;
				String useridFollowSuccess = (String) bundleFollowSuccess.get(cfg_key.KEY_UID);
				if (louzhu.equals(useridFollowSuccess)) {
					listAdapter.UserInfo.put(cfg_key.KEY_ISFOLLOW, true);
					listAdapter.notifyDataSetChanged();
				}
			} catch (Exception e1) {
				if (lg.isDebug()){
					e1.printStackTrace();
				}
			}
			break;
		case 12314:
			try {
				Bundle bundleUnFollowSuccess = (Bundle) msg.obj;
				String useridUnFollowSuccess = (String) bundleUnFollowSuccess.get(cfg_key.KEY_UID);
				if (louzhu.equals(useridUnFollowSuccess)) {
					listAdapter.UserInfo.put(cfg_key.KEY_ISFOLLOW, false);
					listAdapter.notifyDataSetChanged();
				}
			} catch (Exception e1) {
				if (lg.isDebug()){
					e1.printStackTrace();
				}
			}
			break;
		// The re-post state flipped. KEY_IS_REPOST is inverted and the count moves by the old
		// value: true means the re-post was undone, so subtract one. If the key is missing, the
		// Boolean cast throws and the block exits silently.
		case 12315:
			try {
				int len = orgListview.getChildCount();
				for (int i = 0 ; i < len ; i ++ ) {
					View child = orgListview.getChildAt(i);
					if (child != null){
						if (child instanceof DetailItem) {
							((DetailItem) child).updateReMuzzikState();
							break;
						}else if (child instanceof DetailSelf ) {
							((DetailSelf) child).updateReMuzzikState();
							break;
						}
					}
				}
				Bundle bundle = (Bundle) msg.obj;
				String mid = bundle.getString(cfg_key.KEY_MSGID);
				if (mid.equals(msgid)) {
					boolean isReMuzzik = (Boolean) listAdapter.Twinfo.get(cfg_key.KEY_IS_REPOST);
					listAdapter.Twinfo.put(cfg_key.KEY_IS_REPOST, !isReMuzzik);
					if (isReMuzzik) {
						ReMuzzikNumSubOne();
					} else {
						ReMuzzikNumAddOne();
					}
				}
				listAdapter.notifyDataSetChanged();
			} catch (Exception e1) {
			}
			break;
		// The author's cached profile has loaded, so it is read again.
		case  12318:
			CheckLouZhuCacheUdetail();
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}

	/**
	 * Only the first detail view among the visible children holds the detail image, so the method
	 * returns at the first match.
	 */
	private void CheckDetailImage() {
		try {
			int len = orgListview.getChildCount();
			for (int i = 0 ; i < len ; i ++ ){
				View child = orgListview.getChildAt(i);
				if (child != null ){
					if (child instanceof DetailItem){
						((DetailItem)child).CheckImage();
						return ;
					}else if (child instanceof DetailSelf) {
						((DetailSelf) child).CheckImage();
						return ;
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
	 * Each row is handled in its own try block, so one failing row does not stop the others.
	 * Comment rows refresh from the player's state, while detail and timeline views stop their
	 * music widget.
	 */
	private void setPlayState_Stop() {
		if (orgListview != null) {
			int len = orgListview.getChildCount();
			for (int i = 0 ; i < len ; i ++ ) {
				try {
					View view = orgListview.getChildAt(i);
					if (view != null) {
						if (view instanceof CommentItemHasMusic) {
							((CommentItemHasMusic)view).updatePlayState();
						}else if (view instanceof DetailItem){
							((DetailItem)view).MuzzikMusic.Stop();
						}else if (view instanceof DetailSelf) {
							((DetailSelf)view).MuzzikMusic.Stop();
						}
						
						if (view instanceof TimelineContextView) {
							((TimelineContextView)view).MuzzikMusic.Stop();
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
	 * Every detail and timeline widget is stopped first, then only the one whose play id matches
	 * the current play path is set to playing, so at most those matching rows show as playing.
	 */
	private void setPlayState_Play() {
		if (orgListview != null) {
			int len = orgListview.getChildCount();
			for (int i = 0 ; i < len ; i ++ ) {
				try {
					View view = orgListview.getChildAt(i);
					if (view != null) {
						if (view instanceof CommentItemHasMusic) {
							((CommentItemHasMusic)view).updatePlayState();
						}else if (view instanceof DetailItem){
							((DetailItem)view).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((DetailItem)view).MuzzikMusic.getPlayId())){
								((DetailItem)view).MuzzikMusic.Play();
							}

						}else if (view instanceof DetailSelf) {
							((DetailSelf)view).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((DetailSelf)view).MuzzikMusic.getPlayId())){
								((DetailSelf)view).MuzzikMusic.Play();
							}
						}
						if (view instanceof TimelineContextView) {
							((TimelineContextView)view).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((TimelineContextView)view).MuzzikMusic.getPlayId())){
								((TimelineContextView)view).MuzzikMusic.Play();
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
	 * Uses the same stop-then-match pattern as setPlayState_Play, except the matching widget shows
	 * loading.
	 */
	private void setPlayState_Loading() {
		if (orgListview != null) {
			int len = orgListview.getChildCount();
			for (int i = 0 ; i < len ; i ++ ) {
				try {
					View view = orgListview.getChildAt(i);
					if (view != null) {
						if (view instanceof CommentItemHasMusic) {
							((CommentItemHasMusic)view).updatePlayState();
						}else if (view instanceof DetailItem){
							((DetailItem)view).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((DetailItem)view).MuzzikMusic.getPlayId())){
								((DetailItem)view).MuzzikMusic.Loading();
							}
						}else if (view instanceof DetailSelf) {
							((DetailSelf)view).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((DetailSelf)view).MuzzikMusic.getPlayId())){
								((DetailSelf)view).MuzzikMusic.Loading();
							}
						}
						if (view instanceof TimelineContextView) {
							((TimelineContextView)view).MuzzikMusic.Stop();
							if (DataHelper.isSamePlayPath(((TimelineContextView)view).MuzzikMusic.getPlayId())){
								((TimelineContextView)view).MuzzikMusic.Loading();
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
	 * Refreshes avatars for each visible row type, while a timeline context view redraws its whole
	 * UI instead.
	 */
	public void updateAvatars() {
		if (orgListview != null) {
			int len = orgListview.getChildCount();
			for (int i = 0 ; i < len ; i ++ ) {
				try {
					View view = orgListview.getChildAt(i);
					if (view != null) {
						if (view instanceof CommentItem) {
							((CommentItem)view).updateAvatar();
						}else if (view instanceof CommentItemHasMusic){
							((CommentItemHasMusic)view).updateAvatar();
						}else if (view instanceof DetailItem){
							((DetailItem)view).updateAvatar();
							((DetailItem)view).updateAvatar();
						}else if (view instanceof DetailSelf) {
							((DetailSelf)view).updateAvatar();
							((DetailSelf)view).updateAvatar();
						}else if (view instanceof TimelineContextView){
							((TimelineContextView)view).updateUI();
						}else if ( view instanceof  SmallUserInfoItemOther) {
							((SmallUserInfoItemOther)view).updateAvatar();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Only messages held in TwDetailPool can be shared, and private ones are refused with a toast.
	 * The share dialog is built once and closes on an outside touch.
	 */
	public void GoToSharePage(Bundle bundle){
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		if (!DataHelper.IsEmpty(share_msgid)) {
			if (TwDetailPool.isContain(share_msgid)) {
				if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE) && (Boolean)TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE)){
					ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
				}else {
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
	 * For a Weibo share, the first visible detail view is drawn into an ARGB_8888 bitmap in
	 * shareBmp. If there is no such view, or its size is zero (createBitmap then throws), shareBmp
	 * stays null before BaseActivity continues.
	 */
	public void GoToShareDestinationPage(Message msg) {
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		Bundle params = (Bundle) msg.obj;
		if (params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo) {
			try {
				shareBmp = null;
				int len = orgListview.getChildCount();
				for (int i = 0 ; i < len ; i ++ ){
					View child =orgListview.getChildAt(i); 
					if (child instanceof DetailItem || child instanceof DetailSelf) {
						shareBmp = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);  
						Canvas canvas = new Canvas(shareBmp);  
						child.draw(canvas); 
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		super.GoToShareDestinationPage(msg, Tag);
		
	}
	
	/**
	 * Turns a server error body into an error type and routes it through DealWithError.
	 */
	public void DealWithRequestErrorMessage(JSONObject jsonObject) {
		Bundle bundle = new Bundle();
		bundle.putInt("NoticeCode", REQUEST_ERROR);
		bundle.putInt("ErrorType", ErrorHelper.GetErrorType(lg.fromHere() ,JSONHelper.GetErrorMsg(lg.fromHere() , jsonObject)));
		DealWithError(bundle);
	}
	

	public void UpdateProgress(String md5, int progress) {
		DataHelper.UpdateProgress(getUploadingQueue(), getInfo_fall(), md5, progress , listAdapter);
	}
	
	public boolean isInUploadingQueue(String filePath){
		return getUploadingQueue().containsKey(filePath);
	}
	/**
	 * Created on first access, so callers never see null before onDestroy releases it.
	 */
	public HashMap<String , Object> getUploadingQueue() {
		if (UploadingQueue == null) {
			UploadingQueue = new HashMap<String , Object>();
		}
		return UploadingQueue;
	}
	
	public boolean isUploadFinish(String filePath){
		return getUploadFinishContainer().containsKey(filePath);
	}
	
	public HashMap<String , Object> getUploadFinishContainer(){
		if (UploadFinishContainer == null){
			UploadFinishContainer = new HashMap<String , Object>();
		}
		return UploadFinishContainer;
	}
	
	/**
	 * NoticeCode stays 0 when the bundle is null or has no KEY_NOTICECODE. Only an expired token
	 * adds an extra step, queueing task 64 after the base handling.
	 */
	@Override
	public void DealWithError(Bundle bundle) {
		int NoticeCode = 0;
		try {
			if (bundle != null &&  bundle.containsKey(cfg_key.KEY_NOTICECODE)) {
				NoticeCode = bundle.getInt(cfg_key.KEY_NOTICECODE);	
			}
		} catch (Exception e) {
		}
		if (lg.isDebug()){
			lg.i(lg.fromHere(), "NoticeCode", NoticeCode + "");
		}
		
		switch (NoticeCode) {
		case REQUEST_ERROR: {
			int ErrorType = bundle.getInt("ErrorType");
			if (lg.isDebug()){
				lg.i(lg.fromHere(), "ErrorType", ErrorType + "");
			}
			switch (ErrorType) {
			case TOKEN_EXPIRE:
				super.DealWithError(bundle);
				DataHelper.DistributeTask(getTaskQueue(), 64, null);
				break;
			default:
				super.DealWithError(bundle);
				break;
			}
			break;
		}	
		default:
			super.DealWithError(bundle);
			break;
		}

	}
	/**
	 * Runs on a worker thread. The delayed 8208 notice is scheduled before the blocking Get, and
	 * the immediate finish notice comes after it. Each page holds 20 items and continues from
	 * lastId when one is set.
	 */
	public void RequestMoreReply() {
		new Thread() {
			@Override
			public void run() {
				NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue, 8208);
				if (lg.isDebug()){
					lg.e(lg.fromHere(), "RequestMoreReply", "cfg_key.KEY_COUNT = " + getInfo_fall().size());
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if (!DataHelper.IsEmpty(lastId)) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM, lastId));
				}
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, 20 + ""));
				Message msg = Dialogs.this.Get(cfgUrl.dialog(fromMuzzid),
						130,
						nameValuePairs);
				if (message_queue != null) {
					message_queue.sendMessage(msg);
				}
				NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
			}
		}.start();
	}
	
	/**
	 * Fetches the first 20 items with no cursor, and its response replaces the list.
	 */
	public void RequestNewestReply(){
		if (lg.isDebug()){
			lg.i(lg.fromHere(), "RequestNewestReply", "");
		}
		
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT , 20 + ""));
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 8207);
				Message msg = Dialogs.this.Get(cfgUrl.dialog(fromMuzzid), 128, nameValuePairs);
				if (message_queue != null) {
					message_queue.sendMessage(msg);
				}
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}
		}.start();
	}
	
	/**
	 * Shows the footer spinner with 8207 as its finish code, then fetches the comments of the root
	 * msgid on a worker thread.
	 */
	public void RequestNewestComment(){
		if (lg.isDebug()){
			lg.i(lg.fromHere(), "RequestNewestReply", "");
		}
		listAdapter.addFooterRefresh(lg.fromHere(), 8207);
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_MSGID, msgid));
				Message msg = Dialogs.this.Get(cfgUrl.comments(msgid), 132, nameValuePairs);
				if (message_queue != null) {
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}
	
	public void TryToReplyComment(String mid) {
		if (TwDetailPool.isContain(mid)){
			HashMap<String , Object> item = TwDetailPool.getTwDetailInfo(mid);
			GotoReplyReplyPage((String)item.get(cfg_key.KEY_UID) , (String)item.get(cfg_key.KEY_UNAME) ,mid);
		}
	}
	/**
	 * Clears the ChoseMusic profile, then writes the reply context: the root, the reply being
	 * answered and its author. If that reply is private, the new reply is marked as not public.
	 * The Comment page reads these values.
	 */
	public void GotoReplyReplyPage(String toid ,String toname , String tomsgid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (lg.isDebug()){
			lg.i(lg.fromHere(), "to", toname);
		}
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		bundle.putString(cfg_key.KEY_TOID, toid);
		bundle.putString(cfg_key.KEY_TONAME, toname);
		ConfigHelper.DestoryProfile(getApplicationContext(), cfg_cache.ChoseMusic);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MSGID,msgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_REPLY,tomsgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID,toid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME,toname);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSIC_TYPE,cfg_key.KEY_NOT_CHOSE_YET );
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG,"");
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext() , cfg_key.KEY_IMG_PATH, "");
		
		HashMap<String , Object> data = TwDetailPool.getTwDetailInfo(tomsgid);
		if (data != null && data.containsKey(cfg_key.KEY_PRIVATE) && (Boolean)data.get(cfg_key.KEY_PRIVATE)){
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE, cfg_key.KEY_IS_NOT_PUBLIC);
		}
		
		intent.putExtras(bundle);
		intent.setClass(this, Comment.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
	
	
	public void TryToGotoTwDetailPag(String msgid) {
		if (TwDetailPool.isContain(msgid)){
			GotoTwDetailPage(TwDetailPool.getTwDetailInfo(msgid));
		}else {
			if (lg.isDebug()){
				lg.e(lg.fromHere() , "TwDetailPool" , "Not Contain " + msgid);
			}
		}
	}
	
	/**
	 * Logs the pool entry, then opens the detail page built from it. Any failure is only logged.
	 */
	public void GotoTwDetailPage(HashMap<String , Object> params ) {
		if (lg.isDebug()){
			lg.e(lg.fromHere(), "GotoTwDetailPage", "" + params.toString());
		}
		Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MUZZIK_DETAIL);
		try {
			Intent intent = DataHelper.getTwDetailIntent(  this , params );
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} catch (Exception e) {
			if (lg.isDebug()){
				e.printStackTrace();
			}
		}	
	}
	/**
	 * The target user is written, cleared, and then written again only when the signed-in user is
	 * not the author or there is no signed-in id. As a result, replying in one's own thread leaves
	 * KEY_TOID and KEY_TONAME empty, while the bundle still names the author.
	 */
	public void GotoReplyTwPage() {
		Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_REPLY_MUZZIK);
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_MSGID, msgid);
			bundle.putString(cfg_key.KEY_TOID, louzhu);
			bundle.putString(cfg_key.KEY_TONAME, UserInfoPool.getUserInfo(louzhu).getName());
			
			ConfigHelper.DestoryProfile(getApplicationContext(), cfg_cache.ChoseMusic);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MSGID,msgid);
			
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID,louzhu);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME,UserInfoPool.getUserInfo(louzhu).getName());
			
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE,cfg_key.KEY_NOT_CHOSE_YET );
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG,"");
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext() , cfg_key.KEY_IMG_PATH, "");

			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID,"");
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME,"");
			
			if (DataHelper.IsEmpty(UserProfile.getId()) || !louzhu.equals(UserProfile.getId())) {
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID,louzhu);
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME,UserInfoPool.getUserInfo(louzhu).getName());	
			}
			
			// A private root makes the reply not public.
			if (listAdapter != null && listAdapter.Twinfo != null && listAdapter.Twinfo.containsKey(cfg_key.KEY_PRIVATE) && ((Boolean)listAdapter.Twinfo.get(cfg_key.KEY_PRIVATE))){
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE,cfg_key.KEY_IS_NOT_PUBLIC );
			}
			
			intent.putExtras(bundle);
			intent.setClass(this, Comment.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Marks the music choice as being for a new post, not a reply, before opening ChoseMusic.
	 */
	public void GotoChoseMusicPage() {
		Analyser.submitDataACCMULATEToUmeng(getApplicationContext() , cfg_key.AccumulateType.KEY_MUSIC_SOURCE , cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK);
		ConfigHelper.DestoryProfile(getApplicationContext() , cfg_cache.ChoseMusic);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
		Intent intent = new Intent();
		intent.setClass(this, ChoseMusic.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	public void GotoSearchPage() {
		Intent intent = new Intent();
		intent.putExtra(cfg_key.KEY_MSG, "PageSwitch.TO_SEARCH_PAGE");
		intent.setClass(this, Search.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * Appends one page and moves lastId to the new tail, skipping ids already seen. An empty page
	 * ends paging and hides the footer. Paging also ends once the row count reaches the reply sum;
	 * for example, a sum of 45 with 45 rows loaded.
	 */
	public void AckRequestCommentList(JSONObject jsonObject) {
		CheckLouZhuCacheUdetail();
		InitLodingFinish();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int len = jsonArray.length();
			lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			for (int i = 0; i < len ; i ++ ) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) == null) {
						continue ;
					}
					if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
						
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(info_fall, Data.GetMetaData());
						listAdapter.notifyDataSetChanged();
						TwDetailAckData item2 = new TwDetailAckData();
						if (item2.GetData(item) != null) {
							TwDetailPool.addTwDetailInfo(item2.GetMetaData());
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
		} catch (Exception e) {
			if (lg.isDebug()){
				e.printStackTrace();
			}
		}
		
		if (getReplySum() == getInfo_fall().size()) {
			NeedRequestMore  = false;
		}
	}
	
	/**
	 * The repeat cache is cleared together with the rows, so every id in the fresh list counts as
	 * new to IsRepeat.
	 */
	public void prepareForNewest() {
		getInfo_fall().clear();
		ClearRepeatCache();
	}
	
	/**
	 * The list is walked from its end, and each item is inserted at 0, which keeps the server's
	 * order on top. For example, [A,B,C] inserts C, then B, then A, giving A,B,C followed by the
	 * older rows.
	 */
	public void DealWithRequestNewestComment(JSONObject jsonObject) {
		int add_cnt = 0;
		try {
			if (lg.isDebug()) {
				lg.i(lg.fromHere() , lg._FUNC_() , "" + jsonObject.toString());
			}
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int len = jsonArray.length() - 1;
			for (int i = len ; i >= 0 ; i--) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null) {
						if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getInfo_fall(),0, Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
							TwDetailAckData item2 = new TwDetailAckData();
							if (item2.GetData(item) != null) {
								TwDetailPool.addTwDetailInfo(item2.GetMetaData());
							}
							ReplyNumAddOne();
							add_cnt ++ ;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Stored under cacheMuzzikComment, which is separate from the dialog cache that
			// ReadCache uses.
			ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikComment, getApplicationContext(), msgid, jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lg.isDebug()){
			lg.e(lg.fromHere(), "add_cnt = " + add_cnt, "DealWithRequestNewestComment");
		}
		// Each newly added comment lowers the unread message count by one. For example, 3 new
		// comments subtract 3.
		if (add_cnt > 0) {
			NotificationProfile.UnReadMessageCountUpdate(-add_cnt);
		}
	}
	
	/**
	 * Rebuilds the list from scratch. From the server, a response without KEY_MUZZIK_LST means the
	 * thread is gone, so the page closes. Cached data skips that check and leaves lastId alone.
	 */
	public void AckRequestNewestReplyList(JSONObject jsonObject , boolean isCache) {
		prepareForNewest();
		
		try {
			if (lg.isDebug()) {
				lg.i(lg.fromHere() , lg._FUNC_() , "" + jsonObject.toString());
			}
			if (!isCache) {
				if (!jsonObject.has(cfg_key.KEY_MUZZIK_LST)) {
					ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()?"来晚一步，已删除":"ERROR");
					finish();
					return;
				}
			}
			if (!isCache) {
				lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			}
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int len = jsonArray.length();
			for (int i = 0; i < len ; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (i == 0) {
						// the first item is the dialog's root message
						if (Data.GetData(item) != null) {
							// The root sets msgid and louzhu. IsRepeat(msgid) registers the root's
							// id so that it is never added again as a reply row.
							msgid = Data.GetValuefromKey(cfg_key.KEY_MSGID);
							louzhu = Data.GetValuefromKey(cfg_key.KEY_UID);
							IsRepeat(msgid);
							SetAdapter();
							listAdapter.setTwinfo(lg.fromHere() , Data.GetMetaData());
							CheckLouZhuCacheUdetail();
						}
						
					}else {
						if (isCache) {
							if (Data.GetDataFromCache(item) != null) {
								if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
									DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getInfo_fall(),Data.GetMetaData());
									listAdapter.notifyDataSetChanged();
									TwDetailAckData item2 = new TwDetailAckData();
									if (item2.GetData(item) != null) {
										TwDetailPool.addTwDetailInfo(item2.GetMetaData());
									}
								
								}
							}
						}else {
							if (Data.GetData(item) != null) {
								if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
									DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getInfo_fall(),Data.GetMetaData());
									listAdapter.notifyDataSetChanged();
									TwDetailAckData item2 = new TwDetailAckData();
									if (item2.GetData(item) != null) {
										TwDetailPool.addTwDetailInfo(item2.GetMetaData());
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (getInfo_fall().size() > 0) {
				NeedRequestMore = true;
			}
			// Only server data is cached, both the fromMuzzid-to-root link and the full JSON, so
			// that ReadCache can show it next time.
			if (!isCache) {
				ConfigHelper.WriteConfig(cfg_cache.msgid_to_dialog, getApplicationContext(), fromMuzzid, msgid);
				ConfigHelper.WriteConfig(cfg_cache.dialog, getApplicationContext(), msgid , jsonObject.toString());
			}
			
			
			message_queue.sendEmptyMessageDelayed(8237, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even if parsing failed. For example, a reply sum of 3 with 3 rows, or 0 with 0
		// rows, turns paging off.
		if (getReplySum() == getInfo_fall().size()) {
			NeedRequestMore  = false;
			if (listAdapter != null){
				listAdapter.cancelFooterRefresh();
			}
		}
	}
	
	/**
	 * Returns 0 when the adapter, the key or an Integer value is missing, because the exception is
	 * swallowed. Negative stored values also read as 0.
	 */
	private int getNumberInInfo(String key) {
		int ret = 0;
		try {
			ret = ((Integer)listAdapter.Twinfo.get(key)).intValue();
			if (ret < 0) {
				ret = 0;
			}
		} catch (Exception e) {
		}
		return ret ;
	}
	
	/**
	 * The result is clamped at 0 but not announced; callers call notifyDataSetChanged themselves.
	 */
	private void setNumberAddOne(String key) {
		try {
			int ret = getNumberInInfo(key) + 1;
			if (ret < 0) {
				ret = 0;
			}
			listAdapter.Twinfo.put(key, ret );
		} catch (Exception e) {
		}
	}
	
	/**
	 * For example, a value of 0 stays 0 instead of becoming -1. Unlike setNumberAddOne, it
	 * refreshes the adapter itself.
	 */
	private void setNumberSubOne(String key) {
		try {
			int ret = getNumberInInfo(key) - 1;
			if (ret < 0){
				ret = 0;
			}
			listAdapter.Twinfo.put(key, ret);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	private int getMovedSum() {
		return getNumberInInfo(cfg_key.KEY_MOVEDSUM);
	}
	
	
	private int getReplySum() {
		return getNumberInInfo(cfg_key.KEY_CMTSUM);
	}
	
	
	/**
	 * Increments the root's KEY_CMTSUM, refreshes the first detail view and sends a
	 * comment-count broadcast.
	 */
	public void ReplyNumAddOne() {
		setNumberAddOne(cfg_key.KEY_CMTSUM);
		try {
			// Only the first visible detail view shows the count, so the loop stops there.
			int len = orgListview.getChildCount();
			for (int i = 0 ; i < len ; i ++ ) {
				View child = orgListview.getChildAt(i);
				if (child != null ) {
					if (child instanceof DetailItem) {
						((DetailItem)child).updateCommentState();
						break;
					}else if (child instanceof DetailSelf) {
						((DetailSelf)child).updateCommentState();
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
	
	public void ReplyNumSubOne() {
		setNumberSubOne(cfg_key.KEY_CMTSUM);
	}
	public void MovedNumAddOne(){
		setNumberAddOne(cfg_key.KEY_MOVEDSUM);
		
	}
	public void MovedNumSubOne(){
		setNumberSubOne(cfg_key.KEY_MOVEDSUM);
	}
	public void ReMuzzikNumAddOne(){
		setNumberAddOne(cfg_key.KEY_RE_MUZZIK_SUM);
	}
	
	public void ReMuzzikNumSubOne() {
		setNumberSubOne(cfg_key.KEY_RE_MUZZIK_SUM);
	}
	public void ShareNumAddOne() {
		setNumberAddOne(cfg_key.KEY_SHARE_SUM);
	}
	

	/**
	 * Opens the delete prompt for mid, using request code 1.
	 */
	public void RequestDeleteReply(String mid) {
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_MSGID, mid);
		Intent intent =DataHelper.getShowPusherDeleteTwIntent ( this,bundle);
		startActivityForResult(intent
				, 1);
	}
	
	
	/**
	 * A successful hide removes the row through DeleteReply. A failed one shows a toast and goes
	 * through the request-error path.
	 */
	public void DealWithAckRequestHiddenReply(Message msg) {
		JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
		if (jsonObject != null ) {
			if (JSONHelper.IsSuccessRequest(jsonObject)) {
				try {
					String id = ((Bundle)msg.obj).getString(cfg_key.KEY_CMTID);	
					DeleteReply(id);
					Toast.makeText(getApplication(), "hidden success!",
							2).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				Toast.makeText(getApplication(), "hidden error!", 2)
				.show();
				DealWithRequestErrorMessage(jsonObject);
			}
		}
	}
	
	/**
	 * The reply count drops only when the row was actually found and removed, so a row that
	 * DeleteReply already took out is not counted twice.
	 */
	public void DealWithAckRequestDeleteReply(Message msg) {
		JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
		if (jsonObject != null ) {
			if (JSONHelper.IsSuccessRequest(jsonObject)) {
				try {
					String id = ((Bundle)msg.obj).getString(cfg_key.KEY_CMTID);	
					if (-1 != DataHelper.remove(getInfo_fall(), cfg_key.KEY_MSGID, id)) {
						ReplyNumSubOne();
						listAdapter.notifyDataSetChanged();
					}
					ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()?"删除成功":"delete success");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese()?"删除失败":"ERROR");
				DealWithRequestErrorMessage(jsonObject);
			}
		}
	}
	
	/**
	 * The row is removed and the list refreshed before the server request is sent. KEY_CMTSUM of
	 * the root's pool entry then drops, floored at 0, and the first detail view redraws its count.
	 */
	public void DeleteReply(String cmtid) {
		DataHelper.remove(getInfo_fall(), cfg_key.KEY_MSGID, cmtid);
		listAdapter.notifyDataSetChanged();
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "", "getInfo_fall().size = " + getInfo_fall().size());
		}
		TwHelper.RequestDeleteReply(message_queue, msgid, cmtid);	
		try {
			int commentSum =  (Integer) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_CMTSUM);
			commentSum -- ;
			if (commentSum < 0) {
				commentSum   = 0;
			}
			TwDetailPool.getTwDetailInfo(msgid).put(cfg_key.KEY_CMTSUM, commentSum);
			int len = orgListview.getChildCount();
			for (int i = 0 ; i < len ; i ++ ) {
				View child = orgListview.getChildAt(i);
				if (child != null ) {
					if (child instanceof DetailItem) {
						((DetailItem)child).updateCommentState();
						break;
					}else if (child instanceof DetailSelf) {
						((DetailSelf)child).updateCommentState();
						break;
					}
				}
			}
		} catch (Exception e2) {
			if (lg.isDebug()) {
				e2.printStackTrace();
			}
		}
		BrocastHelper.SendCommentSumUpdateBrocast(getApplicationContext());
	}
	

	/** Runs one queued task per tick and reschedules itself while tasks remain or the timer is needed. */
	private void Timer() {
		int TIMER_DEFAULT_DELAY_TIME = cfg_Time.TIMER_DEFAULT_DELAY_TIME;
		// poll() returns null on an empty queue. Only codes 130 and 132 start a request; other
		// codes are taken off the queue and dropped.
		Message msg = Task_queue.poll(); 
		if (msg != null) {
			switch (msg.what) {
			case 130:
				RequestMoreReply();
				break;
			case 132:
				RequestNewestComment();
				break;
			default:
				break;
			}
			// After a task, the next tick is always scheduled, so queued tasks keep draining.
			message_queue.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Timer();
				}
			}, TIMER_DEFAULT_DELAY_TIME);
		}else if (NeedTimer){
			// While the queue is empty, the loop keeps running only as long as NeedTimer is set.
			message_queue.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Timer();
				}
			}, TIMER_DEFAULT_DELAY_TIME);
		}
	}
	

	/**
	 * Heavy views are recycled 2 s after the page leaves the front. isAtTopPage is checked before
	 * each child, so returning within that delay stops the loop. It also stops at the first detail
	 * view.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isAtTopPage = false;
		MobclickAgent.onPause(this);
		if (message_queue != null) {
			message_queue.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (orgListview != null) {
						int len = orgListview.getChildCount();
						for (int i = 0 ; !isAtTopPage && i < len ; i ++ ) {
							try {
								View child = orgListview.getChildAt(i);
								if (child != null) {
									if (child instanceof SmallUserInfoItemOther) {
										((SmallUserInfoItemOther)child).recycle();
									}else if (child instanceof DetailItem) {
										((DetailItem)child).recycle();
										break;
									}else if (child instanceof DetailSelf) {
										((DetailSelf)child).recycle();
										break;
									}
								}
							} catch (Exception e) {
								if (lg.isDebug()){
									e.printStackTrace();
								}
							}
						}
					}
				}
			}, 2000);
		}
		
	}

	/**
	 * The page closes if the root was deleted elsewhere. The reply sum drops once for each row
	 * that DataHelper counts as deleted. The task loop restarts, and avatars are force-refreshed
	 * for views that onPause may have recycled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isAtTopPage = true ;
		if (DeletePool.isTwDeleted(msgid)) {
			if (lg.isDebug()){
				lg.i(lg.fromHere(), "", "I had been Delete - - !");
			}
			finish();
		}
		int item_delete_sum = DataHelper.getDeleteTwSum(getInfo_fall(), 0);
		if (item_delete_sum > 0) {
			for (;item_delete_sum > 0 ; item_delete_sum --) {
				ReplyNumSubOne();
			}
			listAdapter.notifyDataSetChanged();
		}
		Timer();
		needNoticeTimer = true;
		MobclickAgent.onResume(this);
		try {
			int len = orgListview.getChildCount();
			for (int i = 0 ; i < len ; i ++ ){
				View child = orgListview.getChildAt(i);
				if (child != null) {
					if (child instanceof DetailItem) {
						((DetailItem)child).forceUpdateAvatar();	
					}else if (child instanceof DetailSelf) {
						((DetailSelf)child).forceUpdateAvatar();	
					}else if (child instanceof CommentItem) {
						((CommentItem)child).forceUpdateAvatar();
					}else if (child instanceof CommentItemHasMusic) {
						((CommentItemHasMusic)child).forceUpdateAvatar();
					}else if (child instanceof TimelineContextView){
						((TimelineContextView)child).forceUpdateAvatar();
					}else if (child instanceof SmallUserInfoItemOther) {
						((SmallUserInfoItemOther)child).updateAvatar();
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()){
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Created on first access, so getInfo_fall() never returns null to the helpers that read it.
	 */
	public ArrayList<HashMap<String, Object>> getInfo_fall() {
		if (info_fall == null) {
			info_fall = new ArrayList<HashMap<String, Object>>();
		}
		return info_fall;
	}
	
	/**
	 * When the queue has to be created here, Timer starts at once, so tasks added to the new queue
	 * still run.
	 */
	private Queue<Message> getTaskQueue() {
		if (Task_queue == null) {
			Task_queue = new LinkedList<Message>();
			Timer();
		}
		return Task_queue;
	}

	/**
	 * Every visible row type is recycled, then the list, dialogs and collections are released and
	 * the header is shut down.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (orgListview != null) {
			int len = orgListview.getChildCount();
			for (int i = 0 ; i < len ; i ++ ) {
				try {
					View child = orgListview.getChildAt(i);
					if (child != null) {
						if (child instanceof SmallUserInfoItemOther) {
							((SmallUserInfoItemOther)child).recycle();
						}else if (child instanceof DetailItem) {
							((DetailItem)child).recycle();
						}else if (child instanceof DetailSelf) {
							((DetailSelf)child).recycle();
						}else if (child instanceof CommentItem) {
							((CommentItem)child).recycle();
						}else if (child instanceof CommentItemHasMusic) {
							((CommentItemHasMusic)child).recycle();
						}
					}
				} catch (Exception e) {
					if (lg.isDebug()){
						e.printStackTrace();
					}
				}
			}
		}
		
		orgListview = null;
		needNoticeTimer = false;
		
		saveDlg 	= null;
		selfDlg 	= null;
		deleteDlg 	= null;
		normalDlg 	= null;
		
		GabageCollectionHelper.ReleaseList(info_fall);
		GabageCollectionHelper.ReleaseHashMap(UploadingQueue);
		GabageCollectionHelper.ReleaseHashMap(UploadFinishContainer);
		

		header.onDestory();
	}
	
	public void InitBars() {
		initNotifyer();
	}
	
	/**
	 * Follows KEY_REPLY links through TwDetailPool, starting at mid, until it reaches the root
	 * msgid (true) or the chain leaves the pool or has no link (false). The root itself counts as
	 * true. For example, C replies to B, and B replies to the root, so C returns true.
	 */
	public boolean isCommentOfHost(String mid){
		if (!mid.equals(msgid)) {
			String cur = mid;
			while (true) {
				if (TwDetailPool.isContain(cur)) {
					HashMap<String , Object> data = TwDetailPool.getTwDetailInfo(cur);
					if (data != null && data.containsKey(cfg_key.KEY_REPLY)) {
						cur = (String) data.get(cfg_key.KEY_REPLY);
						if (cur.equals(msgid)) {
							return true;
						}
					}else {
						break;
					}
				}else {
					break;
				}
			}
			return false;
		}
		return true;
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are only logged.
		if (resultCode != RESULT_OK)  {
			if (lg.isDebug()){
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode +  " resultCode = " + resultCode);
			}
		} else {
			
			// A result of 16 opens the delete prompt (request 16), and any other result opens the
			// hide prompt (request 17).
			if (21 == requestCode) {
				int result = 0;
				try {
					if (data.hasExtra("result")){
						result = data.getIntExtra("result", 0);
					}
					String muzzikid = data.getStringExtra(cfg_key.KEY_MSGID);
					if (16 == result) {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_MSGID, muzzikid);
						intent.setClass(this, AlertDelete.class);
						this.startActivityForResult(intent, 16);
					}else {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_MSGID, muzzikid);
						intent.setClass(this, AlertHide.class);
						this.startActivityForResult(intent, 17);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			try {
				// The delete prompt confirmed with 16, so the message it names is deleted.
				if (16 == requestCode && data.hasExtra("result")){
					int result = data.getIntExtra("result", 0);
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "result", "result = "  + result);
					}
					if ( 16 == result && data.hasExtra(cfg_key.KEY_MSGID)) {
						String muzzikid = data.getStringExtra(cfg_key.KEY_MSGID);
						if (lg.isDebug()) {
							lg.i(lg.fromHere() , "msgid", "msgid = " + muzzikid);
						}
						TwHelper.RequestDeleteTw(message_queue, muzzikid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The hide prompt confirmed with 17, so that reply is deleted under the root msgid.
			if (17 == requestCode ) {
				try {
					if (data.hasExtra("result")) {
						int result = data.getIntExtra("result", 0);
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "result", "result = "  + result);
						}
						if (17 == result && data.hasExtra(cfg_key.KEY_MSGID)) {
							String muzzikid = data.getStringExtra(cfg_key.KEY_MSGID);
							if (lg.isDebug()) {
								lg.i(lg.fromHere(), "msgid", "msgid = " + muzzikid);
							}
							TwHelper.RequestDeleteReply(message_queue, msgid, muzzikid);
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
							lg.i(lg.fromHere(), "result", "result = "  + result);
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
							lg.i(lg.fromHere(), "result", "result = "  + result);
						}
						if (24 == result) {
							super.TryToDeleteReMuzzik(share_msgid);
						}
					}		
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			
			// All other handled results end by redrawing the list.
			if (listAdapter != null ){
				listAdapter.notifyDataSetChanged();
			}	
		}
	}

	
	
}
