/*
 * On click, plays the avatar animation on the view with no handler or message. Then, if a handler
 * was given, it sends that handler the emotion-click message DataHelper builds for the stored
 * emotion id.
 */
package util.ClickListener;

import android.os.Handler;
import android.view.View;

import util.Animination.AnimationHelper;
import util.DataHelper;

/**
 * 查看心情事件Listner
 *
 */
public class emotionListner implements View.OnClickListener
{

	private Handler message_queue;
	int emotion_id;
	
	public emotionListner(Handler _message_queue,int emotion_id_)
	{
		message_queue = _message_queue;
		emotion_id = emotion_id_;
	}
	@Override
	public void onClick(View v) 
	{
		AnimationHelper.addAvatarAnimation(v, null, null);
		if(message_queue!=null)
		{
			message_queue.sendMessage(DataHelper.getEmotionClickMessage(emotion_id));
		}
	}

}
