/*
 * On click, wraps the player name in a Bundle under the name key and sets it as the Message's obj,
 * with what set to 0. It passes the message, the handler and the clicked view to the avatar
 * animation helper.
 */
package util.ClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import config.cfg_key;

import util.Animination.AnimationHelper;

public class ChosePlayerListner implements View.OnClickListener{	
	String player;
	private Handler message_queue;
	public ChosePlayerListner(Handler _message_queue, String player_){
		message_queue = _message_queue;
		player = player_;
	}
	@Override
	public void onClick(View v) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_NAME, player);
		msg.what = 0;
		msg.obj = bundle;
		AnimationHelper.addAvatarAnimation(v, message_queue, msg);
	}

}
