package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.NotificationFollowAckData;
import com.jallemex.Muzzik.adapter.NotificationFollowAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.NotificationUserView;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.NotificationProfile;

import service.PlayService;

import util.DataHelper;
import util.NotificationHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

/*
 * follow notifications
 * */
public class NotificationFans extends BaseActivity {

    NormalTitleView header;
    ViewPager mViewPager;

    NotificationFollowAdapter listAdapter;    // 额外的数据适配工具
    BasePullDownRefreshListViewEx orgListview;

    ArrayList<HashMap<String, Object>> data = null;
    String tail;

    final int ACK_REQUEST_NOTIFICATION_LIST = 8327;
    final int ACK_REQUEST_NOTIFICATION_LIST_NEWEST = 8325;

    int UnReadCount = 0; // 下拉刷新时，没有读的通知的条数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_comments);

        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        // The handler must exist before initPannel, because the header and the list view register
        // it there.
        initMessage();
        // The panel must be built before the unread branch below, which uses listAdapter.
        initPannel();
        registerBrocast();

        UnReadCount = NotificationProfile.GetUnReadFollowCount(getApplicationContext());

        // The unread count must be read before the clearing steps below, which reset it to zero.
        if (UnReadCount > 0) {

            listAdapter.isInitUnreadState = true;

            // 清除缓存
            ConfigHelper.WriteConfig(cfg_cache.cacheNotification, getApplicationContext(), cfg_Brocast.NOTIFY_ACTION_FOLLOW, "");
            NotificationProfile.ClearUnReadFollowCount(getApplicationContext());
            // Takes this page's unread follow count off the overall unread message total. It uses
            // the value read above, because the stored count has just been cleared.
            NotificationProfile.UnReadMessageCountUpdate(-UnReadCount);

            // With unread items, the list skips the cache and loads from the server, at most
            // UnReadCount items per page.
            RequestMoreNotification();
        } else ReadCache();
        // 清除已读通知
        NotificationProfile.markLastNotificationRead(cfg_key.ACTION_FOLLOW);

        // Header messages are queued only when the play state is neither -1 nor 2. State 4 gets
        // 8227 after 2 seconds and the others get 8221.
        if (-1 != PlayService.getCurrentState() && 2 != PlayService.getCurrentState()) {
            message_queue.sendEmptyMessageDelayed(8220, 300);
            if (4 == PlayService.getCurrentState())
                message_queue.sendEmptyMessageDelayed(8227, 2000);
            else
                message_queue.sendEmptyMessageDelayed(8221, 2000);
        }
    }

    @Override
    public void registerBrocast() {
        super.registerBrocast();
        // 添加图像的广播接收器
        addImageBrocast();
        int len = brocast_types.size();
        // Receivers are paired by index. brocast_types and brocats_codes must be the same length
        // and in the same order.
        for (int i = 0; i < len; i++) {
            receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
        }
    }

    @SuppressLint("HandlerLeak")
    public void initMessage() {
        message_queue = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DispatchMessage(msg);
            }
        };
        // Shares the same handler with the base class, so messages it does not handle reach
        // super.DispatchMessage.
        super.message_queue = this.message_queue;
    }

    public void initPannel() {
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        header = (NormalTitleView) findViewById(R.id.header);

        header.setTitle(R.drawable.title_notification_follow);
        header.register(message_queue, Tag);

        initListView();
        initViewPager();
    }

    public void initListView() {
        orgListview = new BasePullDownRefreshListViewEx(getApplicationContext(), null);
        orgListview.setParentMessageQueue(message_queue);
        orgListview.setDivider(null);
        // 拉取数据的相关事件处理
        orgListview.setonRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                RequestNewestFollowNotification();
            }

            @Override
            public void onLoadMore() {
                // In the initial unread mode, more pages load only while unread items remain or
                // after the user pressed "more". Otherwise the adapter's needfooterRefresh flag
                // decides.
                if (listAdapter.isInitUnreadState) {
                    if (UnReadCount > 0 || listAdapter.hasClickMore)
                        RequestMoreNotification();
                } else if (listAdapter.needfooterRefresh) RequestMoreNotification();
            }
        });
        orgListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isFling = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                orgListview.onScrollStateChanged(view, scrollState);
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isFling = true;
                        listAdapter.Fling();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        listAdapter.CancelFling();
                        // The adapter is held in fling mode while flinging. Visible user views are
                        // refreshed once, when a fling settles to idle, not on every scroll.
                        if (isFling) {
                            UpdateUI();
                        }
                        isFling = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                orgListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        try {
            listAdapter = new NotificationFollowAdapter(getApplicationContext(), message_queue, getData(), R.layout.activity_twlist);
            orgListview.setAdapter(listAdapter);
            listAdapter.setAdapterName(Tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        orgListview.onRefreshComplete();
    }

    public void initViewPager() {
        mViewPager.setPageMargin(10);
        mViewPager.setAdapter(new PagerAdapter() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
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

    /**
     * Created lazily and shared by reference with the adapter. Clearing or appending here changes
     * what the adapter shows after notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> getData() {
        if (data == null) {
            data = new ArrayList<HashMap<String, Object>>();
        }
        return data;
    }

    /*
     * refresh the visible user views
     * */
    public void UpdateUI() {
        try {
            int len = orgListview.getChildCount();
            for (int i = 0; i < len; i++) {
                View v = orgListview.getChildAt(i);
                if (v != null && v instanceof NotificationUserView) {
                    ((NotificationUserView) v).UpdateUI();
                }
            }
        } catch (Exception e) {
            if (lg.isDebug()) e.printStackTrace();
        }
    }

    public void setAvatars() {
        try {
            int len = orgListview.getChildCount();
            for (int i = 0; i < len; i++) {
                View v = orgListview.getChildAt(i);
                if (v != null && v instanceof NotificationUserView) {
                    ((NotificationUserView) v).setAvatar();
                }
            }
        } catch (Exception e) {
            if (lg.isDebug()) e.printStackTrace();
        }
    }

    /*
     * redefine the dispatchMessage function
     * */
    @Override
    public void DispatchMessage(Message msg) {
        // Header-related codes go to the title view. Codes not listed here go to the base class.
        switch (msg.what) {
            case 8220:
            case 8221:
            case 8222:
            case 8227:
            case 8260:
                header.DispatchMessage(msg);
                break;
            case ACK_REQUEST_NOTIFICATION_LIST_NEWEST:
                if (HttpHelper.IsSuccessRequest(msg)) {

                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                    if (null != jsonObject)
                        AckNewestFollowNotification(jsonObject, false);
                }
                break;
            case ACK_REQUEST_NOTIFICATION_LIST:
                InitLodingFinish();
                if (HttpHelper.IsSuccessRequest(msg)) {

                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                    if (null != jsonObject) {
                        AckRequestFollowNotification(jsonObject);
                    }

                }
                break;
            // Pressing "more" switches the adapter to hasClickMore and shows the footer before the
            // request starts.
            case 8208:
                if (listAdapter != null) {
                    listAdapter.hasClickMore = true;
                    listAdapter.addFooterRefresh(lg.fromHere(), 0);
                    RequestMoreNotification();
                }
                break;
            case 8237:
                // Avatar updates are skipped while the list is flinging or the timer is off, and
                // run again after scrolling stops.
                if (listAdapter != null && !listAdapter.isFling() && NeedTimer) {
                    setAvatars();
                }

                break;
            default:
                super.DispatchMessage(msg);
                break;
        }
    }

    /*
     * parse notification items into the list data
     * */
    public int DealWithJSONArray(JSONArray jsRoot, int len) {
        int AddItemSum = 0;
        for (int i = 0; i < len; i++) {
            try {
                JSONObject obj = jsRoot.getJSONObject(i);
                NotificationFollowAckData Data = new NotificationFollowAckData();
                if (null != Data.GetData(obj)) {
                    String notifyId = Data.GetValuefromKey(cfg_key.KEY_NOTIFYID);
                    // Items whose notify id was already seen are dropped, so AddItemSum counts
                    // only new rows. A page made entirely of repeats therefore counts as empty.
                    if (!IsRepeat(notifyId)) {
                        DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                        AddItemSum++;

                        // While unread items are still being fetched, each newly added
                        // notification is also passed to RequestDeleteNotifycation by its id.
                        // Items with an empty id are skipped.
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

    /*
     * acknowledge Request Follow Notification
     * */
    public void AckRequestFollowNotification(JSONObject jsonObject) {
        try {
            JSONArray jsRoot = null;

            // LUC版本数据格式
            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                if (jsonObject.has(cfg_key.LUC.list)) {
                    jsRoot = jsonObject.getJSONArray(cfg_key.LUC.list);
                }
            } else {
                // 老版本数据格式
                if (jsonObject.has(cfg_key.KEY_NOTIFY_LST)) {
                    jsRoot = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
                }
            }

            // The cursor is updated only when the reply carries the field, so a reply without it
            // keeps the previous tail.
            if (jsonObject.has(cfg_key.LUC.from)) {
                tail = jsonObject.optString(cfg_key.LUC.from, cfg_key.LUC.empty_string);
            }

            if (null != jsRoot) {
                int len = jsRoot.length();

                // 隐藏底部尾巴
                if (listAdapter.isInitUnreadState && listAdapter.hasClickMore) listAdapter.loadMoreAlready = true;

                int AddItemSum = DealWithJSONArray(jsRoot, len);

                if (AddItemSum > 0) {
                    listAdapter.notifyDataSetChanged();
                    if (UnReadCount > 0) {
                        // Counts down the unread items still to fetch, so the next load-more asks
                        // only for the rest.
                        UnReadCount = UnReadCount - AddItemSum;
                    } else if (len < 20) listAdapter.cancelFooterRefresh();
                } else listAdapter.cancelFooterRefresh();
            } else listAdapter.cancelFooterRefresh();
        } catch (Exception e) {
            if (lg.isDebug()) e.printStackTrace();
        }
    }

    /*
     * acknowledge Newest Follow Notification
     * */
    public void AckNewestFollowNotification(JSONObject jsonObject, boolean isCache) {
        // A newest-list reply replaces the whole list. The repeat cache is cleared along with the
        // data, so ids from the old list do not block the same items now.
        InitLodingFinish();
        ClearRepeatCache();
        getData().clear();
        try {
            // A reply loaded from the cache gets no loading footer. Only live replies show it.
            if (!isCache) listAdapter.addFooterRefresh(lg.fromHere(), 0);

            JSONArray jsRoot = null;

            // LUC版本数据格式
            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                if (jsonObject.has(cfg_key.LUC.list)) {
                    jsRoot = jsonObject.getJSONArray(cfg_key.LUC.list);
                }
            } else {
                // 老版本数据格式
                if (jsonObject.has(cfg_key.KEY_NOTIFY_LST)) {
                    jsRoot = jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
                }
            }

            if (jsonObject.has(cfg_key.LUC.from)) {
                tail = jsonObject.optString(cfg_key.LUC.from, cfg_key.LUC.empty_string);
            }

            if (lg.isDebug())
                lg.i(lg.fromHere(), lg._FUNC_(), "" + jsonObject);

            if (null != jsRoot) {
                int len = jsRoot.length();

                // A live reply with fewer than 20 items has no further page, so the footer is
                // hidden.
                if (!isCache && len < 20) {
                    listAdapter.cancelFooterRefresh();
                }
                int AddItemSum = DealWithJSONArray(jsRoot, len);

                if (AddItemSum > 0) {
                    // Fewer than 10 new rows hides the footer. Ten or more keeps it so more can be
                    // loaded.
                    if (AddItemSum < 10) {
                        listAdapter.cancelFooterRefresh();
                    } else {
                        listAdapter.addFooterRefresh(lg.fromHere(), 0);
                    }
                } else {
                    listAdapter.cancelFooterRefresh();
                }

                // Only live replies are written to the cache. A cached reply passed back in here
                // is not rewritten.
                if (!isCache) {
                    // 缓存数据
                    ConfigHelper.WriteConfig(cfg_cache.cacheNotification, getApplicationContext(), cfg_key.ACTION_FOLLOW, jsonObject.toString() + "");
                }
            } else listAdapter.cancelFooterRefresh();
        } catch (Exception e) {
            if (lg.isDebug()) e.printStackTrace();
        }
        orgListview.onRefreshComplete();
    }

    /*
     * request user Newest Follow Notification
     * */
    public void RequestNewestFollowNotification() {
        listAdapter.addFooterRefresh(lg.fromHere(), 0);

        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> parms = new ArrayList<NameValuePair>();
                Message msg = null;
                if (cfgVersion.isLucVersion())
                    msg = Get(cfgUrl.notifylistByType(cfg_key.LUC.follow), 8324, parms);
                // Get runs on this worker thread. Its reply is posted to the UI handler only when
                // both the message and the handler exist.
                if (null != msg && null != message_queue) message_queue.sendMessage(msg);
            }
        }.start();
    }

    /*
     * request More of Notification
     * */
    public void RequestMoreNotification() {
        listAdapter.addFooterRefresh(lg.fromHere(), 0);
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> parms = new ArrayList<NameValuePair>();

                // Asks the server for only as many items as are still unread, capped at 20 per
                // page. For example, 35 unread gives limit=20, and after 20 items are added the
                // next call asks for 15. With no unread items, no limit is sent.
                int limit = UnReadCount;
                if (limit > 0) {
                    if (limit > 20) limit = 20;
                    parms.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, limit + ""));
                }

                // tail is the cursor taken from the last reply's "from" field. Each later page
                // continues from where the previous one ended.
                if (!DataHelper.IsEmpty(tail))
                    parms.add(new BasicNameValuePair(cfg_key.LUC.to, tail));

                Message msg = null;
                if (cfgVersion.isLucVersion())
                    msg = Get(cfgUrl.notifylistByType(cfg_key.LUC.follow), 8326, parms);

                if (null != msg && null != message_queue) message_queue.sendMessage(msg);
            }
        }.start();
    }

    /*
     * Read Cache
     * */
    public void ReadCache() {
        boolean hasCache = false;
        // 首先读取缓存数据
        String buffer = ConfigHelper.ReadConfig(cfg_cache.cacheNotification, getApplicationContext(), cfg_Brocast.NOTIFY_ACTION_FOLLOW);
        if (!DataHelper.IsEmpty(buffer)) {
            try {
                JSONObject jsonObject = new JSONObject(buffer);
                AckNewestFollowNotification(jsonObject, true);
                hasCache = true;
            } catch (Exception e) {
                if (lg.isDebug()) e.printStackTrace();
            }
        }

        // Falls back to the network when the cache is empty or cannot be parsed.
        if (!hasCache)
            RequestNewestFollowNotification();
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
            // 更新头像
            setAvatars();
        } catch (Exception e) {
            if (lg.isDebug()) e.printStackTrace();
        }
    }

}
