/*
 * Runs a three-tab search screen for songs, users and topics, each tab a list page inside a
 * ViewPager whose position matches the PAGE_SEARCH_* constants. Typing clears the lists and hands
 * the new keyword to the adapters, but a query is sent only when the handler gets message 8195
 * with url 41, and then only for the tab in CurrentPage. Each request runs on its own thread and
 * posts its result Message to message_queue, whose main-thread handler parses the JSON, drops
 * repeats through the shared InCaseRepeat map and may chain another page request. Title touches
 * and pager swipes both keep CurrentPage, the highlighted title and the sliding cursor drawable in
 * step. Broadcast receivers and adapter events feed the same handler for playback state, avatar
 * loading and follow changes.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.FollowListAckData;
import com.jallemex.Muzzik.ackdata.HotTopicAckData;
import com.jallemex.Muzzik.adapter.SearchMusicAdapter;
import com.jallemex.Muzzik.adapter.SearchTopicExAdapter;
import com.jallemex.Muzzik.adapter.SearchUserAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BaseUserItem;
import com.jallemex.Muzzik.view.ChoseMusicTitle;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.SearchListView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_Notice;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.ToastHelper;
import util.brocast.MuzzikBroadcastReceiver;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;

/**
 * List contents, page counters and need-more flags are changed only in UI callbacks and in
 * message_queue's handler; the request threads only read keyword and page fields while building
 * their queries.
 */
@SuppressLint("DefaultLocale")
public class Search extends BaseActivity {

    /**
     * Pages are the three prebuilt list views in pagerView, so a pager index can be compared
     * directly with PAGE_SEARCH_MUSIC, PAGE_SEARCH_USER or PAGE_SEARCH_TAG.
     */
    private ViewPager mViewPager;
    /**
     * Order here (music, user, tag) must match the PAGE_SEARCH_* values, because the PagerAdapter
     * looks views up by position without any mapping.
     */
    List<SearchListView> pagerView;

    /**
     * Each title swaps between an unfocused and a focused image set in InitPannel; onPageSelected
     * leaves exactly one of the three in the chosen state.
     */
    ChoseMusicTitle title_music;
    ChoseMusicTitle title_user;
    ChoseMusicTitle title_tag;
    /**
     * Hint icon beside the input, visible only while the input is empty; its image follows the
     * current tab.
     */
    ImageView search_notice;

    //滚动时需要移动的指示条
    private RelativeLayout CursorImg;
    //标题的内容
    SearchListView search_music_listview;
    /**
     * The list views are created in code in InitListView rather than taken from the layout, and
     * are attached to the pager through pagerView.
     */
    SearchListView search_user_listview;
    SearchListView search_tag_listview;

    //搜索歌曲需要的适配器
    SearchMusicAdapter music_adapter;
    /**
     * Every adapter gets the same list object the matching getter returns, so the lists are
     * emptied with clear() and refreshed with notifyDataSetChanged(), never replaced.
     */
    SearchUserAdapter user_adapter;
    SearchTopicExAdapter tag_adapter;

    //信息链表
    ArrayList<HashMap<String, Object>> user_info_list;
    /**
     * Each row is a HashMap keyed by cfg_key constants; the fields start null and are created
     * lazily, so read them only through getMusicInfoList, getUserInfoList and getTagList.
     */
    ArrayList<HashMap<String, Object>> music_info_list;
    ArrayList<HashMap<String, Object>> tag_info_list;

    //在不同标签页上标识的页码
    final int PAGE_SEARCH_MUSIC = 0;
    /**
     * These values are also the ViewPager positions and the values CurrentPage takes.
     */
    final int PAGE_SEARCH_USER = 1;
    final int PAGE_SEARCH_TAG = 2;

    //三页标题栏滑动完成的消息
    private final int SEARCH_MUSIC_TITLE_TOUCH_RELEASE = 1004;
    /**
     * Posted by the title touch listeners on finger release; the handler treats all three alike
     * and reads the target page from CurrentPage, which the listener sets first.
     */
    private final int SEARCH_USER_TITLE_TOUCH_RELEASE = 1005;
    private final int SEARCH_TAG_TITLE_TOUCH_RELEASE = 1006;

    //滑动的过程中移动游标
    private final int CURSOR_MOVING = 1007;

    //界面滚动相关//
    //CurrentPage， 当前显示在中央的页面
    int CurrentPage = 0;
    //没必要
    int lastPage = 0;
    /**
     * Written together with CurrentPage in onPageSelected.
     */
    int suspectPage = 0;
    //方向判断
    int direction = 0;

    //偏移量
    int positionOffsetPixels_;
    int CursorLeft;

    //搜索使用的关键词
    String keyword_music = "";
    /**
     * All three keywords are set to the same input text on every edit; the request threads read
     * them when they build the query, so a request carries whatever keyword is stored at that
     * moment.
     */
    String keyword_user = "";
    String keyword_tag = "";

    //记录当前请求的页面
    int page_music = 0;
    /**
     * Hold the page number the server last reported under KEY_PAGE; a request asks for page + 1,
     * so resetting to 0 before a new search makes the first request ask for page 1.
     */
    int page_user = 0;
    int page_tag = 0;

    /**
     * Set only by the user list's scroll listener: true during a touch scroll, false again when
     * the list goes idle.
     */
    boolean isListViewScrolling = false;

    //是否还有更多歌曲
    boolean music_info_need_more = true;
    /**
     * Cleared when a reply holds fewer than 30 items; load-more callbacks, the tag idle check and
     * the automatic top-up request all check these flags, and a new search sets the current tab's
     * flag back to true.
     */
    boolean user_info_need_more = true;
    boolean tag_info_need_more = true;

    //头部标题栏
    IconButton back;

    //头部导航栏
    IconButton cancel;

    //搜索框内容
    EditText input_keyword;

    //控制系统键盘的对象
    InputMethodManager imm = null;

    //消息队列
    Handler message_queue;

    //放置游标的容器可用宽度
    int WidthOfWindow = 0;

    //防止重复列表
    HashMap<String, Object> InCaseRepeat = new HashMap<String, Object>();

    // 各列表项上次检查头像的时间
    long[] lastCheckTimeStamp;

    /**
     * Setup order matters: message_queue must exist before setAdapters hands it to the adapters
     * and before RegisterBrocast builds receivers around it, and InitListView must create the list
     * views before setAdapters attaches adapters to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // Tag comes from a file-name helper and is reused as the analytics page name and as the
        // adapter name given to the music and user adapters.
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());

        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

        InitMessageQueue();
        InitListView();
        setAdapters();
        InitPannel();
        RegisterBrocast();

        //让键盘在activity启动的时候自动弹起
        message_queue.postDelayed(new Runnable(){
            // Posted to message_queue, so it runs on the main thread 500 ms after onCreate, once
            // the layout has had time to attach the input field.
            public void run()
            {
                ShowKeyBoard();
            }
        }, 500);

    }

    /**
     * brocast_types and brocats_codes are parallel lists: entry i pairs a broadcast action with
     * the handler message code its receiver sends. The avatar action is paired with code 8237,
     * which the handler answers with AssignAvatars; the loop builds a receiver for every pair in
     * the lists, including any added before the two appends.
     */
    private void RegisterBrocast() {
        super.registerBrocast();
        addPlayerBrocast();
        addFollowBrocast();

        //@BrocastType
        brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
        //@BrocastMsgCode
        brocats_codes.add(8237);

        //注册广播接收器
        int len = brocast_types.size();
        for (int i = 0; i < len; i++) {
            receivers.add(
                    DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i).intValue()));
        }
    }

    /**
     * Builds a receiver that forwards to the given handler with the given response code and
     * registers it for the single action registerType. Nothing here keeps the returned receiver,
     * so the caller must store it in order to unregister it later.
     */
    public MuzzikBroadcastReceiver
    registerBrocast(Handler message_queue, String registerType, int response)
    {
        MuzzikBroadcastReceiver reciver = new MuzzikBroadcastReceiver(message_queue, response);
        registerReceiver(reciver, new IntentFilter(registerType));

        return reciver;
    }


    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // Resuming resets the background flag in PlayService that onPause sets.
        super.onResume();

        if (lg.isDebug()) {
            lg.i(lg.fromHere(), Tag, "onResume()");
        }

        MobclickAgent.onResume(this);

        // 程序打开的时候设置为false
        PlayService.clearRunInBackground();

        // Only the user tab shows avatars, so only that tab re-checks them on resume; the other
        // tabs need no work here.
        switch (CurrentPage) {

            case PAGE_SEARCH_USER :
                AssignAvatars();
                break;

        }

    }

    // 重载头像
    private void AssignAvatars() {

        // Walks the user list's attached rows and asks each BaseUserItem to refresh its avatar,
        // remembering per row slot when it last checked. Example: slot 0 checked at 1000 ms and
        // now is 1030 ms, so 30 < 50 and the whole pass stops at slot 0, leaving later rows for
        // the next trigger (message 8237, end of a fling, or onResume). A result of -1 resets the
        // slot's time to 0 so it is retried at once.
        if (NeedTimer) {

            if (lastCheckTimeStamp == null) {
                // One timestamp per visible row slot, allocated on first use and kept for the life
                // of the activity.
                lastCheckTimeStamp = new long[50];
            }

            // getChildCount counts only attached rows, so i is a position on screen, not an index
            // into user_info_list.
            int len = search_user_listview.getChildCount();
            // Read once, so every slot in this pass is compared against the same instant.
            long now = System.currentTimeMillis();
            for (int i = 0; i < len; i++) {

                // Checked again on every row so the pass stops as soon as NeedTimer turns false
                // during the loop.
                if (!NeedTimer) {
                    break;
                }

                // The try is per row, so a row whose update throws is skipped and the remaining
                // rows are still checked.
                try {

                    // 距上次检查不足50毫秒时停止本轮检查
                    if (0 != lastCheckTimeStamp[i] &&
                            now - lastCheckTimeStamp[i] < 50) {
                        break;
                    }

                    View child = search_user_listview.getChildAt(i);
                    // Rows that are not BaseUserItem, such as a footer view, are passed over
                    // without touching their timestamp.
                    if (child == null || !(child instanceof BaseUserItem)) {
                        continue;
                    }
                    BaseUserItem user_item = (BaseUserItem) child;
                    int load_state = user_item.updateAvatar();

                    if (-1 == load_state) {
                        lastCheckTimeStamp[i] = 0; //取消时间戳标记
                    } else {
                        lastCheckTimeStamp[i] = System.currentTimeMillis(); //设置时间戳标记
                    }

                    if (lg.isDebug()) {
                        lg.i(lg.fromHere(), "[IMer]", "load_state:" + load_state);
                    }

                } catch (Exception ee) {
                    if (lg.isDebug()) {
                        ee.printStackTrace();
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // Leaving this screen marks playback as running in the background until some onResume
        // clears it.
        super.onPause();

        MobclickAgent.onPause(this);

        // 不在Activity就认为是background了。
        PlayService.setRunInBackground();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    public void onDestroy() {
        // Drops the cursor background and three notice icons from the shared memory cache so they
        // are not held after this screen goes away.
        super.onDestroy();
        CursorImg.setBackgroundResource(0);

        MuzzikMemoCache.removeResource(R.drawable.icon_search_notice_search_music);
        MuzzikMemoCache.removeResource(R.drawable.icon_search_notice_search_people);
        MuzzikMemoCache.removeResource(R.drawable.icon_search_notice_search_topic);
    }

    //初始化,,,控制头部区域
    @SuppressLint("ClickableViewAccessibility")
    private void InitPannel() {

        // Wires the header (back, clear, input) and the three title tabs, and starts with the
        // music title chosen to match pager item 0.
        input_keyword = (EditText) findViewById(R.id.search_input_area_edittext);
        back = (IconButton) findViewById(R.id.search_back);
        cancel = (IconButton) findViewById(R.id.search_cancel);

        back.setIcon(R.drawable.icon_normal_title_view_back);
        cancel.setIcon(R.drawable.icon_search_delete);

        //删除会在触发文字更改事件的时候处理
        cancel.setVisibility(View.GONE);

        // finish() runs first and the exit animation is set afterwards, which is the order Android
        // needs for overridePendingTransition to apply to this closing activity.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

                Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK);

                overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);

            }
        });

        //清空的时候清理掉edittext的内容，其他不用干活
        cancel.setOnClickListener(new View.OnClickListener() {

            // Clearing the text fires the text watcher, which empties the lists and hides this
            // button, so nothing else is needed here.
            @Override
            public void onClick(View v) {

                Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_CANCEL);

                //只有在cancel出现的时候，点击才有效果
                if (cancel.getVisibility() == View.VISIBLE) {
                    input_keyword.setText("");
                }

            }
        });

        title_music = (ChoseMusicTitle) findViewById(R.id.search_title_music);
        title_user = (ChoseMusicTitle) findViewById(R.id.search_title_user);
        title_tag = (ChoseMusicTitle) findViewById(R.id.search_title_tag);
        title_music.setResource(R.drawable.title_search_music_unfocus_zh, R.drawable.title_search_music_focus_zh);
        title_user.setResource(R.drawable.title_search_user_unfocus_zh, R.drawable.title_search_user_focus_zh);
        title_tag.setResource(R.drawable.title_search_tag_unfocus, R.drawable.title_search_tag_focus);

        title_music.setChoseState();
        title_user.setNotChoseState();
        title_tag.setNotChoseState();

        // Clears a tab's results and tells its adapter the new keyword only when the text differs
        // from that tab's stored keyword; since all three keywords are then set to the same text,
        // an edit from "a" to "ab" clears all three lists at once. No request is sent here; a
        // search starts only through handler message 8195 with url 41.
        input_keyword.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field instead of s, which gives the same full text after the edit.
                String keyword = input_keyword.getText().toString();

                if (!keyword.equals(keyword_music)) {

                    //填入关键词搜索结果栏
                    getMusicInfoList().clear();
                    music_adapter.setKeyWord(keyword);
                    music_adapter.notifyDataSetChanged();

                }

                if (!keyword.equals(keyword_user)) {

                    //填入关键词搜索结果栏
                    getUserInfoList().clear();
                    user_adapter.setKeyWord(keyword);
                    user_adapter.notifyDataSetChanged();

                }

                if (!keyword.equals(keyword_tag)) {

                    //填入关键词搜索结果栏
                    getTagList().clear();
                    tag_adapter.setKeyword(keyword);
                    tag_adapter.notifyDataSetChanged();

                }

                keyword_music = keyword;
                keyword_user = keyword;
                keyword_tag = keyword;

                // Hint and clear button are opposites: empty input shows the hint and hides the
                // clear button, any text does the reverse.
                search_notice.setVisibility(DataHelper.IsEmpty(keyword) ? View.VISIBLE : View.GONE);

                cancel.setVisibility(DataHelper.IsEmpty(keyword) ? View.GONE : View.VISIBLE);

            }
        });

        // Assigned after the watcher is added, which works because the watcher only runs on a
        // later text change, by which point this field is set.
        search_notice = (ImageView) findViewById(R.id.search_input_area_notice);

        search_notice.setImageResource(R.drawable.icon_search_notice_search_songs);

        // Down highlights the touched title. On release over a different page the title is reset
        // and a message asks the handler to move the pager; onPageSelected then marks the final
        // chosen title. Returning true consumes the event.
        title_music.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        title_music.setChoseState();
                        break;
                    case MotionEvent.ACTION_UP :
                        // CurrentPage is set right after the message is queued but before the
                        // handler runs it, and the handler reads CurrentPage to pick the page.
                        // Example: on the music tab, releasing on the user title sets CurrentPage
                        // to 1 and message 1005 then calls setCurrentItem(1).
                        if (PAGE_SEARCH_MUSIC != CurrentPage) {
                            title_music.setNotChoseState();
                            message_queue.sendEmptyMessage(SEARCH_MUSIC_TITLE_TOUCH_RELEASE);
                            search_notice.setImageResource(R.drawable.icon_search_notice_search_songs);
                        }
                        // A release on the tab already shown sends nothing and only keeps the
                        // highlight from ACTION_DOWN.
                        CurrentPage = PAGE_SEARCH_MUSIC;
                        break;
                }
                return true;
            }

        });

        title_user.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        title_user.setChoseState();
                        break;
                    case MotionEvent.ACTION_UP :
                        if (PAGE_SEARCH_USER != CurrentPage) {
                            title_user.setNotChoseState();
                            message_queue.sendEmptyMessage(SEARCH_USER_TITLE_TOUCH_RELEASE);
                            search_notice.setImageResource(R.drawable.icon_search_notice_search_user);
                        }
                        CurrentPage = PAGE_SEARCH_USER;
                        break;
                }

                return true;
            }

        });

        title_tag.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        title_tag.setChoseState();
                        break;

                    case MotionEvent.ACTION_UP :
                        if (PAGE_SEARCH_TAG != CurrentPage) {
                            title_tag.setNotChoseState();
                            message_queue.sendEmptyMessage(SEARCH_TAG_TITLE_TOUCH_RELEASE);
                            search_notice.setImageResource(R.drawable.icon_search_notice_search_tag);
                        }
                        CurrentPage = PAGE_SEARCH_TAG;
                        break;
                }
                return true;
            }
        });

        // Moves the pager when another page is showing; otherwise it only re-applies the chosen
        // image.
        title_music.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mViewPager.getCurrentItem() != PAGE_SEARCH_MUSIC) {
                    mViewPager.setCurrentItem(PAGE_SEARCH_MUSIC);
                } else {
                    title_music.setChoseState();
                }

            }
        });

        title_user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (PAGE_SEARCH_USER != mViewPager.getCurrentItem()) {
                    mViewPager.setCurrentItem(PAGE_SEARCH_USER);
                } else {
                    title_user.setChoseState();
                }

            }
        });

        title_tag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (PAGE_SEARCH_TAG != mViewPager.getCurrentItem()) {
                    mViewPager.setCurrentItem(PAGE_SEARCH_TAG);
                } else {
                    title_tag.setChoseState();
                }

            }
        });

    }

    /**
     * The InputMethodManager is fetched once and cached in imm for both keyboard methods; any
     * failure is printed and ignored.
     */
    public void ShowKeyBoard() {

        try {

            if (null == imm) {
                Context context = getApplicationContext();
                imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            }

            imm.showSoftInput(input_keyword, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getCurrentFocus() returns null when no view has focus; the exception that follows is caught
     * and printed, and the keyboard stays as it was.
     */
    public void HideKeyboard() {

        try {

            if (null == imm) {
                Context context = input_keyword.getContext();
                imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            }

            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the three list views, puts them in the pager, and attaches scroll, load-more and
     * click handling to each; adapters are attached later in setAdapters.
     */
    private void InitListView() {

        search_music_listview = new SearchListView(getApplicationContext());
        search_user_listview = new SearchListView(getApplicationContext());
        search_tag_listview = new SearchListView(getApplicationContext());

        // Pull-down refresh is turned off on all three lists; new results come only through
        // load-more and explicit searches.
        search_music_listview.CancelPullDownRefresh();
        search_user_listview.CancelPullDownRefresh();
        search_tag_listview.CancelPullDownRefresh();

        search_music_listview.setDivider(null);
        search_user_listview.setDivider(null);
        search_tag_listview.setDivider(null);

        search_music_listview.setOverScrollMode(search_music_listview.OVER_SCROLL_NEVER);
        search_user_listview.setOverScrollMode(search_user_listview.OVER_SCROLL_NEVER);
        search_tag_listview.setOverScrollMode(search_tag_listview.OVER_SCROLL_NEVER);

        // Leaves 10 px between neighbouring pages while swiping.
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        mViewPager.setPageMargin(10);

        pagerView = new ArrayList<SearchListView>();
        pagerView.add(search_music_listview);
        pagerView.add(search_user_listview);
        pagerView.add(search_tag_listview);

        // The pages are the prebuilt views themselves: instantiateItem adds the view and returns
        // it as the page key, which is why isViewFromObject can compare by identity.
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pagerView.get(position));
                return pagerView.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }

            // Removes the same prebuilt view; it is added back by instantiateItem later, so its
            // list position and adapter survive page changes.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pagerView.get(position));
            }

            @Override
            public int getCount() {
                return pagerView.size();
            }

        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at -1 so the first scroll callback always posts a cursor update, even at
            // offset 0.
            int lastOffset = -1;

            // Any index other than 0 or 1 is treated as the tag page; each branch sets
            // CurrentPage, the three title states and the hint icon together.
            @Override
            public void onPageSelected(int index) {
                switch (index) {

                    case PAGE_SEARCH_MUSIC :

                        CurrentPage = PAGE_SEARCH_MUSIC;
                        suspectPage = PAGE_SEARCH_MUSIC;

                        title_music.setChoseState();
                        title_user.setNotChoseState();
                        title_tag.setNotChoseState();

                        search_notice.setImageResource(R.drawable.icon_search_notice_search_songs);

                        break;

                    case PAGE_SEARCH_USER :

                        CurrentPage = PAGE_SEARCH_USER;
                        suspectPage = PAGE_SEARCH_USER;

                        title_music.setNotChoseState();
                        title_user.setChoseState();
                        title_tag.setNotChoseState();

                        search_notice.setImageResource(R.drawable.icon_search_notice_search_user);

                        break;

                    default :

                        CurrentPage = PAGE_SEARCH_TAG;
                        suspectPage = PAGE_SEARCH_TAG;

                        title_music.setNotChoseState();
                        title_user.setNotChoseState();
                        title_tag.setChoseState();

                        search_notice.setImageResource(R.drawable.icon_search_notice_search_tag);

                        break;
                }
            }

            // Posts a cursor redraw only when the pixel offset has changed, so repeated callbacks
            // with the same offset cost nothing. Example: dragging halfway from music to user
            // gives position 0 and offset about 0.5 in the bundle.
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

                if (lastOffset != positionOffsetPixels) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();

                    bundle.putInt("position", position);
                    bundle.putFloat("offset", positionOffset);

                    msg.what = CURSOR_MOVING;
                    msg.obj = bundle;

                    // The null check lets this callback run safely even if message_queue has not
                    // been created.
                    if (message_queue != null) {
                        message_queue.sendMessage(msg);
                    }

                    lastOffset = positionOffsetPixels;
                    positionOffsetPixels_ = positionOffsetPixels;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts on the music page, matching the chosen state set on title_music in InitPannel.
        mViewPager.setCurrentItem(0);

        CursorImg = (RelativeLayout) findViewById(R.id.chose_music_cursor);

        // Width of one tab slot for the cursor: screen width minus 45 dp, split into three.
        // Example: a 1080 px screen where 45 dp converts to 135 px gives (1080 - 135) / 3 = 315
        // px.
        WidthOfWindow = cfg_Device.getWidth(getApplicationContext()) - DataHelper.dip2px(getApplicationContext(), 45);
        WidthOfWindow = WidthOfWindow / 3;

        // Read only to be logged in debug builds.
        String density = ConfigHelper.ReadConfig(getApplicationContext(), "density");

        if (lg.isDebug()) {
            lg.e(lg.fromHere(), "density", density);
        }

        // List positions are one ahead of list indexes here, so a click at position 1 opens
        // element 0; any out-of-range or cast failure is caught and nothing opens.
        search_music_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MUISC_DETAIL);

                try {

                    Intent intent = new Intent();

                    intent.putExtra(cfg_key.KEY_ID, (String) getMusicInfoList().get(position - 1).get(cfg_key.KEY_ID));
                    intent.putExtra(cfg_key.KEY_MUSICNAME, (String) getMusicInfoList().get(position - 1).get(cfg_key.KEY_MUSICNAME));
                    intent.putExtra(cfg_key.KEY_MUSICARTIST, (String) getMusicInfoList().get(position - 1).get(cfg_key.KEY_MUSICARTIST));
                    intent.putExtra(cfg_key.KEY_MUSICHASH, (String) getMusicInfoList().get(position - 1).get(cfg_key.KEY_MUSICHASH));
                    intent.setClass(Search.this, SearchMusicResult.class);

                    startActivity(intent);

                    //>>>同动画效果
                    overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);

                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // Load-more requests another page only after the adapter has started a search and the last
        // reply still suggested more results.
        search_music_listview.setonRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {

                if (music_adapter.startSearch && music_info_need_more) {
                    RequesetMoreMusicInfo();
                }

            }

        });

        // Opens the user's own profile screen when logged in and the uid matches the profile id;
        // otherwise the other-user screen, sent through MuzzikTv with a type string when
        // cfgVersion.isNewVersion() is true.
        search_user_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_USER_DETAIL);

                    HashMap<String, Object> map = getUserInfoList().get(position - 1);
                    String uid = (String) map.get(cfg_key.KEY_UID);

                    Intent intent = new Intent();
                    intent.putExtra(cfg_key.KEY_UID, uid);
                    intent.putExtra(cfg_key.KEY_UNAME, (String) map.get(cfg_key.KEY_UNAME));
                    intent.putExtra(cfg_key.KEY_UIMG, (String) map.get(cfg_key.KEY_AVATAR));
                    intent.setClass(Search.this, NewUserDetailOther.class);

                    // The token check comes first, so a logged-out user is always shown the
                    // other-user screen, even for a matching uid.
                    if (!DataHelper.IsEmpty(UserProfile.getToken()) && uid.equals(UserProfile.getId())) {
                        intent.setClass(Search.this, NewUserDetailSelf.class);
                        startActivity(intent);
                        //>>同动画效果
                        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                    } else {
                        if (cfgVersion.isNewVersion()) {
                            intent.setClass(Search.this, MuzzikTv.class);
                            intent.putExtra(cfg_key.KEY_TYPE, "NewUserDetailOther");
                            DrawTvBackground();
                            startActivity(intent);
                        } else {
                            startActivity(intent);

                            //>>同动画效果
                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        }
                    }

                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }

            }

        });

        search_user_listview.setonRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {

                if (user_adapter.startSearch && user_info_need_more) {
                    RequesetMoreUserInfo();
                }

            }

        });

        // 忙等装载图片
        search_user_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isFling = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 调用了这个才可以加载更多
                search_user_listview.onScrollStateChanged(view, scrollState);

                switch (scrollState) {

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :

                        // Leaving the adapter's fling mode before AssignAvatars lets rows load
                        // their images again.
                        user_adapter.CancelFling();

                        if (isFling) {
                            AssignAvatars();
                        }

                        isFling = false;
                        isListViewScrolling = false;

                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :

                        isListViewScrolling = true;

                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING :

                        isFling = true;
                        // While flinging, the adapter is put in fling mode and avatars are
                        // refreshed only when the list goes idle.
                        user_adapter.Fling();

                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Forwarded so the list view's own scroll tracking, which drives its load-more
                // callback, still runs.
                search_user_listview.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        });

        // 装载更多
        search_tag_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Last first-visible index and visible count seen in onScroll; both start at -1 until
            // the list has scrolled once.
            int firstVisibleItem_ = -1;
            int visibleItemCount_ = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :

                        // Requests more topics at rest when the list has over 10 rows and the last
                        // visible row is within 5 of the end. Example: 30 rows with 20 first and 6
                        // visible gives 26 >= 25, so page_tag + 1 is fetched.
                        if (getTagList().size() > 10 &&
                                firstVisibleItem_ + visibleItemCount_ >= getTagList().size() - 5 &&
                                tag_info_need_more) {
                            RequestMoreTopic();
                        }

                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                firstVisibleItem_ = firstVisibleItem;
                visibleItemCount_ = visibleItemCount;
            }
        });

        // The topic id comes from the clicked row's view tag and the name from its TextView; a row
        // without that TextView is only logged.
        search_tag_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                try {

                    TextView topic = (TextView) view.findViewById(R.id.search_topic_item_topic_name);
                    if (topic != null) {

                        Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_TOPIC_DETAIL);

                        Intent i = new Intent();
                        i.putExtra(cfg_key.KEY_TOPICID, (String) view.getTag());
                        i.putExtra(cfg_key.KEY_NAME, topic.getText().toString());
                        i.setClass(Search.this, SearchTopicResult.class);

                        // The new-version path routes through MuzzikTv with a type string and
                        // skips the slide animation used on the other path.
                        if (cfgVersion.isNewVersion()) {
                            i.setClass(Search.this, MuzzikTv.class);
                            i.putExtra(cfg_key.KEY_TYPE, "SearchTopicResult");
                            DrawTvBackground();
                            startActivity(i);
                        } else {
                            startActivity(i);

                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        }
                    } else {
                        if (lg.isDebug()) {
                            lg.i(lg.fromHere(), "topic", "TOPIC IS NULL");
                        }
                    }

                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }

            }

        });

    }

    /**
     * Each adapter gets message_queue and the list instance from the lazy getter; everything sits
     * in one try, so a failure part way leaves the later adapters unset.
     */
    private void setAdapters() {

        try {

            music_adapter = new SearchMusicAdapter(getApplicationContext(), message_queue, getMusicInfoList(), R.layout.activity_chose_music);
            music_adapter.setAdapterName(Tag);
            search_music_listview.setAdapter(music_adapter);

            user_adapter = new SearchUserAdapter(getApplicationContext(), message_queue, getUserInfoList(), R.layout.activity_chose_music);
            search_user_listview.setAdapter(user_adapter);
            user_adapter.setAdapterName(Tag);

            tag_adapter = new SearchTopicExAdapter(getApplicationContext(), message_queue, getTagList());
            search_tag_listview.setAdapter(tag_adapter);

            music_adapter.notifyDataSetChanged();
            user_adapter.notifyDataSetChanged();
            tag_adapter.notifyDataSetChanged();

        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One main-thread Handler receives network replies, adapter and player events, broadcast codes
     * and UI messages; because it is created with no Looper argument, onCreate must build it on
     * the main thread.
     */
    @SuppressLint("HandlerLeak")
    public void InitMessageQueue() {

        message_queue = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    // Music search reply: rows are parsed and added, then the list is redrawn; a
                    // parse failure is caught and the list stays as it was.
                    case 2 : // 返回歌曲数据

                        try {

                            JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);

                            DealWithAckRequestMoreMusicInfo(jsonObject);

                            //显示更新到列表
                            music_adapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }
                        }

                        break;

                    // User search reply, handled the same way as the music reply.
                    case 4 : // 返回用户数据

                        try {

                            JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                            DealWithAckRequestMoreUser(jsonObject);

                            //显示更新到列表
                            user_adapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }
                        }

                        break;

                    // Topic search reply; the parse method also redraws the tag adapter for each
                    // added row.
                    case 6 : // 返回话题数据

                        try {

                            JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                            DealWithAckRequestMoreTopic(jsonObject);
                            //显示更新到列表
                            user_adapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }
                        }

                        break;

                    //==========================================================================
                    //点击小红心的响应

                    //关注和取消关注用户的响应
                    case 50 :
                        // Follow and unfollow requests carry the user's id in a Bundle under
                        // KEY_UID.
                        FollowUser(((Bundle) msg.obj).getString(cfg_key.KEY_UID));
                        break;

                    case 52 :
                        UnFollowUser(((Bundle) msg.obj).getString(cfg_key.KEY_UID));
                        break;

                    //==================================================================================================
                    //播放器的相关响应，设置播放栏的播放和暂停
                    case 8221 :

                        // Playback events only change the music adapter's play state and redraw
                        // it; the lists are untouched.
                        music_adapter.Play();
                        music_adapter.notifyDataSetChanged();

                        if (lg.isDebug()) {
                            lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
                        }

                        break;

                    //播放器播放停止
                    case 8222 :

                        music_adapter.Stop();
                        music_adapter.notifyDataSetChanged();

                        break;

                    // 打开播放器
                    case 12319 :

                        try {
                            // The current music results, keyword and page are handed to PlayQueue
                            // before the player opens; if that throws, the player still opens.
                            PlayQueue.setCurrentSearchMusicName(keyword_music);
                            PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_SEARCH, keyword_music, getMusicInfoList(), page_music);
                        } catch (Exception e) {
                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            Intent i = new Intent();
                            i.setClass(Search.this, Player.class);

                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        } catch (Exception e) {
                            //nothing to do
                        }

                        break;

                    // 开始加载歌曲
                    case 8220 :

                        music_adapter.Loading();
                        music_adapter.notifyDataSetChanged();

                        break;

                    case 8227 :

                        music_adapter.Stop();
                        music_adapter.notifyDataSetChanged();

                        break;

                    //===============================================

                    //头像取到之后，响应图层的更改
                    case 8237 :

                        // Sent by the avatar broadcast receiver registered in RegisterBrocast;
                        // avatars are re-checked only while NeedTimer holds.
                        if (NeedTimer) {
                            AssignAvatars();
                        }

                        break;

                    //页面滑动时游标的同步移动
                    case CURSOR_MOVING :

                        // Rebuilds the cursor drawable for the current fraction, using the cursor
                        // view's current height; a null drawable leaves the old background in
                        // place.
                        Bundle bundle = (Bundle) msg.obj;
                        float offsetRate = bundle.getFloat("offset");
                        int position = bundle.getInt("position");

                        Drawable dr = ImgHelper.makeSearchScrollowTitle(WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), offsetRate, CurrentPage, position);
                        if (dr != null) {
                            CursorImg.setBackgroundDrawable(dr);
                        }

                        break;

                    //点击屏幕上的标题，切换显示的区域
                    case SEARCH_MUSIC_TITLE_TOUCH_RELEASE :
                    case SEARCH_USER_TITLE_TOUCH_RELEASE :
                    case SEARCH_TAG_TITLE_TOUCH_RELEASE :

                        // All three release codes share this branch: the pager moves to
                        // CurrentPage and the cursor is drawn with zero offset for that page, so
                        // it snaps to the tab without waiting for scroll callbacks.
                        mViewPager.setCurrentItem(CurrentPage);

                        Drawable dr_result = null;

                        switch (CurrentPage) {

                            case PAGE_SEARCH_MUSIC :
                                dr_result = ImgHelper.makeSearchScrollowTitle(WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 0, CurrentPage, PAGE_SEARCH_MUSIC);
                                break;

                            case PAGE_SEARCH_USER :
                                dr_result = ImgHelper.makeSearchScrollowTitle(WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 0, CurrentPage, PAGE_SEARCH_USER);
                                break;

                            case PAGE_SEARCH_TAG :
                                dr_result = ImgHelper.makeSearchScrollowTitle(WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 0, CurrentPage, PAGE_SEARCH_TAG);
                                break;

                        }

                        if (dr_result != null) {
                            CursorImg.setBackgroundDrawable(dr_result);
                        }

                        break;

                    //搜索需要响应的状态
                    case 8195 :

                        // Message 8195 carries a sub-code in the bundle's int "url"; values not
                        // listed below fall through and do nothing.
                        bundle = (Bundle) msg.obj;
                        int url = bundle.getInt("url");

                        switch (url) {

                            //选中歌曲后进入发布页
                            case 48 :

                                // Song chosen for a post: a logged-out user is sent to GotoAuth.
                                // Otherwise the chosen-music profile is wiped, then the song's
                                // hash, artist and name are written with fixed type, reason and
                                // zero duration before the compose screen opens.
                                Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_ADD_MUSIC);

                                if (DataHelper.IsEmpty(UserProfile.getToken())) {
                                    //所以true表示为空
                                    GotoAuth();

                                } else {

                                    //清除所有相关缓存和数据写入，准备写入
                                    ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());

                                    if (lg.isDebug()) {
                                        lg.i(lg.fromHere(), Tag, bundle.toString());
                                    }

                                    //写入歌曲信息
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICHASH, (String) bundle.get(cfg_key.KEY_MUSICHASH));
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICARTIST, (String) bundle.get(cfg_key.KEY_MUSICARTIST));
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICNAME, (String) bundle.get(cfg_key.KEY_MUSICNAME));
                                    //已加入列表
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
                                    //选择理由为推歌
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
                                    //时间标记清零
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");

                                    Intent intent = new Intent();
                                    intent.setClass(Search.this, ComposeStepOneEx.class);
                                    startActivity(intent);

                                    //>>同动画效果
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                                }

                                break;

                            // 以输入框内容为话题发布
                            case 51 :

                                try {

                                    // Post using the typed text as a topic; with empty input
                                    // nothing happens, otherwise the profile is reset and the
                                    // message is the text wrapped in # marks.
                                    if (DataHelper.IsEmpty(UserProfile.getToken())) {
                                        GotoAuth();
                                    } else {

                                        String topic = input_keyword.getText().toString();

                                        if (!DataHelper.IsEmpty(topic)) {

                                            //清除所有相关缓存和数据写入，准备写入
                                            ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());

                                            //选择理由为推歌
                                            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
                                            //时间标记清零
                                            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");
                                            //没有选择音乐
                                            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
                                            // '#' + topic is string concatenation because topic is
                                            // a String, so typing rock stores #rock#.
                                            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, '#' + topic + '#');
                                            //这里可以把以前产生过的路径清理掉，放在这里就可以了
                                            ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, "");

                                            Intent intent = new Intent();
                                            intent.setClass(Search.this, ComposeStepOneEx.class);
                                            startActivity(intent);

                                            //>>同动画效果
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                                        }

                                    }
                                } catch (Exception e) {

                                    if (lg.isDebug()) {
                                        e.printStackTrace();
                                    }
                                }

                                break;

                            // 以选中的话题发布
                            case 63 :

                                if (DataHelper.IsEmpty(UserProfile.getToken())) {
                                    GotoAuth();
                                } else {

                                    // Same as url 51, but the topic name comes from the message
                                    // bundle instead of the input field.
                                    String topic = ((Bundle) msg.obj).getString(cfg_key.KEY_NAME);

                                    //清除所有相关缓存和数据写入，准备写入
                                    ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());

                                    //选择理由为推歌
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
                                    //时间标记清零
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");
                                    //没有选择音乐
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, '#' + topic + '#');

                                    //这里可以把以前产生过的路径清理掉，放在这里就可以了
                                    ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, "");

                                    Intent intent = new Intent();
                                    intent.setClass(Search.this, ComposeStepOneEx.class);
                                    startActivity(intent);

                                    //>>同动画效果
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                                }

                                break;

                            // 发起搜索
                            case 41 :

                                // Start a search on the current tab only: reset its page to 0 and
                                // its need-more flag, then send the first request for page 1.
                                HideKeyboard();

                                if (lg.isDebug()) {
                                    lg.e(lg.fromHere(), "", "music start = " + music_adapter.startSearch + " user start = " + user_adapter.startSearch);
                                }
                                switch (CurrentPage) {

                                    case PAGE_SEARCH_MUSIC :

                                        page_music = 0;
                                        music_info_need_more = true;

                                        // Music and topic searches clear the shared dedupe map; a
                                        // user search keeps it, so its old ids still block
                                        // repeats.
                                        ClearRepeatCache();
                                        getMusicInfoList().clear();
                                        music_adapter.notifyDataSetChanged();
                                        RequesetMoreMusicInfo();

                                        break;

                                    case PAGE_SEARCH_USER :

                                        page_user = 0;
                                        user_info_need_more = true;

                                        // The user list is not cleared here; it is only cleared
                                        // when the typed text changes.
                                        user_adapter.notifyDataSetChanged();
                                        RequesetMoreUserInfo();

                                        break;

                                    default :

                                        page_tag = 0;
                                        tag_info_need_more = true;

                                        ClearRepeatCache();
                                        getTagList().clear();

                                        tag_adapter.notifyDataSetChanged();
                                        RequestMoreTopic();

                                        break;

                                }

                                break;

                        }
                        break;

                    //===========================================================
                    case 12313 :

                        try {

                            // Follow confirmed: the matching row's follow flag is set; the toast
                            // is posted to BackgroundService's queue only while NeedTimer holds.
                            DealWithRequestFollowUser((String) ((Bundle) msg.obj).get(cfg_key.KEY_UID));

                            if (NeedTimer) {
                                ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.FollowState.FOLLOW_SUCCESS());
                            }

                        } catch (Exception e) {

                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }

                        }

                        break;

                    case 12314 :

                        try {

                            // Unfollow confirmed: same as 12313 with the flag set to false.
                            DealWithRequestUnFollowUser((String) ((Bundle) msg.obj).get(cfg_key.KEY_UID));

                            if (NeedTimer) {
                                ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.FollowState.UN_FOLLOW_SUCCESS());
                            }

                        } catch (Exception e) {

                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Turns one page of music results into rows. The array is read from the LUC list key when the
     * LUC flag key is present, else from KEY_MUSIC. Each item passes two repeat checks: first its
     * id, then its lowercased name plus artist. Example: "Song" by "Band" makes the key songband,
     * so a later item with a new id but the same name and artist records its id yet is not added.
     */
    @SuppressLint("DefaultLocale")
    private void DealWithAckRequestMoreMusicInfo(JSONObject jsonObject) {

        try {

            // The server's page number replaces page_music; a missing key gives 0 from optInt, so
            // the next request would ask for page 1 again.
            page_music = jsonObject.optInt(cfg_key.KEY_PAGE);

            JSONArray jsonArray = null;

            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
            } else {
                jsonArray = jsonObject.optJSONArray(cfg_key.KEY_MUSIC);
            }

            // optJSONArray returns null when the key is missing; the call on null throws here and
            // the outer catch leaves flags and list unchanged.
            int len = jsonArray.length();

            int add = 0;

            for (int i = 0; i < len; i++) {

                try {

                    JSONObject item = jsonArray.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    String musicname = item.optString(cfg_key.KEY_NAME);
                    String musicartist = item.optString(cfg_key.KEY_ARTIST);

                    map.put(cfg_key.KEY_ID, item.optString(cfg_key.KEY_ID));
                    map.put(cfg_key.KEY_MUSICNAME, musicname);
                    map.put(cfg_key.KEY_MUSICARTIST, musicartist);
                    map.put(cfg_key.KEY_MUSICHASH, item.optString(cfg_key.KEY_KEY));

                    musicname = musicname.toLowerCase();
                    musicartist = musicartist.toLowerCase();

                    // IsRepeat records each new key as it checks it, so an id or name key seen
                    // once blocks later copies until ClearRepeatCache runs.
                    if (!IsRepeat(item.optString(cfg_key.KEY_ID))) {

                        music_adapter.addKey(musicname + musicartist, item.optString(cfg_key.KEY_KEY));

                        if (!IsRepeat(musicname + musicartist)) {

                            // 修复重复列表
                            getMusicInfoList().add(map);
                        }
                    }

                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            // PlayQueue is refreshed after every page so playback from search follows the list as
            // it grows.
            PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_SEARCH, keyword_music, getMusicInfoList(), page_music);

            // Fewer than 30 items is taken as the last page whether 30 or 50 was requested; the
            // footer is removed and load-more stops.
            if (len < 30) {
                music_adapter.cancelFooterRefresh();
                music_info_need_more = false;
                music_adapter.searchFinish();
            }

            // An empty page ends the search and returns before the top-up check below.
            if (len == 0) {
                //防止还在搜寻
                music_adapter.cancelFooterRefresh();
                music_info_need_more = false;
                music_adapter.searchFinish();
                return;
            }

            // Chains another request while the list still holds fewer than 20 rows, which fills
            // the screen when many items were dropped as repeats.
            if (music_info_need_more && len > 0 && add < 10 && getMusicInfoList().size() < 20) {
                RequesetMoreMusicInfo();
            }

        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses one page of users; items that FollowListAckData rejects are skipped, the others go
     * into the list keyed by uid and have their cached user info checked. Unlike music,
     * getJSONArray throws on a missing key, which skips the paging updates below.
     */
    private void DealWithAckRequestMoreUser(JSONObject jsonObject) {

        try {

            page_user = jsonObject.optInt(cfg_key.KEY_PAGE);
            JSONArray jsonArray = null;

            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
            } else {
                jsonArray = jsonObject.getJSONArray(cfg_key.KEY_USERS);
            }

            int len = jsonArray.length();

            int add = 0;

            for (int i = 0; i < len; i++) {
                try {

                    JSONObject item = jsonArray.getJSONObject(i);

                    FollowListAckData Data = new FollowListAckData();

                    if (Data.GetData(item) == null) {
                        continue;
                    }

                    DataHelper.appendElemIntoHashMap(getUserInfoList(), Data.GetMetaData(), cfg_key.KEY_UID);
                    CacheHelper.checkUserInfoCache(getApplicationContext(),
                            Data.GetValuefromKey(cfg_key.KEY_UID));

                    // Counts only rows that parsed; the count feeds the top-up test below.
                    add++;

                } catch (Exception ee) {
                    if (lg.isDebug()) {
                        ee.printStackTrace();
                    }
                }
            }

            if (lg.isDebug()) {
                lg.i(lg.fromHere(), Tag, "size = " + getUserInfoList().size());
            }

            // Same end rule as music: a page shorter than 30 ends paging for this keyword.
            if (len < 30) {
                user_adapter.searchFinish();
                user_adapter.cancelFooterRefresh();
                user_info_need_more = false;
            }

            if (len == 0) {
                // 防止还在搜寻
                user_adapter.searchFinish();
                user_adapter.cancelFooterRefresh();
                user_info_need_more = false;
                return;
            }

            // Top-up: fewer than 10 rows added and fewer than 20 in the list asks for the next
            // page at once.
            if (user_info_need_more && len > 0 && add < 10 && getUserInfoList().size() < 20) {
                RequesetMoreUserInfo();
            }

        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses one page of topics, dropping any whose topic id was already seen through IsRepeat.
     * When a topic's name equals the typed text, the adapter is told the exact topic exists. The
     * input text is read once at the start, so later edits do not affect this reply.
     */
    private void DealWithAckRequestMoreTopic(JSONObject jsonObject) {

        String key = cfg_key.KEY_TOPICID;
        String keyword = input_keyword.getText().toString();

        try {

            JSONArray jsonArray;

            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
            } else {
                jsonArray = jsonObject.getJSONArray(cfg_key.KEY_TOPIC_LST);
            }

            // Read after the array lookup, so a reply without the list key leaves page_tag as it
            // was.
            page_tag = jsonObject.optInt(cfg_key.KEY_PAGE);

            int len = jsonArray.length();
            int add = 0;

            for (int i = 0; i < len; i++) {

                try {

                    JSONObject item = jsonArray.getJSONObject(i);

                    HotTopicAckData Data = new HotTopicAckData();

                    if (Data.GetData(item) != null && !IsRepeat(Data.GetValuefromKey(key))) {
                        DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getTagList(), Data.GetMetaData());

                        if (!DataHelper.IsEmpty(keyword) && keyword.equals(Data.GetValuefromKey(cfg_key.KEY_NAME))) {
                            // 当搜索的恰好精准得到Topic的时候，设置
                            tag_adapter.searchTopicSuccess();
                        }

                        tag_adapter.notifyDataSetChanged();
                        add++;
                    } else {
                        continue;
                    }

                } catch (Exception ee) {

                    if (lg.isDebug()) {
                        ee.printStackTrace();
                    }

                }
            }

            // A short page removes the footer and stops topic paging.
            if (len < 30) {

                tag_adapter.cancelFooterRefresh();
                tag_info_need_more = false;
            }

            if (len == 0) {
                tag_adapter.cancelFooterRefresh();
                tag_info_need_more = false;
                return;
            }

            // Same top-up rule as music and users, driven by rows added on this page.
            if (tag_info_need_more && len > 0 && add < 10 && getTagList().size() < 20) {
                RequestMoreTopic();
            }

        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the footer, then fetches page_music + 1 on a new thread. The keyword is converted by
     * DataHelper.StringToUTF8 and then has spaces replaced by %20; the limit is 50 on Wi-Fi and 30
     * otherwise. Request code 1 goes to HttpHelper.Get, and the returned Message is posted to
     * message_queue, where music replies are handled under code 2.
     */
    private void RequesetMoreMusicInfo() {

        music_adapter.addFooterRefresh(lg.fromHere(), 8208);

        new Thread() {

            public void run() {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "" + (page_music + 1)));
                nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.keyWord, ("" 
                        + DataHelper.StringToUTF8(keyword_music)).replace(" ", "%20")));

                if (UserProfile.isWifi()) {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "50"));
                } else {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
                }

                Message msg = HttpHelper.Get(
                        cfgUrl.searchMusicInfo(),
                        1,
                        nameValuePairs);

                if (message_queue != null) {
                    message_queue.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Like the music request, but the keyword is sent only when cfgVersion.isLucVersion() is true,
     * and request code 3 is used; user replies are handled under code 4.
     */
    private void RequesetMoreUserInfo() {

        user_adapter.addFooterRefresh(lg.fromHere(), 8208);

        new Thread() {

            public void run() {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "" + (page_user + 1)));

                if (cfgVersion.isLucVersion()) {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.keyWord, ("" + DataHelper.StringToUTF8(keyword_user)).replace(" ",
                            "%20")));
                }

                if (UserProfile.isWifi()) {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "50"));
                } else {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
                }

                Message msg = HttpHelper.Get(
                        cfgUrl.searchUser(),
                        3,
                        nameValuePairs);

                if (message_queue != null) {
                    message_queue.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Topic request with code 5 through the inherited Get; it shows no footer first, and topic
     * replies are handled under code 6.
     */
    private void RequestMoreTopic() {

        new Thread() {

            public void run() {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "" + (page_tag + 1)));

                if (cfgVersion.isLucVersion()) {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.keyWord, ("" + DataHelper.StringToUTF8(keyword_tag)).replace(" ", "%20")));
                }

                if (UserProfile.isWifi()) {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "50"));
                } else {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
                }

                Message msg = Get(cfgUrl.topics(), 5, nameValuePairs);
                if (message_queue != null) {
                    message_queue.sendMessage(msg);
                }
            }
        }.start();
    }

    // 修改标记更新
    public void DealWithRequestFollowUser(String userid) {

        // Sets the follow flag on the first row whose uid matches and stops there; no match
        // changes nothing. The caller redraws nothing here.
        for (int i = 0, size = getUserInfoList().size(); i < size; i++) {
            if (userid.equals(getUserInfoList().get(i).get(cfg_key.KEY_UID))) {
                getUserInfoList().get(i).put(cfg_key.KEY_ISFOLLOW, true);
                break;
            }
        }
    }

    // 修改标记更新
    public void DealWithRequestUnFollowUser(String userid) {

        // Mirror of DealWithRequestFollowUser, setting the flag to false on the first match.
        for (int i = 0, size = getUserInfoList().size(); i < size; i++) {
            if (userid.equals(getUserInfoList().get(i).get(cfg_key.KEY_UID))) {
                getUserInfoList().get(i).put(cfg_key.KEY_ISFOLLOW, false);
                break;
            }
        }
    }

    //getTagList is not null
    private ArrayList<HashMap<String, Object>> getTagList() {
        // Created on first call; the adapters keep this same instance, so later code may clear it
        // but must not assign a new list.
        if (tag_info_list == null) {
            tag_info_list = new ArrayList<HashMap<String, Object>>();
        }
        return tag_info_list;
    }

    //getUserInfoList is not null
    private ArrayList<HashMap<String, Object>> getUserInfoList() {
        // Lazy like getTagList; the user adapter keeps this exact instance.
        if (user_info_list == null) {
            user_info_list = new ArrayList<HashMap<String, Object>>();
        }
        return user_info_list;
    }

    //getMusicInfoList is not null
    private ArrayList<HashMap<String, Object>> getMusicInfoList() {
        // Lazy like getTagList; this instance is also handed to PlayQueue.
        if (music_info_list == null) {
            music_info_list = new ArrayList<HashMap<String, Object>>();
        }
        return music_info_list;
    }

    //getInCaseRepeatMap is not null
    @Override
    public HashMap<String, Object> getInCaseRepeatMap() {
        // One map is shared by music ids, music name-plus-artist keys and topic ids, so a clear
        // before one tab's search also forgets what the other tab has recorded.
        if (InCaseRepeat == null) {
            InCaseRepeat = new HashMap<String, Object>();
        }
        return InCaseRepeat;
    }

    @Override
    public void ClearRepeatCache() {
        // Empties the shared repeat map; the music and tag branches of the search message call it
        // before a new search.
        getInCaseRepeatMap().clear();
    }

    @Override
    public void DeleteCacheRecord(String id) {

        // Forgets one key so the same id is accepted again on its next IsRepeat check.
        if (getInCaseRepeatMap().containsKey(id)) {
            getInCaseRepeatMap().remove(id);
        }

    }

    //去重判断，首次出现时记录下来
    @Override
    public boolean IsRepeat(String id) {

        // Has a side effect: the first call for an id records it and returns false, and every
        // later call returns true. Example: IsRepeat("42") gives false, then true on the second
        // call, so do not call it just to test.
        boolean _IsRepeat = false;

        if (getInCaseRepeatMap().containsKey(id)) {

            _IsRepeat = true;

        } else {

            getInCaseRepeatMap().put(id, "");

        }

        return _IsRepeat;
    }

}
