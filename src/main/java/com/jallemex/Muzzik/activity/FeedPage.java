/*
 * Hosts the square feed screen: a one-page ViewPager showing the Squre list, a TextPlayerTitle
 * header and a Player panel, all driven through one Handler. onCreate builds that handler first,
 * then the views, which register with it, then loads cached and fresh feed data, and last
 * registers broadcasts that post into the same handler. DispatchMessage routes each message code
 * to the feed, the header, the player or the base activity, and page-switch messages open other
 * activities. The inherited share_msgid field carries the chosen item between a dialog launch and
 * its later result or share step.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.homePageData.Squre;
import com.jallemex.Muzzik.view.MenuDialog;
import com.jallemex.Muzzik.view.MuzzikImageView;
import com.jallemex.Muzzik.view.Player;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.TextPlayerTitle;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.TwDetailPool;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.PushService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;

public class FeedPage extends BaseActivity {
	/**
	 * Index of the only pager page, used by getPageTitle's switch.
	 */
	final int PAGE_SQURE = 0;
	// Label 屏幕布局结构
	Player player;
	RelativeLayout player_top_shadow;
	MuzzikImageView add_song;
	private ViewPager mViewPager;
	/**
	 * Views shown by the pager, indexed by page position; the adapter adds and removes these same
	 * instances rather than building new ones.
	 */
	private List pagerView;
	// Label 操作view
	TextPlayerTitle header;
	// Label 防止出现bug 的遮罩
	RelativeLayout below_player_cover;
	// Label view类
	public Squre squre;
	// Label dialog
	MenuDialog dialog;
	/**
	 * Created on first use in GoToSharePage and reused after that; GoToShareDestinationPage
	 * dismisses it only when it exists.
	 */
	ShareDialog shareDialog;
	final int REQUEST_MOVE_TW = 68;
	final int REQUEST_UN_MOVE_TW = 1069;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: initMessage must run before initPannel because header, player and squre
		// register message_queue, and initPannel must run before initData because initData calls
		// squre.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_squrepage);
		// Tag is built from the current file name through lg and serves as the page name for
		// analytics and for registering the header, player and dialogs.
		this.Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(this.getApplicationContext(), this.Tag);
		initMessage();
		initPannel();
		initData();
		registerBrocast();
	}

	public void initMessage() {
		// A Handler made with no Looper argument binds to the calling thread's looper, here the UI
		// thread of onCreate, so every message posted to it reaches DispatchMessage on that
		// thread.
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}
		};

		super.message_queue = message_queue;
	}

	/**
	 * Shows cached feed content first, then asks the network for the newest items.
	 */
	public void initData() {
		// Label 读取缓存
		ReadCache();
		// Label 网络拉取最新的内容
		squre.ReqNewestSqureData();
	}

	public void ReadCache() {
		// Label 读取广场下面的缓存
		squre.readCache();
	}

	public void initPannel() {
		// Label 初始化头部和下面的player栏目
		header = (TextPlayerTitle) findViewById(R.id.header);
		// Header and player get message_queue and Tag so their events come back through
		// DispatchMessage.
		header.register(message_queue, this.Tag);
		header.setTitle("广场");
		player = (Player) findViewById(R.id.player);
		player.register(message_queue, this.Tag);
		header.loadMusicInfo();
		below_player_cover = (RelativeLayout) findViewById(R.id.below_player_cover);
		// The cover lies beneath the opened player; any touch on it closes the player and playlist
		// and hides the cover, and returning true consumes the touch so it does not reach the
		// views below.
		below_player_cover.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				header.hidePlayerAndPlayList();
				below_player_cover.setVisibility(View.GONE);
				return true;
			}
		});
		player_top_shadow = (RelativeLayout) findViewById(R.id.player_top_shadow);
		// Label viewPager的内容
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		pagerView = new ArrayList<View>();
		// squre must be created and given message_queue before its listview goes into pagerView,
		// because initViewPager's adapter reads pagerView.
		squre = new Squre();
		squre.init(getApplicationContext(), message_queue);
		squre.setTag(cfg_key.PageUse.KEY_PAGE_SQURE);
		// The feed starts with its bar hidden, the same call DispatchBarMessage pairs with showing
		// the header player.
		squre.synHideBar();
		pagerView = new ArrayList<View>();
		pagerView.add(squre.listview);
		initViewPager();
		mViewPager.setCurrentItem(0);
		// Label 添加歌曲图标
		add_song = (MuzzikImageView) findViewById(R.id.add_song);
		add_song.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Url 30 is the value DispatchPageSwitchMessage maps to GotoChoseMusicPage; the
				// message is handed to the animation helper together with message_queue.
				Message msg = DataHelper.getPageSwitchMsg(null, 30, null);
				AnimationHelper.addAvatarAnimation(v, message_queue, msg);
			}
		});
		this.initNotifyer();
	}

	public void GotoSearchTopicPage() {
		// Opens SearchTopicForScan; overridePendingTransition has to follow startActivity to apply
		// to that launch.
		Intent i = new Intent();
		i.setClass(this, SearchTopicForScan.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * description: 初始化ViewPager
	 */
	public void initViewPager() {
		// Leaves a 10 pixel gap between pages.
		mViewPager.setPageMargin(10);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page key is the View itself, as returned by instantiateItem, so identity
				// comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView((View) pagerView.get(position));
				return pagerView.get(position);

			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Every position, the single page included, gets an empty title.
				switch (position) {
				case PAGE_SQURE:
					return "";
				default:
					return "";
				}
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) pagerView
						.get(position));
			}

			@Override
			public int getCount() {
				// Follows pagerView's size, which initPannel sets to one.
				return pagerView.size();
			}
		});

		// All three callbacks are empty, so page changes trigger nothing.
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

	}

	@Override
	public void DispatchMessage(Message msg) {
		// In debug builds logs each message code with its name, except for the codes listed here.
		if (lg.isDebug() && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what
				&& cfg_Operate.OperateType.SWITCH_TITLE != msg.what
				&& cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what
				&& 8301 != msg.what
				&& 8300 != msg.what
				&& 8311 != msg.what
				&& 8309 != msg.what
				&& 8310 != msg.what
				&& cfg_Operate.OperateType.REQUEST_MORE_FINISH != msg.what
				&& cfg_Operate.OperateType.REQUEST_NEWEST_FINISH != msg.what
				&& cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS != msg.what
				&& cfg_Operate.OperateType.BROCAST_CACHE_TW_LOAD_SUCCESS != msg.what
				&& cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what
				&& cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH != msg.what
				&& cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what
				&& 12290 != msg.what
				&& 12291 != msg.what) {
			lg.i(lg.fromHere(), "msg.what", msg.what + " "
					+ cfg_Operate.getMessageType(msg.what));
		}
		// Routes each code to squre, header, player or the base activity; codes with no case fall
		// to BaseActivity.
		switch (msg.what) {
		case 37:
		case 41:
		case 305:
		case 306:
		case 307:
		case 10034:
		case 12296:
		case 12309:
			squre.DispatchMessage(msg);
			// Label 自动染色的更新
			try {
				// For code 10034 with a successful response, scans KEY_MUZZIK_LST in order and
				// stores the id of the first item that has KEY_COLOR as the last read feed id,
				// then stops; for items [a, b with color, c with color], b is stored. An item that
				// fails to parse is skipped by the inner catch, and a missing list is caught by
				// the outer one.
				if (10034 == msg.what) {
					JSONObject jsonObject = JSONHelper
							.getResponseFromMessage(msg);
					if (jsonObject != null
							&& JSONHelper.IsRequestSuccess(jsonObject)) {
						JSONArray jsonArray = jsonObject
								.getJSONArray(cfg_key.KEY_MUZZIK_LST);
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							try {
								JSONObject item = jsonArray.getJSONObject(i);
								if (item.has(cfg_key.KEY_COLOR)) {
									UserProfile
											.setLastReadFeedMuzzikId(item
													.optString(cfg_key.KEY_ID));
									if (lg.isDebug()) {
										lg.i(lg.fromHere(), "getNewMuzzikColor",
												"new:"
														+ item.optString(cfg_key.KEY_ID));
									}
									break;
								}
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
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
			break;
		// Codes 68 and 1069 are consumed with no action, so they never reach BaseActivity.
		case 68:
		case 1069:
			break;
		case 8195:
			DispatchPageSwitchMessage(msg);
			break;
		case 8210:
		case 8216:
		case 8252:
		case 8297:
		case 8298:
			squre.DispatchMessage(msg);
			break;
		case 8214:
			squre.DispatchMessage(msg);
			break;
		case 8220:
		case 8221:
		case 8222:
		case 8227:
		case 8230:
		case 8259:
		case 8260:
		case 12328:
		case 12329:
			DispatchPlayerMessage(msg);
			break;
		case 8234:
			// After squre handles 8234, the player refreshes its like state.
			squre.DispatchMessage(msg);
			player.updateLikeState();
			break;
		case 8235:
		case 8236:
		case 12315:
			squre.DispatchMessage(msg);
			break;
		case 8237:
			DispatchImageLoadSuccessMessage(msg);
			break;
		case 8253:
			squre.DispatchMessage(msg);
			break;
		case 8292:
			DispatchDetailImageLoadSuccessMessage(msg);
			break;
		case 8300:
		case 8301:
			DispatchBarMessage(msg);
			break;
		case 8305:
		case 8306:
			DispatchBarMessage(msg);
			break;
		case 8307:
			this.showPlayer();
			break;
		case 8308:
			this.hidePlayer();
			break;
		case 8309:
			AckPlayerShowFinish();
			break;
		case 8310:
			AckPlayerHideFinish();
			break;
		case 8311:
			header.CheckIsPlayerNeedHide();
			break;
		case 12290:
			squre.DispatchMessage(msg);
			break;
		case 12303:
			squre.DispatchMessage(msg);
			break;
		case 12306:
		case 12308:
			squre.DispatchMessage(msg);
			break;
		case 12313:
		case 12314:
			// NeedTimer is inherited; 12313 and 12314 reach squre only while it is false and are
			// dropped otherwise.
			if (!NeedTimer) {
				squre.DispatchMessage(msg);
			}
			break;
		case 12318:
			player.DispatchMessage(msg);
			break;
		case 12319:
			squre.DispatchMessage(msg);
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}

	/**
	 * One image load updates both the feed and the player's avatar.
	 */
	public void DispatchImageLoadSuccessMessage(Message msg) {
		// Label SquarePage
		squre.DispatchMessage(msg);
		// Label player
		player.setAvatar();
	}

	public void DispatchDetailImageLoadSuccessMessage(Message msg) {
		// Label SquarePage
		squre.DispatchMessage(msg);
	}

	public void DispatchPlayerMessage(Message msg) {
		// For 8220, 8221, 8222, 8227 and 8260 the header, squre and player receive the message in
		// that order.
		switch (msg.what) {
		case 8220:
		case 8221:
		case 8222:
		case 8227:
		case 8260:
			{
				// Label playbar
				header.DispatchMessage(msg, NeedTimer);
				// Label squre页面
				squre.DispatchMessage(msg);
				// Label player页面
				player.DispatchMessage(msg);
			} break;
		case 8230:
			// 8230 reaches the player only when NeedTimer is true and the player is visible;
			// otherwise it is dropped.
			if (NeedTimer && player.isVisiable()) {
				player.DispatchMessage(msg);
			} break;
		// 12328 and 12329 have no break, so after the header they fall through and the player
		// receives them too; 8259 goes to the player only.
		case 12328:
		case 12329:
			{
				// Label playbar
				header.DispatchMessage(msg, NeedTimer);
			}
		case 8259:
			{
				// Label player页面
				player.DispatchMessage(msg);
			} break;
		default:
			break;
		}
	}

	/**
	 * @Des:处理与playbar相关的操作
	 */
	public void DispatchBarMessage(Message msg) {
		// 8300 and 8305 hide the header player and show the feed bar, 8301 and 8306 do the
		// reverse, and 8305 and 8306 use the slow variants of the header calls.
		switch (msg.what) {
		case 8300:{
			header.hidePlayer();
			squre.synShowBar();
		} break;
		case 8301:{
			header.showPlayer();
			squre.synHideBar();
		} break;
		case 8305:{
			header.slowHidePlayer();
			squre.synShowBar();
		} break;
		case 8306:{
			header.slowShowPlayer();
			squre.synHideBar();
		} break;
		default:
			break;
		}
	}

	/**
	 * @Description: 处理页面跳转消息
	 */
	public void DispatchPageSwitchMessage(Message msg) {
		// msg.obj must be a Bundle; a missing "url" key makes getInt return 0, which matches no
		// case and falls to BaseActivity.
		Bundle bundle = (Bundle) msg.obj;
		int url = bundle.getInt("url");
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "OperateType.PAGE_SWITCH", "url = " + url);
		}
		switch (url) {
		case 30:
		case 41:
			// Label 列表滚动时不跳转
			if (!squre.orgListview.isScrolling()) {
				switch (url) {
				case 30:
					GotoChoseMusicPage();
					break;
				case 41:
					GotoSearchPage();
					break;
				default:
					break;
				}
			}
			break;
		case 37:
			GoToSharePage(bundle);
			break;
		case 39:{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), EditUserInfo.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} break;
		case 48:
			// Label 先检测是否登录
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				GotoAuth();
				break;
			} else {
				// Label 如果这个来着外部其他不能重用的数据，考虑重新初始化
				ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
						getApplicationContext(), cfg_key.KEY_MUSICHASH,
						(String) bundle.get(cfg_key.KEY_MUSICHASH));
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
						getApplicationContext(), cfg_key.KEY_MUSICARTIST,
						(String) bundle.get(cfg_key.KEY_MUSICARTIST));
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
						getApplicationContext(), cfg_key.KEY_MUSICNAME,
						(String) bundle.get(cfg_key.KEY_MUSICNAME));
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
						getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
						getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,
						getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");
				Intent i = new Intent();
				i.setClass(this, ComposeStepOne.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
			break;
		case 51:
			try {
				String topicName = bundle.getString(cfg_key.KEY_NAME);
				// Label 话题不能空
				if (!DataHelper.IsEmpty(topicName)) {
					// Label 如果这个来着外部其他不能重用的数据，考虑重新初始化
					ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
							cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
							cfg_key.KEY_MUSICDURATION, "0");
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
							cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
							cfg_key.KEY_MSG, '#' + topicName + '#');
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(),
							cfg_key.KEY_IMG_PATH, "");
					Intent i = new Intent();
					i.setClass(this, ComposeStepOne.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.shrink);
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		case 52:
			super.DispatchMessage(msg);
			break;
		case 55:{
			// Label 需要登录
			if (DataHelper.IsEmpty(UserProfile.getToken())) {
				GotoAuth();
				return;
			}
			// The menu dialog is built once and reused; cases 56, 57 and 84 dismiss it before
			// opening their page.
			if (dialog == null) {
				dialog = new MenuDialog(this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setMessageQueue(message_queue, Tag);
			}
			dialog.show();
		} break;
		case 56:{
			dialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(this, DraftBox.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.shrink);
		} break;
		case 57:{
			dialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(this, EditSettings.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} break;
		case 70:
			TryToReMuzzik(msg);
			break;
		case 78:
			GoToShareDestinationPage(msg);
			break;
		case 80:
			super.DispatchMessage(msg);
			break;
		case 84:{
			dialog.dismiss();
		    Intent i = new Intent();
			i.setClass(this, InviteFriendsEx.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} break;
		case 85:{
			// Passes the song name and artist with type KEY_TITLE_SAME_POSTER to ShowUsers.
			Bundle bb = new Bundle(); 
	        Intent intent = new Intent(); 
	        bb.putString(cfg_key.KEY_TYPE, cfg_key.KEY_TITLE_SAME_POSTER); 
	        bb.putString(cfg_key.KEY_MUSICNAME, bundle.getString(cfg_key.KEY_MUSICNAME)); 
	        bb.putString(cfg_key.KEY_MUSICARTIST, bundle.getString(cfg_key.KEY_MUSICARTIST));
	        intent.putExtras(bb); 
	        intent.setClass(this,ShowUsers.class); 
	        startActivity(intent); 
	        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		} break;
		case 89:
			try {
				// Forwards id, name, artist and hash to SearchMusicResult; keys missing from the
				// bundle become null extras.
				Intent i = new Intent();
				i.putExtra(cfg_key.KEY_ID, bundle.getString(cfg_key.KEY_ID));
				i.putExtra(cfg_key.KEY_MUSICNAME, bundle.getString(cfg_key.KEY_MUSICNAME));
				i.putExtra(cfg_key.KEY_MUSICARTIST, bundle.getString(cfg_key.KEY_MUSICARTIST));
				i.putExtra(cfg_key.KEY_MUSICHASH, bundle.getString(cfg_key.KEY_MUSICHASH));
				i.setClass(this, SearchMusicResult.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.shrink);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		case 90:
			try {
				Intent intent = new Intent();
				intent.putExtra(cfg_key.KEY_IMAGE, bundle.getString(cfg_key.KEY_IMAGE));
				intent.putExtra(cfg_key.KEY_WEBSITE_URL, bundle.getString(cfg_key.KEY_WEBSITE_URL));
				intent.putExtra(cfg_key.KEY_TITLE, bundle.getString(cfg_key.KEY_TITLE));
				intent.putExtra(cfg_key.KEY_MSG, bundle.getString(cfg_key.KEY_MSG));
				intent.setClass(this, WebPage.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		case 93:
			try {
				Intent intent = new Intent();
				intent.putExtra(cfg_key.KEY_UID, bundle.getString(cfg_key.KEY_UID));
				intent.setClass(getApplicationContext(),
						UserInfoDetail.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		case 96:
			// Saves the message id in share_msgid so that the 1112 result in onActivityResult
			// knows which repost to delete.
			Analyser.submitPageUseToUmeng(
					getApplicationContext(),
					Tag,
					cfg_key.PageUse.KEY_PAGE_ALERT_DELETE_REMUZZIK);
			try {
				share_msgid = bundle.getString(cfg_key.KEY_MSGID);
				Intent intent = new Intent();
				intent.setClass(this, AlertDeleteReMuzzik.class);
				startActivityForResult(intent, 1112);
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
	 * @describe: 尝试转发歌单
	 * @param msg
	 */
	public void TryToReMuzzik(Message msg) {
		// Saves the message id and opens the confirm screen under request 1108; a result of 23
		// later reposts share_msgid. Any later share or delete overwrites that field first.
		Analyser.submitPageUseToUmeng(getApplicationContext(),
				Tag, cfg_key.PageUse.KEY_PAGE_ALERT_REMUZZIK);
		Bundle bundle = (Bundle) msg.obj;
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		Intent intent = new Intent();
		intent.setClass(this, AlertReMuzzik.class);
		startActivityForResult(intent, 1108);
	}
	
	/**
	 * @describe: 跳转到分享页面
	 * @param bundle
	 */
	public void GoToSharePage(Bundle bundle) {
		{
			// Label 获得数据
			if (bundle.containsKey(cfg_key.KEY_MSGID)) {
				// Only keys present in the bundle overwrite share_msgid and share_url; absent keys
				// leave the previous values in place.
				share_msgid = bundle.getString(cfg_key.KEY_MSGID);
			}
			if (bundle.containsKey(cfg_key.KEY_WEBSITE_URL)) {
				share_url = bundle.getString(cfg_key.KEY_WEBSITE_URL);
			}
		}
		boolean isAllowShare = true; 
		// Sharing is blocked only when the item is in TwDetailPool and its KEY_PRIVATE value is
		// true; items outside the pool may be shared.
		if (!DataHelper.IsEmpty(share_msgid)
				&& TwDetailPool.isContain(share_msgid)) {
			if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE)) {
				if ((Boolean) TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE)) {
					// Label 私密的信息不可以分享哦
					isAllowShare = false;
					ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
				}
			}
		}
		if (isAllowShare) {
			Analyser.submitPageUseToUmeng(getApplicationContext(),
					Tag, cfg_key.PageUse.KEY_PAGE_ALERT_SHARE_MUZZIK);
			// Built on first use, registered with message_queue, then reused.
			if (null == shareDialog) {
				shareDialog = new ShareDialog(this);
				shareDialog.setCanceledOnTouchOutside(true);
				shareDialog.register(message_queue);
			}
			shareDialog.show();
		}
	}

	/**
	 * description: 跳转到分享目的地
	 */
	public void GoToShareDestinationPage(Message msg) {
		// Label 关闭dialog
		if (null != shareDialog) {
			shareDialog.dismiss();
		}
		// Label 存储分享的内容
		Bundle bundle = (Bundle) msg.obj;
		// For the share_to_weibo target, an image of the feed item is taken from squre as
		// shareBmp.
		if (bundle.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo) {
			shareBmp = squre.getMuzzikShot(share_msgid);
		}
		// Pooled items go through the base share path; other items fill image, title and text from
		// squre's data and share share_url. If getData fails, those fields keep their earlier
		// values and the URL share still runs.
		if (TwDetailPool.isContain(share_msgid)) {
			super.GoToShareDestinationPage(msg, "PAGE_SQURE");
		} else {
			try {
				HashMap<String, Object> data = squre.getData(share_msgid);
				// Label 提取分享图标准备
				website_image_url = cfgUrl
						.getImageUrl((String) data.get(cfg_key.KEY_IMAGE));
				shareTitle = (String) data.get(cfg_key.KEY_TITLE);
				shareContent = (String) data.get(cfg_key.KEY_MSG);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			super.ShareUrlDestinationPage(msg, share_url, "PAGE_SQURE");
		}
	}
	
	/**
	 * description: 去选择音乐界面
	 */
	public void GotoChoseMusicPage() {
		//+ Label Umeng
		Analyser.submitUserActionToUmeng(this.getApplicationContext(),
				this.Tag, cfg_key.UserAction.KEY_UA_ADD_MUSIC);
		Analyser.submitDataACCMULATEToUmeng(
				this.getApplicationContext(),
				cfg_key.AccumulateType.KEY_MUSIC_SOURCE,
				cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK);
		// Label 如果这个来着外部其他不能重用的数据，考虑重新初始化
		ConfigHelper.DestoryProfile(getApplicationContext(), cfg_cache.ChoseMusic);
		// Label write
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(),
				cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);

		Intent i = new Intent();
		i.setClass(this, ChoseMusic.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * description: 去搜索页面
	 */
	public void GotoSearchPage() {
		Intent i = new Intent();
		// Search receives this literal string under KEY_MSG.
		i.putExtra(cfg_key.KEY_MSG, "PageSwitch.TO_SEARCH_PAGE");
		i.setClass(this, Search.class);
		startActivity(i);
		// Label 调用方法，可有效的实现左右滑动效果
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * description: 显示播放器
	 */
	public void showPlayer() {
		// Label 显示阴影
		player_top_shadow.setVisibility(View.VISIBLE);
		player.show();
	}

	/**
	 * description: 播放器显示完成
	 */
	public void AckPlayerShowFinish() {
		// Label取消阴影
		player_top_shadow.setVisibility(View.GONE);
		// Label 增加遮罩，底部宽度充满父view
		try {
			// The cover is shown and sized to the whole device screen so it catches touches
			// outside the player; the cast needs a FrameLayout parent, and any exception is
			// caught.
			below_player_cover.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) below_player_cover
					.getLayoutParams();
			layoutParams.width = cfg_Device.getWidth(getApplicationContext());
			layoutParams.height = cfg_Device
					.getHeight(getApplicationContext());
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * description: 隐藏播放器
	 */
	public void hidePlayer() {
		// Label 显示阴影
		player_top_shadow.setVisibility(View.VISIBLE);
		header.hidePlaylist();
		player.hide();
	}

	/**
	 * description: 播放器隐藏完成,复位
	 */
	public void AckPlayerHideFinish() {
		// Label 取消阴影
		player_top_shadow.setVisibility(View.GONE);
		// Label 清除遮罩
		try {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) below_player_cover
					.getLayoutParams();
			// Shrinks the cover to zero size instead of setting it GONE; only its touch listener
			// sets GONE.
			layoutParams.width = 0;
			layoutParams.height = 0;
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * description: 启动服务 如果服务启动则跳过
	 */
	public void StartPushService() {
		// A null PushService.message_queue is taken to mean the service is not running; it is then
		// started with MessageType 8209 and an empty bundle. This runs on every onResume.
		if (null == PushService.message_queue) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtra("MessageType", 8209);
			intent.setClass(this, PushService.class);
			intent.putExtras(bundle);
			startService(intent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "", "onResume() ");
		}
		// Label UMeng页面跳转
		MobclickAgent.onPageStart(this.Tag);
		// Label UMeng页面跳转槽函数
		MobclickAgent.onResume(getApplicationContext());
		if (null != squre) {
			squre.onResume();
		}
		// Label 启动推送服务
		StartPushService();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.Tag);
		MobclickAgent.onPause(getApplicationContext());
		if (null != squre) {
			squre.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void registerBrocast() {
		// Types and codes are paired by index, so brocast_types and brocats_codes must stay the
		// same length and order; the loop registers each pair so the broadcast arrives on
		// message_queue as that code, and keeps each receiver.
		super.registerBrocast();
		this.addPlayerBrocast();
		this.addImageBrocast();
		this.addPushMuzzikBrocast();
		this.addFollowBrocast();
		this.addHotRateUpdateBrocast();
		this.addProfileUpdateBrocast();
		//Label ========================= 缓存完成 ===========================
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_TW_LOAD_SUCCESS);
		brocats_codes.add(8238);
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(12318);
		//Label ========================= 通知 ===============================
		brocast_types.add(cfg_Brocast.BROCAST_NOTICE_APP_UPGRADE);
		brocats_codes.add(8275);
		brocast_types.add(cfg_Brocast.BROCAST_SYNC_NOTIFICATION_STATE);
		brocats_codes.add(12289);
		//Label ================= 同Poster，推荐，通知页面跳转 =================
		brocast_types.add(cfg_Brocast.BROCAST_SMAE_POSTER_RECOMMAND);
		brocats_codes.add(8297);
		brocast_types.add(cfg_Brocast.BROCAST_NOTIFICATION_UPDATE_FROM_HOME_PAGE);
		brocats_codes.add(12295);
		int len = brocast_types.size();
		for (int i = 0; i < len; i++) {
			receivers.add(super.registerBrocast(message_queue,
					brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK ends handling after an optional debug log.
		if (resultCode != RESULT_OK) {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(),
						"resultCode != RESULT_OK", "requestCode = "
								+ requestCode + " resultCode = " + resultCode);
			}
			return;
		}
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "resultCode",
					"requestCode = " + requestCode + " resultCode = "
							+ resultCode);
		}
		// Request 1108 with result 23 reposts and request 1112 with result 24 deletes the repost,
		// both acting on share_msgid stored when the screen was opened; a missing result reads as
		// 0 and matches neither.
		if (1108 == requestCode) {
			// Label 确定转发歌单
			try {
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "result", "result = " + result);
					}
					switch (result) {
					case 23:
						super.TryToReMuzzik(share_msgid);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (1112 == requestCode) {
			try {
				if (data.hasExtra("result")) {
					int result = data.getIntExtra("result", 0);
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "result", "result = " + result);
					}
					switch (result) {
					case 24:
						super.TryToDeleteReMuzzik(share_msgid);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
