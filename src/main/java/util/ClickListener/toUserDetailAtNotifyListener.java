/*
 * Opens a user's detail page from a notification. Each click is first reported as an avatar
 * action. Without a login token, it switches to page 35 if a handler exists. With a token and a
 * non-empty user id, it switches to page 22 with the uid, name and notification id. With a token
 * and an empty id, nothing more happens.
 */
package util.ClickListener;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import config.cfg_key;

import java.util.HashMap;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class toUserDetailAtNotifyListener implements View.OnClickListener 
{
	
	private String id = "";
	private String name = "";
	private String nid = "";
	private Handler message_queue = null;
	/**
	 * Filled once in the constructor, and the same map instance is passed on every click.
	 */
	private HashMap<String , Object> params = new HashMap<String, Object>();
	String tag;
	Context mContext;
	
	public toUserDetailAtNotifyListener(Context context,Handler _message_queue,String _nid, String _id,String _name,String tag)
	{
		message_queue = _message_queue;
		nid = _nid;
		id = _id;
		name = _name;
		this.tag = tag;
		mContext = context;
		params.put(cfg_key.KEY_UID, id);
		params.put(cfg_key.KEY_UNAME, name);
		params.put(cfg_key.KEY_NOTIFYID, nid);
	} // toUserDetailAtNotifyListener end
	@Override
	public void onClick(View v) 
	{
		Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
		if( DataHelper.IsEmpty( UserProfile.getToken() ) )
		{
			if(message_queue!=null)
	        {
				AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 35, null));
	        }

		}
		else if(!DataHelper.IsEmpty(id))
		{
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(),"userid",id);
			}
			AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params));
		} // if(!IsEmpty(id)) end
	} // onClick end
} // toUserDetailAtNotifyListener end
