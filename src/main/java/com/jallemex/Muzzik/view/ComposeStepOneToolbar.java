/*
 * Toolbar under the first compose step, with a public/secret toggle, topic and contact buttons, an
 * emotion-table toggle and a counter for the remaining length. The starting secret state comes
 * from the KEY_PUBLIC_TYPE entry in the ChoseMusic config. Every tap logs an analytics action
 * under the tag passed to register, and the topic, contact and emotion taps also send codes
 * through the Handler given there. The emotion icon and state are kept locally, and
 * ForceHideEmotionTable and ForceShowEmotionTable bring them back in line when the table changes
 * without a tap here.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import util.DataHelper;
import util.data.ConfigHelper;
import util.net.Analyser;
import util.ui.UIHelper;

public class ComposeStepOneToolbar extends RelativeLayout {
	ImageView visiable;
	RelativeLayout topic;
	RelativeLayout at;
	RelativeLayout emotion_area;
	TextView comment_show_ret;
	ImageView emotion;
	
	Handler message_queue;
	String tag;
	
	Context mContext;
	/**
	 * Starts as secret, and init clears it only when the stored type is empty or equals
	 * KEY_IS_PUBLIC, so any other stored value keeps the post secret.
	 */
	boolean isSecret = true;
	boolean isEmotionTableShow = false;
	
	public boolean isSecret() {
		return isSecret;
	}
	
	public ComposeStepOneToolbar(Context context) {
		this(context, null);
	}
	public ComposeStepOneToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = getContext();
		LayoutInflater.from(getContext()).inflate(R.layout.compose_step_one_toolbar, this);
		init();
	}
	
	private void init() {
		comment_show_ret = (TextView) findViewById(R.id.comment_show_ret);
		UIHelper.InitTextView(mContext, comment_show_ret, 2, 9.5f, cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_SHOW_RET, "");
		visiable = (ImageView) findViewById(R.id.visiable);
		topic = (RelativeLayout) findViewById(R.id.topic);
		emotion_area = (RelativeLayout)findViewById(R.id.emotion_area);
		at = (RelativeLayout) findViewById(R.id.at);
		emotion = (ImageView)findViewById(R.id.emotion);

		String str = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, mContext, cfg_key.KEY_PUBLIC_TYPE);
		if(DataHelper.IsEmpty(str) || str.equals(cfg_key.KEY_IS_PUBLIC))
		{
			isSecret = false;
		}
		if(isSecret)
		{
			UIHelper.setImageViewResource(mContext, visiable, R.drawable.icon_compose_invisible);
		}
		else
		{
			UIHelper.setImageViewResource(mContext, visiable, R.drawable.icon_compose_visible);
		}
		
		visiableListener = new OnClickListener() {
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_SECRET);
				// The icon is swapped for the opposite state before the flag flips, so the icon
				// always shows the new state.
				if (isSecret) {
					UIHelper.setImageViewResource(mContext, visiable, R.drawable.icon_compose_visible);
				} else {
					UIHelper.setImageViewResource(mContext, visiable, R.drawable.icon_compose_invisible);
				}
				isSecret = !isSecret;
			}
		};
		topicListener = new OnClickListener() {
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_ADD_TOPIC);;
				
				// Before register or after release there is no handler, so the tap is only logged.
				if(message_queue!=null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 51,null));
			}
		};
			
		emotionListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_EMOTION);
				
				if (message_queue != null)
				{
					// Code 8312 is sent to hide the table and 8311 to show it; the flag and icon
					// change only when a handler is present, so without one they stay in step with
					// a table that never changed.
					if (isEmotionTableShow)  // 点击时表情表已显示 -- 》　再点击后隐藏
					{
						message_queue.sendEmptyMessage(8312);
						isEmotionTableShow = false;
						emotion.setImageResource(R.drawable.icon_compose_step_one_emotion);
					}
					else  // 点击时表情表为隐藏显示  -- 》  再点击后显示
					{
						message_queue.sendEmptyMessage(8311);
						isEmotionTableShow = true; 
						emotion.setImageResource(R.drawable.icon_compose_step_one_emotion_focus);
					}
				}
			}
		};
		
		atListener = new OnClickListener(){
			public void onClick(View v)
			{
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_CONCACT_LIST);
				
				if (message_queue != null)
				{
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 100, null));
				}
			}
		};
		
		visiable.setOnClickListener(visiableListener);
		topic.setOnClickListener(topicListener);
		emotion_area.setOnClickListener(emotionListener);
		at.setOnClickListener(atListener);
	}

	OnClickListener visiableListener;
	OnClickListener topicListener;
	OnClickListener emotionListener;
	OnClickListener atListener;
	/**
	 * The tag becomes the page name in every analytics call, so it must be set before the first
	 * tap for those events to carry a page name.
	 */
	public void register(Handler msgQ, String tag) {
		message_queue = msgQ;
		this.tag = tag;
	}
	/**
	 * Clears the handler, context and tag as well as the listener fields; the views keep the
	 * listeners they were given, and later taps read the cleared fields.
	 */
	public void release() {
		visiableListener = null;
		topicListener = null;
		emotionListener = null;
		atListener = null;
		message_queue =null;
		mContext = null;
		tag = null;
	}
	/**
	 * Shows the number as plain text, so a negative count appears with its minus sign, for example
	 * -3.
	 */
	public void setLengthLeft(int len) {
		comment_show_ret.setText(len + "");
	}
	
	/**
	 * Resets only the local state and the icon and sends no message; the caller has already hidden
	 * the table itself.
	 */
	public void ForceHideEmotionTable()
	{
		isEmotionTableShow = false;
		emotion.setImageResource(R.drawable.icon_compose_step_one_emotion);
	}
	
	public void ForceShowEmotionTable()
	{
		isEmotionTableShow = true; 
		emotion.setImageResource(R.drawable.icon_compose_step_one_emotion_focus);
	}
}
