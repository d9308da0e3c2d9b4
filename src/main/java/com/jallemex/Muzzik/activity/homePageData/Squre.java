/*
 * Drives one pull-to-refresh timeline page that shows either the trending list or the feed list,
 * chosen by Tag, with its rows held in the getData() list that listAdapter reads. Requests run on
 * new threads through Get and post their result Messages to message_queue. DispatchMessage routes
 * each what code to an Ack method that parses the JSON, filters repeated ids through the
 * InCaseRepeat map, appends or inserts rows, notifies the adapter and resets PlayQueue with
 * lastMuzzikId. Pull-down trims the list and fetches the newest page, optionally splicing in
 * details for ids listed in the hot.muzziks asset, while load-more pages backward from
 * lastMuzzikId until an empty page clears NeedRequestMore. Operation cards, recommended-user
 * cards, pinned entries, posted items and upload progress are merged into the same list, and
 * scroll and touch listeners pace avatar and image requests around the visible rows.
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

import com.jallemex.Muzzik.ackdata.OperateLinkAckData;
import com.jallemex.Muzzik.ackdata.OperateMusicAckData;
import com.jallemex.Muzzik.ackdata.OperateTopicAckData;
import com.jallemex.Muzzik.ackdata.OperateUserAckData;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.TwListAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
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
import util.ui.UIHelper;

/**
 * Suppresses the lint check raised by the setOnTouchListener call in initListView, whose listener
 * never calls performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class Squre extends homePageSonPage {

        public TwListAdapter listAdapter;		// 标准的列表适配器 , 用于向ListView控件提供数据
        /**
         * Created in init and also stored in the listview field. Code here uses orgListview for
         * the members only this class has, such as lastItemIndex, firstItemIndex, speed,
         * ScrollState and onRefreshComplete, while the play-state calls in DispatchMessage take
         * listview.
         */
        public BasePullDownRefreshListViewEx orgListview;

        /**
         * Message code for upload progress. DispatchMessage routes it to UpdateProgress(Message),
         * which expects a Bundle holding the file path and an int progress.
         */
        public final int BROCAST_UPDATE_UPLOAD_PROGRESS = 8214;

        /**
         * Gate for load-more: onLoadMore requests another page only while this is true.
         * AckReqSqureData sets it false when a page comes back with zero elements, and onRefresh
         * sets it true again, so a pull-down always re-enables paging.
         */
        public boolean NeedRequestMore = true;
        /**
         * Head id from the previous ReqNewestSqureData response, written on that worker thread. It
         * stays empty until the first response arrives, so hot-entry splicing is skipped on the
         * first refresh. Comparing the next head against it decides hasNewData.
         */
        public String firstMuzzikId = "";
        /**
         * Paging cursor that ReqSqureData sends as KEY_TO and that PlayQueue.reSetData receives.
         * Each page ack sets it from LUC.from or KEY_TAIL. While it is null or empty, a load-more
         * request carries no cursor at all.
         */
        public String lastMuzzikId = null;

        /**
         * Builds the list view and adapter and then wires the listeners. It must run before
         * setTag, readCache or any message handling, because they all dereference listAdapter and
         * orgListview. Tag is fixed to the square page here; setTag can change it afterwards.
         */
        @Override
        public void init(Context context, Handler msgQ) {

                super.init(context, msgQ);
                Tag = cfg_key.PageUse.KEY_PAGE_SQURE;				                                    /* 本标签页唯一的Tag标志 */

                orgListview = new BasePullDownRefreshListViewEx(mContext);
                // Turns off the overscroll effect and the row dividers before the adapter is
                // attached.
                orgListview.setOverScrollMode(BasePullDownRefreshListViewEx.OVER_SCROLL_NEVER);
                orgListview.setDivider(null);
                // Registers 12290 as the load-more finish code. onLoadMore passes the same value
                // to addFooterRefresh, and DispatchMessage cancels the footer when a 12290 message
                // arrives, so all three places must agree on it.
                orgListview.setLoadMoreFinishCode(12290);

                // The same instance goes into listview, which the UIHelper play-state calls in
                // DispatchMessage use.
                listview = orgListview;

                try {

                        // The adapter reads its rows from getData(). Every later add, insert or
                        // remove on that list therefore needs a notifyDataSetChanged call before
                        // it shows on screen.
                        listAdapter = new TwListAdapter(mContext, message_queue, getData() , 0);
                        listAdapter.setTag(Tag);
                        listAdapter.setAdapterName(Tag);

                        // Listeners are wired before setAdapter. If constructing the adapter
                        // throws, the catch below skips initListView, setAdapter and the layout
                        // params, and the page has neither listeners nor adapter.
                        initListView();
                        orgListview.setAdapter(listAdapter);

                        // 对PullDownRefreshListView , 需要为其指定父控件的layout params
                        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                        // The list is sized to the full device width and height from cfg_Device,
                        // not to the size of its parent.
                        params.width = cfg_Device.getWidth(mContext);
                        params.height = cfg_Device.getHeight(mContext);
                        orgListview.setLayoutParams(params);

                } catch (Exception e) {
                        e.printStackTrace();
                }

                // Loads the hot.muzziks id list only when the version flag enables hot entries.
                // Otherwise hotMuzzikdata stays null until getHotMuzzikData fills it on demand.
                if(cfgVersion.NeedHotMuzziks()) {
                        InitHotMuzziks();
                }
        }

        /**
         * Renames the page and keeps the adapter's tag and name in step. Tag picks the trending or
         * feed URL, the cache keys and the guards used throughout, so change it before the first
         * request. Calling this before init throws, because listAdapter is still null.
         */
        public void setTag(String tag) {
                Tag = tag;
                listAdapter.setTag(Tag);
                listAdapter.setAdapterName(Tag);
        }

        /**
         * Shows the stored response before the network answers. The square tag reads the trending
         * cache and every other tag reads the feed cache, both keyed by the user id; an empty
         * string skips parsing. The data goes through AckReqSqureData with isCache true, so rows
         * are appended like a load-more page and lastMuzzikId comes from the cached response.
         */
        public void readCache() {

                String jsonString = "";
                if(Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)) {
                        jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheTrending , mContext, UserProfile.getId());
                } else {
                        jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheFeed , mContext, UserProfile.getId());
                }

                if( ! DataHelper.IsEmpty(jsonString) ) {
                        try {
                                // Text that is not valid JSON lands in the catch, and the list
                                // stays as it was.
                                JSONObject jsonObject = new JSONObject(jsonString);
                                AckReqSqureData(jsonObject, true);
                        } catch (Exception e) {
                                if(lg.isDebug())
                                        e.printStackTrace();
                        }
                }
        }

        /**
         * Wires the refresh, scroll, click and touch handling. init calls it once after the
         * adapter exists, because every callback uses listAdapter.
         */
        public void initListView() {

                // 为列表设置父层级的messagequeue
                orgListview.setParentMessageQueue(message_queue);
                // Pull-down re-enables paging and fetches the newest page, while load-more fetches
                // an older page from lastMuzzikId.
                orgListview.setonRefreshListener(new OnRefreshListener() {

                        @Override
                        public void onRefresh() {
                                // Reports the pull-down to analytics under the page Tag before the
                                // request starts.
                                Analyser.submitUserActionToUmeng(mContext , Tag , cfg_key.UserAction.KEY_UA_PULL_DOWN_REFRESH);
                                // Re-armed here because an earlier empty page may have cleared it.
                                NeedRequestMore = true ;
                                ReqNewestSqureData();
                        }

                        @Override
                        public void onLoadMore() {
                                // Once an empty page has cleared NeedRequestMore, reaching the
                                // bottom neither shows a footer nor sends a request.
                                if ( NeedRequestMore ) {
                                        listAdapter.addFooterRefresh(lg.fromHere() , 12290);
                                        ReqSqureData();
                                }
                        }
                });

                orgListview.setOnScrollListener(new AbsListView.OnScrollListener() {

                        // Last visible index captured when a fling starts. It is compared with the
                        // index at the next idle state to tell whether the fling moved down or up.
                        int lastidx = 0;

                        public void onScrollStateChanged(AbsListView view,int scrollState) {

                                // setOnScrollListener holds a single listener, so each event is
                                // first forwarded to orgListview's own handler, and only then
                                // acted on here.
                                orgListview.onScrollStateChanged(view, scrollState);
                                switch (scrollState) {

                                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                        // Remembers where the fling began and switches the adapter
                                        // into its fling mode.
                                        lastidx = orgListview.lastItemIndex;
                                        isFling = true;
                                        listAdapter.Fling();
                                        break;

                                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                                        // On idle the adapter leaves fling mode. After a fling the
                                        // whole visible timeline is redrawn and images are
                                        // requested in the direction travelled; after a plain drag
                                        // only the play buttons are refreshed.
                                        listAdapter.CancelFling();
                                        if (isFling) {

                                                UIHelper.updateTimelineUI(orgListview, 8265);
                                                // Example: a fling starts with lastItemIndex 12 and
                                                // stops at 20, so images for rows 20 to 25 are
                                                // requested. If it stops at 8 instead, rows from
                                                // firstItemIndex upward toward row 0 are requested.
                                                // An unchanged index counts as moving down.
                                                if (orgListview.lastItemIndex >= lastidx) {
                                                        ReqBelowImages(orgListview.lastItemIndex);
                                                } else {
                                                        ReqAboveImages(orgListview.firstItemIndex);
                                                }
                                        } else {
                                                UIHelper.updateTimelinePlayButton(orgListview);
                                        }
                                        // Cleared so that the next idle state without a fling
                                        // takes the play-button path.
                                        isFling = false;
                                        break;

                                default:
                                        break;
                                }
                        }

                        public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                orgListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                                // Passes the speed to the adapter only when it differs from
                                // lastSpeed, so a steady scroll does not call setSpeed on every
                                // frame.
                                if (lastSpeed != orgListview.speed) {
                                        lastSpeed = orgListview.speed;
                                        listAdapter.setSpeed(lastSpeed);
                                }
                        }

                });

                // Row clicks are handed on with the raw list position; DispatchItemClickEvent maps
                // it to a data index.
                orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                                DispatchItemClickEvent(parent, view, positon, id);
                        }

                });

                orgListview.setOnTouchListener(new View.OnTouchListener() {

                        // Time in milliseconds of the last request in each direction. The value -1
                        // lets the first move in each direction pass the throttle.
                        long lastScrollUp = -1;
                        long lastScrollDown = -1;

                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                                // pointToPosition maps the touch point to a row and returns -1,
                                // AdapterView.INVALID_POSITION, when no row is under the finger.
                                // For -1, ReqAboveImages does nothing, and ReqBelowImages fails on
                                // index -1, swallows that and still loads rows 0 to 4.
                                int x = (int) event.getX();
                                int y = (int) event.getY();
                                switch (event.getAction()) {

                                case MotionEvent.ACTION_MOVE:

                                        // While the list is idle, a move requests rows below the
                                        // touch point; during a touch scroll it requests rows
                                        // above. Each direction fires at most once per
                                        // REQ_READ_AVATAR_DISTANCE milliseconds.
                                        if (orgListview.ScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                                // 上滑
                                                long now = System.currentTimeMillis();
                                                // Example: if the interval were 500 ms, moves at 0,
                                                // 200 and 600 ms would request images at 0 and 600
                                                // ms only, and the 600 ms move would become the new
                                                // reference.
                                                if (now - lastScrollUp > cfg_Time.REQ_READ_AVATAR_DISTANCE) {
                                                        lastScrollUp = now;
                                                        ReqBelowImages(orgListview.pointToPosition(x, y));
                                                }
                                        } else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == orgListview.ScrollState()) {
                                                // 下滑
                                                long now = System.currentTimeMillis();
                                                if (now - lastScrollDown > cfg_Time.REQ_READ_AVATAR_DISTANCE) {
                                                        lastScrollDown = now;
                                                        ReqAboveImages(orgListview.pointToPosition(x, y));
                                                }
                                        }
                                        break;

                                default:
                                        break;
                                }
                                // Returning false leaves the event unconsumed, so the list still
                                // scrolls and delivers item clicks.
                                return false;
                        }
                });
        }

        /**
         * Marks a fling from outside the scroll listener, so the next idle state takes the
         * full-redraw path and then clears the flag.
         */
        public void Fling() {
                isFling = true;
        }

        /**
         * Turns a row click into messages on message_queue. The data row is getData(positon - 1),
         * one less than the list position. User, music, topic and web operation cards send a read
         * record (12309, handled by AddOperateContentReadRecord) and switch to their own page.
         * Every other row, including OperateMuzzik cards, opens the detail page with code 23 for
         * the row's msgid. Any exception, such as a missing row, is caught and the click is
         * dropped.
         */
        public void DispatchItemClickEvent(AdapterView<?> parent, View view, int positon, long id) {
                try {
                        if (message_queue != null) {

                                View child = view;
                                // Read before the view-type checks, so if this lookup throws, no
                                // message is sent for the click at all.
                                String msgid = (String) getData(positon - 1).get(cfg_key.KEY_MSGID);

                                // 运营卡片自行处理跳转，其余条目进入详情页
                                boolean needSwitchToMuzzikDetail = true;
                                // The class of the clicked row view, not the row data, decides the
                                // branch taken.
                                if(null != child) {

                                        // An OperateMuzzik card only sends a read record here,
                                        // with a msgid but no KEY_TYPE. It leaves
                                        // needSwitchToMuzzikDetail true, so it also opens the
                                        // detail page below.
                                        if( child instanceof  OperateMuzzik  ) {

                                                Message msg = new Message();
                                                Bundle bundle = new  Bundle();

                                                bundle.putString(cfg_key.KEY_MSGID, msgid);
                                                msg.what = 12309;
                                                msg.obj = bundle;
                                                if ( null != message_queue) {
                                                        message_queue.sendMessage(msg);
                                                }
                                        } else if( child instanceof OperateUser ) {
                                                // 跳转到新的子页面

                                                ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) getData(positon-1).get(cfg_key.KEY_USERS);
                                                // A user card switches to the page for the first
                                                // user in its KEY_USERS list (code 22) and then
                                                // records the click. When the list is missing,
                                                // nothing is sent, but the detail page is still
                                                // suppressed.
                                                if( null != data ) {

                                                        // The switch message is posted before the read
                                                        // record, so the target page receives its message
                                                        // first.
                                                        Message msg = DataHelper.getPageSwitchMsg(null, 22, data.get(0));
                                                        message_queue.sendMessage(msg);

                                                        msg = new Message();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(cfg_key.KEY_MSGID , (String)getData(positon - 1).get(cfg_key.KEY_MSGID));

                                                        bundle.putString(cfg_key.KEY_TYPE, cfg_key.UserAction.KEY_UA_OPERATE_USER_CLICK);
                                                        msg.what = 12309;
                                                        msg.obj = bundle;
                                                        if(null != message_queue) {
                                                                message_queue.sendMessage(msg);
                                                        }
                                                }
                                                needSwitchToMuzzikDetail = false;
                                        } else if( child instanceof OperateMusic ) {

                                                // Only the id, name, artist and hash are copied into
                                                // a new map for the music page (code 89); the row
                                                // map itself is not passed on.
                                                HashMap<String, Object> data = getData(positon-1);
                                                if( null != data ) {

                                                        HashMap<String, Object>item = new HashMap<>();
                                                        item.put(cfg_key.KEY_ID, data.get(cfg_key.KEY_ID));
                                                        item.put(cfg_key.KEY_MUSICNAME,data.get(cfg_key.KEY_MUSICNAME));
                                                        item.put(cfg_key.KEY_MUSICARTIST, data.get(cfg_key.KEY_MUSICARTIST));
                                                        item.put(cfg_key.KEY_MUSICHASH, data.get(cfg_key.KEY_MUSICHASH));

                                                        Message msg = DataHelper.getPageSwitchMsg(null, 89, item);
                                                        message_queue.sendMessage(msg);

                                                        msg = new Message();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(cfg_key.KEY_MSGID , (String)data.get(cfg_key.KEY_MSGID));

                                                        bundle.putString(cfg_key.KEY_TYPE,    cfg_key.UserAction.KEY_OPERATE_MUSIC_CLICK);
                                                        msg.what = 12309;
                                                        msg.obj = bundle;
                                                        message_queue.sendMessage(msg);

                                                }
                                                needSwitchToMuzzikDetail = false;

                                        } else if( child instanceof OperateSingleTopic) {

                                                // Records the topic click first, then opens the
                                                // first entry of KEY_TOPIC_LST with code 52. An
                                                // empty or missing topic list sends only the read
                                                // record.
                                                HashMap<String,Object> data = getData(positon - 1);
                                                if( null != data ) {

                                                        Message msg = new Message();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(cfg_key.KEY_MSGID , (String)data.get(cfg_key.KEY_MSGID));
                                                        bundle.putString(cfg_key.KEY_TYPE,    cfg_key.UserAction.KEY_OPERATE_TOPIC_CLICK);
                                                        msg.what = 12309;
                                                        msg.obj = bundle;
                                                        message_queue.sendMessage(msg);

                                                        ArrayList<HashMap<String, Object>> arr =  (ArrayList<HashMap<String, Object>>)data.get(cfg_key.KEY_TOPIC_LST);
                                                        if( null != arr && arr.size() > 0) {

                                                                HashMap<String, Object> topicData = arr.get(0);

                                                                msg = DataHelper.getPageSwitchMsg(message_queue , 52 , topicData);

                                                                message_queue.sendMessage(msg);
                                                        }
                                                }
                                                needSwitchToMuzzikDetail = false;

                                        } else if(child instanceof OperateNormalWeb ) {

                                                // Web cards take their msgid, image key, url, title
                                                // and text from fields of the OperateNormalWeb view
                                                // rather than from getData, and open the web page
                                                // with code 90.
                                                Message msg = new Message();
                                                Bundle bundle = new Bundle();
                                                bundle.putString(cfg_key.KEY_MSGID , ((OperateNormalWeb)child).mark_msgid);
                                                bundle.putString(cfg_key.KEY_TYPE , cfg_key.UserAction.KEY_OPERATE_LINK_CLICK);
                                                msg.what = 12309;
                                                msg.obj = bundle;
                                                message_queue.sendMessage(msg);

                                                HashMap<String, Object> websiteData = new HashMap<>();
                                                websiteData.put(cfg_key.KEY_IMAGE, ((OperateNormalWeb) child).wait_img_key);
                                                websiteData.put(cfg_key.KEY_WEBSITE_URL, ((OperateNormalWeb) child).url);
                                                websiteData.put(cfg_key.KEY_TITLE, ((OperateNormalWeb) child).title);
                                                websiteData.put(cfg_key.KEY_MSG, ((OperateNormalWeb) child).content);

                                                if(lg.isDebug())
                                                        lg.i(lg.fromHere() , "url", ""+((OperateNormalWeb) child).url);

                                                message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 90, websiteData));
                                                needSwitchToMuzzikDetail = false;
                                        }

                                }

                                // Reached for plain entries and OperateMuzzik cards. The detail
                                // page receives a map that holds only the msgid.
                                if ( needSwitchToMuzzikDetail ) {
                                        HashMap<String, Object>item = new HashMap<>();
                                        item.put(cfg_key.KEY_MSGID, msgid);

                                        message_queue.sendMessage(DataHelper.getPageSwitchMsg( null , 23 , item));
                                }
                        }

                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Redraws the re-post state of the visible rows; DispatchMessage calls it for 12315.
         */
        public void AsynReMuzzikState() {
                UIHelper.updateReMuzzikStateInListView(orgListview);
        }

        /**
         * Redraws the share state of the visible rows; DispatchMessage calls it for 8235.
         */
        public void AsynShareState() {
                UIHelper.updateShareStateInListView(orgListview);
        }

        /**
         * Redraws the comment state of the visible rows; DispatchMessage calls it for 8236.
         */
        public void AsynCommentState() {
                UIHelper.updateCommentStateInListView(orgListview);
        }

        /**
         * Requests the avatar for one data row when the row carries a user id. An index outside
         * getData() throws, and both callers catch it.
         */
        public void ReqItemImages(int pos) {

                if (getData().get(pos).containsKey(cfg_key.KEY_UID)) {
                        CacheHelper.ReqUserAvatar((String) getData().get(pos).get(cfg_key.KEY_UID));
                }
        }

        /**
         * Loads avatars for the row at position and the five after it, six rows in all, limited by
         * the list size. Example: with size 10 and position 7, rows 7, 8 and 9 are requested. A
         * failure on one row is swallowed, and the loop moves on to the next.
         */
        public void ReqBelowImages(int position) {

                int size = getData().size();
                int end = position + 5;
                for (int i = position; i < size && i <= end; i++) {
                        try {
                                ReqItemImages(i);
                        } catch (Exception e) {
                        }
                }
        }

        /**
         * Loads avatars for position and up to five rows above it, never going below row 0. end is
         * computed before position is clamped to the last row. Example: size 10 and position 12
         * give end 7 and a start of 9, so rows 9, 8 and 7 are requested; position 3 gives rows 3
         * down to 0. Unlike ReqBelowImages, the first failure ends the loop.
         */
        public void ReqAboveImages(int position) {

                int size = getData().size();
                int end = position - 5;
                position = position >= size ? (size - 1) : position;
                for (int i = position; i >= 0 && i >= end; i--) {
                        try {
                                ReqItemImages(i);
                        } catch (Exception e) {
                                if(lg.isDebug())
                                        e.printStackTrace();
                                break;
                        }
                }
        }

        /**
         * Keys of uploads still in progress. addUploadMuzzik adds each upload row's KEY_KEY and
         * KEY_MUSICHASH values, and UpdateProgress(Message) acts only on hashes found here.
         * Created lazily by getUploadingQueue.
         */
        private HashMap<String, Object> UploadingQueue;
        public boolean isInUploadingQueue(String filePath) {
                return getUploadingQueue().containsKey(filePath);
        }

        /**
         * Creates the map on first use, so callers never see null before onDestroy releases it.
         */
        public HashMap<String, Object> getUploadingQueue() {
                if (UploadingQueue == null) {
                        UploadingQueue = new HashMap<>();
                }

                return UploadingQueue;
        }

        /**
         * Map checked by isUploadFinish. It is created lazily by getUploadFinishContainer and
         * released in onDestroy.
         */
        private HashMap<String, Object> UploadFinishContainer;

        public boolean isUploadFinish(String filePath) {
                return getUploadFinishContainer().containsKey(filePath);
        }

        public HashMap<String, Object> getUploadFinishContainer() {

                if (UploadFinishContainer == null) {
                        UploadFinishContainer = new HashMap<>();
                }
                return UploadFinishContainer;
        }

        /**
         * Handles the 8214 progress message. The Bundle's file path is turned into a hash with
         * FileHelper, and only a hash already in the uploading queue is processed, so progress for
         * other files is ignored. A match updates the row data first and then every visible fade
         * view, passing the hash and the percentage.
         */
        public void UpdateProgress(Message msg) {

                try {

                        Bundle bundle = (Bundle)msg.obj;
                        String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
                        String hashCode = FileHelper.getFileQiniuHashCode(mContext, filePath);

                        if(isInUploadingQueue(hashCode)) {

                                int progress = bundle.getInt(cfg_key.KEY_PROGRESS);
                                UpdateProgress(hashCode, progress);

                                if(lg.isDebug())
                                        lg.i(lg.fromHere(), lg._FUNC_(), "progress = " + progress);

                                // Only child views attached to the list receive the update here;
                                // the row data changed above covers the rest.
                                int len = orgListview.getChildCount();
                                for(int i = 0 ; i < len ; i++) {

                                        View child = orgListview.getChildAt(i);
                                        if( null != child) {

                                                if( child instanceof TimelineContextViewFade) {

                                                        ((TimelineContextViewFade)child).updateProgress(hashCode, progress);
                                                } else if( child instanceof TimelineContextViewHasImageFade ) {

                                                        ((TimelineContextViewHasImageFade)child).updateProgress(hashCode, progress);
                                                }
                                        }
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Delegates to DataHelper.UpdateProgress with the uploading queue and the row list; md5 is
         * the hash computed in UpdateProgress(Message).
         */
        public void UpdateProgress(String md5 , int progress) {
                DataHelper.UpdateProgress(getUploadingQueue(), getData(), md5, progress, null);
        }

        /**
         * Last speed sent to the adapter. Starting at -1 makes the first onScroll always send one.
         */
        int lastSpeed = -1;
        /**
         * Set of ids already placed in the list, held as keys of InCaseRepeat with empty-string
         * values and created on first use. IsRepeat both tests and records an id, and
         * prepareForNewest clears the whole map before a refresh.
         */
        public HashMap<String, String> getInCaseRepeatMap() {
                if (InCaseRepeat == null) {
                        InCaseRepeat = new HashMap<>();
                }
                return InCaseRepeat;
        }

        /**
         * Forgets every recorded id, so the next page's entries are no longer counted as repeats.
         */
        public void ClearRepeatCache() {
                getInCaseRepeatMap().clear();
        }

        /**
         * Removes one id so the same entry can be accepted again later; an id that is not present
         * is ignored.
         */
        public void DeleteCacheRecord(String id) {
                if (getInCaseRepeatMap().containsKey(id)) {
                        getInCaseRepeatMap().remove(id);
                }
        }

        /**
         * Check-and-record: the first call for an id stores it and returns false, and every later
         * call returns true until the id is cleared. Because the call itself marks the id as
         * taken, it needs to come right before the insert it guards. A null id is stored like any
         * other key, since HashMap accepts null.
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
         * Readies the list for a newest-page response. It walks from the tail, dropping entries
         * whose KEY_DATATYPE is not the cache type or whose msgid PushMuzzikSuccessPool reports as
         * just pushed, and stops at the first cache-type entry it keeps. Example: [A server, B
         * cache, C server] loses C and keeps A and B, because the walk stops at B. The repeat map
         * is then cleared, so the ids of kept rows are no longer recorded.
         */
        public void prepareForNewest() {

                // 从尾部移除非缓存类型及刚发布成功的条目
                while ( getData().size() > 0 ) {

                        int len = getData().size();
                        try {
                                // An entry without KEY_DATATYPE throws on equals, and the catch
                                // removes it as well, so the walk keeps going.
                                if ( ! getData().get(len - 1).get(cfg_key.KEY_DATATYPE).equals(cfg_key.KEY_DATATYPE_CACHE)) {
                                        getData().remove(len - 1);
                                } else if (PushMuzzikSuccessPool.isJustPushSuccess((String) getData().get(len - 1).get(cfg_key.KEY_MSGID))) {
                                        getData().remove(len-1);
                                } else {
                                        break;
                                }
                        } catch (Exception e) {
                                if(lg.isDebug())
                                        e.printStackTrace();
                                getData().remove(len - 1);
                        }
                }
                ClearRepeatCache();
        }

        /**
         * Converts one JSON page into rows appended to getData() and returns how many were added.
         * Each element's type string is mapped through cfg_viewType, and a missing type means 1, a
         * plain entry. Types 1 and 8 are parsed as TwListAckData, 5 as a topic card, 6 as a music
         * card and 10 as a link card; any other type is dropped. Repeated ids are filtered by
         * IsRepeat, and a bad element is logged and skipped without stopping the loop.
         */
        public int AckJsonArray(JSONArray jsonArray , boolean isCache) {

                int AddItemSum = 0;
                int len = jsonArray.length();
                for (int i = 0; i != len; i++) {
                        try {

                                JSONObject item = jsonArray.optJSONObject(i);
                                // optJSONObject returns null for an element that is not an object,
                                // so such elements go to the debug-log branch below.
                                if (null != item && item instanceof JSONObject) {

                                        int viewType = 1;
                                        if (item.has(cfg_key.KEY_TYPE)) {
                                                viewType = cfg_viewType.getViewType(item.optString(cfg_key.KEY_TYPE));
                                        }

                                        // 已登录的广场页，首条必须是普通推文
                                        if( Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE) && viewType != 1 && getData().size() < 1 && ! DataHelper.IsEmpty(UserProfile.getToken())){
                                                continue;
                                        }

                                        switch (viewType) {

                                        case 1:

                                                TwListAckData Data = new TwListAckData();
                                                if (Data.GetData(item) != null) {

                                                        // Each new plain entry also posts message 12302
                                                        // carrying its msgid to message_queue.
                                                        if ( !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
                                                                DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                                                                AddItemSum++;

                                                                Message msg = new Message();
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString(cfg_key.KEY_MSGID, Data.GetValuefromKey(cfg_key.KEY_MSGID));
                                                                msg.what = 12302;
                                                                msg.obj = bundle;
                                                                if (null != message_queue) {
                                                                        message_queue.sendMessage(msg);
                                                                }
                                                        }
                                                } else {
                                                        if(lg.isDebug())
                                                                lg.e(lg.fromHere(), lg._FUNC_(), "i:" + i + " get.data.error");
                                                }
                                                break;

                                        case 8:

                                                TwListAckData Data3 = new TwListAckData();
                                                if (Data3.GetData(item) != null) {

                                                        if ( ! IsRepeat(Data3.GetValuefromKey(cfg_key.KEY_MSGID))) {

                                                                // Type 8 entries are re-tagged 9 when they have an
                                                                // image and stay 8 otherwise. For the 9 case the
                                                                // small detail image is requested right away.
                                                                boolean hasImage = Data3.Contains(cfg_key.KEY_IMAGE);
                                                                Data3.addData(cfg_key.KEY_TYPE , hasImage ? 9 : 8);
                                                                DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data3.GetMetaData());
                                                                AddItemSum++;

                                                                if(hasImage) {
                                                                        CacheHelper.ReqSmallDetailImage(
                                                                        Data3.GetValuefromKey(cfg_key.KEY_IMAGE));
                                                                }
                                                        }
                                                }

                                                break;

                                        case 5:			/* 单个话题卡 */
                                                OperateTopicAckData tdata = new OperateTopicAckData();
                                                if(tdata.GetData(item) != null) {

                                                        if( ! IsRepeat(tdata.GetValuefromKey(cfg_key.KEY_MSGID))) {

                                                                DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData() , tdata.GetMetaData());
                                                                AddItemSum ++;
                                                                // Card types also report a display event to
                                                                // analytics with the page Tag and the card's title.
                                                                Analyser.submitOperateDataToUmeng(mContext, Tag , cfg_key.OperateTitle.KEY_TITLE_TOPIC);
                                                        }
                                                }

                                                break;

                                        case 6:			/* 单曲推荐卡 */
                                                OperateMusicAckData mdata = new OperateMusicAckData();
                                                if(mdata.GetData(item) != null)  {

                                                        if( ! IsRepeat(mdata.GetValuefromKey(cfg_key.KEY_MSGID))) {
                                                                DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), mdata.GetMetaData());
                                                                AddItemSum ++;
                                                                Analyser.submitOperateDataToUmeng(mContext, Tag , cfg_key.OperateTitle.KEY_TITLE_MUSIC);
                                                        }
                                                }

                                                break;

                                        case 10:	/* 普通网页 */
                                                OperateLinkAckData ldata = new OperateLinkAckData();

                                                if (ldata.GetData(item) != null) {

                                                        if (!IsRepeat(ldata.GetValuefromKey(cfg_key.KEY_MSGID))) {

                                                                DataHelper.appendElemIntoHashMapWithoutCheckRepeat(
                                                                                getData(), ldata.GetMetaData());
                                                                AddItemSum++;
                                                                Analyser.submitOperateDataToUmeng(mContext, Tag , cfg_key.OperateTitle.KEY_TITLE_LINK);

                                                                if(lg.isDebug()) {
                                                                        lg.i(lg.fromHere() , lg._FUNC_() , "LinkCardShow");
                                                                }
                                                        }
                                                }
                                                break;

                                        default:
                                                break;
                                        }
                                } else {

                                        if(lg.isDebug()) {
                                                if(item == null) {
                                                        lg.e(lg.fromHere() , "", "JSONObject IS EMPTY");
                                                } else {
                                                        lg.e(lg.fromHere(), "JSONObject:" , "" + item.toString());
                                                }
                                        }
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }

                // When a page adds nothing, debug builds dump each element's type and body, which
                // shows why every element was filtered.
                if(lg.isDebug() && AddItemSum == 0) {
                        for (int i = 0; i != len; i++) {

                                try {

                                        JSONObject item = jsonArray.optJSONObject(i);
                                        if(null != item && item instanceof JSONObject ) {

                                                String type = "";
                                                if(item.has(cfg_key.KEY_TYPE)){
                                                        type = item.optString(cfg_key.KEY_TYPE);
                                                }
                                                lg.i(lg.fromHere(), lg._FUNC_(), "i:" + i + ", type:" + type + " " + item.toString());
                                        } else if(lg.isDebug()) {

                                                if(item == null) {
                                                        lg.e(lg.fromHere() , "", "JSONObject IS EMPTY");
                                                } else {
                                                        lg.e(lg.fromHere(), "JSONObject:" , "" + item.toString());
                                                }
                                        }
                                } catch (Exception e) {
                                        if(lg.isDebug()) {
                                                e.printStackTrace();
                                        }
                                }
                        }
                }

                return AddItemSum;
        }

        /**
         * Handles a newest-page response, either from the network (35 or 10034 in DispatchMessage)
         * or from cache. The order matters: prepareForNewest trims the list and clears the repeat
         * map, then the page is appended, the cursor updated, a network copy stored, the adapter
         * notified and PlayQueue reset. Finally 12296 is posted after 2000 ms, which ends the pull
         * animation and redraws the timeline.
         */
        public void AckReqNewestSqureData(JSONObject Response, boolean isCache) {

                // 下拉刷新时先整理已有数据
                prepareForNewest();

                try {

                        JSONArray jsonArray = null;
                        // Responses carrying the LUC marker keep their list under LUC.list and
                        // their cursor under LUC.from; all others use KEY_MUZZIK_LST and KEY_TAIL.
                        if(Response.has(cfg_key.LUC.isLucVersion)) {

                                if(Response.has(cfg_key.LUC.list)) {
                                        jsonArray = Response.getJSONArray(cfg_key.LUC.list);
                                }
                        } else {

                                jsonArray = Response.optJSONArray(cfg_key.KEY_MUZZIK_LST);
                        }

                        if(null == jsonArray) {

                                if(lg.isDebug())
                                        lg.i(lg.fromHere(), lg._FUNC_(), Response+"");

                                jsonArray = new JSONArray();
                        }

                        // A missing list is treated as an empty one, so nothing is added.
                        int AddItemSum = AckJsonArray(jsonArray, isCache);
                        if(Response.has(cfg_key.LUC.isLucVersion)) {

                                lastMuzzikId = Response.optString(cfg_key.LUC.from);
                        } else {

                                lastMuzzikId = Response.optString(cfg_key.KEY_TAIL);
                                // Without a tail id, the msgid of the last row becomes the cursor,
                                // so load-more still has a starting point.
                                if( DataHelper.IsEmpty(lastMuzzikId) && getData().size() > 0) {
                                        lastMuzzikId = (String)getData().get(getData().size() - 1).get(cfg_key.KEY_MSGID);
                                }
                        }

                        // Only network responses are written; a response that came from cache is
                        // not stored again.
                        if(!isCache ) {
                                // 缓存至本地
                                if(Tag.equals(cfg_key.PageUse.KEY_PAGE_FEED)) {

                                        // The feed tag writes the feed cache and every other tag
                                        // writes the trending cache, both under the user id, which
                                        // is the same split readCache uses.
                                        ConfigHelper.WriteConfig(cfg_cache.cacheFeed , mContext, UserProfile.getId() , Response.toString());
                                } else {

                                        ConfigHelper.WriteConfig(cfg_cache.cacheTrending , mContext, UserProfile.getId() ,Response.toString());
                                        // 非登录情况下额外缓存一份
                                        if( DataHelper.IsEmpty(UserProfile.getToken())) {
                                                ConfigHelper.WriteConfig(mContext , cfg_cache.empty_show_muzziks, Response.toString());
                                        }
                                }
                        }

                        // The adapter is not notified when nothing new was added.
                        if (AddItemSum > 0) {
                                listAdapter.notifyDataSetChanged();
                        }

                        // PlayQueue is reset even when nothing was added, so it follows the list
                        // as trimmed by prepareForNewest.
                        PlayQueue.reSetData(Tag, getData(), lastMuzzikId);

                } catch (Exception e) {

                        if(lg.isDebug())
                                e.printStackTrace();
                        // On any exception in the steps above, the newest page is requested again
                        // on a new thread.
                        ReqNewestSqureData();
                }

                message_queue.sendEmptyMessageDelayed(12296, 2000);
        }

        /**
         * Builds user maps from a JSON array. Each element needs string id, name and avatar
         * fields; otherwise getString throws and that element is skipped. The fans and follow
         * flags default to false and are overwritten only when present. The result is an empty
         * list rather than null when nothing parses.
         */
        public ArrayList<HashMap<String, Object>> getUserArr(JSONArray jsonArray) {
                ArrayList<HashMap<String, Object>> arr = new ArrayList<>();
                try {
                        JSONObject jsonObject2;
                        int len = jsonArray.length();

                        for (int i = 0; i < len; i++) {
                                try {
                                        jsonObject2 = jsonArray.getJSONObject(i);
                                        HashMap<String, Object> item = new HashMap<>();
                                        item.put(cfg_key.KEY_UID, jsonObject2.getString(cfg_key.KEY_ID));
                                        item.put(cfg_key.KEY_UNAME, jsonObject2.getString(cfg_key.KEY_NAME));
                                        item.put(cfg_key.KEY_AVATAR, jsonObject2.getString(cfg_key.KEY_AVATAR));

                                        item.put(cfg_key.KEY_ISFANS, false);
                                        item.put(cfg_key.KEY_ISFOLLOW, false);
                                        if (jsonObject2.has(cfg_key.KEY_ISFANS))
                                                item.put(cfg_key.KEY_ISFANS, jsonObject2.getBoolean(cfg_key.KEY_ISFANS));
                                        if (jsonObject2.has(cfg_key.KEY_ISFOLLOW))
                                                item.put(cfg_key.KEY_ISFOLLOW, jsonObject2.getBoolean(cfg_key.KEY_ISFOLLOW));

                                        arr.add(item);

                                } catch (Exception e) {

                                        if(lg.isDebug())
                                                e.printStackTrace();
                                }
                        }

                } catch (Exception e) {
                        if(lg.isDebug())
                                e.printStackTrace();
                }

                return arr;
        }

        /**
         * Set on the ReqNewestSqureData thread when the newest head id differs from firstMuzzikId.
         * AckRequestNewestHotMuzzikFinish reads it to insert hot entries after row 0 rather than
         * at the top.
         */
        boolean hasNewData = false;
        /**
         * Builds a recommended-user card from KEY_USERS and adds it only when KEY_ARTIST is
         * present. For live data the card is skipped if any row already has type 7; otherwise it
         * is appended when there are fewer than 3 rows, or else inserted at index 2, or at 1 when
         * row 0 has type 3. Cached data is always appended. The method returns true whenever
         * parsing ended without an exception, even with no card added, and then reports analytics
         * with a suffix that shows whether a token is set.
         */
        public boolean AckRequestUserDetailsForOperate(JSONObject jsonObject ,String msgid , String title, boolean isCache) {

                if(lg.isDebug())
                        lg.i(lg.fromHere(),"addReadOperateRecord", "isCache = " + isCache + " " + msgid);

                boolean getDataSuccess = false;
                try {

                        JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_USERS);
                        ArrayList<HashMap<String, Object>> arr = getUserArr(jsonArray);

                        jsonArray.length();
                        OperateUserAckData Data = new OperateUserAckData();

                        // IsRepeat runs only after GetData succeeds and records msgid at once, so
                        // the same msgid is refused later whether or not KEY_ARTIST leads to an
                        // insert.
                        if (Data.GetData(arr, msgid, title) != null && !IsRepeat(msgid)) {

                                boolean hasRecommandType = false;
                                if(jsonObject.has(cfg_key.KEY_ARTIST)) {
                                        Data.addData(cfg_key.KEY_MUSICARTIST, jsonObject.optString(cfg_key.KEY_ARTIST));
                                        hasRecommandType = true;
                                }

                                if(hasRecommandType) {
                                        if (!isCache) {
                                                int t_len = getData().size();
                                                boolean hasRecommandUser = false;
                                                for (int i = 0; i < t_len; i++) {

                                                        try {

                                                                // A row without an Integer KEY_TYPE throws while
                                                                // unboxing; the catch skips it, so it counts as not
                                                                // type 7.
                                                                int view_type = (int) getData(i).get(cfg_key.KEY_TYPE);
                                                                if (7 != view_type) {
                                                                        continue;
                                                                }
                                                                hasRecommandUser = true;
                                                                break;
                                                        } catch (Exception e) {
                                                                if(lg.isDebug())
                                                                        e.printStackTrace();
                                                        }
                                                }

                                                // 列表中还没有推荐用户卡时才插入
                                                if (!hasRecommandUser) {

                                                        // With fewer than three rows there is no index 2 to
                                                        // insert at, so the card goes to the end.
                                                        if (t_len < 3) {

                                                                DataHelper.appendElemIntoHashMapWithoutCheckRepeat(
                                                                                getData(), Data.GetMetaData());
                                                        } else {

                                                                // Example: rows [type 3, a, b, c] put the card at
                                                                // index 1, while rows [type 1, a, b] put it at index
                                                                // 2, after the first two rows.
                                                                int insertIndex = 2;
                                                                int view_type = (int)getData(0).get(cfg_key.KEY_TYPE);

                                                                if( 3 == view_type  ) {
                                                                        insertIndex -- ;
                                                                }
                                                                DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(), insertIndex, Data.GetMetaData());
                                                        }
                                                }
                                        } else {
                                                DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(),
                                                                Data.GetMetaData());
                                        }
                                        listAdapter.notifyDataSetChanged();
                                }
                        }

                        getDataSuccess = true;
                } catch (Exception e) {
                        if(lg.isDebug())
                                e.printStackTrace();
                }

                // The analytics event follows only a clean parse, and the suffix depends on
                // whether UserProfile holds a token.
                if(getDataSuccess) {
                        String Suffix = ".Auth";
                        if( DataHelper.IsEmpty(UserProfile.getToken()) ) {
                                Suffix = ".NotAuth";
                        }
                        Analyser.submitOperateDataToUmeng(mContext , Tag + Suffix , cfg_key.OperateTitle.KEY_TITLE_USER);
                }

                return getDataSuccess;
        }

        /**
         * Handles message 12306: reads the response, title and msgid from the message Bundle and
         * adds the card as live data.
         */
        public void AckRequestUserDetailsForOperate(Message msg) {

                try {

                        JSONObject jsonObject = JSONHelper.getResponseFromMessageAndLog(msg);
                        String title     = ((Bundle)msg.obj).getString(cfg_key.KEY_TITLE);
                        String msgid     = ((Bundle)msg.obj).getString(cfg_key.KEY_MSGID);

                        AckRequestUserDetailsForOperate(jsonObject, msgid, title, false);
                } catch (Exception e) {
                        if(lg.isDebug())
                                e.printStackTrace();
                }
        }

        /**
         * Handles message 12308, the cached variant. The card is appended at the end without the
         * type-7 check or the position rules, and here success, and so the analytics event,
         * requires KEY_ARTIST.
         */
        public void AckRequestUserDetailsForOperateForCache(Message msg) {

                try {

                        JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                        String title     = ((Bundle)msg.obj).getString(cfg_key.KEY_TITLE);
                        String msgid     = ((Bundle)msg.obj).getString(cfg_key.KEY_MSGID);

                        if(lg.isDebug())
                                lg.i(lg.fromHere(), "addReadOperateRecord", "fromCache " + msgid);

                        boolean getDataSuccess = false;

                        try {

                                JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_USERS);
                                ArrayList<HashMap<String, Object>> arr = getUserArr(jsonArray);

                                OperateUserAckData Data = new OperateUserAckData();
                                if (Data.GetData(arr, msgid, title) != null && !IsRepeat(msgid)) {

                                        boolean hasRecommandType = false;
                                        if(jsonObject.has(cfg_key.KEY_ARTIST)) {
                                                Data.addData(cfg_key.KEY_MUSICARTIST, jsonObject.optString(cfg_key.KEY_ARTIST));
                                                hasRecommandType = true;
                                                getDataSuccess = true;
                                        }

                                        if(hasRecommandType) {

                                                DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(),Data.GetMetaData());
                                                listAdapter.notifyDataSetChanged();
                                        }
                                }

                        } catch (Exception e) {

                                if(lg.isDebug())
                                        e.printStackTrace();
                        }

                        if(getDataSuccess) {
                                String Suffix = ".Auth";
                                if( DataHelper.IsEmpty(UserProfile.getToken()) ) {
                                        Suffix = ".NotAuth";
                                }
                                Analyser.submitOperateDataToUmeng(mContext , Tag + Suffix , cfg_key.OperateTitle.KEY_TITLE_USER);
                        }
                } catch (Exception e) {
                        if(lg.isDebug())
                                e.printStackTrace();
                }
        }

        /**
         * Handles load-more pages (33, 37 and 39) and cached pages (1056, 1058, 1060 and
         * readCache). Unlike the newest path it does not trim the list, and it reads the list with
         * getJSONArray, so a missing key throws and skips everything before the 12296 post. The
         * cursor is taken with no fallback. The method always posts 12296 after 2000 ms and, when
         * hot entries are enabled, calls RequestMoreHotMuzziks.
         */
        public void AckReqSqureData(JSONObject Response, boolean isCache) {
                try {

                        JSONArray jsonArray = null;
                        if(Response.has(cfg_key.LUC.isLucVersion)) {

                                jsonArray = Response.getJSONArray(cfg_key.LUC.list);
                        } else {
                                jsonArray = Response.getJSONArray(cfg_key.KEY_MUZZIK_LST);
                        }

                        int AddItemSum = AckJsonArray(jsonArray, isCache);
                        if(Response.has(cfg_key.LUC.isLucVersion)) {
                                lastMuzzikId = Response.optString(cfg_key.LUC.from);
                        } else {
                                lastMuzzikId = Response.optString(cfg_key.KEY_TAIL);
                        }

                        // The end-of-data test uses the raw element count, not AddItemSum, so a
                        // page made only of repeats still allows further paging.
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

                message_queue.sendEmptyMessageDelayed(12296, 2000);
                if(cfgVersion.NeedHotMuzziks()) {
                        RequestMoreHotMuzziks();
                }
        }

        /**
         * Fetches the newest page on a new thread and posts the result Message to message_queue,
         * where codes 35 and 10034 route to AckReqNewestSqureData. Before posting, it works out
         * the head id, sets hasNewData and firstMuzzikId, and may rewrite the response in the
         * message Bundle to include hot entries. The posted message is also stored with
         * CacheHelper.addTwCache.
         */
        public void ReqNewestSqureData() {
                Thread t = new Thread() {
                        @Override
                        public void run() {
                                List<NameValuePair> nameValuePairs = new ArrayList<>();
                                // On Wi-Fi, KEY_LIMIT 30 is sent; otherwise no limit parameter is
                                // sent at all.
                                if(UserProfile.isWifi())
                                        nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));

                                NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue , 12296);
                                String url = cfgUrl.trending();
                                // Request code 34 goes with the trending URL; the feed tag
                                // switches to the feed URL and code 10033.
                                int requestCode = 34;
                                if(Tag.equals(cfg_key.PageUse.KEY_PAGE_FEED)) {
                                        url = cfgUrl.feed();
                                        requestCode = 10033;
                                }
                                // Get blocks this worker thread until the response is ready, so
                                // nothing here runs on the UI thread.
                                Message msg = Get(url, requestCode, nameValuePairs);
                                JSONObject jsonObject;
                                try {
                                        jsonObject = JSONHelper.getResponseFromMessage(msg);

                                        JSONArray org1 = null;
                                        if(jsonObject.has(cfg_key.LUC.isLucVersion)) {
                                                org1 = jsonObject.optJSONArray(cfg_key.LUC.list);
                                        } else {
                                                org1 = jsonObject.optJSONArray(cfg_key.KEY_MUZZIK_LST);
                                        }

                                        String newest_msgid = null;

                                        // The head id is the first element's LUC._id for LUC
                                        // responses and the top-level head field otherwise. A LUC
                                        // response with an empty or missing list leaves it null
                                        // through the catch.
                                        if(jsonObject.has(cfg_key.LUC.isLucVersion)) {

                                                try {

                                                        newest_msgid = org1.getJSONObject(0).optString(cfg_key.LUC._id);
                                                } catch (Exception e) {

                                                        if(lg.isDebug())
                                                                e.printStackTrace();
                                                }
                                        } else {

                                                newest_msgid = jsonObject.optString("head");
                                        }

                                        if(! DataHelper.IsEmpty(newest_msgid)) {

                                                // hasNewData keeps its previous value when no head
                                                // id was found.
                                                hasNewData = ! newest_msgid.equals(firstMuzzikId);
                                        }

                                        // Splicing needs a previous head in firstMuzzikId, so the
                                        // first refresh after start posts the page unchanged.
                                        if( ! DataHelper.IsEmpty(firstMuzzikId) ){

                                                if(cfgVersion.NeedHotMuzziks()) {

                                                        // 将热门推文拼接进返回的列表中
                                                        JSONArray hot = RequestNewestHotMuzziks();
                                                        if(null != hot) {

                                                                // The array text is built by hand. With new data,
                                                                // the newest element goes first, then the hot
                                                                // entries, then the whole original page. Example:
                                                                // page [a, b], hot [h1, h2] and hasNewData true give
                                                                // [a, h1, h2, a, b], and IsRepeat in AckJsonArray
                                                                // later drops the second a. With hasNewData false
                                                                // the result is [h1, h2, a, b].
                                                                int pos = 0;
                                                                if (hasNewData) {
                                                                        pos = 1;
                                                                }
                                                                String ret = "[";

                                                                int len = hot.length();
                                                                if(1 == pos) {
                                                                        try {
                                                                                if(lg.isDebug()) {
                                                                                        lg.i(lg.fromHere(), "ReqNewestSqureData", "" + org1.getJSONObject(0).toString());
                                                                                }
                                                                                ret += org1.getJSONObject(0).toString();
                                                                        } catch (Exception e) {
                                                                                if(lg.isDebug()) {
                                                                                        e.printStackTrace();
                                                                                        lg.i(lg.fromHere() , lg._FUNC_() , "" + org1.toString());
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
                                                                                if (lg.isDebug())
                                                                                        e.printStackTrace();
                                                                        }
                                                                }

                                                                len = org1.length();
                                                                for (int i = 0; i < len; i++) {
                                                                        try {
                                                                                JSONObject ii = org1.getJSONObject(i);
                                                                                if (null != ii) {
                                                                                        String iString = ii.toString();
                                                                                        if (!DataHelper.IsEmpty(iString)) {
                                                                                                ret += ("," + iString);
                                                                                        }
                                                                                }
                                                                        } catch (Exception e) {
                                                                                if (lg.isDebug())
                                                                                        e.printStackTrace();
                                                                        }
                                                                }

                                                                ret += "]";

                                                                // The rebuilt array replaces KEY_MUZZIK_LST, and the
                                                                // serialised object is written back under
                                                                // KEY_REQ_RESPONSE in the message Bundle before the
                                                                // message is posted.
                                                                jsonObject.put(cfg_key.KEY_MUZZIK_LST, new JSONArray(ret));
                                                                ((Bundle)msg.obj).putString(cfg_key.KEY_REQ_RESPONSE, jsonObject.toString());
                                                        }
                                                }
                                        }

                                        // firstMuzzikId takes the new head even when that is null,
                                        // which resets the comparison for the next refresh.
                                        firstMuzzikId = newest_msgid;

                                        if (lg.isDebug())
                                                lg.i(lg.fromHere(), lg._FUNC_(), "firstMuzzikId:" + firstMuzzikId);

                                } catch (Exception e) {
                                        if (lg.isDebug())
                                                e.printStackTrace();
                                }

                                // The message is posted whether or not the parsing above
                                // succeeded; DispatchMessage checks success itself before any ack
                                // runs.
                                if(null != message_queue) {
                                        message_queue.sendMessage(msg);
                                }

                                CacheHelper.addTwCache(mContext, msg);
                        }

                };
                t.start();
        }

        /**
         * Fetches the next older page on a new thread, passing lastMuzzikId as KEY_TO when it is
         * set. It uses code 36 for trending and 38 for feed, and DispatchMessage sends codes 37
         * and 39 to AckReqSqureData. Only successful responses are stored with addTwCache.
         */
        public void ReqSqureData() {

                Thread t = new Thread() {

                        @Override
                        public void run() {

                                List<NameValuePair> nameValuePairs = new ArrayList<>();
                                if (!DataHelper.IsEmpty(lastMuzzikId)) {
                                        nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TO,lastMuzzikId));
                                }


                                if(UserProfile.isWifi())
                                        nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));

                                String url = cfgUrl.trending();
                                int requestCode = 36;
                                if(Tag.equals(cfg_key.PageUse.KEY_PAGE_FEED)) {
                                        url = cfgUrl.feed();
                                        requestCode = 38;
                                }
                                Message msg = Get(url, requestCode, nameValuePairs);
                                if (null != message_queue) {
                                        message_queue.sendMessage(msg);
                                }

                                // Unlike ReqNewestSqureData, a failed response is not stored in
                                // the cache here.
                                if(HttpHelper.IsSuccessRequest(msg)) {
                                        // 缓存至本地
                                        CacheHelper.addTwCache(mContext, msg);
                                }
                        }
                };

                t.start();
        }

        /**
         * True between onResume and onPause. It gates the 8220 loading state, the 8237 avatar
         * refresh and the 8292 detail images, so a hidden page skips that work.
         */
        public boolean atTopPage = false;
        @Override
        public void onPause() {

                super.onPause();

                atTopPage = false;
        }

        /**
         * On return to the page, notifies the adapter when DataHelper.getDeleteTwSum returns a
         * positive count for the rows, then forces the visible rows to redraw their images and the
         * fade views their avatars.
         */
        @Override
        public void onResume() {

                super.onResume();

                atTopPage = true;
                if(DataHelper.getDeleteTwSum(getData(), 0) > 0) {
                        listAdapter.notifyDataSetChanged();
                }

                try {

                        // Any failure during the redraw is swallowed, so resuming never throws
                        // from here.
                        UIHelper.forceUpdateTimelineImage(orgListview, 0);
                        int len = orgListview.getChildCount();
                        for ( int i = 0 ; i  < len ; i++ ) {

                                View child = orgListview.getChildAt(i);
                                if ( null != child ) {

                                        if( child instanceof TimelineContextViewFade ) {

                                                ((TimelineContextViewFade)child).forceUpdateAvatar();
                                        } else if( child instanceof TimelineContextViewHasImageFade) {

                                                ((TimelineContextViewHasImageFade)child).forceUpdateAvatar();
                                        }
                                }
                        }
                } catch (Exception e) {

                        if(lg.isDebug()) {
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Clears the hot-entry state and hands both upload maps to GabageCollectionHelper after
         * the parent's teardown. A failure is printed only in debug builds.
         */
        @Override
        public void onDestroy() {

                super.onDestroy();
                try {

                        // The list is emptied before the field is dropped; getHotMuzzikData would
                        // reload it from the asset if called after this.
                        if (hotMuzzikdata != null) {
                                hotMuzzikdata.clear();
                        }
                        hotMuzzikdata = null;
                        last_read_hot_muzzik = null;
                        last_read_more_muzzik = null;
                        GabageCollectionHelper.ReleaseHashMap(UploadFinishContainer);
                        GabageCollectionHelper.ReleaseHashMap(UploadingQueue);

                } catch ( Exception e ) {
                        if(lg.isDebug())
                                e.printStackTrace();
                }
        }

        /**
         * Ids read from the hot.muzziks asset, one per non-empty line; each is fetched through
         * cfgUrl.mdetail. It stays null until InitHotMuzziks runs.
         */
        public ArrayList<String> hotMuzzikdata;
        /**
         * Appends every non-empty line of the asset to hotMuzzikdata. A second call would add the
         * lines again, which is why getHotMuzzikData calls it only while the list is null.
         */
        public void InitHotMuzziks() {

                if( hotMuzzikdata == null ) {
                        hotMuzzikdata = new ArrayList<>();
                }

                try {

                        // A missing or unreadable asset is caught and leaves the list empty but
                        // non-null, so getHotMuzzikData will not try again.
                        InputStream inputStream = mContext.getAssets().open( "hot.muzziks");
                        // The text is split on newline characters, and the check below drops blank
                        // lines.
                        String [] muzziks = DataHelper.ReadContentFromFiles(inputStream).split("\\n");
                        for(String muzzik : muzziks) {
                                if (!DataHelper.IsEmpty(muzzik)) {
                                        hotMuzzikdata.add(muzzik);
                                }
                        }

                } catch (Exception e) {
                        if(lg.isDebug()) {
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Makes sure hotMuzzikdata is loaded before the hot-entry methods read its size or index
         * into it.
         */
        public void getHotMuzzikData() {
                if(hotMuzzikdata == null) {
                        InitHotMuzziks();
                }
        }

        /**
         * Set after a recommended-users response with KEY_ARTIST has been passed to
         * AckRequestUserDetailsForOperate.
         */
        public boolean hasRequestRecommandInfo = false;
        /**
         * Upper limit on successful detail fetches in one hot-entry batch, used by both
         * directions.
         */
        final int fetch_hot_muzzik_count = 4;
        /**
         * Runs on the ReqNewestSqureData thread, for the square tag only. It returns up to four
         * hot-entry details as a JSON array, or null for other tags or when an exception escapes.
         * It resumes after the id saved under cacheLastHotMuzzik, fetches details one at a time
         * with blocking Get calls, and saves the last fetched id back to the config.
         */
        public JSONArray RequestNewestHotMuzziks() {

                JSONArray ja = null;
                if(cfg_key.PageUse.KEY_PAGE_SQURE.equals(Tag)) {

                        try {

                                last_read_hot_muzzik = ConfigHelper.ReadConfig(mContext, cfg_cache.cacheLastHotMuzzik);
                                getHotMuzzikData();

                                // 从上次读到的位置之后继续取，找不到时随机起点
                                int pos = (int)DataHelper.CgetCurrentTimeStamp() % 10;
                                int size = hotMuzzikdata.size();
                                if( ! DataHelper.IsEmpty(last_read_hot_muzzik)) {

                                        for (int i = 0; i < size; i++) {
                                                try {

                                                        String item = hotMuzzikdata.get(i);
                                                        if (item.equals(last_read_hot_muzzik)) {
                                                                // Example: with 20 ids and the saved id at index 5,
                                                                // fetching starts at index 6.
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

                                // A start at or past the second-to-last index is replaced by a
                                // timestamp-based start. Example: with 20 ids and the saved id at
                                // index 18, the start would be 19, which is at least 19, so it is
                                // replaced.
                                if(pos >= size - 1) {
                                        pos = (int)DataHelper.CgetCurrentTimeStamp() % 10;
                                }

                                if(lg.isDebug()) {
                                        ToastHelper.SendToastMessage(BackgroundService.message_queue,"hot.muzzik.pos " + pos + " " + last_read_hot_muzzik);
                                }

                                ja = new JSONArray();
                                int cnt = 0;
                                // Only successful detail responses count toward the limit.
                                // Failures are skipped and the next id is tried, so a run of
                                // failures can walk on to the end of the list.
                                for (int i = pos; i < size; i++) {

                                        try {

                                                String msgid = hotMuzzikdata.get(i);
                                                List<NameValuePair> nameValuePairs = new ArrayList<>();
                                                Message msg = Get(cfgUrl.mdetail(msgid), 64, nameValuePairs);

                                                if(null != msg) {

                                                        JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                                                        if(null != jsonObject && JSONHelper.IsSuccessRequest(jsonObject)) {

                                                                ja.put(jsonObject);
                                                                last_read_hot_muzzik = msgid;
                                                                cnt ++ ;
                                                        }
                                                }

                                                if(cnt >= fetch_hot_muzzik_count) {
                                                        break;
                                                }
                                        } catch (Exception e) {
                                                if(lg.isDebug())
                                                        e.printStackTrace();
                                        }
                                }

                                // Stores the id reached, so the next refresh continues after it;
                                // it is unchanged when nothing was fetched.
                                ConfigHelper.WriteConfig(mContext, cfg_cache.cacheLastHotMuzzik , last_read_hot_muzzik);
                        } catch (Exception e) {
                                if(lg.isDebug())
                                        e.printStackTrace();
                                ja = null;
                        }
                }

                return ja;
        }

        /**
         * Id of the last hot entry fetched by RequestNewestHotMuzziks, persisted under
         * cacheLastHotMuzzik so the next refresh continues after it.
         */
        String last_read_hot_muzzik = "";
        /**
         * Handles message 306. Each parsed hot entry is inserted at index pos, which is 1 when
         * hasNewData is set and 0 otherwise. Every entry goes to the same index, so the batch ends
         * up reversed. Example: rows [x, y], entries [h1, h2, h3] and pos 1 give [x, h3, h2, h1,
         * y]. An exception stops the remaining entries, but the adapter is still notified and
         * RequestMoreHotMuzziks still called.
         */
        public void AckRequestNewestHotMuzzikFinish(JSONObject jsonObject) {
                try {

                        JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
                        int len = jsonArray.length();

                        int pos = 0;
                        if(hasNewData) {
                                pos = 1 ;
                        }

                        for (int i = 0; i < len; i++) {

                                JSONObject jsObject = jsonArray.getJSONObject(i);
                                TwListAckData data = new TwListAckData();

                                if (data.GetData(jsObject) != null) {

                                        String msgid = data.GetValuefromKey(cfg_key.KEY_MSGID);
                                        if (!IsRepeat(msgid)) {

                                                if (lg.isDebug())
                                                        lg.i(lg.fromHere(), "HotMuzziks" , "" + msgid);

                                                getData().add(pos, data.GetMetaData());
                                                if(i == 0) {
                                                        // Only the first entry of the batch, if it was new,
                                                        // becomes the starting point for the backward walk
                                                        // in RequestMoreHotMuzziks.
                                                        last_read_more_muzzik = msgid;
                                                }
                                        }
                                }
                        }
                } catch (Exception e) {
                        if(lg.isDebug())
                                e.printStackTrace();
                }

                if(listAdapter != null ) {
                        listAdapter.notifyDataSetChanged();
                }

                RequestMoreHotMuzziks();
        }

        /**
         * Id the backward hot-entry walk in RequestMoreHotMuzziks starts from. It is set from the
         * first new entry of a 306 batch and moves to each id fetched.
         */
        String last_read_more_muzzik = "";
        /**
         * When its guard on the token, Tag and last_read_more_muzzik passes, starts a thread that
         * finds last_read_more_muzzik in hotMuzzikdata, walks backward from the index before it
         * fetching up to four details, and posts them as a 307 message with status 200, which
         * AckRequestMoreHotMuzzikFinish appends.
         */
        public void RequestMoreHotMuzziks() {
                if(!DataHelper.IsEmpty(UserProfile.getToken()) && !Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)
                                && !DataHelper.IsEmpty(last_read_more_muzzik) && cfg_key.PageUse.KEY_PAGE_SQURE.equals(Tag)) {

                        Thread t = new Thread() {

                                @Override
                                public void run() {

                                        try {

                                                getHotMuzzikData();
                                                int pos = 0;
                                                int size = hotMuzzikdata.size();
                                                for (int i = 0; i < size; i++) {

                                                        try {

                                                        String item = hotMuzzikdata.get(i);
                                                        if(item.equals(last_read_more_muzzik)) {
                                                                // Example: a saved id at index 7 gives a start of 6.
                                                                // An id not in the list leaves the start at 0, so
                                                                // only index 0 is tried.
                                                                pos = i - 1;
                                                                break;
                                                        }
                                                        } catch (Exception e) {
                                                                if(lg.isDebug()) {
                                                                        e.printStackTrace();
                                                                }
                                                        }
                                                }

                                                if(lg.isDebug())
                                                        ToastHelper.SendToastMessage(BackgroundService.message_queue,"more.hot.muzzik.pos "+pos + " " + last_read_more_muzzik);

                                                JSONArray jsonArray = new JSONArray();
                                                int cnt = 0;
                                                // Walks toward index 0, so older entries in the
                                                // asset come later in the batch.
                                                for (int i = pos; i >= 0; i--) {

                                                        try {

                                                                String msgid = hotMuzzikdata.get(i);
                                                                List<NameValuePair> nameValuePairs = new ArrayList<>();

                                                                Message msg = Get(cfgUrl.mdetail(msgid), 64, nameValuePairs);
                                                                if (null != msg) {
                                                                        JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                                                                        if (null != jsonObject && JSONHelper.IsSuccessRequest(jsonObject)) {

                                                                                jsonArray.put(jsonObject);
                                                                                last_read_more_muzzik = msgid;
                                                                                cnt ++ ;
                                                                        }
                                                                }

                                                                if( cnt >= fetch_hot_muzzik_count) {
                                                                        break ;
                                                                }
                                                        } catch (Exception e) {
                                                                if(lg.isDebug())
                                                                        e.printStackTrace();
                                                        }
                                                }
                                                ConfigHelper.WriteConfig(mContext, cfg_cache.cacheLastHotMuzzik , last_read_hot_muzzik);

                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put(cfg_key.KEY_MUZZIK_LST, jsonArray);

                                                Message msg = new Message();

                                                Bundle bundle = new Bundle();
                                                // The locally built reply carries status 200 and the
                                                // JSON text in the same Bundle keys a network
                                                // response uses.
                                                bundle.putInt(cfg_key.KEY_STATECODE, 200);
                                                bundle.putString(cfg_key.KEY_REQ_RESPONSE, jsonObject.toString());
                                                msg.what = 307;
                                                msg.obj = bundle;
                                                if(null != msg && null != message_queue ) {
                                                        message_queue.sendMessage(msg);
                                                }

                                                // The same message is also stored through
                                                // CacheHelper.addTwCache.
                                                CacheHelper.addTwCache(mContext, msg);

                                        } catch (Exception e) {
                                                if(lg.isDebug())
                                                        e.printStackTrace();
                                        }
                                }
                        };
                        t.start();
                }
        }

        /**
         * Handles message 307 by appending each new hot entry to the end of the list. Repeats are
         * dropped, and the adapter is notified even when nothing was added.
         */
        public void AckRequestMoreHotMuzzikFinish(JSONObject jsonObject) {
                try {

                        JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
                        int len = jsonArray.length();

                        for (int i = 0; i < len; i++) {

                                JSONObject jsObject = jsonArray.getJSONObject(i);
                                TwListAckData data = new TwListAckData();

                                if (data.GetData(jsObject) != null) {

                                        String msgid = data.GetValuefromKey(cfg_key.KEY_MSGID);
                                        if (!IsRepeat(msgid)) {

                                                if (lg.isDebug())
                                                        lg.i(lg.fromHere(), "HotMuzziks" , "More " + msgid);

                                                DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), data.GetMetaData());
                                        }
                                }
                        }
                } catch (Exception e) {
                        if(lg.isDebug())
                                e.printStackTrace();
                }

                if(listAdapter != null ) {
                        listAdapter.notifyDataSetChanged();
                }
        }

        /**
         * Draws the visible row whose mark_msgid equals msgid into a new ARGB_8888 bitmap. Only
         * attached child views are searched, so an off-screen row yields null, and if several rows
         * match, the last one drawn wins. Each bitmap takes width times height times 4 bytes, for
         * example 1080 × 600 × 4 = 2,592,000 bytes. A view with zero width or height makes
         * createBitmap throw, and that is caught per child.
         */
        public Bitmap getMuzzikShot(String msgid) {

                Bitmap ret = null;
                try {

                        int childCount = orgListview.getChildCount();
                        for (int i = 0; i < childCount; i++) {

                                try {

                                        View child = orgListview.getChildAt(i);

                                        if (child != null) {

                                                // The five view classes are checked one by one
                                                // because each declares its own mark_msgid field; a
                                                // view of any other class is ignored.
                                                if (child instanceof TimelineContextView) {

                                                        if (((TimelineContextView) child).mark_msgid.equals(msgid)) {
                                                                ret  = Bitmap.createBitmap(child.getWidth(), child.getHeight(),
                                                                            Bitmap.Config.ARGB_8888);
                                                                Canvas canvas = new Canvas(ret);
                                                                child.draw(canvas);
                                                        }
                                                } else if (child instanceof TimelineContextViewHasImage) {

                                                        if (((TimelineContextViewHasImage) child).mark_msgid.equals(msgid)) {
                                                                ret  = Bitmap.createBitmap(child.getWidth(), child.getHeight(),
                                                                            Bitmap.Config.ARGB_8888);
                                                                Canvas canvas = new Canvas(ret);
                                                                child.draw(canvas);
                                                        }
                                                } else if (child instanceof OperateNormalWeb) {

                                                        if (((OperateNormalWeb) child).mark_msgid.equals(msgid)) {
                                                                ret  = Bitmap.createBitmap(child.getWidth(), child.getHeight(),
                                                                            Bitmap.Config.ARGB_8888);
                                                                Canvas canvas = new Canvas(ret);
                                                                child.draw(canvas);
                                                        }
                                                } else if( child instanceof TimelineContextViewFade ) {

                                                        if( ((TimelineContextViewFade) child).mark_msgid.equals(msgid) ) {

                                                                ret  = Bitmap.createBitmap(child.getWidth(), child.getHeight(),
                                                                                Bitmap.Config.ARGB_8888);
                                                                Canvas canvas = new Canvas(ret);
                                                                child.draw(canvas);
                                                        }
                                                } else if( child instanceof TimelineContextViewHasImageFade ) {
                                                        if( ((TimelineContextViewHasImageFade) child).mark_msgid.equals(msgid) ) {

                                                                ret  = Bitmap.createBitmap(child.getWidth(), child.getHeight(),
                                                                                Bitmap.Config.ARGB_8888);
                                                                Canvas canvas = new Canvas(ret);
                                                                child.draw(canvas);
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
         * Routes every message for this page by its what code. Network results for list pages are
         * parsed and checked for success before any ack runs, and codes with no case here go to
         * the parent's DispatchMessage.
         */
        @Override
        public void DispatchMessage(Message msg) {

                // 高频消息不输出日志
                if (lg.isDebug() && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what && cfg_Operate.OperateType.SWITCH_TITLE != msg.what && cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what
                        && cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH != msg.what && 12296 != msg.what && cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS != msg.what && 12290 != msg.what
                        && cfg_Operate.OperateType.BROCAST_LOADING_MUISC != msg.what && cfg_Operate.OperateType.BROCAST_PLAYING_MUISC != msg.what && cfg_Operate.OperateType.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS != msg.what && lg.isDebug()) {

                        lg.i(lg.fromHere() , "msg.what" , msg.what + " " + cfg_Operate.getMessageType(msg.what));
                }

                switch (msg.what) {

                case 33:
                case 35:
                case 37:
                case 39:
                case 1056:
                case 1058:
                case 1060:
                case 10034:
                {
                        // A failed or unparsable response leaves the list unchanged.
                        JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                        if (null != jsonObject && JSONHelper.IsRequestSuccess(jsonObject)) {
                                switch (msg.what) {
                                case 33:
                                        AckReqSqureData(jsonObject, false);
                                        break;
                                case 35:
                                case 10034: // 下拉刷新
                                        AckReqNewestSqureData(jsonObject, false);
                                        // After a newest page, ends the pull animation, tries to
                                        // add an operation card and checks for a pinned entry; the
                                        // last two apply their own guards and run their own
                                        // requests.
                                        orgListview.onRefreshComplete();
                                        RequestOperateContent();
                                        if(! DataHelper.IsEmpty(UserProfile.getToken())) {
                                        }
                                        CheckTopMuzzik();
                                        break;
                                case 37:
                                case 39: // 加载更多,不会清除缓存
                                        AckReqSqureData(jsonObject, false);
                                        break;
                                case 1056:
                                        // These cached-page codes pass isCache true but otherwise
                                        // follow the load-more path, appending rows.
                                        AckReqSqureData(jsonObject, true);
                                        break;
                                case 1058:
                                        AckReqSqureData(jsonObject, true);
                                        break;
                                case 1060:
                                        AckReqSqureData(jsonObject, true);
                                        break;
                                default:
                                        break;
                                }
                        }
                        break;
                }

                case 41:
                        AckRequestOperateContent(msg);
                        break;

                // Result of the pinned-entry detail request started by CheckTopMuzzik.
                case 65:
                        AckRequestTopMuzzik(msg);
                        break;

                // Recommended-users response; a card is added only when it carries KEY_ARTIST.
                case 305:
                        AckRequesuMyRecommandUsers(msg);
                        break;

                // Newest hot-entry batch; the JSON success check runs before it is inserted.
                case 306:
                {
                        JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                        if (null != jsonObject && JSONHelper.IsSuccessRequest(jsonObject)) {
                                AckRequestNewestHotMuzzikFinish(jsonObject);
                        }
                        break;
                }

                // Older hot-entry batch built by RequestMoreHotMuzziks.
                case 307:
                {
                        JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                        if (null != jsonObject && JSONHelper.IsSuccessRequest(jsonObject)) {
                                AckRequestMoreHotMuzzikFinish(jsonObject);
                        }
                        break;
                }

                // A post finished; text posts are pushed to the front and upload rows are
                // converted.
                case 8210:
                        AckWithPostTextMuzzikSuccess(msg);
                        break;

                case BROCAST_UPDATE_UPLOAD_PROGRESS:
                        UpdateProgress(msg);
                        break;

                case 8216:
                        // A new upload starts and gets a placeholder row with progress tracking.
                        addUploadMuzzik(msg);
                        break;

                case 8220:
                        // The loading state is shown only while the page is visible; the play and
                        // stop states below are applied whether or not it is.
                        if (atTopPage) {
                                UIHelper.setPlayState_Loading(listview);
                        }
                        break;

                case 8221:
                        UIHelper.setPlayState_Play(listview);
                        break;

                case 8222:
                case 8227:
                case 8260:
                        UIHelper.setPlayState_Stop(listview);
                        break;

                // Like state changed; visible timeline and muzzik card views refresh it.
                case 8234:
                        AsynMoveState();
                        break;

                case 8235:
                        AsynShareState();
                        break;

                case 8236:
                        AsynCommentState();
                        break;

                case 8237:

                        try {
                                if (atTopPage) {
                                        UIHelper.updateTimelineAvatar(orgListview, 8265);
                                }
                        } catch (Exception e) {

                                if(lg.isDebug())
                                        e.printStackTrace();
                        }
                        break;

                // A reply was posted and is inserted at row 0.
                case 8252:
                        AckWithPostMusicComment(msg);
                        break;

                case 8253:

                        try {
                                // Forces every visible row to redraw its timeline image; errors
                                // are only printed in debug builds.
                                UIHelper.forceUpdateTimelineImage(orgListview, 0);
                        } catch (Exception e) {
                                if(lg.isDebug())
                                        e.printStackTrace();
                        }
                        break;

                case 8292:

                        try {
                                // Detail images are assigned to rows only while the page is
                                // visible.
                                if(atTopPage)
                                        UIHelper.AssignmentDetailImageInListView(orgListview, msg);
                        } catch (Exception e) {
                                if(lg.isDebug())
                                        e.printStackTrace();
                        }
                        break;

                // Refreshes the posted-users area of the visible fade views.
                case 8297:
                        AckWithReqSamePosters(msg);
                        break;

                case 8298:
                        // Turns the row named by msg.obj back into a plain server entry.
                        CloseRecommandSamePosters(msg);
                        break;

                // Matches the load-more finish code set in init and removes the footer.
                case 12290:
                        listAdapter.cancelFooterRefresh();
                        break;

                // End-of-refresh signal, posted 2000 ms after each newest or load-more ack: it
                // stops the pull animation and redraws the timeline.
                case 12296:

                        if (lg.isDebug())
                                lg.i(lg.fromHere(), lg._FUNC_(),"request.newest.squre.data.finish");

                        orgListview.onRefreshComplete();

                        try {

                                UIHelper.updateTimelineUI(orgListview, 8265);
                        } catch (Exception e) {

                                if(lg.isDebug())
                                        e.printStackTrace();
                        }

                        break;

                case 12303:
                        // Row text is assigned only while scrolling is slow; at higher speed this
                        // update is dropped. msg.obj holds the msgid string.
                        if(orgListview.isScrollSlow()) {
                                try {

                                        String msgid = (String)msg.obj;
                                        UIHelper.AssignmentMessageInListView(orgListview, msgid);
                                } catch (Exception e) {
                                        if(lg.isDebug())
                                                e.printStackTrace();
                                }
                        }
                        break;

                case 12306:
                        // Live recommended-user card details; the cached variant arrives as 12308.
                        AckRequestUserDetailsForOperate(msg);
                        break;

                case 12308:
                        AckRequestUserDetailsForOperateForCache(msg);
                        break;

                case 12309:

                        // Read record for a clicked operation card, sent by
                        // DispatchItemClickEvent.
                        AddOperateContentReadRecord(msg);
                        break;

                // 关注状态改变
                case 12313:

                        // msg.obj must be a Bundle with KEY_UID; any other shape is caught and
                        // ignored.
                        try {
                                Bundle bundle = (Bundle) msg.obj;
                                String uid = (String) bundle.get(cfg_key.KEY_UID);
                                updateFollowState(uid , true);
                        } catch (Exception e) {
                                if(lg.isDebug())
                                        e.printStackTrace();
                        }
                        break;

                // 取消关注状态改变
                case 12314:

                        // Same Bundle shape as the follow case, applied as an unfollow.
                        try {

                                Bundle bundle = (Bundle) msg.obj;
                                String uid = (String) bundle.get(cfg_key.KEY_UID);
                                updateFollowState(uid , false);
                        } catch (Exception e) {
                                if(lg.isDebug())
                                        e.printStackTrace();
                        }
                        break;

                case 12315:
                        AsynReMuzzikState();
                        break;

                case 12319:
                        // Resets PlayQueue from the current rows and cursor on request.
                        PlayQueue.reSetData(Tag, getData(), lastMuzzikId);
                        break;

                default:
                        super.DispatchMessage(msg);
                        break;
                }
        }

        /**
         * Pushes a follow change for uid into the visible rows. User cards are always updated;
         * timeline rows are updated only on the square page. Rows that are not attached are left
         * untouched.
         */
        private void updateFollowState(String uid, boolean isFollow) {

                try {

                        int len = orgListview.getChildCount();
                        for(int i = 0 ; i < len ; i++) {

                                View child = orgListview.getChildAt(i);
                                if( null != child) {

                                        if( child instanceof OperateUser) {
                                                if(isFollow) {
                                                        ((OperateUser)child).FollowUser(uid);
                                                } else {
                                                        ((OperateUser)child).UnFollowUser(uid);
                                                }
                                        } else if(cfg_key.PageUse.KEY_PAGE_SQURE.equals(Tag)) {

                                                if(child instanceof TimelineContextView) {

                                                        ((TimelineContextView)child).updateFollowState(uid, isFollow);
                                                } else if(child instanceof TimelineContextViewHasImage) {

                                                        ((TimelineContextViewHasImage)child).updateFollowState(uid, isFollow);
                                                }
                                        }
                                }
                        }

                } catch (Exception e) {
                        if(lg.isDebug())
                                e.printStackTrace();
                }
        }

        /**
         * Handles message 305. With KEY_ARTIST present, the card's msgid is the MD5 of the current
         * timestamp, so each response gets a fresh id that passes IsRepeat, and it is added as
         * live data under a fixed Chinese title.
         */
        public void AckRequesuMyRecommandUsers(Message msg) {

                try {
                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                    if(jsonObject.has(cfg_key.KEY_ARTIST)) {

                        String title = "给你介绍个新朋友";
                        AckRequestUserDetailsForOperate(jsonObject,
                                        DataHelper.stringToMD5(DataHelper.CgetCurrentTimeStamp() + ""), title, false);
                        hasRequestRecommandInfo = true;
                    }
                } catch (Exception e) {
                        if(lg.isDebug())
                               e.printStackTrace();
                }
        }

        /**
         * Requests operation content with code 40 on a new thread, except on the square page while
         * a token is set. DispatchMessage sends code 41 to AckRequestOperateContent, which applies
         * the same guard.
         */
        public void RequestOperateContent() {
                if(!Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE) || DataHelper.IsEmpty(UserProfile.getToken())) {

                        Thread t = new Thread() {

                                @Override
                                public void run() {
                                        List<NameValuePair> nameValuePairs = new ArrayList<>();
                                        Message msg = Get(cfgUrl.operate(), 40, nameValuePairs);
                                        if (null != message_queue) {
                                                message_queue.sendMessage(msg);
                                        }
                                }
                        };
                        t.start();
                }
        }

        /**
         * Handles 12309 from DispatchItemClickEvent. It stores the msgid with
         * CacheHelper.addReadOperateRecord and reports the click's KEY_TYPE to analytics; an empty
         * msgid does neither.
         */
        public void AddOperateContentReadRecord(Message msg) {

                try {

                        Bundle bundle = (Bundle) msg.obj;
                        String msgid = bundle.getString(cfg_key.KEY_MSGID);
                        if (lg.isDebug())
                                lg.i(lg.fromHere(), "addReadOperateRecord", "" + bundle.getString(cfg_key.KEY_TYPE));

                        if (!DataHelper.IsEmpty(msgid)) {
                                CacheHelper.addReadOperateRecord(mContext, msgid);
                                Analyser.submitUserActionToUmeng(mContext, Tag, bundle.getString(cfg_key.KEY_TYPE));
                        }
                } catch (Exception e) {
                        if(lg.isDebug())
                                e.printStackTrace();
                }

        }

        /**
         * Handles code 41 under the same guard as RequestOperateContent. Among elements whose id
         * is absent from the read record, it keeps the one whose time wins
         * DataHelper.frontStringIsBigger against the best so far, and inserts that single card
         * with insertOperataContent. The time comes from LUC.updateAt in the LUC version and
         * KEY_REPOST_TIME otherwise; elements with no time or an unknown type are skipped.
         */
        public void AckRequestOperateContent(Message msg) {
                if(!Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE) || DataHelper.IsEmpty(UserProfile.getToken())) {

                        try {

                                if (HttpHelper.IsSuccessRequest(msg)) {

                                        JSONObject readRecord = CacheHelper.getOperateCacheData(mContext);
                                        JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);

                                        int len = 0;
                                        JSONArray jsonArray = null ;

                                        if(jsonObject.has(cfg_key.LUC.isLucVersion)) {

                                                jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
                                        } else {

                                                jsonArray = jsonObject.optJSONArray(cfg_key.KEY_MUZZIK_LST);
                                        }
                                        // A response with no list makes this line throw, and the
                                        // outer catch ignores the whole message.
                                        len = jsonArray.length();

                                        String mark_time = "";
                                        HashMap<String, Object> insertData = null;

                                        if (lg.isDebug()) {
                                                lg.i(lg.fromHere(), "appearOperate", lg._FUNC_() + " len: " + len);
                                        }

                                        // 在未读过的运营内容中选出时间最新的一条
                                        for (int i = 0; i < len; i++) {

                                                try {

                                                        JSONObject item = jsonArray.getJSONObject(i);
                                                        String msgid = item.optString(cfg_key.KEY_ID);

                                                        if (lg.isDebug())
                                                                lg.i(lg.fromHere(), "appearOperate", msgid + " see: " + readRecord.has(msgid));

                                                        if (!readRecord.has(msgid)) {

                                                                // Type strings are mapped here by hand rather than
                                                                // through cfg_viewType; both the muzzik card and the
                                                                // LUC feed card become 8.
                                                                int viewType = 1;
                                                                if (item.has(cfg_key.KEY_TYPE)) {

                                                                        String type = item.optString(cfg_key.KEY_TYPE);
                                                                        if (type.equals(cfg_key.KEY_TOPIC_CARD)) {
                                                                                viewType = 5;
                                                                        } else if (type.equals(cfg_key.KEY_MUISC_CARD)) {
                                                                                viewType = 6;
                                                                        } else if (type.equals(cfg_key.KEY_USER_CARD)) {

                                                                                viewType = 7;
                                                                        } else if (type.equals(cfg_key.KEY_MUZZIK_CARD)) {

                                                                                viewType = 8;
                                                                        } else if( type.equals(cfg_key.LUC.feedCard) ) {
                                                                                viewType = 8;
                                                                        } else if (type.equals(cfg_key.KEY_LINK_CARD)) {
                                                                                viewType = 10;
                                                                        }
                                                                }

                                                                if (lg.isDebug())
                                                                        lg.i(lg.fromHere(), "appearOperate", msgid + " type: " + viewType);

                                                                String time = "";
                                                                switch (viewType) {

                                                                case 5:			/* 单个话题卡 */

                                                                        if( cfgVersion.isLucVersion())
                                                                                time = item.optString(cfg_key.LUC.updateAt);
                                                                        else
                                                                                time = item.optString(cfg_key.KEY_REPOST_TIME);

                                                                        if (!DataHelper.IsEmpty(time)) {

                                                                                if (DataHelper.frontStringIsBigger(time , mark_time)) {

                                                                                        OperateTopicAckData Data = new OperateTopicAckData();
                                                                                        if (Data.GetData(item) != null) {
                                                                                                // Only topic cards get KEY_TYPE set here. Music,
                                                                                                // user and link cards rely on their AckData class
                                                                                                // for it, and insertOperataContent reads it.
                                                                                                Data.addData(cfg_key.KEY_TYPE, viewType);
                                                                                                insertData = Data.GetMetaData();
                                                                                                mark_time = time;
                                                                                        }
                                                                                }
                                                                        }
                                                                        break;

                                                                case 6:			/* 单曲推荐卡 */

                                                                        if( cfgVersion.isLucVersion())
                                                                                time = item.optString(cfg_key.LUC.updateAt);
                                                                        else
                                                                                time = item.optString(cfg_key.KEY_REPOST_TIME);

                                                                        if (!DataHelper.IsEmpty(time)) {

                                                                                if (DataHelper.frontStringIsBigger(time , mark_time)) {

                                                                                        OperateMusicAckData Data = new OperateMusicAckData();
                                                                                        if (Data.GetData(item) != null) {
                                                                                                insertData = Data.GetMetaData();
                                                                                                mark_time = time;
                                                                                        }
                                                                                }
                                                                        }
                                                                        break;

                                                                case 7:				/* 单用户卡 */

                                                                        if( cfgVersion.isLucVersion())
                                                                                time = item.optString(cfg_key.LUC.updateAt);
                                                                        else
                                                                                time = item.optString(cfg_key.KEY_REPOST_TIME);

                                                                        if (!DataHelper.IsEmpty(time)) {

                                                                                if (DataHelper.frontStringIsBigger(time, mark_time)) {

                                                                                        OperateUserAckData Data = new OperateUserAckData();
                                                                                        if (Data.GetData(item) != null) {
                                                                                                insertData = Data.GetMetaData();
                                                                                                mark_time = time;
                                                                                        }
                                                                                }
                                                                        }
                                                                        break;

                                                                case 8:	/* 单条推文卡 */

                                                                        if( cfgVersion.isLucVersion())
                                                                                time = item.optString(cfg_key.LUC.updateAt);
                                                                        else
                                                                                time = item.optString(cfg_key.KEY_REPOST_TIME);

                                                                        if (!DataHelper.IsEmpty(time)) {

                                                                                if (DataHelper.frontStringIsBigger(time ,mark_time)) {

                                                                                        TwListAckData Data = new TwListAckData();
                                                                                        if (Data.GetData(item) != null) {

                                                                                                // Muzzik cards become 9 with an image and 8 without,
                                                                                                // the same rule AckJsonArray applies.
                                                                                                Data.addData(cfg_key.KEY_TYPE, Data.Contains(cfg_key.KEY_IMAGE) ? 9 : 8);
                                                                                                insertData = Data.GetMetaData();
                                                                                                mark_time = time;
                                                                                        }
                                                                                }
                                                                        }
                                                                        break;

                                                                case 10:	/* 普通网页 */

                                                                        if( cfgVersion.isLucVersion())
                                                                                time = item.optString(cfg_key.LUC.updateAt);
                                                                        else
                                                                                time = item.optString(cfg_key.KEY_REPOST_TIME);

                                                                        if (!DataHelper.IsEmpty(time)) {

                                                                                if (DataHelper.frontStringIsBigger(time, mark_time)) {
                                                                                        OperateLinkAckData Data = new OperateLinkAckData();
                                                                                        if (Data.GetData(item) != null) {
                                                                                                insertData = Data.GetMetaData();
                                                                                                mark_time = time;
                                                                                        }
                                                                                }
                                                                        }
                                                                        break;

                                                                default:
                                                                        break;
                                                               }

                                                        }
                                                } catch (Exception e) {
                                                        if(lg.isDebug())
                                                                e.printStackTrace();
                                                }
                                        }

                                        // At most one card is inserted per response, however many
                                        // unread elements it held.
                                        if (null != insertData) {
                                                insertOperataContent(insertData);
                                        }

                                }
                        } catch (Exception e) {
                                if(lg.isDebug())
                                        e.printStackTrace();
                        }
                }
        }

        /**
         * Inserts one operation card near the top, under the same guard as RequestOperateContent.
         * User cards (type 7) are never inserted here. The index is 2, or 1 when row 0 has type 3
         * or 4; for example rows [type 4, a, b] put the card at index 1. A repeated msgid is not
         * inserted, but PlayQueue is reset either way, and the analytics title defaults to the
         * muzzik title for types 8 and 9.
         */
        public void insertOperataContent(HashMap<String , Object> insertData) {

                if(!Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE) || DataHelper.IsEmpty(UserProfile.getToken())) {

                        // insertData must carry an Integer KEY_TYPE; this unboxing runs before the
                        // try below.
                        int view_type = (int)insertData.get(cfg_key.KEY_TYPE);
                        if(7 == view_type) {
                                return ;
                        }

                        int insertIndex = 2;
                        try {

                                int firstItemViewType = (int)getData(0).get(cfg_key.KEY_TYPE);
                                if(3 == firstItemViewType || 4 == firstItemViewType ) {
                                        insertIndex -- ;
                                }

                                if(! IsRepeat((String)insertData.get(cfg_key.KEY_MSGID))) {
                                        DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData() , insertIndex, insertData);
                                        listAdapter.notifyDataSetChanged();

                                        String title = cfg_key.OperateTitle.KEY_TITLE_MUZZIK;
                                        switch(view_type) {

                                        case 5:
                                                title = cfg_key.OperateTitle.KEY_TITLE_TOPIC;
                                                break;
                                        case 6:
                                                title = cfg_key.OperateTitle.KEY_TITLE_MUSIC;
                                                break;
                                        case 7:
                                                title = cfg_key.OperateTitle.KEY_TITLE_USER;
                                                break;
                                        case 10:
                                                title = cfg_key.OperateTitle.KEY_TITLE_LINK;
                                                break;
                                        default:
                                                break;
                                        }

                                        Analyser.submitOperateDataToUmeng(mContext , Tag , title);
                                }
                                PlayQueue.reSetData(Tag , getData() , lastMuzzikId);
                        } catch (Exception e) {
                                if (lg.isDebug())
                                        e.printStackTrace();
                        }
                }
        }

        /**
         * Requests the pinned entry stored under KEY_TOP_MUZZIK, only with a token and off the
         * square page, and only when it differs from the id last shown. The detail request uses
         * code 64 on a new thread, and DispatchMessage sends code 65 to AckRequestTopMuzzik.
         */
        public void CheckTopMuzzik() {
                if (!DataHelper.IsEmpty(UserProfile.getToken()) && !Tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE)) {
                        Thread t = new Thread() {

                                @Override
                                public void run() {
                                        try {

                                                String top_msgid = ConfigHelper.ReadConfig(mContext, cfg_key.KEY_TOP_MUZZIK);
                                                if (!DataHelper.IsEmpty(top_msgid)) {

                                                        // 置顶推文未展示过时才请求
                                                        String last_show_top_msgid = ConfigHelper.ReadConfig(mContext, cfg_key.KEY_LAST_SHOW_MUZZIK);
                                                        if (DataHelper.IsEmpty(last_show_top_msgid) || !last_show_top_msgid.equals(top_msgid)) {

                                                                List<NameValuePair> nameValuePairs = new ArrayList<>();
                                                                Message msg = Get(cfgUrl.mdetail(top_msgid), 64, nameValuePairs);
                                                                if (null != message_queue) {
                                                                        message_queue.sendMessage(msg);
                                                                }
                                                        }
                                                }
                                        } catch (Exception e) {
                                                if(lg.isDebug())
                                                        e.printStackTrace();
                                        }
                                }
                        };

                        t.start();
                }
        }

        /**
         * Puts the pinned entry at row 0 when its msgid is new and saves it as last shown, so
         * CheckTopMuzzik stops requesting it. Its detail is cached when no cache exists yet. The
         * adapter is notified even when nothing was added.
         */
        public void AckRequestTopMuzzik(Message msg) {
                if (HttpHelper.IsSuccessRequest(msg)) {
                        try {

                                JSONObject response = JSONHelper.getResponseFromMessage(msg);
                                TwListAckData Data = new TwListAckData();
                                if (Data.GetData(response) != null) {
                                        String msgid = Data.GetValuefromKey(cfg_key.KEY_MSGID);
                                        if (!IsRepeat(msgid)) {
                                                getData().add(0, Data.GetMetaData());
                                                ConfigHelper.WriteConfig(mContext, cfg_key.KEY_LAST_SHOW_MUZZIK, msgid);
                                                CacheHelper.addTwCacheIfNoCache(mContext, msgid, response.toString());
                                        }
                                }
                                listAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                                if (lg.isDebug())
                                        e.printStackTrace();
                        }
                }
        }

        /**
         * Handles 8298: finds the first row whose msgid equals msg.obj, marks it as server data,
         * sets its type to 3 with an image or 1 without, and stops there.
         */
        public void CloseRecommandSamePosters(Message msg) {
                try {

                        int len = getData().size();
                        for (int i = 0; i < len; i++) {

                                String msgid = (String) msg.obj;
                                if (msgid.equals(getData().get(i).get(cfg_key.KEY_MSGID))) {

                                        getData().get(i).put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
                                        if (getData().get(i).containsKey(cfg_key.KEY_IMAGE)) {
                                                getData().get(i).put(cfg_key.KEY_TYPE, 3);
                                        } else {
                                                getData().get(i).put(cfg_key.KEY_TYPE, 1);
                                        }
                                        listAdapter.notifyDataSetChanged();
                                        break;
                                }
                        }
                } catch (Exception e) {
                        if(lg.isDebug())
                                e.printStackTrace();
                }
        }

        /**
         * Handles 8297 by asking each visible fade view to refresh its posted-users area.
         */
        public void AckWithReqSamePosters(Message msg) {

                if (lg.isDebug())
                        lg.e(lg.fromHere(), "SamePosterRecommandBrocast", "Recv SamePosterRecommandBrocast");

                try {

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
                        if (lg.isDebug())
                                e.printStackTrace();
                }
        }

        /**
         * Handles 8252: builds a reply entry from the task id, inserts it at row 0 as server data
         * with KEY_NEED_RECOMMAND false, and registers it in TwDetailPool. Nothing happens without
         * KEY_TASK_ID, and a repeated msgid still triggers a notify.
         */
        public void AckWithPostMusicComment(Message msg) {

                Bundle bundle = (Bundle)msg.obj;
                if (bundle.containsKey(cfg_key.KEY_TASK_ID)) {

                        TwListAckData Data = new TwListAckData();
                        if (Data.GetDataForReplyFadeData(bundle.getInt(cfg_key.KEY_TASK_ID)) != null) {

                                if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {

                                        Data.inCaseOfEmpty();
                                        Data.addData(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);

                                        Data.addData(cfg_key.KEY_NEED_RECOMMAND, false);
                                        DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(), 0, Data.GetMetaData());
                                        TwDetailPool.addTwDetailInfo(Data.GetMetaData());
                                }
                                listAdapter.notifyDataSetChanged();
                        }
                }
        }

        /**
         * Handles 8210 after a post succeeds. An entry without a file path is a text row: it is
         * pushed to the front with progress 100 when its msgid is new. An entry with a file path
         * is passed to DataHelper.DataTypeChange together with the uploading queue, its file path,
         * its msgid and the adapter.
         */
        public void AckWithPostTextMuzzikSuccess(Message msg) {

                Bundle bundle = (Bundle)msg.obj;
                TwListAckData Data = new TwListAckData();

                if (bundle.containsKey(cfg_key.KEY_TASK_ID) && Data.GetData(bundle.getInt(cfg_key.KEY_TASK_ID)) != null) {
                        if (!Data.Contains(cfg_key.KEY_FILEPATH)) {

                                if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {

                                        Data.inCaseOfEmpty();
                                        Data.addData(cfg_key.KEY_PROGRESS, 100);

                                        DataHelper.pushFrontElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                                        if (lg.isDebug())
                                                lg.i(lg.fromHere(), "add item to head", Data.GetMetaData().toString());

                                        listAdapter.notifyDataSetChanged();
                                } else {
                                        if (lg.isDebug())
                                                lg.i(lg.fromHere(), "MSGID REPEAT",
                                                                Data.GetValuefromKey(cfg_key.KEY_MSGID) + " MSGID REPEAT");
                                }
                        } else {
                                DataHelper.DataTypeChange(getUploadingQueue() , getData() , Data.GetValuefromKey(cfg_key.KEY_FILEPATH) ,
                                                    Data.GetValuefromKey(cfg_key.KEY_MSGID), listAdapter);
                        }
                }
        }

        /**
         * Handles 8216 by putting an upload row at the front of the list. Only entries with a file
         * path and a new msgid are added, and both KEY_KEY and KEY_MUSICHASH go into the uploading
         * queue, so UpdateProgress(Message) accepts progress that matches either one.
         */
        public void addUploadMuzzik(Message msg) {

                Bundle bundle = (Bundle) msg.obj;
                TwListAckData Data = new TwListAckData();

                if (lg.isDebug()) {
                        lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", "" + bundle.getInt(cfg_key.KEY_TASK_ID));
                        lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", "" + bundle.toString());
                }

                if (bundle.containsKey(cfg_key.KEY_TASK_ID)
                                && Data.GetDataForTwListlUploadFadeData(bundle.getInt(cfg_key.KEY_TASK_ID)) != null) {

                        if (Data.Contains(cfg_key.KEY_FILEPATH)) {

                                if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {

                                        DataHelper.pushFrontElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                                        listAdapter.notifyDataSetChanged();

                                        // 记入上传队列，用于更新上传进度
                                        getUploadingQueue().put(Data.GetValuefromKey(cfg_key.KEY_KEY), "");
                                        getUploadingQueue().put(Data.GetValuefromKey(cfg_key.KEY_MUSICHASH), "");
                                }
                        }
                }
        }

        /**
         * True from the start of a fling, or a call to Fling, until the next idle state.
         */
        public boolean isFling = false;
        /**
         * Handles 8234 by refreshing the like state of each visible timeline or muzzik card view;
         * other child views are skipped.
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

                                        } else if( child instanceof  OperateMuzzik ) {
                                                ((OperateMuzzik)child).updateLikeState();
                                        } else if ( child instanceof  OperateMuzzikHasImage) {
                                                ((OperateMuzzikHasImage)child).updateLikeState();
                                        }
                                }
                        }
                } catch (Exception e) {

                        if(lg.isDebug()) {
                                e.printStackTrace();
                        }
                }
        }
}
