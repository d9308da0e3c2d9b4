/*
 * Feeds a list view for one post's detail screen. Row 0 is the poster's user card, row 1 is the
 * post, rows from 2 are comments taken from mAppList, and one trailing row is either a
 * loading/empty footer or a "load finished" marker. getItemViewType picks each row's kind from its
 * position and, for comments, from the KEY_ONLY_TXET flag; getView builds or reuses the matching
 * view and binds data to it. setTwinfo must be called before any row appears, since getCount
 * returns 0 while Twinfo is null or has an empty uid, and taps become page-switch messages posted
 * on the shared Handler.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.holders.MusicHolder;
import com.jallemex.Muzzik.view.CommentItem;
import com.jallemex.Muzzik.view.CommentItemHasMusic;
import com.jallemex.Muzzik.view.DetailItem;
import com.jallemex.Muzzik.view.DetailSelf;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.MovedButton;
import com.jallemex.Muzzik.view.PlayButton;
import com.jallemex.Muzzik.view.SmallUserInfoItemOther;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

/**
 * Reads mAppList, mInflater, mContext, message_queue, needfooterRefresh and the fling/scroll state
 * from BaseListViewAdapter, none of which are declared here.
 */
public class TwDetailAdapter 
extends BaseListViewAdapter 
{
	/**
	 * Passed to each view's register call and to analytics; the click handlers read this field at
	 * tap time, so setAdapterName affects later taps even on views that already exist.
	 */
	String adapterName = "TwDetailAdapter";
	/**
	 * Page-switch code sent when the footer row is tapped.
	 */
	final int TO_MSG_DETAIL_REPLY_PAGE = 27;
	public boolean hasShow = false;
	/**
	 * The post shown on row 1; getCount, the footer and the colour-themed icons all read it, so it
	 * gates the whole list.
	 */
	public HashMap<String, Object> Twinfo = null;
	/** The post this one reposts, when Twinfo carries a pid. */
	public HashMap<String, Object> PTwinfo = null;
	/**
	 * Data for row 0; setTwinfo copies only the post's uid into it, while setUserInfo replaces the
	 * whole map.
	 */
	public HashMap<String, Object> UserInfo = new HashMap<String, Object>()	;
    
    /**
     * getViewTypeCount reports 12, which covers these six values (0 to 5).
     */
    final int VIEW_TYPE_USER_INFO = 0;
	final int VIEW_TYPE_TW_INFO = 1;
	final int VIEW_TYPE_REPLY_ITEM = 2;
	final int VIEW_TYPE_REPLY_HAS_MUSIC_ITEM = 3;
	final int VIEW_TYPE_COMMENT_LOAD_FINISH = 4;
	final int VIEW_TYPE_FOOTER = 5;
    
	String _filename_ = null;
	/**
	 * Middle segment of the play-id strings built by getPlayId and getPlayIdHeader.
	 */
	String gmsgid;
	String Pusher;
	public TwDetailAdapter(Context context, Handler msg_queue,String Pusher_,ArrayList<HashMap<String, Object>> appList,
			int resource)
	{
		super(context, msg_queue, appList, resource);
		Pusher = Pusher_;
		setTag(getFileName());
	}
	public TwDetailAdapter(Context context, Handler msg_queue,ArrayList<HashMap<String, Object>> appList,
			int resource,String[] from, int[] to)
	{
		super(context, msg_queue, appList, resource,from,to);
		setTag(getFileName());
	}

	public void setTwinfo(String from,HashMap<String, Object> Twinfo_)
	{
		Twinfo = Twinfo_;
		if(lg.isDebug())
			lg.i(lg.fromHere(),from,Twinfo.toString());
		// Twinfo_ must be non-null. Copying the uid lets the user card and its tap target point at
		// the post's author even before setUserInfo is called.
		UserInfo.put(cfg_key.KEY_UID, (String)Twinfo.get(cfg_key.KEY_UID));
		
	}
	
	public void setPTwinfo(HashMap<String, Object> PTwinfo_)
	{
		PTwinfo = PTwinfo_;
	}
	
	public boolean hasPid()
	{
		// True when the post carries a pid, the case in which PTwinfo holds the reposted post.
		return Twinfo != null && Twinfo.containsKey(cfg_key.KEY_PID);
	}
	
	public void setUserInfo(HashMap<String, Object> UserInfo_)
	{
		UserInfo = UserInfo_;
	}
	/**
	 * Turns a list position into an mAppList index by skipping the two header rows, so position 2
	 * maps to index 0.
	 */
	public int getPosition(int position)
	{
		int ret = position-2;
		return ret;
	}
	@Override
	public int getItemViewType(int position) 
	{
		// Trace with 3 comments: item_sum is 5, positions 0 and 1 are the headers, 2 to 4 are
		// comments and 5 stays load-finish. With 0 comments, position 2 becomes the footer.
		int VIEW_TYPE = VIEW_TYPE_COMMENT_LOAD_FINISH;
		int item_sum = mAppList.size() + 2;
		if (position < item_sum)
		{
			if (position < 2)
			{
				switch (position)
				{
					case 0:
						VIEW_TYPE = VIEW_TYPE_USER_INFO;
						break;
					case 1:
						VIEW_TYPE = VIEW_TYPE_TW_INFO;
						break;
				}
			}
			else
			{
				VIEW_TYPE = VIEW_TYPE_REPLY_ITEM;
				
				// A missing flag keeps the plain comment type. A null or non-Boolean value throws
				// during the cast and is caught here, which also leaves the plain type.
				try
				{
					if (mAppList.get(getPosition(position)).containsKey(cfg_key.KEY_ONLY_TXET))
					{
						boolean isOnlyTextComment = (Boolean)mAppList.get(getPosition(position)).get(cfg_key.KEY_ONLY_TXET);
						if (isOnlyTextComment == true)
						{
							VIEW_TYPE = VIEW_TYPE_REPLY_ITEM;
						}
						else
						{
							VIEW_TYPE = VIEW_TYPE_REPLY_HAS_MUSIC_ITEM;
						}
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug()) e.printStackTrace();
				}
			}
		}
		else if (mAppList.size() == 0)
		{
			VIEW_TYPE = VIEW_TYPE_FOOTER;
		}

		return VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount()
	{
		return 12;
	} 

	@Override
	public int getCount()
	{
		//userinfo,twinfo,trailing footer or load-finish item
		int size = mAppList.size() + 3;
		
		// Reporting zero rows until a post with a non-empty uid is set means getView never runs
		// while Twinfo is null.
		if (Twinfo == null)
		{
			size = 0;
		}
		else
		{
			String uid = (String)Twinfo.get(cfg_key.KEY_UID);
			if (DataHelper.IsEmpty(uid))
			{
				size = 0;
			}
		}
        return size;
	}
	
	/**
	 * An inner, non-static class, so hide() can read the adapter's current Twinfo.
	 */
	private class footerHolder
	{
		LoadingView progress;
		ImageView notice;
		
		/**
		 * The spinner always goes away. The add-comment notice shows only when KEY_CMTSUM is
		 * present and equals 0; that value must be an Integer.
		 */
		public void hide()
		{
            progress.setVisibility(View.GONE);
            if (Twinfo != null && Twinfo.containsKey(cfg_key.KEY_CMTSUM))
            {
                int cmtsum = (Integer)Twinfo.get(cfg_key.KEY_CMTSUM) + 0;

                if (cmtsum == 0)
                {
                	notice.setVisibility(View.VISIBLE);
                }
                else
                {
                	notice.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                }
            }
            else 
            {
            	notice.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
			}

		}
		
		public void show()
		{
            progress.setVisibility(View.VISIBLE);
            notice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Tagging convertView with the holder lets a recycled footer find it again in getView. The
	 * icon comes from KEY_MUSICCOLOR: 1 gives pink, 2 gives orange and any other value gives blue.
	 * Outside a Chinese locale the pink icon is always used.
	 */
	public void InitFooterView(View convertView,footerHolder holder)
	{
        holder.progress = (LoadingView)convertView.findViewById(R.id.foot_progressBar);
        holder.notice = (ImageView)convertView.findViewById(R.id.notice_comment);
        convertView.setTag(holder);
        holder.notice.setImageResource(R.drawable.notice_add_comment_pink);
        if(Twinfo != null)
        {
           	int idx =(Integer)Twinfo.get(cfg_key.KEY_MUSICCOLOR);
           	int resource = R.drawable.notice_add_comment_pink;
	        if(1 == idx)
	        {
	        	resource = R.drawable.notice_add_comment_pink;
	        }
	        else if(2 == idx)
	        {
	        	resource = R.drawable.notice_add_comment_orange;
	        }
	        else 
	        {
	        	resource = R.drawable.notice_add_comment_blue;
			}
	        holder.notice.setImageResource(UserProfile.isChinese()
					?resource:R.drawable.notice_add_comment_pink);
        }
       
        convertView.setOnClickListener(new View.OnClickListener()		
        {
            @Override
            public void onClick(View paramView)
            {
            	// Opens the reply page with no parameters; nothing is sent while no Handler is
            	// set.
            	if (message_queue != null)
				{
					message_queue.sendMessage(DataHelper
							.getPageSwitchMsg(message_queue,
									TO_MSG_DETAIL_REPLY_PAGE, null));
				}
            }
        });
	}
	
	/**
	 * Binds the name, artist, move, play and layout views into the MusicHolder and tags
	 * convertView with it.
	 */
	public void InitMusicItemView(View convertView,MusicHolder holder)
	{
        holder.musicname = (TextView)convertView.findViewById(R.id.music_name);
        holder.musicartist = (TextView)convertView.findViewById(R.id.music_artist);
		holder.move = (MovedButton)convertView.findViewById(R.id.moved);
		holder.play = (PlayButton)convertView.findViewById(R.id.play);
		holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
		convertView.setTag(holder);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			switch (getItemViewType(position))
			{
				case VIEW_TYPE_USER_INFO:
					// Only this branch checks the recycled view's class. The other branches rely
					// on ListView handing back a view built for the same view type.
					if (convertView == null || !(convertView instanceof SmallUserInfoItemOther))
					{
						convertView = new SmallUserInfoItemOther(mContext);
						
						((SmallUserInfoItemOther)convertView).register(message_queue,adapterName);
						((SmallUserInfoItemOther)convertView).addAdapter(this);
						
						convertView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Analyser.submitUserActionToUmeng(mContext,adapterName,cfg_key.UserAction.KEY_UA_HEADER_NAME_CARD);
				            	HashMap<String, Object> params = new HashMap<String, Object>();
				            	// This opens the profile of the user shown on the card, so it uses
				            	// the uid held in UserInfo at the time of the tap.
				            	params.put(cfg_key.KEY_UID,UserInfo.get(cfg_key.KEY_UID));
				    			Message msg = DataHelper.getPageSwitchMsg(message_queue,
				    					22,params);
				    			if (message_queue != null)
				    			{
				    				message_queue.sendMessage(msg);
				    			}
							}
						});

					}
					((SmallUserInfoItemOther)convertView).setData(UserInfo);
                   
					break;
				case VIEW_TYPE_TW_INFO:
					try
					{
						String uid = (String)Twinfo.get(cfg_key.KEY_UID);
						// The view class depends on whether the author is the current user. A
						// recycled view keeps its class, so a cast mismatch in setData is caught
						// and logged here.
						if (convertView == null)
	                    {
	                        if(!uid.equals(UserProfile.getId()))
	                        {
	                        	convertView = new DetailItem(mContext);
	                        	((DetailItem)convertView).register(message_queue,adapterName);
	                        }
	                        else
	                        {
	                        	convertView = new DetailSelf(mContext);
	                        	((DetailSelf)convertView).register(message_queue,adapterName);
	                        }
	                       
	                        convertView.setClickable(false);
	                        convertView.setBackgroundResource(R.drawable.xbg_white);
	                    }
						if(!uid.equals(UserProfile.getId()))
                        {
                            ((DetailItem)convertView).setData(Twinfo,isFling(),isScrollFast(),isScrollSlow(),UserInfo);
                        }
                        else
                        {
                        	((DetailSelf)convertView).setData(Twinfo,isFling(),isScrollFast(),isScrollSlow());
                        }
					}
					catch (Exception e)
					{
						if (lg.isDebug()) e.printStackTrace();
					}
					break;
				case VIEW_TYPE_COMMENT_LOAD_FINISH:
					if (convertView == null)
					{
						// Uses the same colour mapping as the footer icon, but with no locale
						// check.
						int idx =(Integer)Twinfo.get(cfg_key.KEY_MUSICCOLOR);
						convertView = mInflater.inflate(R.layout.comment_load_finish, null);
						ImageView back = (ImageView)convertView.findViewById(R.id.back_to_top);
						ImageView nlf = (ImageView)convertView.findViewById(R.id.notice_comment_load_finish);
			           	int resource = R.drawable.icon_notice_comment_load_finish_pink_zh;
				        if(1 == idx)
				        {
				        	resource = R.drawable.icon_notice_comment_load_finish_pink_zh;
				        }
				        else if(2 == idx)
				        {
				        	resource = R.drawable.icon_notice_comment_load_finish_orange_zh;
				        }
				        else 
				        {
				        	resource = R.drawable.icon_notice_comment_load_finish_blue_zh;
						}
				        nlf.setImageResource(resource);
						back.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								AnimationHelper.addAvatarAnimation(arg0, null, null);
								// Sends message code 79 after 500 ms, once the avatar animation on
								// the button has started.
								message_queue.sendEmptyMessageDelayed(79,500);
							}
						});
						// Starts hidden; the check below shows the button once there are enough
						// comments.
						back.setVisibility(View.GONE);
					}

					try
					{
						// For example, 12 comments show back-to-top and 9 hide it. This runs on
						// every bind, so recycled views stay in step with the list size.
						if (mAppList.size() >= 10)
						{
							((ImageView)convertView.findViewById(R.id.back_to_top)).setVisibility(View.VISIBLE);
						}
						else
						{
							((ImageView)convertView.findViewById(R.id.back_to_top)).setVisibility(View.GONE);
						}
					}
					catch (Exception e)
					{
						if (lg.isDebug()) e.printStackTrace();
					}
					
					break;
				case VIEW_TYPE_REPLY_ITEM:
					if (convertView == null)
					{
						// The play-id header ties any playback started from this comment to this
						// adapter and gmsgid.
						convertView = new CommentItem(mContext);
						((CommentItem)convertView).register(message_queue,adapterName,getPlayIdHeader());
					}

					try
					{
						((CommentItem)convertView).setData(mAppList.get(getPosition(position)),isFling());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case VIEW_TYPE_REPLY_HAS_MUSIC_ITEM:
					if (convertView == null)
					{
						convertView = new CommentItemHasMusic(mContext);
						((CommentItemHasMusic)convertView).register(message_queue,adapterName,getPlayIdHeader());
					}

					try
					{
						((CommentItemHasMusic)convertView).setData(mAppList.get(getPosition(position)),isFling());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case VIEW_TYPE_FOOTER:
				{
					footerHolder holder_footer = null;

					if (convertView == null)
					{
						holder_footer = new footerHolder();
						convertView = mInflater.inflate(R.layout.twdetail_footer, null);
						InitFooterView(convertView, holder_footer);
					}
					else
					{
						// If a recycled view lacks a footerHolder tag, holder_footer stays null
						// and the footer is not updated.
						if (convertView.getTag() instanceof footerHolder)
						{
							holder_footer = (footerHolder)convertView.getTag();
						}
					}

					if (holder_footer != null)
					{
						// While needfooterRefresh is set, the spinner shows; otherwise hide()
						// decides between the empty-comment notice and nothing.
						if (needfooterRefresh)
						{
							holder_footer.show();
						}
						else
						{
							holder_footer.hide();
						}
					}
				}
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// A null view here means an exception came before any view was assigned. It is logged in
		// debug builds and counted in analytics.
		if (convertView == null)
		{
			if (lg.isDebug())
			{
				lg.i(lg.fromHere(),lg._FUNC_(),"pos:"+position);
			}
			Analyser.submitDataACCMULATEToUmeng(mContext,cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW,adapterName);
		}

		return convertView;
	}
	
	/**
	 * Computes lg._FILE_() once and caches it; the result is used as the tag and as the first
	 * segment of play ids.
	 */
	private String getFileName()
	{
		if(DataHelper.IsEmpty(_filename_))
		{
			_filename_ = lg._FILE_();
		}
		return _filename_ ;
	}
	
	/**
	 * Builds "file:gmsgid:msgid"; a null gmsgid is appended as the text "null".
	 */
	public String getPlayId(String msgid)
	{
		return new StringBuilder().append(getFileName())
			.append(":")
			.append(gmsgid)
			.append(":")
			.append(msgid)
			.toString();
	}

	/**
	 * Same prefix as getPlayId without the msgid, so getPlayIdHeader() + msgid equals
	 * getPlayId(msgid).
	 */
	private String getPlayIdHeader()
	{
		return new StringBuilder().append(getFileName())
				.append(":")
				.append(gmsgid)
				.append(":")
				.toString();
	}
	
	public void setAdapterName(String adapterName_)
	{
		adapterName = adapterName_;
	}
	public String getAdapterName()
	{
		return adapterName;
	}

	/**
	 * These three overrides only delegate to BaseListViewAdapter.
	 */
	@Override
	public void Fling()
	{
		super.Fling();
	}
	
	@Override
	public void CancelFling()
	{
		super.CancelFling();
	}
	
	@Override
	public boolean isFling()
	{
		return  super.isFling();
	}
}
