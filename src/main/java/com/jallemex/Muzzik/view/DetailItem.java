/*
 * Builds one post-detail card from a text block (DetailContextItem), a music block, an option bar,
 * a square image and a user card. register passes one handler and tag to every child, and the
 * card's own clicks send page-switch messages on that handler. setData sends one post map to the
 * children, rebuilding them only when the post id changes, and separately shows or hides the user
 * card and the image. The update and AddOne methods pass state changes on to the children. recycle
 * releases the image cache entry and recycles the children.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;

import java.util.HashMap;

import model.TwDetailPool;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class DetailItem extends RelativeLayout
{
	public NormalMusicItem MuzzikMusic;
	public DetailContextItem MuzzikContext;
	MdetailUserCard UserCard;
	public DetailOptionNormal MuzzikOption;
	public MuzzikRelativeLayout image;
	Handler message_queue;
	public String mark_msgid = "";
	/**
	 * Image cache key that recycle removes; an empty value makes recycle run the general cache
	 * check instead.
	 */
	public String waitimage = "";

	String tag = "";
	/**
	 * Set to false by setUserData once the user info carries a follow flag.
	 */
	boolean firstSeen = true;

	public DetailItem( Context context )
	{
		// Uses the default detail layout; the other constructors accept any layout that holds the
		// same child ids.
		this( context, R.layout.detail_item );
	}

	public DetailItem( Context context, int layout_id_ )
	{
		this( context, null, layout_id_ );
	}

	public DetailItem( Context context, AttributeSet attrs, int layout_id_ )
	{
		super( context, attrs );
		LayoutInflater.from( context ).inflate( layout_id_, this );

		MuzzikContext = ( DetailContextItem ) findViewById( R.id.context_area );
		MuzzikMusic = ( NormalMusicItem ) findViewById( R.id.music_area );
		MuzzikOption = ( DetailOptionNormal ) findViewById( R.id.option_area );
		image = ( MuzzikRelativeLayout ) findViewById( R.id.deail_image );
		UserCard = ( MdetailUserCard ) findViewById( R.id.mdetail_usercard );
		// The image is a square of the screen width minus 22.5 dp on each side; at 720 px wide and
		// density 2, 22.5 dp is 45 px, so the side is 720 − 90 = 630 px.
		int width = cfg_Device.getWidth( getContext() );
		width -= DataHelper.dip2px( getContext(), 22.5f ) * 2;
		RelativeLayout.LayoutParams params = ( LayoutParams ) image.getLayoutParams();
		params.width = width;
		params.height = width;
		image.setLayoutParams( params );
		
		// The card opens the author's page: it takes the uid from the text block, falls back to
		// the pooled post for mark_msgid, and sends page-switch code 22 carrying only the uid.
		UserCard.setOnClickListener( new OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				Analyser.submitUserActionToUmeng( getContext(), UserCard.tag, cfg_key.UserAction.KEY_UA_TWIT_NAME_CARD );
				// Nothing happens before a post has been bound.
				if( !DataHelper.IsEmpty( DetailItem.this.mark_msgid ) )
				{
					try
					{
						String uid = DetailItem.this.MuzzikContext.wait_avatar_uid;
						if( DataHelper.IsEmpty( uid ) )
						{
							uid = ( String ) TwDetailPool.getTwDetailInfo( mark_msgid ).get( cfg_key.KEY_UID );
						}
						
						if( !DataHelper.IsEmpty( uid ) )
						{
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put( cfg_key.KEY_UID, uid );
							Message msg = DataHelper.getPageSwitchMsg(message_queue,
									22, params) ;
							if( message_queue != null )
							{
								message_queue.sendMessage( msg );
							}
						}
					}
					catch( Exception e )
					{
						if( lg.isDebug() )
						{
							e.printStackTrace();
						}
					}
				}
			}
		} );

	}

	public void register( Handler msgQ, String Tag )
	{
		// Every child gets the same handler and tag, so their clicks reach the same receiver as
		// this card's own.
		MuzzikContext.register( msgQ, Tag );
		MuzzikMusic.register( msgQ, Tag );
		MuzzikOption.register( msgQ, Tag );
		UserCard.register( msgQ, Tag );
		this.message_queue = msgQ;
		this.tag = Tag;
	}

	public void updateCommentState()
	{
		MuzzikOption.updateCommentState();
	}

	public void updateLikeState()
	{
		MuzzikMusic.updateLikeState();
		MuzzikOption.updateLikeState();
	}

	public void updateReMuzzikState()
	{
		MuzzikOption.updateReMuzzikState();
	}

	/**
	 * Shows one more remuzzik on the option bar and marks the post as remuzzik'd by this user.
	 */
	public void ReMuzzikSumAddOne()
	{
		// The pre-increment stores and shows the new count together; a sum of 4 becomes 5 in both
		// the field and the label.
		MuzzikOption.setData( R.id.option_muzzik_remuzzik_sum, ++MuzzikOption.reMuzzikSum );
		MuzzikOption.isRemuzzik = true;
		MuzzikOption.isReMuzziked();
	}

	public void CommentSumAddOne()
	{
		// Same pattern as ReMuzzikSumAddOne: the comment sum is raised by one and the new value
		// shown.
		MuzzikOption.setData( R.id.option_muzzik_comment_sum, ++MuzzikOption.commentSum );
	}

	/**
	 * Rebinds the text block from the post's pooled data, which the first-post broadcast has
	 * updated.
	 */
	public void updateFirstPoster()
	{
		if( !DataHelper.IsEmpty( mark_msgid ) && TwDetailPool.isContain( mark_msgid ) )
		{
			MuzzikContext.setData( TwDetailPool.getTwDetailInfo( mark_msgid ), false );
		}
	}

	public void updateShareState()
	{
		MuzzikOption.updateShareState();
	}

	/**
	 * Last post map bound with a new id; CheckImage reads it, so setData must have run before
	 * CheckImage or forceUpdateAvatar.
	 */
	HashMap<String, Object> orgData;
	/**
	 * False while the text block of mark_msgid has failed to bind, so the next setData for that
	 * post binds it again.
	 */
	boolean contextBound = true;

	/**
	 * isFling goes to the text and option blocks and the two scroll flags go to the music block;
	 * the user card and image are handled on every call, even for the same post.
	 */
	public void setData( HashMap<String, Object> data, boolean isFling, boolean isScrollFast,boolean isScrollSlow ,
			HashMap<String, Object> userinfo )
	{
		if ( lg.isDebug() )
		{
			lg.e(lg.fromHere(), lg._FUNC_() ,""+ data.toString());
		}
		// The child blocks are refreshed only when the post id changes; a text block that failed
		// is bound again on the next call for the same post. Each one is wrapped in its own try,
		// so a failure in one does not stop the others from updating.
		if( !mark_msgid.equals( data.get( cfg_key.KEY_MSGID ) ) )
		{
			orgData = data;
			contextBound = true;
			try
			{
				MuzzikContext.setData( data, isFling );
			}
			catch( Exception e )
			{
				contextBound = false;
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}
			try
			{
				MuzzikMusic.setData( data, isScrollFast , isScrollSlow );
			}
			catch( Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}
			try
			{
				MuzzikOption.setData( data, isFling );
			}
			catch( Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}

			// The header divider is hidden here and shown again below when the post has no image.
			MuzzikOption.hideHeaderDivLine();
			// The id is stored even if a child failed; only a text block failure is retried
			// through contextBound, while music and option failures wait for a new post id.
			mark_msgid = ( String ) data.get( cfg_key.KEY_MSGID );
		}
		else if( !contextBound )
		{
			try
			{
				MuzzikContext.setData( data, isFling );
				contextBound = true;
			}
			catch( Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}
		}
		
		// The card needs both a uid and a name; data must then hold an Integer comment count,
		// since a missing one fails on unboxing outside any try.
		if( userinfo != null && userinfo.containsKey( cfg_key.KEY_UID ) && userinfo.containsKey( cfg_key.KEY_UNAME ) )
		{
			setUserData(userinfo,( Integer ) data.get( cfg_key.KEY_CMTSUM ));
		}
		else
		{
			UserCard.setVisibility( View.GONE );
		}

		if( !data.containsKey( cfg_key.KEY_IMAGE ) )
		{
			image.setVisibility( View.GONE );
			MuzzikOption.showHeaderDivLine();
		}
		else
		{
			image.setVisibility( View.VISIBLE );
			// New click listeners are attached on every call; the tap and the long press both
			// report the same action and send page-switch code 88 with the current post id.
			image.setOnClickListener( new OnClickListener()
			{

				@Override
				public void onClick( View v )
				{
					Analyser.submitUserActionToUmeng( v.getContext(), tag,
							cfg_key.PageUse.KEY_PAGE_ALERT_SAVE_IMAGE  );

					if( message_queue != null )
					{
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put( cfg_key.KEY_MSGID, mark_msgid );
						Message msg = DataHelper.getPageSwitchMsg(message_queue,
								88, params) ;
						message_queue.sendMessage( msg );
					}
				}
			} );
			image.setOnLongClickListener( new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick( View v )
				{
					Analyser.submitUserActionToUmeng( v.getContext(), tag,
							cfg_key.PageUse.KEY_PAGE_ALERT_SAVE_IMAGE  );
					if( message_queue != null )
					{
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put( cfg_key.KEY_MSGID, mark_msgid );
						Message msg = DataHelper.getPageSwitchMsg(message_queue,
								88, params) ;
						message_queue.sendMessage( msg );
					}
					// Returning true consumes the long press, so the plain click does not also
					// fire.
					return true;
				}
			} );
			CheckImage();
		}
	}

	public void setUserData(HashMap<String, Object> userinfo ,int comcnt)
	{
		// The card is made visible before binding, so it stays shown even if setData throws.
		UserCard.setVisibility( View.VISIBLE );
		try
		{
			if( userinfo != null && userinfo.containsKey( cfg_key.KEY_ISFOLLOW ) )
			{
				firstSeen = false;
			}
			UserCard.setData( userinfo, comcnt );
		}
		catch( Exception e )
		{
			if( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The user card is refreshed only while it is visible, so a hidden card is never touched.
	 */
	public void updateAvatar()
	{
		MuzzikContext.updateAvatar();
		if(UserCard.getVisibility() == View.VISIBLE)
		{
			UserCard.updateAvatar();
		}

	}

	public void forceUpdateAvatar()
	{
		MuzzikContext.forceUpdateAvatar();
		if(UserCard.getVisibility() == View.VISIBLE)
		{
			UserCard.forceUpdateAvatar();
		}
		// Also reloads the post image, which needs orgData to be set already.
		CheckImage();
	}

	/**
	 * Shows or hides the image from orgData and loads it by its key with 12310; only a load state
	 * of 0 plays the show-out animation, and errors are printed only in debug builds.
	 */
	public void CheckImage()
	{
		if( !orgData.containsKey( cfg_key.KEY_IMAGE ) )
		{
			image.setVisibility( View.GONE );
			MuzzikOption.showHeaderDivLine();
		}
		else
		{
			image.setVisibility( View.VISIBLE );
			try
			{
				String imgkey = ( String ) orgData.get( cfg_key.KEY_IMAGE );
				int load_state = UIHelper.AssignMuzziklImage( image, imgkey, 12310 );
				if( load_state == 0 )
				{
					AnimationHelper.addImageShowOutAnimation( image );
				}
			}
			catch( Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void recycle()
	{
		// Cache cleanup runs only while the image is visible, and the background is then cleared
		// so the view lets go of the bitmap.
		if( image.getVisibility() == View.VISIBLE )
		{
			if( DataHelper.IsEmpty( waitimage ) )
			{
				MuzzikMemoCache.CheckDetailImageCacheifNeedRemove( lg.fromHere() );
			}
			else
			{
				MuzzikMemoCache.removeDetailImageCache( waitimage );
			}
			image.setBackgroundResource( 0 );
		}
		MuzzikContext.recycle();
		UserCard.recycle();
		MuzzikOption.recycle();
	}
}
