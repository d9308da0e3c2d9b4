/*
 * Lays out a notification list: row 0 is a notification pool, then a version-info row if
 * setVersionInfo was given a map, then one private-chat row per mAppList item, plus one trailing
 * row that becomes a footer when it falls at position 2 or later. With an empty list and
 * hasNotChatRecord() called, a no-chat-record placeholder takes the first slot after the header
 * rows. getItemViewType returns the index of a type code in viewTypes, and getView maps it back to
 * choose the view. getCount, getItemViewType and GetDataPosition share this row arithmetic and
 * must change together.
 */
package com.jallemex.Muzzik.IM.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.Muzzik.IM.view.NoticeNoChatRecord;
import com.jallemex.Muzzik.IM.view.NotificationPrivateChat;
import com.jallemex.Muzzik.IM.view.NotifyPool;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.BaseListViewAdapter;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NotificationClass;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;

public class IMNotificationAdapter extends BaseListViewAdapter
{
	
	/**
	 * Non-null adds a version-info row at position 1 and pushes every chat row down one; only
	 * whether it is null is read here.
	 */
	HashMap<String, String> versionInfo = null;
	boolean hasNotChatRecord = false;

	/** 0:  footer
	 *  1:  notificationpool
	 *  2:  chat 
	 *  9   notify-class
	 *  18  no-chatrecord
	 * */
	ArrayList<Integer> viewTypes = new ArrayList<Integer>();

	public IMNotificationAdapter(Context context, Handler queue, ArrayList<HashMap<String, Object>> list, int ItemLayoutRsrc) {
		super(context, queue, list, ItemLayoutRsrc);
		// ListView only sees indexes into this list, so the insertion order fixes the mapping:
		// code 1→0, 2→1, 9→2, 18→3, 0→4.
		viewTypes.add(1);
		viewTypes.add(2);
		viewTypes.add(9);
		viewTypes.add(18);
		viewTypes.add(0);
	}

	public void hasNotChatRecord()
	{
		hasNotChatRecord = true;
		notifyDataSetChanged();
	}

	public int getViewTypePos( int type )
	{
		int pos = 0;
		for ( Integer code : viewTypes )
		{
			if ( code == type )
				return pos;
			else
				pos++;
		}
		// unknown type falls back to the first entry
		return 0;
	}

	public int getViewTypeFromPos( int pos )
	{
		return viewTypes.get(pos);
	}

	public int GetDataPosition( int position )
	{
		// Example: 3 items without versionInfo put chat rows at positions 1-3, giving data 0-2;
		// with it they sit at 2-4, and the extra -1 still gives 0-2.
		int ret = position - 1 ;
		if ( versionInfo == null )
		{
			// add nothing
		}
		else
		{
			// add 1 when has the view
			ret= position - 1 -1;
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		
		int VIEW_TYPE = 2;
		if( position == 0  )
		{
			VIEW_TYPE = 1;
		}
		else if ( 1 == position )
		{
			if ( versionInfo != null   )
			{
				VIEW_TYPE = 9;
			}
			else if (mAppList.size() == 0 &&  hasNotChatRecord)   
			{
				VIEW_TYPE = 18;
			}
		}
		else if ( 2 == position )
		{
			if ( versionInfo != null && mAppList.size() == 0 && hasNotChatRecord )
			{
				VIEW_TYPE = 18;
			}
			else if ( position == getCount()-1 )
			{
				VIEW_TYPE = 0;
			}
		}
		else if( position == getCount()-1 )
		{
			VIEW_TYPE = 0;
		}
		
		return getViewTypePos(VIEW_TYPE);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return viewTypes.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Example: an empty list with the flag set and no versionInfo gives 2+1=3 rows: pool,
		// placeholder and trailing footer.
		int size =  mAppList.size() + 2;
		if ( 2 == size  && hasNotChatRecord )
		{
			size = size + 1;
		}

		if (  versionInfo != null )
		{
			size = size + 1;
		}
		
		return size ;
	}
	
	/**
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View ret = convertView ;
		try
		{
			switch ( getViewTypeFromPos(getItemViewType(position)) )
			{
			
			case 0:// footer
				ret = convertView;
				if (ret == null) {
					ret = mInflater.inflate(R.layout.request_more_footer, null);
					try{
						((LoadingView) ret.findViewById(R.id.foot_progressBar)).setVisibility(View.GONE);
					}catch(Exception e){}
				}
				break;
			case 1:// notify pool
				ret = convertView;
				if (ret == null || !(ret instanceof NotifyPool)) {
					ret = new NotifyPool( mContext);
					((NotifyPool) ret).register(message_queue, Tag);
				}
				((NotifyPool) ret).UpdateStatus();
				if( mAppList.size() > 0)
				{
					((NotifyPool) ret).showTitle();
				}
				else
				{
					((NotifyPool) ret).hideTitle();
				}
				break;
			case 2: // chat window
				ret = convertView;
				if (ret == null || !(ret instanceof NotificationPrivateChat)) 
				{
					ret = new NotificationPrivateChat( mContext );
					((NotificationPrivateChat) ret).register(message_queue, Tag);
				}
				// If the computed data index is out of range, the exception is swallowed here and
				// the recycled or new row keeps whatever it showed before.
				try
				{
					((NotificationPrivateChat)ret).setData(mAppList.get(GetDataPosition(position)));
				}
				catch ( Exception e )
				{
				}
				break;
			case 9:// version info
				ret = convertView;
				if (ret == null || !(ret instanceof NotificationClass)) 
				{
					ret = null;
					ret = new NotificationClass( mContext);
					((NotificationClass) ret).register(message_queue, Tag);
				}
				((NotificationClass) ret).setViewType(9);
				break;
			case 18:
				ret = convertView;
				if ( ret == null)
				{
					ret = new NoticeNoChatRecord(mContext);
				}
				break;
			default :
				break;
			}
		}
		catch ( Exception e)
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Unlike hasNotChatRecord(), this doesn't call notifyDataSetChanged, so the extra row appears
	 * only after the next refresh.
	 */
	public void setVersionInfo( HashMap<String, String> info )
	{
		versionInfo = info;
	}

	/**
	 * @功能： 设置  adapter 的名称
	 */
	public void setAdapterName(String adapterName) {
		Tag = adapterName;
	}

}
