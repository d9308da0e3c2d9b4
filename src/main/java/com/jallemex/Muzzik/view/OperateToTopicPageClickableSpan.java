/*
 * Makes a run of text a tappable topic link, drawn in the topic colour without underline. A tap
 * reports the action through Analyser with the stored tag. Then, when a handler was given, it
 * sends that handler a page-switch message with the topic id and name, followed by a read record
 * for the message id.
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

public class OperateToTopicPageClickableSpan extends ClickableSpan {

	Handler father;
	String topicid;
	String topicname;
	String tag;
	String msgid;

	public OperateToTopicPageClickableSpan(Handler father_, String msgid, String topicid_,
			String topicname_, String tag_) {
		father = father_;
		topicid = topicid_;
		topicname = topicname_;
		this.msgid = msgid;
		tag = tag_;
	}

	@Override
	public void onClick(View widget) {
		Analyser.submitUserActionToUmeng(widget.getContext(), this.tag,
				cfg_key.UserAction.KEY_UA_TOPIC_IN_TWIT);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(cfg_key.KEY_TOPICID, topicid);
		map.put(cfg_key.KEY_NAME, topicname);
		
		Message msg = DataHelper.getPageSwitchMsg(father, 52,
				map);
		// With a null handler nothing is sent, but the Analyser call above has already run.
		if (father != null) {
			father.sendMessage(msg);
			Message mm = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_MSGID, msgid);
			bundle.putString(cfg_key.KEY_TYPE, cfg_key.UserAction.KEY_UA_OPERATE_MUZZIK_CLICK);
				
			mm.what = cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD;
			mm.obj = bundle;
			father.sendMessage(mm);
		}
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "this.topicname  = " + topicname,
					"U Click Me from " + "[" + topicname + ":" + topicid + "]");
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Drops the underline that the base ClickableSpan draws, and replaces its link colour with
		// the topic colour.
		ds.setUnderlineText(false);
		ds.setColor(cfg_Font.FontColor.TOPIC);
	}

}
