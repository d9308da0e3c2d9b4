/*
 * Subclass of homePageBarNotAuth whose register stores only the Handler in the inherited
 * message_queue field and ignores the tag.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

public class homePagePlayerBarNotAuth extends homePageBarNotAuth {

	public homePagePlayerBarNotAuth(Context context)
	{
		super(context);
	}
	
	public homePagePlayerBarNotAuth (Context context, AttributeSet attr )
	{
		super(context, attr);
	}
	public void register (Handler msg_q, String tag ) {
		message_queue = msg_q ;
	}
}
