/*
 * Subclass of homePageFeedBar that ignores the tag passed to register and overrides
 * DispatchMessage so playback messages leave the player indicator unchanged.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

public class homePageTitleBar extends homePageFeedBar{
	
	homePageTitleView title ;
	
	public homePageTitleBar(Context context)
	{
		super(context);
	}
	
	public homePageTitleBar (Context context, AttributeSet attr )
	{
		super(context, attr);
		initNotify();
	}
	public void register (Handler msg_q, String tag ) {
		message_queue = msg_q ;
	}
	@Override
	public void DispatchMessage(Message msg)
	{
		int what = msg.what ;
	}
}
