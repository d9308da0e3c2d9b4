/*
 * Binds a list of user maps to rows that show an avatar, a name and an optional letter header,
 * with names found in AtUserPool drawn in a highlight colour. The first contactCount entries form
 * one section under a recent-contacts title. The remaining entries are grouped by the first letter
 * of their pinyin first-spell: a header appears where the letter changes, and the divider is
 * hidden on the row before each change. The constructor keeps the caller's list reference, so the
 * caller's later changes to it show after notifyDataSetChanged.
 */
package com.jallemex.Muzzik.activity.userlist;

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
import com.jallemex.Muzzik.view.StartSearchView;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

import util.data.lg;
import util.ui.UIHelper;

public class ContactsAdapter extends BaseAdapter
{

	private ArrayList< HashMap<String, Object> > list ;
	private Context father ;
	/**
	 * Index of the first entry after the recent-contacts section; entries 0 to contactCount-1 are
	 * drawn as recent contacts, and the row at exactly contactCount takes its own boundary branch
	 * in getView.
	 */
	int contactCount = 0 ;
	private Handler message_queue ;
	boolean isSearchState = false ;
	String keyword = "" ;
	int fontColorNormal = Color.rgb(119, 119, 119);
	int fontColorChosen = Color.rgb(102, 160, 209);
	int fontColorTitle = Color.rgb(85, 85, 85);
	
	final int VIEW_TYPE_USER_ITEM			= 0 ;
	final int VIEW_TYPE_NOTICE_SEARCH_ITEM	= 1 ;
	
	public ContactsAdapter(Context context , Handler msg_q , ArrayList< HashMap< String , Object > > list)
	{
		this.father = context;
		this.list = list;
		this.message_queue = msg_q ;
	}

	@Override
	public int getCount()
	{
		return this.list==null ? 0 : this.list.size();
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		return VIEW_TYPE_USER_ITEM ;
	}
	
	@Override
	public int getViewTypeCount() 
	{
		// Reports two row kinds so the list keeps recycled views of each kind apart;
		// getItemViewType must return a value below this count.
		return 2;
	}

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

	public void setContactCount( int contactCount_ )
	{
		this.contactCount = contactCount_ ;
		if ( lg.isDebug() )
		{
			lg.e(lg.fromHere() , "setContactCount" ,"contactCount = " + contactCount_  ) ;
		}
	}
	
	public void startSearch()
	{
		this.isSearchState = true ;
	}
	
	public void stopSearch()
	{
		this.isSearchState = false ;
	}
	
	public void setKeyword( String kw )
	{
		keyword = kw ;
		if ( lg.isDebug() )
		{
			lg.e(lg.fromHere() , "setKeyword" , "keyword = " + keyword ) ;
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if ( VIEW_TYPE_NOTICE_SEARCH_ITEM == getItemViewType(position) )
		{
			if ( null == convertView )
			{
				convertView = new StartSearchView(father) ;
				((StartSearchView)convertView).setTitle("通过网络搜索: ");
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if ( message_queue != null )
						{
							message_queue.sendEmptyMessage(50);
						}
					}
				});
			}
			((StartSearchView)convertView).setNoticeWord(keyword);
		}
		else
		{
			// Rows are recycled: a reused convertView already carries its ViewHolder as its tag,
			// so the child lookups run only when a row is first inflated.
			final HashMap<String, Object > item = list.get(position);
			ViewHolder holder ;
			if ( null == convertView )
			{
				holder = new ViewHolder() ;
				convertView = LayoutInflater.from(father).inflate(R.layout.at_list_item , null);
				holder.avatar = (ImageView)convertView.findViewById(R.id.contacts_list_avatar);
				holder.name = (TextView)convertView.findViewById(R.id.contacts_list_name);
				holder.catalog = (RelativeLayout)convertView.findViewById(R.id.catalog);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
				holder.bottomLine = (RelativeLayout)convertView.findViewById(R.id.bottom_line);
				convertView.setTag(holder);
			}
			else
			{
				// use cache
				holder = (ViewHolder) convertView.getTag();
			}
			
			// c is the section letter: the first character of the name's pinyin first-spell, or
			// '*' when it sorts below 'A', as digits do. If the conversion throws, for example
			// when substring(0, 1) meets an empty first-spell, c stays empty.
			String c = "" ;
			try
			{
				c = PinyinUtils.converterToFirstSpell(list.get(position)
						.get(cfg_key.KEY_NAME)+"").substring(0, 1);
				if ( c.charAt(0) < 'A' )
				{
					c = "*" ;
				}
			}
			catch (Exception e)
			{
				lg.isDebug();
			}
			
			
			// Recent-contacts section: only its first row shows the header, titled in the user's
			// language, and its last row drops the divider to close the section.
			if ( position < contactCount )
			{
				if ( position == 0 )
				{
					holder.catalog.setVisibility(View.VISIBLE);
					UIHelper.InitTextView(father, (TextView)(holder.catalog.findViewById(R.id.title)) , 
							3 , 14.0f, fontColorTitle, 
							UserProfile.isChinese() ? "最近联系人" :"Recent Contacts");
				}
				else
				{
					holder.catalog.setVisibility(View.GONE);
				}
				holder.bottomLine.setVisibility(View.VISIBLE);
				if ( position == contactCount - 1 )
				{
					holder.bottomLine.setVisibility(View.GONE);
				}
			}
			else if ( contactCount == position )
			{
				holder.catalog.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.VISIBLE);
				
				boolean hasNextSame = true ;
				if ( position == list.size() - 1 )
				{
					hasNextSame = false ;
				}
				else
				{ 
					String nextc = "" ;
					try
					{
						nextc = PinyinUtils.converterToFirstSpell(
								list.get(position+1).get(cfg_key.KEY_NAME)+"").substring(0, 1);
					}
					catch (Exception e) {}
					if ( c.equals(nextc) )
					{
						hasNextSame = true ;
					}
					else
					{
						// not same
						hasNextSame = false ;
					}
				}
				
				if ( false == hasNextSame )
				{
					holder.bottomLine.setVisibility(View.GONE);
				}
				
				c = "*" ;
			}
			else
			{
				// normal
				
				// check up catalog
				String p = "" ;
				// Letter rows show a header only when their letter differs from the previous row's
				// and is not '*'. Example: a previous row 'A' and this row 'B' give a visible
				// header titled 'B'; a second 'B' below it hides its header.
				try
				{
					p = PinyinUtils.converterToFirstSpell(""+
							list.get(position-1).get(cfg_key.KEY_NAME)).substring(0, 1);
					if ( p.charAt(0) < 'A' )
					{
						p = "*" ;
					}
				} catch (Exception e) {}
				if ( c.equals(p) || "*".equals(c) )
				{
					// no need show , have show up item catalog
					holder.catalog.setVisibility(View.GONE);
				}
				else
				{
					// need show catalog
					holder.catalog.setVisibility(View.VISIBLE);
				}
				// The divider stays only when the next row shares this letter, so each letter
				// group ends without a line and the last row never has one.
				boolean hasNextSame = true ;
				
				{// check down bottom
					holder.bottomLine.setVisibility(View.VISIBLE);
					if ( position == list.size() - 1 )
					{
						hasNextSame = false ;
					}
					else
					{
						String nextc = "" ;
						
						try
						{
							nextc = PinyinUtils.converterToFirstSpell(list.get(position+1).get(cfg_key.KEY_NAME)+"").substring(0, 1);
							if ( nextc.charAt(0) < 'A' )
							{
								nextc = "*" ;
							}
						}
						catch (Exception e) {}
						
						if ( c.equals(nextc) )
						{
							hasNextSame = true ;
						}
						else
						{
							// not same
							hasNextSame = false ;
						}
					}
					if ( false == hasNextSame )
					{
						holder.bottomLine.setVisibility(View.GONE);
					}
					
				}
			}
			// Headers outside the recent section are titled with the letter; the recent header got
			// its title above.
			if ( position >= contactCount )
			{
				UIHelper.InitTextView(father, (TextView)(holder.catalog.findViewById(R.id.title)) , 
						3 , 14.0f, fontColorTitle, c);
			}
			UIHelper.IninAvatar(holder.avatar, (String)item.get(cfg_key.KEY_ID), (String)item.get(cfg_key.KEY_AVATAR));

			int fc = fontColorNormal ;
			if ( AtUserPool.isContain((String)item.get(cfg_key.KEY_NAME)))
			{
				fc = fontColorChosen ;
			}
			UIHelper.InitTextView(father, holder.name, 3 , 17.0f, fc, 
					(String)item.get(cfg_key.KEY_NAME) + "  ");
			holder.layout.setBackgroundResource(R.drawable.selector_base);
		}

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so getView can skip findViewById when the row is
	 * reused.
	 */
	public final class ViewHolder
	{
		public ImageView avatar ;
		public TextView  name ;
		public RelativeLayout layout ;
		public RelativeLayout bottomLine ;
		public RelativeLayout catalog ;
	}
	
	
}
