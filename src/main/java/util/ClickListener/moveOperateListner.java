/*
 * Handles the like button of a piece of music, toggling between a like request (68) and an unlike
 * request (1069). Without a login token it reports only a like to analytics and asks the handler
 * to switch to page 35. With a token it reports like or unlike to match the pending command. When
 * a handler exists, it sends that command with the music bundle unless either id looks like a
 * timestamp, then flips the command and the MovedButton's state.
 */
package util.ClickListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jallemex.Muzzik.view.MovedButton;

import config.cfg_key;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.net.Analyser;

/**
 * 音乐喜欢操作事件监听Listner
 */
public class moveOperateListner implements View.OnClickListener
{
	final int REQUEST_MOVE_TW = 68;
	final int REQUEST_UN_MOVE_TW = 1069;
	private Handler message_queue;
	private String msgid;
	private String musicid;
	private String singer;
	private String musicname;
	private int duration;
	private int moved_command;
	String tag;
	Context mContext;
	
	public moveOperateListner(Context context,Handler _message_queue, String _tag, String _msgid, String _musicid, String _singer, String _musicname, int _duration, boolean movedState)
	{
		mContext = context;
		message_queue = _message_queue;
		tag = _tag;
		msgid = _msgid;
		musicid = _musicid;
		singer = _singer;
		musicname = _musicname;
		duration = _duration;
		// An already-liked item (true) makes the first click send 1069; an item not yet liked
		// makes it send 68.
		moved_command = (movedState == false) ? REQUEST_MOVE_TW : REQUEST_UN_MOVE_TW;
	} // moveOperateListner end
	
	@Override
	public void onClick(View v) 
	{
		if( DataHelper.IsEmpty( UserProfile.getToken() ) )
		{
			Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_LIKE);
			if(message_queue!=null)
	        {
				AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 35, null));
	        }
			return ;
		}
		
		if( REQUEST_UN_MOVE_TW == moved_command )
		{
			Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_UN_LIKE);
		}
		else
		{
			Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_LIKE);
		}
			
			Bundle b = null;
			if(message_queue!=null)
	        {
				b = new Bundle();
				b.putString(cfg_key.KEY_MSGID, msgid);
	        }
	        if(message_queue!=null)
	        {
	        	// ids that look like timestamps are not sent to the server
	        	if(!DataHelper.mayBeIsTimeStamp(musicid) && !DataHelper.mayBeIsTimeStamp(msgid))
	        	{
	        		b = DataHelper.getMovedMusicBundle(msgid,musicid,singer,musicname,duration);
	        		message_queue.sendMessage(DataHelper.bundlePackageToMessage(new Message(), moved_command, b));
	        	}
	        	// Flips even when nothing was sent for timestamp-like ids, so the local command
	        	// and the button still toggle; for example, 68 becomes 1069 and the next click
	        	// turns it back to 68.
	        	moved_command = (REQUEST_MOVE_TW != moved_command) ? REQUEST_MOVE_TW : REQUEST_UN_MOVE_TW;
				// Reached only with a non-null handler, so without one neither the command nor the
				// button changes.
				if(v!=null && v instanceof MovedButton)
				{
					((MovedButton)v).Oppsite();
					AnimationHelper.addMovedAnimation(v);
				}
	        }
	} // onClick end
} // moveOperateListner end
