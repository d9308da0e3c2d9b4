/*
 * Shows one timeline message that carries a picture, using a text area, a music area, an option
 * bar and a square image view inflated from a layout. The constructor inflates the layout into
 * this view and sizes the image and option bar from the screen width. The caller then wires the
 * sub-items to a Handler through register. setData binds the three sub-items only when the message
 * id changes, then asks CheckImage to either load the picture or fall back to a placeholder,
 * depending on scroll speed. The remaining methods pass like, comment, share, follow and avatar
 * refreshes on to the sub-item that owns that state.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;

import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class TimelineContextViewHasImage extends RelativeLayout
{
	/**
	 * Message id of the data currently bound; setData compares against it so that binding the same
	 * row again skips rebinding the sub-items. It starts empty, so a first bind with a non-empty
	 * id proceeds.
	 */
	public String mark_msgid = "";
	public NormalContextItem MuzzikContext;
	public NormalMusicItem MuzzikMusic;
	public TimelineOptionItem MuzzikOption;
	public MuzzikRelativeLayout image;

	public TimelineContextViewHasImage(Context context)
	{
		this( context , R.layout.timeline_item_has_image );
	}

	public TimelineContextViewHasImage( Context context, int layout_id_ )
	{
		this( context, null , layout_id_);
	}
	public TimelineContextViewHasImage( Context context, AttributeSet attrs, int layout_id_ )
	{
		super( context, attrs );

		// Inflated with this view as parent, so the findViewById calls below search the inflated
		// children, and the casts require those ids to hold these exact view types.
		LayoutInflater.from( context ).inflate( layout_id_ , this);

		MuzzikContext = (NormalContextItem)findViewById( R.id.context_area);
		MuzzikMusic = (NormalMusicItem)findViewById( R.id.music_area );
		MuzzikOption = (TimelineOptionItem)findViewById( R.id.option_area );

		image = (MuzzikRelativeLayout)findViewById( R.id.deail_image );


		MuzzikOption.hideHeaderDivLine();

		try
		{
			setBackgroundResource( R.drawable.selector_base );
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
			// The image is made square and the option bar matched to it: the width is the screen
			// width less dip2px of 77.5 (65 + 10 + 2.5). On a 1080-wide screen where dip2px
			// returns 232, the image becomes 848 by 848 and the option bar 848 wide. Any failure
			// keeps the layout's own sizes.
			int contentWidth = cfg_Device.getWidth(getContext()) - DataHelper.dip2px(getContext(),65+ 10 + 2.5f);
			image.getLayoutParams().width = contentWidth;
			image.getLayoutParams().height = contentWidth;
			MuzzikOption.getLayoutParams().width = contentWidth;
		}
		catch( Exception e )
		{
			if( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
	}




	public void  register( Handler msgQ, String Tag )
	{
		MuzzikContext.register( msgQ, Tag );
		MuzzikMusic.register( msgQ, Tag );
		MuzzikOption.register( msgQ , Tag );
	}
	public HashMap<String, Object> orgData;

	/**
	 * The flags pass straight to the sub-items, and only isScrollSlow decides whether the picture
	 * loads. orgData keeps the map because CheckImage reads the image key from it later.
	 */
	public void setData( HashMap<String, Object> data, boolean isScrollFast, boolean isScrollSlow, boolean isScrollVerySlow)
	{
		// Only rebind the sub-items when a different message is shown
		if( !mark_msgid.equals(data.get(cfg_key.KEY_MSGID)) )
		{
			this.orgData = data;
			mark_msgid = (String)data.get( cfg_key.KEY_MSGID );

			try
			{
				MuzzikContext.setData( data, isScrollFast, isScrollSlow, isScrollVerySlow);
			}
			catch(Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}

			try
			{
				MuzzikMusic.setData( data, isScrollFast, isScrollSlow );
			}
			catch(Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}

			try
			{
				MuzzikOption.setData( data, isScrollFast, isScrollSlow );
			}
			catch(Exception e )
			{
				if( lg.isDebug() )
				{
					e.printStackTrace();
				}
			}
		}
		// Runs even when the id is unchanged, so a row bound during a fast scroll still gets its
		// picture when it is bound again with isScrollSlow true.
		CheckImage(false, isScrollSlow);
	}

	public void updateMusicButton()
	{
		MuzzikMusic.updateButton();
	}


	public void updateUI()
	{
		// Loads the picture as if scrolling slowly, before each sub-item refreshes itself.
		CheckImage(false, true);

		MuzzikContext.updateUI();
		MuzzikMusic.updateUI();
		MuzzikOption.updateUI();
	}

	public void updateAvatar()
	{
		MuzzikContext.updateAvatar();
	}

	public void forceUpdateAvatar()
	{
		MuzzikContext.forceUpdateAvatar();
		CheckImage(false, true);
	}

	public void initMessage()
	{
		MuzzikContext.forceInitMessage();
	}

	/**
	 * When isScrollSlow is false, no picture is fetched, and a view whose tag is set is reset to
	 * the not-downloaded placeholder with its tag cleared. When it is true, the image key is read
	 * from orgData, so this must follow setData. A load_state of 0 from AssignMuzziklImage starts
	 * the show-out animation. Exceptions are printed only in debug mode.
	 */
	public void CheckImage(boolean isFling, boolean isScrollSlow)
	{
		if( !isScrollSlow )
		{

			if( image.getTag() != null )
			{
				image.setBackgroundResource( R.drawable.icon_image_not_download );
				image.setTag(null);
			}

		}
		else
		{
			try
			{
				if( isScrollSlow )
				{
					String imgkey = (String)orgData.get(cfg_key.KEY_IMAGE);
					int load_state = UIHelper.AssignMuzziklImage( image, imgkey, 8280);

					if( load_state == 0 )
					{
						AnimationHelper.addImageShowOutAnimation( image );
					}

				}
				else
				{
					image.setBackgroundResource( R.drawable.icon_image_not_download );
					image.setTag(null);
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


	public void updateCommentState()
	{
		MuzzikOption.updateCommentState();
	}


	public void updateShareState()
	{
		MuzzikOption.updateShareState();
	}

	public void updateReMuzzikState()
	{
		MuzzikOption.updateReMuzzikState();
	}

	public void updateLikeState()
	{
		MuzzikMusic.updateLikeState();
		MuzzikOption.updateLikeState();
	}

	public void updateFollowState( String uid, boolean isFollow )
	{
		MuzzikContext.updateFollowState( uid, isFollow );
	}


	public void recycle()
	{
		MuzzikContext.recycle();
		MuzzikMusic.recycle();
		MuzzikOption.recycle();
	}

	public void CommentSumAddOne()
	{
		MuzzikOption.CommentSumAddOne();
	}

	public void ReMuzzikSumAddOne()
	{
		MuzzikOption.ReMuzzikSumAddOne();
	}

	// the like state the server confirmed; the like count is read back from the pool
	public void isLike(boolean isLike)
	{
		if (isLike)
		{
			MuzzikMusic.move.SetIsMoved();
		}
		else
		{
			MuzzikMusic.move.SetIsNotMoved();
		}
		MuzzikOption.updateLikeState();
	}
}
