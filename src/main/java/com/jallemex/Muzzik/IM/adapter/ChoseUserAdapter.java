/*
 * Adapts a list of user maps for a pick-a-user list and always adds one extra row after the users.
 * getItemViewType picks the row kind from the position and the list size. getView then builds or
 * reuses the matching view: a BaseUserItem for each user, a NoticeNoChatRecord when the list is
 * empty, or a footer in its finished state. If no view was produced, a counter tagged with
 * adapterName is sent through Analyser.
 */
package com.jallemex.Muzzik.IM.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.Muzzik.IM.view.NoticeNoChatRecord;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.BaseListViewAdapter;
import com.jallemex.Muzzik.view.BaseUserItem;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;
import util.net.Analyser;

public class ChoseUserAdapter extends BaseListViewAdapter
{
	/**
	 * Used as the tag when new BaseUserItem rows are registered and as the label on the empty-view
	 * report; a row keeps the value in force when it was created.
	 */
	String adapterName = "ChoseUserAdapter";
	public ChoseUserAdapter(Context context, Handler msg_queue, ArrayList<HashMap<String, Object>> appList, int resource)
	{
		super(context, msg_queue, appList, resource);
	}
	public void setNoticeInfo(int resid , int icon)
	{
		this.notice_resid = resid;
	}
	int notice_resid;
	final int VIEW_TYPE_USERLIST_ITEM = 0;
	final int VIEW_TYPE_NOTICE = 1;
	final int VIEW_TYPE_LOADING = 2;
	@Override
	public int getCount()
	{
		// The extra slot holds either the notice or the footer: 3 users give a count of 4 with the
		// footer at position 3, and 0 users give a count of 1 with the notice at position 0.
		return mAppList.size() + 1; 
	}
	@Override
	public int getViewTypeCount()
	{
		return 3; 
	}
	@Override
	public int getItemViewType(int position)
	{
		// Checked first because with an empty list position 0 also equals the size and would
		// otherwise be taken as the footer.
		if(mAppList.size() == 0) return VIEW_TYPE_NOTICE;
		if(mAppList.size() == position) return VIEW_TYPE_LOADING;
		return VIEW_TYPE_USERLIST_ITEM;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		switch (getItemViewType(position))
		{
			case VIEW_TYPE_USERLIST_ITEM:
			{
				if (convertView == null)
				{
					view = new BaseUserItem(mContext);
					((BaseUserItem)view).register(message_queue, adapterName);
					((BaseUserItem)view).addClickEffition();
				}
				else 
				{
					view = convertView;
				}
				// Binding errors are swallowed, and the stack trace prints only in debug builds,
				// so the row view is still returned.
				try
				{
					((BaseUserItem)view).setDataForChose(mAppList.get(position));
					((BaseUserItem)view).hideButton();
				}
				catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			case VIEW_TYPE_NOTICE:
			{
				if (convertView == null)
				{
					if (convertView == null)
					{
						view = new NoticeNoChatRecord(mContext);
					}
				}
				else
				{
					view = convertView;
				}
				break;
			}
			case VIEW_TYPE_LOADING:
			{
				if (convertView == null)
				{
					// The shared footer layout is shown with its progress bar hidden and its
					// finish mark visible, so this row never shows a spinner.
					view = mInflater.inflate(R.layout.request_more_footer, null);
					view.findViewById(R.id.foot_progressBar).setVisibility(View.GONE);
					view.findViewById(R.id.foot_load_finish).setVisibility(View.VISIBLE);
				}
				else
				{
					view = convertView;
				}
				break;
			}
		}
		if (view == null)
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}
		return view;
	}
	public void setAdapterName(String tag)
	{
		this.adapterName = tag;
	}
	
	public String getAdapterName()
	{
		return adapterName;
	}
}
