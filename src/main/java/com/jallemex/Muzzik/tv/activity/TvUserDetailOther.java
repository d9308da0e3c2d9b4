/*
 * Shows another user's profile on a TV page: a header row with the user's details, followed by a
 * paged list of that user's entries. init works out the user's id in one of three ways: from
 * UserInfoPool, from a cached name-to-id mapping, or by a detail request made by name. readCache
 * then posts the cached detail and list JSON to message_queue and, a little later, starts a fresh
 * detail request. A fresh detail reply starts LoadTw, and RequestTailTw fetches later pages using
 * the tail id from the last reply. Worker threads send their replies back through message_queue,
 * and DispatchMessage applies them on the handler's thread. The paths share the fields uid, uname,
 * REQUEST_URL, lastMuzzikId and NeedRequestMore, and the getData() list, which also feeds
 * PlayQueue.
 */
package com.jallemex.Muzzik.tv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.tv.adapter.TvOtherUserDetailAdapter;
import com.jallemex.Muzzik.tv.view.TvBasePullDownRefreshListView;
import com.jallemex.Muzzik.tv.view.TvLargeUserInfoItemOther;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;

import config.cfgUrl;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.UIHelper;

public class TvUserDetailOther extends baseTvPage {

    /**
     * The user's id. When the pool lacks the user, init first stores the caller's argument here as
     * a name. AckRequestUserDetail overwrites it with the id from every parsed detail reply.
     */
    private String uid;
    /**
     * Used as the page title and as the key of the name-to-id cache. It holds the init argument
     * until a detail reply supplies the real name.
     */
    private String uname;

    TvBasePullDownRefreshListView orgListview;
    TvOtherUserDetailAdapter listAdapter;

    OnRefreshListener refreshListener;
    AdapterView.OnItemClickListener itemClickListener;
    AbsListView.OnScrollListener scrollListenr;

    /**
     * Tail value from the latest list reply. RequestTailTw sends it as KEY_FROM so the next page
     * continues after it. PlayQueue receives it together with the data.
     */
    String lastMuzzikId = "";
    /**
     * Gate for onLoadMore. It is cleared when a reply holds no items or when the list reaches the
     * total given in the user info. A pull refresh sets it again.
     */
    boolean NeedRequestMore = true;
    /**
     * Base URL used only by RequestTailTw. It is built from cfgUrl.umlist once an id is known, so
     * it stays unset while a by-name lookup is still pending.
     */
    String REQUEST_URL = "";
    public View getView() { return orginView; }

    View orginView;

    public ListView getListView() {
        return orgListview;
    }

    public void BackToTop() {
        if (orgListview != null) {
            orgListview.setSelection(0);
        }
    }

    /**
     * The order of steps matters: InitMessageQueue must run before InitView, because the adapter
     * is constructed with message_queue. onResume is called here so that isAtTopPage is already
     * true when the delayed cache and network results arrive.
     */
    public void init(Context context, Handler msgQ, String uid) {
        super.init(context, msgQ);
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        Analyser.submitPageOpenToUmeng(context, Tag);
		this.uid = uid;

        // A pooled user gives the name and the list URL at once. Otherwise the argument serves as
        // both id and name until one of the branches below resolves it.
        if(UserInfoPool.isContainUser(uid))
        {
            uname = UserInfoPool.getUserInfo(uid).getName();
            REQUEST_URL = cfgUrl.umlist(uid);

        }
        else
        {
            //now just copy the uid to name
            uname = uid;
        }
		
		if (lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(),"uid:"+uid+" uname:"+uname);
		title = uname;
        InitMessageQueue();
        InitView();
        RegisterBrocast();
        onResume();
		// A pooled user loads straight away. A name whose id was stored by an earlier
		// AckRequestUserDetail reuses that id. Only when neither applies is the id requested by
		// name first.
		if(UserInfoPool.isContainUser(uid))
        {
            InitData();
        }
        else
        {
            String userid = ConfigHelper.ReadConfig(cfg_cache.mapNameToId,mContext,uname);
            if(!DataHelper.IsEmpty(userid))
            {
                this.uid = userid;
                REQUEST_URL = cfgUrl.umlist(userid);
                InitData();
            }
            else
            {
                // first to get the id by name
                // then to move on
                RequestUserDetailByName();
            }
        }
    }

    public String GetUid()
    {
    	return uid;
    }

    /**
     * Code 12319 is added so that DispatchMessage can rebuild the play queue from this page.
     * Broadcast messages are dispatched directly, while empty codes go through message_queue and
     * are dropped once onDestory has cleared the handler.
     */
    @Override
    public void RegisterBrocast() {
        super.RegisterBrocast();
        addPlayerBrocast();
        addTwitImageBrocast();
        addRenderMessageBrocast();
        addFollowBrocast();
        brocats_codes.add(Integer.valueOf(12319));

        message_listener = new TvMessageListener() {
            @Override
            public void PostBrocastMessage(Message msg) { TvUserDetailOther.this.DispatchMessage(msg); }
            @Override
            public void PostEmptyMessage(int Code) {
                if (message_queue != null) {
                    message_queue.sendEmptyMessage(Code);
                }
            }
        };
    }

    /**
     * Only starts readCache. The string that readCache returns is not used.
     */
    public void InitData() {
        readCache();
    }

    /**
     * Handles the by-name detail reply. AckRequestUserDetail replaces uid with the id from the
     * reply, so REQUEST_URL and LoadTw below use the real id instead of the name passed to init. A
     * missing or unsuccessful JSON body leaves the page unchanged.
     */
    public void AckRequestUserDetailByName(Message msg)
    {
        JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
        if(jsonObject != null){
            if(JSONHelper.IsRequestSuccess(jsonObject)){
                UserDetailAckData data = AckRequestUserDetail(jsonObject);
                if (data.GetMetaData() != null) {
                    listAdapter.setUserinfo(lg.fromHere(), data.GetMetaData());
                    listAdapter.hasLoadUserInfo();
                    listAdapter.notifyDataSetChanged();
                }
                REQUEST_URL = cfgUrl.umlist(uid);
                LoadTw();
            }
        }
    }

    /**
     * Looks up the detail by the name after DataHelper.StringToUTF8. A successful reply is
     * forwarded only while the handler still exists. A 404 sends a toast through the background
     * service queue and asks the parent queue to close this page with code 12342. Any other
     * failure is dropped.
     */
    public void RequestUserDetailByName()
    {
        new Thread() {
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                Message msg = HttpHelper.Get(cfgUrl.udetail(DataHelper.StringToUTF8(uname)), 55, nameValuePairs);
                if (lg.isDebug()) {
                    lg.i(lg.fromHere(), "[RequestUserDetail]", "" + ((Bundle) msg.obj).toString());
                }
                if (HttpHelper.IsSuccessRequest(msg) && message_queue != null) {
                    message_queue.sendMessage(msg);
                }
                // check 404
                else
                {
                    int StateCode = HttpHelper.GetStateCode(msg);
                    if (404 == StateCode) {
                        ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese() ? "无此用户" : "");
                        father_message_queue.sendEmptyMessage(12342);
                    }
                }
            }
        }.start();
    }

    /**
     * Timeline of the calls: pooled user info is shown at 640 ms. A worker thread reads the cached
     * detail and list for uid and posts them at 640 ms and 1000 ms. The fresh detail request
     * starts at 1000 ms. Its reply starts LoadTw, so the network list lands after the cached one,
     * and AckFirstRequestMuzziks then replaces what the cache filled in.
     */
    private String readCache() {
        if(UserInfoPool.isContainUser(uid))
        {
            // The runnable catches every exception because the pool entry or the adapter may be
            // gone by the time it runs.
            if (message_queue != null)
                message_queue.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listAdapter.setUserinfo(lg.fromHere(), UserInfoPool.getUserInfo(uid).toHashMap());
                            listAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            if (lg.isDebug()) e.printStackTrace();
                        }

                    }
                }, 640);
        }

        new Thread() {
            @Override
            public void run() {
                String jsonString;
                // Without an id there is no cache key, so nothing is posted and the page waits for
                // the network.
                if (!DataHelper.IsEmpty(uid)) {
                    jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, mContext, uid);
                    if (!DataHelper.IsEmpty(jsonString)) {
                        PostCacheData(jsonString, 49, 640);
                    }
                    jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserMList, mContext, uid);
                    if (!DataHelper.IsEmpty(jsonString)) {
                        PostCacheData(jsonString, 33, 1000);
                    }
                }
            }
        }.start();

        if (message_queue != null)
            message_queue.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestUserDetail();
                }
            }, 1000);
        return "";
    }

    /**
     * Tags the JSON with KEY_DATATYPE_CACHE so the handlers can tell it apart from a network
     * reply. It is then wrapped with a 200 state code under "request_response" and sent with
     * AckCode, so the same DispatchMessage cases process it. Parse errors are caught, and so is
     * the exception raised when message_queue is already null.
     */
    public void PostCacheData(String jsonString, int AckCode, int duration) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_CACHE);
            Bundle bundle = new Bundle();
            bundle.putInt(cfg_key.KEY_STATECODE, 200);
            bundle.putString("request_response", jsonObject.toString());
            message_queue.sendMessageDelayed(DataHelper.bundlePackageToMessage(message_queue.obtainMessage(), AckCode, bundle), duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always fetches the first page from cfgUrl.umlist(uid) rather than from REQUEST_URL, so it
     * follows the current uid. The reply is posted whatever its status, and DispatchMessage
     * ignores it unless the JSON reports success.
     */
    public void LoadTw() {
        new Thread() {
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 8207);
                Message msg = HttpHelper.Get(cfgUrl.umlist(uid), 32, nameValuePairs);
                if (message_queue != null)
                    message_queue.sendMessage(msg);
                NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
            }
        }.start();
    }

    /**
     * The adapter reads getData() and is given message_queue, so InitMessageQueue must already
     * have run. Any exception here is caught, which can leave orgListview or listAdapter unset.
     */
    public void InitView() {
        try {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            orginView = mInflater.inflate(R.layout.tv_userdetail, null);
            orgListview = (TvBasePullDownRefreshListView)orginView.findViewById(R.id.listview);
            listAdapter = new TvOtherUserDetailAdapter(mContext, message_queue, getData(), R.layout.activity_userdetail);
            listAdapter.setAdapterName(Tag);
            orgListview.setAdapter(listAdapter);
            orgListview.CancelPullDownRefresh();
            // A refresh reloads both the detail and the first page and re-enables paging. Load
            // more adds a footer and requests the next page only while NeedRequestMore holds.
            refreshListener = new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    RequestUserDetail();
                    LoadTw();
                    NeedRequestMore = true;
                }

                @Override
                public void onLoadMore() {
                    if (NeedRequestMore) {
                        listAdapter.addFooterRefresh(lg.fromHere(), 8208);
                        RequestTailTw();
                    }
                }
            };

            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int positon, long id) {
                    if (lg.isDebug())
                        lg.i(lg.fromHere(), lg._FUNC_(), "ItemClick: positon:" + positon);
                    try {
                        if (message_queue != null && ( view instanceof TimelineContextView || view instanceof TimelineContextViewHasImage)) {
                            // The data index is the clicked position minus two, so position 2
                            // opens the first entry. Only timeline entry views open the detail
                            // page (code 23), which receives the message id and this user's id as
                            // KEY_FROM.
                            String msgid = (String) ((HashMap) getData().get(positon - 2)).get(cfg_key.KEY_MSGID);
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put(cfg_key.KEY_MSGID, msgid);
                            params.put(cfg_key.KEY_FROM, uid);
                            if (message_queue != null) {
                                if (lg.isDebug())
                                    lg.i(lg.fromHere(), lg._FUNC_(), "" + params.toString());
                                message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 23, params));
                            }
                        } else if (message_queue == null) {
                            if (lg.isDebug())
                                lg.i(lg.fromHere(), lg._FUNC_(), "F**k, hander is NULL pos: " + positon);
                        } else {
                            if (lg.isDebug())
                                lg.i(lg.fromHere(), lg._FUNC_(), "F**k, view: " + view.toString());
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            scrollListenr = new AbsListView.OnScrollListener(){
                // Remembers whether the idle state follows a fling. After a fling, updateAvatars
                // runs; after a plain scroll, only the play buttons are updated. Both events go to
                // the list view's own handlers first, and their errors are swallowed.
                boolean isFling = false;
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    try {
                        orgListview.onScrollStateChanged(view, scrollState);
                        switch (scrollState) {
                            case SCROLL_STATE_IDLE:
                                listAdapter.CancelFling();
                                if (isFling) {
                                    updateAvatars();
                                } else {
                                    UIHelper.updateTimelinePlayButton(orgListview);
                                }
                                isFling = false;
                                break;
                            case SCROLL_STATE_FLING:
                                isFling = true;
                                listAdapter.Fling();
                                break;
                            case SCROLL_STATE_TOUCH_SCROLL:
                                break;
                        }
                    }
                    catch (Exception e){}
                };

                @Override
                public void onScroll(AbsListView arg0, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                    try {
                        orgListview.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                    catch (Exception e){}
                }
            };

            orgListview.setonRefreshListener(refreshListener);
            orgListview.setOnItemClickListener(itemClickListener);
            orgListview.setOnScrollListener(scrollListenr);
        }
        catch (Exception e)
        {
            if (lg.isDebug()) e.printStackTrace();
        }
    }

    /**
     * The Handler binds to the Looper of the thread that calls init. Worker threads deliver their
     * results through it, so DispatchMessage always runs on that thread.
     */
    @SuppressLint("HandlerLeak") public void InitMessageQueue() {
        message_queue = new Handler() {
            public void handleMessage(Message msg) {
                DispatchMessage(msg);
            }
        };
    }

    @Override
    public void DispatchMessage(Message msg) {
        if (lg.isDebug()) {
            if (msg.what != 8237
                    && msg.what != 8292
                    && msg.what != 12302
                    && msg.what != 12303
                    ) {
                lg.e(lg.fromHere(), "msg.what", msg.what + " " + cfg_Operate.getMessageType(msg.what));
            }
        }
        switch (msg.what) {
            case 49:
                if(HttpHelper.IsSuccessRequest(msg))
                {
                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                    AckRequestUserDetail(jsonObject);
                }
                // The refresh indicator is completed even when the detail reply failed.
                orgListview.onRefreshComplete();
                break;
            case 56:
                AckRequestUserDetailByName(msg);
                break;
            case 33: // get result for MList request
            case 37:
                // Codes 33 and 37 both need a successful JSON body. For 33, the cache tag decides
                // the handler: cached lists are appended without clearing, while network lists
                // replace the data.
                JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                if(jsonObject != null){
                    if(JSONHelper.IsRequestSuccess(jsonObject)){
                        switch (msg.what) {
                            case 37:
                                // first to pretreatment the data
                                AckRequestMoreMuzziks(jsonObject);
                                break;
                            case 33:
                                try {
                                    if (jsonObject.has(cfg_key.KEY_DATATYPE)
                                            && cfg_key.KEY_DATATYPE_CACHE.equals(jsonObject.get(cfg_key.KEY_DATATYPE))) {
                                        AckGetRequestMuzziksFromCache(jsonObject);
                                    } else {
                                        //first to pretreatment the data
                                        AckFirstRequestMuzziks(jsonObject);
                                    }
                                }
                                catch (Exception e)
                                {
                                    if(lg.isDebug())e.printStackTrace();
                                }
                                break;
                            case 20:
                                Analyser.submitUserActionToUmeng(mContext, Tag, cfg_key.PageUse.KEY_PAGE_FOLLOWING);
                                HashMap<String, Object> data = new HashMap<String, Object>();
                                data.put(cfg_key.KEY_REQURL, cfgUrl.followings(uid));
                                data.put(cfg_key.KEY_UID, uid);
                                if (message_queue != null) {
                                    message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 20, data));
                                }
                                break;
                            case 21:
                                Analyser.submitUserActionToUmeng(mContext, Tag, cfg_key.PageUse.KEY_PAGE_FOLLOWER);
                                data = new HashMap<String, Object>();
                                data.put(cfg_key.KEY_REQURL, cfgUrl.fans(uid));
                                data.put(cfg_key.KEY_UID, uid);
                                if (message_queue != null) {
                                    message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 21, data));
                                }
                                break;
                        }
                    }
                }
                break;
            case 8237:
                updateAvatars();
                break;
            case 12303:
                MessageRenderFinish(msg);
                break;
            case 12313:
                try {
                    Bundle bundle = (Bundle) msg.obj;
                    // This local uid names the user whose follow state changed and shadows the
                    // field. 12313 marks the user as followed and 12314 as unfollowed.
                    String uid = (String) bundle.get(cfg_key.KEY_UID);
                    UIHelper.UpdateFollowStateInListView(orgListview, uid, true);
                }
                catch (Exception e)
                {
                    if (lg.isDebug()) e.printStackTrace();
                }
                break;
            case 12314:
                try {
                    Bundle bundle = (Bundle) msg.obj;
                    String uid = (String) bundle.get(cfg_key.KEY_UID);
                    UIHelper.UpdateFollowStateInListView(orgListview, uid, false);
                }
                catch (Exception e)
                {
                    if (lg.isDebug()) e.printStackTrace();
                }
                break;
            case 8292:
                updateTwitImage(msg);
                break;
            // add to the queue when child item play the playQueue
            case 12319:
                try {
                    // The play queue is rebuilt from this page's entries and tail value, so
                    // playback continues through this user's list.
                    PlayQueue.setCurrentPlayUid(uid);
                    PlayQueue.reSetData(Tag, uid, getData(), lastMuzzikId);
                } catch (Exception e) {
                    if (lg.isDebug())
                        e.printStackTrace();
                }
                break;
            case 8221:
                UIHelper.setPlayState_Play(orgListview);
                break;
            case 8222:
            case 8260:
            case 8227:
                UIHelper.setPlayState_Stop(orgListview);
                break;
            case 8220:
                UIHelper.setPlayState_Loading(orgListview);
                break;
            case 12342:
                // The same code is sent to the parent queue when a detail request returns 404.
                onDestory();
                break;
            default:
                // Codes not handled here fall through to baseTvPage.
                super.DispatchMessage(msg);
        }
    }

    /**
     * msg.obj carries a message id. The matching row in the list is updated, and a bad payload is
     * ignored.
     */
    public void MessageRenderFinish(Message msg) {
        try {
            String msgid = (String) msg.obj;
            UIHelper.AssignmentMessageInUserListView(orgListview, msgid);
        }
        catch (Exception e)
        {
            if (lg.isDebug()) e.printStackTrace();
        }
    }

    /**
     * Time of the last avatar pass. It starts at zero, so the first call always runs.
     */
    long lastCheckTimeStamp;
    /**
     * Runs only while the page is on top, and at most once per 50 ms. Calls at 1000, 1030 and 1060
     * ms run at 1000 and 1060 only. After the timeline update, only the first large user info row
     * found has its avatar refreshed.
     */
    public void updateAvatars()
    {
        try {
            if (lg.isDebug())
                lg.i(lg.fromHere(), lg._FUNC_(), "isAtTopPage "+isAtTopPage);
            if (isAtTopPage)
            {
                long now = System.currentTimeMillis();
                if (now - lastCheckTimeStamp < 50)
                {
                    return;
                }
                lastCheckTimeStamp = now;
                UIHelper.updateTimelineUI(orgListview, 8265);
                TvLargeUserInfoItemOther userInfoItem;
                int len =  orgListview.getChildCount();
                for (int i = 0; i < len; i++){
                    View child = (View) orgListview.getChildAt(i);
                    if (child != null && child instanceof TvLargeUserInfoItemOther)
                    {
                        userInfoItem = (TvLargeUserInfoItemOther)child;
                        userInfoItem.updateAvatar(lg.fromHere());
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            if (lg.isDebug()) e.printStackTrace();
        }

    }

    /**
     * Image results are applied only while the page is on top, and errors are swallowed.
     */
    public void updateTwitImage(Message msg) {
        try {
            if (lg.isDebug())
                lg.i(lg.fromHere(), lg._FUNC_(), "isAtTopPage - "+isAtTopPage);
            if (isAtTopPage)
            {
                UIHelper.AssignmentDetailImageInListView(orgListview, msg);
            }
        }
        catch (Exception e)
        {
            if (lg.isDebug()) e.printStackTrace();
        }
    }


    /**
     * Called only from AckFirstRequestMuzziks, so a network first page replaces the whole list,
     * including entries that came from the cache.
     */
    public void prepareForNewest(){
        getData().clear();
        ClearRepeatCache();
    }

    /**
     * Each entry that parses and passes IsRepeat is appended. For example, 20 items with 3 repeats
     * add 17 and notify the adapter once. The full reply is written as cacheUserMList for the next
     * readCache. If the array is missing, the cache is not written. Code 8207 is still sent after
     * 2 s.
     */
    public void AckFirstRequestMuzziks(JSONObject jsonObject){
        prepareForNewest();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
            lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
            int len = jsonArray.length();
            int addSum = 0;
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null && IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)) == false)
                    {
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
						addSum++;
                    }
                } catch (Exception e) {
                    if (lg.isDebug()) e.printStackTrace();
                }
            }
            ConfigHelper.WriteConfig(cfg_cache.cacheUserMList, mContext, uid,  jsonObject.toString());

            // An empty first page means there is nothing to page through.
            if (len == 0)
            {
                NeedRequestMore = false;
                NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
            }

            listAdapter.hasLoadMuzziks();

            if(addSum>0)
            {
                listAdapter.notifyDataSetChanged();
            }

            PlayQueue.reSetData(Tag,uid, getData(),lastMuzzikId);
        } catch (Exception e) {
            if (lg.isDebug()) e.printStackTrace();
        }
        message_queue.sendEmptyMessageDelayed(8207, 2000);

    }

    /**
     * Appends the next page and stops paging on an empty reply or when the list size equals
     * KEY_MUZZIKTOTAL. With a total of 45, pages of 20, 20 and 5 stop paging after the third page.
     * If the total is missing, getNumberInInfo gives 0, which only an empty list matches.
     */
    public void AckRequestMoreMuzziks(JSONObject jsonObject)
    {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
            lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
            int len = jsonArray.length();
            int AddItemSum = 0;
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null && IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)) == false)
                    {
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
						AddItemSum++;
                    }
                } catch (Exception e) {
                    if (lg.isDebug())
                        e.printStackTrace();
                }
            }
            listAdapter.hasLoadMuzziks();

            if (len == 0) {
                NeedRequestMore = false;
                listAdapter.cancelFooterRefresh();
                NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
            }
            if(AddItemSum>0)
            {
                listAdapter.notifyDataSetChanged();
            }
            if(getData().size()==getNumberInInfo(cfg_key.KEY_MUZZIKTOTAL))
            {
                NeedRequestMore = false;
                listAdapter.cancelFooterRefresh();
            }
            PlayQueue.reSetData(Tag,uid, getData(),lastMuzzikId);
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
    }
    /**
     * Reads an Integer from the adapter's UDetail. A missing key, a value of another type or a
     * null adapter all yield 0.
     */
    private int getNumberInInfo(String key) {
        int ret = 0;
        try {
            ret = (Integer) listAdapter.UDetail.get(key);
        } catch (Exception e) {
        }
        return ret;
    }
    /**
     * Cached pages are appended without clearing and are not written back to the cache. The
     * adapter is notified even when nothing was added.
     */
    public void AckGetRequestMuzziksFromCache(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
            lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
            int arrlen = jsonArray.length();
            for (int i = 0; i < arrlen; i++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null && IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)) == false)
                    {
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
						listAdapter.hasLoadMuzziks();
                    }
                } catch (Exception e) {
                    if (lg.isDebug()) e.printStackTrace();
                }
            }
            PlayQueue.reSetData(Tag,uid, getData(),lastMuzzikId);

        } catch (Exception e) {
            if (lg.isDebug()) e.printStackTrace();
        }
        listAdapter.notifyDataSetChanged();
        message_queue.sendEmptyMessageDelayed(8207, 2000);
    }

    /**
     * Fetches the next page from REQUEST_URL. The reply is posted regardless of its status, and
     * NoticeRequestMoreFinish runs after it is sent.
     */
    public void RequestTailTw() {
        listAdapter.addFooterRefresh(lg.fromHere(), 8208);
        new Thread() {
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Without a tail value, the request carries no cursor parameter.
                if (!DataHelper.IsEmpty(lastMuzzikId)) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM, lastMuzzikId));
                }

                if (lg.isDebug())
                    lg.e(lg.fromHere(), "req timeStamp_last ", "lastMuzzikId = " + lastMuzzikId);

                Message msg = HttpHelper.Get(REQUEST_URL, 36, nameValuePairs);
                if (message_queue != null)
                    message_queue.sendMessage(msg);
                NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
            }
        }.start();
    }

    /**
     * Fetches the detail for the current uid and handles failures the same way as the by-name
     * request, including the 404 toast and the close request.
     */
    public void RequestUserDetail(){
        new Thread() {
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                Message msg = HttpHelper.Get(cfgUrl.udetail(uid), 48, nameValuePairs);
                if(HttpHelper.IsSuccessRequest(msg)
                        && message_queue!=null)
                {
                    message_queue.sendMessage(msg);
                }
                // check 404
                else
                {
                    int StateCode = HttpHelper.GetStateCode(msg);
                    if (404 == StateCode) {
                        ToastHelper.SendToastMessage(BackgroundService.message_queue, UserProfile.isChinese() ? "无此用户" : "");
                        father_message_queue.sendEmptyMessage(12342);
                    }
                }
            }
        }.start();
    }

    /**
     * Updates the header and takes uname and uid from the reply. It stores the name-to-id mapping
     * and the detail cache under the new id, so a later init for this name skips the lookup. Only
     * non-cached replies start LoadTw, so the cached detail posted by readCache never triggers a
     * network list. Data is returned even when parsing fails, so callers check GetMetaData.
     */
    public UserDetailAckData AckRequestUserDetail(JSONObject jsonObject)
    {
        UserDetailAckData Data = new UserDetailAckData();
        if (Data.GetData(jsonObject) != null)
        {
            if (lg.isDebug())
                lg.i(lg.fromHere(),Tag, Data.GetMetaData().toString());
            try {
                listAdapter.setUserinfo(lg.fromHere(), Data.GetMetaData());
                listAdapter.hasLoadUserInfo();
                uname = Data.GetValuefromKey(cfg_key.KEY_UNAME);
                uid = Data.GetValuefromKey(cfg_key.KEY_UID);
                ConfigHelper.WriteConfig(cfg_cache.mapNameToId,mContext,uname,uid);
                ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail, mContext, uid, jsonObject.toString());

                if (!jsonObject.has(cfg_key.KEY_DATATYPE)
                        || !cfg_key.KEY_DATATYPE_CACHE.equals(jsonObject.get(cfg_key.KEY_DATATYPE))) {
                    LoadTw();
                }
            }
            catch (Exception e)
            {
                if(lg.isDebug()) e.printStackTrace();
            }
        }
        listAdapter.notifyDataSetChanged();
        return Data;
    }

    /**
     * isAtTopPage gates updateAvatars and updateTwitImage. The adapter is refreshed when
     * getDeleteTwSum reports deleted entries. After 500 ms every visible row reloads its avatar,
     * and errors are ignored.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        isAtTopPage = true;
        // listAdapter is checked because onResume also runs from init, and an exception in
        // InitView could have left it unset.
        if (DataHelper.getDeleteTwSum(getData(), 0) > 0) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        if (message_queue != null)
            message_queue.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int len = orgListview.getChildCount();
                        TvLargeUserInfoItemOther userInfoItem;
                        for (int i = 0; i < len; i++) {
                            View child = (View) orgListview.getChildAt(i);
                            if (child != null)
                            {
                                if (child instanceof TimelineContextView) {
                                    ((TimelineContextView) child).forceUpdateAvatar();
                                }
                                else if (child instanceof TimelineContextViewHasImage) {
                                    ((TimelineContextViewHasImage) child).forceUpdateAvatar();
                                }
                                else if (child instanceof TvLargeUserInfoItemOther) {
                                    userInfoItem = (TvLargeUserInfoItemOther) child;
                                    userInfoItem.updateAvatar(lg.fromHere());
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }, 500);
    }

    @Override
    public void onPause() {
        // Clearing the flag stops image and avatar updates while the page is hidden.
        super.onPause();
        isAtTopPage = false;
    }

    @Override
    public void onDestory() {
        // Pauses first. Then all pending messages and runnables, including delayed cache posts,
        // are removed and the handler is cleared, so worker threads that check message_queue drop
        // their replies. The first large user info row is recycled before the view references are
        // released.
        onPause();
        super.onDestory();
        if (message_queue != null) {
            message_queue.removeCallbacksAndMessages(null);
            message_queue = null;
        }

        try {
            TvLargeUserInfoItemOther userInfoItem;
            int len = orgListview.getChildCount();
            for (int i = 0; i < len; i++) {
                View child = (View) orgListview.getChildAt(i);
                if (child != null && child instanceof TvLargeUserInfoItemOther) {
                    userInfoItem = (TvLargeUserInfoItemOther) child;
                    userInfoItem.recycle();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            if (lg.isDebug()) e.printStackTrace();
        }
        orgListview = null;
        listAdapter = null;
        orginView = null;
        refreshListener = null;
        itemClickListener = null;
        scrollListenr = null;
    }
}
