/*
 * Row widget that shows a comment's time and a private marker, filled from a key-value map. init
 * hides both marker icons, and setData then updates only the private marker and the time text.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import profile.UserProfile;

import util.ui.UIHelper;

public class detailCommentWidgt extends LinearLayout
{
	Context mContext;
	public ImageView is_private;
	public ImageView has_image;
	public TextView tv_time;
	public detailCommentWidgt(Context context)
	{
		this(context,null);
		mContext=context;
	}
	
	public detailCommentWidgt(Context context, AttributeSet attrSet)
	{
		super(context, attrSet);
		mContext=context;
        LayoutInflater.from(context).inflate(R.layout.detail_comment_widgt, this);
        init();
	}

	
	public void init()
	{
		is_private = (ImageView) findViewById(R.id.isprivate);
		has_image = (ImageView) findViewById(R.id.hasImage);
		tv_time = (TextView) findViewById(R.id.time);
		is_private.setVisibility(View.GONE);
		has_image.setVisibility(View.GONE);
	}

	public void setData(HashMap<String, Object> data) 
	{
		// The marker shows only when KEY_PRIVATE is present and maps to true. A non-Boolean value
		// would fail the cast.
		is_private.setVisibility(data.containsKey(cfg_key.KEY_PRIVATE)&&((Boolean)data.get(cfg_key.KEY_PRIVATE))?View.VISIBLE:View.GONE);
		String time = (String) data.get(cfg_key.KEY_TIME);
		// KEY_DATATYPE must be present, because a null type makes the equals call below throw.
		String type = (String) data.get(cfg_key.KEY_DATATYPE);
		// Cached entries show a "just now" text instead of their stored time, in Chinese or
		// English depending on UserProfile.isChinese.
		if(type.equals(cfg_key.KEY_DATATYPE_CACHE))
		{
			if(UserProfile.isChinese())
				time="刚刚";
			else
				time="Now";
		}
		UIHelper.InitTextView(mContext, tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, time);
	}
}
