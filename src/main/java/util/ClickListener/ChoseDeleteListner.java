/*
 * On click, puts the configured code in what and the list position in arg1 of a new Message. It
 * hands the message, the handler and the clicked view to the delete animation helper.
 */
package util.ClickListener;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import util.Animination.AnimationHelper;

public class ChoseDeleteListner implements View.OnClickListener{
	int code;
	int position;
	private Handler message_queue;
	public ChoseDeleteListner(Handler _message_queue, int code_, int pos){
		message_queue = _message_queue;
		position = pos;
		code = code_;
	}
	@Override
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = code;
		msg.arg1 = position;
		AnimationHelper.addDeleteAnimation(v, message_queue, msg);
	}

}
