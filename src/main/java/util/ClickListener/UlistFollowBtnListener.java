/*
 * On click, sends the given handler a message with what 50 and a Bundle holding the uid.
 */
package util.ClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import config.cfg_key;

public class UlistFollowBtnListener implements View.OnClickListener 
{
	
	private String uid = "";
	private Handler message_queue = null;
	
	public UlistFollowBtnListener(Handler _message_queue ,String _uid)
	{
		message_queue = _message_queue;
		uid = _uid;
	}
	
	@Override
	public void onClick(View view) 
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 50;
		bundle.putString(cfg_key.KEY_UID, uid);
		// The Bundle goes in obj, so the receiver reads it from msg.obj rather than from
		// getData().
		msg.obj = bundle;
		message_queue.sendMessage(msg);
	}
}
