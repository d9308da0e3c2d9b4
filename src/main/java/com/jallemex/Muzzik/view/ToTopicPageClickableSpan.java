/*
 * Marks a topic inside text as clickable. A tap logs an analytics action and posts a page-switch
 * message holding the topic id and name to the given handler, and the span is drawn in the topic
 * colour without an underline.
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

import model.TopicPool;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class ToTopicPageClickableSpan extends ClickableSpan{
	Handler father;
	String tag;
	String topicname;
	String topicid;

	public ToTopicPageClickableSpan(Handler father_, String topicid_, String topicname_,String tag) {
		father = father_;
		topicid = topicid_;
		topicname = topicname_;
		this.tag=tag;
	}
	
	
	@Override
	public void onClick(View widget) {
		Analyser.submitUserActionToUmeng(widget.getContext(), tag, cfg_key.UserAction.KEY_UA_TOPIC_IN_TWIT);

		HashMap<String, Object> map = new HashMap<String, Object>();
		// An empty id is resolved from the topic name through TopicPool and stored back in the
		// field, so later clicks reuse the looked-up id.
		if (DataHelper.IsEmpty(topicid)) {
			topicid = TopicPool.getTopicIdFromName(topicname);
		}
		map.put(cfg_key.KEY_TOPICID, topicid);
		map.put(cfg_key.KEY_NAME, topicname);
		Message msg = DataHelper.getPageSwitchMsg(father, 52, map);
		// The message is built even when the handler is null, but it is sent only when a handler
		// exists.
		if (father != null) {
			father.sendMessage(msg);
		}
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "this.topicname  = " + topicname, "U Click Me from #" + topicname + "# " + topicid);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
		ds.setColor(cfg_Font.FontColor.TOPIC);
	}
}
