package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;

import config.cfg_key;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * The user card's row of music style tags.
 */
public class UserCardMuiscStyle extends LeftAlignMuiscStyle
{
	public UserCardMuiscStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the styles under KEY_MUSIC_STYLE and returns whether there was at least one; with none
	 * the row is hidden.
	 */
	public boolean setData(HashMap<String, Object> data)
	{
		// The value must be a JSONArray; any other type throws ClassCastException here.
		setData((JSONArray) data.get(cfg_key.KEY_MUSIC_STYLE));
		boolean hasStyle = getChildCount() > 0;
		setVisibility(hasStyle ? VISIBLE : GONE);
		return hasStyle;
	}
}
