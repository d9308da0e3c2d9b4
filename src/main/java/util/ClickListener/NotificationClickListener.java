/*
 * On click, sends a message with what 1034 and the stored list position in arg1 straight to the
 * handler, with no animation.
 */
package util.ClickListener;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class NotificationClickListener implements View.OnClickListener{

	private int pos;
	private Handler message_queue = null;
	public NotificationClickListener(Handler _message_queue, int position){
		pos = position;
		message_queue = _message_queue;
	}
	@Override
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 1034;
		msg.arg1 = pos;
		// There is no null check, so the handler given to the constructor must be non-null before
		// any click.
		message_queue.sendMessage(msg);
	}
	
}
