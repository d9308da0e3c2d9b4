package com.jallemex.Muzzik.IM.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.NotificationClass;

/**
 * Head of the private chat list: the six notification classes (types 1 to 6), each with its unread
 * count, above the title of the chat list.
 */
public class NotifyPool extends LinearLayout
{
	final int SUM_OF_CLASSES = 6;
	LinearLayout classes;
	View title;

	public NotifyPool(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.notify_pool_item, this);
		classes = (LinearLayout) findViewById(R.id.classes);
		title = findViewById(R.id.title);
		// Classes are added in order, so child i has type i + 1, as UpdateStatus assumes.
		for (int type = 1; type <= SUM_OF_CLASSES; type++)
			classes.addView(new NotificationClass(context));
	}

	public void register(Handler msgQ, String tag)
	{
		// Every class gets the same queue and tag.
		for (int i = 0; i < classes.getChildCount(); i++)
			((NotificationClass) classes.getChildAt(i)).register(msgQ, tag);
	}

	/** Reads each class's unread count again. */
	public void UpdateStatus()
	{
		for (int i = 0; i < classes.getChildCount(); i++)
			((NotificationClass) classes.getChildAt(i)).setViewType(i + 1);
	}

	public void showTitle()
	{
		title.setVisibility(View.VISIBLE);
	}

	public void hideTitle()
	{
		title.setVisibility(View.GONE);
	}
}
