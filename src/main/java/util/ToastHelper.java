/*
 * Wraps a toast text in a Bundle under cfg_key.KEY_MSG, attaches it as the obj of a Message with
 * what 8201, and posts it to the given Handler, either at once or after one second.
 */
package util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import config.cfg_key;

public class ToastHelper 
{	
	final static int NOTICE_TIME_NORMAL=3;

	public static void SendToastMessage(Handler message_queue,String toast_msg)
	{
		
		// A null handler drops the text without sending anything.
		if(message_queue!=null)
		{
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_MSG, toast_msg);
			msg.what = 8201;
			msg.obj = bundle;
			message_queue.sendMessage(msg);
		}
	}

	public static void SendDelayToastMessage(Handler message_queue,String toast_msg)
	{
		if(message_queue!=null)
		{
    	Message msg = new Message();
    	Bundle bundle = new Bundle();
    	bundle.putString(cfg_key.KEY_MSG, toast_msg);
    	msg.what=8201;
    	msg.obj=bundle;  
    	// Delay is 1000 ms.
    	message_queue.sendMessageDelayed(msg, 1000);
		}
	}
}
