/*
 * Rebuilds its children on each setData call, one TextView per topic map in list order. Each row's
 * listener keeps its own topic map and reads message_queue only when tapped, so register may come
 * before or after setData.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;

/**
 * Recommended topics, one row each as #name# on a background picked by the topic's color
 * (1 pink, 2 orange, other blue). A tap opens the topic page (page switch 52) with its id and name.
 */
public class RecommandTopicView extends LinearLayout
{
	Handler message_queue;
	String tag = "";

	public RecommandTopicView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void register(Handler msgQ, String tag)
	{
		this.message_queue = msgQ;
		this.tag = tag;
	}

	public void setData(ArrayList<HashMap<String, Object>> topic_list)
	{
		// Drops the earlier rows, so repeated calls replace the list instead of adding to it.
		removeAllViews();
		// Same padding on all four sides, 8dp turned into pixels by DataHelper.dip2px.
		int padding = DataHelper.dip2px(getContext(), 8);
		for (final HashMap<String, Object> topic : topic_list)
		{
			TextView tv = new TextView(getContext());
			tv.setPadding(padding, padding, padding, padding);
			tv.setText("#" + topic.get(cfg_key.KEY_NAME) + "#");
			Object color = topic.get(cfg_key.KEY_COLOR);
			// True only when the value is an Integer equal to 1; a Long 1, a string "1" or a
			// missing value falls through to blue.
			if (Integer.valueOf(1).equals(color))
			{
				tv.setBackgroundResource(R.drawable.bg_recommand_hot_topic_pink);
			}
			else if (Integer.valueOf(2).equals(color))
			{
				tv.setBackgroundResource(R.drawable.bg_recommand_hot_topic_orange);
			}
			else
			{
				tv.setBackgroundResource(R.drawable.bg_recommand_hot_topic_blue);
			}
			tv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (message_queue == null)
					{
						return;
					}
					// A new map carries only the topic id and name to the topic page, not the
					// whole topic.
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(cfg_key.KEY_TOPICID, topic.get(cfg_key.KEY_TOPICID));
					map.put(cfg_key.KEY_NAME, topic.get(cfg_key.KEY_NAME));
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 52, map));
				}
			});
			addView(tv);
		}
	}
}
