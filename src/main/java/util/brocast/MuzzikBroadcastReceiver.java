/*
 * Forwards each broadcast it receives to a Handler as a Message whose what is the MessageType
 * given at construction and whose obj is the intent's extras; a null handler drops the broadcast.
 */
package util.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class MuzzikBroadcastReceiver extends BroadcastReceiver {

    public Handler message_queue;
    public int MessageType;
    
    public MuzzikBroadcastReceiver(Handler _message_queue,int _MessageType)
    {
    	message_queue = _message_queue;
    	MessageType = _MessageType;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		if(message_queue != null)
		{
			Message msg = message_queue.obtainMessage();
			msg.what = this.MessageType;
			msg.obj = intent.getExtras();
			message_queue.sendMessage(msg);
		}
	}
}
