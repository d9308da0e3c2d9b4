/*
 * Feeds a notification ListView with up to three kinds of rows: an optional upgrade row at
 * position 0 (only when versionInfo is set), one row per entry of mAppList, and a trailing footer
 * that shows loading progress. getView picks a layout from getItemViewType, creates or reuses a
 * tagged view holder, and hands the row to the Assignment methods. Those methods fill user data
 * from UserInfoPool and the cached user-detail JSON, and post data from TwDetailPool and the
 * cached post JSON. When a cache entry is unusable, they clear it and ask CacheHelper to fetch it
 * again. Holder fields _uid and _reply record what a recycled row already shows, so repeated binds
 * can skip work.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.view.LoadingView;

import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.TwDetailPool;
import model.UserInfoPool;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.ClickListener.NotificationChatListener;
import util.ClickListener.NotificationClickListener;
import util.ClickListener.toUserDetailAtNotifyListener;
import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class NotificationListAdapterEx extends BaseListViewAdapter
{
	
	/**
	 * Used as the analytics tag when getView ends with no view, and passed to the avatar click
	 * listener; setAdapterName can replace it.
	 */
	String adapterName = "NotificationListAdapterEx";
	
	/**
	 * Values 0 to 4 must stay below getViewTypeCount, because ListView recycles views by these
	 * numbers.
	 */
	final int VIEW_TYPE_NOTIFICATION_ITEM = 0;
	final int VIEW_TYPE_NOTIFICATION_COMMENT_ITEM = 1;//comment, at and topic update
	final int VIEW_TYPE_NOTIFICATION_MOVED_ITEM = 2;//like and repost
	final int VIEW_TYPE_NOTIFICATION_REMUZZIK_ITEM = 3;//Remuzzik
	final int VIEW_TYPE_NOTIFICATION_PARTICIPATE_TOPIC_ITEM = 3;
	final int VIEW_TYPE_FOOTER = 4;

	
	/**
	 * Only whether this is null matters in this class: non-null adds the upgrade row at position 0
	 * and shifts every notification down by one.
	 */
	public HashMap<String, String> versionInfo = null;
	
	public NotificationListAdapterEx(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource)
	{
		super(c, msg_queue, appList, resource);
	}
	
	String hasMovedThisMessage = "1";
	/**
	 * Caches the row's child views and remembers the notification and user last bound, so a
	 * recycled row can skip rebinding its name and click.
	 */
	public class NotificationViewHolder
	{
		public ImageView notification_head;
		String         _id = "";
		public String     _uid = "";
		String         _type = "";
		TextView       notification_msg;
		TextView       notification_time;
		TextView       notification_uname;
		RelativeLayout follow;
	}
	
	/**
	 * Holder for the layout that also shows the related post; _reply keeps the post id last drawn
	 * into it.
	 */
	public class NotificationViewHolderEx extends NotificationViewHolder
	{
		String         _msgid = "";
		String         _reply = "";
		RelativeLayout ptw;
		TextView       msg;
		TextView       musicname;
		TextView       musicartist;
		
		RelativeLayout chat;
	}
	
	/**
	 * Takes effect at once in getCount, getPostion and getItemViewType, so every position shifts
	 * by one when this switches between null and non-null.
	 */
	public void setVersionInfo(HashMap<String, String> versionInfo_) {
		versionInfo = versionInfo_;
	}
	
	
	@Override
	public int getCount()
	{
		// One extra row is always counted for the footer. For example, 10 notifications with
		// versionInfo give 12 rows: 0 is the upgrade row, 1 to 10 are notifications, and 11 is the
		// footer.
		int size = mAppList.size() + 1;
		if( versionInfo != null )
			size = size + 1;
		return size;
	}
	
	/**
	 * Converts an adapter position to an index in mAppList. With the upgrade row present, position
	 * 3 reads index 2; without it, position 3 reads index 3. It is not valid for the upgrade row
	 * itself.
	 */
	public int getPostion( int position )
	{
		int ret = position -1;
		if( versionInfo == null )
			ret = position;
		return ret;
	}
	
	/**
	 * Comment, mention and topic-update actions use the layout that shows a post, as do like and
	 * repost. Every other action, such as follow or friend joined, gets the plain layout. A null
	 * action throws here, and getItemViewType catches that.
	 */
	int getNotificationTypeFromAction( String action )
	{
		int VIEW_TYPE = VIEW_TYPE_NOTIFICATION_ITEM;
		
		if (action.equals(cfg_key.ACTION_COMMENT)
				|| action.equals(cfg_key.ACTION_AT)
				|| action.equals(cfg_key.ACTION_USER_PARTICIPATE_TOPIC)
				) {
			VIEW_TYPE = VIEW_TYPE_NOTIFICATION_COMMENT_ITEM;
		}
		else if( action.equals(cfg_key.ACTION_MOVED)
				|| action.equals(cfg_key.ACTION_REMUZZIK) )
		{
			VIEW_TYPE = VIEW_TYPE_NOTIFICATION_MOVED_ITEM;
		}
		
		return VIEW_TYPE;
	}
	
	/**
	 * Here size is the position of the footer. With 10 notifications and no upgrade row, positions
	 * 0 to 9 take their type from the action and position 10 is the footer.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int VIEW_TYPE = VIEW_TYPE_NOTIFICATION_ITEM;
		int size = mAppList.size();
		if (this.versionInfo != null) {
			size = size + 1;
		}
		try
		{
			if (position <= size) {
				VIEW_TYPE = VIEW_TYPE_NOTIFICATION_ITEM;
				if (position > 0) {
					if (position < size) {
						String Type = (String) mAppList.get(getPostion(position))
								.get(cfg_key.KEY_NOTIFYACTION);
						VIEW_TYPE = getNotificationTypeFromAction(Type);
					}
					else {
						VIEW_TYPE = VIEW_TYPE_FOOTER;
					}
				}
				else {
					// With the upgrade row present, position 0 keeps the plain type, which getView
					// treats as the upgrade row.
					if (this.versionInfo == null) {
						String Type = (String) mAppList.get(getPostion(position))
								.get(cfg_key.KEY_NOTIFYACTION);
						VIEW_TYPE = getNotificationTypeFromAction(Type);
					}
				}
			}
			else {
				VIEW_TYPE = VIEW_TYPE_FOOTER;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			VIEW_TYPE = VIEW_TYPE_FOOTER;
		}
		return VIEW_TYPE;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 5;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		
		// The comment and moved cases share one layout and holder class, so a view recycled
		// between them can be cast safely. No case handles the value 3, since getItemViewType
		// never returns it.
		switch(getItemViewType(position)){
    	  case VIEW_TYPE_NOTIFICATION_ITEM:
    	    {
  			NotificationViewHolder holder;
  			
  			if (convertView == null) {
  				holder = new NotificationViewHolder();
  				convertView = mInflater.inflate(
  						R.layout.notification_list_item, null);
  				InitNotificationViews(convertView, holder);
  			} else {
  				holder = (NotificationViewHolder) convertView.getTag();
  			}
  			HashMap<String, Object> appInfo = null;
  			
  			// Position 0 is either the upgrade row or, without versionInfo, the first
  			// notification; both paths reuse the plain holder.
  			if (position == 0) {
  				if( versionInfo == null )
  				{
  					try {
  						appInfo = mAppList.get(getPostion(position));
  					} catch (Exception e) {
  						e.printStackTrace();
  					}
  					if (appInfo != null) {
  						convertView.setBackgroundResource(R.drawable.selector_draftbox_item);
  						AssignmentNotificationViewsBase(convertView, appInfo, holder,
  								position);
  					} else {
  						if( lg.isDebug() ){
  							lg.e( lg.fromHere(), "appInfo", "appInfo is NULL" );
  						}
  					}
  				}else
  				{
  					// The upgrade row is bound from fixed content; it does not read mAppList.
  					AssignmentUpgradeViews(convertView, holder);
  				}
  				convertView.setBackgroundResource(R.drawable.selector_draftbox_item);
  			}else
  			{
  				try {
  					appInfo = mAppList.get(getPostion(position));
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  				if (appInfo != null) {
  					convertView.setBackgroundResource(R.drawable.selector_draftbox_item);
  					AssignmentNotificationViewsBase(convertView, appInfo, holder,
  							position);
  				} else {
  					if( lg.isDebug() ){
  						lg.e( lg.fromHere(), "appInfo", "appInfo is NULL" );
  					}
  				}
  			}
    	    }
    	    break;
    	  case VIEW_TYPE_NOTIFICATION_COMMENT_ITEM:
    	    {
  			NotificationViewHolderEx holder;
  			if (convertView == null)
  			{
  				holder = new NotificationViewHolderEx();
  				convertView = mInflater.inflate(R.layout.notification_list_item_ex, null);
  				InitNotificationViewsEx(convertView, holder);
  			}
  			else
  			{
  				holder = (NotificationViewHolderEx) convertView.getTag();
  			}
  			
  			try {
  				HashMap<String, Object> appInfo = mAppList.get(getPostion(position));
  				convertView.setBackgroundResource(R.drawable.selector_draftbox_item);
  				AssignmentNotificationViews(convertView, appInfo, holder,
  						position);
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
    	    }
    	    break;
    	  case VIEW_TYPE_NOTIFICATION_MOVED_ITEM:
    	    {
  			NotificationViewHolderEx holder;
  			if (convertView == null)
  			{
  				holder = new NotificationViewHolderEx();
  				convertView = mInflater.inflate(R.layout.notification_list_item_ex, null);
  				InitNotificationViewsEx(convertView, holder);
  			}
  			else
  			{
  				holder = (NotificationViewHolderEx) convertView.getTag();
  			}
  			
  			try {
  				HashMap<String, Object> appInfo = mAppList.get(getPostion(position));
  				convertView.setBackgroundResource(R.drawable.selector_draftbox_item);
  				AssignmentNotificationViews(convertView, appInfo, holder,
  						position);
  			} catch (Exception e) {
  				if( lg.isDebug() ){
  					e.printStackTrace();
  					}
  			}
    	    }
    	    break;
    	    
    	  // The footer holder is hidden first and then shown only while needfooterRefresh is set,
    	  // so a reused footer never keeps a stale spinner.
    	  case VIEW_TYPE_FOOTER:
    		  
    	    {
    	    	footerViewHolder holder = null;  
    		    if (convertView == null) {  
    		    		holder = new footerViewHolder(); 
    		    		convertView = mInflater.inflate(R.layout.request_more_footer, null);  
    		    		getfooterView(convertView, holder);
    		    		
    		    } else{
    	    		  // If the recycled view carries some other tag, holder stays null and the
    	    		  // footer is returned as is, without show or hide.
    	    		  if( convertView.getTag() instanceof footerViewHolder ){
    	    			  holder = (footerViewHolder) convertView.getTag();  
    	    			  holder.hide();
    	    		  }    					    	    		  
    	    	  }     
    		    
    		    if( holder != null )
    		    {   		    	
    				if (needfooterRefresh)
    				{
    					holder.show();
    				}
    				else{
    					holder.hide();
    				}
    		    }
    	    }
    	    
    	    break;
    	}
		
		// A null view here can only come from a branch that skipped inflation; it is counted
		// through the analytics call rather than thrown.
		if( convertView == null ){
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName );
		}
		
		// 需要返回convertView，不然不到位报错。 
		return convertView;
	}
	
	
    public View getfooterView( View convertView, footerViewHolder holder ){
    	
    	holder.progress = (LoadingView) convertView
				.findViewById(R.id.foot_progressBar);
    	// The LoadingView gets its four animation frames once, when the footer is first inflated.
    	holder.progress.setRes(R.drawable.icon_loading_1,R.drawable.icon_loading_2,R.drawable.icon_loading_3,R.drawable.icon_loading_4);
    	
    	holder.load_finish = (ImageView) convertView
				.findViewById(R.id.foot_load_finish);
    	
    	convertView.setTag(holder);
    	
    	return convertView;
    }
    
	/**
	 * The tag set here is what getView reads back when the row is recycled. The follow area is not
	 * looked up here, and the bind code checks it for null.
	 */
	public void InitNotificationViews(View convertView,
			NotificationViewHolder holder) {
		holder.notification_head = (ImageView) convertView
				.findViewById(R.id.notification_head);
		
		holder.notification_msg = (TextView) convertView
				.findViewById(R.id.notification_msg);
		holder.notification_time = (TextView) convertView
				.findViewById(R.id.notification_time);
		holder.notification_uname = (TextView) convertView
				.findViewById(R.id.notification_uname);

		convertView.setTag(holder);
	}

	public void InitNotificationViewsEx(View convertView, NotificationViewHolderEx holder) {
		InitNotificationViews(convertView, holder);
		holder.ptw = (RelativeLayout) convertView.findViewById(R.id.ptw);
		// These three views are looked up inside the ptw container rather than the whole row, so
		// their ids only need to be unique within it.
		holder.msg = (TextView) holder.ptw.findViewById(R.id.msg);
		holder.musicname = (TextView) holder.ptw.findViewById(R.id.music_name);
		holder.musicartist = (TextView) holder.ptw.findViewById(R.id.music_artist);
		holder.chat = (RelativeLayout) convertView.findViewById(R.id.notification_chat_area);
		convertView.setTag(holder);
	}
	
	/**
	 * Clears the holder's id, user id and head tag so that a notification later bound into this
	 * recycled view finds a different _uid and rebinds its name and avatar click.
	 */
	public void AssignmentUpgradeViews( View convertView, NotificationViewHolder holder ) 
	{
		holder.notification_head.setTag("");
		holder._uid = "";
		holder._id = "";
		holder.notification_head.setImageResource(R.drawable.logo);
		UIHelper.InitTextView(getFather(), holder.notification_uname, 2, 15.0f, cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_UNAME, "Muzzik");
		UIHelper.InitTextView(getFather(), holder.notification_msg, 0, 14.5f, cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_MSG, UserProfile.isChinese() ? "发现新了版本" : "We have new version" );
		UIHelper.InitTextView(getFather(), holder.notification_time, 0, 8.5f, cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_TIME, "" );
		// Position 0 is passed to the row click, which is the upgrade row's position.
		convertView.setOnClickListener(new NotificationClickListener(message_queue, 0));
	}
	
	/**
	 * Always returns an object: it is empty when nothing is cached under uid, and may hold partial
	 * data if the JSON fails to parse.
	 */
	public UserDetailAckData getUserDetailAckData( String uid )
	{
		UserDetailAckData data = new UserDetailAckData();
		try
		{
			String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getFather(), uid);
			if( !DataHelper.IsEmpty(cache) )
			{
				data.GetDataFromCache(new JSONObject( cache ));
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Same contract as getUserDetailAckData, but for a post id; parse errors are dropped without
	 * logging.
	 */
	public TwDetailAckData getTwDetailAckData( String msgid )
	{
		TwDetailAckData data = new TwDetailAckData();
		try
		{
			String cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, getFather(), msgid);
			if( !DataHelper.IsEmpty(cache) )
			{
				data.GetData(new JSONObject( cache ));
			}
		}
		catch( Exception e )
		{
			
		}
		return data;
	}
	
	/**
	 * Returns true only when the user is known, the avatar already carries the same image key and
	 * the list is flinging, meaning the load was skipped. An unknown user triggers a cache check
	 * and returns false.
	 */
	public boolean AssignmentUserInfo( ImageView avatar, String uid )
	{
		boolean ret = false;
		if( !UserInfoPool.isContainUser(uid) )
		{
			
			CacheHelper.checkUserInfoCache(mContext, uid);
		}else
		{
			String imagekey = UserInfoPool.getUserInfo(uid).getAvatar();
			try
			{
				if( avatar.getTag() != null && avatar.getTag().equals(imagekey) && isFling() )
				{
					ret = true;
				}else
				{
					UIHelper.IninAvatar(avatar, uid, imagekey);
				}
			}catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	
	/**
	 * Returns true when the action text is final. It returns false when a topic update could not
	 * be named because its post is not in TwDetailPool yet, or when anything throws. Unknown
	 * action codes are displayed unchanged.
	 */
	public boolean AssignmentContext( TextView Tvtime, TextView Tvaction, HashMap<String, Object> appInfo )
	{
		String time = (String) appInfo
				.get(cfg_key.KEY_TIME);
		String action = (String) appInfo
				.get(cfg_key.KEY_NOTIFYACTION);
		boolean ret = false;
		try
		{
			UIHelper.InitTextView(getFather(), Tvtime, -1, 8.5f, cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_TIME, time);
			
			
			if( action.equals( cfg_key.ACTION_COMMENT ) ) {
				if( UserProfile.isChinese() == true )
				{
					action = "回复了你";
				}else
				{
					action = "comment you";
				}
			} else if (action.equals(cfg_key.ACTION_AT)) {
				if( UserProfile.isChinese() == true ){
					action = "提到了你"; 
				}else
				{
					action = "@ you"; 
				}
			} else if (action.equals(cfg_key.ACTION_MOVED)) {
				if( UserProfile.isChinese() == true )
				{
					action = "喜欢了这条Muzzik";
				}
				else{
					action = "like this Muzzik";
				}
			} else if (action.equals(cfg_key.ACTION_FOLLOW)) {
				if( UserProfile.isChinese() == true )
					action = "关注了你";
				else
					action = "follow you";
			}
			
			else if (action.equals(cfg_key.ACTION_REMUZZIK)) {
				if( UserProfile.isChinese() == true )
				{
					action = "转发了这条Muzzik";
				}else
				{
					action = "repost your Muzzik";
				}
			}else if( action.equals(cfg_key.ACTION_FRIEND_AT))
			{
				if( UserProfile.isChinese() == true )
					action = "也在Muzzik";
				else
					action = "has signed in Muzzik";
			}else if( action.equals(cfg_key.ACTION_FRIEND_IN))
			{
				if( UserProfile.isChinese() == true )
				{
					action = "加入了Muzzik";
				}
				else
				{
					action = "sign in";
				}
			}else if( action.equals(cfg_key.ACTION_USER_PARTICIPATE_TOPIC))
			{
				if( UserProfile.isChinese() == true )
				{
					action = "更新了你发起的话题";
				}
				else
				{
					action = "Update Your Topic" ;
				}
				// The topic name comes from the post's topic-list JSON. For example, topicid "7"
				// matching {"id":"7","name":"Rock"} gives "Update Your Topic#Rock#". With no
				// match, the generic text stays.
				String msgid = (String) appInfo.get(cfg_key.KEY_MSGID);
				if( TwDetailPool.isContain(msgid)){
					HashMap<String, Object> map = TwDetailPool.getTwDetailInfo(msgid);
					String topics = (String) map.get(cfg_key.KEY_TOPIC_LST);
					String topicid = (String) appInfo.get(cfg_key.KEY_TOPICID);
					try
					{
						JSONArray jsonArray = new JSONArray( topics );
						int len = jsonArray.length();
						for( int i = 0; i < len; i++ )
						{
							JSONObject item = jsonArray.getJSONObject(i);
							if( item.has(cfg_key.KEY_ID) && item.optString(cfg_key.KEY_ID).equals(topicid) )
							{
								if( UserProfile.isChinese() == true )
								{
									action = "更新了你发起的话题#"+item.optString(cfg_key.KEY_NAME)+"#";
								}
								else
								{
									action = "Update Your Topic#"+item.optString(cfg_key.KEY_NAME)+"#" ;
								}
								break;
							}
						}
					}catch( Exception e )
					{
						if( lg.isDebug() ){
							e.printStackTrace();
						}
					}
				}else
				{
					// The flag is set here and inverted after the text is drawn, so a missing post
					// makes the method return false.
					ret = true;
				}
			}
			UIHelper.InitTextView(getFather(), Tvaction, 0, 14.5f, cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_MSG, action);
			if( ret ){
				ret = false;
			}else{
				ret = true;
			}
		}catch( Exception e )
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Expects userid to be in UserInfoPool, since the name is read from it without a check.
	 */
	public void AssignmentUser( String nid, String userid, HashMap<String, Object> appInfo, NotificationViewHolder holder )
	{
		boolean ret_avatar = AssignmentUserInfo(holder.notification_head, userid);
		boolean ret_action = AssignmentContext(holder.notification_time, holder.notification_msg, appInfo);
		// The name and avatar click are reset only when the holder last showed a different user,
		// because a recycled row may belong to anyone.
		if( !holder._uid.equals(userid))
		{
			holder.notification_head.setOnClickListener(new toUserDetailAtNotifyListener(getFather(), message_queue, (String) appInfo.get(cfg_key.KEY_NOTIFYID), userid, UserInfoPool.getUserInfo(userid).getName(), adapterName));
			UIHelper.InitTextView(getFather(), holder.notification_uname, 2, 15.0f, cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_UNAME, UserInfoPool.getUserInfo(userid).getName());
			holder._uid = userid;
		}else
		{
			// _id is recorded only when both the avatar and the action text came out complete.
			if( ret_avatar && ret_action )
			{
				holder._id = nid;
			}
		}
	}
		
	/**
	 * Binds from the in-memory pool first, then checks the cached user-detail JSON. A valid cache
	 * entry binds a row that the pool could not fill.
	 */
	public void AssignmentNotificationViewsBase( View convertView, HashMap<String, Object> appInfo, NotificationViewHolder holder, int position ) 
	{
		boolean isRead = ((Boolean) appInfo.get(cfg_key.KEY_ISREAD))
				.booleanValue();
		String s = (String) appInfo
				.get(cfg_key.KEY_NOTIFYACTION);
		String _id = (String) appInfo.get(cfg_key.KEY_NOTIFYID);
		
		String userid = (String) appInfo.get(cfg_key.KEY_UID);
		// Rebinds the row click on every bind, so that the stored position stays right.
		convertView.setOnClickListener(new NotificationClickListener(message_queue, position));
					
		boolean hasAssignment = false;
		
		if( UserInfoPool.isContainUser(userid) )
		{
			AssignmentUser(_id, userid, appInfo, holder);
			hasAssignment = true;
		}
		
		try
		{
			UserDetailAckData data = getUserDetailAckData(userid);
			// Cached JSON counts as usable only if its text is longer than 32 characters and
			// contains a user id. Anything else is treated as stale, even if the row was already
			// bound from the pool.
			if( data.GetMetaData() != null && data.GetMetaData().toString().length() > 32 && data.Contains(cfg_key.KEY_UID))
			{
				if( !hasAssignment )
				{
					AssignmentUser(_id, userid, appInfo, holder);
				}
			}else
			{
				if( holder.follow != null )
				{
					holder.follow.setVisibility(View.GONE);
				}
				// Clearing the entry, then ReReq, then checkUserInfoCache makes a later bind fetch
				// the user again instead of reusing the bad cache.
				ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail, getFather(), userid, "");
				CacheHelper.ReReq(userid);
				CacheHelper.checkUserInfoCache(mContext, userid);
			}
		}catch (Exception e )
		{
			if( holder.follow != null )
			{
				holder.follow.setVisibility(View.GONE);
			}
			if( lg.isDebug() ){
				e.printStackTrace();
			}
			ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail, getFather(), userid, "");
			CacheHelper.ReReq(userid);
			CacheHelper.checkUserInfoCache(mContext, userid);
		}
	}
        
        
        
    
  /**
   * Setting _reply last marks the post as drawn; until this runs, each bind of the row retries
   * loading it.
   */
  public void AssignmentMuzzik( String nid, String msgid, HashMap<String, Object> appInfo, NotificationViewHolderEx holder )
  {
	  HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
	  holder.chat.setOnClickListener(new NotificationChatListener(message_queue, (String) appInfo
				.get(cfg_key.KEY_UID), (String) appInfo
				.get(cfg_key.KEY_MSGID), msgid, (String) appInfo.get(cfg_key.KEY_NOTIFYID)));
	  // The final flag tells the helper whether the notification is a topic update.
	  UIHelper.AssignmentNotificationTwItem(getFather(), holder.msg, holder.musicname, holder.musicartist, data, cfg_key.ACTION_USER_PARTICIPATE_TOPIC.equals(appInfo.get(cfg_key.KEY_NOTIFYACTION)));
	  holder._reply = msgid;
  }
        
  /**
   * Calls the base bind first for user, time and action text, then binds the related post. The
   * post step works the same way as the user step: pool first, then validated cache, then refetch.
   */
  public void AssignmentNotificationViews( View convertView, HashMap<String, Object> appInfo, NotificationViewHolderEx holder, int position )
  {
	  try
	  {
		  AssignmentNotificationViewsBase(convertView, appInfo, holder, position);
		  String msgid = (String) appInfo.get(cfg_key.KEY_MSGID);
		  // Post text is refreshed only when the holder showed another post, otherwise only the
		  // chat click is rebound; the row click is rebound here with the current position.
		  if( !holder._reply.equals(msgid))
			{
			  // Tracks whether the pool already drew the post, so the cache path does not draw it
			  // twice.
			  boolean hasAssignment = false;
			  if( TwDetailPool.isContain(msgid))
			  {
				  AssignmentMuzzik((String) appInfo.get(cfg_key.KEY_NOTIFYID), msgid, appInfo, holder);
				  hasAssignment = true;
			  }
			  
			// A valid cached post is pushed into TwDetailPool, so later binds and
			// AssignmentContext's topic lookup can use it.
			TwDetailAckData data = getTwDetailAckData(msgid);
			if( data.GetMetaData() != null && data.GetMetaData().toString().length() > 32 && data.Contains(cfg_key.KEY_MSGID))
			{
				TwDetailPool.addTwDetailInfo(data.GetMetaData());
				if( !hasAssignment )
				{
					AssignmentMuzzik((String) appInfo.get(cfg_key.KEY_NOTIFYID), msgid, appInfo, holder);
				}
			}else
			{
				ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, getFather(), msgid, "");
				CacheHelper.ReReq(msgid);
				CacheHelper.checkTwCache(mContext, msgid);
			}
			// Position is rebound here as in the base bind, so a recycled row never opens an
			// earlier notification.
			convertView.setOnClickListener(new NotificationClickListener(message_queue, position));
		}
		  else
		  {
			  // Only the chat click is refreshed; it passes msgid where the full bind passes the
			  // notification's KEY_MSGID value.
			  holder.chat.setOnClickListener(new NotificationChatListener(message_queue, (String) appInfo
					.get(cfg_key.KEY_UID), msgid, msgid, (String) appInfo.get(cfg_key.KEY_NOTIFYID)));
		  }
	  }catch (Exception e) {
		  
		// After a failure, the post is loaded again by the same pool, then cache, then refetch
		// order. Here the cache is accepted on its length alone.
		String msgid = (String) appInfo.get(cfg_key.KEY_MSGID);
		boolean hasAssignment = false;
		if( TwDetailPool.isContain(msgid))
		  {
			AssignmentMuzzik((String) appInfo.get(cfg_key.KEY_NOTIFYID), msgid, appInfo, holder);
			hasAssignment = true;
		  }
		
		TwDetailAckData data = getTwDetailAckData(msgid);
		if( data.GetMetaData() != null && data.GetMetaData().toString().length() > 32 )
		{
			TwDetailPool.addTwDetailInfo(data.GetMetaData());
			if( !hasAssignment )
			{
				AssignmentMuzzik((String) appInfo.get(cfg_key.KEY_NOTIFYID), msgid, appInfo, holder);
			}
		}else
		{
			ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, getFather(), msgid, "");
			CacheHelper.ReReq(msgid);
			CacheHelper.checkTwCache(mContext, msgid);
		}
		  
		  if( lg.isDebug() ){
			  e.printStackTrace();
		  }
	  }
  }
  
  
  /**
   * Changes the tag used in analytics and avatar clicks for rows bound after this call.
   */
  public void setAdapterName( String adapterName_ ){
  	adapterName = adapterName_;
  }
  
  public String getAdapterName(){
  	return adapterName;
  }
}
