/*
 * Runs a one-to-one chat screen. It loads stored chat history page by page on a worker thread,
 * shows incoming and outgoing messages in one list, and reacts to connection, player and
 * listen-together events. All work funnels through one Handler, message_queue, whose
 * DispatchMessage routes broadcast codes, page-switch codes and small numeric codes to the methods
 * below; the receivers built in RegisterBrocast feed it. The rows live in the single list returned
 * by getData(), shared by the adapter, the paging reader and every message handler, so each change
 * to it is followed by notifyDataSetChanged. InitMessage must run before InitPannel,
 * RegisterBrocast and InitData, because all three hand message_queue onward.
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
import com.jallemex.Muzzik.IM.util.FocusMessageSender;
import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.IM.util.IMReceiveMessageDispatcher;
import com.jallemex.Muzzik.IM.util.ListenTogetherMessageSender;
import com.jallemex.Muzzik.IM.util.MuzzikMessageSender;
import com.jallemex.Muzzik.IM.util.PingMessageSender;
import com.jallemex.Muzzik.IM.util.StayInChatWindowMessageSender;
import com.jallemex.Muzzik.IM.util.SynPlayMusicMessageSender;
import com.jallemex.Muzzik.IM.util.TextMessageSender;
import com.jallemex.Muzzik.IM.view.ChatInputBox;
import com.jallemex.Muzzik.IM.view.ChatItemListenTogetherRecord;
import com.jallemex.Muzzik.IM.view.ChatItemMusicInfo;
import com.jallemex.Muzzik.IM.view.ChatItemOther;
import com.jallemex.Muzzik.IM.view.ChatItemSelf;
import com.jallemex.Muzzik.IM.view.ChatItemShareMuzzikOther;
import com.jallemex.Muzzik.IM.view.ChatItemShareMuzzikSelf;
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

import datatype.UserInfo;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import model.TwDetailPool;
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

@SuppressLint("ResourceAsColor")
public class PrivateChatActivity extends BaseActivity
{
	/**
	 * Built in code by InitListView rather than taken from the layout, and hosted as the only page
	 * of vPager.
	 */
	ListView orgListView;
	FriendChatAdapter adapter;
	EmotionTable emotionTable;
	/**
	 * Rows of the chat: older history pages are inserted at the front and live messages are
	 * appended at the end. It is created lazily by getData(), so always reach it through that
	 * method.
	 */
	ArrayList<HashMap<String, Object>> arr;
	TextView network_state;
	RelativeLayout progress_and_network_area;
	RelativeLayout notice_network;
	PrivateChatTitleView header;
	RelativeLayout music_info_area;
	TextView music_name;
	TextView music_artist;
	TextView music_info_area_title;
	ChatInputBox inputBox;
	RelativeLayout notice_what_open;
	RelativeLayout root;
	ViewPager vPager;
	ImageView listen_together;

	FrameLayout un_read_area;
	TextView new_message_unread;

	/**
	 * mHeightOfKeyboard and mHeightOfTitleBar are measured once by layoutListener; hightDiff holds
	 * the last measured gap between the root view height and the visible window frame.
	 */
	int mHeightOfKeyboard = 0;
	int mHeightOfTitleBar = 0;
	int hightDiff;

	/**
	 * Last heights saved through cfg_Device. InitData loads them so the emotion table can be sized
	 * before the keyboard is measured again, and layoutListener writes one back only when a new
	 * measurement differs from it.
	 */
	int cacheHeightOfKeyboard = 0;
	int cacheHeightOfTitlebar = 0;

	/**
	 * Background colours of the notice_network banner for the offline, connecting and connected
	 * states.
	 */
	int COLOR_OFFLINE = Color.rgb(246, 105, 48);
	int COLOR_CONNECTING = Color.rgb(254, 164, 44);
	int COLOR_CONNECT_SUCCESS = Color.rgb(48, 191, 167);

	/**
	 * Count of rows added while the list was not near its bottom. It is shown on
	 * new_message_unread, reading 99+ above 99, and reset when the user reaches the last row, taps
	 * the badge or opens the keyboard.
	 */
	int new_message_unread_below = 0;

	String targetId;
	/**
	 * Snapshot of WatchOnlineProfile.isWatch(targetId). It is refreshed 800 ms after creation and
	 * on page-switch code 112, and passed to the history query.
	 */
	boolean isWatchTargetOnlineStatu = false;
	/**
	 * Cleared only by the kill-window broadcast when the last opened target is this one, so that
	 * onDestroy then leaves IMProfile's last-open id as it is.
	 */
	boolean needReleaseOpenStatu = true;

	/**
	 * Hint image added on top of the root layout by CheckIfNeedNoticeFocusTarget; the two
	 * animations bounce it and notice_count counts the completed down moves.
	 */
	ImageView notice_watch_statu = null;

	TranslateAnimation up_animation = null;
	TranslateAnimation down_animation = null;
	int notice_count = 0;

	Handler message_queue;

	/**
	 * Music panel state: isDowning and isUping are true while the show or hide slide runs,
	 * downFinish means the panel is shown, upFinish that HideMusicInfo hid it. ShowMusicIno,
	 * HideMusicInfo and page-switch 110 read these so that no slide starts in the middle of
	 * another.
	 */
	boolean isDowning = false;
	boolean downFinish = false;
	boolean isUping = false;
	boolean upFinish = false;

	/**
	 * Paging cursor for ReadCache: 0 means the first page, afterwards the id of the last record
	 * processed, and -1 once a page comes back empty, which stops any further reads.
	 */
	long lstRecord = 0;
	/**
	 * Set after the first history page is handled; DispatchSynPlayInfoMessage holds its work back
	 * until then.
	 */
	boolean readCacheFinihed = false;

	InputMethodManager imm = null;
	boolean hasEverShowKeyboard = false;
	/**
	 * Set by ShowKeyBoard and cleared by HideKeyBoard; while true, new rows scroll in with the
	 * longer SHOW_NEW_CHAT_INFO_WITH_KEYBOARD duration.
	 */
	boolean isKeyboardPopUp = false;
	IconButton search;

	View.OnClickListener UnReadClick;
	AbsListView.OnScrollListener scrollListner;
	View.OnTouchListener touchListner;

	ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	boolean isEmotionTableShow = false;

	boolean isForEmotion = false;

	/**
	 * Built on first use by ShowMusicIno and reused afterwards. The hideAnimation field below is
	 * handled differently, because FastHideMusicInfo replaces it at start-up.
	 */
	TranslateAnimation showAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Tag names this screen in logs and analytics events, and is handed on to the header and
		// the adapter.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

		// It is sent before RegisterBrocast builds this window's own receivers.
		BrocastHelper.SendKillChatWindowBrocast(getApplicationContext()); // 杀死其他的ChatWindow窗口

		// ADJUST_RESIZE shrinks the root view when the keyboard opens, and layoutListener measures
		// that shrink to learn the keyboard height; the keyboard starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The handler must exist before InitPannel, since the header, the emotion table and the
		// receivers are all registered with it.
		InitMessage();
		// InitPannel returns false after calling finish() when no usable target id arrives, so
		// nothing else is set up.
		if (InitPannel()) // 初始化界面
		{
			RegisterBrocast(); // 创建IM所需广播接收器
			InitData(); // 初始化数据
			// Tells the peer that this user is now in the chat window; the matching false message
			// is sent when the window is left through the back key or page-switch 54.
			new StayInChatWindowMessageSender(getApplicationContext(), targetId, Conversation.ConversationType.PRIVATE);
			WatchOnlineProfile.IfNullInit(getApplicationContext(), targetId);
			if (lg.isDebug())
			{
				lg.i(lg.fromHere(), "[IMer]", "cacheScore:" + IMProfile.GetCacheScore(targetId));
			}

			if (message_queue != null)
			{
				// The watch flag is read before ReadCache, because the history query and the stay,
				// scan and play rows depend on it.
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
				// Runs after the 800 ms task has refreshed isWatchTargetOnlineStatu, which
				// CheckIfNeedShowProgress depends on.
				message_queue.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						CheckIfNeedShowProgress();
					}
				}, 1600);
			}

			// Announces the watch state to the peer: the shorter constructor when this user
			// watches the target, the form with false otherwise.
			if (WatchOnlineProfile.isWatch(targetId))
				new FocusMessageSender(getApplicationContext(), targetId, Conversation.ConversationType.PRIVATE);
			else
				new FocusMessageSender(getApplicationContext(), targetId, Conversation.ConversationType.PRIVATE, false);
		}
	}

	/**
	 * 检查是否需要显示连接进度条
	 */
	public void CheckIfNeedShowProgress()
	{
		// Nothing is scheduled unless online status is watched. An offline target is pinged at
		// once and code 16, left to the base class, follows 2 s later; an online target is pinged
		// after one PING_TIME_EXPIRE_LIMIT.
		if (isWatchTargetOnlineStatu)
		{
			if (!IMHelper.isTargetOnline(lg.fromHere(), targetId))
			{
				PingTarget();
				message_queue.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						message_queue.sendEmptyMessage(16);
					}
				}, 2000);
			}
			else
			{
				message_queue.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						PingTarget();
					}
				}, cfg_Time.PING_TIME_EXPIRE_LIMIT);
			}
		}
	}

	/**
	 * 检查是否需要提示关注状态
	 */
	public void CheckIfNeedNoticeFocusTarget()
	{
		try
		{
			// The hint is shown only for an unwatched target and only while KEY_NOTICE_WATCH_STATU
			// is empty; the timestamp written once the bounce starts keeps it from showing again.
			if (!WatchOnlineProfile.isWatch(targetId))
			{
				String notice_time = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_NOTICE_WATCH_STATU);
				if (DataHelper.IsEmpty(notice_time))
				{
					notice_watch_statu = new ImageView(getApplicationContext());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
					UIHelper.setImageViewResource(getApplicationContext(), notice_watch_statu,
							R.drawable.icon_im_guide_watch_statu);
					// The size comes from the drawable's intrinsic size passed through dip2px, and
					// the image sits 60 dp below the top and 5 dp in from the right edge.
					params.width = DataHelper.dip2px(getApplicationContext(),
							notice_watch_statu.getDrawable().getIntrinsicWidth());
					params.height = DataHelper.dip2px(getApplicationContext(),
							notice_watch_statu.getDrawable().getIntrinsicHeight());
					params.topMargin = DataHelper.dip2px(getApplicationContext(), 60);
					params.rightMargin = DataHelper.dip2px(getApplicationContext(), 5);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					((RelativeLayout) findViewById(R.id.root)).addView(notice_watch_statu, params);

					// Up and down moves of 10 dp, 1 s each, chained by their listeners: the end of
					// up starts down, and the end of down starts up until notice_count passes 2.
					// Trace: down ends 1 and 2 restart up, down end 3 removes the hint, so it
					// bounces three times in about 6 s.
					up_animation = new TranslateAnimation(0, 0, 0, -DataHelper.dip2px(getApplicationContext(), 10));
					up_animation.setInterpolator(new LinearInterpolator());
					up_animation.setDuration(1000);
					up_animation.setFillAfter(true);
					up_animation.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							// A null message_queue stops the chain; an exception from a view that
							// was already removed is ignored.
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
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							if (message_queue != null)
								if (++notice_count > 2)
									message_queue.post(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												notice_watch_statu.clearAnimation();
												notice_watch_statu.setVisibility(View.GONE);
												((RelativeLayout) findViewById(R.id.root))
														.removeView(notice_watch_statu);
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
								else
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
					// Its non-empty value is what keeps the hint from showing on later openings.
					ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_NOTICE_WATCH_STATU,
							"" + DataHelper.CgetCurrentTimeStamp());
				}

			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();

		}
	}

	private void ShowMusicIno()
	{
		// The slide is built once: from 90 dp above its place down into it in 320 ms, held there
		// by fillAfter.
		if (showAnimation == null)
		{
			showAnimation = new TranslateAnimation(0, 0, -DataHelper.dip2px(getApplicationContext(), 90), 0);
			showAnimation.setInterpolator(new LinearInterpolator());
			showAnimation.setDuration(320);
			showAnimation.setFillAfter(true);
			showAnimation.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{
					// The start of the slide sets all four flags to sliding down, clears the old
					// texts, and shows the listen-together button unless the target already
					// listens to this user.
					isDowning = true;
					downFinish = false;
					isUping = false;
					upFinish = false;
					music_name.setText("");
					music_artist.setText("");
					music_info_area_title.setText("");
					if (!IMHelper.IsTargetListenToMe(targetId))
						listen_together.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					isDowning = false;
					downFinish = true;
					try
					{
						// The end fills the panel from IMProfile: name and artist from the
						// target's last play info, then one of three titles. Listening together
						// when this target is the listen target; the listening-with-you title plus
						// this device's current track when the target listens to this user;
						// otherwise the is-listening title. A name appears only for users already
						// in UserInfoPool.
						Object lastPlayMusic = IMProfile.GetTargetPlayInfo(targetId);
						if (lastPlayMusic instanceof JSONObject)
						{
							music_name.setText(((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICNAME));
							music_artist.setText(((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICARTIST));
						}
						if (IMProfile.GetListentargetId().equals(targetId))
							music_info_area_title.setText(cfg_Notice.IM.NOTICE_LISTEN_TOGETHER);
						else if (IMHelper.IsTargetListenToMe(targetId))
						{
							if (UserInfoPool.isContainUser(targetId))
							{
								music_info_area_title.setText(UserInfoPool.getUserInfo(targetId).getName() + "正在和你一起听");

								music_name.setText(PlayQueue.getCurrentPlayMusicName());
								music_artist.setText(PlayQueue.getCurrentPlayMusicArtist());

							}
						}

						else
						{
							if (UserInfoPool.isContainUser(targetId))
								music_info_area_title.setText(UserInfoPool.getUserInfo(targetId).getName() + "正在听");
						}

					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
					// The button is hidden when the target listens to this user; otherwise it
					// shows the cancel icon when already listening together with this target, else
					// the join icon.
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

					// The panel hides itself 3 s after it has finished showing.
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
			// Ignored while a hide slide runs or when the panel is already shown.
			if (!isUping)
				if (!downFinish)
					music_info_area.startAnimation(showAnimation);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();

		}
	}

	TranslateAnimation hideAnimation;

	private void HideMusicInfo()
	{
		// Lazy 352 ms slide back up by 90 dp. FastHideMusicInfo sets hideAnimation to null after
		// its instant hide, so the first call here builds this slower version.
		if (hideAnimation == null)
		{
			hideAnimation = new TranslateAnimation(0, 0, 0, -DataHelper.dip2px(getApplicationContext(), 90));
			hideAnimation.setInterpolator(new LinearInterpolator());
			hideAnimation.setDuration(352);
			hideAnimation.setFillAfter(true);
			hideAnimation.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{
					isUping = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				// The end marks the panel hidden and clears the show flags, so the next toggle can
				// show it again; the button is hidden with it.
				@Override
				public void onAnimationEnd(Animation animation)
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
			// Ignored while either slide runs or when the panel is already hidden.
			if (!isUping && !isDowning)
				if (!upFinish)
					music_info_area.startAnimation(hideAnimation);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Called after the first history page is shown, so the shared item lands below the existing
	 * history. The KEY_FROM extra of the launching intent picks a share of a post or of a link;
	 * any other value does nothing.
	 */
	public void CheckIfForShareMuzzik()
	{
		try
		{
			if (transferData != null)
			{
				if (transferData.containsKey(cfg_key.KEY_FROM))
				{
					if (cfg_key.IM.SHARE_MUZZIK_TO_CHAT.equals(transferData.getString(cfg_key.KEY_FROM)))
						ShareMuzzik();
					else if (cfg_key.IM.SHARE_URL_TO_CHAT.equals(transferData.getString(cfg_key.KEY_FROM)))
						ShareUrl();
				}
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Sends the title, two newlines and the link as an ordinary text message by posting
	 * BROCAST_SEND_PRIVATE_CHAT_MESSAGE to this window's own handler, then broadcasts a record
	 * copy with id 0 tagged SHARE_URL_TO_CHAT. AddTextMessage skips bundles carrying that tag, so
	 * if that copy reaches it the link still shows only once. An empty link sends nothing.
	 */
	private void ShareUrl()
	// 分享链接
	{
		String url = transferData.getString(cfg_key.KEY_URL);
		if (!DataHelper.IsEmpty(url))
		{
			Message msg = new Message();
			Bundle bundle = new Bundle();
			String title = transferData.getString(cfg_key.KEY_TITLE);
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
				BrocastHelper.SendReceivePrivateChatRecordMessage(getApplicationContext(), params); // 将分享的链接追加到最近聊天列表
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
		}
	}

	/**
	 * The same two-step share for a post. The detail JSON comes from the
	 * cfg_cache.cacheMuzzikDetail store keyed by msgid and is sent together with the msgid, so
	 * AddShareMuzzikMessage takes its msgid branch. A missing or empty cache entry, or one equal
	 * to cfg_Error.msg_deleted, sends nothing and only logs.
	 */
	private void ShareMuzzik()
	// 分享MUZZIK
	{
		String msgid = transferData.getString(cfg_key.KEY_MSGID);
		if (!DataHelper.IsEmpty(msgid))
		{
			String cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), msgid); // 获取详情数据
																													// 准备分享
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
					BrocastHelper.SendReceivePrivateChatRecordMessage(getApplicationContext(), params); // 将分享消息追加到聊天记录
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
			else
			{
				if (lg.isDebug())
					lg.i(lg.fromHere(), lg._FUNC_(), "Cache is NULL or Delete" + " msgid:" + msgid
							+ " cache:" + cache);
				// 如果没有缓存 则什么都不做
			}
		}
	}

	/**
	 * Loads one page of stored chat records off the main thread and hands it back as message 13,
	 * which DispatchMessage passes to AckReadCacheFinisg. The query takes lstRecord as its cursor
	 * plus the watch flag; a cursor of -1 means no older records remain, and the call then does
	 * nothing.
	 */
	private void ReadCache(String from)
	{
		if (lg.isDebug())
			lg.e(lg.fromHere(), "[IMer]", "[ReadCache] " + from);
		if (lstRecord >= 0)
		{
			try
			{
				// Shows the adapter's loading state; StopLoading in AckReadCacheFinisg ends it.
				adapter.Loading();
			} catch (Exception e)
			{

			}
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						ArrayList<HashMap<String, Object>> arr = DataBaseOperater.GetChatRecord(
								getApplicationContext(), targetId, lstRecord, isWatchTargetOnlineStatu);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						// The batch crosses threads as its string form under KEY_LST and is
						// rebuilt with JSONArray on the main thread.
						bundle.putString(cfg_key.KEY_LST, arr.toString());
						msg.what = 13;
						msg.obj = bundle;
						// The first page (cursor 0) is delivered at once; every later page is
						// delivered 800 ms after the query.
						if (message_queue != null)
							if (0 == lstRecord)
								message_queue.sendMessage(msg);
							else
								message_queue.sendMessageDelayed(msg, 800);
					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Turns one page of stored records into list rows. Each record's KEY_JSONSTR is parsed and
	 * handled by its message type; every accepted row is inserted at index 0, so the page lands
	 * above what is already shown and, within a batch, a later record ends up above an earlier
	 * one. IsRepeat skips ids already present. A record that fails to parse is skipped alone by
	 * the inner catch.
	 */
	private void AckReadCacheFinisg(Message msg)
	{
		try
		{
			adapter.StopLoading();
			boolean needSelectLast = false;
			// lstRecord is still 0 only for the first page, which scrolls to the bottom and also
			// runs the share and introduction checks.
			if (0 == lstRecord)
				needSelectLast = true;
			Bundle bundle = (Bundle) msg.obj;
			String jsonString = bundle.getString(cfg_key.KEY_LST);
			JSONArray jsonArray = new JSONArray(jsonString);
			int len = jsonArray.length();
			int add_sum = 0;

			for (int i = 0; i < len; i++)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
					String jsonString1 = item.optString(cfg_key.KEY_JSONSTR);
					JSONObject jsonObject = new JSONObject(jsonString1);
					String type = jsonObject.optString(cfg_key.IM.MESSAGE_TYPE);

					if (type.equals(cfg_key.IM.MESSAGE_TYPE_TEXT))
					// 处理聊天文本
					{
						HashMap<String, Object> dialog = new HashMap<String, Object>();
						long id = item.getLong(cfg_key.KEY_ID);
						if (!IsRepeat(id + ""))
						{

							dialog.put(cfg_key.KEY_ID, id);
							dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
							dialog.put(cfg_key.KEY_UID, jsonObject.getString(cfg_key.IM.SENDER_ID));
							dialog.put(cfg_key.KEY_MSG, jsonObject.getString(cfg_key.KEY_MSG));
							dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
							// A stored IS_PUSH_FAIL of 1 marks a message whose send failed, and
							// the row keeps that flag.
							if (item.has(cfg_key.IM.IS_PUSH_FAIL) && 1 == item.getLong(cfg_key.IM.IS_PUSH_FAIL))
								dialog.put(cfg_key.IM.IS_PUSH_FAIL, true);
							getData().add(0, dialog);
							add_sum++;
							// For text and shared-post records the cursor advances only when a row
							// is added; for the status types further down it advances even when
							// the row is skipped.
							lstRecord = item.getLong(cfg_key.KEY_ID);
						}
					}
					else if (type.equals(cfg_key.IM.MESSAGE_TYPE_MUZZIK)) // 处理MUZZIK分享
					{
						TwDetailAckData Data = new TwDetailAckData();
						JSONObject insertData = new JSONObject(jsonString1);
						String insertString = insertData.optString(cfg_key.KEY_JSONSTR);
						// Backslashes are stripped from the embedded detail JSON before parsing;
						// the row is kept only when TwDetailAckData accepts it and yields a msgid,
						// and the detail is then cached under that msgid.
						insertString = insertString.replace("\\", "");
						if (Data.GetData(new JSONObject(insertString)) != null)
						{
							HashMap<String, Object> dialog = new HashMap<String, Object>();
							long id = item.getLong(cfg_key.KEY_ID);
							if (!IsRepeat(id + "") && !DataHelper.IsEmpty(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
							{
								dialog.put(cfg_key.KEY_ID, id);
								dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
								dialog.put(cfg_key.KEY_UID, jsonObject.getString(cfg_key.IM.SENDER_ID));
								dialog.put(cfg_key.KEY_MSGID, Data.GetValuefromKey(cfg_key.KEY_MSGID));
								dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
								if (item.has(cfg_key.IM.IS_PUSH_FAIL) && 1 == item.getLong(cfg_key.IM.IS_PUSH_FAIL))
									dialog.put(cfg_key.IM.IS_PUSH_FAIL, true);
								getData().add(0, dialog);
								CacheHelper.addTwCacheIfNoCache(getApplicationContext(),
										Data.GetValuefromKey(cfg_key.KEY_MSGID), insertString); // 建立音乐ID与缓存的层级对应关系
																								// 并同时存储MUZZIK详情缓存
								add_sum++;

								lstRecord = item.getLong(cfg_key.KEY_ID);

							}
						}
					}
					else if (type.equals(cfg_key.IM.MESSAGE_TYPE_STAY_INFO))
					{
						// Stay, scan and play rows are shown only while the target is watched; the
						// cursor moves past them either way.
						lstRecord = item.getLong(cfg_key.KEY_ID);
						if (WatchOnlineProfile.isWatch(targetId))
						{
							HashMap<String, Object> dialog = new HashMap<String, Object>();
							long id = item.getLong(cfg_key.KEY_ID);
							if (!IsRepeat(id + ""))
							{
								dialog.put(cfg_key.KEY_ID, id);
								dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
								dialog.put(cfg_key.KEY_UID, targetId);
								dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_STAY_INFO);
								dialog.put(cfg_key.IM.MESSAGE_TYPE_STAY_INFO,
										jsonObject.opt(cfg_key.IM.MESSAGE_TYPE_STAY_INFO));
								getData().add(0, dialog);
								add_sum++;
							}
						}
					}
					else if (type.equals(cfg_key.IM.MESSAGE_TYPE_SCAN))
					{
						lstRecord = item.getLong(cfg_key.KEY_ID);
						if (WatchOnlineProfile.isWatch(targetId))
						{
							HashMap<String, Object> dialog = new HashMap<String, Object>();
							long id = item.getLong(cfg_key.KEY_ID);
							if (!IsRepeat(id + ""))
							{
								// A scan record of type KEY_USER needs no payload; one of type
								// KEY_MUZZIK carries a detail JSON that is parsed and cached like
								// a shared post. Other scan types are dropped.
								String scanType = jsonObject.optString(cfg_key.KEY_TYPE);
								if (!DataHelper.IsEmpty(scanType))
								{
									if (cfg_key.KEY_USER.equals(scanType))
									{
										dialog.put(cfg_key.KEY_ID, id);
										dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
										dialog.put(cfg_key.KEY_UID, targetId);
										dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_SCAN);
										dialog.put(cfg_key.KEY_TYPE, scanType);
										getData().add(0, dialog);
										add_sum++;
									}
									else if (cfg_key.KEY_MUZZIK.equals(scanType))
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
											add_sum++;
											CacheHelper.addTwCacheIfNoCache(getApplicationContext(),
													Data.GetValuefromKey(cfg_key.KEY_MSGID), insertString);
										}
									}
								}
							}
						}
					}
					else if (type.equals(cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK))
					{
						lstRecord = item.getLong(cfg_key.KEY_ID);
						if (WatchOnlineProfile.isWatch(targetId))
						{
							HashMap<String, Object> dialog = new HashMap<String, Object>();
							long id = item.getLong(cfg_key.KEY_ID);
							if (!IsRepeat(id + ""))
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
									add_sum++;
									CacheHelper.addTwCacheIfNoCache(getApplicationContext(),
											Data.GetValuefromKey(cfg_key.KEY_MSGID), insertString);
								}
							}
						}
					}
					else if (type.equals(cfg_key.IM.MESSAGE_TYPE_LISTENTOGETHER))
					{
						// Listen-together history rows need a music name, artist and hash; records
						// missing any of them are dropped.
						lstRecord = item.getLong(cfg_key.KEY_ID);
						if (!IsRepeat(lstRecord + "") && jsonObject.has(cfg_key.KEY_MUSICNAME)
								&& jsonObject.has(cfg_key.KEY_MUSICARTIST) && jsonObject.has(cfg_key.KEY_MUSICHASH))
						{
							HashMap<String, Object> dialog = new HashMap<String, Object>();
							dialog.put(cfg_key.KEY_ID, lstRecord);
							dialog.put(cfg_key.KEY_TIME, item.getLong(cfg_key.KEY_TIME));
							dialog.put(cfg_key.KEY_UID, targetId);
							dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_LISTENTOGETHER);
							dialog.put(cfg_key.KEY_TYPE, cfg_key.IM.MESSAGE_TYPE_LISTENTOGETHER);
							dialog.put(cfg_key.KEY_MUSICNAME, jsonObject.optString(cfg_key.KEY_MUSICNAME));
							dialog.put(cfg_key.KEY_MUSICARTIST, jsonObject.optString(cfg_key.KEY_MUSICARTIST));
							dialog.put(cfg_key.KEY_MUSICHASH, jsonObject.optString(cfg_key.KEY_MUSICHASH));
							if (lg.isDebug())
								lg.i(lg.fromHere(), "[IMer]", jsonObject.optString(cfg_key.KEY_MUSICNAME)
										+ " " + jsonObject.optString(cfg_key.KEY_MUSICARTIST));
							getData().add(0, dialog);
							add_sum++;
						}
					}
				} catch (Exception e)
				{
				}
			}

			if (lg.isDebug())
				lg.i(lg.fromHere(), "[IMer]", "len:" + len + " lstRecord:" + lstRecord
						+ " needSelectLast:" + needSelectLast);

			// An empty page sets the cursor to -1 and ends paging. Example: after the oldest page
			// has been read, the next scroll to the top returns len 0, and every later ReadCache
			// call returns at once.
			if (len == 0) // 翻页的时候读取不到数据了
			{
				lstRecord = -1;
			}
			else
			{
				adapter.notifyDataSetChanged();
			}

			// Keeps the reading position once older rows are inserted above. Example: with first
			// visible position 0 and 10 rows added, setSelection(9) selects the newest inserted
			// row, directly above the old top row, which has moved to position 10.
			if (needSelectLast && getData().size() > 0)
				orgListView.setSelection(getData().size() - 1);
			else if (add_sum > 0)
			{
				int pos = orgListView.getFirstVisiblePosition();
				orgListView.setSelection(pos + add_sum - 1);
			}

			if (needSelectLast)
				CheckIfForShareMuzzik();

			// The introduction rows are added only for the KEY_XIAOMAMEI conversation and only on
			// its first page.
			if (needSelectLast && !DataHelper.IsEmpty(targetId) && cfg_key.KEY_XIAOMAMEI.equals(targetId))
				ShowIntroduction();

		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Builds receivers after the base class and the player broadcasts are set up. brocast_types
	 * and brocats_codes are parallel lists: the loop pairs entry i of each into one receiver that
	 * forwards to message_queue with that code, so adding a type without its code would shift
	 * every later pair.
	 */
	public void RegisterBrocast()
	{
		super.registerBrocast();
		addPlayerBrocast();
		brocast_types.add(cfg_Brocast.BROCAST_SEND_PRIVATE_CHAT_MESSAGE); // 发送私信
		brocats_codes.add(OperateType.BROCAST_SEND_PRIVATE_CHAT_MESSAGE);
		brocast_types.add(cfg_Brocast.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE); // 接收来自其他人的私信
		brocats_codes.add(OperateType.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE);
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(OperateType.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocast_types.add(cfg_Brocast.BROCAST_KILL_CHAT_WINDOW); // 干掉其他的聊天窗口
		brocats_codes.add(OperateType.BROCAST_KILL_CHAT_WINDOW);
		brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_CONNECTED); // 解锁网络状态
		brocats_codes.add(OperateType.BROCAST_RONGYUN_STATU_CONNECTED);
		brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_CONNECTING);// 锁定网络状态
		brocats_codes.add(OperateType.BROCAST_RONGYUN_STATU_CONNECTING);
		brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_DISCONNECTED); // 服务器异常
		brocats_codes.add(OperateType.BROCAST_RONGYUN_STATU_DISCONNECTED);
		brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_NETWORK_UNAVAILABLE); // 服务器不可用
		brocats_codes.add(OperateType.BROCAST_RONGYUN_STATU_NETWORK_UNAVAILABLE);
		brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT);// 被其他地方踢下线
		brocats_codes.add(OperateType.BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT);

		int len = brocast_types.size();
		for (int i = 0; i < len; i++)
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i),
					brocats_codes.get(i)));
	}

	/**
	 * Binds views and listeners and resolves targetId. It returns true only when a non-empty
	 * target id is found; otherwise it calls finish() and returns false.
	 */
	public boolean InitPannel()
	{
		boolean ret = false;
		// transferData is the base class's copy of the launching extras; the share checks read it
		// later.
		if (getIntent() != null && getIntent().getExtras() != null)
			transferData = getIntent().getExtras(); // 取出传递进来的数据Bundle
		if (transferData != null && transferData.containsKey(cfg_key.IM.TARGET_ID))
		{
			search = (IconButton) findViewById(R.id.search);
			search.setIcon(R.drawable.icon_homepage_search);
			search.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (message_queue != null)
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 41, null));
				}
			});

			// When the window is opened from a notification, the target comes from IMProfile
			// instead of the extras, though TARGET_ID must still be present.
			if (transferData.containsKey(cfg_key.KEY_FROM)
					&& cfg_key.KEY_NOTIFICATION.equals(transferData.getString(cfg_key.KEY_FROM)))
				targetId = IMProfile.getNotificationTargetId();
			else
				targetId = transferData.getString(cfg_key.IM.TARGET_ID);
			if (!DataHelper.IsEmpty(targetId))
			{
				// Records which chat is open; onDestroy clears it again unless the kill-window
				// broadcast has told it not to.
				IMProfile.SetLastOpenTargetId(targetId);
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
						// Tapping the visible unread badge jumps to the last row and resets the
						// counter.
						if (un_read_area.getVisibility() == View.VISIBLE)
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
				};
				un_read_area.setOnClickListener(UnReadClick);

				// Measures the keyboard from how far the visible window frame shrinks, using the
				// resize mode set in onCreate. Before the keyboard is known, each layout is
				// checked for a keyboard-sized gap; after that, one more layout closes the emotion
				// table when needed and then removes this listener.
				layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						Rect r = new Rect();

						root.getWindowVisibleDisplayFrame(r);
						int screenHeight = root.getRootView().getHeight();

						// Gap between the root view height and the visible frame. Example: a 1920
						// px root with a visible frame from 0 to 1100 gives 820.
						hightDiff = screenHeight - (r.bottom - r.top);
						if (mHeightOfKeyboard == 0)
						{
							root.getWindowVisibleDisplayFrame(r);
							// 820 > 1920 / 3 = 640, so that gap is taken as the keyboard height;
							// it is saved when it differs from the cached value, and the emotion
							// table is given the keyboard height minus the title-bar gap.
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
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emotionTable
											.getLayoutParams();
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
							}
							else if (mHeightOfTitleBar == 0)
							{
								// Before the keyboard shows, the first small gap is stored as the
								// title-bar height; a gap of 0 leaves it at 0, so the next layout
								// measures again.
								mHeightOfTitleBar = hightDiff;
								if (cacheHeightOfTitlebar != mHeightOfTitleBar)
								{
									cacheHeightOfTitlebar = mHeightOfTitleBar;
									cfg_Device.SetHightOfTitleBar(getApplicationContext(), cacheHeightOfTitlebar);
								}
							}
						}
						else
						{
							// Once the keyboard height is known, a layout whose gap equals it
							// means the keyboard is up, so the emotion table is forced closed; the
							// posted task then scrolls to the end and removes this listener, which
							// ends the measuring.
							if (hightDiff == mHeightOfKeyboard)
							{
								inputBox.ForceHideEmotionTable();
							}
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

				// InitListView needs vPager, which is bound above.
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
				// The open-notice starts hidden through a zero-length fade; page-switch 112 fades
				// it in.
				AnimationHelper.addGraduallyDisappearAnimationByDuration(notice_what_open, 0);

				listen_together = (ImageView) findViewById(R.id.listen_together);
				listen_together.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
								cfg_key.UserAction.KEY_UA_LISTEN_TOGETHER_TITLE);
						// Tapping while already joined with this target, as listen target or as
						// root, cancels; otherwise it sends a join request, switches to the cancel
						// icon and starts the target's last shown track.
						if (IMProfile.GetListentargetId().equals(targetId)
								|| IMProfile.GetListenRootId().equals(targetId))
							CanListenTogether();
						else
						{
							new ListenTogetherMessageSender(getApplicationContext(), targetId,
									Conversation.ConversationType.PRIVATE);
							listen_together.setImageResource(R.drawable.icon_im_cancel_listen_together);
							adapter.notifyDataSetChanged();
							music_info_area_title.setText(cfg_Notice.IM.NOTICE_LISTEN_TOGETHER);
							PlayTargetMusic();
						}
					}
				});
				if (IMProfile.GetListentargetId().equals(targetId))
					listen_together.setImageResource(R.drawable.icon_im_listen_together);
				ret = true;
			}
			else
				finish();
		}
		else
			finish();
		return ret;
	}

	/**
	 * Plays the track last shown for the target, taken from IMProfile's show status. It needs a
	 * name, an artist and a key; the key is sent as both file path and hash, with play type
	 * KEY_PLAYBYKEY, to the background service. Nothing happens when the new task matches the
	 * current one, so repeated taps do not restart playback. A positive msgid also records the
	 * track in the listen-together history.
	 */
	public void PlayTargetMusic()
	{
		try
		{
			Object object = IMProfile.GetTargetPlayInfoLastShowStatu(targetId);
			if (object != null && object instanceof JSONObject)
			{
				JSONObject musicInfo = (JSONObject) object;
				if (musicInfo.has(cfg_key.KEY_NAME) && musicInfo.has(cfg_key.KEY_ARTIST)
						&& musicInfo.has(cfg_key.KEY_KEY))
				{
					PlayTask curTask = PlayQueue.getCurrentPlayTask();
					PlayTask task = new PlayTask();
					// The task is tagged LISTEN_TOGETHER and carries the JSON fields as a map;
					// isSameTask compares it with the player's current task.
					task.setInfo(cfg_key.IM.LISTEN_TOGETHER,
							DataHelper.JsonToHashMap(musicInfo));
					if (!task.isSameTask(curTask))
					{
						PlayQueue.setCurrentTask(task);
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
						bundle.putString(cfg_key.KEY_FILEPATH, musicInfo.getString(cfg_key.KEY_KEY));
						bundle.putString(cfg_key.KEY_MUSICHASH, musicInfo.getString(cfg_key.KEY_KEY));
						BackgroundService.PostMessage(DataHelper
								.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
						if (musicInfo.has(cfg_key.KEY_MSGID))
						{
							long msgid = musicInfo.optLong(cfg_key.KEY_MSGID);
							if (msgid > 0)
								IMReceiveMessageDispatcher.AddListenTogetherMusicRecord(getBaseContext(), targetId,
										msgid, System.currentTimeMillis(), musicInfo);
						}
					}
					else
					{
						if (lg.isDebug())
							lg.i(lg.fromHere(), "[IMer]",
									"task.isSameTask(curTask) : " + task.isSameTask(curTask));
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
	 * Sends a play-sync message only when playback does not come from the local queue and the
	 * player is neither stopped nor in an unknown state.
	 */
	public void TellTargetWhatMusicIamListening()
	{
		if (PlayQueueState.PLAY_IN_LOCAL != PlayQueue.getCurrentPlayState()
				&& PlayState.STATE_STOP != PlayService.getCurrentState()
				&& PlayState.STATE_UNKNOWN != PlayService.getCurrentState())
			new SynPlayMusicMessageSender(getApplicationContext(), targetId, Conversation.ConversationType.PRIVATE);
	}

	private void InitNetworkStatus()
	{
		progress_and_network_area = (RelativeLayout) findViewById(R.id.progress_and_network_area);
		notice_network = (RelativeLayout) findViewById(R.id.notice_network);
		network_state = (TextView) findViewById(R.id.network_state);
		network_state.setTextColor(cfg_Font.FontColor.WHITE);
		// The banner starts transparent; only the non-connected states make it visible at 0.8
		// alpha.
		notice_network.setAlpha(0f);
		// A null status leaves the banner hidden.
		if (IMProfile.GetNetWorkStatus() != null)
			switch (IMProfile.GetNetWorkStatus())
			{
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
						lg.e(lg.fromHere(), "[IMer]",
								"ConnectionStatus: KICKED_OFFLINE_BY_OTHER_CLIENT");
					// A session kicked off by another client closes the window at once.
					finish();
					break;
				case NETWORK_UNAVAILABLE:
					if (lg.isDebug())
						lg.e(lg.fromHere(), "[IMer]",
								"ConnectionStatus: NETWORK_UNAVAILABLE");
					network_state.setText(cfg_Notice.IM.OFFLINE);
					notice_network.setBackgroundColor(COLOR_OFFLINE);
					notice_network.setAlpha(0.8f);
					break;
				// Every other status, DISCONNECTED among them, asks the background service to
				// check the token and shows the offline banner.
				default:
					if (lg.isDebug())
						lg.i(lg.fromHere(), "[IMer]",
								"IMProfile.GetNetWorkStatus() is DISCONNECTED");
					IMHelper.CheckRongYunToken(getApplicationContext(), BackgroundService.message_queue);
					if (lg.isDebug())
						lg.e(lg.fromHere(), "[IMer]",
								"ConnectionStatus: NETWORK_UNAVAILABLE");
					network_state.setText(cfg_Notice.IM.OFFLINE);
					notice_network.setBackgroundColor(COLOR_OFFLINE);
					notice_network.setAlpha(0.8f);
					break;
			}
	}

	private void InitListView()
	{
		// The list is built with the application context and placed in vPager through the
		// single-page adapter below.
		orgListView = new ListView(getApplicationContext());
		orgListView.setDivider(null);
		orgListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);// 隐藏滚动到顶端底端时候的阴影
		scrollListner = new AbsListView.OnScrollListener()
		{
			boolean isFling = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Only the idle state after a fling refreshes avatars and may load older
						// history, and only with more than 6 rows and the first visible position
						// at 0 or 1.
						if (isFling)
						{
							setAvatar();
							if (getData().size() > 6 && orgListView.getFirstVisiblePosition() <= 1)// 到达顶部的时候读取缓存
								ReadCache(lg.fromHere());

						}
						isFling = false;
						// Reaching the last row clears the unread badge, whatever kind of scroll
						// led there.
						if (orgListView.getLastVisiblePosition() == getData().size() - 1)// 底部的时候隐藏掉新消息
						{
							un_read_area.setVisibility(View.GONE);
							new_message_unread_below = 0;
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						isFling = true;
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount)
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
					// Any touch on the list closes the keyboard and the emotion table and restores
					// resize mode; returning false lets the list still scroll and take clicks.
					HideKeyBoard();
					inputBox.ForceHideEmotionTable();
					if (emotionTable.getVisibility() == View.VISIBLE)
					{
						emotionTable.setVisibility(View.GONE);
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}

				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				return false;
			}
		};
		orgListView.setOnScrollListener(scrollListner);
		orgListView.setOnTouchListener(touchListner);

		try
		{
			// The adapter shares the getData() list, so any edit made elsewhere shows after
			// notifyDataSetChanged.
			adapter = new FriendChatAdapter(getApplicationContext(), message_queue, getData(), 0);
			adapter.setAdapterName(Tag);
			orgListView.setAdapter(adapter);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		vPager.setPageMargin(10);
		// One page only; the same orgListView instance is added and removed as that page.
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
				((ViewPager) container).addView(orgListView);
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

	private void InitData()
	{
		inputBox.register(message_queue, targetId);
		// The title comes from the user pool when the user is known; otherwise a cache lookup is
		// started, and BROCAST_CACHE_UDETAIL_LOAD_SUCCESS sets the title later.
		if (UserInfoPool.isContainUser(targetId))
			header.setTitle(UserInfoPool.getUserInfo(targetId).getName());
		else
			CacheHelper.checkUserInfoCache(getApplicationContext(), targetId); // 尝试从缓存中申请数据
		try
		{
			cacheHeightOfKeyboard = cfg_Device.GetHightOfKeyboard(getApplicationContext());
			cacheHeightOfTitlebar = cfg_Device.GetHightOfTitleBar(getApplicationContext());
			// The emotion table is sized from cached heights only when both were measured before;
			// for example 820 and 75 give 745 px.
			if (cacheHeightOfTitlebar != 0 && cacheHeightOfKeyboard != 0)
				try
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emotionTable
							.getLayoutParams();
					params.height = cacheHeightOfKeyboard - cacheHeightOfTitlebar;
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		// Moves the music panel out of view at once; it is shown only on request.
		FastHideMusicInfo();
	}

	/**
	 * Appends two welcome text rows and one shared-post row from the KEY_XIAOMAMEI sender, then
	 * scrolls to the end. The post row points at KEY_FEEDBACK_MUZZIK; when the detail pool lacks
	 * that entry a fixed sample entry is added, and a sample user is put into the user pool, so
	 * the row has data to show.
	 */
	public void ShowIntroduction()
	{
		String[] introductions = { "Hi, Muzzik聊天功能上线了!\n"
				+ "这里不光能聊天,还能邀请Ta和你一起听歌,不管你在南方的艳阳里大雪纷飞,"
				+ "还是我在北方的寒夜里四季如春,仿佛彼此就在身边!", "送你一首好听的歌,喊Ta来Muzzik和你一起听吧!"};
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
			sharemuzzik.put(cfg_key.KEY_MSGID, cfg_key.KEY_FEEDBACK_MUZZIK);
			sharemuzzik.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
			getData().add(sharemuzzik);

			if (!TwDetailPool.isContain(cfg_key.KEY_FEEDBACK_MUZZIK))
			{
				HashMap<String, Object> fademuzzik = new HashMap<String, Object>();
				fademuzzik.put(cfg_key.KEY_MSGID, cfg_key.KEY_FEEDBACK_MUZZIK);
				fademuzzik.put(cfg_key.KEY_UID, "5635902e3fc488fd42ca1afd");
				String songInfo = "听着南山南，想起了她，想起了我们的过去，我很喜欢她，可是，她却不曾喜欢过我。";
				fademuzzik.put(cfg_key.KEY_MSG, songInfo);
				fademuzzik.put(cfg_key.KEY_TIME, "刚刚");
				fademuzzik.put(cfg_key.KEY_MUSICNAME, "南山南");
				fademuzzik.put(cfg_key.KEY_MUSICARTIST, "马頔");
				fademuzzik.put(cfg_key.KEY_MUSICHASH, "lmEfMX5Jh8L16LKiQZ38kkbUnQIQ");
				fademuzzik.put(cfg_key.KEY_MUSICCOLOR, 0);
				TwDetailPool.addTwDetailInfo(fademuzzik);
			}
			UserInfoPool.addUserInfo(new UserInfo("5635902e3fc488fd42ca1afd", "示例用户",
					"FlbT7swpgMJyCjdnqaImR6P06xlM"));

		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		// The scroll duration follows the keyboard and emotion-table state, as in
		// SendMessageViaRongYun.
		if (emotionTable.getVisibility() == View.VISIBLE || isKeyboardPopUp)
			orgListView.smoothScrollToPositionFromTop(getData().size() - 1, 0,
					cfg_Time.SHOW_NEW_CHAT_INFO_WITH_KEYBOARD);
		else
			orgListView.smoothScrollToPositionFromTop(getData().size() - 1, 0, cfg_Time.SHOW_NEW_CHAT_INFO);
	}

	/**
	 * Zero-length version of the hide slide, used at start-up. Its end handler sets hideAnimation
	 * to null, so HideMusicInfo later builds its own 352 ms slide, and hides the button; the four
	 * state flags keep their initial false values.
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
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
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

	@SuppressLint("HandlerLeak")
	public void InitMessage()
	{
		// Every message for this window, from receivers, views or the window itself, lands in
		// DispatchMessage; the same handler is also stored in the base class field, so base-class
		// code posts to it too.
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
		super.message_queue = message_queue;
	}

	/**
	 * Appends a text row built from the bundle's sender, time and text. Bundles tagged KEY_FROM =
	 * SHARE_URL_TO_CHAT are skipped, so a shared link appears once. AddDialog also routes unknown
	 * message types here, and they show as text.
	 */
	public void AddTextMessage(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			// Lists every bundle key, in debug builds only.
			if (lg.isDebug() && bundle != null)
			{
				Set<String> keySet = bundle.keySet();
				Iterator<String> iter = keySet.iterator();
				while (iter.hasNext())
				{
					String key = iter.next();
					lg.i(lg.fromHere(), "[IMer]", key + " " + bundle.get(key));
				}
			}
			if (!bundle.containsKey(cfg_key.KEY_FROM)
					|| !cfg_key.IM.SHARE_URL_TO_CHAT.equals(bundle.getString(cfg_key.KEY_FROM))) // 判断是否是分享链接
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
	 * Appends a shared-post row; bundles tagged SHARE_MUZZIK_TO_CHAT are skipped. A non-empty
	 * msgid is used as it is; otherwise the row is built only if the bundle's detail JSON parses
	 * and yields a msgid, and that detail is then cached. If neither holds, no row is added.
	 */
	public void AddShareMuzzikMessage(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			if (lg.isDebug() && bundle != null)
			{
				Set<String> keySet = bundle.keySet();
				Iterator<String> iter = keySet.iterator();
				while (iter.hasNext())
				{
					String key = iter.next();
					lg.i(lg.fromHere(), "[IMer]", key + " " + bundle.get(key));
				}
			}
			if (!bundle.containsKey(cfg_key.KEY_FROM)
					|| !cfg_key.IM.SHARE_MUZZIK_TO_CHAT.equals(bundle.getString(cfg_key.KEY_FROM))) // 判断是否是分享Muzzik
			{
				HashMap<String, Object> dialog = new HashMap<String, Object>();
				dialog.put(cfg_key.KEY_UID, bundle.getString(cfg_key.IM.SENDER_ID));
				dialog.put(cfg_key.KEY_TIME, bundle.getLong(cfg_key.KEY_TIME));
				dialog.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_MUZZIK);
				if (bundle.containsKey(cfg_key.KEY_MSGID) && !DataHelper.IsEmpty(bundle.getString(cfg_key.KEY_MSGID))) // 分享的是MUZZIK的id
																														// 则直接添加信息
				{
					dialog.put(cfg_key.KEY_MSGID, bundle.getString(cfg_key.KEY_MSGID));
					getData().add(dialog);
				}
				else if (bundle.containsKey(cfg_key.KEY_JSONSTR)) // 分享的MUZZIK数据
																														// 需要同时添加数据
				{
					String jsString = bundle.getString(cfg_key.KEY_JSONSTR);
					TwDetailAckData Data = new TwDetailAckData();
					if (Data.GetData(new JSONObject(jsString)) != null)
						if (!DataHelper.IsEmpty(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
						{
							CacheHelper.addTwCacheIfNoCache(getApplicationContext(),
									Data.GetValuefromKey(cfg_key.KEY_MSGID), jsString); // 建立音乐ID与缓存的层级对应关系
																						// 并同时存储MUZZIK详情缓存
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
	 * Routes one outgoing or incoming message by MESSAGE_TYPE and returns how many rows it counts
	 * as added, which ReceiveMessageViaRongYun adds to the unread counter. Text, unknown and post
	 * types count 1; listen-to, scan and play types return what their handlers report; stay,
	 * focus, typing and ping count 0. A missing type throws, is caught, and gives 0.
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
			}
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_MUZZIK))
			{
				AddShareMuzzikMessage(msg);
				addItem = 1;
			}
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_LISTENTO))
			{
				addItem = DispatchListenToMessage(msg);
			}
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_STAY_INFO))
			{
				DispatchStayInMessage(msg);
			}
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_FOCUS))
			{
				DispatchFocusMessage(msg);
			}
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_TYPING))
			{
				DispatchTypingMessage(msg);
			}
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_SCAN))
			{
				addItem = DispatchScanMessage(msg);
			}
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK))
			{
				addItem = DispatchScanMessage(msg);
			}
			else if (type.equals(cfg_key.IM.MESSAGE_TYPE_PING))
			{
				// A ping from the peer posts code 16, which this window leaves to the base class.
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
	 * Adds a live row about the target's activity, only for this chat's target and only while it
	 * is watched; it returns 1 when a row was added. KEY_USER and FOCUS types need no payload;
	 * KEY_MUZZIK and PLAY_MUZZIK need KEY_JSONSTR, which is stripped of backslashes, parsed and
	 * cached under its msgid. Rows are timed with the local clock.
	 */
	private int DispatchScanMessage(Message msg)
	{
		int addItem = 0;
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			String targetid = bundle.getString(cfg_key.IM.TARGET_ID);
			if (targetid.equals(targetId))
			{
				if (WatchOnlineProfile.isWatch(targetId))
				{
					String scanType = bundle.getString(cfg_key.KEY_TYPE);
					if (!DataHelper.IsEmpty(scanType))
					{
						if (cfg_key.KEY_USER.equals(scanType))
						{
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put(cfg_key.KEY_UID, targetId);
							data.put(cfg_key.KEY_TIME, System.currentTimeMillis());
							data.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_SCAN);
							data.put(cfg_key.KEY_TYPE, scanType);
							getData().add(data);
							adapter.notifyDataSetChanged();
							addItem++;
						}
						else if (cfg_key.KEY_MUZZIK.equals(scanType) && bundle.containsKey(cfg_key.KEY_JSONSTR))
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
								addItem++;
								CacheHelper.addTwCacheIfNoCache(getApplicationContext(),
										Data.GetValuefromKey(cfg_key.KEY_MSGID), insertString);
							}
						}
						else if (cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK.equals(scanType)
								&& bundle.containsKey(cfg_key.KEY_JSONSTR))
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
								addItem++;
								CacheHelper.addTwCacheIfNoCache(getApplicationContext(),
										Data.GetValuefromKey(cfg_key.KEY_MSGID), insertString);
							}
						}
						else if (cfg_key.IM.MESSAGE_TYPE_FOCUS.equals(scanType))
						{
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put(cfg_key.KEY_UID, targetId);
							data.put(cfg_key.KEY_TIME, System.currentTimeMillis());
							data.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_SCAN);
							data.put(cfg_key.KEY_TYPE, cfg_key.IM.MESSAGE_TYPE_FOCUS);
							// FOCUS rows keep the IS_FIRST_TIME flag; DispatchFocusMessage builds
							// such a bundle itself.
							data.put(cfg_key.IM.IS_FIRST_TIME, bundle.getBoolean(cfg_key.IM.IS_FIRST_TIME));
							getData().add(data);
							adapter.notifyDataSetChanged();
							addItem++;
						}
					}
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
	 * Shows the typing notice in the header for 2 s, then puts back the target's name if the user
	 * pool has it; messages for other targets are ignored.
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
	 * Turns a first-time focus message from this target into a scan message of type FOCUS and
	 * posts it as BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE, so it returns through
	 * ReceiveMessageViaRongYun, AddDialog and the FOCUS branch of DispatchScanMessage. It needs
	 * IS_FIRST_TIME and IS_FOCUS both true and the target watched.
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
				if (bundle.containsKey(cfg_key.IM.IS_FIRST_TIME) && bundle.getBoolean(cfg_key.IM.IS_FIRST_TIME))
					if (WatchOnlineProfile.isWatch(targetId) && bundle.getBoolean(cfg_key.IM.IS_FOCUS))
					{
						Bundle notice = new Bundle();
						// KEY_ID is the current millisecond count mod 1000, so it ranges from 0 to
						// 999; a clock ending in 123456 gives 456.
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
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Splits listen-to messages by KEY_TYPE into listen-together requests and play-info syncs; any
	 * other type is ignored.
	 */
	private int DispatchListenToMessage(Message msg)
	{
		int addItem = 0;
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			String type = bundle.getString(cfg_key.KEY_TYPE);
			if (cfg_key.IM.LISTEN_TOGETHER.equals(type))
				DispatchListenTogetherMessage(msg);
			else if (cfg_key.IM.SYN_PLAY_INFO.equals(type))
				DispatchSynPlayInfoMessage(msg);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return addItem;
	}

	/**
	 * While the target is watched, appends a stay row that carries the bundle's
	 * SYN_STAY_IN_CHAT_WINDOW flag.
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
				ret++;
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return ret;
	}

	private int DispatchListenTogetherMessage(Message msg)
	{
		int addItem = 1;
		try
		{
			// The header sees the message first. A true LISTEN_TOGETHER value means the target
			// started listening to this user's music and adds the greeting row; false removes the
			// play-state rows and ends the relation through IMHelper.CancelListenRelation. A JSON
			// without the key changes only the header.
			header.DispatchMessage(msg);
			Bundle bundle = (Bundle) msg.obj;
			JSONObject jsonObject = new JSONObject(bundle.getString(cfg_key.KEY_JSONSTR));
			if (jsonObject.has(cfg_key.IM.LISTEN_TOGETHER))
				if (jsonObject.getBoolean(cfg_key.IM.LISTEN_TOGETHER)) // 请求一起听
				{
					if (TargetIsListenToMe() == 0)
						addItem = 1;
				}
				else
				{
					if (RemoveMusicStatu() == 0)
						addItem = 1;
					IMHelper.CancelListenRelation(getApplicationContext()); // 取消一起听
				}
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		return addItem;
	}

	/**
	 * Replaces the target's play-info and greeting rows with one greeting text row tagged
	 * LISTEN_TOGETHER and jumps to it; it returns how many rows were removed first, 0 to 2.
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
	 * Removes at most two rows and returns the count. The first loop drops the newest PLAY_INFO
	 * row. The second walks back to the newest text row that has a KEY_TYPE and removes it only
	 * when that type is LISTEN_TOGETHER, stopping there either way. Example: [text, playInfo,
	 * greeting] loses playInfo, then greeting, and returns 2.
	 */
	private int RemoveTargetListenMusicState()
	{
		int removeSum = 0;
		int len = getData().size();
		for (int i = len - 1; i >= 0; i--)
			try
			{
				if (cfg_key.IM.MESSAGE_TYPE_PLAY_INFO.equals(getData().get(i).get(cfg_key.IM.MESSAGE_TYPE)))
				{
					getData().remove(i);
					removeSum++;
					break;
				}
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}

		for (int i = getData().size() - 1; i >= 0; i--)
			try
			{
				if (cfg_key.IM.MESSAGE_TYPE_TEXT.equals(getData().get(i).get(cfg_key.IM.MESSAGE_TYPE)))
					if (getData().get(i).containsKey(cfg_key.KEY_TYPE))
					{
						if (cfg_key.IM.LISTEN_TOGETHER.equals(getData().get(i).get(cfg_key.KEY_TYPE)))
						{
							getData().remove(i);
							removeSum++;
						}
						break;
					}
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
		return removeSum;
	}

	/**
	 * The same removal followed by one list refresh.
	 */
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
			// Only for this target. Until the first history page is handled, a copy of the message
			// is re-posted every 500 ms; a copy is needed because the handler recycles the
			// delivered Message once dispatch returns.
			if (targetid.equals(targetId))
				if (readCacheFinihed)
					addItem = ShowTargetPlayMusic();
				else
				{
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
	 * Shows a play-info row when the target's reported track differs from the one last shown;
	 * nothing is shown while the target listens to this user. With no last shown track, any JSON
	 * play info counts as new; otherwise the music hashes are compared. The shown track becomes
	 * the new show status. It returns 1 only when no old rows were removed, so replacing a row
	 * does not raise the unread count.
	 */
	public int ShowTargetPlayMusic()
	{
		int addItem = 0;
		try
		{
			if (IMHelper.IsTargetListenToMe(targetId))
			{
				if (lg.isDebug())
					if (UserInfoPool.isContainUser(targetId))
						lg.e(lg.fromHere(), "[IMer]", "targetId "
								+ UserInfoPool.getUserInfo(targetId).getName() + " is listening to me");
					else
						lg.e(lg.fromHere(), "[IMer]", "targetId is listening to me");

			}
			else
			{
				String musicname = "";
				String musicartist = "";
				boolean needShow = false;
				Object lastShowMusic = IMProfile.GetTargetPlayInfoLastShowStatu(targetId);
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "[IMer]", "lastShowMusic:" + lastShowMusic);
					lg.i(lg.fromHere(), "[IMer]", "target play  :" + IMProfile.GetTargetPlayInfo(targetId));
				}
				long msgid = -1;
				if (lastShowMusic == null)
				{
					Object lastPlayMusic = IMProfile.GetTargetPlayInfo(targetId);
					if (lastPlayMusic != null && lastPlayMusic instanceof JSONObject)
					{
						musicname = ((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICNAME);
						musicartist = ((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICARTIST);
						IMProfile.UpdateTargetPlayInfoShowStatus(targetId, lastPlayMusic);
						needShow = true;
						if (((JSONObject) lastPlayMusic).has(cfg_key.KEY_MSGID))
							msgid = ((JSONObject) lastPlayMusic).getLong(cfg_key.KEY_MSGID);
					}
					else
					{
						if (lg.isDebug())
							lg.i(lg.fromHere(), "[IMer]", "lastPlayMusic: " + lastPlayMusic);
					}
				}
				else
				// null != lastShowMusic
				{
					Object lastPlayMusic = IMProfile.GetTargetPlayInfo(targetId);
					if (lastPlayMusic != null)
						if ((lastShowMusic instanceof JSONObject) && (lastPlayMusic instanceof JSONObject)
								&& !((JSONObject) lastShowMusic).getString(cfg_key.KEY_MUSICHASH)
										.equals(((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICHASH)))
						// 播放的歌曲发生了变化
						{
							musicname = ((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICNAME);
							musicartist = ((JSONObject) lastPlayMusic).getString(cfg_key.KEY_MUSICARTIST);
							IMProfile.UpdateTargetPlayInfoShowStatus(targetId, lastPlayMusic);
							needShow = true;
							if (((JSONObject) lastPlayMusic).has(cfg_key.KEY_MSGID))
								msgid = ((JSONObject) lastPlayMusic).getLong(cfg_key.KEY_MSGID);
						}
						else
						{
							if (lg.isDebug())
								lg.i(lg.fromHere(), "[IMer]", "lastShowMusic R.E.P.E.A.T");
						}

				}
				if (needShow)
				{
					if (lg.isDebug())
						lg.i(lg.fromHere(), "[IMer]",
								"targetId is listening " + musicname + " " + musicartist);
					try
					{
						if (RemoveTargetListenMusicState() == 0)
							addItem = 1;

						// When listening together with this target, the track being replaced, that
						// is the previous show status, is first kept as a listen-together history
						// row if it has name, artist and hash.
						if (!DataHelper.IsEmpty(IMProfile.GetListentargetId()))
							if (targetId.equals(IMProfile.GetListentargetId()))
								if (lastShowMusic != null && lastShowMusic instanceof JSONObject)
								{ // 存储音乐播放历史
									JSONObject lastPlayMusic = (JSONObject) lastShowMusic;
									if (lastPlayMusic.has(cfg_key.KEY_MUSICNAME)
											&& lastPlayMusic.has(cfg_key.KEY_MUSICARTIST)
											&& lastPlayMusic.has(cfg_key.KEY_MUSICHASH))
									{
										HashMap<String, Object> dialog = new HashMap<String, Object>();
										if (lastPlayMusic.has(cfg_key.KEY_MSGID))
											dialog.put(cfg_key.KEY_MSGID,
													lastPlayMusic.opt(cfg_key.KEY_MSGID));
										dialog.put(cfg_key.KEY_TIME, System.currentTimeMillis());
										dialog.put(cfg_key.KEY_UID, targetId);
										dialog.put(cfg_key.IM.MESSAGE_TYPE,
												cfg_key.IM.MESSAGE_TYPE_LISTENTOGETHER);
										dialog.put(cfg_key.KEY_TYPE,
												cfg_key.IM.MESSAGE_TYPE_LISTENTOGETHER);
										dialog.put(cfg_key.KEY_MUSICNAME,
												lastPlayMusic.getString(cfg_key.KEY_MUSICNAME));
										dialog.put(cfg_key.KEY_MUSICARTIST,
												lastPlayMusic.getString(cfg_key.KEY_MUSICARTIST));
										dialog.put(cfg_key.KEY_MUSICHASH,
												lastPlayMusic.getString(cfg_key.KEY_MUSICHASH));
										getData().add(dialog);
									}
								}
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put(cfg_key.KEY_UID, targetId);
						data.put(cfg_key.KEY_TIME, System.currentTimeMillis());
						data.put(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_PLAY_INFO);
						data.put(cfg_key.KEY_MUSICNAME, musicname);
						data.put(cfg_key.KEY_MUSICARTIST, musicartist);
						// A msgid of -1 means the play info carried none; only positive ids are
						// attached.
						if (msgid > 0)
							data.put(cfg_key.KEY_MSGID, msgid);
						getData().add(data);
					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
				}
				else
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

	public void SendTextMessage(String speakWords, long time)
	{
		// TimeCalculator brackets only the start of the sender thread, not the send itself.
		TimeCalculator t = new TimeCalculator(lg._FUNC_());
		t.start();
		new TextMessageSender(getApplicationContext(), message_queue, targetId, Conversation.ConversationType.PRIVATE,
				speakWords, time).start();
		t.end();
	}

	/**
	 * The same with the id of the failed message, used when a row marked as failed is sent again.
	 */
	public void ReSendTextMessage(String speakWords, long time, long orginMsgId)
	{
		TimeCalculator t = new TimeCalculator(lg._FUNC_());
		t.start();
		new TextMessageSender(getApplicationContext(), message_queue, targetId, Conversation.ConversationType.PRIVATE,
				speakWords, time, orginMsgId).start();
		t.end();
	}

	/**
	 * Needs a msgid and a time; a KEY_ID in the bundle picks the resend form carrying that id. A
	 * null or incomplete bundle sends nothing.
	 */
	public void SendShareMuzzikMessage(Bundle params)
	{
		if (params != null)
			if (params.containsKey(cfg_key.KEY_MSGID) && params.containsKey(cfg_key.KEY_TIME))
			{
				if (params.containsKey(cfg_key.KEY_ID))
					new MuzzikMessageSender(getApplicationContext(), message_queue, targetId,
							Conversation.ConversationType.PRIVATE, params.getString(cfg_key.KEY_MSGID),
							params.getLong(cfg_key.KEY_TIME), params.getLong(cfg_key.KEY_ID)).start();
				else
					new MuzzikMessageSender(getApplicationContext(), message_queue, targetId,
							Conversation.ConversationType.PRIVATE, params.getString(cfg_key.KEY_MSGID),
							params.getLong(cfg_key.KEY_TIME)).start();
			}
	}

	/**
	 * Outgoing path: stamps the send time if it is missing, schedules the real send, and adds the
	 * row at once, so the row appears before the send runs. That time is the key codes 10 and 11
	 * later use to find this row, so it must be set before SendMessage and AddDialog read the
	 * bundle.
	 */
	public void SendMessageViaRongYun(Message msg)
	{
		TimeCalculator t = new TimeCalculator(lg._FUNC_());
		t.start();
		try
		{
			if (!((Bundle) msg.obj).containsKey(cfg_key.KEY_TIME))
				((Bundle) msg.obj).putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
			SendMessage((Bundle) msg.obj);
			AddDialog(msg);
			adapter.notifyDataSetChanged();
			if (lg.isDebug())
				lg.i(lg.fromHere(), "[IMer]", "emotionTable.getVisibility():"
						+ emotionTable.getVisibility());

			// SHOW_NEW_CHAT_INFO_WITH_KEYBOARD is used while the keyboard or the emotion table is
			// up, SHOW_NEW_CHAT_INFO otherwise.
			if (emotionTable.getVisibility() == View.VISIBLE || isKeyboardPopUp)
				orgListView.smoothScrollToPositionFromTop(getData().size() - 1, 0,
						cfg_Time.SHOW_NEW_CHAT_INFO_WITH_KEYBOARD);
			else
				orgListView.smoothScrollToPositionFromTop(getData().size() - 1, 0, cfg_Time.SHOW_NEW_CHAT_INFO);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		t.end();
	}

	/**
	 * Delays the send by SHOW_NEW_CHAT_INFO_WITH_KEYBOARD. A text with KEY_ID is a resend of that
	 * message, post shares go through SendShareMuzzikMessage, and other types are not sent. Code
	 * 14 reaches here directly, without adding a row.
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
								ReSendTextMessage(params.getString(cfg_key.KEY_MSG), params.getLong(cfg_key.KEY_TIME),
										params.getLong(cfg_key.KEY_ID));
							else
								SendTextMessage(params.getString(cfg_key.KEY_MSG), params.getLong(cfg_key.KEY_TIME));
						}
						else if (type.equals(cfg_key.IM.MESSAGE_TYPE_MUZZIK))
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

	public void ReceiveMessageViaRongYun(Message msg)
	{
		try
		{
			String targetid = ((Bundle) msg.obj).getString(cfg_key.IM.TARGET_ID);
			// Messages for other conversations are dropped, and the unread clear at the end is
			// skipped for them as well.
			if (!targetid.equals(targetId))
				return;

			new_message_unread_below += AddDialog(msg);
			adapter.notifyDataSetChanged();
			int size = getData().size();

			// Example: 30 rows with last visible position 28 gives 2 < 3, so the list scrolls and
			// the badge clears; with last visible 20 the gap is 10, so the badge shows the running
			// count, and above 99 it reads 99+.
			if ((size > 0 && size < 10) || size - orgListView.getLastVisiblePosition() < 3) // 规则
																									// 底部一屏显示范围的时候
																									// 或者屏幕还没有全部显示
																									// 马上滑到底部
																									// 隐藏掉unread提示栏
			{
				new_message_unread_below = 0;
				un_read_area.setVisibility(View.GONE);
				if (lg.isDebug())
					lg.i(lg.fromHere(), "IMer", "smoothScrollToPositionFromTop: " + (size - 1)
							+ " watch:" + WatchOnlineProfile.isWatch(targetId));
				if (size - 1 > 0)
				{
					if (emotionTable.getVisibility() == View.VISIBLE || isKeyboardPopUp)
						orgListView.smoothScrollToPositionFromTop(size - 1, 0,
								cfg_Time.SHOW_NEW_CHAT_INFO_WITH_KEYBOARD);
					else
						orgListView.smoothScrollToPositionFromTop(size - 1, 0, cfg_Time.SHOW_NEW_CHAT_INFO);

					// For watched chats of up to 21 rows, the list jumps to the last row once more
					// after the scroll delay.
					if (size <= 21 && WatchOnlineProfile.isWatch(targetId))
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
			else if (new_message_unread_below > 0)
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
		// Runs for every message of this target, even after an exception above.
		NotificationProfile.ClearTargetUnReadRecordCount(getApplicationContext(), targetId);
	}

	@Override
	public void DispatchMessage(Message msg)
	{
		// Debug logging skips code 10, keyboard requests and avatar loads.
		if (lg.isDebug() && 10 != msg.what && OperateType.REQUEST_SHOW_KEYBOARD != msg.what && OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what)
			lg.i(lg.fromHere(), lg._FUNC_(), "msg.what " + msg.what);
		switch (msg.what)
		{
			case 10: // 发送失败
				try
				{
					long time = ((Bundle) msg.obj).getLong(cfg_key.KEY_TIME);
					// Code 10: the first row whose KEY_TIME equals the send time is marked failed
					// and given the message id, which a later resend reuses. Times must match to
					// the millisecond.
					for (HashMap<String, Object> item : getData())
					{
						if (time == ((Long) item.get(cfg_key.KEY_TIME)).longValue())
						{
							item.put(cfg_key.IM.IS_PUSH_FAIL, true);
							item.put(cfg_key.KEY_ID, ((Bundle) msg.obj).getLong(cfg_key.KEY_ID));
							break;
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;

			case 11: // 发送成功
				try
				{
					long time = ((Bundle) msg.obj).getLong(cfg_key.KEY_TIME);
					// Code 11: the first row with that time drops its failed mark and takes the
					// new id; a row never marked failed is left as it is.
					for (HashMap<String, Object> item : getData())
					{
						if (time != ((Long) item.get(cfg_key.KEY_TIME)).longValue())
							continue;
						if (item.containsKey(cfg_key.IM.IS_PUSH_FAIL))
						{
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

			case 13: // 读取缓存完成
				// The flag is set only after the page is handled, so sync-play messages waiting on
				// it see the history rows.
				AckReadCacheFinisg(msg);
				readCacheFinihed = true;
				break;

			case 17: // 取消一起听
				CanListenTogether();
				break;

			case OperateType.BROCAST_LOADING_MUISC:
				// Loading a new track tells the target about it, unless this user is listening
				// together with this same target.
				if (DataHelper.IsEmpty(IMProfile.GetListentargetId())
						|| !IMProfile.GetListentargetId().equals(targetId))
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

			case OperateType.BROCAST_RONGYUN_STATU_CONNECTING: // 连接中
				network_state.setText(cfg_Notice.IM.CONNECTING);
				notice_network.setBackgroundColor(COLOR_CONNECTING);
				notice_network.setAlpha(0.8f);
				break;

			case OperateType.BROCAST_RONGYUN_STATU_DISCONNECTED: // 服务器异常
				network_state.setText(cfg_Notice.IM.OFFLINE);
				notice_network.setBackgroundColor(COLOR_OFFLINE);
				notice_network.setAlpha(0.8f);
				IMProfile.UpdateTargetPlayInfoShowStatus(targetId, null); // 清理状态 以便下次重开链接重新显示
				break;

			case OperateType.BROCAST_RONGYUN_STATU_NETWORK_UNAVAILABLE: // 服务器不可用
				network_state.setText(cfg_Notice.IM.OFFLINE);
				notice_network.setBackgroundColor(COLOR_OFFLINE);
				notice_network.setAlpha(0.8f);
				break;

			case OperateType.BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT: // 下线通知
				// The toast is posted to the background service's handler, and the window then
				// closes.
				ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.IM.KICKED_OFFLINE);
				finish();
				break;

			case OperateType.BROCAST_RONGYUN_STATU_CONNECTED: // 连接成功
				network_state.setText(cfg_Notice.IM.CONNECTED);
				notice_network.setBackgroundColor(COLOR_CONNECT_SUCCESS);
				// The connected banner stays for 2 s before turning transparent; a reconnect also
				// announces the current track again.
				if (message_queue != null)
					message_queue.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							notice_network.setAlpha(0f);
							notice_network.invalidate();
						}
					}, 2000);
				else if (lg.isDebug())
					lg.e(lg.fromHere(), "[IMer]", "message_queue is NULL");
				TellTargetWhatMusicIamListening();
				break;

			case OperateType.BROCAST_SEND_PRIVATE_CHAT_MESSAGE:
				SendMessageViaRongYun(msg);
				break;
			case OperateType.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE:
				ReceiveMessageViaRongYun(msg);
				break;
			case OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS:
				setAvatar();
				break;
			case OperateType.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS:
				if (UserInfoPool.isContainUser(targetId))
					header.setTitle(UserInfoPool.getUserInfo(targetId).getName());
				setAvatar();
				break;
			case OperateType.PAGE_SWITCH:
				DispatchPageSwitchMessage(msg);
				break;
			// Code 14 sends a bundle without adding a row, unlike
			// BROCAST_SEND_PRIVATE_CHAT_MESSAGE.
			case 14:
				SendMessage((Bundle) msg.obj);
				break;

			case OperateType.REQUEST_SHOW_KEYBOARD:
				// Shows the keyboard and closes the emotion table, then 32 ms later refreshes and
				// scrolls to the end. If isForEmotion was set and the keyboard height is known,
				// the emotion table is requested next; isForEmotion is reset every time.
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
							if (isForEmotion)
							{
								if (message_queue != null && mHeightOfKeyboard > 0)
								{
									message_queue.sendEmptyMessageDelayed(OperateType.REQUEST_SHOW_EMOTION_TABLE, 32);
									inputBox.ForceShowEmotionTable();
								}
							}
							isForEmotion = false;
						}
					}, 32);

				break;
			case OperateType.REQUEST_SHOW_EMOTION_TABLE:
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), lg._FUNC_(), "[SHOW] EMOTION_TABLE ");
					lg.i(lg.fromHere(), lg._FUNC_(),
							"isEmotionTableShow:" + isEmotionTableShow + " isKeyboardPopUp:" + isKeyboardPopUp);
				}
				// Hides the keyboard first, shows the table 16 ms later and switches to
				// ADJUST_PAN, so the window pans instead of resizing while the table is up; the
				// scroll to the end follows at 32 ms.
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
							// Only brings the keyboard back, 32 ms later; the table view itself is
							// not hidden here.
							isEmotionTableShow = false;
							ShowKeyBoard();
						}
					}, 32);
				break;
			case OperateType.EMOTION_CHOSE:
				AckEmotionMessage(msg);
				break;

			case OperateType.BROCAST_KILL_CHAT_WINDOW: // 关闭聊天窗口
				try
				{
					// When the last opened target equals this one, onDestroy must not clear it, so
					// needReleaseOpenStatu is dropped before finishing.
					if (!DataHelper.IsEmpty(IMProfile.GetLastOpenTargetId())
							&& IMProfile.GetLastOpenTargetId().equals(targetId))
						needReleaseOpenStatu = false;
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				finish();
				break;
			default:
				super.DispatchMessage(msg);
				break;
		}
	}

	/**
	 * Cancels listening together with this target: sends the cancel message, resets the icon and
	 * the panel title, and starts PlayService with operate code 31 and an empty file path.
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
			intent.setClass(this, PlayService.class);
			intent.putExtra(cfg_key.KEY_OPERATECODE, 31);
			intent.putExtra(cfg_key.KEY_FILEPATH, "");
			startService(intent);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	public void DispatchPageSwitchMessage(Message msg)
	{
		Bundle bundle = (Bundle) msg.obj;
		int url = bundle.getInt("url");
		if (lg.isDebug())
			lg.i(lg.fromHere(), "OperateType.PAGE_SWITCH", "url = " + url);
		switch (url)
		{
			// Code 22 opens another user's detail page, with this chat's target as KEY_FROM; when
			// a token exists and the uid is the user's own, the base class handles it.
			case 22:
				if (DataHelper.IsEmpty(UserProfile.getToken())
						|| !UserProfile.getId().equals(bundle.get(cfg_key.KEY_UID)))
				{
					Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_USER_DETAIL);
					try
					{
						Intent intent = DataHelper.getUserDetailIntent(bundle); // 用户是否登陆
																				// 要传递不同的数据
																				// 这里封装成函数调用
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
				else
					super.DispatchMessage(msg);
				break;

			case 41:
				GotoSearchPage();
				break;

			// Code 54 leaves the chat much like the back key: a stay-in false message, play info
			// dropped unless listening together with this target, then finish.
			case 54:
				try
				{
					new StayInChatWindowMessageSender(getApplicationContext(), targetId,
							Conversation.ConversationType.PRIVATE, false);

					if (!IMProfile.GetListentargetId().equals(targetId))
						IMProfile.UpdateTargetPlayInfo(targetId, null);
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
				break;
			case 110:
				try
				{
					if (lg.isDebug())
						lg.i(lg.fromHere(), "[IMer]",
								"isDowning:" + isDowning + " isUping:" + isUping + " downFinish:" + downFinish);
					// Code 110 toggles the music panel, hiding it when shown and showing it
					// otherwise; it is ignored while a slide runs.
					if (!isDowning && !isUping)
						if (downFinish)
							HideMusicInfo();
						else
							ShowMusicIno();
				} catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();

				}
				break;
			case 112:
				// Code 112 rereads the watch flag; when watched, the open-notice fades in over 1
				// s, fades out over 0.5 s after 4 s, and the progress check runs.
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
						}, 4000);
						CheckIfNeedShowProgress(); // 检查是否需要显示进度条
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
			intent.setClass(this, Search.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Refreshes avatars of the rows currently attached to the list, by row type, plus the header;
	 * it runs only while the base class's NeedTimer flag is set.
	 */
	public void setAvatar()
	{
		if (NeedTimer)
			try
			{
				int len = orgListView.getChildCount();
				for (int i = 0; i < len; i++)
				{
					View child = orgListView.getChildAt(i);
					if (child != null)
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
				if (header != null)
					header.UpdataAvatar();
			} catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
	}

	/**
	 * Pushes the player state into the attached rows that show playable content; rows not attached
	 * to the list are not touched.
	 */
	public void UpdatePlayerState()
	{
		try
		{
			int len = orgListView.getChildCount();
			for (int i = 0; i < len; i++)
			{
				View child = orgListView.getChildAt(i);
				if (child != null)
					if (child instanceof ChatItemShareMuzzikOther)
						((ChatItemShareMuzzikOther) child).UpdatePlayerState();
					else if (child instanceof ChatItemShareMuzzikSelf)
						((ChatItemShareMuzzikSelf) child).UpdatePlayerState();
					else if (child instanceof ChatItemMusicInfo)
						((ChatItemMusicInfo) child).UpdateListenTogetherButton();
					else if (child instanceof ChatItemListenTogetherRecord)
						((ChatItemListenTogetherRecord) child).UpdatePlayerState();
			}

		} catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	public void AckEmotionMessage(Message msg)
	{
		// arg1 carries the position of the chosen emotion, which the input box turns into text.
		int pos = msg.arg1;
		inputBox.AckEmotionMessage(pos);
	}

	public void ShowKeyBoard()
	{
		try
		{
			// The InputMethodManager is fetched once and cached in imm.
			if (imm == null)
				imm = (InputMethodManager) getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE); // 软键盘管理类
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
				imm = (InputMethodManager) getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE); // 软键盘管理类
			// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(inputBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			isKeyboardPopUp = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<HashMap<String, Object>> getData()
	{
		// Lazily creates the shared row list, so callers never get null.
		if (arr == null)
			arr = new ArrayList<HashMap<String, Object>>();
		return arr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (lg.isDebug())
			lg.i(lg.fromHere(), lg._FUNC_(), "keyCode:" + keyCode);
		// Back with the emotion table open closes only the table and consumes the key. Otherwise
		// back clears the shown-track state, tells the target this user left, drops its play info
		// unless listening together with it, and finishes with the disappear animation.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (emotionTable.getVisibility() == View.VISIBLE)
			{
				emotionTable.setVisibility(View.GONE);
				isEmotionTableShow = false;
				inputBox.ForceHideEmotionTable();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				return true;
			}
			else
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
				{
					try
					{
						IMProfile.UpdateTargetPlayInfoShowStatus(targetId, null);
						new StayInChatWindowMessageSender(getApplicationContext(), targetId,
								Conversation.ConversationType.PRIVATE, false);

						if (!IMProfile.GetListentargetId().equals(targetId))
							IMProfile.UpdateTargetPlayInfo(targetId, null);
					} catch (Exception e)
					{
						if (lg.isDebug())
							e.printStackTrace();
					}
					finish();
					overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
				}
			}
		// Other keys, and back once finish() has been called, go to the base class.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Avatars are refreshed 320 ms after resuming, and the background service is asked to
		// clear private-chat notifications.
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

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Leaving the window marks this target as read: the notification count, the unread sum and
		// the read mark are all cleared.
		NotificationProfile.ClearTargetUnReadRecordCount(getApplicationContext(), targetId);
		IMProfile.ReleaseUnReadSum(targetId);
		NotificationProfile.markPrivateChatRead(Conversation.ConversationType.PRIVATE, targetId);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		GabageCollectionHelper.ReleaseList(arr);
		// The last-open id is cleared only while needReleaseOpenStatu is still true.
		if (needReleaseOpenStatu)
			if (!DataHelper.IsEmpty(targetId))
				IMProfile.SetLastOpenTargetId("");
		touchListner = null;
		scrollListner = null;
		UnReadClick = null;
		try
		{
			// A failure while recycling the header is ignored.
			header.recycle();
		} catch (Exception e)
		{
		}
	}

	// The one ping loop of this window: PingTarget takes a pending run off before it posts it
	// again, so each progress check restarts the loop instead of adding another.
	private final Runnable pingLoop = new Runnable()
	{
		@Override
		public void run()
		{
			PingTarget();
			// After each scheduled ping, code 16 goes to the handler, and this window passes it on
			// to the base class.
			message_queue.sendEmptyMessage(16);
		}
	};

	public void PingTarget()
	{
		// Pings only while the target is offline, yet reschedules itself every expiry period until
		// the window is destroyed, which drops the handler's pending runs.
		if (!IMHelper.isTargetOnline(lg.fromHere(), targetId))
			new PingMessageSender(targetId, Conversation.ConversationType.PRIVATE);

		if (message_queue != null)
		{
			message_queue.removeCallbacks(pingLoop);
			message_queue.postDelayed(pingLoop, cfg_Time.PING_TIME_EXPIRE_LIMIT);
		}
	}
}
