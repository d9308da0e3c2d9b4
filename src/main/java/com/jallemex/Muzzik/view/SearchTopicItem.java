/*
 * Displays one row of a topic search list: the topic name, a rank-change figure with a rise, hold
 * or fall icon, and an avatar button for the topic's last poster. setData unpacks a map and calls
 * setLastPostUid, setRank and setTopicName in turn. An avatar click builds a message for the
 * Handler given by setMessageQueue, and without that Handler the click does nothing.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class SearchTopicItem extends FrameLayout
{
	String Tag = "HotTopItem";
	Context mContext;
	String topicid = "";
	Handler father_message_queue;
	String lastPostUid = "";
	TextView tv_topicname;
	ImageView avatar;
	TextView tv_rank_update;
	ImageView trend;
	TextView tv_amount;
	TextView tv_topictime;
	
	/**
	 * Inflates the row layout into this view itself and caches the child views that the setters
	 * later write to.
	 */
	public SearchTopicItem(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.search_topic_list_item, this);

		tv_topicname = (TextView)findViewById(R.id.search_topic_item_topic_name);
		avatar = (ImageView)findViewById(R.id.search_topic_item_push_btn);		
		tv_rank_update = (TextView)findViewById(R.id.search_topic_item_rank_update);		
		trend = (ImageView)findViewById(R.id.search_topic_item_trend_icon);
	}
	
	public SearchTopicItem(Context context)
	{
		this(context,null);
	}
	
	/**
	 * The Handler is read at click time, so it may be set before or after setLastPostUid.
	 */
	public void setMessageQueue(Handler message_queue) {
		father_message_queue = message_queue;
	}

	/**
	 * Chooses icon, colour and text from the two ranks. Equal ranks show "0" with the hold icon. A
	 * smaller rank number, or a last_lank of 0, counts as a rise, and anything else is a fall. For
	 * example, rank 3 after 10 shows a rise of 7, and rank 5 with last_lank 0 shows a rise of 5.
	 */
	public void setRank(int rank, int last_lank) {
		
		if(rank == last_lank)
		{
			trend.setImageResource(R.drawable.icon_search_topic_trend_hold);
			UIHelper.InitTextView(
					mContext, 
					tv_rank_update, 
					Typeface.BOLD_ITALIC, 
					8.5f, 
					cfg_Font.FontColor.Topic.HOT_TOPIC_TREND_HOLD, 
					"0");
		}
		else if(last_lank == 0 || rank < last_lank)
		{
			trend.setImageResource(R.drawable.icon_search_topic_trend_raise);
			int distance = Math.abs(last_lank - rank);
			String strDistance = distance + "";
			// Distances above 1000 are shortened to thousands with one truncated decimal. 2350
			// gives sum 2 and mod 3, so "2.3k"; 2000 and 2050 both give "2.k" because their
			// hundreds digit is 0. Exactly 1000 stays "1000".
			if(distance > 1000)
			{
				int sum = distance / 1000;
				if(distance % 1000 == 0)
					strDistance = sum + ".k";
				else
				{
					int mod = distance % 1000;
					mod = mod / 100;
					if(mod == 0)
						strDistance = sum + ".k";
					else
						strDistance = sum + "." + mod + "k";
				}
			}
			UIHelper.InitTextView(
					mContext, 
					tv_rank_update, 
					Typeface.BOLD_ITALIC, 
					8.5f, 
					cfg_Font.FontColor.Topic.HOT_TOPIC_TREND_RAISE, 
					strDistance);
		}
		else
		{
			trend.setImageResource(R.drawable.icon_search_topic_trend_fall);
			int distance = Math.abs(last_lank - rank);
			String strDistance = distance + "";
			// Same shortening as in the rise branch, so a fall of 1500 shows "1.5k".
			if(distance > 1000)
			{
				int sum = distance / 1000;
				if(distance % 1000 == 0)
					strDistance = sum + ".k";
				else
				{
					int mod = distance % 1000;
					mod = mod / 100;
					if(mod == 0)
						strDistance = sum + ".k";
					else
						strDistance = sum + "." + mod + "k";
				}
			}
			UIHelper.InitTextView(
					mContext, 
					tv_rank_update, 
					Typeface.BOLD_ITALIC, 
					8.5f, 
					cfg_Font.FontColor.Topic.HOT_TOPIC_TREND_FALL, 
					strDistance);
		}
	}
	
	public void setTopicName(String topicName) {
		UIHelper.InitTextView(
				mContext, 
				tv_topicname, 
				Typeface.NORMAL, 
				15, 
				cfg_Font.FontColor.Topic.HOT_TOPIC_TOPIC_NAME, 
				topicName);
	}

	public void setLastPostUid(String uid) {
		// The listener is replaced only when the stored uid is empty or differs, so rebinding a
		// row to the same poster keeps its existing listener.
		if (DataHelper.IsEmpty(lastPostUid) || !lastPostUid.equals(uid))
		{
			lastPostUid = uid;
			avatar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The click reads the field lastPostUid rather than the argument, so it uses
					// the uid bound most recently. Name and avatar are looked up in UserInfoPool
					// at click time, not when bound.
					if(father_message_queue != null)
					{
						Message msg = father_message_queue.obtainMessage();
						
						Bundle bundle = new Bundle();
						bundle.putInt(cfg_key.KEY_URL, 22);
						bundle.putString(
								cfg_key.KEY_UID, 
								lastPostUid);
						bundle.putString(
								cfg_key.KEY_UNAME, 
								UserInfoPool.getUserInfo(lastPostUid).getName());
						bundle.putString(
								cfg_key.KEY_UIMG, 
								UserInfoPool.getUserInfo(lastPostUid).getAvatar());
						
						msg.what = 8195;
						msg.obj = (Object)bundle;
						// The message goes to AnimationHelper together with the clicked view
						// instead of being sent here.
						AnimationHelper.addAvatarAnimation(v, father_message_queue, msg);
					}
				}
			});
		}
	}

	public void setData(HashMap<String, Object> data)
	{
		if(data != null && data.containsKey(cfg_key.KEY_TOPICID))
		{
			// Rebinding is skipped when the row already shows this topic id, so a recycled row
			// with unchanged data does no work.
			if(DataHelper.IsEmpty(topicid) || topicid.equals(data.get(cfg_key.KEY_TOPICID)) == false)
			{
				try
				{
					// topicid is stored before the casts that may fail. If a later step throws,
					// for example when a missing rank makes the Integer unboxing fail, the partial
					// update stays and a repeat call with the same id is skipped.
					topicid = (String) data.get(cfg_key.KEY_TOPICID);
					setLastPostUid((String) data.get(cfg_key.KEY_UID));
					setRank(((Integer) data.get(cfg_key.KEY_RANK)).intValue(), ((Integer) data.get(cfg_key.KEY_LAST_RANK)).intValue());
					setTopicName((String) data.get(cfg_key.KEY_NAME));
					// The view's tag becomes the topic id, so code holding only the view can tell
					// which topic it shows.
					setTag(topicid);
				}
				catch(Exception e)
				{
					// Bad map contents are swallowed, and the stack trace is printed only when
					// lg.isDebug() is true.
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
