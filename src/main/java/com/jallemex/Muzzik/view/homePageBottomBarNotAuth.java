/*
 * Reduced bottom bar with only square, recommend and add tabs. Taps send codes 105, 73 and 30
 * through the Handler given to register, and nothing without one. setSqureOnFoucs and
 * setRecommandOnFocus swap the two tabs' icons and backgrounds directly and record the page
 * number.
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

import util.DataHelper;
import util.data.lg;

public class homePageBottomBarNotAuth extends LinearLayout
{
	RelativeLayout indicator_recommand,indicator_squre;
	FrameLayout indicator_add_muzzik;
	ImageView icon_recommand,icon_squre;
	/**
	 * 1 means square and 2 means recommend. The bar starts at 1 before any tab has been
	 * highlighted. Square is 1 here, while homePageBottomBar uses 0 for it.
	 */
	int CurrentPage=1;
	Handler message_queue;
	Context mContext=getContext();
	public homePageBottomBarNotAuth(Context context)
	{
		this(context,null);
	}
	
	public homePageBottomBarNotAuth(Context context, AttributeSet attrSet)
	{
		super(context, attrSet);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.home_page_bottom_bar_not_auth, this);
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
		icon_squre = (ImageView)findViewById(R.id.icon_squre);
		icon_recommand = (ImageView)findViewById(R.id.icon_recommand);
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
	}
	
	public int getCurrentPage()
	{
		return CurrentPage;
	}
	
	public void setSqureOnFoucs()
	{
		// Any failure while swapping resources is printed only when lg.isDebug() is true.
		// CurrentPage is set either way.
		try
		{
			icon_squre.setImageResource(R.drawable.icon_squre_focus);
			icon_recommand.setImageResource(R.drawable.icon_recommend);
			indicator_squre.setBackgroundResource(R.drawable.bg_homepage_bottom_bar_focus);
			indicator_recommand.setBackgroundResource(0);
		}
		catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
		CurrentPage=1;
		
	}
	/**
	 * Mirror of setSqureOnFoucs: recommend gets the focus icon and background, and the square tab
	 * is reset to its plain look.
	 */
	public void setRecommandOnFocus() 
	{
		try
		{
			icon_squre.setImageResource(R.drawable.icon_squre);
			icon_recommand.setImageResource(R.drawable.icon_recommend_focus);
			indicator_recommand.setBackgroundResource(R.drawable.bg_homepage_bottom_bar_focus);
			indicator_squre.setBackgroundResource(0);
		}
		catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
		CurrentPage=2;
	}
}
