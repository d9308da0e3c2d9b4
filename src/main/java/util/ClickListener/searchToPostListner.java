/*
 * On click, packs the search result's hash, name and artist into a map and, when a handler exists,
 * animates the view and switches to page 48 with those values.
 */
package util.ClickListener;

import android.os.Handler;
import android.view.View;

import config.cfg_key;

import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.DataHelper;

public class searchToPostListner implements View.OnClickListener
{
	private Handler message_queue;
	String musichash;
	String musicname;
	String musicartist;
	public searchToPostListner(Handler _message_queue,String musichash_,String musicname_,String musicartist_)
	{
		message_queue = _message_queue;
		musichash = musichash_;
		musicname = musicname_;
		musicartist = musicartist_;
	}
	@Override
	public void onClick(View v) 
	{
		// The map is built even when the handler is null, and in that case the click has no
		// further effect.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put(cfg_key.KEY_MUSICHASH, musichash);
		map.put(cfg_key.KEY_MUSICNAME, musicname);
		map.put(cfg_key.KEY_MUSICARTIST, musicartist);
		if(message_queue!=null)
		{
			AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 48, map));
		}
	}
}
