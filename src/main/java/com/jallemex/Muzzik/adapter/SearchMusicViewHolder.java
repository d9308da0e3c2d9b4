/*
 * Holds a search result row's child views and last bound music id, letting SearchMusicAdapter skip
 * unchanged rebinding.
 */
package com.jallemex.Muzzik.adapter;

import android.widget.TextView;

import com.jallemex.Muzzik.view.ChosePlayButton;
import com.jallemex.Muzzik.view.IconButton;

public class SearchMusicViewHolder {
	public ChosePlayButton play;
	public TextView musicname;
	public TextView singer;
	public IconButton push_btn;
	public String musicid = "";
}
