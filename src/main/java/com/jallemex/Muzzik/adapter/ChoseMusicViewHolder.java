/*
 * Holds one music row's child views and the hash last bound, so the adapter skips rebuilding
 * identical listeners.
 */
package com.jallemex.Muzzik.adapter;

import android.widget.TextView;

import com.jallemex.Muzzik.view.ChosePlayButton;
import com.jallemex.Muzzik.view.IconButton;

public class ChoseMusicViewHolder
{
	public TextView musicname;
	public TextView singer;
	public ChosePlayButton play;
	public IconButton delete;

	public String msgid = "";
	
}
