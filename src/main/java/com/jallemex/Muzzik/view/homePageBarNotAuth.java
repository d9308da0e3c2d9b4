/*
 * Top bar with a title image, a search icon button and a player button. updateTitle sets the title
 * look and stores the page number, which a later title tap uses to choose its code.
 * DispatchMessage shows, hides or pauses the player button in response to player messages. Every
 * tap sends its message only when message_queue is non-null.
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

public class homePageBarNotAuth extends LinearLayout
{
	HeaderPlayButton icon_player;
	ImageView title;
	IconButton search;
	RelativeLayout player;
	Handler message_queue;
	/**
	 * Pages 1 and 2 each have their own title and tap code. Any other value is stored, but title
	 * taps then send nothing.
	 */
	int currentPage=1;
	public homePageBarNotAuth(Context context)
	{
		this(context,null);
	}
	
	public homePageBarNotAuth(Context context, AttributeSet attrSet)
	{
		super(context, attrSet);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.home_page_bar_not_auth, this);
        init();
	}
	
	

	/**
	 * Page 1 shows the Muzzik title image. Page 2 widens the title to the screen width minus
	 * 120dp, clears its image and uses the search title as the background. Any other value leaves
	 * the title as it was.
	 */
	public void updateTitle(int CurrentPage) 
	{
		switch(CurrentPage)
		{
		case 1:
			title.setImageResource(R.drawable.title_homepage_muzzik);
			title.setBackgroundResource(0);
			break;
		case 2:
			// A failure here is printed and swallowed; currentPage is still updated below.
			try
			{
				title.getLayoutParams().width=cfg_Device.getWidth(getContext())-DataHelper.dip2px(getContext(), 120);
				title.setImageResource(R.drawable.xbg_transparent);
				title.setBackgroundResource(R.drawable.title_homepage_search);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
		currentPage = CurrentPage;
	}

	
    public void DispatchMessage(Message msg)
	{
		// 8220 and 8221 show the player button in its playing look. 8222 and 8260 pause it and
		// then hide it. 8227 keeps it visible but paused.
		switch(msg.what)
		{
			case 8220:
			case 8221:
				player.setVisibility(View.VISIBLE);
				icon_player.NotPause();
				break;
			case 8222:
			case 8260:
				icon_player.Pause();
				player.setVisibility(View.GONE);
				break;
			case 8227:
				player.setVisibility(View.VISIBLE);
				icon_player.Pause();
				break;
			default:break;
		}
	}

	public void init()
	{
		search = (IconButton) findViewById(R.id.search);
		title =(ImageView) findViewById(R.id.title);
		player = (RelativeLayout) findViewById(R.id.player);
		icon_player = (HeaderPlayButton) findViewById(R.id.icon_player);
		// The search view shows the chat icon and sends code 35 when tapped.
		search.setIcon(R.drawable.icon_homepage_chat);
		search.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(message_queue!=null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 35, null));
			}
		});
		
		player.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(message_queue!=null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 106, null));
			}
		});
		
		
		title.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(message_queue!=null)
					switch(currentPage)
					{
						case 1:
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 29, null));
							break;
						case 2:
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 41, null));
							break;
					}
			}
		});
	}

}
