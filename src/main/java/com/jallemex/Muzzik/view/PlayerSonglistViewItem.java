/*
 * A song-list row that inflates its default layout into itself, or a layout chosen by the caller
 * through the three-argument constructor.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class PlayerSonglistViewItem extends RelativeLayout {
	public PlayerSonglistViewItem(Context context) {
		this(context, null);
	}

	public PlayerSonglistViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.player_song_list_item,
				this);
	}

	public PlayerSonglistViewItem(Context context, AttributeSet attrs,
			int resid) {
		super(context, attrs);
		// Here the int is a layout resource id, not a style, and it is inflated in place of the
		// default layout.
		LayoutInflater.from(context).inflate(resid, this);
	}
}
