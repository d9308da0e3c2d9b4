/*
 * Bottom navigation bar with square, add, notification and profile buttons, inflated from
 * new_home_page_bottom_bar. init binds the views and makes each click send a page-switch message
 * to the Handler passed to register. Init, with a capital I, is a different method: it resets
 * every icon and background to the unfocused look. Each setXOnFocus method calls Init first and
 * then highlights one tab and records its number in CurrentPage (0, 2, 3 or 4). Those are the page
 * numbers homePageNormalBar.updateTitle switches on.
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

public class newHomePageBottomBar extends LinearLayout {

	Handler message_queue ;
	/**
	 * Field initializers run after the LinearLayout constructor, so getContext() returns the
	 * constructor's context.
	 */
	Context mContext = this.getContext() ;
	RelativeLayout indicator_squre,indicator_notify, indicator_profile;
	FrameLayout indicator_add_muzzik ;
	ImageView icon_squre, icon_notify, icon_profile ;
	/**
	 * 0 until a focus method runs. setSqureOnFocus writes 0, setRecommandOnFocus 2,
	 * setNotifyOnFocus 3 and setProfileOnFocus 4.
	 */
	int CurrentPage = 0 ;
	
	public newHomePageBottomBar(Context context)
	{
		this(context, null);
	}
	
	public newHomePageBottomBar (Context context, AttributeSet attr )
	{
		super(context, attr);
		
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.new_home_page_bottom_bar, this);
		
		init();
	}
	public void register(Handler msg_q)
	{
		message_queue = msg_q ;
	}
	public void init() {
		indicator_squre = (RelativeLayout)findViewById(R.id.indicator_squre);
		indicator_add_muzzik = (FrameLayout)findViewById(R.id.indicator_add_muzzik);
		indicator_notify = (RelativeLayout)findViewById(R.id.indicator_notify);
		indicator_profile = (RelativeLayout)findViewById(R.id.indicator_profile);
		
		icon_squre = (ImageView)findViewById(R.id.icon_squre);
		icon_notify = (ImageView)findViewById(R.id.icon_notify);
		icon_profile = (ImageView)findViewById(R.id.icon_profile);
		
		indicator_squre.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click is dropped until register has supplied a Handler. Unlike the header
				// bars, this one passes null as the first argument of getPageSwitchMsg.
				if(null != message_queue){
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 105, null));
				}
			}
		});
		
		indicator_add_muzzik.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != message_queue){
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 30, null));
				}
			}
		});
		
		indicator_notify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != message_queue){
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 75, null));
				}
			}
		});
		
		indicator_profile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != message_queue){
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 76, null));
				}
			}
		});
	}
	public int getCurrentPage() {return CurrentPage ;}
	
	public void Init()
	{	
		icon_squre.setImageResource(R.drawable.icon_squre);
		icon_profile.setImageResource(R.drawable.icon_profile);
		// The unread count picks the dotted or plain notification icon, so resetting focus keeps
		// the unread marker.
		if(NotificationProfile.GetUnReadMessageCount() > 0) 
		{
			icon_notify.setImageResource(R.drawable.icon_notify_has_point);
		} 
		else 
		{
			icon_notify.setImageResource(R.drawable.icon_notify);
		}
		indicator_squre.setBackgroundResource(0);
		indicator_notify.setBackgroundResource(0);
		indicator_profile.setBackgroundResource(0);
	}
	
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
		indicator_squre.setAlpha(0.98f);
		CurrentPage = 0 ;
	}
	public void setRecommandOnFocus(){
		// Only resets the tabs, because no tab in this bar shows focus for page 2.
		Init();
		CurrentPage = 2 ;
	}
	public void setNotifyOnFocus()
	{
		Init();
		icon_notify.setImageResource(R.drawable.icon_notify_focus);
		indicator_notify.setBackgroundResource(R.drawable.bg_homepage_bottom_bar_focus);
		indicator_notify.setAlpha(0.98f);
		CurrentPage = 3 ;
	}
	public void setProfileOnFocus()
	{
		Init();
		icon_profile.setImageResource(R.drawable.icon_profile_focus);
		indicator_profile.setBackgroundResource(R.drawable.bg_homepage_bottom_bar_focus);
		indicator_profile.setAlpha(0.98f);
		CurrentPage = 4 ;
	}
}
