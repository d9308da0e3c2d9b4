/*
 * On click, turns the stored data map into a detail Bundle through DataHelper and sends it to the
 * handler as a PAGE_SWITCH message, with the Bundle in obj.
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
 * 获取音乐详情Listner
 * 
 *
 */
public class mdListner implements View.OnClickListener
{
	private HashMap<String, Object> data;
	private Handler message_queue;

	public mdListner(Handler _message_queue, HashMap<String, Object> In)
	{
		message_queue = _message_queue;
		// The caller's map is kept by reference, so later changes to it show up in later clicks.
		data = In;
	}

	@Override
	public void onClick(View v) 
	{
		Message msg = new Message();
		Bundle bundle = DataHelper.getTwDetailBundle(data);
		msg.what = OperateType.PAGE_SWITCH;
		msg.obj = bundle;
		message_queue.sendMessage(msg);
		// Logged at error level on every click, not only in debug builds.
		lg.e(lg.fromHere(),"","setOnItemClickListener = " + bundle.toString() );
	}
}
