/*
 * Makes a run of text a tappable user name, drawn in the to-person colour without underline. A tap
 * reports the action through Analyser with the stored tag. When a handler was given, it sends that
 * handler a page-switch message keyed by user name rather than an id, then a read record for the
 * message id.
 */
package com.jallemex.Muzzik.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class OperateToUserDetailPageClickableSpan extends ClickableSpan {
 
	Handler father;
	String username;
	String tag, msgid;
	
	public OperateToUserDetailPageClickableSpan(Handler father_, String msgid_, String userName, String tag )
	{
		father = father_;
		this.username = userName;
		this.tag = tag;
		msgid = msgid_;
	}
	
    @Override
    public void onClick(View widget) {

		Analyser.submitUserActionToUmeng(widget.getContext(),
				this.tag, cfg_key.UserAction.KEY_UA_USER_IN_TWIT);
    	// Skips both messages when no handler was given; the Analyser call above still runs.
    	if(father != null)
    	{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(cfg_key.KEY_UNAME, username);
			Message msg = DataHelper.getPageSwitchMsg(father, 40, map);
    		father.sendMessage(msg);
    		
			Message mm = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_MSGID,  msgid);
			bundle.putString(cfg_key.KEY_TYPE,
					cfg_key.UserAction.KEY_UA_OPERATE_MUZZIK_CLICK);
			mm.what = cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD;
			mm.obj = bundle;
			father.sendMessage(mm);
    	}
        if(lg.isDebug())
        {
            lg.i(lg.fromHere(), "this.username  = " + username, "U Click Me from " + username );
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // Replaces the link colour after super has applied it, so this must come after the super
        // call.
        ds.setColor(cfg_Font.FontColor.TO_PERSON);
    }

}
