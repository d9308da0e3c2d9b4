package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.IM.activity.FriendsList;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.activity.Muzzik.Muzziks;
import com.jallemex.Muzzik.activity.homePageData.NewProfile;
import com.jallemex.Muzzik.activity.homePageData.NewSqure;
import com.jallemex.Muzzik.activity.homePageData.Notification;
import com.jallemex.Muzzik.activity.homePageData.Recommand;
import com.jallemex.Muzzik.activity.homePageData.Squre;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.SuperTitle;
import com.jallemex.Muzzik.view.homePageBottomBar;
import com.jallemex.Muzzik.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Operate;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.TwDetailPool;

import org.json.JSONException;
import org.json.JSONObject;

import profile.AuthProfile;
import profile.IMProfile;
import profile.NotificationProfile;
import profile.UgcProfile;
import profile.UserProfile;

import service.PlayService;
import service.PushService;

import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

/**
 * Acts as its own SensorEventListener: onCreate registers it for the default accelerometer and
 * onDestroy unregisters it, so the two calls must stay paired or the sensor manager keeps
 * delivering to a destroyed activity.
 */
public class HomePage extends BaseActivity implements SensorEventListener
{
	/**
	 * Index of the ViewPager page in front: 0 means feed and 1 means squre, matching their order
	 * in pagerView. It is written only by onPageSelected and by page-switch cases 94 and 72, and
	 * the pager holds two pages, so it only ever holds 0 or 1. Messages routed by it therefore
	 * always reach one of the two lists.
	 */
	private int CurrentPage;
	private ViewPager mViewPager;
	/**
	 * What-code for pager scroll messages. DispatchMessage tests the literal 5 rather than this
	 * constant, so the two must change together.
	 */
	final int CURSOR_MOVING = 5;
	/**
	 * Raw list of the views the pager adapter shows, filled in initPannel with feed.listview and
	 * then squre.listview. The adapter indexes it by page position, so its order defines what
	 * CurrentPage 0 and 1 mean.
	 */
	private List pagerView;
	/**
	 * Obtained in onCreate. onDestroy calls unregisterListener on it, so it must be non-null by
	 * then.
	 */
	private SensorManager mSensorManager = null;
	
    SuperTitle SuperBar;
    homePageBottomBar bottom_bar;
    LinearLayout linearLayout;
    RelativeLayout notice_baobao;
    ShareDialog shareDialog;
    /**
     * Public so that other code can post into this activity. initMessage also stores the same
     * Handler in the base class's field of this name, which this field hides.
     */
    public Handler message_queue;
	
	/**
	 * feed and squre are the two pager pages; recommands, notification and profile_2 are shown
	 * outside the pager. All five are created in initPannel and read by most message handlers, so
	 * none of those handlers may run before initPannel.
	 */
	Squre feed;
	NewSqure squre;
	Recommand recommands;
	Notification notification;
    NewProfile profile_2;
    
    /**
     * Sets up the screen in a fixed order, then schedules delayed work through message_queue:
     * player-state messages, the 60-second splash cleanup, and either the intent returned by
     * AuthProfile.GetRecoverBeforeAuthIntent or the post hint.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        
        CacheHelper.checkTwCache(this.getApplicationContext(), cfg_key.KEY_FEEDBACK_MUZZIK);
        
		// Tag is computed once here. It is the page label passed to every Analyser call and to
		// several debug logs in this class, so it must be set before any of them run.
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		
        // Order matters. initPannel passes message_queue to every section and bar, so initMessage
        // must come first. initData calls into the sections that initPannel creates, and
        // registerBrocast builds receivers that post to message_queue.
        initMessage();
        initPannel();
        initData();
        registerBrocast();
        
        // 注册传感器
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        // SENSOR_DELAY_UI sets the delivery rate; each reading reaches onSensorChanged, which
        // hands it to PlayQueue.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        
        // State values -1 and 2 schedule nothing. Otherwise 8220 goes out after 300 ms, plus 8227
        // after 2000 ms when the state is 4, or 8221 after 2000 ms when it is 0. initPannel has
        // already queued 8220 at 1000 ms and 8221 at 3000 ms under the same condition. For
        // example, state 0 delivers 8220 at 300 and 1000 ms and 8221 at 2000 and 3000 ms, each
        // through DispatchPlayerMessage.
        if(-1 != PlayService.getCurrentState() && 2 != PlayService.getCurrentState())
        {
        	message_queue.sendEmptyMessageDelayed(8220, 300);        	
	        if(4 == PlayService.getCurrentState())
	        {
	        	message_queue.sendEmptyMessageDelayed(8227, 2000);
	        }
	        if(PlayService.getCurrentState() == 0)
	        {
	        	message_queue.sendEmptyMessageDelayed(8221, 2000);
	        }
        }
        
        // 去掉启动动画
        RemoveSplashShot();
        // 回收不再使用的启动界面大图
        MuzzikMemoCache.removeResource(R.drawable.icon_welcome_logo);
        MuzzikMemoCache.removeResource(R.drawable.logo120);
        
        try 
        {
			// A non-null intent from AuthProfile is opened instead of the post hint. For the page
			// named "MuzzikTv" the launch waits 1500 ms and calls DrawTvBackground first; any
			// other page opens at once with the usual slide transition.
			Intent beforeLoginIntent = AuthProfile.GetRecoverBeforeAuthIntent(HomePage.this);
			if(null != beforeLoginIntent)
			{
				if("MuzzikTv".equals(AuthProfile.GetPageName()))
				{
					if(null != message_queue)
					{
						message_queue.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								try 
								{
									DrawTvBackground();
									// The intent is fetched again when the runnable runs, so the
									// launch uses whatever AuthProfile returns 1500 ms later, not
									// the object checked above.
									Intent intent = AuthProfile.GetRecoverBeforeAuthIntent(HomePage.this);
									HomePage.this.startActivity(intent);
									HomePage.this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
								} 
								catch (Exception e) 
								{
									if(lg.isDebug())
									{
										e.printStackTrace();
									}
								}
							}
						}, 1500);						
					}
				}
				else
				{
					this.startActivity(beforeLoginIntent);
					this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
			}
			else
			{
				 // With no saved intent, the hint check runs after 2000 ms. message_queue was set
				 // by initMessage earlier in onCreate, so it is non-null here without a check.
				 message_queue.postDelayed(new Runnable() 
				 {					
					@Override
					public void run() 
					{
						CheckIfNeedNoticePostMuzzik();
					}
				}, 2000);
			}
		} 
        catch (Exception e) 
        {
        	if(lg.isDebug())
        	{
        		e.printStackTrace();
        	}
		}
    }
    
    /**
     * Schedules two steps for 60000 ms after the call: releasing the splash cache, and deleting
     * the image file whose path is stored under KEY_SHARE_TO_WECHAT_IMG_PATH in the ChoseMusic
     * config. TryToShareImageToWeiBo reads the same path and attaches the image only if the file
     * still exists. Once this runs, a Weibo share carries text only until a new file is written.
     */
    public void RemoveSplashShot()
    {
    	message_queue.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				MuzzikMemoCache.ReleaseSplaceCache();
				
				try 
				{
					// Any exception from reading the config or deleting the file is caught below,
					// so a failure in the delayed cleanup does not escape into the main thread's
					// message loop.
					String filePath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,HomePage.this.getApplicationContext(), cfg_key.KEY_SHARE_TO_WECHAT_IMG_PATH);
					if(FileHelper.isFileExist(filePath))
					{
						File wechatShareThumbImg = new File(filePath);
						if(null != wechatShareThumbImg)
						{
							wechatShareThumbImg.delete();
						}
					}
				} 
				catch (Exception e) 
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				
			}
		}, 60000);
    }
    
    /**
     * State of the bouncing post hint. The view and both animations are created together in
     * CheckIfNeedNoticePostMuzzik and set back to null together when the hint is removed, either
     * by the tap listener or after the last bounce.
     */
    ImageView notice_post_muzzik = null;
    TranslateAnimation up_animation = null;
    TranslateAnimation down_animation = null;
    /**
     * Counts finished downward moves. It is never reset, so a second hint shown by the same
     * activity instance starts from the count the first one left.
     */
    int notice_count = 0;
    
    /**
     * Shows the hint image at most once per cfg_Time.TIME_DISTANCE_PUSH, measured from the stamp
     * stored under KEY_NOTICE_POST_TIME. The image sits bottom-centre in R.id.root, 70 dp above
     * the bottom edge. It bounces 10 dp up and down through two chained one-second animations
     * until three down moves finish or the user taps it; either path removes it and clears its
     * fields.
     */
    public void CheckIfNeedNoticePostMuzzik()
    {
    	try 
    	{
    		String notice_time = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_NOTICE_POST_TIME);
    		// An empty stored value means no stamp has been written yet, so the hint is shown. A
    		// value that is not a number makes parseLong throw; the catch at the end swallows it
    		// and no hint appears.
    		if(false == DataHelper.IsEmpty(notice_time))
    		{
    			long iWriteConfigTime = Long.parseLong(notice_time);
    			long des = DataHelper.CgetCurrentTimeStamp() - iWriteConfigTime;
    			// Example: a stored stamp of 1000 and a current stamp of 1600 give des = 600. The
    			// hint is skipped if TIME_DISTANCE_PUSH is greater than 600 and shown otherwise.
    			// Both stamps come from DataHelper.CgetCurrentTimeStamp, so they share a unit.
    			if(des < cfg_Time.TIME_DISTANCE_PUSH)
    			{
    				return;
    			}
    		}
    			
    		notice_post_muzzik = new ImageView(getApplicationContext());
    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
    		UIHelper.setImageViewResource(getApplicationContext(), notice_post_muzzik, R.drawable.notice_post_muzzik);
    		// The layout params are created with size 0 and filled here from the drawable's
    		// intrinsic size run through dip2px. The drawable must therefore be set first, and the
    		// size must be set before addView below.
    		params.width = DataHelper.dip2px(getApplicationContext(), notice_post_muzzik.getDrawable().getIntrinsicWidth());
    		params.height = DataHelper.dip2px(getApplicationContext(), notice_post_muzzik.getDrawable().getIntrinsicHeight());
    		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    		params.bottomMargin = DataHelper.dip2px(getApplicationContext(), 70);
    		FrameLayout root = (FrameLayout) findViewById(R.id.root);
    		root.addView(notice_post_muzzik, params);
    		
    		// Moves from y = 0 to y = -10 dp, which is upward. setFillAfter keeps the view at the
    		// end position, so the downward animation, which starts at -10 dp, continues without a
    		// jump.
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
					// The null check on message_queue gates the restart. If notice_post_muzzik has
					// already been set to null by a tap or by the removal runnable, startAnimation
					// throws, and the empty catch ends the chain quietly.
					if(null != message_queue)
					{
						try 
						{
							notice_post_muzzik.startAnimation(down_animation);
						} 
						catch (Exception e) 
						{
						}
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
					if(null != message_queue)
					{
						// Trace: up, down (count 1), up, down (2), up, down (3). Since 3 > 2, the
						// hint is removed after three full bounces. With a count of 3 left over
						// from an earlier run, removal follows the first down move.
						notice_count++;
						if(notice_count > 2)
						{
							// Removal is posted rather than done inline, so it runs after this
							// animation callback has returned. The view is detached from R.id.root
							// and all three fields are cleared, so neither the view nor the
							// animations stay referenced.
							message_queue.post(new Runnable() 
							{
								@Override
								public void run() 
								{
									try 
									{
										notice_post_muzzik.clearAnimation();
										notice_post_muzzik.setVisibility(View.GONE);
										FrameLayout root1 = (FrameLayout)findViewById(R.id.root);
										root1.removeView(notice_post_muzzik);
										notice_post_muzzik = null;
										down_animation = null;
										up_animation = null;
									} 
									catch (Exception e) 
									{
										if(lg.isDebug())
										{
											e.printStackTrace();
										}
									}
									
								}
							});
							
						}
						else
						{
							try 
							{
								notice_post_muzzik.startAnimation(up_animation);
							} 
							catch (Exception e) 
							{
							}
						}						
					}
				}
			});
    		
    		// A tap hides and detaches the hint at once and clears the three fields. Unlike the
    		// removal runnable, it hides the view before the try block, so the view stays
    		// invisible even if detaching fails.
    		notice_post_muzzik.setOnClickListener(new View.OnClickListener() 
    		{
				@Override
				public void onClick(View v) 
				{
					notice_post_muzzik.clearAnimation();
					notice_post_muzzik.setVisibility(View.GONE);
					try 
					{
						FrameLayout root1 = (FrameLayout)findViewById(R.id.root);
						root1.removeView(notice_post_muzzik);
						notice_post_muzzik = null;
						down_animation = null;
						up_animation = null;
					} 
					catch (Exception e) 
					{
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
			});
    		
    		// Starts the chain with the upward move; from here the two listeners alternate.
    		notice_post_muzzik.startAnimation(up_animation);
    		// The stamp is stored when the hint is shown, not when it is dismissed, so the waiting
    		// interval counts from display.
    		ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_NOTICE_POST_TIME, "" + DataHelper.CgetCurrentTimeStamp());
		}
    	catch (Exception e) 
    	{
    		if(lg.isDebug())
    		{
    			e.printStackTrace();
    		}
		}
    }
    
    
    
    /**
     * Creates the single Handler for the whole screen. It is built without a Looper argument
     * during onCreate, so it binds to the main thread's Looper. Every handled message and delayed
     * runnable in this class therefore runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
	public void initMessage()
    {
    	this.message_queue = new Handler()
    	{
			@Override
			public void handleMessage(Message msg) 
			{
				DispatchMessage(msg);
			}
    	};
    	// The base class declares its own message_queue, which this class's field hides. Assigning
    	// both makes base-class code post into the same queue that DispatchMessage serves.
    	super.message_queue = this.message_queue;
    }
    
    /**
     * Fills the sections from cache first, then requests fresh data. The feed request is sent at
     * once; the other three requests run after 500 ms. ReadCache posted its own 500 ms runnable
     * earlier, and the Handler runs runnables with equal or later due times in posting order, so
     * those cache reads finish before these requests start. notification gets a cache read but no
     * request here.
     */
    public void initData() {
    	
    	ReadCache();	
    	
    	feed.ReqNewestSqureData();
    	if(null != message_queue)
    	{
    		message_queue.postDelayed(new Runnable() {
    			public void run() {
    				squre.ReqNewestSqureData();
    				recommands.ReqNewestRecommandData();
    				profile_2.RequestNewProfileData();
    			}
    		}, 500);
    	}

	}
    
    /**
     * Reads the feed cache immediately and the other four sections' caches 500 ms later, so the
     * first pager page has content before the rest are loaded.
     */
    public void ReadCache()
    {
    	feed.readCache();
	    if(null != message_queue)
	    {
		    message_queue.postDelayed(new Runnable() 
		    {
				@Override
				public void run() 
				{
					squre.readCache();
					recommands.readCache();
					notification.ReadCache();
					profile_2.ReadCache();
				}
			}, 500);
	    }
    }
    
    

	/**
	 * Creates the title-bar link, the ViewPager, all five sections and the bottom bar, wiring each
	 * to message_queue. The LinearLayout R.id.vPager receives the pager, then
	 * notification.listview, recommands.rmds and profile_2.myProfile, in that order. Later page
	 * switches show or hide these views through visibility rather than adding or removing them.
	 */
	public void initPannel() {
		 SuperBar = (SuperTitle) findViewById(R.id.super_title);
		 SuperBar.register(message_queue);
		 
		 // The pager is built in code with the application context rather than inflated from the
		 // layout. It is added to the LinearLayout only after its adapter is set.
		 mViewPager = new ViewPager(getApplicationContext());
		 pagerView = new ArrayList();
		 linearLayout = (LinearLayout) findViewById(R.id.vPager);
		 
		 // Each section's init needs message_queue, so initMessage must have run before this
		 // point. feed and squre also receive page-use tags.
		 feed = new Squre();
		 feed.init(getApplicationContext(), message_queue);
		 feed.setTag(cfg_key.PageUse.KEY_PAGE_FEED);
		 squre = new NewSqure();
		 squre.init(getApplicationContext(), message_queue);
		 squre.setTag(cfg_key.PageUse.KEY_PAGE_SQURE);
		 
		 recommands = new Recommand();
		 recommands.init(getApplicationContext(), message_queue);
		 notification = new Notification();
		 notification.init(getApplicationContext(), message_queue);
		 profile_2 = new NewProfile();
		 profile_2.init(getApplicationContext(), message_queue);
		 
		 // Only the two list views go into the pager; this order is what makes page 0 the feed and
		 // page 1 the squre.
		 pagerView = new ArrayList();
		 pagerView.add(feed.listview);
		 pagerView.add(squre.listview);
		 
		// 触发ViewPager
		initViewPager();
		mViewPager.setCurrentItem(0);
		linearLayout.addView(mViewPager);
		linearLayout.addView(notification.listview);
		linearLayout.addView(recommands.rmds);
		linearLayout.addView(profile_2.myProfile);
		
		// 初始化Bottom Bar
		bottom_bar = (homePageBottomBar) findViewById(R.id.bottom_bar);
		bottom_bar.register(message_queue);
		// The bottom bar starts on the pager area (its page 0), matching the pager being the view
		// shown first.
		bottom_bar.setSqureOnFoucs();
		
		// Same player-state condition as in onCreate, with 8220 at 1000 ms and 8221 at 3000 ms.
		// These are queued in addition to the ones onCreate adds afterwards.
		if(-1 != PlayService.getCurrentState() && 2 != PlayService.getCurrentState())
		{
			message_queue.sendEmptyMessageDelayed(8220, 1000);
			message_queue.sendEmptyMessageDelayed(8221, 3000);
		}
		
		initNotifyer();
	}
    
    /**
     * Opens the topic search page with the slide_in_right / shrink transition that most pages
     * launched from here use.
     */
    public void GotoSearchTopicPage()
	{
		Intent i = new Intent();
		i.setClass(this, SearchTopicForScan.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
    
    
	/**
	 * 初始化ViewPager
	 */
    public void initViewPager()
    {
		// The page margin is in pixels. The adapter uses the older View-container overloads:
		// instantiateItem adds the stored view and returns that same view as the page key, which
		// is why isViewFromObject can compare by identity.
		mViewPager.setPageMargin(10);
		mViewPager.setAdapter(new PagerAdapter() 
		{	
			@Override
			public boolean isViewFromObject(View view, Object object) 
			{
				return view == object;
			}
			
			@Override
			public Object instantiateItem(View container, int position) 
			{
				((ViewPager) container).addView((View) pagerView.get(position));
				return pagerView.get(position);
			}
			
			@Override
			public CharSequence getPageTitle(int position) 
			{
				String title = "";
				return title;
			}
			
			// Removing the view here lets instantiateItem add it again later. The view objects
			// themselves stay in pagerView and are reused, not recreated.
			@Override
			public void destroyItem(View container, int position, Object object) 
			{
				((ViewPager) container).removeView((View) pagerView.get(position));
			}
			
			@Override
			public int getCount() 
			{
				return pagerView.size();
			}
		});
		
		// Keeps CurrentPage and the sections' pause/resume state in step with the pager, and turns
		// scrolling into title-cursor messages.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			// Last pixel offset sent. Starting at -1, which no real offset equals, makes the first
			// scroll callback always send.
			int lastOffset = -1;

			@Override
			public void onPageSelected(int index) 
			{
				// Every selection first pauses squre, recommands and profile_2, then resumes the
				// section for the new index. For index 1, squre therefore gets onPause followed
				// straight away by onResume.
				CurrentPage = index;
				if(null != squre)
				{
					squre.onPause();
				}
				if(null != recommands)
				{
					recommands.onPause();
				}
				if(null != profile_2)
				{
					profile_2.onPause();
				}
				
				switch(CurrentPage)
				{
					case 0:
					{
						if(null != feed)
						{
							feed.onResume();
						}
						break;
					}
					case 1:
					{
						if(null != squre)
						{
							squre.onResume();
						}
						break;
					}
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) 
			{
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) 
			{
				// onPageScrolled fires on every frame of a drag, but a message is sent only when
				// the pixel offset has changed. For example, two callbacks at 0 px produce one
				// message. The Bundle carries the page index and the fractional offset for
				// DispatchMessage case 5.
				if(lastOffset != positionOffsetPixels)
				{
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("position",position);
					bundle.putFloat("offset",positionOffset);					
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
    }
    
    /**
     * Central router for every message posted to message_queue. Each what-code goes to one or more
     * sections, to a helper dispatcher, or to the base class, and any code not listed falls to the
     * default case and the base class. When adding a code, forward it to every section that must
     * react, because sections see only what is forwarded here.
     */
    @Override
    public void DispatchMessage(Message msg)
    {
	    // The debug log leaves out the listed codes, including the scroll code 5 that
	    // onPageScrolled sends on every changed frame. Every other code is logged with its name
	    // from cfg_Operate.getMessageType.
	    if(lg.isDebug() && 5 != msg.what && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what && cfg_Operate.OperateType.SWITCH_TITLE != msg.what
	    		&& cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what && cfg_Operate.OperateType.REQUEST_MORE_FINISH != msg.what
	    		 && cfg_Operate.OperateType.REQUEST_NEWEST_FINISH != msg.what && cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS != msg.what
	    		 && cfg_Operate.OperateType.BROCAST_CACHE_TW_LOAD_SUCCESS != msg.what && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what && cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH != msg.what
	    		 && cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what && 12290 != msg.what && 12291 != msg.what
	    		 && cfg_Operate.OperateType.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS != msg.what && cfg_Operate.OperateType.BROCAST_LOADING_MUISC != msg.what && cfg_Operate.OperateType.BROCAST_PLAYING_MUISC != msg.what && lg.isDebug())
	    {
	    	lg.i(lg.fromHere(), "msg.what", msg.what + " " +cfg_Operate.getMessageType(msg.what));
	    }
	    
		switch(msg.what)
		{
			case 5:
			{
				Bundle bundle = (Bundle) msg.obj;
				float offsetRate = bundle.getFloat("offset");
				int position = bundle.getInt("position");
				// position is passed as both page arguments, together with the fractional offset.
				// For example, dragging halfway from page 0 to page 1 gives position 0 and
				// offsetRate 0.5.
				SuperBar.updateCursor(position, position, offsetRate);
				break;
			}
			case 21:
			{
				super.DispatchMessage(msg);
				break;
			}
			case 35:
			case 37:
			{
				squre.DispatchMessage(msg);
				break;
			}		
			case 39:
			case 10034:
			{
				feed.DispatchMessage(msg);
				break;
			}
			// These codes go only to the list on the pager page in front. Since CurrentPage is
			// always 0 or 1, one of the two lists always receives them.
			case 41:
			case 305:
			case 306:
			case 307:
			case 12296:
			case 12309:
			{
				switch(CurrentPage)
				{
					case 0:
					{
						feed.DispatchMessage(msg);
						break;
					}
					case 1:
					{
						squre.DispatchMessage(msg);
						break;
					}
				}
				break;
			}
			case 49:
			case 59:
			case 61:
			case 12298:
			{
				profile_2.DispatchMessage(msg);
				break;
			}
			case 65:
			{
				feed.DispatchMessage(msg);
				break;
			}
			case 8195:
			{
				DispatchPageSwitchMessage(msg);
				break;
			}
			// Both codes also request new profile data before the two lists are told.
			case 8210:
			case 8252:
			{
				profile_2.RequestNewProfileData();
				feed.DispatchMessage(msg);
				squre.DispatchMessage(msg);
				break;
			}
			case 8214:
			{
				feed.DispatchMessage(msg);
				squre.DispatchMessage(msg);
				break;
			}
			case 8216:
			case 8297:
			{
				feed.DispatchMessage(msg);
				squre.DispatchMessage(msg);
				break;
			}
			case 8220:
			case 8221:
			case 8222:
			case 8227:
			case 8230:
			case 8260:
			{
				DispatchPlayerMessage(msg);
				break;					
			}
			// NeedTimer is a base-class flag. When it is set and the bottom bar is on page 3, only
			// the notify-tab focus is refreshed, and the inner break skips the base class.
			// Otherwise the badge shows when NotificationProfile's and IMProfile's unread counts
			// add up above zero (0 + 2 gives hasNotify, 0 + 0 gives hasNotNotify), and then the
			// base class also handles the message. When NeedTimer is clear, only
			// notification.CheckCount runs, and only while the bottom bar is on page 3.
			case 8231:
			{
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), lg._FUNC_(), "GetUnReadMessageCount     :" + NotificationProfile.GetUnReadMessageCount());
					lg.i(lg.fromHere(), lg._FUNC_(), "IMProfile.getUnReadCount():" + IMProfile.getUnReadCount());
				}
				if(NeedTimer)
				{
					if(3 == bottom_bar.getCurrentPage())
					{
						bottom_bar.setNotifyOnFocus();
						break;
					}
					if(NotificationProfile.GetUnReadMessageCount() + IMProfile.getUnReadCount() > 0)
					{
						bottom_bar.hasNotify();
					}
					else
					{
						bottom_bar.hasNotNotify();
					}
					super.DispatchMessage(msg);
				}
				else if(3 == bottom_bar.getCurrentPage() && null != notification)
				{
					notification.CheckCount();
				}
				break;
			}
			case 8234:
			{
				feed.DispatchMessage(msg);
				squre.DispatchMessage(msg);
				profile_2.DispatchMessage(msg);
				recommands.DispatchMessage(msg);
				break;
			}
			case 8235:
			case 8236:
			case 12315:
			{
				feed.DispatchMessage(msg);
				squre.DispatchMessage(msg);
				profile_2.DispatchMessage(msg);
				break;
			}
			case 8237:
			{
				DispatchAvatarLoadSuccessMessage(msg);
				break;
			}
			case 8251:
			{
				notification.DispatchMessage(msg);
				break;
			}
			case 8253:
			{
				feed.DispatchMessage(msg);
				squre.DispatchMessage(msg);
				profile_2.DispatchMessage(msg);
				break;
			}
			case 8292:
			{
				DispatchDetailImageLoadSuccessMessage(msg);
				break;
			}
			case 8295:
			{
				notification.DispatchMessage(msg);
				break;
			}
			case 8313:
			case 8315:
			case 8317:
			{
				recommands.DispatchMessage(msg);
				break;
			}
			case 8327:
			{
				notification.DispatchMessage(msg);
				break;
			}
			case 12290:
			{
				feed.DispatchMessage(msg);
				squre.DispatchMessage(msg);
				break;
			}
			case 12292:
			{
				profile_2.DispatchMessage(msg);
				break;
			}
			case 12301:
			{
				profile_2.DispatchMessage(msg);
				break;
			}
			// Bottom-bar page 0 is the pager area. On that page the message goes to both lists; on
			// any other page it goes to the profile.
			case 12303:
			{
				if(bottom_bar.getCurrentPage() == 0)
				{
					squre.DispatchMessage(msg);
					feed.DispatchMessage(msg);
				}
				else
				{
					profile_2.DispatchMessage(msg);
				}
				break;
			}
			case 12306:
			case 12308:
			{
				feed.DispatchMessage(msg);
				squre.DispatchMessage(msg);
				break;
			}
			case 12313:
			case 12314:
			{
				feed.DispatchMessage(msg);
				squre.DispatchMessage(msg);
				recommands.DispatchMessage(msg);
				break;
			}
			// Registered in registerBrocast for BROCAST_CACHE_UDETAIL_LOAD_SUCCESS. It is acted on
			// only while NeedTimer is set, and then it reaches notification plus the same lists as
			// a detail-image message, recommands included.
			case 12318:
			{
				if(NeedTimer)
				{
					notification.DispatchMessage(msg);
					DispatchDetailImageLoadSuccessMessage(msg);
				}
				break;
			}
			// Routed like 12303, but with recommands in place of profile_2. The Player page is
			// then opened, and a failure to start it is ignored.
			case 12319:
			{
				if(bottom_bar.getCurrentPage() == 0)
				{
					feed.DispatchMessage(msg);
					squre.DispatchMessage(msg);
				}
				else
				{
					recommands.DispatchMessage(msg);
				}
				try 
				{
					Intent i = new Intent();
					i.setClass(this, Player.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} 
				catch (Exception e) 
				{
				}
				break;
			}
			case 12348:
			case 12349:
			case 12353:
			case 12357:
			case 12359:
			{
				notification.DispatchMessage(msg);
				break;
			}
			default:
			{
				super.DispatchMessage(msg);
				break;				
			}
		}
    }
    
    /**
     * WHAT_USER_AVATAR_READY_FOR_DILOAGUE = 8237;
     */
    public void DispatchAvatarLoadSuccessMessage(Message msg)
    {
    	// Avatar-ready messages go to four sections unconditionally; recommands receives them only
    	// while NeedTimer is set.
    	feed.DispatchMessage(msg);
    	squre.DispatchMessage(msg);
    	profile_2.DispatchMessage(msg);
    	notification.DispatchMessage(msg);
    	if(NeedTimer)
		{
    		recommands.DispatchMessage(msg);
		}
    }
    
    /**
     * NOTICE_IMAGE_READY_DETAIL_SUCCESS = 8292;
     */
    public void DispatchDetailImageLoadSuccessMessage(Message msg)
    {
    	// Detail-image messages go to the two pager lists, and to recommands while NeedTimer is
    	// set. Case 12318 reuses this method.
    	feed.DispatchMessage(msg);
		squre.DispatchMessage(msg);
		if(NeedTimer)
		{
			recommands.DispatchMessage(msg);
		}
    }
    
    
    public void DispatchPlayerMessage(Message msg)
    {
    	// The two case groups run the same sequence, in which SuperBar handles the message both
    	// before and after the four sections, so a change to one group must be copied to the
    	// other. A code that matches neither group, such as 8230, is dropped without effect.
    	switch(msg.what)
    	{
    		case 8220:
			case 8222:
			case 8227:
			case 8260:
    		{
    			SuperBar.DispatchMessage(msg);
    			
    			feed.DispatchMessage(msg);
    			squre.DispatchMessage(msg);
    			recommands.DispatchMessage(msg);
    			profile_2.DispatchMessage(msg);
    			SuperBar.DispatchMessage(msg);
    			break;
    		}
    		case 8221:        			
			{
    			SuperBar.DispatchMessage(msg);
    			
    			feed.DispatchMessage(msg);
    			squre.DispatchMessage(msg);
    			recommands.DispatchMessage(msg);
    			profile_2.DispatchMessage(msg);
    			SuperBar.DispatchMessage(msg);
    			break;
			}
    	}
    }
    
    /**
     * 	public static final int WHAT_PAGE_SWITCH = 8195;// 页面切换
     * @param msg
     */
    public void DispatchPageSwitchMessage(Message msg)
    {
    	// Navigation handler for page-switch messages. msg.obj must be a Bundle, and its int "url"
    	// picks the action. Bundle.getInt returns 0 for a missing key, and 0 has no case, so such
    	// a message falls to the base class.
    	Bundle bundle = (Bundle) msg.obj;
    	int url = bundle.getInt("url");
        if(lg.isDebug())
        {
        	lg.i(lg.fromHere(), "OperateType.PAGE_SWITCH", "url = " + url);    
        }
    	switch(url)
    	{
    		// Opens the reply composer. Any failure while reading the bundle or starting the page
    		// is logged in debug builds and dropped.
    		case 34:
    		{
    			try 
    			{
    				String toid = bundle.getString(cfg_key.KEY_TOID);
    				String msgid = bundle.getString(cfg_key.KEY_MSGID);
    				String tomsgid = bundle.getString(cfg_key.KEY_REPLY);
    				GotoReplyReplyPage(toid, msgid, tomsgid);
				} 
    			catch (Exception e) 
				{
    				if(lg.isDebug())
    				{
    					e.printStackTrace();
    				}
				}
    			break;
    		}
			case 41:// 搜索
			{
				GotoSearchPage();
				break;
			}
    		case 39:// 编辑用户信息
			{
    			Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_EDIT_USERINFO);
    			
    			Intent intent = new Intent();
				intent.setClass(getApplicationContext(), EditUserInfo.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				break;
			}
			case 55:// 系统设置
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_SYS_SETTING);
				Intent intent = new Intent();
				intent.setClass(this, EditSettings.class);
				try 
				{
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} 
				catch (Exception e) 
				{
				}
				break;
			}
			case 24:// 转发列表
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MOVED_TWLIST);
				GoToMyMovedPage();
				break;
			}
			case 97:// 我创建的话题
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MY_TOPICS);
				GotoMyCreateTopicPage();
				break;
			}
			case 87:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS);
				GotoMyMuzzikList();
				break;
			}
			// Posting requires a token; without one, the user is sent to GotoAuth. Otherwise the
			// ChoseMusic profile is cleared first so that no keys from an earlier compose survive.
			// It is then refilled with the song from the bundle, the KEY_IN_MOVED type, the push
			// reason and a duration of "0" before the composer opens.
			case 48:
			{
				if(DataHelper.IsEmpty(UserProfile.getToken()))
				{
					GotoAuth();
				}
				else
				{		
					ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(), cfg_key.KEY_MUSICHASH, (String)bundle.get(cfg_key.KEY_MUSICHASH));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(), cfg_key.KEY_MUSICARTIST, (String)bundle.get(cfg_key.KEY_MUSICARTIST));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(), cfg_key.KEY_MUSICNAME, (String)bundle.get(cfg_key.KEY_MUSICNAME));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(),cfg_key.KEY_MUSIC_TYPE,cfg_key.KEY_IN_MOVED);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(),cfg_key.KEY_CHOSE_MUSIC_REASON,cfg_key.KEY_CHOSE_TO_PUSH);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");
					Intent intent = new Intent();
					intent.setClass(this, ComposeStepOneEx.class);
					this.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
				break;
			}
			case 49:// 歌单
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_SONG_LIST);
				GotoSonglistPage(bundle);
				break;
			}
			// On bottom-bar page 3 the fans notification list opens; on other pages the user's own
			// fans list opens through GoToFansPage.
			case 21:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_FOLLOWER);
				if(3 == bottom_bar.getCurrentPage())
				{
					try 
					{
						Intent i = new Intent();
		    			i.setClass(this, NotificationFans.class);
		    			startActivity(i);
		    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    				} catch (Exception e) 
    				{
					}
				}
				else
				{
					GoToFansPage();
				}
				break;
			}
			case 20:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_FOLLOWING);
				GoToFollowPage();
				break;
			}
			case 30:
			{
				GotoChoseMusicPage();
				break;
			}
			case 52:
			{
				if(2 == CurrentPage)
				{
					Analyser.submitUserActionToUmeng(getApplicationContext(), "HomePage.Recommand", cfg_key.UserAction.KEY_UA_TOPIC);
				}
				super.DispatchMessage(msg);
				break;
			}
			// As in case 21, the target depends on the bottom-bar page: page 3 opens the comment
			// notifications, and any other page leaves the message to the base class.
			case 80:
			{
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_REPLY_MUZZIK);
				if(3 == bottom_bar.getCurrentPage())
				{
					try 
					{
						Intent i = new Intent();
		    			i.setClass(this, NotificationComments.class);
		    			startActivity(i);
		    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
					} 
					catch (Exception e) 
					{
					}
				}
				else 
				{
					super.DispatchMessage(msg);
				}
				break;
			}
			// On page 3 the re-muzzik notifications open; on other pages the re-muzzik
			// confirmation starts through TryToReMuzzik.
			case 70:
			{
				if(3 == bottom_bar.getCurrentPage())
				{
					try 
					{
						Intent i = new Intent();
		    			i.setClass(this, NotificationReMuzziks.class);
		    			startActivity(i);
		    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
					} 
					catch (Exception e) 
					{
					}
				}
				else 
				{
					TryToReMuzzik(msg);
				}
				break;
			}
			// Cases 71 and 100 to 104 open a notification list whichever tab is in front, and
			// ignore start failures.
			case 71:
			{
				try 
				{
					Intent i = new Intent();
	    			i.setClass(this, NotificationLikes.class);
	    			startActivity(i);
	    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) 
				{
				}
				break;
			}
			case 100:
			{
				try 
				{
					Intent i = new Intent();
	    			i.setClass(this, NotificationAts.class);
	    			startActivity(i);
	    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) 
				{
				}
				break;
			}
			case 101:
			{
				try 
				{
					Intent i = new Intent();
	    			i.setClass(this, NotificationComments.class);
	    			startActivity(i);
	    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) 
				{
				}
				break;
			}
			case 102:
			{
				try 
				{
					Intent i = new Intent();
	    			i.setClass(this, NotificationTopics.class);
	    			startActivity(i);
	    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) 
				{
				}
				break;
			}
			case 103:
			{
				try 
				{
					Intent i = new Intent();
	    			i.setClass(this, NotificationReMuzziks.class);
	    			startActivity(i);
	    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) 
				{
				}
				break;
			}
			case 104:
			{
				try 
				{
					Intent i = new Intent();
	    			i.setClass(this, NotificationFans.class);
	    			startActivity(i);
	    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) 
				{
				}
				break;
			}
			// The feed tab. If the pager shows another page, it switches to page 0 and swaps
			// resume and pause by hand, and CurrentPage is assigned here as well as in
			// onPageSelected. If page 0 is already in front, the list jumps to the top and its
			// timeline is updated with code 8265.
			case 94:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, "Feed");
				if(mViewPager.getCurrentItem() != 0)
				{
					mViewPager.setCurrentItem(0);
					feed.onResume();
					squre.onPause();
					CurrentPage = 0;
				}
				else
				{
					feed.listview.setSelection(0);
					UIHelper.updateTimelineUI(feed.orgListview, 8265);
				}
				break;
			}
			// Same as case 94, for the squre page at index 1.
			case 72:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, "Squre");
				if(mViewPager.getCurrentItem() != 1)
				{
					mViewPager.setCurrentItem(1);
					squre.onResume();
					feed.onPause();
					CurrentPage = 1;
				}
				else
				{
					squre.listview.setSelection(0);
					UIHelper.updateTimelineUI(squre.orgListview, 8265);
				}
				break;
			}
			// Returns from another bottom tab to the pager area. It shows the pager, resumes the
			// page CurrentPage names, pauses the other three sections and sets title 0. If the
			// pager is already visible, the tap instead flings the current list and jumps it to
			// the top.
			case 105:
			{
				if(View.GONE == mViewPager.getVisibility())
				{
					mViewPager.setVisibility(View.VISIBLE);
					bottom_bar.setSqureOnFoucs();
					switch(CurrentPage)
					{
						case 0:
						{
							feed.onResume();
							break;
						}
						case 1:
						{
							squre.onResume();
							break;
						}
					}
					recommands.onPause();
					notification.onPause();
					profile_2.onPause();
					SuperBar.updateTitle(0);
				}
				else
				{
					switch(CurrentPage)
					{
						case 0:
						{
							feed.Fling();
							feed.listview.setSelection(0);
							break;
						}
						case 1:
						{
							squre.Fling();
							squre.listview.setSelection(0);
							break;
						}
					}
				}
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, "SqureArea");
				break;
			}
			// Shows the recommand section: hides the pager and the notification list, shows rmds,
			// resumes recommands, pauses the rest and sets title 2. The page check runs before the
			// focus change, so a tap while page 2 is already in front also scrolls the container
			// to the top.
			case 73:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, "Recommand");
				if(2 == bottom_bar.getCurrentPage())
				{
					recommands.rmds.container.smoothScrollTo(0, 0);
				}
				
				mViewPager.setVisibility(View.GONE);
				notification.listview.setVisibility(View.GONE);
				recommands.rmds.setVisibility(View.VISIBLE);
				bottom_bar.setRecommandOnFocus();
				
				recommands.onResume();
				squre.onPause();
				feed.onPause();
				notification.onPause();
				profile_2.onPause();
				
				SuperBar.updateTitle(2);
				break;
			}
			// Notification tab, index 3, with the same pattern. It scrolls to the top if the tab
			// is already in front, then shows only the notification list among the three views it
			// sets and resumes it.
			case 75:
			{
				
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_NOTIFY);
				if(3 == bottom_bar.getCurrentPage())
				{
					notification.listview.smoothScrollToPositionFromTop(0,0);
				}
				mViewPager.setVisibility(View.GONE);
				recommands.rmds.setVisibility(View.GONE);
				notification.listview.setVisibility(View.VISIBLE);
				bottom_bar.setNotifyOnFocus();
				
				notification.onResume();
				recommands.onPause();
				squre.onPause();
				feed.onPause();
				profile_2.onPause();
				SuperBar.updateTitle(3);
				break;
			}
			// Profile tab, index 4. It scrolls to the top if the tab is already in front, hides
			// the pager, rmds and the notification list, resumes profile_2 and pauses the others.
			case 76:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, "Profile");
				if(4 == bottom_bar.getCurrentPage())
				{
					profile_2.myProfile.container.smoothScrollTo(0, 0);
				}
				mViewPager.setVisibility(View.GONE);
				recommands.rmds.setVisibility(View.GONE);
				notification.listview.setVisibility(View.GONE);
				bottom_bar.setProfileOnFocus();
				
				profile_2.onResume();
				notification.onPause();
				recommands.onPause();
				squre.onPause();
				feed.onPause();
				
				SuperBar.updateTitle(4);
				break;
			}
			// Opens the recommended muzzik list, titled with the value recommands currently holds.
			case 77:
			{
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_RECOMMAND_MUZZIKS);
				Intent i = new Intent();
				Bundle bb = new Bundle();
				bb.putString(cfg_key.KEY_TITLE, recommands.getRecommandMuzzikTitle());
				i.putExtras(bb);
				i.setClass(this, RecommandMuzziks.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				break;
			}
			case 86:
			{
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_RECOMMAND_USERS);
				Intent intent = new Intent();
				Bundle bb = new Bundle();
				bb.putString(cfg_key.KEY_TYPE, cfg_key.KEY_TITLE_RECOMMAND_USER);
				bb.putString(cfg_key.KEY_TITLE, recommands.getRecommandUserTitle());
				intent.putExtras(bb);
				intent.setClass(this, ShowUsers.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				break;
			}
			// The topic list depends on the tab: page 3 opens the topic notifications, and any
			// other page opens the general topic list.
			case 74:
			{
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_TOPICS);
				
				if(3 == bottom_bar.getCurrentPage())
				{
					try 
					{
						Intent i = new Intent();
		    			i.setClass(this, NotificationTopics.class);
		    			startActivity(i);
		    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
    				} catch (Exception e) 
    				{
					}
				}
				else
				{
					try 
					{
						Intent i = new Intent();
		    			i.setClass(this, Topics.class);
		    			startActivity(i);
		    			overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
					} 
					catch (Exception e) 
					{
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
    			break;
			}
			case 106:
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_PLAYER);
				Intent i = new Intent();
				i.setClass(this, Player.class);
				this.startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);	
				break;
			}
			// Both the base class and notification handle this code, in that order.
			case 107:
			{
				super.DispatchMessage(msg);
				notification.DispatchMessage(msg);
				break;
			}
			case 99:
			{
				Intent i = new Intent();
				i.setClass(this, CacheMusic.class);
				this.startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				break;
			}
			// Opens the list of users who posted the same song, passing the song name and artist
			// from the bundle.
			case 85:
			{
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_SMAE_MUSIC_POSTERS);
				
				Bundle bb = new Bundle();
				Intent intent = new Intent();
				bb.putString(cfg_key.KEY_TYPE, cfg_key.KEY_TITLE_SAME_POSTER);
				bb.putString(cfg_key.KEY_MUSICNAME, bundle.getString(cfg_key.KEY_MUSICNAME));
				bb.putString(cfg_key.KEY_MUSICARTIST, bundle.getString(cfg_key.KEY_MUSICARTIST));
				intent.putExtras(bb);
				intent.setClass(this, ShowUsers.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				
				break;
			}
			// Starts a new post prefilled with a topic. The ChoseMusic profile is cleared, the
			// music type is set to not chosen yet, the image path is emptied and the message is
			// set to the topic between hashes, so topic "jazz" becomes "#jazz#". An empty name
			// breaks out of the switch before anything is written.
			case 51:
			{
				try 
				{
					String topicName = bundle.getString(cfg_key.KEY_NAME);
					if(DataHelper.IsEmpty(topicName))
					{
						break;
					}
					ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, "#" + topicName + "#");
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, "");
					Intent intent = new Intent();
					intent.setClass(this, ComposeStepOneEx.class);
					this.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} 
				catch (Exception e) 
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			}
			// Opens the web page view with the image, address, title and text from the bundle; any
			// missing key arrives as a null extra.
			case 90:
			{
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_LINK_DETAIL);
				
				try 
				{
					Intent intent = new Intent();
					intent.putExtra(cfg_key.KEY_IMAGE, bundle.getString(cfg_key.KEY_IMAGE));
					intent.putExtra(cfg_key.KEY_WEBSITE_URL, bundle.getString(cfg_key.KEY_WEBSITE_URL));
					intent.putExtra(cfg_key.KEY_TITLE, bundle.getString(cfg_key.KEY_TITLE));
					intent.putExtra(cfg_key.KEY_MSG, bundle.getString(cfg_key.KEY_MSG));
					intent.setClass(this, WebPage.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} 
				catch (Exception e) 
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}				
				break;
			}
			case 89:
			{
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_MUISC_DETAIL);
				
				try 
				{
					Intent intent = new Intent();
					intent.putExtra(cfg_key.KEY_ID, bundle.getString(cfg_key.KEY_ID));
					intent.putExtra(cfg_key.KEY_MUSICNAME, bundle.getString(cfg_key.KEY_MUSICNAME));
					intent.putExtra(cfg_key.KEY_MUSICARTIST, bundle.getString(cfg_key.KEY_MUSICARTIST));
					intent.putExtra(cfg_key.KEY_MUSICHASH, bundle.getString(cfg_key.KEY_MUSICHASH));
					intent.setClass(this, SearchMusicResult.class);
		    		startActivity(intent);
		    		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} 
				catch (Exception e) 
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			}
			case 93:
			{
				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_USERINFO_DETAIL);
				try 
				{
					Intent intent = new Intent();
					intent.putExtra(cfg_key.KEY_UID, bundle.getString(cfg_key.KEY_UID));
					intent.setClass(getApplicationContext(), UserInfoDetail.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) {
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
		    	break;
			}
			case 113:
			{
				try 
				{
					Intent i = new Intent();
					i.setClass(this, FriendsList.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) 
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			}
			// The conversation id is stored in focusTargetId before the delete dialog opens with
			// request 1114. onActivityResult reads that field to know which conversation to
			// remove, so it must be set first.
			case 109:
			{
				try 
				{
					focusTargetId = bundle.getString(cfg_key.IM.TARGET_ID);
					Intent intent = new Intent();
					intent.setClass(this, AlertDelete.class);
					startActivityForResult(intent, 1114);
				} catch (Exception e) {
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			}
			case 96:
			{
				TryToDeleteReMuzzik(msg);
				break;
			}
			// Case 37 here is the share action. DispatchMessage's own case 37 goes to squre
			// instead, so this branch runs only when a page-switch message carries url 37.
			case 37:
			{
				GoToSharePage(bundle);
				break;
			}
			case 78:
			{
				GoToShareDestinationPage(msg);
				break;
			}
			default:
			{
				super.DispatchMessage(msg);
				break;
			}
    	}
    }
    
    /**
     * Keeps the target id in share_msgid and asks for confirmation with request 1108. When the
     * dialog returns result 23, onActivityResult repeats the re-muzzik through the base class. Any
     * message that overwrites share_msgid before the result arrives changes which id is used.
     */
    public void TryToReMuzzik(Message msg)
    {
		Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_REMUZZIK);
		
		Bundle bundle = (Bundle) msg.obj;
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		Intent intent = new Intent();
		intent.setClass(this, AlertReMuzzik.class);
		startActivityForResult(intent, 1108);
    }
    
    /**
     * Same flow for deletion: request 1112, where result 24 triggers the base-class delete for
     * share_msgid.
     */
    public void TryToDeleteReMuzzik(Message msg)
    {
    	Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_DELETE_REMUZZIK);
    	Bundle bundle = (Bundle) msg.obj;
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		Intent intent = new Intent();
		intent.setClass(this, AlertDeleteReMuzzik.class);
		startActivityForResult(intent, 1112);
    }
    
    /**
     * share_msgid and share_url are replaced only when the bundle holds their keys. A bundle
     * without them shares whatever the previous share left in those fields.
     */
    public void GoToSharePage(Bundle bundle)
    {
    	if(bundle.containsKey(cfg_key.KEY_MSGID))
		{
			share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		}
		if(bundle.containsKey(cfg_key.KEY_WEBSITE_URL))
		{
			share_url = bundle.getString(cfg_key.KEY_WEBSITE_URL);
		}
		
		// 私密的 muzzik 不允许分享
		boolean isAllowShare = true;
		// Sharing is blocked only when the muzzik is in TwDetailPool and its KEY_PRIVATE value is
		// true. A missing id, an id not in the pool, or an absent or false flag all allow it. A
		// blocked share shows a toast and opens no dialog.
		if(!DataHelper.IsEmpty(share_msgid) && TwDetailPool.isContain(share_msgid))
		{
			if(TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE))
			{
				isAllowShare = (Boolean) TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE);
				if(isAllowShare)
				{
					isAllowShare = false;
					ToastHelper.SendToastMessage(message_queue, "私密的信息不可以分享哦");
				}
				else
				{
					isAllowShare = true;
				}
			}
			else
			{
				isAllowShare = true;
			}
		}
		else
		{
			isAllowShare = true;
		}
		
		if(isAllowShare)
		{
			Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_SHARE_MUZZIK);
			
			// The dialog is created once, registered with message_queue, and reused by later
			// shares.
			if(null == shareDialog)
			{
				shareDialog = new ShareDialog(this);
				shareDialog.setCanceledOnTouchOutside(true);
				shareDialog.register(message_queue);
			}
			shareDialog.show();
		}
    }
    
    /**
     * Handles the share target named by the int KEY_ID in the bundle. It closes the dialog, takes
     * a screenshot of the muzzik when the target is Weibo, and passes the share to the base class
     * either as a muzzik known to TwDetailPool or as a web address.
     */
    public void GoToShareDestinationPage(Message msg)
    {
		if(null != shareDialog)
		{
			shareDialog.dismiss();
		}
		Bundle params = (Bundle)msg.obj;
		// Only a Weibo target takes a bitmap, and it comes from the list on the current pager
		// page.
		if(params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo)
		{
			switch(CurrentPage)
			{
				case 0:
				{
					shareBmp = feed.getMuzzikShot(share_msgid);
					break;
				}
				case 1:
				{
					shareBmp = squre.getMuzzikShot(share_msgid);
					break;
				}
				default:
				{
					if(null != shareBmp)
					{
						shareBmp = null;
					}
					break;
				}
			}
		}
		
	    // A muzzik found in TwDetailPool is shared by id with a page label, "PAGE_FEED" or
	    // "PAGE_SQURE". Otherwise the image, title and text are taken from squre.getData for a URL
	    // share.
	    if(TwDetailPool.isContain(share_msgid))
	    {
			switch(CurrentPage)
			{
				case 0:
				{
					super.GoToShareDestinationPage(msg, "PAGE_FEED");
					break;
				}
				case 1:
				{
					super.GoToShareDestinationPage(msg, "PAGE_SQURE");
					break;
				}
				default:
				{
					super.GoToShareDestinationPage(msg, Tag);
					break;
				}
			}
	    }
	    else
	    {
	    	try 
	    	{
				// The data is always read from squre, whichever page is in front. A lookup failure
				// is logged, and the URL share still goes ahead with those fields holding their
				// earlier values.
				HashMap<String, Object> data = squre.getData(share_msgid);
				website_image_url = cfgUrl.getImageUrl((String) data.get(cfg_key.KEY_IMAGE));
				shareTitle = (String) data.get(cfg_key.KEY_TITLE);
				shareContent = (String) data.get(cfg_key.KEY_MSG);
			} 
	    	catch (Exception e) 
			{
	    		if(lg.isDebug())
				{
	    			e.printStackTrace();
				}
			}
	    	
			switch(CurrentPage)
			{
				case 0:
				{
					super.ShareUrlDestinationPage(msg, share_url, "PAGE_FEED");
					break;
				}
				case 1:
				{
					super.ShareUrlDestinationPage(msg, share_url, "PAGE_SQURE");
					break;
				}
				default:
				{
					break;
				}
			}
	    }

    }
    
    /**
     * Prepares the ChoseMusic config for a reply to message tomsgid under msgid, addressed to
     * toid, then opens Comment. Unlike cases 48 and 51, it does not clear the profile first, so
     * keys not written here keep their earlier values.
     */
    public void GotoReplyReplyPage(String toid, String msgid, String tomsgid) 
	{
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putString(cfg_key.KEY_MSGID, msgid);
    	bundle.putString(cfg_key.KEY_TOID, toid);
    	
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(),cfg_key.KEY_CHOSE_MUSIC_REASON,cfg_key.KEY_CHOSE_TO_REPLY);
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(), cfg_key.KEY_MSGID, msgid);
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(), cfg_key.KEY_TOMSGID, tomsgid);
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_NOT_CHOSE_YET);
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(), cfg_key.KEY_TOID, toid);
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(), cfg_key.KEY_MSG, "");
    	// 这里需要先去查找到用户的缓存,从里面获取名字.
    	String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), toid);
    	// The reply target's name comes from the cached user detail stored under toid. With no
    	// cache or with unparsable JSON, KEY_TONAME is neither written to the config nor put in
    	// the bundle.
    	if(false == DataHelper.IsEmpty(cache))
    	{
			UserDetailAckData data = new UserDetailAckData();
			try 
			{
				data.GetData(new JSONObject(cache));
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME, data.GetValuefromKey(cfg_key.KEY_UNAME));
				bundle.putString(cfg_key.KEY_TONAME, data.GetValuefromKey(cfg_key.KEY_UNAME));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
    	}
    	if(lg.isDebug())
    	{
    		lg.e(lg.fromHere(), "toname", bundle.getString(cfg_key.KEY_TONAME));
    	}
    	intent.putExtras(bundle);
		intent.setClass(this, Comment.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
	}
    
    /**
     * Clears the whole ChoseMusic profile and records the push reason before opening the song
     * picker, which slides in from the bottom.
     */
    public void GotoChoseMusicPage()
    {
	    Analyser.submitUserActionToUmeng(getApplicationContext(),Tag, cfg_key.UserAction.KEY_UA_ADD_MUSIC);
		Analyser.submitDataACCMULATEToUmeng(getApplicationContext(),cfg_key.AccumulateType.KEY_MUSIC_SOURCE, cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK);
		
		ConfigHelper.DestoryProfile(getApplicationContext(), cfg_cache.ChoseMusic);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic,getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
		
    	Intent intent = new Intent();
		intent.setClass(this, ChoseMusic.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.shrink);
    }
    
    public void GotoSearchPage()
    {
    	Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_SEARCH);
    	Intent intent = new Intent();
		intent.putExtra(cfg_key.KEY_MSG, "PageSwitch.TO_SEARCH_PAGE");
		intent.setClass(this, Search.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.shrink);
    }
    
	/**
	 * Like the other profile list openers below, it checks a count in the profile's user info
	 * first. A count of 0 opens EmptyProfileDataIntroduce with the same url code that selected
	 * this action (49 here); only a non-zero count reaches the song list.
	 */
	public void GotoSonglistPage(Bundle bundle)
	{
		try 
		{
			HashMap<String, Object> data = profile_2.myProfile.getUserInfo();
			// A missing key unboxes null and throws, and a non-Integer value fails the cast. Both
			// are caught, so an unknown count opens the real list instead of the empty-state page.
			int cnt = (Integer) data.get(cfg_key.KEY_MUSICTOTAL);
			if(cnt == 0)
			{
				Intent intent = new Intent();
				intent.setClass(this, EmptyProfileDataIntroduce.class);
				intent.putExtra(cfg_key.KEY_URL, 49);
				this.startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				return;
			}
		} 
		catch (Exception e) 
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		intent.putExtra(cfg_key.KEY_UID, UserProfile.getId());
		intent.putExtra(cfg_key.KEY_UNAME, UserProfile.getName());
		intent.setClass(this, Songlist.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	/**
	 * Same count check with KEY_FOLLOWINGSUM and code 20, followed by a UserList driven by the
	 * followings URL for the current user.
	 */
	public void GoToFollowPage()
	{
		try 
		{
			HashMap<String, Object> data = profile_2.myProfile.getUserInfo();
			int cnt = (Integer) data.get(cfg_key.KEY_FOLLOWINGSUM);
			if(cnt == 0)
			{
				Intent intent = new Intent();
				intent.setClass(this, EmptyProfileDataIntroduce.class);
				intent.putExtra(cfg_key.KEY_URL, 20);
				this.startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				return;
			}
		} 
		catch (Exception e) 
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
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
	 * Same count check with KEY_FOLLOWERSUM and code 21, followed by a UserList on the fans URL
	 * for the current user.
	 */
	public void GoToFansPage()
    {
		try 
		{
			HashMap<String, Object> data = profile_2.myProfile.getUserInfo();
			int cnt = (Integer) data.get(cfg_key.KEY_FOLLOWERSUM);
			if(cnt == 0)
			{
				Intent intent = new Intent();
				intent.setClass(this, EmptyProfileDataIntroduce.class);
				intent.putExtra(cfg_key.KEY_URL, 21);
				this.startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				return;
			}
		} 
		catch (Exception e) 
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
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
	 * Same count check with KEY_MOVEDTOTAL and code 24. The list page receives the umoveds URL and
	 * the user id under the literal key "id".
	 */
	public void GoToMyMovedPage()
	{
		try 
		{
			HashMap<String, Object> data = profile_2.myProfile.getUserInfo();
			int cnt = (Integer) data.get(cfg_key.KEY_MOVEDTOTAL);
			if(cnt == 0)
			{
				Intent intent = new Intent();
				intent.setClass(this, EmptyProfileDataIntroduce.class);
				intent.putExtra(cfg_key.KEY_URL, 24);
				this.startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				return;
			}
		} 
		catch (Exception e) 
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
    	bundle.putString(cfg_key.KEY_REQURL,cfgUrl.umoveds(UserProfile.getId()));
    	bundle.putString("id", UserProfile.getId());
    	intent.putExtras(bundle);
		intent.setClass(this, MovedTwList.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		
	}
	
	/**
	 * Same count check with KEY_TOPICTOTAL and code 97, followed by the list of topics the user
	 * created.
	 */
	public void GotoMyCreateTopicPage()
	{
		try 
		{
			HashMap<String, Object> data = profile_2.myProfile.getUserInfo();
			int cnt = (Integer) data.get(cfg_key.KEY_TOPICTOTAL);
			if(cnt == 0)
			{
				Intent intent = new Intent();
				intent.setClass(this, EmptyProfileDataIntroduce.class);
				intent.putExtra(cfg_key.KEY_URL, 97);
				this.startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				return;
			}
		} 
		catch (Exception e) 
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
    	bundle.putString(cfg_key.KEY_UID, UserProfile.getId());
    	intent.putExtras(bundle);
		intent.setClass(this, TopicsOfCreater.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
	
	/**
	 * Same count check with KEY_MUZZIKTOTAL and code 87. It passes the same umoveds URL and "id"
	 * extras as GoToMyMovedPage, but opens Muzziks.
	 */
	public void GotoMyMuzzikList()
	{
	    	
		try 
		{
			HashMap<String, Object> data = profile_2.myProfile.getUserInfo();
			int cnt = (Integer) data.get(cfg_key.KEY_MUZZIKTOTAL);
			if(cnt == 0)
			{
				Intent intent = new Intent();
				intent.setClass(this, EmptyProfileDataIntroduce.class);
				intent.putExtra(cfg_key.KEY_URL, 87);
				this.startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				return;
			}
		} 
		catch (Exception e) 
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
	    Intent intent = new Intent();
	    Bundle bundle = new Bundle();
    	bundle.putString(cfg_key.KEY_REQURL,cfgUrl.umoveds(UserProfile.getId()));
    	bundle.putString("id", UserProfile.getId());
    	intent.putExtras(bundle);
		intent.setClass(this, Muzziks.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
    
    /**
     * Starts PushService only while its static message_queue is null, so repeated calls from
     * onResume do not start it again once that field is non-null.
     */
    public void StartPushService()
    {
    	if(null == PushService.message_queue)
    	{
	    	Intent intent = new Intent();
	    	Bundle bundle = new Bundle();
	    	intent.putExtra("MessageType", 8209);
			intent.setClass(this, PushService.class);
	    	intent.putExtras(bundle);
	        this.startService(intent);
    	}

    }
    
	/**
	 * Acts on a finished post. It needs KEY_TASK_ID in the bundle and TwListAckData holding the
	 * msgid, song name and artist for that task. The id is recorded as the last successful post,
	 * then at most one share runs, checked in the order QZone, Weibo, Moments. The Moments share
	 * also needs a non-empty id that is already in TwDetailPool, and any failure is caught.
	 */
	public void CheckIsNeedShareUrl(Message msg)
    {
    	try 
    	{
			Bundle bundle = (Bundle) msg.obj;
	    	TwListAckData Data = new TwListAckData();
	    	if(bundle.containsKey(cfg_key.KEY_TASK_ID) && null != Data.GetData(bundle.getInt(cfg_key.KEY_TASK_ID)) 
	    			&& Data.Contains(cfg_key.KEY_MSGID) && Data.Contains(cfg_key.KEY_MUSICNAME) && Data.Contains(cfg_key.KEY_MUSICARTIST))
	    	{
	    	    String msgid = Data.GetValuefromKey(cfg_key.KEY_MSGID);
	    	    UgcProfile.setLastPostSuccessId(msgid);
	    	    if(UgcProfile.isNeedShareToQzone())
	    	    {
	    	    	TryToShareImageToQZone(msgid, Data.GetMetaData());
	    	    }
	    	    else if(UgcProfile.isNeedShareToWeibo())
	    	    {
	    	    	TryToShareImageToWeiBo(msgid);
	    	    }
	    	    else if(UgcProfile.isNeedShareToMoment() && !DataHelper.IsEmpty(msgid))
	    	    {
	    	    	if(!TwDetailPool.isContain(msgid))
	    	    	{
    					return;
    				}
	    	    	Intent intent = new Intent();
	    			intent.putExtra(cfg_key.KEY_MSGID, msgid);
	    			intent.putExtra(cfg_key.KEY_SHARE_FOR, cfg_key.KEY_SHARE_FOR_MOMENT);
	    			intent.putExtra(cfg_key.KEY_SHARE_TYPE, cfg_key.KEY_SHARE_TYPE_MUZZIK);
		    	    intent.setClass(getApplicationContext(), WXEntryActivity.class);
					this.startActivity(intent);
	    	    }
	    	}
		} 
    	catch (Exception e) 
    	{
    		if(lg.isDebug())
			{
    			e.printStackTrace();
			}
		}
    }
	
	/**
	 * Builds the QZone share request from a fixed title, the song and artist as summary, the web
	 * detail page as target, and one image URL. The image is the post's own when it has one,
	 * otherwise the user's original avatar. The Tencent instance is created lazily and kept in the
	 * base-class field for later shares, and the listener only logs.
	 */
	public void TryToShareImageToQZone(String msgid, HashMap<String, Object> Data)
	{
		try 
		{
			String musicname = (String) Data.get(cfg_key.KEY_MUSICNAME);
			String musicartist = (String) Data.get(cfg_key.KEY_MUSICARTIST);
			Analyser.submitUserActionToUmeng(this.getApplicationContext(), cfg_key.AccumulateType.KEY_ACC_SHARE_TO_QZONE, cfg_key.UserAction.KEY_UA_TRY_TO_SHARE);
			
			Bundle params = new Bundle();
			params.putString("title","我在Muzzik上分享了这首歌,快来听听!"); //标题
			params.putString("summary",musicname + " " + musicartist);//摘要
			params.putString("targetUrl", cfgUrl.mdetailex4Web(msgid)); //内容地址
			params.putInt("cflag", 1);
			// Both branches send req_type 1; only the image source differs.
			if(Data.containsKey(cfg_key.KEY_IMAGE))
			{
				params.putInt("req_type", 1);
				String imageKey = (String) Data.get(cfg_key.KEY_IMAGE);
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(cfgUrl.getImageUrl(imageKey));
				params.putStringArrayList("imageUrl", imageUrls);
			}
			else
			{
				params.putInt("req_type", 1);	
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(cfgUrl.orginAvatar(UserProfile.getAvatar()));
				params.putStringArrayList("imageUrl", imageUrls);
			}
			
			if(null == tencent)
			{
				tencent = Tencent.createInstance(cfgVersion.QQappId(), this);
			}
			tencent.shareToQzone(this, params, new IUiListener() 
			{    
				@Override  
				public void onError(UiError error) 
				{
					if(lg.isDebug())
					{
						lg.e(lg.fromHere(), Tag, "onError " + error.toString());
					}
				}
							
				@Override
				public void onComplete(Object response) 
				{
					if(lg.isDebug())
					{
						lg.i(lg.fromHere(), Tag, "分享到QQ空间成功");
					}
				}
							
				@Override
				public void onCancel() {
					
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shares the post text and its web link to Weibo, plus the stored image file when it still
	 * exists. An empty id returns at once, and without the Weibo app installed nothing is sent and
	 * nothing is shown.
	 */
	public void TryToShareImageToWeiBo(String msgid)
	{
		if(DataHelper.IsEmpty(msgid))
		{
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), lg._FUNC_(), "msgid is Empty");
			}
			return;
		}
		
		// The API object is created and registered once, then kept in the base-class field
		// weiboAPI.
		if(null == weiboAPI)
		{
			weiboAPI = WeiboShareSDK.createWeiboAPI(this, cfgVersion.WeiBoAppKey());
			weiboAPI.registerApp();
		}
		
		if(weiboAPI.isWeiboAppInstalled())
		{
			try 
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), cfg_key.AccumulateType.KEY_ACC_SHARE_TO_WEIBO, cfg_key.UserAction.KEY_UA_TRY_TO_SHARE);
				
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				TextObject textObject = new TextObject();
				textObject.text = "我在#Muzzik#上分享了一首歌,快来听听! "+cfgUrl.mdetailex4Web(msgid)+" ";
				weiboMessage.textObject = textObject;
				weiboMessage.imageObject = null;
				String filePath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, this, cfg_key.KEY_SHARE_TO_WECHAT_IMG_PATH);
				if(FileHelper.isFileExist(filePath))
				{
					ImageObject imageObject = new ImageObject();
					imageObject.imagePath = filePath;
					weiboMessage.imageObject = imageObject;
				}
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			    // The current time in milliseconds serves as the request's transaction id,
			    // distinct for requests sent in different milliseconds.
			    request.transaction = String.valueOf(System.currentTimeMillis());
			    request.multiMessage = weiboMessage;
			    weiboAPI.sendRequest(request);
			}
			catch (Exception e) 
			{
				if(lg.isDebug())
				{
					e.printStackTrace();
				}
			}
	    }
	}
    
	/**
	 * Resumes the section in front, chosen by bottom-bar page: page 0 is the pager area, where
	 * CurrentPage picks feed or squre; page 2 is recommands, 3 is notification and 4 is profile_2.
	 * These are the same numbers SuperBar.updateTitle receives. Every branch, default included,
	 * calls StartPushService.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
		
		switch(bottom_bar.getCurrentPage())
		{
			case 0:
			{
				switch(CurrentPage)
				{
					case 0:
					{
						if(null != feed)
						{
							feed.onResume();
						}
						StartPushService();
						break;
					}
					case 1:
					{
						if(null != squre)
						{
							squre.onResume();
						}
						StartPushService();
						break;
					}
					default:
					{
						StartPushService();
						break;
					}
				}
				break;
			}
			case 3:
			{
				if(null != notification)
				{
					notification.onResume();
				}
				StartPushService();
				break;
			}
			case 2:
			{
				if(null != recommands)
				{
					recommands.onResume();
				}
				StartPushService();
				break;
			}
			case 4:
			{
				if(null != profile_2)
				{
					profile_2.onResume();
				}
				StartPushService();
				break;
			}
			default:
			{
				StartPushService();
				break;
			}
		}
	}
	
	/**
	 * Mirror of onResume that pauses the section in front; it does not touch the push service.
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
		
		switch(bottom_bar.getCurrentPage())
		{
			case 0:
			{
				switch(CurrentPage)
				{
					case 0:
					{
						if(null != feed)
						{
							feed.onPause();
						}
						break;
					}
					case 1:
					{
						if(null != squre)
						{
							squre.onPause();
						}
						break;
					}
				}
				break;
			}
			case 3:
			{
				
				if(null != notification)
				{
					notification.onPause();
				}
				break;
			}
			case 2:
			{
				if(null != recommands)
				{
					recommands.onPause();
				}
				break;
			}
			case 4:
			{
				if(null != profile_2)
				{
					profile_2.onPause();
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerListener call in onCreate.
		mSensorManager.unregisterListener(this);
	}
	
	/**
	 * Adds broadcast types and their what-codes as two parallel lists; entry i of brocast_types is
	 * delivered to message_queue as code i of brocats_codes. Each pair of adds must therefore stay
	 * together and in the same order. The loop then makes one receiver per entry, including
	 * entries the base class and the add helpers put in the lists.
	 */
	@Override
	public void registerBrocast()
	{
		super.registerBrocast();
		
		addPlayerBrocast();
		addImageBrocast();
		addPushMuzzikBrocast();
		addFollowBrocast();
		addHotRateUpdateBrocast();
		addProfileUpdateBrocast();
		
		// Of the codes added here, DispatchMessage handles 12318, 8295, 8297 and 12348, 12349,
		// 12353, 12357 directly. 8238, 8275 and 12338 have no case there and go to the base class.
		this.brocast_types.add(cfg_Brocast.BROCAST_CACHE_TW_LOAD_SUCCESS);
		this.brocats_codes.add(8238);
		
		this.brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		this.brocats_codes.add(12318);
		
		// 注册app升级广播
		this.brocast_types.add(cfg_Brocast.BROCAST_NOTICE_APP_UPGRADE);
		this.brocats_codes.add(8275);
		
		this.brocast_types.add(cfg_Brocast.BROCAST_SMAE_POSTER_RECOMMAND);
		this.brocats_codes.add(8297);
		
		this.brocast_types.add(cfg_Brocast.BROCAST_DOWNLOAD_APP_PROGRESS);
		this.brocats_codes.add(8295);
		
		this.brocast_types.add(cfg_Brocast.BROCAST_SHARE_IMAGE_DRAW_SUCCESS);
		this.brocats_codes.add(12338);
		
		this.brocast_types.add(cfg_Brocast.BROCAST_SEND_PRIVATE_CHAT_MESSAGE);
		this.brocats_codes.add(12349);
		
		this.brocast_types.add(cfg_Brocast.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE);
		this.brocats_codes.add(12348);
		
		this.brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_CONNECTED);
		this.brocats_codes.add(12353);
		
		this.brocast_types.add(cfg_Brocast.BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT);
		this.brocats_codes.add(12357);
		
		int len = brocast_types.size();
	    for(int i=0; i<len; i++)
	    {
	    	this.receivers.add(DataHelper.MakeBrocastReceiver(this, 
	    			message_queue, brocast_types.get(i), 
	    			brocats_codes.get(i)));
	    }
	}
	
	/**
	 * Back launches the home-screen activity instead of finishing, so this activity stays alive
	 * behind it. The handler then frees the listed compose and comment drawables, cleans the
	 * memory cache, requests garbage collection and returns true to consume the key. Every other
	 * key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
		    // Resolves the activity registered for ACTION_MAIN with CATEGORY_HOME and starts it by
		    // explicit component.
		    PackageManager pm = getPackageManager();
		    ResolveInfo homeInfo = pm.resolveActivity(
		            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		    ActivityInfo ai = homeInfo.activityInfo;
	        Intent startIntent = new Intent(Intent.ACTION_MAIN);
	        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
	        startActivitySafely(startIntent);
	        MuzzikMemoCache.removeResource(R.drawable.icon_comment_at);
        	MuzzikMemoCache.removeResource(R.drawable.icon_comment_emotion);
        	MuzzikMemoCache.removeResource(R.drawable.icon_compose_visible);
        	MuzzikMemoCache.removeResource(R.drawable.icon_compose_invisible);
        	MuzzikMemoCache.removeResource(R.drawable.icon_compose_add_topic);
        	MuzzikMemoCache.removeResource(R.drawable.icon_compose_done);
        	MuzzikMemoCache.removeResource(R.drawable.title_comment_comment);
        	MuzzikMemoCache.removeResource(R.drawable.title_compose_step_one);
        	MuzzikMemoCache.removeResource(R.drawable.icon_compose_next);
        	MuzzikMemoCache.removeResource(R.drawable.icon_ugc_delete_image);
	        MuzzikMemoCache.CleanCache();
	        System.gc();
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	/**
	 * 返回键时切到桌面 Launcher, 而不是退出主页面
	 */
	private void startActivitySafely(Intent intent) 
	{
	    // SINGLE_TOP avoids a new instance when the target is already on top. A missing activity
	    // or a permission refusal is printed and swallowed, so the launch failure does not
	    // propagate from the back key.
	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    try 
	    {
	        startActivity(intent);
	    } 
	    catch (ActivityNotFoundException e) 
	    {
	    	e.printStackTrace();
	    } 
	    catch (SecurityException e) 
	    {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Chat target chosen by page-switch case 109 and read when request 1114 returns. It keeps its
	 * value until the next case 109.
	 */
	String focusTargetId = "";
	/**
	 * Handles the three confirmation dialogs by request code. 1108 with result 23 re-muzziks
	 * share_msgid, 1112 with result 24 deletes it, and 1114 with result 16 removes the private
	 * conversation focusTargetId. Any result code other than RESULT_OK returns early, and a null
	 * data intent throws inside the try and is caught.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if (resultCode != RESULT_OK) 
    	{
    		if(lg.isDebug())
			{
    			lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode  + " resultCode = " + resultCode);
			}
    		return;
    	}
    	if(lg.isDebug())
		{
    		lg.i(lg.fromHere(), "resultCode", "requestCode = " + requestCode  + " resultCode = " + resultCode);
		}
    	if(1108 == requestCode)
    	{
    		try 
        	{
    			if(data.hasExtra("result"))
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
        	catch (Exception e) 
    		{
        		if(lg.isDebug())
    			{
        			e.printStackTrace();
    			}
			}
    	}
    	else if(1112 == requestCode)
    	{
    		try 
        	{
    			if(data.hasExtra("result"))
    			{
    				int result = data.getIntExtra("result", 0);
    				if(lg.isDebug())
    				{
    					lg.i(lg.fromHere(), "result", "result = " + result);
    				}
    				if(24 == result)
    	    		{
    					super.TryToDeleteReMuzzik(share_msgid);
    	    		}
    			}
        	} 
        	catch (Exception e) 
    		{
        		if(lg.isDebug())
    			{
        			e.printStackTrace();
    			}
			}
    	}
    	else if(1114 == requestCode)
		{
    		try 
    		{
    			if(data.hasExtra("result"))
    			{
    				int result = data.getIntExtra("result", 0);
    				if(lg.isDebug())
    				{
    					lg.i(lg.fromHere(), "result", "result = " + result);
    				}
    				if(16 == result)
    	    		{
    					// The success callback reads focusTargetId when the removal completes, not
    					// when it was requested, so the notification list drops whatever id the
    					// field holds at that moment; errors are ignored.
    					RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, focusTargetId, new RongIMClient.ResultCallback<Boolean>() {
    	    			    @Override
    	    			    public void onSuccess(Boolean bool) 
    	    			    {
    	    			        // 会话删除后刷新会话列表
    	    			        notification.removeConversation(focusTargetId);
    	    			    }
    	    			    @Override
    	    			    public void onError(RongIMClient.ErrorCode e) 
    	    			    {
    	    			    	
    	    			    }
    	    			});
    	    		}
    			}
    		} 
    		catch (Exception e) 
    		{
    			if(lg.isDebug())
    			{
    				e.printStackTrace();
    			}
    		}
		}
    }

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// Every reading is passed on unfiltered, together with the application context.
		PlayQueue.onSensorChanged(getApplicationContext(), event);
	}

	/**
	 * Accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}
    
}
