/*
 * Shows the signed-in user's own profile and keeps it current. onCreate builds a message handler,
 * wires the profile view and player header to it, shows any cached profile JSON, registers
 * broadcast receivers and asks for fresh data. RequestUserDetail fetches the detail on a worker
 * thread and posts the reply to the handler as code 49; DispatchMessage parses it, updates the
 * view, saves the JSON as the new cache and ends pull-to-refresh. The same handler takes player
 * and update messages and item clicks, which it turns into page launches for lists, settings and
 * editing screens.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.activity.Muzzik.Muzziks;
import com.jallemex.Muzzik.view.NewUserInfoSelf;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.MuzzikMemoCache;

/**
 * The activity display the information of self user.
 * It contains then information of user profile,include
 * the name,detail info,avatar, follower count ,fans count
 */
public class NewUserDetailSelf extends BaseActivity
{

    NewUserInfoSelf    myProfile;
    NormalPlayerTitle header;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Tag is derived from this source file's name and reused as the log tag and as the page
        // name passed to every Analyser call here.
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        setContentView(R.layout.activity_new_udetail_self);
        // The handler must exist before init and registerBrocast, which both pass message_queue on
        // to the views and receivers.
        initMessageQueue();
        MuzzikMemoCache.CheckAvatarCacheifNeedRemove(lg.fromHere());
        MuzzikMemoCache.CheckDetailImageCacheifNeedRemove(lg.fromHere());
        MuzzikMemoCache.CheckDetailImageCacheifNeedRemove(lg.fromHere());
        init();
        // readCache ends by calling RequestNewProfileData too, so together with the call below two
        // detail requests are started on create.
        readCache();
        registerBrocast();
        RequestNewProfileData();
    }

    @Override
    public void registerBrocast()
    {
        super.registerBrocast();
        addImageBrocast();
        addProfileUpdateBrocast();
        addPlayerBrocast();
        addHotRateUpdateBrocast();
        // brocast_types and brocats_codes are read as parallel lists: entry i of each pairs a
        // broadcast type with its message code, so brocats_codes must hold at least as many
        // entries as brocast_types, in the same order.
        int len = brocast_types.size();
        for (int i = 0; i < len; i++)
        {
            receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
        }
    }

    public void init()
    {
        myProfile = (NewUserInfoSelf) findViewById(R.id.myProfile);
        myProfile.register(message_queue, Tag);
        myProfile.container.setOnTouchListener(new View.OnTouchListener()
        {
            // Last Y of the current gesture: set on down and move, reset to -1 on up; it is read
            // only by the debug log.
            int lastPos = -1;

            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int currentPos = (int) event.getY();
                if (lg.isDebug())
                {
                    lg.i(lg.fromHere(), Tag, "currentPos = " + currentPos + " lastPos = " + lastPos);
                }
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    lastPos = currentPos;
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastPos = currentPos;
                    break;
                case MotionEvent.ACTION_UP:
                    lastPos = -1;
                    break;
                }
                // Every touch event is passed on to the profile view with its Y; returning false
                // leaves the event unconsumed, so the container still handles it normally.
                myProfile.DispatchTouchMessage(event.getAction(), (int) event.getY());
                return false;
            }
        });
        myProfile.setonRefreshListener(new OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                // Pull-to-refresh re-fetches the detail; the indicator is cleared when the code-49
                // reply is handled.
                RequestNewProfileData();
            }

            @Override
            public void onLoadMore()
            {

            }
        });

        header = (NormalPlayerTitle) findViewById(R.id.detail_header);
        header.register(message_queue, Tag);
        header.setTitle(R.drawable.title_homepage_me);
        header.loadMusicInfo();
        initNotifyer();
    }

    @SuppressLint("HandlerLeak")
	public void initMessageQueue()
    {
        // Handler() without a looper binds to the creating thread, here the UI thread, so replies
        // posted from worker threads are handled where views may be touched.
        message_queue = new Handler()
        {
            public void handleMessage(Message msg)
            {
                DispatchMessage(msg);
            }
        };
        message_queue = message_queue;
    }

    public void RequestNewProfileData()
    {
        RequestUserDetail();
    }

    /**
     * Only a reply that UserDetailAckData can parse (GetData not null) updates the view and is
     * cached, so an unparsable reply leaves both the shown profile and the cache unchanged.
     */
    public void AckRequestUserDetail(JSONObject jsonObject)
    {
        if (lg.isDebug())
        {
            lg.e(lg.fromHere(), lg._FUNC_(), "" + jsonObject);
        }
        UserDetailAckData Data = new UserDetailAckData();
        if (Data.GetData(jsonObject) != null)
        {
            myProfile.setUserInfo(Data.GetMetaData(), NeedTimer);
            // The cache entry is keyed by the user id, so each account keeps its own saved
            // profile, which readCache reads back on the next create.
            ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail, getApplicationContext(), UserProfile.getId(), jsonObject.toString());
        }
    }

    public void RequestUserDetail()
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Blocks this worker thread until the GET returns its reply as a Message.
                Message msg = HttpHelper.Get(cfgUrl.udetail(UserProfile.getId()), 48, nameValuePairs);
                // A failed reply is posted as 49 too, so that DispatchMessage ends the refresh.
                if (msg != null && message_queue != null)
                {
                    if (!HttpHelper.IsSuccessRequest(msg))
                    {
                        msg.what = 49;
                    }
                    // sendMessage moves the reply to the handler's thread, where DispatchMessage
                    // updates the views.
                    message_queue.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    @Override
    public void DispatchMessage(Message msg)
    {
        switch (msg.what)
        {
            // Both codes only redraw the profile view from the data it already holds.
            case 8234:
            case 12303:
                myProfile.updateUI();
                break;
            case 49:
                // response of the user detail request
                if (HttpHelper.IsSuccessRequest(msg))
                {
                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                    AckRequestUserDetail(jsonObject);
                }
                // Runs for success and failure alike, so the refresh indicator stops once any
                // reply arrives.
                myProfile.onRefreshComplete();
                break;
            case 8237:
                myProfile.updateAvatar(NeedTimer);
                break;
            case 59:
            case 61:
                // The result is not used; both codes just end the refresh.
                HttpHelper.IsSuccessRequest(msg);
                myProfile.onRefreshComplete();
                break;
            case 8253:
                // A profile change re-fetches the whole detail; see updateProfile.
                updateProfile(msg);
                break;
            case 8220:
                if (lg.isDebug())
                {
                    lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
                }
                // The player codes 8220, 8221, 8227 and 8222/8260 are all forwarded to the header
                // unchanged and differ only in the debug log line.
                header.DispatchMessage(msg, NeedTimer);
                break;
            case 8221:
                if (lg.isDebug())
                {
                    lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
                }
                header.DispatchMessage(msg, NeedTimer);
                break;
            case 8227:
                if (lg.isDebug())
                {
                    lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
                }
                header.DispatchMessage(msg, NeedTimer);
                break;
            case 8222:
            case 8260:
                if (lg.isDebug())
                {
                    lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
                }
                header.DispatchMessage(msg, NeedTimer);
                break;
            case 8195:
                // an item of the profile was clicked; "url" tells which page to open
                Bundle bundle = (Bundle) msg.obj;
                // Bundle.getInt returns 0 for a missing key, which matches no case and falls
                // through to the base class.
                int url = bundle.getInt("url");
                switch (url)
                {
                // Each known value opens its page with the same slide-in-from-right transition;
                // the launches differ in which ids they put into the intent.
                case 39:
                    {
                        Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_EDIT_USERINFO);
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), EditUserInfo.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        break;
                    }
                case 87:
                    GotoMyMuzzikList();
                    break;
                case 97:
                    GotoMyCreateTopicPage();
                    break;
                case 49:
                    GotoSonglistPage(bundle);
                    break;
                case 55:
                    Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
                            cfg_key.PageUse.KEY_PAGE_SYS_SETTING);
                    Intent intent = new Intent();
                    intent.setClass(this, EditSettings.class);
                    // A failed launch of the settings page is swallowed, leaving the user on this
                    // page.
                    try
                    {
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case 99:
                    Intent i = new Intent();
                    i.setClass(this, CacheMusic.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                    break;
                case 20:
                    GoToFollowPage();
                    break;
                case 21:
                    GoToFansPage();
                    break;
                case 93:
                    Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_USERINFO_DETAIL);
                    try
                    {
                        // Reuses the intent variable declared in case 55; all cases of one switch
                        // share a scope, so this is a plain assignment, not a new declaration.
                        intent = new Intent();
                        // Opens the detail page for the uid carried in the click bundle, not
                        // necessarily the signed-in user.
                        intent.putExtra(cfg_key.KEY_UID, bundle.getString(cfg_key.KEY_UID));
                        intent.setClass(getApplicationContext(), UserInfoDetail.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                    }
                    catch (Exception e)
                    {
                        if (lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 24:
                    GoToMyMovedPage();
                    break;
                default:
                    // Unknown click values are left to the base class.
                    super.DispatchMessage(msg);
                    break;
                }
                break;
            default:
                super.DispatchMessage(msg);
                break;
        }
    }

    /**
     * The bundle argument is not read; the song list is always opened for the signed-in user's id
     * and name.
     */
    public void GotoSonglistPage(Bundle bundle)
    {
        Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_SONG_LIST);
        Intent intent = new Intent();
        intent.putExtra(cfg_key.KEY_UID, UserProfile.getId());
        intent.putExtra(cfg_key.KEY_UNAME, UserProfile.getName());
        intent.setClass(this, Songlist.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    }

    /**
     * UserList learns what to load from its title key and request URL, both built here for the
     * signed-in user's id.
     */
    public void GoToFollowPage()
    {
        Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_FOLLOWING);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(cfg_key.KEY_TITLE, cfg_key.KEY_TITLE_FOLLOWING);
        bundle.putString(cfg_key.KEY_REQURL, cfgUrl.followings(UserProfile.getId()));
        bundle.putString(cfg_key.KEY_UID, UserProfile.getId());
        intent.putExtras(bundle);
        intent.setClass(this, UserList.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    }

    /**
     * Same shape as GoToFollowPage, with the fans title and the fans URL.
     */
    public void GoToFansPage()
    {
        Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_FOLLOWER);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(cfg_key.KEY_TITLE, cfg_key.KEY_TITLE_FANS);
        bundle.putString(cfg_key.KEY_REQURL, cfgUrl.fans(UserProfile.getId()));
        bundle.putString(cfg_key.KEY_UID, UserProfile.getId());
        intent.putExtras(bundle);
        intent.setClass(this, UserList.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    }

    /**
     * The id goes under the literal key "id" rather than cfg_key.KEY_UID, so the receiving page
     * must read that key.
     */
    public void GoToMyMovedPage()
    {
        Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MOVED_TWLIST);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(cfg_key.KEY_REQURL, cfgUrl.umoveds(UserProfile.getId()));
        bundle.putString("id", UserProfile.getId());
        intent.putExtras(bundle);
        intent.setClass(this, MovedTwList.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    }

    public void GotoMyCreateTopicPage()
    {
        Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MY_TOPICS);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(cfg_key.KEY_UID, UserProfile.getId());
        intent.putExtras(bundle);
        intent.setClass(this, TopicsOfCreater.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);

    }

    /**
     * Sends the same request URL and "id" extra as GoToMyMovedPage but opens the Muzziks page
     * instead.
     */
    public void GotoMyMuzzikList()
    {

        Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(cfg_key.KEY_REQURL, cfgUrl.umoveds(UserProfile.getId()));
        bundle.putString("id", UserProfile.getId());
        intent.putExtras(bundle);
        intent.setClass(this, Muzziks.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    }

    /**
     * When the update bundle carries an avatar key, the profile view's avatar is recycled before
     * the re-fetch; without that key, or with a null bundle, only the detail is requested again.
     */
    public void updateProfile(Message msg)
    {
        Bundle bundle = (Bundle) msg.obj;
        if (bundle != null && bundle.containsKey(cfg_key.KEY_AVATAR))
        {
            myProfile.recycleAvatar();
        }
        RequestUserDetail();
    }

    /**
     * Shows the last saved profile JSON at once, before any network reply; an empty entry is
     * skipped, and a corrupt one throws inside the try, is printed only in debug builds and leaves
     * the view as it was. A fresh request is started in every case.
     */
    public void readCache()
    {
        String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), UserProfile.getId());
        if (!DataHelper.IsEmpty(jsonString))
        {
            try
            {
                UserDetailAckData Data = new UserDetailAckData();
                JSONObject jsonObject = new JSONObject(jsonString);
                // Cached JSON goes through GetDataFromCache, while live replies in
                // AckRequestUserDetail go through GetData.
                if (Data.GetDataFromCache(jsonObject) != null)
                {
                    myProfile.setUserInfo(Data.GetMetaData(), NeedTimer);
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
        RequestNewProfileData();
    }

    /**
     * 重写父类的onResume(),onPause(),为了保证友盟更精确地计算时长，Activity应调用统计接口
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads the avatar each time the activity returns to the foreground, not only on create.
        myProfile.updateAvatar(NeedTimer);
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
        super.onDestroy();
        // Releases the profile view's resources after the base class teardown.
        myProfile.recycle();
    }

}
