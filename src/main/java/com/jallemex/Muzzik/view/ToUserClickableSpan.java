/*
 * Marks a user name inside text as clickable. A tap logs an analytics action and, when a handler
 * was given, posts a page-switch message carrying the name; the span is drawn in the person colour
 * without an underline.
 */
package com.jallemex.Muzzik.view;

import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class ToUserClickableSpan extends ClickableSpan{
	Handler father;
	String tag;
	String username;
  
	public ToUserClickableSpan(Handler father_, String userName,String tag) {
		father = father_;
		username = userName;
		this.tag=tag;

	}
	
	
	@Override
	public void onClick(View widget) {
		
		Analyser.submitUserActionToUmeng(widget.getContext(), tag, cfg_key.UserAction.KEY_UA_USER_IN_TWIT);
		if (father != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Only the name is placed in the params, so the target page receives the user by name
			// rather than by id.
			map.put(cfg_key.KEY_UNAME, username);
			Message msg = DataHelper.getPageSwitchMsg(father, 40, map);
			father.sendMessage(msg);
		}
		
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "this.username  = " + username, "U Click Me from " + username);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
		ds.setColor(cfg_Font.FontColor.TO_PERSON);
	}
}
