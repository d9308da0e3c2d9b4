/*
 * Opens a user's detail page (type 22) with the uid, name and image when the stored id is not
 * empty; otherwise clicks do nothing. Each constructor fills the map once. needAvatar stays true
 * unless the five-argument constructor sets it false, and it decides between playing the avatar
 * animation and sending the message directly.
 */
package util.ClickListener;

import android.os.Handler;
import android.view.View;

import config.cfg_key;

import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;

public class toUserDetailListener implements View.OnClickListener 
{
	
	private String id = "";
	private String name = "";
	private String img = "";
	private Handler message_queue = null;
	private HashMap<String , Object> params = new HashMap<String, Object>();
	private boolean needAvatar = true;
	
	public toUserDetailListener(Handler _message_queue,String _id,String _name,String _img)
	{
		message_queue = _message_queue;
		id = _id;
		name = _name;
		img = _img;
		params.put(cfg_key.KEY_UID, id);
		params.put(cfg_key.KEY_UNAME, name);
		params.put(cfg_key.KEY_UIMG, img);
	} // toUserDetailListener end
	
	public toUserDetailListener(Handler _message_queue,String _id,String _name,String _img,boolean needAvatar_)
	{
		message_queue = _message_queue;
		id = _id;
		name = _name;
		img = _img;
		params.put(cfg_key.KEY_UID, id);
		params.put(cfg_key.KEY_UNAME, name);
		params.put(cfg_key.KEY_UIMG, img);
		needAvatar = needAvatar_;
	} // toUserDetailListener end
	
	@Override
	public void onClick(View v) 
	{
		if(!DataHelper.IsEmpty(id))
		{
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(),"TO -- USERID",id);
			}
			// Both branches build the same page-22 message; they differ only in whether the view
			// is animated first.
			if( needAvatar )
				AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params));
			else
				message_queue.sendMessage( DataHelper.getPageSwitchMsg(message_queue, 22, params) );
		} // if(!IsEmpty(id)) end
	} // onClick end
} // toUserDetailListener end
