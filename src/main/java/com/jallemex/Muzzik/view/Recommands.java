/*
 * Builds a recommendations page: a topic section, a user section and three music slots inside a
 * scroll view, topped by a pull-to-refresh header. The owner forwards touches to
 * DispatchTouchMessage, which moves a state number shared with HeaderViewEx. A release in state 1
 * calls the OnRefreshListener, and the owner calls onRefreshComplete once new data is in.
 * setMuzzikData fills the three slots from a JSON list, advancing a stored start offset by three
 * per call. Only the attribute constructor inflates and binds the children; other methods fan out
 * to them.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;

import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.TwDetailPool;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;


public class Recommands extends LinearLayout
{
	public RecommandTopic   recommand_topic;
	public RecommandUser    recommand_user;
	
	public RecommandMuzzik  recommand_muzzik_1;
	public RecommandMuzzik  recommand_muzzik_2;
	public RecommandMuzzik  recommand_muzzik_3;
	
	public Context mContext;
	
	public Handler message_queue;
	public ScrollView container;
	public HeaderViewEx headView;
	/**
	 * Set when this view asks its listener for a refresh; cleared by onRefreshComplete after it
	 * scrolls back.
	 */
	private boolean hasRequestNewData = false;
	/**
	 * The y position the current pull distance is measured from.
	 */
	int startY;
	
	TextView  tv_title;
	String tag;
	
	/**
	 * isRecored marks that the current drag has its anchor startY; isRefreshable gates whether
	 * touches may drive the header.
	 */
	private boolean isRecored;
	private boolean isRefreshable;
	
	public String getRecommandTopicTitle()
	{
		return recommand_topic.getTitle();
	}
	public String getRecommandUserTitle()
	{
		return recommand_user.getTitle();
	}
	/**
	 * The music section title is not read back here; setMuzzikTitle writes it straight to
	 * tv_title.
	 */
	public String getRecommandMuzzikTitle()
	{
		return "";
	}
	
	
	/**
	 * This constructor neither inflates nor calls init, so every child field stays null.
	 */
	public Recommands(Context context)
	{
		super(context);
	}
	
	public Recommands(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.recommands, this);
		
		init();
	}
	
	/**
	 * Each section gets the caller's tag plus a suffix; the three music slots share one suffix.
	 */
	public void register(Handler m, String tag)
	{
		message_queue = m;
		this.tag = tag;
		recommand_topic.register(m, tag + ".RecommandTopic");
		recommand_user.register(m, tag + ".RecommandUser");
		
		recommand_muzzik_1.register(m, tag + ".RecommandMuzzik" );
		recommand_muzzik_2.register(m, tag + ".RecommandMuzzik");
		recommand_muzzik_3.register(m, tag + ".RecommandMuzzik");
	}
	
	public void init()
	{
		recommand_topic = (RecommandTopic)this.findViewById(R.id.recommand_topic);
		recommand_user = (RecommandUser)this.findViewById(R.id.recommand_user);
		recommand_muzzik_1 = ( RecommandMuzzik )findViewById( R.id.recommand_muzzik_1 );
		recommand_muzzik_2 = ( RecommandMuzzik )findViewById( R.id.recommand_muzzik_2 );
		recommand_muzzik_3 = ( RecommandMuzzik )findViewById( R.id.recommand_muzzik_3 );
		
		container = (ScrollView)findViewById(R.id.rmd_containers);
		headView = (HeaderViewEx)findViewById(R.id.header);
		tv_title = (TextView)findViewById(R.id.recommand_title_3);
		tv_title.setTextColor(Color.rgb(119, 119, 119));
		tv_title.setTextSize(15);
		
		// The header is measured before onRefreshComplete resets it. The container then scrolls
		// down by the header's height so the page starts with the header out of sight.
		initHeadView();
			onRefreshComplete();
			container.scrollTo(0, headView.getheadContentHeight());

	}
	
	/**
	 * Pull state shared with HeaderViewEx: initHeadView sets 0, onRefreshComplete sets 4, and per
	 * the note below 1 means pulled far enough and 2 means refreshing.
	 */
	int state;
	public void onRefreshComplete()
	{
		isRefreshable = true;
		state = 4;
		headView.reset();
		headView.changeHeaderViewByState(state);
		
		// Only runs after a refresh this view itself requested through onRefresh.
		if( hasRequestNewData )
		{
			container.scrollTo( 0 , ( int )-container.getScaleY());
			hasRequestNewData = false;
		}
	}
	
	
	/**
	 * Takes the action and y instead of a MotionEvent; the owner must forward down, move and up
	 * for the pull to work.
	 */
	public void DispatchTouchMessage(int touch_action, int event_y)
	{
		switch(touch_action)
		{
		case MotionEvent.ACTION_DOWN:
			startY = event_y;
			
			// A pull is only armed when this view is at scroll position 0 at touch down.
			if(getScrollY() == 0)
			{
				isRefreshable = true;
			}
			else
			{
				isRefreshable = false;
			}
			
			break;
		case MotionEvent.ACTION_UP:
			if (isRefreshable)
			{
				// 2: refreshing, 1: pulled far enough to refresh
				if( 2 != state )
				{
					if (1 == state)
					{
						onRefresh();
					}
					state = headView.DealWithPullDownActionUp( state );
				}
				isRecored = false;
				headView.UnsetBack();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			
			if (isRefreshable && 2 != state)
			{
				// The first move of an armed drag resets startY to its own y, so pull distance
				// counts from that move, not from touch down.
				if (!isRecored)
				{
					isRecored = true;
					startY = event_y;
				}

				state = headView.DealWithPullDownActionMove(state, isRecored, startY, event_y);
			}
			break;
		}
	}
	

	/**
	 * Without a listener nothing is requested and hasRequestNewData stays false, so
	 * onRefreshComplete will not scroll.
	 */
	private void onRefresh()
	{
		if (refreshListener != null)
		{
			hasRequestNewData = true;
			refreshListener.onRefresh();
		}
	}
	
	private OnRefreshListener refreshListener;
	/**
	 * Setting a listener also arms refreshing straight away.
	 */
	public void setonRefreshListener(OnRefreshListener onRefreshListener)
	{
		refreshListener = onRefreshListener;
		isRefreshable = true;
	}
	
	public void setTopicTitle(String title)
	{
		recommand_topic.setTitle(title);
	}
	public void setTopicData(ArrayList< HashMap< String, Object > > data)
	{
		recommand_topic.setData( data );
	}
	
	public void setUserTitle(String title)
	{
		recommand_user.setTitle(title);
	}
	
	public void setUserData(ArrayList< HashMap< String, Object > > data)
	{
		recommand_user.setData( data );
	}
	
	public void setMuzzikTitle(String title)
	{
		tv_title.setText(title);
	}

	public void setMuzzikData( JSONObject jsonObject)
	{
		// split the data into 3 part, display them on the layout.
		try
		{
			JSONArray jsonArray;
			// The list key depends on whether the response carries the isLucVersion marker.
			if( jsonObject.has( cfg_key.LUC.isLucVersion ))
			{
				jsonArray = jsonObject.getJSONArray( cfg_key.LUC.list );
			}
			else
			{
				jsonArray = jsonObject.getJSONArray( cfg_key.KEY_MUZZIK_LST );
			}
			int length = jsonArray.length();
			int index = 0;
			
			// The start offset is stored under the MD5 of the cached recommendation string, so a
			// different cached list starts from a fresh offset.
			String md5 = DataHelper.stringToMD5( TwDetailPool.cacheRecommandMuzziksJsonString );
			String value = ConfigHelper.ReadConfig( cfg_cache.lastCacheRecmdMuzzikPos , mContext, md5);
			
			// Offsets run 0, 3, 6, 9; the next step gives 12, which is over 9 and wraps to 0, so a
			// fifth call shows the first three items again.
			if( DataHelper.IsEmpty( value ))
			{
				index = 0;
			}
			else
			{
				// A non-numeric stored value throws into the outer catch, and no slot is filled.
				index = Integer.parseInt( value ) + 3;
				
				if( index > 9 )
				{
					index = 0;
				}	
			}
			ConfigHelper.WriteConfig( cfg_cache.lastCacheRecmdMuzzikPos, mContext, md5, index + "" );
			JSONObject data;
			TwListAckData Data;
			int position = 0;

			
			// Items that fail to parse are skipped without using a slot. Slots left unfilled keep
			// their previous data: at offset 9 with 10 items, only the first slot changes.
			for( int i=index;i<length;i++ )
			{
				try
				{
					data = jsonArray.getJSONObject(i);
					Data = new TwListAckData();
					if( Data.GetData(data) == null)
					{
						continue;
					}
					// 返回数组的前3条数据. 显示到UI 上.
					switch( position )
					{
						case 0:
							recommand_muzzik_1.setData( Data.GetMetaData() );
							break;
						case 1:
							recommand_muzzik_2.setData( Data.GetMetaData() );
							break;
						case 2:
							recommand_muzzik_3.setData( Data.GetMetaData() );
							break;
					}
					position++;
					
					if( 3 == position )
					{
						break;
					}
					
				}catch( Exception e )
				{
				}
			}
		}catch( Exception e )
		{
			if(lg.isDebug())e.printStackTrace();
		}
	}
	
	
	public void recycle() 
	{
		recommand_muzzik_1.recycle();
		recommand_muzzik_2.recycle();
		recommand_muzzik_3.recycle();
	}

	
	public void CheckImage()
	{
		recommand_muzzik_1.updateImage();
		recommand_muzzik_2.updateImage();
		recommand_muzzik_3.updateImage();
	}
	
	public void updateAvatars() 
	{
		recommand_user.forceUpdateAvatars();
		recommand_muzzik_1.updateAvatars();
		recommand_muzzik_2.updateAvatars();
		recommand_muzzik_3.updateAvatars();
	}
	
	public void updateLikeState() 
	{
		recommand_muzzik_1.updateLikeState();
		recommand_muzzik_2.updateLikeState();
		recommand_muzzik_3.updateLikeState();
	}
	
	public void updatePlayState() 
	{
		recommand_muzzik_1.updatePlayState();
		recommand_muzzik_2.updatePlayState();
		recommand_muzzik_3.updatePlayState();
	}

	//关注用户之后.
	public void UpdateFollowState(String uid, boolean isFollow)
	{
		if(isFollow)
		{
			recommand_user.FollowUser(uid);
		}
		else
		{
			recommand_user.UnFollowUser(uid);
		}
	}
	
	
	//============== Header ====================
	
	public void initHeadView()
	{
		// The header is measured without constraints before any layout pass, so its natural height
		// is known for the initial scroll and the pull handling.
		measureView(headView);
		headView.setheadContentHeight(headView.getMeasuredHeight());
		headView.changeHeaderViewByState(0);
		isRefreshable = false;
	}

	/**
	 * Measures child on its own terms: the width spec comes from an unspecified zero-size parent.
	 * A positive explicit height is used exactly; otherwise the content decides. Returns the
	 * height spec, which initHeadView ignores.
	 */
	private int measureView(View child) 
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) 
        {
            p = new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.FILL_PARENT,
            		ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) 
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else 
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
        
        return childHeightSpec;
    }
	
}
