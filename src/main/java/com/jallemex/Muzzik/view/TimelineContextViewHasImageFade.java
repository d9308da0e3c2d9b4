/*
 * Draws a picture timeline row with the same square-image sizing and CheckImage logic as
 * TimelineContextViewHasImage, but with a NormalContextItemFade text area and a progress hook.
 * setData rebinds on every call with no message-id check. It feeds the music and option bars their
 * fade data first, then the text area, and then checks the picture. It also records the bound
 * music hash, so that updateProgress forwards progress only to the row whose hash matches.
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

public class TimelineContextViewHasImageFade extends RelativeLayout
{
	public String mark_msgid = "";
	public String waitimage = "";
	public NormalContextItemFade MuzzikContext;
	public NormalMusicItem MuzzikMusic;
	public TimelineOptionItem MuzzikOption;
	public MuzzikRelativeLayout image;

	public TimelineContextViewHasImageFade(Context context)
	{
		this( context , R.layout.timeline_item_has_image_fade );
	}

	public TimelineContextViewHasImageFade( Context context, int layout_id_ )
	{
		this( context, null , layout_id_);
	}


	public TimelineContextViewHasImageFade( Context context, AttributeSet attrs, int layout_id_ )
	{
		super( context, attrs );

		LayoutInflater.from( context ).inflate( layout_id_ , this);

		MuzzikContext = (NormalContextItemFade)findViewById( R.id.context_area);
		MuzzikMusic = (NormalMusicItem)findViewById( R.id.music_area );
		MuzzikOption = (TimelineOptionItem)findViewById( R.id.option_area );

		image = (MuzzikRelativeLayout)findViewById( R.id.deail_image );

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
			// Same sizing as the non-fade row: the screen width less dip2px of 77.5 sets both
			// sides of the image and the option bar's width.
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

	public void register( Handler msgQ, String Tag )
	{
		MuzzikContext.register( msgQ, Tag );
		MuzzikMusic.register( msgQ, Tag );
		MuzzikOption.register( msgQ , Tag );
	}
	HashMap<String, Object> orgData;

	/**
	 * Music hash of the bound data; setData sets it and updateProgress matches against it.
	 */
	String hash = "";

	/**
	 * The flag order here is isFling, isScrollFast, isScrollSlow, unlike the non-fade row. hash is
	 * assigned after setFadeData inside the same try, so if that call throws, hash keeps the
	 * previous bind's value.
	 */
	public void setData( HashMap<String, Object> data, boolean isFling, boolean isScrollFast, boolean isScrollSlow )
	{
		this.orgData = data;
		try
		{
		    MuzzikMusic.setFadeData( data, isScrollFast, isScrollSlow );
		    this.hash = (String)data.get(cfg_key.KEY_MUSICHASH);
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
		    MuzzikOption.setFadeData( data, isScrollFast, isScrollSlow );
		}
		catch( Exception e )
		{
			if( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}

		// Hidden on every bind instead of once in the constructor.
		MuzzikOption.hideHeaderDivLine();

		// Only recorded here; this class never compares it before rebinding.
		mark_msgid = (String)data.get( cfg_key.KEY_MSGID);
		try
		{
			MuzzikContext.setData( data, isFling );
		}
		catch( Exception e )
		{
			if( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
		// The picture loads only when isScrollSlow is true; otherwise a tagged image is reset to
		// the placeholder.
		CheckImage( isFling, isScrollSlow );
	}

	/**
	 * Reads orgData when isScrollSlow is true, so it must follow setData; exceptions are printed
	 * only in debug mode.
	 */
	public void CheckImage( boolean isFling, boolean isScrollSlow )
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

	public void setPostedUsers()
	{
	}

	public void updateProgress( String hashCode, int progress )
	{
		// Progress is forwarded only when both hashCode and the bound hash pass DataHelper.IsEmpty
		// as non-empty and are equal. A recycled row bound to a different hash therefore ignores
		// updates meant for the old one.
		if( !DataHelper.IsEmpty(hashCode) && !DataHelper.IsEmpty(hash) )
		{
	    	if( hash.equals(hashCode) )
	    	{
	    		MuzzikContext.updateProgress( progress );
	    	}
		}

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

	public void updateMusicButton()
	{
		MuzzikMusic.updateButton();
	}


	public void updateUI()
	{
		// Refreshes the bars, forces the avatar and then loads the picture as if scrolling slowly.
		MuzzikMusic.updateUI();
		MuzzikOption.updateUI();
		MuzzikContext.forceUpdateAvatar();
		CheckImage(false, true);
	}

}
