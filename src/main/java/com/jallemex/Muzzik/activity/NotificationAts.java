/*
 * Shows the list of @-mention notifications on a single-page ViewPager that hosts a
 * pull-down-refresh list. Startup takes one of two paths. With unread mentions, it pages through
 * them from the server. Otherwise it shows the cached newest list, or fetches that list when there
 * is no cache. Requests run on background threads and post their result Messages to message_queue.
 * DispatchMessage routes them to AckRequestAtNotification, which appends a page, or
 * AckNewestAtNotification, which replaces the list. Both parse through DealWithJSONArray, which
 * fills the shared data list and adjusts the footer state. The UnReadCount and tail fields carry
 * paging state between requests.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.NotificationCommentAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.NotificationAtAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.NotificationMuzzikView;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Error;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import profile.NotificationProfile;

import service.PlayService;

import util.DataHelper;
import util.NotificationHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

public class NotificationAts extends BaseActivity {
    ViewPager mViewPager;
    NormalTitleView header;
    BasePullDownRefreshListViewEx orgListview;
    NotificationAtAdapter listAdapter;
    /**
     * Backing rows for listAdapter, created lazily by getData; each row is the metadata map of one
     * notification.
     */
    ArrayList<HashMap<String, Object>> data = null;
    final int ACK_REQUEST_NOTIFICATION_LIST = 8327;
    final int ACK_REQUEST_NOTIFICATION_LIST_NEWEST = 8325;
    /**
     * Number of unread mentions still to load; it is set in onCreate and reduced as pages of them
     * arrive.
     */
    int UnReadCount = 0;
    /**
     * Paging cursor taken from the response's "from" field; RequestMoreNotification sends it back
     * as KEY_TO.
     */
    String tail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_comments);
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        initMessage();
        initPannel();
        registerBrocast();
        // Read before either load path so that DealWithJSONArray and RequestMoreNotification see
        // the unread count.
        UnReadCount = NotificationProfile.GetUnReadAtCount(getApplicationContext());
        if (UnReadCount > 0) {
            listAdapter.isInitUnreadState = true;
            // Unread path: the stored list for this type is blanked, the count is cleared and
            // subtracted from the global unread total, and only the unread page is fetched.
            ConfigHelper.WriteConfig(cfg_cache.cacheNotification, getApplicationContext(),
                    cfg_Brocast.NOTIFY_ACTION_AT, "");
            NotificationProfile.ClearUnReadAtCount(getApplicationContext());
            NotificationProfile.UnReadMessageCountUpdate(-UnReadCount);
            RequestMoreNotification();
        } else {
            // No unread mentions: ReadCache shows the stored list and requests from the network
            // only if nothing usable is stored.
            ReadCache();
        }
        NotificationProfile.markLastNotificationRead(cfg_key.ACTION_AT);
        // States -1 and 2 skip these messages; otherwise 8220 goes out after 300 ms, then 8227
        // (state 4) or 8221 after 2000 ms, and DispatchMessage hands all of them to the header.
        if (-1 != PlayService.getCurrentState()
                && 2 != PlayService.getCurrentState()) {
            message_queue.sendEmptyMessageDelayed(8220, 300);
            if (4 == PlayService.getCurrentState()) {
                message_queue.sendEmptyMessageDelayed(8227, 2000);
            } else {
                message_queue.sendEmptyMessageDelayed(8221, 2000);
            }
        }
    }

    @Override
    public void registerBrocast() {
        super.registerBrocast();
        addImageBrocast();
        // Receivers pair brocast_types and brocats_codes by index, so every type needs a code at
        // the same position.
        int len = brocast_types.size();
        for (int i = 0; i < len; i++) {
            receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i),
                    brocats_codes.get(i)));
        }
    }

    @SuppressLint("HandlerLeak")
    public void initMessage() {
        // Every message, whether posted by worker threads, the header, the list or broadcast
        // receivers, ends up in DispatchMessage on the UI thread.
        message_queue = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                DispatchMessage(msg);
            }

        };

        message_queue = message_queue;
    }

    public void initPannel() {
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        header = (NormalTitleView) findViewById(R.id.header);
        header.setTitle(R.drawable.title_notification_at);
        header.register(message_queue, Tag);
        // The list view must exist before initViewPager, because the pager adapter adds that same
        // instance as its only page.
        initListView();
        initViewPager();
    }

    public void initListView() {
        orgListview = new BasePullDownRefreshListViewEx(getApplicationContext(), null);
        orgListview.setParentMessageQueue(message_queue);
        orgListview.setDivider(null);

        orgListview.setonRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                RequestNewestAtNotification();
            }

            // In unread mode, more is loaded only while unread items remain or after the user
            // tapped "more"; otherwise it depends on the adapter's needfooterRefresh flag.
            @Override
            public void onLoadMore() {
                if (listAdapter.isInitUnreadState) {
                    if (UnReadCount > 0 || listAdapter.hasClickMore) {
                        RequestMoreNotification();
                    }
                } else {
                    if (listAdapter.needfooterRefresh) {
                        RequestMoreNotification();
                    }
                }
            }
        });

        orgListview.setOnScrollListener(new OnScrollListener() {
            boolean isFling = false;

            @Override
            public void onScrollStateChanged(final AbsListView listView, final int scrollState) {
                // Forwarded first so the pull-down list keeps its own scroll handling before the
                // fling logic runs.
                orgListview.onScrollStateChanged(listView, scrollState);
                switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                    isFling = true;
                    listAdapter.Fling();
                    break;
                case OnScrollListener.SCROLL_STATE_IDLE:
                    listAdapter.CancelFling();
                    // Rows skip updates while flinging, so visible rows are redrawn only when a
                    // fling, not a slow drag, comes to rest.
                    if (isFling) {
                        UpdateUI();
                    }
                    isFling = false;
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                    final int totalItemCount) {
                orgListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        try {
            // The adapter receives the list from getData(); DealWithJSONArray appends to that list
            // and AckNewestAtNotification clears it.
            listAdapter = new NotificationAtAdapter(getApplicationContext(), message_queue, getData(),
                    R.layout.activity_twlist);
            orgListview.setAdapter(listAdapter);
            listAdapter.setAdapterName(Tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        orgListview.onRefreshComplete();
    }

    public void initViewPager() {
        // A one-page pager: instantiateItem and destroyItem add and remove the same orgListview,
        // and getCount is fixed at 1.
        mViewPager.setPageMargin(10);
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(orgListview);
                return orgListview;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(orgListview);
            }

            @Override
            public int getCount() {
                return 1;
            }

        });
    }

    public ArrayList<HashMap<String, Object>> getData() {
        if (data == null) {
            data = new ArrayList<HashMap<String, Object>>();
        }
        return data;
    }

    /**
     * Walks only the currently attached children and refreshes those that are
     * NotificationMuzzikView rows; off-screen rows are not touched.
     */
    public void UpdateUI() {
        try {
            int len = orgListview.getChildCount();
            for (int i = 0; i < len; i++) {
                View child = orgListview.getChildAt(i);
                if (null != child) {
                    if (child instanceof NotificationMuzzikView) {
                        ((NotificationMuzzikView) child).UpdateUI();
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
     * Same traversal as UpdateUI but reloads avatars; it is called on resume and on timer message
     * 8237.
     */
    public void setAvatars() {
        try {
            int len = orgListview.getChildCount();
            for (int i = 0; i < len; i++) {
                View child = orgListview.getChildAt(i);
                if (null != child) {
                    if (child instanceof NotificationMuzzikView) {
                        ((NotificationMuzzikView) child).setAvatar();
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
    public void DispatchMessage(Message msg) {
        switch (msg.what) {
        // Click events carry a Bundle whose "url" code selects the action; code 34 opens the reply
        // page, and any other code falls back to the base handler.
        case 8195:
            Bundle bundle = (Bundle) msg.obj;
            int url = bundle.getInt("url");
            switch (url) {
            case 34:
                Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_REPLY_NOTIFY);
                String toid = bundle.getString(cfg_key.KEY_TOID);
                String msgid = bundle.getString(cfg_key.KEY_MSGID);
                String tomsgid = bundle.getString(cfg_key.KEY_REPLY);
                GotoReplyReplyPage(toid, msgid, tomsgid);
                break;
            default:
                super.DispatchMessage(msg);
                break;
            }
            break;
        case 8208:
            // Explicit "more" tap: hasClickMore lets onLoadMore keep paging in unread mode even
            // after UnReadCount reaches zero.
            if (null != this.listAdapter) {
                listAdapter.hasClickMore = true;
                RequestMoreNotification();
            }
            break;
        case 8220:
        case 8221:
        case 8222:
        case 8227:
        case 8260: {
            header.DispatchMessage(msg);
            break;
        }
        case 8237: {
            if (null != listAdapter) {
                // Avatars are not reloaded during a fling, and only when the base class's
                // NeedTimer flag is set.
                if (!listAdapter.isFling() && NeedTimer) {
                    setAvatars();
                }
            }
            break;
        }
        case ACK_REQUEST_NOTIFICATION_LIST: {
            // InitLodingFinish runs even for failed requests, so the loading state always ends.
            InitLodingFinish();
            if (HttpHelper.IsSuccessRequest(msg)) {
                JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                if (jsonObject != null) {
                    AckRequestAtNotification(jsonObject);
                }
            }
            break;
        }
        case ACK_REQUEST_NOTIFICATION_LIST_NEWEST: {
            if (HttpHelper.IsSuccessRequest(msg)) {
                JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                if (jsonObject != null) {
                    // Passing false marks this as live data, so the response is written to the
                    // notification cache.
                    AckNewestAtNotification(jsonObject, false);
                }
            }
            break;
        }
        default: {
            super.DispatchMessage(msg);
            break;
        }
        }
    }

    /**
     * Stores the reply context (reason, message ids, target user, blank message and an unchosen
     * music type) in the ChoseMusic config, then opens Comment with msgid and toid in the extras.
     */
    public void GotoReplyReplyPage(String toid, String msgid, String tomsgid) {
        Intent intent = new Intent(); // 定义Intent对象
        Bundle bundle = new Bundle();

        bundle.putString(cfg_key.KEY_MSGID, msgid);
        bundle.putString(cfg_key.KEY_TOID, toid);
        // 回复选择音乐的默认设置
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON,
                cfg_key.KEY_CHOSE_TO_REPLY);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MSGID, msgid);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOMSGID, tomsgid);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE,
                cfg_key.KEY_NOT_CHOSE_YET);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID, toid);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, "");
        // The target's name is added only when that user's details are already cached; otherwise
        // KEY_TONAME stays unset in both the config and the bundle.
        String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), toid);
        if (!DataHelper.IsEmpty(cache)) {
            UserDetailAckData data = new UserDetailAckData();
            try {
                data.GetData(new JSONObject(cache));
                ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME,
                        data.GetValuefromKey(cfg_key.KEY_UNAME));
                bundle.putString(cfg_key.KEY_TONAME, data.GetValuefromKey(cfg_key.KEY_UNAME));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (lg.isDebug()) {
            lg.e(lg.fromHere(), "toname", bundle.getString(cfg_key.KEY_TONAME));
        }
        intent.putExtras(bundle);
        intent.setClass(this, Comment.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    }

    /**
     * Returns how many items were actually added, which can be fewer than len. Items that fail to
     * parse, repeat a notifyId or point to a message cached as deleted are skipped. Any exception
     * is caught per item, so one bad element does not stop the rest.
     */
    public int DealWithJSONArray(JSONArray jsonArray, int len) {
        int AddItemSum = 0;
        for (int i = 0; i < len; i++) {
            try {
                JSONObject item = jsonArray.getJSONObject(i);
                NotificationCommentAckData Data = new NotificationCommentAckData();
                if (Data.GetData(item) != null) {
                    String notifyId=Data.GetValuefromKey(cfg_key.KEY_NOTIFYID);
                    if (!IsRepeat(notifyId)) {
                        String msgid = Data.GetValuefromKey(cfg_key.KEY_MSGID);
                        boolean isDelete = false;
                        String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail,
                                getApplicationContext(), msgid);
                        if (!DataHelper.IsEmpty(jsonString)) {
                            if (!DataHelper.IsEmpty(jsonString) && jsonString.equals(cfg_Error.msg_deleted)) {
                                isDelete = true;
                            }
                        }
                        if (!isDelete) {
                            // Prefetches the message and user details for each shown row so the
                            // row views can find them in the cache.
                            DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                            CacheHelper.checkTwCache(getApplicationContext(),
                                    Data.GetValuefromKey(cfg_key.KEY_MSGID));
                            CacheHelper.checkUserInfoCache(getApplicationContext(),
                                    Data.GetValuefromKey(cfg_key.KEY_UID));
                            AddItemSum++;
                        }
                        // While loading unread items, each server notification is deleted after it
                        // is read, including ones hidden as deleted messages.
                        if (UnReadCount > 0 && !DataHelper.IsEmpty(notifyId)) {
                            NotificationHelper.RequestDeleteNotifycation(notifyId);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return AddItemSum;
    }

    /**
     * Appends one page to the existing list. Responses in the Luc format carry "list" and a "from"
     * cursor, while other responses carry KEY_NOTIFY_LST; without an array the footer is removed.
     */
    public void AckRequestAtNotification(JSONObject jsonObject) {
        JSONArray jsonArray = null;
        try {
            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                if (jsonObject.has(cfg_key.LUC.list)) {
                    jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
                }
                if (jsonObject.has(cfg_key.LUC.from)) {
                    tail = jsonObject.optString(cfg_key.LUC.from);
                }
            } else {
                if (jsonObject.has(cfg_key.KEY_NOTIFY_LST)) {
                    jsonArray = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
                }
            }
            if (jsonArray != null) {
                int len = jsonArray.length();
                // An unread-mode page that follows an explicit "more" tap is flagged on the
                // adapter before the rows are merged.
                if (listAdapter.isInitUnreadState && listAdapter.hasClickMore) {
                    listAdapter.loadMoreAlready = true;
                }
                int AddItemSum = DealWithJSONArray(jsonArray, len);
                if (AddItemSum > 0) {
                    listAdapter.notifyDataSetChanged();
                    // Unread mode counts down instead of checking page size; for example, 35
                    // unread with 20 added leaves 15 for the next RequestMoreNotification.
                    if (UnReadCount > 0) {
                        UnReadCount -= AddItemSum;
                    } else {
                        // Outside unread mode, a page shorter than 20 is treated as the last one
                        // and the footer is removed.
                        if (len < 20) {
                            listAdapter.cancelFooterRefresh();
                        }
                    }
                } else {
                    listAdapter.cancelFooterRefresh();
                }
            } else {
                listAdapter.cancelFooterRefresh();
            }

        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the whole list with this response. The repeat cache is reset before the list is
     * cleared so that previously seen notifyIds are accepted again. isCache is true when the JSON
     * comes from ReadCache rather than the network.
     */
    public void AckNewestAtNotification(JSONObject jsonObject, boolean isCache) {
        InitLodingFinish();
        ClearRepeatCache();
        getData().clear();
        try {
            if (!isCache) {
                listAdapter.addFooterRefresh(lg.fromHere(), 0);
            }
            JSONArray jsonArray = null;
            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                if (jsonObject.has(cfg_key.LUC.list)) {
                    jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
                }
                if (jsonObject.has(cfg_key.LUC.from)) {
                    tail = jsonObject.optString(cfg_key.LUC.from);
                }
            } else {
                if (jsonObject.has(cfg_key.KEY_NOTIFY_LST)) {
                    jsonArray = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
                }
            }
            if (jsonArray != null) {
                int len = jsonArray.length();
                // The footer is decided twice, and the added-count check runs last and wins: for
                // example, len 15 with 12 added first removes the footer, then adds it back
                // because 12 is at least 10.
                if (!isCache && len < 20) {
                    listAdapter.cancelFooterRefresh();
                }
                int AddItemSum = DealWithJSONArray(jsonArray, len);
                if (AddItemSum > 0) {
                    if (AddItemSum < 10) {
                        listAdapter.cancelFooterRefresh();
                    } else {
                        listAdapter.addFooterRefresh(lg.fromHere(), 0);
                    }
                } else {
                    listAdapter.cancelFooterRefresh();
                }
                // Only network responses are stored, so replaying the cache never rewrites it.
                if (!isCache) {
                    ConfigHelper.WriteConfig(cfg_cache.cacheNotification, getApplicationContext(),
                            cfg_key.ACTION_AT, "" + jsonObject.toString());
                }

            } else {
                listAdapter.cancelFooterRefresh();
            }

        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
        // Runs even after a parse failure, so the pull-down indicator always resets.
        orgListview.onRefreshComplete();
    }

    public void RequestNewestAtNotification() {
        // The footer spinner is shown immediately; the request only runs when
        // cfgVersion.isLucVersion() is true, and otherwise no message is posted.
        listAdapter.addFooterRefresh(lg.fromHere(), 0);
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                Message msg = null;
                if (cfgVersion.isLucVersion()) {
                    msg = Get(cfgUrl.notifylistByType(cfg_key.LUC.at),
                            8324, nameValuePairs);
                }
                if (msg != null && message_queue != null) {
                    message_queue.sendMessage(msg);
                }
            }
        }.start();
    }

    public void RequestMoreNotification() {
        listAdapter.addFooterRefresh(lg.fromHere(), 0);
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The limit is the unread count capped at 20: 35 unread sends 20, 7 sends 7, and 0
                // sends no limit parameter.
                int limit = UnReadCount;
                if (limit > 0) {
                    if (limit > 20) {
                        limit = 20;
                    }
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "" + limit));
                }
                Message msg = null;
                if (cfgVersion.isLucVersion()) {
                    // With no cursor yet, the request asks for the first page; after a response
                    // sets tail, it continues from there.
                    if (!DataHelper.IsEmpty(tail)) {
                        nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TO, tail));
                    }
                    msg = Get(cfgUrl.notifylistByType(cfg_key.LUC.at), 8326, nameValuePairs);
                }
                if (msg != null && message_queue != null) {
                    message_queue.sendMessage(msg);
                }
            }
        }.start();
    }

    public void ReadCache() {
        boolean hasCache = false;
        String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheNotification, getApplicationContext(),
                cfg_Brocast.NOTIFY_ACTION_AT);
        if (!DataHelper.IsEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // AckNewestAtNotification catches its own errors, so hasCache turns true whenever
                // the stored string parses as JSON, even if it holds no list.
                AckNewestAtNotification(jsonObject, true);
                hasCache = true;
            } catch (Exception e) {
                if (lg.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
        if (!hasCache) {
            RequestNewestAtNotification();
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
        try {
            // Reloads avatars of the visible rows when the page comes back into view.
            setAvatars();
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }
}
