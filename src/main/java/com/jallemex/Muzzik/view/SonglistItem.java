/*
 * Inflates a song-list row layout into this RelativeLayout, either the fixed row layout or a
 * layout resource the caller passes in.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class SonglistItem extends RelativeLayout {

	public SonglistItem(Context context) {
		this(context,null);
	}
	
	public SonglistItem(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.song_list_item, this);
	}

	/**
	 * Inflates the given layout resource instead of the fixed row layout; resid is not passed on
	 * to the superclass constructor.
	 */
	public SonglistItem(Context context,AttributeSet attrs,int resid) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(resid, this);
	}

}
