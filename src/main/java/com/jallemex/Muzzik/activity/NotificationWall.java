/*
 * Shows the user's notification categories as a single page, whose list view comes from a
 * Notification object, and opens a detail screen when a category is chosen. Every event arrives
 * through one Handler that calls DispatchMessage. That covers broadcast receivers, the title bar
 * and the Notification object. onCreate must build the Handler before the panel and receivers are
 * set up, because both are given that queue. Code 8231 re-checks the notification count, and codes
 * 8295 and 8251 are handed to the Notification object. Code 8195 opens one of six category
 * activities, and any other code goes to the base activity.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.homePageData.Notification;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Brocast;
import config.cfg_Operate;

import profile.NotificationProfile;

import service.BackgroundService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;

public class NotificationWall extends BaseActivity
{
    NormalTitleView header;
    Notification hInstance;
    ViewPager mViewPager;

    int UnReadCount = 0;


    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        
        // Tag is built from this source file's name and names the page in Umeng reports and in the
        // title bar's registration.
        Tag = DataHelper.GetFileNameFromFilePath( "/" + lg._FILE_() );
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        
        // initMessage must run first, since initPannel and registerBrocast both pass message_queue
        // on and would otherwise hand out a null Handler.
        initMessage();
        initPannel();
        registerBrocast();
    }


    public void registerBrocast ()
    {
        super.registerBrocast();

        // Each type is paired with the code at the same index in brocats_codes, so both lists must
        // always grow together.
        this.brocast_types.add(cfg_Brocast.BROCAST_DOWNLOAD_APP_PROGRESS);
        this.brocats_codes.add(8295);

        this.brocast_types.add(cfg_Brocast.BROCAST_NOTIFICATION_UPDATE);
        this.brocats_codes.add(8231);

        // The length covers any pairs added by super.registerBrocast, and each receiver posts its
        // paired code to message_queue.
        int len = brocast_types.size();
        for ( int i = 0; i < len; i++ )
        {
            this.receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
        }

        // Asks the background service using the same code that the notification update broadcast
        // carries.
        BackgroundService.PostEmptyMessage(8231);
    }


    public void initMessage ()
    {
        // Created on the main thread inside onCreate, so messages are handled on the UI thread.
        message_queue = new Handler()
        {
            public void handleMessage (Message msg)
            {
                DispatchMessage(msg);
            }
        };

        message_queue = message_queue;
    }


    public void initPannel ()
    {
        mViewPager = (ViewPager) this.findViewById(R.id.vPager);

        header = (NormalTitleView) this.findViewById(R.id.header);
        // The title is a drawable resource, not a text string.
        header.setTitle(R.drawable.icon_notification_title_zh);
        header.register(message_queue, Tag);
        header.hideBtn();

        // The Notification object gets the application context and the shared Handler, so its
        // events come back through DispatchMessage.
        hInstance = new Notification();
        hInstance.init(this.getApplicationContext(), message_queue);
        // The cache is read before the adapter is set, so stored data is there when the page first
        // shows.
        hInstance.ReadCache();

        initViewPager();
    }


    public void initViewPager ()
    {
        // Sets a 10-pixel gap between pages.
        mViewPager.setPageMargin(10);
        mViewPager.setAdapter(new PagerAdapter()
        {
            public boolean isViewFromObject (View view, Object object)
            {
                // The page key returned by instantiateItem is the view itself, so plain identity
                // is enough.
                return view == object;
            }


            // Every position returns the same list view, which only works because getCount is 1
            // and position is always 0.
            public Object instantiateItem (View container, int position)
            {
                ((ViewPager) container).addView(hInstance.listview);
                return hInstance.listview;
            }


            public CharSequence getPageTitle (int position)
            {
                return "";
            }


            // Removes the one shared list view, whatever position or object is passed.
            public void destroyItem (View container, int position,
                    Object object)
            {
                ((ViewPager) container).removeView(hInstance.listview);
            }


            public int getCount ()
            {
                return 1;
            }
        });

    }


    public void DispatchMessage (Message msg)
    {
        // Messages are logged only in debug builds.
        if ( lg.isDebug() )
        {
            // Debug logging skips REQUEST_RENDER_MESSAGE.
            if ( cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what )
            {
                lg.i(lg.fromHere(), "Base DispatchMessage", "msg.what = " + msg.what);
            }
        }

        switch (msg.what)
        {
            // This code comes both from the notification update broadcast and from the service
            // post made in registerBrocast.
            case 8231:
                AckWithNewNofification();
                break;

            // Download progress events are forwarded unchanged to the Notification object, and
            // code 8251 below is treated the same way.
            case 8295:
                hInstance.DispatchMessage(msg);
                break;
            case 8251:
                hInstance.DispatchMessage(msg);
                break;
            
            // msg.obj must be a Bundle holding an int "url" that picks the category screen. For
            // example, url 80 opens NotificationComments, sliding it in from the right.
            case 8195:
            {
                Bundle bundle = (Bundle) msg.obj;
                int url = bundle.getInt("url");
                
                switch (url)
                {
                    case 21:
                    {
                        // If the activity fails to start, the exception is swallowed and the user
                        // stays on this screen.
                        try
                        {
                            Intent toNotificationFansActivity = new Intent();
                            toNotificationFansActivity.setClass(NotificationWall.this, NotificationFans.class);
                            startActivity(toNotificationFansActivity);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        }
                        catch (Exception e)
                        {
                            
                        }
                        break;
                    }
                    case 80:
                    {
                        try
                        {
                            Intent toNotificationCommentsActivity = new Intent();
                            toNotificationCommentsActivity.setClass(NotificationWall.this, NotificationComments.class);
                            startActivity(toNotificationCommentsActivity);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        }
                        catch (Exception e)
                        {
                            
                        }
                        break;
                    }
                    case 100:
                    {
                        try
                        {
                            Intent toNotificationAtsActivity = new Intent();
                            toNotificationAtsActivity.setClass(NotificationWall.this, NotificationAts.class);
                            startActivity(toNotificationAtsActivity);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        }
                        catch (Exception e)
                        {
                            
                        }
                        break;
                    }
                    case 71:
                    {
                        try
                        {
                            Intent toNotificationLikesActivity = new Intent();
                            toNotificationLikesActivity.setClass(NotificationWall.this, NotificationLikes.class);
                            startActivity(toNotificationLikesActivity);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        }
                        catch (Exception e)
                        {
                            
                        }
                        break;
                    }
                    case 70:
                    {
                        try
                        {
                            Intent toNotificationReMuzziksActivity = new Intent();
                            toNotificationReMuzziksActivity.setClass(NotificationWall.this, NotificationReMuzziks.class);
                            startActivity(toNotificationReMuzziksActivity);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        }
                        catch (Exception e)
                        {
                            
                        }
                        break;
                    }
                    case 74:
                    {
                        try
                        {
                            Intent toNotificationTopicsActivity = new Intent();
                            toNotificationTopicsActivity.setClass(NotificationWall.this, NotificationTopics.class);
                            startActivity(toNotificationTopicsActivity);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
                        }
                        catch (Exception e)
                        {
                            
                        }
                        break;
                    }
                    // An unknown url sends the whole message on to the base activity's handler.
                    default:
                    {
                        super.DispatchMessage(msg);
                        break;    
                    }
                    
                }
                break;
            }
            default:
                super.DispatchMessage(msg);
                break;
        }
    }


    public void AckWithNewNofification ()
    {
        // hInstance is only set in initPannel, so this check protects against a message that
        // arrives before it exists.
        if ( null != hInstance )
        {
            hInstance.CheckCount();
        }
    }


    public void onDestroy ()
    {
        // Drops the cached category icons and title images from MuzzikMemoCache once this screen
        // is gone.
        super.onDestroy();
        MuzzikMemoCache.removeResource(R.drawable.icon_notify_class_reply);
        MuzzikMemoCache.removeResource(R.drawable.icon_notify_class_at);
        MuzzikMemoCache.removeResource(R.drawable.icon_notify_class_like);
        MuzzikMemoCache.removeResource(R.drawable.icon_notify_class_follow);
        MuzzikMemoCache.removeResource(R.drawable.icon_notify_class_remuzzik);
        MuzzikMemoCache.removeResource(R.drawable.icon_notify_class_topic);
        MuzzikMemoCache.removeResource(R.drawable.bg_notify_class_un_read);
        MuzzikMemoCache.removeResource(R.drawable.title_notification_follow);
        MuzzikMemoCache.removeResource(R.drawable.title_notification_at);
        MuzzikMemoCache.removeResource(R.drawable.title_notification_like);
        MuzzikMemoCache.removeResource(R.drawable.title_notification_comment);
        MuzzikMemoCache.removeResource(R.drawable.title_notification_remuzzik);
        MuzzikMemoCache.removeResource(R.drawable.title_notification_topic);
        
        // The unread count is reset on leaving, so notifications count as seen after this screen
        // closes.
        NotificationProfile.ClearUnReadMessageCount();
    }

    public void onPause() {  
        super .onPause();
        // Ends the Umeng session for this activity, matching the MobclickAgent.onResume call in
        // onResume.
        MobclickAgent.onPause(this);
    }

    public void onResume() {
    	super .onResume();
    	MobclickAgent.onResume(this);
    	// onResume can run again after onCreate has built hInstance, so the list refreshes when
    	// the user returns from a detail screen.
    	if ( null != hInstance )
        {
    	    hInstance.onResume();
        }
    }

}
