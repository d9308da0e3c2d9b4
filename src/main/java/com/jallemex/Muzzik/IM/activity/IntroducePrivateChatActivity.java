/*
 * Runs a one-to-one chat screen: it loads stored history in pages, shows sent and received
 * messages, and reacts to connection, playback and listen-together events. Every UI event,
 * broadcast, background-thread result and delayed task is funnelled through the single Handler
 * message_queue into DispatchMessage, which routes by msg.what. Rows live in one shared list
 * returned by getData(); the FriendChatAdapter renders that same list, so every add or remove must
 * be followed by notifyDataSetChanged. InitMessage must run before InitPannel, because the views
 * and broadcast receivers register message_queue when they are wired. History paging uses
 * lstRecord as its cursor.
 */
package com.jallemex.Muzzik.IM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.IM.adapter.FriendChatAdapter;
import com.jallemex.Muzzik.IM.database.DataBaseOperater;
import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.IM.util.ListenTogetherMessageSender;
import com.jallemex.Muzzik.IM.util.MuzzikMessageSender;
import com.jallemex.Muzzik.IM.util.StayInChatWindowMessageSender;
import com.jallemex.Muzzik.IM.util.SynPlayMusicMessageSender;
import com.jallemex.Muzzik.IM.util.TextMessageSender;
import com.jallemex.Muzzik.IM.view.ChatInputBox;
import com.jallemex.Muzzik.IM.view.ChatItemMusicInfo;
import com.jallemex.Muzzik.IM.view.ChatItemOther;
import com.jallemex.Muzzik.IM.view.ChatItemSelf;
import com.jallemex.Muzzik.IM.view.ChatItemShareMuzzikOther;
import com.jallemex.Muzzik.IM.view.ChatItemShareMuzzikSelf;
import com.jallemex.Muzzik.IM.view.IMProgress;
import com.jallemex.Muzzik.IM.view.PrivateChatTitleView;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.activity.NewUserDetailOther;
import com.jallemex.Muzzik.activity.Search;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;
import com.jallemex.Muzzik.view.EmotionTable;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfg_state.PlayQueueState;
import config.cfg_state.PlayState;
import config.cfg_Operate.OperateType;
import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_Error;
import config.cfg_Font;
import config.cfg_Notice;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import model.UserInfoPool;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.IMProfile;
import profile.NotificationProfile;
import profile.UserProfile;
import profile.WatchOnlineProfile;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.TimeCalculator;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

/**
 * The screen holds a single conversation with targetId. Rows are HashMaps keyed by cfg_key
 * constants, with MESSAGE_TYPE choosing how the adapter draws each one.
 */
@SuppressLint("ResourceAsColor")
public class IntroducePrivateChatActivity extends BaseActivity
{
	/**
	 * Title bar. It also receives some listen-together and stop messages forwarded from
	 * DispatchMessage, and it shows the watch state.
	 */
	PrivateChatTitleView header;
	// 消息列表
	ListView orgListView;
	// 输入框
	ChatInputBox inputBox;
	// 表情选择表格
	EmotionTable emotionTable;
	// 消息列表适配器
	FriendChatAdapter adapter;
	/**
	 * Backing list shared with the adapter; always reach it through getData() so it is created
	 * lazily and stays the same instance the adapter holds.
	 */
	ArrayList<HashMap<String, Object>> arr;
	// 当前聊天对象的UID
	String targetId;
	/**
	 * Hosts orgListView as its only page; the ListView is built in code rather than inflated.
	 */
	ViewPager vPager;
	RelativeLayout root;

	/**
	 * Kept as fields so onDestroy can drop the references.
	 */
	View.OnTouchListener touchListner;
	AbsListView.OnScrollListener scrollListner;
	/**
	 * Badge over the list that shows how many received rows arrived below the visible area;
	 * tapping it jumps to the last row.
	 */
	FrameLayout un_read_area;
	TextView new_message_unread;
	// 键盘与标题栏的高度，运行时测量并缓存到配置
	int hightDiff, mHeightOfKeyboard = 0, mHeightOfTitleBar = 0;
	/**
	 * Values read from and written back to cfg_Device, so the emotion table can be sized before
	 * the keyboard has ever been shown in this session.
	 */
	int cacheHeightOfKeyboard = 0, cacheHeightOfTitlebar = 0;

	ImageView listen_together;
	TextView music_name, music_artist, music_info_area_title;
	/**
	 * music_info_area is the panel that slides 90dp down to show what the target is playing;
	 * progress_and_network_area and notice_network carry the online progress and the connection
	 * banner.
	 */
	RelativeLayout music_info_area, notice_what_open, progress_and_network_area, notice_network;
	View.OnClickListener UnReadClick;
	IconButton search;
	ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	/**
	 * Banner backgrounds for the offline, connecting and connected states set in InitNetworkStatus
	 * and DispatchMessage.
	 */
	int COLOR_OFFLINE = Color.rgb(246, 105, 48);
	int COLOR_CONNECTING = Color.rgb(254, 164, 44);
	int COLOR_CONNECT_SUCCESS = Color.rgb(48, 191, 167);
	// 消息队列
	Handler message_queue;
	/**
	 * Cached slide animations for music_info_area; FastHideMusicInfo replaces hideAnimation during
	 * setup and then clears it.
	 */
	TranslateAnimation hideAnimation, showAnimation;
	/**
	 * Count of received rows not yet scrolled into view; reset whenever the list reaches its last
	 * row and shown as "99+" above 99.
	 */
	int new_message_unread_below = 0;
	TextView network_state;
	/**
	 * Online progress area; DispatchMessage codes 15 and 16 ask it to draw or refresh the online
	 * status.
	 */
	IMProgress progresser;
	// 是否关注了目标用户的在线状态
	boolean isWatchTargetOnlineStatu = false;

	public IntroducePrivateChatActivity()
	{
		super();
	}

	/**
	 * Preset track (name, artist, key) written into IMProfile as the target's play info in
	 * InitPannel and shown as the play-info row in ShowIntroduction.
	 */
	final String rmdMusicName = "Seve", rmdMusicArtist = "Tez Cadey", rmdMusicKey = "Fl6jXbu6zgELZVgUBEUy6p_6Xdgs";

	/**
	 * Setup runs in a fixed order: handler first, then views (which need the handler), then
	 * broadcasts and data. Everything after InitPannel is skipped when it returns false, which
	 * happens when there is no usable target id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		// Sent before RegisterBrocast adds this activity's own receivers.
		BrocastHelper.SendKillChatWindowBrocast(getApplicationContext());
		// ADJUST_RESIZE makes the root shrink when the keyboard opens, which is what the global
		// layout listener in InitPannel measures to learn the keyboard height.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		InitMessage();
		if (InitPannel())
		{
			RegisterBrocast();
			InitData();
			if (lg.isDebug())
				lg.i(lg.fromHere(), "[IMer]", "cacheScore:" + IMProfile.GetCacheScore(targetId));
			// Delayed by 800 ms. The task refreshes the watch flag, loads the first history page
			// (lstRecord is still 0) and may show the watch guide.
			if (message_queue != null)
				message_queue.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						isWatchTargetOnlineStatu = WatchOnlineProfile.isWatch(targetId);
						header.UpdateWatchStatu();
						ReadCache(lg.fromHere());
						CheckIfNeedNoticeFocusTarget();
					}
				}, 800);
		}
	}

	/**
	 * Reads today's chat score for the target on a worker thread, keyed by day of year, and only
	 * logs it. Afterwards it posts code 15 so the progress area redraws on the UI thread.
	 */
	public void GetChatScore()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					Calendar c = Calendar.getInstance();
					// 今日是一年中的第几天
					float score = DataBaseOperater.GetChatScore(getApplicationContext(), targetId, c.get(Calendar.DAY_OF_YEAR));
					if (lg.isDebug())
						lg.i(lg.fromHere(), "[IMer]", "targetId:" + targetId + " score:" + score);
					if (message_queue != null)
						message_queue.sendEmptyMessage(15);
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
			};
		}.start();
	}


	ImageView notice_watch_statu;
	TranslateAnimation up_animation, down_animation;
	int notice_count = 0;


	/**
	 * When the target is watched, slides the progress/network area 35dp down over 480 ms.
	 * FillAfter keeps it there, and progresser.CheckIsInit is posted once the slide ends.
	 */
	public void CheckIfNeedShowProgress()
	{
		if (isWatchTargetOnlineStatu)
		{
			TranslateAnimation showAnimation = new TranslateAnimation(0, 0, 0, DataHelper.dip2px(getApplicationContext(), 35));
			showAnimation.setInterpolator(new LinearInterpolator());
			showAnimation.setDuration(480);
			showAnimation.setFillAfter(true);
			showAnimation.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation arg0)
				{
				}

				@Override
				public void onAnimationRepeat(Animation arg0)
				{
				}

				@Override
				public void onAnimationEnd(Animation arg0)
				{
					message_queue.post(new Runnable()
					{
						@Override
						public void run()
						{
							progresser.CheckIsInit();
						}
					});
				}
			});
			progress_and_network_area.startAnimation(showAnimation);
		}
	}

	/**
	 * Shows a bouncing guide image at the top right once. The first time the watch statu config
	 * key is empty and the target is not watched, the image is added and the current timestamp is
	 * written to that key, so later opens skip it.
	 */
	public void CheckIfNeedNoticeFocusTarget()
	{
		try
		{
			if (WatchOnlineProfile.isWatch(targetId) == false)
			{
				String notice_time = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_NOTICE_WATCH_STATU);
				if (DataHelper.IsEmpty(notice_time))
				{
					notice_watch_statu = new ImageView(getApplicationContext());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
					UIHelper.setImageViewResource(getApplicationContext(), notice_watch_statu, R.drawable.icon_im_guide_watch_statu);
					// The drawable's intrinsic pixel size is passed through dip2px, so the view is
					// scaled by screen density; a 40px image becomes 80px at density 2.
					params.width = DataHelper.dip2px(getApplicationContext(), notice_watch_statu.getDrawable().getIntrinsicWidth());
					params.height = DataHelper.dip2px(getApplicationContext(), notice_watch_statu.getDrawable().getIntrinsicHeight());
					params.topMargin = DataHelper.dip2px(getApplicationContext(), 60);
					params.rightMargin = DataHelper.dip2px(getApplicationContext(), 5);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					((RelativeLayout) findViewById(R.id.root)).addView(notice_watch_statu, params);
					// up_animation and down_animation start each other from their end callbacks,
					// moving the image 10dp up and back, 1 s each way.
					up_animation = new TranslateAnimation(0, 0, 0, -DataHelper.dip2px(getApplicationContext(), 10));
					up_animation.setInterpolator(new LinearInterpolator());
					up_animation.setDuration(1000);
					up_animation.setFillAfter(true);
					up_animation.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation arg0)
						{
						}

						@Override
						public void onAnimationRepeat(Animation arg0)
						{
						}

						@Override
						public void onAnimationEnd(Animation arg0)
						{
							if (message_queue != null)
								try
								{
									notice_watch_statu.startAnimation(down_animation);
								} catch (Exception e)
								{
								}
						}
					});
					down_animation = new TranslateAnimation(0, 0, -DataHelper.dip2px(getApplicationContext(), 10), 0);
					down_animation.setInterpolator(new LinearInterpolator());
					down_animation.setDuration(1000);
					down_animation.setFillAfter(true);
					down_animation.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation arg0)
						{
						}

						@Override
						public void onAnimationRepeat(Animation arg0)
						{
						}

						@Override
						public void onAnimationEnd(Animation arg0)
						{
							// notice_count grows after each downward move; after the third one
							// (count 3 > 2) the image is removed and both animations are dropped,
							// so the guide bounces three times in total.
							if (message_queue != null)
								if (++notice_count > 2)
								{
									message_queue.post(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												notice_watch_statu.clearAnimation();
												notice_watch_statu.setVisibility(View.GONE);
												((RelativeLayout) findViewById(R.id.root)).removeView(notice_watch_statu);
												notice_watch_statu = null;
												down_animation = null;
												up_animation = null;
											} catch (Exception e)
											{
												if (lg.isDebug())
													e.printStackTrace();
											}
										}
									});
								} else
								{
									try
									{
										notice_watch_statu.startAnimation(up_animation);
									} catch (Exception e)
									{
									}
								}
						}
					});
					notice_watch_statu.startAnimation(up_animation);
					ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_NOTICE_WATCH_STATU, DataHelper.CgetCurrentTimeStamp() + "");
				}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * State of the music_info_area slide. isDowning/isUping mark a running show/hide;
	 * downFinish/upFinish mark which end position was last reached.
	 */
	boolean isDowning = false, downFinish = false, isUping = false, upFinish = false;

	/**
	 * Slides the music panel down over 320 ms and fills in who is playing what, then schedules
	 * HideMusicInfo 3 s after the slide ends. A new slide starts only when no hide is running and
	 * the panel is not already down.
	 */
	private void ShowMusicIno()
	{
		if (showAnimation == null)
		{
			showAnimation = new TranslateAnimation(0, 0, -DataHelper.dip2px(getApplicationContext(), 90), 0);
			showAnimation.setInterpolator(new LinearInterpolator());
			showAnimation.setDuration(320);
			showAnimation.setFillAfter(true);
			showAnimation.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation arg0)
				{
					// Texts are cleared at start and filled only after the slide ends, so stale
					// titles never show during the motion.
					isDowning = true;
					downFinish = false;
					isUping = false;
					upFinish = false;
					music_name.setText("");
					music_artist.setText("");
					music_info_area_title.setText("");
					if (IMHelper.IsTargetListenToMe(targetId) == false)
						listen_together.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0)
				{
				}

				@Override
				public void onAnimationEnd(Animation arg0)
				{
					isDowning = false;
					downFinish = true;
					try
					{
						Object lastPlayMusic = IMProfile.GetTargetPlayInfo(targetId);
						if (lastPlayMusic instanceof JSONObject)
						{
							music_name.setText(((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICNAME));
							music_artist.setText(((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICARTIST));
						}
						// Title choice: when the listen partner is this target, show the
						// listen-together notice; when the target listens to me, show my own
						// current track; otherwise show the target's name with "is listening". The
						// last two need the user to be in UserInfoPool.
						if (IMProfile.GetListentargetId().equals(targetId))
						{
							music_info_area_title.setText(cfg_Notice.IM.NOTICE_LISTEN_TOGETHER);
						} else if (IMHelper.IsTargetListenToMe(targetId))
						{
							if (UserInfoPool.isContainUser(targetId))
							{
								music_info_area_title.setText(UserInfoPool.getUserInfo(targetId).getName() + "正在和你一起听");
								music_name.setText(PlayQueue.getCurrentPlayMusicName());
								music_artist.setText(PlayQueue.getCurrentPlayMusicArtist());
							}
						} else
						{
							if (UserInfoPool.isContainUser(targetId))
								music_info_area_title.setText(UserInfoPool.getUserInfo(targetId).getName() + "正在听");
						}
					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
					// The listen-together button is hidden while the target already listens to me;
					// otherwise its icon shows cancel or join depending on whether this target is
					// my current listen partner.
					if (IMHelper.IsTargetListenToMe(targetId))
						listen_together.setVisibility(View.GONE);
					else
					{
						listen_together.setVisibility(View.VISIBLE);
						if (IMProfile.GetListentargetId().equals(targetId))
							listen_together.setImageResource(R.drawable.icon_im_cancel_listen_together);
						else
							listen_together.setImageResource(R.drawable.icon_im_listen_together);
					}
					if (message_queue != null)
						message_queue.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								HideMusicInfo();
							}
						}, 3000);
				}
			});
		}
		try
		{
			if (isUping == false && downFinish == false)
				music_info_area.startAnimation(showAnimation);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Slides the panel back up 90dp over 352 ms. It starts only when no slide is running and the
	 * panel is not already up; the end callback resets all four flags to the "up" state.
	 */
	private void HideMusicInfo()
	{
		if (hideAnimation == null)
		{
			hideAnimation = new TranslateAnimation(0, 0, 0, -DataHelper.dip2px(getApplicationContext(), 90));
			hideAnimation.setInterpolator(new LinearInterpolator());
			hideAnimation.setDuration(352);
			hideAnimation.setFillAfter(true);
			hideAnimation.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation arg0)
				{
					isUping = true;
				}

				@Override
				public void onAnimationRepeat(Animation arg0)
				{
				}

				@Override
				public void onAnimationEnd(Animation arg0)
				{
					isDowning = false;
					downFinish = false;
					isUping = false;
					upFinish = true;
					listen_together.setVisibility(View.GONE);
				}
			});
		}
		try
		{
			if (isUping == false && isDowning == false && upFinish == false)
				music_info_area.startAnimation(hideAnimation);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	// 是否是分享muzzik或链接到聊天
	public void CheckIfForShareMuzzik()
	{
		try
		{
			if (transferData != null && transferData.containsKey(cfg_key.KEY_FROM))
			{
				if (cfg_key.IM.SHARE_MUZZIK_TO_CHAT.equals(transferData.getString(cfg_key.KEY_FROM)))
					ShareMuzzik();
				else if (cfg_key.IM.SHARE_URL_TO_CHAT.equals(transferData.getString(cfg_key.KEY_FROM)))
					ShareUrl();
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Sends "title, blank line, url" as a text message. The copy posted to message_queue has no
	 * KEY_FROM, so SendMessageViaRongYun sends it and AddTextMessage adds its row. The copy
	 * broadcast as a record carries SHARE_URL_TO_CHAT, and AddTextMessage skips bundles marked
	 * that way, which keeps the row from appearing twice.
	 */
	private void ShareUrl()
	{
		String url = transferData.getString(cfg_key.KEY_URL);
		if (!DataHelper.IsEmpty(url))
		{
			String title = transferData.getString(cfg_key.KEY_TITLE);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.IM.SENDER_ID, UserProfile.getId());
			bundle.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
			bundle.putString(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
			bundle.putString(cfg_key.KEY_MSG, title + "\n\n" + url);
			msg.what = OperateType.BROCAST_SEND_PRIVATE_CHAT_MESSAGE;
			msg.obj = bundle;
			if (message_queue != null)
				message_queue.sendMessage(msg);
			try
			{
				Bundle params = new Bundle();
				params.putInt(cfg_key.KEY_ID, 0);
				params.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
				params.putString(cfg_key.IM.TARGET_ID, targetId);
				params.putString(cfg_key.IM.SENDER_ID, UserProfile.getId());
				params.putString(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
				params.putString(cfg_key.KEY_MSG, title + "\n\n" + url);
				params.putString(cfg_key.KEY_FROM, cfg_key.IM.SHARE_URL_TO_CHAT);
				BrocastHelper.SendReceivePrivateChatRecordMessage(getApplicationContext(), params);
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
		}
	}

	/**
	 * Shares a muzzik by message id. It does nothing unless a cached detail exists for that id and
	 * the cache does not equal cfg_Error.msg_deleted. The cached JSON goes both to the local send
	 * path and to the record broadcast marked SHARE_MUZZIK_TO_CHAT.
	 */
	private void ShareMuzzik()
	{
		String msgid = transferData.getString(cfg_key.KEY_MSGID);
		if (!DataHelper.IsEmpty(msgid))
		{
			String cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), msgid);
			if (!DataHelper.IsEmpty(cache) && !cache.equals(cfg_Error.msg_deleted))
			{
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.IM.SENDER_ID, UserProfile.getId());
				bundle.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
				bundle.putString(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
				bundle.putString(cfg_key.KEY_JSONSTR, cache);
				bundle.putString(cfg_key.KEY_MSGID, msgid);
				msg.what = OperateType.BROCAST_SEND_PRIVATE_CHAT_MESSAGE;
				msg.obj = bundle;
				if (message_queue != null)
					message_queue.sendMessage(msg);
				try
				{
					Bundle params = new Bundle();
					params.putInt(cfg_key.KEY_ID, 0);
					params.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
					params.putString(cfg_key.IM.TARGET_ID, targetId);
					params.putString(cfg_key.IM.SENDER_ID, UserProfile.getId());
					params.putString(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
					params.putString(cfg_key.KEY_JSONSTR, cache);
					params.putString(cfg_key.KEY_FROM, cfg_key.IM.SHARE_MUZZIK_TO_CHAT);
					BrocastHelper.SendReceivePrivateChatRecordMessage(getApplicationContext(), params);
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
			} else if (lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(), "Cache is NULL or Delete msgid:" + msgid + " cache:" + cache);
		}
	}

	/**
	 * readCacheFinihed turns true after the first history reply is handled and gates
	 * DispatchSynPlayInfoMessage. lstRecord is the paging cursor: 0 means the first page, a
	 * positive value is the id of the last record taken, and -1 means an empty page came back, so
	 * paging stops.
	 */
	boolean readCacheFinihed = false;
	long lstRecord = 0;

	private void ReadCache(String from)
	{
		if (lg.isDebug())
			lg.e(lg.fromHere(), "[IMer]", "[ReadCache] " + from);
		// A negative cursor means history is exhausted, so no loading indicator and no query.
		if (lstRecord >= 0)
		{
			try
			{
				adapter.Loading();
			} catch (Exception e)
			{
			}
			new Thread()
			{
				public void run()
				{
					try
					{
						// Runs off the UI thread. The list travels to the handler as its string
						// form under KEY_LST, and AckReadCacheFinisg parses it back with
						// JSONArray.
						ArrayList<HashMap<String, Object>> arr = DataBaseOperater.GetChatRecord(getApplicationContext(), targetId, lstRecord, isWatchTargetOnlineStatu);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_LST, arr.toString());
						msg.what = 13;
						msg.obj = bundle;
						// Only the first page (cursor 0) is delivered at once; later pages wait
						// 800 ms before code 13 is handled.
						if (message_queue != null) // 第一次立即发送，之后的分页读取延迟发送
						{
							if (0 == lstRecord)
								message_queue.sendMessage(msg);
							else
								message_queue.sendMessageDelayed(msg, 800);
						}
					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * Turns one history page into rows. Each accepted record is inserted at index 0, so the page's
	 * last record ends up at the top, and ids that IsRepeat reports are skipped. Text and muzzik
	 * records move the cursor only when a row is added. Stay, scan and play-muzzik records always
	 * move it but add rows only while the target is watched. A record that fails to parse is
	 * skipped alone.
	 */
	private void AckReadCacheFinisg(Message msg)
	{
		try
		{
			adapter.StopLoading();
			// Decided before the loop, because the loop moves lstRecord away from 0.
			boolean needSelectLast = false;
			if (0 == lstRecord)
				needSelectLast = true;
			Bundle bundle = (Bundle) msg.obj;
			String jsonString = bundle.getString(cfg_key.KEY_LST);
			JSONArray jsonArray = new JSONArray(jsonString);
			int len = jsonArray.length(), i;
			int add_sum = 0;
			for (i = 0; i < len; ++i)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
					String jsonString1 = item.optString(cfg_key.KEY_JSONSTR);
					JSONObject jsonObject = new JSONObject(jsonString1);
					String type = jsonObject.optString(cfg_key.IM.MESSAGE_TYPE);
					if (type.equals(cfg_key.IM.MESSAGE_TYPE_TEXT))
					{
						HashMap<String, Object> dialog = new HashMap<String, Object>();
						long id = item.getLong(cfg_key.KEY_ID);
						if (IsRepeat(id + "") == false)
						{
							dialog.put(cfg_key.KEY_ID, id);
							dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
							dialog.put(cfg_key.KEY_UID, jsonObject.getString(cfg_key.IM.SENDER_ID));
							dialog.put(cfg_key.KEY_MSG, jsonObject.getString(cfg_key.KEY_MSG));
							dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
							if (item.has(cfg_key.IM.IS_PUSH_FAIL) && 1 == item.getLong(cfg_key.IM.IS_PUSH_FAIL))
								dialog.put(cfg_key.IM.IS_PUSH_FAIL, true);
							getData().add(0, dialog);
							++add_sum;
							lstRecord = item.getLong(cfg_key.KEY_ID);
						}
					} else if (type.equals(cfg_key.IM.MESSAGE_TYPE_MUZZIK))
					{
						TwDetailAckData Data = new TwDetailAckData();
						JSONObject insertData = new JSONObject(jsonString1);
						String insertString = insertData.optString(cfg_key.KEY_JSONSTR);
						// Backslashes are stripped from the nested JSON string before it is parsed
						// as a muzzik detail; a record whose detail does not parse adds no row.
						insertString = insertString.replace("\\", "");
						if (Data.GetData(new JSONObject(insertString)) != null)
						{
							HashMap<String, Object> dialog = new HashMap<String, Object>();
							long id = item.getLong(cfg_key.KEY_ID);
							if (IsRepeat(id + "") == false)
							{
								dialog.put(cfg_key.KEY_ID, id);
								dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
								dialog.put(cfg_key.KEY_UID, jsonObject.getString(cfg_key.IM.SENDER_ID));
								dialog.put(cfg_key.KEY_MSGID, Data.GetValuefromKey(cfg_key.KEY_MSGID));
								dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
								if (item.has(cfg_key.IM.IS_PUSH_FAIL) && 1 == item.getLong(cfg_key.IM.IS_PUSH_FAIL))
									dialog.put(cfg_key.IM.IS_PUSH_FAIL, true);
								getData().add(0, dialog);
								CacheHelper.addTwCacheIfNoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID), insertString);
								++add_sum;
								lstRecord = item.getLong(cfg_key.KEY_ID);
							}
						}
					} else if (type.equals(cfg_key.IM.MESSAGE_TYPE_STAY_INFO))
					{
						lstRecord = item.getLong(cfg_key.KEY_ID);
						if (WatchOnlineProfile.isWatch(targetId))
						{
							HashMap<String, Object> dialog = new HashMap<String, Object>();
							long id = item.getLong(cfg_key.KEY_ID);
							if (IsRepeat(id + "") == false)
							{
								dialog.put(cfg_key.KEY_ID, id);
								dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
								dialog.put(cfg_key.KEY_UID, targetId);
								dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_STAY_INFO);
								dialog.put(cfg_key.IM.MESSAGE_TYPE_STAY_INFO, jsonObject.opt(cfg_key.IM.MESSAGE_TYPE_STAY_INFO));
								getData().add(0, dialog);
								++add_sum;
							}
						}
					} else if (type.equals(cfg_key.IM.MESSAGE_TYPE_SCAN))
					{
						lstRecord = item.getLong(cfg_key.KEY_ID);
						if (WatchOnlineProfile.isWatch(targetId))
						{
							HashMap<String, Object> dialog = new HashMap<String, Object>();
							long id = item.getLong(cfg_key.KEY_ID);
							if (IsRepeat(id + "") == false)
							{
								String scanType = jsonObject.optString(cfg_key.KEY_TYPE);
								if (DataHelper.IsEmpty(scanType) == false)
								{
									if (cfg_key.KEY_USER.equals(scanType))
									{
										dialog.put(cfg_key.KEY_ID, id);
										dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
										dialog.put(cfg_key.KEY_UID, targetId);
										dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_SCAN);
										dialog.put(cfg_key.KEY_TYPE, scanType);
										getData().add(0, dialog);
										++add_sum;
									} else if (cfg_key.KEY_MUZZIK.equals(scanType))
									{
										TwDetailAckData Data = new TwDetailAckData();
										JSONObject insertData = new JSONObject(jsonString1);
										String insertString = insertData.optString(cfg_key.KEY_JSONSTR);
										insertString = insertString.replace("\\", "");
										if (Data.GetData(new JSONObject(insertString)) != null)
										{
											dialog.put(cfg_key.KEY_ID, id);
											dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
											dialog.put(cfg_key.KEY_UID, targetId);
											dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_SCAN);
											dialog.put(cfg_key.KEY_TYPE, scanType);
											dialog.put(cfg_key.KEY_MSGID, Data.GetValuefromKey(cfg_key.KEY_MSGID));
											getData().add(0, dialog);
											++add_sum;
											CacheHelper.addTwCacheIfNoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID), insertString);
										}
									}
								}
							}
						}
					} else if (type.equals(cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK))
					{
						lstRecord = item.getLong(cfg_key.KEY_ID);
						if (WatchOnlineProfile.isWatch(targetId))
						{
							HashMap<String, Object> dialog = new HashMap<String, Object>();
							long id = item.getLong(cfg_key.KEY_ID);
							if (IsRepeat(id + "") == false)
							{
								TwDetailAckData Data = new TwDetailAckData();
								JSONObject insertData = new JSONObject(jsonString1);
								String insertString = insertData.optString(cfg_key.KEY_JSONSTR);
								insertString = insertString.replace("\\", "");
								if (Data.GetData(new JSONObject(insertString)) != null)
								{
									dialog.put(cfg_key.KEY_ID, id);
									dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
									dialog.put(cfg_key.KEY_UID, targetId);
									dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK);
									dialog.put(cfg_key.KEY_TYPE, cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK);
									dialog.put(cfg_key.KEY_MSGID, Data.GetValuefromKey(cfg_key.KEY_MSGID));
									getData().add(0, dialog);
									++add_sum;
									CacheHelper.addTwCacheIfNoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID), insertString);
								}
							}
						}
					}
				} catch (Exception e)
				{
				}
			}
			if (lg.isDebug())
				lg.i(lg.fromHere(), "[IMer]", new StringBuilder().append("len:").append(len).append(" lstRecord:").append(lstRecord).append(" needSelectLast:").append(needSelectLast).toString());
			// An empty page sets the cursor to -1, so ReadCache stops querying.
			if (len == 0)
				lstRecord = -1;
			else
				adapter.notifyDataSetChanged();
			// First page: jump to the bottom. Later pages keep the reader in place by moving down
			// by the number of rows added, e.g. first visible 0 and 20 rows added selects position
			// 19.
			if (true == needSelectLast && getData().size() > 0)
				orgListView.setSelection(getData().size() - 1);

			else if (add_sum > 0)
			{
				int pos = orgListView.getFirstVisiblePosition();
				orgListView.setSelection(pos + add_sum - 1);
			}
			if (needSelectLast)
				CheckIfForShareMuzzik();
			// The introduction rows appear only on the first page, only for the KEY_XIAOMAMEI
			// target, and only when that page left the list empty.
			if (needSelectLast == true && DataHelper.IsEmpty(targetId) == false
					&& cfg_key.KEY_XIAOMAMEI.equals(targetId) == true
					&& this.getData().size() == 0)
				ShowIntroduction();
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Adds chat, avatar, user-detail, kill-window and connection-state broadcasts to the base
	 * lists. brocast_types and brocats_codes are parallel lists, so each add must come in pairs;
	 * each receiver forwards its broadcast to message_queue under the code at the same index.
	 */
	public void RegisterBrocast()
	{
		super.registerBrocast();
		this.addPlayerBrocast();
		// 发送聊天消息
		brocast_types.add(cfg_Brocast.BROCAST_SEND_PRIVATE_CHAT_MESSAGE);
		brocats_codes.add(OperateType.BROCAST_SEND_PRIVATE_CHAT_MESSAGE);
		// 收到聊天消息
		brocast_types.add(cfg_Brocast.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE);
		brocats_codes.add(OperateType.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE);
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);// 缓存或者用户信息加载成功
		brocats_codes.add(OperateType.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);

		// 关闭私聊窗口
		brocast_types.add(cfg_Brocast.BROCAST_KILL_CHAT_WINDOW);
		brocats_codes.add(OperateType.BROCAST_KILL_CHAT_WINDOW);

		brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_CONNECTED);
		brocats_codes.add(OperateType.BROCAST_RONGYUN_STATU_CONNECTED);
		brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_CONNECTING);
		brocats_codes.add(OperateType.BROCAST_RONGYUN_STATU_CONNECTING);
		brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_DISCONNECTED);
		brocats_codes.add(OperateType.BROCAST_RONGYUN_STATU_DISCONNECTED);
		brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_NETWORK_UNAVAILABLE);
		brocats_codes.add(OperateType.BROCAST_RONGYUN_STATU_NETWORK_UNAVAILABLE);
		brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT);
		brocats_codes.add(OperateType.BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT);
		// 注册广播
		int len = brocast_types.size();
		for (int i = 0; i < len; i++)
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
	}

	/**
	 * isKeyboardPopUp tracks ShowKeyBoard/HideKeyBoard and chooses the scroll timing used after
	 * new rows.
	 */
	boolean hasEverShowKeyboard = false, isKeyboardPopUp = false;
	InputMethodManager imm = null;

	/**
	 * Reads the target from the intent and wires every view to message_queue. A notification
	 * launch takes the target from IMProfile instead of the extras. It returns true only when a
	 * non-empty target was found; with no extras or no target the activity finishes and onCreate
	 * does no further setup.
	 */
	public boolean InitPannel()
	{
		if (getIntent() != null && getIntent().getExtras() != null)
			transferData = getIntent().getExtras();
		boolean ret = false;
		if (transferData != null && transferData.containsKey(cfg_key.IM.TARGET_ID))
		{
			search = (IconButton) findViewById(R.id.search);
			search.setIcon(R.drawable.icon_homepage_search);
			search.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{

					if (message_queue != null)
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 41, null));
				}
			});
			if (transferData.containsKey(cfg_key.KEY_FROM) && cfg_key.KEY_NOTIFICATION.equals(transferData.getString(cfg_key.KEY_FROM)))
			{
				targetId = IMProfile.getNotificationTargetId();
			} else
				targetId = transferData.getString(cfg_key.IM.TARGET_ID);
			if (DataHelper.IsEmpty(targetId))
			{
				finish();
			} else
			{
				try
				{
					// Seeds IMProfile with the preset track as both the target's play info and its
					// last shown state. ShowTargetPlayMusic then shows a new play-info row only
					// once the target reports a different track.
					JSONObject lastPlayMusic = new JSONObject();
					lastPlayMusic.put(cfg_key.KEY_NAME, rmdMusicName);
					lastPlayMusic.put(cfg_key.KEY_ARTIST, rmdMusicArtist);
					lastPlayMusic.put(cfg_key.KEY_KEY, rmdMusicKey);
					lastPlayMusic.put(cfg_key.KEY_MUSICNAME, rmdMusicName);
					lastPlayMusic.put(cfg_key.KEY_MUSICARTIST, rmdMusicArtist);
					lastPlayMusic.put(cfg_key.KEY_MUSICHASH, rmdMusicKey);
					IMProfile.UpdateTargetPlayInfoShowStatus(targetId, lastPlayMusic);
					IMProfile.UpdateTargetPlayInfo(targetId, lastPlayMusic);
					IMProfile.UpdateTargetPlayInfoShowStatus(targetId, lastPlayMusic);
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				header = (PrivateChatTitleView) findViewById(R.id.header);
				header.register(message_queue, Tag, targetId);
				inputBox = (ChatInputBox) findViewById(R.id.chatbox);
				emotionTable = (EmotionTable) findViewById(R.id.emotion_table);
				emotionTable.register(message_queue);
				root = (RelativeLayout) findViewById(R.id.root);
				vPager = (ViewPager) findViewById(R.id.vPager);
				un_read_area = (FrameLayout) findViewById(R.id.un_read_area);
				new_message_unread = (TextView) findViewById(R.id.new_message_unread);
				new_message_unread.setTextSize(11);
				UnReadClick = new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{

						if (un_read_area.getVisibility() == View.VISIBLE)
						{
							try
							{
								orgListView.setSelection(getData().size() - 1);
								new_message_unread_below = 0;
								un_read_area.setVisibility(View.GONE);
							} catch (Exception e)
							{
								if (lg.isDebug())
									e.printStackTrace();
							}
						}
					}
				};
				un_read_area.setOnClickListener(UnReadClick);

				// Measures the keyboard from layout changes. hightDiff is the screen height minus
				// the visible frame. More than a third of the screen is taken as the keyboard; the
				// first smaller non-zero gap is taken as the title bar. Example: screen 1920, gap
				// 75 → title bar 75; later gap 920 > 640 → keyboard 920, so the emotion table
				// becomes 920 − 75 = 845.
				layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						Rect r = new Rect();
						root.getWindowVisibleDisplayFrame(r);

						int screenHeight = root.getRootView().getHeight();
						// 软件键盘的高度
						hightDiff = screenHeight - (r.bottom - r.top);
						if (mHeightOfKeyboard == 0)
						{
							root.getWindowVisibleDisplayFrame(r);
							if (hightDiff > screenHeight / 3)
							{
								mHeightOfKeyboard = hightDiff;
								if (cacheHeightOfKeyboard != mHeightOfKeyboard)
								{
									cacheHeightOfKeyboard = mHeightOfKeyboard;
									cfg_Device.SetHightOfKeyboard(getApplicationContext(), cacheHeightOfKeyboard);
								}
								try
								{
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emotionTable.getLayoutParams();
									params.height = cacheHeightOfKeyboard - mHeightOfTitleBar;
								} catch (Exception e)
								{
									if (lg.isDebug())
										e.printStackTrace();
								}
								if (message_queue != null)
									message_queue.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{

											if (getData().size() > 0)
												orgListView.setSelection(getData().size() - 1);
										}
									}, 16);
							} else if (mHeightOfTitleBar == 0)
							{
								mHeightOfTitleBar = hightDiff;
								if (cacheHeightOfTitlebar != mHeightOfTitleBar)
								{
									cacheHeightOfTitlebar = mHeightOfTitleBar;
									cfg_Device.SetHightOfTitleBar(getApplicationContext(), cacheHeightOfTitlebar);
								}
							}
						} else
						{
							// Once the keyboard height is known, a layout whose gap equals it
							// hides the emotion table, and 16 ms later the last row is selected
							// and this listener removes itself.
							if (hightDiff == mHeightOfKeyboard)
								inputBox.ForceHideEmotionTable();
							if (message_queue != null)
								message_queue.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										if (getData().size() > 0)
											orgListView.setSelection(getData().size() - 1);
										root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);

									}
								}, 16);
						}
					}
				};
				root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
				InitListView();
				InitNetworkStatus();

				music_info_area = (RelativeLayout) findViewById(R.id.music_info_area);
				music_name = (TextView) findViewById(R.id.music_name);
				music_artist = (TextView) findViewById(R.id.music_artist);
				music_info_area_title = (TextView) findViewById(R.id.music_info_area_title);
				music_info_area_title.setTextColor(cfg_Font.FontColor.WHITE);
				music_info_area_title.setTextSize(15.5f);
				music_name.setTextSize(13);
				music_artist.setTextSize(11);
				music_name.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME);
				music_artist.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME);
				notice_what_open = (RelativeLayout) findViewById(R.id.notice_what_open);
				AnimationHelper.addGraduallyDisappearAnimationByDuration(notice_what_open, 0);
				listen_together = (ImageView) findViewById(R.id.listen_together);

				// Toggles listen-together with this target. When already partnered, it sends a
				// cancel and asks PlayService with operate code 31 and an empty path. Otherwise it
				// sends a join, plays the target's last shown track, and feeds a local
				// LISTENTO/SYN_PLAY_INFO message back through DispatchMessage, so the header and
				// the play-info row update through the normal receive path.
				listen_together.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_LISTEN_TOGETHER_TITLE);
						if (IMProfile.GetListentargetId().equals(targetId))
						{
							new ListenTogetherMessageSender(getApplicationContext(), targetId, Conversation.ConversationType.PRIVATE, false);
							listen_together.setImageResource(R.drawable.icon_im_listen_together);
							adapter.notifyDataSetChanged();
							if (UserInfoPool.isContainUser(targetId))
								music_info_area_title.setText(UserInfoPool.getUserInfo(targetId).getName() + "正在听");
							try
							{
								Intent intent = new Intent();
								intent.setClass(IntroducePrivateChatActivity.this, PlayService.class);
								intent.putExtra(cfg_key.KEY_OPERATECODE, 31);
								intent.putExtra(cfg_key.KEY_FILEPATH, "");
								startService(intent);
							} catch (Exception e)
							{
								if (lg.isDebug())
									e.printStackTrace();
							}
						} else
						{
							new ListenTogetherMessageSender(getApplicationContext(), targetId, Conversation.ConversationType.PRIVATE);
							listen_together.setImageResource(R.drawable.icon_im_cancel_listen_together);
							adapter.notifyDataSetChanged();
							music_info_area_title.setText(cfg_Notice.IM.NOTICE_LISTEN_TOGETHER);
							PlayTargetMusic();
							if (message_queue != null)
							{
								try
								{
									Bundle bundle = new Bundle();
									bundle.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
									bundle.putString(cfg_key.IM.TARGET_ID, targetId);
									bundle.putString(cfg_key.IM.SENDER_ID, targetId);
									bundle.putString(cfg_key.KEY_TYPE, cfg_key.IM.SYN_PLAY_INFO);
									bundle.putString(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_LISTENTO);
									bundle.putString(cfg_key.KEY_JSONSTR, IMProfile.GetTargetPlayInfo(targetId).toString());// 音乐信息
									Message msg = new Message();
									msg.what = OperateType.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE;
									msg.obj = bundle;
									message_queue.sendMessage(msg);
								} catch (Exception e)
								{
									if (lg.isDebug())
										e.printStackTrace();
								}
							}
						}
					}
				});
				// Sets the join icon as the starting image when this target is already the listen
				// partner.
				if (IMProfile.GetListentargetId().equals(targetId))
					listen_together.setImageResource(R.drawable.icon_im_listen_together);
				progresser = (IMProgress) findViewById(R.id.progress_area);
				progresser.register(message_queue, targetId);
				ret = true;
			}
		} else
			finish();
		return ret;
	}

	/**
	 * Plays the track last shown for the target, which must have name, artist and key. The current
	 * play task is replaced, and PLAY_MUSIC by key is posted to BackgroundService, only when the
	 * new task is not the same as the one already playing.
	 */
	public void PlayTargetMusic()
	{
		try
		{
			// 音乐播放
			Object object = IMProfile.GetTargetPlayInfoLastShowStatu(targetId);
			if (lg.isDebug())
				lg.i(lg.fromHere(), "[IMer]", "" + object.toString());
			if (object != null && object instanceof JSONObject)
			{
				JSONObject musicInfo = (JSONObject) object;
				if (musicInfo.has(cfg_key.KEY_NAME) && musicInfo.has(cfg_key.KEY_ARTIST) && musicInfo.has(cfg_key.KEY_KEY))
				{
					PlayTask curTask = PlayQueue.getCurrentPlayTask();
					PlayTask task = new PlayTask();
					task.setInfo(cfg_key.IM.LISTEN_TOGETHER, DataHelper.JsonToHashMap(musicInfo));
					if (task.isSameTask(curTask) == false)
					{
						PlayQueue.setCurrentTask(task);
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
						bundle.putString(cfg_key.KEY_FILEPATH, musicInfo.getString(cfg_key.KEY_KEY));
						bundle.putString(cfg_key.KEY_MUSICHASH, musicInfo.getString(cfg_key.KEY_KEY));
						BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
					} else
					{
						if (lg.isDebug())
							lg.i(lg.fromHere(), "[IMer]", "task.isSameTask(curTask) : " + task.isSameTask(curTask));
					}
				}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	public void TellTargetWhatMusicIamListening()
	{
		if (PlayQueueState.PLAY_IN_LOCAL != PlayQueue.getCurrentPlayState() && PlayState.STATE_STOP != PlayService.getCurrentState() && PlayState.STATE_UNKNOWN != PlayService.getCurrentState())
			new SynPlayMusicMessageSender(getApplicationContext(), targetId, Conversation.ConversationType.PRIVATE);
	}

	/**
	 * Sets the connection banner from the IM status at open. Alpha 0 hides the banner (connected),
	 * 0.8 shows it, and a kicked-off status closes the window. Any other status is treated as
	 * offline and triggers a token check through BackgroundService.
	 */
	private void InitNetworkStatus()
	{
		progress_and_network_area = (RelativeLayout) findViewById(R.id.progress_and_network_area);
		notice_network = (RelativeLayout) findViewById(R.id.notice_network);
		network_state = (TextView) findViewById(R.id.network_state);
		network_state.setTextColor(cfg_Font.FontColor.WHITE);
		notice_network.setAlpha(0);

		if (IMProfile.GetNetWorkStatus() != null)
			switch (IMProfile.GetNetWorkStatus())
			{
				case NETWORK_UNAVAILABLE:
					if (lg.isDebug())
						lg.e(lg.fromHere(), "[IMer]", "ConnectionStatus: NETWORK_UNAVAILABLE");
					network_state.setText(cfg_Notice.IM.OFFLINE);
					notice_network.setBackgroundColor(COLOR_OFFLINE);
					notice_network.setAlpha(0.8f);
					break;
				case CONNECTED:
					if (lg.isDebug())
						lg.e(lg.fromHere(), "[IMer]", "ConnectionStatus: CONNECTED");
					break;
				case CONNECTING:
					if (lg.isDebug())
						lg.e(lg.fromHere(), "[IMer]", "ConnectionStatus: CONNECTING");
					network_state.setText(cfg_Notice.IM.CONNECTING);
					notice_network.setBackgroundColor(COLOR_CONNECTING);
					notice_network.setAlpha(0.8f);
					break;
				case KICKED_OFFLINE_BY_OTHER_CLIENT:
					if (lg.isDebug())
						lg.e(lg.fromHere(), "[IMer]", "ConnectionStatus: KICKED_OFFLINE_BY_OTHER_CLIENT");
					finish();
					break;
				default:
					// 其余状态视为断开，重新检查融云 token
					if (lg.isDebug())
						lg.i(lg.fromHere(), "[IMer]", "IMProfile.GetNetWorkStatus() is DISCONNECTED");
					IMHelper.CheckRongYunToken(getApplicationContext(), BackgroundService.message_queue);
					if (lg.isDebug())
						lg.e(lg.fromHere(), "[IMer]", "ConnectionStatus: NETWORK_UNAVAILABLE");
					network_state.setText(cfg_Notice.IM.OFFLINE);
					notice_network.setBackgroundColor(COLOR_OFFLINE);
					notice_network.setAlpha(0.8f);
					break;
			}
	}

	/**
	 * Builds the message list and hosts it as the only page of vPager. instantiateItem and
	 * destroyItem add and remove that same ListView.
	 */
	private void InitListView()
	{
		orgListView = new ListView(getApplicationContext());
		orgListView.setDivider(null);
		orgListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollListner = new AbsListView.OnScrollListener()
		{
			boolean isFling = false;

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState)
			{
				switch (scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						isFling = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Only after a fling settles: refresh avatars, and load an older page when
						// more than 6 rows exist and the top row or the one after it is visible.
						if (isFling)
						{
							setAvatar();// 空闲的时候更新
							if (getData().size() > 6 && orgListView.getFirstVisiblePosition() <= 1)
								ReadCache(lg.fromHere());
						}
						isFling = false;
						// Reaching the last row clears the unread badge and its count.
						if (orgListView.getLastVisiblePosition() == getData().size() - 1)
						{
							un_read_area.setVisibility(View.GONE);
							new_message_unread_below = 0;
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
			{
			}
		};
		touchListner = new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				try
				{
					HideKeyBoard();
					inputBox.ForceHideEmotionTable();
					if (emotionTable.getVisibility() == View.VISIBLE)
					{
						emotionTable.setVisibility(View.GONE);
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					}
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				// Returning false lets the list still scroll and click after the keyboard and
				// emotion table are dismissed.
				return false;
			}
		};
		orgListView.setOnScrollListener(scrollListner);
		orgListView.setOnTouchListener(touchListner);
		try
		{
			// The adapter receives the same list object that getData() returns, which is why rows
			// added elsewhere appear after notifyDataSetChanged.
			adapter = new FriendChatAdapter(getApplicationContext(), message_queue, getData(), 0);
			adapter.setAdapterName(Tag);
			orgListView.setAdapter(adapter);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		vPager.setPageMargin(10);
		vPager.setAdapter(new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(View container, int position)
			{
				(((ViewPager) container)).addView(orgListView);
				return orgListView;
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return "";
			}

			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager) container).removeView(orgListView);
			}

			@Override
			public int getCount()
			{
				return 1;
			}
		});
	}

	/**
	 * Connects the input box, sets the title (or asks for the user's cache, handled later by
	 * BROCAST_CACHE_UDETAIL_LOAD_SUCCESS), sizes the emotion table from cached heights, hides the
	 * music panel at once and starts the score read.
	 */
	private void InitData()
	{
		inputBox.register(message_queue, targetId);
		if (UserInfoPool.isContainUser(targetId))
			header.setTitle(UserInfoPool.getUserInfo(targetId).getName());
		else
			CacheHelper.checkUserInfoCache(getApplicationContext(), targetId);
		try
		{
			cacheHeightOfKeyboard = cfg_Device.GetHightOfKeyboard(getApplicationContext());
			cacheHeightOfTitlebar = cfg_Device.GetHightOfTitleBar(getApplicationContext());
			// Cached heights are used only when both are non-zero; otherwise the emotion table
			// keeps its layout height until the layout listener measures them.
			if (cacheHeightOfTitlebar == 0 || cacheHeightOfKeyboard == 0)
			{

			} else
			{
				try
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emotionTable.getLayoutParams();
					params.height = cacheHeightOfKeyboard - cacheHeightOfTitlebar;
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		FastHideMusicInfo();
		GetChatScore();
	}

	/**
	 * Appends two welcome text rows and one play-info row for the preset track, all from
	 * KEY_XIAOMAMEI, then scrolls to the end with the keyboard-dependent timing.
	 */
	public void ShowIntroduction()
	{
		String introductions[] =
		{
				"Hi, Muzzik聊天功能上线了!\nMuzzik除了聊天,还能和你的同学们一起听歌,邀请你们班里的好朋友一起用Muzzik，晚上边写作业边和他听",
				"送你一首好听的歌,喊Ta来Muzzik和你一起听吧!" };
		try
		{
			HashMap<String, Object> dialog = new HashMap<String, Object>();
			dialog.put(cfg_key.KEY_UID, cfg_key.KEY_XIAOMAMEI);
			dialog.put(cfg_key.KEY_TIME, System.currentTimeMillis());
			dialog.put(cfg_key.KEY_MSG, introductions[0]);
			dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
			getData().add(dialog);
			HashMap<String, Object> dialog2 = new HashMap<String, Object>();
			dialog2.put(cfg_key.KEY_UID, cfg_key.KEY_XIAOMAMEI);
			dialog2.put(cfg_key.KEY_TIME, System.currentTimeMillis());
			dialog2.put(cfg_key.KEY_MSG, introductions[1]);
			dialog2.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
			getData().add(dialog2);

			HashMap<String, Object> sharemuzzik = new HashMap<String, Object>();
			sharemuzzik.put(cfg_key.KEY_UID, cfg_key.KEY_XIAOMAMEI);
			sharemuzzik.put(cfg_key.KEY_TIME, System.currentTimeMillis());
			sharemuzzik.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_PLAY_INFO);
			sharemuzzik.put(cfg_key.KEY_MUSICNAME, rmdMusicName);
			sharemuzzik.put(cfg_key.KEY_MUSICARTIST, rmdMusicArtist);
			getData().add(sharemuzzik);
			adapter.notifyDataSetChanged();

		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		if (emotionTable.getVisibility() != View.VISIBLE && isKeyboardPopUp == false)
			orgListView.smoothScrollToPositionFromTop(getData().size() - 1, 0, cfg_Time.SHOW_NEW_CHAT_INFO);
		else
			orgListView.smoothScrollToPositionFromTop(getData().size() - 1, 0, cfg_Time.SHOW_NEW_CHAT_INFO_WITH_KEYBOARD);
	}

	/**
	 * Puts music_info_area at its hidden position with a zero-length animation. The end callback
	 * clears hideAnimation, so HideMusicInfo later builds its own 352 ms animation with the
	 * flag-updating listener.
	 */
	public void FastHideMusicInfo()
	{
		hideAnimation = new TranslateAnimation(0, 0, 0, -DataHelper.dip2px(getApplicationContext(), 90));
		hideAnimation.setInterpolator(new LinearInterpolator());
		hideAnimation.setDuration(0);
		hideAnimation.setFillAfter(true);
		hideAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation arg0)
			{
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				hideAnimation = null;
				listen_together.setVisibility(View.GONE);
			}
		});
		try
		{
			music_info_area.startAnimation(hideAnimation);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/*
	 * this is for mesaage dispatch
	 */
	@SuppressLint("HandlerLeak")
	public void InitMessage()
	{
		// Every message, whether from broadcasts, worker threads, views or this class, is handled
		// on the UI thread through DispatchMessage.
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
		// The base class shares this handler, so codes not handled here fall through to
		// BaseActivity.DispatchMessage.
		super.message_queue = message_queue;
	}

	/**
	 * Appends a text row from sender, time and text; a bundle marked as a shared link adds no row.
	 */
	public void AddTextMessage(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			if (lg.isDebug())
			{
				if (bundle != null)
				{
					Set<String> keySet = bundle.keySet();
					Iterator<String> iter = keySet.iterator();// 遍历集合中的所有键值
					while (iter.hasNext())
					{
						String key = iter.next();
						lg.i(lg.fromHere(), "[IMer]", key + " " + bundle.get(key));
					}
				}
			}
			// 分享的链接不再添加到列表
			if (!(bundle.containsKey(cfg_key.KEY_FROM) && cfg_key.IM.SHARE_URL_TO_CHAT.equals(bundle.getString(cfg_key.KEY_FROM))))
			{
				HashMap<String, Object> dialog = new HashMap<String, Object>();
				dialog.put(cfg_key.KEY_UID, bundle.getString(cfg_key.IM.SENDER_ID));
				dialog.put(cfg_key.KEY_TIME, bundle.getLong(cfg_key.KEY_TIME));
				dialog.put(cfg_key.KEY_MSG, bundle.getString(cfg_key.KEY_MSG));
				dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
				getData().add(dialog);
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Appends a muzzik row, preferring an explicit KEY_MSGID. Otherwise it parses KEY_JSONSTR,
	 * caches the detail when not yet cached and uses its msgid; a bundle marked as a shared muzzik
	 * adds no row.
	 */
	public void AddShareMuzzikMessage(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			if (lg.isDebug())
			{
				if (bundle != null)
				{
					Set<String> keySet = bundle.keySet();
					Iterator<String> iter = keySet.iterator();// 遍历集合中的所有键值
					while (iter.hasNext())
					{
						String key = iter.next();
						lg.i(lg.fromHere(), "[IMer]", key + " " + bundle.get(key));
					}
				}
			}
			if (!(bundle.containsKey(cfg_key.KEY_FROM) && cfg_key.IM.SHARE_MUZZIK_TO_CHAT.equals(bundle.getString(cfg_key.KEY_FROM))))
			{
				HashMap<String, Object> dialog = new HashMap<String, Object>();
				dialog.put(cfg_key.KEY_UID, bundle.getString(cfg_key.IM.SENDER_ID));
				dialog.put(cfg_key.KEY_TIME, bundle.getLong(cfg_key.KEY_TIME));
				dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
				if (bundle.containsKey(cfg_key.KEY_MSGID))
				{
					dialog.put(cfg_key.KEY_MSGID, bundle.getString(cfg_key.KEY_MSGID));
					getData().add(dialog);
				} else if (bundle.containsKey(cfg_key.KEY_JSONSTR))
				{
					String jsString = bundle.getString(cfg_key.KEY_JSONSTR);
					TwDetailAckData Data = new TwDetailAckData();
					if (Data.GetData(new JSONObject(jsString)) != null)
					{
						// 缓存
						CacheHelper.addTwCacheIfNoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID), jsString);
						dialog.put(cfg_key.KEY_MSGID, Data.GetValuefromKey(cfg_key.KEY_MSGID));
						getData().add(dialog);
					}
				}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Routes a message bundle by MESSAGE_TYPE and returns how many rows count toward the unread
	 * badge. Text, unknown and muzzik types return 1. Listen-to returns DispatchListenToMessage's
	 * result, 0 as written. Stay, focus, typing and ping return 0; ping asks the progress area to
	 * refresh the online status.
	 */
	public int AddDialog(Message msg)
	{
		int addItem = 0;
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			String type = bundle.getString(cfg_key.IM.MESSAGE_TYPE);
			if (lg.isDebug())
				lg.i(lg.fromHere(), "[IMer]", "type:" + type);
			if (type.equals(cfg_key.IM.MESSAGE_TYPE_TEXT) || type.equals(cfg_key.IM.MESSAGE_TYPE_UNKNOWN_TYPE))
			{
				AddTextMessage(msg);
				addItem = 1;
			} else if (type.equals(cfg_key.IM.MESSAGE_TYPE_MUZZIK))
			{
				AddShareMuzzikMessage(msg);
				addItem = 1;
			} else if (type.equals(cfg_key.IM.MESSAGE_TYPE_LISTENTO))
				addItem = DispatchListenToMessage(msg);
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_STAY_INFO))
				// 对方的实时状态，是否停留在聊天窗口
				DispatchStayInMessage(msg);
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_FOCUS))
				DispatchFocusMessage(msg);
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_TYPING))
				DispatchTypingMessage(msg);
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_SCAN))
				addItem = DispatchScanMessage(msg);
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK))
				addItem = DispatchScanMessage(msg);
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_PING))
			{
				if (message_queue != null)
					message_queue.sendEmptyMessage(16);
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return addItem;
	}

	/**
	 * Adds a notice row for the scan kinds: user, muzzik, play-muzzik and focus. It requires the
	 * bundle's target to match this chat and the target to be watched. Muzzik kinds need a
	 * parseable KEY_JSONSTR and cache the detail. The return value is 1 when a row was added.
	 */
	private int DispatchScanMessage(Message msg)
	{
		int addItem = 0;
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			String targetid = bundle.getString(cfg_key.IM.TARGET_ID);
			if (targetid.equals(targetId) == true && WatchOnlineProfile.isWatch(targetId))
			{
				String scanType = bundle.getString(cfg_key.KEY_TYPE);
				if (DataHelper.IsEmpty(scanType) == false)
					if (cfg_key.KEY_USER.equals(scanType))
					{
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put(cfg_key.KEY_UID, targetId);
						data.put(cfg_key.KEY_TIME, System.currentTimeMillis());
						data.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_SCAN);
						data.put(cfg_key.KEY_TYPE, scanType);
						getData().add(data);
						adapter.notifyDataSetChanged();
						++addItem;
					} else if (cfg_key.KEY_MUZZIK.equals(scanType) && bundle.containsKey(cfg_key.KEY_JSONSTR))
					{
						TwDetailAckData Data = new TwDetailAckData();
						String insertString = bundle.getString(cfg_key.KEY_JSONSTR);
						insertString = insertString.replace("\\", "");
						if (Data.GetData(new JSONObject(insertString)) != null)
						{
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put(cfg_key.KEY_UID, targetId);
							data.put(cfg_key.KEY_TIME, System.currentTimeMillis());
							data.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_SCAN);
							data.put(cfg_key.KEY_TYPE, scanType);
							data.put(cfg_key.KEY_MSGID, Data.GetValuefromKey(cfg_key.KEY_MSGID));
							getData().add(data);
							adapter.notifyDataSetChanged();
							++addItem;
							CacheHelper.addTwCacheIfNoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID), insertString);
						}
					} else if (cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK.equals(scanType) && bundle.containsKey(cfg_key.KEY_JSONSTR))
					{
						TwDetailAckData Data = new TwDetailAckData();
						String insertString = bundle.getString(cfg_key.KEY_JSONSTR);
						insertString = insertString.replace("\\", "");
						if (Data.GetData(new JSONObject(insertString)) != null)
						{
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put(cfg_key.KEY_UID, targetId);
							data.put(cfg_key.KEY_TIME, System.currentTimeMillis());
							data.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK);
							data.put(cfg_key.KEY_TYPE, scanType);
							data.put(cfg_key.KEY_MSGID, Data.GetValuefromKey(cfg_key.KEY_MSGID));
							getData().add(data);
							adapter.notifyDataSetChanged();
							++addItem;
							CacheHelper.addTwCacheIfNoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID), insertString);
						}
					} else if (cfg_key.IM.MESSAGE_TYPE_FOCUS.equals(scanType))
					{
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put(cfg_key.KEY_UID, targetId);
						data.put(cfg_key.KEY_TIME, System.currentTimeMillis());
						data.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_SCAN);
						data.put(cfg_key.KEY_TYPE, cfg_key.IM.MESSAGE_TYPE_FOCUS);
						data.put(cfg_key.IM.IS_FIRST_TIME, bundle.getBoolean(cfg_key.IM.IS_FIRST_TIME));
						getData().add(data);
						adapter.notifyDataSetChanged();
						++addItem;
					}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return addItem;
	}

	/**
	 * Shows the typing notice in the title for 2 s, then restores the name if it is known.
	 */
	private void DispatchTypingMessage(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			String targetid = bundle.getString(cfg_key.IM.TARGET_ID);
			if (targetid.equals(targetId))
			{
				header.setTitle(cfg_Notice.IM.TYPING);
				if (message_queue != null)
					message_queue.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (UserInfoPool.isContainUser(targetId))
								header.setTitle(UserInfoPool.getUserInfo(targetId).getName());
						}
					}, 2000);
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Refreshes the focus-on-me state. On a first-time focus while watching with IS_FOCUS true, it
	 * re-posts the event as a received SCAN/FOCUS message so DispatchScanMessage adds its row.
	 * KEY_ID there is the current millis modulo 1000, i.e. 0 to 999.
	 */
	private void DispatchFocusMessage(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			String targetid = bundle.getString(cfg_key.IM.TARGET_ID);
			if (lg.isDebug())
			{
				lg.i(lg.fromHere(), "[IMer]", "targetid:" + targetid);
				lg.i(lg.fromHere(), "[IMer]", "targetId:" + targetId);
				lg.i(lg.fromHere(), "[IMer]", "bundle:" + bundle.toString());
			}
			if (targetid.equals(targetId))
			{
				progresser.TargetUpdateFocusOnMeStatu();
				if (bundle.containsKey(cfg_key.IM.IS_FIRST_TIME) && bundle.getBoolean(cfg_key.IM.IS_FIRST_TIME))
					if (WatchOnlineProfile.isWatch(targetId) && bundle.getBoolean(cfg_key.IM.IS_FOCUS))
					{
						Bundle notice = new Bundle();
						notice.putInt(cfg_key.KEY_ID, (int) (System.currentTimeMillis() % 1000));
						notice.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
						notice.putString(cfg_key.IM.TARGET_ID, targetId);
						notice.putString(cfg_key.IM.SENDER_ID, targetId);
						notice.putBoolean(cfg_key.IM.IS_FIRST_TIME, true);
						notice.putString(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_SCAN);
						notice.putString(cfg_key.KEY_TYPE, cfg_key.IM.MESSAGE_TYPE_FOCUS);
						Message noticeMessage = new Message();
						noticeMessage.what = OperateType.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE;
						noticeMessage.obj = notice;
						if (message_queue != null)
							message_queue.sendMessage(noticeMessage);
					}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Splits listen-to messages into listen-together toggles and play-info sync by KEY_TYPE.
	 */
	private int DispatchListenToMessage(Message msg)
	{
		int addItem = 0;
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			String type = bundle.getString(cfg_key.KEY_TYPE);
			if (cfg_key.IM.LISTEN_TOGETHER.equals(type))// 分发一起听信息
				DispatchListenTogetherMessage(msg);
			else if (cfg_key.IM.SYN_PLAY_INFO.equals(type))// 分发音乐同步信息
				DispatchSynPlayInfoMessage(msg);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return addItem;
	}

	/**
	 * Appends a stay-in-window status row only while the target is watched; returns 1 when a row
	 * was added.
	 */
	private int DispatchStayInMessage(Message msg)
	{
		int ret = 0;
		try
		{
			if (lg.isDebug())
				lg.i(lg.fromHere(), "[IMer]", "iswatch " + WatchOnlineProfile.isWatch(targetId));
			if (WatchOnlineProfile.isWatch(targetId))
			{
				Bundle bundle = (Bundle) msg.obj;
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put(cfg_key.KEY_UID, targetId);
				data.put(cfg_key.KEY_TIME, System.currentTimeMillis());
				data.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_STAY_INFO);
				data.put(cfg_key.IM.SYN_STAY_IN_CHAT_WINDOW, bundle.getBoolean(cfg_key.IM.SYN_STAY_IN_CHAT_WINDOW));
				getData().add(data);
				adapter.notifyDataSetChanged();
				++ret;
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The header sees the message first. The JSON flag LISTEN_TOGETHER true adds the target's
	 * "listening to you" row; false removes the related rows and cancels the listen relation. A
	 * bundle without that flag only updates the header.
	 */
	private int DispatchListenTogetherMessage(Message msg)
	{
		int addItem = 1;
		try
		{
			header.DispatchMessage(msg);
			Bundle bundle = (Bundle) msg.obj;
			JSONObject jsonObject = new JSONObject(bundle.getString(cfg_key.KEY_JSONSTR));
			if (jsonObject.has(cfg_key.IM.LISTEN_TOGETHER))
				if (jsonObject.getBoolean(cfg_key.IM.LISTEN_TOGETHER))// true:一起听
				{
					if (TargetIsListenToMe() == 0)
						addItem = 1;
				} else
				{// cancel
					if (RemoveMusicStatu() == 0)
					{
						addItem = 1;
					}
					IMHelper.CancelListenRelation(getApplicationContext());
				}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return addItem;
	}

	/**
	 * Clears older play-info and listen rows, then appends a text row tagged LISTEN_TOGETHER and
	 * scrolls to it; it returns the number removed.
	 */
	private int TargetIsListenToMe()
	{
		int remove = RemoveTargetListenMusicState();
		try
		{

			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put(cfg_key.KEY_UID, targetId);
			data.put(cfg_key.KEY_TIME, System.currentTimeMillis());
			data.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
			data.put(cfg_key.KEY_TYPE, cfg_key.IM.LISTEN_TOGETHER);
			data.put(cfg_key.KEY_MSG, "Hi, 我正听你播放的歌");
			getData().add(data);
			adapter.notifyDataSetChanged();
			orgListView.setSelection(getData().size() - 1);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return remove;
	}

	/**
	 * Removes at most two rows, scanning from the end. The first pass removes the newest PLAY_INFO
	 * row. The second pass stops at the newest text row that has a KEY_TYPE and removes it only if
	 * that type is LISTEN_TOGETHER. Returns 0, 1 or 2.
	 */
	private int RemoveTargetListenMusicState()
	{
		int len = this.getData().size(), i, removeSum = 0;
		for (i = len - 1; i >= 0; --i)
			try
			{
				if (cfg_key.IM.MESSAGE_TYPE_PLAY_INFO.equals(this.getData().get(i).get(cfg_key.IM.MESSAGE_TYPE)))
				{
					this.getData().remove(i);
					++removeSum;
					break;
				}
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
		for (i = this.getData().size() - 1; i >= 0; i--)
			try
			{
				if (cfg_key.IM.MESSAGE_TYPE_TEXT.equals(this.getData().get(i).get(cfg_key.IM.MESSAGE_TYPE)) && this.getData().get(i).containsKey(cfg_key.KEY_TYPE))
				{
					if (cfg_key.IM.LISTEN_TOGETHER.equals(this.getData().get(i).get(cfg_key.KEY_TYPE)))
					{
						this.getData().remove(i);
						++removeSum;
					}
					return removeSum;
				}
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
		return removeSum;
	}

	private int RemoveMusicStatu()
	{
		int removeSum = RemoveTargetListenMusicState();
		try
		{
			adapter.notifyDataSetChanged();
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return removeSum;
	}

	/**
	 * Shows the target's new track. Until the first history page has been handled, the same
	 * message is re-posted every 500 ms, so a sync row is never added before history is inserted
	 * above it.
	 */
	private int DispatchSynPlayInfoMessage(Message msg)
	{
		int addItem = 0;
		try
		{
			if (lg.isDebug())
				lg.i(lg.fromHere(), "IMer", "size:" + getData().size() + " DispatchSynPlayInfoMessage");
			header.DispatchMessage(msg);
			Bundle bundle = (Bundle) msg.obj;
			String targetid = bundle.getString(cfg_key.IM.TARGET_ID);
			if (targetid.equals(targetId))
				if (readCacheFinihed)
				{
					addItem = ShowTargetPlayMusic();
					ShowEncourageMessage();
				} else
				{
					// 聊天记录尚未读完，稍后重试
					Message delayTask = new Message();
					delayTask.what = msg.what;
					delayTask.obj = msg.obj;
					message_queue.sendMessageDelayed(delayTask, 500);
				}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return addItem;
	}

	/**
	 * Keeps one encourage notice at the bottom: the first existing copy is removed and a fresh one
	 * from KEY_XIAOMAMEI is appended.
	 */
	public void ShowEncourageMessage()
	{
		try
		{
			int len = this.getData().size();
			for (int i = 0; i < len; i++)
			{
				try
				{
					if (cfg_key.IM.MESSAGE_TYPE_TEXT.equals(this.getData().get(i).get(cfg_key.IM.MESSAGE_TYPE)) && cfg_Notice.IM.ENCOURAGE_LISTEN_TOGETHER.equals(this.getData().get(i).get(cfg_key.KEY_MSG)))
					{
						this.getData().remove(i);
						break;
					}
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
			}

			HashMap<String, Object> dialog = new HashMap<String, Object>();
			dialog.put(cfg_key.KEY_UID, cfg_key.KEY_XIAOMAMEI);
			dialog.put(cfg_key.KEY_TIME, System.currentTimeMillis());
			dialog.put(cfg_key.KEY_MSG, cfg_Notice.IM.ENCOURAGE_LISTEN_TOGETHER);
			dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
			getData().add(dialog);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Adds a play-info row when the target's track differs from the last one shown; nothing is
	 * shown while the target listens to me. With nothing shown before, any JSON play info counts
	 * as new. The shown state is updated so the same track is not repeated.
	 */
	public int ShowTargetPlayMusic()
	{
		int addItem = 0;
		try
		{

			if (IMHelper.IsTargetListenToMe(targetId)) // 目标用户正在和我一起听
			{
				if (lg.isDebug())
				{
					if (UserInfoPool.isContainUser(targetId))
						lg.e(lg.fromHere(), "[IMer]", "targetId " + UserInfoPool.getUserInfo(targetId).getName() + " is listening to me");
					else
						lg.e(lg.fromHere(), "[IMer]", "targetId is listening to me");
				}
			} else
			{
				String musicname = "", musicartist = "";
				boolean needShow = false;
				Object lastShowMusic = IMProfile.GetTargetPlayInfoLastShowStatu(targetId);
				if (lg.isDebug())
					lg.i(lg.fromHere(), "[IMer]", "" + lastShowMusic);
				if (lastShowMusic == null)
				{
					Object lastPlayMusic = IMProfile.GetTargetPlayInfo(targetId);
					if (lastPlayMusic instanceof JSONObject)
					{
						musicname = ((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICNAME);
						musicartist = ((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICARTIST);
						IMProfile.UpdateTargetPlayInfoShowStatus(targetId, lastPlayMusic);
						needShow = true;
					} else if (lg.isDebug())
						lg.i(lg.fromHere(), "[IMer]", "lastPlayMusic " + lastPlayMusic);
				} else
				{
					Object lastPlayMusic = IMProfile.GetTargetPlayInfo(targetId);
					if (lastPlayMusic != null)
					{
						// A new play-info row is shown when name, artist or hash differs from the
						// last shown track. Only a track matching in all three is treated as a
						// repeat.
						if (lastShowMusic instanceof JSONObject && lastPlayMusic instanceof JSONObject && ((!((JSONObject) lastShowMusic).getString(cfg_key.KEY_MUSICNAME).equals(((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICNAME))) || (!((JSONObject) lastShowMusic).getString(cfg_key.KEY_MUSICARTIST).equals(((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICARTIST))) || (!((JSONObject) lastShowMusic).getString(cfg_key.KEY_MUSICHASH).equals(((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICHASH)))))
						{
							musicname = ((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICNAME);
							musicartist = ((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICARTIST);
							IMProfile.UpdateTargetPlayInfoShowStatus(targetId, lastPlayMusic);
							needShow = true;
						} else
						{
							if (lg.isDebug())
								lg.i(lg.fromHere(), "[IMer]", "lastShowMusic R.E.P.E.A.T");
						}
					}

				}
				if (needShow == true)
				{

					// 添一条消息
					if (lg.isDebug())
						lg.i(lg.fromHere(), "[IMer]", "targetId is listening " + musicname + " " + musicartist);
					try
					{
						// Returns 1 only when no old row was removed, so replacing a play-info row
						// does not grow the unread badge.
						if (RemoveTargetListenMusicState() == 0)
							addItem = 1;
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put(cfg_key.KEY_UID, targetId);
						data.put(cfg_key.KEY_TIME, System.currentTimeMillis());
						data.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_PLAY_INFO);
						data.put(cfg_key.KEY_MUSICNAME, musicname);
						data.put(cfg_key.KEY_MUSICARTIST, musicartist);
						getData().add(data);
					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
				} else
				{
					if (lg.isDebug())
						lg.i(lg.fromHere(), "[IMer]", "needShow:" + needShow);
				}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return addItem;
	}

	/* this is for message sender */
	public void SendTextMessage(String speakWords, long time)
	{
		TimeCalculator t = new TimeCalculator(lg._FUNC_());
		t.start();
		new TextMessageSender(getApplicationContext(), message_queue, targetId, Conversation.ConversationType.PRIVATE, speakWords, time).start();
		t.end();
	}

	public void ReSendTextMessage(String speakWords, long time, long orginMsgId)
	{
		TimeCalculator t = new TimeCalculator(lg._FUNC_());
		t.start();
		new TextMessageSender(getApplicationContext(), message_queue, targetId, Conversation.ConversationType.PRIVATE, speakWords, time, orginMsgId).start();
		t.end();
	}

	/**
	 * Needs both KEY_MSGID and KEY_TIME; with KEY_ID present the sender gets that id too, as in a
	 * resend.
	 */
	public void SendShareMuzzikMessage(Bundle params)
	{
		if (params != null && params.containsKey(cfg_key.KEY_MSGID) && params.containsKey(cfg_key.KEY_TIME))
			if (params.containsKey(cfg_key.KEY_ID))
				new MuzzikMessageSender(getApplicationContext(), message_queue, targetId, Conversation.ConversationType.PRIVATE, params.getString(cfg_key.KEY_MSGID), params.getLong(cfg_key.KEY_TIME), params.getLong(cfg_key.KEY_ID)).start();
			else
				new MuzzikMessageSender(getApplicationContext(), message_queue, targetId, Conversation.ConversationType.PRIVATE, params.getString(cfg_key.KEY_MSGID), params.getLong(cfg_key.KEY_TIME)).start();
	}

	/**
	 * Local send path. It stamps KEY_TIME if missing (codes 10 and 11 later match rows by that
	 * time), schedules the network send, and adds the row at once so it shows before delivery.
	 */
	public void SendMessageViaRongYun(Message msg) // 由本地分发给融云
	{
		TimeCalculator t = new TimeCalculator(lg._FUNC_());
		t.start();
		try
		{
			if (((Bundle) msg.obj).containsKey(cfg_key.KEY_TIME) == false)
				((Bundle) msg.obj).putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
			SendMessage((Bundle) msg.obj); // 延迟交给发送器发送
			AddDialog(msg);
			adapter.notifyDataSetChanged();
			if (lg.isDebug())
				lg.i(lg.fromHere(), "[IMer]", "emotionTable.getVisibility():" + emotionTable.getVisibility());
			if (emotionTable.getVisibility() != View.VISIBLE && isKeyboardPopUp == false)
				orgListView.smoothScrollToPositionFromTop(getData().size() - 1, 0, cfg_Time.SHOW_NEW_CHAT_INFO);
			else
				orgListView.smoothScrollToPositionFromTop(getData().size() - 1, 0, cfg_Time.SHOW_NEW_CHAT_INFO_WITH_KEYBOARD);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		t.end();
	}

	/**
	 * Defers the actual send by SHOW_NEW_CHAT_INFO_WITH_KEYBOARD on the handler. Text with KEY_ID
	 * resends, text without it sends new, muzzik goes to SendShareMuzzikMessage, and other types
	 * are not sent.
	 */
	public void SendMessage(final Bundle params)
	{
		if (message_queue != null)
			message_queue.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						TimeCalculator t = new TimeCalculator(lg._FUNC_());
						t.start();
						String type = params.getString(cfg_key.IM.MESSAGE_TYPE);
						if (type.equals(cfg_key.IM.MESSAGE_TYPE_TEXT))
						{
							if (params.containsKey(cfg_key.KEY_ID))
								ReSendTextMessage(params.getString(cfg_key.KEY_MSG), params.getLong(cfg_key.KEY_TIME), params.getLong(cfg_key.KEY_ID));
							else
								SendTextMessage(params.getString(cfg_key.KEY_MSG), params.getLong(cfg_key.KEY_TIME));

						} else if (type.equals(cfg_key.IM.MESSAGE_TYPE_MUZZIK))
							SendShareMuzzikMessage(params);
						t.end();
					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
				}
			}, cfg_Time.SHOW_NEW_CHAT_INFO_WITH_KEYBOARD);
	}

	/**
	 * Messages for other chats are dropped. Added rows raise the unread count, and the list
	 * follows to the bottom only when it is short or near the end.
	 */
	public void ReceiveMessageViaRongYun(Message msg) // 收到融云消息
	{
		try
		{
			String targetid = ((Bundle) msg.obj).getString(cfg_key.IM.TARGET_ID);
			if (!targetid.equals(targetId))
				return;
			new_message_unread_below += AddDialog(msg);
			if (WatchOnlineProfile.isWatch(targetId))
				progresser.UpdateOnlineStatu();
			adapter.notifyDataSetChanged();
			// 消息较少或列表接近底部时才滚动到底部，否则显示未读数
			int size = getData().size();
			// && binds before ||: follow when there are 1 to 9 rows, or fewer than 3 rows lie past
			// the last visible one. Example: 25 rows, last visible 23 → 2 → follow; last visible
			// 15 → 10 → show the badge.
			if (size > 0 && size < 10 || size - orgListView.getLastVisiblePosition() < 3)
			{
				new_message_unread_below = 0;
				un_read_area.setVisibility(View.GONE);
				if (lg.isDebug())
					lg.i(lg.fromHere(), "IMer", "smoothScrollToPositionFromTop: " + (size - 1) + " watch:" + WatchOnlineProfile.isWatch(targetId));
				if (size - 1 > 0)
				{
					if (emotionTable.getVisibility() != View.VISIBLE && isKeyboardPopUp == false)
						orgListView.smoothScrollToPositionFromTop(size - 1, 0, cfg_Time.SHOW_NEW_CHAT_INFO);
					else
						orgListView.smoothScrollToPositionFromTop(size - 1, 0, cfg_Time.SHOW_NEW_CHAT_INFO_WITH_KEYBOARD);
					// For short lists of a watched target, a second setSelection after the scroll
					// delay makes sure the last row is in view.
					if (size <= 21)
					{
						if (WatchOnlineProfile.isWatch(targetId))
							message_queue.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									orgListView.setSelection(getData().size() - 1);
								}
							}, cfg_Time.SHOW_NEW_CHAT_INFO_WITH_KEYBOARD);
					}
				}
			} else if (new_message_unread_below > 0)
			{
				un_read_area.setVisibility(View.VISIBLE);
				if (new_message_unread_below > 99)
					new_message_unread.setText("99+");
				else
					new_message_unread.setText(new_message_unread_below + "");
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		// Runs for matching chats, and also after an exception.
		NotificationProfile.ClearTargetUnReadRecordCount(getApplicationContext(), targetId);
	}

	/**
	 * Central router for message_queue; each branch handles one code, and codes not listed are
	 * passed to the base class.
	 */
	@Override
	public void DispatchMessage(Message msg)
	{
		if (lg.isDebug())
			if (10 != msg.what && OperateType.REQUEST_SHOW_KEYBOARD != msg.what && OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what)
				lg.i(lg.fromHere(), lg._FUNC_(), "msg.what " + msg.what);
		switch (msg.what)
		{
			case 17:
				CanListenTogether();
				break;
			// Send failure receipt: the first row whose KEY_TIME equals the receipt time gets the
			// fail flag and the stored id, which a resend later uses.
			case 10: // 发送失败的回执，标记对应消息
				try
				{
					long time = ((Bundle) msg.obj).getLong(cfg_key.KEY_TIME);
					for (HashMap<String, Object> item : getData())
						if (time == ((Long) item.get(cfg_key.KEY_TIME)).longValue())
						{
							item.put(cfg_key.IM.IS_PUSH_FAIL, true);
							item.put(cfg_key.KEY_ID, ((Bundle) msg.obj).getLong(cfg_key.KEY_ID));
							break;
						}
					adapter.notifyDataSetChanged();
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			// Send success receipt: only a row already marked failed has its flag cleared and its
			// id updated; other rows with the same time are left alone.
			case 11: // 发送成功，去掉失败标记
				try
				{
					long time = ((Bundle) msg.obj).getLong(cfg_key.KEY_TIME);
					for (HashMap<String, Object> item : getData())
						if (time == ((Long) item.get(cfg_key.KEY_TIME)).longValue())
						{
							if (item.containsKey(cfg_key.IM.IS_PUSH_FAIL))
							{// if send ok,update key_id and remove push fail
								item.remove(cfg_key.IM.IS_PUSH_FAIL);
								item.put(cfg_key.KEY_ID, ((Bundle) msg.obj).getLong(cfg_key.KEY_ID));
							}
							break;
						}
					adapter.notifyDataSetChanged();
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			// History page ready. The flag is set after the rows are in, which releases any
			// waiting play-info sync.
			case 13:
				AckReadCacheFinisg(msg);
				readCacheFinihed = true;
				break;
			case 14:
				SendMessage((Bundle) msg.obj);
				break;
			case OperateType.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE:
				ReceiveMessageViaRongYun(msg);
				break;
			case OperateType.BROCAST_SEND_PRIVATE_CHAT_MESSAGE:
				SendMessageViaRongYun(msg);
				break;
			case 15:
				progresser.DrawProgress();
				break;
			case 16:
				progresser.UpdateOnlineStatu();
				break;
			case OperateType.PAGE_SWITCH:
				DispatchPageSwitchMessage(msg);
				break;
			case OperateType.BROCAST_KILL_CHAT_WINDOW:
				finish();
				break;
			// Shows the connected banner, fades it out 2 s later, and re-announces my current
			// track.
			case OperateType.BROCAST_RONGYUN_STATU_CONNECTED:
				network_state.setText(cfg_Notice.IM.CONNECTED);
				notice_network.setBackgroundColor(COLOR_CONNECT_SUCCESS);
				if (message_queue != null)
					message_queue.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							notice_network.setAlpha(0.0f);
							notice_network.invalidate();
						}
					}, 2000);
				else if (lg.isDebug())
					lg.e(lg.fromHere(), "[IMer]", "message_queue is NULL");
				TellTargetWhatMusicIamListening();
				break;
			case OperateType.BROCAST_RONGYUN_STATU_CONNECTING:
				network_state.setText(cfg_Notice.IM.CONNECTING);
				notice_network.setBackgroundColor(COLOR_CONNECTING);
				notice_network.setAlpha(0.8f);
				break;
			// Clearing the last shown track means the next sync after reconnect shows a play-info
			// row again.
			case OperateType.BROCAST_RONGYUN_STATU_DISCONNECTED:
				network_state.setText(cfg_Notice.IM.OFFLINE);
				notice_network.setBackgroundColor(COLOR_OFFLINE);
				notice_network.setAlpha(0.8f);
				IMProfile.UpdateTargetPlayInfoShowStatus(targetId, null);
				break;
			case OperateType.BROCAST_RONGYUN_STATU_NETWORK_UNAVAILABLE:
				network_state.setText(cfg_Notice.IM.OFFLINE);
				notice_network.setBackgroundColor(COLOR_OFFLINE);
				notice_network.setAlpha(0.8f);
				break;
			case OperateType.BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT:
				ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.IM.KICKED_OFFLINE);
				finish();
				break;
			case OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS:
				setAvatar();
				break;
			case OperateType.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS:
				if (UserInfoPool.isContainUser(targetId))
					header.setTitle(UserInfoPool.getUserInfo(targetId).getName());
				setAvatar();
				break;
			case OperateType.EMOTION_CHOSE:
				AckEmotionMessage(msg);
				break;
			// Opens the keyboard, then 32 ms later redraws and jumps to the bottom. If
			// isForEmotion is set and the keyboard height is known, it then requests the emotion
			// table.
			case OperateType.REQUEST_SHOW_KEYBOARD:
				un_read_area.setVisibility(View.GONE);
				ShowKeyBoard();
				inputBox.ForceHideEmotionTable();
				if (message_queue != null)
					message_queue.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								adapter.notifyDataSetChanged();
								if (getData().size() > 0)
									orgListView.setSelection(getData().size() - 1);
							} catch (Exception e)
							{
								if (lg.isDebug())
									e.printStackTrace();
							}
							if (isForEmotion && message_queue != null && mHeightOfKeyboard > 0)
							{
								message_queue.sendEmptyMessageDelayed(OperateType.REQUEST_SHOW_EMOTION_TABLE, 32);
								inputBox.ForceShowEmotionTable();
							}
							isForEmotion = false;
						}
					}, 32);
				break;
			// Hides the keyboard first. After 16 ms the emotion table is shown in its place with
			// ADJUST_PAN; after 32 ms the list jumps to the bottom.
			case OperateType.REQUEST_SHOW_EMOTION_TABLE:
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), lg._FUNC_(), "[SHOW] EMOTION_TABLE ");
					lg.i(lg.fromHere(), lg._FUNC_(), "isEmotionTableShow:" + isEmotionTableShow + " isKeyboardPopUp:" + isKeyboardPopUp);
				}
				HideKeyBoard();
				if (message_queue != null)
					message_queue.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							isEmotionTableShow = true;
							emotionTable.setVisibility(View.VISIBLE);
							inputBox.getInputWidge().requestFocus();
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						}
					}, 16);
				if (message_queue != null)
					message_queue.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								if (getData().size() > 0)
									orgListView.setSelection(getData().size() - 1);
								if (adapter != null)
									adapter.notifyDataSetChanged();
							} catch (Exception e)
							{
								if (lg.isDebug())
									e.printStackTrace();
							}
						}
					}, 32);
				break;
			case OperateType.REQUEST_HIDE_EMOTION_TABLE:
				if (lg.isDebug())
					lg.i(lg.fromHere(), lg._FUNC_(), "[HIDE] EMOTION_TABLE");
				if (message_queue != null)
					message_queue.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							isEmotionTableShow = false;
							ShowKeyBoard();
						}
					}, 32);
				break;
			// 播放状态的更新
			case OperateType.BROCAST_LOADING_MUISC:
				if (!(DataHelper.IsEmpty(IMProfile.GetListentargetId()) == false && IMProfile.GetListentargetId().equals(targetId)))
					TellTargetWhatMusicIamListening();
				UpdatePlayerState();
				break;
			case OperateType.BROCAST_PLAYING_MUISC:
			case OperateType.BROCAST_PLAY_PAUSE:
				UpdatePlayerState();
				break;
			case OperateType.BROCAST_PLAY_STOP:
			case OperateType.BROCAST_PLAY_STOP_AT_ACTIVITY:
				header.DispatchMessage(msg);
				UpdatePlayerState();
				break;
			default:
				super.DispatchMessage(msg);
				break;
		}
	}

	/**
	 * Same steps as the cancel branch of the listen-together button, triggered by code 17.
	 */
	public void CanListenTogether()
	{
		new ListenTogetherMessageSender(getApplicationContext(), targetId, Conversation.ConversationType.PRIVATE, false);
		listen_together.setImageResource(R.drawable.icon_im_listen_together);
		adapter.notifyDataSetChanged();
		if (UserInfoPool.isContainUser(targetId))
			music_info_area_title.setText(UserInfoPool.getUserInfo(targetId).getName() + "正在听");
		try
		{
			Intent intent = new Intent();
			intent.setClass(IntroducePrivateChatActivity.this, PlayService.class);
			intent.putExtra(cfg_key.KEY_OPERATECODE, 31);
			intent.putExtra(cfg_key.KEY_FILEPATH, "");
			startService(intent);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Handles page-switch codes read from the bundle's "url". 22 opens another user's detail page,
	 * while your own profile goes to the base class. 41 opens search. 110 toggles the music panel.
	 * 54 leaves the window. 112 re-reads the watch state and briefly shows notice_what_open.
	 */
	public void DispatchPageSwitchMessage(Message msg)
	{
		Bundle bundle = (Bundle) msg.obj;
		int url = bundle.getInt("url");
		if (lg.isDebug())
			lg.i(lg.fromHere(), "OperateType.PAGE_SWITCH", "url = " + url);
		switch (url)
		{
			// 用户详情页
			case 22:
				if (DataHelper.IsEmpty(UserProfile.getToken()) == false && UserProfile.getId().equals(bundle.get(cfg_key.KEY_UID)) == true)
					super.DispatchMessage(msg);
				else
				{
					Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_USER_DETAIL);
					try
					{
						Intent intent = DataHelper.getUserDetailIntent(bundle);
						intent.setClass(this, NewUserDetailOther.class);
						intent.putExtra(cfg_key.KEY_FROM, targetId);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
				}
				break;
			// 跳转到搜索主页
			case 41:
				GotoSearchPage();
				break;
			case 110:
				try
				{
					if (lg.isDebug())
						lg.i(lg.fromHere(), "[IMer]", "isDowning:" + isDowning + " isUping:" + isUping + " downFinish:" + downFinish);
					// The toggle is ignored while either slide is running; otherwise a panel that
					// is down is hidden and anything else is shown.
					if (isDowning == false && isUping == false) // 没有正在执行动画
					{
						if (downFinish == true) // 已经降下去了，可以收回去了
							HideMusicInfo();
						else
							ShowMusicIno();
					}
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			// 离开聊天窗口
			case 54:
				try
				{
					new StayInChatWindowMessageSender(getApplicationContext(), targetId, Conversation.ConversationType.PRIVATE, false);
					if (IMProfile.GetListentargetId().equals(targetId) == false)
						IMProfile.UpdateTargetPlayInfo(targetId, null);
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				finish();
				this.overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
				break;
			case 112:
				isWatchTargetOnlineStatu = WatchOnlineProfile.isWatch(targetId);
				if (lg.isDebug())
					lg.i(lg.fromHere(), "[IMer]", "isWatchTargetOnlineStatu " + isWatchTargetOnlineStatu);
				try
				{
					if (isWatchTargetOnlineStatu)
					{
						AnimationHelper.addGraduallyShowAnimationByDuration(notice_what_open, 1000);
						message_queue.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								AnimationHelper.addGraduallyDisappearAnimationByDuration(notice_what_open, 500);
							}
						}, 2500);
					}
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;

			default:
				super.DispatchMessage(msg);
				break;
		}
	}

	public void GotoSearchPage()
	{
		Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_SEARCH);
		try
		{
			Intent intent = new Intent();
			intent.putExtra(cfg_key.KEY_MSG, "PageSwitch.TO_SEARCH_PAGE");
			intent.setClass(IntroducePrivateChatActivity.this, Search.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Refreshes avatars on the visible list rows and the header, only when the base class's
	 * NeedTimer is set; rows off screen refresh when they are bound again.
	 */
	public void setAvatar()
	{
		if (NeedTimer)
		{
			try
			{
				int len = orgListView.getChildCount(), i;
				for (i = 0; i < len; ++i)
				{
					View child = orgListView.getChildAt(i);
					if (child != null)
					{
						if (child instanceof ChatItemOther)
							((ChatItemOther) child).updateAvatar();
						else if (child instanceof ChatItemSelf)
							((ChatItemSelf) child).updateAvatar();
						else if (child instanceof ChatItemShareMuzzikOther)
							((ChatItemShareMuzzikOther) child).updateAvatar();
						else if (child instanceof ChatItemShareMuzzikSelf)
							((ChatItemShareMuzzikSelf) child).updateAvatar();
						else if (child instanceof ChatItemMusicInfo)
							((ChatItemMusicInfo) child).updateAvatar();
					}
				}
				if (header != null)
					header.UpdataAvatar();
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
		}
	}

	/**
	 * Updates play buttons on visible muzzik and music-info rows after playback changes.
	 */
	public void UpdatePlayerState()
	{
		try
		{
			int len = orgListView.getChildCount(), i;
			for (i = 0; i < len; ++i)
			{
				View child = orgListView.getChildAt(i);
				if (child != null)
				{
					if (child instanceof ChatItemShareMuzzikOther)
						((ChatItemShareMuzzikOther) child).UpdatePlayerState();
					else if (child instanceof ChatItemShareMuzzikSelf)
						((ChatItemShareMuzzikSelf) child).UpdatePlayerState();
					else if (child instanceof ChatItemMusicInfo)
						((ChatItemMusicInfo) child).UpdateListenTogetherButton();
				}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	public void AckEmotionMessage(Message msg)
	{
		int pos = msg.arg1;
		inputBox.AckEmotionMessage(pos);
	}

	boolean isForEmotion = false;

	/**
	 * imm is fetched once and reused; the flags record that the keyboard is up and has been shown
	 * at least once.
	 */
	public void ShowKeyBoard()
	{
		try
		{
			if (imm == null)
				imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputBox.getInputWidge(), 0);
			inputBox.requestFocus();
			hasEverShowKeyboard = true;
			isKeyboardPopUp = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void HideKeyBoard()
	{
		try
		{
			if (imm == null)
				imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			isKeyboardPopUp = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates the list lazily and keeps that instance, which is also the adapter's data.
	 */
	public ArrayList<HashMap<String, Object>> getData()
	{
		if (arr == null)
			arr = new ArrayList<HashMap<String, Object>>();
		return arr;
	}

	boolean isEmotionTableShow = false;

	/**
	 * Back first closes an open emotion table and consumes the key. Otherwise it drops the
	 * target's play info unless we are listening together and finishes; super.onKeyDown is still
	 * called afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (lg.isDebug())
			lg.i(lg.fromHere(), lg._FUNC_(), "keyCode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (emotionTable.getVisibility() == View.VISIBLE)
			{
				emotionTable.setVisibility(View.GONE);
				isEmotionTableShow = false;
				inputBox.ForceHideEmotionTable();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				return true;
			} else
			{
				if (message_queue != null)
					message_queue.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								if (adapter != null)
									adapter.notifyDataSetChanged();
								if (getData().size() > 0)
									orgListView.setSelection(getData().size() - 1);
							} catch (Exception e)
							{
								if (lg.isDebug())
									e.printStackTrace();
							}
						}
					}, 16);
				if (keyCode == KeyEvent.KEYCODE_BACK)
					try
					{
						if (IMProfile.GetListentargetId().equals(targetId) == false)
							IMProfile.UpdateTargetPlayInfo(targetId, null);
					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
				finish();
				this.overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
			}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Avatars are refreshed 320 ms after resume, and the private chat notification is cleared
	 * through BackgroundService.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		if (message_queue != null)
			message_queue.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setAvatar();
				}
			}, 320);
		BackgroundService.PostEmptyMessage(OperateType.CLEAR_NOTIFICATION_PRIVATE_CHAT);
	}

	/**
	 * Marks this conversation read and clears its unread counts each time the window leaves the
	 * foreground.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		NotificationProfile.ClearTargetUnReadRecordCount(getApplicationContext(), targetId);
		IMProfile.ReleaseUnReadSum(targetId);
		NotificationProfile.markPrivateChatRead(Conversation.ConversationType.PRIVATE, targetId);
	}

	/**
	 * Releases the row list and recycles the header and progress views; any failure while
	 * recycling is ignored.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		GabageCollectionHelper.ReleaseList(arr);
		touchListner = null;
		scrollListner = null;
		UnReadClick = null;
		try
		{
			header.recycle();
			progresser.recycle();
		} catch (Exception e)
		{
		}
	}
}
