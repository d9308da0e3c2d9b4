/*
 * Top title frame holding a feed bar and a normal bar, with only one of them visible at a time.
 * updateTitle shows the feed bar for page 0 and the normal bar for every other page, and also
 * passes that page number to the normal bar. register hands one Handler to both bars.
 * DispatchMessage forwards five playback codes to both bars whether or not they are visible, while
 * cursor updates go to the feed bar alone.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jallemex.Muzzik.R;

/**
 * 
* @ClassName: SuperTitle 
* @Description: 顶部上框图
* 进行动态加载
 */
public class SuperTitle extends FrameLayout {

	homePageFeedBar feedBar;
	homePageNormalBar normalBar;
	Handler message_queue;
	
	public SuperTitle(Context context){
		this(context, null);
	}
	
	public SuperTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.super_title,this);
		// initPannel looks up children of the inflated layout, so it must run after inflate.
		initPannel();
	}
	
	public void updateCursor(int CurrentPage,int position,float offsetRate){
		feedBar.updateCursor(CurrentPage,position,offsetRate);
	}
	
	public void DispatchMessage(Message msg)
	{
		switch(msg.what)
		{
			case 8220:
			case 8221:
			case 8222:
			case 8227:
			case 8260:
				feedBar.DispatchMessage(msg);
				normalBar.DispatchMessage(msg);
				break;	
			default:
				break;
		}		
	}
	
	public void initPannel()
	{
		normalBar=(homePageNormalBar)findViewById(R.id.normal_title);
		feedBar=(homePageFeedBar)findViewById(R.id.feed_title);
		// Setting a listener, even an empty one, makes the feed bar clickable, so taps on it are
		// handled there instead of passing to views below.
		feedBar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}		
		});
	}
	
	public void register(Handler msgQ) {
		message_queue=msgQ;
		normalBar.register(msgQ);
		feedBar.register(msgQ);
	}
	
	public void updateTitle(int page)
	{
		// Page 0 is the feed page. For example, page 2 hides the feed bar, shows the normal bar
		// and passes 2 to it.
		if (page==0)
		{
			feedBar.setVisibility(View.VISIBLE);
			normalBar.setVisibility(View.GONE);
		}
		else
		{
			feedBar.setVisibility(View.GONE);
			normalBar.setVisibility(View.VISIBLE);
			normalBar.updateTitle(page);
		}
	}

}
