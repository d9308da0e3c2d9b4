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
import util.net.Analyser;

public class ToUrlClickableSpan extends ClickableSpan{
	Handler father;
	String tag;
	String url;
	/**
	 * -1 means no custom colour, so TO_PERSON is used.
	 */
	int color = -1;

  
	public ToUrlClickableSpan(Handler father_, String url, String tag) {
		father = father_;
		this.url = url;
    this.tag=tag;
	}
  
  public ToUrlClickableSpan(Handler father_, String url, String tag, int color) {
    father = father_;
    this.url = url;
    this.tag=tag;
    this.color =color;
  }
	
	
	@Override
	public void onClick(View widget) {
    // Reported before the null check, so the action counts even when no handler is set.
    Analyser.submitUserActionToUmeng(widget.getContext(), tag, cfg_key.UserAction.KEY_UA_URL_IN_TWIT);
		if (father != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(cfg_key.KEY_WEBSITE_URL, url);
			Message msg = 
            DataHelper.getPageSwitchMsg(father, 58, map);

			father.sendMessage(msg);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
    // Any value other than -1 is used. An opaque ARGB colour such as 0xFF0000FF is a negative int in
    // Java and is still applied; only -1 falls back to TO_PERSON.
    if (color != -1) {
      ds.setColor(color);
    } else {
      ds.setColor(cfg_Font.FontColor.TO_PERSON);
    }
	}
}
