/*
 * On click, and only if a handler was given, sends two messages in order: first a page switch of
 * type 23 carrying the msgid, then a 12309 message whose Bundle holds the msgid and the
 * operate-muzzik click action type.
 */
package util.ClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import config.cfg_key;

import java.util.HashMap;

import util.DataHelper;

/**
 * 操作有图片的Muzzik事件Listner
 * 
 * 
 */
public class operateMuzzikHasImageListner implements View.OnClickListener 
{
	private Handler message_queue;
	private String msgid;
	
	public operateMuzzikHasImageListner(Handler _message_queue,String _msgid)
	{
		message_queue = _message_queue;
		msgid = _msgid;
	} // initalizer end
	
	@Override
	public void onClick(View v) 
	{
		if(message_queue!=null)
		{
			HashMap<String,Object>params = new HashMap<String,Object>();
			params.put(cfg_key.KEY_MSGID, msgid);
			// The page-switch message is built with a null handler and is delivered through this
			// handler's sendMessage.
			message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 23, params));
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_MSGID, msgid);
			bundle.putString(cfg_key.KEY_TYPE, cfg_key.UserAction.KEY_UA_OPERATE_MUZZIK_CLICK);
			msg.what = 12309;
			msg.obj = bundle;
			message_queue.sendMessage(msg);
		} // if end
	} // onClick end
} // operateMuzzikHasImageListner end
