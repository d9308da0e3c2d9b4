/*
 * A slide-in panel that lets the user pick which list PlayQueue plays. Each item's click handler
 * reads PlayQueue.getCurrentPlayState and does nothing when that list is already playing.
 * Otherwise it asks the PlaylistCallback to hide the panel, and DelayTime ms later, on the
 * registered Handler, it dims every title, highlights the chosen one and tells PlayQueue to
 * switch. updatePlayList rebuilds which items are visible from the login token, the playing list
 * and the pending temporary task. setCallBack and register must be called before any item is
 * clicked, because the handlers use callback and message_queue directly.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_Device;
import config.cfg_Font;

import model.UserInfoPool;

import profile.UserProfile;

import util.DataHelper;
import util.data.lg;

public class PlayerPlayList extends LinearLayout {

    /**
     * Implemented by the host. Item clicks call requestHidePlayList before a list switch.
     */
    public interface PlaylistCallback{
        void requestShowPlayList();

        void requestHidePlayList();
    }

    PlaylistCallback callback;
    RelativeLayout squre_item;
	RelativeLayout feed_item;
	RelativeLayout my_muzzik_item;
	RelativeLayout moved_twlist_item;
	RelativeLayout recommand_item;
	RelativeLayout tmp_item;
	RelativeLayout login_item;
	TextView title_squre_item;
	TextView title_feed_item;
	TextView title_my_muzzik_item;
	TextView title_moved_twlist_item;
    TextView title_recommand_item;
	AlwaysMarqueeTextView title_tmp_item;
	TextView title_login_item;

    Scroller mScroller;
	/**
	 * Both colours take cfg_Font.FontColor.WHITE, so a highlighted title looks the same as a
	 * normal one.
	 */
	int COLOR_NOT_PLAY = cfg_Font.FontColor.WHITE;
	int COLOR_PLAYING = cfg_Font.FontColor.WHITE;

    /**
     * Milliseconds between asking the host to hide the panel and performing the list switch
     * together with its title change.
     */
    int DelayTime = 300;

	String tag;
	Handler message_queue;

	public PlayerPlayList(Context context){
        this(context,null);
    }
	public PlayerPlayList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

	/**
	 * Stores the Handler used both for the delayed list switches and for the login page-switch
	 * message.
	 */
	public void register(Handler message_queue, String tag){
        this.message_queue = message_queue;
        this.tag = tag;
    }

    public void initView()
    {
        // Inflates into this view, so the ids below are looked up among its own children.
        View.inflate(getContext(), R.layout.player_playlist, this);
        mScroller = new Scroller(getContext());

        this.setOrientation(LinearLayout.HORIZONTAL);

        squre_item = (RelativeLayout) findViewById(R.id.squre_item);
        feed_item = (RelativeLayout) findViewById(R.id.feed_item);
        my_muzzik_item = (RelativeLayout) findViewById(R.id.my_muzzik_item);
        moved_twlist_item = (RelativeLayout) findViewById(R.id.moved_twlist_item);
        recommand_item = (RelativeLayout) findViewById(R.id.recommand_item);
        tmp_item = (RelativeLayout) findViewById(R.id.tmp_item);
        login_item = (RelativeLayout) findViewById(R.id.login_item);

        title_squre_item = (TextView) findViewById(R.id.title_squre_item);
        title_feed_item = (TextView) findViewById(R.id.title_feed_item);
        title_my_muzzik_item = (TextView) findViewById(R.id.title_my_muzzik_item);
        title_moved_twlist_item = (TextView) findViewById(R.id.title_moved_twlist_item);
        title_recommand_item = (TextView) findViewById(R.id.title_recommand_item);
        title_tmp_item = (AlwaysMarqueeTextView) findViewById(R.id.title_tmp_item);
        title_login_item = (TextView) findViewById(R.id.title_login_item);
        // Only the temporary-list title scrolls as a marquee, because it can show a user name or a
        // search keyword wrapped in # marks.
        title_tmp_item.ableMarqueeAbility();
        title_login_item.setText("登录获取更多列表");

        /**
         * 广场列表
         * */
        squre_item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int CurrentPlayState = PlayQueue.getCurrentPlayState();
                // State 1 means the square list is already playing, so clicking it again does
                // nothing.
                if(1 != CurrentPlayState){
                    callback.requestHidePlayList();
                    // Runs on the Handler's thread after DelayTime. The current state is not
                    // checked again when it fires.
                    message_queue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkDownAll();
                            title_squre_item.setTextColor(COLOR_PLAYING);
                            PlayQueue.switchPlayListToSqure();
                        }
                    },DelayTime);
                }
            }
        });
        /**
         * 关注列表
         * */
        feed_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                int CurrentPlayState = PlayQueue.getCurrentPlayState();
                // The feed list is state 2. It uses the same hide-then-delayed-switch sequence as
                // the square item.
                if(2 != CurrentPlayState){
                    callback.requestHidePlayList();
                    message_queue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkDownAll();
                            title_feed_item.setTextColor(COLOR_PLAYING);
                            PlayQueue.switchPlayListToFeed();
                        }
                    },DelayTime);
                }
            }
        });
        /**
         * 我的Muzzik
         * */
        my_muzzik_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                int CurrentPlayState = PlayQueue.getCurrentPlayState();
                // The My Muzzik list is state 12.
                if(12 != CurrentPlayState){
                    callback.requestHidePlayList();
                    message_queue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkDownAll();
                            title_my_muzzik_item.setTextColor(COLOR_PLAYING);
                            PlayQueue.switchPlayListToMyMuzzikList();
                        }
                    },DelayTime);
                }
            }
        });
        /**
         * 喜欢列表
         * */
        moved_twlist_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int CurrentPlayState = PlayQueue.getCurrentPlayState();
                // The liked list is state 5.
                if(5 != CurrentPlayState){
                    callback.requestHidePlayList();
                    message_queue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkDownAll();
                            title_moved_twlist_item.setTextColor(COLOR_PLAYING);
                            PlayQueue.switchPlayListToMyMovedTwlist();
                        }
                    },DelayTime);
                }
            }
        });
        /**
         * 推荐列表
         * */
        recommand_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int CurrentPlayState = PlayQueue.getCurrentPlayState();
                // The recommended list is state 9.
                if(9 != CurrentPlayState){
                    callback.requestHidePlayList();
                    message_queue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkDownAll();
                            title_recommand_item.setTextColor(COLOR_PLAYING);
                            PlayQueue.switchPlayListToRecommand();
                        }
                    },DelayTime);
                }
            }
        });
        /**
         * 动态列表
         * */
        tmp_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 当前播放的是主列表之一时，才切换到动态列表
                 */
                int CurrentPlayState = PlayQueue.getCurrentPlayState();
                if(lg.isDebug()){
                    lg.i(lg.fromHere(), lg._FUNC_(),
                            "CurrentPlayState:" + CurrentPlayState);
                }
                // For example, with state 7 the click is ignored, and with state 9 it switches to
                // the temporary list.
                if(1 == CurrentPlayState ||2 == CurrentPlayState||12 == CurrentPlayState ||9 == CurrentPlayState ||5 == CurrentPlayState){
                    callback.requestHidePlayList();
                    message_queue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkDownAll();
                            title_tmp_item.setTextColor(COLOR_PLAYING);
                            PlayQueue.switchPlayListToTmpList();
                        }
                    },DelayTime);
                }
            }
        });
        /**
         * 用户登录
         * */
        login_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when no token is stored. updatePlayList hides this item whenever a
                // token exists.
                if(DataHelper.IsEmpty(UserProfile.getToken())){
                    // 未登录时发出页面切换消息
                    Message msg = DataHelper.getPageSwitchMsg(message_queue, 35, null);
                    message_queue.sendMessage(msg);
                }
            }
        });

        title_squre_item.setTextSize(15);
        title_feed_item.setTextSize(15);
        title_my_muzzik_item.setTextSize(15);
        title_moved_twlist_item.setTextSize(15);
        title_recommand_item.setTextSize(15);
        title_tmp_item.setTextSize(15);
        title_login_item.setTextSize(15);
    }

    /**
     * Resets every title, the login item included, to COLOR_NOT_PLAY before one title is
     * highlighted.
     */
    public void DarkDownAll(){
        title_squre_item.setTextColor(COLOR_NOT_PLAY);
        title_feed_item.setTextColor(COLOR_NOT_PLAY);
        title_my_muzzik_item.setTextColor(COLOR_NOT_PLAY);
        title_moved_twlist_item.setTextColor(COLOR_NOT_PLAY);
        title_recommand_item.setTextColor(COLOR_NOT_PLAY);
        title_tmp_item.setTextColor(COLOR_NOT_PLAY);
        title_login_item.setTextColor(COLOR_NOT_PLAY);
    }

    /*
     * 根据登录状态和当前播放状态刷新各列表项：
     * 未登录时隐藏需要登录的列表并显示登录项，
     * 隐藏正在播放的列表，并按临时播放任务的来源设置动态列表的标题。
     */
    public void updatePlayList() {

		// Starts with every list visible under its default title. It then hides items by login
		// state, then by the playing list, then by the temporary task, in that order, so later
		// steps override earlier ones.
		squre_item.setVisibility(VISIBLE);
		feed_item.setVisibility(VISIBLE);
		my_muzzik_item.setVisibility(VISIBLE);
		moved_twlist_item.setVisibility(VISIBLE);
        recommand_item.setVisibility(VISIBLE);
		tmp_item.setVisibility(VISIBLE);

		title_squre_item.setText("广场列表");
		title_squre_item.setTextColor(COLOR_NOT_PLAY);
		title_feed_item.setText("关注列表");
		title_feed_item.setTextColor(COLOR_NOT_PLAY);
		title_my_muzzik_item.setText("我的Muzzik");
		title_my_muzzik_item.setTextColor(COLOR_NOT_PLAY);
		title_moved_twlist_item.setText("喜欢列表");
		title_moved_twlist_item.setTextColor(COLOR_NOT_PLAY);
        title_recommand_item.setText("推荐列表");
        title_recommand_item.setTextColor(COLOR_NOT_PLAY);
		// The temporary title's text is not reset here, so it keeps its previous text unless a
		// case below replaces it.
		title_tmp_item.setTextColor(COLOR_NOT_PLAY);


		if (DataHelper.IsEmpty(UserProfile.getToken())) {
			feed_item.setVisibility(GONE);
			my_muzzik_item.setVisibility(GONE);
			moved_twlist_item.setVisibility(GONE);
			login_item.setVisibility(View.VISIBLE);
			title_login_item.setTextColor(COLOR_NOT_PLAY);
		} else {
			feed_item.setVisibility(VISIBLE);
			my_muzzik_item.setVisibility(VISIBLE);
			moved_twlist_item.setVisibility(VISIBLE);
			login_item.setVisibility(GONE);
		}

		// The list already playing is hidden so it cannot be chosen again; for example, state 12
		// hides My Muzzik. Other states, such as 7, leave the five main items as set above.
		switch (PlayQueue.getCurrentPlayState()) {
			case 1:
				squre_item.setVisibility(View.GONE);
				break;
            case 2:
                feed_item.setVisibility(View.GONE);
                break;
            case 5:
                moved_twlist_item.setVisibility(View.GONE);
                break;
            case 9:
                recommand_item.setVisibility(View.GONE);
                break;
			case 12:
				my_muzzik_item.setVisibility(View.GONE);
				break;
			default:
				break;
		}

		// With no pending temporary task there is nothing to offer, so the item is hidden.
		PlayTask tmpTask = PlayQueue.getTmpTask();
		if (tmpTask == null) {
            tmp_item.setVisibility(GONE);
		} else {
			//临时列表与当前正在播放的列表相同时隐藏该项
			int CurrentPlayState = PlayQueue.getCurrentPlayState();
			// The title is chosen from the task's source state. An unknown state leaves the item
			// visible with its old title.
			switch (tmpTask.getPlayQueueState()) {
				case 0:
                    title_tmp_item.setText("Muzzik");
                    if (CurrentPlayState == 0) {
                        tmp_item.setVisibility(GONE);
					}
					break;
				case 3:
				case 4:
					//最近访问的用户
					String uid = tmpTask.getPlayUid();
					// When the uid is empty or not in UserInfoPool, neither the title nor the
					// visibility changes here, so the item stays visible with its previous text.
					if (!DataHelper.IsEmpty(uid) && UserInfoPool.isContainUser(uid)) {
						String title = "#" + UserInfoPool.getUserInfo(uid).getName() + "#";
						title_tmp_item.setText(title);
                        // States 3 and 4 are treated as the same list for hiding, so a task from
                        // either one is hidden while either one plays.
                        if (CurrentPlayState == 4 ||
                                CurrentPlayState == 3) {
                            tmp_item.setVisibility(GONE);
						}
					}
					break;
                case 7:
                    // Reads the keyword from PlayQueue rather than from the task.
                    String title = "#" + PlayQueue.getSearchMusicKeyWord() + "#";
                    title_tmp_item.setText(title);
                    if (CurrentPlayState == 7) {
                        tmp_item.setVisibility(GONE);
                    }
                    break;
				case 11:
					title = "#" + PlayQueue.getSearchTopicName() + "#";
                    title_tmp_item.setText(title);
                    if (CurrentPlayState == 11) {
                        tmp_item.setVisibility(View.GONE);
					}
					break;
				case 8:
					title = "本地音乐";
					title_tmp_item.setText(title);
                    if (CurrentPlayState == 8) {
                        tmp_item.setVisibility(View.GONE);
					}
					break;
				case 10:
					title = "#" + tmpTask.getPlayMusicName() + "#";
					title_tmp_item.setText(title);
                    if (CurrentPlayState == 10) {
                        tmp_item.setVisibility(View.GONE);
					}
					break;
				case 6:
					String keyWord = PlayQueue.getSearchMyLikeMusicKeyWord();
					// Falls back to the fixed title when no keyword is set. For example, the
					// keyword rain gives #rain#.
					title = "喜欢的歌";
					if (!DataHelper.IsEmpty(keyWord)) {
						title = "#" + keyWord + "#";
					}
					title_tmp_item.setText(title);
                    if (CurrentPlayState == 6) {
                        tmp_item.setVisibility(GONE);
					}
					break;
				default:
					break;
			}
		}
    }

    public void setCallBack(PlaylistCallback callback){
        this.callback = callback;
    }
    /**
	 * showPlaylist
	 */
	public void showPlaylist()
	{
		// Scrolling to 0 puts the content back in its normal place over 1000 ms.
		smoothScrollTo(0, 1000);
	}

	/**
	 * 不显示PlayList
	 */
	public void hidePlaylist()
	{
		// A negative scrollX shifts content to the right. On a 1080 px screen, -1080 moves the
		// whole panel off the right edge over 2000 ms.
		smoothScrollTo(-cfg_Device.getWidth(getContext()), 2000);
	}

    /**
	 * 快速隐藏PlayList
	 * */
	public void fastHidePlayList(){
		// A zero duration makes the first computeScroll jump straight to the end position, so the
		// panel disappears in one frame.
		smoothScrollTo(-cfg_Device.getWidth(getContext()),0);
	}

	/**
	 *
	 * @param desX 滑动的终点x坐标
	 */
	public void smoothScrollTo(int desX, int dealy) {
		// The delta is measured from the current offset, so hiding from 0 on a 1080 px screen
		// scrolls by -1080. A call made mid-animation restarts from wherever the view is.
		int scrollX = getScrollX();
		int deltx = desX - scrollX;
		mScroller.startScroll(scrollX, 0, deltx, 0, dealy);
		invalidate();
	}

	@Override
	public void computeScroll()//不断调用
	{
		// Each frame advances the scroller and posts another invalidate until the scroll finishes.
		// Without this override the Scroller would never move the view.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();//每隔一定时间调用
		}
	}

}
