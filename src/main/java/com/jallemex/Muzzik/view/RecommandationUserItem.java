/*
 * Shows one recommended user as a list row: avatar, name, gender icon, up to two music-style
 * labels, a follow button and an optional section heading. setData binds one user map. When the
 * map has no username, it falls back to the user-detail JSON cached in config storage. If that
 * cache is empty it asks CacheHelper for the info and returns early, so the row keeps whatever it
 * showed before. The handler and tag given to register are read when setData wires the follow
 * button, so register should come first. updateAvatar and updateMusicStyle() refresh later from
 * the stored uid and avatar.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;

import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.ui.UIHelper;

public class RecommandationUserItem extends RelativeLayout
{
	/**
	 * Set by register: the handler goes to the follow button, and the tag is passed to Operate on
	 * each click.
	 */
	Handler 			message_queue;
	String 				tag;
	
	TextView  			tv_title;
	TextView  			name;
	ImageView 			avatar;
	UlistFollowButton 	btn;
	RelativeLayout		catalog;
	TextView			style1;
	TextView			style2;
	ImageView			gender;
	
	/**
	 * The last bound avatar and user id, kept so updateAvatar and updateMusicStyle() can refresh
	 * without the original map.
	 */
	String 				uimg; 
	String 				uid;
	
	Context 			mContext;
	
	/**
	 * Does nothing when the inflated layout has no child with id layout.
	 */
	public void addClickEffition()
    {
        if( null != findViewById( R.id.layout ))
        {
            RelativeLayout l = ( RelativeLayout)findViewById( R.id.layout );
            l.setBackgroundResource( R.drawable.selector_base );
        }
    }
	
	public RecommandationUserItem(Context context)
	{
		this(context, null);
	}
	
	public RecommandationUserItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = context;
		
		// The layout is inflated into this view, so the lookups in init find its children.
		LayoutInflater.from(getContext()).inflate(
				R.layout.recommandation_user_item,
				this);
		
		init();
	}
	
	public void register(Handler m, String tag)
	{
		message_queue = m;
		this.tag = tag;
	}
	
	private void init()
	{
		tv_title = (TextView)this.findViewById(R.id.title);
		name = (TextView)this.findViewById(R.id.name);
		avatar = (ImageView)this.findViewById(R.id.avatar);
		btn = ( UlistFollowButton)this.findViewById(R.id.btn);
		catalog = (RelativeLayout)this.findViewById(R.id.catalog);
		style1 = (TextView)this.findViewById(R.id.style1);
		style2 = (TextView)this.findViewById(R.id.style2);
		gender = (ImageView)this.findViewById(R.id.gender);
		
		// The avatar area's params are edited in place inside the constructor, before the first
		// layout pass, so they apply when the view is first laid out.
		RelativeLayout l = ( RelativeLayout)findViewById( R.id.avatar_small_area);
		LayoutParams params = ( LayoutParams)l.getLayoutParams();
		params.width = DataHelper.dip2px( mContext, 60 );
		params.height = DataHelper.dip2px( mContext, 59.5f );
		
    	tv_title.setTextColor( Color.rgb( 85, 85, 85 ) );
    	style1.setTextColor( Color.rgb( 153, 153, 153 ) );
    	style2.setTextColor( Color.rgb( 153, 153, 153 ) );
    	
    	style1.setTextSize( 12 );
    	style2.setTextSize( 12 );
	}
	
	/**
	 * Meaningful only after setData has stored uid and uimg; returns whatever UIHelper.IninAvatar
	 * reports.
	 */
	public int updateAvatar()
	{
		return UIHelper.IninAvatar(avatar, uid, uimg);
	}

	/**
	 * lastType and lastTitle describe the previous row's heading; when this row's type and title
	 * match them, its heading is hidden.
	 */
	public void setData(HashMap<String, Object> data, String lastType, String lastTitle)
	{
		if(data == null)return;
		
		String uid = (String)data.get(cfg_key.KEY_UID);
		String username = (String)data.get(cfg_key.KEY_UNAME);
		// The avatar is drawn from the map value first; the cached avatar only updates uimg, for a
		// later updateAvatar.
		UIHelper.IninAvatar(avatar, uid, (String)data.get(cfg_key.KEY_AVATAR));
		this.uid = uid;
		this.uimg = (String)data.get(cfg_key.KEY_AVATAR);
		
		try
		{
			// With no username, the cache must supply it; on a cache miss the fetch is requested
			// and the method returns, leaving name, gender, button and heading from the previous
			// binding.
			if( DataHelper.IsEmpty( username ))
			{
				// load user info.
    			String value = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, mContext, uid);
    			if( DataHelper.IsEmpty( value ))
    			{
    				CacheHelper.checkUserInfoCache( mContext, uid );
    				return;
    			}
    			else
    			{
	    			UserDetailAckData d = new UserDetailAckData();
					JSONObject jsonObject = new JSONObject(value);
					if(d.GetData(jsonObject) != null)
					{
						// Written back into the caller's map, so a later setData with the same map
						// has a username and takes the other branch.
						data.put(cfg_key.KEY_UNAME,  d.GetValuefromKey(cfg_key.KEY_UNAME));
						data.put(cfg_key.KEY_AVATAR,  d.GetValuefromKey(cfg_key.KEY_AVATAR));
						data.put(cfg_key.KEY_GENDER,  d.GetValuefromKey(cfg_key.KEY_GENDER));
						
		            	username = d.GetValuefromKey(cfg_key.KEY_UNAME);
		            	uimg = d.GetValuefromKey(cfg_key.KEY_AVATAR);
		            	
		            	updateMusicStyle( d );
					}
    			}
			}
			else
			{
				// Here the map's username is kept for display. The cache only supplies styles and
				// refreshes the map, and a miss requests the info without returning.
				String value = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, mContext, uid);
				if( DataHelper.IsEmpty( value ))
				{
					CacheHelper.checkUserInfoCache( mContext, uid );
				}
				else
				{
					UserDetailAckData d = new UserDetailAckData();
					JSONObject jsonObject = new JSONObject( value );
					if( null != d.GetData( jsonObject ))
					{
						updateMusicStyle( d );
						
						// These overwrite the map's values, but the name shown in this call stays
						// the one read from the map above.
						data.put(cfg_key.KEY_UNAME,  d.GetValuefromKey(cfg_key.KEY_UNAME));
						data.put(cfg_key.KEY_AVATAR,  d.GetValuefromKey(cfg_key.KEY_AVATAR));
						data.put(cfg_key.KEY_GENDER,  d.GetValuefromKey(cfg_key.KEY_GENDER));
					}
				}
				
			}
		}catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
		
		// username can still be null here if the cached JSON failed to parse.
		UIHelper.InitTextView(mContext, name, 
				1, 15.0f, cfg_Font.FontColor.HeroList.FONT_COLOR_NAME, username);
		
		// The icon is only changed when the key exists; any value other than KEY_FEMALE, null
		// included, shows the male icon.
		if(data.containsKey(cfg_key.KEY_GENDER))
		{
			String gender_ = (String)data.get(cfg_key.KEY_GENDER);
			if( cfg_key.KEY_FEMALE.equals( gender_ ))
			{
				gender.setImageResource( R.drawable.icon_ulist_female_circle2 );
			}
			else
			{
				gender.setImageResource( R.drawable.icon_ulist_male_circle2 );
			}
		}
		
		
		// The follow button is hidden for the signed-in user's own row; INVISIBLE keeps its space
		// in the layout.
		if(UserProfile.getId().equals(uid))
		{
			btn.setVisibility(View.INVISIBLE);
		}
		else
		{
			btn.setVisibility(View.VISIBLE);
			// Any exception here, such as a non-Boolean follow flag, is dropped and the button
			// keeps its previous setup.
			try
			{
				btn.init(message_queue, uid, 
						(Boolean)data.get(cfg_key.KEY_ISFOLLOW),
						(Boolean)data.get(cfg_key.KEY_ISFANS), 
						R.drawable.icon_userlist_follow, 
						R.drawable.icon_userlist_unfollow);
				btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						((UlistFollowButton)arg0).Operate(tag);
					}
				});
				// The view's tag carries the uid of the user this button acts on.
				btn.setTag(uid);
			}catch(Exception e)
			{
			}
			
		}
		

		// Artist-type rows are titled by the artist name, all others by KEY_DEFAULT. For example,
		// two consecutive rows of the same artist show the heading only on the first.
		if(data.containsKey(cfg_key.KEY_TYPE))
		{
			// 关注某个用户的 更多同类用户的显示样式.
			String type = (String)data.get(cfg_key.KEY_TYPE);
			String title = cfg_key.KEY_DEFAULT ;
			if(type.equals(cfg_key.KEY_ARTIST))
			{
				title = (String)data.get(cfg_key.KEY_ARTIST);
			}
			
			// 避免显示跟之前的标题一样的 项
			boolean show = true;
			if( type.equals(lastType) && title.equals(lastTitle))
			{
				catalog.setVisibility(View.GONE);
				show = false;
			}
			
			catalog.setVisibility(show?View.VISIBLE:View.GONE);
			if(show)
			{
				if( type.equals( cfg_key.KEY_ARTIST ))
				{
					tv_title.setText( "他们也喜欢" + title );
				}
				else
				{
					tv_title.setText("系统推荐");
				}
			}
		}
		else
		{
			catalog.setVisibility(View.GONE);
		}

	}
	/**
	 * Re-reads the cache for the stored uid and refreshes only the two style labels; on a miss it
	 * requests the info again.
	 */
	public void updateMusicStyle()
	{
		try
		{
			String value = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, mContext, uid);
			if( DataHelper.IsEmpty( value ))
			{
				CacheHelper.checkUserInfoCache( mContext, uid );
			}
			else
			{
				UserDetailAckData d = new UserDetailAckData();
				JSONObject jsonObject = new JSONObject( value );
				if( null != d.GetData( jsonObject ))
				{
					updateMusicStyle( d );
				}
			}
		}catch( Exception e )
		{
			if(lg.isDebug())e.printStackTrace();
		}
	}
	
	/**
	 * style1 and style2 take KEY_DATA from the first two array elements; extra elements are
	 * ignored. With one element, style1 is set and style2 cleared. A missing key or an empty array
	 * clears both labels.
	 */
	@SuppressWarnings( "unchecked" )
	public void updateMusicStyle(UserDetailAckData d )
	{
		try
		{
			if(d.Contains(cfg_key.KEY_MUSIC_STYLE))
	    	{
	    		JSONArray msj = (JSONArray)d.GetMetaData().get(cfg_key.KEY_MUSIC_STYLE);
	    		if(msj.length() > 0)
	    		{
	    			JSONObject jo = msj.getJSONObject(0);
	    			String tv = jo.optString(cfg_key.KEY_DATA);
	    			style1.setText( tv );
	    			
	    			if(msj.length() > 1)
	    			{
	    				jo = msj.getJSONObject(1);
	    				tv = jo.optString(cfg_key.KEY_DATA);
		    			style2.setText(tv);
	    			}
	    			else
	    			{
	    				style2.setText("");
	    			}
	    		}
	    		else
	    		{
	    			style1.setText("");
	    			style2.setText("");
	    		}
	    	}
	    	else
	    	{
	    		style1.setText("");
    			style2.setText("");
    			if(lg.isDebug())
	    		{
	    			lg.i(lg.fromHere(),
	    					lg._FUNC_(), 
	    					"---------------------------------[HAS NOT MUSIC STYLE] " 
	    							+ d.GetValuefromKey(cfg_key.KEY_UNAME));
	    		}
	    	}
		}catch( Exception e )
		{
			if(lg.isDebug())e.printStackTrace();
		}
	}
}
