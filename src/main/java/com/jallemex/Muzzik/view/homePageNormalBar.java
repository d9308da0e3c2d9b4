/*
 * Header bar with a single title image, a chat-icon button and a player indicator, inflated from
 * home_page_normal_bar. The owner calls updateTitle with a page number, which swaps the title
 * artwork and records the page in currentPage. A title click reads currentPage to pick which
 * page-switch message to send. As in homePageFeedBar, clicks go to the Handler passed to register,
 * and DispatchMessage toggles the player indicator from playback codes.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;

import util.DataHelper;

public class homePageNormalBar extends LinearLayout {
	
	/**
	 * Written only by updateTitle and 0 until it is called. Only the value 2 changes what a title
	 * click sends.
	 */
	int currentPage ;
	
	Handler message_queue ;
	
	ImageView title ;
	RelativeLayout player ;
	IconButton search ;
	HeaderPlayButton icon_player ;
	
	public homePageNormalBar(Context context)
	{
		this(context, null);
	}
	
	public homePageNormalBar (Context context, AttributeSet attr )
	{
		super(context, attr);
		
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.home_page_normal_bar, this);
		
		init();
	}
	public void register (Handler mq) {
		message_queue = mq ;
	}
	public void DispatchMessage(Message msg)
	{
		// Same mapping as homePageFeedBar: 8220 and 8221 show the indicator unpaused, 8222 and
		// 8260 pause it and hide it, and 8227 shows it paused.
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
	public void init()
	{
		search = (IconButton)findViewById(R.id.search);
		title = (ImageView)findViewById(R.id.title);
		
		search.setIcon(R.drawable.icon_homepage_chat);
		search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(null != message_queue) 
				{
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 
							113, null));
				}
			}
			
		});
		
		title.setImageResource(R.drawable.title_homepage_muzzik);
		title.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if(null != message_queue)
				{
					// On page 2 a click sends code 41. On every other page, including before
					// updateTitle has run, it sends 29.
					switch(currentPage)
					{
						case 2:{
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 41, null));
							break ;
						}
						default:{
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 29, null));
							break ;
						}
					}
				}
			}
			
		});
		
		// Must run last because it binds player and icon_player, which DispatchMessage uses.
		initNotify();
		
	}
	
	public void initNotify()
	{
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
	public void updateTitle(int page)
	{
		switch(page)
		{
			// Pages 0, 3 and 4 set the artwork as the image source and clear any background left
			// over from page 2.
			case 0:{
				title.setImageResource(R.drawable.title_homepage_muzzik);
				title.setBackgroundResource(0);
				break ;
			}
			case 2: {
				try{
					// Only page 2 changes the width. For example, a 1080-pixel screen with dip2px
					// returning 360 gives 720. If getLayoutParams is null, the exception is caught
					// and the image swap is skipped.
					title.getLayoutParams().width = cfg_Device.getWidth(getContext()) - DataHelper.dip2px(getContext(), 120f) ;
					title.setImageResource(R.drawable.xbg_transparent);
					title.setBackgroundResource(R.drawable.title_homepage_search);
				}catch(Exception e){
					e.printStackTrace();
				}
				break ;
			}
			case 3:{
				title.setImageResource(R.drawable.title_homepage_notification);
				title.setBackgroundResource(0);
				break ;
			}
			case 4:{
				title.setImageResource(R.drawable.title_homepage_me);
				title.setBackgroundResource(0);
				break ;
			}
		}
		// currentPage is updated even for page numbers with no case, which leave the title
		// unchanged.
		currentPage = page ;
	}
}
