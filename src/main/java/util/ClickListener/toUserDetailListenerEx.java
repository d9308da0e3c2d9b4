package util.ClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import config.cfg_Operate.OperateType;

import java.util.HashMap;

import util.DataHelper;

/**
 * 获取用户详情事件Listner
 * 
 *
 */
public class toUserDetailListenerEx implements View.OnClickListener 
{

	/**
	 * The map is kept by reference and turned into a bundle on each click.
	 */
	private HashMap<String, Object> params = null;
	private Handler message_queue = null;

	public toUserDetailListenerEx(Handler _message_queue, HashMap<String, Object> In_)
	{
		message_queue = _message_queue;
		params = In_;
	} // initalizer end

	@Override
	public void onClick(View v) 
	{
		if(message_queue!=null)
		{
			// The message comes from the handler's pool and is sent to that same handler as PAGE_SWITCH.
			Message msg = message_queue.obtainMessage();
			Bundle bundle = DataHelper.getUserDetailBundle(params);
			msg.what = OperateType.PAGE_SWITCH;
			msg.obj = bundle;
			message_queue.sendMessage(msg);
		} // if end

	} // onClick end
} // toUserDetailListenerEx end
