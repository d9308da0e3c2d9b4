/*
 * Runs a two-page swipe screen: one page lists muzziks and the other lists comments, and each list
 * comes from a helper object that owns its ListView. The screen also has a header with playback
 * info and a button to post a new muzzik. Taps, pager scrolls and broadcasts all become messages
 * on one Handler, and DispatchMessage forwards each code to the header, one page, both pages or
 * the base activity. The Handler must exist before the panel, the data and the receivers are
 * built, because each of them is given it. CurrentPage is shared by the pager listener, the cursor
 * drawing and the tab touch handlers, and share_msgid carries the chosen message id from a share
 * or remuzzik request to the later dialog result.
 */
package com.jallemex.Muzzik.activity.Muzzik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.AlertDeleteReMuzzik;
import com.jallemex.Muzzik.activity.AlertReMuzzik;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.activity.ChoseMusic;
import com.jallemex.Muzzik.activity.Player;
import com.jallemex.Muzzik.view.ChoseMusicTitle;
import com.jallemex.Muzzik.view.MenuDialog;
import com.jallemex.Muzzik.view.MuzzikImageView;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.view.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import model.TwDetailPool;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;

public class Muzziks extends BaseActivity{
	
	//title
	NormalPlayerTitle header;
	/**
	 * Its click sends a page-switch message with url 30, which DispatchPageSwitchMessage maps to
	 * GotoChoseMusicPage.
	 */
	MuzzikImageView add_song;
	/**
	 * Created on the first url 55 request, when a token exists, and reused after that; shareDialog
	 * is built the same way in GoToSharePage.
	 */
	MenuDialog dialog; 
	ShareDialog shareDialog;
	
	//control
	ChoseMusicTitle left;
	/**
	 * Tab titles whose chosen or unchosen look is set by their own touch and click listeners and
	 * by onPageSelected.
	 */
	ChoseMusicTitle right;
	private ViewPager mViewPager;
	private RelativeLayout CursorImg;
	
	//pager
	MyMuzzik myMuzzik;
	MyComment myComment;
	/**
	 * Index 0 holds the muzzik list and index 1 the comment list; this order must match
	 * PAGE_MUZZIKS and PAGE_COMMENTS, because the adapter and getCurrentItem use raw indexes.
	 */
	private List<ListView> pagerView;
	final int PAGE_MUZZIKS = 0;
	final int PAGE_COMMENTS = 1;
	/**
	 * Private message codes 4, 5 and 6 share the switch in DispatchMessage with the literal codes,
	 * so they must stay distinct from them.
	 */
	private final int CHOSE_LEFT_TITLE_TOUCH_RELEASE = 5;
	private final int CHOSE_RIGHT_TITLE_TOUCH_RELEASE = 6;
	/**
	 * Changed only in onPageSelected; the tab release handlers snap the pager and cursor back to
	 * it.
	 */
	private int CurrentPage = 0;
	
	private final int CURSOR_MOVING = 4;
	/**
	 * Set in initViewPager to half of the screen width minus 45dp, with integer division; for
	 * example, a 1080px screen at density 3 gives (1080 - 135) / 2 = 472.
	 */
	int WidthOfWindow = 0;
	boolean hasgetMax = false;
	
	/**
	 * Also stored in the base class field, so messages sent by base-class code arrive at this
	 * class's DispatchMessage.
	 */
	public Handler message_queue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest);
		// Tag is derived from this source file's name and is used for analytics and as the
		// registration tag for the header and the menu dialog.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		// The Handler must be built first, because initPannel and registerBrocast hand
		// message_queue to the header, the pages and the receivers.
		initMessage();
		initPannel();
		initData();		
		registerBrocast();
	}
	
	public void initMessage()
	{
		message_queue = new Handler()
		{
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
		
		// Without this, the base class would post to its own queue and skip the overrides below.
		super.message_queue = message_queue;
	} 
	
	@SuppressLint("ClickableViewAccessibility")
	public void initPannel()
	{
        header = (NormalPlayerTitle) findViewById(R.id.header);
        header.setTitle(R.drawable.title_all_muzzik);
        header.register(message_queue, Tag);
        header.loadMusicInfo();
        
        add_song = (MuzzikImageView) findViewById(R.id.add_song);
        add_song.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The message goes to the avatar animation helper together with the queue instead
				// of being sent directly.
				Message msg = DataHelper.getPageSwitchMsg(null, 30, null);
				AnimationHelper.addAvatarAnimation(v,message_queue, msg);				
			}	
		});
        
        initNotifyer();
        
        left = (ChoseMusicTitle) findViewById(R.id.follow_title_left);
        right = (ChoseMusicTitle) findViewById(R.id.follow_title_right);
	
        left.setResource(R.drawable.title_muzzik_unselect, R.drawable.title_muzzik_select);
        right.setResource(R.drawable.title_comment_unselect, R.drawable.title_comment_select);
        
        left.setChoseState();
        right.setNotChoseState();
        
        right.setOnClickListener(
        	new View.OnClickListener()
        	{
				@Override
				public void onClick(View v) {
					
					// Tapping the other tab moves the pager, and onPageSelected then fixes both
					// tab states. Tapping the current tab re-marks it chosen, because the touch
					// listener cleared that state on ACTION_UP just before the click.
					if(PAGE_COMMENTS != mViewPager.getCurrentItem())
					{
						mViewPager.setCurrentItem(PAGE_COMMENTS);
					}else
					{
						right.setChoseState();
					}
					
				}
        	}
        );
        
        left.setOnClickListener(
        	new View.OnClickListener()
        	{
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public void onClick(View v) {
					
					if(PAGE_MUZZIKS != mViewPager.getCurrentItem())
					{
						mViewPager.setCurrentItem(PAGE_MUZZIKS);
					}else
					{
						left.setChoseState();
					}
					
				}
        	});
        
        // Returns false so the click listener still fires. ACTION_DOWN highlights the tab, and
        // ACTION_UP clears it and posts a release message that snaps the pager and cursor back to
        // CurrentPage.
        left.setOnTouchListener(new View.OnTouchListener()
        	{
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							left.setChoseState();
							break;
						case MotionEvent.ACTION_UP:
							left.setNotChoseState();
							message_queue.sendEmptyMessage(CHOSE_LEFT_TITLE_TOUCH_RELEASE);
							break;
					}
					
					return false;
				}
        	});
        
        right.setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						right.setChoseState();
						break;
					case MotionEvent.ACTION_UP:
						right.setNotChoseState();
						message_queue.sendEmptyMessage(
							CHOSE_RIGHT_TITLE_TOUCH_RELEASE);
							break;
				}
				
				return false;
			}
        });
        
        mViewPager = (ViewPager)findViewById(R.id.vPager);
        pagerView = new ArrayList<ListView>();

        // Each helper must be initialised before its listview field is put into pagerView, which
        // the adapter reads.
        myMuzzik = new MyMuzzik();
        myMuzzik.init(getApplicationContext(), message_queue);
        myComment = new MyComment();
        myComment.init(getApplicationContext(), message_queue);
        
        pagerView.add(myMuzzik.listview);
        pagerView.add(myComment.listview);
        
        initViewPager();
	}
	
	public void initViewPager()
	{
		// Gap of 10 pixels between pages.
		mViewPager.setPageMargin(10);
		mViewPager.setAdapter(new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The page key returned by instantiateItem is the ListView itself, so an identity
				// check is enough.
				return arg0 == arg1;
			}

			// Adds the ListView for this position to the pager and returns it as the key;
			// destroyItem removes that same view again.
			@Override
			public Object instantiateItem(View container, int position) {
				
				((ViewPager) container).addView(pagerView.get(position));
				return pagerView.get(position);
				
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				// The pages have no titles; the tabs above are separate views.
				return "";
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pagerView.get(position));
			}

			@Override
			public int getCount() {
				return pagerView.size();
			}
			
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// Starts at -1 so the first scroll callback always posts a cursor update.
			int lastOffset = -1;

			@Override
			public void onPageSelected(int index) {
				
				// Page 0 resumes the muzzik list and pauses the comment list; page 1, and any
				// other index, does the reverse, so only the visible list is active.
				CurrentPage = index;
				switch(CurrentPage)
				{
					case 0:
						if(null != myMuzzik)
							myMuzzik.onResume();
						if(null != myComment)
						{
							myComment.onPause();
						}
						
						left.setChoseState();
						right.setNotChoseState();
				
						break;
					case 1:
						
						if(null != myComment)
						{
							myComment.onResume();
						}
						
						if(null != myMuzzik)
						{
							myMuzzik.onPause();
						}
						
						right.setChoseState();
						left.setNotChoseState();
						
						break;
					default:
						if(null != myComment)
						{
							myComment.onResume();
						}
						
						if(null != myMuzzik)
						{
							myMuzzik.onPause();
						}
						right.setChoseState();
						left.setNotChoseState();
					        				
						break;
				}
				
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// Posts only when the pixel offset changes, so repeated callbacks at the same
				// offset don't redraw the cursor. The bundle carries the page position and the
				// fraction scrolled.
				if(lastOffset != positionOffsetPixels)
				{
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putFloat("offset", positionOffset);
					msg.what = CURSOR_MOVING;
					msg.obj = bundle;
					
					if(null != message_queue)
					{
						message_queue.sendMessage(msg);
					}
					lastOffset = positionOffsetPixels;
				}
			}
			
		});
		
		CursorImg = (RelativeLayout)findViewById(R.id.chose_music_cursor);
		// The cursor is half of the width left after the 45dp margin, one half per tab.
		WidthOfWindow = cfg_Device.getWidth(getApplicationContext())
			- DataHelper.dip2px(getApplicationContext(), 45.0F);
		WidthOfWindow /= 2;
		
		// The density is read only to be logged in debug builds.
		String density = ConfigHelper.ReadConfig(getApplicationContext(), "density");
		
		if(lg.isDebug())
		{
			lg.e(lg.fromHere(),"density", density);
		}
		
		// Starts on the muzzik page, matching the tab states set in initPannel.
		mViewPager.setCurrentItem(0);
	}
	
	public void readCache()
	{
		myMuzzik.readCache();
		myComment.readCache();
	}
	
	public void initData()
	{
		// Cached lists are loaded before the newest data is requested, so both pages show content
		// while the requests run.
		readCache();
		myMuzzik.ReqNewestmyMuzzikData();
		myComment.ReqNewestmyCommentData();
		
	} 
	
	@Override
	public void DispatchMessage(Message msg) 
	{	
		// In debug builds, logs every code except the frequent ones listed, such as play position
		// and cursor moves.
		if(lg.isDebug()	
				&& cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what
				&& cfg_Operate.OperateType.SWITCH_TITLE != msg.what
				&& cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what
				&& cfg_Operate.OperateType.REQUEST_MORE_FINISH != msg.what
				&& cfg_Operate.OperateType.REQUEST_NEWEST_FINISH != msg.what
				&& cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS != msg.what
				&& cfg_Operate.OperateType.BROCAST_CACHE_TW_LOAD_SUCCESS != msg.what
				&& CURSOR_MOVING != msg.what
				&& cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what
				&& cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH != msg.what
				&& lg.isDebug())
		{
			lg.i(lg.fromHere(),"msg.what", msg.what + " " + cfg_Operate.getMessageType(msg.what));
		}
		
		switch(msg.what)
		{	
			case CURSOR_MOVING:
			{
				// Redraws the cursor background from the scroll fraction, the page position and
				// CurrentPage. The height comes from the view's layout bounds; if no drawable is
				// returned, the old background stays.
				Bundle bundle = (Bundle) msg.obj;
				float offsetRate = bundle.getFloat("offset");
				int position = bundle.getInt("position");
				Drawable bg = ImgHelper.makeScrollowTitle(WidthOfWindow,
					CursorImg.getBottom() - CursorImg.getTop(), offsetRate, CurrentPage, position);
				if(null != bg)
				{
					CursorImg.setBackgroundDrawable(bg);
				}else
				{
					if(lg.isDebug())
					{
						lg.i(lg.fromHere(), lg._FUNC_(), "CursorImg's bg is NULL");
					}
				}
				break;
			}
			case CHOSE_LEFT_TITLE_TOUCH_RELEASE:
			case CHOSE_RIGHT_TITLE_TOUCH_RELEASE:
			{
				// snap the pager and cursor back onto the current page
				mViewPager.setCurrentItem(CurrentPage);
				// Builds the cursor with zero offset at the current page's position. For a page
				// index other than 0 or 1, bg stays null and the background is left as it is.
				Drawable bg = null;
				switch(CurrentPage)
				{
					case PAGE_MUZZIKS:
						bg = ImgHelper.makeScrollowTitle(WidthOfWindow,
							CursorImg.getBottom() - CursorImg.getTop(), 0.0F, CurrentPage, 0);
						break;
					case PAGE_COMMENTS:
						bg = ImgHelper.makeScrollowTitle(WidthOfWindow,
							CursorImg.getBottom() - CursorImg.getTop(), 0.0F, CurrentPage, 1);
						break;
				}
				if(null != bg)
				{
					CursorImg.setBackgroundDrawable(bg);
				}
				break;
			}
			// Literal codes are routed by target: 59 goes only to the muzzik page, 131 only to the
			// comment page, and later groups go to both pages, to the muzzik page, or also to the
			// header.
			case 59:
				myMuzzik.DispatchMessage(msg);
				break;
			case 131:
				myComment.DispatchMessage(msg);
				break;
			case 8195:
				DispatchPageSwitchMessage(msg);	
				break;
			case 8207:
			case 8234:
			case 8237:
				myMuzzik.DispatchMessage(msg);
				myComment.DispatchMessage(msg);
				break;
			case 8210:
			case 8252:
				myMuzzik.DispatchMessage(msg);
				break;
			case 8216:
			case 8297:
			case 8298:
				myMuzzik.DispatchMessage(msg);
				break;
			case 8220:
			case 8221:
			case 8222:
			case 8227:
			case 8260:
				// The header also receives NeedTimer, a base-class field, along with the message.
				header.DispatchMessage(msg, NeedTimer);
				myMuzzik.DispatchMessage(msg);
				myComment.DispatchMessage(msg);
				break;	
			case 8235:
			case 8236:
			case 12315:
				myMuzzik.DispatchMessage(msg);
				break;
			case 8292:
				myMuzzik.DispatchMessage(msg);
				break;
			case 12303:
				myMuzzik.DispatchMessage(msg);
				break;
			// Forwards to the muzzik page, then opens the Player with a slide animation; any
			// failure to start it is ignored.
			case 12319:
				myMuzzik.DispatchMessage(msg);
				try 
				{	
					Intent i = new Intent();
					i.setClass(this, Player.class);
					startActivity(i);
					overridePendingTransition(
						R.anim.slide_in_right, R.anim.shrink);
				}catch(Exception e){}
				break;
			default:
				super.DispatchMessage(msg);
			
				break;	
		}
	} 
	
	public void DispatchPageSwitchMessage(Message msg)
	{
		Bundle bundle = (Bundle) msg.obj;
		// The "url" int picks the target; codes not listed fall through to the base class.
		int url = bundle.getInt("url");
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(),"OperateType.PAGE_SWITCH", "url = " + url);
		}
		
		switch(url)
		{
			case 30:
				GotoChoseMusicPage();
				break;
			case 37:
				GoToSharePage(bundle);
				break;
			case 78:
				GoToShareDestinationPage(msg);
				break;
				
			case 55:
			{
				// The menu needs a login, so an empty token sends the user to authorisation
				// instead.
				if(DataHelper.IsEmpty(UserProfile.getToken()))
				{
					GotoAuth();
				}else
				{
					if(null == dialog)
					{
						dialog = new MenuDialog(this);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setMessageQueue(message_queue, Tag);
					}
					
					dialog.show();
				}
			}
			break;
		
			case 96:
				TryToDeleteReMuzzik(msg);
				break;
		
			case 70:
				TryToReMuzzik(msg);
				break;
			// Dismisses the menu dialog before the base class handles the choice.
			case 56:
			case 57:
			case 84:
				dialog.dismiss();
				super.DispatchMessage(msg);
				break;
			case 80:
				super.DispatchMessage(msg);
				break;
			
			default:
				super.DispatchMessage(msg);
				break;
		} 
	}
	
	public void GotoChoseMusicPage()
	{
		Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), 
			cfg_key.AccumulateType.KEY_MUSIC_SOURCE, cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK);
		
		// The ChoseMusic profile is cleared before the reason is written; in the reverse order,
		// the clear would erase the push reason the chooser reads.
		ConfigHelper.DestoryProfile(
			getApplicationContext(), cfg_cache.ChoseMusic);
		
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, 
			getApplicationContext(),
			cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
		
		Intent intent = new Intent();
		intent.setClass(this, ChoseMusic.class);
		startActivity(intent);
		overridePendingTransition(
			R.anim.slide_in_right, R.anim.shrink);
	} 
	
	
	
	public void TryToReMuzzik(Message msg)
	{
		Analyser.submitPageUseToUmeng(
			getApplicationContext(), Tag,
			cfg_key.PageUse.KEY_PAGE_ALERT_REMUZZIK);
		
		Bundle bundle = (Bundle) msg.obj;
		// Kept so onActivityResult can act on this message id when request 1108 returns.
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		Intent intent = new Intent();
		intent.setClass(this, AlertReMuzzik.class);
		startActivityForResult(intent, 1108);	
	}
	
	public void TryToDeleteReMuzzik(Message msg)
	{
		Analyser.submitPageUseToUmeng(
		getApplicationContext(), Tag,
		cfg_key.PageUse.KEY_PAGE_ALERT_DELETE_REMUZZIK);
		
		Bundle bundle = (Bundle) msg.obj;
		// Kept for request 1112 in onActivityResult.
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		Intent intent = new Intent();
		intent.setClass(this, AlertDeleteReMuzzik.class);
		startActivityForResult(intent, 1112);	
	}
	
	public void GoToSharePage(Bundle bundle)
	{
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		// Returns without action when the id is empty or not in TwDetailPool. Entries marked
		// private show a toast and stop before the share dialog opens.
		if(DataHelper.IsEmpty(share_msgid))
			return;
		
		if(TwDetailPool.isContain(share_msgid))
		{
			if(TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE)
				&& (Boolean) TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE))
			{
				ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
				
				return ;
			}
		}else
		{
			return ;
		}
		
		Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, 
			cfg_key.PageUse.KEY_PAGE_ALERT_SHARE_MUZZIK);
		if(null == shareDialog)
		{
			shareDialog = new ShareDialog(this);
			shareDialog.setCanceledOnTouchOutside(true);
			shareDialog.register(message_queue);
		}
		
		shareDialog.show();
	}
	
	public void GoToShareDestinationPage(Message msg)
	{
		if(null != shareDialog)
		{
			shareDialog.dismiss();
		}
		
		Bundle params = (Bundle) msg.obj;
		// Only the weibo target captures a bitmap of the muzzik through getMuzzikShort; share is
		// called for every target.
		if(params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo)
		{
			shareBmp = myMuzzik.getMuzzikShort(share_msgid);
		}
		
		myMuzzik.share(share_msgid);
		super.GoToShareDestinationPage(msg, Tag);	
	}
	
	public void registerBrocast()
	{
		// The base call comes first. brocast_types and brocats_codes are parallel lists matched by
		// index, so each type added must be paired with exactly one code, as with 12318 here.
		super.registerBrocast();
		addPlayerBrocast();
		addImageBrocast();
		addPushMuzzikBrocast();
		addHotRateUpdateBrocast();
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(12318);
		
		int len = brocast_types.size();
		
		// One receiver is made per type/code pair, and each one posts its code to message_queue.
		for(int i = 0; i < len; i++)
		{
			receivers.add(DataHelper.MakeBrocastReceiver(
				this, message_queue, 
				brocast_types.get(i), 
				brocats_codes.get(i)));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results other than RESULT_OK end here, so a cancelled dialog does nothing.
		if(resultCode != Activity.RESULT_OK)
		{
			if(lg.isDebug())
			{
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode + " resultCode = " + resultCode);	
			}
			
			return ;
		}else
		{
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), "resultCode", "requestCode = " + requestCode + " resultCode = " + resultCode);	
			}
		}
		
		try
		{
			// A 1108 result of 23 remuzziks share_msgid. Each request code has its own try, so a
			// failure here does not skip the 1112 check. The default of 0 never matches.
			if(1108 == requestCode && data.hasExtra("result"))
			{
				int result = data.getIntExtra("result", 0);
				
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), "result",
						"result = " + result);
				}
				
				if(23 == result)
				{
					super.TryToReMuzzik(share_msgid);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// A 1112 result of 24 deletes the remuzzik for share_msgid.
			if(1112 == requestCode && data.hasExtra("result"))
			{
				int result = data.getIntExtra("result", 0);
				
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), "result",
						"result = " + result);
				}
				
				if(24 == result)
				{
					super.TryToDeleteReMuzzik(share_msgid);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	} 
	
	public void onResume() 
	{		
		super.onResume();
		MobclickAgent.onResume(this);
		try
		{
			// Resumes only the page currently shown; the hidden one stays paused, as
			// onPageSelected left it. Exceptions are printed only in debug builds.
			switch(mViewPager.getCurrentItem())
			{
				case PAGE_MUZZIKS:
					myMuzzik.onResume();
					break;
				case PAGE_COMMENTS:
					myComment.onResume();
					break;
			}
		}catch(Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
	}
	
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		try
		{
			// Pauses only the page currently shown, which mirrors onResume.
			switch(mViewPager.getCurrentItem())
			{
				case PAGE_MUZZIKS:
					myMuzzik.onPause();
					break;
				case PAGE_COMMENTS:
					myComment.onPause();
					break;
			}
		}catch(Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		// Both page helpers release their resources after the base class has finished its own
		// teardown.
		myMuzzik.recyle();
		myComment.recycle();
	}
}
