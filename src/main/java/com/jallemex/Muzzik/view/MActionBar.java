/*
 * Action bar with two image buttons that report clicks by sending page-switch messages to the
 * Handler passed to register. Until register is called, both clicks do nothing. The draw button
 * always sends code 41. The add-music button sends 35 when the user profile has no token and 30
 * when it has one.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;

import profile.UserProfile;

import util.DataHelper;

public class MActionBar extends AbsoluteLayout {

	// query param
	Handler message_queue;

	// MuzzikUI Element
	ImageView draw;
	ImageView add_music;

	public MActionBar(Context context) {
		this(context, null);
	}

	public MActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater xlf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xlf.inflate(R.layout.xactionbar, this);

		// Find Element
		draw = (ImageView) findViewById(R.id.action_bar_draw);
		add_music = (ImageView) findViewById(R.id.action_bar_add_a_music);

		// OnClickListener
		draw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made before register are ignored here instead of failing on a null
				// handler.
				if (message_queue != null) {
					Message msg = DataHelper.getPageSwitchMsg(message_queue,
							41, null);
					message_queue.sendMessage(msg);
				}
			}
		});
		add_music.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message_queue != null) {
			
					// 根据用户是否登录切换到不同页面
					if(DataHelper.IsEmpty(UserProfile.getToken())) {
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 35, null));
					} else {
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 30, null));
					}
				}
			}
		});
	}

	public void register(Handler msg_q) {
		message_queue = msg_q;
	}
}
