/*
 * Shows two swipeable lists in a ViewPager, page 0 backed by an Interest object and page 1 by a
 * Heros object, with two title tabs and a sliding cursor bar under them. One Handler,
 * message_queue, is shared with the header, both pages, the dialogs and the broadcast receivers,
 * and every message lands in DispatchMessage. DispatchMessage sends numeric codes to one or both
 * pages, to local cursor redraws, or to DispatchPageSwitchMessage for navigation, sharing and
 * re-muzzik. The re-muzzik flow spans TryToReMuzzik and onActivityResult, which are linked by the
 * share_msgid field and request code 1108.
 */
package com.jallemex.Muzzik.activity.follow;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.AlertReMuzzik;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.activity.DraftBox;
import com.jallemex.Muzzik.activity.InviteFriendsEx;
import com.jallemex.Muzzik.activity.Settings;
import com.jallemex.Muzzik.view.ChoseMusicTitle;
import com.jallemex.Muzzik.view.MenuDialog;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_Operate;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import model.TwDetailPool;
import profile.UserProfile;

import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;

public class Follow extends BaseActivity
{
	/**
	 * Page indices match the order the views are added to pagerView in initPannel: interest first,
	 * heros second.
	 */
	final int PAGE_FOLLOWING_USERS = 1;
	final int PAGE_FOLLOWING_USERS_MUZZIK = 0;
	/**
	 * Local message codes posted to message_queue; they share the DispatchMessage switch with the
	 * other codes, so they must stay distinct from every case label there.
	 */
	private final int CURSOR_MOVING = 4;
	private final int CHOSE_LEFT_TITLE_TOUCH_RELEASE = 5;
	private final int CHOSE_RIGHT_TITLE_TOUCH_RELEASE = 6;
	/**
	 * Index of the shown page, starting at 0 and updated in onPageSelected; it drives cursor
	 * drawing and decides which page gets onResume and onPause.
	 */
	private int CurrentPage;
	NormalTitleView header;
	private ChoseMusicTitle Content;
	private ChoseMusicTitle Users;
	private RelativeLayout CursorImg;
	private ViewPager mViewPager;
	private List pagerView;
	Interest interest;
	Heros heros;
	MenuDialog dialog;
	ShareDialog shareDialog;
	public Handler message_queue;
	int positionOffsetPixels_;
	/**
	 * Cursor position in pixels, kept between 0 and WidthOfWindow.
	 */
	int CursorLeft;
	/**
	 * Holds half the screen width once initViewPager runs, because each tab covers half the
	 * screen.
	 */
	int WidthOfWindow = 0;
	/**
	 * Set once the drag offset nears WidthOfWindow; while set, the cursor is drawn pinned at
	 * WidthOfWindow instead of following the offset.
	 */
	boolean hasgetMax = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest); 

		// Order matters: message_queue must exist before initPannel hands it to the header and
		// both pages, and initPannel must create interest and heros before initData asks them to
		// load.
		initMessage();
		initPannel();
		initData();
		registerBrocast();
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
	}


	public void initMessage()
	{
		// Created on the main thread, so every message, including those sent by receivers or
		// pages, is handled there.
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				DispatchMessage(msg);
			}
		};
		// Also given to the base class so inherited helpers post into the same queue.
		super.message_queue = message_queue;
	}

	public void initPannel()
	{
		header = (NormalTitleView)findViewById(R.id.header);
		header.setTitle(R.drawable.title_follow); 
		header.setMsgQ(message_queue, Tag);
		Content = (ChoseMusicTitle)findViewById(R.id.follow_title_left);
		Users = (ChoseMusicTitle)findViewById(R.id.follow_title_right);
		Content.setResource(R.drawable.title_follow_content_unselect, R.drawable.title_follow_content_select);
		Users.setResource(R.drawable.title_follow_users_unselect, R.drawable.title_follow_users_select);
		// The Content tab starts selected to match page 0, which is shown first.
		Content.setChoseState();
		Users.setNotChoseState();
		Content.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the tab that is already shown only restores its selected look, which the
				// touch listener cleared on ACTION_UP; otherwise the page change makes
				// onPageSelected set both tabs.
				if (mViewPager.getCurrentItem() != PAGE_FOLLOWING_USERS_MUZZIK)
				{
					mViewPager.setCurrentItem(PAGE_FOLLOWING_USERS_MUZZIK);
				}
				else
				{
					Content.setChoseState();
				}
			}
		});

		Users.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (PAGE_FOLLOWING_USERS != mViewPager.getCurrentItem() )
				{
					mViewPager.setCurrentItem(PAGE_FOLLOWING_USERS);
				}
				else
				{
					Users.setChoseState();
				}
			}
		});

		Content.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent event)
			{
				switch (event.getAction())
				{
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after ACTION_UP; the release message then snaps the cursor back to the current
				// page.
				case android.view.MotionEvent.ACTION_DOWN:
					Content.setChoseState();
					break;
				case android.view.MotionEvent.ACTION_UP:
					Content.setNotChoseState();
					message_queue.sendEmptyMessage(CHOSE_LEFT_TITLE_TOUCH_RELEASE);
					break;
				}
				return false;
			}
		});
		
		Users.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case android.view.MotionEvent.ACTION_DOWN:
					Users.setChoseState();
					break;
				case android.view.MotionEvent.ACTION_UP:
					Users.setNotChoseState();
					message_queue.sendEmptyMessage(CHOSE_RIGHT_TITLE_TOUCH_RELEASE);
					break;
				}
				return false;
			}
		});

		mViewPager = (ViewPager)findViewById(R.id.vPager);
		pagerView = new ArrayList();
		interest = new Interest();
		interest.init(getApplicationContext(), message_queue);
		heros= new Heros();
		heros.init(getApplicationContext(), message_queue);
		// Add order fixes the page indices: 0 for interest, 1 for heros.
		pagerView.add(interest.listview);
		pagerView.add(heros.listview);
		initViewPager();
	}
	
	
	public void initViewPager()
	{
		mViewPager.setPageMargin(10);
		mViewPager.setAdapter(new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				return (arg0 == arg1);
			}

			// Returns the view itself as the page key, which is why isViewFromObject compares by
			// identity.
			@Override
			public Object instantiateItem(View container, int position)
			{
				((ViewPager)container).addView((View)pagerView.get(position));
				return pagerView.get(position);
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return "";
			}

			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager)container).removeView((View)pagerView.get(position));
			}

			@Override
			public int getCount()
			{
				return pagerView.size();
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// ViewPager reports non-negative pixel offsets, so the starting value of -1 makes the
			// first scroll callback post.
			int lastOffset = -1;
			@Override
			public void onPageSelected(int index)
			{
				// Starts the newly shown page and swaps the tab states so that only the matching
				// tab looks selected.
				CurrentPage = index;
				switch (CurrentPage)
				{
				case PAGE_FOLLOWING_USERS_MUZZIK:
					if(interest!=null){
						interest.onResume();
					}
					Content.setChoseState();
					Users.setNotChoseState();
					break;
				case PAGE_FOLLOWING_USERS:
					if(heros!=null){
						heros.onResume();
					}
					Content.setNotChoseState();
					Users.setChoseState();
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				if(lg.isDebug())lg.d(lg.fromHere(),"mViewPager.getCurrentItem() = "+mViewPager.getCurrentItem() , "positionOffsetPixels = "+positionOffsetPixels);
				// Posts only when the offset changes, to avoid flooding the queue; the bundle
				// carries CurrentPage rather than the position argument.
				if (lastOffset != positionOffsetPixels)
				{
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("position", CurrentPage);
					bundle.putInt("offset", positionOffsetPixels);
					msg.what = CURSOR_MOVING;
					msg.obj = bundle;
					message_queue.sendMessage(msg);
					lastOffset = positionOffsetPixels;
					positionOffsetPixels_ = positionOffsetPixels;
				}
			}
		});

		CursorImg = (RelativeLayout)findViewById(R.id.chose_music_cursor);
		WidthOfWindow = cfg_Device.getWidth(getApplicationContext());
		// Example: a screen 1080 pixels wide gives 540, which is the width of one tab and the
		// cursor's range.
		WidthOfWindow = WidthOfWindow / 2;
		// The stored density must be a parsable number, because Float.parseFloat throws on null or
		// non-numeric text; with density 2 the sizes below become 45 and 3 pixels.
		String density = ConfigHelper.ReadConfig(getApplicationContext(), "density");
		if(lg.isDebug())lg.e(lg.fromHere(), "density", density);
		Drawable bg = ImgHelper.makeScrollowTitle( WidthOfWindow, (int)( Float.parseFloat(density)*22.5 ) ,(int)( Float.parseFloat(density)*1.5), 0, 0 );
		if (bg != null)
			CursorImg.setBackgroundDrawable(bg);
		CursorLeft = 0;
	}
	
	
	public void readCache()
	{
		interest.readCache();
	}

	public void initData()
	{
		interest.ReqNewestInterestData();
		heros.RequestMoreFollowingUsers();
	}


	@Override
	public void DispatchMessage(Message msg)
	{
		// Debug-only logging that skips the frequent codes listed.
		if(lg.isDebug())
		{
			if(cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what && 
					cfg_Operate.OperateType.SWITCH_TITLE != msg.what &&
					cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what &&
					8301 != msg.what &&
					8300 != msg.what &&
					8311 != msg.what &&
					8309 != msg.what &&
					8310 != msg.what &&
					cfg_Operate.OperateType.REQUEST_MORE_FINISH != msg.what &&
					cfg_Operate.OperateType.REQUEST_NEWEST_FINISH != msg.what &&
					cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS != msg.what &&
					cfg_Operate.OperateType.BROCAST_CACHE_TW_LOAD_SUCCESS != msg.what &&
					lg.isDebug()
			)
			lg.i(lg.fromHere(), "msg.what", msg.what+" "+cfg_Operate.getMessageType(msg.what));
		}
		// Routes by code: some codes go to interest, some to heros, 8237 to both, 8195 to the
		// page-switch handler; codes not listed are ignored here.
		switch (msg.what)
		{
		case 35:
		case 37:
		case 12296:
			interest.DispatchMessage(msg);
			break;
		case 50:
		case 51:
		case 52:
		case 53:
			heros.DispatchMessage(msg);
			break;
		case 113:
			heros.DispatchMessage(msg);
			break;
		case 8195:
			DispatchPageSwitchMessage(msg);
			break;
		case 8220:
		case 8221:
		case 8222:
		case 8227:
		case 8260:
			interest.DispatchMessage(msg);
			break;
		case 8234:
		case 8235:
		case 8236:
			interest.DispatchMessage(msg);
			break;
		case 8237:
			interest.DispatchMessage(msg);
			heros.DispatchMessage(msg);
			break;
		case 12303:
			interest.DispatchMessage(msg);
			break;
		// Halves the pager offset because the cursor moves half a screen while the page moves a
		// full one. Example with WidthOfWindow 540: an offset of 1000 gives 500, which is below
		// 520, so the cursor moves to 500 and hasgetMax stays false; 1060 gives 530, which sets
		// hasgetMax.
		case CURSOR_MOVING:
			Bundle bundle = (Bundle)msg.obj;
			int offset = bundle.getInt("offset") / 2;
			if(lg.isDebug())lg.d(lg.fromHere(), "CurrentPage = "+CurrentPage ,  "CurrentPage = "+CurrentPage+" offset = "+offset);
			if (!hasgetMax)
			{
				CursorLeft = offset;
				if (CursorLeft > WidthOfWindow)
					CursorLeft = WidthOfWindow;
				Drawable bg = ImgHelper.makeScrollowTitle( WidthOfWindow, DataHelper.dip2px(getApplicationContext(), 22.5f) , CursorImg.getBottom() - CursorImg.getTop(), CursorLeft, CurrentPage );
				if (bg != null)
					CursorImg.setBackgroundDrawable(bg);
				if (offset < WidthOfWindow - 20)
					hasgetMax = false;
				else
					hasgetMax = true;
			}
			else
			{
				// While pinned, an offset back below the threshold only clears the flag without
				// redrawing; the next move message draws again.
				if (offset < WidthOfWindow - 20)
				{
					hasgetMax = false;
					break;
				}
				Drawable bg = ImgHelper.makeScrollowTitle( WidthOfWindow, DataHelper.dip2px(getApplicationContext(), 22.5f) , CursorImg.getBottom() - CursorImg.getTop(), WidthOfWindow, CurrentPage );
				if (bg != null)
					CursorImg.setBackgroundDrawable(bg);
			}
			break;
		// After a tap, snaps the cursor to the current page's tab, 0 for page 0 and WidthOfWindow
		// otherwise, replacing any partial drag position.
		case CHOSE_LEFT_TITLE_TOUCH_RELEASE:
			if(CurrentPage==0)
				CursorLeft = 0;
			else 
				CursorLeft = WidthOfWindow;
			Drawable bg = ImgHelper.makeScrollowTitle( WidthOfWindow, DataHelper.dip2px(getApplicationContext(), 22.5f) , CursorImg.getBottom() - CursorImg.getTop(), CursorLeft, CurrentPage );
			if (bg != null)
				CursorImg.setBackgroundDrawable(bg);
			break;
		case CHOSE_RIGHT_TITLE_TOUCH_RELEASE:
			if(CurrentPage==0)
				CursorLeft = 0;
			else 
				CursorLeft = WidthOfWindow;
			bg = ImgHelper.makeScrollowTitle( WidthOfWindow, DataHelper.dip2px(getApplicationContext(), 22.5f) , CursorImg.getBottom() - CursorImg.getTop(), CursorLeft, CurrentPage );
			if (bg != null)
				CursorImg.setBackgroundDrawable(bg);
			break;
		}
	}

	public void DispatchPageSwitchMessage(Message msg)
	{
		Bundle bundle = (Bundle)msg.obj;
		// The target code is read from the int stored under the "url" key; codes not handled below
		// go to the base class.
		int url = bundle.getInt("url");
		if(lg.isDebug())lg.i(lg.fromHere(), "OperateType.PAGE_SWITCH",  "url = " + url);
		switch (url)
		{
		case 52:
			Analyser.submitEventToUmeng(getApplicationContext(), "TO_TOPIC_DETAIL_PAGE", Tag);
			super.DispatchMessage(msg);
			break;
		case 80:
			super.DispatchMessage(msg);
			break;
		case 57:
			dialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(this, Settings.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			break;
		case 37:
			GoToSharePage(bundle);
			break;
		case 78:
			GoToShareDestinationPage(msg);
			break;
		case 70:
			TryToReMuzzik(msg);
			break;
		case 56:
			dialog.dismiss();
			Intent i = new Intent();
			i.setClass(this, DraftBox.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.shrink);
			break;
		case 55:
			// Without a token the user is sent to authentication; otherwise the menu dialog is
			// created once, wired to message_queue, and reused.
			if (DataHelper.IsEmpty(UserProfile.getToken()))
				GotoAuth();
			else 
			{
				if (dialog == null)
				{
					dialog = new MenuDialog(this);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessageQueue(message_queue, Tag);
				}
				dialog.show();
			}
			break;
		case 84:
			dialog.dismiss();
			Intent invitefriends = new Intent();
			invitefriends.setClass(this, InviteFriendsEx.class);
			startActivity(invitefriends);
			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}

	public void TryToReMuzzik(Message msg)
	{
		Bundle bundle = (Bundle)msg.obj;
		// Stored so onActivityResult can act on the same message when AlertReMuzzik returns.
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		Intent intent = new Intent();
		intent.setClass(this, AlertReMuzzik.class);
		startActivityForResult(intent, 1108);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(lg.isDebug())lg.i(lg.fromHere(), "" , "onResume() ");
		MobclickAgent.onPageStart(Tag); // 统计页面
		MobclickAgent.onResume(getApplicationContext());
		Analyser.submitEventToUmeng(getApplicationContext(),Tag,Tag+".onResume");
		// Only the shown page is resumed; the other is resumed later by onPageSelected.
		switch (CurrentPage)
		{
		case PAGE_FOLLOWING_USERS_MUZZIK:
			if(interest!=null){
				interest.onResume();
			}
			break;
		case PAGE_FOLLOWING_USERS:
			if(heros!=null){
				heros.onResume();
			}
			break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Tag); // 统计页面
		MobclickAgent.onPause(getApplicationContext());
		switch (CurrentPage)
		{
		case  PAGE_FOLLOWING_USERS_MUZZIK:
			if(interest!=null){
				interest.onPause();
			}
			break;
		case PAGE_FOLLOWING_USERS:
			if(heros!=null){
				heros.onPause();
			}
			break;
		}
	}


	public void GoToSharePage(Bundle bundle)
	{
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		// Nothing happens when the id is empty or missing from TwDetailPool; entries whose
		// KEY_PRIVATE flag is true get a toast and no dialog.
		if (!DataHelper.IsEmpty(share_msgid) && TwDetailPool.isContain(share_msgid) )
		{
			if (TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE) && (Boolean) TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE) )
			{
				ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
				return;
			}
			else
			{
				// The share dialog is created once, registered on message_queue, and reused on
				// later shares.
				if (shareDialog == null)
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
		if (shareDialog != null)
			shareDialog.dismiss();
		Bundle params = (Bundle)msg.obj;
		// Only the weibo target gets a bitmap from interest; every target then goes through
		// interest.share and the base class.
		if (params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo)
		{
			shareBmp = interest.getMuzzikShort(share_msgid);
		}
		interest.share(share_msgid);
		super.GoToShareDestinationPage(msg, Tag);
	}


	@Override
	public void registerBrocast()
	{
		super.registerBrocast();
		AddPlayerBrocast();
		addImageBrocast();
		addPushMuzzikBrocast();
		// Codes 8234 and 8235 are routed to interest in DispatchMessage. brocast_types and
		// brocats_codes are parallel lists and must be appended in pairs so that index i matches
		// in both.
		brocast_types.add(cfg_Brocast.BROCAST_MOVED_SUCCESS);
		brocats_codes.add(8234);
		brocast_types.add(cfg_Brocast.BROCAST_UN_MOVED_SUCCESS);
		brocats_codes.add(8235);
		int len = brocast_types.size();
		// Registers every pair present at this point, including any added by the super call and
		// the Add helpers, and keeps each receiver in receivers.
		for (int i = 0; i < len; ++i)
		{
			receivers.add(super.registerBrocast(message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here so the activity finishes with its own exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK are only logged.
		if (resultCode != RESULT_OK)
		{
			if (lg.isDebug())
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode + " resultCode = " + resultCode);
		}
		else
		{
			if (lg.isDebug())
				lg.i(lg.fromHere(), "resultCode", "requestCode = " + requestCode + " resultCode = " + resultCode);
			// A null data Intent throws on hasExtra; the catch prints the stack trace and nothing
			// else happens.
			try
			{
				// result of the re-muzzik confirmation page
				if (1108 == requestCode && data.hasExtra("result"))
				{
					int result = data.getIntExtra("result", 0);
					if(lg.isDebug())lg.i(lg.fromHere(), "result", "result = "+result);
					// Only result 23 triggers the re-muzzik, first through the base class and then
					// in interest, both for the share_msgid stored by TryToReMuzzik.
					if (23 == result)
					{
						super.TryToReMuzzik(share_msgid);
						interest.ReMuzzik(share_msgid);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
