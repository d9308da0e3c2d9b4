/*
 * Renders a chat conversation from a list of message maps, choosing each row's view from the
 * message type and from whether the sender uid equals the current user's id. Each view type has an
 * internal code, and viewTypes maps these codes to the contiguous indices that the ListView
 * expects, through getViewTypePos and getViewTypeFromPos. Loading() and StopLoading() add or
 * remove a loading row at position 0, and getPosition shifts the other positions by one while that
 * row shows, so getCount, getItemViewType and getView stay consistent. Message rows except play
 * info also get the previous message's time through CheckTime.
 */
package com.jallemex.Muzzik.IM.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.IM.view.ChatItemListenTogetherRecord;
import com.jallemex.Muzzik.IM.view.ChatItemMusicInfo;
import com.jallemex.Muzzik.IM.view.ChatItemNotice;
import com.jallemex.Muzzik.IM.view.ChatItemOther;
import com.jallemex.Muzzik.IM.view.ChatItemSelf;
import com.jallemex.Muzzik.IM.view.ChatItemShareMuzzikOther;
import com.jallemex.Muzzik.IM.view.ChatItemShareMuzzikSelf;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.BaseListViewAdapter;
import com.jallemex.Muzzik.adapter.footerViewHolder;
import com.jallemex.Muzzik.view.LoadingView;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class FriendChatAdapter extends BaseListViewAdapter
{
	public FriendChatAdapter(Context context, Handler msg_queue, ArrayList<HashMap<String, Object>> appList, int resource)
	{
		super(context, msg_queue, appList, resource);
		// The order of these additions fixes each type's index: VIEW_TYPE_OTHER is 0 and
		// VIEW_TYPE_NOTSUPPOURT is 10. Field initializers have already run at this point, so the
		// list exists.
		viewTypes.add(VIEW_TYPE_OTHER);
		viewTypes.add(VIEW_TYPE_SELF);
		viewTypes.add(VIEW_TYPE_OTHER_PLAY);
		viewTypes.add(VIEW_TYPE_SELF_PLAY);
		viewTypes.add(VIEW_TYPE_PLAY_INFO);
		viewTypes.add(VIEW_TYPE_NOTICE_STAY_OTHER);
		viewTypes.add(VIEW_TYPE_NOTICE_STAY_SELF);
		viewTypes.add(VIEW_TYPE_QRCODE_SCAN);
		viewTypes.add(VIEW_TYPE_LOADING);
		viewTypes.add(VIEW_TYPE_LISTEN_TOGETHER);
		viewTypes.add(VIEW_TYPE_NOTSUPPOURT);
	}
	
	/**
	 * Only the indices into this list reach the ListView as view types, and getViewTypeCount
	 * reports its size, 11.
	 */
	ArrayList<Integer> viewTypes = new ArrayList<Integer>();
	
	final int VIEW_TYPE_OTHER = 20;
	final int VIEW_TYPE_SELF = 30;

	final int VIEW_TYPE_LOADING = 0;
	
	final int VIEW_TYPE_SELF_PLAY = 31;
	final int VIEW_TYPE_PLAY_INFO = 33;
	final int VIEW_TYPE_NOTICE_STAY_SELF = 32;
	final int VIEW_TYPE_NOTICE_STAY_OTHER = 22;
	final int VIEW_TYPE_OTHER_PLAY = 21;
	
	final int VIEW_TYPE_LISTEN_TOGETHER = 35;
	
	final int VIEW_TYPE_NOTSUPPOURT = 36;
	final int VIEW_TYPE_QRCODE_SCAN = 34;
	
	boolean isLoading = false;
	
	/**
	 * Shows the loading row at the top and refreshes the list, so every message moves down one
	 * position until StopLoading is called.
	 */
	public void Loading()
	{
		isLoading = true;
		this.notifyDataSetChanged();
	}
	
	public void StopLoading()
	{
		isLoading = false;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Converts a list position to an index in mAppList. While loading, position 1 maps to index 0;
	 * position 0 would map to -1, so callers handle the loading row before calling this.
	 */
	public int getPosition(int position)
	{
		if(isLoading)
		{
			return position - 1;
		}
		return position;
	}
	
	/**
	 * 根据消息类型获得该位置对应的ViewType下标
	 * */
	@Override
	public int getItemViewType(int position)
	{
		// This default stays for unrecognised types and for any exception below, so such messages
		// render as another user's text bubble.
		int VIEW_TYPE = VIEW_TYPE_OTHER;
		try
		{
			// Checked before any data is read, because position 0 has no message while the loading
			// row shows.
			if(position == 0 && isLoading)
				return getViewTypePos(VIEW_TYPE_LOADING);
			
			boolean isSelf = false;
			HashMap<String, Object> data = mAppList.get(getPosition(position));
			// isSelf is set only when the uid is present, non-empty and equal to
			// UserProfile.getId(); every other case counts as another user.
			if(data.containsKey(cfg_key.KEY_UID))
			{
				String uid = (String)data.get(cfg_key.KEY_UID);
				if(!DataHelper.IsEmpty(uid))
				{
					if(uid.equals(UserProfile.getId()))
						isSelf = true;
				}
			}
			// A missing type makes equals throw a NullPointerException, which is caught below and
			// leaves the default type.
			String type = (String)data.get(cfg_key.IM.MESSAGE_TYPE);
			if(type.equals(cfg_key.IM.MESSAGE_TYPE_TEXT))
			{
				if(isSelf)
					VIEW_TYPE = VIEW_TYPE_SELF;
				else
					VIEW_TYPE = VIEW_TYPE_OTHER;
			}
			else if(type.equals(cfg_key.IM.MESSAGE_TYPE_MUZZIK))
			{
				if(isSelf)
					VIEW_TYPE = VIEW_TYPE_SELF_PLAY;
				else
					VIEW_TYPE = VIEW_TYPE_OTHER_PLAY;
			}
			else if(type.equals(cfg_key.IM.MESSAGE_TYPE_PLAY_INFO))
			{
				VIEW_TYPE = VIEW_TYPE_PLAY_INFO;
			}
			else if(type.equals(cfg_key.IM.MESSAGE_TYPE_STAY_INFO))
			{
				// A true flag gives NOTICE_STAY_OTHER; a false or absent flag gives
				// NOTICE_STAY_SELF.
				if(data.containsKey(cfg_key.IM.SYN_STAY_IN_CHAT_WINDOW))
				{
					if(((Boolean)data.get(cfg_key.IM.SYN_STAY_IN_CHAT_WINDOW)).booleanValue())
					{
						VIEW_TYPE = VIEW_TYPE_NOTICE_STAY_OTHER;
					}
					else
					{
						VIEW_TYPE = VIEW_TYPE_NOTICE_STAY_SELF;
					}
				}
				else
				{
					VIEW_TYPE = VIEW_TYPE_NOTICE_STAY_SELF;
				}
			}
			else if(type.equals(cfg_key.IM.MESSAGE_TYPE_SCAN))
			{
				VIEW_TYPE = VIEW_TYPE_QRCODE_SCAN;
			}
			else if(type.equals(cfg_key.IM.MESSAGE_TYPE_PLAY_MUZZIK))
			{
				// Play-muzzik messages share the QR-scan type, so both end up drawn by
				// ChatItemNotice.
				VIEW_TYPE = VIEW_TYPE_QRCODE_SCAN;
			}
			else if(type.equals(cfg_key.IM.MESSAGE_TYPE_LISTENTOGETHER))
			{
				VIEW_TYPE = VIEW_TYPE_LISTEN_TOGETHER;
			}
			else if(type.equals(cfg_key.IM.MESSAGE_TYPE_NOT_SUPPORT_IM))
			{
				VIEW_TYPE = VIEW_TYPE_NOTSUPPOURT;
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
		// Returns the index in viewTypes, not the internal code.
		return getViewTypePos(VIEW_TYPE);
	}
	
	/**
	 * Linear search over viewTypes; for example, 35 (listen together) returns 9. A code that is
	 * not found returns 0, which is the index of VIEW_TYPE_OTHER.
	 */
	public int getViewTypePos(int type)
	{
		int i = 0;
		for(Integer tmp: viewTypes)
		{
			if(tmp == type)
			{
				return i;
			}
			i++;
		}
		return 0;
	}
	
	/**
	 * Inverse of getViewTypePos; pos must lie between 0 and viewTypes.size() - 1, or get throws.
	 */
	public int getViewTypeFromPos(int pos)
	{
		return viewTypes.get(pos);
	}
	
	@Override
	public int getViewTypeCount()
	{
		return viewTypes.size(); 
	}
	@Override
	public int getCount()
	{
		// Messages plus one while the loading row shows: 5 messages give a count of 6.
		int size = mAppList.size();
		if(isLoading)
			size++;
		return size;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		// Turns the index back into an internal code so the switch can use the named constants.
		switch (getViewTypeFromPos(getItemViewType(position)))
		{
			case VIEW_TYPE_OTHER:
			{
				// A recycled view is reused only if it is of the matching class; otherwise a new
				// one is created and registered with message_queue and Tag.
				if (convertView == null || !(convertView instanceof ChatItemOther))
				{
					view = new ChatItemOther(mContext);
					((ChatItemOther)view).register(message_queue, Tag);
				}
				else 
				{
					view = convertView;
				}
				try
				{
					final int pos = getPosition(position);
					((ChatItemOther)view).setData(mAppList.get(pos), isScrollFast(), isScrollSlow(), isScrollVerySlow());
					// The first message gets 0 as its previous time; each later message gets the
					// KEY_TIME of the entry just before it.
					if(pos == 0)
						((ChatItemOther)view).CheckTime((long)0);
					else
						((ChatItemOther)view).CheckTime((Long)mAppList.get(pos - 1).get(cfg_key.KEY_TIME));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
						// Logs the raw position and the loading flag, which together show how
						// getPosition shifted the index.
						lg.i(lg.fromHere(), lg._FUNC_(), "pos:"+position+" isLoading:"+isLoading);
					}
				}
				break;
			}
			case VIEW_TYPE_SELF:
			{
				if (convertView == null || !(convertView instanceof ChatItemSelf))
				{
					view = new ChatItemSelf(mContext);
					((ChatItemSelf)view).register(message_queue, Tag);
				}
				else 
				{
					view = convertView;
				}
				try
				{
					final int pos = getPosition(position);
					((ChatItemSelf)view).setData(mAppList.get(pos), isScrollFast(), isScrollSlow(), isScrollVerySlow());
					if(pos == 0)
						((ChatItemSelf)view).CheckTime((long)0);
					else
						((ChatItemSelf)view).CheckTime((Long)mAppList.get(pos - 1).get(cfg_key.KEY_TIME));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			case VIEW_TYPE_SELF_PLAY:
			{
				if (convertView == null || !(convertView instanceof ChatItemShareMuzzikSelf))
				{
					view = new ChatItemShareMuzzikSelf(mContext);
					((ChatItemShareMuzzikSelf)view).register(message_queue, Tag);
				}
				else 
				{
					view = convertView;
				}
				try
				{
					final int pos = getPosition(position);
					((ChatItemShareMuzzikSelf)view).setData(mAppList.get(pos), isScrollFast(), isScrollSlow(), isScrollVerySlow());
					if(pos == 0)
						((ChatItemShareMuzzikSelf)view).CheckTime((long)0);
					else
						((ChatItemShareMuzzikSelf)view).CheckTime((Long)mAppList.get(pos - 1).get(cfg_key.KEY_TIME));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			case VIEW_TYPE_OTHER_PLAY:
			{
				if (convertView == null || !(convertView instanceof ChatItemShareMuzzikOther))
				{
					view = new ChatItemShareMuzzikOther(mContext);
					((ChatItemShareMuzzikOther)view).register(message_queue, Tag);
				}
				else 
				{
					view = convertView;
				}
				try
				{
					final int pos = getPosition(position);
					((ChatItemShareMuzzikOther)view).setData(mAppList.get(pos), isScrollFast(), isScrollSlow(), isScrollVerySlow());
					if(pos == 0)
						((ChatItemShareMuzzikOther)view).CheckTime((long)0);
					else
						((ChatItemShareMuzzikOther)view).CheckTime((Long)mAppList.get(pos - 1).get(cfg_key.KEY_TIME));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			// These four kinds all use ChatItemNotice, which registers with the queue but no tag.
			case VIEW_TYPE_NOTICE_STAY_SELF:
			case VIEW_TYPE_NOTICE_STAY_OTHER:
			case VIEW_TYPE_QRCODE_SCAN:
			case VIEW_TYPE_NOTSUPPOURT:
			{
				if (convertView == null || !(convertView instanceof ChatItemNotice))
				{
					view = new ChatItemNotice(mContext);
					((ChatItemNotice)view).register(message_queue);
				}
				else 
				{
					view = convertView;
				}
				try
				{
					final int pos = getPosition(position);
					((ChatItemNotice)view).setData(mAppList.get(pos), isScrollFast(), isScrollSlow(), isScrollVerySlow());
					if(pos == 0)
						((ChatItemNotice)view).CheckTime((long)0);
					else
						((ChatItemNotice)view).CheckTime((Long)mAppList.get(pos - 1).get(cfg_key.KEY_TIME));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			case VIEW_TYPE_LISTEN_TOGETHER:
			{
				if (convertView == null || !(convertView instanceof ChatItemListenTogetherRecord))
				{
					view = new ChatItemListenTogetherRecord(mContext);
					((ChatItemListenTogetherRecord)view).register(message_queue, Tag);
				}
				else 
				{
					view = convertView;
				}
				try
				{
					final int pos = getPosition(position);
					((ChatItemListenTogetherRecord)view).setData(mAppList.get(pos), isScrollFast(), isScrollSlow(), isScrollVerySlow());
					if(pos == 0)
						((ChatItemListenTogetherRecord)view).CheckTime((long)0);
					else
						((ChatItemListenTogetherRecord)view).CheckTime((Long)mAppList.get(pos - 1).get(cfg_key.KEY_TIME));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			case VIEW_TYPE_PLAY_INFO:
			{
				if (convertView == null || !(convertView instanceof ChatItemMusicInfo))
				{
					view = new ChatItemMusicInfo(mContext);
					((ChatItemMusicInfo)view).register(message_queue, Tag);
				}
				else 
				{
					view = convertView;
				}
				try
				{
					// Play info rows are bound without CheckTime, so they get no previous-message
					// time.
					final int pos = getPosition(position);
					((ChatItemMusicInfo)view).setData(mAppList.get(pos), isScrollFast(), isScrollSlow(), isScrollVerySlow());
				}
				catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			case VIEW_TYPE_LOADING:
			{
				if (convertView == null)
				{
					// The loading row reuses the footer layout with the finish mark hidden,
					// leaving only the progress indicator.
					view = mInflater.inflate(R.layout.request_more_footer, null);
					view.findViewById(R.id.foot_load_finish).setVisibility(View.GONE);
				}
				else
				{
					view = convertView;
				}
				break;
			}
		}
		// Reached when no case matched, so the empty result is counted under Tag.
		if (view == null)
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, Tag);
		}
		return view;
	}
	/**
	 * Fills the holder with the footer's progress view and finish image, attaches the holder as
	 * the view's tag and returns the same view.
	 */
	public View getfooterView(View view , footerViewHolder fhv)
	{
		fhv.progress = (LoadingView) view.findViewById(R.id.foot_progressBar);
		fhv.load_finish = (ImageView) view.findViewById(R.id.foot_load_finish);
		view.setTag(fhv);
		return view;
	}
	public void setAdapterName(String tag)
	{
		this.Tag = tag;
	}
	public String getAdapterName()
	{
		return Tag;
	}
}
