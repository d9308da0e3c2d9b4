/*
 * Lists friends in rows built from at_list_item, grouped under one-letter headers taken from the
 * first pinyin spelling of each name. A row shows its header only when its letter differs from the
 * previous row's letter. It shows its bottom divider only when the next row has the same letter.
 * Letters that sort below 'A' collapse to '*'. Headers group correctly only if the list is already
 * ordered by these letters.
 */
package com.jallemex.Muzzik.IM.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.userlist.PinyinUtils;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;
import util.ui.UIHelper;

public class FriendsListAdapter extends BaseAdapter
{
	private ArrayList<HashMap<String, Object>> list;
	private Context mContext;
	boolean isSearchState = false;
	String keyword = "";
	int fontColorNormal = Color.rgb(0x77, 0x77, 0x77);
	int fontColorTitle = Color.rgb(0x55, 0x55, 0x55);
	
	public FriendsListAdapter(Context context, Handler msg_q, ArrayList<HashMap<String, Object>> list)
	{
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows, so getView and getItem are never asked for one.
		return list == null ? 0 : list.size();
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return VIEW_TYPE_USER_ITEM;
	}
	
	final int VIEW_TYPE_USER_ITEM = 0;

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public void startSearch()
	{
		isSearchState = true;
	}
	
	public void stopSearch()
	{
		isSearchState = false;
	}
	
	public void setKeyword(String keyword_)
	{
		this.keyword = keyword_;
		if(lg.isDebug())
		{
			lg.e(lg.fromHere(), "setKeyword", "keyword = " + keyword);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HashMap<String, Object> item = list.get(position);	
		ViewHolder holder;
		// New rows look up their child views once and keep them in a ViewHolder tag; recycled rows
		// read the holder back.
		if(convertView==null)
		{
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.at_list_item, null);
			holder.avatar =							(ImageView) convertView.findViewById(R.id.contacts_list_avatar);
			holder.name =							(TextView) convertView.findViewById(R.id.contacts_list_name);
			holder.catalog =						(RelativeLayout)convertView.findViewById(R.id.catalog);
			holder.layout =							(RelativeLayout) convertView.findViewById(R.id.layout);
			holder.bottomLine =						(RelativeLayout) convertView.findViewById(R.id.bottom_line);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// '*' stays when the name conversion fails, for example when an empty result makes
		// substring throw.
		String catalog = "*";
		try
		{
			catalog = PinyinUtils.converterToFirstSpell("" + list.get(position).get(cfg_key.KEY_NAME)).substring(0, 1);
			// Letters below 'A', such as digits, become '*': a name starting with "3" is filed
			// under '*'.
			if(catalog.charAt(0) < 'A')
			{
				catalog = "*";
			}
		}
		catch (Exception e)
		{
		}
		// The first row always shows its header.
		if (position == 0)
		{
			holder.catalog.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.VISIBLE);

			boolean needShowBottomLine = false;
			if (position == list.size() - 1)
			{
				needShowBottomLine = false;
			}
			else
			{
				String nextCatalog = "";
				try
				{
					nextCatalog = PinyinUtils.converterToFirstSpell("" + list.get(position + 1).get(cfg_key.KEY_NAME)).substring(0, 1);
				}
				catch (Exception e)
				{
				}
				// Here the next letter is not mapped to '*', so a digit-led next name does not
				// match; a next letter that is literally '*' turns the divider on.
				if (catalog.equals(nextCatalog) || "*".equals(nextCatalog))
				{
					needShowBottomLine = true;
				}
			}
			if (!needShowBottomLine)
				holder.bottomLine.setVisibility(View.GONE);
		}
		else
		{
			// The previous row's letter is normalised the same way as this row's, so consecutive
			// '*' rows share one header.
			String lastCatalog = "*";
			try
			{
				lastCatalog = PinyinUtils.converterToFirstSpell("" + list.get(position - 1).get(cfg_key.KEY_NAME)).substring(0, 1);
				if(lastCatalog.charAt(0) < 'A')
				{
					lastCatalog = "*";
				}
			}
			catch (Exception e)
			{
			}

			if (catalog.equals(lastCatalog))
			{
				holder.catalog.setVisibility(View.GONE);
			}
			else
			{
				holder.catalog.setVisibility(View.VISIBLE);
			}

			if(holder.catalog == null)
			{
				if (lg.isDebug())
					lg.e(lg.fromHere(), "[IMer]", "position:" + position + " " + catalog+" "+list.get(position).get(cfg_key.KEY_NAME));
			}
			// Reset to visible on every bind, because a recycled row may have hidden it earlier.
			holder.bottomLine.setVisibility(View.VISIBLE);

			boolean needShowBottomLine = false;
			if (position == list.size() - 1)
			{
				needShowBottomLine = false;
			}
			else
			{
				String nextCatalog = "";
				try
				{
					nextCatalog = PinyinUtils.converterToFirstSpell("" + list.get(position + 1).get(cfg_key.KEY_NAME)).substring(0, 1);
					if(nextCatalog.charAt(0) < 'A')
					{
						nextCatalog = "*";
					}
				}
				catch (Exception e)
				{
				}
				// Example: "A", then "B" in the next row, gives no divider, which closes the "A"
				// group.
				needShowBottomLine = catalog.equals(nextCatalog);
			}
			if (!needShowBottomLine)
				holder.bottomLine.setVisibility(View.GONE);
		}
		
		// The header text is set even when the header is hidden, so a recycled row shows the right
		// letter when it is revealed.
		UIHelper.InitTextView(mContext, (TextView)holder.catalog.findViewById(R.id.title),
				 3, 14, fontColorTitle, catalog);
		UIHelper.IninAvatar(holder.avatar, (String) item.get(cfg_key.KEY_ID), (String) item.get(cfg_key.KEY_AVATAR));
		// The name view carries the user id as its tag.
		holder.name.setTag((String) item.get(cfg_key.KEY_ID));
		UIHelper.InitTextView(mContext, holder.name, 3, 17, fontColorNormal, ((String)item.get(cfg_key.KEY_NAME))+"  ");
		holder.layout.setBackgroundResource(R.drawable.selector_base);
		return convertView;
	}

	/**
	 * Holds a row's child views so that recycled rows skip findViewById.
	 */
	public class ViewHolder
	{
		public ImageView avatar;
		public TextView name;
		public RelativeLayout catalog;
		public RelativeLayout layout;
		public RelativeLayout bottomLine;
	}
}
