/*
 * Title frame with a player bar and a title bar, which both get the same page number, Handler and
 * tag. Of the five forwarded playback codes, only the title bar receives them. Tapping the player
 * bar posts message 17 to the registered Handler; before register runs, the tap does nothing.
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

public class SuperTitleNotAuth extends FrameLayout{

	homePagePlayerBarNotAuth playerBar;
	homePageTitleBarNotAuth titleBar;
	boolean isPlaying=false;
	Handler message_queue;
	
	public SuperTitleNotAuth(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.super_title_not_auth,this);
		initPannel();
	}
	
	public SuperTitleNotAuth(Context context) {
		this(context, null);
	}
	
	public void updateTitle(int page)
	{
		playerBar.updateTitle(page);
		titleBar.updateTitle(page);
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
				// The player bar gets no playback messages here; only the title bar reacts to
				// them.
				titleBar.DispatchMessage(msg);			
				break;	
			default:
				break;
		}		
	}
	
	public void initPannel()
	{
		playerBar=(homePagePlayerBarNotAuth)findViewById(R.id.play_title);
		titleBar=(homePageTitleBarNotAuth)findViewById(R.id.no_play_title);
		// The empty listener makes the title bar clickable, so its taps stop there.
		titleBar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}		
		});
		playerBar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (message_queue!=null)
				{
					message_queue.sendEmptyMessage(17);
				}
			}		
		});		
	}
	
	/**
	 * The Handler is stored here so that player-bar taps can post to it, and the tag goes to both
	 * bars.
	 */
	public void register(Handler msgQ,String tag) {
		message_queue=msgQ;
		playerBar.register(msgQ, tag);
		titleBar.register(msgQ, tag);
	}
}
