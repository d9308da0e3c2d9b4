/*
 * Holds a detail map and, on each click, converts it into a Bundle. The Bundle is sent as the obj
 * of a PAGE_SWITCH message to the handler.
 */
package util.ClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import config.cfg_Operate.OperateType;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;

/**
 * Opens the detail page via message PAGE_SWITCH with a Bundle built from the given map.
 */
public class PMsgListner implements View.OnClickListener{
	
	/**
	 * The map is held by reference, so later changes to it show up in the Bundle built at click
	 * time.
	 */
	HashMap<String, Object> In;
	private Handler message_queue; 
	public PMsgListner(Handler _message_queue, HashMap<String, Object> In_){
		message_queue = _message_queue;
		In = In_;
		// Calling toString here requires a non-null map at construction.
		lg.e( lg.fromHere(), "msgid", ""+In.toString() );
	}
	@Override
	public void onClick(View v) {
		Message msg = new Message();
		// The Bundle is rebuilt on every click, not cached.
		Bundle bundle = DataHelper.getTwDetailBundle( In );
		msg.what = OperateType.PAGE_SWITCH;
		msg.obj = bundle;
		// The handler must be non-null, since it is used without a check.
		message_queue.sendMessage(msg);	
	}
	
}
