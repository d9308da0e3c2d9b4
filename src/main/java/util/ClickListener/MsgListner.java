/*
 * On click, builds a page-switch message with code 23 and a parameter map holding only the message
 * id. It sends the message to the handler, or does nothing when the handler is null.
 */
package util.ClickListener;

import android.os.Handler;
import android.view.View;

import config.cfg_key;

import java.util.HashMap;

import util.DataHelper;

public class MsgListner implements View.OnClickListener{

	private String msgid;
	private Handler message_queue; 
	public MsgListner(Handler _message_queue, String _msgid){
		message_queue = _message_queue;
		msgid = _msgid;
	}
	@Override
	public void onClick(View v) {
		if( message_queue != null ){
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put( cfg_key.KEY_MSGID, msgid );
			// A null first argument is passed to the message builder here, while the notification
			// chat listener passes its handler.
			message_queue.sendMessage( DataHelper.getPageSwitchMsg(null, 23, params ));
		}	
	}

	
}
