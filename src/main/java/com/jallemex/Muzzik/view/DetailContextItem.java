/*
 * Shows the text block of one post: avatar, user name, time, message text, a private marker, an
 * optional title strip and a divider coloured from the post's music colour. setData binds these
 * from a post map and takes the name and avatar from UserInfoPool. It skips the full rebind when
 * the post id equals the one it bound last. register supplies the handler and tag that the avatar
 * click and message text use, so it should run before the item is shown. updateAvatar and
 * forceUpdateAvatar redraw the avatar from wait_avatar_uid, which setData sets only for users held
 * in the pool.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class DetailContextItem extends RelativeLayout
{
	/**
	 * Context the item was built with, kept for text setup and action reports.
	 */
	public Context mContext;
	public TimelineAvatarView avatar;
	public ImageView is_private;
	public TextView tv_msg;
	public TextView tv_time;
	public TextView tv_uname;
	public UpLoadingView progress;
	public RelativeLayout div_line;
	/**
	 * Null until register is called.
	 */
	public Handler message_queue;
	/**
	 * Id of the post whose fields were last bound; setData rebuilds the text fields only when the
	 * incoming id differs.
	 */
	public String mark_msgid = "";
	/**
	 * Uid of the shown author, set by setData only when UserInfoPool holds that user and cleared
	 * otherwise; the avatar click, the avatar updates and DetailItem's user card read it.
	 */
	public String wait_avatar_uid = "";
	/**
	 * Tag passed on with action reports and message text; set by register.
	 */
	private String tag;
	/**
	 * Cleared for cached posts and set back to true by setData for any other post, so a reused
	 * item ignores avatar clicks only while it shows a cached post.
	 */
	boolean needAvatarClick = true;

	RelativeLayout title_area;
	TextView title;

	public DetailContextItem( Context context )
	{
		this( context, null );
	}

	public DetailContextItem( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		this.mContext = context;
		// The layout is inflated into this view itself, so initPannel can find the children with
		// findViewById; it must run after this call.
		LayoutInflater.from( context ).inflate( R.layout.detail_context_item, this );

		initPannel();
	}

	public void initPannel()
	{
		avatar = ( TimelineAvatarView ) findViewById( R.id.avatar );
		is_private = ( ImageView ) findViewById( R.id.isprivate );
		tv_time = ( TextView ) findViewById( R.id.time );
		tv_uname = ( TextView ) findViewById( R.id.uname );
		tv_msg = ( TextView ) findViewById( R.id.msg );
		progress = ( UpLoadingView ) findViewById( R.id.progress );
		div_line = ( RelativeLayout ) findViewById( R.id.time_line_msg_music_div_line );
		// Hidden until setData finds a true private flag in the post.
		is_private.setVisibility( View.GONE );

		UIHelper.InitTextView( mContext, tv_uname, 2, 15f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME,
				"" );
		UIHelper.InitTextView( mContext, tv_time, 3, 8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME, "" );
		UIHelper.InitTextView( mContext, tv_msg, 3, 15f, "" );
		tv_msg.setTextColor( cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG );

		// Kept in a field so recycle can drop this item's reference to it.
		AvatarClickListener = new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The action is reported before the check, so clicks on cached posts are counted
				// even though they do nothing else.
				Analyser.submitUserActionToUmeng( mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR );
				if( needAvatarClick )
				{
					// Only users held in the pool lead anywhere; the uid, name and avatar go into
					// a page-switch message with code 22, which is handed to the avatar animation.
					if( UserInfoPool.isContainUser( wait_avatar_uid ) )
					{
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put( cfg_key.KEY_UID, wait_avatar_uid );
						params.put( cfg_key.KEY_UNAME, UserInfoPool.getUserInfo( wait_avatar_uid ).getName() );
						params.put( cfg_key.KEY_UIMG, UserInfoPool.getUserInfo( wait_avatar_uid ).getAvatar() );
						AnimationHelper.addAvatarAnimation(
								avatar,
								message_queue,
								DataHelper.getPageSwitchMsg( message_queue, 22,
										params ) );
					}
				}
			}
		};
		avatar.setOnClickListener( AvatarClickListener );

		title_area = ( RelativeLayout ) findViewById( R.id.title_area );
		title = ( TextView ) findViewById( R.id.title );
		UIHelper.InitTextView( mContext, title, 2, 13f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "" );
	}

	public void register( Handler msgQ, String tag )
	{
		this.message_queue = msgQ;
		this.tag = tag;
	}

	public void updateAvatar()
	{
		// Skips an empty uid and users not in the pool, so a post whose author is unknown keeps
		// the avatar setData drew.
		if( !DataHelper.IsEmpty( wait_avatar_uid ) && UserInfoPool.isContainUser( wait_avatar_uid ) )
		{
			avatar.setAvatar( wait_avatar_uid, UserInfoPool.getUserInfo( wait_avatar_uid ).getAvatar() );
		}
	}

	public void forceUpdateAvatar()
	{
		try
		{
			if( UserInfoPool.isContainUser( wait_avatar_uid ) )
			{
				// Unlike updateAvatar, this forces a reload and reports whether the image loaded.
				boolean load_success = avatar.forceSetAvatar( wait_avatar_uid, UserInfoPool.getUserInfo( wait_avatar_uid )
						.getAvatar() );
				if( load_success )
				{
					// A loaded avatar is revealed with the show-out animation.
					AnimationHelper.addImageShowOutAnimation( avatar );
				}
				else
				{
					// On a failed load, code 8196 goes out on this item's own handler only when
					// BackgroundService has no handler and this item has one.
					if( BackgroundService.message_queue == null && message_queue != null )
					{
						this.message_queue.sendEmptyMessage( 8196 );
					}
				}
			}
		}
		catch( Exception e )
		{
			// Any exception is printed and swallowed, so a failed refresh never reaches the
			// caller.
			e.printStackTrace();
		}
	}

	/**
	 * The avatar is redrawn on every call; the other fields are rebuilt only when the post id
	 * changes, and isFling is not read.
	 */
	public void setData( HashMap<String, Object> data, boolean isFling )
	{
		String msg = "";
		String username = "";
		String time = "";
		String type = "";
		String uid = ( String ) data.get( cfg_key.KEY_UID );
		String msgid = ( String ) data.get( cfg_key.KEY_MSGID );
		// Cleared first so a reused item never keeps the uid of the post it showed before.
		wait_avatar_uid = "";
		if( UserInfoPool.isContainUser( uid ) )
		{
			wait_avatar_uid = uid;
		}
		avatar.setAvatar( uid, UserInfoPool.getUserInfo( uid ).getAvatar() );

		if( !mark_msgid.equals( msgid ) )
		{
			// The colour must be an Integer; a missing value fails on unboxing and the exception
			// goes to the caller. For example 1 gives pink, 2 orange, and any other value, such as
			// 0 or 3, blue.
			int color_int = ( Integer ) data.get( cfg_key.KEY_MUSICCOLOR );
			switch( color_int )
			{
			case 1:
				div_line.setBackgroundResource( R.drawable.bg_div_timeline_msg_pink );
				title_area.setBackgroundResource( R.drawable.bg_muzzik_title_pink );
				break;
			case 2:
				div_line.setBackgroundResource( R.drawable.bg_div_timeline_msg_orange );
				title_area.setBackgroundResource( R.drawable.bg_muzzik_title_orange );
				break;
			default:
				div_line.setBackgroundResource( R.drawable.bg_div_timeline_msg_blue );
				title_area.setBackgroundResource( R.drawable.bg_muzzik_title_blue );
			}

			if( data.containsKey( cfg_key.KEY_TITLE ) )
			{
				title_area.setVisibility( View.VISIBLE );
				title.setText( ( String ) data.get( cfg_key.KEY_TITLE ) );
			}
			else
			{
				title_area.setVisibility( View.GONE );
			}

			msg = ( String ) data.get( cfg_key.KEY_MSG );
			username = UserInfoPool.getUserInfo( uid ).getName();
			time = ( String ) data.get( cfg_key.KEY_TIME );
			// Shown only when the key exists and its value is true.
			is_private.setVisibility( data.containsKey( cfg_key.KEY_PRIVATE ) && ( Boolean ) data.get( cfg_key.KEY_PRIVATE ) ? View.VISIBLE
					: View.GONE );
			// Appending to an empty string turns a missing type into the text "null", which
			// matches no cache type.
			type += ( String ) data.get( cfg_key.KEY_DATATYPE );

			needAvatarClick = true;
			// Cached posts show a localized "now" label instead of their time;
			// UserProfile.isChinese picks the language.
			if( type.equals( cfg_key.KEY_DATATYPE_CACHE ) )
			{
				if( UserProfile.isChinese() )
				{
					time = "刚刚";
				}
				else
				{
					time = "Now";
				}
				needAvatarClick = false;
			}

			tv_uname.setText( username );
			// Only in debug builds, an empty time is replaced by a placeholder so the gap is
			// visible.
			if( lg.isDebug() )
			{
				if( DataHelper.IsEmpty( time ) )
				{
					time = "Empty Content";
				}
			}
			tv_time.setText( time );

			UIHelper.AssignmentTwContextMessage( mContext, message_queue, tv_msg, msg, true, tag );
			// Set last, so if any step above throws, the old id stays and the next call for this
			// post rebuilds the fields again.
			mark_msgid = msgid;
		}
	}

	OnClickListener AvatarClickListener;

	/**
	 * Drops the stored listener reference; DetailItem.recycle calls this.
	 */
	public void recycle()
	{
		AvatarClickListener = null;
	}
}
