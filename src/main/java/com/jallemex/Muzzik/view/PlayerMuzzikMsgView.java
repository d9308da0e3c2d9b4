/*
 * A centred white message label. The constructors inflate the layout once through init, and
 * setMessage sets the text and centres it with side margins.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;

import util.DataHelper;

public class PlayerMuzzikMsgView extends RelativeLayout {
	
	TextView player_muzzim_msg;

	public PlayerMuzzikMsgView(Context context) {
		this(context, null);
	}

	public PlayerMuzzikMsgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayerMuzzikMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		init();
	}
	
	private void init()
	{
		View.inflate(getContext(), R.layout.player_muzzik_msg, this);
		player_muzzim_msg = (TextView) findViewById(R.id.player_muzzim_msg);
		player_muzzim_msg.setTextSize(15);
		player_muzzim_msg.setTextColor(cfg_Font.FontColor.WHITE);
	}
	
	public void setMessage(String msg)
	{
		player_muzzim_msg.setText(msg);
		// The cast requires the label's parent to be a RelativeLayout. The params are changed in
		// place on every call, so the rule and margins are simply set again each time.
		RelativeLayout.LayoutParams params = (LayoutParams) player_muzzim_msg.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 27 dp on each side, converted to pixels by DataHelper.dip2px.
		params.leftMargin = DataHelper.dip2px(getContext(), 27);
		params.rightMargin = DataHelper.dip2px(getContext(), 27);
	}
}
