/*
 * Fills the row from the notification_class layout, and setViewType picks the icon, title image
 * and unread count for a type, reading the count from NotificationProfile. setViewType also stores
 * the type, which the click listener later turns into a url through getPageUrl. The tag from
 * register is used only for the comment count lookup and starts empty, so register should come
 * before setViewType for that type.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_viewType;

import profile.NotificationProfile;

import util.DataHelper;
import util.ui.MuzzikMemoCache;

/**
 * One row of the notifications: a notification class (the cfg_viewType.VIEW_TYPE_NOTIFY_* types 1
 * to 6) with its unread count, or the new-version row (9). A click asks the page to open the
 * class's list (or the upgrade) through a page-switch message.
 */
public class NotificationClass extends LinearLayout
{
	Handler message_queue;
	String tag = "";
	/**
	 * Stays 0 until setViewType is called; getPageUrl maps 0 like any unmatched type.
	 */
	int viewType = 0;
	ImageView icon;
	ImageView title;
	TextView title_version;
	TextView un_read_count;

	public NotificationClass(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.notification_class, this);
		icon = (ImageView) findViewById(R.id.icon);
		title = (ImageView) findViewById(R.id.title_notification_class);
		title_version = (TextView) findViewById(R.id.title_version);
		un_read_count = (TextView) findViewById(R.id.un_read_count);
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A click before register sends nothing.
				if (message_queue != null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, getPageUrl(), null));
			}
		});
	}

	public void register(Handler msgQ, String tag)
	{
		this.message_queue = msgQ;
		this.tag = tag;
	}

	/** Shows the class of the given type with its current unread count. */
	public void setViewType(int type)
	{
		viewType = type;
		int unRead = 0;
		int iconRes = R.drawable.icon_notify;
		// A titleRes of 0 marks a type with no title image; the version text is shown in its
		// place.
		int titleRes = 0;
		switch (type)
		{
			case cfg_viewType.VIEW_TYPE_NOTIFY_COMMENT:
				iconRes = R.drawable.icon_notify_class_reply;
				titleRes = R.drawable.title_notification_comment;
				// Only the comment count is looked up with the registered tag.
				unRead = NotificationProfile.GetUnReadCommentCount(getContext(), tag);
				break;
			case cfg_viewType.VIEW_TYPE_NOTIFY_AT:
				iconRes = R.drawable.icon_notify_class_at;
				titleRes = R.drawable.title_notification_at;
				unRead = NotificationProfile.GetUnReadAtCount(getContext());
				break;
			case cfg_viewType.VIEW_TYPE_NOTIFY_FOLLOW:
				iconRes = R.drawable.icon_notify_class_follow;
				titleRes = R.drawable.title_notification_follow;
				unRead = NotificationProfile.GetUnReadFollowCount(getContext());
				break;
			case cfg_viewType.VIEW_TYPE_NOTIFY_LIKE:
				iconRes = R.drawable.icon_notify_class_like;
				titleRes = R.drawable.title_notification_like;
				unRead = NotificationProfile.GetUnReadLikeCount(getContext());
				break;
			case cfg_viewType.VIEW_TYPE_NOTIFY_REMUZZIK:
				iconRes = R.drawable.icon_notify_class_remuzzik;
				titleRes = R.drawable.title_notification_remuzzik;
				unRead = NotificationProfile.GetUnReadReMuzzikCount(getContext());
				break;
			case cfg_viewType.VIEW_TYPE_NOTIFY_PARTICIPATE_TOPIC:
				iconRes = R.drawable.icon_notify_class_topic;
				titleRes = R.drawable.title_notification_topic;
				unRead = NotificationProfile.GetUnReadParticipateTopicCount(getContext());
				break;
			// Any other type, such as the new-version row, keeps the general icon, has no title
			// image and a count of 0, so the count is hidden.
			default:
				break;
		}
		icon.setImageDrawable(MuzzikMemoCache.getResource(getContext(), iconRes));
		// These two lines keep exactly one of the title image and the version text visible.
		title.setVisibility(titleRes == 0 ? View.GONE : View.VISIBLE);
		title_version.setVisibility(titleRes == 0 ? View.VISIBLE : View.GONE);
		if (titleRes != 0)
			title.setImageDrawable(MuzzikMemoCache.getResource(getContext(), titleRes));
		un_read_count.setVisibility(unRead > 0 ? View.VISIBLE : View.GONE);
		// The text is set even when hidden, so a count of 0 reads "0".
		un_read_count.setText(unRead + "");
	}

	/** The page-switch url that opens this row's list, as the notification wall handles them. */
	int getPageUrl()
	{
		// Each case pairs with a case of setViewType, so a new type needs an entry in both
		// switches.
		switch (viewType)
		{
			case cfg_viewType.VIEW_TYPE_NOTIFY_COMMENT:
				return 80;
			case cfg_viewType.VIEW_TYPE_NOTIFY_AT:
				return 100;
			case cfg_viewType.VIEW_TYPE_NOTIFY_FOLLOW:
				return 21;
			case cfg_viewType.VIEW_TYPE_NOTIFY_LIKE:
				return 71;
			case cfg_viewType.VIEW_TYPE_NOTIFY_REMUZZIK:
				return 70;
			case cfg_viewType.VIEW_TYPE_NOTIFY_PARTICIPATE_TOPIC:
				return 74;
			default:
				// Covers the new-version row and a type that was never set.
				return 81;
		}
	}
}
