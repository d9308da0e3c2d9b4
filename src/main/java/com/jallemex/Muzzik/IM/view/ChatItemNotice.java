/*
 * Renders a one-line notice in a chat, such as a user going online or offline, viewing a profile
 * or a muzzik, following, or playing a muzzik, with an optional time separator above it. setData
 * picks the text from the message type, and CheckTime then compares the stored time with the
 * previous row's, so it must run after setData.
 */
package com.jallemex.Muzzik.IM.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.SectionClickableTextView;

import config.cfg_Font;
import config.cfg_Notice;
import config.cfg_key;

import java.util.HashMap;

public class ChatItemNotice extends RelativeLayout{
	
	ChatItemTime time_area;
	SectionClickableTextView msg;
	long timeStamp;
	Handler message_queue;
	String type;
	String msgid;
	String scanType;
	public ChatItemNotice(Context context){
		this(context,null);
	}
	
	public ChatItemNotice(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.chat_item_notice, this);
		InitPannel();
	}


	
	public void register(Handler mq){
		message_queue = mq;
	}
	
	@SuppressLint("ResourceAsColor")
	public void InitPannel(){
		time_area = (ChatItemTime)findViewById(R.id.time_area);
		msg = (SectionClickableTextView)findViewById(R.id.msg);
		// Limited to one line of size-10 text in the list time color.
		msg.setTextSize(10);
		msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME);
		msg.setMaxLines(1);
	}
	
	public void setData(HashMap<String,Object> data,boolean isScrollFast,boolean isScrollSlow,boolean isScrollVerySlow){
		timeStamp = (Long)data.get(cfg_key.KEY_TIME);
		type = (String) data.get(cfg_key.IM.MESSAGE_TYPE);
		// A type matching no branch leaves the text from the row's previous binding, and a missing
		// type throws on equals.
		if(type.equals(cfg_key.IM.MESSAGE_TYPE_STAY_INFO)){
			// Online only when the flag is present and true; a missing flag shows as offline.
			if(data.containsKey(cfg_key.IM.SYN_STAY_IN_CHAT_WINDOW)&&(Boolean)data.get(cfg_key.IM.SYN_STAY_IN_CHAT_WINDOW)){
				msg.setText(cfg_Notice.IM.NOTICE_ONLINE((String)data.get(cfg_key.KEY_UID)));
			}else{
				msg.setText(cfg_Notice.IM.NOTICE_OFFLINE((String)data.get(cfg_key.KEY_UID)));
			}
		
		} else if(type.equals(cfg_key.IM.MESSAGE_TYPE_SCAN)){
			// Scan notices need KEY_TYPE; without it, or with an unknown value, the text is not
			// changed.
			if(data.containsKey(cfg_key.KEY_TYPE)){
				scanType = (String) data.get(cfg_key.KEY_TYPE);
				if(scanType.equals(cfg_key.KEY_USER)){
					msg.setText(cfg_Notice.IM.WATCH_USER_PROFILE((String)data.get(cfg_key.KEY_UID)));
				} else if(scanType.equals(cfg_key.KEY_MUZZIK)){
					msgid = (String)data.get(cfg_key.KEY_MSGID);
					msg.setText(cfg_Notice.IM.WATCH_MUZZIK(getContext(), (String) data.get(cfg_key.KEY_UID),msgid));
				}else if(scanType.equals(cfg_key.IM.MESSAGE_TYPE_FOCUS)){
					boolean isFirstTime = false;
					// A missing IS_FIRST_TIME is treated as an earlier follow.
					if(data.containsKey(cfg_key.IM.IS_FIRST_TIME)){
						isFirstTime = (Boolean)data.get(cfg_key.IM.IS_FIRST_TIME);
					}
					if(isFirstTime){
						msg.setText(cfg_Notice.IM.FOCUS_ON_U_JUST_NOW);
					}else{
						msg.setText(cfg_Notice.IM.FOCUS_ON_U_ALREADY);
					}
				}
			}
		}else if(type.equals(cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK)){
			msgid = (String)data.get(cfg_key.KEY_MSGID);
			msg.setText(cfg_Notice.IM.PLAY_MUZZIK(getContext(), (String) data.get(cfg_key.KEY_UID),msgid));
		}else if(type.equals(cfg_key.IM.MESSAGE_TYPE_NOT_SUPPORT_IM)){
			msgid = (String)data.get(cfg_key.KEY_MSGID);
			msg.setText(cfg_Notice.IM.NOT_SUPPORT_IM);
		}
	}
	
	public void CheckTime(long lastTimeStamp){
		// time_area.setData decides from this row's time and the previous one whether the
		// separator shows.
		if(time_area.setData(timeStamp, lastTimeStamp)){
			time_area.setVisibility(View.VISIBLE);
		}else{
			time_area.setVisibility(View.GONE);
		}
	}
}
