/*
 * Header bar with two title areas, a chat-icon button and a player indicator. The constructor
 * inflates home_page_feed_bar into the bar and runs init, which binds the views, wires the clicks
 * and ends with initNotify, so every view field is set before any public method runs. Clicks
 * become page-switch messages on the Handler passed to register and are dropped until register is
 * called. DispatchMessage shows, hides or pauses the player indicator from playback codes, and
 * updateCursor redraws the cursor background.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;

import util.DataHelper;
import util.data.lg;
import util.ui.ImgHelper;

public class homePageFeedBar extends LinearLayout{

	/**
	 * Field initializers run after the LinearLayout constructor returns, so getContext() already
	 * yields the context given to the constructor.
	 */
	private Context mContext = this.getContext() ;
	Handler message_queue ;
	View cursor ;
	RelativeLayout player ;
	HeaderPlayButton icon_player ;
	RelativeLayout feed_title_area, squre_title_area ;
	IconButton search ;
	ImageView title ,title2;

	public homePageFeedBar(Context context)
	{
		this(context, null);
	}
	
	public homePageFeedBar (Context context, AttributeSet attr )
	{
		super(context, attr);
		
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this bar as root attaches the layout's children directly, so the
		// findViewById calls in init can find them.
		inflate.inflate(R.layout.home_page_feed_bar, this);
		
		init();
	}
	public void init()
	{
		search = (IconButton)findViewById(R.id.search);
		title = (ImageView)findViewById(R.id.title);
		title2 = (ImageView)findViewById(R.id.title2);
		feed_title_area = (RelativeLayout)findViewById(R.id.feed_title_area);
		squre_title_area = (RelativeLayout)findViewById(R.id.squre_title_area);
		title.setImageResource(R.drawable.title_homepage_feed);
		title2.setImageResource(R.drawable.title_homepage_squre);
		search.setIcon(R.drawable.icon_homepage_chat);
		search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// message_queue stays null until register is called, so clicks made before that
				// send nothing.
				if(null != message_queue) 
				{
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 
							113, null));
				}
			}
			
		});
		feed_title_area.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if(null != message_queue)
				{
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 94, null));
				}
			}
			
		});
		squre_title_area.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if(null != message_queue)
				{
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 72, null));
				}
			}
			
		});
		cursor = (View)findViewById(R.id.cursor);
		
		// The cast fails if title_area's params are not RelativeLayout.LayoutParams. That
		// exception is caught, and the layout's own width is kept.
		try {
			FrameLayout title_area = (FrameLayout)findViewById(R.id.title_area);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)title_area.getLayoutParams();
			// Half the screen width minus 30 dip. For example, if getWidth returns 1080 and dip2px
			// returns 90, the width is 540 - 90 = 450.
			lp.width = cfg_Device.getWidth(mContext)/2 - DataHelper.dip2px(getContext(), 30f);
		}
		catch(Exception e) {
			if(lg.isDebug()) e.printStackTrace();
		}
		initNotify();
	}
	
	public void register (Handler mq) {
		message_queue = mq ;
	}
	public void DispatchMessage(Message msg)
	{
		// Codes 8220 and 8221 show the indicator unpaused. 8222 and 8260 pause it and hide it.
		// 8227 keeps it visible but paused. All other codes are ignored.
		switch(msg.what){
			case 8220:
			case 8221:
			{
				player.setVisibility(VISIBLE);
				icon_player.NotPause() ;
				break ;
			}
			case 8222:
			case 8260:
			{
				icon_player.Pause() ;
				player.setVisibility(GONE);
				break ;
			}
			case 8227:
			{
				player.setVisibility(VISIBLE);
				icon_player.Pause();
				break ;
			}
			default:{
				break ;
			}	
		}
	}
	
	public void updateCursor(int CurrentPage,int position,float offsetRate){
		
		try {
			// The first argument is a quarter of the screen width minus 15 dip, and the second is
			// 1 dip in pixels. The page and offset values are passed through unchanged.
			Drawable drawable = ImgHelper.makeHomepageBarTitle(
					(cfg_Device.getWidth(mContext)/4-DataHelper.dip2px(getContext(), 15f)),
					DataHelper.dip2px(mContext, 1f),
					offsetRate,
					CurrentPage, 
					position);
			// If no drawable is returned, the previous cursor background stays.
			if(drawable != null){
				cursor.setBackgroundDrawable(drawable);
			}
		} catch (Exception e) {
			if(lg.isDebug()) e.printStackTrace();
			return ;
		}
	}
	
	public void initNotify()
	{
		// player and icon_player are bound here, so DispatchMessage depends on this having run
		// from init.
		player = (RelativeLayout)findViewById(R.id.player);
		icon_player = (HeaderPlayButton)findViewById(R.id.icon_player);
		player.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(null != message_queue)
				{
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 106, null));			
				}
			}
		});

	}
	
	
}
