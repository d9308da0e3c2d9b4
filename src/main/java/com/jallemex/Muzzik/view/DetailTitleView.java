/*
 * Builds the title bar of a detail page: a back button, a conversation button and a player area.
 * Clicks send page-switch messages to the handler from register: back sends 54, conversation sends
 * 98 after an avatar animation, and player sends 106. Without a handler, back and conversation
 * only log in debug mode. DispatchMessage turns player events into player-area visibility and
 * button state. onDestory releases the play button and clears the listener fields.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class DetailTitleView extends RelativeLayout{
	Context mContext;
	ImageView title;
	IconButton back;
	IconButton check_dialog;
	public Handler message_queue;
	String tag;
	RelativeLayout player;
	HeaderPlayButton icon_player;
	public DetailTitleView(Context context) {
		this(context, null);
	}

	public DetailTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.detail_title_view, this);
		title = (ImageView) findViewById(R.id.title_normal_title_view);
		back = (IconButton) findViewById(R.id.normal_title_view_back);
		back.setIcon(R.drawable.icon_normal_title_view_back);
		// Field initializers run right after super(), so backListner and the other listener fields
		// are already set when the constructor body reads them.
		back.setOnClickListener(backListner);
		check_dialog = (IconButton) findViewById(R.id.check_dialog);
		check_dialog.setIcon(R.drawable.icon_conversation);
		check_dialog.setOnClickListener(dialogListner);
		// The conversation button stays hidden until setConversionButtonColor shows it.
		check_dialog.setVisibility(View.GONE);
		player = (RelativeLayout) findViewById(R.id.player);
		icon_player = (HeaderPlayButton) findViewById(R.id.icon_player);
		player.setOnClickListener(playListner);
	}
	
	OnClickListener backListner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_BACK);
			if(message_queue != null)
			{
				message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 54,null));
			}
			else
			{
				if(lg.isDebug())lg.i(lg.fromHere() , lg._FUNC_() , "msgQ is NULL");
			}
		}
	};
	
	public void register(Handler msg_q , String tag_)
	{
		message_queue = msg_q;
		tag = tag_;
	}
	public void DispatchMessage(Message msg)
	{
		// update the player button according to the player state event
		switch(msg.what)
		{
		// 8220 and 8221 show the player as running. 8222 and 8260 pause the button and hide the
		// area. 8227 keeps the area visible but paused.
		case 8220:
		case 8221:
			player.setVisibility(View.VISIBLE);
			icon_player.NotPause();
			break;
		case 8222:
		case 8260:
			// Pause is applied before hiding, so the button is already paused if a later event
			// shows the area again.
			icon_player.Pause();
			player.setVisibility(View.GONE);
			break;
		case 8227:
			player.setVisibility(View.VISIBLE);
			icon_player.Pause();
			break;
		}
	}
	OnClickListener dialogListner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(message_queue != null)
			{
				// The page-switch message is handed to the animation helper rather than sent
				// directly.
				AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 98,null));
			}
			else
			{
				if(lg.isDebug())lg.i(lg.fromHere() , lg._FUNC_() , "msgQ is NULL");
			}
		}
	};
	
	OnClickListener playListner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(message_queue != null)
			{
				// A missing handler makes this click do nothing, and nothing is logged.
				message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 106,null));
				
			}
		}
	};
	
	public void setTitle(int resTiltle)
	{
		this.title.setImageResource(resTiltle);
	}
	
	public void updateMoreButtonResource(int resId)
	{
		icon_player.updateMoreButtonResource(resId);
	}
	
	public void showBtn()
	{
		this.player.setVisibility(View.VISIBLE);
	}
	
	public void hideBtn()
	{
		this.player.setVisibility(View.GONE);
	}
	/**
	 * iColor is not read. The button is shown with the selector_login_btn background on every
	 * call.
	 */
	public void setConversionButtonColor(int iColor)
	{
		this.check_dialog.setVisibility(View.VISIBLE);
		this.check_dialog.setBackgroundResource(R.drawable.selector_login_btn);
	}
	
	public void onDestory()
	{
		icon_player.onDestory();
		// The views keep the listener objects they were given, so clearing these fields does not
		// detach them.
		this.dialogListner = null;
		this.backListner = null;
		this.playListner = null;
	}
}
