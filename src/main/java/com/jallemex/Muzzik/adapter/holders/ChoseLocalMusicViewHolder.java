/*
 * Holds the views and file path for one row of a local-music picker list; filePath starts as an
 * empty string.
 */
package com.jallemex.Muzzik.adapter.holders;

import android.widget.TextView;

import com.jallemex.Muzzik.view.ChosePlayButton;
import com.jallemex.Muzzik.view.IconButton;

public class ChoseLocalMusicViewHolder {
	public TextView musicname;
	public IconButton delete;
	public TextView singer;
	public ChosePlayButton play;
	public String filePath = "";
}
