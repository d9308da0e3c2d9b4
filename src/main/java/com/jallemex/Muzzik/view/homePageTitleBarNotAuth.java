/*
 * Subclass of homePageBarNotAuth whose register ignores the tag and stores only the Handler in the
 * inherited message_queue field.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

public class homePageTitleBarNotAuth extends homePageBarNotAuth {

	homePageTitleView title ;
	
	public homePageTitleBarNotAuth(Context context)
	{
		super(context);
	}
	
	public homePageTitleBarNotAuth (Context context, AttributeSet attr )
	{
		super(context, attr);
	}
	public void register (Handler msg_q, String tag ) {
		message_queue = msg_q ;
	}
}
