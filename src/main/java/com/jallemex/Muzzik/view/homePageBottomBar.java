/*
 * Bottom bar with square, recommend, add, notify and profile tabs. Each tab tap sends a code
 * through DataHelper.getPageSwitchMsg once register has supplied a Handler. Highlighting is
 * separate: taps do not change it, only the set...OnFocus methods do. Each of those first runs
 * Init to reset every tab to its plain look, then highlights one tab and records its page number
 * for getCurrentPage.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import profile.NotificationProfile;

import util.DataHelper;

public class homePageBottomBar extends LinearLayout
{
	RelativeLayout indicator_recommand,indicator_notify,indicator_profile,indicator_squre;
	FrameLayout indicator_add_muzzik;
	ImageView icon_recommand,icon_notify,icon_profile,icon_squre;
	/**
	 * Focused tab: 0 is square, 2 recommend, 3 notify and 4 profile. No method here sets 1.
	 */
	int CurrentPage=0;
	Handler message_queue;
	/**
	 * Field initialisers run after the LinearLayout constructor, so this holds the view's context.
	 */
	Context mContext=getContext();
	public homePageBottomBar(Context context)
	{
		this(context,null);
	}
	
	public homePageBottomBar(Context context, AttributeSet attrSet)
	{
		super(context, attrSet);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.home_page_bottom_bar, this);
        // init looks up the inflated children, so it must come after inflate.
        init();
	}
	
	public void register(Handler msg_q)
	{
		message_queue= msg_q;
	}
	
	public void init()
	{
		indicator_squre=(RelativeLayout) findViewById(R.id.indicator_squre);
		indicator_add_muzzik=(FrameLayout) findViewById(R.id.indicator_add_muzzik);
		indicator_recommand=(RelativeLayout)findViewById(R.id.indicator_recommand);
		indicator_notify = (RelativeLayout) findViewById(R.id.indicator_notify);
		indicator_profile = (RelativeLayout) findViewById(R.id.indicator_profile);
		icon_squre = (ImageView)findViewById(R.id.icon_squre);
		icon_recommand = (ImageView)findViewById(R.id.icon_recommand);
		icon_notify = (ImageView)findViewById(R.id.icon_notify);
		icon_profile = (ImageView)findViewById(R.id.icon_profile);
		// Tap codes are 105 for square, 73 recommend, 30 add, 75 notify and 76 profile. Without a
		// registered Handler, taps do nothing.
		indicator_squre.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(message_queue!=null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 105, null));
			}
		});
		indicator_recommand.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(message_queue!=null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 73, null));
			}
		});
		indicator_add_muzzik.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(message_queue!=null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 30, null));
			}
		});
		
		indicator_notify.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(message_queue!=null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 75, null));
			}
		});
		
		indicator_profile.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(message_queue!=null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 76, null));
			}
		});
	}
	
	public int getCurrentPage()
	{
		return CurrentPage;
	}
	
	/**
	 * Resets every tab to unfocused, with a plain icon and no background. The notify icon keeps
	 * its dot while NotificationProfile reports unread messages; for example, a count of 2 gives
	 * the dotted icon and 0 gives the plain one.
	 */
	public void Init()
	{
		icon_squre.setImageResource(R.drawable.icon_squre);
		icon_recommand.setImageResource(R.drawable.icon_recommend);
		icon_profile.setImageResource(R.drawable.icon_profile);
		if(NotificationProfile.GetUnReadMessageCount()>0)
			icon_notify.setImageResource(R.drawable.icon_notify_has_point);
		else
			icon_notify.setImageResource(R.drawable.icon_notify);
		indicator_squre.setBackgroundResource(0);
		indicator_recommand.setBackgroundResource(0);
		indicator_notify.setBackgroundResource(0);
		indicator_profile.setBackgroundResource(0);
		
	}
	
	/**
	 * These change only the notify icon. A later Init recomputes the icon from the unread count,
	 * and setNotifyOnFocus replaces it with the focus icon.
	 */
	public void hasNotify()
	{
		icon_notify.setImageResource(R.drawable.icon_notify_has_point);
	}
	public void hasNotNotify()
	{
		icon_notify.setImageResource(R.drawable.icon_notify);
	}
	
	public void setSqureOnFoucs()
	{
		Init();
		icon_squre.setImageResource(R.drawable.icon_squre_focus);
		indicator_squre.setBackgroundResource(R.drawable.bg_homepage_bottom_bar_focus);
		// Alpha is set only on the focused tab, and Init does not restore it, so a tab focused
		// earlier keeps 0.98.
		indicator_squre.setAlpha((float) 0.98);
		CurrentPage=0;
		
	}
	public void setRecommandOnFocus() 
	{
		Init();
		icon_recommand.setImageResource(R.drawable.icon_recommend_focus);
		indicator_recommand.setBackgroundResource(R.drawable.bg_homepage_bottom_bar_focus);
		indicator_recommand.setAlpha((float) 0.98);
		CurrentPage=2;
	}
	public void setNotifyOnFocus()
	{
		Init();
		icon_notify.setImageResource(R.drawable.icon_notify_focus);
		indicator_notify.setBackgroundResource(R.drawable.bg_homepage_bottom_bar_focus);
		indicator_notify.setAlpha((float) 0.98);
		CurrentPage=3;
	}
	public void setProfileOnFocus()
	{
		Init();
		icon_profile.setImageResource(R.drawable.icon_profile_focus);
		indicator_profile.setBackgroundResource(R.drawable.bg_homepage_bottom_bar_focus);
		indicator_profile.setAlpha((float) 0.98);
		CurrentPage=4;
	}
}
