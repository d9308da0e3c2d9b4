/*
 * Opens a chat page from a notification. The target id, message id, reply id and notification id
 * are stored once in a parameter map. Each click builds a page-switch message with code 34 from
 * that map and hands it, with the handler, to the avatar animation helper.
 */
package util.ClickListener;

import android.os.Handler;
import android.view.View;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.DataHelper;

public class NotificationChatListener implements View.OnClickListener{
		
	private Handler message_queue = null;
	/**
	 * Built once in the constructor and reused for every click, so each message carries the same
	 * four entries.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();
	
	public NotificationChatListener(Handler _message_queue, String toid, String msgid, String tomsgid,String nid){
		message_queue = _message_queue;
		params.put(cfg_key.KEY_TOID, toid);
		params.put(cfg_key.KEY_MSGID, msgid);
		params.put(cfg_key.KEY_REPLY, tomsgid);
		params.put(cfg_key.KEY_NOTIFYID, nid);
	}
		
	@Override
	public void onClick(View v) {		
		// The animation is applied to the notification_chat child found inside the clicked view,
		// not to the clicked view itself.
		AnimationHelper.addAvatarAnimation(v.findViewById( R.id.notification_chat ), 
				message_queue, 
				DataHelper.getPageSwitchMsg(message_queue, 34, params ));	
	}

}
