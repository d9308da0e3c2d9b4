/*
 * Builds a swipeable player panel whose pages, dot indicator and page-title callbacks depend on
 * the play mode read from PlayQueue at construction time. The constructor first calls
 * initOptionPannel to set CurrenModel, then builds either three pages (songlist, muzzik, lyric) or
 * the lyric page alone, and opens on the middle page when there are three. Host code then calls
 * register, setHeight, setText and setOnPageListener to wire the pages to its Handler and labels.
 * Incoming Messages go through DispatchMessage to whichever child handles that code, and recycle
 * releases the children and drops the listener.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import java.util.ArrayList;
import java.util.List;

import model.UserInfoPool;

import util.data.lg;

public class NewPlayerUI extends RelativeLayout 
{
	ViewPager playerPager;
	
	RelativeLayout player_indicator;
	/**
	 * Holds the page views in display order; the adapter indexes into it by position, so its order
	 * is the page order.
	 */
	List pagerView;
	
	// 三个小圆点
	ImageView index_songlist,index_msg,index_lyric;
	
	// 声明当前显示的UI模块
	//0:MUZZIK; 1:DOWNLOAD/LOCAL; 2:LIKE; 3:SEARCH;
	int CurrenModel;
	
	/**
	 * Title reported to the page listener when the middle page is selected; set through setText.
	 */
	String playlistInfo;
	
	NewPlayerSonglistItem songlistItem;
	NewPlayerMuzzikItem muzzikItem;
	NewPlayerLyricItem lyricItem;
	
	Handler message_queue;

	
	public NewPlayerUI(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.new_player_ui,this);
		
		pagerView = new ArrayList();
		playerPager = (ViewPager)findViewById(R.id.playerPager);
		player_indicator = (RelativeLayout)findViewById(R.id.player_indicator);
		index_songlist = (ImageView)findViewById(R.id.index_songlist);
		index_msg = (ImageView)findViewById(R.id.index_msg);
		index_lyric = (ImageView)findViewById(R.id.index_lyric);
		
		initOptionPannel();
		
		try
		{
			// CurrenModel was filled in by initOptionPannel just above, so this test depends on
			// that call coming first. Outside mode 0, the full set of pages is built only when
			// PlayQueue.isPlayByMuzzikId() is true; otherwise the dots are hidden and only the
			// lyric page is added.
			if(CurrenModel != 0 && !PlayQueue.isPlayByMuzzikId() )
			{
				player_indicator.setVisibility(View.GONE);
			}
			else
			{
				//创建歌单
				songlistItem = new NewPlayerSonglistItem(getContext());
				pagerView.add(songlistItem);
				
				//创建乐弹
				muzzikItem = new NewPlayerMuzzikItem(getContext());
				pagerView.add(muzzikItem);
				
			}
			
			//创建歌词
			lyricItem = new NewPlayerLyricItem(getContext());
			pagerView.add(lyricItem);
			
			playerPager.setPageMargin(0);
			// Each page is a View kept in pagerView, and the View itself is returned as the page
			// key. isViewFromObject therefore matches by identity, and destroyItem only detaches
			// the view, so the same instances are reused when the pager reattaches them.
			playerPager.setAdapter(new PagerAdapter()
			{
			
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}
			
				@Override
				public Object instantiateItem(View container, int position) 
				{
					((ViewPager)container).addView((View)pagerView.get(position));
					return pagerView.get(position);
				}
				
				@Override
				public CharSequence getPageTitle(int position) {
					return "";
				}
			
				@Override
				public void destroyItem(View container, int position,Object object) {
					((ViewPager)container).removeView((View)pagerView.get(position));
				}
			
				@Override
				public int getCount() {
					return pagerView.size();
				}
			
			});
			
			playerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
			
				@Override
				public void onPageScrollStateChanged(int arg0) 
				{
				}
			
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) 
				{
				}
			
				@Override
				public void onPageSelected(int index) 
				{
					// This repeats the constructor test, so with only a lyric page the handler
					// returns before index 0 could select the songlist dot and call songlistItem,
					// which is null in that case.
					if(CurrenModel != 0 && !PlayQueue.isPlayByMuzzikId() )
					{
						return;
					}
					index_songlist.setImageResource(R.drawable.icon_player_point_unselect);
					index_msg.setImageResource(R.drawable.icon_player_point_unselect);
					index_lyric.setImageResource(R.drawable.icon_player_point_unselect);
					
					if(index == 0)
					{
						index_songlist.setImageResource(R.drawable.icon_player_point_select);
						// The songlist title is only sent when the current play uid is in
						// UserInfoPool, because the name comes from that cached user entry.
						if(pageChaneListner != null && UserInfoPool.isContainUser(PlayQueue.getCurrentPlayUid()))
						{
							pageChaneListner.onPageChange(UserInfoPool.getUserInfo(PlayQueue.getCurrentPlayUid()).getName()+"的歌单");
						}
						songlistItem.onResume();
					}
					else if(1 == index)
					{
						index_msg.setImageResource(R.drawable.icon_player_point_select);
						if(pageChaneListner != null)
							pageChaneListner.onPageChange(playlistInfo);
						
						// Leaving the songlist page for the middle page pauses the songlist child,
						// matching the onResume call made when page 0 is selected.
						songlistItem.onPause();
					}
					else
					{
						index_lyric.setImageResource(R.drawable.icon_player_point_select);
						if(pageChaneListner != null)
							pageChaneListner.onPageChange("歌词");
					}
				}
			
			});	
			
			if(CurrenModel != 0 && !PlayQueue.isPlayByMuzzikId() )
			{
				
			}
			else
			{
				// With three pages, index 1 is the muzzik page, so the panel opens there with
				// songlist on the left and lyric on the right.
				playerPager.setCurrentItem(1);
			}
			
			
		}
		catch(Exception e){}
		
	}
	
	public NewPlayerUI(Context context) 
	{
		this(context,null);
	}
	
	/**
	 * Hands the Handler to every child that was built. The songlist child receives no tag, while
	 * the lyric and muzzik children receive both values.
	 */
	public void register(Handler msgQ ,String tag)
	{
		message_queue = msgQ;
		
		if(lyricItem != null)
		{
			lyricItem.register(message_queue,tag);
		}
		if(muzzikItem != null)
		{
			muzzikItem.register(msgQ, tag);
		}
		if(songlistItem != null)
			songlistItem.register(message_queue);
	}
	
	public void setHeight(int height)
	{
		try
		{
			if(lyricItem != null)
				lyricItem.setHeight(height);
			if(songlistItem != null)
				songlistItem.setHeight(height);
			if(muzzikItem != null)
				muzzikItem.setHeight(height);
			
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Only stored here; the text is sent to the listener the next time page 1 is selected.
	 */
	public void setText(String info)
	{
		playlistInfo = info;
	}
	
	onNewPlayerPageChangeListener pageChaneListner;
	public void setOnPageListener(onNewPlayerPageChangeListener listner)
	{
		pageChaneListner = listner;
	}
	
	/**
	 * Routes a message by its what code: two codes refresh the muzzik child's hot data, one sends
	 * the message to the lyric child and puts the other two children into loading state, one goes
	 * to the lyric child alone, and three go to the songlist child.
	 */
	public void DispatchMessage(Message msg)
	{
		switch(msg.what)
		{
			case 8211:
			case 8234:
			{
				if(muzzikItem != null)
					muzzikItem.initHotData();
				break;
			}
			case 8220:
			{
				lyricItem.DispatchMessage(msg);
				
				if(songlistItem != null)
					songlistItem.Loading();
				
				if(muzzikItem != null)
					muzzikItem.Loading();
				break;
			}
			case 8230:
			{
				lyricItem.DispatchMessage(msg);
				break;
			}
			case 33:
			{
				songlistItem.DispatchMessage(msg);
				break;
			}
			case 37:
			{
				songlistItem.DispatchMessage(msg);
				break;
			}
			case 1056:
			{
				songlistItem.DispatchMessage(msg);
				break;
			}
		}
	}
	
	public void readLyric()
	{
		lyricItem.readLyric();
	}
	
	public void initUserInfo()
	{
		if(muzzikItem != null)
			muzzikItem.initUserInfo();
	}
	
	/**
	 * Maps the PlayQueue play state to CurrenModel through case fall-through. States 1–5, 9 and
	 * 11–13 give 0, states 0 and 8 give 1, state 7 gives 3, and anything else gives 2. For
	 * example, state 8 yields 1, so the constructor builds only the lyric page unless
	 * PlayQueue.isPlayByMuzzikId() is true.
	 */
	public void initOptionPannel()
	{
		if(lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(), "PlayQueue.getCurrentPlayState():"+PlayQueue.getCurrentPlayState());
		CurrenModel = -1 ;
		
		switch(PlayQueue.getCurrentPlayState())
		{
			case 1:
				
			case 2:
				
			case 3:
				
			case 4:
				
			case 5:
				
			case 9:
				
			case 11:
				
			case 12:
				
			case 13:
				CurrenModel = 0;
				if(lg.isDebug()) 
					lg.i(lg.fromHere(), lg._FUNC_(), 
								"-----------------:MUZZIK:------------------["+PlayQueue.getCurrentPlayState()+"]");
				break;
			
			//我的下载
			case 0:
				
				CurrenModel = 1;
				if(lg.isDebug()) 
					lg.i(lg.fromHere(), lg._FUNC_(),
								"-----------------:DOWNLOAD:------------------["+PlayQueue.getCurrentPlayState()+"]");
				break;
				
			//搜素
			case 7:
				
				CurrenModel = 3;
				if(lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(),
						"-----------------:SEARCH:------------------["+PlayQueue.getCurrentPlayState()+"]");
				break;
			
			//本地歌曲
			case 8:
				CurrenModel = 1;
				if(lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(),
						"-----------------:LOCAL:------------------["+PlayQueue.getCurrentPlayState()+"]");
				break;
				
			default:
				CurrenModel = 2;
				if(lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(),
						"-----------------:LIKE:------------------["+PlayQueue.getCurrentPlayState()+"]");
		}
	}
	
	public void recycle()
	{
		if(lyricItem != null)
			lyricItem.recycle();
		
		if(songlistItem != null)
			songlistItem.recycle();
		
		if(muzzikItem != null)
			muzzikItem.recycle();
		
		// Clearing the listener means later page changes send no titles to a host that has been
		// torn down.
		pageChaneListner = null;
	}

	public void onResume() 
	{
		if(muzzikItem != null)
			muzzikItem.onResume();
	}

	public void onPause() 
	{
		if(muzzikItem != null)
			muzzikItem.onPause();
	}

}
