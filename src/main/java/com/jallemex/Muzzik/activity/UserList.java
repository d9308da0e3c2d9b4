/*
 * Shows a paged list of users (followings, fans, likers, remuzzikers or sharers) for the user id
 * and request URL passed in the intent extras. onCreate reads the extras, wires the header, list
 * and adapter to one main-thread Handler, and queues a REQUEST_USER_LIST task. Timer, started from
 * onResume, drains Task_queue on that Handler and runs RequestMoreUser, which fetches a page on a
 * worker thread and posts the response back. DispatchMessage hands the response to
 * DealWithRequestFollowList, which appends non-duplicate rows to info_fall, the list the adapter
 * reads, and decides whether more pages remain or an empty-state image is needed. Follow, unfollow
 * and broadcast messages come through the same Handler to update rows, avatars and the player
 * header.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.FollowListAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.UserListAdapter;
import com.jallemex.Muzzik.view.BaseUserItem;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.view.SimpleBasePullDownRefreshListView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Notice;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;

/**
 * Fields such as message_queue, Tag, transferData, NeedTimer and NeedRequestMore are not declared
 * here and come from BaseActivity; several methods below read or change them.
 */
public class UserList extends BaseActivity {

    /**
     * 消息类型
     */
    public final int HTTP_ERROR    = 0;
    public final int REQUEST_ERROR = 1;
    /**
     * Message "what" codes handled in DispatchMessage. REQUEST_USER_LIST is also the task code
     * placed in Task_queue and the request code passed to Get.
     */
    private final int PAGE_SWITCH = 8195;
    /** 粉丝操作类型 **/
    private final int REQUEST_FOLLOW_USER = 50;
    private final int REQUEST_UN_FOLLOW_USER = 52;
    /** 获取粉丝列表 **/
    private final int REQUEST_USER_LIST = 112;
    private final int ACK_REQUEST_USER_LIST = 113;

    /**
     * Passed to the adapter footer and to the delayed finish notice in RequestMoreUser;
     * DispatchMessage receives it and does nothing.
     */
    private final int REQUEST_NEWEST_FINISH = 8207;
    /**
     ******** 变量信息 *************
     */
    private Queue<Message> Task_queue = new LinkedList<Message>();
    /**
     * Rows shown by the adapter, each a map keyed by cfg_key constants such as KEY_UID and
     * KEY_ISFOLLOW. The adapter is given this same list object, so rows added through getData
     * appear after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> info_fall;

    /** 界面元素 **/
    NormalPlayerTitle header;

    SimpleBasePullDownRefreshListView list;

    AbsListView.OnScrollListener ScrollListener;

	SimpleBasePullDownRefreshListView.OnRefreshListener RefreshListener;

    AdapterView.OnItemClickListener ItemClickListener;
    /**
     * 一些数据对象
     */
    long[] lastCheckTimeStamp;
    /**
     * True while the list is touch-scrolling or flinging; AssignAvatars stops its loop while it is
     * set.
     */
    boolean isListViewScrolling = false;
    UserListAdapter listAdapter = null;

    /**
     * Per screen, so each UserList keeps the URL it uses for further pages.
     */
    private String REQUEST_URL = "";
    String id = "";
    String title = "";
    /**
     * Last page number the server reported. RequestMoreUser asks for page + 1, so the first
     * request, with page still 0, asks for page 1.
     */
    int page = 0;
    /**
     * Set on a fling and cleared when scrolling goes idle, so only an idle state that follows a
     * fling triggers an avatar pass.
     */
    boolean isFling = false;
    /**
     * Message ids seen in list responses, used as a set (values are empty strings);
     * getReqCacheHistory creates it on first use.
     */
    HashMap<String, Object> ReqCacheHistory = null;

    ImageView notice_invite;
    ImageView notice_home;

    /**************************************************************************
     * 创建函数
     **************************************************************************
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followlist);
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        transferData = this.getIntent().getExtras();

        // Without extras there is no user id, title or request URL, so the screen closes before
        // touching any view.
        if (transferData == null) {
            this.finish();
            return;
        }
        id = transferData.getString(cfg_key.KEY_UID);
        title = transferData.getString(cfg_key.KEY_TITLE);
        REQUEST_URL = transferData.getString(cfg_key.KEY_REQURL);
        notice_invite = (ImageView)findViewById(R.id.notice_invite);		
		notice_home = (ImageView)findViewById(R.id.notice_home);
        // The Handler has to exist before it is given to the header here and to the list and
        // adapter below.
        InitMessageQueue();

        header = (NormalPlayerTitle) findViewById(R.id.header);
        header.register(message_queue, Tag);

        if(lg.isDebug())
		lg.i(lg.fromHere(), lg._FUNC_(),"PlayService.getCurrentState() " + PlayService.getCurrentState());
        header.loadMusicInfo();
        // The title picks both the header image and Tag. Tag later selects the empty-state branch
        // in DealWithRequestFollowList and names the adapter. Any title that matches none of the
        // four keys is treated as likes.
        if (cfg_key.KEY_TITLE_FOLLOWING.equals(title)) {
            header.setTitle(R.drawable.title_follow);
            Tag = title;
        } else if (cfg_key.KEY_TITLE_FANS.equals(title)) {
            header.setTitle(R.drawable.title_follower_zh);
            Tag = title;
        } else if (cfg_key.KEY_TITLE_SHARES.equals(title)) {
            header.setTitle(R.drawable.title_share);
            Tag = title;
        } else if (cfg_key.KEY_TITLE_REMUZZIKERS.equals(title)) {
            header.setTitle(R.drawable.title_remuzzik);
            Tag = title;
        } else { // title为Like
        	header.setTitle(R.drawable.title_like_zh);
            Tag = cfg_key.KEY_TITLE_LIKES;
        }

        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

        // Registered a second time because Tag may have changed in the branch above, so the header
        // ends up with the final tag.
        header.register(message_queue, Tag);
        initNotifyer();

        InitListView();
        // The list is created before SetAdapter because the adapter receives this reference.
        info_fall = new ArrayList<HashMap<String, Object>>();
        SetAdapter();

        /** 根据缓存的大小决定是否要进行相应的缓存删除操作 **/
        MuzzikMemoCache.CheckAvatarCacheifNeedRemove(lg.fromHere());
        MuzzikMemoCache.CheckImageCacheifNeedRemove(lg.fromHere());
        MuzzikMemoCache.CheckDetailImageCacheifNeedRemove(lg.fromHere());

        // Only queues the first page request. It runs on the first Timer tick, and Timer is
        // started from onResume.
        DataHelper.DistributeTask(Task_queue, REQUEST_USER_LIST, null);

        registerBrocast();
    }

    @Override
    public void registerBrocast() {
        // Each broadcast type is paired with the message code at the same index in brocats_codes,
        // and the loop builds one receiver per pair that posts that code to message_queue. Both
        // lists must grow together or the pairing shifts. The codes added here are the ones
        // DispatchMessage checks for avatar loads.
        super.registerBrocast();
        addFollowBrocast();
        addPlayerBrocast();
        brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
        brocats_codes.add(Integer.valueOf(8237));

        brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
        brocats_codes.add(Integer.valueOf(12318));

        int len = brocast_types.size();
        for (int i = 0; i < len; i++) {
            receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i).intValue()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the visible BaseUserItem rows. Any exception is swallowed so that the data and
        // cache cleanup below still runs.
        try {
            int len = list.getChildCount();
            for (int i = 0; i < len; i++) {
                View child = list.getChildAt(i);
                if (child != null && (child instanceof BaseUserItem)) {
                    ((BaseUserItem) child).recycle(); // 回收
                }
            }
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }

        // 回收相应的数据
        GabageCollectionHelper.ReleaseList(info_fall);
        // 强制回退资源
        MuzzikMemoCache.removeResource(R.drawable.icon_notice_has_no_like_yet);
        MuzzikMemoCache.removeResource(R.drawable.icon_notice_has_no_remuzziker_yet);
        MuzzikMemoCache.removeResource(R.drawable.icon_notice_has_no_shares_yet);
        MuzzikMemoCache.removeResource(R.drawable.icon_notice_follow_more_blue);
        MuzzikMemoCache.removeResource(R.drawable.icon_notice_follow_more_pink);
        MuzzikMemoCache.removeResource(R.drawable.icon_notice_follow_more_orange);

        MuzzikMemoCache.removeResource(R.drawable.notice_invite_move_blue);
        MuzzikMemoCache.removeResource(R.drawable.notice_invite_move_pink);
        MuzzikMemoCache.removeResource(R.drawable.notice_invite_move_orange);

        MuzzikMemoCache.removeResource(R.drawable.icon_notice_has_no_follow_anyone_yet);
        MuzzikMemoCache.removeResource(R.drawable.click_to_follow_this_guy_blue);
        MuzzikMemoCache.removeResource(R.drawable.click_to_follow_this_guy_pink);
        MuzzikMemoCache.removeResource(R.drawable.click_to_follow_this_guy_orange);

        // Listener references are cleared so the anonymous listeners no longer hold this activity.
        ItemClickListener = null;
        ScrollListener = null;
        RefreshListener = null;
        try {
            header.onDestory();
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
    }

    /**************************************************************************
     * 消息函数
     **************************************************************************
     */
    @SuppressLint("HandlerLeak")
    public void InitMessageQueue() {
        message_queue = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DispatchMessage(msg);
            }
        };

        message_queue = message_queue;
    }

    /**
     * 消息处理函数
     */
    @Override
    public void DispatchMessage(Message msg) {
        JSONObject jsonObject;
        // Every message reaching this handler is cast to Bundle here, so a message's obj must be a
        // Bundle or null even in cases that never read it.
        Bundle bundle = (Bundle) msg.obj;
        switch (msg.what) {

        // Page switches carry a target code under "url". 17 opens HomePage with the same bundle as
        // extras. Codes outside 17, 20 and 21, such as the 22 sent by item clicks, go to the base
        // class.
        case PAGE_SWITCH:
            int url = bundle.getInt("url");
            switch (url) {
            case 17:
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(UserList.this, HomePage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                break;
            case 20:
            case 21:
                intent = new Intent();
                intent.putExtras(bundle);
                overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                break;
            default:
                super.DispatchMessage(msg);
                break;
            }
            break;

        // Following or unfollowing needs a token. Without one the user is sent to authentication
        // and no request is made.
        case REQUEST_FOLLOW_USER:
            if (DataHelper.IsEmpty(UserProfile.getToken())) {
                GotoAuth();
            } else
                super.FollowUser(bundle.getString(cfg_key.KEY_UID));
            break;
        case REQUEST_UN_FOLLOW_USER:
            if (DataHelper.IsEmpty(UserProfile.getToken())) {
                GotoAuth();
            } else
                super.UnFollowUser(bundle.getString(cfg_key.KEY_UID));
            break;

        // Loading is marked finished before the body is parsed. A null or unsuccessful response is
        // dropped without changing the list or page.
        case ACK_REQUEST_USER_LIST:
            InitLodingFinish();
            jsonObject = JSONHelper.getResponseFromMessage(msg); // 获取返回的数据信息
            if (jsonObject != null && JSONHelper.IsRequestSuccess(jsonObject)) {
                DealWithRequestFollowList(jsonObject);
            }
            break;

        case REQUEST_NEWEST_FINISH:
            break;

        // Tells the adapter that loading has finished, without reading any data.
        case 8208: // 加载结束
            listAdapter.loadingFinish();
            break;

        // Playback-state messages go both to the base class and to the header, which is passed
        // NeedTimer as well.
        case 8220:
            if (lg.isDebug())
                lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
            super.DispatchMessage(msg);
            header.DispatchMessage(msg, NeedTimer);
            break;

        case 8221:
            if (lg.isDebug())
                lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
            super.DispatchMessage(msg);
            header.DispatchMessage(msg, NeedTimer);
            break;

        case 8222:
        case 8260:
            if (lg.isDebug())
                lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
            super.DispatchMessage(msg);
            header.DispatchMessage(msg, NeedTimer);
            break;

        case 8227:
            if (lg.isDebug())
                lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
            super.DispatchMessage(msg);
            header.DispatchMessage(msg, NeedTimer);
            break;

        // 8237 is the code paired with the avatar-load broadcast in registerBrocast. The avatar
        // pass is skipped while the adapter is flinging or NeedTimer is off; the idle-after-fling
        // path in the scroll listener covers the first case.
        case 8237:
            if (listAdapter != null && !listAdapter.isFling() && NeedTimer)
                AssignAvatars();
            break;
        // Marks the row whose uid is in the bundle as followed and shows a toast only when
        // NeedTimer is set. Any exception, such as a missing bundle, is logged in debug builds and
        // otherwise ignored.
        case 12313:
			try {
				final Bundle data = (Bundle) msg.obj;
				 DealWithRequestFollowUser((String) data.get(cfg_key.KEY_UID));
                 if(NeedTimer)
                ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.FollowState.FOLLOW_SUCCESS());
			} catch (Exception e) {
				if(lg.isDebug())
				e.printStackTrace();
			}        	
        	break;
		// Mirrors the case above for unfollowing: the matching row's KEY_ISFOLLOW becomes false.
		case 12314:
			try {
				final Bundle data = (Bundle) msg.obj;
				 DealWithRequestUnFollowUser((String) data.get(cfg_key.KEY_UID));
				 if(NeedTimer)
                    ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.FollowState.UN_FOLLOW_SUCCESS());
			} catch (Exception e) {
				if(lg.isDebug())
				e.printStackTrace();
			}	
        	break;
        default:
            super.DispatchMessage(msg);
        }
    }

    @Override
    public void DealWithError(Bundle bundle) {
        // NoticeCode stays 0 when the bundle is null or lacks the key. Every path ends in the base
        // class handler.
        int NoticeCode = 0;
        try {
            if (bundle != null && bundle.containsKey(cfg_key.KEY_NOTICECODE))
                NoticeCode = bundle.getInt(cfg_key.KEY_NOTICECODE);
        } catch (Exception e) {
        }
        switch (NoticeCode) {
        case REQUEST_ERROR:
            bundle.getInt("ErrorType");
            super.DealWithError(bundle);
            break;

        default:
            super.DealWithError(bundle);
            break;
        }
    }

	/**
	 * Walks the visible children from the top, calling updateAvatar on each BaseUserItem. The loop
	 * stops at the first slot checked less than 50 ms ago, or once scrolling starts or NeedTimer
	 * clears. For example, if child 2 was stamped 20 ms ago, children 0 and 1 are updated and the
	 * pass ends at 2. A result of -1 resets the slot to 0 so it is retried on the next pass. Slots
	 * follow child position on screen, not data position.
	 */
	private void AssignAvatars() {
		if (NeedTimer) {
			if (lastCheckTimeStamp == null) {
				lastCheckTimeStamp = new long[50];
			}
			int len = list.getChildCount();
			long now = System.currentTimeMillis();
			// 遇到刚检查过的项即停止
			for (int i = 0; i < len && !isListViewScrolling && NeedTimer
					&& (0 == lastCheckTimeStamp[i] || (now - lastCheckTimeStamp[i]) >= 50); i++) {
				try {
					View child = list.getChildAt(i);
					if (child != null && (child instanceof BaseUserItem)) {
						int load_state = ((BaseUserItem) child).updateAvatar();
						if (-1 == load_state) {
							lastCheckTimeStamp[i] = 0;
						} else {
							lastCheckTimeStamp[i] = System.currentTimeMillis();
						}
					}
				} catch (Exception ee) {
					if(lg.isDebug())
					ee.printStackTrace();
				}
			}
		}
	}

    public void InitListView() {
        /********************************** 初始化列表控件 ******************************************/
        list = (SimpleBasePullDownRefreshListView) findViewById(R.id.followlistview);
        // Pull-down refresh is turned off, so new pages are only loaded from the bottom through
        // onLoadMore.
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setParentMessageQueue(message_queue);
        list.CancelPullDownRefresh();

        ScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Each state change is forwarded first so the list's own scroll handling still
                // runs.
                list.onScrollStateChanged(view, scrollState);

                switch (scrollState) {
                // Because AssignAvatars stops while scrolling, a fling that settles triggers one
                // avatar pass here to fill in rows that came into view.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滚动停止
                    listAdapter.CancelFling();
                    isListViewScrolling = false;
                    if (isFling) {
                        AssignAvatars();
                    }
                    isFling = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 正在滚动
                    isListViewScrolling = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 手指离开屏幕滚动
                    isFling = true;
                    listAdapter.Fling();
                    isListViewScrolling = true;
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        };

        RefreshListener = new SimpleBasePullDownRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Fetches the next page right away, unlike onLoadMore, which goes through
                // Task_queue and waits for the next Timer tick.
                RequestMoreUser();
            }

            @Override
            public void onLoadMore() {
                // More pages are queued only when the last response left NeedRequestMore set and
                // the title is not "RecommandUsers".
                if (!title.equals("RecommandUsers")) {
                    if (NeedRequestMore) // 有更多的数据要去请求
                        DataHelper.DistributeTask(Task_queue, REQUEST_USER_LIST, null);
                }
            }
        };

        ItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (message_queue != null) {
						// The clicked position is used directly as an index into getData, and the
						// row map travels as page-switch code 22, which DispatchMessage passes to
						// the base class.
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 22, (HashMap) getData().get(position)));
                    }
                } catch (Exception e) {
                	if(lg.isDebug())
                    e.printStackTrace();
                }
            }
        };

        list.setonRefreshListener(RefreshListener);
        list.setOnScrollListener(ScrollListener);
        list.setOnItemClickListener(ItemClickListener);

    }

    public void SetAdapter() {
        try {
            // The adapter gets the Handler and the same info_fall list, so rows appended later
            // show after notifyDataSetChanged. Its name is set from Tag, which onCreate has
            // already fixed from the title.
            listAdapter = new UserListAdapter(this, message_queue, info_fall, R.layout.activity_followlist, new String[] { "followlist_head", "followlist_username", "followlist_followstate", "userid", "img" }, new int[] {});
            list.setAdapter(listAdapter);
            listAdapter.setAdapterName(Tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void RequestMoreUser() {
        // Footer and loading state are set on the calling thread before the request starts. The
        // network call itself runs on the new thread.
        listAdapter.isLoading();
        listAdapter.addFooterRefresh(lg.fromHere(), REQUEST_NEWEST_FINISH);
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Page size is 50 on Wi-Fi and 30 otherwise; with page 2 stored, this requests
                // page 3.
                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, (page + 1) + ""));
                if (UserProfile.isWifi())
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "50"));
                else
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
                // A delayed finish notice is scheduled before the request and an immediate one is
                // sent after the response is posted.
                NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, REQUEST_NEWEST_FINISH);
                Message msg = Get(REQUEST_URL, REQUEST_USER_LIST, nameValuePairs);

                if (message_queue != null)
                    message_queue.sendMessage(msg);
                NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
            }
        }.start();
    }

    public HashMap<String, Object> getReqCacheHistory() {
        if (ReqCacheHistory == null)
            ReqCacheHistory = new HashMap<String, Object>();
        return ReqCacheHistory;
    }

    public void DealWithRequestFollowList(JSONObject jsonObject) {
        // The array key depends on the build variant. The page number falls back to 0 through
        // optInt when the response lacks it.
        NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
        try {
        	JSONArray jsonArray;
        	if(cfgVersion.isLucVersion())
        		jsonArray= jsonObject.getJSONArray(cfg_key.LUC.list);
        	else
                jsonArray= jsonObject.getJSONArray(cfg_key.KEY_USER_LST);
            page = jsonObject.optInt(cfg_key.KEY_PAGE);
            int len = jsonArray.length();
            // len counts raw items, so items skipped as duplicates (uid already present via
            // IsRepeat) or unparsable still count toward the page size. Message ids from kept rows
            // are recorded once each in ReqCacheHistory.
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(i);
                    if(lg.isDebug())
						lg.i(lg.fromHere(), lg._FUNC_(),item+"");

                    FollowListAckData Data = new FollowListAckData();
                    if (Data.GetData(item) != null && !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_UID))) // 并且不是重复的
                    {
                        DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                        if (Data.Contains(cfg_key.KEY_MSGID)) {
                            if (!getReqCacheHistory().containsKey(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
                                getReqCacheHistory().put(Data.GetValuefromKey(cfg_key.KEY_MSGID), "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(lg.isDebug())
			lg.i(lg.fromHere(), lg._FUNC_(),"page = "+page+" len = "+len+" NeedRequestMore = "+NeedRequestMore);
            // Fewer than 30 items ends paging. On Wi-Fi, where 50 are requested, a page of 40
            // still leaves NeedRequestMore set; a page of 29 clears it.
            if (len < 30) { // 此时没有新数据了
                NeedRequestMore = false;
                listAdapter.cancelFooterRefresh();
            }
            // An empty page shows a Tag-specific empty-state image only when no rows exist at all.
            // For followings with 1 to 9 rows, the adapter gets a follow-more or more-followers
            // notice layout when the URL is the signed-in user's own followings or fans.
            if (len == 0) {
                NeedRequestMore = false;
                int cnt = getData().size();
                if (Tag.equals(cfg_key.KEY_TITLE_FOLLOWING)) {
                    if (cnt == 0)
                        NoticeNoFollowings();
                    else if(cnt<10){
                    	((ImageView) findViewById(R.id.notice_img)).setVisibility(View.GONE);
                        if(REQUEST_URL.equals(cfgUrl.followings(UserProfile.getId())))
                        listAdapter.setNoticeInfo(R.layout.xnotice_follow_more,cnt);
                        else if(REQUEST_URL.equals(cfgUrl.fans(UserProfile.getId())))
                        listAdapter.setNoticeInfo(R.layout.xnotice_more_follower,cnt);
                        else
                        listAdapter.cancelFooterRefresh();	
                    }else
                    	listAdapter.cancelFooterRefresh();
                } else if (Tag.equals(cfg_key.KEY_TITLE_FANS)) {
                    listAdapter.cancelFooterRefresh();
                    if (cnt == 0)
                    	NoticeNoFans();
                } else if (Tag.equals(cfg_key.KEY_TITLE_LIKES)) {
                    listAdapter.cancelFooterRefresh();
                    if (cnt == 0)
                        NoticeNoLikers();
                } else if (Tag.equals(cfg_key.KEY_TITLE_REMUZZIKERS)) {
                    listAdapter.cancelFooterRefresh();
                    if (cnt == 0)
                    	NoticeNoReMuzzikers();
                } else if (Tag.equals(cfg_key.KEY_TITLE_SHARES)) {
                    listAdapter.cancelFooterRefresh();
                    if (cnt == 0)
                    	NoticeNoShares();
                } else
                    listAdapter.cancelFooterRefresh();

            } else {
                if (len < 10 && NeedRequestMore)
                    RequestMoreUser();
            }
        } catch (Exception e) {
        	if(lg.isDebug())
        		e.printStackTrace();
        }
        // Runs even when parsing threw, so the loading state always ends and the list redraws.
        listAdapter.loadingFinish();
        listAdapter.notifyDataSetChanged();
        // When the list belongs to the signed-in user and holds more than 10 rows, the invite and
        // home notices are hidden.
        if ( ! DataHelper.IsEmpty(UserProfile.getId()) && !DataHelper.IsEmpty(id) && id.equals(UserProfile.getId()) && getData().size() > 10){
			notice_invite.setVisibility(View.GONE);
	        notice_home.setVisibility(View.GONE);
    	}
    }
    public void NoticeNoFollowings(){
    	((ImageView) findViewById(R.id.notice_img)).setVisibility(View.VISIBLE);
    	if(lg.isDebug()){
    		lg.e(lg.fromHere(), "REQUEST_URL", ""+REQUEST_URL);
    		lg.e(lg.fromHere(), "followings", ""+cfgUrl.followings(UserProfile.getId()));
    	}
        // For the signed-in user's own followings, one of three colour variants is chosen from the
        // current time modulo 3, giving index 0, 1 or 2.
        if(REQUEST_URL.equals(cfgUrl.followings(UserProfile.getId()))){
          	int i = (int)(System.currentTimeMillis()%3);
        	int []images = {
        			R.drawable.icon_notice_follow_more_blue,
        			R.drawable.icon_notice_follow_more_pink,
        			R.drawable.icon_notice_follow_more_orange
        					};
        	
            ((ImageView) findViewById(R.id.notice_img)).setImageResource(images[i]);
        }else
            ((ImageView) findViewById(R.id.notice_img)).setImageResource(R.drawable.icon_notice_has_no_follow_anyone_yet);
        ((ImageView) findViewById(R.id.notice_img)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    public void NoticeNoFans(){
    	((ImageView) findViewById(R.id.notice_img)).setVisibility(View.VISIBLE);
    	if(lg.isDebug()){
    		lg.e(lg.fromHere(), lg.fromHere(), REQUEST_URL);
    		lg.e(lg.fromHere(), lg.fromHere(), cfgUrl.fans(UserProfile.getId()));
    	}
        // For the signed-in user's own fans an invite image is shown. For another user's fans, a
        // click-to-follow image lets the viewer follow that user, or sends them to authentication
        // when there is no token.
        if(REQUEST_URL.equals(cfgUrl.fans(UserProfile.getId()))){
          	int i = (int)(System.currentTimeMillis()%3);
        	int []images = {R.drawable.notice_invite_move_blue,
        			R.drawable.notice_invite_move_pink,
        			R.drawable.notice_invite_move_orange
        					};
        	
            ((ImageView) findViewById(R.id.notice_img)).setImageResource(images[i]);
        }else{
          	int i = (int)(System.currentTimeMillis()%3);
        	int []images = {R.drawable.click_to_follow_this_guy_blue,
        			R.drawable.click_to_follow_this_guy_pink,
        			R.drawable.click_to_follow_this_guy_orange
        					};
        	
            ((ImageView) findViewById(R.id.notice_img)).setImageResource(images[i]);

        ((ImageView) findViewById(R.id.notice_img)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(!DataHelper.IsEmpty(UserProfile.getToken())){
            		UserList.this.FollowUser(id);
            	}else{
            		GotoAuth();
            	}
            }
        });
        }
    }
    public void NoticeNoLikers(){
    	((ImageView) findViewById(R.id.notice_img)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.notice_img)).setImageResource(R.drawable.icon_notice_has_no_like_yet);
    }
    public void NoticeNoReMuzzikers(){
    	((ImageView) findViewById(R.id.notice_img)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.notice_img)).setImageResource(R.drawable.icon_notice_has_no_remuzziker_yet);
    }
    public void NoticeNoShares(){
    	((ImageView) findViewById(R.id.notice_img)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.notice_img)).setImageResource(R.drawable.icon_notice_has_no_shares_yet);
    }
    
    /**
     ********** datas **************
     */
    public void DealWithRequestFollowUser(String userid) {
        if (info_fall != null) {
            // Following the user whose list this is (id) means the signed-in user becomes one of
            // that user's fans. On the fans list a row for the signed-in user is built from the cached user
            // detail and appended, rather than flipping an existing row.
            if (!userid.equals(id)) {
                // Only the first row with a matching uid is flagged. If no row matches, the list
                // is unchanged.
                int size = getData().size();
                for (int i = 0; i < size; i++) {
                    if (userid.equals(getData().get(i).get(cfg_key.KEY_UID))) {
                        getData().get(i).put(cfg_key.KEY_ISFOLLOW, true);
                        break;
                    }
                }
            } else if (Tag.equals(cfg_key.KEY_TITLE_FANS)) {
                try {
                    // The signed-in user's cached detail supplies gender and last post. If the
                    // cache is empty or fails to parse, no row is added and no toast is shown.
                    String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), UserProfile.getId());
                    if (!DataHelper.IsEmpty(cache)) {
                        UserDetailAckData data = new UserDetailAckData();
                        if (data.GetData(new JSONObject(cache)) != null) {
                            ((ImageView) findViewById(R.id.notice_img)).setVisibility(View.INVISIBLE);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put(cfg_key.KEY_UID, UserProfile.getId());
                            map.put(cfg_key.KEY_UNAME, UserProfile.getName());
                            map.put(cfg_key.KEY_AVATAR, UserProfile.getAvatar());
                            map.put(cfg_key.KEY_ISFOLLOW, true);
                            map.put(cfg_key.KEY_GENDER, data.GetValuefromKey(cfg_key.KEY_GENDER));
                            map.put(cfg_key.KEY_LASTPOST, data.GetValuefromKey(cfg_key.KEY_LASTPOST));
                            getData().add(map);
                            listAdapter.notifyDataSetChanged();
                            if(lg.isDebug())
							lg.e(lg.fromHere(), Tag, "" + data.GetMetaData().toString());
                            ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.FollowState.FOLLOW_SUCCESS());
                        }
                    }
                } catch (Exception e) {
                	if(lg.isDebug())
                		e.printStackTrace();
                }
            }
        }
    }

    public void DealWithRequestUnFollowUser(String userid) {
        if (info_fall != null) {
            // Clears the follow flag on the first matching row only; rows with other uids are
            // untouched.
            int size = getData().size();
            for (int i = 0; i < size; i++) {
                if (userid.equals(getData().get(i).get(cfg_key.KEY_UID))) {
                    getData().get(i).put(cfg_key.KEY_ISFOLLOW, false);
                    break;
                }
            }
        }
    }

    /**
     * Never returns null: a missing list is replaced with a new empty one.
     */
    public ArrayList<HashMap<String, Object>> getData() {
        if (info_fall == null) {
            info_fall = new ArrayList<HashMap<String, Object>>();
        }
        return info_fall;
    }

    /**
     * Runs at most one queued task per tick. After running a task it always reschedules itself;
     * with an empty queue it reschedules only while NeedTimer is set, so the loop stops once the
     * queue is drained and NeedTimer is off.
     */
    private void Timer() {
        int TIMER_DEFAULT_DELAY_TIME = cfg_Time.TIMER_DEFAULT_DELAY_TIME;
        Message msg;
        msg = Task_queue.poll();
        if (msg != null) {
            switch (msg.what) {
            case REQUEST_USER_LIST:
                RequestMoreUser();
                break;
            }
            message_queue.postDelayed(new Runnable() {
                public void run() {
                    Timer();
                }
            }, TIMER_DEFAULT_DELAY_TIME);
        } else {
            if (NeedTimer) {
                message_queue.postDelayed(new Runnable() {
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
        MobclickAgent.onPause(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Starts the Timer loop, which runs the first page request queued in onCreate, then
        // refreshes the avatars of visible rows.
        Timer();
        AssignAvatars();
    }
}
