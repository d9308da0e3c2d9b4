package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;

/**
 * The row a user page shows when the user has posted nothing. On the user's own page a tap asks
 * the page (through the registered handler) to start a post by choosing music.
 */
public class NoticeNoPost extends ImageView {

	Handler message_queue;

	public NoticeNoPost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Without a registered handler a tap on the own-page row does nothing.
	 */
	public void register(Handler handler) {
		message_queue = handler;
	}

	public void SetSelfNoPost() {
		setImageResource(R.drawable.notice_no_post_self_blue);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message_queue != null) {
					// page switch (8195) to the music choice that starts a post (url 30)
					Bundle bundle = new Bundle();
					bundle.putInt("url", 30);
					message_queue.sendMessage(message_queue.obtainMessage(8195, bundle));
				}
			}
		});
	}

	public void SetOthersNoPost() {
		setImageResource(R.drawable.notice_no_post_other_blue_zh);
		// Clears the listener, so a row first set for the own page no longer starts a post.
		setOnClickListener(null);
	}
}
