/*
 * Shows the posts filed under one topic, headed by the topic name and the avatar and name of the
 * user tied to it. onCreate reads the topic id, and the name if given, from the launch extras,
 * then builds the Handler and the title bar. After an 80 ms delay it builds the list, registers
 * broadcasts, shows cached rows and starts background requests for result pages and the topic
 * detail. Worker threads hand their responses to the one main-thread Handler, message_queue, which
 * feeds them to AckRequestResult or AckRequestTopicDetail, routes row actions, player and
 * notification broadcasts, and passes unhandled codes to the base DispatchMessage. All rows live
 * in the single list from getData, which the adapter, the play queue and the row updaters share,
 * and the Luc build takes its own branches for the detail request and caching.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.SearchMusicViewHolder;
import com.jallemex.Muzzik.adapter.TwListAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListView;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import datatype.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.TopicPool;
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

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.NotificationHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

/*
 * SearchTopicResult: 
 *  this activity shows the muzzik list posted under one topic
 */
public class SearchTopicResult extends BaseActivity
{
    final int REQUEST_MOVE_TW = 68;
    final int REQUEST_UN_MOVE_TW = 1069;
    /**
     * Title bar: it is registered with message_queue in initHeader, receives the player state
     * messages from the handler, and is shut down in onDestroy.
     */
    NormalPlayerTitle header;
    /**
     * Main-thread Handler built in InitMessageQueue and also stored in the base class field, so
     * base helpers and worker threads post to the same queue; it is null until InitMessageQueue
     * runs.
     */
    Handler message_queue;
    /**
     * Made visible in initHeader and hidden by the first AckRequestResult, whether the rows came
     * from cache or network.
     */
    LoadingView loading;
    IconButton back;
    IconButton participate_topic;
    /**
     * Key for every request and cache entry on this page; an empty id makes getInfoFromLast report
     * failure and stops any request from being sent.
     */
    String topicId = "";
    /**
     * Comes from the launch extras, and outside the Luc build is replaced by the topic detail's
     * name; it goes into the auth parameters and the "#name#" compose text.
     */
    String topicName = "";
    /**
     * Uid of the user shown beside the topic: the owner's id in the Luc build, otherwise the last
     * poster, replaced by the confounder field when the detail has one.
     */
    String confounder = "";
    /**
     * Backing rows for the adapter and the play queue; created lazily by getData and set to null
     * in onDestroy.
     */
    ArrayList<HashMap<String, Object>> info_fall;
    TwListAdapter listAdapter = null;
    BasePullDownRefreshListView list = null;
    /**
     * Highest page number any network response has reported, 0 meaning none yet; each request asks
     * for result_page + 1.
     */
    int result_page = 0;
    /**
     * Set to the createAt value of the last row appended and reset to null by pull-to-refresh.
     */
    String lastId = "";
    /**
     * Request code handed to GetMuzzikList: 34 for a pull-to-refresh, 36 for the first load and
     * for load-more.
     */
    int RequestMuzzikListCode = 36;

    ImageView avatar;
    TextView tv_topicname;
    TextView tv_topicinfo;

    /**
     * Set in onResume and not cleared in this class; together with isFromNotification it lets the
     * handler swallow one notification update about this topic.
     */
    boolean isJustFromResume = false;
    /**
     * True only when the page was opened from a participate-topic notification path in onCreate;
     * cleared once the matching update has been swallowed.
     */
    boolean isFromNotification = false;
    /**
     * One-shot flags, set inside the UI runnables, so the topic name and the creator line are
     * written only once; two calls made before the runnable runs can both post it.
     */
    boolean assignment_topic_name_success = false;
    boolean assignment_confounder_name_success = false;
    
    /**
     * Hands the drawable found on the calling thread to the UI runnable that shows it.
     */
    Drawable cacheAvatar = null;
    SearchMusicViewHolder holder = null;
    /**
     * Created on first share and reused afterwards.
     */
    ShareDialog shareDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Tag is derived from this source file's name and serves as the page name for analytics,
        // the adapter name, AuthProfile and the PlayQueue owner.
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        transferData = getIntent().getExtras();
        // The extras may be null, so the check guards null before reading the source key; the
        // page-open event is tagged with the notification source only when it matches.
        if ((null != transferData) && transferData.containsKey(cfg_key.KEY_FROM)
                && cfg_key.KEY_NOTIFICATION.equals(transferData.getString(cfg_key.KEY_FROM)))
        {
            Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag, cfg_key.KEY_NOTIFICATION);
        }
        else
        {
            Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        }
        // finish is requested when the extras give no usable topic id, or no name in the Luc
        // build.
        if (false == getInfoFromLast())
        {
            finish();
        }
        setContentView(R.layout.activity_search_result);

        // 1. init the handler which is to handle the msg sent_from the UI-widget
        InitMessageQueue();
        
        // 2. set the top-bar
        initHeader();
     
        // 3. set all the views, read the cache and then request the topic detail and the result list
        message_queue.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                initPannel();
                RegisterBrocast(message_queue);
                ReadCache();
                // With an empty topic id nothing is requested. The Luc build skips
                // RequestMoreResult because its detail response also carries the posts, which
                // AckRequestTopicDetail passes to AckRequestResult.
                if (false == DataHelper.IsEmpty(topicId))
                {
                    if(false == cfgVersion.isLucVersion())
                    {
                        RequestMoreResult();
                    }
                    RequestTopicDetail();
                }
                initNotifyer();
            }
        },80);
        
        // 4. update the notification counters when opened from a notification
        try
        {
            // The whole block sits in a try, so null extras or a missing type only skip the
            // counter updates.
            if((transferData.containsKey(cfg_key.KEY_FROM)) && ( cfg_key.KEY_NOTIFICATION.equals(transferData.getString(cfg_key.KEY_FROM))))
            {
                isFromNotification = true;
                String type = transferData.getString(cfg_key.KEY_TYPE);
                if (lg.isDebug())
                {
                    lg.i(lg.fromHere(), lg._FUNC_(), "type:" + type);
                }
                if (type.equals(cfg_key.ACTION_USER_PARTICIPATE_TOPIC))
                {

                    // Lowers both unread counters by one and broadcasts the change, then asks for
                    // the notification to be deleted when an id came with the launch.
                    NotificationProfile.UnReadParticipateTopicCountUpdate(getApplicationContext(), (-1));
                    NotificationProfile.UnReadMessageCountUpdate((-1));
                    BrocastHelper.SendNotificationBrocast(getApplicationContext());
                    if (transferData.containsKey(cfg_key.KEY_NOTIFYID))
                    {
                        String notifyId = transferData.getString(cfg_key.KEY_NOTIFYID);
                        if (false == DataHelper.IsEmpty(notifyId))
                        {
                            NotificationHelper.RequestDeleteNotifycation(notifyId);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads the topic id and name from the launch extras and returns false when the id is empty,
     * when the extras are null (caught below), or in the Luc build when no name is given. When
     * both id and name are present they are recorded in TopicPool. For example, id "t1" with name
     * "Jazz" returns true and adds that pair, while an id alone returns true except in the Luc
     * build.
     */
    private boolean getInfoFromLast()
    {
        boolean success_get_infomation = true;
        try
        {
            Bundle bundle = getIntent().getExtras();
            // When the key is missing, topicId keeps its "" default and the check below fails.
            if(bundle.containsKey(cfg_key.KEY_TOPICID))
            {
                topicId = bundle.getString(cfg_key.KEY_TOPICID);
            }
            if(DataHelper.IsEmpty(topicId))
            {
                success_get_infomation = false;
            }
            if(bundle.containsKey(cfg_key.KEY_NAME))
            {
                topicName = bundle.getString(cfg_key.KEY_NAME);
            }
            else
            {
                if(cfgVersion.isLucVersion())
                {
                    success_get_infomation = false;
                }
            }
            if(false == DataHelper.IsEmpty(topicId) && false == DataHelper.IsEmpty(topicName))
            {
                TopicPool.addTopic(topicId, topicName);
            }
        }
        catch(Exception e)
        {
            success_get_infomation = false;
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
        }
        return success_get_infomation;
    }
    
    /**
     * Fetches the topic detail on a new thread. A stored detail for this topicId is applied with
     * isNewest false, and then no network request is sent. Without one, it sends a Get with code
     * 1033. In the Luc build the topic name goes along as a parameter and the reply is forwarded
     * to the handler. In other builds the reply is parsed right here on the worker thread.
     */
    private void RequestTopicDetail()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                String cache = ConfigHelper.ReadConfig(cfg_cache.cacheTopicDetail, getApplicationContext(), topicId);
                if (DataHelper.IsEmpty(cache) == false)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(cache);
                        try_to_signmentTopicDetail(jsonObject, false);
                    }
                    catch (Exception e)
                    {
                        if (lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    Message msg = null;
                    if(cfgVersion.isLucVersion())
                    {
                        nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.name, topicName));
                        msg = Get(cfgUrl.topicDetail(topicId), 1033, nameValuePairs);
                    }
                    else
                    {
                        msg = Get(cfgUrl.topicDetail(topicId), 1033, nameValuePairs);
                    }
                    
                    // A failed request is dropped without a message; the header then depends on
                    // the retryAssignment polling started by AssignmentTopicDetai.
                    if(HttpHelper.IsSuccessRequest(msg))
                    {
                    	// The Luc reply carries rows as well, and AckRequestResult touches views,
                    	// so it is handed to the main-thread handler instead of being parsed here.
                    	if(cfgVersion.isLucVersion())
                    	{
                    		if(null != message_queue)
                    		{
                    			message_queue.sendMessage(msg);
                    		}
                    	}
                    	else
                    	{
	                        try
	                        {
	                            JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
	                            try_to_signmentTopicDetail(jsonObject, true);
	                        }
	                        catch (Exception e)
	                        {
	                            if (lg.isDebug())
	                            {
	                                e.printStackTrace();
	                            }
	                        }
                    	}
                    }
                }
            }
        }.start();
    }
    
    /**
     * Handles the Luc detail reply: the detail is applied as newest, which also writes it to the
     * detail cache, and the same object is parsed as a network result list, so page bookkeeping
     * and the first-page caption apply.
     */
    private void AckRequestTopicDetail(Message msg)
    {
        try
        {
            JSONObject response = JSONHelper.getResponseFromMessage(msg);
            try_to_signmentTopicDetail(response, true);
            AckRequestResult(response, false);
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Pulls the topic name and creator uid out of a detail object and then fills the header
     * through AssignmentTopicDetai. It may run on a worker thread, so all view changes inside go
     * through runOnUiThread. isNewest controls whether the object is written to the detail cache:
     * always in the Luc build, and otherwise only when it holds the confounder field.
     */
    private void try_to_signmentTopicDetail(JSONObject jsonObject, boolean isNewest)
    {
        if (lg.isDebug())
        {
            lg.e(lg.fromHere(), Tag, "" + jsonObject.toString());
        }
        if(cfgVersion.isLucVersion())
        {
            try
            {
                // A missing owner gives null from optJSONObject, so the next call throws, the
                // catch swallows it and confounder keeps its old value. When the owner is present,
                // the user is added to UserInfoPool, where AssignmentTopicDetai looks up the name
                // and avatar.
                JSONObject owner = jsonObject.optJSONObject(cfg_key.LUC.owner);
                confounder = owner.optString(cfg_key.LUC._id);
                UserInfoPool.addUserInfo(new UserInfo(confounder, 
                    owner.optString(cfg_key.LUC.name), 
                    owner.optString(cfg_key.LUC.avatar)));
            }
            catch(Exception e)
            {
                if(lg.isDebug())
                {
                    e.printStackTrace();
                }
            }
            if(isNewest)
            {
                ConfigHelper.WriteConfig(cfg_cache.cacheTopicDetail, getApplicationContext(), topicId, ""+jsonObject.toString());
            }
        }
        else
        {
            // optString returns "" for an absent field, so a detail without a name empties
            // topicName and AssignmentTopicDetai then skips the name.
            topicName = jsonObject.optString(cfg_key.KEY_NAME);
            confounder = jsonObject.optString(cfg_key.KEY_LAST_POSTER);
            // Only a detail that names the confounder is cached, so a detail that only gives the
            // last poster is fetched again on the next visit.
            if (jsonObject.has(cfg_key.KEY_CONFOUNDER))
            {
                confounder = jsonObject.optString(cfg_key.KEY_CONFOUNDER);
                if(isNewest)
                {
                    ConfigHelper.WriteConfig(cfg_cache.cacheTopicDetail, getApplicationContext(), topicId, ""+jsonObject.toString());
                }
            }
        }
        AssignmentTopicDetai();
    }
    
    /**
     * Must run after InitMessageQueue because the title bar and the post button are wired to
     * message_queue.
     */
    private void initHeader()
    {
        loading = (LoadingView) findViewById(R.id.loding_bar);
        loading.setVisibility(View.VISIBLE);
        header = (NormalPlayerTitle) findViewById(R.id.header);
        header.setTitle(R.drawable.title_topic_content);
        header.register(message_queue, Tag);
        participate_topic = (IconButton) findViewById(R.id.participate_topic);
        participate_topic.setIcon(R.drawable.icon_search_post);
        // Plays the avatar animation on the button, then passes it a page-switch message built
        // from message_queue with 55.
        participate_topic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analyser.submitUserActionToUmeng(v.getContext(), Tag, cfg_key.UserAction.KEY_UA_USE_TOPIC_ADD_POST);
                AnimationHelper.addAvatarAnimation(
                        v,
                        message_queue,
                        DataHelper.getPageSwitchMsg(message_queue, 55, null));
            }
        });
    }
    
    /**
     * Runs inside the delayed runnable from onCreate, after setContentView and InitMessageQueue,
     * since the adapter needs message_queue.
     */
    private void initPannel()
    {
        initListView();
        header.loadMusicInfo();
        findViewById(R.id.show_relate_topic_info_area).setVisibility(View.VISIBLE);

        // the title to show the topic name and who created this topic
        avatar = (ImageView) findViewById(R.id.show_relate_topic_first_guy_avatar);
        tv_topicname = (TextView) findViewById(R.id.show_relate_topic_info);
        tv_topicinfo = (TextView) findViewById(R.id.show_relate_topic_info_ex);
    }
    
    /**
     * Fills the topic header and can be called many times: from detail parsing, from cache reads,
     * from retryAssignment and from ticks with code 8237. The name and the creator label are
     * written once, guarded by their flags. The avatar is set on every call where the creator is
     * known, from the memory cache or else a default resource, in which case a fetch is also
     * posted to the background service. While the creator uid is empty or not yet in UserInfoPool,
     * it reschedules itself every 3 seconds.
     */
    private void AssignmentTopicDetai()
    {
        // The flag is set on the UI thread only after the runnable runs, so the check here can
        // pass again before that.
        if(false == assignment_topic_name_success && false == DataHelper.IsEmpty(topicName))
        {
            TopicPool.addTopic(topicId, topicName);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    UIHelper.InitTextView(getApplicationContext(), tv_topicname, 2, 12.5f,
                            cfg_Font.FontColor.TOPIC, topicName);
                    assignment_topic_name_success = true;
                }
            });
        }
        
        if(false == DataHelper.IsEmpty(confounder))
        {
            if(UserInfoPool.isContainUser(confounder))
            {
                // Field, not local, so the UI runnable reads the drawable found here.
                cacheAvatar = MuzzikMemoCache.getAvatarChacheDrawable(UserInfoPool.getUserInfo(confounder).getAvatar());
                if (cacheAvatar != null)
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            avatar.setImageDrawable(cacheAvatar);
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                            	// Picks a default avatar resource from the avatar value; any
                            	// exception leaves the image as it was.
                            	int mResId = UIHelper.getDefaultAvatarResId(UserInfoPool.getUserInfo(confounder).getAvatar());
                                avatar.setImageResource(mResId);
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    });
                    // ask the background service to fetch the avatar
                    if (BackgroundService.message_queue != null)
                    {
                        // Sends op code 8265 with the uid and avatar value to BackgroundService;
                        // the request is skipped when the service's handler is null.
                        Bundle bundle = new Bundle();
                        bundle.putInt(cfg_key.KEY_OPERATECODE, 8265);
                        bundle.putString(cfg_key.KEY_UID, confounder);
                        bundle.putString(cfg_key.KEY_IMAGE, UserInfoPool.getUserInfo(confounder).getAvatar());
                        BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(BackgroundService.message_queue
                                .obtainMessage(), 8265, bundle));
                    }
                }
                
                if(false == assignment_confounder_name_success)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The label is the creator's name followed by ": ".
                            UIHelper.InitTextView(getApplicationContext(), tv_topicinfo, 2, 12.5f, 
                                    cfg_Font.FontColor.SearchResult.SEARCH_TOPIC_INFO, (UserInfoPool.getUserInfo(confounder).getName() + ": "));
                            // The click builds an 8195 message with url 22 by hand; the handler's
                            // inner switch has no 22 branch, so it falls through to the base
                            // DispatchMessage with the creator's uid and name.
                            avatar.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_AVTAR_OF_CREATE);
                                    if (message_queue != null)
                                    {
                                        Message msg = message_queue.obtainMessage();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("url", 22);
                                        bundle.putString(cfg_key.KEY_UID, confounder);
                                        bundle.putString(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(confounder).getName());
                                        msg.what = 8195;
                                        msg.obj = bundle;
                                        AnimationHelper.addAvatarAnimation(v, message_queue, msg);
                                    }
                                }
                            });
                            assignment_confounder_name_success = true;
                        }
                    });
                }
            }
            else
            {
                // Creator uid known but not in the pool: CacheHelper is asked to check this uid,
                // and the header is retried in 3 seconds.
                CacheHelper.checkUserInfoCache(getApplicationContext(), confounder);
                message_queue.removeCallbacks(retryAssignment);
                message_queue.postDelayed(retryAssignment, 3 * 1000);
            }
        }
        else
        {
            // No creator uid yet, typically because the detail has not arrived, so the retry is
            // simply rearmed.
            message_queue.removeCallbacks(retryAssignment);
            message_queue.postDelayed(retryAssignment, 3 * 1000);
        }
    }

    // The one pending retry: a periodic tick that calls AssignmentTopicDetai replaces it instead
    // of starting another chain.
    private final Runnable retryAssignment = new Runnable()
    {
        @Override
        public void run()
        {
            AssignmentTopicDetai();
        }
    };
    
    private void initListView()
    {
        list = (BasePullDownRefreshListView) findViewById(R.id.twlistview);
        // Pull-to-refresh starts over: page 0, null lastId and code 34. The next request then asks
        // for page 1, and AckRequestResult clears the rows when that page is reported. For
        // example, after pages 1 to 3, a refresh sets result_page to 0, the reply's page 1 raises
        // it to 1, and the old rows are dropped.
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setonRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                result_page = 0;
                NeedRequestMore = true;
                RequestMuzzikListCode = 34;
                lastId = null;
                RequestMoreResult();
            }

            @Override
            public void onLoadMore()
            {
                // Load-more runs only while NeedRequestMore holds; AckRequestResult turns it off
                // on an empty page. A footer spinner is added before the next page is requested.
                if (NeedRequestMore == true)
                {
                    listAdapter.addFooterRefresh(lg.fromHere(), 8208);
                    RequestMuzzikListCode = 36;
                    RequestMoreResult();
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int positon, long id)
            {
                try
                {
                    if (message_queue != null)
                    {
                        // List positions are one ahead of getData indexes, so a tap on position 0
                        // gives index -1, which throws and is swallowed below.
                        String msgid = (String) getData().get(positon - 1).get(cfg_key.KEY_MSGID);
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put(cfg_key.KEY_MSGID, msgid);
                        // Sends page switch 23 with the tapped row's msgid straight to the
                        // handler, with no animation.
                        message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 23, params));
                    }
                }
                catch (Exception e)
                {
                    if (lg.isDebug())
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        // During a fling the adapter is told to hold back its row work; when a fling settles to
        // idle, the visible rows are redrawn with updateTimelineUI. A scroll that ends without a
        // fling only cancels the fling mode.
        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            boolean isFling = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Events are forwarded first so the pull-down list keeps its own scroll tracking.
                list.onScrollStateChanged(view, scrollState);
                switch (scrollState)
                {
                case SCROLL_STATE_IDLE:
                    listAdapter.CancelFling();
                    if (isFling)
                    {
                        try
                        {
                            UIHelper.updateTimelineUI(list, 8265);
                        }
                        catch (Exception e)
                        {
                            if (lg.isDebug())
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    isFling = false;
                    break;
                case SCROLL_STATE_FLING:
                    isFling = true;
                    listAdapter.Fling();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                list.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        try
        {
            // The adapter is bound to the same getData list that AckRequestResult appends to; if
            // construction throws, listAdapter stays null.
            listAdapter = new TwListAdapter(this, message_queue, getData(), R.layout.activity_twlist);
            listAdapter.setFatherActivity(this);
            listAdapter.setAdapterName(Tag);
            list.setAdapter(listAdapter);
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The Handler is built on the thread running onCreate, so every message runs on the main
     * thread, which lets the cases touch views and the adapter. Codes not listed, including
     * unknown url values inside 8195, go to the base DispatchMessage.
     */
    @SuppressLint("HandlerLeak")
    private void InitMessageQueue()
    {
        message_queue = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                // result list responses
                case 35:
                    try
                    {
                        JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                        // isCache false: the page number in the reply may raise result_page, and a
                        // first page is cached.
                        AckRequestResult(jsonObject, false);
                        listAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                        if (lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Handled the same way as 35.
                case 37:
                    try
                    {
                        JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                        AckRequestResult(jsonObject, false);
                        listAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                        if (lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Without a token, the page name and the topic id and name are stored in
                // AuthProfile before GotoAuth; with a token, the message goes to the base
                // dispatcher.
                case 50:
                case 52:
                    if (DataHelper.IsEmpty(UserProfile.getToken()))
                    {
                        AuthProfile.setPageName(Tag);
                        AuthProfile.setParams(cfg_key.KEY_TOPICID, topicId);
                        AuthProfile.setParams(cfg_key.KEY_NAME, topicName);
                        GotoAuth();
                    }
                    else
                    {
                        DispatchMessage(msg);
                    }
                    break;
                // topic detail response
                case 1034:
                    AckRequestTopicDetail(msg);
                    break;
                // A row or dialog action: the bundle's "url" value chooses the branch.
                case 8195:
                {
                    Bundle bundle = (Bundle) msg.obj;
                    int url = bundle.getInt("url");
                    switch (url)
                    {
                    // Stores the auth parameters first, then lets the base dispatcher handle the
                    // action.
                    case 35:
                        AuthProfile.setPageName(Tag);
                        AuthProfile.setParams(cfg_key.KEY_TOPICID, topicId);
                        AuthProfile.setParams(cfg_key.KEY_NAME, topicName);
                        DispatchMessage(msg);
                        break;
                    case 37:
                        GoToSharePage(bundle);
                        break;
                    // Without a token the Authorize screen opens directly, without AuthProfile
                    // parameters. With one, the stored chosen-music profile is reset and refilled
                    // with the post's music hash, artist and name, type KEY_IN_MOVED and duration
                    // "0", and then the compose screen opens.
                    case 48:
                    {
                        if (DataHelper.IsEmpty(UserProfile.getToken()))
                        {
                            try
                            {
                                Intent intent = new Intent();
                                intent.setClass(SearchTopicResult.this, Authorize.class);
                                startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
                            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
                                    cfg_key.KEY_MUSICHASH, (String) bundle.get(cfg_key.KEY_MUSICHASH));
                            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
                                    cfg_key.KEY_MUSICARTIST, (String) bundle.get(cfg_key.KEY_MUSICARTIST));
                            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
                                    cfg_key.KEY_MUSICNAME, (String) bundle.get(cfg_key.KEY_MUSICNAME));
                            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
                                    cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
                            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");
                            Intent intent = new Intent();
                            intent.setClass(SearchTopicResult.this, ComposeStepOneEx.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        }
                    }
                        break;
                    case 52:
                    { // only dispatch when the target topic is another one
                        try
                        {
                            String id = ((Bundle) msg.obj).getString(cfg_key.KEY_TOPICID);
                            // A missing topic id throws here and the message is dropped by the
                            // empty catch.
                            if (false == id.equals(topicId))
                            {
                                DispatchMessage(msg);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                        break;
                    // Posting to this topic requires a token and a non-empty topicName. It
                    // prepares a push with no music chosen, duration "0", no image, and the topic
                    // wrapped in '#' as the text, so a topic named "Jazz" gives "#Jazz#".
                    case 55:
                        if (DataHelper.IsEmpty(UserProfile.getToken()))
                        {
                            GotoAuth();
                        }
                        else
                        {
                            if (false == DataHelper.IsEmpty(topicName))
                            {
                                ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
                                ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
                                        cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
                                ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");
                                ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
                                                cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
                                ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
                                        cfg_key.KEY_MSG, '#'+topicName+'#');
                                ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
                                        cfg_key.KEY_IMG_PATH, "");
                                Intent intent = new Intent();
                                intent.setClass(SearchTopicResult.this, ComposeStepOneEx.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                            }
                        }
                        break;
                    // With a token, TryToReMuzzik opens the confirmation screen; the answer
                    // arrives in onActivityResult with request code 1108.
                    case 70:
                        if (DataHelper.IsEmpty(UserProfile.getToken()))
                        {
                            GotoAuth();
                        }
                        else
                        {
                            TryToReMuzzik(msg);
                        }
                        break;
                    case 78:
                        GoToShareDestinationPage(msg);
                        break;
                    case 80:
                        DispatchMessage(msg);
                        break;
                    // Remembers the post id in share_msgid and opens the delete confirmation; a
                    // result of 24 on request 1112 carries out the delete.
                    case 96:
                        if (DataHelper.IsEmpty(UserProfile.getToken()))
                        {
                            GotoAuth();
                        }
                        else
                        {
                            try
                            {
                                share_msgid = bundle.getString(cfg_key.KEY_MSGID);
                                Intent intent = new Intent();
                                intent.setClass(SearchTopicResult.this, AlertDeleteReMuzzik.class);
                                startActivityForResult(intent, 1112);
                            }
                            catch (Exception e)
                            {
                                if (lg.isDebug())
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    default:
                        DispatchMessage(msg);
                        break;
                    }
                }
                    break;
                // Posted 5 seconds after a first-page request and 2 seconds after a non-empty
                // first page, so the refresh indicator ends even if a reply never arrives; the
                // visible rows are redrawn too.
                case 8207:
                    list.onRefreshComplete();
                    try
                    {
                        UIHelper.updateTimelineUI(list, 8265);
                    }
                    catch (Exception e)
                    {
                        if (lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 8220:
                    if (lg.isDebug())
                    {
                        lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
                    }
                    // Player broadcasts update the play icons in the visible rows and are passed
                    // to the title bar with the base NeedTimer flag.
                    UIHelper.setPlayState_Loading(list);
                    header.DispatchMessage(msg, NeedTimer);
                    break;
                case 8221:
                    if (lg.isDebug())
                    {
                        lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
                    }
                    UIHelper.setPlayState_Play(list);
                    header.DispatchMessage(msg, NeedTimer);
                    break;
                // 8222 and 8260 are handled alike, and 8227 below also uses the stop state.
                case 8222:
                case 8260:
                    if (lg.isDebug())
                    {
                        lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
                    }
                    UIHelper.setPlayState_Stop(list);
                    header.DispatchMessage(msg, NeedTimer);
                    break;
                case 8227:
                    if (lg.isDebug())
                    {
                        lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
                    }
                    UIHelper.setPlayState_Stop(list);
                    header.DispatchMessage(msg, NeedTimer);
                    break;
                // notification update: swallowed once if it is about this very topic
                case 8231:
                {
                    if(lg.isDebug())
                    {
                        lg.i(lg.fromHere(), lg._FUNC_(), Tag + "-BROCAST_NOTIFICATION_UPDATE " + "NeedTimer:" + NeedTimer + " null != notifyer :" + (null != notifyer));
                    }
                    if(lg.isDebug())
                    {
                        lg.i(lg.fromHere(), lg._FUNC_(), Tag + "-isJustFromResume " + "isJustFromResume:" + NeedTimer + " isFromNotification:" + isFromNotification);
                    }
                    // The update is held back only when the page has been resumed, was opened from
                    // a notification, and the last notification is a participate-topic one for
                    // this same topicId; any exception leaves it unblocked.
                    boolean block = false;
                    if(isJustFromResume && isFromNotification)
                    {
                        try
                        {
                            JSONObject jsonObject = NotificationProfile.getLastNotification();
                            if(null != jsonObject)
                            {
                                // Produces the same text optString returned, "" when the type is
                                // absent.
                                String type = new StringBuilder().append(jsonObject.optString(cfg_key.KEY_TYPE)).toString();
                                if(type.equals(cfg_Brocast.NOTIFY_ACTION_PARTICIPATE_TOPIC))
                                {
                                    String tid = jsonObject.optString(cfg_key.KEY_TOPICID);
                                    if(tid.equals(topicId))
                                    {
                                        block = true;
                                    }
                                }   
                            }
                        }
                        catch(Exception e)
                        {
                            if(lg.isDebug())
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    if(false == block)
                    {
                        DispatchMessage(msg);
                    }
                    else
                    {
                        // Clearing the flag limits the swallowing to one update; the notification
                        // is then marked read instead of being passed on.
                        isFromNotification = false;
                        NotificationProfile.markLastNotificationRead();
                    }
                }
                    break;

                case 8234:
                    UIHelper.updateLikeStateInListView(list);
                    break;

                case 8235:
                    UIHelper.updateShareStateInListView(list);
                    break;

                case 8236:
                    UIHelper.updateCommentStateInListView(list);
                    break;

                // A tick that only acts while NeedTimer is set: it retries the header and redraws
                // the visible rows.
                case 8237:
                    if (NeedTimer == true)
                    {
                        AssignmentTopicDetai();
                        try
                        {
                            UIHelper.updateTimelineUI(list, 8265);
                        }
                        catch (Exception e)
                        {
                            if (lg.isDebug())
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                
                case 8292:
                    if(NeedTimer)
                    {
                        try
                        {
                            // Passes the image message to the list helper, which fills the images
                            // in the visible rows.
                            UIHelper.AssignmentDetailImageInListView(list, msg);
                        }
                        catch (Exception e)
                        {
                            if (lg.isDebug())
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case 8298:
                    CloseRecommandSamePosters(msg);
                    break;
                    
                case 12303:
                    try
                    {
                        // msg.obj is the post id; a non-String value throws and is swallowed.
                        String msgid = (String)msg.obj;
                        UIHelper.AssignmentMessageInListView(list, msgid);
                    }
                    catch(Exception e)
                    {
                        if(lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                    
                // follow succeeded
                case 12313:
                    try
                    {
                        Bundle bundle = (Bundle)msg.obj;
                        String uid = (String)bundle.get(cfg_key.KEY_UID);
                        // Only children currently attached to the list are updated; both row view
                        // types get the followed state for this uid.
                        int len = list.getChildCount();
                        for(int i = 0 ; i < len ; i++)
                        {
                            View child = list.getChildAt(i);
                            if(null != child)
                            {
                                if(child instanceof TimelineContextView)
                                {
                                    ((TimelineContextView)child).updateFollowState(uid, true);
                                }
                                else if(child instanceof TimelineContextViewHasImage)
                                {
                                    ((TimelineContextViewHasImage)child).updateFollowState(uid, true);
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        if(lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                // unfollow succeeded
                case 12314:
                    try
                    {
                        Bundle bundle = (Bundle)msg.obj;
                        String uid = (String)bundle.get(cfg_key.KEY_UID);
                        // The same loop as the follow case, setting the state to not followed.
                        int len = list.getChildCount();
                        for(int i = 0 ; i < len ; i++)
                        {
                            View child = list.getChildAt(i);
                            if(null != child)
                            {
                                if(child instanceof TimelineContextView)
                                {
                                    ((TimelineContextView)child).updateFollowState(uid, false);
                                }
                                else if(child instanceof TimelineContextViewHasImage)
                                {
                                    ((TimelineContextViewHasImage)child).updateFollowState(uid, false);
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        if(lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 12315:
                    UIHelper.updateReMuzzikStateInListView(list);
                    break;
                // play the whole topic list
                case 12319:
                    try
                    {
                        // The play queue is set to this topic and the rows loaded so far; a
                        // failure there still lets the player screen open.
                        PlayQueue.setCurrentPlayTopicId(topicId);
                        PlayQueue.reSetData(Tag, topicId, getData(), result_page);
                    }
                    catch(Exception e)
                    {
                        if(lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                    try
                    {
                        Intent i = new Intent();
                        i.setClass(SearchTopicResult.this, Player.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                    }
                    catch(Exception e)
                    {}
                    break;
                    
                default:
                    DispatchMessage(msg);
                    break;
                }
            }
        };
        // Shares this handler with the base class so its helpers post to the same queue.
        super.message_queue = message_queue;
    }
    
    /**
     * Finds the first row whose msgid equals msg.obj, marks it as server data, sets its type to 3
     * when it has an image and to 1 otherwise, refreshes the adapter and stops. If nothing
     * matches, nothing changes.
     */
    public void CloseRecommandSamePosters(Message msg)
    {
        try
        {
            int len = getData().size();
            for(int i = 0 ; i < len ; i++)
            {
                String msgid = (String)msg.obj;
                if(msgid.equals(getData().get(i).get(cfg_key.KEY_MSGID)))
                {
                    getData().get(i).put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
                    if(getData().get(i).containsKey(cfg_key.KEY_IMAGE))
                    {
                        getData().get(i).put(cfg_key.KEY_TYPE, 3);
                    }
                    else
                    {
                        getData().get(i).put(cfg_key.KEY_TYPE, 1);
                    }
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        catch(Exception e)
        {
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Keeps the post id in the base field share_msgid, which onActivityResult reads when the
     * confirmation returns on request 1108.
     */
    public void TryToReMuzzik(Message msg)
    {
        Bundle bundle = (Bundle) msg.obj;
        share_msgid = bundle.getString(cfg_key.KEY_MSGID);
        Intent intent = new Intent();
        intent.setClass(SearchTopicResult.this, AlertReMuzzik.class);
        startActivityForResult(intent, 1108);
    }
    
    /**
     * Adds updateCount to an integer field of the first row whose key field equals val; a share
     * count of 4 with updateCount 1 becomes 5. A missing field unboxes null and throws, and the
     * catch leaves the rows unchanged, as does a null val.
     */
    public void updateDataBase(String key, String val, String updateKey, int updateCount)
    {
        try
        {
            int len = getData().size();
            for (int i = 0; i < len; i++)
            {
                if (val.equals(getData().get(i).get(key)))
                {
                    int cnt = (Integer) getData().get(i).get(updateKey);
                    cnt += updateCount;
                    getData().get(i).put(updateKey, cnt);
                    return;
                }
            }
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Raises only the local share count; it is called from GoToShareDestinationPage.
     */
    public void share(String msgid)
    {
        updateDataBase(cfg_key.KEY_MSGID, msgid, cfg_key.KEY_SHARE_SUM, 1);
    }
    
    /**
     * Opens the share dialog only for a post found in TwDetailPool; an unknown or empty msgid does
     * nothing. A post flagged private shows a toast instead. The dialog is built once, registered
     * with message_queue, and shown again on later shares.
     */
    public void GoToSharePage(Bundle bundle)
    {
        share_msgid = bundle.getString(cfg_key.KEY_MSGID);
        if (false == DataHelper.IsEmpty(share_msgid) && TwDetailPool.isContain(share_msgid))
        {
            if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE)
                    && (true == (Boolean) TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE)))
            {
                ToastHelper.SendToastMessage(message_queue, "\u79c1\u5bc6\u7684\u4fe1\u606f\u4e0d\u53ef\u4ee5\u5206\u4eab\u54e6");
            }
            else
            {
                if(null == shareDialog)
                {
                    shareDialog = new ShareDialog(this);
                    shareDialog.setCanceledOnTouchOutside(true);
                    shareDialog.register(message_queue);
                }
                shareDialog.show();
            }
        }
    }
    
    public void GoToShareDestinationPage(Message msg)
    {
        if(null != shareDialog)
        {
            shareDialog.dismiss();
        }
        Bundle params = (Bundle)msg.obj;
        // For the Weibo target, each visible row showing the shared post is drawn into an
        // ARGB_8888 bitmap of its own size, and the result is put in shareBmp.
        if(params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo)
        {
            int childCount = list.getChildCount();
            for(int i = 0 ; i < childCount ; i++)
            {
                try
                {
                    View child = list.getChildAt(i);
                    if(child instanceof TimelineContextView)
                    {
                        if(((TimelineContextView)child).mark_msgid.equals(share_msgid))
                        {
                            // A row with zero width or height makes createBitmap throw
                            // IllegalArgumentException, which is caught for that child alone.
                            shareBmp = Bitmap.createBitmap(child.getWidth() ,  child.getHeight(), Bitmap.Config.ARGB_8888) ;
                            Canvas canvas = new Canvas(shareBmp) ;
                            child.draw(canvas) ;
                        }
                    }
                    else if(child instanceof TimelineContextViewHasImage)
                    {
                        if(((TimelineContextViewHasImage)child).mark_msgid.equals(share_msgid))
                        {
                            shareBmp = Bitmap.createBitmap(child.getWidth() ,  child.getHeight(), Bitmap.Config.ARGB_8888) ;
                            Canvas canvas = new Canvas(shareBmp) ;
                            child.draw(canvas) ;
                        }
                    }   
                }
                catch(Exception e)
                {
                    if(lg.isDebug())
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The share count is raised locally, and then the base class finishes the share for this
        // page's Tag.
        share(share_msgid);
        super.GoToShareDestinationPage(msg, Tag);
    }
    
    /**
     * Saves this page's name with the topic id and name in AuthProfile before opening Authorize.
     */
    @Override
    public void GotoAuth()
    {
        try
        {
            AuthProfile.setPageName(Tag);
            AuthProfile.setParams(cfg_key.KEY_TOPICID, topicId);
            AuthProfile.setParams(cfg_key.KEY_NAME, topicName);
            Intent intent = new Intent();
            intent.setClass(this, Authorize.class);
            startActivity(intent);
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Does nothing when the post is not in TwDetailPool. Otherwise it fills the chosen-music
     * profile as a reply to that post and its author, with no music chosen and an empty message
     * and image path. It then opens Comment with the same ids in its extras.
     */
    @Override
    public void GotoReplyTwPage(String msgid)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
        if (null != data)
        {
            Context context = getApplicationContext();
            if (lg.isDebug())
            {
                lg.i(lg.fromHere(), "msgid ", "msgid = " + msgid);
                lg.i(lg.fromHere(), "msgid " + msgid, "data = " + data.toString());
            }
            bundle.putString(cfg_key.KEY_MSGID, msgid);
            bundle.putString(cfg_key.KEY_TOID, (String) data.get(cfg_key.KEY_UID));
            bundle.putString(cfg_key.KEY_TONAME, UserInfoPool.getUserInfo((String) data.get(cfg_key.KEY_UID)).getName());
            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_REPLY);
            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MSGID, msgid);
            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_TOID, (String)data.get(cfg_key.KEY_UID));
            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_TONAME, UserInfoPool.getUserInfo((String)data.get(cfg_key.KEY_UID)).getName());
            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MSG, "");
            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_IMG_PATH, "");
            intent.putExtras(bundle);
            intent.setClass(this, Comment.class);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
        }
    }
    
    public void GotoTwDetailPage(HashMap<String, Object> param)
    {
        Intent intent = DataHelper.getTwDetailIntent(this, param);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    }
    
    /**
     * Shows stored rows before any network reply. The Luc build reads the detail cache, which
     * holds both the detail and the posts, and applies it both ways. Other builds read the result
     * cache that AckRequestResult writes for page 1. InitLodingFinish runs whenever a cache string
     * exists, even if parsing fails.
     */
    public void ReadCache()
    {
        if(cfgVersion.isLucVersion())
        {
            String cache = ConfigHelper.ReadConfig(cfg_cache.cacheTopicDetail, getApplicationContext(), topicId);
            if (DataHelper.IsEmpty(cache) == false)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(cache);
                    try_to_signmentTopicDetail(jsonObject, false);
                    AckRequestResult(jsonObject, true);
                }
                catch (Exception e)
                {
                    if (lg.isDebug())
                    {
                        e.printStackTrace();
                    }
                }
                InitLodingFinish();
            }
        }
        else
        {
            String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheSearchTopicSult, getApplicationContext(), topicId);
            if (DataHelper.IsEmpty(jsonString) == false)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    boolean isCache = true;
                    // As a cache read, the rows are added while result_page stays 0; when the
                    // network later reports page 1, those rows are cleared and replaced.
                    AckRequestResult(jsonObject, isCache);
                }
                catch (Exception e)
                {
                    if (lg.isDebug())
                    {
                        e.printStackTrace();
                    }
                }
                InitLodingFinish();
            }
        }
    }
    
    /**
     * Appends one reply's posts to getData and drives paging; it must run on the main thread
     * because it touches views. For each item, TwListAckData parses it, and items that fail to
     * parse or whose msgid IsRepeat flags are skipped. When a non-empty page adds fewer than 10
     * new rows, the next page is requested at once, so a page of 20 with 15 repeats adds 5 and
     * triggers another request. An empty page stops load-more.
     */
    private void AckRequestResult(JSONObject jsonObject, boolean isCache)
    {
        if (lg.isDebug())
        {
            lg.i(lg.fromHere(), Tag, "jsonObject = " + jsonObject);
        }
        InitLodingFinish();
        list.onRefreshComplete();
        loading.setVisibility(View.GONE);
        String key = cfg_key.KEY_MSGID;
        try
        {
            JSONArray jsonArray = null;
            // Luc replies are recognised by their isLucVersion field and hold the posts under list
            // or feeds; with neither, jsonArray stays null, length throws, and the reply is
            // dropped by the outer catch.
            if(jsonObject.has(cfg_key.LUC.isLucVersion))
            {
                if(jsonObject.has(cfg_key.LUC.list))
                {
                    jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
                }
                else if(jsonObject.has(cfg_key.LUC.feeds))
                {
                    jsonArray = jsonObject.getJSONArray(cfg_key.LUC.feeds);
                }
            }
            else
            {
                jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
            }
            if(false == isCache)
            {
                // Only network replies move the page, and only upward: if page 3 arrives before
                // page 2, result_page stays 3.
                int newPage = jsonObject.optInt(cfg_key.KEY_PAGE);
                if(newPage > result_page)
                {
                    result_page = newPage;
                }
            }
            if (1 == result_page)
            {
                // Page 1 starts a new list: ClearRepeatCache and the row clear run before any of
                // its items are appended.
                ClearRepeatCache();
                getData().clear();
            }

            int len = jsonArray.length();
            int add = 0;
            for (int i = 0; i < len; i++)
            {
                try
                {
                    JSONObject item = jsonArray.getJSONObject(i);
                    TwListAckData Data = new TwListAckData();
                    if ((Data.GetData(item) != null) && (IsRepeat(Data.GetValuefromKey(key)) == false))
                    {
                        DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                        // The adapter is told after each appended row, not once per page.
                        listAdapter.notifyDataSetChanged();
                        add++;
                        lastId = item.optString(cfg_key.LUC.createAt);
                    }
                }
                catch (Exception e)
                {
                    if (lg.isDebug())
                    {
                        e.printStackTrace();
                    }
                }
            }
            if (lg.isDebug())
            {
                lg.e(lg.fromHere(), lg._FUNC_(), "len:" + len + " result_page:" + result_page);
            }
            if (len == 0)
            {
                listAdapter.cancelFooterRefresh();
                NeedRequestMore = false;
            }
            else if (len > 0 && add < 10)
            {
                // This also fires for cache reads, so a small cached page starts a network
                // request.
                RequestMoreResult();
            }
            if (1 == result_page)
            {
                // The caption shows a fixed text when no rows exist, otherwise a text with the row
                // count inserted. Rows present also schedule the 8207 redraw after 2 seconds.
                TextView tv = (TextView) findViewById(R.id.show_relate_info);
                tv.setTextColor(cfg_Font.FontColor.SearchResult.RELEATE_CONTEXT);
                tv.setTextSize(12);
                if (getData().size() == 0)
                {
                	tv.setText("\u65e0\u6b4c\u66f2\u76f8\u5173\u7684\u5185\u5bb9");
                }
                else
                {
                    tv.setText("\u540c\u4ee5\u4e0a\u6b4c\u66f2\u76f8\u5173\u7684" + getData().size() + "\u6761\u5185\u5bb9");
                    message_queue.sendEmptyMessageDelayed(8207, 2 * 1000);
                }
                
                // Only a network first page is cached, so ReadCache shows it on the next visit.
                if(false == isCache)
                {
                    ConfigHelper.WriteConfig(cfg_cache.cacheSearchTopicSult, getApplicationContext(), topicId, jsonObject.toString());
                }
            }
            // The play queue is rebuilt from all rows after every reply, tagged with this page and
            // topic.
            PlayQueue.reSetData(Tag, topicId, getData(), result_page);
            return;
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Requests the next page on a new thread and sends the reply to message_queue, then to
     * CacheHelper.addTwCache. The topic id and page go as parameters, and on Wi-Fi a limit of 30
     * is added; without it the server picks the size. The Luc build also appends the topic id to
     * the URL path.
     */
    private void RequestMoreResult()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TOPICID, topicId));
                // The page asked for is one past the highest reported, so result_page 2 requests
                // "3".
                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "" + (result_page + 1)));
                if(UserProfile.isWifi())
                {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "" + 30));
                }
                
                Message msg = null;
                // result_page 0 means a first load or a refresh, which arms the 5-second 8207
                // fallback that ends the refresh indicator.
                if(0 == result_page)
                {
                    message_queue.sendEmptyMessageDelayed(8207, 5 * 1000);
                }
                if(cfgVersion.isLucVersion())
                {
                    msg = GetMuzzikList(cfgUrl.searchTopicMuzzik() + topicId, RequestMuzzikListCode, nameValuePairs);
                }
                else
                {
                    msg = GetMuzzikList(cfgUrl.searchTopicMuzzik(), RequestMuzzikListCode, nameValuePairs);
                }

                if (message_queue != null)
                {
                    message_queue.sendMessage(msg);
                }
                CacheHelper.addTwCache(getApplicationContext(), msg);
            }
        }.start();
    }

    /**
     * Marks the resume for the notification check and refreshes the adapter when getDeleteTwSum
     * counts removed rows. Visible rows also reload their avatars.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        isJustFromResume = true;
        if (lg.isDebug())
        {
            lg.i(lg.fromHere(), Tag, "onResume()");
        }
        int itemDeleteSum = DataHelper.getDeleteTwSum(getData(), 0);
        if (itemDeleteSum > 0)
        {
            listAdapter.notifyDataSetChanged();
        }
        MobclickAgent.onResume(this);
        if (null != list)
        {
            try
            {
                int len = list.getChildCount();
                for (int i = 0; i < len; i++)
                {
                    View child = list.getChildAt(i);
                    if (null != child)
                    {
                        if (child instanceof TimelineContextView)
                        {
                            ((TimelineContextView) child).forceUpdateAvatar();
                        }
                        else if (child instanceof TimelineContextViewHasImage)
                        {
                            ((TimelineContextViewHasImage) child).forceUpdateAvatar();
                        }
                    }
                }
            }
            catch(Exception e)
            {
                if(lg.isDebug())
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the player, image, hot-rate and follow broadcast types to the base lists. It then makes
     * one receiver per entry, pairing brocast_types[i] with brocats_codes[i] and delivering to the
     * given handler, so both lists must stay index-aligned.
     */
    public void RegisterBrocast(Handler message_queue)
    {
        super.registerBrocast();
        addPlayerBrocast();
        addImageBrocast();
        addHotRateUpdateBrocast();
        addFollowBrocast();
        int len = brocast_types.size();
        for (int i = 0; i < len; i++)
            receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy()
    {
        // Recycles the visible row views, empties and drops the row list, and shuts down the title
        // bar; a later getData call would return a new empty list.
        super.onDestroy();
        try
        {
            int len = list.getChildCount();
            for (int i = 0; i < len; i++)
            {
                View child = list.getChildAt(i);
                if (null != child)
                {
                    if (child instanceof TimelineContextView)
                    {
                        ((TimelineContextView) child).recycle();
                    }
                    else if (child instanceof TimelineContextViewHasImage)
                    {
                        ((TimelineContextViewHasImage) child).recycle();
                    }
                }
            }
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
        getData().clear();
        info_fall = null;
        header.onDestory();
    }

    /**
     * Lazily creates the shared row list; every reader and writer on this page goes through here.
     */
    public ArrayList<HashMap<String, Object>> getData()
    {
        if (info_fall == null)
        {
            info_fall = new ArrayList<HashMap<String, Object>>();
        }
        return info_fall;
    }

    /**
     * Results other than RESULT_OK are only logged. Request 1108 with result 23 reposts
     * share_msgid through the base class. Request 1112 with result 24 deletes the repost of
     * share_msgid. Null data throws inside the try and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK)
        {
            if (lg.isDebug())
            {
                lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode + " resultCode = " + resultCode);
            }
        }
        else if (1108 == requestCode)
        {
            try
            {
                if (data.hasExtra("result"))
                {
                    int result = data.getIntExtra("result", 0);
                    if(lg.isDebug())
                    {
                        lg.i(lg.fromHere(), "result", "result = " + result);
                    }
                    if(23 == result)
                    {
                        super.TryToReMuzzik(share_msgid);
                    }
                }
            }
            catch(Exception e)
            {
                if(lg.isDebug())
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            try
            {
                if (1112 == requestCode)
                {
                    if (data.hasExtra("result"))
                    {
                        int result = data.getIntExtra("result", 0);
                        if (lg.isDebug())
                        {
                            lg.i(lg.fromHere(), "result", "result = " + result);
                        }
                        if (24 == result)
                        {
                            super.TryToDeleteReMuzzik(share_msgid);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                if (lg.isDebug())
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
