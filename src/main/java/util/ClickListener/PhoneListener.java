/*
 * On click, animates the tapped view and gives the handler a page-switch message whose type is the
 * constructor's messageType and whose parameters come from a freshly built, empty Bundle converted
 * to a map.
 */
package util.ClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;

public class PhoneListener implements View.OnClickListener{

	Handler message_queue;
	int messageType;
	String name;
	String phone;
	public PhoneListener(Handler message_queue_,int messageType_,String name_,String phone_)
	{
		message_queue = message_queue_;
		name = name_;
		phone = phone_;
		messageType = messageType_;
		// Debug-only log of the values this listener was built with.
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), "name = "+name,"phone = "+phone+" messageType = "+messageType);
		}
	}
	@Override
	public void onClick(View v) 
	{
		Bundle b = new Bundle();
		AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, messageType, DataHelper.BundleToHashMap(b)));
	}
}
