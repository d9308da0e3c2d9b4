/*
 * On click, animates the view and sends the handler a page-switch message of type 52 carrying the
 * topic id and name given at construction.
 */
package util.ClickListener;

import android.os.Handler;
import android.view.View;

import config.cfg_key;

import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.DataHelper;

public class TopicListener implements View.OnClickListener
{
	String topicId = "";
	String topicName = "";
	Handler message_queue = null;
	
	public TopicListener(Handler _message_queue , String topicId_ , String topicName_ )
	{
		message_queue = _message_queue;
		topicId = topicId_;
		topicName = topicName_;
	}
	@Override
	public void onClick(View v) 
	{
		// A new map is built for each click, so the values always come from the fields.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(cfg_key.KEY_TOPICID, topicId);
		params.put(cfg_key.KEY_NAME, topicName);
		AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 52, params));
	}
}
