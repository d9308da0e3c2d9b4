/*
 * Drives one home-page tab that lists timeline posts with pull-to-refresh and load-more, for
 * either the trending square or the user feed as Tag selects, over the row list from getData()
 * shown by NewSqureAdapter. Requests run on background threads that call Get and post the reply
 * Message to message_queue. DispatchMessage routes each reply by its code to an Ack method that
 * parses the JSON, adds rows and refreshes the adapter. IsRepeat keeps rows unique by message id,
 * and lastMuzzikId is the paging cursor shared by the reply handlers and ReqSqureData. init must
 * run first, since it builds orgListview and listAdapter.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.OperateLinkAckData;
import com.jallemex.Muzzik.ackdata.OperateMusicAckData;
import com.jallemex.Muzzik.ackdata.OperateTopicAckData;
import com.jallemex.Muzzik.ackdata.OperateUserAckData;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.NewSqureAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.NewSqureItemFade;
import com.jallemex.Muzzik.view.NewSqureItemHasImage;
import com.jallemex.Muzzik.view.NewSqureItemHasImageFade;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.OperateMusic;
import com.jallemex.Muzzik.view.OperateMuzzik;
import com.jallemex.Muzzik.view.OperateMuzzikHasImage;
import com.jallemex.Muzzik.view.OperateNormalWeb;
import com.jallemex.Muzzik.view.OperateSingleTopic;
import com.jallemex.Muzzik.view.OperateUser;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewFade;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.jallemex.Muzzik.view.TimelineContextViewHasImageFade;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Device;
import config.cfg_Operate;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;
import config.cfg_viewType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.PushMuzzikSuccessPool;
import model.TwDetailPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.NoticeRequestFinishHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

/**
 * Besides server pages, the list takes rows from the local cache, hot picks read from a bundled
 * asset, one recommended operate card at a time, a pinned top post, and the user's own posts and
 * uploads. The request methods run their network calls on new threads and hand the results back as
 * Messages, and DispatchMessage passes those to the methods that change the rows.
 */
@SuppressLint("ClickableViewAccessibility")
public class NewSqure extends homePageSonPage {
    /**
     * Created in init and null until then, so setTag, the scroll listener and the Ack methods that
     * call notifyDataSetChanged depend on init having run.
     */
    public NewSqureAdapter listAdapter;
    /**
     * Same object as the inherited listview field assigned in init, kept under its concrete type
     * so this page can reach members such as lastItemIndex, firstItemIndex, speed, headView,
     * ScrollState and onRefreshComplete.
     */
    public BasePullDownRefreshListViewEx orgListview;

    public final int BROCAST_UPDATE_UPLOAD_PROGRESS = 0x2016;
    /**
     * Gate for load-more. A newest or page reply whose list is empty sets it false, after which
     * onLoadMore neither shows the footer nor sends a request; a pull-down refresh sets it true
     * again before asking for the newest data.
     */
    public boolean NeedRequestMore = true;
    /**
     * Head id seen by the last newest request. ReqNewestSqureData compares the next head against
     * it to set hasNewData, and merges hot picks only while it is non-empty, so the first refresh
     * after creation posts the server reply unmerged.
     */
    public String firstMuzzikId = "";
    /**
     * Paging cursor. Each newest or page reply replaces it, ReqSqureData sends it as the to or
     * from parameter, and PlayQueue.reSetData receives it after merges. While it is empty or null
     * the page request carries no cursor at all.
     */
    public String lastMuzzikId = null;
    /**
     * Set on the newest-request thread when the reply's head id differs from firstMuzzikId. It is
     * read there and in AckRequestNewestHotMuzzikFinish to place hot picks at index 1 instead of
     * 0, so a new top post keeps the first slot.
     */
    boolean hasNewData = false;

    /**
     * Last list speed handed to the adapter. Starting at -1 means the first onScroll passes the
     * current speed on, unless that speed is itself -1.
     */
    int lastSpeed = -1;
    /**
     * True from onResume until onPause. Loading-state messages (8220) and detail-image messages
     * (8292) are applied to the list only while it is true.
     */
    public boolean atTopPage = false;


    /**
     * Builds the list view with no over-scroll and no divider, wires its listeners, attaches a
     * NewSqureAdapter over getData() and sizes the view to the device screen; Tag starts as the
     * square key. An exception while building the adapter is printed and the rest of that block is
     * skipped, yet the hot-pick asset is still read when cfgVersion.NeedHotMuzziks() is true.
     */
    @Override
    public void init(Context context, Handler msgQ) {
        // Runs before anything else here, because the following lines read mContext and hand
        // message_queue to the adapter.
        super.init(context, msgQ);
        Tag = cfg_key.PageUse.KEY_PAGE_SQURE;

        orgListview = new BasePullDownRefreshListViewEx(mContext);
        orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        orgListview.setDivider(null);
        // The same value 12290 is passed to addFooterRefresh in onLoadMore, and DispatchMessage
        // answers code 12290 by cancelling the footer.
        orgListview.setLoadMoreFinishCode(12290);
        orgListview.headView.updateBackground(R.color.bg_new_squre_div);
        // The inherited listview field points at this same view, so code that uses listview, such
        // as the play-state updates in DispatchMessage, acts on this list.
        listview = orgListview;
        try {
            listAdapter = new NewSqureAdapter(mContext, message_queue, getData(), 0);
            listAdapter.setTag(Tag);
            listAdapter.setAdapterName(Tag);

            // initListView reads orgListview, message_queue and listAdapter and its listeners call
            // back into listAdapter, so it runs after both have been created and before the
            // adapter is attached.
            initListView();
            orgListview.setAdapter(listAdapter);
            // ViewPager layout params sized to the full device width and height reported by
            // cfg_Device.
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = cfg_Device.getWidth(mContext);
            params.height = cfg_Device.getHeight(mContext);
            orgListview.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hot-pick id list is read from the app's assets only when the version flag asks for
        // hot picks; otherwise hotMuzzikdata stays null until getHotMuzzikData loads it.
        if (cfgVersion.NeedHotMuzziks()) {
            InitHotMuzziks();
        }
    }

    /**
     * Changes which list this page serves: Tag drives the cache key in readCache, the endpoint and
     * request code in the request methods, and the cache written by AckReqNewestSqureData. The
     * adapter's tag and name are kept in step, so this throws if called before init while
     * listAdapter is still null.
     */
    public void setTag(String tag) {
        Tag = tag;
        listAdapter.setTag(Tag);
        listAdapter.setAdapterName(Tag);
    }

    /**
     * Fills the list from the last saved reply for the current user id: the square page reads the
     * trending cache and any other Tag reads the feed cache. The saved JSON goes through
     * AckReqSqureData as a cached page, so its rows are appended after existing ones, deduplicated
     * by id, and lastMuzzikId moves to its cursor.
     */
    public void readCache() {
        String jsonString = "";
        if (Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)) {
            jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheTrending, mContext, UserProfile.getId());
        } else {
            jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheFeed, mContext, UserProfile.getId());
        }
        // An empty cache leaves the list untouched; a string that is not valid JSON only prints
        // its stack trace in debug builds.
        if (!DataHelper.IsEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                AckReqSqureData(jsonObject, true);
            } catch (Exception e) {
                if (lg.isDebug()) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void initListView() {
        orgListview.setParentMessageQueue(message_queue);
        // Pull-down refresh logs the action, re-enables load-more and asks for the newest data.
        // Load-more, while allowed, first shows a footer tagged 12290 and then asks for the page
        // after lastMuzzikId, so a later cancel with that code has a footer to remove.
        orgListview.setonRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                Analyser.submitUserActionToUmeng(mContext, Tag, cfg_key.UserAction.KEY_UA_PULL_DOWN_REFRESH);
                NeedRequestMore = true;
                ReqNewestSqureData();
            }

            @Override
            public void onLoadMore() {
                if (NeedRequestMore) {
                    listAdapter.addFooterRefresh(lg.fromHere(), 12290);
                    ReqSqureData();
                }
            }
        });

        // Each scroll callback is forwarded to orgListview's own handlers first, before this
        // listener reads lastItemIndex, firstItemIndex and speed from it.
        orgListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last visible index when the current fling began, compared at rest to tell which way
            // the list travelled.
            int lastidx = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                orgListview.onScrollStateChanged(view, scrollState);

                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // At rest the adapter's fling mode ends first. After a fling the visible
                        // rows are refreshed with code 8265 and avatars are requested in the
                        // direction of travel; a touch scroll with no fling refreshes only the
                        // play buttons.
                        listAdapter.CancelFling();
                        if (true == isFling) {
                            try {
                                int len = orgListview.getChildCount();
                                for (int i = 0; i < len; i++) {
                                    try {
                                        View child = orgListview.getChildAt(i);
                                        if (null != child) {
                                            if (child instanceof NewSqureItemHasImage) {
                                                MuzzikMemoCache.isContainImage(((NewSqureItemHasImage) child).imageKey);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }
                            UIHelper.updateTimelineUI(orgListview, 8265);
                            // 按滚动方向请求下方或上方的图片
                            if (orgListview.lastItemIndex >= lastidx) {
                                // Example: a fling that began with last index 10 and stopped at 25
                                // asks for avatars of rows 25 to 30; one that stopped with last
                                // index 4 went upward, so firstItemIndex and the five rows before
                                // it are asked for instead.
                                ReqBelowImages(orgListview.lastItemIndex);
                            } else {
                                ReqAboveImages(orgListview.firstItemIndex);
                            }
                        } else {
                            // 如果没有fling发现
                            UIHelper.updateTimelinePlayButton(orgListview);
                        }
                        // Cleared at every idle state, whether or not a fling happened, so the
                        // next idle only reacts to a fling that started after this one.
                        isFling = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // Records where the fling started and puts the adapter in fling mode,
                        // which CancelFling undoes once the list comes to rest.
                        lastidx = orgListview.lastItemIndex;
                        isFling = true;
                        listAdapter.Fling();
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                orgListview.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);

                // The adapter hears about speed only when it changes, not on every onScroll call.
                if (lastSpeed != orgListview.speed) {
                    lastSpeed = orgListview.speed;
                    listAdapter.setSpeed(orgListview.speed);
                }
            }
        });

        orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int positon, long id) {

                // The list position is passed on unchanged; DispatchItemClickEvent works out the
                // data index from it.
                DispatchItemClickEvent(arg0, view, positon, id);
            }
        });

        // While a finger moves, avatars are requested around the touched row: rows below it while
        // the list still reports idle, rows above it once it reports touch scrolling. Each
        // direction is throttled to one request per cfg_Time.REQ_READ_AVATAR_DISTANCE
        // milliseconds. Returning false leaves the event to the list's normal handling.
        orgListview.setOnTouchListener(new View.OnTouchListener() {
            // Both timestamps start at -1, so the first move in each direction after creation
            // passes the throttle check at once.
            @SuppressLint("ClickableViewAccessibility")
            long lastScrollDown = -1;
            long lastScrollUp = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == orgListview.ScrollState()) {
                            long now = System.currentTimeMillis();
                            if (now - lastScrollUp > cfg_Time.REQ_READ_AVATAR_DISTANCE) {
                                lastScrollUp = now;
                                ReqBelowImages(orgListview.pointToPosition(x, y));
                            }
                        } else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == orgListview.ScrollState()) {
                            long now = System.currentTimeMillis();
                            if (now - lastScrollDown > cfg_Time.REQ_READ_AVATAR_DISTANCE) {
                                lastScrollDown = now;
                                ReqAboveImages(orgListview.pointToPosition(x, y));
                            }
                        }
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Set when a fling begins, by the scroll listener or by Fling(), and cleared at the next idle
     * state, where it decides between the full row refresh with image requests and the
     * play-button-only refresh.
     */
    public boolean isFling = false;

    public void Fling() {
        isFling = true;
    }


    /**
     * Turns a row click into page-switch and read-record messages on message_queue, reading the
     * row at list position minus one. User, music, topic and web cards open their own target pages
     * and record the card as read with code 12309, which this class handles in
     * AddOperateContentReadRecord. An OperateMuzzik card records the read and still opens the
     * detail page, as ordinary rows do. An exception drops the click, leaving only the printed
     * trace.
     */
    public void DispatchItemClickEvent(AdapterView<?> arg0, View view, int positon,
                                       long id) {
        try {
            // With no message queue the click sends nothing.
            if (null != message_queue) {
                View child = view;
                String msgid = (String) getData(positon - 1).get(
                        cfg_key.KEY_MSGID);
                // Stays true for ordinary rows and OperateMuzzik cards; the other card branches
                // clear it so the detail page for msgid is not opened on top of their own page.
                boolean needSwitchToMuzzikDetail = true;
                if (null != child) {
                    if (child instanceof OperateMuzzik) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString(cfg_key.KEY_MSGID, msgid);
                        msg.what = 12309;
                        msg.obj = bundle;
                        if (null != message_queue) {
                            message_queue.sendMessage(msg);
                        }
                    } else if (child instanceof OperateUser) {
                        // The users list comes from the row's KEY_USERS entry and the page switch
                        // carries its first user. A row without that entry sends nothing, yet the
                        // flag below is still cleared, so no detail page opens either.
                        ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) getData(
                                positon - 1).get(cfg_key.KEY_USERS);
                        if (null != data) {
                            message_queue.sendMessage(DataHelper.getPageSwitchMsg(
                                    null, 22,
                                    data.get(0)));
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString(cfg_key.KEY_MSGID,
                                    (String) getData(positon - 1).get(
                                            cfg_key.KEY_MSGID));
                            bundle.putString(
                                    cfg_key.KEY_TYPE,
                                    cfg_key.UserAction.KEY_UA_OPERATE_USER_CLICK);
                            msg.what = 12309;
                            msg.obj = bundle;
                            if (null != message_queue) {
                                message_queue.sendMessage(msg);
                            }
                        }
                        needSwitchToMuzzikDetail = false;
                    } else if (child instanceof OperateMusic) {
                        // The music page receives only the id, name, artist and hash copied out of
                        // the row, not the whole row map.
                        HashMap<String, Object> data = getData(positon - 1);
                        if (null != data) {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put(cfg_key.KEY_ID, data.get(cfg_key.KEY_ID));
                            params.put(cfg_key.KEY_MUSICNAME, data.get(cfg_key.KEY_MUSICNAME));
                            params.put(cfg_key.KEY_MUSICARTIST, data.get(cfg_key.KEY_MUSICARTIST));
                            params.put(cfg_key.KEY_MUSICHASH, data.get(cfg_key.KEY_MUSICHASH));
                            message_queue.sendMessage(DataHelper.getPageSwitchMsg(
                                    null, 89,
                                    params));

                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString(cfg_key.KEY_MSGID, (String) data.get(cfg_key.KEY_MSGID));
                            bundle.putString(
                                    cfg_key.KEY_TYPE,
                                    cfg_key.UserAction.KEY_OPERATE_MUSIC_CLICK);
                            msg.what = 12309;
                            msg.obj = bundle;
                            message_queue.sendMessage(msg);
                        }
                        needSwitchToMuzzikDetail = false;
                    } else if (child instanceof OperateSingleTopic) {
                        HashMap<String, Object> data = getData(positon - 1);
                        if (null != data) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString(cfg_key.KEY_MSGID, (String) data.get(cfg_key.KEY_MSGID));
                            bundle.putString(
                                    cfg_key.KEY_TYPE,
                                    cfg_key.UserAction.KEY_OPERATE_TOPIC_CLICK);
                            msg.what = 12309;
                            msg.obj = bundle;
                            message_queue.sendMessage(msg);

                            // The topic page opens with the first entry of the row's topic list;
                            // an empty or missing list still records the read but opens no page.
                            ArrayList<HashMap<String, Object>> arr = (ArrayList<HashMap<String, Object>>) data.get(cfg_key.KEY_TOPIC_LST);
                            if (null != arr && arr.size() > 0) {
                                HashMap<String, Object> topicData = arr.get(0);
                                message_queue.sendMessage(DataHelper.getPageSwitchMsg(
                                        message_queue, 52,
                                        topicData));
                            }
                        }
                        needSwitchToMuzzikDetail = false;
                    } else if (child instanceof OperateNormalWeb) {
                        // Unlike the other card branches, the web card takes its message id, URL,
                        // title, text and waiting-image key from fields of the clicked view rather
                        // than from the row data.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString(cfg_key.KEY_MSGID, ((OperateNormalWeb) child).mark_msgid);
                        bundle.putString(cfg_key.KEY_TYPE, cfg_key.UserAction.KEY_OPERATE_LINK_CLICK);
                        msg.what = 12309;
                        msg.obj = bundle;
                        message_queue.sendMessage(msg);

                        HashMap<String, Object> websiteData = new HashMap<String, Object>();
                        websiteData.put(cfg_key.KEY_IMAGE, ((OperateNormalWeb) child).wait_img_key);
                        websiteData.put(cfg_key.KEY_WEBSITE_URL, ((OperateNormalWeb) child).url);
                        websiteData.put(cfg_key.KEY_TITLE, ((OperateNormalWeb) child).title);
                        websiteData.put(cfg_key.KEY_MSG, ((OperateNormalWeb) child).content);
                        if (lg.isDebug()) {
                            lg.i(lg.fromHere(), "url", "" + ((OperateNormalWeb) child).url);
                        }
                        message_queue.sendMessage(DataHelper.getPageSwitchMsg(
                                message_queue, 90,
                                websiteData));

                        needSwitchToMuzzikDetail = false;
                    }
                }

                // Ordinary rows open the detail page with only the message id in the params map.
                if (needSwitchToMuzzikDetail) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(cfg_key.KEY_MSGID, msgid);
                    message_queue.sendMessage(DataHelper.getPageSwitchMsg(null,
                            23, params));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These three refresh re-share, share and comment state straight on the visible rows through
     * UIHelper; the row list itself is not changed.
     */
    public void AsynReMuzzikState() {
        UIHelper.updateReMuzzikStateInListView(orgListview);
    }

    public void AsynShareState() {
        UIHelper.updateShareStateInListView(orgListview);
    }

    public void AsynCommentState() {
        UIHelper.updateCommentStateInListView(orgListview);
    }

    /**
     * Requests only the poster's avatar for the row at pos; rows without a uid are skipped. An
     * index outside the list throws to the caller, and both window methods below catch it.
     */
    public void ReqItemImages(int pos) {
        if (getData().get(pos).containsKey(cfg_key.KEY_UID)) {
            CacheHelper.ReqUserAvatar((String) getData().get(pos).get(
                    cfg_key.KEY_UID));
        }
    }

    /**
     * Requests avatars for rows position through position+5, up to six rows, clipped at the end of
     * the list. Example: position 10 in a 13-row list covers rows 10, 11 and 12. A failing row is
     * skipped and the loop goes on to the next.
     */
    public void ReqBelowImages(int position) {
        int size = getData().size();
        int end = position + 5;
        for (int i = position; i < size; i++) {
            if (i <= end) {
                try {
                    ReqItemImages(i);
                } catch (Exception e) {

                }
            } else {
                break;
            }
        }
    }

    /**
     * Requests avatars for rows position down to position-5, with a start past the end pulled back
     * to the last row. Example: position 8 covers rows 8 down to 3. Unlike ReqBelowImages, the
     * first failing row stops the walk.
     */
    public void ReqAboveImages(int position) {
        int size = getData().size();
        int end = position - 5;
        if (position >= size) {
            position = size - 1;
        }
        for (int i = position; i >= 0; i--) {
            if (i >= end) {
                try {
                    ReqItemImages(i);
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Identifiers of uploads still in progress, keyed by upload key and music hash as
     * addUploadMuzzik adds them, with empty-string values. Created lazily by getUploadingQueue and
     * released in onDestroy.
     */
    private HashMap<String, Object> UploadingQueue;

    public boolean isInUploadingQueue(String filePath) {
        return getUploadingQueue().containsKey(filePath);
    }

    public HashMap<String, Object> getUploadingQueue() {
        if (null == UploadingQueue) {
            UploadingQueue = new HashMap<String, Object>();
        }
        return UploadingQueue;
    }

    /**
     * Finished-upload entries looked up by isUploadFinish, created lazily and released in
     * onDestroy.
     */
    private HashMap<String, Object> UploadFinishContainer = null;

    public boolean isUploadFinish(String filePath) {
        return getUploadFinishContainer().containsKey(filePath);
    }

    public HashMap<String, Object> getUploadFinishContainer() {
        if (null == UploadFinishContainer) {
            UploadFinishContainer = new HashMap<String, Object>();
        }
        return UploadFinishContainer;
    }

    /**
     * Handles code 8214. The bundle's file path is turned into the file's hash by FileHelper, and
     * only a hash still in the uploading queue is acted on: its progress is stored into the
     * matching rows, then pushed to each visible upload row of either fade type. A hash that is
     * not queued is ignored, and a missing bundle or a view failure only prints its trace.
     */
    public void UpdateProgress(Message msg) {
        try {
            Bundle bundle = (Bundle) msg.obj;
            String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
            String hashCode = FileHelper.getFileQiniuHashCode(mContext, filePath);
            if (isInUploadingQueue(hashCode)) {
                int progress = bundle.getInt(cfg_key.KEY_PROGRESS);
                UpdateProgress(hashCode, progress);
                if (lg.isDebug()) {
                    lg.i(lg.fromHere(), lg._FUNC_(), "progress = " + progress);
                }
                int len = orgListview.getChildCount();
                for (int i = 0; i < len; i++) {
                    View child = orgListview.getChildAt(i);
                    if (null != child) {
                        if (child instanceof NewSqureItemFade) {
                            ((NewSqureItemFade) child).updateProgress(hashCode, progress);
                            continue;
                        }
                        if (child instanceof NewSqureItemHasImageFade) {
                            ((NewSqureItemHasImageFade) child).updateProgress(hashCode, progress);
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one progress value to the rows whose hash matches, through DataHelper, which also
     * receives the uploading queue.
     */
    public void UpdateProgress(String md5, int progress) {
        DataHelper.UpdateProgress(getUploadingQueue(), getData(), md5, progress, null);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////
    // 结束图片上传

    public HashMap<String, String> getInCaseRepeatMap() {
        // Lazily creates the dedup map of message ids; its values are empty strings and only the
        // keys matter.
        if (null == InCaseRepeat) {
            InCaseRepeat = new HashMap<String, String>();
        }
        return InCaseRepeat;
    }

    /**
     * Afterwards IsRepeat admits every id once more; prepareForNewest calls this after trimming so
     * the next newest reply can be merged.
     */
    public void ClearRepeatCache() {
        getInCaseRepeatMap().clear();
    }

    /**
     * Forgets one id so a later row carrying it is admitted again; an id that is not present is a
     * no-op.
     */
    public void DeleteCacheRecord(String id) {
        if (getInCaseRepeatMap().containsKey(id)) {
            getInCaseRepeatMap().remove(id);
        }
    }

    /**
     * Check-and-mark: the first call for an id returns false and records it, and later calls
     * return true until the id is removed or the map cleared. A caller therefore marks an id as
     * seen just by asking, even if it then decides not to add the row. A null id is stored as a
     * key like any other.
     */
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
     * Drops items from the tail until a cached item is reached that was not just pushed. Server
     * items below the cached block are removed so a fresh response can replace them. If the tail
     * item has no datatype, get() returns null, equals throws, and trimming stops there.
     */
    public void prepareForNewest() {
        // 将低部所有非缓存的数据清掉，并重新记录数据
        while (getData().size() > 0) {
            int len = getData().size();
            try {
                if (!getData().get(len - 1).get(
                        cfg_key.KEY_DATATYPE).equals(
                        cfg_key.KEY_DATATYPE_CACHE)) {
                    getData().remove(len - 1);
                } else {
                    // Cached rows reported by PushMuzzikSuccessPool as just pushed are removed in
                    // this branch as well, so their copies in the new server reply can take their
                    // place.
                    if (PushMuzzikSuccessPool
                            .isJustPushSuccess((String) getData().get(
                                    len - 1).get(cfg_key.KEY_MSGID))) {
                        getData().remove(len - 1);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                if (lg.isDebug()) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // The dedup map is emptied after trimming, so ids of rows still at the head are accepted
        // again by the coming reply; the reply's own entries are still deduplicated against one
        // another while it is parsed.
        ClearRepeatCache();
    }

    /**
     * Parses one page array and appends its rows to the end of the list, returning how many were
     * added. Each entry's view type comes from its type string through cfg_viewType. Entries that
     * do not end up as type 1, that are not JSON objects, that fail to parse, or whose message id
     * was already seen are skipped. Each added row's id is announced on message_queue with code
     * 12302. Example: three entries, one repeating an earlier id, return 2.
     */
    public int AckJsonArray(JSONArray jsonArray, boolean isCache) {
        int len = jsonArray.length();
        int AddItemSum = 0;
        for (int i = 0; i != len; i++) {
            try {
                JSONObject item = jsonArray.optJSONObject(i);
                if (null == item || !(item instanceof JSONObject)) {
                    if (lg.isDebug()) {
                        if (null == item) {
                            lg.e(lg.fromHere(), "",
                                    "JSONObject IS EMPTY");
                        } else {
                            lg.e(lg.fromHere(), "JSONObject:",
                                    "" + item.toString());
                        }
                    }
                } else {
                    // Entries with no type field default to type 1 and are parsed by TwListAckData
                    // below.
                    int viewType = 1;
                    if (item.has(cfg_key.KEY_TYPE)) {
                        viewType = cfg_viewType.getViewType(item
                                .optString(cfg_key.KEY_TYPE));
                        // Type 8 entries are folded into 1, so muzzik cards inside a page are
                        // parsed like ordinary posts.
                        if (8 == viewType) {
                            viewType = 1;
                        }
                    }
                    if (1 == viewType) {
                        if (Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE) && (1 != viewType)) {
                            if ((getData().size() < 1)) {
                                if (!DataHelper.IsEmpty(UserProfile.getToken())) {
                                    continue;
                                }
                            }
                        }
                    } else {
                        continue;
                    }
                    switch (viewType) {
                        case 1: {
                            // TwListAckData turns the JSON item into a row map; a null result
                            // means the item could not be read, which is logged in debug builds
                            // and skipped.
                            TwListAckData Data = new TwListAckData();
                            if (null == Data.GetData(item)) {
                                if (lg.isDebug()) {
                                    lg.e(lg.fromHere(),
                                            lg._FUNC_(), "i:" + i
                                                    + " get.data.error");
                                }
                            } else {
                                // IsRepeat also records the id, so a second copy later in the same
                                // array, or one already in the list since the last clear, is
                                // dropped.
                                if (IsRepeat(Data
                                        .GetValuefromKey(cfg_key.KEY_MSGID))) {
                                    continue;
                                } else {
                                    DataHelper.appendElemIntoHashMapWithoutCheckRepeat(
                                            getData(), Data.GetMetaData());
                                    AddItemSum++;
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(cfg_key.KEY_MSGID,
                                            Data.GetValuefromKey(cfg_key.KEY_MSGID));
                                    // The bundle carries just the message id, and the message goes
                                    // out only when message_queue exists.
                                    msg.what = 12302;
                                    msg.obj = bundle;
                                    if (null != message_queue) {
                                        message_queue.sendMessage(msg);
                                    }
                                }
                            }
                            break;
                        }
                        case 10: {
                            OperateLinkAckData Data = new OperateLinkAckData();
                            if (null != Data.GetData(item)) {
                                if (IsRepeat(Data
                                        .GetValuefromKey(cfg_key.KEY_MSGID))) {
                                    continue;
                                } else {
                                    DataHelper.appendElemIntoHashMapWithoutCheckRepeat(
                                            getData(), Data.GetMetaData());
                                    AddItemSum++;
                                    Analyser.submitOperateDataToUmeng(mContext,
                                            Tag,
                                            cfg_key.OperateTitle.KEY_TITLE_LINK);
                                    if (lg.isDebug()) {
                                        lg.i(lg.fromHere(),
                                                lg._FUNC_(),
                                                "LinkCardShow");
                                    }
                                }
                            }
                            break;
                        }
                        case 5: {
                            OperateTopicAckData Data = new OperateTopicAckData();
                            if (null != Data.GetData(item)) {
                                if (IsRepeat(Data
                                        .GetValuefromKey(cfg_key.KEY_MSGID))) {
                                    continue;
                                } else {
                                    DataHelper.appendElemIntoHashMapWithoutCheckRepeat(
                                            getData(), Data.GetMetaData());
                                    AddItemSum++;
                                    Analyser.submitOperateDataToUmeng(mContext,
                                            Tag,
                                            cfg_key.OperateTitle.KEY_TITLE_TOPIC);
                                }
                            }
                            break;
                        }
                        case 8: {
                            TwListAckData Data = new TwListAckData();
                            if (null != Data.GetData(item)) {
                                if (IsRepeat(Data
                                        .GetValuefromKey(cfg_key.KEY_MSGID))) {
                                    continue;
                                } else {
                                    boolean hasImage = Data
                                            .Contains(cfg_key.KEY_IMAGE);
                                    if (hasImage) {
                                        Data.addData(
                                                cfg_key.KEY_TYPE,
                                                9);
                                    } else {
                                        Data.addData(
                                                cfg_key.KEY_TYPE,
                                                8);
                                    }
                                    DataHelper.appendElemIntoHashMapWithoutCheckRepeat(
                                            getData(), Data.GetMetaData());
                                    AddItemSum++;
                                    if (hasImage) {
                                        CacheHelper.ReqSmallDetailImage(Data
                                                .GetValuefromKey(cfg_key.KEY_IMAGE));
                                    }
                                }
                            }
                            break;
                        }
                        case 6:
                            OperateMusicAckData Data = new OperateMusicAckData();
                            if (null != Data.GetData(item)) {
                                if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
                                    DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                                    AddItemSum++;
                                    Analyser.submitOperateDataToUmeng(mContext, Tag, cfg_key.OperateTitle.KEY_TITLE_MUSIC);
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Debug builds log the array length against the number of rows added.
        if (lg.isDebug()) {
            lg.i(lg.fromHere(), lg._FUNC_(), "len:" + len
                    + ", AddItemSum:" + AddItemSum);
            if (AddItemSum == 0) {
                // 逐个检查数据包，打印空包
                for (int i = 0; i != len; i++) {
                    try {
                        JSONObject item = jsonArray.optJSONObject(i);
                        if (null == item || !(item instanceof JSONObject)) {
                            if (lg.isDebug()) {
                                if (null == item) {
                                    lg.e(lg.fromHere(), "",
                                            "JSONObject IS EMPTY");
                                } else {
                                    lg.e(lg.fromHere(),
                                            "JSONObject:", "" + item.toString());
                                }
                            }
                        } else {
                            if (item.has(cfg_key.KEY_TYPE)) {
                                item.optString(cfg_key.KEY_TYPE);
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
        return AddItemSum;
    }

    /**
     * Merges a fresh newest reply: trailing server rows are trimmed and the dedup map cleared, the
     * reply's list is appended, the cursor moves, a network reply is saved to the Tag's cache, and
     * the play queue is reset. A parse failure leads to another newest request. In every path
     * except the missing-list return, code 12296 is posted two seconds later, which
     * DispatchMessage answers with onRefreshComplete.
     */
    public void AckReqNewestSqureData(JSONObject jsonObject, boolean isCache) {
        prepareForNewest();
        try {
            JSONArray jsonArray = null;
            // A LUC reply without a list leaves jsonArray null and takes the missing-list path
            // below; an older reply without KEY_MUZZIK_LST throws instead and reaches the catch,
            // which re-requests as well.
            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                if (jsonObject.has(cfg_key.LUC.list)) {
                    jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
                }
            } else {
                jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
            }
            // A missing list triggers a new request, and handling of this reply stops there.
            if (null == jsonArray) {
                if (lg.isDebug()) {
                    lg.i(lg.fromHere(), lg._FUNC_(), "" + jsonObject);
                }
                ReqNewestSqureData();
                return;
            }
            int AddItemSum = AckJsonArray(jsonArray, isCache);

            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                // LUC replies carry the next cursor in LUC.from, with no fallback when it is
                // empty.
                lastMuzzikId = jsonObject.optString(cfg_key.LUC.from);
            } else {
                // Older replies give the cursor in KEY_TAIL; when it is empty, the last row's
                // message id is used. Example: no tail and 25 rows in the list gives the 25th
                // row's id.
                lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
                if (DataHelper.IsEmpty(lastMuzzikId)) {
                    if (getData().size() > 0) {
                        lastMuzzikId = (String) getData().get(getData().size() - 1).get(cfg_key.KEY_MSGID);
                    }
                }
            }
            // An empty page means there is nothing more to load.
            if (jsonArray.length() == 0) {
                NeedRequestMore = false;
            }
            // Only network replies are written back; a reply replayed with isCache true leaves the
            // stored copy as it is. The feed page writes the feed cache and any other Tag the
            // trending cache, both under the user id.
            if (!isCache) {
                if (Tag.equals(cfg_key.PageUse.KEY_PAGE_FEED)) {
                    ConfigHelper.WriteConfig(cfg_cache.cacheFeed, mContext, UserProfile.getId(), jsonObject.toString());
                } else {
                    ConfigHelper.WriteConfig(cfg_cache.cacheTrending, mContext, UserProfile.getId(), jsonObject.toString());
                    // With no login token the square reply is also stored under
                    // cfg_cache.empty_show_muzziks, written without a user id.
                    if (DataHelper.IsEmpty(UserProfile.getToken())) {
                        ConfigHelper.WriteConfig(mContext, cfg_cache.empty_show_muzziks, jsonObject.toString());
                    }
                }
            }
            // The adapter is refreshed only when at least one row was added, while the play queue
            // below is reset either way.
            if (AddItemSum > 0) {
                listAdapter.notifyDataSetChanged();
            }
            // PlayQueue receives the Tag, the whole row list and the new cursor after each merge,
            // even when no row was added.
            PlayQueue.reSetData(Tag, getData(), lastMuzzikId);
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
            // A reply that fails to parse triggers a new newest request before the delayed finish
            // code is posted.
            ReqNewestSqureData();
        }
        message_queue.sendEmptyMessageDelayed(12296, 2000);
    }

    /**
     * Converts a users array into row maps whose uid, name and avatar come from the id, name and
     * avatar fields, plus fans and follow flags. An entry missing id, name or avatar is skipped;
     * an empty or unreadable array gives an empty list, not null.
     */
    public ArrayList<HashMap<String, Object>> getUserArr(JSONArray jsonArray) {
        ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
        try {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put(cfg_key.KEY_UID, jsonObject2.getString(cfg_key.KEY_ID));
                    item.put(cfg_key.KEY_UNAME,
                            jsonObject2.getString(cfg_key.KEY_NAME));
                    item.put(cfg_key.KEY_AVATAR,
                            jsonObject2.getString(cfg_key.KEY_AVATAR));
                    // Both flags are written as false first and overwritten only when the entry
                    // has them, so every map in the result carries both keys.
                    item.put(cfg_key.KEY_ISFANS, false);
                    item.put(cfg_key.KEY_ISFOLLOW, false);
                    if (jsonObject2.has(cfg_key.KEY_ISFANS)) {
                        item.put(cfg_key.KEY_ISFANS,
                                jsonObject2.getBoolean(cfg_key.KEY_ISFANS));
                    }
                    if (jsonObject2.has(cfg_key.KEY_ISFOLLOW)) {
                        item.put(cfg_key.KEY_ISFOLLOW,
                                jsonObject2.getBoolean(cfg_key.KEY_ISFOLLOW));
                    }
                    arr.add(item);
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            return arr;
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * Builds one recommended-users card from a users reply and adds it only when the reply names
     * an artist. A cached reply appends it at the end. A live reply inserts it only if no type-7
     * row is already in the list: at the end when the list has fewer than three rows, otherwise at
     * index 2, or 1 when the first row is type 3. The analytics report carries an .Auth or
     * .NotAuth suffix by login state.
     */
    public boolean AckRequestUserDetailsForOperate(JSONObject jsonObject, String msgid, String title, boolean isCache) {
        if (lg.isDebug()) {
            lg.i(lg.fromHere(), "addReadOperateRecord", "isCache = " + isCache + " " + msgid);
        }
        boolean getDataSuccess = false;
        try {
            // 将获取到的用户数据处理成用户显示列表
            JSONArray jsonArray = jsonObject
                    .getJSONArray(cfg_key.KEY_USERS);
            ArrayList<HashMap<String, Object>> arr = getUserArr(jsonArray);

            jsonArray.length();

            OperateUserAckData Data = new OperateUserAckData();
            // IsRepeat runs only after the card parsed, and it marks msgid as seen even when the
            // reply has no artist and the card is dropped, so a later reply for the same msgid is
            // skipped.
            if (null != Data.GetData(arr, msgid, title)
                    && !IsRepeat(msgid)) {
                boolean hasRecommandType = false;
                if (jsonObject.has(cfg_key.KEY_ARTIST)) {
                    Data.addData(cfg_key.KEY_MUSICARTIST,
                            jsonObject.optString(cfg_key.KEY_ARTIST));
                    hasRecommandType = true;
                }
                // 有推荐数据才插入数据
                if (hasRecommandType) {
                    if (isCache) {
                        DataHelper.appendElemIntoHashMapWithoutCheckRepeat(
                                getData(), Data.GetMetaData());
                    } else {
                        int view_type;
                        boolean hasRecommandUser = false;
                        int size = getData().size();
                        int i = 0;
                        // Stops at the first row whose type is 7; rows whose type is missing or
                        // not an Integer fail the cast and are passed over.
                        for (; i < size; i++) {
                            try {
                                view_type = (Integer) getData(i).get(cfg_key.KEY_TYPE);
                                if (7 == view_type) {
                                    hasRecommandUser = true;
                                } else {
                                    continue;
                                }
                            } catch (Exception e) {
                                if (lg.isDebug()) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            break;
                        }
                        if (!hasRecommandUser) {
                            if (size < 3) {
                                DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                            } else {
                                // Example: a ten-row list whose first row is type 3 gets the card
                                // at index 1; with any other first type it goes to index 2.
                                int insertIndex = 2;
                                view_type = (Integer) getData(0).get(cfg_key.KEY_TYPE);
                                if (3 == view_type)
                                    insertIndex--;
                                DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(), insertIndex,
                                        Data.GetMetaData());
                            }
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }

            }
            // Reached whenever parsing and insertion threw nothing, including when the card was a
            // repeat, had no artist or was not inserted because a type-7 row exists, so true does
            // not mean a row was added.
            getDataSuccess = true;
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
        if (getDataSuccess) {
            String Suffix = ".Auth";
            if (DataHelper.IsEmpty(UserProfile.getToken())) {
                Suffix = ".NotAuth";
            }
            Analyser.submitOperateDataToUmeng(mContext, Tag + Suffix, cfg_key.OperateTitle.KEY_TITLE_USER);
        }
        return getDataSuccess;
    }

    /**
     * Handles code 12306: the JSON reply is read with logging, the title and msgid come from the
     * message bundle, and the card is handled as a live reply.
     */
    public void AckRequestUserDetailsForOperate(Message msg) {
        try {
            JSONObject jsonObject = JSONHelper.getResponseFromMessageAndLog(msg);
            String title = ((Bundle) msg.obj).getString(cfg_key.KEY_TITLE);
            String msgid = ((Bundle) msg.obj).getString(cfg_key.KEY_MSGID);

            AckRequestUserDetailsForOperate(jsonObject, msgid, title, false);

        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Handles code 12308, the cached variant. It appends the card at the end whenever it has an
     * artist, with no search for an existing type-7 row, and reports to analytics only when that
     * card was actually added.
     */
    public void AckRequestUserDetailsForOperateForCache(Message msg) {
        try {
            JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
            String title = ((Bundle) msg.obj).getString(cfg_key.KEY_TITLE);
            String msgid = ((Bundle) msg.obj).getString(cfg_key.KEY_MSGID);

            if (lg.isDebug()) {
                lg.i(lg.fromHere(), "addReadOperateRecord", "fromCache " + msgid);
            }
            boolean getDataSuccess = false;
            try {
                // 将获取到的用户数据处理成用户显示列表
                JSONArray jsonArray = jsonObject
                        .getJSONArray(cfg_key.KEY_USERS);
                ArrayList<HashMap<String, Object>> arr = getUserArr(jsonArray);
                OperateUserAckData Data = new OperateUserAckData();
                if (null != Data.GetData(arr, msgid, title) && !IsRepeat(msgid)) {
                    boolean hasRecommandType = false;
                    if (jsonObject.has(cfg_key.KEY_ARTIST)) {
                        Data.addData(cfg_key.KEY_MUSICARTIST,
                                jsonObject.optString(cfg_key.KEY_ARTIST));
                        hasRecommandType = true;
                        getDataSuccess = hasRecommandType;
                    }
                    // 有推荐数据才插入数据
                    if (hasRecommandType) {
                        DataHelper.appendElemIntoHashMapWithoutCheckRepeat(
                                getData(), Data.GetMetaData());
                        listAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                if (lg.isDebug()) {
                    e.printStackTrace();
                }
            }
            if (getDataSuccess) {
                String Suffix = ".Auth";
                if (DataHelper.IsEmpty(UserProfile.getToken())) {
                    Suffix = ".NotAuth";
                }
                Analyser.submitOperateDataToUmeng(mContext, Tag + Suffix, cfg_key.OperateTitle.KEY_TITLE_USER);
            }
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one page reply after the existing rows, without trimming or clearing the dedup map.
     * The list key follows the reply's LUC flag, and a missing list throws and is only printed.
     * The cursor becomes LUC.from or KEY_TAIL, with no fallback to the last row. An empty page
     * turns load-more off and removes the footer. Either way 12296 is posted after two seconds
     * and, when the version wants hot picks, RequestMoreHotMuzziks is called.
     */
    public void AckReqSqureData(JSONObject jsonObject, boolean isCache) {
        try {
            JSONArray jsonArray = null;
            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
            } else {
                jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
            }
            // The number of rows added decides only the adapter refresh; the cursor and the
            // empty-page check use the raw array.
            int AddItemSum = AckJsonArray(jsonArray, isCache);
            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                lastMuzzikId = jsonObject.optString(cfg_key.LUC.from);
            } else {
                lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
            }
            int len = jsonArray.length();
            if (len == 0) {
                NeedRequestMore = false;
                listAdapter.cancelFooterRefresh();
            }
            if (AddItemSum > 0) {
                listAdapter.notifyDataSetChanged();
            }
            PlayQueue.reSetData(Tag, getData(), lastMuzzikId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        message_queue.sendEmptyMessageDelayed(12296, 2000);// 两秒会收缩回来
        if (cfgVersion.NeedHotMuzziks()) {
            RequestMoreHotMuzziks();
        }
    }

    /**
     * Fetches the newest page on a new thread. A limit of 30 is sent on Wi-Fi, and a delayed 12296
     * is scheduled through NoticeRequestFinishHelper before the call. The square page uses the
     * trending URL with request code 34, the feed page the feed URL with 10033. After Get returns,
     * hot picks may be merged into the reply JSON in the message bundle; the message is then
     * posted and handed to CacheHelper.addTwCache whatever its outcome.
     */
    public void ReqNewestSqureData() {
        new Thread() {
            @Override
            public void run() {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The limit parameter is added only on Wi-Fi; otherwise the request carries no
                // limit.
                if (UserProfile.isWifi()) {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT,
                            "30"));
                }
                NoticeRequestFinishHelper
                        .DelayNoticeRequestNewestFinish(message_queue,
                                12296);
                String url = cfgUrl.trending();
                int requestCode = 34;
                if (Tag.equals(cfg_key.PageUse.KEY_PAGE_FEED)) {
                    url = cfgUrl.feed();
                    requestCode = 10033;
                }
                Message msg = Get(url, requestCode,
                        nameValuePairs);

                // 同步拼接最新还热门的音乐json
                try {
                    JSONObject jsonObject = JSONHelper
                            .getResponseFromMessage(msg);
                    JSONArray org = null;
                    if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                        org = jsonObject.optJSONArray(cfg_key.LUC.list);
                    } else {
                        org = jsonObject.optJSONArray(cfg_key.KEY_MUZZIK_LST);
                    }
                    String newest_msgid = null;
                    // The head id is the first entry's LUC._id for LUC replies and the top-level
                    // head field otherwise; an empty or unreadable head leaves hasNewData as it
                    // was.
                    if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                        try {
                            newest_msgid = org.getJSONObject(0)
                                    .optString(cfg_key.LUC._id);
                        } catch (Exception e) {
                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        newest_msgid = jsonObject.optString("head");
                    }
                    if (!DataHelper.IsEmpty(newest_msgid)) {
                        hasNewData = !newest_msgid.equals(firstMuzzikId);
                    }
                    // firstMuzzikId is empty until one newest reply has been read, so the first
                    // refresh posts the reply without hot picks.
                    if (!DataHelper.IsEmpty(firstMuzzikId)
                            && cfgVersion.NeedHotMuzziks()) {
                        // The hot-pick detail fetches run here on this same thread and block it
                        // before the reply is posted.
                        JSONArray hot = RequestNewestHotMuzziks();
                        if (null != hot) {
                            int pos = 0;
                            // When the head changed, the newest server entry is written first so
                            // the hot picks sit just below it.
                            if (hasNewData) {
                                pos = 1;
                            }

                            // The merged array is built as a string: the optional newest entry,
                            // then the hot picks, then the entries of the server list. Example:
                            // head changed, hot picks H1 and H2, server list A and B gives
                            // [A,H1,H2,A,B]; dedup in AckJsonArray keeps the first A, so the rows
                            // come out as A, H1, H2, B.
                            String ret = "[";
                            int len = hot.length();
                            if (1 == pos) {
                                try {
                                    if (lg.isDebug()) {
                                        lg.i(lg.fromHere(),
                                                "ReqNewestSqureData",
                                                "" + org.getJSONObject(0).toString());
                                    }
                                    // If the first element cannot be read, the catch only logs,
                                    // and the leading entry is left out.
                                    ret += org.getJSONObject(0).toString();
                                } catch (Exception e) {
                                    if (lg.isDebug()) {
                                        e.printStackTrace();
                                        lg.i(lg.fromHere(),
                                                lg._FUNC_(),
                                                "" + org.toString());
                                    }
                                }

                            }
                            for (int i = 0; i < len; i++) {
                                try {
                                    JSONObject ii = hot.getJSONObject(i);
                                    if (null != ii) {
                                        String iString = ii.toString();
                                        if (!DataHelper.IsEmpty(iString)) {
                                            // A comma is written only when something precedes
                                            // this item.
                                            if (ret.equals("[")) {
                                                ret += iString;
                                            } else {
                                                ret += ("," + iString);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    if (lg.isDebug()) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            len = org.length();
                            for (int i = 0; i < len; i++) {
                                try {
                                    JSONObject ii = org.getJSONObject(i);
                                    if (null != ii) {
                                        String iString = ii.toString();
                                        if (!DataHelper.IsEmpty(iString)) {
                                            ret += ("," + iString);
                                        }
                                    }
                                } catch (Exception e) {
                                    if (lg.isDebug()) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            ret += "]";
                            // The merged array replaces the list under the key chosen by
                            // cfgVersion.isLucVersion(), and the JSON string is written back into
                            // the bundle's KEY_REQ_RESPONSE before the message is posted.
                            if (cfgVersion.isLucVersion()) {
                                jsonObject.put(cfg_key.LUC.list,
                                        new JSONArray(ret));
                            } else {
                                jsonObject.put(cfg_key.KEY_MUZZIK_LST,
                                        new JSONArray(ret));
                            }
                            ((Bundle) msg.obj).putString(
                                    cfg_key.KEY_REQ_RESPONSE,
                                    jsonObject.toString());
                        }
                    }
                    // Taken from this reply's head, for the comparison made by the next newest
                    // request.
                    firstMuzzikId = newest_msgid;
                    if (lg.isDebug()) {
                        lg.i(lg.fromHere(), lg._FUNC_(),
                                "firstMuzzikId:" + firstMuzzikId);
                    }
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }

                // Posting comes after the merge, so the reply handler receives the combined list.
                if (null != message_queue) {
                    message_queue.sendMessage(msg);
                }

                CacheHelper.addTwCache(mContext, msg);
            }
        }.start();
    }

    /**
     * Fetches the page after the cursor on a new thread. The cursor goes out as KEY_TO under the
     * LUC version and KEY_FROM otherwise, and is left off while empty; Wi-Fi adds a limit of 30.
     * Request code is 36 for trending and 38 for the feed. The reply is posted whatever its
     * outcome, but cached only when HttpHelper reports success.
     */
    public void ReqSqureData() {
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                if (!DataHelper.IsEmpty(lastMuzzikId)) {
                    if (cfgVersion.isLucVersion()) {
                        nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TO,
                                lastMuzzikId));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair(
                                cfg_key.KEY_FROM, lastMuzzikId));
                    }
                }
                if (UserProfile.isWifi()) {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT,
                            "30"));
                }
                String url = cfgUrl.trending();
                int requestCode = 36;
                if (Tag.equals(cfg_key.PageUse.KEY_PAGE_FEED)) {
                    url = cfgUrl.feed();
                    requestCode = 38;
                }
                Message msg = Get(url,
                        requestCode,
                        nameValuePairs);
                if (null != message_queue) {
                    message_queue.sendMessage(msg);
                }
                if (HttpHelper.IsSuccessRequest(msg)) {
                    CacheHelper.addTwCache(mContext, msg);
                }
            }
        }.start();
    }

    /**
     * Asks for operate cards on a new thread with request code 40, but only on the feed page or
     * when the user has no login token; a logged-in square page skips it. DispatchMessage calls it
     * after each successful newest reply.
     */
    public void RequestOperateContent() {
        if (!Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)
                || DataHelper.IsEmpty(UserProfile.getToken())) {
            new Thread() {
                @Override
                public void run() {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    Message msg = Get(cfgUrl.operate(),
                            40, nameValuePairs);
                    if (null != message_queue) {
                        message_queue.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * Handles code 12309 from item clicks: the clicked card's msgid is saved as read through
     * CacheHelper and the action type goes to analytics. For an OperateMuzzik click the bundle
     * carries no type, so getString returns null for it. An empty msgid records nothing.
     */
    public void AddOperateContentReadRecord(Message msg) {
        try {
            Bundle bundle = ((Bundle) msg.obj);
            String msgid = bundle.getString(cfg_key.KEY_MSGID);
            if (lg.isDebug()) {
                lg.i(lg.fromHere(), "addReadOperateRecord", "" + bundle.getString(cfg_key.KEY_TYPE));
            }
            if (!DataHelper.IsEmpty(msgid)) {
                CacheHelper.addReadOperateRecord(mContext, msgid);
                Analyser.submitUserActionToUmeng(mContext, Tag, bundle.getString(cfg_key.KEY_TYPE));
            }
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles code 41 under the same page and login gate as RequestOperateContent. From a
     * successful reply it picks one card the user has not read: among unread entries of a known
     * card type with a non-empty time, the one that DataHelper.frontStringIsBigger ranks above the
     * best so far wins. The winner goes to insertOperataContent; if nothing qualifies, nothing is
     * inserted.
     */
    public void AckRequestOperateContent(Message msg) {
        if (!Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)
                || DataHelper.IsEmpty(UserProfile.getToken())) {
            try {
                if (HttpHelper.IsSuccessRequest(msg)) {
                    JSONObject readRecord = CacheHelper
                            .getOperateCacheData(mContext);
                    JSONObject jsonObject = JSONHelper
                            .getResponseFromMessage(msg);
                    JSONArray jsonArray = null;
                    if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                        jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
                    } else {
                        jsonArray = jsonObject
                                .optJSONArray(cfg_key.KEY_MUZZIK_LST);
                    }
                    int len = jsonArray.length();
                    int viewtype;
                    HashMap<String, Object> insertData = null;
                    // Holds the time of the card kept so far and starts empty.
                    String mark_time = "";
                    if (lg.isDebug()) {
                        lg.i(lg.fromHere(), "appearOperate", lg._FUNC_() + " len: " + len);
                    }
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String msgid = item.optString(cfg_key.KEY_ID);

                            if (lg.isDebug()) {
                                lg.i(lg.fromHere(), "appearOperate", msgid + " see: " + readRecord.has(msgid));
                            }
                            // Ids present in the read record from CacheHelper.getOperateCacheData
                            // are passed over.
                            if (!readRecord.has(msgid)) {
                                // Type strings map to view types 5 for topic, 6 for music, 7 for
                                // user, 8 for muzzik or feed cards and 10 for links; anything else
                                // stays 1, matches no case below and is not picked.
                                viewtype = 1;
                                if (item.has(cfg_key.KEY_TYPE)) {
                                    String type = item.optString(cfg_key.KEY_TYPE);
                                    if (type.equals(cfg_key.KEY_TOPIC_CARD)) {
                                        viewtype = 5;
                                    } else if (type.equals(cfg_key.KEY_MUISC_CARD)) {
                                        viewtype = 6;
                                    } else if (type.equals(cfg_key.KEY_USER_CARD)) {
                                        viewtype = 7;
                                    } else if (type.equals(cfg_key.KEY_MUZZIK_CARD) || type.equals(cfg_key.LUC.feedCard)) {
                                        viewtype = 8;
                                    } else if (type.equals(cfg_key.KEY_LINK_CARD)) {
                                        viewtype = 10;
                                    }
                                }
                                if (lg.isDebug()) {
                                    lg.i(lg.fromHere(), "appearOperate", msgid + " type: " + viewtype);
                                }
                                String time;
                                switch (viewtype) {
                                    case 10:
                                    case 6:
                                    case 5:
                                    case 7:
                                        if (cfgVersion.isLucVersion()) {
                                            time = item
                                                    .optString(cfg_key.LUC.updateAt);
                                        } else {
                                            time = item
                                                    .optString(cfg_key.KEY_REPOST_TIME);
                                        }
                                        // The time field is LUC.updateAt under the LUC version and
                                        // the repost time otherwise; mark_time moves only when the
                                        // card also parses, so a card that fails to parse does not
                                        // raise the bar for later ones.
                                        if (!DataHelper.IsEmpty(time) && DataHelper.frontStringIsBigger(time, mark_time)) {
                                            switch (viewtype) {
                                                case 10: {
                                                    OperateLinkAckData Data = new OperateLinkAckData();
                                                    if (null != Data.GetData(item)) {
                                                        insertData = Data.GetMetaData();
                                                        mark_time = time;
                                                    }
                                                    break;
                                                }
                                                case 6: {
                                                    OperateMusicAckData Data = new OperateMusicAckData();
                                                    if (null != Data.GetData(item)) {
                                                        insertData = Data.GetMetaData();
                                                        mark_time = time;
                                                    }
                                                    break;
                                                }
                                                case 5: {
                                                    OperateTopicAckData Data = new OperateTopicAckData();
                                                    if (null != Data.GetData(item)) {
                                                        Data.addData(cfg_key.KEY_TYPE, viewtype);
                                                        insertData = Data.GetMetaData();
                                                        mark_time = time;
                                                    }
                                                    break;
                                                }
                                                case 7: {
                                                    OperateUserAckData Data = new OperateUserAckData();
                                                    if (null != Data.GetData(item)) {
                                                        insertData = Data.GetMetaData();
                                                        mark_time = time;
                                                    }
                                                    break;
                                                }
                                            }
                                        }

                                        break;
                                    case 8: {
                                        if (cfgVersion.isLucVersion()) {
                                            time = item
                                                    .optString(cfg_key.LUC.updateAt);
                                        } else {
                                            time = item
                                                    .optString(cfg_key.KEY_REPOST_TIME);
                                        }
                                        if (!DataHelper.IsEmpty(time) && DataHelper.frontStringIsBigger(time, mark_time)) {
                                            TwListAckData Data = new TwListAckData();
                                            if (null != Data.GetData(item)) {
                                                // The picked muzzik card is typed 9 when it carries
                                                // an image and 8 otherwise.
                                                Data.addData(
                                                        cfg_key.KEY_TYPE,
                                                        Data.Contains(cfg_key.KEY_IMAGE) ?
                                                                9 : 8);
                                                insertData = Data.GetMetaData();
                                                mark_time = time;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (null != insertData) {
                        // 未读操作推荐找到了进行插入
                        insertOperataContent(insertData);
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
     * Inserts a picked operate card near the top, under the same page and login gate. Type-7 cards
     * are not inserted here. The slot is index 2, or 1 when the first row is type 3 or 4; an empty
     * list makes getData(0) fail and nothing is inserted. A new card is inserted, shown and
     * reported under a title chosen by type, with the muzzik title for other types such as 8 and
     * 9. The play queue is reset whether or not the card was a repeat.
     */
    public void insertOperataContent(HashMap<String, Object> insertData) {
        if (!Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)
                || DataHelper.IsEmpty(UserProfile.getToken())) {
            int view_type = (Integer) insertData.get(cfg_key.KEY_TYPE);
            if (7 != view_type) {
                int insertIndex = 2;
                try {
                    if (3 == (Integer) getData(0).get(cfg_key.KEY_TYPE)
                            || 4 == (Integer) getData(0).get(cfg_key.KEY_TYPE)) {
                        insertIndex--;
                    }
                    if (!IsRepeat((String) insertData.get(cfg_key.KEY_MSGID))) {
                        DataHelper.insertElemIntoHashMapWithOutCheckRepeat(
                                getData(), insertIndex, insertData);
                        listAdapter.notifyDataSetChanged();

                        String title = cfg_key.OperateTitle.KEY_TITLE_MUZZIK;
                        switch (view_type) {
                            case 6:
                                title = cfg_key.OperateTitle.KEY_TITLE_MUSIC;
                                break;
                            case 10:
                                title = cfg_key.OperateTitle.KEY_TITLE_LINK;
                                break;
                            case 7:
                                title = cfg_key.OperateTitle.KEY_TITLE_USER;
                                break;
                            case 5:
                                title = cfg_key.OperateTitle.KEY_TITLE_TOPIC;
                                break;
                        }
                        Analyser.submitOperateDataToUmeng(mContext, Tag, title);
                    }
                    PlayQueue.reSetData(Tag, getData(), lastMuzzikId);
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Renders the visible row whose mark_msgid equals msgid into a new ARGB_8888 bitmap of the
     * row's current size, for timeline rows with or without image, their fade variants and web
     * cards. Returns null when no such row is on screen, and if more than one matches the last one
     * drawn is returned. A row with zero width or height makes createBitmap throw, which is caught
     * for that row alone.
     */
    public Bitmap getMuzzikShot(String msgid) {
        Bitmap ret = null;
        try {
            int childCount = orgListview.getChildCount();
            for (int i = 0; i < childCount; i++) {
                try {
                    View child = orgListview.getChildAt(i);
                    if (null != child) {
                        if (child instanceof TimelineContextView) {
                            if (((TimelineContextView) child).mark_msgid.equals(msgid)) {
                                ret = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
                                child.draw(new Canvas(ret));
                            }
                        } else if (child instanceof TimelineContextViewHasImage) {
                            if (((TimelineContextViewHasImage) child).mark_msgid.equals(msgid)) {
                                ret = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
                                child.draw(new Canvas(ret));
                            }
                        } else if (child instanceof OperateNormalWeb) {
                            if (((OperateNormalWeb) child).mark_msgid.equals(msgid)) {
                                ret = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
                                child.draw(new Canvas(ret));
                            }
                        } else if (child instanceof TimelineContextViewFade) {
                            if (((TimelineContextViewFade) child).mark_msgid.equals(msgid)) {
                                ret = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
                                child.draw(new Canvas(ret));
                            }
                        } else if (child instanceof TimelineContextViewHasImageFade) {
                            if (((TimelineContextViewHasImageFade) child).mark_msgid.equals(msgid)) {
                                ret = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
                                child.draw(new Canvas(ret));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Debug builds log every incoming code except the ten listed, with a name from cfg_Operate;
     * the second switch then picks the handler, and codes not listed there go to the parent page.
     */
    @Override
    public void DispatchMessage(Message msg) {
        if (lg.isDebug()) {
            switch (msg.what) {
                case 8220:
                case 8221:
                case 8226:
                case 8230:
                case 8237:
                case 8292:
                case 12290:
                case 12296:
                case 12303:
                case 12318:
                    break;
                default:
                    if (lg.isDebug()) {
                        lg.i(lg.fromHere(), "msg.what", msg.what + " " + cfg_Operate.getMessageType(msg.what));
                    }
                    break;
            }
        }
        // Reply codes in this group are handled only when the body parses and reports success. 33,
        // 37 and 39 append a network page; 35 and 10034 merge a newest page, end the pull-down
        // refresh and ask for operate cards; 1056, 1058 and 1060 append a page passed as cached
        // data.
        switch (msg.what) {
            case 33:
            case 35:
            case 37:
            case 39:
            case 1056:
            case 1058:
            case 1060:
            case 10034:
                // Declared in this case but, since a switch shares one scope, reused by the 306
                // and 307 cases below.
                JSONObject jsonObject = null;
                jsonObject = JSONHelper.getResponseFromMessage(msg);
                if (null != jsonObject && JSONHelper.IsRequestSuccess(jsonObject)) {
                    switch (msg.what) {
                        case 33: {
                            AckReqSqureData(jsonObject, false);
                            break;
                        }
                        case 35:
                        case 10034: {
                            AckReqNewestSqureData(jsonObject, false);
                            orgListview.onRefreshComplete();
                            RequestOperateContent();
                            break;
                        }
                        case 37:
                        case 39: {
                            AckReqSqureData(jsonObject, false);
                            break;
                        }
                        case 1056: {
                            AckReqSqureData(jsonObject, true);
                            break;
                        }
                        case 1058: {
                            AckReqSqureData(jsonObject, true);
                            break;
                        }
                        case 1060: {
                            AckReqSqureData(jsonObject, true);
                            break;
                        }
                    }
                }
                break;
            case 41:
                AckRequestOperateContent(msg);
                break;
            case 12309:
                AddOperateContentReadRecord(msg);
                break;
            case 65:
                AckRequestTopMuzzik(msg);
                break;
            case 306:
                // Hot-pick replies: 306 inserts picks near the top and 307 appends them at the
                // end, each only on a successful body.
                jsonObject = JSONHelper.getResponseFromMessage(msg);
                if (null != jsonObject && JSONHelper.IsSuccessRequest(jsonObject)) {
                    AckRequestNewestHotMuzzikFinish(jsonObject);
                }
                break;
            case 307:
                jsonObject = JSONHelper.getResponseFromMessage(msg);
                if (null != jsonObject && JSONHelper.IsSuccessRequest(jsonObject)) {
                    AckRequestMoreHotMuzzikFinish(jsonObject);
                }
                break;
            case 12306:
                AckRequestUserDetailsForOperate(msg);
                break;
            case 12308:
                AckRequestUserDetailsForOperateForCache(msg);
                break;
            case 8214:
                UpdateProgress(msg);
                break;
            case 8292:
                try {
                    if (atTopPage) {
                        UIHelper.AssignmentDetailImageInListView(orgListview, msg);
                    }
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
                break;
            case 8210:
                AckWithPostTextMuzzikSuccess(msg);
                break;
            case 8222:
            case 8227:
            case 8260:
                // Play-state codes are applied to the visible rows of listview; the loading state
                // below is shown only while the page is on top.
                UIHelper.setPlayState_Stop(listview);
                break;
            case 8221:
                UIHelper.setPlayState_Play(listview);
                break;
            case 8220:
                if (atTopPage)
                    UIHelper.setPlayState_Loading(listview);
                break;
            case 8253:
                try {
                    UIHelper.forceUpdateTimelineImage(orgListview, 0);
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
                break;

            case 12303:
                // Message text for one row is filled in only while the list scrolls slowly;
                // msg.obj carries the msgid as a String.
                if (orgListview.isScrollSlow()) {
                    try {
                        String msgid = (String) msg.obj;
                        UIHelper.AssignmentMessageInListView(orgListview, msgid);
                    } catch (Exception e) {
                        if (lg.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 8252:
                AckWithPostMusicComment(msg);
                break;
            case 8236:
                AsynCommentState();
                break;
            case 12315:
                AsynReMuzzikState();
                break;
            case 8234:
                // 喜欢状态
                AsynMoveState();
                break;
            case 8235:
                AsynShareState();
                break;
            case 8297:
                AckWithReqSamePosters(msg);
                break;
            case 8298:
                CloseRecommandSamePosters(msg);
                break;
            // Load-more finish code, matching the one set on the list in init and given to the
            // footer in onLoadMore.
            case 12290:
                listAdapter.cancelFooterRefresh();
                break;
            // End of a newest request, posted with a delay by the request and reply paths: closes
            // the refresh header and refreshes the visible rows with code 8265.
            case 12296:
                if (lg.isDebug()) {
                    lg.i(lg.fromHere(), lg._FUNC_(), "request.newest.squre.data.finish");
                }
                orgListview.onRefreshComplete();
                try {
                    UIHelper.updateTimelineUI(orgListview, 8265);
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
                break;
            // Resets the play queue from the current rows and cursor without changing the list.
            case 12319:
                PlayQueue.reSetData(Tag, getData(), lastMuzzikId);
                break;
            case 8216:
                addUploadMuzzik(msg);
                break;
            // 12313 follows and 12314 unfollows the uid from the bundle across the visible rows.
            case 12313:
                try {
                    Bundle bundleb = (Bundle) msg.obj;
                    String uidb = (String) bundleb.get(cfg_key.KEY_UID);
                    updateFollowState(uidb, true);
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
                break;
            case 12314:
                // 更新用户关注
                try {
                    Bundle bundle = (Bundle) msg.obj;
                    String uid = (String) bundle.get(cfg_key.KEY_UID);
                    updateFollowState(uid, false);
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                super.DispatchMessage(msg);
                break;
        }
    }

    /**
     * Follow state is pushed to visible user cards on any page, but to timeline rows only on the
     * square page.
     */
    private void updateFollowState(String uid, boolean isFollow) {
        try {
            int len = orgListview.getChildCount();
            for (int i = 0; i < len; i++) {
                View child = orgListview.getChildAt(i);
                if (null != child) {
                    if (child instanceof OperateUser) {
                        if (isFollow) {
                            ((OperateUser) child).FollowUser(uid);
                        } else {
                            ((OperateUser) child).UnFollowUser(uid);
                        }
                    } else {
                        if (cfg_key.PageUse.KEY_PAGE_SQURE.equals(Tag)) {
                            if (child instanceof TimelineContextView) {
                                ((TimelineContextView) child).updateFollowState(uid, isFollow);
                            } else if (child instanceof TimelineContextViewHasImage) {
                                ((TimelineContextViewHasImage) child).updateFollowState(uid, isFollow);
                            }
                        }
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
     * Handles code 8216: a new upload's fade row, rebuilt from its task id, is pushed to the top
     * when it has a file path and an unseen id. Its upload key and music hash then enter the
     * uploading queue, so progress messages for either are applied to the row. A bundle without a
     * task id adds nothing.
     */
    public void addUploadMuzzik(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        TwListAckData Data = new TwListAckData();
        if (lg.isDebug()) {
            lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", "" + bundle.getInt(cfg_key.KEY_TASK_ID));
            lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", "" + bundle.toString());
        }
        if (bundle.containsKey(cfg_key.KEY_TASK_ID) && null != Data.GetDataForTwListlUploadFadeData(bundle.getInt(cfg_key.KEY_TASK_ID))) {
            if (Data.Contains(cfg_key.KEY_FILEPATH) && !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
                DataHelper.pushFrontElemIntoHashMapWithoutCheckRepeat(
                        getData(), Data.GetMetaData());
                listAdapter.notifyDataSetChanged();
                // 加入list 并设置为上传中状态
                getUploadingQueue().put(Data.GetValuefromKey(cfg_key.KEY_KEY),
                        "");
                getUploadingQueue().put(Data.GetValuefromKey(cfg_key.KEY_MUSICHASH),
                        "");
            }
        }
    }

    /**
     * Refreshes the like state on visible rows of four view types; rows of other types are left
     * alone.
     */
    public void AsynMoveState() {
        try {
            int len = orgListview.getChildCount();
            for (int i = 0; i < len; i++) {
                View child = orgListview.getChildAt(i);
                if (null != child) {
                    if (child instanceof TimelineContextView) {
                        ((TimelineContextView) child).updateLikeState();
                    } else if (child instanceof TimelineContextViewHasImage) {
                        ((TimelineContextViewHasImage) child).updateLikeState();
                    } else if (child instanceof OperateMuzzik) {
                        ((OperateMuzzik) child).updateLikeState();
                    } else if (child instanceof OperateMuzzikHasImage) {
                        ((OperateMuzzikHasImage) child).updateLikeState();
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
     * Handles code 8298: the first row whose id equals the string in msg.obj is marked as server
     * data and retyped 3 with an image or 1 without, then the adapter is refreshed. Later rows
     * with the same id are not touched.
     */
    public void CloseRecommandSamePosters(Message msg) {
        try {
            int len = getData().size();
            for (int i = 0; i < len; i++) {
                String msgid = (String) msg.obj;
                if (msgid.equals(getData().get(i).get(cfg_key.KEY_MSGID))) {
                    getData().get(i)
                            .put(cfg_key.KEY_DATATYPE,
                                    cfg_key.KEY_DATATYPE_SERVER);
                    if (getData().get(i).containsKey(cfg_key.KEY_IMAGE)) {
                        getData().get(i)
                                .put(cfg_key.KEY_TYPE,
                                        3);
                    } else {
                        getData().get(i)
                                .put(cfg_key.KEY_TYPE,
                                        1);
                    }
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles code 8297: each visible fade row, with or without image, is told to show its posted
     * users; rows are chosen by view type only, not by anything in the message.
     */
    public void AckWithReqSamePosters(Message msg) {
        if (lg.isDebug()) {
            lg.e(lg.fromHere(), "SamePosterRecommandBrocast",
                    "Recv SamePosterRecommandBrocast");
        }
        try {
            // 找到最新显示的item 标记用户
            int len = orgListview.getChildCount();
            for (int i = 0; i < len; i++) {
                View viewItem = orgListview.getChildAt(i);
                if (null != viewItem) {
                    if (viewItem instanceof TimelineContextViewFade) {
                        ((TimelineContextViewFade) viewItem).setPostedUsers();
                    } else if (viewItem instanceof TimelineContextViewHasImageFade) {
                        ((TimelineContextViewHasImageFade) viewItem).setPostedUsers();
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
     * Handles code 8252: the reply rebuilt from its task id is inserted at index 0 as server data
     * with recommendation turned off, and recorded in TwDetailPool. A repeated id adds nothing,
     * though the adapter is still refreshed.
     */
    public void AckWithPostMusicComment(Message msg) {
        Bundle bundle = ((Bundle) msg.obj);
        if (bundle.containsKey(cfg_key.KEY_TASK_ID)) {
            TwListAckData Data = new TwListAckData();
            if (null != Data.GetDataForReplyFadeData(bundle
                    .getInt(cfg_key.KEY_TASK_ID))) {
                if (IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {

                } else {
                    Data.inCaseOfEmpty();
                    Data.addData(cfg_key.KEY_DATATYPE,
                            cfg_key.KEY_DATATYPE_SERVER);
                    Data.addData(cfg_key.KEY_NEED_RECOMMAND, false);
                    DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(), 0,
                            Data.GetMetaData());
                    // 动态发送成功池表
                    TwDetailPool.addTwDetailInfo(Data.GetMetaData());
                }
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles code 8210 for a post that finished sending. Without a file path the row is pushed to
     * the top with progress 100, unless its id was already seen. With a file path the uploading
     * row already in the list is switched over by DataHelper.DataTypeChange, using the path and
     * the new msgid.
     */
    public void AckWithPostTextMuzzikSuccess(Message msg) {
        Bundle bundle = ((Bundle) msg.obj);
        TwListAckData Data = new TwListAckData();
        if (bundle.containsKey(cfg_key.KEY_TASK_ID) && null != Data.GetData(bundle
                .getInt(cfg_key.KEY_TASK_ID))) {
            if (!Data.Contains(cfg_key.KEY_FILEPATH)) {// NO IMAGE
                if (IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
                    if (lg.isDebug()) {
                        lg.i(lg.fromHere(), "MSGID REPEAT", Data.GetValuefromKey(cfg_key.KEY_MSGID) + " MSGID REPEAT");
                    }
                } else {
                    Data.inCaseOfEmpty();
                    Data.addData(cfg_key.KEY_PROGRESS, 100);
                    DataHelper.pushFrontElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                    Data.addData(cfg_key.KEY_TYPE, 1);
                    if (Data.Contains(cfg_key.KEY_IMAGE)) {
                        Data.addData(cfg_key.KEY_TYPE, 3);
                    }
                    if (lg.isDebug()) {
                        lg.i(lg.fromHere(), "add item to head", "" + Data.GetMetaData().toString());
                    }
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                // has image 更新进度
                DataHelper.DataTypeChange(getUploadingQueue(), getData()
                        , Data.GetValuefromKey(cfg_key.KEY_FILEPATH)
                        , Data
                        .GetValuefromKey(cfg_key.KEY_MSGID), listAdapter);
            }
        }

    }


    /**
     * Marks the page as no longer on top, which stops loading-state and detail-image updates from
     * being applied.
     */
    @Override
    public void onPause() {
        super.onPause();
        atTopPage = false;
    }

    /**
     * Marks the page as on top, refreshes the adapter when DataHelper.getDeleteTwSum reports a
     * count above zero for the rows, and calls UIHelper.forceUpdateTimelineImage on the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        atTopPage = true;
        if (DataHelper.getDeleteTwSum(getData(), 0) > 0) {
            listAdapter.notifyDataSetChanged();
        }
        try {
            UIHelper.forceUpdateTimelineImage(orgListview, 0);
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the hot-pick list and both markers and releases the two upload maps; a failure here is
     * only logged in debug builds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            hotMuzzikdata.clear();
            hotMuzzikdata = null;
            last_read_hot_muzzik = null;
            last_read_more_muzzik = null;
            GabageCollectionHelper.ReleaseHashMap(UploadFinishContainer);
            GabageCollectionHelper.ReleaseHashMap(UploadingQueue);
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hot-pick message ids, one per non-empty line of the hot.muzziks asset, in file order.
     */
    public ArrayList<String> hotMuzzikdata;
    /**
     * Id of the last hot pick fetched for the top of the list, persisted under
     * cfg_cache.cacheLastHotMuzzik so the next newest request continues after it.
     */
    String last_read_hot_muzzik = "";
    /**
     * Id of the first hot pick inserted by AckRequestNewestHotMuzzikFinish, set only when that
     * pick was new to the list.
     */
    String last_read_more_muzzik = "";

    /**
     * Appends the asset's non-empty lines to hotMuzzikdata, creating the list if needed; calling
     * it again on a filled list appends the lines a second time. A missing or unreadable asset
     * leaves the list as it was, logged in debug builds.
     */
    public void InitHotMuzziks() {
        if (hotMuzzikdata == null) {
            hotMuzzikdata = new ArrayList<String>();
        }
        try {
            InputStream inputStream = mContext.getAssets().open(
                    "hot.muzziks");
            String muzziks = DataHelper.ReadContentFromFiles(inputStream);
            String[] muzziksArr = muzziks.split("\\n");
            for (String muzzik : muzziksArr) {
                if (!DataHelper.IsEmpty(muzzik)) {
                    hotMuzzikdata.add(muzzik);
                }
            }
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upper bound on hot picks gathered per request.
     */
    final int fetch_hot_muzzik_count = 4;

    /**
     * Loads the asset only while the list is still null.
     */
    public void getHotMuzzikData() {
        if (hotMuzzikdata == null) {
            InitHotMuzziks();
        }
    }

    /**
     * Runs on the newest-request thread and blocks on one detail request per id tried. Only the
     * square page gets picks; other pages get null. Starting just after the saved last id, it
     * walks forward collecting successful detail replies until four are gathered or the list ends,
     * then saves the last id collected. Failed ids are skipped without counting, and an exception
     * outside the loop returns null.
     */
    public JSONArray RequestNewestHotMuzziks() {
        JSONArray jsonArray = null;
        if (!cfg_key.PageUse.KEY_PAGE_SQURE.equals(Tag)) {
            return jsonArray;
        }
        try {
            last_read_hot_muzzik = ConfigHelper.ReadConfig(mContext,
                    cfg_cache.cacheLastHotMuzzik);
            getHotMuzzikData();
            // Default start when no saved id is found: the current timestamp modulo 10.
            int pos = (int) DataHelper.CgetCurrentTimeStamp() % 10;
            int size = hotMuzzikdata.size();
            if (!DataHelper.IsEmpty(last_read_hot_muzzik)) {
                for (int i = 0; i < size; i++) {
                    try {
                        String item = hotMuzzikdata
                                .get(i);
                        if (item.equals(last_read_hot_muzzik)) {
                            pos = i + 1;
                            break;
                        }
                    } catch (Exception e) {
                        if (lg.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // A start at the last index or beyond falls back to the timestamp rule. Example: 20
            // ids with the saved id at index 18 gives pos 19, which is not below 19, so the start
            // is reset.
            if (pos >= size - 1) {
                pos = (int) DataHelper.CgetCurrentTimeStamp() % 10;
            }
            if (lg.isDebug()) {
                ToastHelper.SendToastMessage(BackgroundService.message_queue,
                        "hot.muzzik.pos " + pos + " " + last_read_hot_muzzik);
            }

            int cnt = 0;
            JSONObject jsonObject = null;

            jsonArray = new JSONArray();
            // Example: start 6 in a 20-id list with every reply good fetches ids 6 to 9 and saves
            // id 9.
            for (; cnt < fetch_hot_muzzik_count && pos < size; pos++) {
                try {
                    String msgid = hotMuzzikdata
                            .get(pos);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    Message msg = Get(cfgUrl.mdetail(msgid),
                            64, nameValuePairs);
                    if (null != msg) {
                        jsonObject = JSONHelper.getResponseFromMessage(msg);
                        if (null != jsonObject
                                && JSONHelper.IsSuccessRequest(jsonObject)) {
                            jsonArray.put(jsonObject);
                            last_read_hot_muzzik = msgid;
                            cnt++;
                        }
                    }
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            // The marker is saved even when no pick was fetched, in which case it still holds the
            // value read at the start.
            ConfigHelper.WriteConfig(mContext, cfg_cache.cacheLastHotMuzzik,
                    last_read_hot_muzzik);
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * Handles code 306: each new pick from the reply is inserted at index 0, or 1 when the head
     * changed, so each later pick lands above the earlier ones. Example: picks H1 then H2 at index
     * 1 leave the rows as top, H2, H1. The first pick's id becomes last_read_more_muzzik when it
     * was new. The adapter is refreshed and RequestMoreHotMuzziks is called afterwards.
     */
    public void AckRequestNewestHotMuzzikFinish(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject
                    .getJSONArray(cfg_key.KEY_MUZZIK_LST);
            int len = jsonArray.length();
            int pos = 0;
            if (hasNewData) {
                // skip the home muzzik auto
                pos = 1;
            }
            for (int i = 0; i < len; i++) {
                JSONObject jsObject = jsonArray.getJSONObject(i);
                TwListAckData data = new TwListAckData();
                if (null != data.GetData(jsObject)) {
                    String msgid = data.GetValuefromKey(cfg_key.KEY_MSGID);
                    if (!IsRepeat(msgid)) {
                        if (lg.isDebug()) {
                            lg.i(lg.fromHere(), "HotMuzziks", msgid + "");
                        }
                        getData().add(pos,
                                data.GetMetaData());
                        if (i == 0) {
                            last_read_more_muzzik = msgid;
                        }
                    }

                }
            }
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
        if (null != listAdapter) {
            listAdapter.notifyDataSetChanged();
        }
        RequestMoreHotMuzziks();
    }

    public void RequestMoreHotMuzziks() {
        if (!DataHelper.IsEmpty(UserProfile.getToken())
                && !Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)
                && !DataHelper.IsEmpty(last_read_more_muzzik)
                && cfg_key.PageUse.KEY_PAGE_SQURE.equals(Tag)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        getHotMuzzikData();
                        int pos = 0;
                        int size = hotMuzzikdata.size();
                        for (int i = 0; i < size; i++) {
                            try {
                                String item = hotMuzzikdata
                                        .get(i);
                                if (item
                                        .equals(last_read_more_muzzik)) {
                                    pos = i - 1;
                                    break;
                                }
                            } catch (Exception e) {
                                if (lg.isDebug()) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (lg.isDebug()) {
                            ToastHelper.SendToastMessage(
                                    BackgroundService.message_queue,
                                    "more.hot.muzzik.pos " + pos + " "
                                            + last_read_more_muzzik);
                        }

                        int cnt = 0;
                        JSONObject jsonObject = null;

                        JSONArray jsonArray = new JSONArray();
                        for (; cnt < fetch_hot_muzzik_count && pos >= 0; pos--) {
                            try {
                                String msgid = hotMuzzikdata
                                        .get(pos);
                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                Message msg = Get(
                                        cfgUrl.mdetail(msgid),
                                        64,
                                        nameValuePairs);

                                if (null != msg) {
                                    jsonObject = JSONHelper
                                            .getResponseFromMessage(msg);
                                    if (null != jsonObject
                                            && JSONHelper.IsSuccessRequest(jsonObject)) {
                                        jsonArray.put(jsonObject);
                                        last_read_more_muzzik = msgid;
                                        cnt++;
                                    }
                                }
                            } catch (Exception e) {
                                if (lg.isDebug()) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 写入缓存记录
                        ConfigHelper.WriteConfig(mContext,
                                cfg_cache.cacheLastHotMuzzik, last_read_hot_muzzik);
                        jsonObject = new JSONObject();
                        jsonObject.put(cfg_key.KEY_MUZZIK_LST, jsonArray);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt(cfg_key.KEY_STATECODE, 200);
                        bundle.putString(cfg_key.KEY_REQ_RESPONSE,
                                jsonObject.toString());
                        msg.what = 307;
                        msg.obj = bundle;
                        if (null != msg && null != message_queue) {
                            message_queue.sendMessage(msg);
                        }
                        CacheHelper.addTwCache(mContext, msg);
                    } catch (Exception e) {
                        if (lg.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Handles code 307: new picks are appended after the existing rows, deduplicated by id, and
     * the adapter is refreshed; a reply without KEY_MUZZIK_LST adds nothing.
     */
    public void AckRequestMoreHotMuzzikFinish(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject
                    .getJSONArray(cfg_key.KEY_MUZZIK_LST);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsObject = jsonArray.getJSONObject(i);
                TwListAckData data = new TwListAckData();
                if (null != data.GetData(jsObject)) {
                    String msgid = data.GetValuefromKey(cfg_key.KEY_MSGID);
                    if (!IsRepeat(msgid)) {
                        if (lg.isDebug()) {
                            lg.i(lg.fromHere(), "HotMuzziks", "More " + msgid);
                        }
                        DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), data.GetMetaData());
                    }

                }
            }
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
        if (null != listAdapter) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks for a pinned top post on a new thread, only for a logged-in user on a page other than
     * the square. The stored top id is fetched with request code 64 unless it is empty or equals
     * the id last shown, and the reply is posted to message_queue.
     */
    public void CheckTopMuzzik() {
        if (DataHelper.IsEmpty(UserProfile.getToken())
                || Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {

                try {
                    String top_msgid = ConfigHelper.ReadConfig(mContext,
                            cfg_key.KEY_TOP_MUZZIK);
                    if (!DataHelper.IsEmpty(top_msgid)) {
                        String last_show_top_msgid = ConfigHelper.ReadConfig(
                                mContext, cfg_key.KEY_LAST_SHOW_MUZZIK);
                        if (!DataHelper.IsEmpty(last_show_top_msgid)
                                && last_show_top_msgid.equals(top_msgid)) {
                            return;
                        }

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        Message msg = Get(cfgUrl.mdetail(top_msgid),
                                64,
                                nameValuePairs);
                        if (null != message_queue) {
                            message_queue.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Handles code 65: on a successful reply the post goes to index 0 if its id is new, is saved
     * as the last shown top id so CheckTopMuzzik will not fetch it again, and is cached when no
     * cache entry exists yet. A failed request changes nothing.
     */
    public void AckRequestTopMuzzik(Message msg) {
        if (!HttpHelper.IsSuccessRequest(msg)) {
        } else {
            try {
                JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                TwListAckData Data = new TwListAckData();
                if (null != Data.GetData(jsonObject)) {
                    String msgid = Data.GetValuefromKey(cfg_key.KEY_MSGID);
                    if (!IsRepeat(msgid)) {
                        // Inserted directly at index 0 of the row list rather than through
                        // DataHelper, ahead of every other row.
                        getData().add(0, Data.GetMetaData());
                        ConfigHelper.WriteConfig(mContext,
                                cfg_key.KEY_LAST_SHOW_MUZZIK, msgid);
                        CacheHelper.addTwCacheIfNoCache(mContext, msgid, jsonObject.toString());
                    }
                }
                listAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                if (lg.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
