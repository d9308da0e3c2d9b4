/*
 * Subclass of homePageFeedBar that accepts a tag in register, ignores it, and overrides
 * DispatchMessage so playback messages do not change the player indicator.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

public class homePagePlayerBar extends homePageFeedBar{
	
	public homePagePlayerBar(Context context)
	{
		super(context);
	}
	
	public homePagePlayerBar (Context context, AttributeSet attr )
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
